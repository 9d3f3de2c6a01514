package com.calvolia.lcdui;

import com.calvolia.adapter.ui.GraphicsHelper;
import com.calvolia.config2.DisplayConfig;
import com.calvolia.util.StringUtils;

/**
 * The seekbar tag: a value from begin to end (in percent) picked by dragging along a track, kept
 * within the min and max percent. Prompts may stand left and right of the track and the value
 * may be shown ("left", "right" or "none"). The value is submitted as "NN%" and a finished drag
 * runs the onchange action.
 */
public class SeekBarItem extends Component implements ContentProvider {

	/** The track: drags go to it with x measured from its left edge. */
	public final Slider slider = new Slider();
	private int begin = 0, end = 100, value = 0;
	private int minPercent = 0, maxPercent = 100;
	private String initialValue = "0%";
	private String promptLeft, promptRight;
	private String showPercentage = "none";
	private boolean fixedHeight;
	private final Object font = GraphicsHelper.createFont(0, 0, 8);

	public SeekBarItem(int width, int height) {
		super();
		setWidth(width);
		setHeight(Math.max(height, GraphicsHelper.getFontHeight(font)) + 2 * Dimens.padding);
		setFocusable(true);
	}

	private static int percent(String text, int def) {
		if (text == null) {
			return def;
		}
		text = text.trim();
		return StringUtils.parseInt(text.endsWith("%") ? text.substring(0, text.length() - 1) : text, def);
	}

	public void setBegin(String begin) {
		this.begin = percent(begin, this.begin);
	}

	public void setEnd(String end) {
		this.end = percent(end, this.end);
	}

	/** "NN%" (or a plain number), kept within the min and max percent. */
	public void setValue(String value) {
		this.value = Math.max(minPercent, Math.min(maxPercent, percent(value, this.value)));
		TouchGuard.invalidate(this);
	}

	public Object getValue() {
		return value + "%";
	}

	public void setMinPercent(int percent) {
		minPercent = percent;
		setValue(String.valueOf(value));
	}

	public void setMaxPercent(int percent) {
		maxPercent = percent;
		setValue(String.valueOf(value));
	}

	/** A fixed height keeps the markup's height; otherwise the bar is one text line high. */
	public void setFixedHeight(boolean fixed) {
		fixedHeight = fixed;
		if (!fixed) {
			setHeight(GraphicsHelper.getFontHeight(font) + 2 * Dimens.padding);
		}
	}

	public String getShowPercentage() {
		return showPercentage;
	}

	/** The setters give 1 when the value changes and -1 when it is already so. */
	public byte setShowPercentage(String where) {
		where = where == null ? "none" : where;
		if (where.equals(showPercentage)) {
			return -1;
		}
		showPercentage = where;
		return 1;
	}

	public String getPromptLeft() {
		return promptLeft;
	}

	public byte setPromptLeft(String text) {
		if (StringUtils.isEqual(text, promptLeft)) {
			return -1;
		}
		promptLeft = text;
		return 1;
	}

	public String getPromptRight() {
		return promptRight;
	}

	public byte setPromptRight(String text) {
		if (StringUtils.isEqual(text, promptRight)) {
			return -1;
		}
		promptRight = text;
		return 1;
	}

	public String getTypeName() {
		return "txt";
	}

	/** Back to the value the bar was built with. */
	public void restoreText() {
		setValue(initialValue);
	}

	public void setData(Object text) {
		initialValue = String.valueOf(text);
	}

	private int textWidth(String text) {
		return text == null ? 0 : GraphicsHelper.stringWidth(font, text, cache) + Dimens.padding;
	}

	@Override
	public void onPointerPressed(int x, int y) {
		super.onPointerPressed(x, y);
		if (isEnabled()) {
			ActiveItemHolder holder = UiManager.getActiveCanvas();
			if (holder != null) {
				holder.setActiveSeekBar(this);
			}
			slider.onDrag(x - slider.left(), this);
		}
	}

	@Override
	public void onPrepaint(Object g) {
		int x = getAbsoluteX(), y = getAbsoluteY(), h = getHeight();
		int textY = y + (h - GraphicsHelper.getFontHeight(font)) / 2;
		GraphicsHelper.setFont(g, font, cache);
		GraphicsHelper.setColor(g, ColorPalette.textColor, cache);
		String shown = "none".equals(showPercentage) ? null : value + "%";
		String left = "left".equals(showPercentage) ? shown : promptLeft;
		String right = "right".equals(showPercentage) ? shown : promptRight;
		if (left != null) {
			GraphicsHelper.drawString(g, left, x, textY, 0, cache);
		}
		if (right != null) {
			GraphicsHelper.drawString(g, right, x + getWidth() - textWidth(right) + Dimens.padding, textY, 0, cache);
		}
		int tx = slider.getAbsoluteX(), tw = slider.width(), ty = y + h / 2;
		int knob = Math.max(h / 3, 4 * DisplayConfig.scale);
		int pos = tx + (end == begin ? 0 : (value - begin) * tw / (end - begin));
		CanvasDrawer.fillRect(g, ColorPalette.LINE_COLOR, tx, ty - DisplayConfig.scale, tw, 2 * DisplayConfig.scale);
		CanvasDrawer.fillRect(g, ColorPalette.SELECTED_COLOR, tx, ty - DisplayConfig.scale, pos - tx, 2 * DisplayConfig.scale);
		CanvasDrawer.fillRect(g, isEnabled() ? ColorPalette.SELECTED_COLOR : ColorPalette.LINE_COLOR,
				pos - knob / 2, ty - knob / 2, knob, knob);
	}

	/** The track between the prompts. */
	public class Slider {

		int left() {
			String l = "left".equals(showPercentage) ? "100%" : promptLeft;
			return textWidth(l);
		}

		int width() {
			String r = "right".equals(showPercentage) ? "100%" : promptRight;
			return Math.max(1, getWidth() - left() - textWidth(r));
		}

		public int getAbsoluteX() {
			return SeekBarItem.this.getAbsoluteX() + left();
		}

		public int getAbsoluteY() {
			return SeekBarItem.this.getAbsoluteY();
		}

		/** The value under x, measured from the track's left edge. */
		public void onDrag(int x, SeekBarItem item) {
			int w = width();
			item.setValue(String.valueOf(begin + Math.max(0, Math.min(w, x)) * (end - begin) / w));
		}

		/** The drag ended: the value stays and the change action runs. */
		public void onRelease(int x, int y) {
			onDrag(x, SeekBarItem.this);
			performAction(null, onChange);
		}
	}
}
