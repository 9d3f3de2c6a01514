/*
 * Builds a scriptable page screen from a parsed markup tree. applyAttributes reads the top node's
 * attributes and sorts its head, body and foot children. It then fetches head scripts and style,
 * builds the body into an HtmlContainer through createView, and fills the footer panel according
 * to the action value. Page scripts (onsubmit, onunload, onreset) run through ScriptBridge against
 * scriptHandle, and a result whose string form is "false" vetoes submitting or releasing. After
 * load completes, the first LoadListener among the content's direct children is notified once.
 */
package com.calvolia.lcdui;

import com.calvolia.adapter.MscLogger;
import com.calvolia.adapter.PlatformUtil2;
import com.calvolia.adapter.ui.GraphicsHelper;
import com.calvolia.common.CaptionMode;
import com.calvolia.config2.DisplayConfig;
import com.calvolia.config2.Strings;
import com.calvolia.css.CssUtils;
import com.calvolia.request.HttpRequest2;
import com.calvolia.net2.Callback;
import com.calvolia.net2.ReceiveHandler;
import com.calvolia.net2.SurfaceListener;
import com.calvolia.script.ScriptBridge;
import com.calvolia.util.DomUtils;
import com.calvolia.util.StringUtils;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Implements SurfaceListener because createView registers this page as the listener of its
 * background image, whose surface then arrives in surfaceReceived.
 */
public class CachedPage extends Screen implements SurfaceListener
{
	byte[] data=null;
	
	/**
	 * The HtmlContainer built by createView; the same object is also stored in content.
	 */
	HtmlContainer view=null;
	
	protected ArrayList<Component> pendingItems=null;
	protected ArrayList<Component> children;
	/**
	 * Handed to the view as floatingItems, so mergeItems gathers form fields from it as well as
	 * from the view's children.
	 */
	protected Vector<Element> cacheEntries=null;
	protected Component root;
	protected Container loader=null;
	boolean headLoaded=false;
	protected LoadListener listener=null;
	boolean released=false;
	boolean initialized=false;
	
	/** The page's form fields as mergeItems gathers them (the frame's formControls). */
	Vector<Element> tempItems=formControls;
	
	CachedPage(String name,byte pageType) {
		super(name,pageType);
		this.setReusable(false);
		layoutMode=4;
		scrollMode=2;
		fullWidth=true;
		fullHeight=true;
		// Created here because createView passes this map to the view as its styleAttributes.
		this.attributesMap=new Hashtable<String, String>();
		cacheEntries=new Vector<Element>();
	}

