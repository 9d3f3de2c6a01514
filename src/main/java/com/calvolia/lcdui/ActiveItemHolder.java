package com.calvolia.lcdui;

/**
 * Top-level layer shown full screen: a page (Screen), a dialog or a popup menu. The layer that is
 * on top (UiManager.getActiveCanvas) receives the pointer: a press goes to the topmost child under
 * it, and a child that is a container keeps the rest of the gesture (moves and release) until the
 * release; moves and the release also go to any other child that took the press. Its body
 * container is {@link #content}.
 */
public class ActiveItemHolder extends Container {

	/** The body container of the layer. */
	public Container content;
	/** Soft-key bar of the layer (menu and back commands). */
	public SoftKeyBar navigator;
	/** Menu opened by the menu soft key (its content is the DateWheelList of the items). */
	public SoftKeyItem softKeyMenu;
	public int activeIndex = -1;
	public int focusIndex = -1;
	/** Set by a press, cleared by the release that follows it. */
	public boolean touchPending;
	/** Whether the last press was taken by a child. */
	public boolean eventHandled;
	protected byte state;
	private boolean inSubmenu;
	/** Container that took the current press; moves and the release go to it. */
	private Container captured;
	/** Seek bar and list whose content are being dragged on this layer; busy while one is. */
	private SeekBarItem activeSeekBar;
	private ItemList activeList;
	public boolean busy;

	public ActiveItemHolder(int width, int height) {
		super(width, height, true);
	}

	/** The options of the current frame's menu; an empty list when it has none. */
	public static java.util.ArrayList<MenuItem2> getMenuItems() {
		Screen frame = FrameManager.getCurrentFrame();
		return frame != null && frame.panel != null ? frame.panel.getOptions() : new java.util.ArrayList<MenuItem2>();
	}
	/**
	 * A soft key the focused child leaves is the layer's menu or back press: its own handler takes
	 * it; on a layer without one, menu opens the options menu and back clicks the root (back) item
	 * as the back key does.
	 */
	@Override
	public boolean onKey(int key) {
		if (super.onKey(key)) {
			return true;
		}
		if (key != BackgroundStyle.MENU_PRESSED && key != BackgroundStyle.BACK_PRESSED) {
			return false;
		}
		if (getListener() != null && getListener() != ComponentClickHandler.getInstance()) {
			getListener().componentClick(this, 0, 0, key);
		} else if (key == BackgroundStyle.MENU_PRESSED) {
			ComponentClickHandler.getInstance().componentClick(FrameManager.getInstance().menuFrame, 0, 0, 0);
		} else {
			ComponentClickHandler.getInstance().dispatchAndUpdate(this, UiManager.rootFrame, null);
		}
		return true;
	}

	/** Registers the handler that receives the clicks of the layer and its soft keys. */
	public void attachHandler(ClickListener handler) {
		setListener(handler);
	}

	@Override
	public Container getContainer() {
		return captured;
	}

	@Override
	public void setContainer(BackgroundStyle c) {
		captured = c instanceof Container ? (Container) c : null;
	}

	public void setState(byte state) {
		this.state = state;
	}

	public void setInSubmenu(boolean inSubmenu) {
		this.inSubmenu = inSubmenu;
	}

	public boolean isInSubmenu() {
		return inSubmenu;
	}

	/** Sets the width of the layer and of its body. */
	public void applyWidth(int width) {
		setWidth(width);
		if (content != null) {
			content.setWidth(width);
		}
	}

	public void updateWidth(int width) {
		applyWidth(width);
	}

	/** Re-places the children from the given index on; the base layer keeps their positions. */
	public void relayoutContent(int startIndex) {
	}

	/** Called after the screen size changed. */
	public void onResize() {
		applyWidth(com.calvolia.config2.DisplayConfig.screenWidth);
		relayoutContent(0);
	}

	/** Lays the body out again. */
	public void layout() {
		if (content != null) {
			content.relayout();
		}
	}

	public SeekBarItem getActiveSeekBar() {
		return activeSeekBar;
	}

	public void setActiveSeekBar(SeekBarItem seekBar) {
		activeSeekBar = seekBar;
		busy = seekBar != null;
	}

	public ItemList getActiveList() {
		return activeList;
	}

	public void setActiveList(ItemList list) {
		activeList = list;
		busy = list != null;
	}

	/** Shows or hides the layer (a dialog or a popup) as a whole. */
	public void setShown(boolean shown) {
		setVisible(shown);
	}

	public void setBusy(boolean busy) {
		this.busy = busy;
	}

