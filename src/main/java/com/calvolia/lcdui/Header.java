package com.calvolia.lcdui;

import android.view.Gravity;

import com.calvolia.adapter.ui.GraphicsHelper;
import com.calvolia.common.CaptionMode;
import com.calvolia.config2.DisplayConfig;
import com.calvolia.util.DomUtils;
import com.calvolia.util.StringUtils;

/**
 * The title bar of a page: the title text between a left and a right button. The buttons carry
 * the commands set with setLeftItem/setRightItem (null for none), which a tap on a shown button
 * runs; state tells where the page adds the bar (0 before its content, 1 after it).
 */
public class Header extends Component {

	public MenuItem2 leftButton = new MenuItem2(), rightButton = new MenuItem2();
	public Object leftItem, rightItem;
	public boolean leftEnabled = true, rightEnabled = true;
	public boolean shown;
	public boolean hasMenu;
	public Object background;
	public Object titleStyle;
	public int state;

	public Header() {
		width = DisplayConfig.screenWidth;
		height = DisplayConfig.titleBarHeight;
		leftButton.visible = false;
		rightButton.visible = false;
	}

	public int getState() {
		return state;
	}

	public int getY() {
		return getPositionY();
	}

	public void setTitle(String title) {
		setText(title);
		TouchGuard.invalidate(this);
	}

	public String getTitle() {
		return text;
	}

	/** Shows the title of the page head node when the bar has none yet. */
	public void setHeadNode(Object node) {
		Object t = DomUtils.findChild(node, "title");
		if (t != null && StringUtils.isEmpty(getTitle()))
			setTitle(DomUtils.getText(t));
	}

	/** Shows caption as the title (CachedPage: the chosen menu entry's name). */
	public void setCaption(String caption, CaptionMode mode) {
		setTitle(caption);
	}

	/** Whether the bar takes room from the page: it is shown and has a height. */
	public boolean hasOffset() {
		return visible && !isHidden() && height > 0;
	}

	public void setLeftItem(Object item) {
		leftItem = item;
		leftButton.visible = item != null;
	}

	public void setRightItem(Object item) {
		rightItem = item;
		rightButton.visible = item != null;
	}

	public void setLeftLabel(String label) {
		leftButton.setLabel(label);
	}

	public void setRightLabel(String label) {
		rightButton.setLabel(label);
	}

	/** Label of the right button; enabled tells whether it takes clicks. */
	public void setLabel(String label, boolean enabled) {
		rightButton.setLabel(label);
		rightEnabled = enabled;
	}

	public void setButtonsVisible(boolean left, boolean right) {
		leftButton.visible = left;
		rightButton.visible = right;
	}

	public void setBackground(Object background) {
		this.background = background;
	}

	/** Colour of the title text; -1 for the theme's. */
	public int textColor = -1;

	public void setTextColor(int color) {
		textColor = color;
	}

	public void setStyle(Object style) {
		titleStyle = style;
	}

	/**
	 * Paints the bar: its background (the theme's title background when none is set) stretched
	 * over the band, then the title centred and the visible buttons' labels at both ends.
	 */
	@Override
	public void paint(Object g) {
		if (!isVisible() || isHidden()) {
			return;
		}
		int x = getAbsoluteX(), y = getAbsoluteY();
		Object bg = background instanceof CachedImage ? ((CachedImage) background).getSurface() : background;
		if (!(bg instanceof android.graphics.drawable.Drawable)) {
			bg = Skin.getTitleBackground().getSurface();
		}
		if (bg instanceof android.graphics.drawable.Drawable) {
			((android.graphics.drawable.Drawable) bg).setBounds(x, y, x + width, y + height);
			((android.graphics.drawable.Drawable) bg).draw((android.graphics.Canvas) g);
		}
		GraphicsHelper.setFont(g, font, cache);
		GraphicsHelper.setColor(g, textColor != -1 ? textColor : ColorPalette.TITLE_TEXT, cache);
		int ty = y + (height - GraphicsHelper.getFontHeight(font)) / 2;
		if (!StringUtils.isEmpty(getTitle())) {
			GraphicsHelper.drawString(g, getTitle(), x + width / 2, ty, Gravity.TOP | Gravity.CENTER_HORIZONTAL, cache);
		}
		if (shows(leftButton, leftEnabled)) {
			GraphicsHelper.drawString(g, leftButton.getLabel(), x + Dimens.padding, ty, Gravity.TOP | Gravity.LEFT, cache);
		}
		if (shows(rightButton, rightEnabled)) {
			GraphicsHelper.drawString(g, rightButton.getLabel(), x + width - Dimens.padding, ty, Gravity.TOP | Gravity.RIGHT, cache);
		}
	}

	/** A button shows when it is visible, enabled and labelled. */
	private static boolean shows(MenuItem2 button, boolean enabled) {
		return button.visible && enabled && !StringUtils.isEmpty(button.getLabel());
	}

	/** A tap on a shown button (the quarter of the bar at its end) runs that button's item. */
	@Override
	public void dispatchClick(int x, int y, int mode) {
		Object item = x < width / 4 && shows(leftButton, leftEnabled) ? leftItem
				: x >= width - width / 4 && shows(rightButton, rightEnabled) ? rightItem : null;
		if (item instanceof Component) {
			((Component) item).dispatchClick(0, 0, 0);
		} else {
			super.dispatchClick(x, y, mode);
		}
	}
}
