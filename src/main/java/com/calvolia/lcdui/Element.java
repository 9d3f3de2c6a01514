package com.calvolia.lcdui;

import android.graphics.Typeface;

import com.calvolia.css.CssStyleDeclaration;
import com.calvolia.css.CssUtils;
import com.calvolia.request.HttpRequest2;
import com.calvolia.request.RequestBase;
import com.calvolia.request.RequestFactory;
import com.calvolia.script.ElementBinding;
import com.calvolia.script.MscDocument;
import com.calvolia.script.ScriptBridge;
import com.calvolia.settings.AppSettings;
import com.calvolia.util.DomUtils;
import com.calvolia.util.StringUtils;

import java.util.ArrayList;

/**
 * Root of every markup node. It keeps the node's identity (id, name, tag, class), its inline and
 * sheet style, the script hooks bound from its event attributes, the box model (margin, border,
 * padding) and the background, focus and active layers that Component paints.
 */
public abstract class Element implements Cloneable {

	/** Paint style handed to GraphicsHelper.applyStyle for a plain, unstyled element. */
	public static final int DEFAULT_STYLE = 0;
	/** Draw mode every new element starts with. */
	public static int defaultMode = 0;

	public String id;
	public String name;
	public String tagName;
	public String type;
	public String typeName;
	public String className;
	/** Inline style text of the node; the parsed declarations are in attributes. */
	public String style;
	public String theme;
	public String fieldName;
	public int tabOrder = 0;
	public Object value;
	public int index = -1;
	public Typeface typeface;

	/** The element this one was built under, and the element (usually the Screen) owning it. */
	public Element parent;
	public Element owner;

	/** Computed style: the inline style merged with the owner screen's style sheet. */
	public CssStyleDeclaration attributes;
	/** Style sheet (a CSS parser) that a page collects from its head. */
	public Object styleSheet;
	public HttpRequest2 request;
	public Object drawContext;
	public int mode;
	private Object userData;
	private ElementBinding scriptObject;
	private MscDocument scriptDocument;

	// script hooks and link
	public String href;
	/** A hook holds script text from markup or a function a script assigned. */
	public Object onClick;
	public String onLongClick;
	/** Script function set as onLongClick from script (onLongClick holds the markup text). */
	public Object longClickHandler;
	/** Change, focus and blur hooks: markup script text or a function a script assigned. */
	public Object onChange;
	public Object onFocus;
	public Object onBlur;
	public String onEnterClick;
	public Object onLoad;
	/** The onload text a script assigned. */
	public String onLoadScript;
	public String onKeyDown;
	public String onKeyUp;
	public String onDoubleClick;
	public String onScroll;
	public Object changeAction;
	public Object changeParams;

	public boolean visible = true;
	public boolean enabled = true;
	public boolean focusable = false;
	public boolean highlighted = false;

	// box model
	public int marginTop, marginBottom, marginLeft, marginRight;
	public int paddingTop, paddingBottom, paddingLeft, paddingRight;
	public int borderTop, borderBottom, borderLeft, borderRight;
	public int borderTopColor = -1, borderBottomColor = -1, borderLeftColor = -1, borderRightColor = -1;

	// background layers; a color of -1 means none
	public int backgroundColor = -1, gradientStart = -1, gradientEnd = -1;
	public int focusColor = -1, focusGradientStart = -1, focusGradientEnd = -1;
	public int activeColor = -1, activeGradientStart = -1, activeGradientEnd = -1;
	public CachedImage backgroundImage, focusImage, activeImage, disabledImage;
	public Object[] backgroundSlices, focusSlices, activeSlices;
	public String backgroundMode, focusMode, activeMode;
	public int[] backgroundSize, focusSize, activeSize;
	public int[] backgroundInsets, focusInsets, activeInsets;

	public String getName() {
		return name;
	}

	/** Sets the name; returns the redraw level of the change (1: this element). */
	public byte setName(String name) {
		this.name = name;
		return 1;
	}

	/** The value a form field submits. */
	public Object getValue() {
		return value;
	}

	public String getElementId() {
		return id;
	}

