package com.calvolia.lcdui;
import com.calvolia.adapter.MscLogger;
import com.calvolia.adapter.PlatformUtil2;
import com.calvolia.app.AppManager;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Vector;

public class ComponentBuilder {
	public static boolean initialized = false;
	public static byte defaultFlag = 0;

	/**
	 * Swaps oldChild for newChild in the same slot, so sibling order is kept. oldChild must
	 * already be in the parent's list, because indexOf returns -1 otherwise and the removal or set
	 * then throws.
	 */
	private static void replaceComponent(Object xmlNode,
			Element parent, Element oldChild, Element newChild) {
		if (parent != null) {
			if (parent instanceof Container) {
				Container p = (Container) parent;
				int pos = p.children.indexOf(oldChild);
				p.children.removeElementAt(pos);
				p.children.insertElementAt(newChild, pos);
				newChild.parent = parent;
			} else if (parent instanceof ListContainer) {
				ListContainer p = (ListContainer) parent;
				int pos = p.items.indexOf(oldChild);
				p.items.set(pos, newChild);
				newChild.parent = parent;
			}
		}
		if (xmlNode instanceof CachedPage) {
			Hashtable<String, RadioGroup> groups = ((CachedPage) xmlNode).radioGroups;
			if (oldChild instanceof ItemGroup
					&& "radio".equals(((ItemGroup) oldChild).inputType)) {
				// The whole radio group under the old child's name is dropped, not just that one
				// member.
				if (groups.containsKey(oldChild.getName())) {
					groups.remove(oldChild.getName());
				}
			}
			// A radio child joins the group for its name, or starts a new one if none exists yet.
			if (newChild instanceof ItemGroup
					&& "radio".equals(((ItemGroup) newChild).inputType)) {
				if (groups.containsKey(newChild.getName())) {
					groups.get(newChild.getName()).add((ItemGroup) newChild);
				} else {
					RadioGroup g = new RadioGroup();
					groups.put(newChild.getName(), g);
					g.add((ItemGroup) newChild);
				}
			}
		}
	}

	public static void bindEvents(Object child, Object xmlNode) {
		if (child == null || xmlNode == null) {
			return;
		}
		if (!(child instanceof Element)) {
			return;
		}
		((Element) child).onClick = com.calvolia.util.DomUtils.getAttribute(
				xmlNode, "onclick");
		((Element) child).onLongClick = com.calvolia.util.DomUtils.getAttribute(
				xmlNode, "onLongClick");
		// The long-click listener is only registered when a handler is present and the child is a
		// Component.
		if (!com.calvolia.util.StringUtils.isEmpty(((Element) child).onLongClick)) {
			if (child instanceof Component) {
				((Component) child).setLongClickListener((Component) child);
			}
		}
		((Element) child).onChange = com.calvolia.util.DomUtils.getAttribute(
				xmlNode, "onchange");
		((Element) child).onFocus = com.calvolia.util.DomUtils.getAttribute(
				xmlNode, "onfocus");
		((Element) child).onBlur = com.calvolia.util.DomUtils.getAttribute(
				xmlNode, "onblur");
		((Element) child).onEnterClick = com.calvolia.util.DomUtils.getAttribute(
				xmlNode, "onEnterClick");

		if (((Element) child) instanceof DateValueList) {
			((DateValueList) ((Element) child)).urlPrefix = com.calvolia.util.DomUtils
					.getAttribute(xmlNode, "onClendarClick");
			((DateValueList) ((Element) child)).urlSuffix = com.calvolia.util.DomUtils
					.getAttribute(xmlNode, "onMonthChange");
		}
	}

	public static int parseSize(Element parent, String size, int defaultValue) {
		// null size returns defaultValue. "50%" inside a Component whose inner width is 300 gives
		// 150. "12px" and "12" both give 12.
		int n = defaultValue;
		if (size != null) {
			String str = size.toLowerCase();
			if (str.endsWith("%")) {
				if (parent != null && parent instanceof Component) {
					n = com.calvolia.util.StringUtils.parseInt(str.substring(0,
							str.length() - 1), defaultValue);
					n = n
							* ((Component) parent).getInnerWidth()
							/ 100;
				} else {
					// A percent size has nothing to measure against without a Component parent, so
					// it becomes 0.
					n = 0;
				}
			} else {
				if (str.endsWith("px")) {
					n = com.calvolia.util.StringUtils.parseInt(str.substring(0,
							str.length() - "px".length()), defaultValue);
				} else {
					n = com.calvolia.util.StringUtils.parseInt(str, defaultValue);
				}
			}
		}
		return n;
	}

