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
import android.webkit.WebView;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import android.os.Build;
import android.provider.MediaStore;

import com.calvolia.adapter.db.HttpHelper;
import com.calvolia.adapter.db.RecordStore;
import com.calvolia.adapter.dhs.DHS_ASR;
import com.calvolia.adapter.dhs.DHS_AnySign;
import com.calvolia.adapter.dhs.DHS_Barcode;
import com.calvolia.adapter.dhs.DHS_CardParser;
import com.calvolia.adapter.dhs.DHS_EMM;
import com.calvolia.adapter.dhs.DHS_GDCACert;
import com.calvolia.adapter.dhs.DHS_Gallery;
import com.calvolia.adapter.dhs.DHS_GesturePassword;
import com.calvolia.adapter.dhs.DHS_IDCardParser;
import com.calvolia.adapter.dhs.DHS_IM;
import com.calvolia.adapter.dhs.DHS_ISIDCard;
import com.calvolia.adapter.dhs.DHS_KoalVpn;
import com.calvolia.adapter.dhs.DHS_MSCSign;
import com.calvolia.adapter.dhs.DHS_Share;
import com.calvolia.adapter.dhs.DHS_ShenXinFu;
import com.calvolia.adapter.dhs.DHS_UlanKit;
import com.calvolia.adapter.dhs.DHS_VideoConf;
import com.calvolia.adapter.dhs.DHS_WXPay;
import com.calvolia.adapter.dhs.DHS_idcard;
import com.calvolia.adapter.dhs.WXAuth.DHS_WXAuth;
import com.calvolia.adapter.service.MessageService;
import com.calvolia.adapter.service.PhoneStateService;
import com.calvolia.adapter.ui.GraphicsHelper;
import com.calvolia.adapter.ui.MusicService;
import com.calvolia.adapter.ui.PicViewActivity;
import com.calvolia.adapter.ui.ShareBridgeActivity;
import com.calvolia.adapter.ui.androidLayout.DHLayoutManager;
import com.calvolia.adapter.versionlevel.APNManager;
import com.calvolia.adapter.versionlevel.ListContainer;
import com.calvolia.app.AppManager;
import com.calvolia.lcdui.BinaryAttachmentPanel;
import com.calvolia.mscapp.MscMain;
import com.calvolia.net.CookieManager;
import com.calvolia.net.TelecomConfig;
import com.calvolia.plugin.Plugin;
import com.calvolia.plugin.PluginLoader;
import com.calvolia.script.Camera2;
import com.calvolia.script.SsoObject;
import com.calvolia.util.Md5Digest;
import com.calvolia.util.StringUtils;
import com.google.a.b.b_2;
import com.google.a.b.g;

