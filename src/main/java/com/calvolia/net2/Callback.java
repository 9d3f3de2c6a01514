package com.calvolia.net2;

/**
 * One-method callback: receives a result object and may hand one back.
 */
public interface Callback {

	public Object call(Object arg);
}
