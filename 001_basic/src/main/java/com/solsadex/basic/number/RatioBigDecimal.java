/*
 * Ratio value that converts its stored number into a ratio unit and formats it with the matching
 * formatter from UnitBaseInfos. Without an explicit unit it uses the one UnitBaseInfos supplies.
 */
package com.solsadex.basic.number;

import com.solsadex.basic.misc.NumberUtil;
import com.solsadex.basic.misc.ValuesConstants;

public class RatioBigDecimal extends StrBigDecimal {
	private static final long serialVersionUID = 1L;

	private NumberUtil.RatioUnit ratioUnit;

	public RatioBigDecimal(Object o) {
		this(o, null);
	}

	public RatioBigDecimal(Object o, NumberUtil.RatioUnit ratioUnit) {
		super(o);
		this.ratioUnit = ratioUnit;
	}

	@Override
	public NumberUtil.RatioUnit getUnit() {
		// The fallback is read on each call, so it follows later changes in UnitBaseInfos.
		return ratioUnit == null ? UnitBaseInfos.getRatioUnit() : ratioUnit;
	}

	@Override
	public String toStringWithoutUnitDescription() {
		String result;
		// When ValuesConstants.isNull accepts the value, the text is empty and toString adds no
		// unit description.
		if (ValuesConstants.isNull(doubleValue())) {
			result = "";
		} else {
			double value = doubleValueInUserDefinedUnit();
			result = UnitBaseInfos.getRatioFormatter(getUnit()).format(value);
		}
		return result;
	}

	@Override
	public String toString() {
		String resultWithoutUnitDesc = toStringWithoutUnitDescription();
		return resultWithoutUnitDesc.isEmpty() ? resultWithoutUnitDesc : resultWithoutUnitDesc + " " + getUnit().getDescription();
	}

	@Override
	public double doubleValueInUserDefinedUnit() {
		// The stored number is divided by the unit's convert factor: 50 with a factor of 100 gives
		// 0.5.
		return doubleValue() / getUnit().getConvertFactor();
	}

}
