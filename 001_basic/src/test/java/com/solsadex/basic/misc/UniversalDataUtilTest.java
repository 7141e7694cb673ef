package com.solsadex.basic.misc;

import static org.junit.jupiter.api.Assertions.assertFalse;

import java.util.Locale;

import org.junit.jupiter.api.Test;

class UniversalDataUtilTest {

	@Test
	void objectsOfUnrelatedClassesAreNotEqual() throws Exception {
		assertFalse(UniversalDataUtil.equals(1, 1L));
		assertFalse(UniversalDataUtil.equals(Locale.US, "US"));
	}
}
