package com.calvolia.adapter.location;

import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;

import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.LocationListener;
import com.baidu.mapapi.MKGeneralListener;
import com.baidu.mapapi.MKLocationManager;
import com.calvolia.adapter.MscLogger;
import com.calvolia.adapter.PlatformInfo;
import com.calvolia.adapter.PlatformUtil2;
import com.calvolia.adapter.map.BaiduMapView;
import com.calvolia.adapter.map.MapSearcher;
import com.calvolia.mscapp.MscMain;
import com.calvolia.net2.Callback;
import com.calvolia.plugin.Plugin;
import com.calvolia.plugin.PluginLoader;
import com.calvolia.util.GestureDispatcher;
import com.calvolia.util.Task;

/**
 * Singleton created by the "initGPS" command. GpsHandler runs location work on the main looper by
 * message code: 1 initializes Baidu, 2 starts with a callback, 3 switches to the OS provider, 4
 * switches back to Baidu.
 */
public class GpsManager implements Task
{
	private Context context;
	private static OsGpsManager osGps = null;

	private static BMapManager baiduMapManager = null;

	private static GpsManager instance = null;

	private static MKLocationManager baiduLocationManager = null;

	private static LocationManager locationManager = null;
	
	public GpsHandler handler = null;

	public Location location = null;
	public static boolean hasLocation = false;

	public static boolean gpsStarted = false;
	
	public static MapSearcher locationRecorder = null;

	private LocationListener baiduListener = null;

	private Callback callback = null;

	Object waitLock;

	private static long lastUpdateTime;
	private boolean locationUpdated;
	private static String address = null;
	private static boolean useBaidu = true;
	/**
	 * Seconds without a Baidu fix before excute acts; 60 means 60000 ms. A value of 0 or less
	 * skips the timeout task entirely.
	 */
	public static int intervalSeconds = 60;

	private GpsManager(Context context)
	{
		this.context = context;
		this.waitLock = new Object();
		// syncLock is static and is created here. The listener and excute both synchronize on it,
		// so it must exist before any update arrives.
		syncLock = new Object();
		if (locationManager == null)
		{
			locationManager = (LocationManager) this.context.getSystemService(Context.LOCATION_SERVICE);
		}

		if (handler == null)
		{
			// A new instance never has a handler, so this always runs. The main looper makes every
			// message run on the UI thread.
			Looper mainLooper = Looper.getMainLooper();
			handler = new GpsHandler(mainLooper);
		}
	}

	private Callback resultCallback = null;

	private static boolean locating = false;

	public static String getAddressOrEmpty()
	{
		return getAddress()==null?"":getAddress();
	}

	private void updateLocation(Location loc)
	{
		// Reverse geocoding happens only between "getLocBgn" and "getLocEnd". The first call also
		// initializes the map view and creates the recorder.
		if (loc != null && locating)
		{
			if (locationRecorder == null)
			{
				BaiduMapView.init();
				locationRecorder = new MapSearcher();
				locationRecorder.reverseGeocode(loc);
			}
			else
			{
				locationRecorder.reverseGeocode(loc);
			}
		}
	}

	private void initBaiduGps()
	{
		try
		{
			initBaiduMap();
			baiduLocationManager = baiduMapManager.getLocationManager();
			setupLocationListener();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		String tt = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ALLOW_MOCK_LOCATION);
		MscLogger.log("gpsState", tt);
	}

	private void initBaiduMap()
	{
		if (baiduMapManager == null)
		{
			// Reuses the manager the map view already created, so a second BMapManager is not
			// initialized with the app key.
			BMapManager sharedMapManager = BaiduMapView.sharedMapManager;
			if (sharedMapManager == null)
			{
				baiduMapManager = new BMapManager(context);
				baiduMapManager.init(PlatformUtil2.appSecret, new MKGeneralListener()
				{
					@Override
					public void onGetPermissionState(int iError)
					{
						MscLogger.logMessage("GPSManager:授权错误！！请检查KEY");
					}

					@Override
					public void onGetNetworkState(int iError)
					{
						MscLogger.logMessage("GPSManager:网络错误！！请检查网络连接");
					}
				});
			}
			else
			{
				baiduMapManager = sharedMapManager;
			}
		}
	}

