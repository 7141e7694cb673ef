package com.solsadex.basic.misc;

/**
 * Marker of a value that ValuesConstants.isNull treats as null.
 */
public interface IsEmptyIF {
}
