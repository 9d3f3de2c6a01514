/*
 * Shows a table screen. applyAttributes reads the element's menu and caption and fills the
 * soft-key panel with the parsed menu items, plus two optional scroll items. It then puts a
 * Paragraph below the title bar, holding a TableView that loads its rows from the same element.
 * componentClick handles the panel's items: the scroll labels move content.offsetY, the
 * clear-history label clears history, and any other item's action becomes an HTTP or bridge
 * request handed to processLink. relayout resizes the screen, content and table viewport to the
 * display and rebuilds the table.
 */
package com.calvolia.lcdui;

import com.calvolia.adapter.ui.androidLayout.DHLayoutManager;
import com.calvolia.config2.DisplayConfig;
import com.calvolia.config2.Strings;
import com.calvolia.net2.Callback;
import com.calvolia.request.HttpRequest2;
import com.calvolia.request.RequestBase;
import com.calvolia.request.RequestFactory;
import com.calvolia.script.ScriptBridge;
import com.calvolia.settings.AppSettings;
import com.calvolia.util.DomUtils;
import com.calvolia.util.StringUtils;

/**
 * componentClick receives the panel's own menu items; onItemClick receives list events from the
 * parent screen, which registers this in applyAttributes.
 */
public class TableScreen extends Screen implements ClickListener, ItemClickHandler{

	public boolean changed = false;
	/**
	 * Holds the menu child only while applyAttributes parses it; it is set back to null right
	 * after.
	 */
	private org.kxml2.kdom.Element menuSource = null;
	TableView tableView = null;

	public TableScreen(String label_url) {
		super(label_url, (byte) 15);
		setListener(ComponentClickHandler.getInstance());
		panel.setVisible(false);
	}

	@Override
	public void applyAttributes(Object text, Callback bridgeRequest) {
		super.applyAttributes(text, bridgeRequest);
		elementId = DomUtils.getAttribute(text, "id");
		ScriptBridge.dispatchEvent(this.scriptContext, elementId);
		panel.titleBar=this.titleBar;
		menuSource = DomUtils.findChild(text, "menu");
		// Read before menuSource is cleared. With the default "false", the two scroll items are
		// only added when the attribute equals "true", ignoring case.
		String showCtrlMenuStr = DomUtils.getAttribute(this.menuSource, "showCtrlMenu", "false");
		panel.titleBar.hasMenu=true;
		panel.container = this;
		MenuItem2[] menuItems = ComponentBuilder.parseMenuItems(menuSource,
				panel, this);
		menuSource = null;
		panel.clear();
		panel.setRightCommand(FrameManager.getInstance().closeFrame);
		// Starts as an empty array so the copies below need no null check when the scroll items
		// are off.
		MenuItem2 [] subMenus = new MenuItem2[0];
		if("true".equalsIgnoreCase(showCtrlMenuStr)){
		    subMenus=new MenuItem2[2];
			subMenus[0]=new MenuItem2();
			subMenus[0].setLabel(Strings.scrollToStartLabel);
			subMenus[0].setListener((ClickListener) this);
			subMenus[1]=new MenuItem2();
			subMenus[1].setLabel(Strings.scrollToEndLabel);
			subMenus[1].setListener((ClickListener) this);		
		}
		// Parsed items come first and scroll items after; for example, 3 parsed items with
		// showCtrlMenu give 5 entries, with the scroll items at indexes 3 and 4.
		if (menuItems == null) {
			panel.items = new MenuItem2[subMenus.length];
			System.arraycopy(subMenus, 0, panel.items, 0, subMenus.length);
		} else {
			panel.items = new MenuItem2[menuItems.length
					+ subMenus.length];
			System.arraycopy(menuItems, 0, panel.items, 0, menuItems.length);
			System.arraycopy(subMenus, 0, panel.items, menuItems.length,
					subMenus.length);
		}
		panel.setLeftCommand(FrameManager.getInstance().homeFrame);
	
	    if(Dimens.getInstance().getTitleStyle()!=null){
		this.panel.titleBar.setStyle(Dimens.getInstance().getTitleStyle());
	   }
		String label = DomUtils.getAttribute(text, "caption", "");
		super.applyAttributes(text, null);
	    prepareLayout();
	    attach((BackgroundStyle)this);
		// Content height is the canvas minus the title bar, and the content is placed at that
		// bar's height further down, so the two never overlap.
		content = new Paragraph(DisplayConfig.screenWidth, DisplayConfig.canvasHeight-titleBar.getHeight());
		((Paragraph)content).stretchWidth=true;
		((Paragraph)content).stretchHeight=true;
		this.tableView = new TableView(0,
				0,
				DisplayConfig.screenWidth, DisplayConfig.canvasHeight-titleBar.getHeight(),
				false, 
				(Paragraph) content);
		// The table fills itself through run(); until that finishes, its dataLoaded flag stays
		// false and it paints no cells.
		this.tableView.startLoad(text);
		addChild((Component)titleBar);
		content.setPositionY(titleBar.getHeight());
		addChild((Component)content);
		activeContent = content;
		content.activeContent=tableView;
		content.setScrollable(true);
		// Registering here routes the parent's item events to onItemClick.
		if(parentScreen!=null){
			this.parentScreen.addClickHandler((ItemClickHandler)this);
		}
		if(parentScreen!=null&&parentScreen.panel!=null){
			this.parentScreen.panel.setVisible(this.showFooter);
		}
		panel.refresh();
		titleBar.setTitle(label);
		setHeader((Header) titleBar);
		DHLayoutManager.getInstance().layoutComponent(this);

	}
	
