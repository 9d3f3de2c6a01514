/*
 * Single script object for creating and showing web views: Create builds one through DHPdrView,
 * open asks UiManager to show a window, show pushes an existing view's screen as a frame, and
 * getWebviewByID looks one up. Returned views are wrapped through toWebviewObject. A finish
 * callback set through the native ids is called by fireFinish with the handle fetched when it was
 * set.
 */
package com.calvolia.script;

import com.calvolia.adapter.MscLogger;
import com.calvolia.adapter.ui.androidLayout.DHPdrView;
import com.calvolia.lcdui.Screen;
import com.calvolia.lcdui.UiManager;
import com.calvolia.lcdui.WebComponent;
import com.google.a.b.b_2;
import com.google.a.b.f;
import com.google.a.b.g;

public class PlusWebview extends g {
	private final static int ID_CONSTRUCTOR = 590000;
	private final static int ID_CREATE = 590001;
	private final static int ID_SHOW = 590002;
	private final static int ID_OPEN = 590003;
	private final static int ID_GETWEBWIEWBYID = 590004;
	private final static int ID_GETONFINISH = 590005;
	private final static int ID_SET_ONFINISH = 590006;

	/**
	 * Created lazily by getInstance; the private constructor allows no other instance.
	 */
	static PlusWebview instance;
	public final static g webviewPrototype = new g(
			OBJECT_PROTOTYPE).addNative("Create", ID_CREATE,2).addNative(
			"show", ID_SHOW,3 ).addNative(
			"open", ID_OPEN,4).addNative(
			 "getWebviewByID", ID_GETWEBWIEWBYID,1).addNative(
			"onFinish", ID_GETONFINISH,-1);
	private f callback = null;

	private PlusWebview() {
		super(webviewPrototype);
	}

	public static PlusWebview getInstance() {
		if (instance == null) {
			instance = new PlusWebview();
		}
		return instance;
	}

	/**
	 * Fetched each time a finish callback is set; it is null until then and is passed to the
	 * callback at 0 and 1.
	 */
	private Object handle = null;

	public void evalNative(int id, b_2 args, int start, int numArgs) {
		switch (id) {
		case ID_CONSTRUCTOR: {
		}
			break;
		case ID_CREATE: {
			// The URL is read from start + 2 and the view id from start + 3; a null view from
			// createPdrView is returned as null.
			String _url = args.f(start+2);
			String _webViewId = args.f(start+3);
			System.out.println("ztx ID_CREATE _url       "+ _url);
			System.out.println("ztx ID_CREATE _webViewId "+ _webViewId);
			MscLogger.log("PlusWebview", "Create Time:"+System.currentTimeMillis());
			args.a(start, (Object)toWebviewObject(DHPdrView.createPdrView(_webViewId, _url)));
		}  
			break;
		case ID_OPEN: 
		{
			String _url = args.f(start+2);
			String _webviewid = args.f(start+3);
			String _niShow = args.f(start+4);	
			String _nDuration = args.f(start+5);
			
			// Arguments start + 2 to start + 5, plus the target "_blank", form the array passed to
			// showWindow with true, whose result is wrapped like a created view.
			String[] attri = new String[]{_url,_webviewid,_niShow,_nDuration,"_blank"}; 
					
			MscLogger.logMessage(toString() + " ID_OPEN _url"
					+ _url);		
					
			MscLogger.logMessage(toString() + " ID_OPEN _webviewid"
					+ _webviewid);
			
			MscLogger.logMessage(toString() + " ID_OPEN _niShow"
					+ _niShow);
			MscLogger.logMessage(toString() + " ID_OPEN _nDuration"
					+ _nDuration);
			MscLogger.logMessage(toString() + " ID_OPEN _target_blank");
			
			args.a(start, (Object) toWebviewObject(UiManager.getInstance()
					.showWindow(attri, true)));
			
			break;
		}
		case ID_SHOW: {
			String _url 		= args.f(start+2);
			String _webViewId 	= null;
			String _nDuration 	= null;
			// Any exception while reading the optional id and duration leaves both null.
			try{
			_webViewId 	= args.f(start+3);
			_nDuration 	= args.f(start+4);
			}catch (Exception e) {}
			System.out.println("ztx ID_SHOW "+ _url);
			System.out.println("ztx ID_SHOW "+ _webViewId);
			System.out.println("ztx ID_SHOW "+ _nDuration);
			// The first argument is the lookup key. An unknown key gives null, and nothing is
			// shown.
			WebComponent webComponent =DHPdrView.findPdrView(_url);
			if(webComponent == null){
				break;
			}
			// Exactly four arguments mark the view as the main window; any other count clears that
			// flag.
			if(numArgs == 4){
				webComponent.setMainWindow(true);
			}else{
				webComponent.setMainWindow(false);
			}
			Screen screen = webComponent.getScreen();
			if(_nDuration != null || "".equals(_nDuration)){
				screen.transitionDuration = _nDuration;
			}
			// Only an id that is neither null nor the text "null" renames the screen and sets its
			// frameId from Screen.toWebviewKey.
			if(_webViewId != null  &&  !"null".equals(_webViewId)  ){
				screen.windowName = _webViewId;
				screen.frameId = Screen.toWebviewKey(_webViewId);
			}
			UiManager.pushFrame(webComponent.getScreen(),"_blank");
			MscLogger.log("PlusWebview", "Show Time:"+System.currentTimeMillis());
		}
			break;
		case ID_GETONFINISH:
			args.a(start, callback);
			break;
		case ID_SET_ONFINISH: 
			// Setting the callback refreshes handle, so fireFinish passes the one fetched at the
			// latest set.
			handle = ScriptBridge.processor.processSrc((byte) 42, null, null, this, null);
			callback = (f) args.e(start);
			break;
		case ID_GETWEBWIEWBYID:{
			String _id = args.f(start+2);
			// An id that no view matches gives null, which toWebviewObject returns unchanged.
			WebComponent webComponent =DHPdrView.findPdrView(_id);
			System.out.println("ztx ID_GETWEBWIEWBYID _id "+ _id);
			args.a(start, toWebviewObject(webComponent));
		}
			break;
		default:
			super.evalNative(id, args, start, numArgs);
		}
	}

	private ElementBinding toWebviewObject(WebComponent pdrView) {
		// instanceof also rejects null, which maps to null. The screen's scriptHandle must be a
		// Window2.
		if(pdrView instanceof WebComponent){
			return (ElementBinding) pdrView.getScriptObject(((Window2)(pdrView.getScreen().scriptHandle)).document);
		}
		return null;
	}
	

	public void fireFinish() {
		// With no callback set nothing happens; otherwise it gets handle at 0 and 1 and itself at
		// 2.
		if (callback != null) {
			final b_2 args = new b_2();
			args.a(0, handle);
			args.a(1, handle);
			args.a(2, callback);
			callback.a(args, 1, 1);
		}
	}

	


	public String toString() {
		return "[object PlusWebview]";
	}

}
