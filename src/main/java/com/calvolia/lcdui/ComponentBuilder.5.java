package com.calvolia.lcdui;

import com.calvolia.adapter.PlatformUtil2;
import com.calvolia.adapter.ui.GraphicsHelper;
import com.calvolia.settings.AppSettings;
import com.calvolia.download.DownloadManager;
import com.calvolia.request.HttpRequest2;
import com.calvolia.request.RequestBase;
import com.calvolia.request.RequestFactory;
import com.calvolia.resources.Metrics;
import com.calvolia.config2.Strings;
import com.calvolia.util.DomUtils;
import com.calvolia.util.StringUtils;
import java.util.ArrayList;

public class ComponentBuilder {
    public static byte defaultFlag = 0;
    
	public static boolean initialized = false;

	/**
	 * Elements other than "item" yield null.
	 */
	private static TextElement parseItem(Object ele, Screen container) {
		TextElement item = null;
		if ("item".equals(DomUtils.getTagName(ele))) {
			String id = DomUtils.getAttribute(ele, "id");
			String caption = DomUtils.getAttributeOrDefault(ele, "caption", "");
			String href = DomUtils.getAttributeOrDefault(ele, "href", "");
			String target = DomUtils.getAttribute(ele, "target");
			target = UiManager.normalizeTarget(target);
			String icon = DomUtils.getAttribute(ele, "icon");
			String prefetch = DomUtils.getAttribute(ele, "prefetch");
			String cache = DomUtils.getAttributeOrDefault(ele, "cache", "");
			// Prefetch is on only for the exact value "true".
			boolean cacheNow = "true".equals(prefetch);
			item = createItem(caption, cacheNow, cache, href, target);
			item.readAttributes(ele, container);
			item.setImage(CachedImages.createWithListener(icon, item, 0), 0);
			item.elementId = id;
		}
		return item;
	}
	
	public static TextElement toItem(ItemBase coItem) {
		// Unlike createItem, the icon comes straight from the ItemBase rather than being loaded
		// from a URL.
		TextElement item = new TextElement(null, coItem.getCaption(), 100, 100, 12, 0);
		item.background = Strings.itemBackground;
		item.setChecked(coItem.isPrefetch());
		item.setPlaceholder(coItem.getCache());
		item.setLabel(coItem.getHref());
		item.setValue(coItem.getTarget());
		item.setImage(coItem.getIcon(), 1);
		UiManager.bindLinkAction(item);
		return item;
	}
	
	public static ItemBase toPage(final TextElement item) {
		final ItemBase page = new ItemBase(1, 2, 100);
		page.alignment = 6;
		page.initLayout();
		page.setPrefetch(item.isChecked());
		page.setCache(item.getPlaceholder());
		page.setTarget(item.getValue());
		page.captionContents = new ArrayList<>();
		ItemContainer caption = new ItemContainer();
		caption.text = item.getCurrentText();
		page.captionContents.add(caption);
		
		page.setHref(item.getLabel2());
		// The listener reads the href, cache and target from item at click time, so later changes
		// to item are used. createPage instead captures these values when the page is built.
		page.setClickListener(new ClickListener() {
			@Override
			public void componentClick(Component component, int button, int x, int y) {
				page.resetState();
				String url = item.getLabel2();
				RequestBase request;
				// HTTP URLs become an HTTP request and anything else a bridge request. The cache
				// mode is applied only when isCacheable accepts it.
				if (StringUtils.isHttpUrl(url)) {
					HttpRequest2 req2 = RequestFactory.createHttpRequest(AppSettings.extraInfo);
					request = req2;
					req2.setUrl(url);
					String cache = item.getPlaceholder();
					if (HttpRequest2.isCacheable(cache)) {
						req2.cacheMode = cache;
					}
				} else {
					request = RequestFactory.createBridgeRequest(url, AppSettings.extraInfo);
				}
				request.setTarget(item.getValue());
				UiManager.getInstance().submitRequest(request);
			}
		});
		page.setIcon(item.iconImage);
		// Layout runs after the caption contents are in place. It uses the width left after the
		// caption offset.
		layoutItem(page.captionOffset, page.getWidth() - page.captionOffset, false, page, page.captionLayout);
		return page;
	}
	
