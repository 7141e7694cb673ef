/*
 * Wraps one BigDecimal, possibly null, and exposes it through Number's accessors, comparison and
 * equality. Subclasses add a unit, its conversion and formatting through the three abstract
 * methods. A null number is reported by sentinel primitives rather than by an exception.
 */
package com.solsadex.basic.number;

import com.solsadex.basic.misc.ValuesConstants;

import java.math.BigDecimal;
import java.util.Objects;

public abstract class StrBigDecimal extends Number implements Comparable<Object> {

	/**
	 * Null when built from null; subclasses detect that case through the sentinel returned by
	 * doubleValue.
	 */
	private final BigDecimal bd;

	protected StrBigDecimal(Object o) {
		if (o == null) {
			bd = null;
		} else if (ValuesConstants.isDifferentValues(o)) {
			bd = ValuesConstants.DIFFERENT_BIG_DECIMAL_VALUES;
		} else if (o instanceof BigDecimal) {
			bd = (BigDecimal) o;
		} else if (o instanceof Double) {
			// valueOf goes through Double.toString, so 0.1 stays 0.1 instead of its full binary
			// expansion.
			bd = BigDecimal.valueOf((Double) o);
		} else {
			// Any other object is parsed from its toString text, and non-numeric text throws
			// NumberFormatException.
			bd = new BigDecimal(o.toString());
		}
	}

	@Override
	public int intValue() {
		return bd == null ? Integer.MIN_VALUE : bd.intValue();
	}

	@Override
	public long longValue() {
		return bd == null ? Long.MIN_VALUE : bd.longValue();
	}

	@Override
	public float floatValue() {
		return bd == null ? Float.MAX_VALUE : bd.floatValue();
	}

	@Override
	public double doubleValue() {
		// Double.MIN_VALUE is the smallest positive double, so in compareTo a null number sorts
		// just above zero.
		return bd == null ? Double.MIN_VALUE : bd.doubleValue();
	}

	@Override
	public int compareTo(Object o) {
		if (o instanceof StrBigDecimal) {
			StrBigDecimal otherBd = (StrBigDecimal) o;
			if (bd != null && otherBd.bd != null) {
				// BigDecimal.compareTo ignores scale, so 1.0 and 1.00 compare as 0, while equals,
				// using BigDecimal.equals, tells them apart.
				return bd.compareTo(otherBd.bd);
			} else {
				return Double.compare(this.doubleValue(), otherBd.doubleValue());
			}
		} else if (o instanceof Number) {
			Number otherNb = (Number) o;
			return Double.compare(this.doubleValue(), otherNb.doubleValue());
		} else {
			throw new IllegalArgumentException(o + " is not a number");
		}
	}

	@Override
	public boolean equals(Object obj) {
		// The subclass is not checked, so a linear and an angular value holding the same number
		// are equal.
		return obj instanceof StrBigDecimal && Objects.equals(bd, ((StrBigDecimal) obj).bd);
	}

	@Override
	public int hashCode() {
		return Objects.hash(bd);
	}

	public abstract double doubleValueInUserDefinedUnit();

	public abstract String toStringWithoutUnitDescription();

	public abstract Enum<?> getUnit();

	@Override
	public String toString() {
		return bd == null ? null : bd.toString();
	}
}
