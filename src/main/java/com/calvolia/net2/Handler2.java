package com.calvolia.net2;

/**
 * Dispatches a numbered service command for a target with its arguments.
 */
public interface Handler2 {

	public Object dispatch(int command, Object target, Object args);
}
