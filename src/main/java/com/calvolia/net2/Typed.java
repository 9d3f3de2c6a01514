package com.calvolia.net2;

/**
 * A widget with a display type a script can read and change.
 */
public interface Typed {

	public String getType();

	/** Returns -1 when the type is not accepted or unchanged, else a redraw code. */
	public byte setType(String type);
}
