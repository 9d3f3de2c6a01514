package com.calvolia.util;

/**
 * A periodic job ticked by GestureDispatcher while registered.
 */
public interface Task {

	/** One tick; called on the dispatcher's background thread. */
	void excute();
}
