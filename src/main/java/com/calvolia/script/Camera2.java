/*
 * Implements a script camera object. evalNative maps each registered ID to a capture, a query or a
 * setting. The per-instance settings (sizes, quality, formats, crop, once) are read later by
 * PlatformUtil2.runCapture or through the public getters. Three static tracking flags are shared
 * by every instance, and setInfo and setMarkerInfo switch them together with GpsManager commands.
 * Results return through the callback stored by ID 240004: notifyCallback calls it directly, while
 * call(param) runs ScriptBridge.invoke on a new thread. The watermark fields are filled by setters
 * and read back by getWaterMarkInfo.
 */
package com.calvolia.script;

import android.text.TextUtils;

import com.calvolia.adapter.PlatformUtil2;
import com.calvolia.adapter.location.GpsManager;
import com.calvolia.net2.Callback;
import com.calvolia.util.StringUtils;
import com.google.a.b.b_2;
import com.google.a.b.f;
import com.google.a.b.g;

import java.util.Locale;

public class Camera2 extends g implements Callback {
	
	/**
	 * These flags are static, so every Camera2 instance and every caller of the static accessors
	 * sees the same tracking state.
	 */
	private static boolean gpsTracking = false;
	private static boolean bgTracking = false;
	private static boolean locationTracking = false;

	public static boolean isBgTracking() {
		return bgTracking;
	}

	public static void setBgTracking(boolean bgTracking) {
		Camera2.bgTracking = bgTracking;
	}

	public static boolean isLocationTracking() {
		return locationTracking;
	}

	public static void setLocationTracking(boolean locationTracking) {
		Camera2.locationTracking = locationTracking;
	}

	public static boolean isGpsTracking() {
		return gpsTracking;
	}

	public static void setGpsTracking(boolean gpsTracking) {
		Camera2.gpsTracking = gpsTracking;
	}

	public static final g prototype;

	private f callback = null;
	private Object callbackThis = null;

	/**
	 * Holds a whole number from 1 to 100 as text. It is reset to "100" whenever setQuality fails.
	 */
	private String quality = "100";
	/**
	 * When true and photograph receives "true", runCommand is used instead of runCapture. It is
	 * also passed to every runCapture call.
	 */
	private boolean once = true;
	private boolean locationInfo = false;

	private boolean autoCropEnabled = false;
	
	private boolean markerGpsEnabled = false;
	private boolean markerBgEnabled = false;
	private boolean markerLocationEnabled = false;
	
	private int cropWidth;
	private int cropHeight;
	private int maxPhotos = 10;

	private boolean infoFlag = false;
	/**
	 * Holds a size only if it exactly matched an entry of getCameraSizes. Otherwise it is null,
	 * and null is what runCapture receives.
	 */
	private String selectedSize = null;
	private String videoSize = null;
	private String photoMode = "M";
	/**
	 * Tells runCapture which setting applies. It is "photoQuality" after the mode is set (240006)
	 * and "photoSize" after a size matches (240008).
	 */
	private String photoParam = "photoQuality";
	private String photoFormat = "jpg";
	private String videoFormat = "mp4";
	private String videoExtra = null;
	private String time;
	private String position;
	private String longitude;
	private String latitude;
	/**
	 * Limited to 0 through 5 by case 2400027. Out-of-range values leave the old value in place.
	 */
	private int cameraQuality;
	GpsManager gpsManager = null;
	

	static {
		prototype = new g(OBJECT_PROTOTYPE)
				.addNative("photograph", 240001, 0)
				.addNative("captureImage", 240001, 0).addNative("videoCapture", 240002, 0)
				.addNative("startVideoCapture", 240002, 0).addNative("onPhotographEnd", 240003, -1)
				.addNative("photoQuality", 240005, -1)// getter and setter
				.addNative("enumSupportedSize", 240007, 0).addNative("setPhotoSize", 240008, 1)
				.addNative("setCameraSize", 240009, 1).addNative("setQuality", 2400010, 1)
				.addNative("setVideoFormat", 240011, 1).addNative("setPhotoFormat", 240012, 1)
				.addNative("getCameras", 240000, 0)
				.addNative("setInfo", 2400013, 2)
				.addNative("clipImage", 2400014, 1)
				.addNative("selectPhoto", 2400015, 0)
				.addNative("getWaterMarkInfo", 2400017, 0).addNative("bOnce", 2400018, -1)
				.addNative("autoCrop", 2400020, -1)
				.addNative("cropWidth", 2400022, -1).addNative("cropHeight", 2400024, -1)
				.addNative("cameraQuality", 2400026,-1)
				.addNative("setMarkerInfo", 2400028,3);
	}

