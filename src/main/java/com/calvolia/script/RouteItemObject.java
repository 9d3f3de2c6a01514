/*
 * Exposes a route item to scripts as an object whose read-only properties are answered natively.
 * evalNative maps each property key to a named read on the wrapped PropertyProvider, turning
 * numeric properties into doubles and text properties into strings. stationPosition instead
 * returns a PositionObject supplied separately through setItem. Keys it does not handle fall
 * through to the base object.
 */
package com.calvolia.script;

import com.calvolia.net2.PropertyProvider;
import com.calvolia.util.StringUtils;
import com.google.a.b.b_2;
import com.google.a.b.g;

/**
 * Script object exposing the properties of a route item.
 * 
 * 
 */
public class RouteItemObject extends g {

	/**
	 * Shared prototype for every instance; each property name is bound to the key that evalNative
	 * switches on.
	 */
	public static final g itemProto = new g(OBJECT_PROTOTYPE)
			.addNative("mode", 540000, -1)
			.addNative("description", 540002, -1)
			.addNative("traffic", 540004, -1)
			.addNative("range", 540006, -1)
			.addNative("station", 540008, -1)
			.addNative("stationCount", 540010, -1)
			.addNative("stationPosition", 540012, -1);
			
	
	private PropertyProvider target;
	private PositionObject item;
	
	/**
	 * Only a PropertyProvider is kept; for any other argument target stays null and every getter
	 * except stationPosition writes nothing.
	 */
	public RouteItemObject(Object c) {
		super(itemProto);
		if(c instanceof PropertyProvider){
			target = (PropertyProvider)c;
		} 
	}

	public void evalNative(int key, b_2 args, int argsPos, int args_length) {
		switch (key) {
			case 540000: // get mode
			{
				if(target != null){
					String val = (String)target.invoke(null, "mode", -1, null);
					// A null or empty value leaves the result slot untouched; otherwise the text
					// is parsed, so "3" yields 3.0.
					if(!StringUtils.isEmpty((Object) val)){
						args.a(argsPos, Double.parseDouble(val));
					}
				}
			}
			break;
			case 540002: // get description
			{
				if(target != null){
					String val = (String)target.invoke(null, "description", -1, null);
						 // Text properties never reach the script as null: a null read becomes an
						 // empty string.
						 args.a(argsPos, val == null ? "" : val);
				}
			}
			break;
			case 540004: // get traffic
			{
				if(target != null){
					String val = (String)target.invoke(null, "traffic", -1, null);
						 args.a(argsPos, val == null ? "" : val);		 
				}
			}
			break;
			case 540006: // get range
			{
				if(target != null){
					String val = (String)target.invoke(null, "range", -1, null);
					if(!StringUtils.isEmpty((Object) val)){				
						 args.a(argsPos, Double.parseDouble(val));
					}
				}
			}
			break;
			case 540008: // get station
			{
				if(target != null){
					String val = (String)target.invoke(null, "station", -1, null);
						 args.a(argsPos, val == null ? "" : val);
				}
			}
			break;
			case 540010: // get stationCount
			{
				if(target != null){
					String val = (String)target.invoke(null, "stationCount", -1, null);
					if(!StringUtils.isEmpty((Object) val)){				
						 args.a(argsPos, Double.parseDouble(val));
					}
				}
			}
			break;
			case 540012: // get stationPosition
			{
				// Read from the object given to setItem, not from target, so nothing is written
				// until setItem has run.
				if(item != null){				
					args.a(argsPos, item);
				}
			}
			break;

			default:
				super.evalNative(key, args, argsPos, args_length);
			break;
		}
	}

	public void setItem(PositionObject item) {
		this.item = item;
	}
	
	public String toString() {
		return "[object RouteItem]";
	}
	
	public void dispose() {
		super.dispose();
		target = null;
	}

}
