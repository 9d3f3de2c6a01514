package com.calvolia.lcdui;

import com.calvolia.adapter.ui.GraphicsHelper;
import com.calvolia.adapter.ui.InputItem;
import com.calvolia.config2.DisplayConfig;
import com.calvolia.util.StringUtils;

/**
 * A one-line text input (input type text or password). A tap opens the native editor over the
 * field (DHLayoutManager); what is typed comes back through onInputChanged and is kept only if
 * it fits the field's format, regex and maximum length. Enter submits (the onenterclick action).
 * A password (flag 65536) is shown as dots; an empty field shows its hint.
 */
public class EditField extends Component implements ContentProvider, InputItem {

	/** Input flag of a password field. */
	public static final int PASSWORD = 65536;

	public String hint;
	public String defaultText = "";
	/** Shown instead of the text while the field cannot be edited. */
	public String altText = "";
	public String regexPattern;
	/** Cursor position in the text; the native editor opens there. */
	public int cursorIndex = -1;
	/** False while the native editor is shown over the field. */
	public boolean editable = true;
	public boolean showDownBorder = true;
	/** The field keeps fieldWidth instead of the width of its line. */
	public boolean autoSize;
	public int fieldWidth;
	/** Text, hint and border colours. */
	public int[] colorSet = { -1, ColorPalette.disabledTextColor, ColorPalette.normalFrameColor };
	public Object font = GraphicsHelper.createFont(0, 0, 8);
	private int inputType;
	private int flags;
	private String format;
	private int maxLength;
	private String pendingText;
	/** Script function of onEnterClick (set from script; onEnterClick holds the text form). */
	public Object enterClickTarget;
	/** The text when the editor opened. */
	private String editStart;
	private String alternateUrl, helpText;

	public EditField(int width) {
		this(width, 256, false);
	}

	/** The value attribute is the field's first text, which a reset brings back. */
	@Override
	protected void parseAttributes(Object node, Screen screen) {
		super.parseAttributes(node, screen);
		if (com.calvolia.util.DomUtils.getAttribute(node, "value") != null) {
			defaultText = com.calvolia.util.DomUtils.getAttribute(node, "value");
			setText(defaultText);
		}
	}

	public EditField(int width, int maxLength, boolean password) {
		super();
		this.maxLength = maxLength;
		this.flags = password ? PASSWORD : 0;
		this.text = "";
		setWidth(width);
		setHeight(getPreferredHeight());
		setFocusable(true);
	}

	/** The editor's keyboard: 0 any, 1 email, 2 numeric, 3 phone, 4 url, 5 decimal, 65536 password, 131072 none. */
	public void setInputType(int inputType) {
		this.inputType = inputType;
	}

	/** The format attribute as written; apply makes the current text follow it at once. */
	public void setFormat(String format, boolean apply) {
		this.format = format == null ? "" : format.toLowerCase();
		if (apply && !accepts(text)) {
			setText("");
		}
	}

	public void setFlags(int flags) {
		this.flags = flags;
		refreshDisplay();
	}

	public int getMaxLength() {
		return maxLength;
	}

	/** The text colour; -1 for the theme's. */
	public int getTextColor() {
		return colorSet[0];
	}

	public Object getFontSizes() {
		return font;
	}

	public void setColors(Object font, int[] colors) {
		if (font != null) {
			this.font = font;
		}
		if (colors != null) {
			colorSet = colors;
		}
	}

	public String getHint() {
		return hint;
	}

	public void setHint(String hint) {
		this.hint = hint;
	}

	public String getAlternateUrl() {
		return alternateUrl;
	}

	public void setAlternateUrl(String url) {
		alternateUrl = url;
	}

	public String getHelpText() {
		return helpText;
	}

	public void setHelpText(String text) {
		helpText = text;
	}

	@Override
	public void setText(String text) {
		this.text = text == null ? "" : text;
		if (cursorIndex > this.text.length()) {
			cursorIndex = this.text.length();
		}
		refreshDisplay();
	}

	public Object getDisplayText() {
		return text;
	}

