/*
 * Logs an error and shows it in the secondary panel under the message box title after hiding the
 * primary panel; any exception while showing it is ignored.
 */
package com.calvolia.lcdui;

import com.calvolia.adapter.MscLogger;

public class ErrorDialog {

	public static void showError(String message) {
		MscLogger.log("Error:", "Error:" + message);
		try {
		UiManager.getInstance().primaryPanel.hide();
		UiManager.getInstance().secondaryPanel.refreshContent();
			UiManager.showDialogButtons(UiManager.getInstance().secondaryPanel, MessageBox.titleText, message, null, 0, (byte) 4, false, false, null);
		} catch(Exception e) {
		}
	}
}
