package com.calvolia.lcdui;

import com.calvolia.adapter.ui.androidLayout.DHLayoutManager;

/**
 * The toolkit's gate between Android input and the lcdui screens, and its repaint request.
 * <ul>
 * <li>Input: setBlocked(true) while a frame switch or a window load runs (views then drop touch
 * and key events, see isBlocked); lock()/unlock() nest around an app switch (isLocked).</li>
 * <li>Repaint: repaint() asks DHLayoutManager to invalidate the view tree; requests coalesce
 * until the main thread has served one (requestUpdate). invalidate(c) redraws one component.</li>
 * <li>Keys: the instance made by createKeyMapper turns Android key events (already mapped to
 * toolkit codes by DHLayoutManager) into onKey calls on the active canvas.</li>
 * </ul>
 */
public class TouchGuard {

	/** True while a popup is shown (set by PopupManager). */
	public static boolean busy = false;

	private static boolean blocked = false;
	private static int locks = 0;
	private static boolean pending = false;
	private static TouchGuard instance;

	/** The navigation key dispatched on press and not yet released. */
	private int pressedNavKey;

	public static synchronized TouchGuard createKeyMapper() {
		instance = new TouchGuard();
		return instance;
	}

	public static TouchGuard getInstance() {
		return instance;
	}

	public void dispose() {
		pressedNavKey = 0;
		if (instance == this) {
			instance = null;
		}
	}

	/** Blocks or unblocks touch and key input; unblocking repaints what the switch left. */
	public static void setBlocked(boolean block) {
		blocked = block;
		if (!block) {
			repaint();
		}
	}

	public static boolean isBlocked() {
		return blocked;
	}

	public static synchronized void lock() {
		locks++;
	}

	public static synchronized void unlock() {
		if (locks > 0) {
			locks--;
		}
	}

	public static synchronized boolean isLocked() {
		return locks > 0;
	}

	/** Asks for the whole display to be drawn again; a request already waiting absorbs this one. */
	public static void repaint() {
		synchronized (TouchGuard.class) {
			if (pending) {
				return;
			}
			pending = true;
		}
		DHLayoutManager manager = DHLayoutManager.getInstance();
		if (manager != null) {
			manager.requestRepaint();
		} else {
			requestUpdate();
		}
	}

	/** Called once the views have been invalidated: later repaint() calls post again. */
	public static synchronized void requestUpdate() {
		pending = false;
	}

	/** Draws one component again (its own view, or its rectangle in its owner's view). */
	public static void invalidate(Component c) {
		DHLayoutManager manager = DHLayoutManager.getInstance();
		if (c != null && manager != null) {
			manager.invalidateComponent(c);
		}
	}

	private static boolean dispatch(int code) {
		Component canvas = UiManager.getActiveCanvas();
		if (canvas == null || !canvas.onKey(code)) {
			return false;
		}
		repaint();
		return true;
	}

	/** A key went down; true when the active canvas used it. */
	public boolean sendKeyDown(int code, boolean alt, boolean ctrl, boolean shift, boolean sym) {
		return dispatch(code);
	}

	/** A held key repeats: dispatched like a new press. */
	public boolean sendKeyPress(int code, boolean alt, boolean ctrl, boolean shift, boolean sym) {
		return dispatch(code);
	}

	/** A key came up; keys act on press, so nothing is dispatched. */
	public boolean sendKeyUp(int code, boolean alt, boolean ctrl, boolean shift, boolean sym) {
		return false;
	}

	/** A navigation key (-1 up, -2 down, -3 left, -4 right, -5 fire) went down. */
	public void pressNavKey(int code) {
		pressedNavKey = code;
		dispatch(code);
	}

	/**
	 * A key came up. A navigation key acted on its press already; soft keys and digits, which
	 * come only as releases, act now.
	 */
	public void releaseNavKey(int code) {
		if (code == pressedNavKey) {
			pressedNavKey = 0;
		} else {
			dispatch(code);
		}
	}
}
