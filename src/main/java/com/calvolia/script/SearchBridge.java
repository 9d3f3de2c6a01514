/*
 * Exposes position, route and region searches and a one-shot location lookup to scripts. Each
 * search is forwarded to the Attributable listener given at construction as a setAttribute call
 * that carries this object. A RouteSearchOptions listener also receives the script scope and
 * supplies the value read by searchResult. fireCallback invokes the script function stored by
 * selector 350002, passing that scope.
 */
package com.calvolia.script;

import com.calvolia.adapter.PlatformUtil2;
import com.calvolia.adapter.location.GpsManager;
import com.calvolia.interfaces.Attributable;
import com.calvolia.net2.Callback;
import com.calvolia.lcdui.RouteSearchOptions;
import com.google.a.b.b_2;
import com.google.a.b.f;
import com.google.a.b.g;

public class SearchBridge extends g
{
	public static final g PROTOTYPE = new g(g.OBJECT_PROTOTYPE)
	.addNative("onComplete", 350001, -1)
	.addNative("searchPosition", 350003, 2)
	.addNative("searchRoute", 350004, 4)
	.addNative("searchPositionInRegion", 350005, 4)
	.addNative("searchResult", 350006, -1)
	.addNative("getAddress", 350008, 3)
	;
	public Attributable listener = null;
	private Object nativeScope = null;
	protected f callback = null;

	public SearchBridge(Object listener)
	{
		super(PROTOTYPE);
		__proto__ = PROTOTYPE;
		// The scope from processSrc is handed to a RouteSearchOptions listener as its scope field.
		nativeScope = ScriptBridge.processor.processSrc((byte)42, null, null, this, null);
        if(listener instanceof Attributable){
            this.listener = (Attributable)listener;
        	if(this.listener instanceof RouteSearchOptions){
        		((RouteSearchOptions)this.listener).scope = nativeScope;
        	}
        }
	}

	public void fireCallback(){
		if(callback != null){
			b_2 args = new b_2();
			args.a(0, nativeScope);
			args.a(1, nativeScope);
			args.a(2, callback);
			callback.a(args, 1, 0);
		}
	}
	
	@Override
	public void evalNative(int selector, b_2 args, int arg0, int arg1)
	{
		switch(selector){
		case 350000:{
			break;
		}
		case 350001:{
			args.a(arg0, callback);
			break;
		}
		case 350002:{
			callback = (f)args.e(arg0);			
			break;
		}
		case 350003:{
			// Without a listener, every search selector does nothing and writes no value back.
			if(listener != null){
				String currentCity = (String) args.f(arg0+2);
				String text = (String) args.f(arg0+3);
				listener.setAttribute(null, "searchPosition", -1, new Object[]{currentCity, text, this});
			}
			break;
		}
		case 350004:{
			if(listener != null){
				Object start = args.e(arg0+2);
				Object end = args.e(arg0+3);
				String config = (String) args.f(arg0+4);
				String passPlaces = (String) args.f(arg0+5);
				listener.setAttribute(null, "searchRoute", -1, new Object[]{start, end, config, passPlaces, this});
			}
			break;
		}
		case 350005:{
			if(listener != null){
				Object regionScope = args.e(arg0+2);
				String name = (String) args.f(arg0+3);
				String type = (String) args.f(arg0+4);
				String count = (String) args.f(arg0+5);
				listener.setAttribute(null, "searchPositionInRegion", -1, new Object[]{regionScope, name, type, count, this});
			}
			break;
		}
		case 350006:{
			// Only a RouteSearchOptions listener can supply a result; otherwise nothing is written
			// back.
			if(listener != null && listener instanceof RouteSearchOptions){
				args.a(arg0, ((RouteSearchOptions)listener).getResult());
			}
			break;
		}
		case 350008:{
			// If the argument is a script function, GPS is started and true is returned at once; a
			// non-function returns false and starts nothing. The next delivered result goes to the
			// function on a new thread as argument 3, after the scope twice and the function.
			// After that the result callback is cleared and GPS is stopped.
			final Object handler = args.e(arg0+2);
			boolean result = false;
			if (handler instanceof f) {

				result = true;

				GpsManager.handleCommand((Callback) null, "getLocBgn");
				GpsManager.handleCommand((Callback) null, "initGPS");
				GpsManager.handleCommand(
						new Callback(){
							@Override
							public Object call(Object result){
								return null;
						}}, "start");

				GpsManager.setResultCallback(new Callback() {

					@Override
					public Object call(final Object result) {

						new Thread(new Runnable() {
							@Override
							public void run() {

								b_2 args = new b_2();
								args.a(0, nativeScope);
								args.a(1, nativeScope);
								args.a(2, handler);
								args.a(3, result);
								((f) handler).a(args,1,1);
							}
						}).start();

						GpsManager.setResultCallback((Callback) null);
						GpsManager.handleCommand((Callback) null, "stop");
						GpsManager.handleCommand((Callback) null, "getLocEnd");

						return null;
					}
				});

			}
			args.a(arg0, result);
			break;
		}
		default:
			super.evalNative(selector, args, arg0, arg1);
		}
	}
	
	@Override
	public String toString()
	{
		return "[object Search]";
	}
}
