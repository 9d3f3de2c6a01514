package com.calvolia.lcdui;

import android.graphics.Typeface;

import com.calvolia.adapter.ui.androidLayout.DHHorizontalScrollView;
import com.calvolia.util.StringUtils;

import java.util.Vector;

/**
 * Flow container: markup children go into {@link #children} (addElement/addChild), a layout pass
 * hands them to {@link #layoutItem} (the FlowLayout places them line by line) and every placed
 * item is linked into the painted chain by {@link #placeItem}. Content larger than the inner box
 * scrolls by dragging.
 */
public class Container extends BackgroundStyle implements ItemClickHandler {

	public FlowLayout flowLayout;

	// layout state
	public boolean absolute;
	public int prefWidth, prefHeight, baseWidth, baseHeight, displayHeight;
	public int spacingX, spacingY, lineGap, lineSpacing;
	public int depth, defaultDepth;
	public int startLeftDefault, startTopDefault;
	public boolean stretchWidth, stretchHeight;
	/** Font and paint of a block's text runs (Paragraph sizes them); the defaults until then. */
	public Object context = com.calvolia.adapter.ui.GraphicsHelper.getDefaultFont();
	public Object scale = com.calvolia.adapter.ui.GraphicsHelper.createPaint();
	/** Font of the container's text runs; the default font until a style sets one. */
	public Object fontStyle = com.calvolia.adapter.ui.GraphicsHelper.getDefaultFont();
	public int fontColor = -1;
	public String fontName, fontVariant;
	public Object defaultStyle;
	public int styleFlags;
	public BackgroundStyle parentRef;
	public Container parentContainer;
	public Component activeContent;

	// drawing and paging
	public int defaultForeground = -1, defaultBackground = -1;
	/** How relayout fits the three layer images: 3 stretch, 1 repeat, 2 center, 0 none. */
	public int backgroundMode;
	public CachedImage animStart, animMain, animEnd;
	public int pageWidth, pageCount, pageSpacing;
	public float pageWidthPercent = -1F;
	public boolean pageWidthEnabled;
	public int[] pageIndices;
	public boolean showCounter;
	public int counterX, counterY, counterWidth, counterPaddingBottom;
	public String counterAlignX = "center", counterAlignY = "bottom";
	/** Counter drawn inside the content area ("inner") rather than below it ("outer"). */
	private boolean counterInner;

	// scrolling
	public boolean scrollable = true;
	public boolean scrollLoop;
	public boolean overflowXEnabled, overflowYEnabled;
	public boolean hasVerticalScroll, hasHorizontalScroll;
	public int scrollTop, scrollLeft;
	/** Present while the content is taller / wider than the inner box (see updateScrollBars). */
	public ScrollBar vScrollBar, hScrollBar;
	public Component pendingTarget;
	private int lastDragX, lastDragY;
	private boolean dragging;

	// events and link of a clickable block
	public String onClickUrl, onClickScript, onFocusUrl, onFocusScript, onBlurUrl, onBlurScript;
	public boolean clickable;
	public boolean loading;
	/** Script run on pull-to-refresh / push-to-refresh, and on a page change; the page shown. */
	public Object onPullRefresh, onPushRefresh, onPageChanged;
	/** Script value of ontouchmoveleft. */
	public Object onTouchMoveLeft;
	public int displayPage;
	/** Paging: speed of the last fling (px per 50 ms) and the offset the page scroll goes to. */
	public int flingSpeed, targetScrollX;
	private static final int FLING_PAGE_SPEED = 20;

	private PullHeadRefresher pullHead;
	private PullFootRefresher pullFoot;
	private boolean pullRefresh, pushRefresh;

	public Container(int width, int height) {
		this(width, height, true);
	}

	public Container(int width, int height, boolean focusable) {
		super(width, height, focusable);
		children = new Vector<Element>();
		baseWidth = prefWidth = width;
		baseHeight = prefHeight = height;
	}

	public Container(int x, int y, int width, int height, boolean focusable) {
		this(width, height, focusable);
		setPositionX(x);
		setPositionY(y);
	}

	/** Sets the element (page or container) this container belongs to. */
	public void setParent(Container owner) {
		parent = owner;
	}

	/** The width available to the container changed: it is laid out again. */
	public void onResize(int width) {
		relayout();
	}

	/** The kind of view the Android layer builds for the container (3: a rotating image); 0 plain. */
	public int getLayoutType() {
		return 0;
	}

