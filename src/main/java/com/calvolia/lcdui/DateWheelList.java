/*
 * Shows a vertical list of OptionItem rows that runs in one of two modes chosen by state. By
 * default it is a scrolling menu: appendItem and insertItem grow the list to fit each caption,
 * moveSelection moves focus with wraparound and shifts offsetY a row at a time, and refreshButtons
 * or updateButtons enable the prev and next buttons from offsetY. With state 1 it is a spinning
 * value wheel: drags move rows through scrollItems, which recycles rows across the edges and
 * renumbers their captions, and release works out a snap distance. A thread from startAnimation
 * then calls animateStep every 20 ms until flingDistance is 0 and settled is true. When a wheel
 * inside a Paragraph comes to rest, animateStep gathers the centre values of its sibling wheels
 * and rolls the day wheel back through computeOffset if the day passes the month's end;
 * flingDistance, settled, reverse and scrollRemaining are shared between the UI thread and those
 * threads, and scrollItems and animateStep are synchronized.
 */
package com.calvolia.lcdui;

import com.calvolia.adapter.ui.GraphicsHelper;
import com.calvolia.config2.DisplayConfig;
import com.calvolia.config2.Strings;
import com.calvolia.util.GestureDispatcher;
import com.calvolia.util.StringUtils;
import com.calvolia.util.Task;

public class DateWheelList extends ItemList2 implements Task {

	/**
	 * labelFont is only used to measure the unit label's width in paintContent, while valueFont is
	 * the font that label is drawn with.
	 */
	public static Object labelFont = GraphicsHelper.setFontSize(
			GraphicsHelper.getDefaultFont(), 8);
	public static Object valueFont = GraphicsHelper.setFontSize(
			GraphicsHelper.getDefaultFont(), 4);

	/**
	 * Gap kept above and below the scrollbar image drawn by paintContent.
	 */
	public static final int topPadding = 2
			* com.calvolia.config2.DisplayConfig.scale;

	/**
	 * Space left between the unit label and the scrollbar icon at the right edge.
	 */
	public static final int bottomPadding = 2 * DisplayConfig.scale;

	/**
	 * Pixels moved per animation frame while a wheel settles; with scale 1 that is 2 px every 20
	 * ms.
	 */
	public static final int stepPadding = 2 * DisplayConfig.scale;

	/**
	 * Caption of the centre row when this wheel last came to rest; sibling wheels read it in
	 * animateStep and adjustNeighbours.
	 */
	public String key;
	/** Image behind the centre row; without one the accent style's image is drawn. */
	public CachedImage iconImage;

	/**
	 * Rows shown before the list scrolls; height stops growing once this many rows are present.
	 */
	private int visibleCount = 0;
	/**
	 * Sticky: once any appended item has a subPanel with a nonzero mode, every later appendItem
	 * reserves an extra item height of width.
	 */
	private boolean expanded = false;

	public int scrollOffset = 0;

	public int scrollBase = 0;

	/**
	 * Set by excute after the list has been hidden for over a second; the next moveSelection past
	 * an end then clamps to that end instead of wrapping, and clears the flag.
	 */
	boolean wrapAround = false;

	boolean dirty = false;

	boolean ready = false;

	/**
	 * Upper bound for the width growth done in appendItem.
	 */
	private int maxWidth = com.calvolia.config2.DisplayConfig.screenWidth;

	/**
	 * excute compares the current time against this to decide whether a second has passed.
	 */
	private long lastTick = 0;

	public Component focusItem = null;

	/** Key held down for continuous moves; 0 for none. */
	public int repeatKey = 0;

	public boolean labelOption = com.calvolia.settings.AppSettings.reconnectEnabled;

	public class HighlightButton extends Component {
		Object text;

		public boolean pressed;

		@Override
		public void onPrepaint(Object g) {
			int x = getAbsoluteX();
			int y = getAbsoluteY();
			int w = getWidth();
			int h = getHeight();
			if (isShown()) {
				if (pressed) {
					GraphicsHelper
							.setColor(g, ColorPalette.pressedColor, cache);
				} else {
					GraphicsHelper.setColor(g, ColorPalette.normalColor, cache);
				}
				GraphicsHelper.clipRect(g, x + 1, y, w - 2, h - 1);
				GraphicsHelper.drawRect(g, x + 1, y, w - 2, h - 1, cache);
				GraphicsHelper.drawImage(g, text, w / 2 + x, y + h / 2, 17);
				// Restores the clip set above so later painting on the same graphics is not cut
				// off.
				GraphicsHelper.restoreClip(g);
			}
		}
	}

	/**
	 * Scroll indicators switched by refreshButtons and updateButtons; moveSelection also scrolls a
	 * row early while nextButton is visible.
	 */
	private HighlightButton prevButton;
	private HighlightButton nextButton;

