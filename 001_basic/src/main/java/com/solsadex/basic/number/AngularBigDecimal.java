/*
 * Angle value that converts its stored number into an angular unit and formats it with the
 * matching formatter from UnitBaseInfos. Without an explicit unit it uses the one UnitBaseInfos
 * supplies.
 */
package com.solsadex.basic.number;

import com.solsadex.basic.misc.NumberUtil;
import com.solsadex.basic.misc.ValuesConstants;

public class AngularBigDecimal extends StrBigDecimal {
	private static final long serialVersionUID = 1L;

	private NumberUtil.AngularUnit angularUnit;

	public AngularBigDecimal(Object o) {
		this(o, null);
	}

	public AngularBigDecimal(Object o, NumberUtil.AngularUnit angularUnit) {
		super(o);
		this.angularUnit = angularUnit;
	}

	@Override
	public NumberUtil.AngularUnit getUnit() {
		// The fallback is read on each call, so a change in UnitBaseInfos changes the unit, the
		// formatting and the description of values built without a unit.
		return angularUnit == null ? UnitBaseInfos.getAngularUnit() : angularUnit;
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
			result = UnitBaseInfos.getAngluarFormatter(getUnit()).format(value);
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
		// The stored number is divided by the unit's convert factor: 180 with a factor of 2 gives
		// 90.
		return doubleValue() / getUnit().getConvertFactor();
	}

}
