package com.calvolia.lcdui;

import java.util.Vector;

/**
 * Container widget: holds a chain of child components, paints them over its own background,
 * passes pointer and key events to the child under the pointer or in focus, and scrolls its
 * content by the offset Component already subtracts from child positions.
 * <p>
 * The chain runs forward from firstChild through prevSibling and backward from lastChild
 * through nextSibling (later children are painted on top and hit first).
 */
public class BackgroundStyle extends Component {

	/** componentClick event types of the right (menu, as KeyCodes.MENU) and left (back) soft keys. */
	public static final int MENU_PRESSED = SOFT_KEY_RIGHT;
	public static final int BACK_PRESSED = SOFT_KEY_LEFT;

	public Component firstChild;
	public Component lastChild;
	/** The child that took the last press; pointer moves and releases go to it. */
	public Component activeChild;
	public Component focusedChild;
	/** Markup children in document order. */
	public Vector<Element> children;

	/** Rows shown above and below the items (a list or table); null for none. */
	public Component headerItem, footerItem;
	public int contentWidth;
	public int contentHeight;
	public long pressTime;
	public int textColor = -1;
	public int layoutMode;
	public int alignMode;
	public int preferredWidth;
	public boolean autoFocus;
	/** Set while a text input child is being edited. */
	public Component activeInput;
	public ClickListener changeListener;
	/** What the container stands for, such as an attachment's view; null for none. */
	public Object attachment;
	/** Style rules and the markup source they came with; source is read only while styleInfo is set. */
	public Object styleInfo;
	public String source;
	/** Key-driven scroll of the content, 0 or negative (content moved left / up); it adds to offsetX / offsetY. */
	public int scrollX, scrollY;

	// background repeat
	public String imageUrl;
	public int repeatMode;
	public String keyword;
	public String positionX;
	public String positionY;

	public BackgroundStyle(int width, int height) {
		this(width, height, true);
	}

	public BackgroundStyle(int width, int height, boolean focusable) {
		this.width = width;
		this.height = height;
		this.focusable = focusable;
	}

	/** The background colour as hex digits without "#" (a script's svg color). */
	public String getSvgColor() {
		return Integer.toHexString(backgroundColor & 0xFFFFFF);
	}

	/** Sets the background colour; 1 when it changed, -1 otherwise. */
	public int setSvgColor(int color) {
		if (backgroundColor == color) {
			return -1;
		}
		backgroundColor = color;
		return 1;
	}

	public int getRepeatMode() {
		return repeatMode;
	}

	public String getKeyword() {
		return keyword;
	}

	/** Script background: applies a repeat keyword as the builder does; 1 when the keyword changed, else -1. */
	public byte setBackground(String value) {
		String old = keyword;
		ComponentBuilder.applyBackgroundRepeat(this, value);
		return old == keyword ? (byte) -1 : 1;
	}

	public Component getFocusedChild() {
		return focusedChild;
	}

	/** Appends a child at the end of the chain (one already in it moves there); false for null. */
	public boolean addChild(Component c) {
		if (c == null) {
			return false;
		}
		if (c.container == this) {
			removeChild(c);
		}
		c.container = this;
		c.nextSibling = lastChild;
		c.prevSibling = null;
		if (lastChild != null) {
			lastChild.prevSibling = c;
		} else {
			firstChild = c;
		}
		lastChild = c;
		c.onAttached(this);
		return true;
	}

	/**
	 * Inserts item after anchor (at the head when anchor is null); with toEnd true and no
	 * anchor it is appended. Returns false when item is null.
	 */
	public boolean insertAfter(Component anchor, Component item, boolean toEnd) {
		if (item == null) {
			return false;
		}
		if (anchor == null && (toEnd || firstChild == null)) {
			addChild(item);
			return true;
		}
		item.container = this;
		if (anchor == null) {
			item.prevSibling = firstChild;
			item.nextSibling = null;
			firstChild.nextSibling = item;
			firstChild = item;
		} else {
			item.nextSibling = anchor;
			item.prevSibling = anchor.prevSibling;
			if (anchor.prevSibling != null) {
				anchor.prevSibling.nextSibling = item;
			} else {
				lastChild = item;
			}
			anchor.prevSibling = item;
		}
		item.onAttached(this);
		return true;
	}

	public boolean containsChild(Component c) {
		for (Component e = firstChild; e != null; e = e.prevSibling) {
			if (e == c) {
				return true;
			}
		}
		return false;
	}