	public boolean isVisible() {
		return visible;
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public void setHighlighted(boolean highlighted) {
		this.highlighted = highlighted;
	}

	public boolean isFocusable() {
		return focusable && visible && enabled;
	}

	public void setFocusable(boolean focusable) {
		this.focusable = focusable;
	}

	public boolean isSelectable() {
		return isFocusable();
	}

	public Object getUserData() {
		return userData;
	}

	public void setUserData(Object userData) {
		this.userData = userData;
	}

	public int getLeftInset() {
		return marginLeft;
	}

	public int getRightInset() {
		return marginRight;
	}

	public int getTopInset() {
		return marginTop;
	}

	public int getMarginLeft() {
		return marginLeft;
	}

	public int getMarginRight() {
		return marginRight;
	}

	public int getBorderLeft() {
		return borderLeft;
	}

	public int getBorderRight() {
		return borderRight;
	}

	/** The text-align of the computed style ("left", "center", "right"), or null. */
	public String getAlign() {
		return attributes == null ? null : attributes.getValue("text-align");
	}

	public int getPaddingLeft() {
		return paddingLeft;
	}

	public int getPaddingRight() {
		return paddingRight;
	}

	/**
	 * The owning screen: the owner when it is one, otherwise the parent's screen.
	 */
	public Screen getScreen() {
		return owner instanceof Screen ? (Screen) owner : parent != null ? parent.getScreen() : null;
	}

	/** URL the element's relative links and images are resolved against: its page's. */
	public String getBaseUrl() {
		Screen s = getScreen();
		return s != null ? s.url : null;
	}

	/**
	 * Value of an attribute as a script sees it: the common ones from their fields, others from
	 * the computed style.
	 */
	public String getAttribute(String key) {
		if ("id".equals(key)) {
			return id;
		} else if ("name".equals(key)) {
			return name;
		} else if ("class".equals(key)) {
			return className;
		} else if ("style".equals(key)) {
			return style;
		} else if ("href".equals(key)) {
			return href;
		}
		return attributes != null ? attributes.getValue(key) : null;
	}

	/** Sets one of the common attributes; a style change is applied at once. */
	public void setAttribute(String key, String value) {
		if ("id".equals(key)) {
			id = value;
		} else if ("name".equals(key)) {
			name = value;
		} else if ("class".equals(key)) {
			className = value;
		} else if ("href".equals(key)) {
			href = value;
		} else if ("style".equals(key)) {
			style = value;
			attributes = CssUtils.mergeStyles(CssUtils.parseDeclarations(value), attributes);
			applyAttributes(getScreen());
		}
	}

	/** Nearest enclosing Component, or null. */
	public Component getParentComponent() {
		Element e = parent;
		while (e != null && !(e instanceof Component)) {
			e = e.parent;
		}
		return (Component) e;
	}

	/**
	 * Reads the node's common attributes (id, name, class, style) and computes the style: the
	 * inline declarations, with any property they lack taken from the screen's style sheet. The
	 * style is then applied through applyAttributes(Screen).
	 */
	protected void parseAttributes(final Object node, Screen screen) {
		if (screen != null) {
			owner = screen;
		}
		if (node == null) {
			return;
		}
		if (tagName == null) {
			tagName = DomUtils.getTagName(node);
		}
		id = DomUtils.getAttribute(node, "id", id);
		name = DomUtils.getAttribute(node, "name", name);
		// A form field's value (hidden, checkbox, radio...).
		if (DomUtils.getAttribute(node, "value") != null) {
			value = DomUtils.getAttribute(node, "value");
		}
		className = DomUtils.getAttribute(node, "class", className);
		style = DomUtils.getAttribute(node, "style", style);
		CssStyleDeclaration sheet = null;
		if (screen != null && screen.styleSheet != null) {
			sheet = CssUtils.getStyleFor(screen.styleSheet, new com.calvolia.css.Element() {
				public String getName() { return DomUtils.getTagName(node); }
				public String getId() { return DomUtils.getAttribute(node, "id"); }
				public String getClassName() { return DomUtils.getAttribute(node, "class"); }
				public com.calvolia.css.Element getParent() { return null; }
				public ArrayList getAttributes() { return DomUtils.getAttributes(node); }
			});
		}
		attributes = CssUtils.mergeStyles(CssUtils.parseDeclarations(style), sheet);
		applyAttributes(screen);
	}

	/**
	 * Applies the computed style's box and background properties: margin, padding, border (width
	 * and color, also per side), background-color and a url background image.
	 */
	public void applyAttributes(Screen screen) {
		if (attributes == null) {
			return;
		}
		int[] box = parseBox(attributes.getValue("margin"));
		if (box != null) {
			marginTop = box[0]; marginRight = box[1]; marginBottom = box[2]; marginLeft = box[3];
		}
		marginTop = parseLength(attributes.getValue("margin-top"), marginTop);
		marginRight = parseLength(attributes.getValue("margin-right"), marginRight);
		marginBottom = parseLength(attributes.getValue("margin-bottom"), marginBottom);
		marginLeft = parseLength(attributes.getValue("margin-left"), marginLeft);
		box = parseBox(attributes.getValue("padding"));
		if (box != null) {
			paddingTop = box[0]; paddingRight = box[1]; paddingBottom = box[2]; paddingLeft = box[3];
		}
		paddingTop = parseLength(attributes.getValue("padding-top"), paddingTop);
		paddingRight = parseLength(attributes.getValue("padding-right"), paddingRight);
		paddingBottom = parseLength(attributes.getValue("padding-bottom"), paddingBottom);
		paddingLeft = parseLength(attributes.getValue("padding-left"), paddingLeft);
		String[] sides = { "top", "right", "bottom", "left" };
		for (int i = 0; i < 4; i++) {
			int[] b = parseBorder(attributes.getValue("border"), null);
			b = parseBorder(attributes.getValue("border-width"), b);
			String c = attributes.getValue("border-color");
			if (c != null) {
				b = b == null ? new int[] { -2, -2 } : b;
				b[1] = StringUtils.parseColor(c, b[1]);
			}
			b = parseBorder(attributes.getValue("border-" + sides[i]), b);
			if (b == null) {
				continue;
			}
			if (i == 0) {
				borderTop = b[0] == -2 ? borderTop : b[0];
				borderTopColor = b[1] == -2 ? borderTopColor : b[1];
			} else if (i == 1) {
				borderRight = b[0] == -2 ? borderRight : b[0];
				borderRightColor = b[1] == -2 ? borderRightColor : b[1];
			} else if (i == 2) {
				borderBottom = b[0] == -2 ? borderBottom : b[0];
				borderBottomColor = b[1] == -2 ? borderBottomColor : b[1];
			} else {
				borderLeft = b[0] == -2 ? borderLeft : b[0];
				borderLeftColor = b[1] == -2 ? borderLeftColor : b[1];
			}
		}
		String v = attributes.getValue("background-color");
		if (v != null) {
			backgroundColor = StringUtils.parseColor(v, backgroundColor);
		}
		v = attributes.getValue("background-url");
		if (v != null) {
			backgroundImage = CachedImages.createAuto(v);
		} else if ((v = attributes.getValue("background")) != null && !v.startsWith("url")) {
			backgroundColor = StringUtils.parseColor(v, backgroundColor);
		}
	}

	/** A length in px (the suffix is optional), scaled by the display scale; def when absent. */
	static int parseLength(String v, int def) {
		if (v == null) {
			return def;
		}
		v = v.trim();
		if (v.endsWith("px")) {
			v = v.substring(0, v.length() - 2);
		}
		int n = StringUtils.parseInt(v.trim(), Integer.MIN_VALUE);
		return n == Integer.MIN_VALUE ? def : n * com.calvolia.config2.DisplayConfig.scale;
	}

	/** CSS box shorthand: 1 to 4 lengths as top, right, bottom, left. */
	private static int[] parseBox(String v) {
		if (v == null) {
			return null;
		}
		String[] p = v.trim().split("\\s+");
		int n = p.length;
		return new int[] { parseLength(p[0], 0), parseLength(p[n > 1 ? 1 : 0], 0),
				parseLength(p[n > 2 ? 2 : 0], 0), parseLength(p[n > 3 ? 3 : n > 1 ? 1 : 0], 0) };
	}

	/**
	 * Border shorthand ("1px solid #ff0000"): returns {width, color}, -2 for a part not given,
	 * starting from prev.
	 */
	private static int[] parseBorder(String v, int[] prev) {
		if (v == null) {
			return prev;
		}
		int[] r = prev == null ? new int[] { -2, -2 } : prev;
		for (String p : v.trim().split("\\s+")) {
			if (p.startsWith("#") || p.startsWith("rgb") || (!Character.isDigit(p.charAt(0)) && StringUtils.parseColor(p, -2) != -2)) {
				r[1] = StringUtils.parseColor(p, r[1]);
			} else if (Character.isDigit(p.charAt(0))) {
				r[0] = parseLength(p, r[0]);
			} else if ("none".equals(p)) {
				r[0] = 0;
			}
		}
		return r;
	}

	/**
	 * Runs the element's action: a non-empty script runs in the owning screen's script scope,
	 * otherwise a non-empty href is opened as a link (an HTTP request for a URL, a bridge
	 * request for anything else).
	 */
	public void performAction(String href, Object script) {
		if (script instanceof com.google.a.b.f) {
			Screen screen = getScreen();
			Object scope = screen != null ? screen.scriptHandle : null;
			com.google.a.b.b_2 stack = new com.google.a.b.b_2();
			stack.a(0, scope);
			stack.a(1, scope);
			stack.a(2, script);
			((com.google.a.b.f) script).a(stack, 1, 0);
		} else if (!StringUtils.isEmpty(script)) {
			Screen screen = getScreen();
			ScriptBridge.executeScript(String.valueOf(script), screen != null ? screen.scriptHandle : null);
		} else if (!StringUtils.isEmpty(href)) {
			RequestBase link;
			if (StringUtils.isHttpUrl(href)) {
				HttpRequest2 http = RequestFactory.createHttpRequest(AppSettings.extraInfo);
				http.setUrl(href);
				link = http;
			} else {
				link = RequestFactory.createBridgeRequest(href, AppSettings.extraInfo);
			}
			UiManager.getInstance().processLink(link);
		}
	}

	/** Runs the change action (script first, then link) after a value change. */
	public void fireChange(Object action, Object params) {
		performAction(params == null ? null : String.valueOf(params), action);
	}

	/** Hook: the element is shown on a screen; components load their images here. */
	public void setScreen(Screen screen) {
		if (owner == null) {
			owner = screen;
		}
	}

	/** Hook: the screen releases resources of the given level. */
	public void freeResources(byte resourceType) {
	}

	/** Hook: the screen is shown again and released resources come back. */
	public void reload() {
	}

	/** Hook: the element leaves its screen. */
	public void onDetach() {
	}

	/** Hook: a cached page is (re)attached; returns whether the element counts as attached. */
	public boolean onPageAttach(boolean isAttached, CachedPage page) {
		return isAttached;
	}

	/** Hooks: one image layer finished loading; the element is repainted. */
	public void onBackgroundImageLoaded(Component c) {
		TouchGuard.invalidate(c);
	}

	public void onFocusImageLoaded(Component c) {
		TouchGuard.invalidate(c);
	}

	public void onActiveImageLoaded(Component c) {
		TouchGuard.invalidate(c);
	}

	public void dispose() {
		parent = null;
		owner = null;
	}

	/** The script object of this element in doc (made on first use, kept while doc stays). */
	public Object getScriptObject(MscDocument doc) {
		if (scriptObject == null || scriptDocument != doc || scriptObject.element != this) {
			scriptObject = new ElementBinding(doc);
			scriptObject.element = this;
			scriptDocument = doc;
		}
		return scriptObject;
	}

	/** Hooks for the script's readonly property; components keep the flag. */
	public boolean isReadOnly() {
		return false;
	}

	public void setReadOnly(boolean readOnly) {
	}

	/** Recomputes the style after a class change: the inline style over sheet's rules for the new class. */
	public void applyClassStyle(Screen screen, Object sheet) {
		CssStyleDeclaration rules = null;
		if (sheet == null && screen != null) {
			sheet = screen.styleSheet;
		}
		if (sheet != null) {
			rules = CssUtils.getStyleFor(sheet, new com.calvolia.css.Element() {
				public String getName() { return tagName; }
				public String getId() { return id; }
				public String getClassName() { return className; }
				public com.calvolia.css.Element getParent() { return null; }
				public ArrayList getAttributes() { return new ArrayList(); }
			});
		}
		attributes = CssUtils.mergeStyles(CssUtils.parseDeclarations(style), rules);
		applyAttributes(screen);
	}

	/** Hooks for script writes element[index] = item and deletes of element[index]; a leaf holds no items. */
	public void setItem(int index, Object item) {
	}

	public void removeItemAt(int index) {
	}

	@Override
	public Object clone() {
		try {
			return super.clone();
		} catch (CloneNotSupportedException e) {
			return null;
		}
	}
}
