/*
 * Stand-in for the script interpreter that the first commit does not hold; the interpreting is
 * done by Rhino. This is the exception a native throws into the script.
 */
package com.google.a.b;

public class e extends RuntimeException {

	/** The value the script catches. */
	final Object value;

	public e(Object value) {
		super(String.valueOf(value));
		this.value = value;
	}
}
