/*
 * A scrolling page body built from a parsed markup node. loadFromXml reads key scripts and refresh
 * options, then turns each child node into components: element tags go to ComponentBuilder
 * factories, and text becomes styled lines. Components added through addElement join the normal
 * children only with positionMode 5; the rest are kept in floatingItems. Layout runs through a
 * FlowLayout whose width is contentHeight, recomputed by computeHeight in the constructor, on
 * resize and in refreshLayout, before ViewLock lays out the slot and the scroll top is reset. Icon
 * clicks become HTTP or bridge requests, and background sounds the page starts are recorded in
 * media.
 */
package com.calvolia.lcdui;

import com.calvolia.adapter.MscLogger;
import com.calvolia.adapter.PlatformUtil2;
import com.calvolia.adapter.ui.GraphicsHelper;
import android.media.MediaPlayer;
import com.calvolia.config2.DisplayConfig;
import com.calvolia.config2.Strings;
import com.calvolia.net2.Callback;
import com.calvolia.request.HttpRequest2;
import com.calvolia.request.RequestBase;
import com.calvolia.request.RequestFactory;
import com.calvolia.settings.AppSettings;
import com.calvolia.util.DomUtils;
import com.calvolia.util.StringUtils;

import java.util.Hashtable;
import java.util.Vector;

public class HtmlContainer extends Container implements ItemClickHandler {
	public String text = null;
	StringBuffer buffer = null;
	
	/**
	 * Set from getWidth during field setup, then replaced by computeHeight in the constructor; it
	 * is what flowLayout.width and most builders receive as the available width.
	 */
	protected int contentHeight = getWidth();
	public Vector<Element> floatingItems = null;
	public int pageWidth = DisplayConfig.screenWidth;

	public String onKeyPressScript;
	public String onKeyDownScript;
	public String onKeyUpScript;
	
	public Object dataSource;
	public Object dataCache;
	public Object dataExtra;
	
	/**
	 * URL of the owning CachedPage, set in setParent.
	 */
	String context = null;
	
	public boolean hasFloatingItems = false;
	/** The page's attributes (CachedPage.attributesMap); a bgcolor there sets the page background. */
	public Hashtable<String, String> styleAttributes;
	
	@Override
	public void setParent(Container owner) {
		parent = owner;
		// Only a CachedPage owner supplies context; any other owner leaves the previous value.
		if (owner instanceof CachedPage && owner != null) {
			context = ((CachedPage)owner).url;
		}
	}
	
	public HtmlContainer(int x, int y, int attr) {
		super(x, y);
		this.depth = attr;
		defaultDepth = attr;
		setTextStyle((TextStyle) defaultStyle);
		buffer = new StringBuffer();
		// The flow layout is built in mode 2 and attached here before any content is added,
		// because loadFromXml and the builders resolve everything against flowLayout.owner.
		contentHeight = computeHeight();
		flowLayout = new FlowLayout(contentHeight);
		flowLayout.mode = 2;
		flowLayout.setContainer(this);
		flowLayout.width = contentHeight;
		flowLayout.updateContentX();
		flowLayout.lineWidth = 0;
		lineGap = 2;
		lineSpacing = 2;
		setFocusable(true);
		hasVerticalScroll = true;
	}
	
	public void loadFromXml(Object src) {
		parseAttributes(src, flowLayout.owner);
		onKeyPressScript = DomUtils.getAttribute(src, "onkeypress");
		onKeyDownScript = DomUtils.getAttribute(src, "onkeydown");
		onKeyUpScript = DomUtils.getAttribute(src, "onkeyup");

		// Refresh headers and footers are added only for the literal value "true"; a missing
		// attribute counts as "false".
		String pulltorefresh = DomUtils.getAttribute(src, "pulltorefresh", "false");
		
		if("true".equals(pulltorefresh)){
			PullHeadRefresher phead = ComponentBuilder.createPullLayout(null, getWidth(), 0, flowLayout.owner);
			addChild(phead);
			setPullToRefresh(true);
		}
		
		String pushtorefresh = DomUtils.getAttribute(src, "pushtorefresh", "false");
		
		if("true".equals(pushtorefresh)){
			PullFootRefresher pFoot = ComponentBuilder.createPushLayout(null, getWidth(), 0, flowLayout.owner);
			addChild(pFoot);
			setPullPush(true);
		}
		
		// Each child is built separately, so a failing node is logged and the loop continues with
		// the next one.
		for (int i = 0, c = DomUtils.getChildCount(src); i < c; i++) {
			Object child = DomUtils.getChild(src, i);
			int tag = DomUtils.getChildType(src, i);
			
			try {
				createElement(child, tag);
			} catch (Throwable t) {
				MscLogger.logException("load xml 5:", t);
				t.printStackTrace();
			}				
		}
	}
	
