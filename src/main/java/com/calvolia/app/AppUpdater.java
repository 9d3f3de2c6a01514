package com.calvolia.app;

import com.calvolia.config2.DisplayConfig;

import java.io.File;

/**
 * An update of an app fetched while it ran (script getInstallPackage): a whole package
 * "&lt;configDir&gt;&lt;appid&gt;.mscp" or an incremental one "&lt;configDir&gt;&lt;appid&gt;.mscu". It is put in at
 * the app's next start and then deleted.
 */
public class AppUpdater {

	public static String packagePath(String appId, String ext) {
		return DisplayConfig.configDir + appId + ext;
	}

	public static boolean hasUpdate(String appId) {
		return new File(packagePath(appId, ".mscp")).isFile();
	}

	public static boolean hasPatch(String appId) {
		return new File(packagePath(appId, ".mscu")).isFile();
	}

	public static void applyUpdate(String appId) {
		File full = new File(packagePath(appId, ".mscp"));
		if (full.isFile()) {
			AppManager.getInstance().installFile(null, full.getPath(), null, true);
			full.delete();
		}
		File patch = new File(packagePath(appId, ".mscu"));
		if (patch.isFile()) {
			AppManager.getInstance().installFile(null, patch.getPath(), null, true);
			patch.delete();
		}
	}
}