	public static TextElement createItem(String caption, boolean prefetch,
			String cache, String href, String target) {
		TextElement item = new TextElement(null, caption, 10, 10, 12, 0);
		item.background = Strings.itemBackground;
		item.setChecked(prefetch);
		item.setPlaceholder(cache);
		item.setLabel(href);
		item.setValue(target);
		UiManager.bindLinkAction(item);
		return item;
	}

	private static Component parsePage(Object ele, Screen container) {
		ItemBase page = null;
		CachedImage icon = null;
		if ("item".equals(DomUtils.getTagName(ele))) {
			String caption = DomUtils.getAttributeOrDefault(ele, "caption", "");
			String href = DomUtils.getAttributeOrDefault(ele, "href", "");
			String target = DomUtils.getAttribute(ele, "target");
			String imgUrl = DomUtils.getAttribute(ele, "icon");
			String prefetch = DomUtils.getAttribute(ele, "prefetch");
			String cache = DomUtils.getAttributeOrDefault(ele, "cache", "");
			boolean cacheNow = "true".equals(prefetch);
			page = createPage(caption, href, UiManager.normalizeTarget(target), cacheNow, cache);
			page.readAttributes(ele, container);

			// icon
			if (imgUrl != null) {
				if (imgUrl.startsWith("http://")) {
					icon = CachedImages.createWithListener(imgUrl, page, -1);
				} else {
					if (imgUrl.startsWith("?")) {
						icon = CachedImages.createWithListener(imgUrl, page, -1);
					} else {
						icon = CachedImages.createAuto(imgUrl);
					}
                }
			}
			page.setIconPosition(DomUtils.getAttributeOrDefault(ele, "icon-posi", "left"));
			// The large icon position takes its width from the list icon metrics.
			if (page.getIconPosition().equals(ItemBase.largeIconPosition)) {
				int wi = Dimens.listIcon().getWidth();
				page.iconWidth = wi;
			}
			page.setIcon(icon);
		}
		return page;
	}

	public static ItemBase createPage(String caption, final String href,
			final String target, boolean prefetch, final String cache) {
		final ItemBase page = new ItemBase(1, 2, 100);
		page.alignment = 6;
		page.initLayout();
		page.setPrefetch(prefetch);
		page.setCache(cache);
		page.setTarget(target);
		page.captionContents = new ArrayList<>();
		ItemContainer caption2 = new ItemContainer();
		caption2.text = caption;
		page.captionContents.add(caption2);

		final String url = href;
		page.setHref(url);
		page.setClickListener(new ClickListener() {

			@Override
			public void componentClick(Component component, int button, int x,
					int y) {
				page.resetState();
				RequestBase request;
				if (StringUtils.isHttpUrl(url)) {
					HttpRequest2 req2 = RequestFactory
							.createHttpRequest(AppSettings.extraInfo);
					request = req2;
					req2.setUrl(url);
					if (HttpRequest2.isCacheable(cache)) {
						req2.cacheMode = cache;
					}
				} else {
					request = RequestFactory.createBridgeRequest(url,
							AppSettings.extraInfo);
				}
				request.setTarget(target);
				UiManager.getInstance().submitRequest(request);
			}
		});
		layoutItem(page.captionOffset, page.getWidth() - page.captionOffset, false, page, page.captionLayout);
		return page;
	}
	
