package com.calvolia.lcdui;

import com.calvolia.util.DomUtils;

/**
 * The login tag's place on a page: an empty box centred on its own line, handed to the engine
 * (command 18) to put the sign-in there. Once the page has loaded it runs the tag's onload action.
 */
public class LoadListener extends Component {

	/** The login tag, whose attributes the engine reads. */
	public Object node;
	public CachedPage page;
	private String onLoad;

	public LoadListener(int width) {
		super();
		setWidth(width);
		setFocusable(false);
	}

	public void attachTo(Object node, CachedPage page) {
		this.node = node;
		this.page = page;
		this.onLoad = DomUtils.getAttribute(node, "onload");
		this.href = DomUtils.getAttribute(node, "href");
	}

	public void onPageLoaded(CachedPage page) {
		if (onLoad != null || href != null) {
			performAction(href, onLoad);
		}
	}
}