	/** Unlinks a child; returns false when it is not in this chain. */
	public boolean removeChild(Component c) {
		if (c == null || !containsChild(c)) {
			return false;
		}
		if (c.nextSibling != null) {
			c.nextSibling.prevSibling = c.prevSibling;
		} else {
			firstChild = c.prevSibling;
		}
		if (c.prevSibling != null) {
			c.prevSibling.nextSibling = c.nextSibling;
		} else {
			lastChild = c.nextSibling;
		}
		if (focusedChild == c) {
			focusedChild = null;
		}
		if (activeChild == c) {
			activeChild = null;
		}
		c.prevSibling = null;
		c.nextSibling = null;
		c.container = null;
		return true;
	}

	/** Empties the chain; the markup children stay. */
	public void resetContent() {
		Component c = firstChild;
		while (c != null) {
			Component next = c.prevSibling;
			c.prevSibling = null;
			c.nextSibling = null;
			c = next;
		}
		firstChild = lastChild = activeChild = focusedChild = null;
	}

	/** Re-places a child after its size changed: the chain is kept and the screen repainted. */
	public void updateChild(Component c, boolean relayout) {
		if (relayout) {
			onChildResized(0);
		}
		TouchGuard.invalidate(c);
	}

	/** A child's height changed by delta; the change is passed up the container chain. */
	public void onChildResized(int delta) {
		if (container != null) {
			container.onChildResized(delta);
		}
	}

	public Component getChildAt(int index) {
		Component c = firstChild;
		for (int i = 0; c != null && i < index; i++) {
			c = c.prevSibling;
		}
		return c;
	}

	/**
	 * Moves the focus to the next (direction &gt; 0) or previous focusable child; returns false
	 * when there is none.
	 */
	public boolean moveFocus(int direction) {
		Component c = focusedChild == null ? null : direction > 0 ? focusedChild.prevSibling : focusedChild.nextSibling;
		if (focusedChild == null) {
			c = direction > 0 ? firstChild : lastChild;
		}
		while (c != null && !c.isFocusable()) {
			c = direction > 0 ? c.prevSibling : c.nextSibling;
		}
		if (c == null) {
			return false;
		}
		if (focusedChild != null) {
			focusedChild.updateFocus(false, true);
		}
		c.updateFocus(true, true);
		if (focusListener != null) {
			focusListener.onFocus(c);
		}
		return true;
	}

	/** Told when the focus moves to a child; null for none. */
	public Focusable focusListener;

	public void setFocusListener(Focusable l) {
		focusListener = l;
	}

	public int getTotalWidth() {
		return Math.max(width, contentWidth);
	}

	public int getTotalHeight() {
		return Math.max(height, contentHeight);
	}

	/** Whether the block takes touches itself and so gets its own touch layer. */
	public boolean isInteractive() {
		return false;
	}

	public int getLayoutWidth() {
		return contentWidth;
	}

	public int getLayoutHeight() {
		return contentHeight;
	}

	public int getBottom() {
		return getPositionY() + height;
	}

	public void setContentWidth(int w) {
		contentWidth = w;
	}

	public void setContentHeight(int h) {
		contentHeight = h;
	}

	public void setPaddingLeft(int v) {
		paddingLeft = v;
	}

	public void setPaddingTop(int v) {
		paddingTop = v;
	}

	public void setPaddingRight(int v) {
		paddingRight = v;
	}

	public void setPaddingBottom(int v) {
		paddingBottom = v;
	}

	/** Paints the background and border, then the children clipped to the inner box. */
	@Override
	public void paintWithChildren(Object g) {
		super.paintWithChildren(g);
		com.calvolia.adapter.ui.GraphicsHelper.clipRect(g, getAbsoluteX() + borderLeft, getAbsoluteY() + borderTop,
				width - borderLeft - borderRight, height - borderTop - borderBottom);
		for (Component c = firstChild; c != null; c = c.prevSibling) {
			if (c.isVisible()) {
				c.paint(g);
			}
		}
		com.calvolia.adapter.ui.GraphicsHelper.restoreClip(g);
	}

	/** After the children: the overlay (scroll bars, counters). */
	@Override
	public void onPrepaint(Object g) {
		paintOverlay(g);
	}

	/** Hook painted over the children (scroll bars, counters). */
	public void paintOverlay(Object g) {
	}

