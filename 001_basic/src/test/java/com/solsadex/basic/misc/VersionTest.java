package com.solsadex.basic.misc;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class VersionTest {

	@Test
	void dropsUnderscoresBeforeParsing() {
		Version version = new Version("1_2.3");
		assertEquals(12, version.getMajorVersion());
		assertEquals(3, version.getVersion(1));
		assertEquals("12.3", version.toString());
	}
}
