package com.calvolia.lcdui;

import com.calvolia.request.HttpRequest2;
import com.calvolia.request.RequestFactory;
import com.calvolia.settings.AppSettings;
import com.calvolia.util.StringUtils;

import java.util.ArrayList;

/**
 * The model and view of a tree: its root item (not shown) and the items below it, listed one
 * row each, top to bottom, indented by depth. A branch shows its children while it is open
 * (TreeItem.toggle); branches above expandLevel start open. Items are picked singly, or checked
 * several at once when the tree is checkable (expandAll); the submitted value lists the picked
 * items' values.
 */
public class ListDisplay extends Container {

	private TreeItem root;
	/** Several items may be picked (a "checkbox" tree). */
	public boolean multiSelect;
	/** Checkable: items carry a check box and checks pass down to children and up to parents. */
	public boolean expandAll;
	/** Picked branches are submitted too, not only leaves. */
	private boolean submitAll = true;
	/** Depth below which branches start open. */
	public int expandLevel = 2;
	/** The item with the focus, and the item last picked. */
	public TreeItem focusedItem;
	public TreeItem selectedItem;
	/** "combotree" for the tree of a combo box. */
	public String type;
	/** The tree component that shows this list. */
	public Tree rootPanel;
	/** Narrowest width of a row. */
	public int minWidth;
	/** Shown over the rows while they do not fit: bars along the bottom and the right edge. */
	public Component horizontalScrollBar, verticalScrollBar;
	/** The spinner drawn in a placeholder row (one whose altLabel is LABEL_PLACEHOLDER). */
	public ContentView view = new ContentView(true);
	private boolean wrapping = true;

	public ListDisplay(int width, int height, Screen screen) {
		super(width, height);
		owner = screen;
	}

	public TreeItem getRoot() {
		return root;
	}

	/** The top-level items (the root's children), or null without a root. */
	public ArrayList<TreeItem> getItems() {
		return root != null ? root.getChildren() : null;
	}

	/** Makes items the top-level items and lists the tree again. */
	public void setItems(ArrayList<TreeItem> items) {
		if (root != null && items != root.getChildren()) {
			root.getChildren().clear();
			for (int i = 0; items != null && i < items.size(); i++) {
				root.addChild(items.get(i));
			}
		}
		refresh();
	}

	/** Takes the tree of root without listing it (the model of a hidden field). */
	public void attachTo(TreeItem root) {
		this.root = root;
		root.attach(this);
	}

	/** Takes the tree of root, opens it down to expandLevel and lists it. */
	public void setRoot(TreeItem root) {
		attachTo(root);
		openTo(root);
		refresh();
	}

	private void openTo(TreeItem item) {
		item.setOpened(item.getDepth() < expandLevel && !isRemote(item));
		for (int i = 0; i < item.getChildCount(); i++) {
			openTo(item.getChild(i));
		}
	}

	public void setCheckable(boolean checkable) {
		expandAll = checkable;
	}

	public void setSubmitAll(boolean submitAll) {
		this.submitAll = submitAll;
	}

	public void setWrapping(boolean wrapping) {
		this.wrapping = wrapping;
	}

	public void setShowBorder(boolean show) {
		borderTop = borderBottom = borderLeft = borderRight = show ? 1 : 0;
	}

	public TreeItem getFocusedItem() {
		return focusedItem;
	}

	public void setFocusedItem(TreeItem item) {
		focusedItem = item;
		refresh();
	}

	/** A branch whose children are on the server: it has a childurl (description) and no child items yet. */
	private static boolean isRemote(TreeItem item) {
		return item.getChildCount() == 0 && !StringUtils.isEmpty(item.description);
	}