	/**
	 * A locked list makes the getActiveItem of the list that holds it answer from this list
	 * instead.
	 */
	public void setLocked(boolean b) {
		locked = b;
	}

	public boolean isLocked() {
		return locked;
	}

	/**
	 * visibleCount example: canvasHeight 320, textPadding 20, statusBarHeight 20, contentWidth 40
	 * gives 280 / 40 - 1 = 6 rows.
	 */
	public DateWheelList(int ownerId) {
		super(ownerId, 0);
		limit = 0;
		visibleCount = (com.calvolia.config2.DisplayConfig.canvasHeight
				- com.calvolia.config2.DisplayConfig.textPadding - com.calvolia.config2.DisplayConfig.statusBarHeight)
				/ com.calvolia.config2.DisplayConfig.contentWidth - 1;
		x = 3;
		autoFocus = true;
	}

	/**
	 * Adds a row below the existing ones, updates the owning page's title bar, then widens and
	 * heightens the list to fit. itemSize is taken from this item, so all rows are assumed to
	 * share its height.
	 */
	public void appendItem(OptionItem item, boolean showButton) {

		boolean showIcon = true;

		int padding = 0;

		item.setUseAltLayout(false);
		needsLayout = true;
		itemSize = item.getHeight();
		// Placed before childCount increments, so the new row's top equals the height of the rows
		// already present.
		item.setPositionY(getChildCount() * itemSize);
		childCount++;
		super.assignIndex(item, false);
		super.append(item);

		if (getClickHandler() != null
				&& getClickHandler() instanceof CachedPage) {
			CachedPage page = (CachedPage) getClickHandler();
			if (page.titleBar != null) {
				// With a single row the title bar shows that row (or the close frame's primary
				// image) and the panel selects it; with more rows it falls back to the secondary
				// image or the default label and clears the panel's selection.
				if (childCount == 1) {
					if (item.equals(FrameManager.getInstance().closeFrame)) {
						page.titleBar.setLeftItem(Dimens.getPrimary()
								.getImage());
					} else {
						page.titleBar.setLeftItem((Object) null);
						if (item.subPanel != null) {
							page.titleBar.setLeftItem(item.subPanel
									.getCaption());
						} else {
							page.titleBar.setLabel(item.getCaption(), com.calvolia.settings.AppSettings.reconnectEnabled);
						}
					}
					page.panel.selectOption(item);
				} else {
					if (Dimens.getSecondary().getImage() != null) {
						page.titleBar.setLeftItem(Dimens.getSecondary()
								.getImage());
					} else {
						page.titleBar
								.setLabel(com.calvolia.config2.Strings.defaultLabel, com.calvolia.settings.AppSettings.reconnectEnabled);
					}
					page.panel.selectOption((OptionItem) null);
				}

				if (!page.titleBar.shown) {
					page.titleBar.shown = true;
				}
			}
		}

		int labelWidth = GraphicsHelper.stringWidth(font, item.getCaption(), cache);

		int alignWidth;
		int buttonCount;
		// Showing a button reserves OptionItem.screenWidth and counts as one button.
		if (showButton) {
			alignWidth = OptionItem.screenWidth + 0;
			buttonCount = 1;
		} else {
			buttonCount = 0;
			alignWidth = 0;
		}
		if (expanded || item.subPanel != null
				&& item.subPanel.mode != 0) {
			alignWidth += item.getHeight();
			expanded = true;
			buttonCount++;
		}

		// The item's icon is only laid out when it has children.
		if (item.children == null || item.children.size() <= 0) {
			showIcon = false;
		}

		// Example: caption 60 px, showButton with screenWidth 16, no subPanel: 16 + 60 + 20 + 0 =
		// 96; with no buttons 2 * scale is added instead of padding.
		int requiredWidth = alignWidth + labelWidth + 20
				+ (buttonCount <= 0 ? 2 * com.calvolia.config2.DisplayConfig.scale : padding);
		// Growth only: the width is capped at maxWidth and applied to the list, the item and every
		// item reached through prevSibling from it, so the rows stay aligned.
		if (requiredWidth > getWidth()) {
			requiredWidth = Math.min(requiredWidth, maxWidth);
			setWidth(requiredWidth);
			item.setWidth(requiredWidth);
			Component sib = item.prevSibling;
			while (sib != null) {
				sib.setWidth(requiredWidth);
				sib = sib.prevSibling;
			}
		}
		// Height follows the row count until visibleCount rows fit; after that the list stays the
		// same size and scrolls.
		if (getChildCount() <= visibleCount) {
			setHeight(getChildCount() * itemSize);
		}
		item.layoutIcons(showIcon, expanded);

		// updateButtons does nothing while this flag is set; paintContent or finishLayout clears
		// it.
		needsLayout = true;
	}

	@Override
	public Component getActiveItem() {
		if (focusedChild instanceof OptionItem) {
			OptionItem item = (OptionItem) focusedChild;
			if ((item.childContainer != null && ((DateWheelList) item.childContainer).locked)) {
				return item.childContainer.getActiveItem();
			}
		}
		return focusedChild;
	}