	/** The background alignment used when the markup gives none. */
	public String getDefaultAlign() {
		return com.calvolia.config2.Strings.DEFAULT_ALIGN;
	}
	/**
	 * The child focus moves to from "from", one step forward (size > 0) or back; from null, the
	 * first or the last child. Null when there is none.
	 */
	public Component getNextFocus(Component from, int size) {
		if (from == null) {
			return size < 0 ? lastChild : firstChild;
		}
		return size < 0 ? from.nextSibling : from.prevSibling;
	}
	/** Adds a markup child: it joins children (once) and gets this container as parent. */
	public void addElement(Element e) {
		if (e == null) {
			return;
		}
		if (children == null) {
			children = new Vector<Element>();
		}
		if (!children.contains(e)) {
			children.addElement(e);
		}
		e.parent = this;
		if (e instanceof PullHeadRefresher) {
			pullHead = (PullHeadRefresher) e;
		} else if (e instanceof PullFootRefresher) {
			pullFoot = (PullFootRefresher) e;
		}
	}

	public void addChild(Element e) {
		addElement(e);
	}

	/**
	 * A component child joins children; in a container without a flow layout (children placed
	 * by position) it is also linked into the painted chain at once, otherwise layout places it.
	 */
	@Override
	public boolean addChild(Component c) {
		addElement(c);
		return flowLayout != null || append(c);
	}

	/**
	 * A click on a row of a list built in this container goes up to the enclosing container; the
	 * page body (HtmlContainer) handles it.
	 */
	public void onItemClick(ItemList2 list, IconItem item, int x, int y, int type) {
		if (parent instanceof Container) {
			((Container) parent).onItemClick(list, item, x, y, type);
		}
	}

	/** Hook: replaces the children by those parsed from the markup; 1 when done, 0 (the base) when not supported. */
	public byte loadChildren(Object elementChildren, Object parent) {
		return 0;
	}

	/** Links a component at the end of the painted chain without layout. */
	public boolean append(Component c) {
		return super.addChild(c);
	}

	public void attachElement(Element e) {
		addElement(e);
	}

	/** Removes a child from children and from the painted chain. */
	public boolean removeItem(Component item) {
		boolean had = children != null && children.removeElement(item);
		return removeChild(item) || had;
	}

	/**
	 * Lays one item out; the flow layout returns the width left on the current line. Without one
	 * the item stays where it was placed and joins the painted chain.
	 */
	public int layoutItem(Component item) {
		if (flowLayout == null) placeItem(item);
		return flowLayout != null ? flowLayout.addItem(item) : 0;
	}

	/**
	 * Lays a child out: a text run (ItemContainer) is wrapped into cells, the first line into the
	 * room left on the current line and the next ones into the whole width
	 * (ComponentBuilder.layoutText; a check box or radio lays its first cell out as its box, the
	 * cell's layout mode 1 or 2 being its kind), anything else goes to layoutItem. A wheel lays its
	 * items out in the width, a grid places its cells in it, a list is as tall as its stacked rows.
	 */
	public int layoutChild(Component c) {
		if (c instanceof ItemContainer && flowLayout != null) {
			return ComponentBuilder.layoutText(flowLayout.width - flowLayout.lineWidth, flowLayout.width, c instanceof ItemGroup ? ((ItemGroup) c).kind : (byte) 0, this, (ItemContainer) c, cache);
		}
		if (c instanceof ItemList) c.layout(flowLayout.width);
		if (c instanceof GridMenu) ((GridMenu) c).setSize(flowLayout.width);
		if (c instanceof SlideListContainer) c.setHeight(((SlideListContainer) c).getContentHeight());
		return layoutItem(c);
	}

	/** A date_time item (not a component itself) is laid out as its visible date and time parts. */
	public void layoutParts(DateTimeItem item) {
		for (Component c : new Component[] { item.getDateItem(), item.getTimeItem() })
			if (item.isVisible() && c != null && c.isVisible()) layoutChild(c);
	}

	/**
	 * Called for each item the flow layout has positioned: it joins the painted chain and the
	 * content size grows to cover it.
	 */
	public void placeItem(Component item) {
		if (item.container != this || !containsChild(item)) {
			append(item);
		}
		contentWidth = Math.max(contentWidth, item.getPositionX() + item.getOuterWidth());
		contentHeight = Math.max(contentHeight, item.getPositionY() + item.getOuterHeight());
	}

