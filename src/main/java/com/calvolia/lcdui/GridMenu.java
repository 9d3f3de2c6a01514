/*
 * A container that lays out its visible children either as one column of ItemBase rows or as a
 * grid of square TextElement cells, chosen by the columns setting. setColumns validates the count
 * and converts children between the two kinds; setSize then positions them through layoutItem, and
 * onResize fits the height to the last child. Item indices for key selection and focus moves
 * follow the chain from firstChild through prevSibling.
 */
package com.calvolia.lcdui;

import com.calvolia.config2.DisplayConfig;
import com.calvolia.net2.GridSettings;
import com.calvolia.util.StringUtils;

public class GridMenu extends Container implements GridSettings{
	
	public DateTimeField pageLayout;
	Component selectedItem;
	public int currentPage;
	/** The plugin that handles the menu's items ("plugin" attribute). */
	public String plugin;


	public GridMenu(int width, int height) {
		super(width, height, false);
		lineGap = 2;
	}
	
	@Override
	public void onResize(int flag) {
		// Height ends at the last child's bottom edge; with no children it becomes zero.
		if (lastChild != null) {
			setHeight(lastChild.getPositionY() + lastChild.getHeight());
		} else {
			setHeight(0);
		}
	}	
	
	public int offset = 0;
	public String overflowMode = "auto";

	/** The layout mode as text: "1" when the menu holds ItemBase rows. */
	public String getLayoutMode() {
		return String.valueOf(layoutMode);
	}

	@Override
	public void postShowUi() {
		for (Component e = firstChild; e != null; e = e.prevSibling) {
			e.postShowUi();
		}
	}

	@Override
	public boolean onKey(int key) {
		boolean processed = true;

		// Key codes 8 through 16 click items 0 through 8, so key 10 clicks the third item; any
		// other key is reported unhandled.
		if (key == 8) {
			selectItem(0);
		} else if (key == 9) {
			selectItem(1);
		} else if (key == 10) {
			selectItem(2);
		} else if (key == 11) {
			selectItem(3);
		} else if (key == 12) {
			selectItem(4);
		} else if (key == 13) {
			selectItem(5);
		} else if (key == 14) {
			selectItem(6);
		} else if (key == 15) {
			selectItem(7);
		} else if (key == 16) {
			selectItem(8);
		} else {
			processed = false;
		}

		return processed;
	}

	/**
	 * A negative index or one past the end returns null.
	 */
	public Component getItemAt(int idx) {
		int i = 0;
		for (Component e = firstChild ; e != null; e = e.prevSibling) {
			if (idx == i) return e;
			++i;
		}
		
		return null;
	}
	
	
	public void selectItem(int idx) {
		selectedItem  = getItemAt(idx);
		if (selectedItem != null && selectedItem.getListener() != null) {
			// The click is sent as offset 0,0 with code -5; with no item or no listener only
			// selectedItem changes.
			selectedItem.getListener().componentClick(selectedItem, 0, 0, -5);
		}
	}
	
	@Override
	public Component getNextFocus(Component fromComponent, int size) {
		Component result = null;
		
		if (fromComponent == null) {
			if (size < 0) {
				if (lastChild != null) {
					result = lastChild;
				}
			}else if (firstChild != null) {
				result = firstChild;
			}
		}else {
			// Takes |size| steps, along nextSibling when size is negative and prevSibling
			// otherwise; stepping off the end yields null.
			for (int i = 0; i < Math.abs(size) && fromComponent != null; ++i) {
				if (size < 0) {
					fromComponent = fromComponent.nextSibling;
				} else {
					fromComponent = fromComponent.prevSibling;
				}
			} 
			result = fromComponent;
		}

		return result;
	}

	
	public void setCurrentPage(int idx) {
		currentPage = idx;
	}

