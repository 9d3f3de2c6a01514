package com.calvolia.adapter.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.calvolia.adapter.db.RecordStore;
import com.calvolia.net.TelecomConfig;
import com.calvolia.settings.AppSettings;

/**
 * The push service: while started it keeps the app's push link (MessageNetworkHttp) to the
 * server, whose messages ApsReceiver stores and notifies. The flags come from the app config and
 * the system settings.
 */
public class MessageService extends Service {
	/** Push is enabled for the app. */
	public static boolean service = false;
	/** The service also starts with the device. */
	public static boolean boot = false;
	/** Messages are listed in one notification. */
	public static boolean notifyinlist = false;
	/** True while the service runs. */
	public static boolean startService = false;
	private static boolean onlyPol = false;
	private static boolean gatherInfo = false;
	private static String appId;
	private static MessageNetworkHttp connection;
	/** The service's application context while it runs. */
	static Context appContext;

	public static void setAppId(String id) {
		appId = id;
	}

	/** The push link of the running service, or null. */
	public static Object getNetConnection() {
		return connection;
	}

	/** The network config the push link uses for appId, or null. */
	public static TelecomConfig getNetConfig(String id) {
		MessageNetworkHttp n = connection;
		return n != null && n.mConfig != null && id != null && id.equals(n.getAppId()) ? n.mConfig : null;
	}

	/** Polls instead of holding a long link. */
	public static boolean isOnlyPol() {
		return onlyPol;
	}

	public static void setOnlyPol(boolean value) {
		onlyPol = value;
	}

	/** Reads the polling choice stored in the app's system settings (entry 9). */
	public static void initOnlyPol2Data() {
		Object record = RecordStore.openRecord("SYSSETTING_" + appId, false);
		if (record != null) {
			if (RecordStore.getRecordCount(record) >= 9) {
				onlyPol = "true".equalsIgnoreCase(RecordStore.getRecord(record, 9));
			}
			RecordStore.close(record);
		}
	}

	/** Several messages are gathered into one notification. */
	public static boolean isGatherInfo() {
		return gatherInfo;
	}

	public static void setGatherInfo(boolean value) {
		gatherInfo = value;
	}

	/** Sets the start-with-the-device flag and saves it with the system settings. */
	public static boolean setBoot2Data(boolean value, Context context) {
		boot = value;
		try {
			AppSettings.saveSysSettings(false);
			return true;
		} catch (RuntimeException e) {
			e.printStackTrace();
			return false;
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		appContext = getApplicationContext();
		if (!RecordStore.isOpen()) {
			RecordStore.openRecord(this);
		}
		if (connection == null) {
			connection = new MessageNetworkHttp();
		}
		connection.init(appId);
		connection.startThreadPool();
		connection.startServiceLongLink(appId);
		startService = true;
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		if (connection != null) {
			connection.dispose();
			connection = null;
		}
		startService = false;
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
