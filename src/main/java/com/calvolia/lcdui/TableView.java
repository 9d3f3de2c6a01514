/*
 * Loads rows from the text of a "table" element and lays them out as a grid. Each line is split on
 * "|", every row takes the fixed cellSize height, and each column takes the widest preferred width
 * in it. computeSize pads with rows and one filler column until the viewport is filled.
 * layoutCells then positions every cell and creates empty ones for the padding. rowCount and
 * columnCount record the data's extent so that rebuild can strip the padding again after a
 * viewport change. Key moves change selectedRow and selectedCol and scroll either the parent
 * Paragraph or this view's own scrollX for over-wide cells.
 */
package com.calvolia.lcdui;

import com.calvolia.adapter.ui.GraphicsHelper;
import com.calvolia.adapter.ui.androidLayout.DHLayoutManager;
import com.calvolia.adapter.ui.androidLayout.PageSwitcher;
import com.calvolia.config2.DisplayConfig;
import com.calvolia.config2.Strings;
import com.calvolia.util.DomUtils;
import com.calvolia.util.StringUtils;
import java.util.ArrayList;

/**
 * Grid of text cells built on a background thread. Column widths and row heights are kept as
 * decimal strings and read back through parseInt; cells are indexed as cells.get(row).get(col).
 */
public class TableView extends BackgroundStyle implements Runnable {
	/**
	 * One entry per column, grown by parseCell and by the filler column in computeSize; an index
	 * here matches the inner index of cells.
	 */
	private ArrayList<String> colWidths = new ArrayList<String>();
	private ArrayList<String> rowHeights = new ArrayList<String>();
	/**
	 * Height of every parsed row and every padding row.
	 */
	public int cellSize = DisplayConfig.titleBarHeight+DisplayConfig.scale*2;
	public int selectedCol = 0;
	public int selectedRow = 0;
	public BorderedTextItem focusCell;

	/**
	 * Null before loading, after a failed build and after dispose.
	 */
	private ArrayList<ArrayList<BorderedTextItem>> cells = null;
	public String title = Strings.defaultTitle;
	private org.kxml2.kdom.Element tableData = null;
	boolean dirty = false;
	boolean editable = false;
	/**
	 * Kept at these defaults when the attribute is missing or not a number, because loadTable
	 * swallows the parse error.
	 */
	int freezeRows = 1;
	int freezeCols = 0;
	int offsetX = 0;
	int headerOffset = DisplayConfig.canvasHeight - 25;
	boolean dataLoaded = false;
	Paragraph parentPanel = null;
	int viewportWidth = 0;
	int viewportHeight = 0;
	int pendingCount = 0;
	int extraCount = 0;
	boolean busy = false;

	public TableView(int x, int y, int width, int height, boolean editable,
			Paragraph panel) {
		super(width, height);
		this.parentPanel = panel;
		this.viewportWidth = width;
		this.viewportHeight = height;
	}

	/**
	 * Keeps only the "table" child and passes this Runnable to runAsync; run() does the building.
	 */
	public void startLoad(Object tableData) {
		this.tableData = DomUtils.findChild(tableData, "table");
		StringUtils.runAsync(this);
	}

	@Override
	public void run() {
		// dataLoaded is set only after buildFromData returns, so a build that throws leaves
		// paintGrid drawing just the background and frame.
		try {
			StringUtils.yieldThread();
			buildFromData(tableData);
			dataLoaded = true;
			resetSelection();
			TouchGuard.repaint();
		} catch (Throwable t) {
			t.printStackTrace();
			this.cells = null;
			System.gc();
		}
	}

	private void buildFromData(Object tableData) {
		cells = new ArrayList<ArrayList<BorderedTextItem>>();
		// With no rows, computeSize alone fills the viewport with empty padding cells; the other
		// branch lays out and notifies inside loadTable.
		if (tableData == null
				|| (tableData != null && DomUtils.getChildCount(tableData) < 1)) {
			computeSize();
			layoutCells();
			notifyLayout();
		} else {
			loadTable( tableData);
			StringUtils.yieldThread();
		}
	}

