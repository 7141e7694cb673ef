/*
 * Stand-in for the Oracle server (see README), not Oracle's code: a connection to one of its H2
 * databases, in which what the project sends to Oracle is carried out.
 */
package standin.oracle;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * An H2 connection (Oracle mode) in which a user is a schema: a user connects with its own
 * password and works in the schema of its name, the administrator sees all. Oracle's user, role
 * and grant statements and its PL/SQL calls are carried out here; any other SQL goes to H2 as it
 * is.
 */
public final class StandinConnection implements InvocationHandler {

	/**
	 * The two forms of a thin URL; the database is named after the SID or the service.
	 */
	private static final Pattern URL = Pattern.compile("jdbc:oracle:thin:@(?://)?[^:/]*:\\d*[:/](.+)");

	/**
	 * An Oracle name, quoted or not.
	 */
	private static final String NAME = "(\"[^\"]+\"|[\\w$#]+)";

	private static final int FLAGS = Pattern.CASE_INSENSITIVE | Pattern.DOTALL;

	private static final Pattern CREATE_USER = Pattern.compile("\\s*create\\s+user\\s+" + NAME + "\\s+identified\\s+by\\s+" + NAME + ".*", FLAGS);

	private static final Pattern DROP_USER = Pattern.compile("\\s*drop\\s+user\\s+" + NAME + "(\\s+cascade)?\\s*", FLAGS);

	private static final Pattern DROP_ROLE = Pattern.compile("\\s*drop\\s+role\\s+" + NAME + "\\s*", FLAGS);

	/**
	 * A grant of system privileges or roles; a grant on an object goes to H2 as it is.
	 */
	private static final Pattern GRANT = Pattern.compile("\\s*grant\\s+((?:(?!\\son\\s).)+?)\\s+to\\s+" + NAME + "\\s*", FLAGS);

	/**
	 * The dictionary views that the project's queries read, made by an administrator's connection;
	 * DBA_DIRECTORIES and V$CONTAINERS are tables that the connection fills.
	 */
	private static final String[] DICTIONARY = {
		"CREATE VIEW IF NOT EXISTS PUBLIC.\"V$SESSION\" AS SELECT SESSION_ID SID, 1 \"SERIAL#\", USER_NAME USERNAME,"
				+ " CLIENT_ADDR MACHINE, CAST(NULL AS VARCHAR) OSUSER, CAST(NULL AS VARCHAR) PROGRAM,"
				+ " CAST(NULL AS VARCHAR) MODULE, CAST(NULL AS VARCHAR) ACTION, CLIENT_INFO FROM INFORMATION_SCHEMA.SESSIONS",
		"CREATE VIEW IF NOT EXISTS PUBLIC.USER_OBJECTS AS SELECT T.TABLE_NAME OBJECT_NAME,"
				+ " CASE T.TABLE_TYPE WHEN 'VIEW' THEN 'VIEW' ELSE 'TABLE' END OBJECT_TYPE, COALESCE(V.STATUS, 'VALID') STATUS"
				+ " FROM INFORMATION_SCHEMA.TABLES T LEFT JOIN INFORMATION_SCHEMA.VIEWS V"
				+ " ON V.TABLE_SCHEMA = T.TABLE_SCHEMA AND V.TABLE_NAME = T.TABLE_NAME WHERE T.TABLE_SCHEMA = CURRENT_USER"
				+ " UNION ALL SELECT SEQUENCE_NAME, 'SEQUENCE', 'VALID' FROM INFORMATION_SCHEMA.SEQUENCES"
				+ " WHERE SEQUENCE_SCHEMA = CURRENT_USER",
		"GRANT SELECT ON PUBLIC.\"V$SESSION\", PUBLIC.USER_OBJECTS TO PUBLIC",
		"CREATE TABLE IF NOT EXISTS PUBLIC.DBA_DIRECTORIES(DIRECTORY_NAME VARCHAR PRIMARY KEY, DIRECTORY_PATH VARCHAR)",
		"CREATE TABLE IF NOT EXISTS PUBLIC.\"V$CONTAINERS\"(CON_ID INT PRIMARY KEY, NAME VARCHAR, GUID BINARY(16))",
		"CREATE VIEW IF NOT EXISTS PUBLIC.CDB_DIRECTORIES AS SELECT C.CON_ID, D.DIRECTORY_NAME"
				+ " FROM PUBLIC.\"V$CONTAINERS\" C CROSS JOIN PUBLIC.DBA_DIRECTORIES D" };

	private final Connection h2;

