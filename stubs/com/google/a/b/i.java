/*
 * Stand-in for the script interpreter that the first commit does not hold; the interpreting is
 * done by Rhino. This is its base factory and the script's null.
 */
package com.google.a.b;

public class i implements h {

	/** The script's null (a Java null stands for undefined). */
	public static final Object b = new Object() {
		public String toString() {
			return "null";
		}
	};

	/** Knows no type: new then makes a plain object on the constructor's prototype. */
	public g a(int typeId, g scope) {
		return null;
	}
}