	/**
	 * Walks cumulative widths: for widths 40, 60, 50 and x = 70, the total first exceeds x at 100,
	 * so column 1 is chosen. An x past the last column leaves selectedCol unchanged; rows work the
	 * same way.
	 */
	public void selectAt(int x, int y) {
		int totalWidth = 0;
		int width = 0;
		for (int i = 0; i < colWidths.size(); i++) {
			width = toInt(colWidths.get(i));
			totalWidth += width;
			if (x < totalWidth) {
				selectedCol = i;
				break;
			}
		}
		int totalRowHeight = 0;
		int heightVal = 0;
		for (int j = 0; j < rowHeights.size(); j++) {
			heightVal = toInt(rowHeights.get(j));
			totalRowHeight += heightVal;
			if (y < totalRowHeight) {
				selectedRow = j;
				break;
			}
		}
		selectCell(selectedCol, selectedRow);

	}

	@Override
	public void onClick(int x, int y) {
		// A negative y keeps the old selection, but the view still takes focus.
		if (y >= 0) {
			selectAt(x, y);
		}
		setFocused(true);
	}

	@Override
	public void onDrag(int x, int y) {

	}

	@Override
	public void paint(Object g) {
		paintGrid(g);
		
	}

	public void paintGrid(Object g) {
		int startX = this.getAbsoluteX();
		int startY = this.getAbsoluteY();
		GraphicsHelper.setColor(g, 0xffffff,cache);
		
		GraphicsHelper.fillRect(g,  startX, startY,
				this.width, this.height,  cache);
		GraphicsHelper.clipRect(g, startX, startY,
				this.width, this.height);
		if (dataLoaded) {
			paintCells(g, startX, startY);
		}
		GraphicsHelper.restoreClip(g);
		GraphicsHelper.setColor(g, ColorPalette.LINE_COLOR,cache);
		GraphicsHelper.drawRect(g, startX, startY,
				this.width, this.height, cache);
	}

	private void paintCells(Object g, int startX, int startY) {
		int bFlag;
		// The focused cell's column band spans the full height and its row band the full width,
		// painted before the cells so the cells draw over them.
		if(this.focusCell!=null){
			GraphicsHelper.setColor(g, ColorPalette.HIGHLIGHT_COLOR, cache);
			GraphicsHelper.fillRect(g, startX + this.focusCell.posX, startY, focusCell.itemWidth, height, cache);
			GraphicsHelper.fillRect(g, startX, startY+focusCell.posY, width, focusCell.itemHeight, cache);
		}
		int rowCount =cells.size();
		for (int row = 0; row < rowCount; row++) {
			int colCount = cells.get(row).size();
			for (int col = 0; col < colCount; col++) {
				BorderedTextItem cell = cells.get(row).get(col);
				cell.paint(g, startX, startY);
				// a cell missing its right or bottom border hides the shared border of its neighbour
				bFlag = cell.nextBorderFlags();
				// A flag of 15 needs no masking. If bit 2 is clear, the next cell in the row is
				// masked with 7; otherwise, if bit 1 is clear, the cell below is masked with 11.
				// Each branch continues, so one neighbour at most is masked per cell.
				if(bFlag==15){
					continue;					
				} 
				if((bFlag&2)!=2){
					if(col<colCount-1){
						cells.get(row).get(col + 1).maskBorderFlags(7);
					}
					continue;					
				}
				if((bFlag&1)!=1){
					if(row<rowCount-1){
						cells.get(row + 1).get(col).maskBorderFlags(11);
					}
					continue;			
				}
			}
		}
	}

	/**
	 * Iterates rowHeights and colWidths rather than cells, so padding rows and the filler column
	 * get cells too. A get past a row's end throws and a blank cell is appended. A missing row
	 * throws on add, and a new row is appended; that works because rows are visited in order, so
	 * the new row lands at index row.
	 */
	public void layoutCells() {
		int w = 0;
		int h = 0;
		int posY = 0;
		int posX = 0;
		for (int row = 0; row < rowHeights.size(); row++) {
			h = toInt(rowHeights.get(row));
			posX = 0;
			for (int col = 0; col < colWidths.size(); col++) {
				w = toInt(colWidths.get(col));
				BorderedTextItem cell;
				try {
					cell = cells.get(row).get(col);
				} catch (Exception e) {
					cell = null;
				}
				if (cell == null) {
					cell = new BorderedTextItem("");
					try {
						cells.get(row).add(cell);
					} catch (Exception e1) {
						cells.add(new ArrayList<BorderedTextItem>());
						cells.get(row).add(cell);
					}
					// Same meaning as in parseCell: offsetX is the row index and offsetY the
					// column index.
					cell.offsetX = row;
					cell.offsetY = col;
				}
				cell.itemWidth = w;
				cell.itemHeight = h;
				cell.posX = posX;
				cell.posY = posY;
				posX += w;
			}
			posY += h;
		}
	}

