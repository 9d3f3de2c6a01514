// Stand-in for io.dcloud.RInformation of the DCloud HTML5+ SDK (a vendor download, served by no
// registry): only the static resource ids this project assigns.
package io.dcloud;

public class RInformation {
	/** Indeterminate drawable the SDK shows while loading. */
	public static int DRAWBLE_PROGRESSBAR_WHITE_DCLOUD;
	/** View id of the SDK's progress bar. */
	public static int ID_PROGRESSBAR;
}
