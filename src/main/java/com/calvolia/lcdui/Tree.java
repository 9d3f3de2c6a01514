package com.calvolia.lcdui;

/**
 * The tree tag: a box showing a tree's list (ListDisplay), optionally under its root item as a
 * heading. Its parts are laid out in a grid of columns by rows (one column by default, so the
 * heading sits above the list).
 */
public class Tree extends BackgroundStyle {

	private ListDisplay model;
	/** The heading row: the tree's root item, when it is shown. */
	public TreeItem rootItem;
	private int columns = 1;
	private int rows = 1;
	/** Built without a height (the tag gave none): the tree is as tall as its parts. */
	private boolean autoHeight;

	public Tree(int width, int height, ListDisplay model) {
		super(width, height);
		autoHeight = height <= 0;
		this.model = model;
		model.rootPanel = this;
		addItem(model);
	}

	public ListDisplay getModel() {
		return model;
	}

	/** Makes root the heading row of the tree. */
	public void setModel(TreeItem root) {
		rootItem = root;
	}

	public void setColumns(int columns) {
		this.columns = Math.max(1, columns);
	}

	public void setRows(int rows) {
		this.rows = Math.max(1, rows);
	}

	public void clearItems() {
		resetContent();
	}

	/** Adds a part (the heading or the list) and lays the parts out again. */
	public void addItem(Component part) {
		if (part != null && !containsChild(part)) {
			addChild(part);
			layout();
		}
	}

	/** A height set from the tag's attribute lays the parts out again. */
	@Override
	public void setHeight(int height) {
		super.setHeight(height);
		autoHeight = false;
		if (model != null) {
			layout();
		}
	}

	public void setSize(int width, int height) {
		setWidth(width);
		setHeight(height);
		layout();
	}

	/**
	 * After a branch opened or closed: a tree without a height of its own takes its rows' new
	 * height, and its page lays out again (ViewLock.relayout), so the components below it move.
	 */
	void fit() {
		int height = getHeight();
		if (autoHeight) {
			layout();
		}
		if (getHeight() != height) {
			ViewLock.relayout(getRootLayer(), this);
		}
	}

	/**
	 * Places the parts in grid cells, row by row; the list takes the rest of the height below a
	 * heading when there is one column; without a height of its own the list is as tall as its rows.
	 */
	private void layout() {
		int cellW = getInnerWidth() / columns;
		int cellH = getInnerHeight() / rows;
		int i = 0, y = 0;
		for (Component c = firstChild; c != null; c = c.prevSibling, i++) {
			int col = i % columns;
			c.setPositionX(col * cellW);
			if (columns == 1) {
				c.setPositionY(y);
				c.setWidth(getInnerWidth());
				if (c == model && autoHeight) {
					model.refresh();
					model.setHeight(model.getContentHeight() + model.getHeight() - model.getInnerHeight());
				} else if (c == model) {
					model.setHeight(Math.max(0, getInnerHeight() - y));
				}
				y += c.getHeight();
			} else {
				c.setPositionY((i / columns) * cellH);
				c.setWidth(cellW);
				c.setHeight(cellH);
			}
		}
		if (autoHeight && columns == 1) {
			super.setHeight(y + getHeight() - getInnerHeight());
		}
		model.refresh();
	}
}
