/*
 * Small string helpers that treat null as "" before working on it.
 */
package com.cyredex.lib;

public class StringUtils {

	/**
	 * Returns "" for null, otherwise the string itself.
	 */
	public static String removeNull(String s) {
		return s == null ? "" : s;
	}

	/**
	 * Capitalizes each word and lowers the rest. For example, "SAN JOSE" gives "San Jose".
	 */
	public static String capitalizeString(String s) {
		char[] chars = removeNull(s).toLowerCase().toCharArray();
		boolean wordStart = true;
		for (int i = 0; i < chars.length; i++) {
			if (wordStart && Character.isLetter(chars[i]))
				chars[i] = Character.toUpperCase(chars[i]);
			// Any character that is not a letter or digit starts a new word, so "o'hare" gives
			// "O'Hare"; "4th" stays "4th" because only letters are raised.
			wordStart = !Character.isLetterOrDigit(chars[i]);
		}
		return String.valueOf(chars);
	}
}