   	/**
   	 * Parse and add listitem to the list
   	 * @param parent The root element
   	 * @param list Parent list
   	 */
    public static void parseList(Object parent, ListBox list, Object canvas, Screen screen, Element container) {
        // Modes map to list types: applist is 3 and info is 5. appManager keeps 2 with check mode
        // on. checkbox keeps 2 with check mode, and any other mode gives 1.
        int listType = 2;
        String prop = DomUtils.getAttributeOrDefault(parent, "mode", "normal");
        if (prop.equals("applist")) {
        	listType = 3;
        } else if (prop.equals("appManager")) {
        	list.checkMode = true;
        } else if (prop.equals("info")) {
        	listType = 5;
        } else {
        	list.checkMode = prop.equals("checkbox");
            if (!list.checkMode) {
            	listType = 1;
            }
        }
        // The list is cleared so a repeated parse does not duplicate items.
        list.reset();
        int count = DomUtils.getChildCount(parent);

        // This tests the list's own type, not the local listType. A type-4 list takes clicks
        // itself, and otherwise each item gets the list as its listener.
        if (list.listType == 4) {
			list.setClickListener((ClickListener) list);
		}
        
	    for (int i=0; i<count; i++ ) {
	        Object ele = DomUtils.getChildAt(parent, i);       
	        if (DomUtils.isElement(ele)) {
	        	if (DomUtils.getTagName(ele).equals("listitem")) {
	        		ItemBase caption = parseCaptionPage(ele, listType, list.getWidth(), canvas, screen,
	        				list);
	        		if (list.listType != 4) {
						caption.setClickListener((ClickListener) list);
					}
	        		// Tracks the largest caption offset among the parsed items.
	        		if (list.maxCaptionOffset < caption.captionOffset) {
						list.maxCaptionOffset = caption.captionOffset;
					}
	        		list.addItem(caption, 0, false);
	        		list.addChildElement((Element) caption);
	        	}
	        }
	    }
	    list.container = container;
	    list.readAttributes(parent, screen);
    }
    
   	/**
	 * Parse and add listcell to the list
	 * 
	 * @param parent
	 *            The root element
	 * @param list
	 *            Parent list
	 */
    public static void parseListCells(Object parent, List2 list, Object canvas,
    		Screen screen) {
        String prop = DomUtils.getAttributeOrDefault(parent, "checkbox", "false");
        list.multiSelect = StringUtils
				.textEquals(prop, "true");
        prop = DomUtils.getAttributeOrDefault(parent, "arrow", "false");
        list.flagged = StringUtils
				.textEquals(prop, "true");
        prop = DomUtils.getAttributeOrDefault(parent, "invert", "true");
        // Rows stay interactive unless invert is exactly "false"; checkbox and arrow turn on only
        // for "true".
        list.interactive = !StringUtils
				.textEquals(prop, "false");
		prop = DomUtils.getAttributeOrDefault(parent, "cutline", "true");
		list.autoSpacing = PlatformUtil2.toBoolean(prop, true);
		// Spacing is 1 when the cutline is enabled and 0 otherwise.
		list.spacing = 0;
		if (list.autoSpacing) {
			list.spacing = 1;
		}
		prop = DomUtils.getAttributeOrDefault(parent, "enable_del", "true");
		// Deletion stays enabled unless enable_del is exactly "false".
		list.setAcceptingInput(!"false".equals(prop));
        int count = DomUtils.getChildCount(parent);
        for (int i=0; i<count; i++ ) {
            Object ele = DomUtils.getChildAt(parent, i);
            if (DomUtils.isElement(ele)) {
            	if (DomUtils.getTagName(ele).equals("listcell")) {
            		ListCell item = parseCell(ele, list.multiSelect, list.flagged, list.interactive, 
            				list.spacing, list.autoSpacing, list.getContentWidth(), canvas, screen, list);
            		if (item != null) {
    					ListCell.applyInteractive(item.contentBlock, list.interactive);
            			// The width is set before layout because layout is given the content
            			// width.
            			item.setWidth(list.getContentWidth());
            			item.layout(screen, item.getContentWidth());
               			list.addCell(item);
            		}
            	}
            }
        }
    }
    
