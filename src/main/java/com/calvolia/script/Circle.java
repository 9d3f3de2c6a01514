/*
 * Script circle that builds a CircleOverlay from a PositionObject centre and a radius, and lets
 * scripts read and set its stroke colour; MapElement draws or clears the overlay returned by
 * getCircle.
 */
package com.calvolia.script;

import com.calvolia.adapter.map.CircleOverlay;
import com.calvolia.adapter.map.PoiItem;
import com.calvolia.lcdui.GeoCoord;
import com.calvolia.util.StringUtils;
import com.google.a.b.b_2;
import com.google.a.b.g;

class Circle extends g {

	private final static int ID_CONSTRUCTOR = 380000;
	private final static int ID_STROKESTYLE = 380001;
	private final static int ID_SET_STROKESTYLE = 380002;

	public final static g circlePrototype = new g(
			OBJECT_PROTOTYPE).addNative("strokeStyle", ID_STROKESTYLE, -1);

	/**
	 * Holds the exact text last accepted, so "0xFF0000" is read back as given, not normalised.
	 */
	private String strokeColor = "#000000";
	private CircleOverlay circle;

	public Circle() {
		super(circlePrototype);
	}

	public CircleOverlay getCircle() {
		return circle;
	}

	public String toString() {
		return "[object Circle]";
	}

	public void evalNative(int id, b_2 args, int start, int numArgs) {
		switch (id) {
		case ID_CONSTRUCTOR:
			// Arguments begin at start + 2; a non-PositionObject origin leaves circle null, and
			// the origin's delegate must be a GeoCoord.
			Object origin = args.e(start + 2);
			double _radius = args.d(start + 3);
			if (origin instanceof PositionObject) {
				PositionObject point = (PositionObject) origin;
				PoiItem _origin = ((GeoCoord) point.delegate).toPoiItem();
				circle = new CircleOverlay(_origin, _radius);
			}

			break;
		case ID_STROKESTYLE:
			args.a(start, strokeColor);
			break;
		case ID_SET_STROKESTYLE:
			if (circle != null) {
				String str = args.f(start);
				// Only strings starting with "#" or "0x" are parsed; anything else, or a call
				// before the overlay exists, changes neither the colour nor strokeColor.
				if (str != null && (str.startsWith("#") || str.startsWith("0x"))) {
					int color = StringUtils.parseColor(str);
					circle.setColor(color);
					strokeColor = str;
				}
			}
			break;
		default:
			super.evalNative(id, args, start, numArgs);
		}
	}

}
