package com.calvolia.adapter.barcode.camera;

import android.hardware.Camera;
import android.os.Handler;
import android.view.SurfaceHolder;

import java.io.IOException;

/**
 * The back camera of the scanner: opens it on a preview surface (turned to portrait), hands one
 * preview frame at a time to a decode handler, and builds the luminance of a frame.
 */
public final class CameraManager {
	private static final CameraManager INSTANCE = new CameraManager();
	private Camera camera;
	private boolean previewing;
	private int frameWidth;
	private int frameHeight;

	public static CameraManager get() {
		return INSTANCE;
	}

	/** Opens the camera on holder; throws IOException when there is no usable camera. */
	public synchronized void openDriver(SurfaceHolder holder) throws IOException {
		if (camera == null) {
			try {
				camera = Camera.open();
			} catch (RuntimeException e) {
				camera = null;
			}
			if (camera == null) {
				throw new IOException("camera unavailable");
			}
			camera.setDisplayOrientation(90);
		}
		camera.setPreviewDisplay(holder);
		Camera.Size size = camera.getParameters().getPreviewSize();
		frameWidth = size.width;
		frameHeight = size.height;
	}

	public synchronized void closeDriver() {
		stopPreview();
		if (camera != null) {
			camera.release();
			camera = null;
		}
	}

	public synchronized void startPreview() {
		if (camera != null && !previewing) {
			camera.startPreview();
			previewing = true;
		}
	}

	public synchronized void stopPreview() {
		if (camera != null && previewing) {
			camera.setOneShotPreviewCallback(null);
			camera.stopPreview();
			previewing = false;
		}
	}

	/** Sends the next preview frame to handler as message what: obj the data, arg1/arg2 its size. */
	public synchronized void requestPreviewFrame(final Handler handler, final int what) {
		if (camera != null && previewing) {
			camera.setOneShotPreviewCallback(new Camera.PreviewCallback() {
				public void onPreviewFrame(byte[] data, Camera c) {
					handler.obtainMessage(what, frameWidth, frameHeight, data).sendToTarget();
				}
			});
		}
	}

	/** The luminance of a whole (already rotated) frame. */
	public PlanarYUVLuminanceSource buildLuminanceSource(byte[] data, int width, int height) {
		return new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height);
	}
}
