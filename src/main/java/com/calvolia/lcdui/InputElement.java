package com.calvolia.lcdui;

public class InputElement extends Element implements ContentProvider {
	@Override
	public void setData(Object content) {
	}

	@Override
	public void restoreText() {
	}

	@Override
	public String getTypeName() {
		return "txt";
	}

	/** What a hidden field hands on when a script turns it into a visible input. */
	public String alternateUrl, helpText;

	public String getAlternateUrl() {
		return alternateUrl;
	}

	public String getHelpText() {
		return helpText;
	}

	/** A hidden field shows nothing of its own: its text is its value. */
	public Object getDisplayText() {
		return value;
	}
	public InputElement() {
		// A hidden field named "input". The text hooks are no-ops, so it never holds pending text.
		super();
		this.name = "input";
		type = "hidden";
	}
}
