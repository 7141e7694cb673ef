/*
 * Stand-in for the Oracle server (see README), not Oracle's code: runs the PL/SQL that the project
 * sends, statement by statement.
 */
package standin.oracle;

import java.io.IOException;
import java.math.BigDecimal;
import java.sql.CallableStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * An anonymous block (declare ... begin ... end;) or a {call ...}: declarations, assignments,
 * calls of dbms_output, dbms_datapump and dbms_stats with named or positional arguments, and
 * expressions of literals, variables and binds joined by ||. Any other statement is SQL for H2.
 */
final class PlsqlBlock {

	private static final Pattern CALL_ESCAPE = Pattern.compile("\\s*\\{\\s*call\\s+(.*)}\\s*", Pattern.CASE_INSENSITIVE | Pattern.DOTALL);

	private static final Pattern BLOCK = Pattern.compile("\\s*(?:declare\\b(.*?))?\\bbegin\\b(.*)\\bend\\s*;?\\s*", Pattern.CASE_INSENSITIVE | Pattern.DOTALL);

	private static final Pattern DECLARATION = Pattern.compile("\\s*(\\w+)\\s+[^:]*?(?::=\\s*(.*))?", Pattern.DOTALL);

	private static final Pattern ASSIGNMENT = Pattern.compile("\\s*(\\w+)\\s*:=\\s*(.*)", Pattern.DOTALL);

	private static final Pattern INVOCATION = Pattern.compile("\\s*([\\w$.]+)\\s*(?:\\((.*)\\))?\\s*", Pattern.DOTALL);

	private static final Pattern NAMED_ARGUMENT = Pattern.compile("\\s*(\\w+)\\s*=>(.*)", Pattern.DOTALL);

	private static final Pattern BIND = Pattern.compile("\\s*:(\\d+)\\s*");

	private static final Pattern NUMBER = Pattern.compile("\\s*-?\\d+(\\.\\d+)?\\s*");

	/**
	 * The parameters of each routine carried out, in their order.
	 */
	private static final Map<String, List<String>> ROUTINES = Map.ofEntries(
			Map.entry("dbms_output.enable", List.of("buffer_size")),
			Map.entry("dbms_output.disable", List.of()),
			Map.entry("dbms_output.put_line", List.of("a")),
			Map.entry("dbms_output.get_line", List.of("line", "status")),
			Map.entry("dbms_datapump.open", List.of("operation", "job_mode", "remote_link", "job_name", "version")),
			Map.entry("dbms_datapump.add_file", List.of("handle", "filename", "directory", "filesize", "filetype", "reusefile")),
			Map.entry("dbms_datapump.metadata_filter", List.of("handle", "name", "value", "object_path", "object_type")),
			Map.entry("dbms_datapump.metadata_remap", List.of("handle", "name", "old_value", "value", "object_type")),
			Map.entry("dbms_datapump.set_parameter", List.of("handle", "name", "value")),
			Map.entry("dbms_datapump.start_job", List.of("handle")),
			Map.entry("dbms_datapump.wait_for_job", List.of("handle", "job_state")),
			Map.entry("dbms_datapump.detach", List.of("handle")),
			Map.entry("dbms_stats.gather_schema_stats", List.of("ownname")));

	/**
	 * The package constants that the blocks use.
	 */
	private static final Map<String, Object> CONSTANTS = Map.of(
			"dbms_datapump.ku$_file_type_dump_file", BigDecimal.valueOf(DataPumpJob.DUMP_FILE),
			"dbms_datapump.ku$_file_type_log_file", BigDecimal.valueOf(DataPumpJob.LOG_FILE));

	private final StandinConnection connection;

	private final Call call;

	private final Map<String, Object> variables = new HashMap<>();

	private final Map<Object, DataPumpJob> jobs = new HashMap<>();

	private long handles;

	private PlsqlBlock(StandinConnection connection, Call call) {
		this.connection = connection;
		this.call = call;
	}

	/**
	 * @return the statement that runs sql when executed
	 */
	static CallableStatement prepare(StandinConnection connection, String sql) {
		String text = normalize(sql);
		// A new block, with its own variables and Data Pump handles, is made on each execution. A
		// handle from dbms_datapump.open therefore lives only through that one call, where Oracle
		// keeps it for the session until detach.
		return Call.create(call -> new PlsqlBlock(connection, call).run(text));
	}