	@Override
	public void componentClick(Component item, int x, int y, int index) {
		if(item instanceof MenuItem2){
			PopupManager.clearAllPopups();
			MenuItem2 selItem = ((MenuItem2) item);
			// Items are matched by label text, so a parsed menu item whose label equals one of
			// these strings runs that command instead of its action.
			if (selItem.getLabel().equals(Strings.scrollToEndLabel)) {
				scrollToEnd();
			} else if (selItem.getLabel().equals(Strings.scrollToStartLabel)) {
				scrollToStart();
			} else if(selItem.getLabel().equals(Strings.clearHistoryLabel)){
				UiManager.clearHistory();
			} else{
				// An empty action does nothing; an http URL becomes an HttpRequest2 carrying that
				// URL, and any other string becomes a bridge request.
				String act = selItem.getAction();
				if (!StringUtils.isEmpty((Object) act)) {
					RequestBase baseReq = null;
					if (StringUtils.isHttpUrl(act)) {
						baseReq = RequestFactory.createHttpRequest(AppSettings.extraInfo);
						((HttpRequest2) baseReq).setUrl(act);
					} else {
						baseReq = RequestFactory.createBridgeRequest(act, AppSettings.extraInfo);
					}
					// Go to next page
					UiManager.getInstance().processLink(baseReq);
				}
			}
		}
	
	}

	public void scrollToStart() {
		// Resets the offset and the scroll bar but does not repaint, unlike scrollToEnd.
		content.offsetY=0;
		if(((Container)content).vScrollBar!=null){
			((Container)content).vScrollBar.update(content.offsetY, tableView.getHeight());
		}
	}

	public void scrollToEnd() {
		// Only a table taller than its viewport scrolls; for a height of 500 and a viewport of
		// 300, offsetY becomes 200. A repaint happens either way.
		if (tableView.getHeight() > tableView.viewportHeight) {
			if(((Container)content).vScrollBar!=null){
				content.offsetY = tableView.getHeight()
				- tableView.viewportHeight;
		
				((Container)content).vScrollBar.update(content.offsetY, tableView.getHeight());
			}
		}
		TouchGuard.repaint();
	
	}

	@Override
	public void onItemClick(ItemList2 panel, IconItem selItem, int itemIdx,
			int relativeIdx, int eventType) {
		MenuItem2 item= ((MenuItem2)selItem);
		// Event 3 closes popups; event 4 acts only on items without children, which are handled
		// and then reset the window.
		switch(eventType){
		case 3:
			PopupManager.clearAllPopups();
			break;
		case 4:
			 int size = item.children.size();
			 
			 if (size == 0) {
			      handleItem(item);
		
				UiManager.resetWindow();
			 }

			break;
		}
	
	}


private void handleItem(MenuItem2 item) {
}

	@Override
	public void onTextChange(String text) {	
		// The text is queued for the script bridge in this screen's script context.
		ScriptBridge.runLater(text, scriptContext);
	}
	
	@Override
	public void dispose() {
		super.dispose();
	}	
	
	/**
	 * The argument is not used; the screen is set to itself and relaid out.
	 */
	public void attach(BackgroundStyle from) {
		setScreen(this);
		relayout();
	}
	/**
	 * The viewport is updated before rebuild because computeSize pads rows and columns against it.
	 */
	public void relayout() {
		this.setWidth(DisplayConfig.screenWidth);
		this.setHeight(DisplayConfig.canvasHeight);
		if (this.content != null) {
			this.content.setWidth(DisplayConfig.screenWidth);
			this.content.setHeight(DisplayConfig.canvasHeight-titleBar.getHeight());
			if(this.tableView!=null){
				this.tableView.viewportWidth=DisplayConfig.screenWidth;
				this.tableView.viewportHeight=DisplayConfig.canvasHeight-titleBar.getHeight();	
				this.tableView.rebuild();
			}
			this.content.setPositionY(titleBar.getHeight());
			((Container) content).updateScrollBars();
			TouchGuard.repaint();
		}
	}
	

}
