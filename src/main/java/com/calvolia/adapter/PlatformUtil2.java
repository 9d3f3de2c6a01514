package com.calvolia.adapter;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Base64;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.calvolia.adapter.ui.MediaUtil;
import com.calvolia.config2.DisplayConfig;
import com.calvolia.net2.Callback;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * The Android adapter: application context, UI-thread posting, preferences, bundled resources,
 * named event listeners, reflection and small device services.
 */
public class PlatformUtil2 {

	/** The main activity, set by init. */
	public static Context context;
	/** Manifest meta-data of the application, loaded by prepare (e.g. OPEN_LOG, RUN_STATE). */
	public static HashMap<String, String> config = new HashMap<String, String>();
	/** Set while the platform input editor is shown; it hides the options menu. */
	public static boolean debugFlagC = false;
	/** Set while a platform dialog is shown; keys and the options menu are then not dispatched. */
	public static boolean dialogShowing = false;
	/** Forces onDestroy to kill the process even when a service must stay alive. */
	public static boolean exitOnDestroy = false;
	/** Makes a launch without a stored app record count as a later run. */
	public static boolean skipFirstRun = false;
	/** Draws grid menus with the pointer image above them. */
	public static boolean relativeMenu = false;
	/** control.xml {@code <openlog open="true"/>}: file logging while bundled apps are copied. */
	public static boolean defaultWriteLog = false;
	/** Directory (no trailing separator) where gallery images are saved. */
	public static String photoDir;
	/** Map SDK key; none is configured in this tree. */
	public static String appSecret;

	private static Handler mainHandler;
	private static final Hashtable<String, Callback> listeners = new Hashtable<String, Callback>();
	private static final ArrayList<MediaPlayer> sounds = new ArrayList<MediaPlayer>();
	private static final ArrayList<MediaPlayer> pausedSounds = new ArrayList<MediaPlayer>();
	private static Camera camera;

	public static void init(Activity activity) {
		context = activity;
		mainHandler = new Handler(Looper.getMainLooper());
		photoDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getAbsolutePath();
	}