	private static ListCell parseCell(Object ele, boolean multiSelect,
			boolean flagged, boolean interactive, int defaultSpacing,
			boolean autoSpacing, int captionWidth, Object canvas,
			Screen screen, Element container) {
		// Cell types tied to a disabled feature return null, and the caller then skips the cell.
		String prop = DomUtils.getAttributeOrDefault(ele, Strings.cellTypeAttribute, "");
		if (prop.equals(Strings.cellTypeCache)) {
			if (!FrameManager.cacheEnabled) {
				return null;
			}
		} else if (prop.equals(Strings.cellTypeBadge)) {
			if (!FrameManager.transitionEnabled || !FrameManager.pendingFlag) {
				return null;
			}
		} else if (prop.equals(Strings.cellTypeDownload)) {
			if (!FrameManager.preloadEnabled) {
				return null;
			}
		}
		ListCell item = new ListCell(captionWidth, 0);
		item.interactive = interactive;
		item.container = container;
		item.multiSelect = multiSelect;
		item.flagged = flagged;
		String href = DomUtils.getAttributeOrDefault(ele, "href", "");
		String target = DomUtils.getAttribute(ele, "target");
		target = UiManager.normalizeTarget(target);
		boolean cacheNow = "true".equals(DomUtils.getAttributeOrDefault(ele, "prefetch", ""));
		item.setLink(href);
		item.setTarget(target);
		item.setPrefetch(cacheNow);
		bindEvents(item, ele);
		item.onDelete = DomUtils.getAttribute(ele, "ondelete");
		item.setValue(DomUtils.getAttributeOrDefault(ele, "value", ""));
	
		item.setCache(DomUtils.getAttributeOrDefault(ele, "cache", ""));
		// The badgenumber attribute is set first. For badge and download cells a positive live
		// count then replaces it.
		item.setBadge(DomUtils.getAttributeOrDefault(ele, "badgenumber", ""), -1);
		if (Strings.cellTypeBadge.equals(prop)) {
			if (MainScreen.badgeCount > 0) {
				item.setBadge(String.valueOf(MainScreen.badgeCount), 0);
			}
		}
		if (Strings.cellTypeDownload.equals(prop)) {
			if (DownloadManager.getInstance().tasks != null) {
				int forCache = DownloadManager.getInstance().tasks.getCount();
				if (forCache > 0) {
					item.setBadge(String.valueOf(forCache), 1);
				}
			}
		}
		String iconFile = DomUtils.getAttributeOrDefault(ele, "lefticon", null);
		if (iconFile != null) {
			item.leftIcon = new Image2();
			item.leftIcon.scalable = false;
			item.leftIcon.leftMargin = ListCell.leftIconMargin;
			item.leftIcon.load(iconFile);
		}
		item.setLeftIconSize(DomUtils.getAttributeOrDefault(ele, "lefticonsize", null));
		iconFile = DomUtils.getAttributeOrDefault(ele, "righticon", null);
		if (iconFile != null) {
			item.rightIcon = new Image2();
			item.rightIcon.scalable = false;
			item.rightIcon.rightMargin = ListCell.rightIconMargin;
			item.rightIcon.load(iconFile);
		}
		item.setRightIconSize(DomUtils
				.getAttributeOrDefault(ele, "righticonsize", null));
		prop = DomUtils.getAttributeOrDefault(ele, "checked", "false");
		boolean checked = PlatformUtil2.toBoolean(prop, false);
		item.setChecked(checked);
		// The raw checked string is stored as data, not the parsed boolean.
		item.setData((Object) prop);
		item.contentBlock = ComponentBuilder.createBlock(ele,
				100, 100,
				(byte) 5, screen.styles, screen, item);
		item.contentBlock.container = item;   		
		item.spacing = defaultSpacing;
		item.setTextSize(Metrics.scale * 12);
		item.readAttributes(ele, screen);
		return item;
	}

