/*
 * Runs the hosting activity's side of the runtime as a process-wide singleton. The activity
 * forwards its lifecycle, key, menu, intent and result callbacks here, and most state lives in
 * static fields shared with the rest of the runtime. getInstance must be called with the activity
 * first, because the constructor stores it in a static field that other methods read. onCreate
 * checks storage, parses the configuration, sets the window mode and calls init, which shows the
 * welcome page and starts initCore on a background thread to start the engine and launch the app.
 * A global layout listener turns content-size changes into keyboard events and relayouts, a
 * broadcast receiver keeps networkAvailable in step with connectivity, and onDestroy clears the
 * statics and may kill the process.
 */
package com.calvolia.mscapp;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.calvolia.adapter.PlatformUtil2;
import com.calvolia.adapter.MscLogger;
import com.calvolia.adapter.PlatformInfo;
import com.calvolia.adapter.db.FileUtil;
import com.calvolia.adapter.db.RecordStore;
import com.calvolia.adapter.data.SessionState;
import com.calvolia.adapter.service.MessageManager;
import com.calvolia.adapter.service.MessageService;
import com.calvolia.adapter.service.PhoneStateService;
import com.calvolia.adapter.sms.DHSMSHandle;
import com.calvolia.adapter.state.SwitchState;
import com.calvolia.adapter.ui.GraphicsHelper;
import com.calvolia.adapter.ui.MusicService;
import com.calvolia.adapter.ui.PicViewActivity;
import com.calvolia.adapter.ui.androidLayout.BaseView;
import com.calvolia.adapter.ui.androidLayout.DHLayoutManager;
import com.calvolia.adapter.ui.androidLayout.DHPdrView;
import com.calvolia.adapter.ui.androidLayout.PageSwitcher;
import com.calvolia.adapter.versionlevel.APNManager;
import com.calvolia.app.AppManager;
import com.calvolia.app.MscApplication;
import com.calvolia.net2.Callback;
import com.calvolia.config.AppLauncher;
import com.calvolia.config2.DisplayConfig;
import com.calvolia.config2.Strings;
import com.calvolia.lcdui.DialogPanel;
import com.calvolia.lcdui.ConfigPage;
import com.calvolia.lcdui.DialogManager;
import com.calvolia.lcdui.PopupManager;
import com.calvolia.lcdui.TouchGuard;
import com.calvolia.lcdui.Screen;
import com.calvolia.lcdui.FrameManager;
import com.calvolia.lcdui.SoftKeyBar;
import com.calvolia.lcdui.SoftKeyItem;
import com.calvolia.lcdui.TextModel;
import com.calvolia.lcdui.UiManager;
import com.calvolia.lcdui.WelcomeScreen;
import com.calvolia.net.NotNetTip;
import com.calvolia.plugin.Plugin;
import com.calvolia.plugin.PluginLoader;
import com.calvolia.script.Application;
import com.calvolia.settings.AppSettings;
import com.calvolia.script.Window2;
import com.calvolia.util.FontNameTable;
import com.calvolia.util.GestureDispatcher;
import com.calvolia.util.ImageCache;
import com.calvolia.util.StringUtils;

import io.dcloud.DHInterface.ISysEventListener;
import io.dcloud.EntryProxy;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

import org.json.JSONObject;

/**
 * Drives the lifecycle of the MSC runtime on behalf of the hosting activity.
 */
public class MscMain {
	/**
	 * Reflected lifecycle hooks of the optional class looked up in onCreate. Each is fetched again
	 * on every onPause, onResume or onDestroy call, and stays null when that class is missing.
	 */
	private static Method umengOnPauseMethod;
	private static Method umengOnResumeMethod;
	private static Method umengOnKillProcessMethod;
	/**
	 * Reflected methods of the optional compliance-check class. startMdmCheck looks them up and
	 * leaves them null when the class cannot be loaded.
	 */
	private static Method mdmStartMethod;
	private static Method mdmCheckMethod;
	/**
	 * Welcome-page address resolved by init from the app's directory. onStart reuses it when the
	 * page has to be built later.
	 */
	public static String loadingUrl;
	/**
	 * Options menu handed in by the last onCreateOptionsMenu call made while no dialog was
	 * showing.
	 */
	public static Menu menu;
	/**
	 * When set, the next onOptionsMenuClosed clears the flag instead of closing all popups, so it
	 * skips exactly one close.
	 */
	public static boolean skipMenuClose;
	/**
	 * Created by initCore on its background thread, so it is null until that thread reaches
	 * AppLauncher.getInstance. onStop and onNewIntent check for null, and onDestroy resets it.
	 */
	static public AppLauncher engine = null;
	static public String fallbackValue = "16000";
	/**
	 * Keyboard state recorded by the last needsScreenChange call; the narrow mode compares against
	 * it to notice the keyboard showing or hiding.
	 */
	private static boolean keyboardShown = false;
	/**
	 * Id of the app to launch. init only takes a value from the launching intent when it is a
	 * single path segment, and onDestroy clears it.
	 */
	public static String appId = null;
	/** The app control.xml names to run by itself (AutoRunApplication); null for none. */
	public static String autoRunAppId = null;
	public static boolean initDone = false;
	public static String keyboardModeOverride = null;
	/**
	 * The hosting activity, set by the constructor and read by almost every method. It is null
	 * again after onDestroy, or after the no-SD-card dialog's OK button.
	 */
	private static Activity activity = null;
	/**
	 * Singleton built by getInstance; reset to null in onDestroy so the next activity gets a fresh
	 * instance.
	 */
	private static MscMain instance = null;
	public static boolean menuPending = false;
	/**
	 * True between onStart and onStop. The network receiver uses it to decide between switching
	 * the APN at once and deferring the switch to onResume.
	 */
	public static boolean foreground = false;
	private static Class<?> umengClass = null;
	private static Class<?> mdmClass = null;
	/**
	 * savedSoftInputMode holds the mode set through setKeyboardMode and restored by
	 * restoreKeyboardMode. softInputMode tracks the mode last applied to the window. Both start as
	 * push.
	 */
	private static String savedSoftInputMode = "push";
	private static String softInputMode = "push";
	/**
	 * Set once the bundled fonts have been copied, so later loadFonts calls only rescan the font
	 * directory.
	 */
	public static boolean fontsLoaded = false;
	/**
	 * Font names read from the font files, in scan order; stays null when no font file was found.
	 */
	public static List<String> fontNames = null;
	/**
	 * menuLongPressed and menuKeyDown are written by the menu-key watcher threads started from
	 * onKeyDown and onKeyUp.
	 */
	public static boolean menuLongPressed = false;
	public static boolean menuKeyDown = false;
	/**
	 * Guards registerNetReceiver so the receiver is registered at most once until onDestroy clears
	 * the flag.
	 */
	public static boolean receiverRegistered = false;
	public static boolean showNetTip = true;
	/**
	 * networkAvailable is forced back to true whenever networkCheckEnabled is false, so it only
	 * reports an outage while checking is enabled.
	 */
	public static boolean networkAvailable = true;
	public static boolean networkCheckEnabled = false;
	/**
	 * Text shown by the handler created in startMdmCheck; the check thread sets it before posting
	 * the message.
	 */
	private String mdmMessage;
	/**
	 * Height the content lost the first time the keyboard appeared. Later layouts that lose a
	 * different height are not treated as a screen change.
	 */
	private int keyboardHeightDiff;
	// for checking the connection health
	private BroadcastReceiver netReceiver;
	//special params given to the app from the launching intent
	private HashMap<String,String> intentParams = new HashMap<String,String>();
	/**
	 * Set by readIntent from the launching intent's isFromSms extra; init only logs it.
	 */
	boolean fromSms = false;
	/**
	 * Whether the welcome page has been built. onStart builds it when onCreate ran without an SD
	 * card.
	 */
	private boolean pageLoaded = false;
	/**
	 * Set by onNewIntent for an intent without a key URI. The next onResume forwards onResume to
	 * the current script window and clears the flag.
	 */
	private Boolean newIntentPending = false;
	public int counter = 0;
	/**
	 * True until the first layout that shows the keyboard, which records keyboardHeightDiff.
	 */
	private boolean firstKeyboardShow = true;
	/**
	 * Set in onStop so that the next onStart restores the switch state.
	 */
	boolean wasStopped = false;
	/**
	 * Value of the url extra from the launching intent. When present, it is passed to launchApp as
	 * the only argument.
	 */
	String bootUrl = null;
	/**
	 * Copy of the last key-down event not yet released. A second key down for the same code before
	 * onKeyUp is handled as a long press.
	 */
	KeyEvent lastKeyDown = null;
	/**
	 * Set when the network receiver found the wrong APN while the app was in the background;
	 * onResume performs the switch then.
	 */
	public boolean apnChangePending = false;
	/**
	 * Proxy set through setEntryProxy. When non-null, it receives the lifecycle, key, menu and
	 * activity-result callbacks before or alongside the runtime.
	 */
	EntryProxy entryProxy = null;