	/**
	 * Shows item's children from the next refresh. A remote branch first asks its childurl for them
	 * (a tree-node request that item receives; TreeItem.processReceiveOver opens it again with the
	 * answer), then the answer's treeitems become its children.
	 */
	public void expand(TreeItem item) {
		item.setOpened(true);
		if (isRemote(item)) {
			if (item.payload == null) {
				HttpRequest2 request = RequestFactory.createHttpRequest(AppSettings.extraInfo);
				request.setUrl(item.description);
				request.payload = "treenode";
				request.listener = item;
				UiManager.getInstance().processLink(request);
			} else {
				item.setChildren(ComponentBuilder.parseTreeItems(item, this, item.payload, multiSelect, item.isSelected3(), cache));
				refresh();
			}
		}
		if (rootPanel != null) {
			rootPanel.fit();
		}
	}

	public void collapse(TreeItem item) {
		item.setOpened(false);
		if (rootPanel != null) {
			rootPanel.fit();
		}
	}

	/** Adds a row item under the root, or a row of its own for any other component. */
	public void addItem(Component c) {
		if (c instanceof TreeItem && root != null && c != root) {
			root.addChild((TreeItem) c);
			refresh();
		} else {
			append(c);
		}
	}

	public void remove(Component c) {
		removeChild(c);
		refresh();
	}

	/** A layout pass lists the rows again. */
	@Override
	public void relayout() {
		refresh();
	}

	/** Lists the root's open subtree again, one row per item. */
	public void refresh() {
		resetContent();
		int[] bounds = { 0, 0 };
		if (headerItem != null) {
			place(headerItem, bounds);
		}
		for (int i = 0; root != null && i < root.getChildCount(); i++) {
			list(root.getChild(i), bounds);
		}
		if (footerItem != null) {
			place(footerItem, bounds);
		}
		contentWidth = bounds[0];
		contentHeight = bounds[1];
		TouchGuard.invalidate(this);
	}

	private void list(TreeItem item, int[] bounds) {
		item.setVisible(true);
		place(item, bounds);
		if (item.isOpened()) {
			for (int i = 0; i < item.getChildCount(); i++) {
				list(item.getChild(i), bounds);
			}
		}
	}

	private void place(Component row, int[] bounds) {
		if (row instanceof TreeItem) {
			((TreeItem) row).layoutWidth(0);
		}
		row.setPositionX(0);
		row.setPositionY(bounds[1]);
		row.setWidth(wrapping ? Math.max(getInnerWidth(), minWidth) : Math.max(rowWidth(row), minWidth));
		append(row);
		bounds[0] = Math.max(bounds[0], Math.max(rowWidth(row), row.getWidth()));
		bounds[1] += row.getHeight();
	}

	private static int rowWidth(Component row) {
		return row instanceof TreeItem ? ((TreeItem) row).getPreferredWidth() : row.getWidth();
	}

	/** The width the widest open row needs. */
	public int computeMinWidth() {
		return layoutBounds(root, new int[2], 0, 0)[0];
	}

	/**
	 * Adds the size of item's open subtree to bounds ({width, height}): the widest row and the
	 * rows' total height, each row padding taller; level counts the depth reached.
	 */
	public int[] layoutBounds(TreeItem item, int[] bounds, int padding, int level) {
		for (int i = 0; item != null && i < item.getChildCount(); i++) {
			TreeItem child = item.getChild(i);
			child.layoutWidth(0);
			bounds[0] = Math.max(bounds[0], child.getPreferredWidth());
			bounds[1] += child.getHeight() + padding;
			if (child.isOpened()) {
				layoutBounds(child, bounds, padding, level + 1);
			}
		}
		return bounds;
	}

	public int getViewWidth() {
		return getInnerWidth();
	}

	public int getScrollX() {
		return offsetX;
	}

	public int getContentWidth() {
		return contentWidth;
	}

	public int getContentHeight() {
		return contentHeight;
	}

	/** Picks item alone (a combo box's tree); the change runs the onchange action. */
	public void selectItem(TreeItem item, Object arg) {
		if (selectedItem != null && selectedItem != item) {
			selectedItem.applySelection(false, false, false);
		}
		item.applySelection(true, false, false);
		selectedItem = item;
		focusedItem = item;
		notifySelection(item);
	}

