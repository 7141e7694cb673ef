/*
 * Converts between Oracle connection details and their text forms. It builds thin-driver JDBC URLs
 * and TCP connect descriptors from a DatabaseInstance, and parses a thin JDBC URL back into an
 * XmDbDef. The SID or service-name choice follows the instance's service flag in every direction.
 */
package db.manager.datasource;

import db.manager.constant.database.DatabaseInstance;
import db.manager.constant.database.XmDbDef;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DataSourceUtil {

	private static final String JDBC_THIN_PREFIX = "jdbc:oracle:thin:@";
	private static final String JDBC_SID_PATTERN = "%s%s:%s:%s";
	/**
	 * Filled as prefix, host, port, name, so "db1", "1521", "ORCL" give
	 * "jdbc:oracle:thin:@//db1:1521/ORCL".
	 */
	private static final String JDBC_SERVICE_PATTERN = "%s//%s:%s/%s";

	
	/**
	 * For host "db1", port "1521" and a service named "ORCL", this yields
	 * "(DESCRIPTION=(ADDRESS_LIST=(ADDRESS=(PROTOCOL=TCP)(HOST=db1)(PORT=1521)))(CONNECT_DATA=(SERVICE_NAME=ORCL)))".
	 * A SID instance gets SID=ORCL instead.
	 */
	public static String getServiceConnectionString(DatabaseInstance databaseInstance) {
		
		String host = databaseInstance.getHost();
		String port = databaseInstance.getPort();
		String name = databaseInstance.getName();
		boolean service = databaseInstance.isService();
		
		return String.format("(DESCRIPTION=(ADDRESS_LIST=(ADDRESS=(PROTOCOL=TCP)(HOST=%s)(PORT=%s)))(CONNECT_DATA=(%s=%s)))", 
				host, port, (service? "SERVICE_NAME":"SID"), name);
	}


	private static String buildJDBCURL(String pattern, String hostname, String port, String name) {
		return String.format(pattern, JDBC_THIN_PREFIX, hostname, port, name);
	}

	public static String buildJDBCURL(DatabaseInstance databaseInstance) {
		String host = databaseInstance.getHost();
		String port = databaseInstance.getPort();
		String name = databaseInstance.getName();
		return buildJDBCURL((databaseInstance.isService() ? JDBC_SERVICE_PATTERN : JDBC_SID_PATTERN), host, port, name);
	}

	/**
	 * The SID form is tested first. A service URL such as "@//db1:1521/ORCL" has only one colon
	 * after the "@", so it fails the SID pattern and falls through to the service branch. The port
	 * group allows no digits, so an empty port is accepted. The user name and password become the
	 * schema login, and the admin values become the system login. Returns null when neither form
	 * matches.
	 */
	public static XmDbDef extractFromUrl(String url, String userName, String password, String adminName, String adminPassword) {

		Pattern patternForOracleJDBCThinURLSID = Pattern.compile("^jdbc:oracle:thin:.*@(.+):([0-9]*):(.+)");
		Pattern patternForOracleJDBCThinURLSERVICE = Pattern.compile("^jdbc:oracle:thin:.*@//(.+):([0-9]*)/(.+)");

		Matcher matcherSID = patternForOracleJDBCThinURLSID.matcher(url);
		Matcher matcherSERVICE = patternForOracleJDBCThinURLSERVICE.matcher(url);

		boolean matchSID = matcherSID.find();
		boolean matchSERVICE = matcherSERVICE.find();

		if (matchSID) {
			String serverName = matcherSID.group(1);
			String port = matcherSID.group(2);
			String sid = matcherSID.group(3);

			return new XmDbDef(serverName, port, sid, false, userName, password, adminName, adminPassword);

		} else if (matchSERVICE) {
			String serverName = matcherSERVICE.group(1);
			String port = matcherSERVICE.group(2);
			String serviceName = matcherSERVICE.group(3);

			return new XmDbDef(serverName, port, serviceName, true, userName, password, adminName, adminPassword);
		} else {
			return null;
		}
	}

	private DataSourceUtil() {
	}

}
