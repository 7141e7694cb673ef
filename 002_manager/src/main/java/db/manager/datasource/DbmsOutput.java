/*
 * Reads what PL/SQL code wrote with DBMS_OUTPUT in the session of one connection. The constructor
 * prepares enable, disable and get_line calls once, and later calls reuse them. Call enable before
 * the PL/SQL runs, so its output is buffered, then getLines afterwards to drain the buffer.
 * Closing releases the three statements but leaves the connection open.
 */
package db.manager.datasource;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Types;

/**
 * Reads the DBMS_OUTPUT buffer of an Oracle session.
 */
public class DbmsOutput implements AutoCloseable {

	private final CallableStatement enableStmt;
	private final CallableStatement disableStmt;
	private final CallableStatement showStmt;

	public DbmsOutput(Connection c) throws SQLException {
		this.enableStmt = c.prepareCall("{call sys.dbms_output.enable(?)}");
		this.disableStmt = c.prepareCall("{call sys.dbms_output.disable()}");
		this.showStmt = c.prepareCall("{call sys.dbms_output.get_line(?,?)}");
	}

	/**
	 * The size is passed to DBMS_OUTPUT.ENABLE as the session's buffer limit.
	 */
	public void enable(int size) throws SQLException {
		this.enableStmt.setInt(1, size);
		this.enableStmt.execute();
	}

	public void disable() throws SQLException {
		this.disableStmt.execute();
	}

	/**
	 * Each get_line call removes one line from the buffer. With two buffered lines "a" and "b",
	 * two calls return status 0 and a third returns 1, giving "a" and "b" each followed by the
	 * line separator. Output that was already read is not returned by later calls.
	 */
	public String getLines() throws SQLException {

		StringBuilder lines = new StringBuilder();

		// The output parameters are registered on each call before the statement is executed in
		// the loop.
		this.showStmt.registerOutParameter(1, Types.VARCHAR);
		this.showStmt.registerOutParameter(2, Types.NUMERIC);

		// status 0 means a line was read; any other value means the buffer is empty
		int status = 0;
		do {
			this.showStmt.execute();
			String line = this.showStmt.getString(1);
			status = this.showStmt.getInt(2);
			if (status == 0) {
				lines.append(line);
				lines.append(System.lineSeparator());
			}
		} while (status == 0);

		return lines.toString();

	}

	/**
	 * Only the statements are closed; the caller still owns the connection.
	 */
	@Override
	public void close() throws SQLException {
		this.enableStmt.close();
		this.disableStmt.close();
		this.showStmt.close();
	}

}