	public static Tab createTabBar(Object xmlNode, int w, int h,
			Screen listener, Element parent) {
		Tab tab = new Tab(w, h);
		tab.parent = parent;
		tab.setPageCount(com.calvolia.util.DomUtils.getAttribute(xmlNode, "pagecount",
				tab.getDefaultPageCount()));
		tab.setAnimation(!com.calvolia.util.StringUtils.isEqual("false",
				com.calvolia.util.DomUtils.getAttribute(xmlNode, "animation")));
		tab.setType(com.calvolia.util.DomUtils.getAttribute(xmlNode, "type",
				tab.getDefaultType()));
		tab.setCutline(PlatformUtil2.parseBoolean(com.calvolia.util.DomUtils
				.getAttribute(xmlNode, "cutline", "true"), true));
		tab.setCutlineColor(com.calvolia.util.DomUtils.getAttribute(xmlNode,
				"cutlinecolor", "#cccccc"));
		tab.setLeftIcon(com.calvolia.util.DomUtils.getAttribute(xmlNode,
				"lefticon", null));
		tab.setRightIcon(com.calvolia.util.DomUtils.getAttribute(xmlNode,
				"righticon", null));
		// Attributes are applied before the tabs are added, so the tab items can see the bar's
		// settings.
		tab.applyAttributes(xmlNode, listener);
		int n = com.calvolia.util.DomUtils.count(xmlNode);
		for (int i = 0; i < n; i++) {
			Object child = com.calvolia.util.DomUtils.getChild(xmlNode, i);

			// Children without a tag name are skipped. Tag names are compared case-insensitively.
			if (com.calvolia.util.DomUtils.getTagName(child) == null) {
				continue;
			}
			if ("tabitem".equals(com.calvolia.util.DomUtils.getTagName(child)
					.toLowerCase())) {
				tab.addTab(createTabItem(child, listener, tab), listener);
			}
		}

		// Layout runs only after every tab item is added, and the focus index is set after layout.
		tab.layoutTabs();
		tab.setFocusIndex(com.calvolia.util.DomUtils.getAttribute(xmlNode,
				"focusindex", tab.getDefaultFocusIndex()));
		return tab;
	}

	private static TabItem createTabItem(Object xmlNode, Screen listener, Tab parent) {
		// Width starts at 0. Height comes from the bar's inner height, so the bar must already be
		// sized.
		TabItem item = new TabItem(0, parent.getInnerHeight());
		item.parent = parent;
		item.setTarget(com.calvolia.util.DomUtils.getAttribute(xmlNode, "target",
				item.getTarget()));
		item.setPrefetch(com.calvolia.util.StringUtils.isEqual("true",
				com.calvolia.util.DomUtils.getAttribute(xmlNode, "prefetch")));
		item.setCache(com.calvolia.util.DomUtils.getAttribute(xmlNode, "cache"));
		item.setHref(com.calvolia.util.DomUtils.getAttribute(xmlNode, "href"));
		item.setCaption(com.calvolia.util.DomUtils.getAttribute(xmlNode, "caption"));
		item.setDesp(com.calvolia.util.DomUtils.getAttribute(xmlNode, "desp"));
		item.setBadgeNumber(com.calvolia.util.DomUtils.getAttribute(xmlNode,
				"badgenumber"));
		item.setIcon(com.calvolia.util.DomUtils.getAttribute(xmlNode, "icon"));
		item
				.setIconFocus(com.calvolia.util.DomUtils.getAttribute(xmlNode,
						"icon_focus"));
		item.setIconDown(com.calvolia.util.DomUtils.getAttribute(xmlNode,
				"icon_down"));
		item.applyAttributes(xmlNode, listener);
		bindEvents(item, xmlNode);
		return item;
	}