	/** The page told when the picked item changes (a tree screen); null for none. */
	private SelectionListener selectionListener;

	public void addSelectionListener(SelectionListener listener) {
		selectionListener = listener;
	}

	/** The picked item changed. */
	public void notifySelection(TreeItem item) {
		selectedItem = item;
		performAction(null, onChange);
		if (selectionListener != null) {
			selectionListener.onSelectionChanged(item);
		}
		TouchGuard.invalidate(this);
	}

	/** The picked items: all checked ones of a checkable tree, else the one picked. */
	public ArrayList<TreeItem> getSelection() {
		if (root == null) {
			return new ArrayList<TreeItem>();
		}
		if (multiSelect || expandAll) {
			ArrayList<TreeItem> all = root.collectSelected(root, true);
			if (!submitAll) {
				for (int i = all.size() - 1; i >= 0; i--) {
					if (all.get(i).hasChildren()) {
						all.remove(i);
					}
				}
			}
			return all;
		}
		ArrayList<TreeItem> one = new ArrayList<TreeItem>();
		TreeItem picked = TreeItem.findFirstSelected(root);
		if (picked != null) {
			one.add(picked);
		}
		return one;
	}

	private String join(boolean titles) {
		StringBuffer sb = new StringBuffer();
		ArrayList<TreeItem> picked = getSelection();
		for (int i = 0; i < picked.size(); i++) {
			Object v = titles ? picked.get(i).getTitle() : picked.get(i).value;
			sb.append(i > 0 ? "," : "").append(v == null ? picked.get(i).getTitle() : v);
		}
		return sb.toString();
	}

	/** The values of the picked items, comma separated, as the form submits them. */
	public String getRawValue() {
		return join(false);
	}

	/** The titles of the picked items, comma separated, as the field shows them. */
	public Object getDisplayText() {
		return join(true);
	}

	/** Keeps the current picks as the ones to come back to. */
	public void commitSelection() {
		if (root != null) {
			TreeItem.syncSelection(root, true);
		}
	}

	/** Goes back to the picks last kept. */
	public void restoreText() {
		if (root != null) {
			TreeItem.syncSelection(root, false);
		}
		TouchGuard.invalidate(this);
	}

	public void clearSelection() {
		if (root != null) {
			root.applySelection(false, true, false);
		}
		selectedItem = null;
		TouchGuard.invalidate(this);
	}

	/** A form reset: every item goes back to its selected attribute. Returns whether it did. */
	public boolean resetValue(boolean reset, Object page) {
		if (!reset || root == null) {
			return false;
		}
		TreeItem.refreshTree(root);
		selectedItem = TreeItem.findFirstSelected(root);
		TouchGuard.invalidate(this);
		return true;
	}

	/** Scroll bars over the rows while they do not fit. */
	@Override
	public void paintOverlay(Object g) {
		int h = getInnerHeight(), w = getInnerWidth();
		if (!scrollable) {
			return;
		}
		if (contentHeight > h && h > 0) {
			verticalScrollBar = bar(verticalScrollBar, w - 2 * com.calvolia.config2.DisplayConfig.scale,
					offsetY * h / contentHeight, 2 * com.calvolia.config2.DisplayConfig.scale, h * h / contentHeight);
			verticalScrollBar.paint(g);
		}
		if (contentWidth > w && w > 0) {
			horizontalScrollBar = bar(horizontalScrollBar, offsetX * w / contentWidth,
					h - 2 * com.calvolia.config2.DisplayConfig.scale, w * w / contentWidth, 2 * com.calvolia.config2.DisplayConfig.scale);
			horizontalScrollBar.paint(g);
		}
	}

	private Component bar(Component bar, int x, int y, int w, int h) {
		if (bar == null) {
			bar = new Divider();
			bar.container = this;
		}
		bar.setPositionX(x + offsetX);
		bar.setPositionY(y + offsetY);
		bar.setWidth(w);
		bar.setHeight(h);
		return bar;
	}
}