	public static ItemBase parseCaptionPage(Object parent, int type, int width, Object canvas, 
			Screen screen, Element container) {
		Object ele;
    	int lines = 1;
    	// The line count must be known before the ItemBase is constructed, so sndcaption is looked
    	// up ahead of the child loop that later fills its contents.
    	Object sndcaption = DomUtils.findChild(parent, "sndcaption");
    	if (sndcaption != null) {
    		lines = 2;
    	}
    	
        ItemBase item = new ItemBase(type, lines, width);
        bindEvents(item, parent);
        item.container = container;
        item.readAttributes(parent, screen);
        
        item.setItemType(type);
        
        item.setHref(DomUtils.getAttributeOrDefault(parent, "href", ""));
        item.setCache(DomUtils.getAttributeOrDefault(parent, "cache", ""));
		item.setPrefetch("true".equals(DomUtils.getAttributeOrDefault(parent, "prefetch", "")));
		item.setIconPosition(DomUtils.getAttributeOrDefault(parent, "icon-posi", "left"));
		String target = DomUtils.getAttribute(parent, "target");
        target = UiManager.normalizeTarget(target);
		item.setTarget(target);
        item.onClickScript = DomUtils.getAttribute(parent, "onclick");

		if (item.getIconPosition().equals(ItemBase.largeIconPosition)) {
			int wi = Dimens.listIcon().getWidth();
			item.iconWidth = wi;
		}
        String imgUrl = DomUtils.getAttributeOrDefault(parent, "icon", null);
        CachedImage icon = null;
        if (imgUrl != null) {
            if (imgUrl.startsWith("http://")) {
                icon = CachedImages.createWithListener(imgUrl, item, -1);
            } else {
				if (imgUrl.startsWith("?")) {
					icon = CachedImages.createWithListener(imgUrl, item, -1);
				} else {
					icon = CachedImages.createAuto(imgUrl);
				}
            }
        }
		item.setIconPosition(DomUtils.getAttributeOrDefault(parent, "icon-posi", "left"));
		if (item.getIconPosition().equals(ItemBase.largeIconPosition)) {
			int wi = Dimens.listIcon().getWidth();
			item.iconWidth = wi;
		}
        item.setIcon(icon);
        
        String checked = DomUtils.getAttributeOrDefault(parent, "checked", "false");
		item.setChecked(PlatformUtil2.toBoolean(checked, false));
		item.setItemValue(DomUtils.getAttributeOrDefault(parent, "value", ""));
		
        int count = DomUtils.getChildCount(parent);
        for (int i=0; i<count; i++ )   {
            ele = DomUtils.getChildAt(parent, i);
			if (DomUtils.isElement(ele)) {
				String eleType = DomUtils.getTagName(ele);
				if (eleType.equals("caption")) {
					// Each caption element replaces the list, so when several are present only the
					// last one's contents remain.
					item.captionContents = new ArrayList<>();
					appendChildren(ele, ColorPalette.captionColor, GraphicsHelper
							.defaultFont(), "s", item.captionContents, container);
				} else if (eleType.equals("sndcaption")) {
					item.captionLines = 2;
					item.hasSecondCaption = true;
					item.secondCaptionContents = new ArrayList<>();
					appendChildren(ele, ColorPalette.secondCaptionColor, GraphicsHelper
							.defaultFont(), "s", item.secondCaptionContents, container);
				} else if (eleType.equals("subcaption")) {
					item.subCaptionContents = new ArrayList<>();
					appendChildren(ele, ColorPalette.subCaptionColor, GraphicsHelper
									.getFont(0, 0, 4),
									"xs", item.subCaptionContents, container);

					int subCaptionWidth = -1; // -1 means not setting
					String widthPercent;
					if (DomUtils.getAttribute(ele, "width") != null) {
						widthPercent = DomUtils.getAttribute(ele, "width");
						if (widthPercent.endsWith("%")) {
							item.subCaptionWidthSpec = widthPercent;
							item.setSubCaptionPercent(widthPercent);
						} else {
							subCaptionWidth = DomUtils.getIntAttribute(ele, "width", 0);
						}
					} else {
						// Without a width attribute the subcaption column is reset to 0, so a
						// width from an earlier subcaption element does not carry over.
						item.subCaptionColumnWidth = 0;
					}
					// Only an explicit non-percent width reaches this block, since a percent width
					// and a missing width leave subCaptionWidth at -1. The value is capped at a
					// third of the available width: with availableWidth 300 and width="150" the
					// column becomes 100. A width that does not parse as an integer falls back to
					// 0.
					if (item.subCaptionColumnWidth != subCaptionWidth && subCaptionWidth >= 0) {
						item.subCaptionColumnWidth = subCaptionWidth;
						if (item.subCaptionColumnWidth > item.availableWidth / 3) {
							item.subCaptionColumnWidth = item.availableWidth / 3;
						}
					}
				}
			}
        }
        return item;
    }