	public static ItemList createWheel(Object xmlNode, int w, int h,
			Screen listener, Element parent) {
		ItemList wheel = new ItemList(w, h);
		wheel.parent = parent;
		parseWidth(com.calvolia.util.DomUtils.getAttribute(xmlNode, "width"), wheel);
		wheel.setMode(com.calvolia.util.DomUtils.getAttribute(xmlNode, "mode",
				null));
		wheel.setLeftIcon(com.calvolia.util.DomUtils.getAttribute(xmlNode,
				"lefticon", null));
		wheel.setRightIcon(com.calvolia.util.DomUtils.getAttribute(xmlNode,
				"righticon", null));
		String colorSelected = com.calvolia.util.DomUtils.getAttribute(xmlNode,
				"selectedcolor");
		if (!com.calvolia.util.StringUtils.isEmpty(colorSelected)) {
			wheel.setSeedB(com.calvolia.util.StringUtils.parseColor(
					colorSelected, ItemList.seedB));
		}
		int n = com.calvolia.util.DomUtils.count(xmlNode);
		for (int i = 0; i < n; i++) {
			Object child = com.calvolia.util.DomUtils.getChild(xmlNode, i);
			if (!com.calvolia.util.StringUtils.isEqual("wheelitem",
					com.calvolia.util.DomUtils.getTagName(child))) {
				continue;
			}
			WheelItem item = createWheelItem(child, listener, wheel);
			wheel.addItem(item);
		}
		// Here the attributes are applied after the items are added, unlike the tab bar.
		wheel.applyAttributes(xmlNode, listener);
		bindEvents(wheel, xmlNode);
		return wheel;
	}

	private static WheelItem createWheelItem(Object xmlNode,
			Screen listener, ItemList parent) {
		WheelItem item = new WheelItem(0, parent.getInnerHeight());
		item.parent = parent;
		item.setType(parent.getDefaultType());
		item.id = com.calvolia.util.DomUtils.getAttribute(xmlNode, "id",
				item.id);
		// The attribute-to-field mapping is crossed: "value" becomes the title and "describe"
		// becomes the value.
		item.setTitle(com.calvolia.util.DomUtils.getAttribute(xmlNode, "value"));
		item.setValue(com.calvolia.util.DomUtils.getAttribute(xmlNode, "describe"));
		item.setTooltip(com.calvolia.util.DomUtils.getAttribute(xmlNode,
				"comments1"));
		item
				.setIcon(com.calvolia.util.DomUtils.getAttribute(xmlNode,
						"comments2"));
		item
				.setExtra(com.calvolia.util.DomUtils.getAttribute(xmlNode,
						"comments3"));
		// The item is only made active when "selected" is "true". Otherwise it keeps its
		// constructed state.
		if (com.calvolia.util.StringUtils.isEqual("true", com.calvolia.util.DomUtils
				.getAttribute(xmlNode, "selected"))) {
			item.setActive(true);
		}
		return item;
	}

	public static boolean isResourceAvailable(String url, String tc) {
		boolean ret = false;
		try {
			if (url != null) {
				url = url.replace('\\', '/');
				// With no theme name the result is always false.
				if (tc != null && !tc.equals("")) {

					// Only skin, image and language paths are looked up under configDir plus the
					// theme. Any other path counts as available.
					if (url.startsWith("/res/skin/")
							|| url.startsWith(com.calvolia.config2.DisplayConfig.imageDir)
							|| url.startsWith("/res/languages/")) {
						if (url.charAt(0) != '/') {
							url = "/" + url;
						}

						ret = com.calvolia.adapter.db.FileUtil
								.exists(com.calvolia.adapter.db.FileUtil
										.toFullPath(com.calvolia.config2.DisplayConfig.configDir
												+ tc + url));

					} else {
						ret = true;
					}
				}
			}
		} catch (Exception e) {
			// Any failure is printed and reported as false.
			e.printStackTrace();
		}
		return ret;
	}

	public static void appendLog(String text) {
		// Text is dropped when there is no current app or console.
		if (AppManager.currentApp != null
				&& AppManager.currentApp.console != null) {
			AppManager.currentApp.console.print(text);
		}
	}

