package com.calvolia.adapter.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.calvolia.adapter.MscLogger;
import com.calvolia.config2.Strings;
import com.calvolia.lcdui.PicViewLoader;

import java.io.FileOutputStream;
import java.util.ArrayList;

/**
 * Picture viewer of an "imageview" page: one picture per page, a fling moves to the next or
 * previous page, and PicViewLoader fetches remote pictures (and their neighbours) into the page
 * slots. PlatformUtil2.showPicViewer fills the slots and starts it.
 */
public class PicViewActivity extends Activity {

	/** One page: where its picture comes from, its wanted size and what is loaded of it. */
	public static class ImageSlot {
		/** A picture the server fetches ("http://..." or a "?..." query), not a local file. */
		public boolean remote;
		public String url;
		/** Wanted size in pixels as text; "-1" or an unusable value means the screen size. */
		public String width;
		public String height;
		/** The full picture once loaded. */
		public Object image;
		public Object thumbnail;
		/** The page gets no thumbnail. */
		public boolean noThumbnail;
	}

	public static boolean isShowing = false;
	/** The picture viewer changed something the page behind it shows; it reloads its images. */
	public static boolean needsRefresh = false;
	public static boolean isEditing = false;
	public static boolean isSaving = false;
	/** The viewer was rebuilt by the system after its process was killed; the app leaves it. */
	public static boolean wasKilled = false;
	public static String pageTitle = null;
	/** Whether the menu offers to save the picture; a page with enableSave="false" clears it. */
	public static boolean enableSave = true;
	public static PicViewActivity instance = null;
	public static ImageSlot[] slots = new ImageSlot[0];
	/** Per page: whether the picture is fetched scaled to the wanted size. */
	public static boolean[] scaleFlags;
	public static int pageCount = 0;
	/** The page shown, from 1. */
	public static int currentPage = 1;
	public static Object currentImage;
	/** Rotation in degrees sent with remote requests. */
	public static int rotation = 0;
	public static int zoom = 1;

	/** Pages are kept in their slots once loaded. */
	public boolean pagedMode = true;
	/** A picture of the shown page is on its way. */
	public boolean busy = false;
	/** 1 keeps full pictures as files named by PicViewLoader.buildCacheName and reuses them. */
	public int cacheMode = 0;
	/** A dark mask covers the page while its full picture loads. */
	public boolean maskEnabled = true;
	public boolean rotateEnabled = true;

