package com.solsadex.basic.dictionnary;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Locale;

import org.junit.jupiter.api.Test;

class DictionnaryValueTest {

	@Test
	void showsThePlainStringWithTheProcessOfItsCopy() {
		DictionnaryValue label = new DictionnaryValue(new DictionnaryValue("Name"), DictionnaryValue.Process.TWO_POINTS);

		assertEquals("Name:", label.get(Locale.ENGLISH));
	}
}
