package com.calvolia.lcdui;

import com.calvolia.adapter.LineWrapper;
import com.calvolia.adapter.ui.GraphicsHelper;
import com.calvolia.adapter.ui.InputItem;
import com.calvolia.config2.DisplayConfig;
import com.calvolia.util.StringUtils;

import java.util.ArrayList;

/**
 * The textarea tag: a caption over a box of rows text lines. A tap opens the native multi-line
 * editor over the box; what is typed comes back through onInputChanged (up to maxLength
 * characters). With common phrases a drop-down below the box offers them; a phrase picked is
 * added to the text.
 */
public class TextArea extends BackgroundStyle implements ClickListener, ContentProvider, InputItem {

	public int rows = 3;
	/** True while the native editor is shown over the box. */
	public boolean editable;
	public String kind;
	public String altText = "";
	/** Where the editor puts the cursor: "head", "tail", or at cursorIndex. */
	public String cursorPosition;
	public int cursorIndex = -1;
	private final String caption;
	private final boolean showCaption;
	private final int maxLength;
	private final boolean resetOnSubmit;
	private String hintText;
	private String pendingText;
	/** The text when the editor opened. */
	private String editStart;
	private boolean readOnly;
	private String[] lines = {};
	/** The drop-down of common phrases; null without them. */
	private SelectBox phrases;
	/** The common phrases as given ("a,b,c"), or null. */
	public String commonPhrase;

	public TextArea(String caption, String value, int maxLength, boolean showCaption, int width,
			boolean hasPhrases, String commonPhrase, boolean resetOnSubmit) {
		super(width, 0);
		this.caption = caption;
		this.showCaption = showCaption;
		this.maxLength = maxLength;
		this.resetOnSubmit = resetOnSubmit;
		this.text = value == null ? "" : value;
		this.font = GraphicsHelper.createFont(0, 0, 8);
		if (hasPhrases && commonPhrase != null) {
			this.commonPhrase = commonPhrase;
			phrases = new SelectBox();
			String[] list = StringUtils.split(commonPhrase, ",");
			for (int i = 0; i < list.length; i++) {
				phrases.addItem(list[i]);
			}
			phrases.createPopup();
			addChild(phrases);
		}
		setRows(rows);
	}

	private int lineHeight() {
		return GraphicsHelper.getFontHeight(font);
	}

	private int captionHeight() {
		return showCaption ? lineHeight() + Dimens.padding : 0;
	}

	/** rows lines of text high, with the caption above and the phrases below; -1 when unchanged, else 1. */
	public byte setRows(int rows) {
		byte changed = this.rows == Math.max(1, rows) ? (byte) -1 : (byte) 1;
		this.rows = Math.max(1, rows);
		int h = captionHeight() + this.rows * lineHeight() + 2 * Dimens.padding;
		if (phrases != null) {
			phrases.setPositionX(0);
			phrases.setPositionY(h);
			phrases.setWidth(getInnerWidth());
			h += phrases.getHeight();
		}
		setInnerHeight(h);
		wrapText();
		return changed;
	}

	/** The common-phrase drop-down, made (empty) on first use. */
	public SelectBox getEditor() {
		if (phrases == null) {
			phrases = new SelectBox();
			phrases.createPopup();
			addChild(phrases);
		}
		return phrases;
	}

	/** Replaces the common phrases ("a,b,c"); the drop-down keeps whether custom input is allowed. */
	public void setCommonPhrase(String commonPhrase) {
		this.commonPhrase = commonPhrase;
		boolean custom = phrases != null && phrases.customInputEnabled;
		if (phrases != null) {
			removeChild(phrases);
		}
		phrases = new SelectBox();
		if (!StringUtils.isEmpty(commonPhrase)) {
			String[] list = StringUtils.split(commonPhrase, ",");
			for (int i = 0; i < list.length; i++) {
				phrases.addItem(list[i]);
			}
		}
		phrases.createPopup();
		phrases.setCustomInputEnabled(custom);
		addChild(phrases);
		setRows(rows);
	}

	public void setReadOnly(boolean readOnly) {
		this.readOnly = readOnly;
	}

	public void setHintText(String hint) {
		hintText = hint;
	}

