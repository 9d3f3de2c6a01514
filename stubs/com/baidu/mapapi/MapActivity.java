// Stand-in for com.baidu.mapapi.MapActivity of the legacy Baidu Map SDK (a vendor download served
// by no registry): the activity base class that hosts map views. Here it is a plain Activity;
// isRouteDisplayed is the one hook the SDK asks its subclasses for.
package com.baidu.mapapi;

import android.app.Activity;

public abstract class MapActivity extends Activity {
	protected abstract boolean isRouteDisplayed();
}
