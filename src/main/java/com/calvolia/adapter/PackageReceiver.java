/*
 * Calls a registered listener when the system broadcasts that a chosen package was installed or
 * removed. addBackListener stores the listener, the object passed back to it, a name and the event
 * kind in static fields. Only one registration is therefore active at a time, and each broadcast
 * reads the latest one.
 */
package com.calvolia.adapter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.calvolia.net2.Callback;
import com.calvolia.mscapp.MscMain;
import com.google.a.b.f;

public class PackageReceiver extends BroadcastReceiver {
	static f packageHandler;
	static Callback backListener;
	static String packageName;
	static boolean isAddedEvent;

	@Override
	public void onReceive(Context context, Intent intent) {
		// For installs, the stored name is treated as an APK path and resolved to its package
		// name; for removals it is compared directly as a package name.
		if (isAddedEvent
				&& intent.getAction().equals(Intent.ACTION_PACKAGE_ADDED)) {
			// The data string has the form "package:" followed by the package name.
			String packageAdded = intent.getDataString();
			if (backListener != null
					&& packageAdded.equals("package:" + getArchivePackage(packageName))) {
				backListener.call(packageHandler);
			}
		}
		if (isAddedEvent == false
				&& intent.getAction().equals(Intent.ACTION_PACKAGE_REMOVED)) {
			String packageRemoved = intent.getDataString();
			if (backListener != null
					&& packageRemoved.equals("package:" + packageName)) {
				backListener.call(packageHandler);
			}
		}
	}

	public static void addBackListener(Callback listener,
			f packagehandle, String packageName, boolean isAdded) {
		PackageReceiver.packageHandler = packagehandle;
		PackageReceiver.backListener = listener;
		PackageReceiver.packageName = packageName;
		PackageReceiver.isAddedEvent = isAdded;
		MscLogger.log("dev", "dev PackageReceiver addBackListener 设置完成");
	}

	/** The package name of the APK archive at the given path, or null when it cannot be parsed. */
	public static String getArchivePackage(String apkFullPath) {
		PackageInfo info = MscMain.getActivity().getPackageManager().getPackageArchiveInfo(apkFullPath, 0);
		return info != null ? info.packageName : null;
	}

	public static String getAppLabel(String apkFullPath) {
		PackageManager pm = MscMain.getActivity().getPackageManager();
		PackageInfo info = pm.getPackageArchiveInfo(apkFullPath,
				PackageManager.GET_ACTIVITIES);
		if (info != null) {
			ApplicationInfo appInfo = info.applicationInfo;
			// Pointing both source paths at the archive lets the package manager read the label
			// from the uninstalled APK.
			appInfo.sourceDir = apkFullPath;
			appInfo.publicSourceDir = apkFullPath;
			String appName = pm.getApplicationLabel(appInfo).toString();
			return appName;
		}
		return null;
	}
}