	/**
	 * A null gives 0; a string that is not a decimal number throws NumberFormatException.
	 */
	public int toInt(Object ms) {
		if (ms == null) {
			return 0;
		}
		return Integer.parseInt((String) ms);
	}

	/**
	 * A blank line returns null and adds no row height; any other line adds exactly one cellSize
	 * entry before its cells are parsed.
	 */
	public ArrayList<BorderedTextItem> parseRow(String rowLine, int offsetX) {
		ArrayList<BorderedTextItem> row = new ArrayList<BorderedTextItem>();

		String[] cells = null;

		if (rowLine == null || rowLine.equals("")) {
			row = null;

		} else {
			rowHeights.add(cellSize + "");
			cells = StringUtils.split(rowLine, "|");
			for (int i = 0; cells != null & i < cells.length; i++) {
				row.add(parseCell(cells[i], offsetX, i));
			}
		}
		return row;
	}

	/**
	 * Widens the column to the largest preferred width seen. If column 1 first holds 30 and a
	 * later row's cell needs 45, the entry becomes "45". The add branch assumes cells arrive in
	 * column order, so a new column is always appended at index offsetY.
	 */
	public BorderedTextItem parseCell(String content, int offsetX, int offsetY) {
		BorderedTextItem cellItem = null;
		if (content == null) {
			return null;
		} else {
			cellItem = new BorderedTextItem(content);
		}
		cellItem.setItemHeight(cellSize);
		cellItem.offsetX = offsetX;
		cellItem.offsetY = offsetY;
		int contentWidth = cellItem.getPreferredWidth();

		if (colWidths.size() < offsetY + 1) {
			colWidths.add(contentWidth + "");
		} else if (contentWidth > toInt(colWidths.get(offsetY))) {
			colWidths.set(offsetY, contentWidth + "");
		}
		return cellItem;
	}

	private void loadTable(Object tableObj) {
		if (tableObj == null) {
			return;
		}
		if (cells == null) {
			cells = new ArrayList<ArrayList<BorderedTextItem>>();
		} else {
			cells.clear();
		}
		String s2_cells[] = null;
		String s = null;
		try {
			this.freezeRows = Integer.parseInt(DomUtils.getAttribute(tableObj, "freezeRows"));
		} catch (Exception e) {
		}
		try {
			this.freezeCols = Integer.parseInt(DomUtils.getAttribute(tableObj, "freezeCols"));
		} catch (Exception e) {
		}
		// Every child is visited, but only text children are read.
		int numLines = DomUtils.getChildCount(tableObj);
		for (int i = 0; i < numLines; i++) {
			Object tex = DomUtils.getChild(tableObj, i);
			if (DomUtils.isText(tex)) {
				s = StringUtils.toText(DomUtils.getText(tex));
				// drop the line break that follows the opening tag
				if (i == 0) {
					if (s.startsWith("\r\n")) {
						s = s.substring(2);
					}
					if (s.startsWith("\n")) {
						s = s.substring(1);
					}
				}
				// s2_cells is overwritten on each pass, so only the last non-blank text child
				// supplies rows. The XML parser turns "\r\n" into "\n", so lines are split on "\n".
				if (!s.trim().equals("")) {
					s2_cells = StringUtils.split(s, "\n");
				}
			}
		}
		// Releases the parsed element once its text has been taken.
		tableData = null;
		for (int k = 0; s2_cells != null && k < s2_cells.length; k++) {
			ArrayList<BorderedTextItem> row = parseRow(s2_cells[k], k);
			// Each line is released as soon as its row is built.
			s2_cells[k] = null;
			// columnCount follows the widest row parsed, and rowCount counts every line.
			if (row != null) {
				columnCount = Math.max(columnCount, row.size());
				cells.add(row);
			}
			rowCount++;
		}
		// Sizes and pads first, so notifyLayout hands the parent the final width.
		computeSize();
		notifyLayout();
		TouchGuard.repaint();
	}

	public void resetSelection() {
		selectCell(0, 0);
	}

	/**
	 * Clears the old cell's flag first. An index outside cells leaves focusCell pointing at the
	 * old, now deselected, cell.
	 */
	public void selectCell(int col, int row) {
		if (focusCell != null) {
			focusCell.selected = false;
		}
		try {
			focusCell = cells.get(row).get(col);
			focusCell.selected = true;
		} catch (Exception e) {
		}
	}