	/**
	 * Loads the application's manifest meta-data into config.
	 */
	public static void prepare() {
		config.clear();
		try {
			Bundle meta = context.getPackageManager().getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA).metaData;
			if (meta != null) {
				for (String key : meta.keySet()) {
					config.put(key, String.valueOf(meta.get(key)));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The run state from config; "0" stops the application. Without a value the start goes on.
	 */
	public static String getRunState() {
		String state = config.get("RUN_STATE");
		return state == null ? "" : state;
	}

	/** Rebuilds the storage paths after the config has changed the root disk or engine name. */
	public static void handleRootPath() {
		PlatformInfo.iniRootPath();
	}

	public static void onResume(Activity activity) {
		context = activity;
		synchronized (sounds) {
			for (MediaPlayer player : pausedSounds) {
				player.start();
			}
			pausedSounds.clear();
		}
	}

	public static void onPause(Activity activity) {
		View focus = activity.getCurrentFocus();
		if (focus != null) {
			((InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE))
					.hideSoftInputFromWindow(focus.getWindowToken(), 0);
		}
	}

	/** Pauses the playing sounds; onResume restarts them. */
	public static void pauseAll() {
		synchronized (sounds) {
			for (MediaPlayer player : sounds) {
				try {
					if (player.isPlaying()) {
						player.pause();
						pausedSounds.add(player);
					}
				} catch (IllegalStateException e) {
					// a released player
				}
			}
		}
	}

	/** Frees sounds, the camera and the registered listeners when the activity is destroyed. */
	public static void releaseResources() {
		disposeMusic();
		releaseCamera();
		listeners.clear();
	}

	// ---------------------------------------------------------------- preferences

	private static SharedPreferences prefs(Context ctx) {
		return ctx == null ? null : PreferenceManager.getDefaultSharedPreferences(ctx);
	}

	public static void putPref(String key, String value) {
		SharedPreferences p = prefs(context);
		if (p != null) {
			p.edit().putString(key, value).commit();
		}
	}

	/** The stored text, or null. */
	public static String getPref(String key) {
		return readProperty(context, key);
	}

	/** getPref for code that runs without the main activity (receivers, services). */
	public static String readProperty(Context ctx, String key) {
		SharedPreferences p = prefs(ctx);
		return p == null ? null : p.getString(key, null);
	}

	/** The stored value of any type, or def. */
	public static Object readPreference(String key, Object def) {
		SharedPreferences p = prefs(context);
		Object value = p == null ? null : p.getAll().get(key);
		return value == null ? def : value;
	}

	// ---------------------------------------------------------------- bundled resources

	public static InputStream getResourceAsStream2(String path) {
		return getResourceAsStream2(path, true);
	}

	/**
	 * Opens path as a file when tryFile is set and the file exists, else as an asset (a leading
	 * "/" is ignored). Null when neither exists.
	 */
	public static InputStream getResourceAsStream2(String path, boolean tryFile) {
		if (path == null || context == null) {
			return null;
		}
		try {
			if (tryFile && new File(path).isFile()) {
				return new FileInputStream(path);
			}
			return context.getAssets().open(assetPath(path));
		} catch (IOException e) {
			return null;
		}
	}

	private static String assetPath(String path) {
		while (path.startsWith("/")) {
			path = path.substring(1);
		}
		while (path.endsWith("/")) {
			path = path.substring(0, path.length() - 1);
		}
		return path.replace("//", "/");
	}

	/** True for an asset file or a non-empty asset folder. */
	public static boolean isAssetExists(String path) {
		InputStream in = getResourceAsStream2(path, false);
		if (in != null) {
			try {
				in.close();
			} catch (IOException e) {
				// nothing to do
			}
			return true;
		}
		String[] names = listAssets(path);
		return names != null && names.length > 0;
	}

	/** Names in an asset folder, or null. */
	public static String[] listAssets(String path) {
		if (context == null) {
			return null;
		}
		try {
			return context.getAssets().list(assetPath(path));
		} catch (IOException e) {
			return null;
		}
	}

	/** Like listAssets, with folder names ending in '/' as FileUtil.list gives them. */
	public static Object[] listResources(String path) {
		String[] names = listAssets(path);
		if (names != null) {
			String dir = assetPath(path) + "/";
			for (int i = 0; i < names.length; i++) {
				String[] sub = listAssets(dir + names[i]);
				if (sub != null && sub.length > 0) {
					names[i] += "/";
				}
			}
		}
		return names;
	}

	/** Keeps the files (files = true) or the folders (names ending in '/') of a listing. */
	public static Object[] filterEntries(Object[] entries, boolean files) {
		if (entries == null) {
			return null;
		}
		ArrayList<Object> kept = new ArrayList<Object>();
		for (Object entry : entries) {
			if (String.valueOf(entry).endsWith("/") != files) {
				kept.add(entry);
			}
		}
		return kept.toArray();
	}

	/**
	 * Copies the folder from (a storage folder if it exists, else an asset folder) with its
	 * subfolders into the folder to.
	 */
	public static void copyAssets(String from, String to) {
		boolean onStorage = new File(from).isDirectory();
		String[] names = onStorage ? new File(from).list() : listAssets(from);
		if (names == null) {
			return;
		}
		String base = (onStorage ? from : assetPath(from)) + "/";
		to = to.endsWith("/") ? to : to + "/";
		new File(to).mkdirs();
		for (String name : names) {
			String child = base.replace("//", "/") + name;
			String[] sub = onStorage ? null : listAssets(child);
			if (onStorage ? new File(child).isDirectory() : sub != null && sub.length > 0) {
				copyAssets(child, to + name);
			} else {
				copyResourceToFile(child, to + name);
			}
		}
	}

	/** Writes the resource (file or asset) to the file dest; false when it cannot be read or written. */
	public static boolean copyResourceToFile(String src, String dest) {
		InputStream in = getResourceAsStream2(src);
		if (in == null) {
			return false;
		}
		OutputStream out = null;
		try {
			File target = new File(dest);
			if (target.getParentFile() != null) {
				target.getParentFile().mkdirs();
			}
			out = new FileOutputStream(target);
			byte[] buffer = new byte[8192];
			int len;
			while ((len = in.read(buffer)) > 0) {
				out.write(buffer, 0, len);
			}
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		} finally {
			try {
				in.close();
				if (out != null) {
					out.close();
				}
			} catch (IOException e) {
				// nothing to do
			}
		}
	}

	public static boolean writeFile(byte[] data, String path) {
		OutputStream out = null;
		try {
			out = new FileOutputStream(path);
			out.write(data);
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			try {
				if (out != null) {
					out.close();
				}
			} catch (IOException e) {
				// nothing to do
			}
		}
	}

	/**
	 * Paths, relative to the app folder, of every file of an app: bundled under apps/ for mode 0,
	 * else installed under DisplayConfig.configDir.
	 */
	public static String[] listFiles(String baseDir, byte mode) {
		ArrayList<String> result = new ArrayList<String>();
		if (mode == 0) {
			collectAssets("apps/" + baseDir, "", result);
		} else {
			collectFiles(new File(DisplayConfig.configDir + baseDir), "", result);
		}
		return result.toArray(new String[result.size()]);
	}

	private static void collectAssets(String dir, String prefix, List<String> out) {
		String[] names = listAssets(dir);
		if (names == null) {
			return;
		}
		for (String name : names) {
			String[] sub = listAssets(dir + "/" + name);
			if (sub != null && sub.length > 0) {
				collectAssets(dir + "/" + name, prefix + name + "/", out);
			} else {
				out.add(prefix + name);
			}
		}
	}

	private static void collectFiles(File dir, String prefix, List<String> out) {
		File[] files = dir.listFiles();
		if (files == null) {
			return;
		}
		for (File f : files) {
			if (f.isDirectory()) {
				collectFiles(f, prefix + f.getName() + "/", out);
			} else {
				out.add(prefix + f.getName());
			}
		}
	}

	// ---------------------------------------------------------------- threads and events

	public static boolean isMainThread() {
		return Looper.myLooper() == Looper.getMainLooper();
	}

	/** Posts cb.call(arg) to the UI thread. */
	public static void runOnUiThread(Callback cb, Object arg) {
		runOnUiThread(cb, arg, 0);
	}

	public static void runOnUiThread(final Callback cb, final Object arg, int delayMs) {
		if (mainHandler == null) {
			mainHandler = new Handler(Looper.getMainLooper());
		}
		mainHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				cb.call(arg);
			}
		}, delayMs);
	}

