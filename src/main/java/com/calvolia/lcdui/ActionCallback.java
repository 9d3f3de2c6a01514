/*
 * Bridges a network callback and a click listener: call stores the response in result and
 * dispatches this object through the handler with AppSettings.callbackEvent, while a click hides
 * the secondary panel.
 */
package com.calvolia.lcdui;

import com.calvolia.net2.Callback;
import com.calvolia.config.ResponseHandler2;
import com.calvolia.settings.AppSettings;

public class ActionCallback implements Callback, ClickListener {
	public Object result = null;
	ResponseHandler2 dispatcher;

	public ActionCallback(ResponseHandler2 dispatcher) {
		this.dispatcher = dispatcher;
	}

	public void componentClick(Component source, int x, int y, int button) {
		// Close the secondary panel.
		UiManager.getInstance().secondaryPanel.hide();
		// History is cleared only when the click came from the secondary panel's first dialog
		// button.
		if (source == UiManager.getInstance().secondaryPanel.getDialogFirst()) {
			UiManager.getInstance().clearHistory();
		}
	}

	public Object call(Object response) {
		result = response;
		dispatcher.dispatch(this, AppSettings.callbackEvent, false);
		return null;
	}

	public void release() {
		result = null;
		dispatcher = null;
	}
}
