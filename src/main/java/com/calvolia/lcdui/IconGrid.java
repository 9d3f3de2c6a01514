package com.calvolia.lcdui;

import java.util.Vector;

/**
 * Grid of icon cells (IconItem) that scripts fill and empty. The cells run from firstChild along
 * prevSibling; the caller lays the grid out again after a change (relayout).
 */
public class IconGrid extends Container {

	public IconGrid(int width, int height) {
		super(width, height);
	}

	/** Takes every cell out. */
	public void removeAll() {
		while (firstChild != null && removeComponent(firstChild, false)) {
		}
	}

	/** Takes a cell out of the grid (disposing it when release is set); false when it is not here. */
	public boolean removeComponent(Component c, boolean release) {
		if (children != null) {
			children.removeElement(c);
		}
		if (!removeChild(c)) {
			return false;
		}
		if (release) {
			c.dispose();
		}
		return true;
	}

	/** The icon cells in grid order. */
	public IconItem[] getIcons() {
		Vector<IconItem> icons = new Vector<IconItem>();
		for (Component c = firstChild; c != null; c = c.prevSibling) {
			if (c instanceof IconItem) {
				icons.addElement((IconItem) c);
			}
		}
		IconItem[] result = new IconItem[icons.size()];
		icons.copyInto(result);
		return result;
	}
}