	@Override
	public Component findChild(int id) {
		if (focusedChild instanceof OptionItem) {
			OptionItem item = (OptionItem) focusedChild;
			if (item.childContainer != null
					&& item.childContainer.container != null) {
				return item.childContainer.findChild(id);
			}
		}
		return this;
	}

	@Override
	public void setFocusState(boolean focused, boolean scrollup) {
		selectedIndex = 0;
		if (focused) {
			focusedChild = (OptionItem) firstChild;
		} else {
			focusedChild = null;
		}
	}

	@Override
	public int getTopInset() {
		return com.calvolia.config2.DisplayConfig.statusBarHeight;
	}

	@Override
	public int getRightInset() {
		return com.calvolia.config2.DisplayConfig.contentHeight;
	}

	@Override
	public int getLeftInset() {
		return com.calvolia.config2.DisplayConfig.textPadding;
	}

	@Override
	public boolean canScrollUp() {
		if (container instanceof SoftKeyItem
				&& ((SoftKeyItem) container).getLevel() <= 1) {
		}
		return true;
	}

	@Override
	public boolean canScrollDown() {
		if (focusedChild != null && ((OptionItem) focusedChild).children.size() != 0 && container instanceof SoftKeyItem) {
			((SoftKeyItem) container).openSubmenu((MenuItem2) focusedChild);
		}
		return true;
	}

	@Override
	public void resizeToFit(int fh) {
		if (firstChild != null) {
			if (getHeight() > com.calvolia.config2.DisplayConfig.contentHeight) {
				setHeight(com.calvolia.config2.DisplayConfig.contentHeight);
				UiManager.refreshLayout(FrameManager.getCurrentFrame().content);
				return;
			}
			setPositionY(com.calvolia.config2.DisplayConfig.canvasHeight
					- com.calvolia.config2.DisplayConfig.textPadding - this.getHeight());
		}
	}

	public void setVisibleCount(int count) {
		visibleCount = count;
	}

	@Override
	public void onWidthChanged(int amount) {
		if (state == 1) {
			return;
		}
		scrollBy(amount);
		needsLayout = true;
	}

	@Override
	public void onHeightChanged(int amount) {
		if (state == 1) {
			return;
		}
		scrollBy(amount);
		// needsLayout is only forced on the BlackBerry platform; the buttons are refreshed on
		// every platform.
		if (DisplayConfig.platform.equals("BlackBerry")) {
			needsLayout = true;
		}
		refreshButtons();
	}

	@Override
	public boolean moveSelection(int direction) {
		// GridPanel subclasses keep the parent's movement and always report false.
		if (this instanceof GridPanel) {
			super.moveSelection(direction);
			return false;
		}

		if (this.getChildCount() - disabledCount > 1) {

			// Example with 5 rows: index 4 moved by +1 becomes 5, past the end, so it wraps to 0
			// unless wrapAround clamps it back to 4.
			selectedIndex += direction;
			if (selectedIndex > getChildCount() - 1) {
				if (wrapAround) {
					selectedIndex = getChildCount() - 1;
					wrapAround = false;
				} else {
					selectedIndex = 0;
				}
			} else if (selectedIndex < 0) {
				if (wrapAround) {
					selectedIndex = 0;
					wrapAround = false;
				} else {
					selectedIndex = getChildCount() - 1;
				}
			}

			// A hidden landing row is skipped by stepping further in the same direction, wrapping
			// at both ends, until a shown row is found.
			IconItem newItem = getChildAt(selectedIndex);
			if (newItem.isShown()) {
				focusedChild = newItem;
			} else {
				do {
					selectedIndex += direction;
					if (selectedIndex < 0) {
						selectedIndex = getChildCount() - 1;
					}
					if (selectedIndex > getChildCount() - 1) {
						selectedIndex = 0;
					}
				} while (!getChildAt(selectedIndex).isShown());

				focusedChild = getChildAt(selectedIndex);
			}

			// At either end the view jumps: 10 rows of 30 px with 6 visible put offsetY at 300 -
			// 180 = 120 at the bottom, and 0 at the top.
			if (selectedIndex == 0
					|| selectedIndex + disabledCount == getChildCount() - 1) {
				if (selectedIndex + disabledCount == getChildCount() - 1
						&& getChildCount() > visibleCount) {

					offsetY = getChildCount() * itemSize - visibleCount
							* itemSize;

				} else if (selectedIndex == 0) {
					offsetY = 0;
				}
				refreshButtons();

				boolean result = true;
				return result;
			} else if (direction < 0) {
				if (isAnimated()) {

					if (focusedChild.getPositionY() + focusedChild.getHeight()
							- offsetY <= itemSize) {
						offsetY -= itemSize;
					}

					if (offsetY < 0) {
						offsetY = 0;
					}

					refreshButtons();
				}
			} else {
				// Moving down scrolls one row when the row reaches the visible rows' bottom, or
				// one row earlier while nextButton is shown, then clamps to the last page.
				if (isAnimated()) {
					int y = focusedChild.getPositionY() - offsetY;
					if (y >= visibleCount * itemSize
							|| (nextButton != null && nextButton.isShown() && y >= (visibleCount - 1)
									* itemSize)) {
						offsetY += itemSize;
					}

					if (getChildCount() > visibleCount
							&& offsetY > getChildCount() * itemSize
									- visibleCount * itemSize) {
						offsetY = getChildCount() * itemSize - visibleCount
								* itemSize;
					}
					refreshButtons();
				}

			}
		}
		return false;
	}

