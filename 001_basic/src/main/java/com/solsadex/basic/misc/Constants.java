/*
 * Shared text constants for boolean values and short type codes, plus a boolean-to-text mapping.
 * COLOR_TYPE_C and RAW_MATERIAL_TYPE_COMPLEX both hold "C", so a stored code alone does not reveal
 * its group.
 */
package com.solsadex.basic.misc;

public class Constants {
	public static final String TRUE = "true";
	public static final String FALSE = "false";
	
	public static String toString(boolean value) {
	    return value ? TRUE : FALSE;
	}
	
	public static final String COLOR_TYPE_C = "C";
	public static final String COLOR_TYPE_M = "M";
	public static final String COLOR_TYPE_P = "P";
	
	public static final String RAW_MATERIAL_TYPE_SIMPLE = "S";
	public static final String RAW_MATERIAL_TYPE_COMPLEX = "C";
	
	public static final String SEASON_DISPO_REF  = "REF";
	public static final String SEASON_DISPO_MAT = "MAT";
	public static final String SEASON_DISPO_ALL = "ALL";
	
	public static final String DIFFERENT_VALUES = "DIFFERENT_VALUES";
	
	private Constants() {	
	}
}
