package com.calvolia.lcdui;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.calvolia.config2.DisplayConfig;

import java.util.Vector;

/**
 * The soft-key bar along the bottom of a popup menu (SoftKeyItem): a left and a right label. A
 * tap on its left or right half acts like the left or right soft key on the active canvas.
 */
public class SoftKeyBar extends Component {

	/** The bar made last, relaid out when the screen size changes. */
	public static SoftKeyBar instance;
	/** The popups that carry a soft-key bar. */
	public static Vector<SoftKeyItem> items = new Vector<SoftKeyItem>();

	private String leftText;
	private String rightText;
	/** Rows of the popup list that stand for the left (enabled) and the right (disabled) key. */
	public int enabledIndex = 0, disabledIndex = 1;

	public SoftKeyBar() {
		instance = this;
		relayout();
	}

	public void setLeftText(String text) {
		leftText = text;
	}

	public void setRightText(String text) {
		rightText = text;
	}

	/** Spans the screen width along the bottom of the canvas. */
	public void relayout() {
		setWidth(DisplayConfig.screenWidth);
		setHeight(DisplayConfig.textPadding);
		setPositionY(DisplayConfig.canvasHeight - DisplayConfig.textPadding);
	}

	public void onResize() {
		relayout();
	}

	@Override
	public void paint(Object g) {
		if (!(g instanceof Canvas)) {
			return;
		}
		Canvas c = (Canvas) g;
		int x = getAbsoluteX(), y = getAbsoluteY(), w = getWidth(), h = getHeight();
		CanvasDrawer.fillRect(g, 0xE8E8E8, x, y, w, h);
		CanvasDrawer.fillRect(g, ColorPalette.LINE_COLOR, x, y, w, 1);
		Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
		p.setColor(0xFF000000 | ColorPalette.textColor);
		p.setTextSize(h / 2f);
		float base = y + (h + p.getTextSize()) / 2 - p.descent() / 2;
		if (leftText != null) {
			c.drawText(leftText, x + Dimens.paddingLarge, base, p);
		}
		if (rightText != null) {
			c.drawText(rightText, x + w - Dimens.paddingLarge - p.measureText(rightText), base, p);
		}
	}

	@Override
	public void onPointerReleased(int x, int y) {
		super.onPointerReleased(x, y);
		Component canvas = UiManager.getActiveCanvas();
		if (canvas != null) {
			canvas.onKey(x < getWidth() / 2 ? SOFT_KEY_LEFT : SOFT_KEY_RIGHT);
			TouchGuard.repaint();
		}
	}
}
