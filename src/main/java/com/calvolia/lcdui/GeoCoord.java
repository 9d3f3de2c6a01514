package com.calvolia.lcdui;

import com.baidu.mapapi.GeoPoint;
import com.calvolia.adapter.map.BaiduMapView;
import com.calvolia.adapter.map.PoiItem;
import com.calvolia.net2.Callback;
import com.calvolia.net2.PropertyProvider;
import com.calvolia.script.PositionObject;
import com.calvolia.util.DomUtils;
import com.calvolia.util.StringUtils;

import java.util.Hashtable;

/**
 * A map position: a &lt;position&gt; node of a map page or a script Position. Coordinates are
 * decimal-degree strings, longitude first; its marker is a PoiItem that follows every change.
 * Script wrappers read and write it by name through invoke.
 */
public class GeoCoord extends Component implements PropertyProvider {
	private static int counter = 0;

	private String key;
	private String longitude = "0";
	private String latitude = "0";
	private String name;
	private String address;
	private String phone;
	private String img;
	private String colorCaption;
	private String href;
	private boolean bleb;
	private String onclick;
	private String target = "_self";
	/** The marker whose event a long press fires, and that event. */
	public String longClickTarget;
	public String longClickEvent;
	private PoiItem poi;

	public GeoCoord() {
		key = "position_" + (++counter);
	}

	public GeoCoord(String lng, String lat) {
		this();
		setLongitude(lng);
		setLatitude(lat);
	}

	/**
	 * Reads a &lt;position id longitude latitude img caption colorcaption phone address href
	 * target bleb description onclick onlongclick&gt; node.
	 */
	public void parse(Object node) {
		String id = DomUtils.getAttribute(node, "id");
		if (!StringUtils.isEmpty(id)) {
			key = id;
		}
		id = key;
		setLongitude(DomUtils.getAttribute(node, "longitude"));
		setLatitude(DomUtils.getAttribute(node, "latitude"));
		img = DomUtils.getAttribute(node, "img");
		name = DomUtils.getAttribute(node, "caption");
		colorCaption = DomUtils.getAttribute(node, "colorcaption");
		phone = DomUtils.getAttribute(node, "phone");
		address = DomUtils.getAttribute(node, "address");
		href = DomUtils.getAttribute(node, "href");
		target = DomUtils.getAttribute(node, "target", "_self");
		bleb = "true".equals(DomUtils.getAttribute(node, "bleb"));
		text = DomUtils.getAttribute(node, "description", "");
		onclick = DomUtils.getAttribute(node, "onclick");
		setOnLongClick(DomUtils.getAttribute(node, "onlongclick"));
		poi = null;
	}

	public String getKey() {
		return key;
	}

	public String getLongitude() {
		return longitude;
	}

	public String getLatitude() {
		return latitude;
	}

	/** Out-of-range or bad values become 0, as PoiItem stores them. */
	public void setLongitude(String lng) {
		longitude = String.valueOf(PoiItem.toE6Longitude(StringUtils.parseDouble(lng, 0.0)) / 1e6);
		if (poi != null) {
			poi.setLongitude(longitude);
		}
	}

	public void setLatitude(String lat) {
		latitude = String.valueOf(PoiItem.toE6Latitude(StringUtils.parseDouble(lat, 0.0)) / 1e6);
		if (poi != null) {
			poi.setLatitude(latitude);
		}
	}

	public byte setName(String value) {
		name = value;
		if (poi != null) {
			poi.setTitle(value);
		}
		return 1;
	}

	public void setAddress(String value) {
		address = value;
		if (poi != null) {
			poi.setAddress(value);
		}
	}

	public void setPhone(String value) {
		phone = value;
		if (poi != null) {
			poi.setPhone(value);
		}
	}

	/** The link opened on a click. */
	public String getUrl() {
		return href;
	}

	/** The marker's values sent with the request of a click. */
	public Hashtable<String, String> getParams() {
		Hashtable<String, String> params = new Hashtable<String, String>();
		params.put("id", key);
		params.put("longitude", longitude);
		params.put("latitude", latitude);
		if (name != null) {
			params.put("caption", name);
		}
		return params;
	}

	private void setOnLongClick(String value) {
		longClickTarget = value;
		longClickEvent = StringUtils.isEmpty(value) ? null : "onClick";
	}

	/** The marker of this position, made once and kept in step with it. */
	public PoiItem toPoiItem() {
		if (poi == null) {
			poi = new PoiItem(new GeoPoint(PoiItem.toE6Latitude(StringUtils.parseDouble(latitude, 0.0)),
					PoiItem.toE6Longitude(StringUtils.parseDouble(longitude, 0.0))), name, text);
			poi.setUid(key);
			poi.setAddress(address);
			poi.setPhone(phone);
			if (!StringUtils.isEmpty(img)) {
				poi.setIcon(img);
			}
		}
		return poi;
	}

	public Object invoke(Callback caller, String prop, int offset, Object args) {
		String value = args instanceof String ? (String) args : null;
		if ("id".equals(prop)) {
			return key;
		} else if ("setID".equals(prop)) {
			key = value;
			id = value;
			if (poi != null) {
				poi.setUid(value);
			}
		} else if ("longitude".equals(prop)) {
			return longitude;
		} else if ("setLongitude".equals(prop)) {
			setLongitude(value);
		} else if ("latitude".equals(prop)) {
			return latitude;
		} else if ("setLatitude".equals(prop)) {
			setLatitude(value);
		} else if ("img".equals(prop)) {
			return img;
		} else if ("setImg".equals(prop)) {
			img = value;
			if (poi != null) {
				poi.setIcon(value);
			}
		} else if ("caption".equals(prop)) {
			return name;
		} else if ("setCaption".equals(prop)) {
			setName(value);
		} else if ("colorcaption".equals(prop)) {
			return colorCaption;
		} else if ("setColorcaption".equals(prop)) {
			colorCaption = value;
		} else if ("phone".equals(prop)) {
			return phone;
		} else if ("setPhone".equals(prop)) {
			setPhone(value);
		} else if ("href".equals(prop)) {
			return href;
		} else if ("setHref".equals(prop)) {
			href = value;
		} else if ("bleb".equals(prop)) {
			return String.valueOf(bleb);
		} else if ("setBleb".equals(prop)) {
			bleb = Boolean.TRUE.equals(args);
		} else if ("description".equals(prop)) {
			return text;
		} else if ("setDescription".equals(prop)) {
			text = value;
			if (poi != null) {
				poi.setSnippet(value);
			}
		} else if ("onclick".equals(prop)) {
			return onclick;
		} else if ("setOnclick".equals(prop)) {
			onclick = value;
		} else if ("target".equals(prop)) {
			return target;
		} else if ("setTarget".equals(prop)) {
			target = value;
		} else if ("onLongClick".equals(prop)) {
			return longClickTarget;
		} else if ("setOnLongClick".equals(prop)) {
			setOnLongClick(value);
		} else if ("reviseToMapview".equals(prop)) {
			// Redraws the marker on the current map, then runs the wrapper's onRevised.
			BaiduMapView map = BaiduMapView.getCurrent();
			if (map == null || poi == null) {
				return Boolean.FALSE;
			}
			map.removePositionMarker(key);
			map.addPositionMarker(key);
			if (args instanceof Object[] && ((Object[]) args)[1] instanceof PositionObject) {
				((PositionObject) ((Object[]) args)[1]).fireCallback();
			}
			return Boolean.TRUE;
		}
		return null;
	}
}