	/**
	 * Synchronized so relayouts cannot interleave. Recomputes the width, lets ViewLock lay out the
	 * slot, sets the scroll top to the content height, and runs postShowUi even after dispose has
	 * cleared flowLayout.
	 */
	public synchronized void refreshLayout() {
		if (flowLayout != null) {
			contentHeight = computeHeight();
			flowLayout.width = contentHeight;
			
			ViewLock.layoutSlot(this, contentHeight);
			
			flowLayout.updateContentY();
			setScrollTop(getContentHeight());
			updateScroll();
		}
		postShowUi();
	}

	private void createElement(Object child, int tag) {

		if (DomUtils.isElement(child)) {
			// contentHeight arrives in dispatchTag's tag parameter and pageWidth in its fontSize
			// parameter; both are passed on to builders as widths.
			dispatchTag(child, contentHeight, pageWidth, this);
		} else if (DomUtils.isText(child)){
			String value = DomUtils.getText(child);
			// tag 5 keeps its whitespace
			if (tag != 5)
				value = value.trim();

			// Empty text adds nothing; other text is split into styled lines appended straight to
			// children, bypassing addElement and its floating check.
			if (value.length() >= 1) {
				if (children == null)
				{
					children = new Vector<>();
				}
				ComponentBuilder.addTextLines(children, value, fontStyle, fontColor, null, typeface, null, null, "_self", tag == 5);
			}
		}
	}
	
	public void parseNode(Object src, Screen screen, Element de1) {
		try {
			// The node passes through the flow layout twice, as an element and as a control; any
			// failure is logged with the tag name and swallowed.
			flowLayout.addElement(src, -1, null, screen, de1, cache);
			flowLayout.addControl(src, screen, de1);
		} catch (Throwable e) {
			e.printStackTrace();
			MscLogger.logException("parse "+DomUtils.getTagName(src)+" ", e);
		}
	}
	
