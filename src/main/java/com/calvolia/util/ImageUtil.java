package com.calvolia.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import com.calvolia.adapter.db.FileUtil;

import java.io.IOException;
import java.io.InputStream;

/**
 * Image files and file contents: decoding, Base64 and MD5.
 */
public class ImageUtil {

	/** Decodes an image file at full size; null when it is not an image. */
	public static Bitmap decode(String path) {
		return BitmapFactory.decodeFile(FileUtil.getPath(path));
	}

	/**
	 * Decodes an image file shrunk by the largest power of two that keeps it at least width by
	 * height; a size of 0 does not limit that side.
	 */
	public static Bitmap decodeScaled(String path, int width, int height) {
		path = FileUtil.getPath(path);
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		int sample = 1;
		while ((width > 0 || height > 0) && options.outWidth / (sample * 2) >= width
				&& options.outHeight / (sample * 2) >= height) {
			sample *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sample;
		return BitmapFactory.decodeFile(path, options);
	}

	/** The whole file as one Base64 text. */
	public static String fileBase64(String path) throws IOException {
		return Base64.encodeToString(FileUtil.readAll(path), Base64.NO_WRAP);
	}

	/** The file cut into pieces of size bytes, each piece as its own Base64 text. */
	public static String[] splitContent(String path, int size) throws IOException {
		byte[] data = FileUtil.readAll(path);
		String[] pieces = new String[(data.length + size - 1) / size];
		for (int i = 0; i < pieces.length; i++) {
			int offset = i * size;
			pieces[i] = Base64.encodeToString(data, offset, Math.min(size, data.length - offset), Base64.NO_WRAP);
		}
		return pieces;
	}

	/** The MD5 of the file as hex text, or null when it cannot be read. */
	public static String streamMd5(String path) throws IOException {
		InputStream in = FileUtil.openInputStream(path);
		if (in == null) {
			return null;
		}
		try {
			byte[] digest = new Md5Digest().digestStream(in);
			if (digest == null) {
				return null;
			}
			StringBuffer hex = new StringBuffer();
			for (int i = 0; i < digest.length; i++) {
				hex.append(Md5Digest.toHex(digest[i]));
			}
			return hex.toString();
		} finally {
			in.close();
		}
	}
}
