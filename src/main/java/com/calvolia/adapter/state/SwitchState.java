package com.calvolia.adapter.state;

/**
 * A switch the program keeps across its stops: it is on or off; keepOn asks for it to be on
 * again when the program comes back, restoreOnStart to be put back as keepOn says on every start.
 */
public class SwitchState {
	private static boolean on = false;
	public static boolean keepOn = false;
	public static boolean restoreOnStart = false;

	public static boolean isOn() {
		return on;
	}

	public static void toggle() {
		on = !on;
	}
}
