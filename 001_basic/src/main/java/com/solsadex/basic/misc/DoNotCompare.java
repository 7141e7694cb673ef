/*
 * Marker annotation for types and fields, retained at run time so reflection can find it.
 */
package com.solsadex.basic.misc;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target({ElementType.TYPE, ElementType.FIELD})
@Retention(RetentionPolicy.RUNTIME)
public @interface DoNotCompare {
	
}
