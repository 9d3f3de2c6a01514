/*
 * Stand-in for the script interpreter that the first commit does not hold; the interpreting is
 * done by Rhino. This is its compile error.
 */
package com.google.a.a;

public class a_2 extends Exception {

	public a_2(String message) {
		super(message);
	}
}
