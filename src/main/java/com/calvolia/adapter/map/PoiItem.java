/*
 * A map marker that also keeps a POI's text fields and its coordinates, both as doubles and as the
 * inherited GeoPoint. The coordinate setters parse text, range-check it and write through to the
 * GeoPoint, so the drawn marker moves with them. setIcon requests an image with this item as
 * listener, and surfaceReceived installs that image as the marker when it arrives.
 */
package com.calvolia.adapter.map;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.baidu.mapapi.GeoPoint;
import com.baidu.mapapi.OverlayItem;
import com.calvolia.lcdui.CachedImage;
import com.calvolia.lcdui.CachedImages;
import com.calvolia.lcdui.TouchGuard;
import com.calvolia.net2.SurfaceListener;
import com.calvolia.util.StringUtils;

public class PoiItem extends OverlayItem implements SurfaceListener{
	public String city;
	public String address;
	public String phone;
	public String uid;
	public String snippet;
	public String title;
	public String category;
	
	/**
	 * Kept in step with getPoint() by the constructor and the string setters. Assigning the field
	 * directly does not move the marker.
	 */
	public double longitude;
	public double latitude;
	
	public int index;
	
	public CachedImage icon;

	public PoiItem(GeoPoint point,String title,String snippet) {
		super(point, title, snippet);
		// The GeoPoint holds millionths of a degree, e.g. 39915000 becomes 39.915.
		this.latitude = point.getLatitudeE6() / 1E6;
		this.longitude = point.getLongitudeE6() / 1E6;
		this.title = title;
		this.snippet = snippet;
	}
	
	public void setUid(String uid){
		this.uid = uid;
	}
	
	public synchronized void setSnippet(String s){
		this.snippet = s;
	}
	
	public synchronized void setCategory(String s){
		this.category = s;
	}
	
	public synchronized void setTitle(String s){
		this.title = s;
	}
	
	// out-of-range values fall back to 0
	public synchronized void setLongitude(String lng){
		Double l = StringUtils.parseDouble(lng, 0.0);
		// An input of "200" stores 0, moving the marker to longitude 0 rather than keeping its old
		// place.
		if(l > 180 || l < -180){
			l = 0d;
		}
		longitude = l;
		getPoint().setLongitudeE6((int)(longitude *1e6));
	}
	
	// out-of-range values fall back to 0
	public synchronized void setLatitude(String lat){
		Double l = StringUtils.parseDouble(lat, 0.0);		
		if(l > 90 || l < -90){
			l = 0d;
		}
		latitude = l;
		getPoint().setLatitudeE6((int)(latitude *1e6));
	}
	
	public synchronized void setIcon(String url){
		icon = CachedImages.createWithListener(url, this, 0);
		// A null icon leaves the current marker. A surface that is not yet a BitmapDrawable clears
		// the marker until surfaceReceived supplies one.
		if(icon != null) {
			if(icon.surface != null && icon.surface instanceof BitmapDrawable){
				setMarkerImage((BitmapDrawable)icon.surface);
			}else{
				setMarker(null);
			}
		}
    }
	
	private void setMarkerImage(Drawable drawable){
		int width = drawable.getIntrinsicWidth();
		int height = drawable.getIntrinsicHeight();
		// anchor the marker at its bottom center
		drawable.setBounds( -width/2, -height, width/2, 0);
		setMarker(drawable);
	}
	
	public synchronized void setIndex(int i){
		index = i;
	}
	
	public synchronized void setAddress(String addr){
		address = addr;
	}
	
	public synchronized void setCity(String city){
		this.city = city;
	}
	
	public synchronized void setPhone(String phoneNum){
		this.phone = phoneNum;
	}

	/**
	 * Applies the same range check to a number that is already a double, e.g. 181.0 gives 0 and
	 * 116.4 gives 116400000.
	 */
	public static int toE6Longitude(Double l){
		if(l > 180 || l < -180){
			l = 0d;
		}
		return (int)(l * 1e6);
	}
	
	public static int toE6Latitude(Double l){
		if(l > 90 || l < -90){
			l = 0d;
		}
		return (int)(l * 1e6);		
	}
	
	public String getLatitudeString(){
		return String.valueOf(getPoint().getLatitudeE6()/1E6);
	}
	
	public String getLongitudeString(){
		return String.valueOf(getPoint().getLongitudeE6()/1E6);
	}
	
	public void surfaceReceived(CachedImage ci, Object tag, int errorCode){
		// Applies the icon image as the marker when it arrives, then redraws.
		synchronized(this){
			// The ci == icon test drops an image from an earlier setIcon call whose request has
			// since been replaced.
			if(ci != null && ci == icon && ci.surface instanceof BitmapDrawable){
				setMarkerImage((BitmapDrawable)ci.surface);
			}
		}
		TouchGuard.repaint();
    }
	
}
