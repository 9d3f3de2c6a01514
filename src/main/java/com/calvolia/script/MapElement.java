/*
 * Bridges a script map object to a PropertyProvider target: each native id becomes a named invoke
 * on mapApi, coordinates travel as decimal strings, and returned map points are wrapped in
 * PositionObject. The longitude, latitude and scale getters cache what the provider returns and
 * fall back to that cache when there is no provider. addObject and delObject pick a draw or clear
 * call by the overlay wrapper's type. dispatchPoint turns a provider click into a call of the
 * onclick handler, and dispose drops both links so the provider-backed cases skip their calls.
 */
package com.calvolia.script;

import com.calvolia.adapter.MscLogger;
import com.calvolia.lcdui.GeoCoord;
import com.calvolia.net2.PropertyProvider;
import com.google.a.b.b_2;
import com.google.a.b.f;
import com.google.a.b.g;


public class MapElement extends Window2 {
	private final static int ID_CONSTRUCTOR = 310001;
	private final static int ID_GETLONGITUDE = 310002;
	private final static int ID_SETLONGITUDE = 310003;
	private final static int ID_GETLATATUDE = 310004;
	private final static int ID_SETLATATUDE = 310005;
	private final static int ID_CREATEPOSITION = 310006;
	private final static int ID_DRAWPOSITION = 310007;
	private final static int ID_CLEARPOSITION = 310008;
	private final static int ID_GETELEMENTBYID = 310012;
	private final static int ID_GETELEMENTSBYNAME = 310013;
	private final static int ID_SNAPSHOT = 310014;
	private final static int ID_GETONCLICK = 310015;
	private final static int ID_SETONCLICK = 310016;
	private final static int ID_GETSCALE = 310020;
	private final static int ID_SETSCALE = 310021;
	private final static int ID_ADDOBJECT = 310022;
	private final static int ID_DELOBJECT = 310023;
	private final static int ID_CLEAROBJECT = 310024;
	private final static int ID_MOVETO = 310025;
	private final static int ID_SEARCHPOI = 310026;
	private final static int ID_CREATESEARCH = 310027;
	private final static int ID_SHOWLOCATION = 310028;
	private final static int ID_SETSHOWLOCATION = 310029;
	private final static int ID_GETMODE = 310030;
	private final static int ID_SETMODE = 310031;

	private final static g mapPrototype = new g(
			_PROTOTYPE).addNative("createPosition", ID_CREATEPOSITION, 2)
			.addNative("drawPosition", ID_DRAWPOSITION, 1)
			.addNative("clearPosition", ID_CLEARPOSITION, 1)
			.addNative("getElementById", ID_GETELEMENTBYID, 1)
			.addNative("getElementsByName", ID_GETELEMENTSBYNAME, 1)
			.addNative("snapshot", ID_SNAPSHOT, 0)
			.addNative("onclick", ID_GETONCLICK, -1)
			.addNative("longitude", ID_GETLONGITUDE, -1)
			.addNative("latitude", ID_GETLATATUDE, -1)
			.addNative("addObject", ID_ADDOBJECT, 1)
			.addNative("delObject", ID_DELOBJECT, 1)
			.addNative("clearObject", ID_CLEAROBJECT, 0)
			.addNative("moveto", ID_MOVETO, 2)
			.addNative("scale", ID_GETSCALE, -1)
			.addNative("mode", ID_GETMODE, -1)
			.addNative("searchPOI", ID_SEARCHPOI, 1)
			.addNative("createSearch", ID_CREATESEARCH, 0)
			.addNative("showlocation", ID_SHOWLOCATION, -1);

	/**
	 * Last values read from mapApi, all starting at 0; the getters return them unchanged when
	 * mapApi is null.
	 */
	double scale;
	/**
	 * Set only when the constructor's target is a PropertyProvider; every use below checks it for
	 * null first.
	 */
	PropertyProvider mapApi = null;
	f clickHandler = null;
	double longitude = 0;
	double latitude = 0;

	public MapElement(g nwin, Object target, Object handle) {
		super(nwin, target, handle);
		// Replacing __proto__ after the Window2 constructor makes lookups start at mapPrototype;
		// nwin is also added as the variable application.
		__proto__ = mapPrototype;
		addVar("application", nwin);
		if (target instanceof PropertyProvider) {
			mapApi = (PropertyProvider) target;
		}
	}

