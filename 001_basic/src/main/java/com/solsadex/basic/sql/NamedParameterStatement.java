/*
 * Wraps a JDBC PreparedStatement so that parameters can be written as :name in the SQL text. The
 * constructor records, for each name, the 1-based positions where it occurs, then replaces every
 * match with ? and prepares the result. The setters look up a name and bind the value at each of
 * its positions.
 */
package com.solsadex.basic.sql;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class NamedParameterStatement implements AutoCloseable {
	/**
	 * Matches a colon plus word characters outside string literals (an even number of single
	 * quotes follows it) and not directly preceded by a colon, as in a ::type cast.
	 */
	private static final String REGEXP = "(?<!:)(:\\w+)(?=(?:[^']*'[^']*')*[^']*$)";
	private static final Pattern PATTERN = Pattern.compile(REGEXP);

	private final Map<String, List<Integer>> nameParamerPos;
	private final PreparedStatement pstmt;
	public NamedParameterStatement(Connection conn, String stmt) throws SQLException {
		Matcher m = PATTERN.matcher(stmt);
		this.nameParamerPos = new HashMap<>();
		int paramNo = 1;
		// Keys keep the leading colon: for "a = :id OR b = :id AND c = :x" the map holds :id to
		// [1, 2] and :x to [3].
		while (m.find()) {
			for (int i=1; i<=m.groupCount(); i++) {
				String paramName = m.group(i);
				nameParamerPos.computeIfAbsent(paramName, key -> new ArrayList<Integer>()).add(paramNo);
			}
			
			paramNo++;
		}
		
		String pstmtTxt = m.replaceAll("?");
		this.pstmt = conn.prepareStatement(pstmtTxt);
	}
	
	public void setString(String name, String value) throws SQLException {
		// A name missing from the map gives null here, and the loop then throws
		// NullPointerException.
		List<Integer> indices = this.nameParamerPos.get(name);
		for(int index : indices) {
			this.pstmt.setString(index, value);
		}
	}
	
	public void setBigDecimal(String name, BigDecimal value) throws SQLException {
		List<Integer> indices = this.nameParamerPos.get(name);
		for(int index : indices) {
			this.pstmt.setBigDecimal(index, value);
		}
	}
	
	public void setBigInteger(String name, BigInteger value) throws SQLException {
		List<Integer> indices = this.nameParamerPos.get(name);
		for(int index : indices) {
			// The value is bound as a BigDecimal, with null passed through unchanged.
			this.pstmt.setBigDecimal(index, value == null ? null : new BigDecimal(value));
		}
	}
	
	public PreparedStatement getStatement() {
		return this.pstmt;
	}
	
	@Override
	public void close() throws Exception {
		if (Objects.nonNull(this.pstmt)) {
			this.pstmt.close();
		}
	}
}
