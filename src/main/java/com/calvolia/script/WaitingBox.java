/*
 * Gives scripts a wait dialog: show builds a MessageBox whose style depends on type, and
 * evalNative lets a script read or change the caption, read or set the oncancel handler, and close
 * the box. With "block" only an alert is shown. Any other type adds a button whose click hides and
 * disposes the box, clears dialog and calls onClose.
 */
package com.calvolia.script;

import com.calvolia.lcdui.ClickListener;
import com.calvolia.lcdui.Component;
import com.calvolia.lcdui.MessageBox;
import com.calvolia.lcdui.UiManager;
import com.calvolia.util.StringUtils;
import com.google.a.b.b_2;
import com.google.a.b.f;
import com.google.a.b.g;

class WaitingBox extends g {

	protected MessageBox dialog;

	protected String message;

	protected f onClose;

	/**
	 * Passed as the first two arguments when onClose is called.
	 */
	protected g parent;

	public WaitingBox(g parent) {
		super(PROTOTYPE);

		this.parent = parent;
	}

	public static final g PROTOTYPE = new g(g.OBJECT_PROTOTYPE)
			.addNative("oncancel", 50003, -1)
			.addNative("caption", 50001, -1)
			.addNative("close", 50005, 0);

	@Override
	public void evalNative(int id, b_2 retVal, int offset, int length) {

		switch (id) {

		case 50001:
			retVal.a(offset, message);
			break;

		// Not registered by name; it updates the stored message and, if a dialog exists, its
		// prompt text.
		case 50002:
			message = (String) retVal.f(offset);
			if (dialog != null)
				dialog.showPrompt(message);
			break;

		case 50003:
			retVal.a(offset, onClose);
			break;

		case 50004:
			onClose = (f) retVal.e(offset);
			break;

		// Only hides the box; dialog keeps its reference, so a later caption change still reaches
		// it.
		case 50005:
			if (dialog != null)
				dialog.hide();
			break;

		default:
			super.evalNative(id, retVal, offset, length);
			break;
		}

	}

	void show(String msg, String type) {

		this.message = msg;

		// A null message is shown as an empty string.
		if (message == null)
			message = "";

		if (StringUtils.isEqual("block", type)) {
			// No click listener is attached here, so this code never calls onClose for a "block"
			// box.
			dialog = new MessageBox(1);
			dialog.showAlert(message);
		} else {

			// 显示提示框
			dialog = new MessageBox(1);
			dialog.addSecondButtonListener(new ClickListener() {
				@Override
				public void componentClick(Component comp, int x, int y,
						int count) {
					dialog.hide();
					dialog.dispose();
					// Once dialog is cleared, later caption and close calls skip the box.
					dialog = null;

					try {

						if (onClose != null) {

							b_2 args = new b_2();
							args.a(0, parent);
							args.a(1, parent);
							args.a(2, onClose);
							// Exceptions thrown by the handler are printed and do not leave the
							// click listener.
							onClose.a(args, 1, 0);
						}

					} catch (Exception e) {
						e.printStackTrace();
					}

				}
			});

			UiManager.showDialogButtons(dialog, null, message, null,
					1, (byte) 6,
					true, false, null);
		}

	}

	public String toString() {
		return "[object WaitingBox]";
	}

}
