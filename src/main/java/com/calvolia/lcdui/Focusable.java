package com.calvolia.lcdui;

/**
 * A component that keeps its own focus flag apart from the container's focus walk.
 */
public interface Focusable {

	public boolean isFocused();

	public void setFocused(boolean focused);

	/** Hook: the focus moved to c in a container this listens to. */
	public default void onFocus(Component c) {
	}
}
