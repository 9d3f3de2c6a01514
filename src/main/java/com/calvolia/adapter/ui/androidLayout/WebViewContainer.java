/*
 * Builds the absolute layout for an HtmlContainer. It first binds a DHWebView to the selected
 * marker of the parent MarkerLayer, then adds that web view at the page's size at the origin.
 * Finally it overlays a TransparentViewLayout for each qualifying Paragraph child, at that child's
 * own position and size.
 */
package com.calvolia.adapter.ui.androidLayout;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;

import com.calvolia.adapter.MscLogger;
import com.calvolia.lcdui.Marquee;
import com.calvolia.lcdui.Paragraph;
import com.calvolia.lcdui.WebPanel;
import com.calvolia.lcdui.ItemHolder;
import com.calvolia.lcdui.MarkerLayer;
import com.calvolia.lcdui.Element;
import com.calvolia.lcdui.HtmlContainer;
import com.calvolia.lcdui.LayoutMetrics;
import com.calvolia.lcdui.SimplePanel;

import java.util.Vector;

public class WebViewContainer extends AbsoluteLayout implements AbsoluteLayoutProvider {
    private Activity activity;
    private DHWebView webView;
    private HtmlContainer screen;

    public WebViewContainer(Context context, HtmlContainer screen) {
    	super(context);
    	activity = (Activity) context;
    	this.screen=screen;
    	initialize();
    }

    private void initialize(){
    	attachWebView();
    	layoutChildren();
    }

	/**
	 * Only a selected marker of a MarkerLayer parent gets a web view. Its existing DHWebView is
	 * reused when it is bound to the same panel and needsReload is false. Otherwise the old view
	 * is unbound and destroyed and a new one is built; either way the result is stored back with
	 * setLayout.
	 */
	private void attachWebView() {
		if(screen!=null && screen.getParentScreen()!=null ){
			Object layer=screen.getParentScreen();
			if(layer instanceof MarkerLayer){
				WebPanel wp=((MarkerLayer)layer).getSelectedMarker();
				if(wp!=null && wp.isSelected()){
					if ((wp.getLayout() != null) &&
				        (wp.getLayout() instanceof DHWebView)) {
				        
					webView = (DHWebView)wp.getLayout();
					if(webView!=null){
						 if (webView.getDisplayable().equals(wp) &&
							!webView.needsReload(wp)) {
							webView = (DHWebView)wp.getLayout();
						 }else{
							 wp.setLayout((AbsoluteLayoutProvider)null);
							 webView.destroy();
							 webView=null;
						 }
					   }
					} else {
						webView = null;
					}
					 
					if(webView == null) {
						webView = new DHWebView(activity, wp);
					}
					wp.setLayout(webView);
				}
			}
		 }
	}
	
	private void layoutChildren(){
    	layoutWebView();
        layoutNodeViews();
    }
	
	private void layoutWebView() {
		try{
			int width = 0;
			int height = 0;
			if(screen != null) {
				width = screen.getPageWidth();
				height = screen.getPageHeight();
			}
			// If the page size is missing or not positive, or there is no web view, nothing is
			// added.
			if (width <= 0 || height <= 0 || webView == null) {
				return;
			}
			
			// A view can have only one parent, so a reused web view is detached from its old
			// container first.
			if(webView.getParent() != null) {
				((ViewGroup)webView.getParent()).removeView(webView);
			}
			AbsoluteLayout.LayoutParams lp = new AbsoluteLayout.LayoutParams(width, height, 0, 0);
			addView(webView, lp);
			setVisibility(View.VISIBLE);
			invalidate();
		}catch(Exception e){
			e.printStackTrace();
			MscLogger.logAtLevel("DHWebView", "layoutFrameWebView is failed...", "E");
		}
	}
 
	private void layoutNodeViews() {
		if(screen!=null){
			Vector<Element> items=screen.children;
			if(items!=null && items.size()>0){
				int i=items.size();
				for(int k=0;k<i;k++){
					Element e=items.elementAt(k);
					if(e instanceof Paragraph && ((Paragraph) e).isActive()){
						Paragraph frame=(Paragraph)e;
						// Only shown, unhidden, active paragraphs with showCounter and priority 5
						// qualify. Fullscreen WebPanels and the LayoutMetrics, Marquee,
						// SimplePanel and ItemHolder types are excluded.
						if(frame.showCounter && !(e instanceof WebPanel && ((WebPanel)e).isFullscreen()) &&
								!(e instanceof LayoutMetrics) && !(e instanceof Marquee) &&
								!(e instanceof SimplePanel) && !(e instanceof ItemHolder) &&
								frame.priority==5 && !frame.isHidden() && frame.isShown()){
							final int x = frame.getPositionX();
							final int y = frame.getPositionY();
							
							// Each overlay marks its frame selected and is bound to it with
							// setLayout.
							final TransparentViewLayout bar = new TransparentViewLayout(activity, frame);
							frame.setSelected(true);
							AbsoluteLayout.LayoutParams lp = new AbsoluteLayout.LayoutParams(frame.width, frame.height, x, y);
							addView(bar, lp);
							bar.setVisibility(View.VISIBLE);
							bar.requestFocus();
							bar.postInvalidate();
							frame.setLayout(bar);
							setVisibility(View.VISIBLE);
							invalidate();
						}
					}
				}
			}
		}
	}
	
	@Override
	public AbsoluteLayout asLayout() {
		return this;
	}
}
