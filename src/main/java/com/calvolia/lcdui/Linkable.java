package com.calvolia.lcdui;

/**
 * An item that links to a page: its kind of action, link, target window and frame, and whether
 * it can be checked.
 */
public interface Linkable {

	public byte getKind();

	public String getLink();

	public String getTarget();

	public void setTarget(String target);

	public String getFrameName();

	public void setFrameName(String name);

	public boolean isCheckable();

	public void setCheckable(boolean checkable);

	/** The listener told of the item's clicks. */
	public ClickListener getOwnerItem();
}