	private MscMain(Activity a) {
		activity = a;
	}

	/**
	 * The order of steps matters: platform and display info come first, then control.xml, then the
	 * optional push plugin gets the activity, then global.xml, whose fullScreen value drives
	 * setScreenMode, and init runs last. Without an SD card only the error dialog is shown,
	 * leaving pageLoaded false so onStart can build the page later. MessageManager.isStarting is
	 * true only while this runs.
	 */
	public void onCreate(Bundle savedInstanceState) {
		MessageManager.isStarting = true;
		MscLogger.logAtLevel("MAIN", ">>>>>>>>>>>>>>>MSC onCreate<<<<<<<<<<<<<<", "I");
		if (!PlatformInfo.checkSDCard()) {
			showNoSdCardDialog();
		} else {
			initPlatform();
			AppLauncher.parseControlXml();
			// The plugin is created by class name and is null when that class is not present, in
			// which case no push setup happens.
			Plugin pushPlugin = (Plugin) PluginLoader.newInstance2("com.baidu.push.BaiduPushManager");
			if (pushPlugin != null) {
				pushPlugin.initialize(activity);
				pushPlugin.process(String.valueOf(1), null);
			}
			AppLauncher.parseGlobalXml();
			setScreenMode(AppLauncher.fullScreen);
			init();
			registerNetReceiver();
			handleKeyUri(activity.getIntent(), 2000);
		}
		MessageManager.isStarting = false;
		// A run state of "0" quits right after startup, after the flags above are reset.
		if (PlatformUtil2.getRunState().equals("0")) {
			PlatformInfo.quit();
		}
		// Looked up by name so the reflected hooks in onPause, onResume and onDestroy only run
		// when this class is packaged. A failed lookup leaves umengClass null.
		try {
			umengClass = Class.forName("com.h.a.b");
		} catch (Exception e) {
			// the Umeng SDK is optional
		}
		// Runs the optional compliance check on every create, whether or not the SD card was
		// present.
		startMdmCheck();
	}

	/**
	 * Sets both the saved and the current mode without touching the window. applyKeyboardMode, or
	 * the next onResume, makes it take effect.
	 */
	public static void setKeyboardMode(String mode) {
		savedSoftInputMode = mode;
		softInputMode = mode;
	}

	/**
	 * Posts the change to the UI thread, where window changes are made, so callers on any thread
	 * can use it.
	 */
	public static void applyKeyboardMode(final String mode) {
		PlatformUtil2.runOnUiThread(new Callback() {
			@Override
			public Object call(Object o) {
				MscMain.applyKeyboardModeNow(mode);
				return null;
			}
		}, null);
	}

	/**
	 * Maps push to SOFT_INPUT_ADJUST_PAN (32) and narrow to SOFT_INPUT_ADJUST_RESIZE (16). Any
	 * other mode leaves both the window and softInputMode unchanged.
	 */
	private static void applyKeyboardModeNow(String mode) {
		if (StringUtils.isEqual(mode, "push")) {
			softInputMode = "push";
			activity.getWindow().setSoftInputMode(32);
			MscLogger.logMessage("Main setSoftInputMode SOFT_INPUT_ADJUST_PAN");
		} else if (StringUtils.isEqual(mode, "narrow")) {
			softInputMode = "narrow";
			activity.getWindow().setSoftInputMode(16);
			MscLogger.logMessage("Main setSoftInputMode SOFT_INPUT_ADJUST_RESIZE");
		}
	}

	public static String getKeyboardMode() {
		return softInputMode;
	}

	/**
	 * Reapplies the mode last set by setKeyboardMode, undoing a temporary mode applied through
	 * applyKeyboardMode.
	 */
	public static void restoreKeyboardMode() {
		applyKeyboardMode(savedSoftInputMode);
	}

