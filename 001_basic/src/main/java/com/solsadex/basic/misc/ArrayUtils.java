/*
 * Static helpers that convert between lists and arrays and join two arrays of the same element
 * type.
 */
package com.solsadex.basic.misc;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Stream;

public class ArrayUtils {
	
	/**
	 * A null list gives null, not an empty array; null elements become Long.MIN_VALUE, so [1,
	 * null] yields {1, Long.MIN_VALUE}.
	 */
	public static long[] toArray(final List<Long> list) {
		long[] result;
		if (list == null) {
			result = null;
		}
		else {
			result = list.stream()
					.mapToLong(p -> Optional.ofNullable(p).map(Long::longValue).orElse(Long.MIN_VALUE))
					.toArray();
		}
		
		return result;
	}
    
    public static <T> List<T> toList(final T[] array) {
        final List<T> result = new ArrayList<T>();
        result.addAll(Arrays.asList(array));

        return result;
    }
    
    /**
     * The result's component type is taken from a, so every element of b must be storable in an
     * array of that type.
     */
    public static <T> T[] concat(final T[] a, final T[] b) {
    	Objects.requireNonNull(a);
    	Objects.requireNonNull(b);
    	
        return Stream.concat(Arrays.stream(a), Arrays.stream(b))
        		.toArray(size -> (T[])Array.newInstance(a.getClass().getComponentType(), size));
    }

    private ArrayUtils() {
    }
}
