/*
 * Money value without a unit: the number is formatted unconverted by the currency formatter from
 * UnitBaseInfos.
 */
package com.solsadex.basic.number;

import com.solsadex.basic.misc.ValuesConstants;

public class CurrencyBigDecimal extends StrBigDecimal {

	public CurrencyBigDecimal(Object o) {
		super(o);
	}

	/**
	 * toString is inherited, so it prints the plain BigDecimal text, not this formatted one.
	 */
	@Override
	public String toStringWithoutUnitDescription() {
		String result;
		if (ValuesConstants.isNull(doubleValue())) {
			result = "";
		} else {
			double value = doubleValueInUserDefinedUnit();
			result = UnitBaseInfos.getCurrencyFormatter().format(value);
		}
		return result;
	}

	@Override
	public Enum<?> getUnit() {
		// Always null, since no unit applies.
		return null;
	}

	@Override
	public double doubleValueInUserDefinedUnit() {
		return doubleValue();
	}
}