	/**
	 * Adds up each ancestor's horizontal inset (outer minus inner width). It stops at a
	 * percent-width parent or a PullHeadRefresher. Example: parent 320/300 and grandparent 300/290
	 * give 20 + 10 = 30.
	 */
	public static int computeLeft(Element element) {
		int startX = 0;
		Component parent = element.getParentComponent();
		if (parent != null) {
			if (parent.widthIsPercent) {
				if (parent instanceof PullHeadRefresher) {
					PullHeadRefresher dp = (PullHeadRefresher) parent;
					startX = parent.getOuterWidth() - parent.getInnerWidth();
					// The pull head's width is added as well, so content starts right of the head.
					startX += dp.head.getOuterWidth();
				} else {
					startX = parent.getOuterWidth() - parent.getInnerWidth();
				}
			} else {
				if (parent instanceof PullHeadRefresher) {
					PullHeadRefresher dp = (PullHeadRefresher) parent;
					startX = parent.getOuterWidth() - parent.getInnerWidth();
					startX += dp.head.getOuterWidth();
				} else {
					int m = computeLeft(parent);
					startX = parent.getOuterWidth() - parent.getInnerWidth()
							+ m;
				}
			}
		} else {
			startX = 0;
		}
		return startX;
	}

	public static int computeWidth(Element element) {
		int right = computeRight(element);
		int left = computeLeft(element);
		return right - left;
	}

	private static int computeRight(Element element) {
		int w;
		// A Paragraph with a priority other than 5 always spans the full screen width.
		if (element instanceof Paragraph
				&& ((Paragraph) element).priority != 5) {
			w = com.calvolia.config2.DisplayConfig.screenWidth;
		} else {
			Component parent = element.getParentComponent();
			if (parent != null) {
				if (parent.widthIsPercent) {
					w = parent.getOuterWidth();
				} else if (parent instanceof HtmlContainer) {
					w = parent.getOuterWidth();
				} else {
					w = computeRight(parent);
				}
			} else {
				w = com.calvolia.config2.DisplayConfig.screenWidth;
			}
		}
		return w;
	}

	/**
	 * Vertical counterpart of computeLeft. A Paragraph parent uses getHeightOffset in place of its
	 * inner height.
	 */
	public static int computeTop(Component element) {
		int startY = 0;
		Component parent = element.getParentComponent();
		if (parent != null) {
			if (parent.heightIsPercent) {
				if (parent instanceof Paragraph) {
					Paragraph pp = (Paragraph) parent;
					int m = pp.getHeightOffset();
					startY = pp.getOuterHeight() - m;
				} else {
					startY = parent.getOuterHeight() - parent.getInnerHeight();
				}
			} else {
				if (parent instanceof Paragraph) {
					Paragraph pp = (Paragraph) parent;
					int m = pp.getHeightOffset();
					startY = pp.getOuterHeight() - m;
					m = computeTop(pp);
					startY += m;
				} else {
					int m = parent.getOuterHeight() - parent.getInnerHeight();
					startY = m + computeTop(parent);
				}
			}
		} else {
			startY = 0;
		}
		return startY;
	}

	public static int computeHeight(Component element) {
		int b = computeBottom(element);
		int t = computeTop(element);
		return b - t;
	}