	public void setDisplayText(Object text) {
		setText(text == null ? null : String.valueOf(text));
	}

	/** One text line high, plus the field's insets. */
	public int getPreferredHeight() {
		return GraphicsHelper.getFontHeight(font) + 2 * Dimens.padding + (getHeight() - getInnerHeight());
	}

	public void refreshDisplay() {
		if (autoSize && fieldWidth > 0) {
			setWidth(fieldWidth);
		}
		TouchGuard.invalidate(this);
	}

	/** Whether text fits the field: length, regex, and the digits of a numeric or decimal format. */
	private boolean accepts(String text) {
		if (text == null || text.length() == 0) {
			return true;
		}
		if (text.length() > maxLength) {
			return false;
		}
		if (!StringUtils.isEmpty(regexPattern) && !text.matches(regexPattern)) {
			return false;
		}
		if ("numeric".equals(format) || inputType == 2) {
			return text.matches("[0-9]*");
		}
		if ("decimal".equals(format) || inputType == 5) {
			return text.matches("-?[0-9]*\\.?[0-9]*");
		}
		return true;
	}

	/** The native editor reports: 3 the text changed, 2 it closed (the change action runs). */
	public void onInputChanged(String text, int code, int cursor) {
		if (code == 3) {
			if (accepts(text)) {
				this.text = text;
				cursorIndex = cursor;
			}
			TouchGuard.invalidate(this);
		} else if (code == 2) {
			editable = true;
			if (!StringUtils.isEqual(text, editStart)) {
				performAction(null, onChange);
			}
		}
	}

	/** Enter in the editor: the onenterclick action runs (its script text, else the function set from script). */
	public void submit() {
		editable = true;
		runScript(onEnterClick, enterClickTarget, false, null);
	}

	/** A tap opens the native editor over the field. */
	@Override
	public void onPointerReleased(int x, int y) {
		super.onPointerReleased(x, y);
		openEditor();
	}

	/** Opens the native editor over the field, unless it is disabled, read-only or already editing. */
	public void openEditor() {
		if (isEnabled() && !readOnly && editable && inputType != 131072) {
			editStart = text;
			int position = cursorIndex < 0 || cursorIndex > text.length() ? text.length() : cursorIndex;
			GraphicsHelper.showInputDialog(null, this, null, inputType, text, getAbsoluteX(), getAbsoluteY(),
					getWidth(), getHeight(), this, false, flags == PASSWORD, position, false, 0.0f);
		}
	}

	@Override
	public void onPrepaint(Object g) {
		int x = getAbsoluteX() + getOuterX() - getPositionX() + Dimens.padding;
		int y = getAbsoluteY() + getOuterY() - getPositionY();
		int h = getInnerHeight();
		if (showDownBorder) {
			CanvasDrawer.fillRect(g, colorSet[2], getAbsoluteX(), getAbsoluteY() + getHeight() - DisplayConfig.scale,
					getWidth(), DisplayConfig.scale);
		}
		if (!editable) {
			return;
		}
		String shown = text;
		int color = colorSet[0] == -1 ? ColorPalette.textColor : colorSet[0];
		if (!isEnabled() || readOnly) {
			color = ColorPalette.disabledTextColor;
			shown = StringUtils.isEmpty(text) ? altText : text;
		}
		if (StringUtils.isEmpty(shown)) {
			shown = hint;
			color = colorSet[1];
		} else if (flags == PASSWORD) {
			shown = shown.replaceAll(".", "\u2022");
		}
		if (shown != null) {
			GraphicsHelper.setFont(g, font, cache);
			GraphicsHelper.setColor(g, color, cache);
			GraphicsHelper.drawString(g, shown, x, y + (h - GraphicsHelper.getFontHeight(font)) / 2, 0, cache);
		}
	}

	public Object getValue() {
		return text;
	}

	public String getTypeName() {
		return "txt";
	}

	public void restoreText() {
		setText(pendingText != null ? pendingText : defaultText);
	}

	public void setData(Object text) {
		pendingText = text == null ? null : String.valueOf(text);
	}
}
