package com.calvolia.adapter.ui.androidLayout;

import com.calvolia.net2.Callback;

/**
 * Callback to execute layout params on main thread.
 */
class LayoutRestoreCallback implements Callback {
	private final RestoreLayoutListener listener;
	
	LayoutRestoreCallback(RestoreLayoutListener listener) {
		this.listener = listener;
	}
	
	/**
	 * Ignores its argument and always returns null. Its only job is to route applyLayoutParams
	 * onto the main thread.
	 */
	@Override
	public Object call(Object arg) {
		listener.applyLayoutParams();
		return null;
	}
}
