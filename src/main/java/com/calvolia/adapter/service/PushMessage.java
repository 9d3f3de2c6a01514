package com.calvolia.adapter.service;

import com.calvolia.lcdui.Screen;
import com.calvolia.lcdui.UiManager;

/**
 * A push message the user opened from its notification. The newest one waits as the pending
 * message until a script push listener has taken it.
 */
public class PushMessage {
	private static PushMessage pending;

	public final String type;
	public final String catalog;
	public final String id;
	public final String script;

	/** Builds the message and makes it the pending one. */
	public PushMessage(String type, String catalog, String id, String script) {
		this.type = type;
		this.catalog = catalog;
		this.id = id;
		this.script = script;
		pending = this;
	}

	public static PushMessage getMessage() {
		return pending;
	}

	public static void removeMessage() {
		pending = null;
	}

	/** Runs the message's script in the current page; its result, or null without a page. */
	public Object execute() {
		Screen frame = UiManager.getCurrentFrame();
		return frame == null ? null : frame.runScript(script);
	}
}