	/**
	 * Only acts when rows exceed visibleCount: prev is disabled at offset 0, next at the last-page
	 * offset, and reaching either end unregisters the list from GestureDispatcher. Any exception
	 * is discarded, which also skips the repaint.
	 */
	public void refreshButtons() {
		try {
			if (this.getChildCount() > visibleCount) {
				if (this.offsetY == 0) {
					prevButton.setActivated(false);
					GestureDispatcher.getInstance().unregister(this);
				} else {
					prevButton.setActivated(true);
				}
				if (this.offsetY != 0
						&& this.offsetY == this.getChildCount() * itemSize
								- visibleCount * itemSize) {
					nextButton.setActivated(false);
					GestureDispatcher.getInstance().unregister(this);
				} else {
					nextButton.setActivated(true);
				}
			}
			TouchGuard.repaint();
		} catch (Exception e) {
		}
	}

	/**
	 * Unlike refreshButtons, this waits until layout is done, checks each button for null, uses
	 * the actual height for the bottom offset and does not repaint.
	 */
	public void updateButtons() {
		if (!needsLayout) {
			if (prevButton != null) {
				if (offsetY == 0) {
					prevButton.setActivated(false);
				} else {
					prevButton.setActivated(true);
				}
			}
			if (nextButton != null) {
				if (offsetY == getChildCount() * itemSize - getHeight()) {
					nextButton.setActivated(false);
					GestureDispatcher.getInstance().unregister(this);
				} else {
					nextButton.setActivated(true);
				}
			}
		}
	}

	@Override
	public boolean insertItem(Component anchor, Component newItem, boolean showButton) {
		OptionItem item = (OptionItem) newItem;
		itemSize = item.getHeight();
		boolean inserted;
		if (super.insertItem(anchor, newItem, showButton)) {
			super.attachItem(anchor, newItem);
			int requiredWidth = GraphicsHelper.stringWidth(font, item.getCaption(), cache) + 10 + 10;
			if (item.itemIndex != -1) {
				requiredWidth += OptionItem.screenWidth;
			}
			if (requiredWidth > getWidth()) {
				setWidth(requiredWidth);
				item.setWidth(requiredWidth);
			}
			if (getChildCount() <= visibleCount) {
				setHeight(getChildCount() * itemSize);
			}
			inserted = true;
		} else {
			inserted = false;
		}
		return inserted;
	}

	@Override
	public boolean isAnimated() {
		return true;
	}

	@Override
	public void excute() {
		if (!(this.visible)) {
			if (System.currentTimeMillis() - lastTick > 1000) {
				TouchGuard.repaint();
				wrapAround = true;
			}
		}

	}

	/**
	 * When scrollable, layoutItems moves the list down by the height of hidden rows.
	 */
	public boolean isScrollable() {
		return scrollable;
	}

	public void setScrollable(boolean scrollable) {
		this.scrollable = scrollable;
	}

	private boolean locked = false;

	int selectedIndex = 0;

	public void setSelectedIndex(int index) {
		selectedIndex = index;
	}

	/**
	 * Hidden rows counted by layoutItems; moveSelection uses it to find the last selectable row.
	 */
	int disabledCount = 0;

	protected int itemSize;

	public boolean needsLayout = true;

	public boolean scrollable = true;

	/**
	 * Extra room dragTo allows past the bottom of the content.
	 */
	int bottomInset = 0;

