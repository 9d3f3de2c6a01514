package com.calvolia.util;

/** Character tests used by line wrapping. */
public class CharUtils {

	/** True when c occurs in one of the strings (the separator lists hold one character each). */
	public static boolean isOneOf(char c, String[] chars) {
		for (int i = 0; chars != null && i < chars.length; i++) {
			if (chars[i] != null && chars[i].indexOf(c) >= 0)
				return true;
		}
		return false;
	}

	/** Whitespace, the ideographic space U+3000 included. */
	public static boolean isSpace(char c) {
		return Character.isWhitespace(c);
	}
}
