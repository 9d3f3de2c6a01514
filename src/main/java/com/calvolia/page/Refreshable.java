package com.calvolia.page;

/**
 * A page that brings itself up to date when the frame manager switches to it.
 */
public interface Refreshable {
	/** Called when the page is about to become the current frame. */
	void onSwitchIn();
}
