package com.calvolia.lcdui;

import com.calvolia.config2.DisplayConfig;
import com.calvolia.util.GestureDispatcher;
import com.calvolia.util.StringUtils;
import com.calvolia.util.Task;

import java.util.List;

/**
 * The tab tag: a bar of tab items (IconItem) side by side, pageCount of them across the bar.
 * With more tabs the bar scrolls sideways a page at a time and shows its left and right icons
 * where more tabs lie. The focused tab is shown active; a tap on a tab focuses it and runs its
 * link. Cutlines (thin lines of cutlineColor) separate the tabs.
 */
public class Tab extends Container {

	private int pageCount = 4;
	private boolean animation = true;
	/** Fewer tabs than pageCount share the whole bar; otherwise each keeps a pageCount-th. */
	public boolean autoSpacing = true;
	private String type = "normal";
	private boolean cutline = true;
	private int cutlineColor = 0xCCCCCC;
	private CachedImage leftIcon, rightIcon;
	private int focusIndex = 0;
	private int tabWidth;
	private int targetX;

	/** With animation a page change slides: half the way to the page each tick. */
	private final Task slide = new Task() {
		public void excute() {
			int d = targetX - offsetX;
			if (Math.abs(d) <= DisplayConfig.scale * 2) {
				offsetX = targetX;
				GestureDispatcher.getInstance().unregister(this);
			} else {
				offsetX += d / 2;
			}
			TouchGuard.invalidate(Tab.this);
		}
	};

	public Tab(int width, int height) {
		super(width, height);
	}

	public String getDefaultPageCount() {
		return String.valueOf(pageCount);
	}

	/** Tabs across the bar; text that is no positive number keeps the count. */
	public void setPageCount(String count) {
		int n = StringUtils.parseInt(count, pageCount);
		if (n > 0) {
			pageCount = n;
		}
	}

	public int getPageCount() {
		return pageCount;
	}

	/** Whether a page change slides or jumps. */
	public void setAnimation(boolean animation) {
		this.animation = animation;
	}

	public boolean isAnimation() {
		return animation;
	}

	public void setAutoSpacing(boolean autoSpacing) {
		this.autoSpacing = autoSpacing;
		layoutTabs();
	}

	public String getDefaultType() {
		return type;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
		TouchGuard.repaint();
	}

	public void setCutline(boolean cutline) {
		this.cutline = cutline;
	}

	/** "#cccccc" or "cccccc"; text that is no colour keeps the colour. */
	public void setCutlineColor(String color) {
		cutlineColor = StringUtils.parseColor(color, cutlineColor);
	}

	/** The cutline colour as hex digits without leading zeros or '#'. */
	public String getCutlineColor() {
		return Integer.toHexString(cutlineColor & 0xFFFFFF);
	}

	public void setLeftIcon(String url) {
		CachedImages.free(leftIcon);
		leftIcon = url == null ? null : CachedImages.createAuto(url);
	}

	public void setRightIcon(String url) {
		CachedImages.free(rightIcon);
		rightIcon = url == null ? null : CachedImages.createAuto(url);
	}

	public void attachToScreen(Screen screen) {
		owner = screen;
	}

	public List<Element> getChildren() {
		return children;
	}

	/** Appends a tab; the host (the page) becomes its owner. */
	public void addTab(IconItem item, Object host) {
		if (host instanceof Element) {
			item.owner = (Element) host;
		}
		addElement(item);
		layoutTabs();
	}

	public void removeTab(IconItem item) {
		removeItem(item);
		if (focusIndex >= getTabCount()) {
			focusIndex = Math.max(0, getTabCount() - 1);
		}
		layoutTabs();
	}

	private int getTabCount() {
		return children == null ? 0 : children.size();
	}

	private IconItem getTab(int i) {
		Element e = children.elementAt(i);
		return e instanceof IconItem ? (IconItem) e : null;
	}

	/** Places the tabs in a row, each a pageCount-th of the bar, and re-shows the focus. */
	public void layoutTabs() {
		clearLayout();
		int n = getTabCount();
		tabWidth = getInnerWidth() / Math.max(1, autoSpacing ? Math.min(pageCount, n) : pageCount);
		for (int i = 0; i < n; i++) {
			IconItem item = getTab(i);
			if (item != null) {
				item.setWidth(tabWidth);
				item.setHeight(getInnerHeight());
				item.setPositionX(i * tabWidth);
				item.setPositionY(0);
				placeItem(item);
			}
		}
		setFocusIndex(focusIndex);
		TouchGuard.invalidate(this);
	}

