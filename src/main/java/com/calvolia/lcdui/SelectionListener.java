package com.calvolia.lcdui;

/**
 * Told when the selection of a list or tree changes.
 */
public interface SelectionListener {

	public void onSelectionChanged(Component component);
}
