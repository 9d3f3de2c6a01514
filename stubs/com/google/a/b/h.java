/*
 * Stand-in for the script interpreter that the first commit does not hold; the interpreting is
 * done by Rhino. This is its object factory.
 */
package com.google.a.b;

/** Builds the Java object for new on a constructor; scope is the caller's scope. */
public interface h {
	g a(int typeId, g scope);
}
