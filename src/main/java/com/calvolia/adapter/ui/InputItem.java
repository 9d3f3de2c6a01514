package com.calvolia.adapter.ui;

/**
 * Receives what happens in the native editor that DHLayoutManager shows over a component.
 */
public interface InputItem {
	/**
	 * @param text the editor's whole text
	 * @param code 1 the editor gained focus, 2 it lost focus, 3 the user changed the text
	 * @param cursor the selection start
	 */
	void onInputChanged(String text, int code, int cursor);
}