	private static int computeBottom(Component element) {
		Component parent = element.getParentComponent();
		// Paragraphs with a priority other than 5 or 7 reach the canvas bottom. When a visible
		// footer exists, statusBarHeight is taken off.
		if (element instanceof Paragraph) {
			Paragraph pp = (Paragraph) element;
			if (pp.priority != 5
					&& pp.priority != 7) {
				Screen cp = pp.getRootLayer();
				if (cp instanceof CachedPage && cp.footer != null
						&& cp.footer.isEffectivelyVisible()) {
					return com.calvolia.config2.DisplayConfig.getCanvasHeight() - com.calvolia.config2.DisplayConfig.statusBarHeight;
				} else {
					return com.calvolia.config2.DisplayConfig.getCanvasHeight();
				}
			}
		}
		int h;
		if (parent != null) {
			if (parent.heightIsPercent) {
				if (parent instanceof Paragraph) {
					h = ((Paragraph) parent).getOuterHeight();
				} else {
					h = parent.getOuterHeight();
				}
			} else if (parent instanceof HtmlContainer) {
				HtmlContainer hc = (HtmlContainer) parent;
				Screen cp = hc.getRootLayer();
				if (cp.footer != null && cp.footer.isEffectivelyVisible()) {
					// Under an HtmlContainer, the heights of the page's priority 2 and 3 items are
					// subtracted. Example: canvas 800, status bar 40, items 100 gives 660.
					int n = sumChildHeights(cp);
					return com.calvolia.config2.DisplayConfig.getCanvasHeight() - com.calvolia.config2.DisplayConfig.statusBarHeight - n;
				} else {
					int n = sumChildHeights(cp);
					return com.calvolia.config2.DisplayConfig.getCanvasHeight() - n;
				}
			} else {
				h = computeBottom(parent);
			}
		} else {
			if (element instanceof MapPage) {
				h = com.calvolia.config2.DisplayConfig.getCanvasHeight();
			} else {
				h = com.calvolia.config2.DisplayConfig.getCanvasHeight();
			}
		}
		return h;
	}

	/**
	 * Only priority 2 and 3 items are counted. Counting stops at the first item that is not
	 * effectively visible. Pages other than CachedPage give 0.
	 */
	public static int sumChildHeights(Screen cp) {
		if (cp instanceof CachedPage) {
			Vector<Element> v = ((CachedPage) cp).view.items;
			int n = 0;
			for (int i = 0; i < v.size(); i++) {
				Component c = (Component) v.get(i);
				if (!c.isEffectivelyVisible()) {
					return n;
				}
				switch (c.priority) {
				case 2:
					n += c.getOuterHeight();
					break;
				case 3:
					n += c.getOuterHeight();
					break;
				default:
					break;
				}
			}
			return n;
		} else {
			return 0;
		}
	}

