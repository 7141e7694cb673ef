/*
 * Area value that scales its stored number by the square of the internal unit and then by a
 * surface unit, and formats it with the matching formatter. Without an explicit unit it uses the
 * one UnitBaseInfos supplies.
 */
package com.solsadex.basic.number;

import com.solsadex.basic.misc.NumberUtil;
import com.solsadex.basic.misc.ValuesConstants;

public class SurfaceBigDecimal extends StrBigDecimal {
	private NumberUtil.SurfaceUnit surfaceUnit;

	public SurfaceBigDecimal(Object o) {
		this(o, null);
	}

	public SurfaceBigDecimal(Object o, NumberUtil.SurfaceUnit surfaceUnit) {
		super(o);
		this.surfaceUnit = surfaceUnit;
	}

	@Override
	public NumberUtil.SurfaceUnit getUnit() {
		// The fallback is read on each call, so it follows later changes in UnitBaseInfos.
		return surfaceUnit == null ? UnitBaseInfos.getSurfaceUnit() : surfaceUnit;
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
			result = UnitBaseInfos.getSurfaceFormatter(getUnit()).format(value);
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
		// Double.MIN_VALUE is what doubleValue returns for a missing number, and it is handed back
		// unconverted.
		if (doubleValue() == Double.MIN_VALUE) {
			return doubleValue();
		}
		// The internal unit enters squared: 3 with an internal unit of 10 and a factor of 100
		// gives 3 * 10 * 10 / 100 = 3.
		return doubleValue() * UnitBaseInfos.getInternalUnit() * UnitBaseInfos.getInternalUnit() / getUnit().getConvertFactor();
	}
}
