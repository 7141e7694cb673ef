package com.solsadex.basic.number;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Locale;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class StrBigDecimalTest {

	private static Locale defaultLocale;

	@BeforeAll
	static void useUsLocale() {
		defaultLocale = Locale.getDefault();
		Locale.setDefault(Locale.US);
	}

	@AfterAll
	static void restoreLocale() {
		Locale.setDefault(defaultLocale);
	}

	@Test
	void printsValuesInTheGlobalUnits() {
		assertEquals("1,234 mm", new LinearBigDecimal(1234).toString());
		assertEquals("2.5 m\u00b2", new SurfaceBigDecimal(2500000).toString());
	}

	@Test
	void printsInTheValueOwnUnitDownToTheInternalUnit() {
		assertEquals("1.234 m", new LinearBigDecimal(1234, com.solsadex.basic.misc.NumberUtil.LinearUnit.M).toString());
	}

	@Test
	void printsNothingForANullValue() {
		assertEquals("", new LinearBigDecimal(null).toString());
	}
}