	private void dispatchTag(Object src, int tag, int fontSize, Container parent) {
		// Tag names match case-insensitively, and every tag, matched or not, finishes with
		// parseNode at the end of this method.
		String name = DomUtils.getTagName(src).toLowerCase();
		
		if (name.equals("bgsound")) {
			playBgSound(src, flowLayout.owner, this);
		}
		if (name.equals("picbox")) {
			addPicBox(src, flowLayout.owner, this);
		} else  if (name.equals("tab")) {
			addElement((Element)ComponentBuilder.createTabBar(src, tag, 20, flowLayout.owner, this));
		} else  if (name.equals("wheel")) {
			addElement((Element)ComponentBuilder.createWheel(src, tag, 20, flowLayout.owner, this));
		} else if (name.equals("tree")) {
			addDiv(src, tag, flowLayout.owner, cache);
		} else if (name.equals("listbox")) {
			addListBox(src, flowLayout.owner, this);
		} else if (name.equals("list")) {
			addList(src, flowLayout.owner, this);
		}else if (name.equals("table")) {
			addTable(src, flowLayout.owner, this);
		}else if (name.equals("canvas")) {
			createCanvas(src, flowLayout.owner, this);
		}else if(name.equals("span")||name.equals("div")){
			// Left or top forces 7, and 4 is folded into 5; only dock 5 builds with the
			// tag-parameter width, while every other value uses the fontSize parameter.
			byte dock =ComponentBuilder.parseFloat(DomUtils.getAttribute(src, "dock", "none"));
			// an explicit position makes the block float
			if( !StringUtils.isEmpty(DomUtils.getAttribute(src, "left"))||
					!StringUtils.isEmpty(DomUtils.getAttribute(src, "top"))){
				dock = 7;
			}
			if(dock==4)
				dock=5;
			if (dock == 5) {
				parent.addElement(ComponentBuilder.createAreaLayout(src, tag, 20, dock, flowLayout.radioGroups, flowLayout.owner, this));
			} else {
				parent.addElement(ComponentBuilder.createAreaLayout(src, fontSize, 20, dock, flowLayout.radioGroups, flowLayout.owner, this));
			}
		}else if (name.equals("marquee")) {
			byte dock = ComponentBuilder.parseFloat(DomUtils.getAttribute(src, "dock", "none"));
			if (dock == 4) {
				dock = 5;
			}
			if (dock == 5) {
				parent.addElement(ComponentBuilder.createMarquee(src, tag, 20, dock, flowLayout.radioGroups, flowLayout.owner, this));
			} else {
				parent.addElement(ComponentBuilder.createMarquee(src, fontSize, 20, dock, flowLayout.radioGroups, flowLayout.owner, this));
			}
		}else if(name.equals("pulltorefresh")){
			// A header from markup is added only when the header config exists and is enabled,
			// loaded and ready; it is added both here and to the parent passed in.
			if(getPullHeadConfig()!=null
					&&getPullHeadConfig().enabled
					&&getPullHeadConfig().loaded
					&&getPullHeadConfig().ready){	
				PullHeadRefresher phead = ComponentBuilder.createPullLayout(src, computeHeight(), 0, flowLayout.owner);
				addChild(phead);
				parent.addElement(phead);

			}
		}
		else if(name.equals("pushtorefresh")){
			if(getPullFootConfig()!=null
					&&getPullFootConfig().enabled
					&&getPullFootConfig().loaded
					&&getPullFootConfig().ready){	
				PullFootRefresher pFoot = ComponentBuilder.createPushLayout(src, computeHeight(), 0, flowLayout.owner);
				addChild(pFoot);
				parent.addElement(pFoot);

			}
		}
		else if(name.equals("contextmenu")){
			// Context menus and progress boxes use the default LayoutMetrics size rather than the
			// page width, always with dock 5.
			parent.addElement(ComponentBuilder.createBoundedBox(src, LayoutMetrics.defaultWidth, LayoutMetrics.defaultHeight, (byte) 5, flowLayout.radioGroups, flowLayout.owner, this));
		
		}else if(name.equals("prograss")){
			parent.addElement(ComponentBuilder.createLayoutBox(src, LayoutMetrics.defaultWidth, LayoutMetrics.defaultHeight, (byte) 5, flowLayout.radioGroups, flowLayout.owner, this));

		}else if(name.equals("iframe")){
			byte dock = ComponentBuilder.parseFloat(DomUtils.getAttribute(src, "dock", "none"));
			if (dock == 4) {
				dock = 5;
			}
			if (dock == 5) {
				parent.addElement(ComponentBuilder.createGroupBox(src, tag, 20, dock, flowLayout.radioGroups, flowLayout.owner, this));
			} else {
				parent.addElement(ComponentBuilder.createGroupBox(src, fontSize, 20, dock, flowLayout.radioGroups, flowLayout.owner, this));
			}
			
		}
		else if(name.equals("phonebook")){
			addPhonebook(src, flowLayout.owner, cache);
		}
		else if(name.equals("calendarview")){
			addCalendar(src, flowLayout.owner, cache);
		}
		else if(name.equals("webview")){
			parent.addElement(ComponentBuilder.createWebView(src, fontSize, 20, (byte) 5, flowLayout.radioGroups, flowLayout.owner, this));
		}
		else if(name.equals("dial")){
			parent.addElement(ComponentBuilder.createSliderBar(src, fontSize, 20, (byte) 5, flowLayout.radioGroups, flowLayout.owner, this));
		}
		else if(name.equals("pdr")){
			parent.addElement(ComponentBuilder.createBrowser(src, fontSize, 20, (byte) 5, flowLayout.radioGroups, flowLayout.owner, this));
		}
		else if(name.equals("glanimation")){
			parent.addElement(ComponentBuilder.createContainer(src, fontSize, 20, (byte) 5, flowLayout.radioGroups, flowLayout.owner, this));
		}
		
		parseNode(src, flowLayout.owner, this);
	}
		
