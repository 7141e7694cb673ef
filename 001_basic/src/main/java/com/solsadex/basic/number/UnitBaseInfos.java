package com.solsadex.basic.number;

import com.solsadex.basic.misc.NumberUtil;

import java.text.NumberFormat;

/**
 * Global unit settings of the numbers with units: the units values are shown in, the internal
 * unit they are stored in, and their formatters.
 */
public class UnitBaseInfos {

	/**
	 * Millimetres per stored unit.
	 */
	private static final double INTERNAL_UNIT = 1;

	/**
	 * Fraction digits of angles, ratios and currencies.
	 */
	private static final int DEFAULT_FRACTION_DIGITS = 2;

	/**
	 * @return unit of linear values
	 */
	public static NumberUtil.LinearUnit getLinearUnit() {
		return NumberUtil.LinearUnit.MM;
	}

	/**
	 * @return unit of surface values
	 */
	public static NumberUtil.SurfaceUnit getSurfaceUnit() {
		return NumberUtil.SurfaceUnit.M2;
	}

	/**
	 * @return unit of volume values
	 */
	public static NumberUtil.VolumeUnit getVolumeUnit() {
		return NumberUtil.VolumeUnit.M3;
	}

	/**
	 * @return unit of angular values
	 */
	public static NumberUtil.AngularUnit getAngularUnit() {
		return NumberUtil.AngularUnit.DEGREE;
	}

	/**
	 * @return unit of ratio values
	 */
	public static NumberUtil.RatioUnit getRatioUnit() {
		return NumberUtil.RatioUnit.PERCENT;
	}

	/**
	 * @return millimetres per stored unit
	 */
	public static double getInternalUnit() {
		return INTERNAL_UNIT;
	}

	/**
	 * @param unit linear unit
	 * @return formatter showing a value in unit down to the internal unit
	 */
	public static NumberFormat getLinearFormatter(NumberUtil.LinearUnit unit) {
		return getFormatter(fractionDigits(unit.getConvertFactor() / INTERNAL_UNIT));
	}

	/**
	 * @param unit surface unit
	 * @return formatter showing a value in unit down to the square internal unit
	 */
	public static NumberFormat getSurfaceFormatter(NumberUtil.SurfaceUnit unit) {
		return getFormatter(fractionDigits(unit.getConvertFactor() / (INTERNAL_UNIT * INTERNAL_UNIT)));
	}

	/**
	 * @param unit volume unit
	 * @return formatter showing a value in unit down to the cubic internal unit
	 */
	public static NumberFormat getVolumeFormatter(NumberUtil.VolumeUnit unit) {
		return getFormatter(fractionDigits(unit.getConvertFactor() / (INTERNAL_UNIT * INTERNAL_UNIT * INTERNAL_UNIT)));
	}

	/**
	 * @param unit angular unit
	 * @return formatter of angles
	 */
	public static NumberFormat getAngluarFormatter(NumberUtil.AngularUnit unit) {
		return getFormatter(DEFAULT_FRACTION_DIGITS);
	}

	/**
	 * @param unit ratio unit
	 * @return formatter of ratios
	 */
	public static NumberFormat getRatioFormatter(NumberUtil.RatioUnit unit) {
		return getFormatter(DEFAULT_FRACTION_DIGITS);
	}

	/**
	 * @return formatter of currencies
	 */
	public static NumberFormat getCurrencyFormatter() {
		NumberFormat nf = getFormatter(DEFAULT_FRACTION_DIGITS);
		nf.setMinimumFractionDigits(DEFAULT_FRACTION_DIGITS);
		return nf;
	}

	/**
	 * Example: a factor of 1000 internal units per unit gives 3 digits.
	 */
	private static int fractionDigits(double internalUnitsPerUnit) {
		return Math.max(0, (int) Math.ceil(Math.log10(internalUnitsPerUnit)));
	}

	private static NumberFormat getFormatter(int maximumFractionDigits) {
		NumberFormat nf = NumberFormat.getNumberInstance();
		nf.setMaximumFractionDigits(maximumFractionDigits);
		return nf;
	}

	private UnitBaseInfos() {
	}
}
