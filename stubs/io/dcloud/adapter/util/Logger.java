// Stand-in for the DCloud HTML5+ SDK (a vendor download served by no registry; its real code is
// not reproduced here), a plain runtime over Android's WebView.
package io.dcloud.adapter.util;

/** The runtime's log. */
public class Logger {
	public static void d(String tag, String msg) {
		android.util.Log.d(tag, msg);
	}
}
