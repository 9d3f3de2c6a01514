package com.calvolia.lcdui;

/**
 * A component that keeps its own focus flag apart from the container's focus walk.
 */
public interface Focusable {

	public boolean isFocused();

	public void setFocused(boolean focused);
}