	public Camera2() {
		super(prototype);
	}

	@Override
	public void evalNative(int methodID, b_2 arg, int start, int param_num) {
		switch (methodID) {
		case 240000:// getCameras
			break;
		case 240001:// photograph
		{
			int ret = 0;
			String value = arg.f(start + 2).toLowerCase(Locale.getDefault());
			// With "true" (in any case) and once set, the result is 0, or -1 if runCommand fails.
			// Any other value, or once being false, goes to runCapture, whose result is parsed as
			// an int: "3" gives 3, and non-numeric text gives -1.
			if (!TextUtils.isEmpty(value) && value.equals("true") && once) {
				if (!(PlatformUtil2.runCommand(this, "photograph")))
					ret = -1;
			} else {
				try {
					ret = Integer.parseInt(String.valueOf(PlatformUtil2.runCapture(this, "photograph",
							new String[] { selectedSize, photoMode, photoParam, quality }, once)));
				} catch (NumberFormatException e) {
					e.printStackTrace();
					ret = -1;
				}
			}
			arg.a(start, ret);

			break;
		}
		case 240002:// startVideoCapture
		{
			// Starts at -1, so any exception from runCapture or from parsing leaves -1 as the
			// result.
			int ret = -1;
			try {
				ret = Integer.parseInt(String.valueOf(PlatformUtil2.runCapture(this, "videoCapture",new String[]{videoSize,videoFormat,videoExtra,String.valueOf(cameraQuality)}, once)));
			} catch (Exception e) {
				e.printStackTrace();
			}
			arg.a(start, ret);

			break;
		}
		case 240003:// photoEnd
		{
			arg.a(start, callback);
			break;
		}
		case 240004:// add callback to my javascript
		{
			// Id 240004 is not in the prototype; it sets the callback and callbackThis used by
			// notifyCallback and call.
			callbackThis = ScriptBridge.processor.processSrc((byte) 42, null, null, this,
					null);
			callback = (f) arg.e(start);
			break;
		}
		case 240005:// get photoquality
		{
			arg.a(start, this.photoMode);
			break;
		}
		case 240006:// set photoquality
		{
			this.photoMode = arg.f(start);
			this.photoParam = "photoQuality";
			break;
		}
		case 240007: // get photo size
		{
			// 0 lists camera sizes and 1 lists video sizes. Any other number returns null.
			double count = arg.d(start + 2);
			// 0.CAMERA 1.VIDEO
			if (count == 0) {
				b_2 result = null;
				String[] params = (String[]) PlatformUtil2.getCameraSizes();
				// A null list from the platform yields a null result, not an empty one.
				if (params != null) {
					result = new b_2();
					for (int i = 0; i < params.length; i++) {
						result.a(result.a(), params[i]);
					}
				}
				arg.a(start, result);
			} else if (count == 1) {
				b_2 result = null;
				String[] params = (String[]) PlatformUtil2
						.getVideoSizes();
				if (params != null) {
					result = new b_2();
					for (int i = 0; i < params.length; i++) {
						result.a(result.a(), params[i]);
					}
				}
				arg.a(start, result);
			} else
				arg.a(start, null);
			break;
		}
		case 240008: // set photo size
		{
			boolean ret = false;
			selectedSize = arg.f(start + 2);
			// A size must contain "*" and exactly match a listed camera size. For example,
			// "640*480" passes only if it is listed; otherwise selectedSize returns to null and
			// false is returned.
			if (selectedSize.indexOf("*") != -1) {
				String[] params = (String[]) PlatformUtil2.getCameraSizes();
				for (int i = 0; params != null && i < params.length; i++) {
					if (selectedSize.equals(params[i])) {
						photoParam = "photoSize";
						ret = true;
						break;
					}
				}
				if (!ret)
					selectedSize = null;
			} else {
				selectedSize = null;
			}
			arg.a(start, ret);
			break;
		}
		case 240009: // set camera size(videoSize)
		{
			boolean ret = false;
			// If video sizes are unsupported, videoSize keeps its old value and false is returned.
			if (PlatformUtil2.isVideoSizeSupported()) {
				videoSize = arg.f(start + 2);
				// Both halves around the first "*" must pass isValidSize. For "1280*720" that
				// means "1280" and "720". Any failure clears videoSize.
				int posi = videoSize.indexOf("*");
				if (posi != -1) {
					if (PlatformUtil2.isValidSize(videoSize.substring(0, posi))){
						if(PlatformUtil2.isValidSize(videoSize.substring(posi + 1)))
							ret = true;
						else
							videoSize = null;
					}
					else
						videoSize =  null;
				} else {
					videoSize =  null;
				}
			}
			arg.a(start, ret);
			break;
		}
		case 2400010: // set quality
		{
			boolean ret = false;
			if (PlatformUtil2.isQualitySupported()) {
				String para = arg.e(start + 2).toString();
				try {
					if (StringUtils.isNumeric(para)) {
						// Numeric text is clamped to 1..100: "150" becomes "100" and "0" becomes
						// "1".
						int paravalue = Double.valueOf(para).intValue();
						if (paravalue < 1)
							paravalue = 1;
						else if (paravalue > 100)
							paravalue = 100;
						quality = "" + paravalue;
						ret = true;
					} else
						ret = false;
				} catch (NumberFormatException e) {
				}
			}

			// Any failure, including unsupported quality, restores the default "100".
			if (!ret)
				quality = "100";
			arg.a(start, ret);
			break;
		}
		case 240011: // set video format
		{
			boolean ret = false;
			String para = arg.f(start + 2).toLowerCase(Locale.getDefault());
			if (para != null) {
				// Only "3gp" or "mp4" are accepted, in any case. Other values keep the current
				// format and return false.
				if (para.equals("3gp") || para.equals("mp4")) {
					videoFormat = para;
					ret = true;
				}
				arg.a(start, ret);
			}
			break;
		}
		case 240012: // set photo format
		{
			boolean ret = false;
			String para = arg.f(start + 2).toLowerCase(Locale.getDefault());
			if (para != null) {
				// Only "jpg" or "png" are accepted, in any case. Other values keep the current
				// format and return false.
				if (para.equals("jpg") || para.equals("png")) {
					photoFormat = para;
					ret = true;
				}
				arg.a(start, ret);
			}
			break;
		}
		case 2400013:// setInfo
		{
			locationInfo = arg.a(start + 2);
			infoFlag = arg.a(start+3);
			// On, it sets all three tracking flags and sends getLocBgn, initGPS and start in that
			// order. Off, it clears the flags and sends stop, then getLocEnd.
			if(locationInfo == true){
				setGpsTracking(true);
				setBgTracking(true);
				setLocationTracking(true);
				GpsManager.handleCommand(null, "getLocBgn");
				GpsManager.handleCommand(null, "initGPS");
				GpsManager.handleCommand(null, "start");
			}else{
				setGpsTracking(false);
				setBgTracking(false);
				setLocationTracking(false);
				GpsManager.handleCommand(null, "stop");
				GpsManager.handleCommand(null, "getLocEnd");
			}
			break;
		}
		case 2400014:// clipImage
		{
			boolean ret = false;
			String path = null;
			path = arg.f(start + 2);
			if (!StringUtils.isEmpty(path))
				ret = PlatformUtil2.clipImage(this, path);
			arg.a(start, ret);
			break;
		}
		case 2400015:// selectPhoto
		{
			PlatformUtil2.selectPhoto(this);
			break;
		}
		case 2400017:// returnInfo
		{
			b_2 result = new b_2();
			result.addVar("time", time);
			result.addVar("position", position);
			result.addVar("longitude", longitude);
			result.addVar("latitude", latitude);
			arg.a(start, result);
			break;
		}
		case 2400018:// bOnce
		{
			arg.a(start, once);
			break;
		}
		// Assigns the value that bOnce (2400018) reads. Only 2400018 is registered in the
		// prototype.
		case 2400019:// bOnce
		{
			once = arg.a(start);
			break;
		}
		case 2400020:// crop photo control
		{
			arg.a(start, autoCropEnabled);
			break;
		}
		case 2400021:// crop photo control
		{
			autoCropEnabled = arg.a(start);
			break;
		}
		case 2400022:// crop width
		{
			arg.a(start, cropWidth);
			break;
		}
		case 2400023:// crop width
		{
			cropWidth = arg.b(start);
			break;
		}
		case 2400024:// crop height
		{
			arg.a(start, cropHeight);
			break;
		}
		case 2400025:// crop height
		{
			cropHeight = arg.b(start);
			break;
		}
		case 2400026:// get camera quality
		{
			arg.a(start, cameraQuality);
			break;
		}
		case 2400027:// set camera quality
		{
			int paravalue = arg.b(start);
			if(paravalue >= 0 && paravalue <= 5){
				cameraQuality = paravalue;
			}
			break;
		}
		case 2400028:// setMarkerInfo
		{
			// The three flags come from arguments start + 2 through start + 4, in the order GPS,
			// background, location.
			markerGpsEnabled = arg.a(start + 2);
			markerBgEnabled = arg.a(start + 3);
			markerLocationEnabled = arg.a(start + 4);
			if (markerGpsEnabled == true) {
				setGpsTracking(true);
			} else {
				setGpsTracking(false);
			}
			// The background flag starts or stops GpsManager on its own, independent of the GPS
			// flag.
			if(markerBgEnabled == true)
			{
				setBgTracking(true);
				GpsManager.handleCommand(null, "getLocBgn");
				GpsManager.handleCommand(null, "initGPS");
				GpsManager.handleCommand(null, "start");
			}
			else{
				GpsManager.handleCommand(null, "stop");
				GpsManager.handleCommand(null, "getLocEnd");
				setBgTracking(false);
			}
			if(markerLocationEnabled == true)
			{
				// GpsManager is started here only if the background branch above has not already
				// started it.
				if(markerBgEnabled == false){
					GpsManager.handleCommand(null, "getLocBgn");
					GpsManager.handleCommand(null, "initGPS");
					GpsManager.handleCommand(null, "start");
				}
				setLocationTracking(true);
				infoFlag = true;
			}
			else{
				// When off, stop and getLocEnd are sent whatever the background setting is.
				// infoFlag follows the location marker.
				infoFlag = false;
				GpsManager.handleCommand(null, "stop");
				GpsManager.handleCommand(null, "getLocEnd");
				setLocationTracking(false);
			}
			break;
		}
			
		default:
			super.evalNative(methodID, arg, start, param_num);
		}
	}

