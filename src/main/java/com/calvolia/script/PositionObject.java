/*
 * Gives script code a map position whose properties are stored in a PropertyProvider delegate.
 * Each reader case asks the delegate for a property by name through invoke, and each writer passes
 * the script value under a matching "set" name. Code 320000 replaces the delegate with a GeoCoord
 * built from two string arguments. With no delegate, string readers return "", coordinates return
 * the last cached value and bleb returns true. A handle from ScriptBridge's processor, made in the
 * one-argument constructor, is passed to reviseToMapview and to the onRevised callback through
 * fireCallback.
 */
package com.calvolia.script;

import com.calvolia.adapter.PlatformUtil2;
import com.calvolia.lcdui.GeoCoord;
import com.calvolia.net2.PropertyProvider;
import com.calvolia.util.StringUtils;

public class PositionObject extends com.google.a.b.g{
  public final static com.google.a.b.g positionProto = new com.google.a.b.g(com.google.a.b.g.OBJECT_PROTOTYPE)
  	  .addNative("longitude", 320003, -1)
	  .addNative("latitude", 320005, -1)
	  .addNative("img", 320007, -1)
	  .addNative("caption", 320009, -1)
	  .addNative("onclick", 320022, -1)
  	  .addNative("colorcaption", 320011, -1)
  	  .addNative("phone", 320013, -1)
  	  .addNative("id", 320001, -1)
  	  .addNative("href", 320015, -1)
  	  .addNative("target", 320024, -1)
  	  .addNative("description", 320020, -1)
  	  .addNative("onLongClick", 320026, -1)
	  .addNative("reviseToMapview", 320028, 0)
	  .addNative("onRevised", 320029, -1);
  
  	 
  	/**
  	 * Public because the polygon and polyline wrappers read it and cast it to GeoCoord; while it
  	 * is null every accessor falls back to its default.
  	 */
  	public com.calvolia.net2.PropertyProvider delegate = null;
  
  	/**
  	 * Set by code 320030, read by code 320029, and called by fireCallback.
  	 */
  	protected com.google.a.b.f callback = null;
  	/**
  	 * Only the one-argument constructor sets this, so positions built with no arguments pass null
  	 * wherever the handle is used.
  	 */
  	private Object handle = null;
  
  	double longitude = 0.0;
  	double latitude = 0.0;
  
  	public PositionObject(){
  		super((com.google.a.b.g)null);
  		__proto__ = positionProto;
  	}
  	
  	public PositionObject(Object obj) {
  		super((com.google.a.b.g)null);
  		__proto__ = positionProto;
  		// The handle is requested before the type check, so an instance gets one even when obj is
  		// not a PropertyProvider and the delegate stays null.
  		this.handle  = ScriptBridge.processor.processSrc((byte) 42, null, null, this, null);
  		if(obj instanceof PropertyProvider) {
  			delegate = (PropertyProvider) obj;
  		} 
  	}
  	
