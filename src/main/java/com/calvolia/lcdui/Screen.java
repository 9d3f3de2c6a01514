package com.calvolia.lcdui;

import com.calvolia.adapter.ui.GraphicsHelper;
import com.calvolia.app.AppManager;
import com.calvolia.config2.DisplayConfig;
import com.calvolia.css.CssUtils;
import com.calvolia.net2.Callback;
import com.calvolia.request.HttpRequest2;
import com.calvolia.script.ScriptBridge;
import com.calvolia.util.DomUtils;
import com.calvolia.util.StringUtils;

import java.util.Hashtable;
import java.util.Vector;

/**
 * A page (frame) of the application: a full-screen layer built from one markup document. It
 * keeps the page's identity and kind, its script scope and handlers, its style sheet and radio
 * groups, its header and foot menu, and the switch and release state the frame manager uses.
 */
public class Screen extends ActiveItemHolder {

	/** Resource levels at or above this one are released when a page is left. */
	public static final byte RELEASE_LEVEL = 2;

	public String url;
	/** Expiry of the cached page (the Last-Modified of its response); null for none. */
	public String expires;
	public String path;
	public String title;
	public String tag;
	public String modId;
	public String moduleName;
	public String pageId;
	public String action;
	public String target;
	public String elementId;
	public String windowName;
	public byte kind;
	public byte frameType;
	public byte pageType;
	public int frameId;
	public int windowType;
	public int scrollMode;
	public int titleHeight = DisplayConfig.titleBarHeight;
	public int titleWidth = DisplayConfig.screenWidth;
	public int bottomHeight;

	// switching and release
	public String transitionIn = "none";
	public String transitionOut = "none";
	/** Length of the slide to the page in milliseconds, as text. */
	public String transitionDuration = "300";
	public byte effect;
	public boolean transitionAllowed = true;
	public boolean recycleFrame;
	public boolean closing;
	/** Set until the page's load completes (onLoadComplete), which it does when first current. */
	public boolean autoLoad = true;
	public boolean releaseResources = true;
	public boolean unloaded;
	private boolean reusable = true;

	// layout and bars
	public boolean fullWidth, fullHeight, fullScreen;
	public boolean showHeader = true, showFooter = true, showTitle = true;
	public boolean bottomBarEnabled;
	public boolean hasSoftKeyLabels;
	public Header titleBar;
	public MenuModel panel;
	/** The page head: title, scripts and style sheets. */
	public PageHead requestManager;
	public Screen parentScreen;
	public CachedImage background;
	public String backgroundUrl;

	// script
	public Object scriptHandle;
	public Object scriptContext;
	public boolean hasScript;
	public String onSubmit, onLoadScript, onLoadedScript, onShowScript, onHideScript;
	public String onUnloadScript, onResetScript, onResizeScript, unloadHandler;
	public String headStyle;
	/** Script run when the page is swiped: direction holds "left" or "right". */
	public String onSwipeScript;
	/** Run in place of leaving the page on BACK (a settings screen's exit prompt); null to leave. */
	public Runnable backAction;
	/** Set while input to the page is held back; a release clears it. */
	public boolean inputBlocked;
	public Object headHandler;

	/** Radio groups of the page's form, by group name. */
	public Hashtable<String, RadioGroup> styles = new Hashtable<String, RadioGroup>();
	public Hashtable<String, String> attributesMap;
	public Vector<Element> formControls = new Vector<Element>();
	/** Requests started for the page (link prefetches); cancelled when it is released. */
	public Vector<HttpRequest2> pendingRequests = new Vector<HttpRequest2>();
	/** Paragraphs laid over the page at the item whose id their name gives. */
	public Vector<Paragraph> itemList = new Vector<Paragraph>();

	/** Takes a page background image and its repeat mode. */
	public void setBackground(CachedImage image, int mode) {
		background = image;
		repeatMode = mode;
	}

	public Screen(String url, byte pageType) {
		super(DisplayConfig.screenWidth, DisplayConfig.canvasHeight);
		this.url = url;
		this.path = url;
		// The open mode (0 login, 1 home, 2 app list, 3 linked page...) is read under all four names.
		this.pageType = pageType;
		this.kind = pageType;
		this.frameType = pageType;
		this.windowType = pageType;
		this.owner = this;
		// A page owns its root view (DHLayoutManager gives it a BaseView).
		setSelected(true);
		styleSheet = CssUtils.createParser(null, null, null);
		titleBar = new Header();
		panel = new MenuModel();
		panel.titleBar = titleBar;
		requestManager = new PageHead(this);
		requestManager.view = titleBar;
	}

