/*
 * Shows a horizontal, wrap-around strip of ListItem cells with the selected cell centred, optional
 * side labels that step the selection, and touch scrolling with fling and snap-to-centre. addItem
 * collects items and picks the first selection. layout sizes the list, places the labels and
 * contentPane, and fills contentPane with cells left and right of the centred selection, copying
 * items needed twice. scrollBy shifts every cell, wraps cells that leave one edge to the other
 * end, and selects a cell that lands exactly centred. A release between cells starts a thread that
 * calls stepScroll until the fling and bounce end.
 */
package com.calvolia.lcdui;

import com.calvolia.adapter.ui.GraphicsHelper;
import com.calvolia.config2.DisplayConfig;
import com.calvolia.net2.Typed;
import com.calvolia.util.StringUtils;
import java.util.Vector;

public class ItemList extends BackgroundStyle implements Typed {

	/**
	 * Static background colours shared by every ItemList and ListItem: ListItem.applySpacing gives
	 * seedA to inactive cells and seedB to the active one.
	 */
	static int seedA = 0x838F99;
	static int seedB = 0x1D82D5;

	private Spacer leftLabel;
	private Spacer rightLabel;

	/**
	 * Left edge of the leftmost cell in contentPane. layout sets it, scrollBy shifts it, and cells
	 * wrapped from the right are placed just before it.
	 */
	private int firstOffset = 0;
	/**
	 * Right edge of the rightmost cell (its x plus its width), not a count. scrollBy places cells
	 * wrapped from the left at this x.
	 */
	private int totalSize = 0;

	/**
	 * Only "single" or "double" are ever stored here through setType.
	 */
	private String layoutMode = "single";

	Vector<ListItem> items = new Vector<ListItem>();

	/**
	 * The centred cell. Once scrolling selects a cell, this may be a copy living in contentPane
	 * rather than an entry of items.
	 */
	ListItem selectedItem = null;

	public Container contentPane = null;