	/**
	 * Walks the rows from firstChild through prevSibling, stacking shown rows from y 0,
	 * renumbering indexed rows from 1 and focusing the first shown row. A non-OptionItem child
	 * ends the pass early, before height is set.
	 */
	public void layoutItems() {
		if (firstChild == null) {
			return;
		}
		disabledCount = 0;
		int count = 0;
		int idx = 1;

		Component child = firstChild;

		int disabled = 0;
		int enabled = 0;

		while (child != null) {
			if ((child instanceof OptionItem)) {

				if (((OptionItem) child).isShown()) {

					enabled++;
					if (((OptionItem) child).itemIndex != -1) {
						((OptionItem) child).itemIndex = idx++;
					}
					((OptionItem) child).setPositionY(((OptionItem) child)
							.getHeight() * count++);
					// Ends as the number of hidden rows met before the last shown row.
					selectedIndex = disabled;

					if (enabled == 1) {
						focusedChild = (OptionItem) child;
					}
				} else {
					disabledCount++;
					disabled++;
				}
				child = child.prevSibling;
			} else {
				return;
			}

		}

		// Example: 8 rows of 30 px, 2 hidden, 6 visible: count 6, height 180, and a scrollable
		// list moves down by 60.
		height = firstChild.getHeight() * count;
		if (count > visibleCount) {
			height = visibleCount * firstChild.getHeight();
		}

		if (isScrollable()) {
			setPositionY(getPositionY()
					+ firstChild.getHeight() * (getChildCount() - count));
		}

	}

	public int dragStartY = 0;

	@Override
	public void dragTo(int dx, int dy, int pid) {
		// Drags from the pointer matching SessionState.activeId are ignored.
		if (pid == com.calvolia.adapter.data.SessionState.activeId) {

			return;
		}
		if (dx == 0 && dy != 0) {

			offsetY = dy;
		} else {
			offsetY = DisplayConfig.listGap * dx;
		}

		if (offsetY > contentHeight - getHeight() + bottomInset) {
			offsetY = contentHeight - getHeight() + bottomInset;
		}
	}

	@Override
	public void setWidthOnly(int size) {
		if (state == 1) {
			return;
		}
		if (width < size) {
			width = size;
		} else {
			layoutItems();
			needsLayout = true;
		}
	}

	/**
	 * Value 1 turns on wheel mode for pointer handling, animation and painting.
	 */
	public void setState(int newState) {
		state = newState;

	}

	public int state = 0;

	@Override
	public void onPointerPressed(int carets, int id) {
		if (state == 1) {
			dragStartY = id;
			setActivated(true);
		} else {
			super.onPointerPressed(carets, id);
		}
	}

	@Override
	public boolean[] onPointerDragged(int dx, int dy) {
		if (isActive() && state == 1) {
			velocity = scrollFactorFor(dy, scrollFactor);
			if (velocity > 20) {
				velocity = 20;
			}
			if (velocity < 15) {
				velocity = 0;
			}
			int offset = dy - dragStartY;
			dragStartY = dy;
			flingDistance = 0;
			settled = true;
			scrollItems(offset);
			TouchGuard.repaint();
			UiManager.refreshLayout(
					(com.calvolia.lcdui.Container) this);
			boolean[] result = new boolean[2];
			return result;
		}
		return super.onPointerDragged(dx, dy);
	}

	/**
	 * Fling speed from the last drag: 0 or between 15 and 20.
	 */
	int velocity = 0;

	/**
	 * Pixels still to move in the settle phase after any fling.
	 */
	public int scrollRemaining = 0;

	/**
	 * True when no snap is pending; the animation loop keeps running while this is false.
	 */
	public boolean settled = true;

	/**
	 * When true, settle steps move rows by negative amounts.
	 */
	public boolean reverse = false;

	@Override
	public void onPointerReleased(int a, int b) {
		if (state == 1 && firstChild != null) {
			settled = true;
			setActivated(false);
			flingDistance = velocity;
			velocity = 0;

			int vh = firstChild.getHeight();
			// r is the rows' misalignment; Java's % keeps the sign, so r lies between -vh and vh.
			int r = firstChild.getPositionY() % vh;
			// Approximates, modulo row height, how far the fling will carry: scrollStep 1 and
			// velocity 16 give (1 + 16) * 16 / 2 = 136 px, the sum 16 + 15 + ... + 1, which is 16
			// with 40 px rows.
			int r0 = (GraphicsHelper.scrollStep + flingDistance) * flingDistance / 2 % vh;

			if (flingDistance > 0) {

				// animateStep negates fling moves for any direction other than 2, so direction 3
				// moves rows upward and the remainder is taken the other way.
				if (getDirection() == 3) {

					if (r < 0) {
						scrollRemaining = (-r0 + r) % vh + vh;

					} else if (-r0 + r < 0) {
						scrollRemaining = (-r0 + r) % vh + vh;
					} else {
						scrollRemaining = (-r0 + r) % vh;
					}
				} else {

					if (r < 0) {

						if (r0 + r < 0) {
							scrollRemaining = (r0 + r) % vh;
						} else {
							scrollRemaining = vh - (r0 + r) % vh;
						}
					} else {
						scrollRemaining = vh - (r0 + r) % vh;

					}
				}
				scrollRemaining = Math.abs(scrollRemaining) % vh;
			}

			// Without a fling the nearest grid line wins: with vh 40, r 12 rolls back 12 px, r 30
			// rolls forward 10 px; negative r works the same in mirror.
			if (flingDistance == 0) {
				if (r > 0) {
					settled = false;
					if (r <= vh >> 1) {
						reverse = true;
						scrollRemaining = r;
					} else {
						reverse = false;
						scrollRemaining = firstChild.getHeight() - r;
					}
				} else if (r < 0) {
					settled = false;
					if (Math.abs(r) <= vh >> 1) {

						reverse = false;
						scrollRemaining = -r;
					} else {
						reverse = true;
						scrollRemaining = firstChild.getHeight() + r;
					}

				}
			} else if (flingDistance > 0) {

				if (scrollRemaining > 0) {
					if (getDirection() == 3) {

						reverse = true;

					} else {
						reverse = false;
					}
					settled = false;
				}
			}

			boolean performAnimation = true;

			// A release that is already aligned leaves settled true; a day wheel then records its
			// value and may roll back through adjustNeighbours.
			if (flingDistance == 0) {
				if (settled) {

					OptionItem centerItem = (OptionItem) getCenterItem();
					if (centerItem != null && centerItem.modeValue == 2) {
						key = centerItem.getCaption();
						adjustNeighbours();
						if (scrollRemaining > 0) {
							settled = false;
							reverse = false;
						} else {
							performAnimation = false;
						}
					} else {
						// Any other wheel ends its settle here: it records its key and corrects the day.
						animateStep();
						performAnimation = false;
					}
				}
			}
			if (performAnimation) {
				startAnimation();
			}
		} else {
			super.onPointerReleased(a, b);
		}
	}

