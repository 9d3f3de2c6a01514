package com.calvolia.lcdui;

/**
 * A form field: it has a name and a value to submit, a content type ("txt" for text, "binary"
 * for files), and a text it can hold back and put again (the page keeps what the user typed when
 * it is built again).
 */
public interface ContentProvider {

	public String getName();

	public Object getValue();

	/** The kind of content: "txt" for text, "binary" for files; null when it is neither. */
	public String getTypeName();

	/** Puts back the text kept by setData. */
	public void restoreText();

	/** Keeps the data (text) that restoreText puts back. */
	public void setData(Object data);
}
