/*
 * Turns a markup document into a map screen. applyAttributes creates the root container, reads the
 * head for style and title, and walks the body. The body's first map element fills params with the
 * map settings, and its position children become GeoCoord items, stored both in items by key and
 * in resources by PoiItem uid. Layout runs through the shared layout manager whenever the page is
 * shown or refreshed. invoke passes script calls to the MapViewLayout while one is set.
 * onItemEvent turns a clicked item into an HTTP or bridge request, and dispose tears the map down
 * and clears the static instances map.
 */
package com.calvolia.lcdui;

import com.calvolia.adapter.PlatformUtil2;
import com.calvolia.adapter.map.BaiduMapView;
import com.calvolia.adapter.map.RouteResult;
import com.calvolia.adapter.map.PoiItem;
import com.calvolia.adapter.ui.androidLayout.AbsoluteLayoutProvider;
import com.calvolia.adapter.ui.androidLayout.DHLayoutManager;
import com.calvolia.adapter.ui.androidLayout.MapViewLayout;
import com.calvolia.config2.DisplayConfig;
import com.calvolia.net2.Callback;
import com.calvolia.net2.ReceiveHandler;
import com.calvolia.request.HttpRequest2;
import com.calvolia.request.RequestBase;
import com.calvolia.request.RequestFactory;
import com.calvolia.settings.AppSettings;
import com.calvolia.util.DomUtils;
import com.calvolia.util.StringUtils;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Vector;