	private void setupLocationListener()
	{
		// The listener is built only when the singleton exists and has none yet; otherwise
		// baiduListener stays as it was.
		if (instance != null)
		{
			if (instance.baiduListener == null)
			{
				baiduListener = new LocationListener()
				{
					@Override
					public void onLocationChanged(Location location)
					{
						// This is the same lock excute holds, so the timeout check sees
						// locationUpdated consistently.
						synchronized (syncLock)
						{
							locationUpdated = true;
							if (instance != null)
							{
								instance.location = location;
								instance.publishLocation();
							}
							if (location != null)
							{
								MscLogger.logMessage("BaiduGpsManager onLocationChanged: Latitude:" + location.getLatitude() + " Longitude:"
										+ location.getLongitude());
							}
							else
							{
								MscLogger.logMessage("BaiduGpsManager onLocationChanged: no location Changed !");
							}
						}
					}
				};
			}
		}
		if (baiduMapManager != null)
		{
			if (baiduMapManager.getLocationManager() != null)
			{
				Plugin plugin = (Plugin) PluginLoader.newInstance2("com.calvolia.adapter.dhs.IMPlugin.IMManager");
				MscLogger.log("MSCPlugin", "getPLuginEnd");
				// The last known Baidu location is published at once only when the IM plugin class
				// cannot be instantiated.
				if (plugin == null)
				{
					try
					{
						Location location = baiduMapManager.getLocationManager().getLocationInfo();
						if (location != null && instance != null)
						{
							instance.location = location;
							instance.publishLocation();
						}
					}
					catch (Exception e)
					{
						e.printStackTrace();
						MscLogger.logMessage("setCurLocationAndSearchAddr exception :" + e.getMessage());
					}
				}
			}
		}
	}

	public void startUpdates()
	{
		if (useBaidu)
		{
			startBaiduUpdates();
		}
		else
		{
			startOsUpdates();
		}
	}

	/**
	 * Must only be called after initGPS has created instance.
	 */
	public static void stopBaiduUpdates()
	{
		if (instance.baiduListener != null)
			baiduLocationManager.removeUpdates(instance.baiduListener);
	}

	public void publishLocation()
	{
		updateLocation(location);
		if (callback != null)
			callback.call(null);
	}