	/**
	 * With a non-empty onsubmit script, that script's result decides; otherwise the script side is
	 * invoked with code 16. Anything but exactly "false" gives true, including a throwing script,
	 * which leaves result as "".
	 */
	public boolean isCacheable()
	{
		String result="";
		if(onSubmit!=null&&!"".equals(onSubmit))
		{
			try
			{
				result=String.valueOf(ScriptBridge.executeScript(onSubmit,scriptHandle));				
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
		}
		else
			result=String.valueOf(ScriptBridge.invoke(scriptHandle,scriptHandle,16,null));
		
		if(result.equals("false"))
			return false;
		else
			return true;
	}
	
	/** Without a closestyle, a page closes with its show effect, which the transition plays backwards. */
	private String defaultCloseStyle(String showStyle)
	{
		return showStyle;
	}

	/** The background image arrived: it is shown. */
	@Override
	public void surfaceReceived(CachedImage img, Object surface, int id)
	{
		// Both the image and its surface are needed; the repaint makes the new background visible.
		if(img!=null&&surface!=null)
		{
			img.setSurface(surface);
			TouchGuard.repaint();
		}
	}

	/**
	 * Only reports whether unloading needs script work: true when the page is not yet unloaded and
	 * either an onunload attribute or a script-side unload handler exists. It runs nothing.
	 */
	@Override
	public boolean shouldUnload()
	{
		boolean result=false;
		if(!unloaded)
		{
			if(onUnloadScript !=null || ScriptBridge.hasUnloadHandler(scriptHandle))
				result=true;
			if(result)
				MscLogger.logMessage("Exe Onunload!! "+onUnloadScript+result);
		}
		return result;
	}
	/**
	 * Runs the unload step at most once successfully. A "false" result returns false without
	 * setting unloaded, so the next call runs the script again. A throwing onunload script counts
	 * as consent. Once unloaded is set, later calls return true without running anything.
	 */
	@Override
	public boolean shouldRelease()
	{
		boolean result=false;

		if(onUnloadScript!=null&&!unloaded)
		{
			try
			{
				result=String.valueOf(ScriptBridge.executeScript(onUnloadScript,scriptHandle)).equals("false")?false:true;
				
				if(!result)
					return false;
				unloaded=true;
			}
			catch(Exception e)
			{
				result=true;
				e.printStackTrace();
			}
		}
		else if(!unloaded)
		{
			result=String.valueOf(ScriptBridge.invoke(scriptHandle,scriptHandle,13,null)).equals("false")?false:true;
			if(result)
				unloaded=true;
		}
		else
			result=true;
		return result;
	}
	
	@Override
	public void reset()
	{
		if(onResetScript==null)
		{
			// The synchronous path refreshes the form fields but does not repaint.
			UiManager.refreshAll(tempItems);
		}
		else
		{
			// The onreset script runs on its own thread. Items are refreshed and the display
			// repainted only when it returns exactly "true".
			new Thread(){
				@Override
				public void run()
				{
					String result="";
					 try
				      {
						 result=String.valueOf(ScriptBridge.executeScript(onResetScript,scriptHandle));
				      }
				      catch(Exception e)
				      {
				    	  e.printStackTrace();
				      }
					 
	                  if("true".equals(result))
	                  {
	                	  UiManager.refreshAll(tempItems);
	                	  TouchGuard.repaint();
	                  }
				}
			}.start();
		}
	}
	
	@Override
	public void onLoadComplete()
	{		
		super.onLoadComplete();		
		fireLoadListener();
	}
	
	/**
	 * initialized is set before the search, so the notification happens at most once per page,
	 * even when no listener is found or one throws.
	 */
	public void fireLoadListener()
	{
		try
		{
			if(!initialized)
			{
				initialized=true;
				if(content!=null)
				{
					Vector<Element> elements=content.children;
					if(elements!=null)
					{
						int count=elements.size();
						for(int i=0;i<count;i++)
						{
							Object obj=elements.elementAt(i);
							if(obj instanceof LoadListener)
							{
								LoadListener l=(LoadListener)obj;
								l.onPageLoaded(this);
								// Stops at the first match, so only one LoadListener is notified.
								return;
							}
						}
					}
				}
			}					
		}
      catch(Exception e)
      {
    	  e.printStackTrace();
      }		
	}
	
	@Override
	public void dispose()
	{
		// The superclass dispose is skipped for page types 5, 4 and 2, but the fields below are
		// cleared and music disposed for every type.
		if(pageType!=5&&pageType!=4&&pageType!=2)
			super.dispose();
		data=null;
		cacheEntries=null;
		children=null;
		pendingItems=null;
		attributesMap=null;
		PlatformUtil2.disposeMusic();
	}
	
	@Override
	public void applyAttributes(Object topNode,Callback openListener)
	{
		super.applyAttributes(topNode,openListener);
		pageId=DomUtils.getAttribute(topNode,"id");
		ScriptBridge.dispatchEvent(scriptHandle, pageId);
		Object headNode=null;
		Object bodyNode=null;
		Object footNode=null;
		int childCount=DomUtils.getChildCount(topNode);
		String title=DomUtils.getAttribute(topNode,"title","");
		parseAttributes(topNode);
		String actionStr=DomUtils.getAttribute(topNode, "action");
		// strip the cache control parameter from the action
		if(actionStr != null)
		{	
			// Everything from the parameter on is cut, including later parameters:
			// "list.do?id=3&dh_cache_control=1&x=2" becomes "list.do?id=3".
			int dhIndex=actionStr.indexOf("&dh_cache_control");
			if(dhIndex!=-1)
				actionStr=actionStr.substring(0,dhIndex);
		}
		action=actionStr;

		target=UiManager.normalizeTarget(DomUtils.getAttribute(topNode,"target", "_self"));
		String logtypes=DomUtils.getAttribute(topNode,"logtypes");
		PlatformUtil2.setLogTypes(logtypes);	
		
		// The camel-case attribute wins; the lower-case one is only a fallback, and the result is
		// null if neither exists.
		onSubmit=DomUtils.getAttribute(topNode,"onSubmit",DomUtils.getAttribute(topNode,"onsubmit"));
		
		// Only element children named head, body or foot are kept; if a tag repeats, the last one
		// wins.
		for(int i=0;i<childCount;i++)
		{
			Object child=DomUtils.getChild(topNode,i);
			if(DomUtils.isElement(child))
			{
				String tag=DomUtils.getTagName(child);
				if(tag.equals("head"))
				{
					headNode=child;
				}
				else if(tag.equals("body"))
				{
					bodyNode=child;
				}
				else if(tag.equals("foot"))
				{
					footNode=child;
				}
			}
		}
		// These three default to on, and only a case-insensitive "false" turns one off, so "no" or
		// "0" leave it on.
		showHeader=!StringUtils.equalsIgnoreCase(DomUtils.getAttribute(topNode,"showHead","true"),"false");
		showFooter=!StringUtils.equalsIgnoreCase(DomUtils.getAttribute(topNode,"showFoot","true"),"false");
		releaseResources=!StringUtils.equalsIgnoreCase(DomUtils.getAttribute(topNode,"releaseRes","true"),"false");
		transitionIn=DomUtils.getAttribute(topNode,"showstyle","glide");
		transitionOut=DomUtils.getAttribute(topNode,"closestyle");
		if(transitionOut==null)
		{
			transitionOut=defaultCloseStyle(transitionIn);
		}
		this.titleBar.setVisible(showHeader);
		parseAttributes(topNode,this);
		this.requestManager.view=this.titleBar;
		this.panel.titleBar=this.titleBar;
		if(!title.equals(""))
			this.requestManager.setTitle(title);
		// the app's style sheets (global.xml <link>, styleSheet.linkStyle) before the page's own
		com.calvolia.app.MscApplication app=com.calvolia.app.AppManager.currentApp;
		// The app's style sheets go into styleSheet before the page's head style is parsed into it
		// below. A null app skips the loop, and each path is appRootPath joined to the list entry.
		for(int i=0;app!=null&&i<app.getCssList().size();i++)
			CssUtils.parseInto(styleSheet,StringUtils.readText(app.appRootPath+app.getCssList().get(i)));
		if(headNode!=null)
		{
			try
			{
				requestManager.loadHead(headNode);
				titleBar.setHeadNode(headNode);
				if(titleBar.getTitle()==null||titleBar.getTitle().equals(""))
					titleBar.setClickUrl(requestManager.getUrl());
				// The handler buffers the response between processReceiveCmd and
				// processReceiveOver. processReceiveCmd must arrive before any data, since only it
				// creates the buffer.
				headHandler=requestManager.fetch(headNode, new ReceiveHandler(){
					ByteArrayOutputStream buffer=null;
					@Override
					public void processReceiveCmd(String[] cmd, String[] value, int statusCode, int length, HttpRequest2 connection)
					{
						buffer=new ByteArrayOutputStream();
					}

					@Override
					public void processReceiveData(byte[] data, int length)
					{
						buffer.write(data,0,length);
					}

					@Override
					public void processReceiveOver(Object attachment)
					{
						try
						{
							if(buffer!=null)
							{
								// The buffer is decoded as UTF-8 and set to null afterwards, so a
								// repeated processReceiveOver queues nothing twice.
								String scripts=new String(buffer.toByteArray(),"utf-8");
								buffer.close();
								buffer=null;
								ScriptBridge.runLater(scripts,scriptHandle);
							}
						}
						catch(Exception e)
						{
							e.printStackTrace();
						}
					}
				});
				headStyle=requestManager.fetchStyle(headNode,new ReceiveHandler(){
					ByteArrayOutputStream buffer=null;
					@Override
					public void processReceiveCmd(String[] cmd, String[] value, int statusCode, int length, HttpRequest2 connection)
					{
						buffer=new ByteArrayOutputStream();
					}

					@Override
					public void processReceiveData(byte[] data, int length)
					{
						buffer.write(data,0,length);
					}

					@Override
					public void processReceiveOver(Object attachment)
					{
						try
						{
							ByteArrayOutputStream current=buffer;
						}
						catch(Exception e)
						{
							e.printStackTrace();
						}
					}
				});
				// The style text returned by fetchStyle is parsed right away, then dropped.
				CssUtils.parseInto(styleSheet,headStyle);
				headStyle=null;
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
		}
		
		if(bodyNode!=null)
		{
			try
			{
				// The title bar's height is subtracted only when it has an offset: an 800 screen
				// with a 60 title bar leaves 740.
				int contentHeight=DisplayConfig.screenHeight;
				if(titleBar.hasOffset())
				{
					contentHeight=contentHeight-titleBar.getHeight();
				}
				createView(bodyNode,contentHeight);
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
		}
		try
		{
			if(panel!=null)
				panel.container=this;
			if(pageType==0&&footNode==null)
				footNode=DomUtils.findChild(null,"foot");
			// The footer is built by action: the two settings modes, moreScreen and detail each
			// get fixed menus, and any other action attaches the foot node's children.
			if(action !=null && (action.equals("mod:syssetting")||action.equals("mod:srcsetting")))
			{
				MenuItem2[] itemData=null;
				if(footNode!=null)
					itemData=ComponentBuilder.parseMenuItems(footNode,panel,this);
				else if(panel!=null)
				{
					panel.setPrimary(FrameManager.getInstance().closeFrame);
					panel.setLabel(Strings.SETTINGS_LABEL);	
				}
				// clearFlag is true when there is no panel or its primary is already the close
				// frame. Only otherwise is the close item appended after the parsed items: two
				// parsed items make panel.items three long, with close last.
				boolean clearFlag=false;
				if(panel!=null)
				{
					panel.view.setValue((Object)null);
					clearFlag=panel.getPrimary()==FrameManager.getInstance().closeFrame;
				}
				else
					clearFlag=true;
				FrameManager.getInstance().helpFrame.nextSibling=null;
				FrameManager.getInstance().helpFrame.prevSibling=null;
				FrameManager.getInstance().homeFrame.nextSibling=null;
				FrameManager.getInstance().homeFrame.prevSibling=null;
				
				if(clearFlag==false)
				{
					MenuItem2[] nextItems={FrameManager.getInstance().closeFrame};
					if(itemData==null)
					{
						panel.items=new MenuItem2[nextItems.length];
						System.arraycopy(nextItems,0,panel.items,0,nextItems.length);
					}
					else
					{
						panel.items=new MenuItem2[itemData.length+nextItems.length];
						System.arraycopy(itemData,0,panel.items,0,itemData.length);
						System.arraycopy(nextItems,0,panel.items,itemData.length,nextItems.length);
					}
				}
			}
			else if(action !=null&& action.equals("mod:moreScreen"))
			{
				panel.setPrimary(FrameManager.getInstance().closeFrame);
				panel.items=null;
				panel.updateFocus(true,false);
				panel.view.setHidden(false);
			}
			else if(action !=null&& action.equals("mod:detail"))
			{
				// Detail pages get an empty primary plus one option whose click clears history and
				// goes back.
				MenuItem2 detailIndex=new MenuItem2("");
				detailIndex.setLayoutType((byte)4);
				panel.setPrimary(detailIndex);

				MenuItem2 detailItem=new MenuItem2(Strings.DETAIL_LABEL);
				detailItem.setLayoutType((byte)4);
				panel.addOption(detailItem);
				
				detailItem.setListener(new ClickListener(){

					@Override
					public void componentClick(Component source, int x, int y, int count)
					{
						UiManager.clearHistory();
						FrameManager.sendBackCommand();
					}
					
				});
			}
			else
			{
				ComponentBuilder.attachChildren(footNode,panel,this);
				if(FrameManager.getInstance().homeFrame!=null)
				{
					GraphicsHelper.applyStyle(Element.DEFAULT_STYLE, FrameManager.getInstance().homeFrame.cache);
					FrameManager.getInstance().homeFrame.setText(Strings.PREFIX);
				}
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		// The parent screen routes clicks to this page, and its footer follows this page's
		// showFoot setting.
		if(parentScreen!=null)
			parentScreen.addClickHandler((ItemClickHandler)this);
		if(parentScreen!=null && parentScreen.panel!=null)
			parentScreen.panel.setVisible(showFooter);
		
		this.titleBar.setVisible(showHeader);
		// The title bar joins the page's items only when its state is 1 and it has an offset.
		if(titleBar.getState()==1&&titleBar.hasOffset())
			addItem((Component)titleBar);
		panel.setVisible(false);

		panel.refresh();
		// A blank option is added when the parent's content has no first child.
		if(parentScreen != null &&  parentScreen.panel!=null && parentScreen.content.firstChild==null){
			
			panel.addOption(new MenuItem2(""));
		}
		/*若加载进来的主界面是ItemList且里面只有一个子项，渲染底部菜单栏*/
		if(parentScreen != null && parentScreen.content instanceof ItemList2){
			if(((ItemList2)parentScreen.content).childCount==0){
				titleBar.setHidden(false);
			}
			// A single childless menu item becomes the selected panel option. The title comes from
			// the home frame's primary value, the close frame's secondary value when recycling is
			// on, the item's container value, or else its name.
			if(((ItemList2) parentScreen.content).childCount==1 && parentScreen.content.firstChild!=null){
				if(parentScreen.content.firstChild instanceof MenuItem2){
					MenuItem2 mi=(MenuItem2)parentScreen.content.firstChild;
					if(mi.children!=null && mi.children.size()==0){
						panel.addOption(mi);
						titleBar.setValue((Object)null);
						if(mi.childContainer!=null){
							if(mi.equals(FrameManager.getInstance().homeFrame)){
								titleBar.setValue(Dimens.getPrimary().getValue());
							}else{
								titleBar.setValue(mi.childContainer.getValue());
							}
						}else if(mi.equals(FrameManager.getInstance().closeFrame) && FrameManager.recycleEnabled){
							titleBar.setValue(Dimens.getSecondary().getValue());
						}else{
							titleBar.setCaption(mi.getName(),CaptionMode.DEFAULT);
						}
						panel.selectOption(mi);
					}
				}
			}
		}
		panel.finishLayout();	
		
		// Sets the click URL unconditionally, replacing the one set earlier only for an empty
		// title.
		titleBar.setClickUrl(requestManager.getUrl());
	}
		
	/**
	 * The margin attribute, default "10", loses an optional "px" suffix, is halved and scaled:
	 * "24px" gives 24, then 12, then 24 pixels at scale 2. Unparsable text gives 0.
	 */
	private void createView(Object bodyNode, int height)
	{
		String xMargin=DomUtils.getAttribute(bodyNode,"margin","10");
		String numStr=xMargin;
		if(StringUtils.endsWith(xMargin,"px"))
			numStr=xMargin.substring(0,xMargin.length()-2);
		int margin=StringUtils.parseInt(numStr,0)/2;
		int marginPx=margin*DisplayConfig.scale;
		content=view=new HtmlContainer(DisplayConfig.screenWidth,height,marginPx);
		view.owner=this;
		view.styleAttributes=attributesMap;
		view.flowLayout.owner=this;
		// The page's radios of one name form one group (Screen.styles), as its blocks' radios do.
		view.flowLayout.setRadioGroups(styles);
		view.pageWidth=getContentWidth();
		view.floatingItems=cacheEntries;
		// A background image style is applied only when a bgcolor attribute exists, and the
		// bgcolor value itself is what gets passed.
		String bgcolor=DomUtils.getAttribute(bodyNode,"bgcolor");
		if (bgcolor != null) {
			String style = DomUtils.getAttribute(bodyNode,"bgcolor", "-1");
			ComponentBuilder.applyBackgroundImage(this, style);
		}
		String loadMode=DomUtils.getAttribute(bodyNode,"cache","");
		String align=DomUtils.getAttribute(bodyNode,"backgroundalign","topleft");
		if(Strings.ALIGN_DEFAULT.equals(align))
			align=Strings.ALIGN_TOP_LEFT;
		ComponentBuilder.setFontSize(this,align);
		if(DomUtils.getAttribute(bodyNode,"background")!=null)
		{
			backgroundUrl=DomUtils.getAttribute(bodyNode,"background");
			// The background image is created only once, with this page as listener, using the
			// body's cache attribute as load mode.
			if(background==null)
			{
				background=CachedImages.createNamed(backgroundUrl,loadMode,this);
			}
		}
		// onLoaded fills both onLoadScript, as a fallback for onload, and onLoadedScript.
		onLoadScript=DomUtils.getAttribute(bodyNode,"onload");
		if(onLoadScript==null)
			onLoadScript=DomUtils.getAttribute(bodyNode,"onLoaded");
		onShowScript=DomUtils.getAttribute(bodyNode,"onshow");
		onHideScript=DomUtils.getAttribute(bodyNode,"onhide");
		onLoadedScript=DomUtils.getAttribute(bodyNode,"onLoaded");
		onUnloadScript=DomUtils.getAttribute(bodyNode,"onunload");
		onResetScript=DomUtils.getAttribute(bodyNode,"onreset");
		onResizeScript=DomUtils.getAttribute(bodyNode,"onresize");
		view.onPullRefresh=DomUtils.getAttribute(bodyNode,"onpulltorefresh");
		view.onPushRefresh=DomUtils.getAttribute(bodyNode,"onpushtorefresh");
		if(("false").endsWith(DomUtils.getAttribute(bodyNode,"autoscrollbar","true")))
			view.setAutoScrollbar(false);
		view.container=this;
		// Loading comes last, after owner, style attributes, radio groups, floating items and
		// scripts are in place.
		view.loadFromXml(bodyNode);	
	}
	
	/** Keeps a block (div, span) built for the page; its own container lays it out and paints it. */
	public void add(Component block)
	{
		// The list is created lazily on the first block.
		if(children==null)
			children=new ArrayList<Component>();
		children.add(block);
	}

	public HtmlContainer getView()
	{
		return view;
	}

	public void reload()
	{		
		this.reset();		
	}

	/**
	 * tempItems is cleared first. The non-short-circuit | makes both collections run; the result
	 * is true if either call returns true.
	 */
	public boolean mergeItems()
	{
		tempItems.removeAllElements();
		return UiManager.collectItems(view.children,tempItems)|UiManager.collectItems(view.floatingItems,tempItems);
	}
	
	@Override
	public void setTitle(String title)
	{
		if(showTitle)
			super.setTitle(title);
	}
	
	/**
	 * Walks from firstChild along prevSibling links, stopping after lastChild or at null; hasStart
	 * is threaded through each child's call.
	 */
	@Override
	public boolean processItems(boolean hasStart, CachedPage page)
	{
		Component child = firstChild;
		if(child != null)
		{
			while(child !=null)
			{
				hasStart=child.processItems(hasStart,this);
				if(child!=null && child.equals(lastChild))
					break;
				child=child.prevSibling;
			}
		}
		return hasStart;
	}
	
	@Override
	public int addItem(Component item)
	{
		if (item == null)
		{
			return 0;
		}
		// Items of priority 7 are marked numbered instead of being attached. Every non-null item
		// is then added as an element, and the return value is always 0.
		if(item.priority!=7)
			attachItem(item,false);
		if(item.priority==7)
			item.numbered=true;
		addElement((Element)item);
		return 0;
	}
	
}