	private void createCanvas(Object src, Screen screen, Element origin) {
		// A missing width or height gives 0; a non-numeric one makes parseInt throw, which
		// loadFromXml catches and logs, so that canvas is not added.
		int width = Integer.parseInt(DomUtils.getAttribute(src, "width", "0"));
		int height = Integer.parseInt(DomUtils.getAttribute(src, "height", "0"));
		int color = StringUtils.parseColor(DomUtils.getAttribute(src, "color", "-1"),
				Dimens.defaultColor);
		CanvasItem ig = new CanvasItem(width, height, color);
		ig.id = DomUtils.getAttribute(src, "id", "");
		ig.onClick = DomUtils.getAttribute(src, "onclick");
		addElement(ig);
		ig.owner = origin;
		ig.parseAttributes(src, screen);
	}
	
	/**
	 * After adding, an ItemContainer or Component is pointed back at this container; other
	 * elements are only added.
	 */
	public void addChild(Element e) {
		addElement(e);
		if( e instanceof ItemContainer) {
			((ItemContainer)e).setContainer(this);
		}else if(e instanceof Component)
			((Component)e).setContainer(this);
	}
	
	@Override
	public void addElement(Element e) {
		// Null is ignored. A Component with positionMode 5 joins the normal children; any other
		// mode is kept once in floatingItems, and mode 4 also sets hasFloatingItems.
		// Non-components go to the normal children.
		if (e == null) return;

		if (e instanceof Component ) {
			Component component = (Component)e;
			
			if(component.positionMode==4){
				hasFloatingItems=true;
			}
			if (component.positionMode != 5) {
				if (!floatingItems.contains(e)) {
					floatingItems.add(component);
				}
			} else {
				super.addElement(component);
			}
		} else {
			super.addElement(e);
		}
	}

	private void addTable(Object src, Screen screen, Element origin) {
		// Each tr is a block as wide as the content, its td blocks share the row's width side by side.
		for (int i = 0; i < DomUtils.getChildCount(src); i++) {
			Object tr = DomUtils.getChild(src, i);
			// Text nodes and tags other than tr are skipped; td cells are picked out of each row
			// the same way.
			if (!DomUtils.isElement(tr) || !DomUtils.getTagName(tr).toLowerCase().equals("tr")) continue;
			Paragraph row = ComponentBuilder.createAreaLayout(tr, contentHeight, 20, (byte) 5, flowLayout.radioGroups, screen, origin);
			Vector<Object> cells = new Vector<>();
			for (int j = 0; j < DomUtils.getChildCount(tr); j++)
				if (DomUtils.isElement(DomUtils.getChild(tr, j)) && DomUtils.getTagName(DomUtils.getChild(tr, j)).toLowerCase().equals("td")) cells.add(DomUtils.getChild(tr, j));
			for (Object td : cells)
				row.addElement(ComponentBuilder.createAreaLayout(td, contentHeight / cells.size(), 20, (byte) 5, flowLayout.radioGroups, screen, row));
			addElement(row);
		}
	}

	private void addDiv(Object src, int tagname, Screen screen, Object origin) {
		addElement((Element)ComponentBuilder.buildExpandableTree(src, tagname, getPageWidth(), origin, flowLayout.owner, this));
	}
	
	private void addPhonebook(Object src, Screen screen, Object origin) {
		addElement((Element)ComponentBuilder.buildLevelPanel(src, origin, flowLayout.owner, this));
	}
	
	private void addCalendar(Object src, Screen screen, Object origin) {
		addElement((Element)ComponentBuilder.buildCalendar(src, origin, flowLayout.owner, this));
	}
	
	private void addListBox(Object src, Screen screen, Element origin) {
		addElement((Element)ComponentBuilder.createValueItem(src, contentHeight, (byte) 5, this, cache, flowLayout.owner, this));
	}
	
	private void addList(Object src, Screen screen, Element origin) {
		addElement((Element)ComponentBuilder.createValueBox(src, contentHeight, (byte) 5, this, cache, flowLayout.owner, this));
	}
	
