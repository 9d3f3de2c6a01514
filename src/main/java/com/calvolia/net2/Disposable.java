package com.calvolia.net2;

/**
 * An object that holds resources to release when it is no longer used.
 */
public interface Disposable {

	public void dispose();
}