	public ItemList(int w, int h) {
		super(w, h);

		setFocusable(false);

		// contentPane takes all pointer input for the strip and keeps the drag position, the fling
		// velocity and the pending snap distance.
		contentPane = new Container(w, h) {
			public int lastTouch = 0;
			int velocity = 0;

			public int remaining = 0; // 反弹归位时剩余的移动距离
			public boolean settled = true;
			public int flingLimit = 2 * DisplayConfig.scale; // 反弹归位时移动的最大步长

			@Override
			public void onPointerPressed(int x, int y) {
				super.onPointerPressed(x, y);
				lastTouch = x;

				// Pressing anywhere in the strip gives focus to the whole list, not to the cell.
				UiManager.getActiveCanvas().setFocus(ItemList.this);
			}

			@Override
			public boolean[] onPointerDragged(int x, int y) {
				UiManager.getActiveCanvas().setFocus(ItemList.this);

				// A computeVelocity result below 15 is zeroed, so a slow drag leaves no momentum
				// for the release thread.
				velocity = computeVelocity(x, pressTime);
				if (velocity < 15)
					velocity = 0;

				// The strip follows the finger by the x change since the last event; y movement is
				// ignored.
				int diff = x - lastTouch;
				lastTouch = x;

				// A drag cancels any pending snap bounce.
				settled = true;
				ItemList.this.scrollBy(diff, true);

				setPressed(false);
				return new boolean[2];
			}

			@Override
			public void onPointerReleased(int x, int y) {
				// A release on a cell goes to that cell, with coordinates made relative to it, and
				// no fling starts. Children are walked from lastChild along nextSibling, the same
				// order scrollBy uses when moving left.
				Component target = lastChild;
				while (target != null) {
					if (ComponentBuilder.isWithinBounds(x, y, target)) {
						target.onPointerReleased(x - target.getPositionX(), y - target.getPositionY());
						return;
					}
					target = target.nextSibling;
				}

				// Released between cells: fling with the drag's velocity, or only snap to centre
				// when the velocity is 0.
				startScrolling();
			}

			private Thread scroller = null;

			public void startScrolling() {
				// Every release without a hit starts a new thread and interrupts the previous one.
				// It runs until stepScroll sets velocity to -1 and no bounce is left.
				if (scroller != null)
					scroller.interrupt();
				scroller = new Thread() {

					@Override
					public void run() {
						while (velocity >= 0 || !settled) {
							try {
								stepScroll();

								// Slower flings wait longer between steps, so the strip visibly
								// decelerates. Velocity 20 steps every 15 ms, 3 every 60 ms, and
								// -1 (bounce only) every 10 ms.
								if (velocity >= 15)
									Thread.sleep(15);
								else if (velocity >= 12)
									Thread.sleep(18);
								else if (velocity >= 9)
									Thread.sleep(19);
								else if (velocity >= 7)
									Thread.sleep(20);
								else if (velocity == 6)
									Thread.sleep(30);
								else if (velocity == 5)
									Thread.sleep(40);
								else if (velocity == 4)
									Thread.sleep(50);
								else if (velocity == 3)
									Thread.sleep(60);
								else if (velocity == 2)
									Thread.sleep(70);
								else if (velocity == 1)
									Thread.sleep(80);
								else if (velocity == 0)
									Thread.sleep(90);
								else
									Thread.sleep(10);

								// Repaints the list after each step.
								TouchGuard.invalidate(ItemList.this);
							} catch (InterruptedException ex) {
								ex.printStackTrace();
								// An interrupt from a newer release ends this thread, leaving the
								// newer thread in charge of velocity and bounce.
								break;
							}
						}
					}

				};
				scroller.start();
			}

			// Synchronized on contentPane itself, the same lock scrollBy takes, so steps from the
			// thread and scrolls from touch events never interleave.
			public synchronized void stepScroll() {

				if (velocity > 0) {// Fling
					// Drag direction 4 moves the strip right (positive x) and any other direction
					// moves it left. Velocity then drops by GraphicsHelper.scrollStep on each
					// step.
					int dist = (getDragDirection() == 4 ? velocity : -velocity);
					ItemList.this.scrollBy(dist, true);
					velocity -= GraphicsHelper.scrollStep;
				} else {
					// -1 marks the fling as finished; the thread loop stops once settled is also
					// true.
					velocity = -1;

					if (!settled) { // Bounce
						int step = 0;
						// The bounce moves at most flingLimit per step. With remaining 10 and
						// flingLimit 2, five steps of 2 run, then a step of 0 sets settled.
						if (remaining >= flingLimit) {
							step = flingLimit;
							remaining -= flingLimit;
						} else {
							step = remaining;
							settled = true;
						}

						// Direction 5 makes the bounce move left; otherwise it moves right.
						if (getDragDirection() == 5)
							step = -step;
						ItemList.this.scrollBy(step, true);
					}

					// Once motion ends, find a cell that covers the pane's midpoint but is not
					// exactly centred, and schedule a bounce of the gap. Example: with pane width
					// 200 the midpoint is 100. A 60-wide cell at x 80 has centre position 70, so
					// remaining becomes 10.
					if (velocity <= 0 && settled && contentPane != null) {
						final int CW = contentPane.getWidth();
						final int MID = CW >> 1;

						Component n = contentPane.lastChild;
						while (n != null) {
							ListItem i = (ListItem) n;
							int itemX = i.getPositionX();
							int centerX = ((CW - i.getTotalWidth()) >> 1);
							if (centerX != itemX && itemX <= MID && MID <= (itemX + i.getTotalWidth())) { // 中点落在item起点与终点之间
								settled = false;
								remaining = Math.abs(itemX - centerX);
								break;
							}
							n = n.nextSibling;
						}
					}
				}
			}

		};
		(contentPane).setFocusable(false);

	}

	/**
	 * Shows a label on the left. Releasing on it centres the cell after the selection in child
	 * order, wrapping to contentPane.lastChild. Returns 1 when the text changed and -1 for empty
	 * or unchanged text; the label is created once and then kept.
	 */
	public byte setLeftLabel(String s) {

		if (!StringUtils.isEmpty(s)) {
			if (leftLabel == null) {
				leftLabel = new Spacer() {
					@Override
					public void onPointerReleased(int x, int y) {
						if (selectedItem != null && contentPane != null) {
							ListItem i = null;
							if (selectedItem.nextSibling instanceof ListItem)
								i = (ListItem) selectedItem.nextSibling;
							else if (contentPane.lastChild instanceof ListItem)
								i = (ListItem) contentPane.lastChild;
							if (i != null) {
								// Shift that puts the cell's left edge at (paneWidth -
								// cellWidth)/2. Example: pane 200 and a 60-wide cell at x 150 give
								// 70 - 150 = -80.
								int offX = ((contentPane.getTotalWidth() - i.getTotalWidth()) >> 1) - i.getPositionX();
								ItemList.this.scrollBy(offX, true);
							}
						}
					}
				};
			}

			if (!StringUtils.isEqual(s, leftLabel.text)) {
				leftLabel.setText(s);
				return 1;
			}
		}
		return -1;
	}

	public String getLeftLabel() {
		return (leftLabel != null ? leftLabel.text : null);
	}

