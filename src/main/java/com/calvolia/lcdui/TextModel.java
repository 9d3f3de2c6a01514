package com.calvolia.lcdui;

import android.graphics.Typeface;

import com.calvolia.adapter.ui.GraphicsHelper;
import com.calvolia.util.StringUtils;

/**
 * The text of a button with its font and colours. CSS font properties (font-size, color,
 * font-family, line-height) apply to it.
 */
public class TextModel {

	private String text;
	private Object font;
	/** The colour the text is painted in. */
	public int defaultColor;
	/** The colour of the pressed or disabled state. */
	public int color;
	/** Where an input's value comes from; carried over when a script changes the input's type. */
	public Object source;
	public Typeface typeface = Component.currentTypeface;
	/** Line height in pixels; -1 keeps the font's own. */
	public int lineHeight = -1;

	public TextModel(String text) {
		this.text = text;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public Object getFont() {
		return font;
	}

	public void setFont(Object font) {
		this.font = font;
	}

	/** Keyword sizes (s, m, l, xl...) or pixels ("14px"), as ComponentBuilder.setFontSize reads them. */
	public void setFontSize(String size) {
		ComponentBuilder.setFontSize(font, size);
	}

	public void setColor(int color) {
		this.defaultColor = color;
	}

	/** Only families loaded into GraphicsHelper.typefaceCache are known; others keep the typeface. */
	public void setFontFamily(String family) {
		Typeface known = GraphicsHelper.typefaceCache.get(family);
		if (known != null) {
			typeface = known;
		}
	}

	/** "24px" and "24" give 24; other text keeps the line height. */
	public void setLineHeight(String value) {
		String v = value.trim().toLowerCase();
		lineHeight = StringUtils.parseInt(v.endsWith("px") ? v.substring(0, v.length() - 2) : v, lineHeight);
	}

	public void release() {
		text = null;
		font = null;
		source = null;
	}
}
