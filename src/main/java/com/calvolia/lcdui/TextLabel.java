package com.calvolia.lcdui;

import com.calvolia.adapter.LineWrapper;
import com.calvolia.adapter.ui.GraphicsHelper;

import java.util.ArrayList;

/**
 * A text of at most maxLines lines wrapped to the label's width, as a dialog title shows it.
 * The first line starts textOffset in (for centred or right-aligned titles).
 */
public class TextLabel extends Component {

	/** The wrapped lines; at least one, empty for no text. */
	public String[] lines = { "" };
	public Object font = GraphicsHelper.createFont(0, 0, 8);
	private final int maxLines;
	private int padding;
	private int textColor = ColorPalette.textColor;
	private int textOffset;

	public TextLabel(String text, int width, int maxLines) {
		super();
		this.maxLines = maxLines;
		this.text = text;
		setWidth(width);
		wrapText();
	}

	@Override
	public void setText(String text) {
		this.text = text;
		wrapText();
	}

	public void setPadding(int padding) {
		this.padding = padding;
		wrapText();
	}

	public void setTextColor(int color) {
		textColor = color;
	}

	public void setFont(Object font) {
		this.font = font;
		wrapText();
	}

	public void setTextOffset(int offset) {
		textOffset = offset;
	}

	/** Wraps the text to the width inside the padding, at most maxLines lines. */
	public void wrapText() {
		ArrayList<String> wrapped = new ArrayList<String>();
		if (text != null && text.length() > 0) {
			LineWrapper.create().wrapTo(wrapped, text, getWidth() - 2 * padding, getWidth() - 2 * padding, font,
					maxLines, false, false, true, true, cache, -1);
		}
		lines = wrapped.isEmpty() ? new String[] { "" } : wrapped.toArray(new String[wrapped.size()]);
	}

	@Override
	public void onPrepaint(Object g) {
		int x = getAbsoluteX() + padding;
		int y = getAbsoluteY() + padding;
		int lineHeight = GraphicsHelper.getFontHeight(font);
		GraphicsHelper.setFont(g, font, cache);
		GraphicsHelper.setColor(g, textColor, cache);
		for (int i = 0; i < lines.length; i++) {
			GraphicsHelper.drawString(g, lines[i], x + (i == 0 ? textOffset : 0), y + i * lineHeight, 0, cache);
		}
	}
}