	public void notifyCallback(Object decode) {

		// Does nothing until ID 240004 has stored a callback.
		if (callback != null) {
			b_2 result = new b_2();
			result.a(0, callbackThis);
			result.a(1, callbackThis);
			result.a(2, callback);
			result.a(3, decode);
			callback.a(result, 1, 1);
		}

	}

	@Override
	public Object call(final Object param) {
		// invoke runs on a new thread, so call returns before the script callback runs.
		new Thread() {
			@Override
			public void run() {
				ScriptBridge.invoke(callbackThis, Camera2.this, 8, param);
			}
		}.start();
		return null;
	}
	
	public String getPhotoFormat()
	{
		return photoFormat;
	}

	public String getQuality() {
		return quality;
	}

	public boolean isOnce() {
		return once;
	}

	public boolean isLocationInfo() {
		return locationInfo;
	}

	public boolean isAutoCropEnabled() {
		return autoCropEnabled;
	}

	public int getCropWidth() {
		return cropWidth;
	}

	public int getCropHeight() {
		return cropHeight;
	}

	/**
	 * Fixed at 10, since no script ID changes maxPhotos.
	 */
	public int getMaxPhotos() {
		return maxPhotos;
	}

	public boolean isInfoFlag() {
		return infoFlag;
	}

	public String getSelectedSize() {
		return selectedSize;
	}

	public String getVideoFormat() {
		return videoFormat;
	}

	@Override
	public String toString() {
		return "[object Camera]";
	}


	/**
	 * These setters fill the values getWaterMarkInfo (2400017) returns. Any value not set stays
	 * null.
	 */
	public void setTime(String time) {
		this.time = time;
	}

	public void setPosition(String position) {
		this.position = position;
	}

	public void setLongitude(String longitude) {
		this.longitude = longitude;
	}

	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}
	
}
