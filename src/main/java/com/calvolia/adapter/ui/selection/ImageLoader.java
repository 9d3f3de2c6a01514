package com.calvolia.adapter.ui.selection;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.calvolia.util.ImageUtil;
import com.calvolia.util.StringUtils;

import java.lang.ref.SoftReference;
import java.util.HashMap;

/**
 * Loads grid thumbnails off the UI thread and keeps them by key, so a cell scrolled back into view
 * shows its picture at once.
 */
public class ImageLoader {

	public interface ImageCallback {
		void onLoaded(ImageView imageView, Bitmap bitmap, Object... params);
	}

	/** Thumbnail edge in dp: the height of the grid cell's picture. */
	private static final int THUMB_DP = 100;

	private final HashMap<String, SoftReference<Bitmap>> cache = new HashMap<String, SoftReference<Bitmap>>();

	/**
	 * Gives callback the thumbnail of the image file at path with key as the first extra
	 * parameter: from the cache at once, otherwise on the UI thread once it is decoded (a null
	 * bitmap when the file is not an image).
	 */
	public void load(final ImageView imageView, final String path, final String key,
			final ImageCallback callback) {
		Bitmap cached = null;
		synchronized (cache) {
			SoftReference<Bitmap> ref = cache.get(key);
			if (ref != null)
				cached = ref.get();
		}
		if (cached != null) {
			callback.onLoaded(imageView, cached, key);
			return;
		}
		final int size = (int) (THUMB_DP * imageView.getResources().getDisplayMetrics().density);
		StringUtils.runAsync(new Runnable() {
			public void run() {
				final Bitmap bitmap = ImageUtil.decodeScaled(path, size, size);
				if (bitmap != null) {
					synchronized (cache) {
						cache.put(key, new SoftReference<Bitmap>(bitmap));
					}
				}
				StringUtils.post(new Runnable() {
					public void run() {
						callback.onLoaded(imageView, bitmap, key);
					}
				});
			}
		});
	}
}
