/*
 * Stand-in for the Oracle server (see README), not Oracle's code: a Data Pump job, whose dump file
 * is the stand-in's own format (an H2 script), not Oracle's.
 */
package standin.oracle;

import java.io.IOException;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

/**
 * A schema mode export (H2's SCRIPT of the schemas) or import (H2's RUNSCRIPT of the dump, its
 * schemas remapped) between the database and DATA_PUMP_DIR, with its log file.
 */
final class DataPumpJob {

	/**
	 * dbms_datapump.ku$_file_type_dump_file.
	 */
	static final int DUMP_FILE = 1;

	/**
	 * dbms_datapump.ku$_file_type_log_file.
	 */
	static final int LOG_FILE = 3;

	private static final Pattern QUOTED = Pattern.compile("'([^']*)'");

	private static final Pattern DUMPED_SCHEMA = Pattern.compile("CREATE SCHEMA IF NOT EXISTS \"([^\"]+)\"");

	private final StandinConnection connection;

	private final boolean export;

	private Path dumpFile;

	private Path logFile;

	private final List<String> schemas = new ArrayList<>();

	private final Map<String, String> remaps = new LinkedHashMap<>();

	private final List<String> log = new ArrayList<>();

	private String state = "DEFINING";

	DataPumpJob(StandinConnection connection, String operation, String jobMode) throws SQLException {
		// Only schema mode export and import are accepted, where Oracle also has full, table and
		// other modes.
		if (!"SCHEMA".equalsIgnoreCase(jobMode) || !("EXPORT".equalsIgnoreCase(operation) || "IMPORT".equalsIgnoreCase(operation))) {
			throw new SQLException(String.format("ORA-39001: invalid argument value (%s, %s)", operation, jobMode), "99999", 39001);
		}
		this.connection = connection;
		this.export = "EXPORT".equalsIgnoreCase(operation);
	}

	void addFile(String filename, String directory, Object filetype) throws SQLException {
		// Only DATA_PUMP_DIR is accepted, where Oracle takes any directory object.
		if (!"DATA_PUMP_DIR".equalsIgnoreCase(directory)) {
			throw new SQLException(String.format("ORA-39087: directory name %s is invalid", directory), "99999", 39087);
		}
		Path file = StandinConnection.dataPumpFolder().resolve(filename);
		if (filetype != null && ((BigDecimal) filetype).intValue() == LOG_FILE) {
			this.logFile = file;
		} else {
			this.dumpFile = file;
		}
	}

	/**
	 * SCHEMA_EXPR (IN ('A', 'B') or = 'A') or SCHEMA_LIST ('A','B' or A,B).
	 */
	void filter(String name, String value) throws SQLException {
		if (!"SCHEMA_EXPR".equalsIgnoreCase(name) && !"SCHEMA_LIST".equalsIgnoreCase(name)) {
			throw new SQLException(String.format("metadata filter %s is not carried out by the Oracle stand-in", name), "99999", 39001);
		}
		// Only the quoted names are taken from the value, so an expression such as LIKE 'H%' adds
		// H% as a schema name instead of matching names as Oracle does.
		Matcher quoted = QUOTED.matcher(value);
		while (quoted.find()) {
			this.schemas.add(quoted.group(1));
		}
		if (this.schemas.isEmpty()) {
			for (String schema : value.split(",")) {
				this.schemas.add(schema.trim().toUpperCase(Locale.ROOT));
			}
		}
	}

	void remap(String name, String oldValue, String value) throws SQLException {
		if (!"REMAP_SCHEMA".equalsIgnoreCase(name)) {
			throw new SQLException(String.format("metadata remap %s is not carried out by the Oracle stand-in", name), "99999", 39001);
		}
		this.remaps.put(oldValue, value);
	}

	void setParameter(String name, String value) {
		// Parameters are only written to the log and not applied, where Oracle's change how the
		// job runs.
		this.log.add(String.format("parameter %s = %s", name, value));
	}

	String getState() {
		return this.state;
	}

	void start() throws SQLException, IOException {
		// The whole job runs within start_job, where Oracle runs it in the background, so
		// wait_for_job always finds it COMPLETED.
		this.state = "EXECUTING";
		Files.createDirectories(StandinConnection.dataPumpFolder());
		if (this.export) {
			if (this.schemas.isEmpty()) {
				this.schemas.add(this.connection.user());
			}
			String schemaList = this.schemas.stream().map(StandinConnection::quote).collect(Collectors.joining(", "));
			this.log.add(String.format("Schema mode export of %s into %s", schemaList, this.dumpFile.getFileName()));
			this.connection.execute("SCRIPT NOPASSWORDS TO ? SCHEMA " + schemaList, this.dumpFile.toString());
			logTables(this.schemas, "exported");
		} else {
			this.log.add(String.format("Schema mode import of %s, schemas remapped %s", this.dumpFile.getFileName(), this.remaps));
			Path script = Files.createTempFile(StandinConnection.dataPumpFolder(), "import", ".sql");
			try {
				String remapped = remapSchemas(Files.readString(this.dumpFile, StandardCharsets.UTF_8));
				Files.writeString(script, remapped, StandardCharsets.UTF_8);
				this.connection.execute("RUNSCRIPT FROM ?", script.toString());
				List<String> imported = new ArrayList<>();
				Matcher schema = DUMPED_SCHEMA.matcher(remapped);
				while (schema.find()) {
					imported.add(schema.group(1));
				}
				logTables(imported, "imported");
			} finally {
				Files.delete(script);
			}
		}
		this.state = "COMPLETED";
		this.log.add(String.format("Job %s", this.state));
		if (this.logFile != null) {
			Files.write(this.logFile, this.log, StandardCharsets.UTF_8);
		}
	}

	/**
	 * The dump's statements but its users', with each remapped schema's name replaced.
	 */
	private String remapSchemas(String dump) {
		StringBuilder script = new StringBuilder();
		for (String line : dump.split("\n")) {
			if (!line.startsWith("CREATE USER ")) {
				for (Map.Entry<String, String> remap : this.remaps.entrySet()) {
					line = line.replace(StandinConnection.quote(remap.getKey()), StandinConnection.quote(remap.getValue()));
				}
				script.append(line).append('\n');
			}
		}
		return script.toString();
	}

	private void logTables(List<String> schemas, String action) throws SQLException {
		for (String schema : schemas) {
			for (String table : this.connection.tables(schema)) {
				this.log.add(String.format(". . %s %s.%s %d rows", action, StandinConnection.quote(schema),
						StandinConnection.quote(table), this.connection.count(schema, table)));
			}
		}
	}
}
