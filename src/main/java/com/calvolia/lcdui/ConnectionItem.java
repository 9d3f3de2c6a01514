package com.calvolia.lcdui;

import com.calvolia.adapter.LineWrapper;
import com.calvolia.util.StringUtils;

import java.util.ArrayList;

public class ConnectionItem extends IconItem {
	public ArrayList<MenuItem2> entries = null;
	public boolean selectable = true;
	public boolean clickable = true;
	public boolean showArrow = true;
	public boolean showBorder = true;
	public boolean highlighted = false;
	public boolean busy = false;
	public boolean checked = false;
	public boolean loaded = false;
	public boolean hidden = false;
	public boolean failed = false;
	public boolean dirty = false;
	public boolean pendingRefresh = false;
	public boolean deleted = false;
	public String url = null;
	public String networkType = "internet";
	/** Set once the item's URL is an http URL. */
	public boolean remote;
	public BinaryAttachmentPanel.AttachmentItem attachment = null;
	public BinaryAttachmentPanel attachmentPanel = null;
	public int index;
	public long timestamp = 0;
	public String sortKey;
	public String label = "";
	public String subtitle = "";
	public String hint = "";
	public String title;
	public String iconPath =""; public String subtext = "";
	public boolean selectedFlag = false;
	/** File link facts: a network file (not local), its name and the name shown, type (".pdf"), size in bytes, last change. */
	public boolean folder, hasChildren;
	public String fileName, displayName, fileType, lastModified;
	public long size;
	/** An enable* attribute given (the flag) and its outcome (can*): what the file's menu offers. */
	public boolean deletable, previewable, downloadable, openable;
	public boolean canDelete = true, canPreview = true, canDownload = true, canOpen = true;
	/**
	 * entries starts empty and sortKey starts null.
	 */
	public ConnectionItem(int id) {
		super(id);
		sortKey = null;
		title = null;
		textColor = ColorPalette.connectionTextColor;
		focusTextColor = ColorPalette.connectionFocusTextColor;
		backgroundColor = ColorPalette.connectionBackgroundColor;
		focusBackgroundColor = ColorPalette.connectionFocusBackgroundColor;
		borderColor = ColorPalette.connectionBorderColor;
		entries = new ArrayList<MenuItem2>();
		index = 0;
	}

	public Object getValue() {
		return getText();
	}

	public int getIndex() {
		return this.index;
	}
	
	public void setWidth(int w) {
		width = w;
		wrappedLines = StringUtils.split(LineWrapper.create().wrap(text, width - 2 - indent, font, cache), "\n");
	}

	/**
	 * Returns 1 and rewraps only on a real change. Null or equal text returns -1. The wrap width
	 * is width - 2 - indent; for example, 200 - 2 - 10 gives 188.
	 */
	public byte setLabel(String v) {
		// The row text is also the key rows are sorted by (isBefore).
		if (v != null) sortKey = v;
		if (v != null && !v.equals(text)) {
			text = v;
			wrappedLines = StringUtils.split(LineWrapper.create().wrap(text, width - 2 - indent, font, cache), "\n");
			return 1;
		}
		return -1;
	}

	/**
	 * Items with index -1 come before all others. Within the same group the order is by ascending
	 * sortKey, and equal keys give false. Both sortKeys must be set before comparing within a
	 * group.
	 */
	public boolean isBefore(ConnectionItem item) {
		if( getIndex() == -1 ){
			if( item.getIndex() == -1  ) {
				if( sortKey.compareTo( item.sortKey) >= 0 ){
					return false;						
				} else {
					return true;
				}
			} else {
				return true;
			}			
		} else {
			if( item.getIndex() == -1  ) {
				return false;
			} else {
				if( sortKey.compareTo( item.sortKey) >= 0 ){
					return false;						
				} else {
					return true;
				}
			}
		}
	}

	/** Whether the link carries menu entries of its own. */
	public boolean checkHasChildren() {
		return entries != null && !entries.isEmpty();
	}
	public String getTitle() {
		return this.title;
	}
	
}
