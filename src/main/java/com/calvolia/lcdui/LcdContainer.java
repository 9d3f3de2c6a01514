package com.calvolia.lcdui;

import java.util.Vector;

/**
 * List box ("listbox"): a vertical list of rows (IconItem, ItemBase, ConnectionItem) with a value
 * and an optional check mode; a click on a row goes to the list's ItemClickHandler.
 */
public class LcdContainer extends ItemList2 {

	/** How the list's value is kept: 5 the value of the clicked row. */
	public byte valueMode;
	/** 0 list, 1 icons. */
	public int displayMode;
	public IconItem lastSelected;
	/** Kind of the rows (3 applications, 4 rows that pass their clicks to the list, 5 info). */
	public int listType;
	/** Largest caption offset of the rows, so that their captions line up. */
	public int maxCaptionOffset;
	public boolean checkMode;

	public LcdContainer(int width) {
		this(width, false);
	}

	public LcdContainer(int width, boolean checkMode) {
		super(width, 0);
		this.checkMode = checkMode;
	}

	public boolean isCheckMode() {
		return checkMode;
	}

	/** The marked (checked) rows in list order. */
	public IconItem[] getCheckedItems() {
		Vector<IconItem> checked = new Vector<IconItem>();
		for (Component c = firstChild; c != null; c = c.prevSibling) {
			if (c instanceof IconItem && ((IconItem) c).isMarked()) {
				checked.addElement((IconItem) c);
			}
		}
		return checked.toArray(new IconItem[checked.size()]);
	}

	/** Clicking a row remembers it and, in value mode 5, takes its value. */
	@Override
	public void componentClick(Component item, int x, int y, int index) {
		if (item instanceof IconItem) {
			lastSelected = (IconItem) item;
			if (valueMode == 5) {
				value = item.value;
			}
		}
		super.componentClick(item, x, y, index);
	}
}
