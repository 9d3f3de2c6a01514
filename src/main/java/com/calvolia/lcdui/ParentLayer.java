package com.calvolia.lcdui;

/**
 * What a component's long press goes to (Component.setParent): the press position is handed on.
 */
public interface ParentLayer {

	public void onLongPress(int x, int y);
}