	public void evalNative(int id, b_2 args, int start, int numArgs) {
		switch (id) {
		case ID_CONSTRUCTOR:
			break;
		case ID_CREATEPOSITION:
			if (mapApi != null) {
				// Method arguments start at start + 2; the doubles become their decimal strings,
				// so 116.4 and 39.9 are sent as {"116.4", "39.9"}, and the provider's result is
				// wrapped in a PositionObject.
				String _longitude = "" + args.d(start + 2);
				String _latitude = "" + args.d(start + 3);
				Object position = mapApi.invoke(null, "createPosition", -1,
						new String[] { _longitude, _latitude });
				args.a(start, new PositionObject(position));
			}
			break;
		case ID_GETONCLICK:
			args.a(start, clickHandler);
			break;
		case ID_SETONCLICK:
			// The handler is stored even without a provider; setClick with true is also sent, and
			// clicks arrive later through dispatchPoint.
			clickHandler = (f) args.e(start);
			if (mapApi != null) {
				mapApi.invoke(null, "setClick", -1, true);
			}
			break;
		case ID_GETLONGITUDE:
			if (mapApi != null) {
				// The provider answers with text that is parsed and cached; non-numeric text makes
				// parseDouble throw NumberFormatException. Latitude below works the same way.
				longitude = Double.parseDouble((String) mapApi.invoke(null,
						"longitude", -1, null));
			}

			args.a(start, longitude);
			break;

		case ID_GETLATATUDE:
			if (mapApi != null) {
				latitude = Double.parseDouble((String) mapApi.invoke(null,
						"latitude", -1, null));
			}

			args.a(start, latitude);
			break;
		case ID_GETSCALE:
			if (mapApi != null) {
				// The provider returns an Integer that is kept in the double field, so a scale of
				// 12 is returned as 12.0.
				scale = ((Integer) mapApi.invoke(null, "scale", -1, null))
						.intValue();
			}

			args.a(start, scale);
			break;
		case ID_GETMODE:
			// Without a provider mode is null, unlike the numeric getters, which fall back to
			// their cached fields.
			String mode = mapApi != null ? (String) mapApi.invoke(null, "mode", -1,
					null) : null;
			args.a(start, mode);
			break;
		case ID_SETSCALE:
			if (mapApi != null) {
				// Property setters read their value at start, while the method cases read their
				// arguments from start + 2.
				mapApi.invoke(null, "setScale", -1, args.f(start));
			}
			break;
		case ID_SETMODE:
			if (mapApi != null) {
				mapApi.invoke(null, "setMode", -1, args.f(start));
			}
			break;
		case ID_SETSHOWLOCATION:
			if (mapApi != null) {
				mapApi.invoke(null, "setshowlocation", -1, args.f(start));
			}
			break;
		case ID_SHOWLOCATION:
			if (mapApi != null) {
				// The provider must answer with a Boolean; without a provider nothing is written
				// at start.
				args.a(start, ((Boolean) mapApi.invoke(null, "showlocation", -1,
						null)).booleanValue());
			}
			break;
		case ID_SETLONGITUDE:
			if (mapApi != null) {
				mapApi.invoke(null, "setLongitude", -1, args.f(start));
			}
			break;
		case ID_SETLATATUDE:
			if (mapApi != null) {
				mapApi.invoke(null, "setLatitude", -1, args.f(start));
			}
			break;
		case ID_DRAWPOSITION:
			if (mapApi != null) {
				Object obj = args.e(start + 2);
				// drawPosition accepts only a PositionObject. clearPosition below expects an
				// ElementBinding whose element is a GeoCoord.
				if (obj != null && obj instanceof PositionObject) {
					mapApi.invoke(null, "drawPosition", -1,
							((PositionObject) obj).delegate);
				}
			}
			break;
		case ID_CLEARPOSITION:
			if (mapApi != null) {
				Object obj = args.e(start + 2);
				if (obj != null && obj instanceof ElementBinding) {
					Object cpt = ((ElementBinding) obj).element;
					if (cpt != null && cpt instanceof GeoCoord) {
						mapApi.invoke(null, "clearPosition", -1, cpt);
					}
				}
			}
			break;
		case ID_GETELEMENTBYID:
			if (mapApi != null) {
				Object result = mapApi.invoke(null, "getElementById", -1, args
						.f(start + 2));
				// The provider answers with an array that names the kind at index 0; only
				// "MapPoint" results are wrapped, from index 1, and anything else leaves start
				// untouched.
				if (result instanceof Object[]
						&& "MapPoint".equals((String) ((Object[]) result)[0])) {
					args
							.a(start, new PositionObject(
									((Object[]) result)[1]));
				}
			}
			break;
		case ID_GETELEMENTSBYNAME:
			if (mapApi != null) {
				Object results = mapApi.invoke(null, "getElementsByName", -1, args
						.f(start + 2));
				b_2 callArgs = new b_2();
				// Each "MapPoint" entry is stored at its own index i, so other kinds leave gaps:
				// entries MapPoint, other, MapPoint fill indexes 0 and 2. A non-array result
				// returns the fresh b_2 with nothing added.
				if (results instanceof Object[]) {
					for (int i = 0; i < ((Object[]) results).length; i++) {
						Object obj = ((Object[]) results)[i];
						if ("MapPoint".equals((String) ((Object[]) obj)[0])) {
							callArgs.a(i, new PositionObject(
									((Object[]) obj)[1]));
						}
					}
				}
				args.a(start, callArgs);
			}

			break;
		case ID_SNAPSHOT:
			if (mapApi != null) {
				args.a(start, (String) mapApi.invoke(null, "snapshot", -1, null));
			}
			break;
		case ID_ADDOBJECT:
			if (mapApi != null) {
				// The object comes from start + 2, and its class picks the call: positions and
				// routes pass their delegate or target, Line and Circle pass their overlay, and
				// polylines and polygons both use drawOverlay. Null or any other type is ignored.
				final Object key = args.e(start + 2);
				if (key != null) {
					if (key instanceof PositionObject) {
						mapApi.invoke(null, "drawPosition", -1,
								((PositionObject) key).delegate);
					} else if (key instanceof RouteObject) {
						mapApi.invoke(null, "drawRoute", -1,
								((RouteObject) key).target);
					} else if (key instanceof Line) {
						mapApi.invoke(null, "drawLine", -1, ((Line) key).getLine());
					} else if (key instanceof Circle) {
						mapApi.invoke(null, "drawCircle", -1, ((Circle) key)
								.getCircle());
					} else if (key instanceof PolylineObject) {
						mapApi.invoke(null, "drawOverlay", -1,
								((PolylineObject) key).getPolyline());
					} else if (key instanceof PolygonObject) {
						mapApi.invoke(null, "drawOverlay", -1,
								((PolygonObject) key).getPolygon());
					}
				}
			}
			break;
		case ID_DELOBJECT:
			if (mapApi != null) {
				// Mirrors addObject, sending the clear call that matches each draw call for the
				// same wrapped value.
				final Object key = args.e(start + 2);
				if (key != null) {
					if (key instanceof PositionObject) {
						mapApi.invoke(null, "clearPosition", -1,
								((PositionObject) key).delegate);
					} else if (key instanceof RouteObject) {
						mapApi.invoke(null, "clearRoute", -1,
								((RouteObject) key).target);
					} else if (key instanceof Line) {
						mapApi.invoke(null, "clearLine", -1, ((Line) key).getLine());
					} else if (key instanceof Circle) {
						mapApi.invoke(null, "clearCircle", -1, ((Circle) key)
								.getCircle());
					} else if (key instanceof PolylineObject) {
						mapApi.invoke(null, "clearOverlay", -1,
								((PolylineObject) key).getPolyline());
					} else if (key instanceof PolygonObject) {
						mapApi.invoke(null, "clearOverlay", -1,
								((PolygonObject) key).getPolygon());
					}
				}
			}
			break;
		case ID_CLEAROBJECT:
			if (mapApi != null) {
				mapApi.invoke(null, "clearObject", -1, null);
			}
			break;
		case ID_MOVETO:
			MscLogger.logMessage("DHS----moveto-----------");
			if (mapApi != null) {
				// Coordinates are sent as decimal strings, as in createPosition.
				String _longitude = "" + args.d(start + 2);
				String _latitude = "" + args.d(start + 3);
				mapApi.invoke(null, "moveto", -1, new String[] { _longitude,
						_latitude });
			}
			break;
		case ID_SEARCHPOI:
			if (mapApi != null) {
				mapApi.invoke(null, "searchPOI", -1, args.f(start + 2));
			}
			break;
		case ID_CREATESEARCH:
			if (mapApi != null) {
				// The provider's result is returned as is, not wrapped.
				args.a(start, mapApi.invoke(null, "createSearch", -1, null));
			}
			break;

		default:
			// Ids not handled here go to Window2.evalNative.
			super.evalNative(id, args, start, numArgs);
		}
	}

	public String toString() {
		return "[object Map]";
	}

	public void dispatchPoint(Object map) {
		// map must be a String[] of longitude then latitude text, e.g. {"116.4", "39.9"}; other
		// input, or a missing handler, does nothing. The same strings build the GeoCoord and are
		// parsed into the point's fields, and parseDouble throws on non-numeric text.
		if (clickHandler != null && map instanceof String[]) {
			GeoCoord coord = new GeoCoord(((String[]) map)[0],
					((String[]) map)[1]);
			PositionObject point = new PositionObject(coord);
			point.longitude = Double.parseDouble(((String[]) map)[0]);
			point.latitude = Double.parseDouble(((String[]) map)[1]);
			b_2 args = new b_2();
			// The map element goes at 0 and 1, the handler at 2 and the point at 3.
			args.a(0, this);
			args.a(1, this);
			args.a(2, clickHandler);
			args.a(3, point);
			clickHandler.a(args, 1, 1);
		}
	}

	/**
	 * Releases the requests held in data, then drops data, so a second call skips this
	 * block. With mapApi and clickHandler null, later calls and clicks do nothing.
	 */
	public void dispose() {
		releaseVariables();
		mapApi = null;
		clickHandler = null;
	}
}
