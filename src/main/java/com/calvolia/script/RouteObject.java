/*
 * Exposes a route to scripts as a native object. Each property key read in evalNative becomes a
 * named invoke on the wrapped PropertyProvider: mode, range and routeTime are parsed to doubles,
 * description is returned as text, and getRoutesTraffic passes through whatever object the
 * provider returns. Unhandled keys go to the base object.
 */
package com.calvolia.script;

import com.calvolia.net2.PropertyProvider;
import com.calvolia.util.StringUtils;
import com.google.a.b.b_2;
import com.google.a.b.g;

/**
 * Script object exposing the properties of a route.
 * 
 * 
 */
public class RouteObject extends g {

	public static final g routeProto = new g(OBJECT_PROTOTYPE)
			.addNative("mode", 390000, -1)
			.addNative("description", 390002, -1)
			.addNative("range", 390004, -1)
			.addNative("routeTime", 390006, -1)
			.addNative("getRoutesTraffic", 390008, 0);
			
	
	/**
	 * Null when the constructor receives anything other than a PropertyProvider, in which case no
	 * getter writes a result.
	 */
	public PropertyProvider target = null;
	
	public RouteObject(Object c) {
		super(routeProto);
		if(c instanceof PropertyProvider){
			target = (PropertyProvider)c;
		} 
	}

	public void evalNative(int key, b_2 args, int argsPos, int args_length) {
		switch (key) {
			case 390000: // get mode
			{
				if(target != null){
					String val = (String)target.invoke(null, "mode", -1, null);
					if(!StringUtils.isEmpty((Object) val)){
						args.a(argsPos, Double.parseDouble(val));
					}
				}
			}
			break;
			case 390002: // get description
			{
				if(target != null){
					String val = (String)target.invoke(null, "description", -1, null);
						 args.a(argsPos, val == null ? "" : val);
				}
			}
			break;
			case 390004: // get range
			{
				if(target != null){
					String val = (String)target.invoke(null, "range", -1, null);
					if(!StringUtils.isEmpty((Object) val)){				
						 args.a(argsPos, Double.parseDouble(val));
					}
				}
			}
			break;
			case 390006: // get routeTime
			{
				if(target != null){
					String val = (String)target.invoke(null, "routeTime", -1, null);
					if(!StringUtils.isEmpty((Object) val)){				
						 args.a(argsPos, Double.parseDouble(val));
					}
				}
			}
			break;
			case 390008: // getRoutesTraffic
			{
				if(target != null){
					// Unlike the other keys, the value is neither cast nor defaulted, so a null
					// from the provider is written as is.
					Object val = target.invoke(null, "getRoutesTraffic", -1, null);		
					args.a(argsPos, val);
				}
			}
			break;

			default:
				super.evalNative(key, args, argsPos, args_length);
			break;
		}
	}
	
	public String toString() {
		return "[object Route]";
	}
	
	/**
	 * Clearing target after the base dispose means later getter calls write nothing.
	 */
	public void dispose() {
		super.dispose();
		target = null;
	}

}