	/** A layout pass places the tabs again. */
	@Override
	public void relayout() {
		layoutTabs();
	}

	public String getDefaultFocusIndex() {
		return String.valueOf(focusIndex);
	}

	public void setFocusIndex(String index) {
		setFocusIndex(StringUtils.parseInt(index, focusIndex));
	}

	public int getFocusIndex() {
		return focusIndex;
	}

	/**
	 * Shows tab index active (the others not) and scrolls its page into view. Returns 1, or -1
	 * for an index that names no tab.
	 */
	public byte setFocusIndex(int index) {
		if (index < 0 || index >= getTabCount()) {
			return -1;
		}
		focusIndex = index;
		for (int i = 0; i < getTabCount(); i++) {
			IconItem item = getTab(i);
			if (item != null) {
				item.setActivated(i == index);
			}
		}
		setPageIndex(index / pageCount);
		return 1;
	}

	/** Scrolls to page (pageCount tabs each); returns 1, or -1 for a page that has no tabs. */
	public byte setPageIndex(int page) {
		if (page < 0 || page * pageCount >= Math.max(1, getTabCount())) {
			return -1;
		}
		targetX = Math.min(page * pageCount * tabWidth, Math.max(0, contentWidth - getInnerWidth()));
		if (animation && targetX != offsetX) {
			GestureDispatcher.getInstance().register(slide);
		} else {
			offsetX = targetX;
			TouchGuard.invalidate(this);
		}
		return 1;
	}

	private int tabAt(int x) {
		return tabWidth <= 0 ? -1 : (x - getOuterX() + getPositionX() + offsetX) / tabWidth;
	}

	@Override
	public void onPointerPressed(int x, int y) {
		int i = tabAt(x);
		if (i >= 0 && i < getTabCount() && getTab(i) != null) {
			getTab(i).setPressed(true);
		}
		TouchGuard.invalidate(this);
	}

	/** A release on a pressed tab focuses it and runs its link or script. */
	@Override
	public void onPointerReleased(int x, int y) {
		int i = tabAt(x);
		IconItem item = i >= 0 && i < getTabCount() ? getTab(i) : null;
		for (int k = 0; k < getTabCount(); k++) {
			if (getTab(k) != null) {
				getTab(k).setPressed(false);
			}
		}
		if (item != null) {
			setFocusIndex(i);
			item.performAction(item.href, item.onClick);
		}
		TouchGuard.invalidate(this);
	}

	/** Cutlines between the tabs, and the arrow icons where more tabs lie. */
	@Override
	public void paintOverlay(Object g) {
		int x = getAbsoluteX() + getOuterX() - getPositionX();
		int y = getAbsoluteY() + getOuterY() - getPositionY();
		int h = getInnerHeight();
		if (cutline) {
			int inset = h / 5;
			for (int i = 1; i < getTabCount(); i++) {
				int cx = x + i * tabWidth - offsetX;
				if (cx > x && cx < x + getInnerWidth()) {
					CanvasDrawer.fillRect(g, cutlineColor, cx, y + inset, DisplayConfig.scale, h - 2 * inset);
				}
			}
		}
		if (leftIcon != null && offsetX > 0) {
			CanvasDrawer.drawImage(g, leftIcon.getSurface(), x, y + (h - leftIcon.getHeight()) / 2,
					leftIcon.getWidth(), leftIcon.getHeight());
		}
		if (rightIcon != null && offsetX + getInnerWidth() < contentWidth) {
			CanvasDrawer.drawImage(g, rightIcon.getSurface(), x + getInnerWidth() - rightIcon.getWidth(),
					y + (h - rightIcon.getHeight()) / 2, rightIcon.getWidth(), rightIcon.getHeight());
		}
	}

	@Override
	public void dispose() {
		GestureDispatcher.getInstance().unregister(slide);
		CachedImages.free(leftIcon);
		CachedImages.free(rightIcon);
		leftIcon = rightIcon = null;
		super.dispose();
	}
}
