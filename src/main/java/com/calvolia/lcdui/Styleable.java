package com.calvolia.lcdui;

import android.graphics.Typeface;

/**
 * A container whose font its style attributes set, and which passes it down to its children.
 */
public interface Styleable {

	public void bindContext(Object context, Object scale);

	public Object getContext();

	/** Returns -1 for an empty value, 0 when unchanged, 1 after applying it. */
	public byte setFontSize(String size);

	public String getFontSize();

	public boolean applyFontSize(String size);

	public String getSize();

	public void setFontStyle(int fontStyle);

	public int getFontStyle();

	public void setFontName(String fontName);

	public String getFontName();

	public void setFontVariant(String fontVariant);

	public String getFontVariant();

	public void setTypeface(Typeface typeface);

	public Typeface getTypeface();
}
