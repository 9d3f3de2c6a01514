package com.calvolia.adapter.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.hardware.Camera;
import android.hardware.Camera.Parameters;
import android.hardware.Camera.Size;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.Window;
import android.view.WindowManager;

import com.calvolia.adapter.MscLogger;
import com.calvolia.adapter.PlatformInfo;
import com.calvolia.adapter.PlatformUtil2;
import com.calvolia.adapter.db.FileUtil;
import com.calvolia.net2.Callback;

import java.io.FileOutputStream;
import java.util.List;

/**
 * Full-screen camera that takes one photo: a tap (or the centre or camera key) focuses and
 * shoots, the JPEG goes to the "filename" extra, callback gets "file://" plus that path and the
 * screen closes. BACK closes it without a photo.
 */
public class PhotoActivity extends Activity implements SurfaceHolder.Callback {

	/** Tells a photo capture from a video one (VideoActivity.requestCode) in MediaUtil's answer. */
	public static final int requestCode = 1;
	/** True while the screen is up; PlatformInfo starts no second one meanwhile. */
	public static boolean isShowing = false;
	/** Set by PlatformInfo when it starts the screen, cleared once it is created. */
	public static boolean isStarting = false;
	/** Gets the photo's URL; set by PlatformInfo before the start. */
	public static Callback callback;

	private Camera camera;
	private String outputFile;
	/** "W*H" from the "photoSize" extra, used when "isUseQuality" is "photoSize". */
	private String photoSize;
	private boolean useSize;
	/** H, M or L from the "photoQuality" extra. */
	private String qualityLevel = "M";
	/** JPEG quality 1..100 from the "quality" extra; -1 keeps the camera's. */
	private int quality = -1;
	private boolean taking = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		isShowing = true;
		isStarting = false;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		Bundle extras = getIntent().getExtras();
		outputFile = extras.getString(PlatformInfo.FILE_NAME);
		photoSize = extras.getString(PlatformInfo.PHOTO_SIZE);
		useSize = "photoSize".equals(extras.getString(PlatformInfo.IS_USE_QUALITY));
		if (extras.getString(PlatformInfo.PHOTO_QUALITY) != null)
			qualityLevel = extras.getString(PlatformInfo.PHOTO_QUALITY).toUpperCase();
		try {
			quality = Integer.parseInt(extras.getString("quality"));
		} catch (NumberFormatException e) {
			quality = -1;
		}
		SurfaceView preview = new SurfaceView(this) {
			@Override
			public boolean onTouchEvent(MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP)
					takePhoto();
				return true;
			}
		};
		preview.setBackgroundColor(Color.BLACK);
		preview.getHolder().addCallback(this);
		setContentView(preview);
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		camera = PlatformUtil2.openCamera();
		try {
			camera.setPreviewDisplay(holder);
		} catch (Exception e) {
			// No camera, or it cannot show here: the screen closes without a photo.
			MscLogger.logException(e);
			finish();
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		if (camera == null)
			return;
		try {
			Parameters p = camera.getParameters();
			Size size = pickPictureSize(p.getSupportedPictureSizes());
			if (size != null)
				p.setPictureSize(size.width, size.height);
			if (quality >= 1 && quality <= 100)
				p.setJpegQuality(quality);
			// The screen stays portrait: the preview and the saved photo are turned upright.
			p.setRotation(90);
			camera.setParameters(p);
			camera.setDisplayOrientation(90);
			camera.startPreview();
		} catch (RuntimeException e) {
			MscLogger.logException(e);
			finish();
		}
	}

	/**
	 * The requested "W*H" size when asked for and supported; otherwise by level: H the largest
	 * size, M the first with a width of 801..1300, L the first up to 800 wide. Null keeps the
	 * camera's default.
	 */
	private Size pickPictureSize(List<Size> sizes) {
		if (sizes == null || sizes.isEmpty())
			return null;
		Size best = null;
		for (Size s : sizes) {
			if (useSize && photoSize != null) {
				if (photoSize.equals(s.width + "*" + s.height))
					return s;
			} else if ("H".equals(qualityLevel)) {
				if (best == null || s.width * s.height > best.width * best.height)
					best = s;
			} else if ("L".equals(qualityLevel)) {
				if (s.width <= 800)
					return s;
			} else if (s.width > 800 && s.width <= 1300) {
				return s;
			}
		}
		return best;
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		if (camera != null) {
			camera.stopPreview();
			PlatformUtil2.releaseCamera();
			camera = null;
		}
	}

	private void takePhoto() {
		if (camera == null || taking)
			return;
		taking = true;
		camera.autoFocus(new Camera.AutoFocusCallback() {
			@Override
			public void onAutoFocus(boolean success, Camera cam) {
				// The photo is taken whether or not focus succeeded.
				cam.takePicture(null, null, new Camera.PictureCallback() {
					@Override
					public void onPictureTaken(byte[] data, Camera c) {
						savePhoto(data);
					}
				});
			}
		});
	}

	private void savePhoto(byte[] data) {
		try {
			FileUtil.prepareFile((Object) outputFile);
			FileOutputStream out = new FileOutputStream(outputFile);
			try {
				out.write(data);
			} finally {
				out.close();
			}
			if (callback != null)
				callback.call("file://" + outputFile);
		} catch (Exception e) {
			MscLogger.logException(e);
		}
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if ((keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_CAMERA)
				&& event.getRepeatCount() == 0) {
			takePhoto();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		isShowing = false;
		callback = null;
	}
}