	// Items pushed past one edge wrap to the other, shifting their value by the item count.
	public synchronized void scrollItems(int offset) {
		Component item = firstChild;
		while (item != null) {
			OptionItem optItem = (OptionItem) item;
			// Rows pushed past the bottom go to the top with value minus childCount, and rows
			// above the top go to the bottom with value plus childCount. Example: 5 rows, height
			// 200, row 40 px with "07" at 180 moved 30 becomes "02" at 210 - 200 - 40 = -30.
			// Captions must parse as integers.
			int tempY = optItem.getPositionY() + offset;
			if (tempY > getHeight()) {

				optItem.setCaption(formatValue(Integer
						.parseInt(optItem.getCaption()) - childCount,
						optItem.modeValue));

				optItem
						.setPositionY((tempY - getHeight() - optItem
								.getHeight()));
			} else if (tempY < -optItem.getHeight()) {
				optItem.setCaption(formatValue(Integer
						.parseInt(optItem.getCaption())
						+ childCount, optItem.modeValue));
				optItem.setPositionY((tempY + optItem.getHeight() + getHeight()));
			} else {
				optItem.setPositionY(tempY);
			}
			item = item.prevSibling;
		}

	}

	@Override
	public void startAnimation() {
		Thread thread = new Thread() {
			@Override
			public void run() {
				while (flingDistance != 0 || !settled) {
					try {
						animateStep();
						if (flingDistance > 0 || !settled) {
							Thread.sleep(20);
						}
						TouchGuard.invalidate(DateWheelList.this);
					} catch (Exception e) {
						e.printStackTrace();
						break;
					}
				}
			}
		};
		thread.start();
	}

	@Override
	public synchronized void animateStep() {
		if (state != 1) {
			super.animateStep();
			return;
		}

		if (flingDistance > 0) {

			int offset = flingDistance;
			if (getDirection() != 2) {
				offset = -offset;
			}

			scrollItems(offset);

			flingDistance -= GraphicsHelper.scrollStep;
		} else {

			if (!settled) {
				int offset = 0;
				// Settling moves stepPadding per frame; the final partial step marks the wheel
				// settled.
				if (scrollRemaining >= stepPadding) {
					offset = stepPadding;
					scrollRemaining -= stepPadding;
				} else {
					offset = scrollRemaining;
					settled = true;
				}

				if (reverse) {
					offset = -offset;
				}

				scrollItems(offset);

			}
			flingDistance = 0;
			// Once settled inside a Paragraph, the values of the sibling wheels are collected by
			// modeValue: 0 year, 1 month, 2 day. Any sibling still moving aborts the check and
			// leaves it to that wheel. Only this wheel's key is refreshed here.
			if (flingDistance == 0 && settled && container instanceof Paragraph) {
				Component c;
				DateWheelList dayList = null;
				String year = "";
				String month = "";
				String day = "";

				c = ((Paragraph) container).firstChild;

				while (c != null) {
					if (c instanceof DateWheelList) {
						DateWheelList child = (DateWheelList) c;

						if (child.flingDistance != 0 || !child.settled) {
							return;
						}

						OptionItem centerItem = (OptionItem) child
								.getCenterItem();
						if (centerItem != null) {
							int mv = centerItem.modeValue;
							if (child == this) {
								child.key = centerItem.getCaption();
							}

							if (mv == 0) {
								year = child.key;
							} else if (mv == 1) {
								month = child.key;
							} else if (mv == 2) {
								day = child.key;
								dayList = child;
							}
						}
					}
					c = c.prevSibling;
				}
				// Example: year 2023, month "02", day "30" gives 2 rows of roll for the day wheel,
				// animated forward.
				if (dayList != null) {
					dayList.scrollRemaining = computeOffset(year, month, day);
					if (dayList.scrollRemaining > 0) {
						dayList.settled = false;
						dayList.reverse = false;
						dayList.startAnimation();
					}
				}
			}
		}
	}

