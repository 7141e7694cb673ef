/*
 * Reads named SQL texts from a queries.xml resource next to this class and runs them over JDBC:
 * drops of users and roles, writes and deletes of CDM_INFOS parameters, and lookups of the
 * DATA_PUMP_DIR directory. It also reads nullable numeric columns as boxed values. The queries
 * load once, when the class initializes. Each drop first quotes the name through the driver, then
 * runs through execDropStmt, which tolerates one given error code.
 */
package db.manager.queries;

import db.manager.constant.Constant;
import db.manager.exec.observer.ExecutionObserver;

import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Properties;

import org.apache.log4j.Logger;

public class SqlUtil {

    private static final Logger LOGGER = Logger.getLogger(SqlUtil.class);

    private static final Properties QUERIES = new Properties();

    static {
	try (InputStream propInputStream = SqlUtil.class.getResourceAsStream("queries.xml")) {
	    if (null != propInputStream) {
		QUERIES.loadFromXML(propInputStream);
	    }
	} catch (IOException ioe) {
	    LOGGER.error("load queries file caught exception", ioe);
	}
    }

    /**
     * Returns null for a key not found in the loaded XML.
     */
    public static String getQuery(String key) {
	return QUERIES.getProperty(key);
    }

    public static Long getLong(ResultSet rs, String columnName) throws SQLException {
	// getLong yields 0 for SQL NULL, so wasNull must be checked after the read to tell the two
	// apart.
	long l = rs.getLong(columnName);
	return rs.wasNull() ? null : Long.valueOf(l);
    }

    public static BigInteger getBigInteger(ResultSet rs, String columnName) throws SQLException {
	BigDecimal bd = rs.getBigDecimal(columnName);
	// toBigInteger drops any fractional part, so 12.9 becomes 12.
	return (rs.wasNull() || bd == null) ? null : bd.toBigInteger();
    }

    public static Double getDouble(ResultSet rs, String columnName) throws SQLException {
	double d = rs.getDouble(columnName);
	return rs.wasNull() ? null : Double.valueOf(d);
    }

    public static void dropUser(ExecutionObserver eo, Connection c, String schema) throws SQLException {
	// The quoted name is put into the SQL text because identifiers cannot be bound as parameters.
	String sql = getQuery("DROP_USER").replace("%schema%", enquoteIdentifier(c, schema));
	execDropStmt(eo, c, sql, Constant.ORA_USER_NOT_EXISTS);
    }

    public static void dropRole(ExecutionObserver observer, Connection c, String role) throws SQLException {
	String sql = getQuery("DROP_ROLE").replace("%role%", enquoteIdentifier(c, role));
	execDropStmt(observer, c, sql, Constant.ORA_ROLE_NOT_EXISTS);
    }

    /**
     * A short-lived Statement is opened only to call the driver's enquoteIdentifier. With
     * alwaysQuote false, a simple name is returned as is, and any other name is wrapped in double
     * quotes with its inner quotes doubled.
     */
    private static String enquoteIdentifier(Connection c, String identifier) throws SQLException {
	try (Statement stmt = c.createStatement()) {
	    return stmt.enquoteIdentifier(identifier, false);
	}
    }

    // Runs a drop statement; an error with the given code is reported instead of rethrown.
    private static void execDropStmt(ExecutionObserver eo, Connection c, String sql, int errorCode) throws SQLException {
	// The statement is logged before it runs, so it shows even when it fails.
	eo.addContentWithLineBreak(sql.trim());
	try ( PreparedStatement ps = c.prepareStatement(sql)) {
	    ps.executeUpdate();
	} catch (SQLException sqle) {
	    if (sqle.getErrorCode() != errorCode) {
		throw sqle;
	    }
	    // A matching error, such as a user that does not exist, counts as success, so a repeated
	    // drop does not fail.
	    eo.addContentWithLineBreak(sqle.getMessage());
	}
    }

    public static void setCdmInfosParam(Connection conn, String paramName, String paramValue)
	    throws SQLException {
	String sql = getQuery("SET_CDM_INFOS_PARAM");
	try ( PreparedStatement stmt = conn.prepareStatement(sql)) {
	    stmt.setString(1, paramName);
	    stmt.setString(2, paramValue);
	    stmt.executeUpdate();
	}
    }

    public static void deleteFromCdmInfos(Connection conn, String paramName) throws SQLException {
	String sql = getQuery("DELETE_FROM_CDM_INFOS");
	try ( PreparedStatement stmt = conn.prepareStatement(sql)) {
	    stmt.setString(1, paramName);
	    stmt.executeUpdate();
	}
    }

    public static String getDatapumpDir(Connection conn) throws SQLException {
	String result = null;
	String sql = getQuery("GET_DATA_PUMP_DIR");
	try ( PreparedStatement stmt = conn.prepareStatement(sql)) {
	    stmt.setString(1, "DATA_PUMP_DIR");
	    try ( ResultSet rs = stmt.executeQuery()) {
		// Only the first row is read; with no row the method returns null.
		if (rs.next()) {
		    result = rs.getString("DIRECTORY_PATH");
		}
	    }
	}
	return result;
    }

    public static String getContainerDatapumpDir(Connection conn, String containerName) throws SQLException {
	String result = null;
	String sql = getQuery("GET_PDB_DATA_PUMP_DIR");
	try ( PreparedStatement stmt = conn.prepareStatement(sql)) {
	    stmt.setString(1, containerName);
	    stmt.setString(2, "DATA_PUMP_DIR");
	    try ( ResultSet rs = stmt.executeQuery()) {
		if (rs.next()) {
		    // Returns the GUID column of the matching row, not a path; null when no row matches.
		    result = rs.getString("GUID");
		}
	    }
	}
	return result;
    }

    private SqlUtil() {
    }
}