	/** Empties the painted chain before a new layout pass. */
	public void clearLayout() {
		resetContent();
		contentWidth = 0;
		contentHeight = 0;
	}

	public void resetLayout() {
		clearLayout();
	}

	public void reset() {
		clearLayout();
		if (children != null) {
			children.removeAllElements();
		}
		offsetX = offsetY = 0;
	}

	/**
	 * Runs a layout pass over the children: the chain is cleared, every visible component child
	 * goes through layoutItem (a block after laying its own children out) and the last line is
	 * flushed.
	 */
	public void relayout() {
		if (flowLayout == null || children == null) {
			return;
		}
		clearLayout();
		flowLayout.container = this;
		flowLayout.width = getInnerWidth();
		flowLayout.resetContent();
		for (int i = 0; i < children.size(); i++) {
			Element e = children.elementAt(i);
			if (e instanceof Component && e.isVisible()) {
				if (e instanceof Paragraph) {
					((Paragraph) e).relayout();
				}
				layoutChild((Component) e);
			} else if (e instanceof DateTimeItem) {
				layoutParts((DateTimeItem) e);
			}
		}
		flowLayout.flushLine();
		// A block without a height of its own grows to its lines, as Paragraph.relayout(int) sets it.
		if (this instanceof Paragraph && !heightIsPercent) setRelativeHeight(flowLayout.getContentY());
		updateScroll();
	}

	/** Re-clamps the scroll offsets to the current content size. */
	public void updateScroll() {
		offsetX = Math.max(0, Math.min(offsetX, getTotalWidth() - width));
		offsetY = Math.max(0, Math.min(offsetY, getContentHeight() - getInnerHeight()));
		updateScrollBars();
	}

	/** Keeps a scroll bar for each axis the content overflows, placed at the current offset. */
	public void updateScrollBars() {
		vScrollBar = getContentHeight() > getInnerHeight() ? (vScrollBar != null ? vScrollBar : new ScrollBar(this, true)) : null;
		hScrollBar = contentWidth > getInnerWidth() ? (hScrollBar != null ? hScrollBar : new ScrollBar(this, false)) : null;
		if (vScrollBar != null) {
			vScrollBar.update(getOffsetY(), getContentHeight());
		}
		if (hScrollBar != null) {
			hScrollBar.update(getOffsetX(), contentWidth);
		}
		if (!autoScrollbar) {
			showScrollBars(false);
		}
	}

	/** Whether scroll bars show by themselves when the content overflows (autoscrollbar). */
	public boolean autoScrollbar = true;

	public void setAutoScrollbar(boolean auto) {
		autoScrollbar = auto;
		showScrollBars(auto);
	}

	public void showScrollBars(boolean show) {
		if (vScrollBar != null) {
			vScrollBar.shown = show;
		}
		if (hScrollBar != null) {
			hScrollBar.shown = show;
		}
	}

	@Override
	public void paintOverlay(Object g) {
		if (vScrollBar != null) {
			vScrollBar.paint(g);
		}
		if (hScrollBar != null) {
			hScrollBar.paint(g);
		}
	}

	public int getContentHeight() {
		return contentHeight;
	}

	public int getContentWidth() {
		return contentWidth;
	}

	public int getPageWidth() {
		return pageWidth > 0 ? pageWidth : getInnerWidth();
	}

	public int getPageHeight() {
		return getInnerHeight();
	}

	public int getVisibleHeight() {
		return getInnerHeight();
	}

	/**
	 * Width the flow can use (a page's client width): the inner width less the page margin
	 * (depth) on each side.
	 */
	public int computeHeight() {
		return getInnerWidth() - 2 * depth;
	}

	/** The preferred height from the laid-out content height. */
	public void setRelativeY(int contentHeight) {
		prefHeight = contentHeight;
	}

	/** A height that follows the content: the content bottom plus the bottom insets. */
	public void setRelativeHeight(int contentBottom) {
		setHeight(contentBottom + paddingBottom + borderBottom);
	}

	public void setLayoutWidth(int w) {
		setWidth(w + paddingLeft + paddingRight + borderLeft + borderRight);
	}

	public void setScrollHeight(int h) {
		contentHeight = h;
		updateScroll();
	}

	public void setScrollable(boolean scrollable) {
		this.scrollable = scrollable;
	}

	public void setScrollLoop(boolean loop) {
		scrollLoop = loop;
	}