	private void run(String text) throws SQLException, IOException {
		Matcher escape = CALL_ESCAPE.matcher(text);
		if (escape.matches()) {
			execute(escape.group(1));
			return;
		}
		Matcher block = BLOCK.matcher(text);
		if (!block.matches()) {
			throw new SQLException("PLS-00103: not a PL/SQL block", "65000", 103);
		}
		if (block.group(1) != null) {
			for (String declaration : split(block.group(1), ';')) {
				Matcher matcher = DECLARATION.matcher(declaration);
				if (matcher.matches()) {
					// The declared type is read past and never checked. The variable takes
					// whatever its initial value evaluates to, or null without one, where Oracle
					// converts the value to the declared type.
					this.variables.put(matcher.group(1).toLowerCase(Locale.ROOT), eval(matcher.group(2)));
				}
			}
		}
		// Statements are split at every semicolon outside literals and parentheses, so IF, LOOP or
		// nested blocks are not understood as PL/SQL. Each piece that is neither an assignment nor
		// a listed routine goes to H2 as SQL.
		for (String statement : split(block.group(2), ';')) {
			if (!statement.isBlank()) {
				execute(statement);
			}
		}
	}

	private void execute(String statement) throws SQLException, IOException {
		Matcher assignment = ASSIGNMENT.matcher(statement);
		if (assignment.matches()) {
			assign(assignment.group(1), eval(assignment.group(2)));
			return;
		}
		Matcher invocation = INVOCATION.matcher(statement);
		if (invocation.matches() && ROUTINES.containsKey(routine(invocation.group(1)))) {
			invoke(routine(invocation.group(1)), invocation.group(2));
			return;
		}
		try (Statement sql = this.connection.h2Statement()) {
			sql.execute(statement.trim());
		}
	}

	private Object invoke(String routine, String argumentText) throws SQLException, IOException {
		Map<String, String> arguments = arguments(routine, argumentText);
		switch (routine) {
		case "dbms_output.enable":
			this.connection.enableOutput(true);
			return null;
		case "dbms_output.disable":
			this.connection.enableOutput(false);
			return null;
		case "dbms_output.put_line":
			this.connection.putLine(text(arguments, "a"));
			return null;
		case "dbms_output.get_line":
			String line = this.connection.getLine();
			assign(arguments.get("line"), line);
			assign(arguments.get("status"), line == null ? 1 : 0);
			return null;
		case "dbms_datapump.open":
			BigDecimal handle = BigDecimal.valueOf(++this.handles);
			this.jobs.put(handle, new DataPumpJob(this.connection, text(arguments, "operation"), text(arguments, "job_mode")));
			return handle;
		case "dbms_datapump.add_file":
			// filesize and reusefile are accepted but never used, where Oracle applies them.
			job(arguments).addFile(text(arguments, "filename"), text(arguments, "directory"), eval(arguments.get("filetype")));
			return null;
		case "dbms_datapump.metadata_filter":
			job(arguments).filter(text(arguments, "name"), text(arguments, "value"));
			return null;
		case "dbms_datapump.metadata_remap":
			job(arguments).remap(text(arguments, "name"), text(arguments, "old_value"), text(arguments, "value"));
			return null;
		case "dbms_datapump.set_parameter":
			job(arguments).setParameter(text(arguments, "name"), text(arguments, "value"));
			return null;
		case "dbms_datapump.start_job":
			job(arguments).start();
			return null;
		case "dbms_datapump.wait_for_job":
			assign(arguments.get("job_state"), job(arguments).getState());
			return null;
		case "dbms_datapump.detach":
			this.jobs.remove(eval(arguments.get("handle")));
			return null;
		default:
			// Only gather_schema_stats reaches this branch. Only ownname is read from it. Further
			// positional arguments raise PLS-00306 and other named ones are ignored, where Oracle
			// accepts many more parameters.
			this.connection.gatherSchemaStats(StandinConnection.name(text(arguments, "ownname")));
			return null;
		}
	}

	private DataPumpJob job(Map<String, String> arguments) throws SQLException, IOException {
		DataPumpJob job = this.jobs.get(eval(arguments.get("handle")));
		if (job == null) {
			throw new SQLException("ORA-31623: a job is not attached to this session via the specified handle", "99999", 31623);
		}
		return job;
	}

