package com.calvolia.interfaces;

/**
 * Takes named commands with one argument, as the script Search object hands its searches to its
 * listener.
 */
public interface Attributable {

	/** Carries out the command called name with its argument arg. */
	void setAttribute(Object source, String name, int encode, Object arg);
}
