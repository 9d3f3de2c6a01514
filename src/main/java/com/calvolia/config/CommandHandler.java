package com.calvolia.config;

import com.calvolia.net2.Core;

/**
 * The core as the managers see it: a Core that also forwards a call to the manager with the
 * given id.
 */
public interface CommandHandler extends Core {

	/**
	 * Hands code and its two arguments to the manager whose id is managerId and returns its
	 * answer; null when no such manager is registered.
	 */
	public Object dispatch(int managerId, int code, Object arg1, Object arg2);

	public BaseManager getManager(String name);
}