	/**
	 * The last-painted visible child containing the point (in this component's coordinates),
	 * or null.
	 */
	public Component findChildAt(int x, int y) {
		int cx = x + getOffsetX(), cy = y + getOffsetY();
		for (Component c = lastChild; c != null; c = c.nextSibling) {
			if (c.isVisible() && cx >= c.getPositionX() && cy >= c.getPositionY()
					&& cx < c.getPositionX() + c.getWidth() && cy < c.getPositionY() + c.getHeight()) {
				return c;
			}
		}
		return null;
	}

	/**
	 * Finds the child under the point and makes it the active child; returns {hit, focus moved}.
	 */
	public boolean[] handlePointer(int x, int y) {
		activeChild = findChildAt(x, y);
		boolean moved = false;
		if (activeChild != null && activeChild.isFocusable() && focusedChild != activeChild) {
			if (focusedChild != null) {
				focusedChild.updateFocus(false, true);
			}
			activeChild.updateFocus(true, true);
			moved = true;
		}
		return new boolean[] { activeChild != null, moved };
	}

	@Override
	public void onPointerPressed(int x, int y) {
		super.onPointerPressed(x, y);
		pressTime = System.currentTimeMillis();
		handlePointer(x, y);
		if (activeChild != null) {
			activeChild.setPressed(true);
			activeChild.onPointerPressed(x + getOffsetX() - activeChild.getPositionX(), y + getOffsetY() - activeChild.getPositionY());
		}
	}

	@Override
	public boolean[] onPointerDragged(int x, int y) {
		super.onPointerDragged(x, y);
		onDrag(x, y);
		if (activeChild != null) {
			return activeChild.onPointerDragged(x + getOffsetX() - activeChild.getPositionX(), y + getOffsetY() - activeChild.getPositionY());
		}
		return new boolean[2];
	}

	/**
	 * The release goes to the active child; when it is still over that child and the child was
	 * not long-pressed, the child is clicked.
	 */
	@Override
	public void onPointerReleased(int x, int y) {
		super.onPointerReleased(x, y);
		Component c = activeChild;
		if (c != null) {
			int cx = x + getOffsetX() - c.getPositionX(), cy = y + getOffsetY() - c.getPositionY();
			boolean clicked = c.isPressed() && !c.isLocked() && cx >= 0 && cy >= 0 && cx < c.getWidth() && cy < c.getHeight();
			c.onPointerReleased(cx, cy);
			c.setPressed(false);
			if (clicked) {
				c.dispatchClick(cx, cy, 0);
			}
		}
		activeChild = null;
	}

	/** A key goes to the focused child first; arrow keys then move the focus. */
	@Override
	public boolean onKey(int key) {
		if (focusedChild != null && focusedChild.onKey(key)) {
			return true;
		}
		return false;
	}

	@Override
	public int getOffsetX() {
		return offsetX - scrollX;
	}

	@Override
	public int getOffsetY() {
		return offsetY - scrollY;
	}

	/** Runs onClick before the click listener. */
	@Override
	public void dispatchClick(int x, int y, int mode) {
		onClick(x, y);
		super.dispatchClick(x, y, mode);
	}

	/** Hook of a tap at (x, y) in this component's coordinates. */
	public void onClick(int x, int y) {
	}

	/** Hook of a drag to (x, y) in this component's coordinates (run by onPointerDragged). */
	public void onDrag(int x, int y) {
	}

	/** Hook of a page counter change; also called after each scroll with the new offset. */
	public void onScroll(int position) {
	}

	/** One focus step back / on inside this block; false when there is nothing to move to. */
	public boolean canMoveUp() {
		return moveFocus(-1);
	}

	public boolean canMoveDown() {
		return moveFocus(1);
	}

	public boolean canMoveLeft() {
		return moveFocus(-1);
	}

	public boolean canMoveRight() {
		return moveFocus(1);
	}

	@Override
	public void postShowUi() {
		for (Component c = firstChild; c != null; c = c.prevSibling) {
			c.postShowUi();
		}
	}

	@Override
	public void releaseResources() {
		for (Component c = firstChild; c != null; c = c.prevSibling) {
			c.releaseResources();
		}
	}

	@Override
	public void dispose() {
		Component c = firstChild;
		while (c != null) {
			Component next = c.prevSibling;
			c.dispose();
			c = next;
		}
		firstChild = lastChild = activeChild = focusedChild = null;
		children = null;
		super.dispose();
	}

	/** Keeps the markup source that script gives; returns 0, the redraw level of a change. */
	public byte setSource(String source) {
		this.source = source;
		return 0;
	}
}
