/*
 * Length value that scales its stored number by the internal unit and then by a linear unit, and
 * formats it with the matching formatter. Without an explicit unit it uses the one UnitBaseInfos
 * supplies when each call is made.
 */
package com.solsadex.basic.number;

import com.solsadex.basic.misc.NumberUtil;
import com.solsadex.basic.misc.ValuesConstants;

public class LinearBigDecimal extends StrBigDecimal {

	private NumberUtil.LinearUnit linearUnit;

	public LinearBigDecimal(Object o) {
		this(o, null);
	}

	public LinearBigDecimal(Object o, NumberUtil.LinearUnit linearUnit) {
		super(o);
		this.linearUnit = linearUnit;
	}

	@Override
	public NumberUtil.LinearUnit getUnit() {
		// The fallback is read on each call, so it follows later changes in UnitBaseInfos.
		return linearUnit == null ? UnitBaseInfos.getLinearUnit() : linearUnit;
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
			result = UnitBaseInfos.getLinearFormatter(getUnit()).format(value);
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
		// The number is multiplied by the internal unit, then divided by the target factor: 25
		// with an internal unit of 1 and a factor of 10 gives 2.5.
		return doubleValue() * UnitBaseInfos.getInternalUnit() / getUnit().getConvertFactor();
	}
}
