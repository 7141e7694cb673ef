/*
 * Creates Oracle JDBC data sources for a database instance. Both public methods use one private
 * builder, which takes its URL from DataSourceUtil.buildJDBCURL. They differ only in which
 * credentials they pass: the admin login, or the schema login of an XmDbDef.
 */
package db.manager.datasource;

import db.manager.constant.database.DatabaseInstance;
import db.manager.constant.database.XmDbDef;

import java.sql.SQLException;

import javax.sql.DataSource;

import oracle.jdbc.pool.OracleDataSource;

import org.apache.log4j.Logger;

public class DataSourceFactory {

	private static final Logger LOGGER = Logger.getLogger(DataSourceFactory.class);

	/**
	 * Sets only the URL, user and password; no connection is opened until the caller requests one.
	 */
	private static DataSource getDataSource(DatabaseInstance databaseInstance, String username, String password) throws SQLException {
		OracleDataSource datasource = new OracleDataSource();
		String jdbcURL = DataSourceUtil.buildJDBCURL(databaseInstance);
		// The password is deliberately left out of this debug line.
		LOGGER.debug(String.format("Datasource created %s, %s", jdbcURL, username));
		datasource.setURL(jdbcURL);
		datasource.setUser(username);
		datasource.setPassword(password);
		return datasource;
	}

	/**
	 * Connects as the instance's admin login.
	 */
	public static DataSource getDataSourceSystem(DatabaseInstance databaseInstance) throws SQLException {
		return getDataSource(databaseInstance, databaseInstance.getSystem(), databaseInstance.getSystemPassword());
	}

	/**
	 * Connects as the schema owner, using the schema name as the user.
	 */
	public static DataSource getDataSourceUser(XmDbDef xmDbDef) throws SQLException {
		return getDataSource(xmDbDef, xmDbDef.getSchema(), xmDbDef.getSchemaPassword());
	}

	private DataSourceFactory() {
	}

}