	/**
	 * DBMS_OUTPUT buffer of the session, null while output is disabled.
	 */
	private List<String> output;

	private StandinConnection(Connection h2) {
		this.h2 = h2;
	}

	/**
	 * @return the folder of the databases: system property oracle.standin.dir
	 */
	static Path databaseFolder() {
		return Paths.get(System.getProperty("oracle.standin.dir",
				Paths.get(System.getProperty("java.io.tmpdir"), "oracle-standin").toString()));
	}

	/**
	 * @return the folder of DATA_PUMP_DIR: system property oracle.standin.datapump
	 */
	static Path dataPumpFolder() {
		String folder = System.getProperty("oracle.standin.datapump");
		return folder == null ? databaseFolder().resolve("DATA_PUMP_DIR") : Paths.get(folder);
	}

	/**
	 * Opens a session; a new database's first user is its administrator.
	 *
	 * @param url thin URL
	 * @param user user name
	 * @param password user's password
	 * @return the connection
	 * @throws SQLException on a wrong URL, user or password
	 */
	public static Connection connect(String url, String user, String password) throws SQLException {
		Matcher matcher = URL.matcher(String.valueOf(url));
		if (!matcher.matches()) {
			throw new SQLException(String.format("ORA-17067: Invalid Oracle URL specified: %s", url), "99999", 17067);
		}
		Path database = databaseFolder().resolve(matcher.group(1)).toAbsolutePath();
		StandinConnection connection = new StandinConnection(
				DriverManager.getConnection("jdbc:h2:file:" + database + ";MODE=Oracle", user, password));
		connection.open(matcher.group(1));
		return (Connection) Proxy.newProxyInstance(StandinConnection.class.getClassLoader(),
				new Class<?>[] { Connection.class }, connection);
	}

	/**
	 * @param database the SID or service: the name of the database's one container
	 */
	private void open(String database) throws SQLException {
		if (exists("SELECT 1 FROM INFORMATION_SCHEMA.USERS WHERE USER_NAME = CURRENT_USER AND IS_ADMIN")) {
			for (String view : DICTIONARY) {
				execute(view);
			}
			execute("MERGE INTO PUBLIC.DBA_DIRECTORIES KEY(DIRECTORY_NAME) VALUES ('DATA_PUMP_DIR', ?)",
					dataPumpFolder().toAbsolutePath().toString());
			// the GUID is drawn once and stays with the database
			execute("INSERT INTO PUBLIC.\"V$CONTAINERS\" SELECT 1, ?, SECURE_RAND(16)"
					+ " WHERE NOT EXISTS (SELECT 1 FROM PUBLIC.\"V$CONTAINERS\")", database);
		}
		if (exists("SELECT 1 FROM INFORMATION_SCHEMA.SCHEMATA WHERE SCHEMA_NAME = CURRENT_USER")) {
			String schema = quote(user());
			execute("SET SCHEMA " + schema);
			execute("SET SCHEMA_SEARCH_PATH " + schema + ", PUBLIC");
		}
	}

