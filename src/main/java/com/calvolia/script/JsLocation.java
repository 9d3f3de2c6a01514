/*
 * Exposes a script-visible location object whose native slots read the wrapped target's current
 * address and start navigation. evalNative dispatches on native ids. Reading href asks the shared
 * processor for the target's source. Assigning href builds an HTTP or bridge request and hands it
 * to the processor. Refresh reissues the current address in the same window, and unknown ids fall
 * through to the base object.
 */
package com.calvolia.script;

import com.calvolia.adapter.PlatformUtil2;
import com.calvolia.lcdui.DialogManager;
import com.calvolia.net2.Callback;
import com.calvolia.request.HttpRequest2;
import com.calvolia.request.RequestBase;
import com.calvolia.request.RequestFactory;
import com.calvolia.settings.AppSettings;
import com.calvolia.util.StringUtils;
import com.google.a.b.b_2;
import com.google.a.b.g;

/**
 * Location on JS
 */
public class JsLocation extends g {
	/**
	 * Prototype shared by every instance; href is registered with -1 and refresh with 0 as the
	 * last argument.
	 */
	public static final g locationPrototype = new g(g.OBJECT_PROTOTYPE)
		.addNative("href", 60001, -1)
		.addNative("refresh", 60003, 0);
	Object target;
	
	public JsLocation(Object tgt) {
		super(locationPrototype);
		target = tgt;
	}

	@Override
	public void evalNative(int methodIndex, b_2 c, int result, int argCount) {
		HttpRequest2 req;
		switch (methodIndex) {
			case 60001:
				// The processor resolves the target's source with command 30, and that value is
				// written into the result slot.
				c.a(result, ScriptBridge.processor.processSrc((byte) 30, target, null, this, null));
				break;
			case 60002:
				String href = c.f(result);
				// An empty assigned value leaves the location unchanged.
				if (StringUtils.isEmpty(href)) {
					break;
				}
				RequestBase baseReq;
				// Only values accepted by isHttpUrl go through an HTTP request; any other string
				// becomes a bridge request built from the raw value.
				if (StringUtils.isHttpUrl(href)) {
					req = RequestFactory.createHttpRequest(AppSettings.extraInfo);
					baseReq = req;
					req.setFollowRedirects(false);
					req.setUrl(href);
				} else{
					baseReq = RequestFactory.createBridgeRequest(href, AppSettings.extraInfo);	
				}
				baseReq.setVisible(true); 
				DialogManager.closeStaleDialog(); //关闭dialog	
				ScriptBridge.processor.processHref(baseReq);
				break;
			case 60003:
				req = RequestFactory.createHttpRequest(AppSettings.extraInfo);
				req.setWindowTarget("_self");
				// Refresh reloads the same address that reading href returns, in the current
				// window, with one retry.
				req.setUrl((String)ScriptBridge.processor.processSrc((byte) 30, target, null, this, null));
				req.maxRetries = 1;
				
				// The callback removes its own registration on its first call and returns false.
				PlatformUtil2.registerCallback("refresh", new Callback() {
					public Object call(Object param) {
						PlatformUtil2.unregisterCallback("refresh");
						return false;
					}
				});
				ScriptBridge.processor.processHref(req);
				break;
			default:
				super.evalNative(methodIndex, c, result, argCount);
		}
	}

	@Override
	public String toString() {
		return "[object Location]";
	}
}
