package com.calvolia.adapter.barcode;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.FrameLayout;

import com.calvolia.adapter.PlatformInfo;
import com.calvolia.adapter.barcode.camera.CameraManager;
import com.calvolia.adapter.barcode.camera.PlanarYUVLuminanceSource;
import com.calvolia.adapter.barcode.decoding.DecodeThread;
import com.calvolia.adapter.barcode.view.ViewfinderView;
import com.calvolia.adapter.dhs.DHS_Barcode;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.io.IOException;
import java.util.Hashtable;

/**
 * The barcode scanner started by Barcode.start: the camera preview under a viewfinder, decoded
 * frame by frame until a code is found; the code is reported to the script object as
 * "onBarcodeMarked" with its format, back or close report "onBarcodeCanceled". With the extra
 * IMAGE_PATH it decodes that picture instead of the camera.
 */
public class CaptureActivity extends Activity implements SurfaceHolder.Callback {
	public static final String EXTRA_IMAGE_PATH = "IMAGE_PATH";
	public static int screenWidth;
	public static int screenHeight;
	private static DHS_Barcode callback;
	private static CaptureActivity instance;

	private DecodeThread decodeThread;
	private boolean gbkDecode;
	private boolean reported;
	private final Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 3) {
				Result result = (Result) msg.obj;
				report("onBarcodeMarked", result.getBarcodeFormat().toString(), result.getText());
			} else if (msg.what == 2 && decodeThread != null) {
				CameraManager.get().requestPreviewFrame(decodeThread.getHandler(), 1);
			}
		}
	};

	/** The script object the next scan reports to. */
	public static void setCallBack(DHS_Barcode barcode) {
		callback = barcode;
	}

	/** The scanner on screen, or null. */
	public static CaptureActivity getInstance() {
		return instance;
	}

	/** Closes the scanner as cancelled. */
	public void close(Object source) {
		report("onBarcodeCanceled", null, null);
	}

	public Handler getHandler() {
		return handler;
	}

	public boolean isGBKDecode() {
		return gbkDecode;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
		DisplayMetrics dm = getResources().getDisplayMetrics();
		screenWidth = dm.widthPixels;
		screenHeight = dm.heightPixels;
		ViewfinderView.initArea();
		gbkDecode = getIntent().getBooleanExtra(PlatformInfo.GBK_DECODE, false);
		String imagePath = getIntent().getStringExtra(EXTRA_IMAGE_PATH);
		if (imagePath != null) {
			Bitmap picture = BitmapFactory.decodeFile(imagePath);
			Result result = picture == null ? null : decode(picture, gbkDecode);
			if (result != null) {
				report("onBarcodeMarked", result.getBarcodeFormat().toString(), result.getText());
			} else {
				report("onBarcodeCanceled", null, null);
			}
			return;
		}
		FrameLayout root = new FrameLayout(this);
		SurfaceView preview = new SurfaceView(this);
		preview.getHolder().addCallback(this);
		root.addView(preview);
		root.addView(new ViewfinderView(this, null));
		setContentView(root);
	}

	/** The code in a picture, or null when it holds none. */
	public static Result decode(Bitmap picture, boolean gbk) {
		Hashtable<DecodeHintType, Object> hints = new Hashtable<DecodeHintType, Object>();
		hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
		if (gbk) {
			hints.put(DecodeHintType.CHARACTER_SET, "GBK");
		}
		try {
			return new MultiFormatReader().decode(
					new BinaryBitmap(new HybridBinarizer(PlanarYUVLuminanceSource.fromBitmap(picture))), hints);
		} catch (Exception e) {
			return null;
		}
	}

	public void surfaceCreated(SurfaceHolder holder) {
		try {
			CameraManager.get().openDriver(holder);
		} catch (IOException e) {
			report("onBarcodeCanceled", null, null);
			return;
		}
		decodeThread = new DecodeThread(this);
		decodeThread.start();
		CameraManager.get().startPreview();
		CameraManager.get().requestPreviewFrame(decodeThread.getHandler(), 1);
	}

	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	public void surfaceDestroyed(SurfaceHolder holder) {
		stopScanning();
	}

	private void stopScanning() {
		CameraManager.get().closeDriver();
		if (decodeThread != null) {
			decodeThread.getHandler().obtainMessage(7).sendToTarget();
			decodeThread = null;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			report("onBarcodeCanceled", null, null);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/** Reports once to the script object, then closes. */
	private void report(String action, String format, String text) {
		if (!reported) {
			reported = true;
			stopScanning();
			if (callback != null) {
				callback.processScan(action, format, text);
			}
		}
		finish();
	}

	@Override
	protected void onDestroy() {
		stopScanning();
		if (instance == this) {
			instance = null;
		}
		super.onDestroy();
	}
}
