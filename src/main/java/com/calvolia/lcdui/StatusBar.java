package com.calvolia.lcdui;

/**
 * The status strip a file browser draws under its filter field, and the look of the buttons
 * placed on it.
 */
public class StatusBar {

	/** The strip's picture; its height is the strip's height. */
	public static CachedImage getInstance() {
		return Dimens.image("statusStrip", 4, 24, Dimens.FILL, 0xE0E0E0);
	}

	/** Buttons on the strip take the strip's picture as their background. */
	public static Object getStyle() {
		return getInstance();
	}
}
