/*
 * Entry points for device media features: photo or video capture into per-app folders on external
 * storage, a barcode scan when the scanner plugin class can be loaded, and rendering text as a QR
 * code bitmap with ZXing. The capture and scan calls pass their callback or target on to
 * PlatformInfo and return at once, so their results arrive later through those objects.
 */
package com.calvolia.adapter.ui;

import android.graphics.Bitmap;

import com.calvolia.net2.Callback;
import com.calvolia.adapter.PlatformInfo;
import com.calvolia.adapter.PlatformUtil2;
import com.calvolia.plugin.PluginLoader;
import com.calvolia.adapter.db.FileUtil;
import com.calvolia.adapter.dhs.DHS_Barcode;
import com.calvolia.app.AppManager;
import com.calvolia.config2.DisplayConfig;
import com.calvolia.config2.Strings;
import com.calvolia.lcdui.MessageBox;
import com.calvolia.lcdui.UiManager;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;

import java.io.IOException;
import java.util.Hashtable;

public class MediaUtil {
	static MediaUtil instance = null;

	/**
	 * Handle capture,包含摄像、摄影、视频功能
	 */
	public static  Object handleCapture(Callback callback,String type,final Object param) {
		// Returned as the capture activity's request code in text, or as "-1" when there is no
		// storage or the type is unknown.
		String s1 = "-1";
		if (PlatformInfo.checkSDCard()) {
			if ("photograph".equals(type)) {//拍照功能
				if (PlatformInfo.photoEnable) {// 如果设备摄像头可用
					String imgFloder = PlatformInfo.rootDisk
							+ AppManager.currentApp.appId + "/photograhpy/";
					// The file name is the current time in milliseconds with a jpg extension,
					// inside the app's photo folder.
					PlatformInfo.startCame(callback, "photo",imgFloder +
					System.currentTimeMillis() + PlatformInfo.dot + "jpg", param);
				}
				// The request code is returned even when the camera is disabled and nothing was
				// started.
				s1 = PhotoActivity.requestCode + "";
			} 
			else if ("videoCapture".equals(type)) {//录像功能
				if (PlatformInfo.videoEnable) {
					String filePath = PlatformInfo.rootDisk
							+ AppManager.currentApp.appId + "/video/";
					try {
						// A failure to prepare the folder is printed, and the capture is still
						// started.
						FileUtil.prepareFile((Object) filePath);
					} catch (IOException e) {
						e.printStackTrace();
					}
					// The extension comes from the second element, so for video param must be a
					// String array of at least two entries.
					PlatformInfo.startCame(callback, "video",filePath
							+ System.currentTimeMillis() + PlatformInfo.dot
							+ ((String[])param)[1], param);
				}
				s1 = VideoActivity.requestCode + "";
			} 
			else {
				s1 = "-1";
			}
		} else {
			// Without storage the user sees a message dialog over the secondary panel, and "-1" is
			// returned.
			UiManager.getInstance().secondaryPanel.refreshContent();
			UiManager.showDialogButtons(UiManager.getInstance().secondaryPanel,
					MessageBox.titleText, Strings.sdCardMissing, null, 0,
					(byte) 3, false, false, null);
		}
		return s1;
	}

	/**
	 * Barcode scan
	 * 
	 * @param dhsBarcode
	 */
	public static boolean startBarcodeScan(DHS_Barcode dhsBarcode,
			String s1, boolean onlyBarcode, boolean isSaved) {
		// Returns false without scanning when there is no target or the plugin class cannot be
		// loaded.
		if (dhsBarcode != null
				&& PluginLoader
						.loadClass("com.calvolia.adapter.barcode.CaptureActivity") != null) {
			return PlatformInfo.startScan(dhsBarcode, s1, onlyBarcode,
					isSaved);
		}
		return false;
	}

	/**
	 * 获取二维码图片
	 * @param content 二维码内容
	 * @param widthAndHeight 二维码图片大小
	 * @throws WriterException
	 */
	public static Bitmap createQrCode(String content, int widthAndHeight)
			throws WriterException {
		Hashtable<EncodeHintType, String> hints = new Hashtable<EncodeHintType, String>();
		// UTF-8 lets content outside ASCII be encoded.
		hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
		BitMatrix matrix = new MultiFormatWriter().encode(content,
				BarcodeFormat.QR_CODE, widthAndHeight, widthAndHeight, hints);
		// The pixel buffer takes the matrix's own dimensions.
		int width = matrix.getWidth();
		int height = matrix.getHeight();
		int[] pixels = new int[width * height];

		for (int y = 0; y < height; y++) {
			int offset = y * width;
			for (int x = 0; x < width; x++) {
				// Fills rows in order, so pixel (x, y) goes to y * width + x; dark modules are
				// opaque black and the rest white, and because RGB_565 has no alpha channel only
				// the color part of each value is kept.
				pixels[offset + x] = matrix.get(x, y)?0xff000000
						: 0x0fffffff;
			}
		}
		Bitmap bitmap = Bitmap.createBitmap(width, height,
				Bitmap.Config.RGB_565);
		bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
		return bitmap;
	}
}