	/**
	 * Mirror of setLeftLabel: releasing on this label centres the cell before the selection,
	 * wrapping to contentPane.firstChild.
	 */
	public byte setRightLabel(String s) {

		if (!StringUtils.isEmpty(s)) {
			if (rightLabel == null) {
				rightLabel = new Spacer() {
					@Override
					public void onPointerReleased(int x, int y) {
						if (selectedItem != null && contentPane != null) {
							ListItem i = null;
							if (selectedItem.prevSibling instanceof ListItem)
								i = (ListItem) selectedItem.prevSibling;
							else if (contentPane.firstChild instanceof ListItem)
								i = (ListItem) contentPane.firstChild;
							if (i != null) {
								int offX = ((contentPane.getTotalWidth() - i.getTotalWidth()) >> 1) - i.getPositionX();
								ItemList.this.scrollBy(offX, true);
							}
						}
					}
				};
			}
			if (!StringUtils.isEqual(s, (rightLabel.text))) {
				rightLabel.setText(s);
				return 1;
			}
		}
		return -1;
	}

	public String getRightLabel() {
		return (rightLabel != null ? rightLabel.text : null);
	}

	@Override
	public String getType() {
		return layoutMode;
	}

	/**
	 * Accepts only "single" or "double" and ignores any other value; returns -1 in every case.
	 */
	@Override
	public byte setType(String v) {

		if (!StringUtils.isEmpty(v)) {
			if (StringUtils.isEqual(layoutMode, v)) {
			} else if (StringUtils.isEqual(v, "single"))
				layoutMode = "single";
			else if (StringUtils.isEqual(v, "double"))
				layoutMode = "double";
		}
		return -1;
	}

	

	public int getSeedB() {
		return seedB;
	}

	/**
	 * seedB is static, so the change reaches every list. Only this list's selected cell repaints
	 * now; other active cells take the colour at their next applySpacing.
	 */
	public void setSeedB(int seedB) {
		if (ItemList.seedB != seedB) {
			ItemList.seedB = seedB;
			if (selectedItem != null) {
				selectedItem.applySpacing();
			}
		}
	}

	public String getSelectedValue() {
		return (selectedItem != null ? selectedItem.getValue() : null);
	}

	/**
	 * The first item added, or any later item that is already active, becomes the selection, and
	 * the previous selection is deactivated. This runs even for an item already in the list.
	 * Returns 1 only when the item is newly added, else -1.
	 */
	public byte addItem(ListItem i) {
		if (i != null && items != null) {
			if (selectedItem == null || i.isActive()) {
				if (selectedItem != null)
					selectedItem.setActive(false);
				selectedItem = i;
				selectedItem.setActive(true);
			}
			if (!items.contains(i)) {
				i.setParent(this);
				items.add(i);
				return 1;
			}
		}
		return -1;
	}

