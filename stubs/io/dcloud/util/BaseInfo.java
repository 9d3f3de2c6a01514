// Stand-in for the DCloud HTML5+ SDK (a vendor download served by no registry; its real code is
// not reproduced here), a plain runtime over Android's WebView.
package io.dcloud.util;

/** Paths of the runtime. */
public class BaseInfo {
	/** Folder of the web apps' files. */
	public static String sBaseFsAppsPath = "apps/";
}