	/** Width of a text in the default font. */
	public static int measureText(String text) {
		return text == null ? 0 : GraphicsHelper.stringWidth(GraphicsHelper.getDefaultFont(), text, GraphicsHelper.createPaint());
	}

	/** Whether leaving a page at this resource level releases its images. */
	public static boolean isReleaseLevel(byte level) {
		return level >= RELEASE_LEVEL;
	}

	@Override
	public Screen getScreen() {
		return this;
	}

	public void setReusable(boolean reusable) {
		this.reusable = reusable;
	}

	/** Whether the frame may be left now: a page's unload script can veto it (shouldRelease). */
	public boolean isReleasable() {
		return shouldRelease();
	}

	public boolean shouldUnload() {
		return !reusable;
	}

	public boolean shouldRelease() {
		return releaseResources;
	}

	public void setFrameType(byte type) {
		frameType = type;
	}

	public Vector<Paragraph> getItemList() {
		return itemList;
	}

	/** The frame key of a web view id: its hash, so every window opened for one id shares a frame. */
	public static int toWebviewKey(String webviewId) {
		return webviewId.hashCode();
	}

	public String getTransitionDuration() {
		return transitionDuration;
	}

	/** Ids of the page's item holder a type-8 message box shows and of its touch target; null for none. */
	public String firstId, secondId;

	public String getFirstId() {
		return firstId;
	}

	public String getSecondId() {
		return secondId;
	}