	private String startGps(Callback cb)
	{
		String returnResult = "0";
		try
		{
			// 判断gps是否打开
			if (!isGpsEnabled())
				openLocationSettings();
			MscLogger.logMessage("startGPS");
			// The callback first receives "0" or "-1". publishLocation then calls it again with
			// null whenever a location is already known.
			callback = cb;
			startUpdates();
			if (callback != null)
			{
				// 异常情况
				if (!isGpsAllowed() && !isGpsEnabled())
				{
					returnResult = "-1";
					callback.call(returnResult);
				}
				else
				{
					returnResult = "0";
					callback.call(returnResult);
				}
			}
			// Releases the thread blocked in handleCommand("start").
			signal();
			if (location != null)
			{
				publishLocation();
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
			MscLogger.logMessage("startGPS exception :" + e.getMessage());
			return "-1";
		}
		// "-1" only when GPS is neither listed as allowed in secure settings nor reported enabled.
		return isGpsAllowed() || isGpsEnabled() ? "0" : "-1";
	}

	private void startBaiduUpdates()
	{
		if (osGps != null)
			osGps.stopUpdates();
		if (baiduListener == null)
		{
			setupLocationListener();
		}
		// Removing before re-requesting keeps the listener from being registered twice. The map
		// manager is stopped and restarted around the request.
		baiduMapManager.getLocationManager().removeUpdates(baiduListener);

		baiduMapManager.stop();
		baiduMapManager.getLocationManager().requestLocationUpdates(baiduListener);
		baiduMapManager.start();
		// Cleared before arming the timeout, so excute only counts fixes that arrive after this
		// start.
		this.locationUpdated = false;
		if (this.intervalSeconds > 0)
		{
			this.lastUpdateTime = System.currentTimeMillis();
			GestureDispatcher.getInstance().register(this);
		}
	}

	private void startOsUpdates()
	{
		if (osGps == null)
		{
			// The OsGpsManager constructor already starts updates, so startUpdates is called only
			// on an existing one.
			osGps = new OsGpsManager(this.context, instance);
		}
		else
		{
			osGps.startUpdates();
		}
	}

	private String getLongitudeText()
	{
		return location != null ? String.valueOf(location.getLongitude()) : null;
	}

	private String getLatitudeText()
	{
		return location != null ? String.valueOf(location.getLatitude()) : null;
	}

	private String getAltitudeText()
	{
		return location != null && location.hasAltitude() ? String.valueOf(location.getAltitude()) : null;
	}

	private String getSpeedText()
	{
		return location != null && location.hasSpeed() ? String.valueOf(location.getSpeed()) : null;
	}

	private String getHorizontalAccuracyText()
	{
		return location != null && location.hasAccuracy() ? String.valueOf(location.getAccuracy()) : null;
	}

	private String getVerticalAccuracyText()
	{
		return location != null && location.hasAccuracy() ? String.valueOf(location.getAccuracy()) : null;
	}

	public static boolean isGpsEnabled()
	{
		boolean enable = false;
		// Returns false until initGPS has obtained the Baidu location manager, even if the
		// provider is on. Any exception, such as a missing permission, also gives false.
		if (baiduLocationManager != null)
		{
			try
			{
				enable = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
			}
			catch (Exception ex)
			{
				ex.printStackTrace();
				MscLogger.log("BaiduGpsManager", "maybe no ACCESS_FINE_LOCATION permission");
			}
		}
		return enable;
	}

	private boolean isGpsEnabledQuiet()
	{
		boolean enable = false;
		if (baiduLocationManager != null)
		{
			try
			{
				enable = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
			}
			catch (Exception ex)
			{
				ex.printStackTrace();
			}
		}
		return enable;
	}

	/**
	 * A null or empty command returns null. Every command except "initGPS" needs the singleton.
	 * "online" and "isopened" answer only once the Baidu manager exists; otherwise they fall
	 * through and return null. A non-null cb replaces the stored callback last, even after "stop"
	 * clears it.
	 */
	public static Object handleCommand(final Callback cb, String command)
	{
		String rValue = null;
		if (command == null || command.equals(""))
		{
			return rValue;
		}
		if (command.equals("initGPS"))
		{
			if (instance == null)
			{
				instance = new GpsManager(PlatformInfo.applicationInstance);
			}
			instance.handler.removeMessages(0);
			// Initialization runs later on the main thread; this call does not wait for it.
			Message msg = instance.handler.obtainMessage(1, 1, 1, "initGPS");
			instance.handler.sendMessage(msg);
		}
		if(instance == null)
		{
			return rValue;
		}
		if (command.equals("online"))
		{
			if (baiduLocationManager != null)
			{
				return String.valueOf(isGpsEnabled());
			}
		}
		else if (command.equals("isopened"))
		{
			if (baiduLocationManager != null)
			{
				return String.valueOf(instance.isGpsEnabledQuiet());
			}
		}
		if (command.equals("start"))
		{
			try
			{
				// 判断GPS模块是否打开
				Message msg = new Message();
				msg.what = 2;
				msg.obj = cb;
				// Blocks until startGps calls signal(). It must not run on the main looper thread,
				// or it would block the handler it is waiting on. The lock is held from the send,
				// so the signal can't come before the wait.
				synchronized (instance.waitLock)
				{
					instance.handler.sendMessage(msg);
					instance.waitForSignal();
				}
				gpsStarted = true;
			}
			catch (Exception e)
			{
				cb.call("-1");
				e.printStackTrace();
			}
		}
		if (command.equals("stop"))
		{
			// 判断GPS模块是否关闭
			try
			{
				// Sends the same settings broadcast that startGps uses, but only while GPS reports
				// enabled.
				if (isGpsEnabled())
				{
					openLocationSettings();
				}
				stopBaiduUpdates();
				gpsStarted = false;

			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			instance.callback = null;
		}
		else if (command.equals("longitude"))
		{
			rValue = instance.getLongitudeText();
		}
		else if (command.equals("latitude"))
		{
			rValue = instance.getLatitudeText();
		}
		else if (command.equals("altitudes"))
		{
			rValue = instance.getAltitudeText();
		}
		else if (command.equals("speed"))
		{
			rValue = instance.getSpeedText();
		}
		else if (command.equals("horinontalAccuracy"))
		{
			rValue = instance.getHorizontalAccuracyText();
		}
		else if (command.equals("verticalAccuracy"))
		{
			rValue = instance.getVerticalAccuracyText();
		}
		else if (command.equals("enable"))
		{
			return isGpsAllowed() ? "0" : "-1";
		}
		else if (command.equals("getLocBgn"))
		{
			locating = true;
		}
		else if (command.equals("getLocEnd"))
		{
			locating = false;
		}
		if (cb != null)
		{
			instance.callback = cb;
		}
		return rValue;
	}

	public static void setResultCallback(Callback cb)
	{
		instance.resultCallback = cb;
	}

	public void signal()
	{
		synchronized (waitLock)
		{
			waitLock.notify();
		}
	}

	private void waitForSignal()
	{
		synchronized (waitLock)
		{
			try
			{
				waitLock.wait();
			}
			catch (InterruptedException e)
			{
				e.printStackTrace();
			}
		}
	}

	public static void openLocationSettings()
	{
		Intent intent = new Intent();
		intent.setClassName("com.android.settings", "com.android.settings.widget.SettingsAppWidgetProvider");
		intent.addCategory(Intent.CATEGORY_ALTERNATIVE);
		intent.setData(Uri.parse("custom:3"));
		try
		{
			PendingIntent with = PendingIntent.getBroadcast(PlatformUtil2.context, 0, intent, PendingIntent.FLAG_IMMUTABLE);
			with.send();
		}
		catch (PendingIntent.CanceledException e)
		{
			e.printStackTrace();
		}
	}

	public static Boolean isGpsAllowed()
	{
		// True only if LOCATION_PROVIDERS_ALLOWED contains "gps" and LocationManager also reports
		// the GPS provider enabled. Permission errors give false.
		Boolean result = false;
		ContentResolver mResolver = PlatformUtil2.context.getContentResolver();
		String gpsState = android.provider.Settings.Secure.getString(mResolver, android.provider.Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
		if (gpsState != null)
		{
			result = gpsState.toLowerCase().contains("gps");
			if (result)
			{
				if (locationManager == null)
				{
					locationManager = (LocationManager) MscMain.getActivity().getSystemService(Context.LOCATION_SERVICE);
				}
				try
				{
					result = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
				}
				catch (Exception ex)
				{
					ex.printStackTrace();
					MscLogger.log("BaiduGpsManager", "maybe no ACCESS_FINE_LOCATION permission");
					result = false;
				}
			}
		}
		return result;
	}

	private static Object syncLock;

	public static boolean isUsingBaidu()
	{
		return useBaidu;
	}

	public static void setUseBaidu(boolean value)
	{
		useBaidu = value;
	}

	public static void reset()
	{
		useBaidu = true;
		intervalSeconds = 60;
	}

	@Override
	public void excute()
	{
		// With 60 s, this fires on the first excute more than 60000 ms after start. It unregisters
		// itself, so it acts once per start.
		if (System.currentTimeMillis() - this.lastUpdateTime > intervalSeconds * 1000)
		{
			GestureDispatcher.getInstance().unregister(this);
			synchronized (syncLock)
			{
				if (!this.locationUpdated)
				{
					// In Baidu mode with no fix yet, message 3 switches to the OS provider;
					// otherwise a null location is published.
					if (useBaidu)
					{
						if (handler != null)
						{
							Message msg = handler.obtainMessage();
							msg.what = 3;
							handler.sendMessage(msg);
						}
					}
					else if (instance != null)
					{
						instance.location = null;
						instance.publishLocation();
					}
				}
			}
		}
	}

	public static String getAddress()
	{
		return GpsManager.address;
	}

	public static void setAddress(String value)
	{
		// The callback runs before the field is stored, so getAddress inside the callback still
		// returns the previous value. Requires instance to exist.
		if (instance.resultCallback != null)
		{
			instance.resultCallback.call(value);
		}
		GpsManager.address = value;
	}

	class GpsHandler extends Handler
	{

		GpsHandler(Looper looper)
		{
			super(looper);
		}

		@Override
		public void handleMessage(Message msg)
		{
			if (msg.what == 1)
			{
				if (instance != null)
				{
					instance.initBaiduGps();
				}
				MscLogger.logMessage("initGPS end");
			}
			else if (msg.what == 2)
			{
				com.calvolia.net2.Callback cb = (com.calvolia.net2.Callback) msg.obj;
				instance.startGps(cb);
			}
			else if (msg.what == 3)
			{
				startOsUpdates();
			}
			else if (msg.what == 4)
			{
				startBaiduUpdates();
			}
		}
	}

}
