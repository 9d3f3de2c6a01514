package com.calvolia.lcdui;

import com.calvolia.adapter.ui.GraphicsHelper;
import com.calvolia.config2.DisplayConfig;

/**
 * <li>表格项实现类</li><br/>
 */
public class BorderedTextItem extends TextItem {

	public int rowSpan = 1;// 占行数

	public int colSpan = 1;// 占列数

	public int itemHeight;

	/** Width and position of the cell in its table, set by TableView.layoutCells. */
	public int itemWidth, posX, posY;

	public int offsetX = 0;

	public int offsetY = 0;
	
	public boolean bold = false;// 是否加粗

	public String tip = "";

    public boolean selected = false;

	boolean consumed = false;

	/**
	 * The flags start at 15, meaning all four edges. Masking only clears bits, so a removed edge
	 * never comes back.
	 */
	int borderFlags = 15;

	public int fontStyle = ColorPalette.defaultFontStyle;

	private int textPadding = 1 * DisplayConfig.scale;

	/**
	 * 构造方法
	 *
	 * @param text
	 */
	public BorderedTextItem(String text) {
		super(text);
		if (text == null || text.equals("")) {
			return;
		}
		// A leading marker character is removed, and the local text is updated so the trailing
		// check sees the stripped text. A trailing marker then clears one border: 13 (binary 1101)
		// drops the right edge, and 14 (1110) drops the bottom edge.
		if (text.substring(0, 1).equals("\u91c5")) {
			setText(text.substring(1));
			text = text.substring(1);
			if (text.equals("")) {
				return;
			}
		}
		if (text.substring(text.length() - 1).equals("\u9f49")) {
			setText(text.substring(0, text.length() - 1));
			maskBorderFlags(13);
		} else if (text.substring(text.length() - 1).equals("\u9ea2")) {
			setText(text.substring(0, text.length() - 1));
			maskBorderFlags(14);
		}
	}

	/**
	 * 获取要显示的点的宽度
	 *
	 */
	@Override
	public int getPreferredWidth() {
		// Two scaled pixels are added, with a floor of 10 scaled pixels. For example, at scale 2 a
		// 12-pixel text gives 16, which is raised to 20.
		int result = super.getPreferredWidth() + 2 * DisplayConfig.scale;
		if (result < DisplayConfig.scale * 10) {
			result = DisplayConfig.scale * 10;
		}
		return result;
	}

	public void setItemHeight(int h){
		this.itemHeight = h;
	}

	/**
	 * Item按照数据绘底色画边框
	 *
	 * @param g
	 * @param dx
	 * @param dy
	 */
	public void paint(Object g, int dx, int dy) {

		if (selected) {// 绘底色
			GraphicsHelper.setColor(g, ColorPalette.backgroundColor, cache);

			// The fill starts one pixel in and is one pixel smaller, so it leaves the left and top
			// border lines visible.
			GraphicsHelper.fillRect(
					g,
					dx + x + 1,
					dy + y + 1,
					width - 1,
					itemHeight - 1, cache);
		}

		GraphicsHelper.setColor(g, ColorPalette.borderColor, cache);

		// 绘边框
		if ((borderFlags & 8) == 8) {// 画左边
			GraphicsHelper.drawLine(
					g,
					dx + x,
					dy + y, dx + x,
					dy + y + itemHeight, cache);
		}
		if ((borderFlags & 4) == 4) {// 画上边
			GraphicsHelper.drawLine(
					g,
					dx + x,
					dy + y,
					dx + x + width,
					dy + y, cache);
		}
		if ((borderFlags & 2) == 2) {// 画右边
			GraphicsHelper.drawLine(
					g,
					dx + x + width,
					dy + y,
					dx + x + width,
					dy + y + itemHeight, cache);
		}
		if ((borderFlags & 1) == 1) {// 画下边
			GraphicsHelper.drawLine(
					g,
					dx + x,
					dy + y + itemHeight,
					dx + x + width,
					dy + y + itemHeight, cache);
		}

		GraphicsHelper.setFont(g, font, cache);
		GraphicsHelper.setColor(g, ColorPalette.textColor, cache);

		// Text is centred vertically. For example, itemHeight 30 and a 16-pixel font give an offset
		// of 7.
		GraphicsHelper.drawString(g, getText(), dx + x + textPadding, dy + y
				+ ((itemHeight - GraphicsHelper.getFontHeight(font)) / 2), 0, cache);

	}

	/**
	 *
	 * <li>功能描述:</li><br/>
	 * @param flag 设置边框掩码
     *           0x1 表示下
     *           0x2 表示右
     *           0x4 表示上
     *           0x8 表示左
	 */
	public void maskBorderFlags(int flag) {

		// 设置边框
		borderFlags = borderFlags & flag;
	}

	/**
	 * The real flags are returned once; every later call returns 15, whatever was masked.
	 */
	public int nextBorderFlags() {
		if (!consumed) {
			consumed = true;
			return borderFlags;
		}
		return 15;
	}
}
