/*
 * Script line segment between two PositionObjects, backed by a SegmentOverlay whose stroke colour
 * scripts can read and set; MapElement draws or clears the overlay from getLine.
 */
package com.calvolia.script;

import com.calvolia.adapter.map.PoiItem;
import com.calvolia.adapter.map.SegmentOverlay;
import com.calvolia.lcdui.GeoCoord;
import com.calvolia.util.StringUtils;
import com.google.a.b.b_2;
import com.google.a.b.g;

class Line extends g {

	private final static int ID_CONSTRUCTOR = 330000;
	private final static int ID_STROKESTYLE = 330001;
	private final static int ID_SET_STROKESTYLE = 330002;

	public final static g linePrototype = new g(
			OBJECT_PROTOTYPE).addNative("strokeStyle", ID_STROKESTYLE, -1);

	/**
	 * The text last accepted by the setter, returned unchanged by the getter; it starts as
	 * "#000000" even before any overlay exists.
	 */
	private String strokeColor = "#000000";
	private SegmentOverlay line;

	public Line() {
		super(linePrototype);
	}

	public SegmentOverlay getLine() {
		return line;
	}

	public String toString() {
		return "[object Line]";
	}

	public void evalNative(int id, b_2 args, int start, int numArgs) {
		switch (id) {
		case ID_CONSTRUCTOR:
			Object begin = args.e(start + 2);
			Object end = args.e(start + 3);
			// Both ends must be PositionObjects with GeoCoord delegates; otherwise line stays null
			// and later colour changes are dropped.
			if (begin instanceof PositionObject
					&& end instanceof PositionObject) {
				PositionObject p1 = (PositionObject) begin;
				PositionObject p2 = (PositionObject) end;
				PoiItem item1 = ((GeoCoord) p1.delegate).toPoiItem();
				PoiItem item2 = ((GeoCoord) p2.delegate).toPoiItem();
				line = new SegmentOverlay(item1, item2);
			}

			break;
		case ID_STROKESTYLE:
			args.a(start, strokeColor);
			break;
		case ID_SET_STROKESTYLE:
			if (line != null) {
				String str = args.f(start);
				// A null string, or one without a "#" or "0x" prefix, is ignored, so strokeColor
				// only holds text that was passed to parseColor.
				if (str != null && (str.startsWith("#") || str.startsWith("0x"))) {
					int color = StringUtils.parseColor(str);
					line.setColor(color);
					strokeColor = str;
				}
			}
			break;
		default:
			super.evalNative(id, args, start, numArgs);
		}
	}

}