	public static boolean resourceExists(String path) {
		if (path != null) {
			path = path.replace('\\', '/');
			// A bare "/" is never a resource. Otherwise one leading and one trailing slash are
			// stripped. An empty path is not handled, since charAt(0) throws.
			if (path.equals("/")) {
				return false;
			} else {
				if (path.charAt(0) == '/') {
					path = path.substring(1, path.length());
				}
				if (path.charAt(path.length() - 1) == '/') {
					path = path.substring(0, path.length() - 1);
				}
				InputStream is = PlatformUtil2.getResourceAsStream2(path);
				if (is != null) {
					try {
						// The stream is only opened to test existence, so it is closed at once.
						is.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
					return true;
				}
			}
		}
		return false;
	}

	public static PullHeadRefresher createPullLayout(Object xmlNode, int width,
			int height, Screen listener) {
		PullHeadRefresher layout = new PullHeadRefresher(width, height);
		// With no markup, the height is a percentage: scale * 40.
		if (xmlNode != null) {
			parseLength(com.calvolia.util.DomUtils.getAttribute(xmlNode, "height"),
					layout);
			parseWidth(com.calvolia.util.DomUtils.getAttribute(xmlNode, "width"),
					layout);
			layout.layoutInfo.screen = listener;
			applyPullAnimations(xmlNode, layout);
			int n = com.calvolia.util.DomUtils.count(xmlNode);
			for (int i = 0; i < n; i++) {
				Object child = com.calvolia.util.DomUtils.getChild(xmlNode, i);
				// Each child is guarded on its own, so one failing child does not stop the rest
				// from loading.
				try {
					loadPullChild(child, width, height, layout, listener);
				} catch (Throwable e) {
					MscLogger.logException("load xml 5:", e);
					e.printStackTrace();
				}
			}
			// Attributes are applied after the children are loaded.
			layout.applyAttributes(xmlNode, listener);
		} else {
			layout.heightIsPercent = true;
			layout.heightValue = com.calvolia.config2.DisplayConfig.scale * 40;
		}
		return layout;
	}

	public static PullFootRefresher createPushLayout(Object xmlNode, int width,
			int height, Screen listener) {
		PullFootRefresher layout = new PullFootRefresher(width, height);
		if (xmlNode != null) {
			parseLength(com.calvolia.util.DomUtils.getAttribute(xmlNode, "height"),
					layout);
			parseWidth(com.calvolia.util.DomUtils.getAttribute(xmlNode, "width"),
					layout);

			layout.layoutInfo.screen = listener;
			applyPushAnimations(xmlNode, layout);
			int n = com.calvolia.util.DomUtils.count(xmlNode);
			for (int i = 0; i < n; i++) {
				Object child = com.calvolia.util.DomUtils.getChild(xmlNode, i);
				try {
					loadPushChild(child, width, height, layout, listener);
				} catch (Throwable e) {
					MscLogger.logException("load xml 5:", e);
					e.printStackTrace();
				}
			}
			layout.applyAttributes(xmlNode, listener);
		} else {
			// With no markup, the height is a percentage: scale * 40.
			layout.heightIsPercent = true;
			layout.heightValue = com.calvolia.config2.DisplayConfig.scale * 40;
		}
		return layout;
	}

	private static void applyPullAnimations(Object xmlNode, PullHeadRefresher layout) {
		String nm = com.calvolia.util.DomUtils.getAttribute(xmlNode, "anipull");
		if (nm != null) {
			CachedImage ci = CachedImages.createAuto(nm);
			// An animation is only set when its image surface actually loaded.
			if (ci.getSurface() != null) {
				layout.getAnimations().setPullAnimation(ci);
			}
		}
		nm = com.calvolia.util.DomUtils.getAttribute(xmlNode, "anirefresh");
		if (nm != null) {
			CachedImage ci = CachedImages.createAuto(nm);
			if (ci.getSurface() != null) {
				layout.getAnimations().setRefreshAnimation(ci);
			}
		}
	}

	private static void applyPushAnimations(Object xmlNode, PullFootRefresher layout) {
		String nm = com.calvolia.util.DomUtils.getAttribute(xmlNode, "anipush");
		if (nm != null) {
			CachedImage ci = CachedImages.createAuto(nm);
			if (ci != null && ci.getSurface() != null) {
				layout.getAnimations().setPushAnimation(ci);
			}
		}
		nm = com.calvolia.util.DomUtils.getAttribute(xmlNode, "anirefresh");
		if (nm != null) {
			CachedImage ci = CachedImages.createAuto(nm);
			if (ci.getSurface() != null) {
				layout.getAnimations().setRefreshAnimation(ci);
			}
		}
	}

	private static void loadPullChild(Object xmlNode, int width, int height,
			PullHeadRefresher layout, Screen listener) {
		String tagName = com.calvolia.util.DomUtils.getTagName(xmlNode).toLowerCase();
		// A Paragraph with priority 5 is built for every child, even when the tag matches no slot.
		Paragraph p = createAreaLayout(xmlNode, width, height, (byte) 5,
				layout.layoutInfo.styles, layout.layoutInfo.screen, layout);
		// Each slot is filled once. Clearing its flag makes later tags of the same name ignored.
		if (layout.needDown && tagName.equals("contentdown")) {
			layout.addDownContent(p);
			layout.needDown = false;
		} else if (layout.needOver && tagName.equals("contentover")) {
			layout.addOverContent(p);
			layout.needOver = false;
		} else if (layout.needRefresh && tagName.equals("contentrefresh")) {
			layout.addRefreshContent(p);
			layout.needRefresh = false;
		}
		if (p.getContent() != null) {
		}
	}

	private static void loadPushChild(Object xmlNode, int width, int height,
			PullFootRefresher layout, Screen listener) {
		String tagName = com.calvolia.util.DomUtils.getTagName(xmlNode).toLowerCase();
		Paragraph p = createAreaLayout(xmlNode, width, height, (byte) 5,
				layout.layoutInfo.styles, layout.layoutInfo.screen, layout);
		// Here "contentup" fills the down slot.
		if (layout.needDown && tagName.equals("contentup")) {
			layout.addDownContent(p);
			layout.needDown = false;
		} else if (layout.needOver && tagName.equals("contentover")) {
			layout.addOverContent(p);
			layout.needOver = false;
		} else if (layout.needRefresh && tagName.equals("contentrefresh")) {
			layout.addRefreshContent(p);
			layout.needRefresh = false;
		}
		if (p.getContent() != null) {
		}
	}

}