	/**
	 * Runs on the thread that called onCreate. It resolves the app id and loading page, loads
	 * fonts and shows the welcome screen. It then hands the slow work to initCore on a new thread,
	 * so the welcome page appears before the engine starts.
	 */
	private void init() {
		boolean jsCacheValid = false;
		PlatformUtil2.prepare();
		initLogger();
		// An uncaught exception on any thread is logged and finishes the activity; the process
		// itself is not killed here.
		Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
			@Override
			public void uncaughtException(Thread thread, Throwable e) {
				MscLogger.logExceptionAtLevel(e, "E");
				if (MscMain.activity != null) {
					MscMain.activity.finish();
				}
			}
		});
		// No session is active until the engine starts one.
		SessionState.activeId = -1;
		String intentAppId = readIntent(activity.getIntent());
		if (intentAppId != null) {
			MscLogger.logAtLevel("MAIN", "appid from intent : " + intentAppId + " , is from sms : " + fromSms, "I");
			// Rejects ids containing a slash, backslash or NUL, and the names . and .., because
			// the id later becomes part of file paths such as the app and font directories. For
			// example, "demo" is taken, while "../demo" is ignored and appId keeps its earlier
			// value.
			if (intentAppId != null && !"".equals(intentAppId) && isSingleSegment(intentAppId)) {
				appId = intentAppId;
			}
		}
		resetLayout();
		pageLoaded = false;
		if (!pageLoaded) {
			PlatformInfo.platform();
			MscLogger.logAtLevel("MAIN", "begian to initialize root path... ", "I");
			// The root path must be known before the image cache and layout manager are set up,
			// and before the file checks below.
			PlatformInfo.iniRootPath();
			ImageCache.init();
			DHLayoutManager.init(activity);
			if (appId != null && !"".equals(appId)) {
				AppLauncher.currentAppName = appId;
				String appRecord = PlatformUtil2.getPref(appId);
				try {
					// A first run means there is no stored preference under this app id and no
					// skip override.
					AppLauncher.firstRun = StringUtils.isEmpty(appRecord) && !PlatformUtil2.skipFirstRun;
					// When the cache directory exists, a first run writes a fresh install stamp
					// under the root disk. A later run checks whether the cached scripts are
					// current and, if not, writes a new jscache stamp into the app's cache
					// directory. When the directory is missing, an empty preference is stored and
					// the app is treated as a first run.
					if (FileUtil.exists(DisplayConfig.cachePath)) {
						if (AppLauncher.firstRun) {
							if (FileUtil.exists(DisplayConfig.cachePath)) {
								AppLauncher.installStamp = DisplayConfig.engineName + System.currentTimeMillis();
								FileUtil.write(PlatformInfo.rootDisk + AppLauncher.installStamp, AppLauncher.installStamp);
							}
						} else {
							jsCacheValid = AppManager.isUpToDate(appId, false);
							if (!jsCacheValid) {
								try {
									AppLauncher.jsCacheStamp = "jscache" + System.currentTimeMillis();
									FileUtil.write(DisplayConfig.cachePath + "data/apps/" + appId + "/" + DisplayConfig.jsCacheDir, AppLauncher.jsCacheStamp);
								} catch (IOException e) {
									e.printStackTrace();
								}
							}
						}
					} else {
						PlatformUtil2.putPref(appId, "");
						AppLauncher.firstRun = true;
					}
					// Any error while resolving paths is printed and leaves loadingUrl as it was,
					// so the welcome page can get the previous address or null.
					String entryUrl = AppManager.resolveAppDir(appId);
					loadingUrl = AppLauncher.resolveLoadingHref(appId, entryUrl, jsCacheValid);
				} catch (Throwable e) {
					e.printStackTrace();
				}
				MscLogger.logAtLevel("MAIN", "auto run app : " + appId + " , loading url : " + loadingUrl, "I");
				MscLogger.log("Main", "asmith \u89e3\u6790\u5b8c\u6210\u7684loading\u5730\u5740\uff1a" + loadingUrl);
			}
			loadFonts();
			// The platform tag names the default font family. It applies only when loadFonts found
			// some font.
			String fontFamily = DisplayConfig.platformTag;
			if (fontNames != null && !StringUtils.isEmpty(fontFamily)) {
				String fontPath = Strings.fontPaths.get(fontFamily);
				Typeface typeface;
				// Typefaces are cached by family name, so a font file is read once. A null
				// typeface is cached too and then leaves the component default untouched.
				if (!GraphicsHelper.typefaceCache.containsKey(fontFamily)) {
					typeface = GraphicsHelper.createTypeface(fontPath);
					GraphicsHelper.typefaceCache.put(fontFamily, typeface);
				} else {
					typeface = GraphicsHelper.typefaceCache.get(fontFamily);
				}
				GraphicsHelper.setDefaultTypeface(typeface);
				if (typeface != null) {
					com.calvolia.lcdui.Component.currentTypeface = typeface;
				}
			}
			MscLogger.logAtLevel("MAIN", " begian to initialize loading page ", "I");
			MscLogger.logAtLevel("MAIN", " golbal font_faimly " + DisplayConfig.platformTag, "I");
			// Shown before the engine starts, so a page is visible while initCore runs.
			showWelcome(loadingUrl);
			MscLogger.startTimer("");
			pageLoaded = true;
			// initCore runs off the UI thread, so code that reads engine must allow for it still
			// being null.
			new Thread() {
				@Override
				public void run() {
					MscMain.this.initCore();
				}
			}.start();
		}
		// A switch already on at startup is marked to stay on, which onStart uses when restoring
		// after a stop.
		if (SwitchState.isOn()) {
			SwitchState.keepOn = true;
		}
		MscLogger.log("init", "init complete!");
	}

	/**
	 * Accepts only a bare name: "app1" passes, while "a/b", "a\b", ".", ".." and names containing
	 * NUL fail.
	 */
	private static boolean isSingleSegment(String name) {
		return name.indexOf('/') < 0 && name.indexOf('\\') < 0 && name.indexOf('\0') < 0
				&& !".".equals(name) && !"..".equals(name);
	}

	/**
	 * Copies the bundled fonts into the app's font directory once per process, then scans that
	 * directory on every call. Each file ending in .ttf, .TTF, .otf or .OTF is parsed for its font
	 * name. A name not yet in Strings.fontPaths is mapped to the file's path and appended to
	 * fontNames. Returns the shared list, which grows across calls, or null if no font was found.
	 */
	public static List<String> loadFonts() {
		int index = 0;
		String fontDir = DisplayConfig.configDir + appId + "/res/fonts/";
		try {
			// copy the bundled fonts only once per process
			if (!fontsLoaded) {
				FileUtil.prepareFile(fontDir);
				PlatformUtil2.copyAssets("res/fonts/", fontDir);
				fontsLoaded = true;
			}
			String[] paths;
			File[] files;
			if (FileUtil.exists(fontDir)) {
				files = (File[]) FileUtil.listFiles(new File(fontDir));
				if (files != null && files.length > 0) {
					paths = new String[files.length];
					for (int i = 0; i < files.length; i++) {
						paths[i] = files[i].getAbsolutePath();
					}
				} else {
					paths = null;
				}
			} else {
				paths = null;
				files = null;
			}
			if (paths != null && paths.length > 0) {
				// paths was filled from files in the same order, so files[index] is the same file
				// as paths[index].
				for (; index < paths.length; index++) {
					if (paths[index].endsWith(".ttf") || paths[index].endsWith(".TTF") || paths[index].endsWith(".OTF")
							|| paths[index].endsWith(".otf")) {
						FontNameTable nameTable = new FontNameTable();
						// A file that fails to parse is skipped, and the remaining files are still
						// scanned.
						try {
							if (fontNames == null) {
								fontNames = new ArrayList<String>();
							}
							nameTable.load(paths[index]);
							String fontName = nameTable.getFontName();
							// The first file to claim a font name wins; later files with the same
							// name are ignored.
							if (fontName != null && !Strings.fontPaths.containsKey(fontName)) {
								Strings.fontPaths.put(fontName, files[index].getAbsolutePath());
								fontNames.add(fontName);
							}
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
			}
		} catch (IOException e) {
			// A failed copy or listing returns null, even when earlier calls had filled fontNames.
			e.printStackTrace();
			return null;
		}
		return fontNames;
	}

	/**
	 * After a stop, restores the switch: it ends on when keepOn is set and off otherwise, and with
	 * restoreOnStart it is first forced on. If the first start had no SD card and storage is now
	 * present, the platform is initialized and the welcome page is shown here instead.
	 */
	public void onStart() {
		MscLogger.log("LIFE", ">>>>>>>>>>>>>>>MSC onStart<<<<<<<<<<<<<<");
		MscLogger.log("Main", "PlatformInfo\u7684density" + PlatformInfo.density);
		foreground = true;
		if (pageLoaded && wasStopped) {
			if (SwitchState.restoreOnStart) {
				if (!SwitchState.isOn()) {
					SwitchState.toggle();
				}
				if (SwitchState.keepOn) {
					if (!SwitchState.isOn()) {
						SwitchState.toggle();
					}
				} else if (SwitchState.isOn()) {
					SwitchState.toggle();
				}
			} else if (SwitchState.keepOn) {
				if (!SwitchState.isOn()) {
					SwitchState.toggle();
				}
			} else if (SwitchState.isOn()) {
				SwitchState.toggle();
			}
		}
		if (PlatformInfo.checkSDCard() && !pageLoaded) {
			if (SwitchState.isOn()) {
				SwitchState.keepOn = true;
			}
			initPlatform();
			DHLayoutManager.init(activity);
			showWelcome(loadingUrl);
			pageLoaded = true;
		}
	}

	/**
	 * Logging is turned off only when the OPEN_LOG setting equals HIDE. Otherwise logs go under
	 * the engine directory on the root disk at level D, with file output when enabled.
	 */
	private void initLogger() {
		String logSetting = PlatformUtil2.config.get("OPEN_LOG");
		if (logSetting != null && logSetting.equals("HIDE")) {
			MscLogger.setEnabled(false);
		} else {
			MscLogger.setRootDir(PlatformInfo.rootDisk + DisplayConfig.engineName);
			if (MscLogger.enableFileLogging()) {
				MscLogger.openLogFile();
			}
			MscLogger.setLogLevel("D");
			MscLogger.logAtLevel("MAIN", " open the MSCLogger system, the log type is " + MscLogger.getLogLevel(), "I");
		}
	}

	/**
	 * Releases any layout manager left from an earlier activity, so init starts from a new one.
	 */
	private void resetLayout() {
		if (DHLayoutManager.getInstance() != null) {
			DHLayoutManager.getInstance().releaseLayoutManager();
		}
	}

	public static Activity getActivity() {
		return activity;
	}

	/**
	 * Only the first call's activity is used. Later calls return the existing instance until
	 * onDestroy or the no-SD-card dialog clears it.
	 */
	public static synchronized MscMain getInstance(Activity a) {
		MscLogger.log("msc", "Main.getInstance() msc start!!!");
		if (instance == null) {
			instance = new MscMain(a);
		}
		return instance;
	}

	/**
	 * Shows a one-button error dialog with a warning icon read from assets; a failed read only
	 * drops the icon. OK finishes the activity and clears activity and instance, while cancel only
	 * finishes the activity.
	 */
	private void showNoSdCardDialog() {
		Drawable drawable = null;
		InputStream stream = null;
		try {
			stream = activity.getAssets().open(DisplayConfig.imageDir + "msg_warning.png", 2);
			if (stream != null) {
				drawable = Drawable.createFromStream(stream, "ERROR");
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (stream != null) {
				try {
					stream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle("ERROR");
		builder.setMessage(Strings.noSdCardMessage);
		if (drawable != null) {
			builder.setIcon(drawable);
		}
		builder.setPositiveButton(Strings.ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				MscMain.activity.finish();
				MscMain.activity = null;
				MscMain.instance = null;
			}
		});
		AlertDialog dialog = builder.create();
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				MscMain.activity.finish();
			}
		});
		dialog.show();
	}

	/**
	 * Canvas height is the screen height minus the title bar; for example, a 1280 px screen with a
	 * 50 px bar gives 1230. needsScreenChange and onStop later compare against these stored sizes.
	 */
	private static void initPlatform() {
		PlatformInfo.init(activity);
		PlatformUtil2.init(activity);
		DisplayMetrics displayMetrics = activity.getResources().getDisplayMetrics();
		DisplayConfig.screenHeight = displayMetrics.heightPixels;
		DisplayConfig.canvasHeight = displayMetrics.heightPixels - DisplayConfig.titleBarHeight;
		DisplayConfig.screenWidth = displayMetrics.widthPixels;
		DisplayConfig.applyScreenSize(DisplayConfig.screenWidth, DisplayConfig.canvasHeight, DisplayConfig.screenHeight, true);
		DisplayConfig.resolveImageDir();
	}

	/**
	 * Drops pending gesture tasks, then replaces the page switcher's content with a single welcome
	 * view at index 0, scrolled to the origin, and makes it the current frame.
	 */
	private void showWelcome(String url) {
		GestureDispatcher.getInstance().clearTasks();
		UiManager.welcomeScreen = new WelcomeScreen(url, appId);
		BaseView view = new BaseView(getActivity(), UiManager.welcomeScreen);
		UiManager.welcomeScreen.setLayout(view);
		FrameManager.setCurrentFrame(UiManager.welcomeScreen);
		PageSwitcher.getInstance().removeAllViews();
		PageSwitcher.getInstance().addView(view, 0);
		PageSwitcher.getInstance().scrollTo(0, 0);
	}

	/**
	 * Sets FLAG_FULLSCREEN (1024) or FLAG_FORCE_NOT_FULLSCREEN (2048). On SDK levels above 11 it
	 * then installs a listener that treats content-height changes as keyboard events.
	 */
	private void setScreenMode(boolean fullScreen) {
		MscLogger.logMessage("Main setScreenMode start " + fullScreen);
		Window window = activity.getWindow();
		if (fullScreen) {
			window.setFlags(1024, 1024);
		} else {
			window.setFlags(2048, 2048);
		}
		try {
			if (PlatformInfo.androidSdkVersion > 11) {
				final FrameLayout content = (FrameLayout) activity.getWindow().getDecorView().findViewById(android.R.id.content);
				if (content != null) {
					// watch layout changes to detect the soft keyboard showing or hiding
					content.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
						@Override
						public synchronized void onGlobalLayout() {
							boolean hasSoft = false;
							MscLogger.logMessage("Main setScreenMode onGlobalLayout start ****************** ");
							final int screenHeight = MscMain.getActivity().getResources().getDisplayMetrics().heightPixels;
							MscLogger.logMessage("Main setScreenMode onGlobalLayout trueHeight  " + screenHeight);
							int parentHeight = ((View) content.getParent()).getHeight();
							MscLogger.logMessage("Main setScreenMode onGlobalLayout newPHeight  " + parentHeight);
							final int newHeight = content.getHeight();
							MscLogger.logMessage("Main setScreenMode onGlobalLayout newHeight " + newHeight);
							final int newWidth = content.getWidth();
							MscLogger.logMessage("Main setScreenMode onGlobalLayout newWidth " + newWidth);
							Rect rect = new Rect();
							MscMain.activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
							MscLogger.logMessage("Main setScreenMode onGlobalLayout newHeightEptSoft " + (rect.bottom - rect.top));
							// The keyboard counts as shown when the content lost more than a fifth
							// of its parent's height. For a 1200 px parent, content of 900 px
							// (loss 300 > 240) counts, and content of 1000 px (loss 200) does not.
							if (parentHeight - newHeight > parentHeight / 5) {
								hasSoft = true;
							}
							// Records the first keyboard's height loss as the reference for later
							// layouts.
							if (hasSoft && MscMain.this.firstKeyboardShow) {
								MscMain.this.firstKeyboardShow = false;
								MscMain.this.keyboardHeightDiff = parentHeight - newHeight;
								MscLogger.logAtLevel("MAIN", "first keyboard show heightDiff=" + MscMain.this.keyboardHeightDiff, "W");
							}
							MscLogger.logMessage("Main setScreenMode onGlobalLayout hasSoft " + hasSoft);
							// Only a keyboard-free height is stored as the normal height, which
							// onStop restores.
							if (!hasSoft) {
								MscLogger.logMessage("Main setScreenMode onGlobalLayout setDHCavans_NormalHeight " + newHeight);
								DisplayConfig.setNormalHeight(newHeight);
							}
							// While the keyboard is shown, a height loss different from the first
							// one is ignored, so only the reference keyboard height triggers a
							// change.
							if (hasSoft && parentHeight - newHeight != MscMain.this.keyboardHeightDiff) {
								MscLogger.logAtLevel("MAIN", "heightDiff has changed, so needn't changecreen.", "W");
							} else if (MscMain.this.needsScreenChange(newWidth, newHeight, hasSoft)) {
								// Copied into a final local so the UI-thread callback can read it.
								final boolean keyboardVisible = hasSoft;
								PlatformUtil2.runOnUiThread(new Callback() {
									@Override
									public Object call(Object o) {
										System.out.println("\u952e\u76d8\u662f\u5426\u663e\u793a " + keyboardVisible);
										WebView webView = DHLayoutManager.getInstance().webView;
										// With the keyboard up and a web view present, the screen
										// is not resized; the script window is still told about
										// the keyboard. The title bar is added back because
										// changeScreen subtracts it again.
										if (!keyboardVisible || webView == null) {
											MscMain.changeScreen(newWidth, newHeight + DisplayConfig.titleBarHeight, screenHeight);
										}
										// Keyboard events go to script windows on a new thread, so
										// script code does not run on the UI thread.
										if (UiManager.getCurrentFrame() != null && UiManager.getCurrentFrame().scriptHandle instanceof Window2) {
											new Thread(new Runnable() {
												@Override
												public void run() {
													if (keyboardVisible) {
														((Window2) UiManager.getCurrentFrame().scriptHandle).onKeyboardShow();
													} else {
														((Window2) UiManager.getCurrentFrame().scriptHandle).onKeyboardHide();
													}
												}
											}).start();
										}
										return null;
									}
								}, null);
							}
						}
					});
				}
			}
		} catch (Throwable e) {
			MscLogger.logExceptionAtLevel(e, "E");
			e.printStackTrace();
		}
	}

	/**
	 * Decides against the keyboard state of the last call, then records the new one. In "push" mode a resize happens when the height
	 * changes by less than 150 px, or when width and height change together. For example, with a
	 * canvas of 1150, a height of 1100 resizes and a height of 700 does not. In "narrow" mode any
	 * change in width or height, or the keyboard showing or hiding, resizes.
	 */
	private boolean needsScreenChange(int width, int height, boolean hasSoft) {
		MscLogger.log("MAIN", "keyboard mode :" + softInputMode);
		boolean change = softInputMode.equals("push") && (height != DisplayConfig.canvasHeight && DisplayConfig.canvasHeight - height < 150 || width != DisplayConfig.screenWidth && height != DisplayConfig.canvasHeight)
				|| softInputMode.equals("narrow") && (height != DisplayConfig.canvasHeight || width != DisplayConfig.screenWidth || hasSoft != keyboardShown);
		keyboardShown = hasSoft;
		return change;
	}

	public static boolean isKeyboardShown() {
		return keyboardShown;
	}

	/**
	 * Calls the optional reflected resume hook, then resumes the entry proxy only if the current
	 * app was already active, and reapplies the keyboard mode. It refreshes images after a return
	 * from the picture viewer and performs an APN switch deferred by the network receiver. The
	 * script app's resume event is fired asynchronously.
	 */
	public void onResume() {
		if (PlatformInfo.UmengIsOk(activity, "UMENG_APPKEY")) {
			try {
				if (umengClass != null) {
					umengOnResumeMethod = umengClass.getMethod("onResume", Context.class);
				}
				try {
					if (umengOnResumeMethod != null) {
						umengOnResumeMethod.invoke(null, activity);
					}
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				} catch (InvocationTargetException e) {
					e.printStackTrace();
				}
			} catch (NoSuchMethodException e) {
				e.printStackTrace();
			}
		}
		if (AppManager.currentApp != null) {
			// The first resume only marks the app active; the proxy is resumed from the second one
			// on.
			if (entryProxy != null && AppManager.currentApp.activeFlag) {
				entryProxy.onResume();
			}
			AppManager.currentApp.activeFlag = true;
		}
		try {
			applyKeyboardMode(softInputMode);
			PlatformUtil2.onResume(activity);
			MscLogger.log("LIFE", ">>>>>>>>>>>>>>>MSC onResume<<<<<<<<<<<<<<");
			// Images on the top screen are reloaded only when the picture viewer was showing and
			// asked for a refresh, and both flags are then cleared.
			if (PicViewActivity.isShowing && PicViewActivity.needsRefresh) {
				Screen topScreen = FrameManager.getCurrentFrame();
				if (topScreen != null) {
					topScreen.refreshImages();
				}
				PicViewActivity.isShowing = false;
				PicViewActivity.needsRefresh = false;
			}
			if (APNManager.apnChangeEnabled) {
				APNManager manager = APNManager.getInstance();
				if (manager != null) {
					manager.initNetwork();
					// Done only while APN changing is enabled and a manager exists; the pending
					// flag is cleared before the switch is requested.
					if (apnChangePending) {
						apnChangePending = false;
						PlatformUtil2.getApnStatus(APNManager.apnTitle);
						MscLogger.log("NET", "onresume apn change to the appoited");
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		MscLogger.logMessage("Mian OnResume isOnNewIntent = " + newIntentPending);
		if (newIntentPending) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					if (UiManager.getCurrentFrame().scriptHandle instanceof Window2) {
						((Window2) UiManager.getCurrentFrame().scriptHandle).onResume();
					}
					MscMain.this.newIntentPending = false;
				}
			}).start();
		}
		StringUtils.runAsync(new Runnable() {
			@Override
			public void run() {
				if (AppManager.currentApp != null && AppManager.currentApp.appHandle != null) {
					((Application) AppManager.currentApp.appHandle).fireResume();
				}
			}
		});
	}

	/**
	 * Mirrors onResume: it calls the reflected pause hook, pauses the proxy with its errors
	 * logged, pauses the platform, and sends an asynchronous suspend event to the script app.
	 */
	public void onPause() {
		if (PlatformInfo.UmengIsOk(activity, "UMENG_APPKEY")) {
			try {
				if (umengClass != null) {
					umengOnPauseMethod = umengClass.getMethod("onPause", Context.class);
				}
				try {
					if (umengOnPauseMethod != null) {
						umengOnPauseMethod.invoke(null, activity);
					}
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				} catch (InvocationTargetException e) {
					e.printStackTrace();
				}
			} catch (NoSuchMethodException e) {
				e.printStackTrace();
			}
		}
		if (entryProxy != null) {
			try {
				entryProxy.onPause();
			} catch (Exception e) {
				MscLogger.logAtLevel("LIFE", "io.dcloud.entryProxy excception" + e.toString(), "E");
			}
		}
		MscLogger.log("LIFE", ">>>>>>>>>>>>>>>MSC onPause<<<<<<<<<<<<<<");
		PlatformUtil2.onPause(activity);
		// Whatever pauseAll stops is left running while the picture viewer is showing.
		if (!PicViewActivity.isShowing) {
			PlatformUtil2.pauseAll();
		}
		StringUtils.runAsync(new Runnable() {
			@Override
			public void run() {
				if (AppManager.currentApp != null && AppManager.currentApp.appHandle != null) {
					((Application) AppManager.currentApp.appHandle).fireSuspend();
				}
			}
		});
	}

	/**
	 * Can warn that another app took the foreground, restores a canvas height changed by the
	 * keyboard, and marks the activity as stopped for onStart.
	 */
	public void onStop() {
		MscLogger.log("LIFE", ">>>>>>>>>>>>>>>MSC onStop<<<<<<<<<<<<<<");
		try {
			// warn when another, non-whitelisted app comes to the foreground
			if (AppManager.currentApp != null && AppManager.currentApp.coverAlarmEnabled && activity != null) {
				// Reads the top task's package; the warning applies only when that is another
				// package.
				String packageName = ((ActivityManager) activity.getSystemService("activity"))
						.getRunningTasks(1).get(0).topActivity.getPackageName();
				if (!packageName.equals(activity.getPackageName())) {
					PackageInfo packageInfo = activity.getPackageManager().getPackageInfo(packageName, 16384);
					int warn;
					// A system package gets no warning. A user package, or one whose info is
					// missing, triggers the warning unless it is in the safeApp list.
					if (packageInfo != null && packageInfo.applicationInfo != null
							&& !PlatformUtil2.isUserApp(packageInfo.applicationInfo)) {
						warn = 0;
					} else {
						warn = 1;
					}
					if (warn != 0) {
						if (PlatformInfo.safeApp != null) {
							int size = PlatformInfo.safeApp.size();
							for (int i = 0; i < size; i++) {
								if (StringUtils.isEqual(packageName, (String) PlatformInfo.safeApp.get(i))) {
									warn = 0;
									break;
								}
							}
						}
						if (warn != 0) {
							PlatformUtil2.showToast("\n" + StringUtils.format(Strings.leaveAppWarning, new String[]{AppManager.currentApp.appName}) + "\n", activity);
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// If the keyboard left the canvas at another height, the normal height is reapplied so the
		// next start begins at full size.
		if (DisplayConfig.getNormalHeight() != DisplayConfig.canvasHeight) {
			MscLogger.logMessage("reset DHCanvas_height");
			DisplayConfig.applyScreenSize(DisplayConfig.screenWidth, DisplayConfig.getNormalHeight(), DisplayConfig.screenHeight, false);
		}
		wasStopped = true;
		foreground = false;
		if (engine != null) {
			engine.onStop();
		}
	}

	/**
	 * Tears down the proxy, the reflected kill hook, music, gestures, layout, engine, services,
	 * record store, session, SMS handling and the script cache, then unregisters the receiver. The
	 * finally block resets the shared statics even when teardown throws, so a later getInstance
	 * builds a fresh instance.
	 */
	public void onDestroy() {
		if (entryProxy != null) {
			entryProxy.onStop();
		}
		if (PlatformInfo.UmengIsOk(activity, "UMENG_APPKEY")) {
			try {
				if (umengClass != null) {
					umengOnKillProcessMethod = umengClass.getMethod("onKillProcess", Context.class);
				}
				try {
					if (umengOnKillProcessMethod != null) {
						umengOnKillProcessMethod.invoke(null, activity);
					}
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				} catch (InvocationTargetException e) {
					e.printStackTrace();
				}
			} catch (NoSuchMethodException e) {
				e.printStackTrace();
			}
		}
		MscLogger.log("LIFE", ">>>>>>>>>>>>>>>MSC onDestroy<<<<<<<<<<<<<<");
		try {
			if (MusicService.getInstance() != null) {
				MusicService.getInstance().onDestroy();
			}
			GestureDispatcher.getInstance().clearTasks();
			DHLayoutManager.getInstance().releaseLayoutManager();
			// engine is null if initCore never ran; the resulting exception is caught here so
			// teardown continues.
			try {
				engine.stopApp();
			} catch (Exception e) {
				e.printStackTrace();
			}
			MessageManager.msgID = null;
			PlatformUtil2.releaseResources();
			PlatformUtil2.stopServices();
			PlatformInfo.isBootStart = false;
			RecordStore.closeRecord();
			SessionState.reset();
			DHSMSHandle.stop();
			MscApplication.getJsFileCache().clear();
			if (netReceiver != null) {
				activity.unregisterReceiver(netReceiver);
			}
		} catch (Exception e) {
			e.printStackTrace();
			return;
		} finally {
			PicViewActivity.isShowing = false;
			PicViewActivity.isEditing = false;
			PicViewActivity.needsRefresh = false;
			PicViewActivity.isSaving = false;
			activity = null;
			instance = null;
			appId = null;
			engine = null;
			receiverRegistered = false;
			networkCheckEnabled = false;
			networkAvailable = true;
			apnChangePending = false;
			// The process is killed unless the phone-state service is running or the message
			// service is set to start, and it is always killed when exitOnDestroy is set.
			if (!PhoneStateService.isRunning && !MessageService.startService || PlatformUtil2.exitOnDestroy) {
				android.os.Process.killProcess(android.os.Process.myPid());
			}
		}
	}

	/**
	 * Runs on the background thread started by init. It creates the engine and initializes cell
	 * info, APN, language and the record store. It then starts the engine and launches appId, with
	 * bootUrl as the only argument when the intent had one. A failure to open the record store is
	 * printed and startup continues.
	 */
	public void initCore() {
		engine = AppLauncher.getInstance();
		MscLogger.logAtLevel("MAIN", "begin to initialize net parameters...", "I");
		PlatformInfo.initGsmCdmaCell();
		MscLogger.logAtLevel("MAIN", "begin to initialize apn...", "I");
		APNManager.initInstance(activity).initNetwork();
		MscLogger.logAtLevel("MAIN", "begin to initialize SysLanguage...", "I");
		PlatformInfo.getSysLanguage();
		PlatformInfo.getSysLanguageCountry(activity);
		MscLogger.logAtLevel("MAIN", "MAIN-----> begin to initialize database...", "I");
		try {
			RecordStore.openRecord(activity.getApplicationContext());
			MscLogger.logAtLevel("MAIN", "begin to initialize MSCCORE...", "I");
		} catch (Exception e) {
			e.printStackTrace();
		}
		engine.start();
		engine.launchApp(appId, bootUrl != null ? new String[]{bootUrl} : null);
		showDefaultPage();
		MscLogger.logMessage("iconpush_id iconpush_id iconpush_id iconpush_id " + String.valueOf(ResourceIds.drawableIconPush));
		// Stores the push icon's resource id as a preference after the app has launched.
		PlatformUtil2.putPref("iconId", String.valueOf(ResourceIds.drawableIconPush));
		MscLogger.stopTimer("");
	}

	/**
	 * Shows the default page on the UI thread unless DHPdrView is already shown.
	 */
	public void showDefaultPage() {
		if (!DHPdrView.shown) {
			PlatformUtil2.runOnUiThread(new Callback() {
				@Override
				public Object call(Object o) {
					PageSwitcher.show((DHPdrView) null);
					return null;
				}
			}, null);
		}
	}

	/**
	 * Returns the BootAppid extra, or null when it is absent. As side effects it sets fromSms and,
	 * when the url extra is present, bootUrl; a missing url extra leaves bootUrl unchanged.
	 */
	private String readIntent(Intent intent) {
		String isFromSms = intent.getStringExtra("isFromSms");
		if (isFromSms != null && "true".equals(isFromSms)) {
			fromSms = true;
		} else {
			fromSms = false;
		}
		String bootAppId = null;
		CharSequence bootAppIdExtra = intent.getCharSequenceExtra("BootAppid");
		CharSequence urlExtra = intent.getCharSequenceExtra("url");
		if (bootAppIdExtra != null) {
			bootAppId = bootAppIdExtra.toString();
		}
		if (urlExtra != null) {
			bootUrl = urlExtra.toString();
		}
		return bootAppId;
	}

	/**
	 * On a config page, the entry proxy gets the key first, and a true result ends handling. The
	 * menu key (82) starts the long-press watcher. A key down repeating the one still held goes to
	 * onKeyLongPress; otherwise the event is stored and sent to the layout manager, unless a
	 * dialog is showing, in which case false is returned.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled;
		if (entryProxy != null && UiManager.getCurrentFrame() instanceof ConfigPage) {
			handled = entryProxy.onExecute(ISysEventListener.SysEventType.OnKeyDown, new Object[]{keyCode, event});
			if (handled) {
				MscLogger.logMessage("jdoe pdr onKeyDown return");
				return handled;
			}
			MscLogger.logMessage("jdoe pdr onKeyDown false goon");
		}
		MscLogger.logMessage("jdoe MSC onKeyDown ");
		if (keyCode == 82) {
			startMenuLongPressWatch();
		}
		// a repeated key down for the same key counts as a long press
		if (lastKeyDown != null && lastKeyDown.getKeyCode() == keyCode) {
			handled = onKeyLongPress(keyCode, event);
		} else {
			MscLogger.log("KeyEvent", "keydown keyCode:" + keyCode + ";time:" + System.currentTimeMillis());
			lastKeyDown = new KeyEvent(event);
			if (PlatformUtil2.dialogShowing) {
				handled = false;
			} else {
				handled = DHLayoutManager.getInstance().dispatchKeyDown(keyCode, event);
			}
		}
		return handled;
	}

	/**
	 * Polls the held menu key every 50 ms. If it is still down after 500 ms, menuLongPressed is
	 * set; releasing it earlier ends the thread without setting the flag.
	 */
	private void startMenuLongPressWatch() {
		menuKeyDown = true;
		new Thread() {
			long startTime = System.currentTimeMillis();

			@Override
			public void run() {
				while (MscMain.menuKeyDown) {
					try {
						if (System.currentTimeMillis() - startTime < 500L || !MscMain.menuKeyDown) {
							sleep(50L);
							continue;
						}
						MscMain.menuLongPressed = true;
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					break;
				}
			}
		}.start();
	}

	/**
	 * The proxy is informed, but its result is ignored. The layout manager handles the press
	 * unless a dialog is showing.
	 */
	public boolean onKeyLongPress(int keyCode, KeyEvent event) {
		boolean handled = false;
		if (entryProxy != null) {
			entryProxy.onExecute(ISysEventListener.SysEventType.onKeyLongPress, new Object[]{keyCode, event});
		}
		MscLogger.log("KeyEvent", "keypress keyCode:" + keyCode + ";time:" + System.currentTimeMillis());
		return !PlatformUtil2.dialogShowing ? DHLayoutManager.getInstance().dispatchKeyPress(keyCode, event) : handled;
	}

	/**
	 * Clears the held-key record so the next key down counts as a fresh press. The proxy handles
	 * the key first on config pages, and key 82 stops the menu watcher. With a dialog showing,
	 * back (4) closes that dialog and other keys return false.
	 */
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (lastKeyDown != null) {
			lastKeyDown = null;
		}
		boolean handled;
		if (entryProxy != null && UiManager.getCurrentFrame() instanceof ConfigPage) {
			handled = entryProxy.onExecute(ISysEventListener.SysEventType.OnKeyUp, new Object[]{keyCode, event});
			if (handled) {
				MscLogger.logMessage("jdoe pdr onKeyUp return");
				return handled;
			}
			MscLogger.logMessage("jdoe pdr onKeyUp false goon");
		}
		MscLogger.logMessage("jdoe MSC onKeyUp ");
		if (keyCode == 82) {
			stopMenuLongPressWatch();
		}
		MscLogger.log("KeyEvent", "keyup keyCode:" + keyCode + ";time:" + System.currentTimeMillis());
		if (PlatformUtil2.dialogShowing) {
			if (keyCode == 4) {
				DialogManager.closeCurrentDialog();
				handled = true;
			} else {
				handled = false;
			}
		} else {
			handled = DHLayoutManager.getInstance().dispatchKeyUp(keyCode, event);
		}
		return handled;
	}

	/**
	 * Keeps a recorded menu long press set for 500 ms after release, then clears it. If no long
	 * press was recorded, the thread ends at once.
	 */
	private void stopMenuLongPressWatch() {
		menuKeyDown = false;
		new Thread() {
			long startTime = System.currentTimeMillis();

			@Override
			public void run() {
				while (MscMain.menuLongPressed) {
					try {
						if (System.currentTimeMillis() - startTime < 500L) {
							sleep(50L);
							continue;
						}
						MscMain.menuLongPressed = false;
						System.out.println("onKeyUp inkeyMenulong " + MscMain.menuLongPressed);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					break;
				}
			}
		}.start();
	}

	/**
	 * Stores the menu and refreshes it only while no dialog is showing. Returning false while a
	 * dialog is up keeps the menu from opening.
	 */
	public boolean onCreateOptionsMenu(Menu optionsMenu) {
		if (entryProxy != null) {
			entryProxy.onExecute(ISysEventListener.SysEventType.OnCreateOptionMenu, optionsMenu);
		}
		boolean created;
		if (!PlatformUtil2.dialogShowing) {
			MscMain.menu = optionsMenu;
			if (AppManager.currentApp != null && AppSettings.menuKeyEnabled) {
				GraphicsHelper.refreshOptionsMenu();
			}
			created = true;
		} else {
			created = false;
		}
		return created;
	}

	/**
	 * Empties the menu so the next open rebuilds it, and closes all popups unless skipMenuClose
	 * asks to keep them this once.
	 */
	public void onOptionsMenuClosed(Menu optionsMenu) {
		optionsMenu.clear();
		menuPending = false;
		if (skipMenuClose) {
			skipMenuClose = false;
		} else {
			PopupManager.clearAllPopups();
		}
	}

	public void onConfigurationChanged(int orientation, Configuration configuration) {
		try {
			if (entryProxy != null) {
				entryProxy.onConfigurationChanged(orientation);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void setOrientation(Activity a, int orientation) {
		a.setRequestedOrientation(orientation);
	}

	/**
	 * The proxy sees the intent unless its flags equal one specific value. An intent carrying a
	 * key URI is handed to the script app. Any other intent replaces the stored params and, once
	 * the engine exists, becomes the activity's intent and is passed to the engine as a command.
	 */
	public void onNewIntent(Intent intent) {
		if (entryProxy != null && intent.getFlags() != 274726912) {
			entryProxy.onNewIntent(intent);
		}
		MscLogger.logAtLevel("MAIN", ">>>>>>>>>>>>>>>MSC onNewIntent<<<<<<<<<<<<<<", "I");
		if (!handleKeyUri(intent, 0)) {
			setIntentParams(intent);
			newIntentPending = true;
			CharSequence bootAppIdExtra = intent.getCharSequenceExtra("BootAppid");
			CharSequence urlExtra = intent.getCharSequenceExtra("url");
			if (engine != null) {
				activity.setIntent(intent);
				engine.handleCommand(bootAppIdExtra, urlExtra);
			}
		}
	}

	/**
	 * A data URI containing dhmkey3g, in any letter case, is sent to the current script app as a
	 * launch event on a new thread after delay ms; onCreate passes 2000 and onNewIntent passes 0.
	 * Returns whether the URI matched.
	 */
	private boolean handleKeyUri(Intent intent, final int delay) {
		Uri data = intent.getData();
		boolean handled;
		if (data != null && data.toString().toLowerCase().indexOf("dhmkey3g") >= 0) {
			final String url = data.toString();
			new Thread(new Runnable() {
				@Override
				public void run() {
					if (delay > 0) {
						try {
							Thread.sleep(delay);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
					if (AppManager.currentApp != null && AppManager.currentApp.appHandle != null) {
						((Application) AppManager.currentApp.appHandle).fireBeLaunched(url);
					}
				}
			}).start();
			handled = true;
		} else {
			handled = false;
		}
		return handled;
	}

	/**
	 * Applies the new size with the title bar subtracted from height, then relays out the current
	 * frame, secondary panel, soft keys, touch guard, open dialog and popups. Soft-key items stay
	 * flagged for resize until the bar has been relaid out.
	 */
	public static void changeScreen(int width, int height, int screenHeight) {
		MscLogger.logMessage("Keybord changeScreen width=" + width + ",height=" + height + ",screenHeight=" + screenHeight);
		DisplayConfig.applyScreenSize(width, height - DisplayConfig.titleBarHeight, screenHeight, false);
		SoftKeyItem.needsResize = true;
		if (UiManager.getCurrentFrame() != null) {
			UiManager.getCurrentFrame().relayout();
			UiManager.refreshLayout(UiManager.getCurrentFrame());
		}
		if (UiManager.getInstance().secondaryPanel != null) {
			UiManager.getInstance().secondaryPanel.updateLayout();
		}
		if (SoftKeyBar.instance != null) {
			relayoutSoftKeys();
			SoftKeyItem.needsResize = false;
		}
		TouchGuard.repaint();
		if (DialogManager.currentDialog != null) {
			DialogManager.refresh();
		}
		PopupManager.relayoutAll();
	}

	/**
	 * Relays out the bar first, then each of its items in order.
	 */
	public static void relayoutSoftKeys() {
		if (SoftKeyBar.instance != null) {
			SoftKeyBar.instance.relayout();
			if (SoftKeyBar.items != null) {
				for (int i = 0; i < SoftKeyBar.items.size(); i++) {
					((SoftKeyItem) SoftKeyBar.items.elementAt(i)).relayout();
				}
			}
		}
	}

	/**
	 * Checks the network once, then registers a receiver for airplane-mode and connectivity
	 * changes. The flag keeps the receiver from being registered twice.
	 */
	private void registerNetReceiver() {
		try {
			if (!receiverRegistered) {
				checkNetwork();
				receiverRegistered = true;
				IntentFilter filter = new IntentFilter();
				filter.addAction("android.intent.action.AIRPLANE_MODE");
				filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
				if (netReceiver == null) {
					netReceiver = new BroadcastReceiver() {
						@Override
						public void onReceive(Context context, Intent intent) {
							// On the ME811 model, the network is always reported as available.
							if (PlatformInfo.androidModel.equals("ME811")) {
								MscMain.networkAvailable = true;
							} else {
								MscMain.networkAvailable = true;
								String action = intent.getAction();
								NetworkInfo activeNetworkInfo = ((ConnectivityManager) context.getSystemService("connectivity"))
										.getActiveNetworkInfo();
								// Airplane mode on marks the network as down; airplane mode off
								// marks it as up only when an active network exists.
								if (action != null && action.equals("android.intent.action.AIRPLANE_MODE")) {
									if (MscMain.isAirplaneModeOn()) {
										MscMain.networkAvailable = false;
									} else if (activeNetworkInfo != null) {
										MscMain.networkAvailable = true;
									}
								} else if (action != null && action.equals("android.net.conn.CONNECTIVITY_CHANGE")) {
									// Shows or closes the no-network tip depending on whether the
									// active network is available.
									if (activeNetworkInfo != null && activeNetworkInfo.isAvailable()) {
										MscLogger.log("MAIN",
												"\u5f53\u524d\u7f51\u7edc\u540d\u79f0\uff1a"
												+ activeNetworkInfo.getTypeName());
										NotNetTip.closeNotNetTip();
									} else {
										MscLogger.log("MAIN", "\u6ca1\u6709\u53ef\u7528\u7f51\u7edc");
										NotNetTip.showNotNetTip();
									}
									if (activeNetworkInfo != null) {
										if (!MscMain.isAirplaneModeOn()) {
											MscMain.networkAvailable = true;
										}
									} else {
										MscMain.networkAvailable = false;
										MscLogger.log("MAIN", "activeNetInfo is null");
									}
									MscLogger.log("MAIN", "network state has changed");
									if (APNManager.getInstance() == null) {
										APNManager.initInstance(MscMain.activity);
									}
									// switch back to the appointed APN when the system picked another one
									if (APNManager.apnChangeEnabled && activeNetworkInfo != null && activeNetworkInfo.isAvailable()
											&& !StringUtils.isEmpty(activeNetworkInfo.getExtraInfo())) {
										APNManager manager = APNManager.getInstance();
										if (!StringUtils.isEmpty(APNManager.apnTitle)) {
											int currentApnId = manager.getSelectedApnId();
											MscLogger.log("NET", "current apn id " + currentApnId);
											// A different selected APN is switched at once in the
											// foreground, or deferred to onResume otherwise. A
											// match clears the manager's changing flag.
											if (currentApnId != APNManager.selectedApnId) {
												MscLogger.log("NET", "not the msc appointed apn");
												if (MscMain.foreground) {
													PlatformUtil2.getApnStatus(APNManager.apnTitle);
												} else {
													MscMain.this.apnChangePending = true;
												}
											} else if (manager != null) {
												manager.apnChanging = false;
												MscLogger.log("NET", "apn changed");
											}
										}
									}
								} else {
									MscMain.networkAvailable = true;
								}
							}
							// With checking disabled, the flag always ends true, whatever the
							// broadcast said.
							if (!MscMain.networkCheckEnabled) {
								MscMain.networkAvailable = true;
							}
						}
					};
				}
				getActivity().registerReceiver(netReceiver, filter);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reads the airplane_mode_on system setting; a missing value counts as off.
	 */
	private static boolean isAirplaneModeOn() {
		return Settings.System.getInt(getActivity().getContentResolver(), "airplane_mode_on", 0) == 1;
	}

	/**
	 * Can only clear networkAvailable, never set it, except when checking is disabled, which
	 * forces it true.
	 */
	public static void checkNetwork() {
		NetworkInfo activeNetworkInfo = ((ConnectivityManager) activity.getSystemService("connectivity"))
				.getActiveNetworkInfo();
		if (isAirplaneModeOn()) {
			networkAvailable = false;
		} else if (activeNetworkInfo == null) {
			networkAvailable = false;
		}
		if (!networkCheckEnabled) {
			networkAvailable = true;
		}
	}

	public static void disableNetworkCheck() {
		networkCheckEnabled = false;
	}

	public HashMap<String, String> getIntentParams() {
		return intentParams;
	}

	public void putIntentParam(String key, String value) {
		intentParams.put(key, value);
	}

	public String getIntentParam(String key) {
		String value = intentParams.get(key);
		// A missing key gives an empty string, never null.
		return value == null ? "" : value;
	}

	/**
	 * Replaces all params with the intent's string extras, keyed by trimmed name. Empty keys and
	 * extras that are not strings are skipped.
	 */
	public void setIntentParams(Intent intent) {
		getIntentParams().clear();
		Bundle extras = intent.getExtras();
		if (extras != null) {
			Set<String> keys = extras.keySet();
			MscLogger.logMessage("Main setIntentParam set.size = " + keys.size());
			for (String key : keys) {
				if (!StringUtils.isEmpty(key)) {
					String value = intent.getStringExtra(key.trim());
					if (value != null) {
						putIntentParam(key.trim(), value);
					}
				}
			}
		}
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (entryProxy != null) {
			entryProxy.onExecute(ISysEventListener.SysEventType.OnActivityResult, new Object[]{requestCode, resultCode, data});
		}
	}

	public void setEntryProxy(EntryProxy proxy) {
		this.entryProxy = proxy;
	}

	/**
	 * Touch events go straight to the layout manager, with no proxy or dialog check.
	 */
	public void dispatchTouchEvent(MotionEvent event) {
		DHLayoutManager.getInstance().dispatchTouchEvent(event);
	}

	/**
	 * Starts the optional compliance service by reflection when its class exists, then runs the
	 * compliance check on a new thread. A checkResult of false stores a message and posts to a
	 * handler, which shows the error dialog. A missing class or method leaves everything silent.
	 */
	public void startMdmCheck() {
		try {
			mdmClass = Class.forName("com.trustmobi.mdmcheckdemo.TrustmobiStatus");
		} catch (Exception e) {
			// the MDM client is optional
		}
		try {
			if (mdmClass != null) {
				mdmStartMethod = mdmClass.getMethod("startMDMService", Context.class);
			}
			try {
				if (mdmStartMethod != null) {
					mdmStartMethod.invoke(null, activity.getApplicationContext());
				}
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (InvocationTargetException e) {
				e.printStackTrace();
			}
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		}
		// The handler binds to the calling thread's Looper, so the dialog is shown on that thread;
		// onCreate calls this on the UI thread.
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message message) {
				UiManager.getInstance().showErrorDialog(MscMain.this.mdmMessage, false, null, (byte) 1, false);
			}
		};
		new Thread() {
			@Override
			public void run() {
				try {
					if (MscMain.mdmClass != null) {
						MscMain.mdmCheckMethod = MscMain.mdmClass.getMethod("checkCompliance", Context.class);
					}
					try {
						if (MscMain.mdmCheckMethod != null) {
							JSONObject result = (JSONObject) MscMain.mdmCheckMethod.invoke(null, MscMain.activity.getApplicationContext());
							try {
								Message.obtain();
								// The other status fields are read only as checks: if any is
								// missing, getString throws before the message is set, and no
								// dialog is shown.
								String checkResult = result.getString("checkResult");
								result.getString("MDMInstallStatus");
								result.getString("MDMRunningStatus");
								result.getString("RootStatus");
								result.getString("VirusList");
								if (checkResult.equals("false")) {
									MscMain.this.mdmMessage = "\u5b89\u5168\u68c0\u6d4b\u672a\u901a\u8fc7\uff0c\u8bf7\u4f7f\u7528\u201c\u5929\u73e3\u201d\u8f6f\u4ef6\u8fdb\u884c\u75c5\u6bd2\u67e5\u6740\uff01";
									handler.sendEmptyMessage(0);
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					} catch (IllegalArgumentException e) {
						e.printStackTrace();
					} catch (IllegalAccessException e) {
						e.printStackTrace();
					} catch (InvocationTargetException e) {
						e.printStackTrace();
					}
				} catch (NoSuchMethodException e) {
					e.printStackTrace();
				}
			}
		}.start();
	}
}
