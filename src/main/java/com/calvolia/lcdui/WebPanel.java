/*
 * Holds the settings of an embedded web page: url, loading background colour and text, and header,
 * footer, progress, fullscreen and transparent flags. It forwards url, background, loading text,
 * reload and scripts to the panel's layout when that layout is a DHWebView. Attributes set by name
 * update both the field and the view. The flags are only stored for readers of this object.
 */
package com.calvolia.lcdui;

import com.calvolia.adapter.ui.androidLayout.DHWebView;
import com.calvolia.util.StringUtils;

public class WebPanel extends Paragraph {
	private String url;
	private String loadingBgColor;//#ffffffff,#fffff,#000fff,#000000,#abc,#ff
	private boolean showHeader = true;
	private boolean showFooter = true;
	private boolean showProgress = true;
	private boolean fullscreen = false;
	private boolean transparent=false;
	private String loadingText= null;
	
	
	
	public WebPanel() {
		super(0, 0);
		// A web panel owns its native view (DHLayoutManager gives it a DHWebView).
		setSelected(true);
	}

	public boolean showLoading() {
		return showHeader;
	}

	public void setShowHeader(boolean show) {
		showHeader = show;
	}

	public boolean hideLoading() {
		return showFooter;
	}

	public void setShowFooter(boolean show) {
		showFooter = show;
	}

	public boolean ellipsizeLines() {
		return showProgress;
	}

	public void setShowProgress(boolean show) {
		showProgress = show;
	}

	public boolean isFullscreen() {
		return fullscreen;
	}

	public void setFullscreen(boolean full) {
		fullscreen = full;
	}

	/**
	 * Stores the page url only; setAttribute is what also passes it to the view.
	 */
	public void trimForEllipsis(String url) {
		this.url = url;
	}

	public String getUrl() {
		return url;
	}
	
	public void setLoadingBgColor(String loadingBgColor) {
		this.loadingBgColor = loadingBgColor;
	}
	
	/**
	 * Normalizes the stored value in place and returns it. An 8-character value loses its first
	 * two characters. A value without 0x, 0X or # is left-padded with zeros to 6 characters and
	 * prefixed with #. Examples: "abc" becomes "#000abc" and "ff00ff00" becomes "#00ff00"; a
	 * 7-character value only gains the #.
	 */
	public String getLoadingBgColor() {
		if(loadingBgColor!=null&&loadingBgColor.length()==8){
			loadingBgColor=loadingBgColor.substring(2);
		}
		if(loadingBgColor!=null&&!"".equals(loadingBgColor)&& !loadingBgColor.startsWith("0x")&& !loadingBgColor.startsWith("0X")&&!loadingBgColor.startsWith("#")){
			int len=loadingBgColor.length();
			String zeroStar=len==1?"00000":
				     len==2?"0000":
				     len==3?"000":
				     len==4?"00":
				     len==5?"0":
				     len==6?"":
				    	 	"";
			
			
			loadingBgColor="#"+zeroStar+loadingBgColor;
			
		}
		return loadingBgColor;
	}
	
	
	public boolean isTransparent() {
		return transparent;
	}

	public void setTransparent(boolean transparent) {
		this.transparent = transparent;
	}

	public String getLoadingText() {
		return loadingText;
	}

	/**
	 * The text also goes to the view through setPostData when a DHWebView is attached.
	 */
	public void setLoadingText(String loadingText) {
		this.loadingText = loadingText;
		if(this.getLayout()!=null&&this.getLayout() instanceof DHWebView){
			((DHWebView)this.getLayout()).setPostData(this.loadingText);
		}
	}

	@Override
	public void setAttribute(String key, String content) {
		// Keys are matched case-insensitively after the superclass has handled them. The view
		// receives the raw colour string, not the normalized form.
		super.setAttribute(key, content);
		if (!StringUtils.isEmpty(key)) {
			key = key.toLowerCase();
			if (StringUtils.isEqual(key, "url")) {
				trimForEllipsis(content);
				if(this.getLayout()!=null&&this.getLayout() instanceof DHWebView){
					((DHWebView)this.getLayout()).setUrl(content);
				}
			}
			if (StringUtils.isEqual(key, "loadingbgcolor")) {
				setLoadingBgColor(content);
				if(this.getLayout()!=null&&this.getLayout() instanceof DHWebView){
					((DHWebView)this.getLayout()).setBackgroundHex(content);
				}
			}
		}
	}

	@Override
	public String getAttribute(String key) {
		// The superclass result is discarded, only url and loadingbgcolor are answered, and key
		// must not be null. The colour is returned as stored, which is normalized only if
		// getLoadingBgColor ran before.
		super.getAttribute(key);
		key = key.toLowerCase();
		
		if (StringUtils.isEqual(key, "url")) {
			return url;
		} else if (StringUtils.isEqual(key, "loadingbgcolor")) {
			return loadingBgColor;
		}
		return null;
	}
	/**
	 * 刷新web页面
	 */
	public void reload(){
		if(this.getLayout()!=null&&this.getLayout() instanceof DHWebView){
			((DHWebView)this.getLayout()).reloadPage();
		}
	}
	/**
	 * 将消息交给web视图处理
	 */
	public void showMessage(String message){
		// message is run as JavaScript in the view; nothing happens without a DHWebView.
		if(this.getLayout()!=null&&this.getLayout() instanceof DHWebView){
			((DHWebView)this.getLayout()).evaluateJs(message);
		}
	}

}