	private ImageView imageView;
	private View maskView;
	private ProgressBar loadingView;
	private TextView titleView;
	private TextView counterView;
	private final ArrayList<String> cachedNames = new ArrayList<String>();
	private boolean showMenu = true;
	private boolean autoNavigator = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		isShowing = true;
		if (savedInstanceState != null) {
			// Rebuilt after the system killed it: its pages are gone, so it closes and the app
			// leaves the viewer's page (AppLauncher.checkPicViewState).
			wasKilled = true;
			finish();
			return;
		}
		instance = this;
		Intent intent = getIntent();
		showMenu = intent.getBooleanExtra("showMenu", true);
		autoNavigator = intent.getBooleanExtra("autoNavigator", true);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		if ("true".equalsIgnoreCase(intent.getStringExtra("full"))) {
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
		String orientation = intent.getStringExtra("orientation");
		if ("normal".equals(orientation)) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		} else if ("rotate270".equals(orientation) || "rotateHorizon".equals(orientation)) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}

		FrameLayout root = new FrameLayout(this);
		root.setBackgroundColor(Color.BLACK);
		imageView = new ImageView(this);
		imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		root.addView(imageView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		maskView = new View(this);
		maskView.setBackgroundColor(Color.BLACK);
		maskView.setVisibility(View.GONE);
		root.addView(maskView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		loadingView = new ProgressBar(this);
		loadingView.setVisibility(View.GONE);
		root.addView(loadingView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
		titleView = new TextView(this);
		titleView.setTextColor(Color.WHITE);
		titleView.setGravity(Gravity.CENTER);
		titleView.setText(pageTitle);
		root.addView(titleView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP));
		counterView = new TextView(this);
		counterView.setTextColor(Color.WHITE);
		counterView.setGravity(Gravity.CENTER);
		root.addView(counterView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
		setContentView(root);

		final GestureDetector detector = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				return true;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float vx, float vy) {
				if (e1 == null || Math.abs(e2.getX() - e1.getX()) < Math.abs(e2.getY() - e1.getY()))
					return false;
				showPage(currentPage + (e2.getX() < e1.getX() ? 1 : -1));
				return true;
			}

			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				// With automatic navigation a tap on the left or right third turns the page; any
				// other tap shows or hides the title and the counter.
				int third = imageView.getWidth() / 3;
				if (autoNavigator && e.getX() < third) {
					showPage(currentPage - 1);
				} else if (autoNavigator && e.getX() > imageView.getWidth() - third) {
					showPage(currentPage + 1);
				} else {
					int v = titleView.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE;
					titleView.setVisibility(v);
					counterView.setVisibility(v);
				}
				return true;
			}
		});
		imageView.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				return detector.onTouchEvent(event);
			}
		});
		showPage(currentPage >= 1 && currentPage <= pageCount ? currentPage : 1);
	}

	/**
	 * Shows page index (from 1; others are ignored): a loaded or local picture at once, and the
	 * loader fetches what is missing.
	 */
	public void showPage(int index) {
		if (index < 1 || index > pageCount)
			return;
		currentPage = index;
		counterView.setText(index + "/" + pageCount);
		ImageSlot slot = slots[index - 1];
		if (slot.image == null && !slot.remote) {
			slot.image = GraphicsHelper.loadImage(slot.url);
		}
		if (slot.image != null) {
			currentImage = slot.image;
			display(slot.image);
		} else {
			busy = true;
			display(slot.thumbnail);
			loadingView.setVisibility(View.VISIBLE);
		}
		PicViewLoader.getInstance().showPage(index);
	}

	private void display(Object image) {
		if (image instanceof Drawable) {
			imageView.setImageDrawable((Drawable) image);
		} else if (image instanceof Bitmap) {
			imageView.setImageBitmap((Bitmap) image);
		} else {
			imageView.setImageDrawable(null);
		}
	}

	/**
	 * Puts a loaded picture into its page, showing it when that page is up. Any thread.
	 */
	public void setPageImage(final int index, final Object image) {
		if (index < 1 || index > pageCount)
			return;
		slots[index - 1].image = image;
		if (cacheMode == 1)
			keepInCache(index, image);
		runOnUiThread(new Runnable() {
			public void run() {
				if (index == currentPage) {
					currentImage = image;
					display(image);
					loadingView.setVisibility(View.GONE);
					showMask(0);
				}
			}
		});
	}

	private void keepInCache(int index, Object image) {
		Bitmap bitmap = image instanceof BitmapDrawable ? ((BitmapDrawable) image).getBitmap()
				: image instanceof Bitmap ? (Bitmap) image : null;
		if (bitmap == null)
			return;
		String name = PicViewLoader.buildCacheName(index, rotation, zoom, false);
		try {
			FileOutputStream out = new FileOutputStream(name);
			try {
				bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
			} finally {
				out.close();
			}
			if (!cachedNames.contains(name))
				cachedNames.add(name);
		} catch (Exception e) {
			MscLogger.logException(e);
		}
	}

	/** The position of a kept picture file among the cached ones, or -1. */
	public int findCachedIndex(String name) {
		return cachedNames.indexOf(name);
	}

	/** Shows the kept picture file at that position on the current page. */
	public void showCachedIndex(int cacheIndex) {
		final Bitmap bitmap = BitmapFactory.decodeFile(cachedNames.get(cacheIndex));
		if (bitmap == null)
			return;
		currentImage = bitmap;
		slots[currentPage - 1].image = bitmap;
		busy = false;
		runOnUiThread(new Runnable() {
			public void run() {
				display(bitmap);
				loadingView.setVisibility(View.GONE);
			}
		});
	}

	/** 1 lays the mask over the page, 0 takes it away. Any thread. */
	public void showMask(final int visible) {
		runOnUiThread(new Runnable() {
			public void run() {
				maskView.setVisibility(visible == 1 ? View.VISIBLE : View.GONE);
			}
		});
	}

	/** Opacity of the mask, 0..255. Any thread. */
	public void setMaskAlpha(final int alpha) {
		runOnUiThread(new Runnable() {
			public void run() {
				maskView.getBackground().setAlpha(alpha);
			}
		});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		if (!showMenu)
			return false;
		if (enableSave)
			menu.add(0, 1, 0, Strings.saveLabel);
		menu.add(0, 2, 0, Strings.close);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == 1) {
			saveCurrent();
		} else if (item.getItemId() == 2) {
			finish();
		}
		return true;
	}

	/** Adds the shown picture to the device's pictures; the page behind then reloads its images. */
	private void saveCurrent() {
		Bitmap bitmap = currentImage instanceof BitmapDrawable ? ((BitmapDrawable) currentImage).getBitmap()
				: currentImage instanceof Bitmap ? (Bitmap) currentImage : null;
		if (bitmap == null)
			return;
		isSaving = true;
		try {
			MediaStore.Images.Media.insertImage(getContentResolver(), bitmap, pageTitle, null);
			needsRefresh = true;
		} catch (Exception e) {
			MscLogger.logException(e);
		} finally {
			isSaving = false;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		isShowing = false;
		if (instance == this) {
			PicViewLoader.getInstance().dispose();
			instance = null;
		}
	}
}