	/**
	 * Uses nextSibling as the month wheel and its nextSibling as the year wheel; scrollRemaining
	 * changes only when both are at rest.
	 */
	private void adjustNeighbours() {
		DateWheelList parent = null;
		DateWheelList parent2 = null;
		if (nextSibling != null && nextSibling instanceof DateWheelList) {
			parent = (DateWheelList) nextSibling;
		}
		if (parent != null && parent.flingDistance == 0 && parent.settled) {
			if (parent.nextSibling != null
					&& parent.nextSibling instanceof DateWheelList) {
				parent2 = (DateWheelList) (parent.nextSibling);
			}
			if (!(parent2 != null && parent2.flingDistance == 0 && parent2.settled)) {
				return;
			}
			scrollRemaining = computeOffset(parent2.key, parent.key, this.key);
		}
	}

	// Distance the day wheel has to roll back when the day exceeds the month's length.
	public int computeOffset(String year, String month, String day) {
		int i = 0;
		// February: day 29 rolls 0 rows in a leap year and 1 otherwise, day 30 rolls 1 or 2. In
		// 30-day months day 31 rolls 1 row. Month must match the two-digit captions that
		// formatValue produces.
		if (month.equals("02")) {
			boolean isLeap = DateTimeField.isLeapYear(Integer.parseInt(year));
			i = Integer.parseInt(day) - 29;
			if (i >= 0) {
				if (isLeap) {
					return firstChild.getHeight() * i;
				}
				return (i + 1) * firstChild.getHeight();
			}
		} else if (month.equals("04") || month.equals("06") || month.equals("09")
				|| month.equals("11")) {
			i = Integer.parseInt(day) - 30;
			if (i > 0) {
				return firstChild.getHeight() * i;
			}
		}
		return 0;
	}

	/**
	 * Returns the row sitting exactly at the middle slot, e.g. y 80 for 5 rows of 40 px, or null
	 * while the rows are between slots.
	 */
	public Component getCenterItem() {
		Component result = firstChild;
		while (result != null) {
			if (result.getPositionY() == ((childCount - 1) >> 1)
					* firstChild.getHeight()) {
				return result;
			}
			result = result.prevSibling;
		}
		return null;
	}

	/**
	 * The value is wrapped by mode, then padded: mode 0 to four digits with non-positive values
	 * shown as "0001", other modes to two. Example: mode 0 value 7 gives "0007"; mode 4 value -1
	 * wraps to 59.
	 */
	public String formatValue(int month, int modeValue) {
		if (modeValue == 0) {
			month = wrapMonth(month);
		} else if (modeValue == 1) {
			month = wrapHour12(month);
		} else if (modeValue == 2) {
			month = wrapDay(month);
		} else if (modeValue == 3) {
			month = wrapHour24(month);
		} else if (modeValue == 4) {
			month = wrapMinute(month);
		}

		if (modeValue == 0) {
			if (month <= 0) {
				return "0001";
			}
			if (month < 10) {
				return "000" + month;
			} else if (month < 100) {
				return "00" + month;
			} else if (month < 1000) {
				return "0" + month;
			}
			return "" + month;
		}
		if (month < 10) {
			return "0" + month;
		}
		return "" + month;
	}

	/**
	 * Wraps once into minValue..maxValue: with 1900..2100, 1898 becomes 2100 - 2 + 1 = 2099 and
	 * 2102 becomes 1901.
	 */
	private int wrapMonth(int month) {
		if (month < minValue) {
			month = maxValue - (minValue - month) + 1;
		}
		if (month > maxValue) {
			month = minValue + (month - maxValue) - 1;
		}
		return month;
	}

	/**
	 * Range 1..12 with a single correction: -1 gives 11, 0 gives 12, 13 gives 1.
	 */
	private int wrapHour12(int month) {
		if (month < 0) {
			month += 12;
		}
		if (month == 0) {
			month = 12;
		}
		if (month > 12) {
			month += 0;
			month -= 12;
		}
		return month;
	}

	/**
	 * Range 1..31: -2 gives 29, 0 gives 31, 32 gives 1.
	 */
	private int wrapDay(int month) {
		if (month < 0) {
			month += 31;
		}
		if (month == 0) {
			month = 31;
		}
		if (month > 31) {
			month += 0;
			month -= 31;
		}
		return month;
	}

