package com.calvolia.lcdui;

/**
 * A label whose text shows a counter the UiManager refreshes (UiManager.refreshItems): its id
 * says which one (0 unread messages, 1 downloads, 2 both).
 */
public interface Selectable {

	public int getItemId();

	public void setText(String text);
}