	/** Runs cb.call(arg) on a new background thread. */
	public static void runAsync(final Callback cb, final Object arg) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				cb.call(arg);
			}
		}).start();
	}

	/** Makes cb the listener for the named event, replacing an earlier one. */
	public static void registerCallback(String name, Callback cb) {
		listeners.put(name, cb);
	}

	public static void unregisterCallback(String name) {
		listeners.remove(name);
	}

	/** Calls the listener of the named event on this thread; null when there is none. */
	public static Object notifyEvent(String name, Object arg) {
		Callback cb = listeners.get(name);
		return cb == null ? null : cb.call(arg);
	}

	/**
	 * Hands an activity result to the listener registered under the request code, as
	 * {resultCode, data}. False when none is registered.
	 */
	public static boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		Callback cb = listeners.remove(String.valueOf(requestCode));
		if (cb == null) {
			return false;
		}
		cb.call(new Object[] { resultCode, data });
		return true;
	}

	// ---------------------------------------------------------------- reflection and values

	/**
	 * Calls a method by name; target is the receiver, or a Class for a static method. Null when
	 * the method is missing or fails.
	 */
	public static Object invokeMethod(Object target, String name, Class[] types, Object[] args) {
		if (target == null) {
			return null;
		}
		Class<?> cls = target instanceof Class ? (Class<?>) target : target.getClass();
		Object receiver = target instanceof Class ? null : target;
		try {
			Method m;
			try {
				m = cls.getMethod(name, types);
			} catch (NoSuchMethodException e) {
				m = cls.getDeclaredMethod(name, types);
				m.setAccessible(true);
			}
			return m.invoke(receiver, args);
		} catch (Exception e) {
			MscLogger.logException(e);
			return null;
		}
	}

	/** A static int field by name, or -1 when it does not exist. */
	public static int getConstant(Class<?> cls, String name) {
		try {
			return cls.getField(name).getInt(null);
		} catch (Exception e) {
			return -1;
		}
	}

	/** A field of cls read from obj, private ones too; null when missing. */
	public static Object getFieldValue(Class<?> cls, Object obj, String name) {
		try {
			Field f = cls.getDeclaredField(name);
			f.setAccessible(true);
			return f.get(obj);
		} catch (Exception e) {
			return null;
		}
	}

	public static Integer box(int value) {
		return Integer.valueOf(value);
	}

	public static Boolean box(boolean value) {
		return Boolean.valueOf(value);
	}

	/** "true"/"false" in any case; anything else, or none, gives def. */
	public static boolean parseBool(String text, boolean def) {
		if (text != null) {
			text = text.trim();
			if ("true".equalsIgnoreCase(text)) {
				return true;
			}
			if ("false".equalsIgnoreCase(text)) {
				return false;
			}
		}
		return def;
	}

	public static boolean isNumber(String text) {
		return text != null && text.matches("-?\\d+(\\.\\d+)?");
	}

	public static void putIfNotNull(Map<String, String> map, String key, String value) {
		if (value != null) {
			map.put(key, value);
		}
	}

	// ---------------------------------------------------------------- device services

	public static void showToast(final String text, final Context ctx) {
		if (ctx == null) {
			return;
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(ctx, text, Toast.LENGTH_LONG).show();
			}
		});
	}

	/** Hides the soft keyboard of the main activity. */
	public static void hideSoftInput() {
		if (!(context instanceof Activity)) {
			return;
		}
		if (!isMainThread()) {
			runOnUiThread(new Callback() {
				@Override
				public Object call(Object arg) {
					hideSoftInput();
					return null;
				}
			}, null);
			return;
		}
		View decor = ((Activity) context).getWindow().getDecorView();
		((InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE))
				.hideSoftInputFromWindow(decor.getWindowToken(), 0);
	}

	public static boolean isPortrait() {
		return context.getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE;
	}

	/** True for an app the user installed (also an updated system app). */
	public static boolean isUserApp(ApplicationInfo info) {
		return (info.flags & ApplicationInfo.FLAG_SYSTEM) == 0
				|| (info.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 0;
	}

	/** Package names of the installed user apps. */
	public static Vector<String> listThirdAppNames() {
		Vector<String> names = new Vector<String>();
		for (ApplicationInfo info : context.getPackageManager().getInstalledApplications(0)) {
			if (isUserApp(info)) {
				names.add(info.packageName);
			}
		}
		return names;
	}

	/** Lets the system open the URI (a web page, or "tel:" for the dialer). */
	public static void callWapBrowser(String uri) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	public static void copyToClipboard(final String text) {
		runOnUiThread(new Callback() {
			@Override
			public Object call(Object arg) {
				((ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE))
						.setPrimaryClip(ClipData.newPlainText(null, text));
				return null;
			}
		}, null);
	}

	/** Sets the image file as wallpaper. */
	public static boolean setDesktopImage(String path) {
		Bitmap bitmap = path == null ? null : BitmapFactory.decodeFile(path);
		if (bitmap == null) {
			return false;
		}
		try {
			WallpaperManager.getInstance(context).setBitmap(bitmap);
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}

	public static void openMobileNetSetting() {
		Intent intent = new Intent(Settings.ACTION_DATA_ROAMING_SETTINGS);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	private static NetworkInfo activeNetwork(Context ctx) {
		ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected() ? info : null;
	}

	/** 0 without a connection, 1 on Wi-Fi, 2 on another network. */
	public static int getNetworkState() {
		NetworkInfo info = activeNetwork(context);
		if (info == null) {
			return 0;
		}
		return info.getType() == ConnectivityManager.TYPE_WIFI ? 1 : 2;
	}

	/** "WIFI", "2G", "3G", "4G", "5G", or "" without a connection. */
	public static String getNetworkType(Context ctx) {
		NetworkInfo info = activeNetwork(ctx);
		if (info == null) {
			return "";
		}
		if (info.getType() == ConnectivityManager.TYPE_WIFI) {
			return "WIFI";
		}
		switch (info.getSubtype()) {
		case TelephonyManager.NETWORK_TYPE_GPRS:
		case TelephonyManager.NETWORK_TYPE_EDGE:
		case TelephonyManager.NETWORK_TYPE_CDMA:
		case TelephonyManager.NETWORK_TYPE_1xRTT:
		case TelephonyManager.NETWORK_TYPE_IDEN:
		case TelephonyManager.NETWORK_TYPE_GSM:
			return "2G";
		case TelephonyManager.NETWORK_TYPE_LTE:
		case TelephonyManager.NETWORK_TYPE_IWLAN:
			return "4G";
		case TelephonyManager.NETWORK_TYPE_NR:
			return "5G";
		default:
			return "3G";
		}
	}

	public static boolean saveBitmap(Bitmap bitmap, Bitmap.CompressFormat format, String path, int quality) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		return bitmap != null && bitmap.compress(format, quality, out) && writeFile(out.toByteArray(), path);
	}

	/** A QR code of text as base64 PNG, or null. */
	public static String createBarcode(String text, int size) {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			MediaUtil.createQrCode(text, size).compress(Bitmap.CompressFormat.PNG, 100, out);
			return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
		} catch (Exception e) {
			MscLogger.logException(e);
			return null;
		}
	}

	/** Opens the back camera, or returns null when it is unavailable. */
	public static Camera openCamera() {
		releaseCamera();
		try {
			camera = Camera.open();
		} catch (RuntimeException e) {
			camera = null;
		}
		return camera;
	}

	public static void releaseCamera() {
		if (camera != null) {
			camera.release();
			camera = null;
		}
	}

	private static Intent shortcutIntent(String appId, String name, String action) {
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		launch.putExtra("BootAppid", appId);
		Intent intent = new Intent(action);
		intent.putExtra(Intent.EXTRA_SHORTCUT_NAME, name);
		intent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, launch);
		return intent;
	}

	/** A home-screen shortcut named name that starts the app appId; icon is a Bitmap or image bytes. */
	public static void addShortcut(String appId, String name, Object icon) {
		Intent intent = shortcutIntent(appId, name, "com.android.launcher.action.INSTALL_SHORTCUT");
		if (icon instanceof byte[]) {
			icon = BitmapFactory.decodeByteArray((byte[]) icon, 0, ((byte[]) icon).length);
		}
		if (icon instanceof Bitmap) {
			intent.putExtra(Intent.EXTRA_SHORTCUT_ICON, (Bitmap) icon);
		}
		intent.putExtra("duplicate", false);
		context.sendBroadcast(intent);
	}

	public static void removeShortcut(String appId, String name, Object icon) {
		context.sendBroadcast(shortcutIntent(appId, name, "com.android.launcher.action.UNINSTALL_SHORTCUT"));
	}

	// ---------------------------------------------------------------- background sounds

	/** The music volume in percent of its maximum. */
	public static int getVolumeDb() {
		AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		int max = am.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		return max <= 0 ? 0 : am.getStreamVolume(AudioManager.STREAM_MUSIC) * 100 / max;
	}

	/**
	 * A prepared player for src (a file, else an asset), played loop times (0 or less: without
	 * end) at volume percent; cb gets the player when it has finished. Null when src cannot be
	 * opened.
	 */
	public static Object createSound(final Callback cb, String src, final int loop, int volume, String id) {
		final MediaPlayer player = new MediaPlayer();
		try {
			if (new File(src).isFile()) {
				player.setDataSource(src);
			} else {
				AssetFileDescriptor fd = context.getAssets().openFd(assetPath(src));
				player.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
				fd.close();
			}
			player.setVolume(volume / 100f, volume / 100f);
			player.setLooping(loop <= 0);
			player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				int played = 0;

				@Override
				public void onCompletion(MediaPlayer mp) {
					if (++played < loop) {
						mp.start();
					} else if (cb != null) {
						cb.call(mp);
					}
				}
			});
			player.prepare();
		} catch (Exception e) {
			player.release();
			return null;
		}
		synchronized (sounds) {
			sounds.add(player);
		}
		return player;
	}

	public static void playSound(Object sound) {
		if (sound instanceof MediaPlayer) {
			((MediaPlayer) sound).start();
		}
	}

	/** Stops and releases every sound. */
	public static void disposeMusic() {
		synchronized (sounds) {
			for (MediaPlayer player : sounds) {
				try {
					player.stop();
				} catch (IllegalStateException e) {
					// not started
				}
				player.release();
			}
			sounds.clear();
			pausedSounds.clear();
		}
	}
}