	/** Moves the focus to the given child of the body (or of the layer). */
	public void setFocus(Component c) {
		if (c instanceof ItemList) {
			setActiveList((ItemList) c);
		}
		BackgroundStyle owner = c.container != null ? c.container : this;
		if (owner.focusedChild != null && owner.focusedChild != c) {
			owner.focusedChild.updateFocus(false, true);
		}
		c.updateFocus(true, true);
	}

	/** Focuses the focusable component at the absolute point (x, y), if there is one. */
	public void setPosition(int x, int y) {
		Component c = content != null ? findDeepest(content, x, y) : findDeepest(this, x, y);
		if (c != null) {
			setFocus(c);
		}
	}

	private static Component findDeepest(BackgroundStyle b, int x, int y) {
		Component hit = b.findChildAt(x - b.getAbsoluteX(), y - b.getAbsoluteY());
		if (hit instanceof BackgroundStyle) {
			Component inner = findDeepest((BackgroundStyle) hit, x, y);
			if (inner != null) {
				return inner;
			}
		}
		return hit != null && hit.isFocusable() ? hit : null;
	}

	private static boolean hits(Component c, int x, int y) {
		return c.isVisible() && x >= c.getPositionX() && y >= c.getPositionY()
				&& x < c.getPositionX() + c.getWidth() && y < c.getPositionY() + c.getHeight();
	}

	/**
	 * Gives a press to child c when it lies under the point (layer coordinates): the child gets
	 * it in its own coordinates and, if it is a container, keeps the gesture.
	 */
	public boolean dispatchDown(Component c, int x, int y) {
		if (!hits(c, x, y)) {
			return false;
		}
		activeChild = c;
		c.setPressed(true);
		c.onPointerPressed(x - c.getPositionX(), y - c.getPositionY());
		if (c instanceof Container) {
			setContainer((Container) c);
		}
		return true;
	}

	/**
	 * Gives a release to child c when it lies under the point or took the press; a pressed child
	 * under the point is clicked.
	 */
	public boolean dispatchUp(Component c, int x, int y) {
		if (!hits(c, x, y) && !(c == activeChild && c.isPressed())) {
			return false;
		}
		release(c, x, y);
		return true;
	}

	private static void release(Component c, int x, int y) {
		boolean click = c.isPressed() && !c.isLocked() && hits(c, x, y);
		c.onPointerReleased(x - c.getPositionX(), y - c.getPositionY());
		c.setPressed(false);
		if (click) {
			c.dispatchClick(x - c.getPositionX(), y - c.getPositionY(), 0);
		}
	}

	/** A press walks the children from the topmost down; the body is tried last. */
	public void onTouchDown(int x, int y) {
		touchPending = true;
		eventHandled = false;
		for (Component c = lastChild; c != null && !eventHandled; c = c.nextSibling) {
			eventHandled = dispatchDown(c, x, y);
		}
		if (!eventHandled && content != null && content.container == this && !containsChild(content)) {
			eventHandled = dispatchDown(content, x, y);
		}
	}

	public void onTouchUp(int x, int y) {
		if (!touchPending) {
			return;
		}
		touchPending = false;
		for (Component c = lastChild; c != null; c = c.nextSibling) {
			if (dispatchUp(c, x, y)) {
				return;
			}
		}
		if (content != null && content.container == this && !containsChild(content)) {
			dispatchUp(content, x, y);
		}
	}

	@Override
	public void onPointerPressed(int x, int y) {
		setContainer(null);
		onTouchDown(x, y);
	}

	@Override
	public boolean[] onPointerDragged(int x, int y) {
		Component c = getContainer() != null ? getContainer() : activeChild != null && activeChild.isPressed() ? activeChild : null;
		if (c != null) {
			return c.onPointerDragged(x - c.getPositionX(), y - c.getPositionY());
		}
		return new boolean[2];
	}

	/** The container that took the press ends the gesture, wherever the release is. */
	@Override
	public void onPointerReleased(int x, int y) {
		Container c = getContainer();
		setContainer(null);
		if (c != null) {
			touchPending = false;
			release(c, x, y);
		} else {
			onTouchUp(x, y);
		}
	}

	/** Paints the chain, then the body when it is not one of the chained children. */
	@Override
	public void paintWithChildren(Object g) {
		super.paintWithChildren(g);
		if (content != null && content.container == this && !containsChild(content) && content.isVisible()) {
			content.paint(g);
		}
	}

	@Override
	public void dispose() {
		if (content != null && !containsChild(content)) {
			content.dispose();
		}
		content = null;
		navigator = null;
		captured = null;
		super.dispose();
	}
}
