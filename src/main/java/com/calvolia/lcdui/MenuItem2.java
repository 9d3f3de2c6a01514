package com.calvolia.lcdui;

import com.calvolia.adapter.LineWrapper;
import com.calvolia.config2.DisplayConfig;
import com.calvolia.util.DomUtils;
import com.calvolia.util.StringUtils;

import java.util.ArrayList;

/**
 * Entry of a menu (page foot menu, popup list, option wheel): a caption with an optional icon and
 * an action (href or script). An entry with children opens them as a submenu list
 * (childContainer) next to its own list.
 */
public class MenuItem2 extends IconItem {

	public String label;
	/** Caption wrapped to the entry width. */
	public String wrappedText;
	public String displayText;
	public Object textFont = OptionItem.labelFont;
	public CachedImage iconImage;
	/** Component whose height replaces the icon background in wheel mode. */
	public Component contentBox;
	public boolean focusedNow;
	/** An option's shown text (its caption) and the value it submits (SelectBox reads both). */
	public String itemValue;
	public String itemText;
	public String nodeType;
	public byte action;
	public int mode, modeValue;
	public int layoutState;
	public boolean expanded;
	public boolean showRightIcon, showBottomIcon;
	public boolean isDefaultItem;
	/** Link prefetch: whether to prefetch, the url and the referrer. */
	public boolean prefetchSource;
	public String prefetchTarget, prefetchMode;
	/** Submenu entries, and the list showing them while the submenu is open. */
	public ArrayList<MenuItem2> children = new ArrayList<MenuItem2>();
	public DateWheelList childContainer;
	public boolean dirty;

	public MenuItem2() {
		super(0);
	}

	public MenuItem2(String label) {
		this();
		setLabel(label);
	}

	/**
	 * Sets the caption and wraps it to the width; returns 0 when it changed and -1 for null or an
	 * unchanged caption.
	 */
	public byte setLabel(String caption) {
		if (caption == null || caption.equals(label)) {
			return (byte) -1;
		}
		label = caption;
		text = caption;
		setWidthOnly(width);
		return (byte) 0;
	}

	/** An option's text is its caption; its value attribute is also what getDisplayText gives SelectBox. */
	@Override
	protected void parseAttributes(Object node, Screen screen) {
		super.parseAttributes(node, screen);
		String caption = StringUtils.trim(DomUtils.getText(node));
		if (!StringUtils.isEmpty(caption)) {
			setLabel(caption);
		}
		displayText = (String) value;
	}

	@Override
	public String getLabel() {
		return label;
	}

	public String getCaption() {
		return label;
	}

	public void setCaption(String caption) {
		setLabel(caption);
	}

	@Override
	public void setWidthOnly(int width) {
		super.setWidthOnly(width);
		if (label != null && width > 0) {
			wrappedText = LineWrapper.create().wrap(label, width, textFont, false, cache);
		}
	}

	/** Wraps the caption again to the current width (after the list width changed). */
	public void updateCaption() {
		setWidthOnly(width);
	}

	public String getItemValue() {
		return itemValue;
	}

	public boolean isDefault() {
		return isDefaultItem;
	}

	public void setMode(int mode) {
		this.mode = mode;
	}

	/** The mode value is kept only in mode 2, so setMode(2) must come first. */
	public void setModeValue(int value) {
		if (mode == 2) {
			modeValue = value;
		}
	}

	/** The entry's kind (see Clickable): what a click on it does. */
	public void setLayoutType(byte type) {
		setType(type);
	}

	public byte getLayoutType() {
		return getKind();
	}

	public void setAction(byte action) {
		this.action = action;
	}

	public byte getActionType() {
		return action;
	}

	@Override
	public Object getDisplayText() {
		return displayText;
	}

	@Override
	public void setDisplayText(Object text) {
		displayText = (String) text;
	}

	/** Distance of the entry from the top of the visible part of its list. */
	public int getScrollPos() {
		return getPositionY() - (container != null ? container.getOffsetY() : 0);
	}

	/** Whether the entry is shown locked (its submenu list is open). */
	public boolean isLockedState() {
		return isLocked() || (childContainer != null && childContainer.isLocked());
	}

	/** Adds a submenu entry; the submenu list is filled later by layoutChildren. */
	public void addChild(MenuItem2 child) {
		children.add(child);
		dirty = true;
	}

	/** Fills the submenu list (created once, half the screen wide) with the children. */
	public void layoutChildren() {
		if (childContainer == null) {
			childContainer = new DateWheelList(DisplayConfig.screenWidth / 2);
		}
		for (int i = 0; i < children.size(); i++) {
			MenuItem2 child = children.get(i);
			if (child instanceof OptionItem) {
				childContainer.appendItem((OptionItem) child, false);
			} else {
				childContainer.addChild(child, 0, false);
			}
		}
	}

	/**
	 * Closes the submenu list of item and, recursively, of every entry in it: each list leaves
	 * its holder and is unlocked.
	 */
	public static void detachTree(MenuItem2 item) {
		if (item.childContainer == null || item.childContainer.container == null) {
			return;
		}
		item.childContainer.container.removeChild(item.childContainer);
		item.childContainer.setLocked(false);
		item.childContainer.container = null;
		for (Component s = item.childContainer.firstChild; s != null; s = s.prevSibling) {
			if (s instanceof MenuItem2) {
				detachTree((MenuItem2) s);
			}
		}
		item.childContainer = null;
	}

	@Override
	public boolean processItems(boolean force, CachedPage page) {
		return prefetch(force, prefetchSource, prefetchTarget, prefetchMode);
	}

	@Override
	public void dispose() {
		super.dispose();
		children = null;
		childContainer = null;
		iconImage = null;
	}
}