	/**
	 * Rebuilds the strip from items. Height comes from the selected item and width from avail or
	 * the percent setting. contentPane gets a fresh set of positioned cells, and firstOffset and
	 * totalSize are set for scrollBy.
	 */
	@Override
	public void layout(int avail) {
		firstOffset = 0;
		totalSize = 0;
		int cellHeight = 0, cellMaxWidth = 0, sel = 0;

		if (items != null && items.size() > 0) {
			for (int i = 0; i < items.size(); i++) {
				ListItem item = items.get(i);
				if (item != null) {
					item.layoutContent();

					cellMaxWidth += item.getTotalWidth();

					// The selection is matched by identity, id or title. When several items
					// match, the last match wins and sets sel.
					if (item == selectedItem
							|| StringUtils.isEqual(item.id, selectedItem.id)
							|| StringUtils.isEqual(item.getTitle(), selectedItem.getTitle())) {
						selectedItem = item;
						selectedItem.setActive(true);

						cellHeight = selectedItem.getTotalHeight();
						sel = i;
					}
				}
			}
		}

		// With a percent width the list takes that share of the computed width, or preferredWidth
		// when widthPercent is -1. Otherwise it shrinks to the summed item width when that fits:
		// avail 300 with items 60 and 80 gives 140.
		if (widthIsPercent)
			avail = (widthPercent == -1 ? preferredWidth : (int) (ComponentBuilder.computeWidth((Component) this) * widthPercent / 100));
		else if (cellMaxWidth <= avail)
			avail = cellMaxWidth;

		setWidth(avail);
		setHeight(cellHeight);

		int head = 0, tail = 0;

		if (leftLabel != null && leftLabel.getTextLength() > 0) {
			if (!containsChild(leftLabel))
				addChild(leftLabel);
			// Labels are forced to the cell height so they line up with the strip.
			if (leftLabel.getHeight() != cellHeight) {
				leftLabel.explicitHeight = true;
				leftLabel.preferredHeight = cellHeight;

				leftLabel.layout(leftLabel.getWidth());
			}
			head = leftLabel.getWidth();
			leftLabel.setOffsetX(0);
		}
		if (rightLabel != null && rightLabel.getTextLength() > 0) {
			if (!containsChild(rightLabel))
				addChild(rightLabel);
			if (rightLabel.getHeight() != cellHeight) {
				rightLabel.explicitHeight = true;
				rightLabel.preferredHeight = cellHeight;

				rightLabel.layout(rightLabel.getWidth());
			}
			tail = rightLabel.getWidth();
			// The right label sits flush with the list's right edge.
			rightLabel.setOffsetX(avail - tail);
		}

		// contentPane takes the space between the labels: avail 300 with labels 40 and 30 gives a
		// pane 230 wide starting at x 40.
		if (contentPane != null) {
			if (!containsChild(contentPane))
				addChild((contentPane));

			(contentPane).setHeight(cellHeight);
			(contentPane).setWidth(avail - head - tail);
			(contentPane).setOffsetX(head);
		}

		// Without a selection these returns come before resetContent, so contentPane keeps its
		// previous cells.
		if (items == null || selectedItem == null || contentPane == null)
			return;

		(contentPane).resetContent();

		final int count = items.size();

		if (count <= 0)
			return;

		boolean startage = true, ended = true;

		final int CW = (contentPane).getWidth();
		// The selection is centred: pane 200 and cell 60 give x 70.
		int selX = ((CW - selectedItem.getTotalWidth()) >> 1);
		selectedItem.setPositionX(selX);

		// Marking the selection as placed first means any later slot that lands on it gets a copy
		// instead.
		selectedItem.setChecked(true);

		int pre = sel - 1;
		int nxt = sel + 1;

		int selPrevX = selX, selNextX = selX;

		Vector prefixes = new Vector(), postfixes = new Vector();

		int dist = 0;

		// Fills leftwards from the selection, wrapping from index 0 to the last item. startage
		// turns false once a cell lies wholly left of x 0. The loop then stops the next time pre
		// drops below 0, so every item before sel is always placed.
		while (startage || pre >= 0) {
			if (pre < 0)
				pre = items.size() - 1;
			ListItem prev = items.get(pre);
			selPrevX = selPrevX - prev.getTotalWidth();

			if (selPrevX + prev.getTotalWidth() < 0)
				startage = false;

			// An item already placed in a slot is copied field by field and measured again, so one
			// item can fill several slots when the strip is wider than the list.
			if (prev.isChecked()) {
				ListItem clone = new ListItem(prev.getWidth(), prev.getTotalHeight());
				clone.id = prev.id;
				clone.data = prev.data;

				clone.setParent(prev.getParent());
				clone.setType(prev.getType());
				clone.setTitle(prev.getTitle());

				clone.setValue(prev.getValue());
				clone.setTooltip(prev.getTooltip());
				clone.setIcon(prev.getIcon());
				clone.setExtra(prev.getExtra());

				clone.layoutContent();

				prev = clone;
			} else {
				prev.setChecked(true);
			}

			pre--;

			prev.setPositionX(selPrevX);
			prefixes.add(prev);
		}

		// Fills rightwards the same way, wrapping past the last item to index 0. It stops once a
		// cell starts at or beyond the pane width and nxt has passed the end.
		while (ended || nxt <= count - 1) {
			if (nxt > count - 1)
				nxt = 0;
			ListItem next = items.get(nxt);

			// dist is the cell's left edge. selNextX falls by each placed width, so dist grows by
			// it. Example: pane 200 with the selected 60-wide cell at 70. The first cell starts at
			// 130 and a 60-wide one after it at 190. The next starts at 250, which ends the wrap.
			dist = CW - selNextX;

			selNextX = selNextX - next.getTotalWidth();

			if (dist >= CW)
				ended = false;

			if (next.isChecked()) {
				ListItem clone = new ListItem(next.getWidth(), next.getTotalHeight());
				clone.id = next.id;
				clone.data = next.data;

				clone.setParent(next.getParent());
				clone.setType(next.getType());
				clone.setTitle(next.getTitle());

				clone.setValue(next.getValue());
				clone.setTooltip(next.getTooltip());
				clone.setIcon(next.getIcon());
				clone.setExtra(next.getExtra());

				clone.layoutContent();

				next = clone;
			} else {
				next.setChecked(true);
			}

			nxt++;

			next.setPositionX(dist);
			postfixes.add(next);
		}

		// Cells are added left to right: prefixes reversed, then the selection, then postfixes.
		for (int i = prefixes.size() - 1; i >= 0; i--) {
			contentPane.addChild(((Component) prefixes.get(i)));
		}
		contentPane.addChild(selectedItem);
		for (int i = 0; i <= postfixes.size() - 1; i++) {
			contentPane.addChild(((Component) postfixes.get(i)));
		}

		// Both vectors hold at least one cell here, since each loop runs once while its flag is
		// still true.
		firstOffset = ((ListItem) prefixes.get(prefixes.size() - 1)).getPositionX();
		final int tailX = ((ListItem) postfixes.get(postfixes.size() - 1)).getPositionX();
		totalSize = tailX
				+ ((ListItem) postfixes.get(postfixes.size() - 1)).getTotalWidth();

	}

