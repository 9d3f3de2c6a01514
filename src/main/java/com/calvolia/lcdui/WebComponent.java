/*
 * Wraps a web view component. It records a source address, rewriting jsdata: paths into file URLs,
 * and hands loading, script messages and disposal to the DHPdrView layout when one is attached.
 * The flags, colour, text and callbacks are plain stored values read by other code. When the
 * layout is not a DHPdrView, loadSource only stores the source and callScript returns null.
 */
package com.calvolia.lcdui;

import com.calvolia.adapter.MscLogger;
import com.calvolia.adapter.PlatformUtil2;
import com.calvolia.adapter.ui.androidLayout.DHLayoutManager;
import com.calvolia.adapter.ui.androidLayout.DHPdrView;
import com.calvolia.mscapp.MscMain;
import com.calvolia.net2.Callback;
import com.calvolia.script.StorageTools;
import com.calvolia.util.StringUtils;

public class WebComponent extends Paragraph {

    private String text2 = "";

	private String color;

	private String source = "" ;

	public String url;
	

	public boolean mainWindow=false;
	
	public Object tag2;

	private boolean enabled2;

	private boolean checked;

	private boolean visible2;

	private boolean loaded;

	private boolean selected2;

	Callback listener;

	/**
	 * Defaults to the application id.
	 */
	private String defaultName = MscMain.appId;

	Callback secondListener = null;

	/**
	 * Hides the progress indicator, then reloads url.
	 */
	public void showLoading() {
		DHLayoutManager.getInstance().hideProgress();
		loadSource(url);
	}

	/**
	 * The component is marked selected at construction.
	 */
	public WebComponent(int width, int height) {
		super(width, height);
		setSelected(true);

	}

	public String hideLoading() {
		return text2;
	}

	public void trimForEllipsis(String s) {
	    text2 = s;
	}

	public void setColor(String color) {
		this.color = color;
		// A nine-character colour whose two characters after # are ff or FF has them replaced by
		// 00, so #ff336699 becomes #00336699. Colours of other lengths are kept as given.
		if(this.color!=null&&this.color.length()==9){
			if(this.color.startsWith("#ff")){
				this.color=this.color.replaceFirst("ff","00");
			}else if(this.color.startsWith("#FF")){
				this.color=this.color.replaceFirst("FF","00");
			}
		}
	}

	public String ellipsizeLines() {
		return color;
	}

	public void setEnabled(Boolean enabled) {
	    // A null Boolean throws NullPointerException on unboxing; setVisible behaves the same way.
	    enabled2 = enabled.booleanValue();
	}

	public boolean isEnabled2() {
	    return enabled2;
	}

	public void setLoaded(boolean loaded) {
		this.loaded = loaded;
	}

	public boolean isLoaded() {
		return this.loaded;
	}

	public void setSelected2(boolean selected) {
	    selected2 = selected;
	}

	public boolean isSelected2() {
	    return selected2;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}

	public boolean isChecked() {
		return checked;
	}

	public void setVisible(Boolean visible) {
	    visible2 = visible.booleanValue();
	}

	public boolean isVisible2() {
	    return visible2;
	}

	public String getSource() {
		return source;
	}

	public byte setSource(String source) {
		if(StringUtils.startsWith(source, "jsdata:")){
			this.source = "file://" + StorageTools.resolvePath(source);
			}else{
				this.source = source;
			}
		return 0;
	}
	
	public boolean isMainWindow() {
		return mainWindow;
	}

	public void setMainWindow(boolean mainWindow) {
		this.mainWindow = mainWindow;
	}
	

	public void loadSource(String url) {
		setSource(url);
		// The view loads the resolved source, not the url exactly as passed.
		if (getLayout() instanceof DHPdrView) {
			((DHPdrView)getLayout()).loadUrl(source);
		}
	}

	public void setDefaultName(String defaultName) {
		this.defaultName = defaultName;
	}

	public Object callScript(String method) {
		// Returns the view's reply, or null when there is no DHPdrView layout.
		if(getLayout() != null && getLayout() instanceof DHPdrView){
			return ((DHPdrView)getLayout()).sendMessage(method);
		}
	    
	    return null;
	}

	public void setListener(Callback listener) {
		this.listener = listener;
	}

	public Callback getLoadCallback() {
		return listener;
	}

	public Callback getSecondListener() {
		return secondListener;
	}

	public void setSecondListener(Callback secondListener) {
		this.secondListener = secondListener;
	}

	@Override
	public void dispose() {
		// A main window asks the platform to hide its UI before disposal; the view's own dispose2
		// runs after the base disposal.
		if(mainWindow){
			PlatformUtil2.postHideUi();
		}
		MscLogger.log("pdr ","Component_Pdr dispose()");
		super.dispose();
		if (getLayout() instanceof DHPdrView) {
			((DHPdrView)getLayout()).dispose2();
		}
	}
}