	@Override
	public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
		String name = method.getName();
		if ("prepareCall".equals(name) && args.length == 1) {
			return PlsqlBlock.prepare(this, (String) args[0]);
		}
		if ("prepareStatement".equals(name) && args.length == 1) {
			Call.Action oracleStatement = oracleStatement((String) args[0]);
			if (oracleStatement != null) {
				return Call.create(oracleStatement);
			}
		}
		try {
			return method.invoke(this.h2, args);
		} catch (InvocationTargetException e) {
			throw e.getCause();
		}
	}

	/**
	 * @return the action of an Oracle statement that H2 does not have, null for other SQL
	 */
	private Call.Action oracleStatement(String sql) {
		Matcher matcher = CREATE_USER.matcher(sql);
		if (matcher.matches()) {
			String user = name(matcher.group(1));
			String password = matcher.group(2).replace("\"", "");
			return call -> {
				execute("CREATE USER " + quote(user) + " PASSWORD ?", password);
				execute("CREATE SCHEMA " + quote(user) + " AUTHORIZATION " + quote(user));
			};
		}
		matcher = DROP_USER.matcher(sql);
		if (matcher.matches()) {
			String user = name(matcher.group(1));
			boolean cascade = matcher.group(2) != null;
			return call -> {
				if (!exists("SELECT 1 FROM INFORMATION_SCHEMA.USERS WHERE USER_NAME = ?", user)) {
					throw new SQLException(String.format("ORA-01918: user '%s' does not exist", user), "42000", 1918);
				}
				execute("DROP SCHEMA IF EXISTS " + quote(user) + (cascade ? " CASCADE" : " RESTRICT"));
				execute("DROP USER " + quote(user));
			};
		}
		matcher = DROP_ROLE.matcher(sql);
		if (matcher.matches()) {
			String role = name(matcher.group(1));
			return call -> {
				if (!exists("SELECT 1 FROM INFORMATION_SCHEMA.ROLES WHERE ROLE_NAME = ?", role)) {
					throw new SQLException(String.format("ORA-01919: role '%s' does not exist", role), "42000", 1919);
				}
				execute("DROP ROLE " + quote(role));
			};
		}
		matcher = GRANT.matcher(sql);
		if (matcher.matches()) {
			String[] privileges = matcher.group(1).split(",");
			String grantee = name(matcher.group(2));
			return call -> {
				for (String privilege : privileges) {
					// a system privilege has no H2 meaning: a schema's owner may do all in it
					String role = name(privilege.trim());
					if (exists("SELECT 1 FROM INFORMATION_SCHEMA.ROLES WHERE ROLE_NAME = ?", role)) {
						execute("GRANT " + quote(role) + " TO " + quote(grantee));
					}
				}
			};
		}
		return null;
	}

	/**
	 * @param on true for dbms_output.enable, false for dbms_output.disable, which drops the buffer
	 */
	void enableOutput(boolean on) {
		if (!on) {
			this.output = null;
		} else if (this.output == null) {
			this.output = new ArrayList<>();
		}
	}

	/**
	 * dbms_output.put_line: kept while output is enabled.
	 */
	void putLine(String line) {
		if (this.output != null) {
			this.output.add(line);
		}
	}

	/**
	 * dbms_output.get_line.
	 *
	 * @return the next line, null when the buffer is empty
	 */
	String getLine() {
		return this.output == null || this.output.isEmpty() ? null : this.output.remove(0);
	}

	/**
	 * dbms_stats.gather_schema_stats: H2's statistics of each table of the schema.
	 */
	void gatherSchemaStats(String schema) throws SQLException {
		for (String table : tables(schema)) {
			execute("ANALYZE TABLE " + quote(schema) + "." + quote(table));
		}
	}

	/**
	 * @return the tables of a schema
	 */
	List<String> tables(String schema) throws SQLException {
		List<String> tables = new ArrayList<>();
		try (PreparedStatement ps = prepare("SELECT TABLE_NAME FROM INFORMATION_SCHEMA.TABLES"
				+ " WHERE TABLE_SCHEMA = ? AND TABLE_TYPE = 'BASE TABLE' ORDER BY TABLE_NAME", schema);
				ResultSet rs = ps.executeQuery()) {
			while (rs.next()) {
				tables.add(rs.getString(1));
			}
		}
		return tables;
	}

	/**
	 * @return the number of rows of a table
	 */
	long count(String schema, String table) throws SQLException {
		try (PreparedStatement ps = this.h2.prepareStatement("SELECT COUNT(*) FROM " + quote(schema) + "." + quote(table));
				ResultSet rs = ps.executeQuery()) {
			rs.next();
			return rs.getLong(1);
		}
	}

	/**
	 * @return the user of the session
	 */
	String user() throws SQLException {
		return this.h2.getMetaData().getUserName();
	}

	/**
	 * @return a statement of the H2 session
	 */
	Statement h2Statement() throws SQLException {
		return this.h2.createStatement();
	}

	/**
	 * Runs a statement on H2 with its parameters.
	 */
	void execute(String sql, Object... parameters) throws SQLException {
		try (PreparedStatement ps = prepare(sql, parameters)) {
			ps.execute();
		}
	}

	private boolean exists(String query, Object... parameters) throws SQLException {
		try (PreparedStatement ps = prepare(query, parameters); ResultSet rs = ps.executeQuery()) {
			return rs.next();
		}
	}

	private PreparedStatement prepare(String sql, Object... parameters) throws SQLException {
		PreparedStatement ps = this.h2.prepareStatement(sql);
		for (int i = 0; i < parameters.length; i++) {
			ps.setObject(i + 1, parameters[i]);
		}
		return ps;
	}

	/**
	 * @return the name an Oracle name stands for: upper case unless quoted
	 */
	static String name(String oracleName) {
		return oracleName.startsWith("\"") ? oracleName.substring(1, oracleName.length() - 1)
				: oracleName.toUpperCase(Locale.ROOT);
	}

	/**
	 * @return the name as an H2 quoted identifier
	 */
	static String quote(String name) {
		return '"' + name.replace("\"", "\"\"") + '"';
	}
}