public class MapPage extends Screen implements com.calvolia.net2.Disposable,
		com.calvolia.net2.PropertyProvider{
    /**
     * 标题
     */
    public String title = null;
    
    /**
     * Set by parseMap only when the showlocation attribute is exactly "true" or "false", and
     * always copied into params as the string "showlocation".
     */
    private boolean showLocation = false; // 是否显示定位图标
    
    private boolean ready = false; // 说明是否加载完成
    
    HtmlContainer rootLayer = null;

	/**
	 * Lets parseBody parse just the first map element. Nothing shown sets it back to true, so map
	 * elements seen by a later parse of this page are ignored.
	 */
	private boolean firstMap = true;
	
	public MapPage parent = null;
	
	/**
	 * 地图模式，来自map节点的mode属性
	 */
	public String mode;

    /**
     * Static, so it is shared by every MapPage, and disposing any one page empties it for all of
     * them.
     */
    public static HashMap<String, RouteResult> instances = new HashMap<String, RouteResult>();
    
    /**
     * Map settings gathered by parseMap and parseGps under the keys id, scale, mode, longitude,
     * latitude, showlocation, open, query and reset.
     */
    public HashMap<String, String> params = new HashMap<String, String>();
    
	/**
	 * 地标hashmap
	 */
	private HashMap<String, GeoCoord> items = new HashMap<String, GeoCoord>();
	
	/**
	 * poi资源信息，以uid为键
	 */
	public Hashtable<String, PoiItem> resources = new Hashtable<String, PoiItem>();
	
	/**
	 * UI type 16 is passed to the Screen constructor.
	 */
	public MapPage(String httpUrl) {
		super(httpUrl, (byte) 16);
	}
	
	public boolean getShowLocation() {
		return showLocation;
	}

	public void setShowLocation(boolean showLocation) {
		this.showLocation = showLocation;
	}
	
	public boolean isReady() {
		return ready;
	}
	
	public void setReady(boolean v) {
		this.ready = v;
	}
	
	public HashMap<String, GeoCoord> getItems() {
		return items;
	}
	
	public HtmlContainer getRootContainer() {
		return rootLayer;
	}
	
	/**
	 * Never returns null. If there is no root yet, it creates one sized screenWidth by
	 * contentHeight and makes it the page content, so parseParagraph can always add to it.
	 */
	public Vector<Element> getRootChildren() {
		if(rootLayer != null) {
			if(rootLayer.children == null) {
				rootLayer.children = new Vector<Element>();
			}
			return rootLayer.children;
		} else {
			content = rootLayer = new HtmlContainer(DisplayConfig.screenWidth, 
					DisplayConfig.contentHeight, 0);
			rootLayer.children = new Vector<Element>();
			return rootLayer.children;
		}
	}
	
	@Override
	public void onShow() {
		super.onShow();
		// Layout is redone on every show, not only once after loading.
		registerView();
	}
	
	public void registerView() {
		DHLayoutManager.getInstance().layoutComponent(this);
	}

	/**
	 * @see Screen#needsUnloadCheck()
	 */
	@Override
	public boolean needsUnloadCheck() {
		// A body with an onunload attribute always asks for the unload check.
		if (unloadHandler != null) {
			return true;
		}
		return super.needsUnloadCheck();
	}

	/**
	 * @see Screen#confirmUnload()
	 */
	@Override
	public boolean confirmUnload() {
		// The script result is compared as text, so Boolean.FALSE and "false" both veto and leave
		// unloaded false, and the handler runs again on the next try; null becomes "null" and
		// allows the unload. If the handler throws, the unload is allowed but unloaded stays
		// false. Without a handler, script call 13 is asked the same way. Once unloaded, the
		// answer is always true.
		boolean b = false;
		if (unloadHandler != null && !unloaded) {
			try {
				Object result = com.calvolia.script.ScriptBridge.executeScript(unloadHandler, this.scriptHandle);
				String ret = String.valueOf(result);
				b = !ret.equals("false");
				if (!b) {
					return b;
				}
				unloaded = true;
			} catch (Exception e) {
				b = true;
				e.printStackTrace();
			}
		} else {
			if (!unloaded) {
				b = !String.valueOf(com.calvolia.script.ScriptBridge.invoke(this.scriptHandle, this.scriptHandle,
								13, null)).equals("false");
				if (b) {
					unloaded = true;
				}
			} else {
				b = true;
			}
		}
		return b;
	}
	
	@Override
	public void initScript(Object onodev, Object loadedHandler) {
		// The returned handle is what every later script call on this page uses, such as
		// dispatchScriptEvent, confirmUnload and the element id event.
		scriptHandle = UiManager.getInstance().display.dispatch(
				105, this, new Object[] { onodev, loadedHandler });
	}
	
	@Override
	public void applyAttributes(Object node, Callback l) {
		super.applyAttributes(node, l);
		// Replaces any root that getRootChildren made earlier. Roots other than msc or html skip
		// head and body parsing, but they still get the root container and the id event.
		content = rootLayer = new HtmlContainer(DisplayConfig.screenWidth, DisplayConfig.contentHeight, 0);
		if (StringUtils.equalsIgnoreCase(DomUtils.getTagName(node), "msc")
				|| StringUtils.equalsIgnoreCase(DomUtils.getTagName(node), "html")) {
			int len = DomUtils.getChildCount(node);
			for (int i = 0; i < len; i++) {
				Object n = DomUtils.getChild(node, i);
				if (DomUtils.isElement(n)) {
					String nname = DomUtils.getTagName(n).toLowerCase();
					if ("head".equals(nname)) {
						// The head style is fetched here but parsed into styleSheet only after
						// every child has been seen, so the head may come before or after the
						// body.
						headStyle = requestManager.fetchStyle(n, (ReceiveHandler) null);
						headHandler = requestManager.fetch(n, null);
						org.kxml2.kdom.Element tn = DomUtils.findChild(n, "title");
						if (tn != null) {
							this.title = DomUtils.getText(tn);
						}
					} else if ("body".equals(nname)) {
						parseBody(n);
					}
				}
			}
			com.calvolia.css.CssUtils.parseInto(styleSheet, headStyle);
		}
		// The page id now comes from the root node, overwriting the body id that parseBody set;
		// rootLayer.id keeps the body id.
		this.elementId = DomUtils.getAttribute(node, "id");

		com.calvolia.script.ScriptBridge.dispatchEvent(this.scriptHandle, this.elementId);
		this.addChild(rootLayer);
		// The root's children are updated first, and then the page's own children, which include
		// the root itself and any context menus.
		updateChildren(rootLayer);
		updateChildren(this);
	}
	
	/**
	 * Updates every Component child whose dock is not 4. Non-Component elements are skipped.
	 */
	private void updateChildren(BackgroundStyle container) {
		if(container.children != null && container.children.size() > 0) {
			int c = container.children.size();
			for (int i=0; i < c; i++) {
				if(container.children.get(i) instanceof Component) {
					Component child = (Component)container.children.get(i);
					if(child.positionMode != 4) {
						container.updateChild(child, false);
					}
				}
			}
		}
	}
	
	private void parseBody(Object node) {
        // All three handlers are read before the tag check. An onunload found here is what turns
        // on needsUnloadCheck and the handler path of confirmUnload.
        onLoadScript = DomUtils.getAttribute(node, "onload");
        onLoadedScript = DomUtils.getAttribute(node, "onLoaded");
		unloadHandler = DomUtils.getAttribute(node, "onunload");

		String tag = DomUtils.getTagName(node);
		if (tag.equals("body")) {
			this.elementId = DomUtils.getAttribute(node, "id");
			rootLayer.id = this.elementId;
			int len = DomUtils.getChildCount(node);
			for (int i = 0; i < len; i++) {
				Object n = DomUtils.getChild(node, i);
				if (DomUtils.isElement(n)) {
					String nname = DomUtils.getTagName(n).toLowerCase();
					// A second map element matches neither later branch, so it is silently
					// skipped.
					if ("map".equals(nname) && firstMap) { // 只处理第一个map节点
						parseMap(n);
						firstMap = false;
					} else if("span".equals(nname) || "div".equals(nname)){
						parseParagraph(n);
					} else if ("contextmenu".equals(nname)) { // 支持contextmenu
						parseContextMenu(n);
					}
				}
			}
		}
	}
	
	private void parseContextMenu(Object n) {
		// Context menus are added to the page itself, while paragraphs go into the root
		// container's children.
		LayoutMetrics menu = ComponentBuilder.createBoundedBox(n, this.getLayoutWidth(), 
				this.getLayoutHeight(), (byte) 5, null, this, this);
		menu.setScreen(this);
		menu.owner = this;
		menu.enabled4 = true;
		menu.flowLayout.owner = this;
		menu.numbered = true;
		this.addChild(menu);
	}
	
	private void parseParagraph(Object n) {
		Paragraph p = ComponentBuilder.createAreaLayout(n, this.getLayoutWidth(), 
				this.getLayoutHeight(), (byte) 5, null, this, this);
		p.setLayoutMode(p.layoutMode);
		p.setScreen(this);
		p.owner = this;
		p.flowLayout.owner = this;
		p.numbered = true;
		this.getRootChildren().addElement(p);
	}

	/**
	 * 解析地图属性
	 * @param n
	 */
	private void parseMap(Object n) {
		String nname = DomUtils.getTagName(n).toLowerCase();
		// Only the first gps child is read, but every position child is parsed wherever it appears
		// in the map element.
		boolean gotGps = false;
		int c = DomUtils.getChildCount(n);
		for (int i = 0; i < c; i++) {
			Object cn = DomUtils.getChild(n, i);
			if (!DomUtils.isElement(cn))
				continue;
			String cname = DomUtils.getTagName(cn).toLowerCase();
			if (cname.equals("position")) {
				parsePosition(cn);
			} else if (cname.equals("gps") && !gotGps) {
				parseGps(cn);
				gotGps = true;
			}
		}

		String sLongitude = DomUtils.getAttribute(n, "longitude");
		String sLatitude = DomUtils.getAttribute(n, "latitude");
		// Defaults are scale "12", mode "street" and showlocation "false".
		String sZoom = DomUtils.getAttribute(n, "scale", "12");
		mode = DomUtils.getAttribute(n, "mode", "street");
		String sShow = DomUtils.getAttribute(n, "showlocation", "false");

		// Any other value, such as "yes", leaves showLocation as it was.
		if(null != sShow && (sShow.equals("true") || sShow.equals("false"))) {
			showLocation = Boolean.valueOf(sShow); // 是否显示定位图标 
		}
		
		PlatformUtil2.putIfNotNull(this.params, "id", elementId);
		PlatformUtil2.putIfNotNull(this.params, "scale", sZoom);
		PlatformUtil2.putIfNotNull(this.params, "mode", mode);
		PlatformUtil2.putIfNotNull(this.params, "longitude", sLongitude);
		PlatformUtil2.putIfNotNull(this.params, "latitude", sLatitude);
		// Unlike the keys above it, showlocation is always written, taken from the field.
		this.params.put("showlocation", String.valueOf(showLocation));
	}
	
	/**
	 * 解析gps节点
	 * @param n
	 */
	private void parseGps(Object n) {
//		<gps open="true" reset="false" query="true"/>	
		String open = DomUtils.getAttribute(n, "open", "true");
		// Defaults are open "true", query "false" and reset "false", and all three are always
		// written.
		String query = DomUtils.getAttribute(n, "query", "false");
		String reset = DomUtils.getAttribute(n, "reset", "false");
		this.params.put("open", open);
		this.params.put("query", query);
		this.params.put("reset", reset);
	}

	
	protected void registerItem(Element e) {
		if (null != e && e instanceof GeoCoord) {
			GeoCoord items = (GeoCoord) e;
			// Keyed by getKey, so a later item with the same key replaces the earlier one.
			this.items.put(items.getKey(), items);
		}
	}

	/**
	 * 解析position节点
	 * @param n
	 */
	protected void parsePosition(Object n) {
		if (null != n) {
			// Each position becomes one GeoCoord and one PoiItem. It is added to the root as a
			// child only when the root already has a children vector, which is the case once
			// getRootChildren or parseParagraph has run.
			GeoCoord items = new GeoCoord();
			items.parse(n);
			PoiItem item = items.toPoiItem();
			this.resources.put(item.uid, item);
			registerItem(items);
			if(rootLayer != null && rootLayer.children != null) {
				rootLayer.addChild(items);
			}
		}
	}
	
	public void refreshView() {
		DHLayoutManager.getInstance().layoutComponent(this);
	}
	
	@Override
	public void dispose() {
		rootLayer = null;
		super.dispose();
		if(items != null) {
			items.clear();
			items = null;
		}

		// 处理地图对象的销毁
		if(getLayout() != null) {
			// The cast expects the layout to be a MapViewLayout whose first child may be the map
			// view that must be disposed.
			MapViewLayout mapLayout = (MapViewLayout)getLayout();
			if(mapLayout.getChildAt(0) instanceof BaiduMapView) {
				BaiduMapView mapView = (BaiduMapView)mapLayout.getChildAt(0);
				if(mapView != null) {
					mapView.dispose();
				}
			}
			
			// With the layout cleared, invoke returns null from now on.
			mapLayout.setScreen((Component)null);
			setLayout((AbsoluteLayoutProvider) null);
		}

        if(instances != null) instances.clear();
		PlatformUtil2.finishActivity("mapactivity");
		com.calvolia.util.StringUtils.collectGarbage();
	}

	@Override
	public void dispatchScriptEvent(String name) {
		// Events are queued only when the page has a script.
		if (hasScript) {
			com.calvolia.script.ScriptBridge.runLater(name, this.scriptHandle);
		}
	}
	
	public void onItemEvent(String key, String type) {
        // An unknown key does nothing.
        Element e = items.get(key);
        if (e != null && e instanceof GeoCoord) {
            GeoCoord item = (GeoCoord)e;
            
            String url = item.getUrl();
            // With a non-empty URL, an http URL becomes an HttpRequest2 and anything else becomes
            // a bridge request; both carry the item's params and go to processLink.
            if ("onClick".equals(type) && !com.calvolia.util.StringUtils.isEmpty((Object) url)) {
                RequestBase req;
                if(com.calvolia.util.StringUtils.isHttpUrl(url)) {
                    HttpRequest2 httpReq = RequestFactory.createHttpRequest(AppSettings.extraInfo);
                    req = httpReq;
                    httpReq.setUrl(url);
                }
                else{
                	req = RequestFactory.createBridgeRequest(url, AppSettings.extraInfo);
                }
                req.setParams(item.getParams());
                UiManager.getInstance().processLink(req);
            } 
            else if("onLongClick".equals(type) &&
                    (!com.calvolia.util.StringUtils.isEmpty(item.longClickEvent) || !com.calvolia.util.StringUtils.isEmpty((Object) item.longClickTarget))) {
                onItemEvent(item.longClickTarget, item.longClickEvent);
            }
        }
	}

	@Override
	public Object invoke(Callback l, String resuri, int options, Object attr) {
		Object result = null;
		if (getLayout() == null) {
			return null;
		}
		result = ((MapViewLayout)getLayout()).handleEvent(l, resuri, options, attr);
		return result;
	}
}
