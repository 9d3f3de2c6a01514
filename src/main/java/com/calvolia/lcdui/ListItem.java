/*
 * Renders one cell of an ItemList: a title text above an optional value text, with fonts and
 * background colours that switch when the cell becomes active. layoutContent measures both texts,
 * sizes the cell to the wider one and centres each horizontally. The parent list reads the
 * resulting total width to place and scroll cells, and releasing on the cell asks the parent to
 * scroll it to the centre.
 */
package com.calvolia.lcdui;

import com.calvolia.adapter.ui.GraphicsHelper;
import com.calvolia.config2.DisplayConfig;
import com.calvolia.util.StringUtils;

public class ListItem extends BackgroundStyle {

	static int spacingA = 4 * DisplayConfig.scale;
	static int spacingB = 5 * DisplayConfig.scale;

	private boolean checked;
	private boolean active;

	private String title;
	private String value;
	private String tooltip;
	private String icon;
	private String extra;
	private String type = "single";

	TextItem titleView = null;
	TextItem valueView = null;

	private ItemList parent = null;

	/**
	 * Fonts are created for each cell; the active pair is also used for all measuring in
	 * layoutContent.
	 */
	private final Object normalStyleSmall =GraphicsHelper.createFont(0, 0, 4);
	private final Object normalStyleLarge =GraphicsHelper.createFont(0, 0, 8);
	private final Object activeStyleSmall = GraphicsHelper.createFont(0, 1, 4);
	private final Object activeStyleLarge = GraphicsHelper.createFont(0, 1, 8);


	public ListItem(int w, int h) {
		super(w, h);

		titleView = new TextItem();
		valueView = new TextItem();

		applyStyle();
		applySpacing();

		// 如：TextItem[title] TextItem[value]
		addChild(titleView);
		addChild(valueView);

		// Vertical padding uses spacingA and horizontal padding uses spacingB, both scaled by
		// DisplayConfig.scale.
		setPaddingTop(spacingA);
		setPaddingBottom(spacingA);

		setPaddingLeft(spacingB);
		setPaddingRight(spacingB);

		setPositionY(0);
	}

	public void layoutContent() {
		// Sizes are always measured with the active fonts, so a cell keeps the same width whether
		// or not it is selected.
		int titleY = GraphicsHelper.getFontHeight(activeStyleLarge) + titleView.marginTop;
		int subtitleY = titleY + titleView.marginBottom;
		int valueH = GraphicsHelper.getFontHeight(activeStyleSmall) + valueView.marginTop + valueView.marginBottom;

		int iH = 0;
		int nameW = 0;
		if (titleView != null && titleView.text3 != null) {
			nameW = GraphicsHelper.stringWidth(activeStyleLarge,  titleView.text3,titleView.cache)
					+ titleView.marginLeft + titleView.marginRight;
			iH = subtitleY;

		}
		int titleW = 0;
		// The value row counts toward width and height only for type "double" with value text. A
		// "single" cell that has a title is as tall as its title row.
		if (StringUtils.isEqual(type, "double")) {
			if (valueView != null && valueView.text3 != null) {
				titleW = GraphicsHelper.stringWidth(activeStyleSmall,  valueView.text3, valueView.cache)
						+ valueView.marginLeft + valueView.marginRight;

				iH = subtitleY + valueH;
			}
		}

	
		// Content width is the wider text: title 80 and value 50 give 80, and the value is then
		// placed at x 15.
		int cW = nameW > titleW ? nameW : titleW;
		
		setContentWidth(cW);
		setContentHeight(iH);
		// the item is as wide as its text, within its padding
		setInnerWidth(cW);
		
		if (titleView != null){
			titleView.setPositionX((cW - nameW) >> 1);
			titleView.setPositionY(0);
		}
		
		if (valueView != null){
			valueView.setPositionX((cW - titleW) >> 1);
			valueView.setPositionY(subtitleY);
		}
		
	}
	public ItemList getParent() {
		return parent;
	}

	/**
	 * null is ignored, so a cell once attached keeps its list.
	 */
	public void setParent(ItemList parent) {
		if (parent != null)
			this.parent = parent;
	}

	public boolean isChecked() {
		return checked;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public boolean isActive() {
		return active;
	}

	/**
	 * Style and colours are reapplied only when the state actually changes.
	 */
	public void setActive(boolean active) {
		if (this.active != active) {
			this.active = active;
			applyStyle();
			applySpacing();
		}
	}

	public void applyStyle() {
		if (active) {
			titleView.attachNative(activeStyleLarge);
			valueView.attachNative(activeStyleSmall);
		} else {
			titleView.attachNative(normalStyleLarge);
			valueView.attachNative(normalStyleSmall);
		}
	}

	/**
	 * Reads the static ItemList colours at call time, so a later ItemList.setSeedB reaches this
	 * cell only when this runs again.
	 */
	public void applySpacing() {
		if (active) {
			
				titleView.setBgColor(ItemList.seedB);
				valueView.setBgColor(ItemList.seedB);
		} else {
			
				titleView.setBgColor(ItemList.seedA);
				valueView.setBgColor(ItemList.seedA);
		}
	}

	public String getTitle() {
		return title;
	}

	/**
	 * A null or unchanged title leaves the view alone and returns -1; a change returns 1.
	 */
	public byte setTitle(String title) {
		if (title != null && !StringUtils.isEqual(this.title, title)) {
			this.title = title;
			titleView.setText2(title);
			return 1;
		}
		return -1;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		if (value != null && !StringUtils.isEqual(this.value, value)) {
			this.value = value;
			valueView.setText2(value);
		}
	}

	public String getTooltip() {
		return tooltip;
	}

	public void setTooltip(String tooltip) {
		this.tooltip = tooltip;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public String getExtra() {
		return extra;
	}

	public void setExtra(String extra) {
		this.extra = extra;
	}

	 /**
	  * Scrolls the parent by the gap between this cell's x and (paneTotalWidth - cellWidth)/2, the
	  * same formula the side labels use.
	  */
	 @Override
	 public void onPointerReleased(int x, int y) {
		  if (parent != null && parent.contentPane != null) { 
		   int offX = ((parent.contentPane.getTotalWidth() - this.getTotalWidth()) >> 1) -
		        this.getPositionX();
		   parent.scrollBy(offX, true);
		  }
		 }

	

}
