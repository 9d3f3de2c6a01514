package com.calvolia.lcdui;

import com.calvolia.net2.ReceiveHandler;
import com.calvolia.request.HttpRequest2;
import com.calvolia.request.RequestFactory;
import com.calvolia.settings.AppSettings;
import com.calvolia.util.DomUtils;
import com.calvolia.util.StringUtils;

/**
 * The head of a page: its title, shown in the title bar view, and its scripts and style sheets.
 * Inline text is returned; linked files (script src, link rel="stylesheet" href) are requested
 * relative to the page address and their responses go to the given handler.
 */
public class PageHead {

	/** The title bar that shows the title; null for none. */
	public Header view;
	private final Screen screen;
	private String title;

	public PageHead(Screen screen) {
		this.screen = screen;
	}

	public void setTitle(String title) {
		this.title = title;
		if (view != null)
			view.setTitle(title);
	}

	public String getTitle() {
		return title;
	}

	/** Address of the page, against which linked files are resolved. */
	public String getUrl() {
		return screen.url;
	}

	/** Takes the title element's text as the title, unless the page already has one. */
	public void loadHead(Object headNode) {
		Object t = DomUtils.findChild(headNode, "title");
		if (t != null && StringUtils.isEmpty(title))
			setTitle(DomUtils.getText(t));
	}

	/** Requests each script src with handler; returns the inline script text ("" for none). */
	public String fetch(Object headNode, ReceiveHandler handler) {
		return collect(headNode, false, handler);
	}

	/** Requests each linked style sheet with handler; returns the inline style text. */
	public String fetchStyle(Object headNode, ReceiveHandler handler) {
		return collect(headNode, true, handler);
	}

	private String collect(Object headNode, boolean style, ReceiveHandler handler) {
		StringBuffer text = new StringBuffer();
		int n = DomUtils.getChildCount(headNode);
		for (int i = 0; i < n; i++) {
			Object c = DomUtils.getChild(headNode, i);
			if (!DomUtils.isElement(c))
				continue;
			String tag = DomUtils.getTagName(c).toLowerCase();
			if (tag.equals(style ? "style" : "script")) {
				String src = style ? null : DomUtils.getAttribute(c, "src");
				if (src == null)
					text.append(DomUtils.getText(c)).append('\n');
				else
					request(src, handler);
			} else if (style && tag.equals("link")
					&& StringUtils.equalsIgnoreCase(DomUtils.getAttribute(c, "rel", ""), "stylesheet")) {
				request(DomUtils.getAttribute(c, "href"), handler);
			}
		}
		return text.toString();
	}

	/** Starts a request for a linked file through the page's request path (no handler: none). */
	private void request(String src, ReceiveHandler handler) {
		if (src == null || handler == null)
			return;
		HttpRequest2 request = RequestFactory.createHttpRequest(AppSettings.extraInfo);
		request.setUrl(StringUtils.resolveUrl(getUrl(), src));
		request.listener = handler;
		screen.pendingRequests.add(request);
		UiManager.getInstance().processLink(request);
	}
}
