/*
 * Volume value that scales its stored number by the cube of the internal unit and then by a volume
 * unit, and formats it with the matching formatter. Without an explicit unit it uses the one
 * UnitBaseInfos supplies.
 */
package com.solsadex.basic.number;

import com.solsadex.basic.misc.NumberUtil;
import com.solsadex.basic.misc.ValuesConstants;

public class VolumeBigDecimal extends StrBigDecimal {
	private NumberUtil.VolumeUnit volumeUnit;

	public VolumeBigDecimal(Object o) {
		this(o, null);
	}

	public VolumeBigDecimal(Object o, NumberUtil.VolumeUnit volumeUnit) {
		super(o);
		this.volumeUnit = volumeUnit;
	}

	@Override
	public NumberUtil.VolumeUnit getUnit() {
		// The fallback is read on each call, so it follows later changes in UnitBaseInfos.
		return volumeUnit == null ? UnitBaseInfos.getVolumeUnit() : volumeUnit;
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
			result = UnitBaseInfos.getVolumeFormatter(getUnit()).format(value);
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
		// The internal unit enters cubed: 2 with an internal unit of 10 and a factor of 1000 gives
		// 2 * 10 * 10 * 10 / 1000 = 2.
		return doubleValue() * UnitBaseInfos.getInternalUnit() * UnitBaseInfos.getInternalUnit() * UnitBaseInfos.getInternalUnit() / getUnit().getConvertFactor();
	}
}
