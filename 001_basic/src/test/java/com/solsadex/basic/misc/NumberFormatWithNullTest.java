package com.solsadex.basic.misc;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.text.NumberFormat;
import java.util.Locale;

import org.junit.jupiter.api.Test;

class NumberFormatWithNullTest {

	@Test
	void aCopyStillFormatsNull() {
		NumberFormat copy = (NumberFormat) new NumberFormatWithNull(NumberFormat.getInstance(Locale.US)).clone();

		assertEquals("???", copy.format(null));
		assertEquals("1,234.5", copy.format(1234.5));
	}
}
