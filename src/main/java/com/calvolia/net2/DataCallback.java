/*
 * Receives the data a request produced, together with its request code.
 */
package com.calvolia.net2;

import com.calvolia.request.HttpRequest2;

public interface DataCallback {

	public void onDataReceived(HttpRequest2 request, int reqCode, Object data);
}
