package com.solsadex.basic.misc;

/**
 * String helpers.
 */
public class StringUtil {

	/**
	 * @param s text to test
	 * @return true when s is null or has no character
	 */
	public static boolean isNullOrEmpty(String s) {
		return s == null || s.isEmpty();
	}

	/**
	 * Replaces every occurrence of a character.
	 *
	 * @param s text to change
	 * @param c character to replace
	 * @param replacement text put in place of each c
	 * @return the changed text
	 */
	public static String replace(String s, char c, String replacement) {
		return s.replace(String.valueOf(c), replacement);
	}

	private StringUtil() {
	}
}
