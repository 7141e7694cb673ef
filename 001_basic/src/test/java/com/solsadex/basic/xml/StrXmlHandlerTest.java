package com.solsadex.basic.xml;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.xml.parsers.SAXParserFactory;

import org.junit.jupiter.api.Test;

class StrXmlHandlerTest {

	private static final String STRXML = "<table><header>"
			+ "<column selector=\"ID\"/><column>CODE</column>"
			+ "<column selector=\"LABEL\" xml:lang=\"en\"/><column selector=\"LABEL\" xml:lang=\"fr\"/>"
			+ "</header>"
			+ "<row><column>1</column><column>A</column><column>One</column><column>Un</column></row>"
			+ "<row><column>2</column><column> </column><column>Two</column><column></column></row>"
			+ "</table>";

	@Test
	void readsRowsByColumnNamePreferringTheDefaultLocale() throws Exception {
		Locale defaultLocale = Locale.getDefault();
		Locale.setDefault(Locale.FRENCH);
		List<Map<String, String>> rows = new ArrayList<>();
		try {
			SAXParserFactory.newInstance().newSAXParser().parse(
					new ByteArrayInputStream(STRXML.getBytes(StandardCharsets.UTF_8)),
					new StrXmlHandler(row -> rows.add(new HashMap<>(row))));
		} finally {
			Locale.setDefault(defaultLocale);
		}

		assertEquals(2, rows.size());
		assertEquals("1", rows.get(0).get("ID"));
		assertEquals("A", rows.get(0).get("CODE"));
		assertEquals("Un", rows.get(0).get("LABEL"));
		// an empty column is null, and the English value stays when the French one is empty
		assertTrue(rows.get(1).containsKey("CODE"));
		assertNull(rows.get(1).get("CODE"));
		assertEquals("Two", rows.get(1).get("LABEL"));
	}
}
