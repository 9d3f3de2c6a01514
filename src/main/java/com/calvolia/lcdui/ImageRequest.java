package com.calvolia.lcdui;

import com.calvolia.adapter.ui.GraphicsHelper;
import com.calvolia.adapter.ui.PicViewActivity;
import com.calvolia.net2.ReceiveHandler;
import com.calvolia.request.HttpRequest2;
import com.calvolia.settings.AppSettings;

import java.io.ByteArrayOutputStream;

/**
 * A picture of the picture viewer asked from the app's server: page index (1-based) of
 * PicViewActivity, as a thumbnail or at full size. The received picture goes to its page and
 * the loader goes on with the next one.
 */
public class ImageRequest extends HttpRequest2 implements ReceiveHandler {

	public int index;
	public boolean thumb;
	private ByteArrayOutputStream buffer;

	public ImageRequest() {
		super(AppSettings.extraInfo);
		listener = this;
	}

	/** Stops the request (engine command 91). */
	public void cancel() {
		UiManager.getInstance().commandHandler.processCmd(null, (byte) 91, this);
	}

	public void processReceiveCmd(String[] command, String[] params, int commandLength, int paramsLength,
			HttpRequest2 request) {
		buffer = new ByteArrayOutputStream();
	}

	public void processReceiveData(byte[] data, int length) {
		buffer.write(data, 0, length);
	}

	/**
	 * The picture arrived: data is a cached copy (a picture or its bytes), or null for the received
	 * bytes; a Throwable means the request failed and nothing is shown.
	 */
	public void processReceiveOver(Object data) {
		if (data instanceof Throwable) {
			return;
		}
		if (data == null && buffer != null) {
			data = buffer.toByteArray();
			buffer = null;
		}
		if (data instanceof byte[]) {
			byte[] b = (byte[]) data;
			data = b.length == 0 ? null : GraphicsHelper.createImage(b, 0, b.length);
		}
		if (data == null || !GraphicsHelper.isImage(data) || PicViewActivity.instance == null) {
			return;
		}
		PicViewLoader loader = PicViewLoader.getInstance();
		if (thumb) {
			PicViewActivity.slots[index - 1].thumbnail = data;
		} else {
			loader.loadImage(data, index, false);
			loader.loading = false;
		}
		loader.loadNext();
	}
}
