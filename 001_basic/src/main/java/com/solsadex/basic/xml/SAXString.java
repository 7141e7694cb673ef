package com.solsadex.basic.xml;

/**
 * Text buffer of a SAX handler: collects the characters of an element.
 */
public class SAXString {

	private final StringBuilder buffer = new StringBuilder();

	/**
	 * Appends characters as SAX hands them over.
	 *
	 * @param ch characters
	 * @param start first character to take
	 * @param length number of characters to take
	 */
	public void append(char[] ch, int start, int length) {
		this.buffer.append(ch, start, length);
	}

	/**
	 * Empties the buffer.
	 */
	public void reset() {
		this.buffer.setLength(0);
	}

	@Override
	public String toString() {
		return this.buffer.toString();
	}
}