	/**
	 * Range 0..23: -1 gives 23, 24 gives 0.
	 */
	private int wrapHour24(int month) {
		if (month < 0) {
			month += 24;
		}
		if (month >= 24) {
			month += 0;
			month -= 24;
		}
		return month;
	}

	/**
	 * Range 0..59: -1 gives 59, 60 gives 0.
	 */
	private int wrapMinute(int month) {
		if (month < 0) {
			month += 60;
		}
		if (month >= 60) {
			month += 0;
			month -= 60;
		}
		return month;
	}

	/**
	 * Bounds used only by mode 0 wrapping.
	 */
	public int minValue = 0;

	public int maxValue = 0;

	public boolean showScrollbar = false;

	@Override
	public void paintContent(Object g) {
		if (!isShown()) {
			return;
		}

		int x = getAbsoluteX();
		int y = getAbsoluteY();
		int h = getHeight();
		int w = getWidth();
		if (needsLayout) {

			needsLayout = false;
		}

		if (getHeight() > visibleCount * itemSize) {
			int visibleHeight = visibleCount * itemSize;
		}

		if (this.state == 1 && firstChild != null) {
			// This local shadows the scroll offset field and places the highlight at
			// DateTimeField.centerIndex rows down.
			int offsetY = firstChild.getHeight() * DateTimeField.centerIndex;
			int boxLeft = 0;
			String key = null;
			int boxInset;
			if (firstChild instanceof OptionItem) {
				OptionItem child = (OptionItem) firstChild;
				if (child.modeValue == 0) {
					boxInset = 2;
					key = Strings.unitLabel0;
					boxLeft = 1;
				} else if (child.modeValue == 1) {
					key = Strings.unitLabel1;
					boxInset = 0;
				} else if (child.modeValue == 2) {
					boxInset = 1;
					key = Strings.unitLabel2;
				} else if (child.modeValue == 3) {
					boxInset = 1;
					key = Strings.unitLabel3;
					boxLeft = 1;
				} else if (child.modeValue == 4) {
					boxInset = 1;

					// On screens up to 400 px wide a unit label longer than three characters is
					// cut to three, except "Minuto", which becomes "Mn".
					if (DisplayConfig.screenWidth <= 400
							&& com.calvolia.config2.Strings.unitLabel4.length() > 3) {
						if (StringUtils.isEqual((Object) Strings.unitLabel4, (Object) "Minuto")) {
							key = "Mn";
						} else {
							key = Strings.unitLabel4.substring(0, 3);
						}
					} else {
						key = com.calvolia.config2.Strings.unitLabel4;
					}
				} else {
					key = "";
					boxInset = 0;
				}
			} else {
				boxInset = 0;
			}

			int keyTop = OptionItem.bottomOffsetY;
			Object image = Dimens.getAccentStyle().getSurface();
			if (iconImage != null && iconImage.getSurface() != null
					&& iconImage.getWidth() > 0) {
				image = iconImage.getSurface();
				// Centres the label using the image's width: width 40 and font height 16 give (40
				// - 16) >> 1 = 12.
				keyTop = iconImage.getWidth()
						- GraphicsHelper.getFontHeight(OptionItem.labelFont) >> 1;

			}

			CanvasDrawer.drawImage(g, image, boxLeft + x,
					y + offsetY, w - boxInset, h);

			GraphicsHelper.setColor(g, ColorPalette.highlightColor, cache);

			GraphicsHelper.setFont(g, valueFont, cache);

			int tw = GraphicsHelper.stringWidth(labelFont, key, cache);

			// The label ends just left of the scrollbar icon and bottomPadding.
			GraphicsHelper.drawString(g, key, x + (w - tw
					- Dimens.getIconStyle().getWidth() - bottomPadding)
					, offsetY + (y + keyTop), 51, cache);

		}
		super.paintContent(g);

		if (showScrollbar) {
			CanvasDrawer.drawImage(g, Dimens.getIconStyle().getSurface(), x + w
					- Dimens.getIconStyle().getWidth(), y + topPadding,
					Dimens.getIconStyle().getWidth(), h - topPadding * 2);
		}

		if (overlay != null) {
			overlay.paintContent(g);
		}
	}

	/** Ends a layout pass: the scroll buttons follow the placed rows. */
	public void finishLayout() {
		needsLayout = false;
		updateButtons();
	}

	/**
	 * Gives every row the list's width, touching only rows that differ.
	 */
	protected void realignItems() {
		Component child = firstChild;
		while (child != null) {
			if (child.getWidth() != width) {
				child.setWidth(width);
			}
			child = child.prevSibling;
		}
	}

	@Override
	public boolean selectKey(int key) {
		boolean result = false;
		int index = key - 8;
		if (index > -1 && key < 16) {
			IconItem item = getChildAt(index);
			if (item != null) {
				if (!item.equals(getActiveItem())) {
					focusedChild = item;
				}
				getChildAt(index).dispatchClick(0, 0, 12);
				result = true;
			}
		}
		return result;
	}

}
