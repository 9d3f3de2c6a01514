package com.calvolia.adapter.barcode.decoding;

import android.os.Handler;
import android.os.Looper;

import com.calvolia.adapter.barcode.CaptureActivity;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.DecodeHintType;

import java.util.Hashtable;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;

/**
 * The scanner's decoding thread: frames sent to its handler as message 1 are decoded for QR, EAN-13
 * and EAN-8 codes; message 7 ends it.
 */
public final class DecodeThread extends Thread {
	private final CaptureActivity activity;
	private final CountDownLatch ready = new CountDownLatch(1);
	private Handler handler;

	public DecodeThread(CaptureActivity activity) {
		this.activity = activity;
	}

	/** The handler of the running thread. */
	public Handler getHandler() {
		try {
			ready.await();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		return handler;
	}

	@Override
	public void run() {
		Looper.prepare();
		Hashtable<DecodeHintType, Object> hints = new Hashtable<DecodeHintType, Object>();
		Vector<BarcodeFormat> formats = new Vector<BarcodeFormat>();
		formats.add(BarcodeFormat.QR_CODE);
		formats.add(BarcodeFormat.EAN_13);
		formats.add(BarcodeFormat.EAN_8);
		hints.put(DecodeHintType.POSSIBLE_FORMATS, formats);
		handler = new DecodeHandler(activity, hints);
		ready.countDown();
		Looper.loop();
	}
}
