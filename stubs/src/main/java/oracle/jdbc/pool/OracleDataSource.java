/*
 * Stand-in for the Oracle server (see README), not Oracle's driver: first on the classpath, it
 * takes the place of ojdbc's class and opens connections to the stand-in's H2 databases.
 */
package oracle.jdbc.pool;

import java.io.PrintWriter;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.logging.Logger;

import javax.sql.DataSource;

import standin.oracle.StandinConnection;

/**
 * Data source of the Oracle stand-in: jdbc:oracle:thin:@host:port:SID or
 * jdbc:oracle:thin:@//host:port/SERVICE opens the stand-in's database of that SID or service.
 */
public class OracleDataSource implements DataSource {

	private String url;

	private String user;

	private String password;

	/**
	 * @throws SQLException as Oracle's class declares it
	 */
	public OracleDataSource() throws SQLException {
		super();
	}

	/**
	 * @param url JDBC URL of the database
	 */
	public void setURL(String url) {
		this.url = url;
	}

	/**
	 * @param user user name
	 */
	public void setUser(String user) {
		this.user = user;
	}

	/**
	 * @param password user's password
	 */
	public void setPassword(String password) {
		this.password = password;
	}

	@Override
	public Connection getConnection() throws SQLException {
		return getConnection(this.user, this.password);
	}

	@Override
	public Connection getConnection(String username, String pwd) throws SQLException {
		return StandinConnection.connect(this.url, username, pwd);
	}

	@Override
	public PrintWriter getLogWriter() {
		return null;
	}

	@Override
	public void setLogWriter(PrintWriter out) {
		// the stand-in writes no driver log
	}

	@Override
	public void setLoginTimeout(int seconds) {
		// connections are local and do not wait
	}

	@Override
	public int getLoginTimeout() {
		return 0;
	}

	@Override
	public Logger getParentLogger() throws SQLFeatureNotSupportedException {
		throw new SQLFeatureNotSupportedException("no logger in the Oracle stand-in");
	}

	@Override
	public <T> T unwrap(Class<T> iface) throws SQLException {
		if (iface.isInstance(this)) {
			return iface.cast(this);
		}
		throw new SQLException(String.format("not a wrapper of %s", iface.getName()));
	}

	@Override
	public boolean isWrapperFor(Class<?> iface) {
		return iface.isInstance(this);
	}
}