	@Override
	public boolean canMoveUp() {
		// Direction 3 moves to the previous column, so this steps left across columns.
		return moveCursor((byte) 3);
	}

	@Override
	public boolean canMoveDown() {
		return moveCursor((byte) 4);
	}

	@Override
	public boolean canMoveLeft() {
		boolean result = true;
		// Direction 1 only adjusts vertical scroll; the row itself is moved here, then clamped and
		// selected.
		if (moveCursor((byte) 1)) {
			selectedRow--;
			this.clampSelection();
			this.selectCell(this.selectedCol, this.selectedRow);
		} else {
			parentPanel.scrollY += DisplayConfig.listGap;
			if (parentPanel.scrollY > 0) {
				parentPanel.scrollY = 0;
			}
			result = false;
		}
		return result;
	}

	public void updateScroll(boolean vertical) {
		// Horizontal alignment needs a horizontal bar; vertical alignment checks for its bar
		// inside alignVertical.
		if (parentPanel != null && parentPanel.hScrollBar != null && !vertical) {
			alignHorizontal();
		}
		if (vertical) {
			alignVertical();
		}
	}

	@Override
	public boolean canMoveRight() {
		boolean result = true;
		// Direction 2 scrolls for the current row; the next row is then selected and aligned into
		// view.
		if (moveCursor((byte) 2)) {
			selectedRow++;
			this.clampSelection();
			this.selectCell(this.selectedCol, this.selectedRow);
			updateScroll(true);
		} else {
			parentPanel.scrollY -= DisplayConfig.listGap;
			if (parentPanel.scrollY + this.height < this.viewportHeight) {
				parentPanel.scrollY = this.viewportHeight - this.height;
			}
			parentPanel.vScrollBar.onScroll( parentPanel.scrollY);
			result = false;
		}
		return result;
	}

	// returns false when the move only scrolled a wide cell instead of changing the selection
	public boolean moveCursor(byte direction) {
		boolean result = false;
		if (focusCell == null) {
			result = true;
		} else if (parentPanel != null) {
			result = true;
			int top = 0;
			int currentHeight = 0;
			int offsetY = 0;
			// The row loop in cases 1 and 2 finds the selected row's height. For rows of 30 and
			// selectedRow 2, top is 60 after row 1, and row 2 ends at 90, so currentHeight is 30.
			switch (direction) {
			case 1:
				if (parentPanel != null && parentPanel.vScrollBar != null) {
					for (int row = 0; row <= selectedRow; row++) {
						offsetY += toInt(rowHeights.get(row));
						if (row == selectedRow - 1) {
							top = offsetY;
						}
						if (row == selectedRow) {
							currentHeight = offsetY - top;
							offsetY = top;
						}
					}
					// The space of one row above the focus must stay visible. With posY 90, a
					// height of 30 and scrollY -80: 90 - 30 - 80 = -20, so scrollY becomes 30 - 90
					// = -60, then is clamped to at most 0.
					if (focusCell.posY - currentHeight + parentPanel.scrollY < 0) {
						parentPanel.scrollY = currentHeight - focusCell.posY;
					}
					if (parentPanel.scrollY > 0) {
						parentPanel.scrollY = 0;
					}
					parentPanel.vScrollBar.onScroll(parentPanel.scrollY);
				}

				break;
			case 2:
				if (parentPanel != null && parentPanel.vScrollBar != null) {
					for (int row = 0; row <= selectedRow; row++) {
						offsetY += toInt(rowHeights.get(row));
						if (row == selectedRow - 1) {
							top = offsetY;
						}
						if (row == selectedRow) {
							currentHeight = offsetY - top;
							offsetY = top;
						}
					}
					// If the focused row's bottom falls below the visible height, scrollY is set
					// so that bottom sits at the visible edge.
					if (focusCell.posY + currentHeight + parentPanel.scrollY > parentPanel
							.getVisibleHeight()) {
						parentPanel.scrollY = parentPanel.getVisibleHeight() - (currentHeight + focusCell.posY);
					}
					parentPanel.vScrollBar.onScroll( parentPanel.scrollY);
				}
				break;
			case 3:
				// A cell wider than the viewport is scrolled in listGap steps toward 0 before the
				// selection may leave it; false reports that only scrolling happened.
				if (focusCell.itemWidth > this.viewportWidth
						&& this.scrollX + focusCell.posX < getLeftInset()) {
					this.scrollX += DisplayConfig.listGap;
					if (this.scrollX > 0) {
						this.scrollX = 0;
					}
					result = false;
				} else {
					selectedCol--;
					clampSelection();
					this.selectCell(this.selectedCol, this.selectedRow);
					if (focusCell.itemWidth > this.viewportWidth) {
						this.scrollX = getLeftInset() + this.viewportWidth
								- (focusCell.posX + focusCell.itemWidth);
						parentPanel.hScrollBar
								.update(-parentPanel.scrollX, this.width);
					} else if (parentPanel.hScrollBar != null
							&& focusCell.posX - parentPanel.scrollX < 0) {
						parentPanel.scrollX = focusCell.posX;
						parentPanel.hScrollBar
								.update(parentPanel.scrollX, this.width);
					}
				}
				break;
			case 4:
				// Mirrors case 3 for the right edge: scrollX stops at viewportWidth minus width,
				// so the table's right edge never goes past the viewport.
				if (focusCell.itemWidth > this.viewportWidth
						&& this.scrollX + focusCell.posX + focusCell.itemWidth >= getLeftInset()
								+ this.viewportWidth) {
					this.scrollX -= DisplayConfig.listGap;
					if (this.scrollX + width < this.viewportWidth) {
						this.scrollX = this.viewportWidth - width;
					}
					parentPanel.hScrollBar.update(-this.scrollX, this.width);
					result = false;
				} else {
					selectedCol++;
					clampSelection();
					this.selectCell(this.selectedCol, this.selectedRow);
					if (focusCell.itemWidth > this.viewportWidth) {
						this.scrollX = getLeftInset()
								- focusCell.posX;
						parentPanel.hScrollBar
								.update(-this.scrollX, this.width);
					} else if (parentPanel.hScrollBar != null) {
						if (focusCell.posX + focusCell.itemWidth + scrollX > parentPanel.scrollX
								+ this.viewportWidth) {
							parentPanel.scrollX = focusCell.posX
									+ focusCell.itemWidth - this.viewportWidth;
							parentPanel.hScrollBar
									.update(parentPanel.scrollX, this.width);
						}
					}
				}
				break;
			}
		}
		return result;
	}

