package com.calvolia.net2;

/**
 * An element with a display mode that a page's script reads and sets (the mode property).
 */
public interface ModeHolder {

	String getMode();

	/** Sets the mode; the result is the repaint code, as for the other property setters. */
	byte setMode(String mode);
}
