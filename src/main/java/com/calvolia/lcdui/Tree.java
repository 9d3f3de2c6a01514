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

	public Tree(int width, int height, ListDisplay model) {
		super(width, height);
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
	 * Places the parts in grid cells, row by row; the list takes the rest of the height below a
	 * heading when there is one column.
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
				if (c == model) {
					model.setHeight(Math.max(0, getInnerHeight() - y));
				}
				y += c.getHeight();
			} else {
				c.setPositionY((i / columns) * cellH);
				c.setWidth(cellW);
				c.setHeight(cellH);
			}
		}
		model.refresh();
	}
}
