package com.calvolia.lcdui;

/**
 * A field whose editor the page shows and hides.
 */
public interface Editable {

	public void onShow();

	public void onHide();
}