	/** Scrolls the content so that (x, y) of it is at the inner top left. */
	public void scrollTo(int x, int y) {
		offsetX = x;
		offsetY = y;
		updateScroll();
		TouchGuard.invalidate(this);
	}

	public void setOffset(int y) {
		scrollTo(offsetX, y);
	}

	/** Scrolls the content dy pixels further down. */
	public void scrollBy(int dy) {
		scrollTo(offsetX, offsetY + dy);
	}

	public void setLoading(boolean loading) {
		this.loading = loading;
	}

	/** Nesting depth: the number of containers above this one. */
	public int getLevel() {
		int level = 0;
		for (BackgroundStyle c = container; c != null; c = c.container) {
			level++;
		}
		return level;
	}

	@Override
	public Screen getParentScreen() {
		Screen s = getRootLayer();
		return s != null ? s : getScreen();
	}

	public boolean isRtlFlow() {
		return StringUtils.isEqual("rtl", com.calvolia.settings.AppSettings.savedSrcExtra);
	}

	/** Focus is allowed for a sticky block, or when it has something to run on focus or click. */
	public boolean getFocusAllowed(boolean focusable, boolean sticky, String url, String script) {
		return focusable && (sticky || !StringUtils.isEmpty(url) || !StringUtils.isEmpty(script));
	}

	/**
	 * Tells the container it is shown on (or attached to) a page; the children are told in turn.
	 * Returns whether it takes the focus.
	 */
	public boolean onShow(boolean focusable, CachedPage page) {
		for (Component c = firstChild; c != null; c = c.prevSibling) {
			if (c instanceof Container) {
				((Container) c).onShow(false, page);
			} else {
				c.onPageAttach(true, page);
			}
		}
		if (focusable) {
			setFocusable(true);
		}
		return focusable;
	}

	/** Hook of a resource state change (0 released, 1 restored). */
	public void onStateChanged(byte state) {
		if (state == 0) {
			releaseResources();
		}
	}

	public void onScrollStart(int x, int y) {
	}

	public void onTouchMove(int x, int y) {
	}

	public void onTouchUp(int x, int y, int state) {
	}

	public void onSizeChanged(int size) {
	}

	/** Recomputes which page the horizontal offset shows. */
	public void refreshOffsets() {
		if (pageWidthEnabled && getPageWidth() > 0) {
			pageCount = Math.max(1, (contentWidth + getPageWidth() - 1) / getPageWidth());
			if (pageIndices == null || pageIndices.length != pageCount) {
				pageIndices = new int[pageCount];
				for (int i = 0; i < pageCount; i++) {
					pageIndices[i] = i;
				}
			}
		}
	}

	public void setCounterMode(String mode) {
		counterInner = "inner".equals(mode);
	}

	public boolean isCounterEnabled() {
		return showCounter && counterInner;
	}

	public int getCounterOffset() {
		int pw = getPageWidth();
		return pw > 0 ? (offsetX + pw / 2) / pw : 0;
	}

	public int getCounterOffsetRtl() {
		return Math.max(0, pageCount - 1 - getCounterOffset());
	}

	public int getCounterAreaHeight() {
		return isCounterEnabled() ? getInnerHeight() : getHeight();
	}

	public boolean hasSeparators() {
		return false;
	}

	public PullHeadRefresher getPullHeadConfig() {
		return pullHead;
	}

	public PullFootRefresher getPullFootConfig() {
		return pullFoot;
	}

	public boolean hasPullHead() {
		return pullRefresh && pullHead != null;
	}

	public boolean hasPullFoot() {
		return pushRefresh && pullFoot != null;
	}

	/** A clickable block takes touches itself. */
	@Override
	public boolean isInteractive() {
		return clickable;
	}

	/** Pulled past the head (pull to refresh): runs onPullRefresh. */
	public void onHeadRefresh() {
		runHandler(onPullRefresh, null);
	}

	/** Pushed past the foot (push to refresh): runs onPushRefresh. */
	public void onFootRefresh() {
		runHandler(onPushRefresh, null);
	}

	/** A page scroll ended on another page: runs onPageChanged with the page shown. */
	public void onPageChanged() {
		runHandler(onPageChanged, new String[] { String.valueOf(displayPage) });
	}

	/** Runs a handler given as a script text or as a script function. */
	private void runHandler(Object handler, String[] args) {
		if (handler instanceof String) {
			runScript((String) handler, null, true, args);
		} else if (handler != null) {
			runScript(null, handler, true, args);
		}
	}