	public String getPageUrl() {
		return url;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	/** Makes header the page's title bar, and the foot menu's. */
	public void setHeader(Header header) {
		titleBar = header;
		panel.titleBar = header;
		requestManager.view = header;
		TouchGuard.invalidate(header);
	}

	/** Hook of a text change on the page; text is the script it carries. */
	public void onTextChange(String text) {
	}

	/** Reads the page's own root attributes (title and id). */
	public void parseAttributes(Object node) {
		title = DomUtils.getAttribute(node, "title", title);
		elementId = DomUtils.getAttribute(node, "id", elementId);
		onSwipeScript = DomUtils.getAttribute(node, "onswipe", onSwipeScript);
	}

	/**
	 * Loads the page from its root node. The base reads the root attributes; subclasses build
	 * their content. The callback is told when the page is ready.
	 */
	public void applyAttributes(Object node, Callback listener) {
		if (scriptHandle == null && AppManager.currentApp != null) {
			initScript(AppManager.currentApp.appHandle, null);
		}
		parseAttributes(node);
		setTitle(title);
	}

	/** Loads the page from its root node and completes it. */
	public void load(Object node, Callback listener) {
		applyAttributes(node, listener);
		onLoadComplete();
		if (listener != null) {
			listener.call(this);
		}
	}

	/**
	 * Lays the page out once its content is built, runs its inline head script and its onload
	 * script, then the window's onload handler (dispatch code 12).
	 */
	public void onLoadComplete() {
		autoLoad = false;
		layout();
		if (headHandler instanceof String) {
			runScript((String) headHandler);
		}
		runScript(onLoadScript);
		if (scriptHandle != null) {
			ScriptBridge.invoke(scriptHandle, scriptHandle, 12, null);
		}
	}

	/** Runs a script in the page's scope; an empty script returns null. */
	public Object runScript(String script) {
		return StringUtils.isEmpty(script) ? null : ScriptBridge.executeScript(script, scriptHandle);
	}

	/** Hook of a page that sets itself up when it is created. */
	public void onCreate() {
	}

	/**
	 * Makes the page's script window (service 101) under parent, the application's scope;
	 * loadedHandler runs once the window is loaded.
	 */
	public void initScript(Object parent, Object loadedHandler) {
		scriptHandle = UiManager.getInstance().display.dispatch(101, this, new Object[] { parent, loadedHandler });
	}

	/** The page was swiped to the left or to the right: the onswipe script runs. */
	public void onSwipe(String direction) {
		if (!StringUtils.isEmpty(onSwipeScript)) {
			runScript("var direction = \"" + direction + "\";" + onSwipeScript);
		}
	}

	/** Page shown: the onshow script runs. */
	public void onShow() {
		runScript(onShowScript);
	}

	/** Page left: the onhide script runs and, for a release level, resources are freed. */
	public void onLeave(byte level) {
		runScript(onHideScript);
		freeResources(level);
	}

	public boolean needsUnloadCheck() {
		return !StringUtils.isEmpty(onUnloadScript);
	}

	/** Runs onunload; a result of "false" keeps the page. */
	public boolean confirmUnload() {
		return !"false".equals(String.valueOf(runScript(onUnloadScript)));
	}

	/** Dispatches a named script event to the page scope. */
	public void dispatchScriptEvent(String name) {
		ScriptBridge.dispatchEvent(scriptHandle, name);
	}

	/** Sizes the page to the screen again (after a rotation). */
	public void resetValue() {
		setWidth(DisplayConfig.screenWidth);
		setHeight(DisplayConfig.canvasHeight);
	}

	public void prepareLayout() {
		resetValue();
	}

	public void finishLayout() {
		relayout();
	}

	/** Before a switch to the page: it is laid out again when the screen size changed. */
	public void prepareForSwitch() {
		if (getWidth() != DisplayConfig.screenWidth || getHeight() != DisplayConfig.canvasHeight) {
			prepareLayout();
			finishLayout();
		}
	}

	/** Called on the switching thread before preload. */
	public void beforePreload() {
		closing = false;
		unloaded = false;
	}

	/** Preloads the page's content: its components start their link prefetches. */
	public void preload(boolean force, CachedPage page) {
		boolean started = force;
		for (Component c = firstChild; c != null; c = c.prevSibling) {
			started = c.processItems(started, page);
		}
	}

	public void prefetchContent() {
		preload(false, this instanceof CachedPage ? (CachedPage) this : null);
	}

	/** Told with this page each time the page becomes the current one. */
	public Callback callback;

	public void setCallback(Callback callback) {
		this.callback = callback;
	}

	/** The page becomes the current one. */
	public void activate() {
		// A page built on the main thread completes its load the first time it is current, once
		// the switch to it is over (its scripts may open another page).
		if (autoLoad) {
			autoLoad = false;
			StringUtils.post(new Runnable() {
				public void run() {
					onLoadComplete();
				}
			});
		}
		onShow();
		if (callback != null) {
			callback.call(this);
		}
	}

	/** The switch animation to the page has ended. */
	public void onActivated() {
		TouchGuard.repaint();
	}

	/** The page shown before this one: its parent page, else itself. */
	public Screen getPreviousPage() {
		return parentScreen != null ? parentScreen : this;
	}

	/** Re-runs the page layout and repaints. */
	public void reset() {
		relayout();
		repaint();
	}

	@Override
	public void relayout() {
		layout();
	}

	/**
	 * A title bar of state 0 that takes room comes first in the chain, and a body kept outside
	 * the chain starts below it.
	 */
	@Override
	public void layout() {
		if (titleBar != null && titleBar.getState() == 0 && titleBar.hasOffset() && content != null && !containsChild(content)) {
			attachItem(titleBar, true);
			content.setPositionY(titleBar.getPositionY() + titleBar.getHeight());
		}
		super.layout();
	}

	public void repaint() {
		TouchGuard.repaint();
	}

	/** Adds an item to the page: it joins the painted chain and the page's elements. */
	public int addItem(Component item) {
		if (item != null) {
			attachItem(item, false);
			addElement(item);
		}
		return 0;
	}

	/** Links an item into the painted chain (at the head when first is true). */
	public void attachItem(Component item, boolean first) {
		if (!containsChild(item)) {
			if (first) {
				insertAfter(null, item, false);
			} else {
				append(item);
			}
		}
	}

	/** Clicks on the rows of the page's list content go to handler (a page opened from it). */
	public void addClickHandler(ItemClickHandler handler) {
		if (content instanceof ItemList2) {
			((ItemList2) content).setClickHandler(handler);
		}
	}

	/** A page's caption (title) can be set like an attribute. */
	@Override
	public void setAttribute(String key, String value) {
		if ("caption".equals(key) || "title".equals(key)) {
			setTitle(value);
		} else {
			super.setAttribute(key, value);
		}
	}

	/** Removes a component from the page. */
	public void detachComponent(Component c) {
		removeItem(c);
	}

	/** Cancels the page's pending requests and releases it. */
	@Override
	public void dispose() {
		for (int i = 0; i < pendingRequests.size(); i++) {
			HttpRequest2 r = pendingRequests.elementAt(i);
			if (r != null) {
				r.dispose();
			}
		}
		pendingRequests.removeAllElements();
		unloaded = true;
		super.dispose();
	}
}