import sdk.wechat.WeChatApi;
import com.calvolia.adapter.ui.MediaUtil;
import com.calvolia.adapter.ui.PicViewActivity;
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
import java.util.LinkedHashSet;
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

	/** Names in an asset folder (each entry once, as Android gives them), or null. */
	public static String[] listAssets(String path) {
		if (context == null) {
			return null;
		}
		try {
			String[] names = context.getAssets().list(assetPath(path));
			if (names == null) {
				return null;
			}
			LinkedHashSet<String> entries = new LinkedHashSet<String>();
			for (String name : names) {
				int slash = name.indexOf('/');
				entries.add(slash < 0 ? name : name.substring(0, slash));
			}
			return entries.toArray(new String[0]);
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

	// ---------------------------------------------------------------- picture viewer

	/**
	 * Opens the picture viewer of an "imageview" page: one page per source (a "http://" URL or a
	 * "?" query is fetched through the server, anything else is a local file), with its wanted
	 * width and height ("-1": the screen's) and whether it is fetched scaled to them. thumbnails
	 * is unused; full "true" shows the viewer full screen.
	 */
	public static void showPicViewer(ArrayList srcs, ArrayList widths, ArrayList heights,
			ArrayList orientations, Object thumbnails, boolean autoNavigator, boolean[] scaleFlags,
			boolean showMenu, String full) {
		PicViewActivity.ImageSlot[] slots = new PicViewActivity.ImageSlot[srcs.size()];
		for (int i = 0; i < slots.length; i++) {
			PicViewActivity.ImageSlot slot = new PicViewActivity.ImageSlot();
			slot.url = (String) srcs.get(i);
			slot.remote = slot.url.startsWith("http://") || slot.url.startsWith("?");
			if (!slot.remote && !slot.url.startsWith("file:///")) // from the app's folder, as PicEditView reads it
				slot.url = PlatformInfo.rootDisk + DisplayConfig.engineName + "/apps/" + AppManager.currentApp.appId + "/" + slot.url;
			slot.width = (String) widths.get(i);
			slot.height = (String) heights.get(i);
			slots[i] = slot;
		}
		PicViewActivity.slots = slots;
		PicViewActivity.pageCount = slots.length;
		PicViewActivity.scaleFlags = scaleFlags;
		PicViewActivity.currentPage = 1;
		PicViewActivity.currentImage = null;
		PicViewActivity.rotation = 0;
		Intent intent = new Intent(context, PicViewActivity.class);
		intent.putExtra("orientation", orientations.isEmpty() ? null : (String) orientations.get(0));
		intent.putExtra("autoNavigator", autoNavigator);
		intent.putExtra("showMenu", showMenu);
		intent.putExtra("full", full);
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}

	// ---------------------------------------------------------------- page UI

	/** Opens the app's options menu with the active holder's items. */
	public static void showMenu() {
		GraphicsHelper.refreshOptionsMenu();
	}

	/** The options menu has closed: the next menu key builds it again. */
	public static void hideMenu() {
		MscMain.menuPending = false;
	}

	/** Dismisses the dialog layer shown over the page, if any. */
	public static void dismissDialog() {
		DHLayoutManager m = DHLayoutManager.getInstance();
		if (m != null && m.dialogView != null && m.dialogView.getScreen() != null) {
			m.dismissDialogIfCurrent(m.dialogView.getScreen());
		}
	}

	/** Lets the main web view of the page shown next move above the keyboard when touched. */
	public static void postWebView(final WebView view) {
		runOnUiThread(new Callback() {
			public Object call(Object arg) {
				DHLayoutManager.getInstance().trackWebView(view);
				return null;
			}
		}, null);
	}

	/** Commits and closes the small input editor window floating over the page. */
	public static void closeWindowUi() {
		runOnUiThread(new Callback() {
			public Object call(Object arg) {
				if (DHLayoutManager.getInstance() != null) {
					DHLayoutManager.getInstance().hideEditor();
				}
				return null;
			}
		}, null);
	}

	/** True while the input editor window is attached to the page. */
	public static boolean isWindowAttached() {
		return DHLayoutManager.getInstance() != null && DHLayoutManager.getInstance().editText != null;
	}

	/** Puts a web view lifted for the keyboard back in its page and repaints the page layers. */
	public static void postShowUi() {
		// Not message 8: that one also clicks the root (back) item, as the back key does.
		if (DHLayoutManager.handler != null) {
			((Handler) DHLayoutManager.handler).post(() -> DHLayoutManager.getInstance().restoreWebView());
			((Handler) DHLayoutManager.handler).sendEmptyMessage(9);
		}
	}

	/** Closes the input editor without committing, before a page goes away. */
	public static void postHideUi() {
		runOnUiThread(new Callback() {
			public Object call(Object arg) {
				if (DHLayoutManager.getInstance() != null) {
					DHLayoutManager.getInstance().closeEditor();
				}
				return null;
			}
		}, null);
	}

	/** An item holding the active menu was laid out: the options menu is rebuilt when next shown. */
	public static void notifyActiveItemShown() {
		if (context instanceof Activity) {
			((Activity) context).invalidateOptionsMenu();
		}
	}

	/**
	 * Finishes the activity of that name (MapPage: "mapactivity"). None of the program's is one:
	 * map pages are drawn in the main activity, which stays.
	 */
	public static void finishActivity(String name) {
	}

	/** Stops the background services of the app when it exits. */
	public static void stopServices() {
		context.stopService(new Intent(context, MusicService.class));
		if (!MessageService.boot) {
			context.stopService(new Intent(context, MessageService.class));
		}
		if (!PhoneStateService.pbs_boot) {
			stopPbs();
		}
	}

	/** The previous app comes back: the current one's sounds, dialogs and editor are closed. */
	public static void prepareAppSwitch() {
		disposeMusic();
		postHideUi();
		hideSoftInput();
	}

	/** Drops the plugins (vendor kits) loaded for the app, so a new app loads its own. */
	public static void clearPlugins() {
		kits.clear();
		PluginLoader.release();
	}

	/** Back to the platform's behaviour for the running Android version when an app closes. */
	public static void initVersionCompat() {
		PlatformInfo.androidSdkVersion = Build.VERSION.SDK_INT;
	}

	/** FileManager.openSysFileManager: the system's file manager opens. */
	public static void resetVersionLevel() {
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT).setType("*/*").addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			context.startActivity(intent);
		} catch (RuntimeException e) {
			MscLogger.logException(e);
		}
	}

	/** Log types a page asks for ("all", or names separated by ','): file logging on for them. */
	public static void setLogTypes(String types) {
		if (!StringUtils.isEmpty(types)) {
			config.put("LOG_TYPES", types);
			MscLogger.setEnabled(true);
		}
	}

	/** The current script window; a disposed window resets it to null. */
	public static Object scriptWindow;

	public static void resetWindowState(Object window) {
		scriptWindow = window;
	}

	/** A closed window leaves no pending network prompt or queued request behind. */
	public static void clearConnectivity() {
		if (AppManager.currentApp != null) {
			AppManager.currentApp.networkPromptShowing = false;
		}
	}

	/** Blocks (lock true) or frees touch and key input of the page while script works. */
	public static void lockUi(Object lock) {
		boolean on = lock instanceof Boolean ? ((Boolean) lock).booleanValue() : parseBool(String.valueOf(lock), false);
		DHLayoutManager.inputEnabled = !on;
		// the locked screen is frozen under the spinner overlay until it is unlocked
		if (on) DHLayoutManager.getInstance().showProgress(); else DHLayoutManager.getInstance().hideProgress();
	}

	/** Records an event of the page in the log (no analytics service is part of this build). */
	public static void trackEvent(String category, String action, String param, int kind) {
		MscLogger.log("trackEvent", category + "/" + action + "/" + param + "/" + kind);
	}

	// ---------------------------------------------------------------- pictures and camera

	private static String newPhotoPath(String ext) {
		new File(photoDir).mkdirs();
		return photoDir + "/IMG_" + System.currentTimeMillis() + "." + ext;
	}

	/**
	 * Starts a capture for camera: "photograph" (one photo, or a series when once is false) or
	 * "videoCapture"; params are the size, mode, param and quality the activity takes. The file
	 * path reaches camera.call when done. 0 when started.
	 */
	public static Object runCapture(Camera2 camera, String kind, String[] params, boolean once) {
		if ("videoCapture".equals(kind)) {
			PlatformInfo.startCame(camera, "video", newPhotoPath(camera.getVideoFormat()), params);
		} else if (once) {
			PlatformInfo.startCame(camera, camera.getPhotoFormat(), newPhotoPath(camera.getPhotoFormat()),
					new String[] { params[0], params[1], params[2], params[3] });
		} else {
			PlatformInfo.startMultiShotCame(camera, new String[] { params[0], params[1], params[2], params[3] });
		}
		return Integer.valueOf(0);
	}

	/** Takes one photo with the system camera app; its path reaches camera.call. */
	public static boolean runCommand(Camera2 camera, String kind) {
		return openSystemCamera(camera, newPhotoPath("jpg")) != null;
	}

	private static String openSystemCamera(final Callback done, final String path) {
		if (!(context instanceof Activity)) {
			return null;
		}
		final int request = 0x5C0;
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(path)));
		registerCallback(String.valueOf(request), new Callback() {
			public Object call(Object result) {
				int code = ((Integer) ((Object[]) result)[0]).intValue();
				return done == null ? null : done.call(code == Activity.RESULT_OK ? path : null);
			}
		});
		try {
			((Activity) context).startActivityForResult(intent, request);
			return path;
		} catch (RuntimeException e) {
			unregisterCallback(String.valueOf(request));
			return null;
		}
	}

	/** Opens the system camera for a photo; the path it will be saved to, or null. */
	public static String openSysCamera(Object owner) {
		return openSystemCamera(null, newPhotoPath("jpg"));
	}

	/** Picture sizes of the back camera as "width*height", or null without a camera. */
	public static Object getCameraSizes() {
		return cameraSizes(false);
	}

	public static Object getVideoSizes() {
		return cameraSizes(true);
	}

	private static String[] cameraSizes(boolean video) {
		Camera c = openCamera();
		if (c == null) {
			return null;
		}
		try {
			Camera.Parameters p = c.getParameters();
			List<Camera.Size> sizes = video ? p.getSupportedVideoSizes() : p.getSupportedPictureSizes();
			if (sizes == null && video) {
				sizes = p.getSupportedPreviewSizes();
			}
			String[] out = new String[sizes.size()];
			for (int i = 0; i < out.length; i++) {
				out[i] = sizes.get(i).width + "*" + sizes.get(i).height;
			}
			return out;
		} finally {
			releaseCamera();
		}
	}

	/** One side of a size: a whole number of pixels from 1 to 8192. */
	public static boolean isValidSize(String side) {
		int v = StringUtils.parseInt(side, -1);
		return v > 0 && v <= 8192;
	}

	/** Video quality levels are honoured by the recorder (CamcorderProfile). */
	public static boolean isQualitySupported() {
		return true;
	}

	/** The camera reports its video sizes, so a chosen size can be applied. */
	public static boolean isVideoSizeSupported() {
		return getVideoSizes() != null;
	}

	/**
	 * Cuts the middle of the picture at path to camera's crop width and height (or their ratio
	 * when larger than the picture), saves it as a new file and hands that path to camera.call.
	 */
	public static boolean clipImage(Camera2 camera, String path) {
		Bitmap src = BitmapFactory.decodeFile(path);
		int w = camera.getCropWidth();
		int h = camera.getCropHeight();
		if (src == null || w <= 0 || h <= 0) {
			return false;
		}
		float scale = Math.min(1f, Math.min(src.getWidth() / (float) w, src.getHeight() / (float) h));
		int cw = Math.min(src.getWidth(), Math.round(w * scale));
		int ch = Math.min(src.getHeight(), Math.round(h * scale));
		Bitmap cut = Bitmap.createBitmap(src, (src.getWidth() - cw) / 2, (src.getHeight() - ch) / 2, cw, ch);
		String out = newPhotoPath("jpg");
		if (!saveBitmap(cut, Bitmap.CompressFormat.JPEG, out, 90)) {
			return false;
		}
		camera.call(out);
		return true;
	}

	/** Lets the user pick a picture from the gallery; its file path reaches done.call. */
	private static boolean pickImage(final Callback done) {
		if (!(context instanceof Activity)) {
			return false;
		}
		final int request = 0x5C1;
		registerCallback(String.valueOf(request), new Callback() {
			public Object call(Object result) {
				Intent data = (Intent) ((Object[]) result)[1];
				return done.call(data == null || data.getData() == null ? null : pathOf(data.getData()));
			}
		});
		try {
			((Activity) context).startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), request);
			return true;
		} catch (RuntimeException e) {
			unregisterCallback(String.valueOf(request));
			return false;
		}
	}

	private static String pathOf(Uri uri) {
		if ("file".equals(uri.getScheme())) {
			return uri.getPath();
		}
		android.database.Cursor c = context.getContentResolver().query(uri, new String[] { MediaStore.Images.Media.DATA }, null, null, null);
		try {
			return c != null && c.moveToFirst() ? c.getString(0) : null;
		} finally {
			if (c != null) {
				c.close();
			}
		}
	}

	/** Picks a photo for camera; its path reaches camera.call. */
	public static void selectPhoto(final Camera2 camera) {
		pickImage(camera);
	}

	/** Picks an image for the script Gallery; its path reaches onPickImageFinished. */
	public static Object getPackageName2(final DHS_Gallery gallery) {
		return Boolean.valueOf(pickImage(new Callback() {
			public Object call(Object path) {
				gallery.onPickImageFinished((String) path);
				return null;
			}
		}));
	}

	/** Records sound (scan false) or scans a barcode (scan true) for the attachment panel. */
	public static void a(BinaryAttachmentPanel panel, boolean scan) {
		if (scan) {
			PlatformInfo.startScan(DHS_Barcode.getInstance(), null, false, false);
		} else {
			PlatformInfo.handleAudioOperation(panel, "start", newPhotoPath(PlatformInfo.audioType), null);
		}
	}

	/** A picture of the page as now shown, saved under photoDir; its path, or null. */
	public static String captureScreen() {
		if (!(context instanceof Activity)) {
			return null;
		}
		View root = ((Activity) context).getWindow().getDecorView();
		if (root.getWidth() <= 0 || root.getHeight() <= 0) {
			return null;
		}
		Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new android.graphics.Canvas(shot));
		String path = newPhotoPath("png");
		return saveBitmap(shot, Bitmap.CompressFormat.PNG, path, 100) ? path : null;
	}

	/**
	 * Shows a place in the device's map app: args is a script object with longitude, latitude
	 * and name (or an array of them, first used); mapName is the map app's package, or empty for
	 * any. False when no map app can show it.
	 */
	public static boolean openSysMap(Object args, String mapName) {
		Object place = args instanceof b_2 ? ((b_2) args).e(0) : args;
		if (!(place instanceof g)) {
			return false;
		}
		Object lon = ((g) place).data.get("longitude");
		Object lat = ((g) place).data.get("latitude");
		Object name = ((g) place).data.get("name");
		if (lon == null || lat == null) {
			return false;
		}
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("geo:" + lat + "," + lon + "?q=" + lat + "," + lon
				+ (name == null ? "" : "(" + Uri.encode(String.valueOf(name)) + ")")));
		if (!StringUtils.isEmpty(mapName)) {
			intent.setPackage(mapName);
		}
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			context.startActivity(intent);
			return true;
		} catch (RuntimeException e) {
			return false;
		}
	}

	/** Opens a document in WPS Office (or any viewer) with its key and time limit. */
	public static void openWps(String path, String key, String timeout) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(new File(path)), PlatformInfo.getMIMEType(path));
		intent.putExtra("mac_key", key);
		intent.putExtra("timeout", timeout);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			context.startActivity(intent);
		} catch (RuntimeException e) {
			MscLogger.logException(e);
		}
	}

	// ---------------------------------------------------------------- cookies, contacts, services

	/** The cookies the app's own connection holds, or "". */
	public static String getCookies() {
		CookieManager cm = TelecomConfig.mCookieManager;
		String c = cm == null ? null : cm.getCookie();
		return c == null ? "" : c;
	}

	/** Drops the app connection's cookies (the whole session: one cookie store per app). */
	public static void deleteCookie(String url) {
		if (TelecomConfig.mCookieManager != null) {
			TelecomConfig.mCookieManager.reInit();
		}
	}

	/** Contact.del: takes the contact record out of the address book; false when nothing matched. */
	public static boolean isEnabled(Object record) {
		return ListContainer.deleteRecord(record);
	}

	/** Asks for the contacts permissions the script Contact needs. */
	public static void openCameraPicker() {
		if (context instanceof Activity && Build.VERSION.SDK_INT >= 23) {
			((Activity) context).requestPermissions(new String[] { android.Manifest.permission.READ_CONTACTS,
					android.Manifest.permission.WRITE_CONTACTS }, 0x5C2);
		}
	}

	/** Starts the caller display service; boot also makes it start with the device. */
	public static void startPbs(Context ctx, boolean boot) {
		if (boot) {
			PhoneStateService.pbs_boot = true;
		}
		ctx.startService(new Intent(ctx, PhoneStateService.class));
		PhoneStateService.isRunning = true;
	}

	public static void stopPbs() {
		context.stopService(new Intent(context, PhoneStateService.class));
		PhoneStateService.isRunning = false;
	}

	/** Reads the auto-run app id of control.xml into the preferences of a process started by a broadcast. */
	public static void prepareAutoRun(Context ctx) {
		if (MscMain.appId != null) {
			PreferenceManager.getDefaultSharedPreferences(ctx).edit().putString("AutoRunApplication", MscMain.appId).commit();
		}
		if (!RecordStore.isOpen()) {
			RecordStore.openRecord(ctx);
		}
	}

	/** Marks that the app was started automatically (by boot or push), or clears the mark. */
	public static void setAutoRunFlag(Context ctx, boolean value) {
		PreferenceManager.getDefaultSharedPreferences(ctx).edit().putBoolean("AutoRunFlag", value).commit();
		PlatformInfo.isBootStart = value;
	}

	// ---------------------------------------------------------------- APN

	private static APNManager apn() {
		return APNManager.getInstance();
	}

	/** The APN names to choose from, or null without the APN manager. */
	public static String[] getApnList() {
		return apn() == null ? null : apn().getApnTitles();
	}

	/** Switches to the APN of the provider title; "Default" (or none) keeps the system's. */
	public static void getApnStatus(String title) {
		if (apn() == null) {
			return;
		}
		if (StringUtils.isEmpty(title) || title.equalsIgnoreCase("default")) {
			apn().restoreSysApn(title);
		} else {
			apn().setDefaultApnByTitle(title);
		}
	}

	/** Puts back the APNs the app replaced, when that is needed. */
	public static void resumeApn() {
		if (apn() != null) {
			apn().checkNeedChangeOtherApn();
		}
	}

	/** Script Application.disconnectApn: back to the system's APN. */
	public static void disconnectApn() {
		if (apn() != null) {
			apn().restoreSysApn(null);
		}
	}

	/**
	 * The user agreed to use the mobile network: the connection goes over the app's APN (network
	 * type 2, not 1, the direct Wi-Fi link), or the type is unset again (not ready).
	 */
	public static void setApnReady(boolean ready) {
		HttpHelper.networkType = ready ? 2 : -1;
	}

	/** Binds the connection to the app's APN group where the platform has one. */
	public static void applyNetworkSetting() {
		try {
			APNManager.setNetworkInterface();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** Whether to ask before using the mobile network: while Wi-Fi is connected. */
	public static boolean shouldPromptNetwork() {
		return apn() != null && apn().isWifiConnected();
	}

	// ---------------------------------------------------------------- vendor kits

	/*
	 * The SDKs of outside vendors (signing, speech, OCR, VPN, MDM...) are reached through plugins
	 * that their kits supply, loaded by class name like the other plugins: a kit answers
	 * process(String.valueOf(op), new Object[] { params, owner }) and reports to the owner's
	 * onResult. Without the kit a command answers as an unavailable service: false, or a failure
	 * result to the owner.
	 */
	private static final Hashtable<String, Plugin> kits = new Hashtable<String, Plugin>();

	private static Plugin kit(String className) {
		Plugin k = kits.get(className);
		if (k == null) {
			Object p = PluginLoader.newInstance2(className);
			if (p instanceof Plugin) {
				k = (Plugin) p;
				k.initialize(context);
				kits.put(className, k);
			}
		}
		return k;
	}

	private static Object runKit(String className, int op, Object params, Object owner) {
		Plugin k = kit(className);
		return k == null ? null : k.process(String.valueOf(op), new Object[] { params, owner });
	}

	private static boolean isTrue(Object answer) {
		return answer instanceof Boolean ? ((Boolean) answer).booleanValue() : "1".equals(String.valueOf(answer)) || "true".equals(String.valueOf(answer));
	}

	private static final String KITS = "com.calvolia.adapter.dhs.plugin.";

	/** AnySign signing commands 1 to 20 (init, sign by rule/position/keyword, evidence, upload...). */
	public static boolean anySignCommand(int op, String[] params, DHS_AnySign owner) {
		return isTrue(runKit(KITS + "AnySignManager", op, params, owner));
	}

	/** Speech commands 1 to 13 (recognition start/stop/cancel, parameters, text to speech). */
	public static boolean executeASRFun(int op, String[] params, DHS_ASR owner) {
		return isTrue(runKit(KITS + "SpeechManager", op, params, owner));
	}

	/** Instant messaging commands 1 to 7 through the IM plugin. */
	public static boolean callAction(int op, String[] params, DHS_IM owner) {
		return isTrue(runKit("com.calvolia.adapter.dhs.IMPlugin.IMManager", op, params, owner));
	}

	/** Gesture password commands 1 to 5 (show, clear, back key, style, back button). */
	public static boolean callAction(int op, String[] params, DHS_GesturePassword owner) {
		return isTrue(runKit(KITS + "GesturePasswordManager", op, params, owner));
	}

	/** Sangfor SSL VPN commands 1 to 11 through the vendor's SangSDKManager plugin. */
	public static boolean runAsyncMethod(int op, String[] params, DHS_ShenXinFu owner) {
		Object answer = runKit("com.sangfor.vpn.SangSDKManager", op, params, owner);
		if (answer == null) {
			owner.onResult(-1, "unavailable");
		}
		return isTrue(answer);
	}

	/** Shares a screenshot of the page with caption, description, link, template and platform. */
	public static boolean runAsyncMethod(int op, String[] params, DHS_Share owner) {
		if (op != 1) {
			return false;
		}
		View root = context instanceof Activity ? ((Activity) context).getWindow().getDecorView() : null;
		if (root != null && root.getWidth() > 0 && root.getHeight() > 0) {
			owner.screenMap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
			root.draw(new android.graphics.Canvas(owner.screenMap));
		}
		ShareBridgeActivity.shareData = owner;
		ShareBridgeActivity.shareContent = params;
		Intent intent = new Intent(context, ShareBridgeActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
		return true;
	}

	/** Signature pad (service 1): the handwritten signature is saved as a picture. */
	public static Object invokeService(int op, String[] params, DHS_MSCSign owner) {
		Object p = PluginLoader.newInstance2("com.calvolia.adapter.dhs.MSCSignPlugin.MSCSignManager");
		if (!(p instanceof Plugin)) {
			return "-1";
		}
		((Plugin) p).initialize(new Object[] { context, owner });
		return ((Plugin) p).process(String.valueOf(op), params);
	}

	/** ID card and vehicle licence recognition: 1 start (type), 2 app key. */
	public static Object invokeService(int op, String[] params, DHS_ISIDCard owner) {
		Object answer = runKit(KITS + "ISIDCardManager", op, params, owner);
		if (answer == null && op == 1) {
			owner.onResult(-1, "unavailable");
		}
		return Boolean.valueOf(isTrue(answer));
	}

	/** ID card recognition: 1 start (type). */
	public static Object invokeService(int op, String[] params, DHS_idcard owner) {
		Object answer = runKit(KITS + "IdCardManager", op, params, owner);
		if (answer == null) {
			owner.onResult(-1, "unavailable");
		}
		return Boolean.valueOf(isTrue(answer));
	}

	/** Video conference: 1 create a room, 2 call a number into it. */
	public static Object invokeService(int op, String[] params, DHS_VideoConf owner) {
		Object answer = runKit(KITS + "VideoConfManager", op, params, owner);
		if (answer == null) {
			owner.onResult(-1, "unavailable");
		}
		return Boolean.valueOf(isTrue(answer));
	}

	/** Mobile device management: 1 init, 2 save page info, 5 start. */
	public static boolean runEmmCommand(int op, String[] params, DHS_EMM owner) {
		Object answer = runKit(KITS + "EmmManager", op, params, owner);
		if (answer == null) {
			owner.onResult("-1", "unavailable", "-1");
		}
		return isTrue(answer);
	}

	/** JNSec security client: 1 a parameter's value, 2 login, 3 logout; null without the client. */
	public static Object invokeJnSecService(int op, String[] params) {
		return runKit(KITS + "JNSecManager", op, params, null);
	}

	public static boolean isJnSecAvailable() {
		return kit(KITS + "JNSecManager") != null;
	}

	/** GDCA certificates: lists them to sign with; the signed result reaches owner.onResult. */
	public static void showCertList(DHS_GDCACert owner, String a, String b, String c, String d, String e, String f) {
		if (runKit(KITS + "GDCAManager", 1, new String[] { a, b, c, d, e, f }, owner) == null) {
			owner.onResult(null, null, -1);
		}
	}

	/** Changes the certificate PIN; 0 done, -1 failed or no certificate service. */
	public static int changePin(DHS_GDCACert owner, String oldPin, String newPin) {
		Object answer = runKit(KITS + "GDCAManager", 2, new String[] { oldPin, newPin }, owner);
		return answer == null ? -1 : StringUtils.parseInt(String.valueOf(answer), -1);
	}

	/** Business card recognition: the key of the recognition engine. */
	public static void initCardParser(String key) {
		runKit(KITS + "CardParserManager", 1, new String[] { key }, null);
	}

	public static void startCardParse(DHS_CardParser owner, String imagePath) {
		if (runKit(KITS + "CardParserManager", 2, new String[] { imagePath }, owner) == null) {
			owner.onResult(-1, "unavailable");
		}
	}

	/** ID card recognition with the camera cameraId. */
	public static void startParser(DHS_IDCardParser owner, int cameraId) {
		if (runKit(KITS + "IDCardParserManager", 1, new String[] { String.valueOf(cameraId) }, owner) == null) {
			owner.onResult(-1, "unavailable");
		}
	}

	/** ID card recognition of the picture at path (identity: the side or kind of card). */
	public static void scanImage(DHS_IDCardParser owner, int identity, String path) {
		if (runKit(KITS + "IDCardParserManager", 2, new String[] { String.valueOf(identity), path }, owner) == null) {
			owner.onResult(-1, "unavailable");
		}
	}

	/**
	 * WeChat Pay of the order {product, fee type, notify url, trade no, partner, total fee}: the
	 * order is signed with the API key (MD5 of the sorted fields and the key) and handed to WeChat;
	 * the result code (0 paid) reaches owner.onResult.
	 */
	public static void startWxPay(DHS_WXPay owner, String appId, String partner, String tokenField, String token,
			String apiKey, String[] order) {
		String[] keys = { "body", "fee_type", "notify_url", "out_trade_no", "partner", "total_fee" };
		StringBuilder text = new StringBuilder();
		for (int i = 0; i < keys.length; i++) {
			text.append(keys[i]).append('=').append(order[i] == null ? "" : order[i]).append('&');
		}
		String sign = new Md5Digest().digestString(text.append("key=").append(apiKey).toString()).toUpperCase();
		int code = WeChatApi.pay(context, appId, partner, order[3], sign);
		owner.onResult(code, code == WeChatApi.PAY_OK ? "paid" : "unpaid");
	}

	/** WeChat sign-in (app id, scope, state); false when WeChat cannot be reached. */
	public static boolean authorize(DHS_WXAuth owner, String appId, String scope, String state) {
		return WeChatApi.sendAuth(context, appId, scope, state);
	}

	/** Koal VPN: connects with the owner's certificate, PIN, model, host and port. */
	public static void openFileObject(DHS_KoalVpn owner) {
		String[] params = { owner.getCertName(), owner.getCertPIN(), owner.getCertModel(), owner.getKoalHost(), owner.getKoalPort() };
		if (runKit(KITS + "KoalVpnManager", 1, params, owner) == null) {
			owner.onStartResult(-1, "unavailable");
		}
	}

	public static void stopKoalVpn() {
		runKit(KITS + "KoalVpnManager", 2, null, null);
	}

	/** Koal VPN: downloads the certificate for the owner's authorisation code. */
	public static void copyAssetsDir(DHS_KoalVpn owner) {
		if (runKit(KITS + "KoalVpnManager", 3, new String[] { owner.getAuthCode(), owner.getCertName() }, owner) == null) {
			owner.onDownloadResult(-1, "unavailable");
		}
	}

	private static DHS_UlanKit ulanKit;

	/** UlanKit SIM certificates: the object that gets the kit's answers. */
	public static Object getPackageName2(DHS_UlanKit owner) {
		ulanKit = owner;
		return Boolean.valueOf(kit(KITS + "UlanKitManager") != null);
	}

	public static void startUlanKit(String phone) {
		if (runKit(KITS + "UlanKitManager", 1, new String[] { phone }, ulanKit) == null && ulanKit != null) {
			ulanKit.onConnected(-1, "unavailable");
		}
	}

	public static void stopUlanKit() {
		runKit(KITS + "UlanKitManager", 2, null, ulanKit);
	}

	public static void sendUlanKitMessage(String phone) {
		if (runKit(KITS + "UlanKitManager", 3, new String[] { phone }, ulanKit) == null && ulanKit != null) {
			ulanKit.onCertFetched(-1, "unavailable");
		}
	}

	public static void signUlanKit(String ctx, String textUrl, String sms, String certId, String callbackUrl) {
		if (runKit(KITS + "UlanKitManager", 4, new String[] { ctx, textUrl, sms, certId, callbackUrl }, ulanKit) == null
				&& ulanKit != null) {
			ulanKit.onSigned(-1);
		}
	}

	/** Single sign-on details from the device management app; the answer reaches owner's callback. */
	public static Object getPackageName2(SsoObject owner) {
		Object answer = runKit(KITS + "SsoManager", 1, null, owner);
		if (answer == null) {
			owner.dispatchCallback("-1", null, null);
		}
		return answer;
	}
}
