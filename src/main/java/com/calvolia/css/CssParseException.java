package com.calvolia.css;

/**
 * <code>CssParseException</code> is thrown when CSS text does not have the
 * expected structure.
 */
public class CssParseException extends Exception {

	private static final long serialVersionUID = 1L;

	public CssParseException(String message) {
		super(message);
	}
}
