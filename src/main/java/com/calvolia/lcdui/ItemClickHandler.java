package com.calvolia.lcdui;

/** Receives the clicks on the rows of a list (ItemList2 and its subclasses). */
public interface ItemClickHandler {
	void onItemClick(ItemList2 list, IconItem item, int x, int y, int type);
}
