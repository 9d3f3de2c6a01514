/*
 * Wraps a map polyline overlay for script code with the same code-number scheme as the polygon
 * wrapper but without fill. Code 520000 builds the PolylineOverlay from PositionObject entries.
 * The colour, opacity, width and path writers then act on that overlay while the fields keep the
 * last accepted values for the readers. Codes not handled here go to the superclass.
 */
package com.calvolia.script;

import java.util.ArrayList;

import com.calvolia.adapter.map.PolylineOverlay;
import com.calvolia.lcdui.GeoCoord;
import com.calvolia.util.StringUtils;

public class PolylineObject extends com.google.a.b.g{

	public final static com.google.a.b.g polylineProto = new com.google.a.b.g(com.google.a.b.g.OBJECT_PROTOTYPE)
	  .addNative("strokeStyle", 520001, -1)
	  .addNative("strokeOpacity", 520003, -1)
	  .addNative("lineWidth", 520005, -1)
	  .addNative("setPath", 520007, 1)
	  .addNative("addPoint", 520008, 2);

	/**
	 * Null until code 520000 runs; getPolyline returns it unchanged.
	 */
	PolylineOverlay polyline;
	
	public PolylineOverlay getPolyline() {
		return polyline;
	}

	private String strokeStyle = "#000000";
	private double strokeOpacity = 1.0;
	private double lineWidth = 5.0;
	
	public PolylineObject(){
		super(polylineProto);
	}
	
	public String toString(){return "[object Polyline]";}
	
	public void evalNative(int int0, com.google.a.b.b_2 c0, int int1, int int2){
		switch(int0){
			case 520000: {
				Object obj = c0.e(int1 + 2);
				ArrayList<com.calvolia.adapter.map.PoiItem> list = new ArrayList<com.calvolia.adapter.map.PoiItem>();
				if(obj instanceof com.google.a.b.b_2) {
					com.google.a.b.b_2 mm = (com.google.a.b.b_2) obj;
					for(int i = 0; i < mm.a(); i++) {
						Object point1 = mm.e(i);
						// Entries that are not PositionObject are skipped, so the overlay can have
						// fewer points than the script array.
						if(point1 instanceof PositionObject) {
							list.add((((GeoCoord)((PositionObject)point1).delegate).toPoiItem()));
						}
					}
				}
				polyline = new PolylineOverlay(list);
			}
			break;
			case 520001: {
				c0.a(int1, this.strokeStyle);

			}
			break;
			case 520002: {
				// A colour is only taken once the overlay exists and the string starts with "#" or
				// "0x"; anything else keeps the previous strokeStyle.
				if(this.polyline != null) {
					String str = c0.f(int1);
					if(str != null && (str.startsWith("#") || str.startsWith("0x"))) {
						int color = StringUtils.parseColor(str);
						polyline.setColor(color);
						strokeStyle = str;
					}
				}
			}
			break;
			case 520003: {
				c0.a(int1, Double.valueOf(this.strokeOpacity));
			}
			break;
			case 520004: {
				double dd = c0.d(int1);
				// Values outside 0 to 1 are ignored, so the stored opacity and the overlay alpha
				// stay unchanged.
				if(dd != Double.NaN && dd >= 0 && dd <= 1) {
					strokeOpacity = dd;
					polyline.setAlpha((float) strokeOpacity);
				}
			}
			break;
			case 520005: {
				c0.a(int1, Double.valueOf(this.lineWidth));
			}
			break;
			case 520006:  {
				double lw = c0.d(int1);
				if(lw != Double.NaN && lw >= 0) {
					this.lineWidth = lw;
					polyline.setStrokeWidth((float) this.lineWidth);
				}
			}
			break;
			case 520007: {
				Object obj = c0.e(int1 + 2);
				ArrayList<Double> list = new ArrayList<Double>();
				if(obj instanceof com.google.a.b.b_2) {
					com.google.a.b.b_2 mm = (com.google.a.b.b_2) obj;
					for(int i = 0; i < mm.a(); i++) {
						Object point1 = mm.e(i);
						// Entries alternate longitude (even index) and latitude (odd index); bad
						// or out-of-range entries become 0.0 in place, so [10, -100] becomes
						// [10.0, 0.0].
						if(point1 instanceof Double && !Double.isNaN((Double)point1)) {
							if(i%2 != 0){ // check lat
								if((Double)point1 < -90 || (Double)point1 > 90) { // lat illegal
									list.add(0.0);
								} else {// lat legal
									list.add((Double) point1);
								}
							} else if(i%2 == 0){ // check lng
								if((Double)point1 < -180 || (Double)point1 > 180) { // lng illegal
									list.add(0.0);
								} else {// lng legal
									list.add((Double) point1);
								}
							}
						}else{
							list.add(0.0);
						}
					}
				}
				polyline.setPoints(list);
			}
			break;
			case 520008: {
				double lng = c0.d(int1 + 2);
				double lat = c0.d(int1 + 3);
				// Out-of-range or NaN coordinates become 0.0 before being added, with longitude
				// first.
				if(Double.isNaN(lng) || lng < -180 || lng > 180) {
					lng = 0.0;
				}
				if(Double.isNaN(lat) || lat < -90 || lat > 90) {
					lat = 0.0;
				}
				polyline.addPoint(lng, lat);
			}
			break;
			default:{
				super.evalNative(int0, c0, int1, int2);
			}
		}
	}
}
