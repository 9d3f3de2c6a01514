package com.calvolia.lcdui;

import com.calvolia.adapter.ui.androidLayout.DHLayoutManager;
import com.calvolia.app.AppManager;

import java.util.Vector;

/**
 * 配置页面
 */
public class ConfigPage extends Screen {
	
	/** The main layer: the web view component the page shows. */
	public WebComponent layer;
	
	/**
	 * 
	 * @param mainLayerId 根元素ID
	 * @param mainLayerPath 根元素路径
	 * @param uiid 页面类型
	 * @param cfgSources 配置源信息
	 */
	public ConfigPage(String mainLayerId, String mainLayerPath,byte uiid,String cfgSources){
		// Order: full screen and reset, then the main layer is added and the page is registered
		// with the layout manager, and only then is the pending config applied.
		super(mainLayerPath, uiid);
		this.fullScreen = true;
		this.reset();
		layer = new WebComponent(this.getWidth(),this.getHeight());
		layer.id = mainLayerId;
		//设置主元素的路径
		layer.trimForEllipsis(mainLayerPath);
		layer.setSource(cfgSources);
			
		this.addChild(layer);
		DHLayoutManager.getInstance().layoutComponent(this);
		loadConfig();
	}
	
	protected void loadConfig() {
    	// Does nothing without a pending config. One option loads the source directly. Three
    	// options are language, filter and skin. Any other count only sets config.
    	if(AppManager.pendingConfig != null){
    		config = AppManager.pendingConfig.getSource();
    		
    		if(AppManager.pendingConfig.options != null){
    			if(AppManager.pendingConfig.options.length == 1){
    				
    				layer.loadSource(config);
    			} else if(AppManager.pendingConfig.options.length == 3){
    				String lang = AppManager.pendingConfig.options[0];
    				String filter = AppManager.pendingConfig.options[1];
    				String skinId = AppManager.pendingConfig.options[2];
    				
    				//设置样式
    				if("normalID".equals(lang)) {
    					// styleIndex is 0 only for language "normalID". A missing or invalid
    					// filter forces it back to 0 and sets status 2 instead of 8.
    					styleIndex = 0;
    				} else {
    					styleIndex = 1;
    				}
    				//设置语言和皮肤
    				this.setLanguage(lang);
    				this.setSkin(skinId);
    				
    				if(filter != null && AppManager.filters != null
    						&& this.isValidFilter((Object) AppManager.filters, filter)){
    					this.setFilter(filter);
    					this.setStatus(8);
    				} else {
    					styleIndex = 0;
    					this.setStatus(2);
    				}
    			}
    		}
    	}
    }
	
	/** The config source, its style (0 for language "normalID"), language, skin, filter and status. */
	private String config, language, skin, filter;
	private int styleIndex, status;

	public void setLanguage(String language) {
		this.language = language;
	}

	public void setSkin(String skin) {
		this.skin = skin;
	}

	public void setFilter(String filter) {
		this.filter = filter;
	}

	/** 8 when a valid filter was set, 2 when not. */
	public void setStatus(int status) {
		this.status = status;
	}

	/** Whether filters (a Vector of names) holds filter. */
	protected boolean isValidFilter(Object filters, String filter) {
		return filters instanceof Vector && ((Vector<?>) filters).contains(filter);
	}

	public WebComponent getMainLayer(){
		// Returns null when the layer is not a WebComponent.
		if(layer instanceof WebComponent){
			return (WebComponent)layer;
		}
		return null;
	}
}