	public static MenuItem2 parseMenuItem(Object ele, Screen container, 
			boolean expandSubMenu) {
		MenuItem2 menuItem = new MenuItem2();
		String caption = DomUtils.getAttributeOrDefault(ele, "caption", "");
		String href = DomUtils.getAttribute(ele, "href");
		String target = DomUtils.getAttribute(ele, "target");
		target = UiManager.normalizeTarget(target);
		menuItem.setTarget(target);
		String type = DomUtils.getAttributeOrDefault(ele, "type", "button");
		String value = DomUtils.getAttribute(ele, "value");
		String imgUrl = DomUtils.getAttribute(ele, "icon");
		menuItem.readAttributes(ele, container);
		menuItem.nodeType = "item";
		menuItem.setHref(href);
		String cache = DomUtils.getAttribute(ele, "cache");
		menuItem.setCache(cache);
		String prefetch = DomUtils.getAttribute(ele, "prefetch");
		boolean cacheNow = "true".equals(prefetch);
		menuItem.setPrefetch(cacheNow);
		menuItem.setType(parseButtonType(type));
		menuItem.value = value;
		if (!StringUtils.isEmpty((Object) imgUrl)) {
			menuItem.setIcon(CachedImages.createAuto(imgUrl));
		}
		menuItem.setCaption(caption);
		
		// Only top-level calls read align; nested submenu items keep whatever expanded state
		// MenuItem2 starts with.
		if (!expandSubMenu) {
			menuItem.expanded = "primary".equals(DomUtils.getAttributeOrDefault(ele
					, "align", "secondary"));
		}
		// An expanded item's child elements are never parsed as a submenu.
		if (!menuItem.expanded) {
			// parse submenu
			int count = DomUtils.getChildCount(ele);
			for (int index = 0; index < count; index++) {
				Object subEle = DomUtils.getChildAt(ele, index);
				if (DomUtils.isElement(subEle) ) {
					menuItem.addChild(parseMenuItem(subEle, container, true));
				}
			}
			// Any parsed child turns the item into type 7, overriding the type taken from the type
			// attribute.
			if (menuItem.children.size() != 0) {
				menuItem.setType((byte) 7);
			}
		}
		menuItem.setClickListener(ComponentClickHandler.getInstance());
		return menuItem;
	}

    /**
     * Parse the element menuitems, 
     * @param parent
     * @param menuModel, the menuModel that holds all the menuItems
     * @return The menu items that are not set as the primary menu
     */
    public static MenuItem2[] parseMenuItems(Object parent, MenuModel menuModel
    		, Screen container) {
    	if (parent == null) {
    		return null;
    	}
        MenuItem2[] items = null;
        ArrayList<MenuItem2> vmenus = menuModel.items.getList();
        int menuCount = DomUtils.getChildCount(parent);
        boolean hasPrimaryItems = false;
        for (int i = 0; i < menuCount; i++) {
            Object ele = DomUtils.getChildAt(parent, i);
            if (DomUtils.isElement(ele) ) {
                if (DomUtils.getTagName(ele).equals("item")) {
                	MenuItem2 item = parseMenuItem(ele, container, false);

                	// Only the first expanded item becomes the primary menu; later expanded items
                	// are appended with the others.
                	if (item.expanded && !hasPrimaryItems) {
                		hasPrimaryItems = true;
                        if (menuModel != null) {
                            // set as the primary menu
                            menuModel.setPrimary(item);
                        }
                    } else {
                    	vmenus.add(item);	
                    }
                }
            }
        }
        // With no primary item in the markup, the close frame is the primary in the two setting
        // modules, or anywhere when recycling is enabled.
        if (!hasPrimaryItems) {
        	if ("mod:syssetting".equals(container.moduleName)
					|| "mod:srcsetting".equals(container.moduleName)) {
        		menuModel.setPrimary(FrameManager.getInstance().closeFrame);
        	}else if (menuModel != null && FrameManager.recycleEnabled) {
	            menuModel.setPrimary(FrameManager.getInstance().closeFrame);
	        }
		}
        if (menuModel != null) {
			menuModel.setTitle(Strings.menuTitle);
			menuModel.items.setItemHeight(Dimens.menu().getItemHeight());
		}
        // The result holds every item in the model's list, including any that were there before
        // this call.
        items = vmenus.toArray(new MenuItem2[vmenus.size()]);
		return items;
    }
    
