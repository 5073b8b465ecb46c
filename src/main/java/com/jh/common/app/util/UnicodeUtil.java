/*
 * Copies the text in one pass, turning each backslash, 'u' and four hex digits into one char.
 */
package com.jh.common.app.util;

/**
 * Undoes \\uXXXX escapes in a text.
 */
public class UnicodeUtil {

	/** The text with each \\uXXXX escape replaced by its character. */
	public static String fromUnicode(String text) {
		if (text == null) {
			return null;
		}
		StringBuilder out = new StringBuilder(text.length());
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			if (c == '\\' && i + 5 < text.length() && text.charAt(i + 1) == 'u') {
				try {
					out.append((char) Integer.parseInt(text.substring(i + 2, i + 6), 16));
					i += 5;
					continue;
				} catch (NumberFormatException e) {
					// not an escape
				}
			}
			out.append(c);
		}
		return out.toString();
	}
}