	/**
	 * Moves every cell by offX and recycles cells that leave the pane by placing them at the
	 * opposite end of the strip, so the ring of cells stays continuous.
	 */
	public void scrollBy(int offX, boolean refresh) {

		int hitX = 0;
		ListItem selItem = null;

		Vector doomed = new Vector();

		// Locked on contentPane, the same monitor stepScroll holds, so the release thread and
		// touch handlers never move cells at the same time.
		if (contentPane != null) synchronized (contentPane) {

			firstOffset = firstOffset + offX;
			totalSize = totalSize + offX;

			if (offX < 0) {
				Component item = contentPane.lastChild;

				while (item != null) {
					ListItem i = (ListItem) item;
					int iW = i.getTotalWidth();
					int nX = i.getPositionX() + offX;

					// Moving left, a cell whose new x is below -width (fully off the left) moves
					// to the strip's right end at totalSize, and both edges advance by its width.
					if ((offX < 0 && nX < -iW)) {
						i.setPositionX(totalSize);
						firstOffset = firstOffset + iW;

						totalSize = iW + i.getPositionX();
						doomed.add(i);

					} else {
						i.setPositionX(nX);

						// Only a cell landing exactly on the centre position counts as hit. A step
						// that jumps over it selects nothing, which is why the bounce closes the
						// exact gap.
						int X = ((contentPane.getWidth() - iW) >> 1);
						if (nX == X) {
							hitX = 1;
							selItem = i;
						}
					}
					item = item.nextSibling;

				}

				// Wrapped cells are removed and added again only after the walk, so the sibling
				// links the loop follows stay intact while it runs.
				if (doomed != null) {
					int cnt = doomed.size();
					for (int i = 0; i < cnt; i++) {
						contentPane.removeChild((Component) doomed.get(i));
						contentPane.addChild((Component) doomed.get(i));
					}
				}

			} else if (offX > 0) {

				// Moving right, the walk starts at firstChild and follows prevSibling.
				Component item = contentPane.firstChild;
				while (item != null) {
					ListItem i = (ListItem) item;
					int iW = i.getTotalWidth();
					int nX = i.getPositionX() + offX;

					// A cell whose new x passes the pane width moves to just before the strip's
					// left edge, and both edges move back by its width.
					if (offX > 0 && nX > contentPane.getWidth()) {
						i.setPositionX(firstOffset - i.getTotalWidth());
						firstOffset = firstOffset - i.getTotalWidth();

						totalSize = totalSize - i.getTotalWidth();

					} else {
						i.setPositionX(nX);


						int X = ((contentPane.getWidth() - iW) >> 1);
						if (nX == X) {
							hitX = 1;
							selItem = i;
						}
						// In this direction the cells that stay on the pane, not the wrapped ones,
						// are collected for the remove-and-add pass below.
						doomed.add(i);
					}

					item = item.prevSibling;
				}

				if (doomed != null) {
					int cnt = doomed.size();

					for (int i = 0; i < cnt; i++) {
						contentPane.removeChild((Component) doomed.get(i));
						contentPane.addChild((Component) doomed.get(i));
					}
				}

			}

			// A newly centred cell takes over the active state. Listeners hear of it only when
			// both cells have title views and their titles differ, so a copy of the same item
			// centring again fires nothing.
			if (hitX != 0 && selItem != null && selectedItem != null && selItem != selectedItem) {

				boolean sel_changed = (selItem.titleView != null
						&& selectedItem.titleView != null && !StringUtils.isEqual(
						selItem.getTitle(), selectedItem.getTitle()));

				selectedItem.setActive(false);
				selItem.setActive(true);
				selectedItem = selItem;

				if (sel_changed && (onChange != null || changeAction != null)) {
					fireChange(onChange, changeAction);
				}
			}
		}
	}
	
	
	
}
