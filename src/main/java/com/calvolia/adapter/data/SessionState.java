package com.calvolia.adapter.data;

/**
 * State of the running session that a new start clears: the id of the item that is active,
 * -1 for none.
 */
public class SessionState {
	public static int activeId = -1;

	public static void reset() {
		activeId = -1;
	}
}