	@Override
	public void setSize(int flag) {
		resetLayout();
		setWidth(flag);
		// one column lays items out as rows, otherwise as a grid of cells
		if(getColumns().equals("1")){
			int width = Dimens.menu().getSize();
			int gap = width / 2;
			int kk=0;
			for(int i=0;i<children.size();i++){
				Component item = (Component)children.get(i);
				if (item instanceof ItemBase) {
					ItemBase baseItem = (ItemBase) item;
					if (baseItem.isVisible()) {
						
						// A row with no image drops the image column and its padding; one with an
						// image gets a slot the menu size wide, with half that as padding on each
						// side.
						if(baseItem.image==null && baseItem.getImageSrc()==null){
							baseItem.imageWidth=0;
							baseItem.paddingLeft=0;
							baseItem.paddingRight=0;
						}else{
							baseItem.imageWidth=width;
							baseItem.paddingLeft=gap;
							baseItem.paddingRight=gap;
						}
						baseItem.setHeight(width);
						// kk counts only visible rows, so hidden rows leave no gap: the third
						// visible row sits at twice the row height.
						baseItem.setPositionY(baseItem.getHeight()*kk);
						baseItem.setSize(flag);
						layoutItem(baseItem);
						kk++;
					}
				}
			}
		}
		else{
			int totalWidth = Math.min(Math.min(DisplayConfig.screenWidth, DisplayConfig.screenHeight), flag);
			setCurrentPage(totalWidth);
			setItemSize(totalWidth);
			columnCount = flag / itemSize;
			int index=0;
			for(int i=0;i<children.size();i++){
				Object obj = children.get(i);
				if(obj instanceof TextElement){
					TextElement ele = (TextElement) obj;
					if(ele.isVisible()){
						ele.setWidth(itemSize);
						ele.setHeight(itemSpacing);
						// Cells fill row by row and leftover width centres the grid; with flag
						// 500, itemSize 120 and so columnCount 4, the offset is 10 and index 5
						// lands at x 130, y 120.
						ele.setPositionX((flag - itemSize * columnCount) / 2 + index % columnCount * itemSize);
						ele.setPositionY(index / columnCount * itemSpacing);
						ele.setWidthOnly(itemSize);
						layoutItem(ele);
						index++;
					}
				}

			}
		}


		onResize(0);
	
	}

	public void setItemSize(int _baseLine) {
		// Cells are square; a base of 480 with columns "4" gives 120, and 4 is used when columns
		// does not parse.
		itemSpacing = itemSize = _baseLine/StringUtils.parseInt(getColumns(), 4);
	}
	
	
	public int itemSize = 0;
	public int itemSpacing = 0;
	private String columns = "4";
	public int columnCount = 4;

	@Override
	public String getColumns() {
		return columns;
	}

	@Override
	public byte setColumns(String value) {
		// Counts above 5, zero, negatives and non-numbers all become "4"; an unchanged result
		// returns -1 and leaves the children alone.
		String src = getColumns();
		try {
			columns = value;
			int columnCount = Integer.parseInt(value);
			if (columnCount > 5) {
				columns = "4";
			}else if (columnCount <= 0 ) {
				columns = "4";
			}
		}catch (Exception e) {
			columns = "4";
		}
		
		if (StringUtils.isEqual(src, getColumns())) {
			return -1;
		}
		
		// Switching to one column replaces TextElement children with ItemBase rows in place;
		// otherwise ItemBase children become TextElement cells. The first child's kind decides
		// which conversion runs.
		if ("1".endsWith(value) && this.firstChild instanceof TextElement) {
			for (int idx = 0; idx<children.size(); ++idx) {
				Element child = children.get(idx);
				if (child instanceof TextElement) {
					ItemBase newChild = ComponentBuilder.toPage((TextElement)child);
					children.set(idx, newChild);
				}
			}
		}else if (this.firstChild instanceof ItemBase) {
			for (int idx = 0; idx<children.size(); ++idx) {
				Element child = children.get(idx);
				if (child instanceof ItemBase) {
					TextElement newChild = ComponentBuilder.toItem((ItemBase)child);
					children.set(idx, newChild);
				}
			}
		}
		
		return 1;
	}
	
	public String caption = null;
	public boolean wrap = true;
}