	/**
	 * Uses the same row-height loop as moveCursor, then scrolls just enough to show the whole
	 * focused row: either its top at 0 or its bottom at the visible height.
	 */
	public void alignVertical() {
		// put current selected cell to view
		if (parentPanel != null && parentPanel.vScrollBar != null) {
			int top = 0;
			int currentHeight = 0;
			int offsetY = 0;
			for (int row = 0; row <= selectedRow; row++) {
				offsetY += toInt(rowHeights.get(row));
				if (row == selectedRow - 1) {
					top = offsetY;
				}
				if (row == selectedRow) {
					currentHeight = offsetY - top;
					offsetY = top;
				}
			}

			if (focusCell.posY + parentPanel.scrollY < 0) {
				parentPanel.scrollY = -focusCell.posY;
			} else if (focusCell.posY + currentHeight + parentPanel.scrollY > parentPanel
					.getVisibleHeight()) {
				parentPanel.scrollY = parentPanel.getVisibleHeight() - focusCell.posY - currentHeight;
			}
			parentPanel.vScrollBar.onScroll(parentPanel.scrollY);
		}

	}

	public void alignHorizontal() {
		if (parentPanel == null || focusCell == null) {
			return;
		}
		if (parentPanel.hScrollBar != null) {
			// put current selected cell to view
			if (focusCell.itemWidth >= this.viewportWidth) {
				// A cell at least as wide as the viewport is aligned to its left edge.
				parentPanel.scrollX = 0 - focusCell.posX;
			} else if (focusCell.posX + scrollX < 0) {
				parentPanel.scrollX = 0 - focusCell.posX;
			} else if (focusCell.posX + scrollX + focusCell.itemWidth > 0
					+ this.viewportWidth) {
				parentPanel.scrollX = 0 + this.viewportWidth
						- focusCell.posX - focusCell.itemWidth;
			}

			parentPanel.hScrollBar.update(-scrollX, this.width);
		}

	}

	@Override
	public void onScroll(int scrollY) {

	}

