/*
 * Holds a page's fullscreen web panels and keeps one private copy of the first of them as the
 * selected marker. After applyAttributes loads the view, updateSelection deselects every
 * fullscreen panel, copies the first one's settings into the copy, sizes it to the view's content,
 * and marks the copy and the view selected. getSelectedMarker exposes the copy only while it is
 * fullscreen, and dispose releases it after the base page is disposed.
 */
package com.calvolia.lcdui;

import com.calvolia.net2.Callback;

import java.util.Enumeration;
import java.util.Vector;

/**
 * 标记层
 */
public class MarkerLayer extends CachedPage {
    /**
     * 选中的全屏标记的副本
     */
    private WebPanel selectedMarker;

    private boolean autoSelect = true;
    /**
     * 标记是否已经被选择
     */
    private boolean selectionMade = false;
    
    /**
     * Constructor
     * @param propertyStr nodeid
     */
    public MarkerLayer(String propertyStr) {
        // When the script engine exists, the script handle is made with call 107 and parented to
        // the current frame's handle, or to null if there is no frame.
        super(propertyStr, (byte) -100);
        if (com.calvolia.config.MscCore.engine != null) {
        	Screen currentScreen = UiManager.getCurrentFrame();
    		scriptHandle = UiManager.getInstance().display.dispatch(
    				107, this,
    				currentScreen != null ? currentScreen.scriptHandle
    						: null);
        }
    }
    
    /**
     * 获取被选择的标记
     * @return
     */
    public WebPanel getSelectedMarker() {
    	// Returns null both before any selection and when the copy is no longer fullscreen.
    	if(selectedMarker == null || !selectedMarker.isFullscreen())
			return null;
		else
			return selectedMarker;
    }
    
    /**
     * Load
     */
    @Override
    public void applyAttributes(Object node, Callback l) {
		super.applyAttributes(node, l);
		// Only the first fullscreen panel sets the title bar visibility, taken from its
		// ellipsizeLines; selectionMade blocks the rest, and nothing shown clears it.
		if (this.view.children != null) {
			int size = this.view.children.size();
			Vector ar = this.view.children;
			for (int i = 0; i < size; i++) {
				Element o = (Element) ar.get(i);
				if (o != null && o instanceof WebPanel
						&& ((WebPanel) o).isFullscreen() && !selectionMade) {
					selectionMade = true;
					this.titleBar.setVisible(((WebPanel)o).ellipsizeLines());
				}
			}
		}
		// The first fullscreen web panel becomes the shown marker (WebViewContainer loads it).
		if (autoSelect) {
			// autoSelect starts true and nothing shown changes it, so every load reselects.
			updateSelection();
		}
    }
    
    
    /**
     * Dispose
     */
    @Override
    public void dispose() {
        super.dispose();
        if(null != selectedMarker) {
    		selectedMarker.dispose();
    		selectedMarker = null;
        }      
    }

    /**
     * 设置标记选择
     */
    public void updateSelection() {
        // Does nothing when there is no view or no children.
        if (this.view != null && view.children != null) {
        	Vector ar = view.children;
        	Vector sel = new Vector();
        	//筛选出全屏的WebPanel
        	Element o = null;
        	Enumeration childElements = ar.elements();
            while(childElements.hasMoreElements()){
                o = (Element)childElements.nextElement();
                
                if (o instanceof WebPanel && ((WebPanel)o).isFullscreen()) {
                	((WebPanel)o).setSelected(false);
                	sel.add((WebPanel)o);
                }
            }
            // The first fullscreen panel in child order wins; the others stay deselected.
            WebPanel matchingMarker = sel.isEmpty() ? null : (WebPanel)sel.get(0);
            
            if (matchingMarker != null) {
                if (selectedMarker == null) {
                    // The copy is created once and then overwritten on every later selection.
                    selectedMarker = new WebPanel();
                }
                if (selectedMarker != null) {
                	copyMarker(matchingMarker, selectedMarker);
                	selectedMarker.setSelected(true);
                	// The body then owns its native view, the WebViewContainer that shows the marker.
                	view.setSelected(true);
                }
            }
        }
    }
    
    /**
     * 将源节点src对应的标记数据拷贝到目标节点target
     * @param src
     * @param target
     */
    public void copyMarker(WebPanel src, WebPanel target) {
    	// The loading background color taken from src is replaced by the view's background color
    	// whenever a view exists, and so are the size and the style attribute.
    	target.id = src.id;
    	target.setVisible(src.isVisible());
    	target.setTransparent(src.isTransparent());
    	target.setLoadingText(src.getLoadingText());
    	target.trimForEllipsis(src.getUrl());
    	target.setFullscreen(src.isFullscreen());
    	target.setLoadingBgColor(src.getLoadingBgColor());
    	target.setShowProgress(src.ellipsizeLines());
    	if (view != null) {
    		target.setWidth(view.getContentWidth());
    		target.setHeight(view.getContentHeight());
    		target.setLoadingBgColor(view.getBackgroundColor());
    		target.setAttribute("style", view.style);
    	}
    }
    
    /**
     * 全屏标记返回1并设置锁定标志，其他返回-1
     */
    public byte getPriority(Object node) {
        // Returns 1 for a fullscreen WebPanel and also sets the static ViewLock.locked flag;
        // nothing shown clears that flag again.
        byte result = 1;
        
        if (node instanceof WebPanel && ((WebPanel)node).isFullscreen()) {
        	com.calvolia.lcdui.ViewLock.locked = true;
        } else {
        	result = -1;
        }
        
        return result;
    }
}
