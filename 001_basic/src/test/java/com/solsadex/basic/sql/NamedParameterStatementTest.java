package com.solsadex.basic.sql;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;

import org.junit.jupiter.api.Test;

class NamedParameterStatementTest {

	@Test
	void leavesLiteralsAndCastsAlone() throws Exception {
		try (Connection connection = DriverManager.getConnection("jdbc:h2:mem:");
				NamedParameterStatement statement = new NamedParameterStatement(connection,
						"select '12:30' || :suffix, :number::int")) {
			statement.setString(":suffix", "h");
			statement.setString(":number", "42");

			try (ResultSet rs = statement.getStatement().executeQuery()) {
				rs.next();
				assertEquals("12:30h", rs.getString(1));
				assertEquals(42, rs.getInt(2));
			}
		}
	}
}