	@Override
	public boolean onKey(int keyCode) {
		// SOFT_KEY_LEFT goes to the next column, -3 to the previous column, -2 to the next row and
		// -1 to the previous row; any other key is reported as not handled.
		if (keyCode == SOFT_KEY_LEFT) {
			canMoveDown();
		} else if (keyCode == -2) {
			canMoveRight();
		} else if (keyCode == -3) {
			canMoveUp();
		} else if (keyCode == -1) {
			canMoveLeft();
		} else {
			return false;
		}
		return true;
	}

	@Override
	public boolean isFocusable() {
		return true;
	}

	/**
	 * Bounds come from colWidths and rowHeights, which include padding, so the selection can land
	 * on filler cells.
	 */
	public void clampSelection() {
		if (selectedCol < 0) {
			selectedCol = 0;
		} else if (selectedCol >= colWidths.size()) {
			selectedCol = colWidths.size() - 1;
		}
		if (selectedRow < 0) {
			selectedRow = 0;
		} else if (selectedRow >= rowHeights.size()) {
			selectedRow = rowHeights.size() - 1;
		}
	}

	/**
	 * Sums the first colIdx widths, capped at the list size; for widths 40, 60, 50,
	 * columnOffset(2) is 100, and any index past the end gives 150.
	 */
	public int columnOffset(int colIdx) {
		int offset = 0;
		if (colWidths != null) {
			int count = Math.min(colIdx, colWidths.size());
			for (int i = 0; i < count; i++) {
				offset += toInt(colWidths.get(i));
			}
		}
		return offset;
	}

	public int rowOffset(int rowIdx) {
		int offset = 0;
		if (rowHeights != null) {
			int count = Math.min(rowIdx, rowHeights.size());
			for (int i = 0; i < count; i++) {
				offset += toInt(rowHeights.get(i));
			}
		}
		return offset;
	}

	public void onLayout() {

	}

	/**
	 * After dispose the lists are null; columnOffset and rowOffset then return 0.
	 */
	@Override
	public void dispose() {
		super.dispose();
		onLayout();
		parentPanel = null;
		colWidths = null;
		rowHeights = null;
		cells = null;
	}

	// pads rows and a last column so the table fills the viewport
	private void computeSize() {
		height = rowOffset(rowCount);
		width = columnOffset(columnCount);
		if (height < viewportHeight) {
			int h = viewportHeight - this.height;
			int i = h % cellSize == 0 ? h / cellSize : h / cellSize + 1;
			for (int j = 0; j < i; j++) {
				rowHeights.add(cellSize + "");
			}
			height = rowOffset(rowHeights.size());
		}
		if (width < viewportWidth) {
			int s = viewportWidth - width;
			colWidths.add(s + "");
			width = columnOffset(colWidths.size());
		}
		layoutCells();
	}

	/**
	 * Sets the parent's layout width, adds this view to it and relays it out. It shows the scroll
	 * bars when either exists, then lays out and shows the enclosing screen; container.container
	 * must therefore be a Screen.
	 */
	private void notifyLayout() {
		if (parentPanel != null) {
			parentPanel.setLayoutMode(this.width);
			parentPanel.addChild( this);
			parentPanel.relayout();

		}
		if (parentPanel != null && (parentPanel.hScrollBar != null || parentPanel.vScrollBar != null)) {
			parentPanel.showScrollBars(true);
		}
		DHLayoutManager.getInstance().layoutComponent(container.container);
		PageSwitcher.getInstance().setCurrentPage((Screen)container.container);
	}
	/**
	 * Data extent set by loadTable; rowCount counts blank lines too, while columnCount follows the
	 * widest row.
	 */
	int columnCount = 0;
	int rowCount = 0;

	/**
	 * Removes padding entries beyond the data counts before computeSize pads again for the new
	 * viewport. Both scroll bars are nulled so that updateScrollBars rebuilds them for the new
	 * content size.
	 */
	void rebuild() {
		if (rowHeights != null) {
			for (int i = rowHeights.size()-1; i >=rowCount; i--) {
				rowHeights.remove(i);
			}
		}
		if (colWidths != null) {
			for (int i = colWidths.size()-1; i >=columnCount; i--) {
				colWidths.remove(i);
			}
		}		

		computeSize();
		if (parentPanel != null) {
			parentPanel.hScrollBar = null;
			parentPanel.vScrollBar = null;
			parentPanel.setLayoutMode(width);
			parentPanel.contentHeight = height;
			parentPanel.relayout();
			parentPanel.updateScrollBars();
		}
	}

}