	private void addPicBox(Object src, Screen screen, Element origin){
		// Dock 4 sizes the image to the page width; any other value uses contentHeight.
		byte dock =ComponentBuilder.parseFloat(DomUtils.getAttribute(src, "dock", "none"));
        Image image;
		if (dock == 4) {
			image = ComponentBuilder.createImage(src, pageWidth, dock, flowLayout.owner);
		} else {
			image = ComponentBuilder.createImage(src, contentHeight, dock, flowLayout.owner);
		}
		addElement(image);
		image.name=DomUtils.getTagName(src);
		image.owner = this;
	}
	
	private void playBgSound(Object src, Screen screen, Element de1){
	
		// loop defaults to 1; volume falls back to the platform volume when the attribute is
		// missing or does not parse.
		int loop = StringUtils.parseInt(DomUtils.getAttribute(src, "loop", "1"), 1);
		String volumeStr = DomUtils.getAttribute(src, "volume");
		int volume = StringUtils.isEmpty(volumeStr) ? PlatformUtil2.getVolumeDb() : StringUtils.parseInt(volumeStr, PlatformUtil2.getVolumeDb());
		String resId = DomUtils.getAttribute(src, "src", "");
		String id = DomUtils.getAttribute(src, "id");
		// The callback hands back its argument unchanged. The sound starts playing at once, and
		// the result is cast to MediaPlayer and recorded in media.
		Object sound = PlatformUtil2.createSound(new Callback() {	
			@Override
			public Object call(Object root) {
				return root;
			}
		}, resId, loop, volume,id);
		PlatformUtil2.playSound(sound);
		addMedia((MediaPlayer)sound);
	}
	
	@Override
	public int layoutItem(Component item){
		return flowLayout.addItem(item);
	}	
	
	@Override
	public void resetLayout() {
		// Clears highlighting and empties the flow content before a fresh layout pass.
		super.setHighlighted(false);
		flowLayout.resetContent();
	}
	
	@Override
	public boolean removeItem(Component item) {
		// Only a Paragraph outside mode 5 that is held in floatingItems is dropped from that list
		// and from the CachedPage parent's children; every item is then removed through the
		// superclass as well.
		if (item != null && item instanceof Paragraph && ((Paragraph)item).positionMode != 5 && floatingItems.contains(item)) {
			floatingItems.remove(item);
			Component parent = this.getParentComponent();
			if (parent instanceof CachedPage && ((CachedPage) parent).children.contains(item)) {
				((CachedPage) parent).children.remove(item);
			}
		}
		return super.removeItem(item);
	}
	
	@Override
	public void onResize(int flag) {
		// Unlike refreshLayout, this also resets the flow content and line width, and it leaves
		// updateScroll to setScrollTop and does not call postShowUi.
		contentHeight = computeHeight();
		flowLayout.width = contentHeight;
		
		flowLayout.resetContent();
		
		ViewLock.layoutSlot(this, contentHeight);
		
		flowLayout.lineWidth = 0;
		flowLayout.updateContentY();
		setScrollTop(getContentHeight());
	}
	
	public void setScrollTop(int scrollTop) {
		this.scrollTop = scrollTop;
		
		// When shown, the scroll is applied at once; when not, only the stored value changes and
		// any pendingTarget is dropped.
		if (isShown()) {
			updateScroll();
			setScrollHeight(scrollTop);
		} else if (pendingTarget != null) {
			pendingTarget = null;
		}
	}

	@Override
	public void dispose() {
		// The superclass is disposed first; afterwards flowLayout and floatingItems are null, and
		// refreshLayout skips its layout step.
		super.dispose();
		if (flowLayout != null) {
			flowLayout.dispose();
			flowLayout = null;
		}
		floatingItems = null;
	}
	
