package com.calvolia.util;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Installed-package checks.
 */
public class PackageUtils {

	/** Whether the package named packageName is installed on the device. */
	public static boolean isAppInstalled(Context context, String packageName) {
		try {
			context.getPackageManager().getPackageInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}
}
