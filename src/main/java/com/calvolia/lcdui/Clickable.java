package com.calvolia.lcdui;

/**
 * A component whose click the page handles (ComponentBuilder.dispatchClick): its kind says what
 * the click does (0 and 8 open href, 1 submits the form, 2 goes back, 3 closes, 4 calls the
 * listener, 5 opens a picker, 7 nothing).
 */
public interface Clickable {

	public byte getKind();

	public ClickListener getListener();

	public String getHref();

	/** The cache control sent with the link request. */
	public String getCacheValue();

	/** The window the link opens in. */
	public String getTarget();

	/** The link of a selected popup item. */
	public String getClickUrl();
}
