package com.solsadex.basic.misc;

/**
 * Tells whether a value of a registered class stands for "different values" (see
 * ValuesConstants.addDifferentValues).
 */
public interface IsDifferentValuesIF {

	/**
	 * @param o value of the registered class
	 * @return true if o stands for different values
	 */
	boolean isDifferentValues(Object o);
}
