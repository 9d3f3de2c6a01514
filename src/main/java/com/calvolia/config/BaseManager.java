package com.calvolia.config;

/**
 * A manager of the engine: it has a name and an id, and reaches the other managers through the
 * core that created it.
 */
public abstract class BaseManager {
	protected CommandHandler mICore;
	public final String name;
	public final int id;

	public BaseManager(CommandHandler core, String name, int id) {
		this.mICore = core;
		this.name = name;
		this.id = id;
	}

	/**
	 * True when a call addressed to managerId is meant for this manager.
	 */
	public boolean checkManagerId(int managerId) {
		return managerId == id;
	}

	public BaseManager getManagerByName(String managerName) {
		return mICore != null ? mICore.getManager(managerName) : null;
	}
}