	/** Hook: a horizontal scroll view was dragged dx pixels from the press point. */
	public void onHorizontalDrag(int dx) {
	}

	/** The offset a page scroll goes to (setCurrentPage snaps it to the page start). */
	public void setScrollTarget(int x) {
		targetScrollX = x;
	}

	/**
	 * The page the scroll target falls in: the nearest page start, or for a fast fling the next
	 * page in the drag direction.
	 */
	public int computePage() {
		if (pageWidth <= 0) {
			return displayPage;
		}
		int page = (targetScrollX + pageWidth / 2) / pageWidth;
		if (flingSpeed > FLING_PAGE_SPEED && page == displayPage) {
			page += targetScrollX > displayPage * pageWidth ? 1 : -1;
		}
		int last = Math.max(pageCount, (getTotalWidth() + pageWidth - 1) / pageWidth) - 1;
		return Math.max(0, Math.min(page, last));
	}

	public void setCurrentPage(int page) {
		displayPage = page;
		targetScrollX = page * pageWidth;
	}

	public int getDisplayPage() {
		return displayPage;
	}

	/**
	 * Shows the given page (clamped to the pages there are): with animate through the page
	 * scroll animation (onPageChanged fires when the page differs), else at once.
	 */
	public void setDisplayPage(int page, boolean animate) {
		flingSpeed = 0;
		setScrollTarget(page * pageWidth);
		if (getLayout() instanceof DHHorizontalScrollView) {
			DHHorizontalScrollView view = (DHHorizontalScrollView) getLayout();
			if (animate) {
				view.startPageScroll();
				return;
			}
			setCurrentPage(computePage());
			view.scrollTo(targetScrollX, 0);
		} else {
			setCurrentPage(computePage());
		}
	}


	public boolean getPullRefresh() {
		return pullRefresh;
	}

	/** 1 when the setting changes, -1 when it is already so. */
	public byte setPullToRefresh(boolean enabled) {
		if (pullRefresh == enabled) {
			return -1;
		}
		pullRefresh = enabled;
		return 1;
	}

	public boolean getPushRefresh() {
		return pushRefresh;
	}

	public byte setPullPush(boolean enabled) {
		if (pushRefresh == enabled) {
			return -1;
		}
		pushRefresh = enabled;
		return 1;
	}

	/** Paints what lies over the content (the overlay) at the container's current position. */
	public void paintTo(Object g) {
		onPrepaint(g);
	}

	public void setTypeface(Typeface typeface) {
		this.typeface = typeface;
	}

	@Override
	public void onPointerPressed(int x, int y) {
		super.onPointerPressed(x, y);
		lastDragX = x;
		lastDragY = y;
		dragging = false;
		onScrollStart(x, y);
	}

	/**
	 * A drag goes to the pressed child first; once it passes the touch slop the content scrolls
	 * (when it is larger than the inner box) and the press no longer counts as a click.
	 */
	@Override
	public boolean[] onPointerDragged(int x, int y) {
		boolean[] r = super.onPointerDragged(x, y);
		if (r[0] || r[1]) {
			return r;
		}
		int dx = lastDragX - x, dy = lastDragY - y;
		if (!dragging && Math.abs(dx) <= scrollThreshold && Math.abs(dy) <= scrollThreshold) {
			return r;
		}
		dragging = true;
		if (activeChild != null) {
			activeChild.setPressed(false);
		}
		lastDragX = x;
		lastDragY = y;
		if (scrollable && (getContentHeight() > getInnerHeight() || getTotalWidth() > width)) {
			int oldX = offsetX, oldY = offsetY;
			offsetX += overflowXEnabled || hasHorizontalScroll ? dx : 0;
			offsetY += dy;
			updateScroll();
			if (oldX != offsetX || oldY != offsetY) {
				onScroll(offsetY);
				TouchGuard.invalidate(this);
				return new boolean[] { oldX != offsetX, oldY != offsetY };
			}
		}
		onTouchMove(x, y);
		return r;
	}

	/** A press that a long press consumed (locked) ends without the tap's onTouchUp. */
	@Override
	public void onPointerReleased(int x, int y) {
		boolean consumed = isLocked();
		super.onPointerReleased(x, y);
		if (!consumed) {
			onTouchUp(x, y, dragging ? 1 : 0);
		}
		dragging = false;
	}

	@Override
	public void dispose() {
		super.dispose();
		flowLayout = null;
		pullHead = null;
		pullFoot = null;
	}
}