	/**
	 * @return the arguments of a call by parameter name
	 */
	private static Map<String, String> arguments(String routine, String argumentText) throws SQLException {
		Map<String, String> arguments = new HashMap<>();
		if (argumentText == null || argumentText.isBlank()) {
			return arguments;
		}
		List<String> parameters = ROUTINES.get(routine);
		List<String> values = split(argumentText, ',');
		for (int i = 0; i < values.size(); i++) {
			Matcher named = NAMED_ARGUMENT.matcher(values.get(i));
			if (named.matches()) {
				arguments.put(named.group(1).toLowerCase(Locale.ROOT), named.group(2));
			} else if (i < parameters.size()) {
				arguments.put(parameters.get(i), values.get(i));
			} else {
				throw new SQLException(String.format("PLS-00306: wrong number or types of arguments in call to '%s'", routine), "65000", 306);
			}
		}
		return arguments;
	}

	private String text(Map<String, String> arguments, String parameter) throws SQLException, IOException {
		Object value = eval(arguments.get(parameter));
		return value == null ? null : value.toString();
	}

	/**
	 * Sets an OUT bind (:n) or a variable.
	 */
	private void assign(String target, Object value) {
		if (target == null) {
			return;
		}
		Matcher bind = BIND.matcher(target);
		if (bind.matches()) {
			this.call.out.put(Integer.valueOf(bind.group(1)), value);
		} else {
			this.variables.put(target.trim().toLowerCase(Locale.ROOT), value);
		}
	}

	private Object eval(String expression) throws SQLException, IOException {
		if (expression == null) {
			return null;
		}
		List<String> parts = split(expression, '|');
		parts.removeIf(String::isBlank);
		if (parts.size() > 1) {
			// Oracle's || takes a null as an empty string
			StringBuilder concatenation = new StringBuilder();
			for (String part : parts) {
				Object value = eval(part);
				concatenation.append(value == null ? "" : value);
			}
			return concatenation.toString();
		}
		String trimmed = expression.trim();
		String lower = trimmed.toLowerCase(Locale.ROOT);
		Matcher bind = BIND.matcher(trimmed);
		Matcher invocation = INVOCATION.matcher(trimmed);
		if (trimmed.length() > 1 && trimmed.startsWith("'") && trimmed.endsWith("'")) {
			return trimmed.substring(1, trimmed.length() - 1).replace("''", "'");
		} else if (bind.matches()) {
			return this.call.in.get(Integer.valueOf(bind.group(1)));
		} else if (NUMBER.matcher(trimmed).matches()) {
			return new BigDecimal(trimmed);
		} else if ("null".equals(lower)) {
			return null;
		} else if ("true".equals(lower) || "false".equals(lower)) {
			return Boolean.valueOf(lower);
		} else if (this.variables.containsKey(lower)) {
			return this.variables.get(lower);
		} else if (CONSTANTS.containsKey(lower)) {
			return CONSTANTS.get(lower);
		} else if (invocation.matches() && invocation.group(2) != null && ROUTINES.containsKey(routine(invocation.group(1)))) {
			return invoke(routine(invocation.group(1)), invocation.group(2));
		}
		throw new SQLException(String.format("PLS-00201: identifier '%s' must be declared", trimmed), "65000", 201);
	}

	private static String routine(String name) {
		String lower = name.toLowerCase(Locale.ROOT);
		return lower.startsWith("sys.") ? lower.substring(4) : lower;
	}

	/**
	 * Drops comments and numbers the binds: the n-th ? becomes :n.
	 */
	private static String normalize(String sql) {
		StringBuilder text = new StringBuilder();
		boolean quoted = false;
		int binds = 0;
		for (int i = 0; i < sql.length(); i++) {
			char c = sql.charAt(i);
			if (c == '\'') {
				quoted = !quoted;
			}
			if (!quoted && sql.startsWith("--", i)) {
				int end = sql.indexOf('\n', i);
				i = end < 0 ? sql.length() : end - 1;
			} else if (!quoted && sql.startsWith("/*", i)) {
				int end = sql.indexOf("*/", i);
				i = end < 0 ? sql.length() : end + 1;
			} else if (!quoted && c == '?') {
				text.append(':').append(++binds);
			} else {
				text.append(c);
			}
		}
		return text.toString();
	}

	/**
	 * Splits at a separator that stands outside literals and parentheses.
	 */
	private static List<String> split(String text, char separator) {
		List<String> parts = new ArrayList<>();
		boolean quoted = false;
		int depth = 0;
		int start = 0;
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			if (c == '\'') {
				quoted = !quoted;
			} else if (!quoted && c == '(') {
				depth++;
			} else if (!quoted && c == ')') {
				depth--;
			} else if (!quoted && depth == 0 && c == separator) {
				parts.add(text.substring(start, i));
				start = i + 1;
			}
		}
		parts.add(text.substring(start));
		return parts;
	}
}
