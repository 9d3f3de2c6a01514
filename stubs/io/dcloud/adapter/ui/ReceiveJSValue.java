// Stand-in for the DCloud HTML5+ SDK (a vendor download served by no registry; its real code is
// not reproduced here), a plain runtime over Android's WebView.
package io.dcloud.adapter.ui;

import org.json.JSONArray;

/** The answer of script run in a page. */
public class ReceiveJSValue {
	public interface ReceiveJSValueCallback {
		String callback(JSONArray result);
	}
}
