/*
 * Decodes barcodes from camera frames on the looper thread this handler is bound to, then reports
 * back to the capture activity's handler. A message with what 1 carries the frame bytes in obj and
 * the width and height in arg1 and arg2, and what 7 quits the looper. Each frame is turned a
 * quarter turn, wrapped as a luminance source and binarized for ZXing's MultiFormatReader. Success
 * is sent as what 3 with the Result and a greyscale crop in the bundle, and failure as what 2.
 */
package com.calvolia.adapter.barcode.decoding;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.calvolia.adapter.barcode.CaptureActivity;
import com.calvolia.adapter.barcode.camera.CameraManager;
import com.calvolia.adapter.barcode.camera.PlanarYUVLuminanceSource;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.util.Hashtable;

final class DecodeHandler extends Handler {
  private final CaptureActivity activity;
  private final MultiFormatReader multiFormatReader;
  private static final String TAG = DecodeHandler.class.getSimpleName();
  DecodeHandler(CaptureActivity activity, Hashtable<DecodeHintType, Object> hints) {
	  multiFormatReader = new MultiFormatReader();
	  multiFormatReader.setHints(hints);
	  this.activity = activity;
  }

  @Override
  public void handleMessage(Message message) {
	  switch (message.what) {
	  case 1: // decode request
		  decode((byte[])message.obj, message.arg1, message.arg2);
		  break;
	  case 7: // quit
		  Looper.myLooper().quit();
		  break;
	  }
  }
 
  private void decode(byte[] data, int width, int height) {
	  // Rotate the frame by 90 degrees before decoding
	  byte[] rotatedData = new byte[data.length];
	  // Only the first width*height bytes, the luminance plane, are moved. Source pixel (x, y)
	  // lands at row x, column height-1-y of a frame that is height pixels wide. With width 4 and
	  // height 2, (0, 0) goes to index 1 and (3, 1) to index 6, and any bytes past that plane stay
	  // zero.
	  for (int y = 0; y < height; y++) {
		  for (int x = 0; x < width; x++)
			  rotatedData[x * height + height - y - 1] = data[x + y * width];
	  }
	  // Swap so the dimensions describe the rotated frame.
	  int tmp = width;
	  width = height;
	  height = tmp;
	  
	  long start = System.currentTimeMillis();
	  PlanarYUVLuminanceSource source = CameraManager.get().buildLuminanceSource(rotatedData, width, height);
	  BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(source));
	  Result rawResult = null;
	  Hashtable<DecodeHintType, Object> hints = null;
	  // When the activity asks for GBK, a fresh hint table naming that character set is passed
	  // with this decode call.
	  if (activity!= null && activity.isGBKDecode()) {
		  hints = new Hashtable<DecodeHintType, Object>();
		  hints.put(DecodeHintType.CHARACTER_SET, "GBK");
	  }
	  try {
		  if (hints != null) {
			  rawResult = multiFormatReader.decode(bitmap, hints);
		  } else {
			  rawResult = multiFormatReader.decode(bitmap);
		  }
	  } catch (Exception e) {
		  e.printStackTrace();
	  } finally {
		  // Reset after every attempt, hit or miss, so state from this frame does not carry into
		  // the next.
		  multiFormatReader.reset();
	  }
	  
	  if (rawResult != null) {
		long end = System.currentTimeMillis();
		Log.d(TAG, "Found barcode (" + (end - start) + " ms):\n" + rawResult.toString());
		// decode succeeded
		Message message = Message.obtain(activity.getHandler(), 3, rawResult);
		Bundle bundle = new Bundle();
		bundle.putParcelable("barcode_bitmap", source.renderCroppedGreyscaleBitmap());
		message.setData(bundle);
		message.sendToTarget();
	  } else {
		// decode failed
		Message message = Message.obtain(activity.getHandler(), 2);
		message.sendToTarget();
	  }
  }

}
