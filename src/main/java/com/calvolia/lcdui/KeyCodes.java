package com.calvolia.lcdui;

/**
 * Key codes that reach ClickListener.componentClick as its type argument.
 */
public final class KeyCodes {

	/** The select key, as GridMenu sends it for the chosen item. */
	public static final int FIRE = -5;

	/** The menu soft key (the right one, Component.SOFT_KEY_RIGHT). */
	public static final int MENU = -7;

	private KeyCodes() {
	}
}