	@Override
	public void onItemClick(ItemList2 view, IconItem item, int offsetX, int offsetY, int shape){
		// Acts only when hitTest returns false for the offsets and the label is not empty; the
		// label becomes the request URL.
		if (item != null && !item.hitTest(offsetX, offsetY) && !StringUtils.isEmpty(item.getLabel())) {
			// Open popups and the current dialog are closed before the request is sent.
			PopupManager.clearAllPopups();
			DialogManager.closeCurrentDialog();
			
			String url = item.getLabel();
			RequestBase request;
			// A URL that isHttpUrl accepts becomes an HTTP request carrying the item's cache
			// control if that value is valid; any other URL becomes a bridge request. Both take
			// the item's method and go to UiManager.
			if (StringUtils.isHttpUrl(url)) {
				HttpRequest2 httpRequest = RequestFactory.createHttpRequest(AppSettings.extraInfo);
				request = httpRequest;
				httpRequest.setUrl(url);
				String cacheControl = item.getCacheValue();
				if (HttpRequest2.isValidCacheControl(cacheControl)) {
					httpRequest.cacheControl = cacheControl;
				}
			} else {
				request = RequestFactory.createBridgeRequest(url, AppSettings.extraInfo);
			}
			
			request.setMethod(item.getMethod());
			UiManager.getInstance().sendCommand(request);
		}
	}
	
	/** Background sounds the page started (bgsound); PlatformUtil2 stops them when the page goes. */
	public Vector<MediaPlayer> media = new Vector<MediaPlayer>();

	public void addMedia(MediaPlayer player) {
		// Null players are ignored.
		if (player != null) {
			media.addElement(player);
		}
	}

	/** The page's bgcolor attribute as written, or null. */
	public String getBackgroundColor() {
		return styleAttributes != null ? styleAttributes.get("bgcolor") : null;
	}

	public void updateContentHeight() {
		contentHeight = computeHeight();
	}
	
	@Override
	public void applyAttributes(Screen screen) {
		super.applyAttributes(screen);
		if (styleAttributes != null) {
			String bgcolor = styleAttributes.get("bgcolor");
			if (bgcolor != null) {
				// A bgcolor page attribute overrides the owner screen's background after the
				// superclass has applied its attributes.
				flowLayout.owner.backgroundColor = StringUtils.parseColor(bgcolor);
			}
		}
	}
	
	public String collectPlainText(boolean includeImages) {
		// Collects visible top-level children in order: item containers give trimmed text, list
		// containers their text and paragraphs their plain text; with includeImages, images add a
		// labelled placeholder and line breaks add CRLF.
		StringBuffer buffer = new StringBuffer();
		int size = children.size();
		String value;
		for (int i = 0; i < size; i++) {
			Element item = children.elementAt(i);
			if (!item.isVisible()) {
				continue;
			}
			
			if (item instanceof ItemContainer) {
				value = ((ItemContainer)item).text.trim();
				buffer.append(value);
			} else if (item instanceof ListContainer) {
				value = ((ListContainer)item).getText();
				buffer.append(value);
			} else if (item instanceof Paragraph) {
				value = ((Paragraph)item).getPlainText(includeImages);
				buffer.append(value);
			} else if (includeImages) {
				if (item instanceof Spacer) {
					String url = ((Spacer)item).getSrc();
					if (url != null) {
						String imgName = null;
						
						// The name is the part after the last slash, so "a/b/c.png" gives "c.png";
						// with no slash past position 0 the name stays null and is appended as the
						// text null.
						int pos = url.lastIndexOf('/');
						if (pos > 0) {
							imgName = url.substring(++pos);
						}
						
						buffer.append("[" + Strings.imageLabel + ":" + imgName + "]");
					}
				} else if (item instanceof LineBreak) {
					buffer.append("\r\n");
				}
			}
		}
		
		return buffer.toString();
	}

	public int getScrollableHeight() {
        // The positive part of scrollTop minus the page height, or 0 when vertical scrolling is
        // off; scrollTop 900 with page height 600 gives 300.
        int h = 0;
        if (hasVerticalScroll) {
            h = this.scrollTop - getPageHeight();
        }

        return h >= 0 ? h : 0;
	}

	public int getScrollableWidth(){
        int w = 0;
        if (hasHorizontalScroll) {
            // The same rule horizontally, measured against computeHeight, the value also used as
            // the layout width.
            w = this.scrollLeft - computeHeight();
        }
        return w >= 0 ? w : 0;
	}

	@Override
	public void postShowUi() {
		super.postShowUi();
		// A Screen owner is marked dirty and repainted; a CachedPage owner is laid out again.
		if (owner instanceof Screen) {
			dirty = true;
			((Screen)owner).repaint();
		}
		
		if (owner instanceof CachedPage) {
			((CachedPage)owner).relayout();
		}
	}
}
