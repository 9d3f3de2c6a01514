package com.calvolia.lcdui;

import com.calvolia.adapter.db.RecordStore;
import com.calvolia.config2.Strings;
import com.calvolia.util.DomUtils;

/**
 * The message centre: the count of unread messages that badges show, and the page listing the
 * messages of the app's info store (infoList, read by InfoListLoader).
 */
public class MainScreen {

	/** Unread messages of the current app. */
	public static int unreadCount = 0;

	/** The record store of the messages. */
	public Object infoList;
	private Screen root;

	public static synchronized void changeUnread(int delta) {
		unreadCount = Math.max(0, unreadCount + delta);
	}

	/** Stores a new message, lists it on top and counts it unread until it is read. */
	public void addEntry(InfoItem item) {
		if (infoList != null) {
			item.setId(RecordStore.addRecord(infoList, InfoListLoader.getColumnNames(), item.toArray()));
		}
		if (item.state == 0) {
			changeUnread(1);
		}
		LcdContainer list = InfoListLoader.getInstance().infoContainer;
		if (list != null) {
			list.addChild(item, 0, false);
			item.buildView();
		}
		UiManager.getInstance().refreshItems();
	}

	/** Drops the page; the next getRoot builds it again with the messages then stored. */
	public void reset() {
		root = null;
	}

	/** The message centre page: a titled form whose body lists the loaded messages. */
	public Screen getRoot() {
		if (root == null) {
			Object html = DomUtils.createElement(null, "msc");
			DomUtils.setAttribute(html, "id", "_message_");
			DomUtils.setAttribute(html, "type", "form");
			Object head = DomUtils.createElement(html, "head");
			Object title = DomUtils.createElement(head, "title");
			DomUtils.addChild(title, Strings.messageCentreTitle, 4);
			DomUtils.addChild(head, title, 2);
			DomUtils.addChild(html, head, 2);
			DomUtils.addChild(html, DomUtils.createElement(html, "body"), 2);
			root = FrameManager.createFrame(html, "mod:message.xml", (byte) 2, null);
			LcdContainer list = InfoListLoader.getInstance().infoContainer;
			if (root != null && list != null) {
				root.content.addElement(list);
				ViewLock.relayout(root);
			}
		}
		return root;
	}
}