  	public void evalNative(int int0, com.google.a.b.b_2 c0, int int1, int int2){
  		switch(int0){
  		case 320000: {
  			String lng = c0.f(int1 + 2);
  			String lat = c0.f(int1 + 3);
  			// The two string arguments are taken as longitude then latitude and replace any
  			// earlier delegate.
  			delegate = new GeoCoord(lng, lat);
  		}
  		break;
  		case 320001: { //|Id|
  			if(this.delegate != null){
  				String id = (String) delegate.invoke(null, "id", -1, null);
  				// A null or empty id passes nothing to c0.a, unlike the other string readers,
  				// which pass "".
  				if(id != null && !id.equals("")){
  					c0.a(int1, id);
  				}
  			}
  		}
  		break;
  		case 320002: {
  			if(this.delegate != null){
  				delegate.invoke(null, "setID", -1, c0.f(int1));
  			}
  		}
  		break;
  		case 320003: {
  			if(this.delegate != null) {
  				// The delegate's string is parsed into the cached field. Double.parseDouble throws
  				// on a null or non-numeric string, and without a delegate the last cached value or
  				// 0.0 is returned.
  				longitude = Double.parseDouble((String) delegate.invoke(null, "longitude", -1, null));
  			}
  			c0.a(int1, longitude);
  		}
  		break;
  		case 320004: {
  			if(this.delegate != null){
  				delegate.invoke(null, "setLongitude", -1, c0.f(int1));
  			}
  		}
  		break;
  		case 320005: {
  			if(this.delegate != null){
  				latitude = Double.parseDouble((String)delegate.invoke(null, "latitude", -1, null));
  			}
  			c0.a(int1, latitude);
  		}
  		break;
  		case 320006: {
  			if(this.delegate != null){
  				delegate.invoke(null, "setLatitude", -1, c0.f(int1));
  			}
  		}
  		break;
  		case 320007: {
  			String img = "";
  			if(this.delegate != null){
  				img = (String) delegate.invoke(null, "img", -1, null);
  			}
  			c0.a(int1, img);
  		}
  		break;
  		case 320008: {
  			if(this.delegate != null){
  				delegate.invoke(null, "setImg", -1, c0.f(int1));
  			} 
  		}
  		break;
  		case 320009: {
  			String cp = "";
  			if(this.delegate != null){
  				cp = (String)delegate.invoke(null, "caption", -1, null);
  			}
  			c0.a(int1, cp);
  		}
  		break;
  		case 320010: {
  			if(this.delegate != null){
  				delegate.invoke(null, "setCaption", -1, c0.f(int1));
  			} 
  		}
  		break;
  		case 320011: {
  			String cc = "";
  			if(this.delegate != null) {
  				cc = (String)delegate.invoke(null, "colorcaption", -1, null);
  			}
  			c0.a(int1, cc);
  		}
  		break;
  		case 320012: {
  			if(this.delegate != null) {
  				delegate.invoke(null, "setColorcaption", -1, c0.f(int1));
  			}
  		}
  		break;
  		case 320013: {
  			String phone = "";
  			if(this.delegate != null) {
  				phone = (String)delegate.invoke(null, "phone", -1, null);
  			}
  			c0.a(int1, phone);
  		}
  		break;
  		case 320014 : {
  			if(this.delegate != null) {
  				delegate.invoke(null, "setPhone", -1, c0.f(int1));
  			}
  		}
  		break;
  		case 320015: {
  			String href = "";
  			if(this.delegate != null) {
  				href = (String)delegate.invoke(null, "href", -1, null);
  			} 
  			c0.a(int1, href);
  		}
  		break;
  		case 320016: {
  			if(this.delegate != null) {
  				delegate.invoke(null, "setHref", -1, c0.f(int1));
  			}
  		}
  		break;
  		case 320017:
  			boolean isBleb = true;
			if(this.delegate != null) {
				// Only the String "true" counts as true, so any other return value, including
				// null, gives false.
				isBleb = "true".equals(delegate.invoke(null, "bleb", -1, null));
			}
			c0.a(int1, isBleb);
  		break;
  		case 320018: {
  			if(this.delegate != null) {
  				delegate.invoke(null, "setBleb", -1, PlatformUtil2.box(c0.a(int1)));
  			}
  		}
  		break;
  		case 320020: {
  			String content = "";
  			if(this.delegate != null){
  				content = (String)delegate.invoke(null, "description", -1, null);
  			}
  			c0.a(int1, content);
  		}
  		break;
  		case 320021: {
  			if(this.delegate != null) {
  				delegate.invoke(null, "setDescription", -1, c0.f(int1));
  			}
  		}
  		break;
  		case 320022: {
  			String onclick = "";
  			if(this.delegate != null){
  				onclick = (String)delegate.invoke(null, "onclick",-1, null);
  			}
  			c0.a(int1, onclick);
  		} 
  		break;
  		case 320023: {
  			if(this.delegate != null) {
  				delegate.invoke(null, "setOnclick", -1, c0.f(int1));
  			}
  		} 
  		break;
  		case 320024: {
  			String target = "";
  			if(this.delegate != null) {
  				target = (String) delegate.invoke(null, "target", -1, null);
  			}
  			c0.a(int1, target);
  		} 
  		break;
  		case 320025: {
  			if(this.delegate != null) {
  				String target = c0.f(int1);
  				// Any target other than "_blank" or "_self", including null, is stored as "_self".
  				if(!StringUtils.isEqual("_blank", target) && !StringUtils.isEqual("_self", target)) {
  					target = "_self";
  				}
  				delegate.invoke(null, "setTarget", -1, target);
  			}
  		}
  		break;
  		case 320026: {
  			String onLongClickCB = "";
  			if(this.delegate != null) {
  				onLongClickCB = (String)delegate.invoke(null, "onLongClick", -1, null);
  			}
  			c0.a(int1, onLongClickCB);
  		}
  		break;
  		case 320027: {
  			if(this.delegate != null) {
  				// Unlike the other writers, this passes the raw script value from c0.e rather than
  				// a string.
  				delegate.invoke(null, "setOnLongClick", -1, c0.e(int1));
  			}
  		}
  		break;
  		case 320028: {
			boolean revisible = false;
			if(this.delegate != null){
				// The handle and this object are passed so the delegate can refer back to this
				// position; the result must be a Boolean or the cast throws.
				revisible  = ((Boolean) (Boolean)delegate.invoke(null, "reviseToMapview", -1, new Object[]{this.handle, this})).booleanValue();
			}
			c0.a(int1, revisible);
		}
		break;
		case 320029: {
				c0.a(int1, callback);
		}
		break;
		case 320030: {
				// A value that is not a com.google.a.b.f throws ClassCastException here.
				callback = (com.google.a.b.f) c0.e(int1);
		}
		break;
  		default:{
  			super.evalNative(int0, c0, int1, int2);
  		}
  		}
  }
  
  /**
   * Does nothing unless code 320030 stored a callback. The argument list holds the handle in the
   * first two slots and the callback in the third, and the handle is null for positions built with
   * no arguments.
   */
  public void fireCallback(){
	  if(this.callback != null){
		  com.google.a.b.b_2 args = new com.google.a.b.b_2();
		  args.a(0, this.handle);
		  args.a(1, this.handle);
		  args.a(2, this.callback);
		  this.callback.a(args, 1, 0);
	  }
  }
  
  public String toString(){return "[object Position]";}

  public void dispose(){
	  super.dispose();
	  // The delegate is cleared after the superclass disposal, so later accessors return the
	  // no-delegate defaults.
	  delegate = null;
  }
}// end of PositionObject class
