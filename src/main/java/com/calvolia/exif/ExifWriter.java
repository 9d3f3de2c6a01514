package com.calvolia.exif;

import android.graphics.Bitmap;
import android.media.ExifInterface;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Writes a bitmap as a JPEG file carrying the EXIF tags added to it.
 */
public class ExifWriter {

	public static final int TAG_DATE_TIME = 0;
	public static final int TAG_DATE_TIME_ORIGINAL = 1;
	public static final int TAG_DATE_TIME_DIGITIZED = 2;
	public static final int TAG_MAKE = 3;
	public static final int TAG_MODEL = 4;
	public static final int TAG_SOFTWARE = 5;

	/** EXIF names of the tags above, in their order. */
	private static final String[] NAMES = { ExifInterface.TAG_DATETIME,
			ExifInterface.TAG_DATETIME_ORIGINAL, ExifInterface.TAG_DATETIME_DIGITIZED,
			ExifInterface.TAG_MAKE, ExifInterface.TAG_MODEL, ExifInterface.TAG_SOFTWARE };

	private final ArrayList<String[]> tags = new ArrayList<String[]>();

	/** A tag (one of the TAG_ constants) with its value, for addTag. */
	public String[] createTag(int tag, String value) {
		return new String[] { NAMES[tag], value };
	}

	public void addTag(String[] tag) {
		tags.add(tag);
	}

	/**
	 * Compresses bitmap at quality (0..100) into the file at path, then writes the added tags
	 * into it; a tag with a null value is left out.
	 */
	public void saveJpeg(Bitmap bitmap, String path, int quality) throws IOException {
		FileOutputStream out = new FileOutputStream(path);
		try {
			bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
		} finally {
			out.close();
		}
		ExifInterface exif = new ExifInterface(path);
		for (String[] tag : tags) {
			if (tag[1] != null)
				exif.setAttribute(tag[0], tag[1]);
		}
		exif.saveAttributes();
	}
}