	public void setText(Object text) {
		String t = text == null ? "" : String.valueOf(text);
		this.text = t.length() > maxLength ? t.substring(0, maxLength) : t;
		wrapText();
	}

	/** Wraps the text to the box again (after its width changed). */
	public void wrapText() {
		ArrayList<String> wrapped = new ArrayList<String>();
		if (!StringUtils.isEmpty(text)) {
			int w = getInnerWidth() - 2 * Dimens.padding;
			LineWrapper.create().wrapTo(wrapped, text, w, w, font, rows, false, false, true, true, cache, -1);
		}
		lines = wrapped.toArray(new String[wrapped.size()]);
		TouchGuard.invalidate(this);
	}

	/** A picked phrase is added to the text. */
	public void componentClick(Component source, int x, int y, int type) {
		if (source instanceof MenuItem2 && ((MenuItem2) source).getLabel() != null) {
			setText(text + ((MenuItem2) source).getLabel());
			performAction(null, onChange);
		}
	}

	/** The native editor reports: 3 the text changed, 2 it closed (the change action runs). */
	public void onInputChanged(String value, int code, int cursor) {
		if (code == 3) {
			setText(value);
			cursorIndex = cursor;
		} else if (code == 2) {
			editable = false;
			if (!StringUtils.isEqual(value, editStart)) {
				performAction(null, onChange);
			}
		}
	}

	/** A tap on the text box opens the native editor; taps on the phrases go to them. */
	@Override
	public void onPointerReleased(int x, int y) {
		if (phrases != null && y >= phrases.getPositionY()) {
			super.onPointerReleased(x, y);
			return;
		}
		if (isEnabled() && !readOnly && !editable) {
			editable = true;
			editStart = text;
			int top = captionHeight();
			GraphicsHelper.showInputDialog(null, this, null, 0, text, getAbsoluteX(), getAbsoluteY() + top,
					getWidth(), rows * lineHeight() + 2 * Dimens.padding, this, true, false,
					cursorIndex < 0 ? text.length() : Math.min(cursorIndex, text.length()), false, 0.0f);
		}
	}

	@Override
	public void onPrepaint(Object g) {
		int x = getAbsoluteX() + getOuterX() - getPositionX();
		int y = getAbsoluteY() + getOuterY() - getPositionY();
		int lh = lineHeight();
		GraphicsHelper.setFont(g, font, cache);
		if (showCaption && caption != null) {
			GraphicsHelper.setColor(g, ColorPalette.textColor, cache);
			GraphicsHelper.drawString(g, caption, x, y, 0, cache);
		}
		int top = y + captionHeight();
		int boxH = rows * lh + 2 * Dimens.padding;
		int w = getInnerWidth();
		CanvasDrawer.fillRect(g, ColorPalette.normalFrameColor, x, top, w, DisplayConfig.scale);
		CanvasDrawer.fillRect(g, ColorPalette.normalFrameColor, x, top + boxH - DisplayConfig.scale, w, DisplayConfig.scale);
		CanvasDrawer.fillRect(g, ColorPalette.normalFrameColor, x, top, DisplayConfig.scale, boxH);
		CanvasDrawer.fillRect(g, ColorPalette.normalFrameColor, x + w - DisplayConfig.scale, top, DisplayConfig.scale, boxH);
		if (!editable) {
			String[] shown = lines;
			int color = isEnabled() && !readOnly ? ColorPalette.textColor : ColorPalette.disabledTextColor;
			if (shown.length == 0) {
				String empty = isEnabled() && !readOnly ? hintText : altText;
				shown = StringUtils.isEmpty(empty) ? shown : new String[] { empty };
				color = ColorPalette.disabledTextColor;
			}
			GraphicsHelper.setColor(g, color, cache);
			for (int i = 0; i < shown.length && i < rows; i++) {
				GraphicsHelper.drawString(g, shown[i], x + Dimens.padding, top + Dimens.padding + i * lh, 0, cache);
			}
		}
		super.onPrepaint(g);
	}

	public Object getValue() {
		return text;
	}

	public String getTypeName() {
		return "txt";
	}

	/** After a submit the text goes back to the kept text, unless reset="false". */
	public void restoreText() {
		if (resetOnSubmit) {
			setText(pendingText);
		}
	}

	public void setData(Object text) {
		pendingText = text == null ? "" : String.valueOf(text);
	}
}
