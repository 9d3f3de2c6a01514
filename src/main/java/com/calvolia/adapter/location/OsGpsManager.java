package com.calvolia.adapter.location;

import android.content.Context;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.calvolia.adapter.MscLogger;
import com.calvolia.util.GestureDispatcher;
import com.calvolia.util.Task;

/**
 * Fallback that reads the OS GPS provider and copies each fix into gpsManager.location, then
 * publishes it.
 */
public class OsGpsManager implements Task
{
	private Context context;
	private LocationManager locationManager;
	public Location location = null;
	private LocationListener osListener = null;
	private Object lock;
	private boolean locationReceived;
	private static long lastUpdateTime;
	//每5分钟轮训一次
	public static int intervalSeconds = 300;
	public GpsManager gpsManager;

	public OsGpsManager(Context context, GpsManager gpsManager)
	{
		this.context = context;
		this.lock = new Object();
		this.gpsManager = gpsManager;
		if (locationManager == null)
		{
			locationManager = (LocationManager) this.context.getSystemService(Context.LOCATION_SERVICE);
		}
		// Seeds with the last known GPS fix, possibly null, so a location exists before the first
		// update arrives.
		location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);

		setupLocationManager();
	}

	private void setupLocationManager()
	{
		locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		Criteria criteria = new Criteria();
		criteria.setAccuracy(Criteria.ACCURACY_FINE);
		criteria.setAltitudeRequired(false);
		criteria.setBearingRequired(false);
		criteria.setCostAllowed(true);
		criteria.setPowerRequirement(Criteria.POWER_LOW);
		location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
		startUpdates();
	}

	public void startUpdates()
	{
		// Baidu updates stop first so only one source feeds gpsManager. This requires the
		// GpsManager singleton to exist.
		GpsManager.stopBaiduUpdates();
		if (osListener == null)
		{
			osListener = new LocationListener()
			{
				@Override
				public void onStatusChanged(String provider, int status, Bundle extras)
				{
					MscLogger.logMessage("onLocationChanged: onStatusChanged !!");
				}

				@Override
				public void onProviderEnabled(String provider)
				{
					MscLogger.logMessage("onLocationChanged: onProviderEnabled !!");
				}

				@Override
				public void onProviderDisabled(String provider)
				{
					MscLogger.logMessage("onLocationChanged: onProviderDisabled !!");
				}

				@Override
				public void onLocationChanged(Location _location)
				{
					synchronized (lock)
					{
						locationReceived = true;
						location = _location;
						if (gpsManager != null)
						{
							gpsManager.location = _location;
							gpsManager.publishLocation();
						}
						if (location != null)
						{
							MscLogger.logMessage("OSGpsManager onLocationChanged: Latitude:" + location.getLatitude() + " Longitude:"
									+ location.getLongitude());
						}
						else
						{
							MscLogger.logMessage("OSGpsManager onLocationChanged: no location Changed !");
						}
					}
				}
			};
		}
		// A minimum time and distance of 0 deliver every fix.
		locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, osListener);
		// Cleared after registering, so the timeout counts only fixes that arrive after this
		// start.
		this.locationReceived = false;
		if (this.intervalSeconds > 0)
		{
			this.lastUpdateTime = System.currentTimeMillis();
			GestureDispatcher.getInstance().register(this);
		}
	}

	public void stopUpdates()
	{
		if (locationManager != null)
		{
			if (osListener != null)
			{
				locationManager.removeUpdates(osListener);
			}
		}
	}

	public static void resetInterval()
	{
		intervalSeconds = 300;
	}

	@Override
	public void excute()
	{
		// Runs once per start, because it unregisters itself before checking for a fix.
		if (System.currentTimeMillis() - this.lastUpdateTime > intervalSeconds * 1000)
		{
			GestureDispatcher.getInstance().unregister(this);
			synchronized (lock)
			{
				// A fix arrived within the window, so nothing more is needed.
				if (this.locationReceived)
				{
					return;
				}
				if (gpsManager != null)
				{
					// In Baidu mode a null location is published; otherwise message 4 returns to
					// Baidu updates.
					if (GpsManager.isUsingBaidu())
					{
						gpsManager.location = null;
						gpsManager.publishLocation();
					}
					else
					{
						Handler handler = gpsManager.handler;
						if (handler != null)
						{
							Message msg = handler.obtainMessage();
							msg.what = 4;
							handler.sendMessage(msg);
						}
					}
				}
			}
		}
	}
}
