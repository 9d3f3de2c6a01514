package com.calvolia.lcdui;

public class InputElement extends Element implements ContentProvider {
	@Override
	public void setPendingText(Object content) {
	}

	@Override
	public void restoreText() {
	}

	@Override
	public String getTypeName() {
		return "txt";
	}

	public InputElement() {
		// A hidden field named "input". The text hooks are no-ops, so it never holds pending text.
		super();
		this.name = "input";
		type = "hidden";
	}
}
