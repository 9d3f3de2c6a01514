package com.calvolia.lcdui;

import com.calvolia.adapter.ui.GraphicsHelper;
import com.calvolia.config2.DisplayConfig;
import com.calvolia.util.StringUtils;

/**
 * A row of a list (ItemList2): an optional icon followed by a text, drawn in the normal or the
 * focused colors. It is a link (href, target, cache, prefetch) and can be marked (checked).
 */
public class IconItem extends Component implements Clickable {

	/** Gap between the icon, the text and the row edges. */
	public static int spacing = 2 * DisplayConfig.scale;

	/** Kind of the row; with Clickable.getKind it says what a click does. */
	public int kind;
	/** 1-based position of the row in its list; -1 when it is not numbered. */
	public int itemIndex = -1;
	public int textColor = ColorPalette.textColor;
	public int focusTextColor = ColorPalette.pressedTextColor;
	public int focusBackgroundColor = -1;
	public int borderColor = -1;
	public int indent;
	public CachedImage image;
	/** Text wrapped to the row width, one entry a line. */
	public String[] wrappedLines;
	/** 0 one line, 1 wrapped to the width. */
	public int wrapMode;
	public boolean checked;
	public String path;
	/** Method of the request a click on the row sends (HttpRequest2's query by default). */
	public String method = "QRY";
	/** A tab item's second line and its badge count ("badgenumber"). */
	public String desp, badgeNumber;

	public IconItem(int kind) {
		this.kind = kind;
		height = GraphicsHelper.getFontHeight(font) + 2 * spacing;
		setFocusable(true);
	}

	public IconItem(int kind, int height) {
		this(kind);
		if (height > 0) {
			this.height = height;
		}
	}

	/** Whether x, y (relative to the row) fall on the row's icon. */
	public boolean hitTest(int x, int y) {
		return image != null && x >= indent && x < indent + spacing + image.getWidth() && y >= 0 && y < height;
	}

	public void setImage(CachedImage image) {
		this.image = image;
	}

	public void setIcon(CachedImage image) {
		this.image = image;
	}

	public CachedImage getIcon() {
		return image;
	}

	/** Id of the item this row refers to (script "icon" of a plain row). */
	public String relatedId;

	public String getRelatedId() {
		return relatedId;
	}

	/** Returns 1 when the id changed, -1 otherwise. */
	public byte setRelatedId(String id) {
		if (StringUtils.isEqual((Object) relatedId, (Object) id)) {
			return -1;
		}
		relatedId = id;
		return 1;
	}

	public String getLabel() {
		return text;
	}

	/** Sets the row text; returns 0. */
	public byte setLabel(String label) {
		setText(label);
		return 0;
	}

	/** Sets the kind: what a click on the row does (see Clickable). */
	public void setType(int kind) {
		this.kind = kind;
	}

	public String getDesp() {
		return desp;
	}

	/** Returns 1 when the text changed, -1 otherwise. */
	public byte setDesp(String desp) {
		if (com.calvolia.util.StringUtils.isEqual(this.desp, desp)) {
			return -1;
		}
		this.desp = desp;
		return 1;
	}

	public void setBadgeNumber(String badgeNumber) {
		this.badgeNumber = badgeNumber;
	}
	/** Icons shown while focused and while pressed ("icon_focus", "icon_down"). */
	private String iconFocus, iconDown;

	public String getIconFocus() {
		return iconFocus;
	}

	/** Returns 1 when the icon changed, -1 otherwise. */
	public byte setIconFocus(String url) {
		if (com.calvolia.util.StringUtils.isEqual(iconFocus, url)) {
			return -1;
		}
		iconFocus = url;
		focusImage = CachedImages.createAuto(url);
		return 1;
	}

	public String getIconDown() {
		return iconDown;
	}

	/** Returns 1 when the icon changed, -1 otherwise. */
	public byte setIconDown(String url) {
		if (com.calvolia.util.StringUtils.isEqual(iconDown, url)) {
			return -1;
		}
		iconDown = url;
		activeImage = CachedImages.createAuto(url);
		return 1;
	}
	public String getMethod() {
		return method;
	}

	public String getPath() {
		return path;
	}

	public String getAction() {
		return href;
	}

	public boolean isMarked() {
		return checked;
	}

	public boolean isChecked() {
		return checked;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}

	/** Back to the unpressed, unfocused look (after a click or a relayout). */
	public void reset() {
		setPressed(false);
		setActivated(false);
		wrapText();
	}

	/** Wraps the text to the width left after the icon (wrap mode 1 only). */
	protected void wrapText() {
		if (wrapMode == 1 && text != null) {
			int w = width - textLeft() - spacing;
			wrappedLines = com.calvolia.util.StringUtils.split(
					com.calvolia.adapter.LineWrapper.create().wrap(text, w, font, false, cache), "\n");
			height = Math.max(height, wrappedLines.length * GraphicsHelper.getFontHeight(font) + 2 * spacing);
		}
	}

	/** Indents the icon and text by offset. */
	public void setTextOffset(int offset) {
		indent = offset;
	}

	/** The width the text can take, right of the icon. */
	public int getTextWidth() {
		return width - textLeft() - spacing;
	}
	private int textLeft() {
		return indent + spacing + (image != null && image.getSurface() != null ? image.getWidth() + spacing : 0);
	}

	/** Paints the focus background, the icon and the text (one or several lines). */
	@Override
	public void onPrepaint(Object g) {
		int x = getAbsoluteX(), y = getAbsoluteY();
		boolean focus = isContainerFocused() || isPressed();
		if (focus && focusBackgroundColor != -1) {
			GraphicsHelper.setColor(g, focusBackgroundColor, cache);
			GraphicsHelper.fillRect(g, x, y, width, height, cache);
		}
		if (borderColor != -1) {
			GraphicsHelper.setColor(g, borderColor, cache);
			GraphicsHelper.fillRect(g, x, y + height - 1, width, 1, cache);
		}
		if (image != null && image.getSurface() != null) {
			GraphicsHelper.drawImage(g, image.getSurface(), x + indent + spacing, y + (height - image.getHeight()) / 2, 20);
		}
		GraphicsHelper.setFont(g, font, cache);
		GraphicsHelper.setColor(g, focus ? focusTextColor : textColor, cache);
		int fh = GraphicsHelper.getFontHeight(font);
		String[] lines = wrappedLines != null ? wrappedLines : new String[] { text == null ? "" : text };
		int ty = y + (height - lines.length * fh) / 2;
		for (int i = 0; i < lines.length; i++) {
			GraphicsHelper.drawString(g, lines[i], x + textLeft(), ty + i * fh, 20, cache);
		}
	}

	@Override
	public byte getKind() {
		return (byte) kind;
	}

	@Override
	public void dispose() {
		image = null;
		super.dispose();
	}
}