	/**
	 * Parses the treeitem children of rootNode into tree items below item.
	 * 
	 * @param item
	 *            the parent tree item
	 * @param listDisplay
	 *            the display that keeps the selected item
	 * @param rootNode
	 *            the element whose children are parsed
	 * @return the parsed tree items
	 */
	public static ArrayList<TreeItem> parseTreeItems(TreeItem item, ListDisplay listDisplay, 
			Object rootNode, boolean appInBgMode, boolean rootNodeSelectTemp, Object mobJs) {
		ArrayList<TreeItem> children = new ArrayList<>();    	
		int count = DomUtils.getChildCount(rootNode);
		for (int i = 0; i < count; i++) {
			Object ele = DomUtils.getChildAt(rootNode, i);       
		    if (DomUtils.isElement(ele)) {
		    	// A child can only start out selected when the app is in background mode and its
		    	// parent was selected. Selection is then passed down the tree through
		    	// child.isSelectedNode().
		    	TreeItem child = parseTreeItem(ele, appInBgMode, rootNodeSelectTemp && appInBgMode
		    			, item.getDepth() + 1, mobJs);
		    	if (child != null) {
					child.setParent(item);
					if (child.isSelectedNode()) {
						// In single-select mode, marking a new child deselects the previously
						// selected item, unless it is the same item.
						if (!listDisplay.multiSelect) {
							if (!StringUtils.isEmpty(
									 listDisplay.selectedItem)) {
								if (!child
										.equals(
												 listDisplay.selectedItem)) {
									listDisplay.selectedItem.setSelectedAndNotify(false);
								}
							}
						}
						listDisplay.selectedItem = child;
					}
					// Children are parsed after this child may have become selectedItem. A
					// selected descendant therefore replaces its ancestor as the single selection,
					// and in single-select mode the last selected node in document order wins.
					child.setChildren(parseTreeItems(child, listDisplay, ele, appInBgMode, child.isSelectedNode(), mobJs));
					child.attach(listDisplay);
		        	children.add(child);
		    	}
			}
		}
		return children;
	}

	public static TreeItem parseTreeItem(Object ele, boolean canSelect,
			boolean nodeSelectTemp, int level, Object mobJs) {
		TreeItem item = null;
		// Non-element nodes have no tag name, so they and any non-treeitem elements yield null.
		if (DomUtils.getTagName(ele) != null) {
		    if (DomUtils.getTagName(ele).equals("treeitem")) {
		        item = new TreeItem();
		        item.setExpanded(canSelect);
		        String caption = StringUtils.normalizeText(DomUtils.getAttributeOrDefault(ele, "caption", ""));
		        String href = DomUtils.getAttribute(ele, "href");
		        item.setUrl(href);
		        String frame = DomUtils.getAttribute(ele, "cache");
		        item.setCache(frame);
		        boolean prefetch = "true".equals(DomUtils.getAttribute(ele, "prefetch"));
		        item.setPrefetch(prefetch);
		        String target = DomUtils.getAttribute(ele, "target");
		        // Only "_blank" is kept; any other value, including a missing target, becomes
		        // "_self".
		        if (target != null && target.equals("_blank")) {
					item.setTarget("_blank");
				} else {
					item.setTarget("_self");
				}
		        
		        String imgUrl = DomUtils.getAttribute(ele, "icon");
		        item.icon = CachedImages.createAuto(imgUrl);
		        String value = DomUtils.getAttributeOrDefault(ele, "value", "");

				item.setTitle(caption);
				item.setValue(value);
				item.setDepth(level);
				item.setTextWidth(GraphicsHelper.stringWidth(GraphicsHelper.defaultFont(),
						caption, mobJs)
						+ item.padding);
				item.setHeight(Dimens.tree().getRowHeight());

				item.layoutWidth(item.getWidth());
				// This centres the text vertically, and integer division rounds down: a row height
				// of 40 with a font height of 20 gives 10.
				item.spacingX = (item.height - GraphicsHelper
						.fontHeight(GraphicsHelper.getFont(0, 0, 16))) / 2;
		        
		        item.description = DomUtils.getAttribute(ele, "childurl");
		        
		        String selected = DomUtils.getAttributeOrDefault(ele, "selected", "false");
		        
		        boolean setSelectTemp = selected.equals("true");
		        // The inherited selection state is applied first. An explicit selected="true" then
		        // forces selection and expansion on load, whatever the parent passed down.
		        item.setSelectedAndNotify(nodeSelectTemp);
		        if (setSelectTemp) {
		        	item.select(true);
		        	item.setExpandOnLoad(setSelectTemp);
		        }		        
		        bindEvents(item, ele);
		        item.readAttributes(ele, item.getScreen());
		    }
		}
		return item;
	}

}
