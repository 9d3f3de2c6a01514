/*
 * Holds the state and life cycle of one hosted app and turns its global.xml into settings for the
 * rest of the engine. appMode picks where files come from: 0 reads packaged resources under
 * "apps/<appDir>", 2 reads files under DisplayConfig.configDir. loadAppInfo pull-parses global.xml
 * into page urls, names and the stylesheet list. startApp resets shared network state and calls
 * initApp, which reads global.xml as a tree, writes static fields of other classes and saves
 * settings to record stores. runApp, onPause, stopApp and destroyApp then start and stop the app's
 * services, windows, requests and location polling.
 */
package com.calvolia.app;

import android.content.Intent;

import com.calvolia.adapter.MscLogger;
import com.calvolia.adapter.PlatformInfo;
import com.calvolia.adapter.PlatformUtil2;
import com.calvolia.adapter.ui.androidLayout.DHLayoutManager;
import com.calvolia.adapter.db.FileUtil;
import com.calvolia.adapter.db.HttpHelper;
import com.calvolia.adapter.db.RecordStore;
import com.calvolia.adapter.location.GpsManager;
import com.calvolia.adapter.location.OsGpsManager;
import com.calvolia.adapter.service.MessageService;
import com.calvolia.adapter.service.PhoneStateService;
import com.calvolia.adapter.ui.androidLayout.DHPdrView;
import com.calvolia.adapter.versionlevel.APNManager;
import com.calvolia.config.AppLauncher;
import com.calvolia.config.MscCore;
import com.calvolia.config2.DisplayConfig;
import com.calvolia.config2.Strings;
import com.calvolia.css.CssStyleDeclaration;
import com.calvolia.css.CssUtils;
import com.calvolia.lcdui.BackgroundStyle;
import com.calvolia.lcdui.CachedImage;
import com.calvolia.lcdui.CachedImages;
import com.calvolia.lcdui.CachedPage;
import com.calvolia.lcdui.CanvasDrawer;
import com.calvolia.lcdui.ComponentBuilder;
import com.calvolia.lcdui.ComponentClickHandler;
import com.calvolia.lcdui.Component;
import com.calvolia.lcdui.DateFormats;
import com.calvolia.lcdui.DateTimeField;
import com.calvolia.lcdui.DateValueList;
import com.calvolia.lcdui.DialogPanel;
import com.calvolia.lcdui.Element;
import com.calvolia.lcdui.ExpandableItem;
import com.calvolia.lcdui.FrameManager;
import com.calvolia.lcdui.InfoListLoader;
import com.calvolia.lcdui.ItemGroup;
import com.calvolia.lcdui.ListDisplay;
import com.calvolia.lcdui.MainScreen;
import com.calvolia.lcdui.MenuItem2;
import com.calvolia.lcdui.PhoneBook;
import com.calvolia.lcdui.PopupManager;
import com.calvolia.lcdui.Screen;
import com.calvolia.lcdui.SelectBox;
import com.calvolia.lcdui.Tab;
import com.calvolia.lcdui.TextInputItem;
import com.calvolia.lcdui.Tree;
import com.calvolia.lcdui.TreeItem;
import com.calvolia.lcdui.UiManager;
import com.calvolia.lcdui.ViewLock;
import com.calvolia.lcdui.LineBreak;
import com.calvolia.mscapp.MscMain;
import com.calvolia.net.NetManager;
import com.calvolia.net.NetWork;
import com.calvolia.net.NotNetTip;
import com.calvolia.net.TelecomConfig;
import com.calvolia.net2.Callback;
import com.calvolia.plugin.Plugin;
import com.calvolia.plugin.PluginLoader;
import com.calvolia.request.HttpRequest2;
import com.calvolia.request.RequestFactory;
import com.calvolia.script.ScriptBridge;
import com.calvolia.script.StorageTools;
import com.calvolia.settings.AppSettings;
import com.calvolia.util.DomUtils;
import com.calvolia.util.GestureDispatcher;
import com.calvolia.util.ImageUtil;
import com.calvolia.util.StreamUtil;
import com.calvolia.util.StringUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Stack;

import org.xmlpull.v1.DhXmlPullParser;

public class MscApplication {
	/**
	 * Filled from the network element's rerequest attribute in initApp; it stays as it is when
	 * that attribute is empty.
	 */
	public boolean reRequestEnabled = false;

	/**
	 * Filled from the network element's serverTrust attribute; it stays true when that attribute
	 * is empty.
	 */
	public boolean serverTrustEnabled = true;

	public boolean dealSendErrorEnabled = false;

	/**
	 * Takes the network element's dhencode attribute when it is non-empty, otherwise keeps "0".
	 */
	public String dheEncode = "0";
	/** Debug console the page builder logs to (the urls it fetches); null when none is attached. */
	public java.io.PrintStream console;

	public static int sessionCounter;

	public static boolean sharedFlag = false;

	public static boolean sharedOption = false;

	public static boolean sharedSwitch = true;

	/**
	 * Static copy of fontFamily set by loadAppInfo, so the last app whose global.xml was parsed
	 * decides its value.
	 */
	public static String defaultFontFamily = null;

	/**
	 * Static comma-joined list of stylesheet paths read from the "<appId>_MSCCSSRECORD" store.
	 * loadCssRecord leaves it as it was when the store is empty, so a value from an earlier app
	 * can remain.
	 */
	public static String cssRecordList = null;

	/**
	 * stopApp sets it to true, and setLoggedIn stores the opposite of the login result.
	 */
	public boolean started = true;

	/**
	 * Lets startHomeRequest send the home request only once; only cancelRequests clears it.
	 */
	public boolean homeRequestSent = false;

	boolean appFlag = false;

	public String emptyString = "";

	/**
	 * <p>
	 * 应用组件的模式，ay_jar模式(0)和ay_multi模式(2)
	 * </p>
	 */
	public byte appMode = 2;

	public String appHomeUrl = null;

	/**
	 * The home element's href, "home.xml" by default, trimmed. getHomeData returns http urls
	 * unchanged and parses anything else.
	 */
	public String homePage = null;

	public String adId = null;

	public String unusedPath = null;
	/**
	 * Stays "  " until loadAppInfo reads the appname attribute. initApp puts it into the APN
	 * title, so loadAppInfo has to run first for the name to appear there.
	 */
	public String appName = "  ";
	public String appId = null;
	public String appVersion = null;
	public boolean showSslProgress = true;

	/**
	 * Comma-separated list from the waitingstyle attribute, "number" by default, and also the
	 * value getTitle returns.
	 */
	public String waitingStyle = null;
	/**
	 * Allocated only when still null, with the length of the first split. Later parses fill it
	 * from index 0.
	 */
	public String[] waitingStyles = null;
	public String customerName = null;

	/**
	 * <p>
	 * msc:showlogout中是否显示注销？
	 * </p>
	 */
	public boolean showLogout = true;

	public String partnerId = null;

	/**
	 * Server url used by initApp when the SYSSETTING record store holds no records.
	 */
	public String defaultUrl = null;

	/**
	 * display中的dlgtitle配置
	 */
	public boolean dialogTitle = false;

	/**
	 * 应用上次加载时间
	 */
	public long lastLoadTime = 0;

	/**
	 * 是否只读
	 */
	public boolean readOnly = false;

	/**
	 * defaultapn中的readonly配置
	 */
	public boolean readOnlyFlag = false;
	public String loginUrl = null;
	public String progressUrl = null;
	public String fontFamily = null;
	public boolean loaded = false;
	String appIcon = null;
	/**
	 * Record 2 of the APPLICATION_<appId> store, with 1 when it is missing or unreadable.
	 */
	public int apnRetry = 0;
	/**
	 * Set after loadAppInfo has opened global.xml, from whether msc.dat exists.
	 */
	public boolean signed = false;

	/**
	 * True when record 1 of the APPLICATION_<appId> store is "1", the same record setAppFlag
	 * writes.
	 */
	public boolean wordBreakFlag = false;
	public String partnerName = "";
	public String themeName = "";
	public String websiteUrl = "";
	public String supportTel = "";
	public String supportText = "";
	public boolean customFlag = false;
	public boolean auxFlag = false;
	public boolean spareFlag = false;
	/**
	 * Replaced by DisplayConfig.parseFontScale of the system element's fontsize attribute.
	 */
	public int fontSize = DisplayConfig.keyLayout;
	public String loadingUrl = null;
	public String autoLogin = null;
	public String resourcePath = null;

	/**
	 * After switchToFsMode appDir is "<appId>/". appPath is the prefix for relative page hrefs,
	 * and appRootPath ("<configDir><appId>/") is the prefix for file-mode images and stylesheets.
	 */
	public String appDir = null;
	public String appPath = null;
	public String appRootPath = null;
	public String certTable = null;
	/**
	 * Read by isAeSet and cleared by both stopApp and onPause.
	 */
	boolean alive = false;
	/**
	 * Loop condition of the polling thread. stopPoll clears it and startPolling sets it.
	 */
	private boolean pollRunning = true;
	/**
	 * showLevel of the dialog element, -1 until set. The byte cast keeps the low 8 bits, so "300"
	 * becomes 44.
	 */
	private byte dialogShowLevel = -1;
	public String[] extraArgs = null;
	/**
	 * initApp only ever sets this to true, when defaultapn has enableWIFI="true".
	 */
	public boolean enableWifi = false;
	public boolean optionFlag = false;
	/**
	 * APN title built in initApp from the app name when defaultapn names an apn. An empty value
	 * makes providerName "Default".
	 */
	public String apnName = "";
	public String apnValue = "";
	/**
	 * Taken from MessageService.getNetConfig, or created new, in initApp and in loadAppInfo when
	 * the login url is http.
	 */
	public TelecomConfig telecomConfig;
	/**
	 * Held while a login request is pending. setRequestHandler(false, ...) and destroyApp drop it.
	 */
	public HttpRequest2 pendingRequest;
	public HttpRequest2 homeRequest;
	/**
	 * The current POL request. startPolRequest replaces it and cancelRequests cancels it.
	 */
	public HttpRequest2 pollRequest;
	/**
	 * <p>
	 * 本应用身份认证信息
	 * </p>
	 */
	public MscVerifier verifier = null;
	/**
	 * "rtl" only when the direction attribute is exactly "rtl"; any other value gives "ltr".
	 */
	public String textDirection = "ltr";
	public Object cachedObject = null;

	// set when the file selector primary key is configured
	public boolean fileSelectorLeft = false;
	public boolean fileSelectorFlag = false;
	public boolean enabledFlag = true;
	/**
	 * Created in startApp. Before that the methods that delegate to it do nothing, and
	 * getCurrentPage returns null.
	 */
	public CacheManager appListener = null;
	/**
	 * "msc" unless an Android theme style containing "native" sets it in initApp.
	 */
	public String renderMode = "msc";
	public boolean activeFlag = false;
	/**
	 * Read by applyGps: "revert", "on", or any other value. It comes from the gpsOnExit attribute
	 * on Android only.
	 */
	public String gpsOnExit = "revert";
	/**
	 * <p>
	 * 控制文件下载列表的控制参数
	 * </p>
	 */
	public boolean downloadOnComplete = false;
	/**
	 * False only when the downloader's defaultlist attribute is "downloaded".
	 */
	public boolean downloadDefaultList = true;
	/**
	 * True only when the secure element's encrypt attribute is "true".
	 */
	public boolean encryptFlag = false;
	/**
	 * Ordered stylesheet paths. They are saved to "<appId>_MSCCSSRECORD" comma-joined with a
	 * trailing comma.
	 */
	public ArrayList<String> cssList = new ArrayList<String>();
	/**
	 * Collects link hrefs while loadAppInfo runs and is not cleared between loads. rebuildCssList
	 * rebuilds cssList from it.
	 */
	public StringBuffer cssBuffer = new StringBuffer();
	public RecursiveFileObserver pageHelper = null;
	private boolean wordBreak = false;
	/**
	 * The appDir that switchToFsMode replaced.
	 */
	public String previousAppName = "";
	/**
	 * One of "auto", "normal", "rotate270" or "rotateHorizon". Any other display orientation value
	 * falls back to "auto".
	 */
	public String orientation = "auto";
	public boolean coverAlarmEnabled;
	public String extraValue = null;
	/**
	 * Script binding created lazily by ensureAppHandle and dropped in onPause after
	 * ScriptBridge.resetScript.
	 */
	public Object appHandle = null;

	/**
	 * Non-null while the location loop runs. startPolling checks it so that only one loop runs.
	 */
	private Thread pollThread = null;

	/**
	 * Stylesheets queued by loadCssFile, each path once, in the order they were last loaded.
	 * saveCssRecord does not clear it.
	 */
	ArrayList<String> pendingCss = null;

	/**
	 * Screens this app has open, bottom first. The constructor creates it, so window methods need
	 * no null check on it.
	 */
	private Stack<Screen> windowStack = null;

	public Object pendingCallbackObj = null;
	/** True when the app was opened through an http start page (a request) instead of its files. */
	public boolean launchedByHref = false;
	/** Version tag and content id the app manager hands out (dispatch 1, 2, 4 and 8). */
	public String versionTag = null;
	public Object contentId = null;
	/** True while the "choose network" dialog of the transport is up. */
	public boolean networkPromptShowing = false;


	/**
	 * Acts only when both the app's telecom config and the shared cookie manager exist. With the
	 * message service enabled and set to boot, the manager is re-initialised; otherwise the static
	 * manager is dropped. stopApp and onPause both call this.
	 */
	private void resetTelecomCookie() {
		if (this.telecomConfig != null) {
			if (TelecomConfig.mCookieManager != null) {
				if (MessageService.service && MessageService.boot) {
					TelecomConfig.mCookieManager.reInit();
				} else {
					TelecomConfig.mCookieManager = null;
				}
			}
		}
	}


	/**
	 * Returns the live list, not a copy, so callers that change it change this app's stylesheet
	 * order.
	 */
	public ArrayList<String> getCssList() {
		return cssList;
	}

	/**
	 * Map javascript file name(final relative path) to javascript file content
	 */
	private static HashMap<String, String> jsFileCache = new HashMap<String, String>();

	/**
	 * appMode 0 reads from packaged "apps/<home>" and records the uncopied state in the app's
	 * preference. Any other mode reads "<configDir><home>" and records the copied state, which
	 * runApp later sees and answers with switchToFsMode. Example: appId "A1", home "A1/" and mode
	 * 2 give appPath "<configDir>A1/", the same as appRootPath.
	 */
	public MscApplication(String appId, String home, byte dhver) {
		this.appId = appId;
		this.appDir = home;
		appMode = dhver;
		appRootPath = DisplayConfig.configDir + this.appId + "/";
		if (appMode == 0) {
			appPath = "apps/" + appDir;
			PlatformUtil2.putPref(appId, AppManager.uncopyState);
		} else {
			PlatformUtil2.putPref(appId, AppManager.copiedState);
			appPath = DisplayConfig.configDir + appDir;
		}
		windowStack = new Stack<Screen>();
	}

	/**
	 * Static and shared by every app instance. runApp clears and refills it for the app being run.
	 */
	public static HashMap<String, String> getJsFileCache() {
		return jsFileCache;
	}

	/**
	 * @return 应用显示保护端进度提示
	 */
	public boolean isVisible() {
		// Reports showSslProgress, which comes from the showsslprogress attribute.
		return showSslProgress;
	}

	public boolean isWordBreak() {
		return wordBreak;
	}

	/**
	 * Applies the value to the in-memory flag and then saves it. A value other than "break" or
	 * "no" is still saved, but it leaves the flag unchanged.
	 */
	public void setWordBreakValue(String wordBreak) {
		applyWordBreak(wordBreak);
		persistWordBreak(wordBreak);
	}

	public String getWordBreakValue() {
		// Maps the flag back to the two strings applyWordBreak accepts.
		return wordBreak ? "break" : "no";
	}

	/**
	 * Any other value, such as the "false" default loadAppInfo passes, leaves wordBreak as it was.
	 */
	private void applyWordBreak(String value) {
		if ("break".equals(value)) {
			wordBreak = true;
		} else if ("no".equals(value)) {
			wordBreak = false;
		}
	}

	/**
	 * Reads record 1 of "WORDBREAK_MSC", a store name without the app id. An empty store gives "",
	 * which applyWordBreak ignores.
	 */
	private String readWordBreakRecord() {
		Object store = RecordStore.openRecord("WORDBREAK_MSC", true);
		String value = "";
		if (RecordStore.getRecordCount(store) > 0) {
			value = RecordStore.getRecord(store, 1);
		}
		return value;
	}

	public void loadWordBreak() {
		applyWordBreak(readWordBreakRecord());
	}

	/**
	 * Overwrites record 1 when the store has records; otherwise it adds the first one, so the
	 * store holds a single value.
	 */
	private void persistWordBreak(String wordBreak) {
		Object store = RecordStore.openRecord("WORDBREAK_MSC", true);
		if (RecordStore.getRecordCount(store) > 0) {
			RecordStore.setRecord(store, 1, wordBreak);
		} else {
			RecordStore.addRecord(store, wordBreak);
		}
	}

	/**
	 * Creates the script binding only once per activation. onPause nulls it so the next call
	 * creates a fresh one.
	 */
	void ensureAppHandle() {
		if (appHandle == null) {
			appHandle = ScriptBridge.createBinding(this, appId);
		}
	}

	public String getAppDir() {
		return appDir;
	}

	public String getAppPath() {
		return appPath;
	}

	/**
	 * Moves the app to file mode. Example: appId "A1" gives appDir "A1/" and appPath
	 * "<configDir>A1/", so relative hrefs resolve under the copied files.
	 */
	public void switchToFsMode() {
		appMode = 2;
		previousAppName = appDir;
		appDir = appId + "/";
		appPath = DisplayConfig.configDir + appDir;
	}

	public byte getAppMode() {
		return appMode;
	}

	/**
	 * Backslashes become slashes first. In mode 0 without loadRaw the image is decoded from
	 * "apps/<appDir><href>". Otherwise storage paths are used as given and other hrefs are joined
	 * to appRootPath. A failure is logged, and the image found so far (possibly null) is returned.
	 */
	public Object getImageData(String href, boolean loadRaw) throws IOException {
		InputStream is = null;
		Object img = null;
		if (href.indexOf("\\") > -1) {
			href = href.replace('\\', '/');
		}
		try {
			if (appMode == 0 && !loadRaw) {
				StringBuffer sbPath = new StringBuffer();
				sbPath.append("apps/").append(this.appDir).append(href);
				is = PlatformUtil2.getResourceAsStream2(sbPath.toString());
				if (is != null) {
					img = CanvasDrawer.decodeStream(is, href);
				}

			} else {
				// StorageTools.isStoragePath decides whether href is already a full location or
				// one relative to the app root.
				String fullPath = StorageTools.isStoragePath(href) ? href
						: FileUtil.getPath(this.appRootPath) + href;

				img = ImageUtil.decode(fullPath);
				return img;
			}
		} catch (Throwable ex) {
			MscLogger.log("MSCApplication", "getImageData :" + href
					+ ex.toString());
		} finally {
			StreamUtil.closeQuietly(is);
			is = null;
		}
		return img;
	}

	/**
	 * Builds the cached image from appPath plus the given path. A failure is logged and null is
	 * returned.
	 */
	public CachedImage getDataFile(String ph) throws IOException {
		CachedImage lc = null;
		try {
			lc = CachedImages.createAuto(this.appPath + ph);
		} catch (Throwable ex) {
			MscLogger.logException(ex);
		}
		return lc;
	}

	/**
	 * <p>
	 * 读取应用中指定路径的文件内容
	 * </p>
	 * 
	 * @param href
	 * @return content of the file
	 */
	public Object getElementData(String href, boolean loadRaw) {
		MscLogger.logMessage("MSCApplication getElementData " + href);
		// Null href gives null. Backslashes are normalised to slashes before the prefix checks.
		if (href == null) {
			return null;
		} else if (href.indexOf("\\") > -1) {
			href = href.replace('\\', '/');
		}
		Object lc = null;
		// A "jsdata:" href is read only when loadRaw is set, with every ':' turned into '/'.
		// Example: "jsdata:a.js" is read from resourcePath + "jsdata/a.js". Without loadRaw it
		// falls through to the appPath branch.
		if (loadRaw && href.startsWith("jsdata:")) {
			String sfpath = href.replace(':', '/');
			lc = readElementData(this.resourcePath + sfpath, true);
		} else if (href.startsWith("res:")) {
			// "res:" hrefs name a packaged resource: everything after the first colon is the
			// resource path.
			InputStream is = PlatformUtil2.getResourceAsStream2(href
					.substring(href.indexOf(":") + 1));
			lc = StringUtils.parseXmlStream(is);
			try {
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		} else {
			lc = readElementData(this.appPath + href, false);
		}
		return lc;
	}

	/**
	 * Outside mode 0, or when raw is set, the path is opened through FileUtil; otherwise it is
	 * read as a packaged resource. Any error is logged and gives null, and the finally block
	 * closes both the stream and the file handle.
	 */
	private Object readElementData(String path, boolean raw) {
		InputStream is = null;
		Object handle = null;
		Object lc = null;
		try {
			MscLogger.logMessage("MSCApplication getElementData0 " + path);
			if (appMode != 0 || raw) {
				long time = System.currentTimeMillis();
				handle = FileUtil.open(path);
				if (handle != null) {
					is = FileUtil.openInputStream(handle);
					lc = StringUtils.parseXmlStream(is);

					MscLogger.log("getElementData0", "sdcard mode path:" + path
							+ " time:" + (System.currentTimeMillis() - time));
				}
			} else {
				long time = System.currentTimeMillis();
				is = PlatformUtil2.getResourceAsStream2(path);
				lc = StringUtils.parseXmlStream(is);
				MscLogger.log("getElementData0", "jar mode path:" + path
						+ " time:" + (System.currentTimeMillis() - time));
			}
			MscLogger.logMessage("MSCApplication getElementData0 1 " + path);
		} catch (Throwable e) {
			MscLogger.logMessage("getElementData0 msg：" + e.getMessage());
			MscLogger.logMessage("MSCApplication getElementData0 2 " + path);
		} finally {

			StreamUtil.closeQuietly(is);
			try {
				FileUtil.close(handle);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return lc;
	}

	/**
	 * Reads only in file mode or with loadRaw; in mode 0 without loadRaw it returns null. When pre
	 * is a CachedImage it is refilled in place and returned; otherwise a new image is built. A
	 * missing file gives null.
	 */
	public CachedImage loadCachedImage(String path, boolean loadRaw, Object pre) {
		InputStream is = null;
		Object handle = null;
		CachedImage lc = null;
		try {
			if (appMode != 0 || loadRaw) {
				handle = FileUtil.open(path);
				if (handle == null) {
					return null;
				}
				is = FileUtil.openInputStream(handle);
				if (pre instanceof CachedImage) {
					lc = (CachedImage) pre;
					lc.decodeStream(is, path);
				} else {
					lc = CachedImages.createFromStream(is, path);
				}
				FileUtil.close(handle);
				if (is != null) {
					is.close();
				}
				is = null;
				handle = null;
			}
		} catch (Throwable e) {
			MscLogger.logMessage("getElementData0 msg：" + e.getMessage());
		}
		return lc;
	}

	/**
	 * <p>
	 * 根据主页配置获取主页内容，如果是外部路径则内容根据主页路径生成。否从应用路径下找。
	 * </p>
	 * 
	 * @return homepage content
	 */
	public Object getHomeData() {
		Object hc = this.homePage;
		if (this.homePage == null) {
			return null;
		}
		if (!StringUtils.isHttpUrl(this.homePage)) {
			hc = getElementData(this.homePage, false);
		}
		return hc;
	}

	/**
	 * <p>
	 * 根据登陆页的配置获取登陆页内容，如果已以http开头，则直接返回字符串，否从应用路径下找。
	 * <p>
	 * 
	 * @return login page content
	 */
	public Object getLoginData() {
		Object lc = this.loginUrl;
		if (this.loginUrl == null) {
			return null;
		}
		if ((loginUrl != null && loginUrl.startsWith("?"))
				|| loginUrl.startsWith("http")) {
			return lc;
		}
		lc = getElementData(this.loginUrl, false);
		return lc;
	}

	/**
	 * <p>
	 * 根据载入页的配置项获取页面内容，如果已经已http开头，则直接返回字符串，否从应用路径下找。
	 * </p>
	 * 
	 * @return the loadUrl file content
	 */
	public Object getProgressData() {
		Object lc = this.progressUrl;
		if (this.progressUrl == null) {
			return null;
		}
		if ((progressUrl != null && progressUrl.startsWith("?"))
				|| progressUrl.startsWith("http")) {
			return lc;
		}
		lc = getElementData(this.progressUrl, false);
		return lc;
	}

	/**
	 * <p>
	 * 初始化应用，读取应用全局配置信息，设置全局变量值
	 * <p>
	 */
	public void initApp() {
		// Reads global.xml as a tree and pushes its settings into static fields of other classes.
		// loadAppInfo should have run first, because appName and defaultUrl are used here. When
		// global.xml cannot be read nothing is changed, telecomConfig included.
		MscLogger.logMessage("MSCApplication initApp start ");
		Object gc = null;
		MscLogger.logMessage("MSCApplication initApp get  global.xml ");
		gc = this.getElementData("global.xml", false);
		if (gc != null) {
			this.resourcePath = DisplayConfig.resourceRoot + this.appId + "/";
			this.certTable = "_cert_table";
			// A saved per-app date format preference wins over the global.xml attribute.
			String key = "DATE_FORMAT" + "_" + appId;
			String value = PlatformUtil2.getPref(key);
			// A saved date format pref wins over the attribute. The value is used and saved only
			// if DateFormats.isValid accepts it.
			if (StringUtils.isEmpty(value)) {
				value = DomUtils.getAttribute(gc, Strings.DEFAULT_DATE_FORMAT);
			}
			if (DateFormats.isValid(value)) {
				DateTimeField.dateFormat = value;
				PlatformUtil2.putPref(key, value);
			}
			// The download path and the four FrameManager flags are reset on every init, so
			// settings from a previous app do not carry over unless this global.xml repeats them.
			AppSettings.downloadPath = PlatformInfo.rootDisk
					+ DisplayConfig.engineName + "DOWNLOAD/";
			FrameManager.cacheEnabled = true;
			FrameManager.transitionEnabled = true;
			FrameManager.preloadEnabled = true;
			FrameManager.recycleEnabled = true;
			FrameManager.debugEnabled = true;
			Object dialogGc = null;

			// Only element children are handled. Each recognised tag sets its own group of
			// settings, and tags it does not recognise are passed over.
			int childCount = DomUtils.getChildCount(gc);
			for (int i = 0; i < childCount; i++) {
				Object child = DomUtils.getChild(gc, i);
				if (DomUtils.isElement(child)) {
					String name = DomUtils.getTagName(child);
					// Each menu attribute defaults to "true". Only the exact value "false" clears
					// the matching FrameManager flag.
					if (StringUtils.isEqual(name, "menu")) {
						String value1 = DomUtils.getAttribute(child,
								"showSystem", "true");
						if (StringUtils.isEqual(value1, "false")) {
							FrameManager.cacheEnabled = false;
						} else {
							FrameManager.cacheEnabled = true;
						}
						value1 = DomUtils.getAttribute(child,
								"showMessageCenter", "true");
						if (StringUtils.isEqual(value1, "false")) {
							FrameManager.transitionEnabled = false;
						} else {
							FrameManager.transitionEnabled = true;
						}
						value1 = DomUtils.getAttribute(child,
								"showDownloadManager", "true");
						if (StringUtils.isEqual(value1, "false")) {
							FrameManager.preloadEnabled = false;
						} else {
							FrameManager.preloadEnabled = true;
						}
						value1 = DomUtils.getAttribute(child, "showback",
								"true");
						if (StringUtils.isEqual(value1, "false")) {
							FrameManager.recycleEnabled = false;
						} else {
							FrameManager.recycleEnabled = true;
						}
					} else if (name.equals("aps")) {
						String value2 = DomUtils.getAttribute(child, "service",
								"true");
						if (StringUtils.isEqual(value2, "false")) {
							MessageService.service = false;
						} else {
							MessageService.service = true;
						}
						// boot defaults to "false" and needs exactly "true". notifyinlist has no
						// default, so a missing attribute leaves it false.
						value2 = DomUtils.getAttribute(child, "boot", "false");
						if (StringUtils.isEqual(value2, "true")) {
							MessageService.boot = true;
						} else {
							MessageService.boot = false;
						}
						value2 = DomUtils.getAttribute(child, "notifyinlist");
						if (StringUtils.isEqual(value2, "true")) {
							MessageService.notifyinlist = true;
						} else {
							MessageService.notifyinlist = false;
						}

						// gatherinfo defaults to "true", while onlypol needs an explicit "true".
						value2 = DomUtils.getAttribute(child, "gatherinfo",
								"true");
						if (StringUtils.isEqual(value2, "true")) {
							MessageService.setGatherInfo(true);
						} else {
							MessageService.setGatherInfo(false);
						}
						value2 = DomUtils.getAttribute(child, "onlypol", "false");
						if (StringUtils.isEqual(value2, "true")) {
							MessageService.setOnlyPol(true);
						} else {
							MessageService.setOnlyPol(false);
						}
					}
                    else if (name.equals("pbs")) {
                        PhoneStateService.pbs_boot = StringUtils
                                .isEqual(DomUtils.getAttribute(child,
                                        "boot"), "true") ? true : false;
                        PhoneStateService.pbs_encode = StringUtils
                                .isEqual(DomUtils.getAttribute(child,
                                        "encode"), "true") ? true : false;
                        PhoneStateService.pbs_dbfile = DomUtils
                                .getAttribute(child, "dbfile");

                        // These counters run across every display child of this pbs element, so
                        // several display elements fill one shared set of slots.
                        int columnwhereNum = 0;
                        int columnNum = 0;
                        int displayChildrenCount = DomUtils.getChildCount(child);
                        for(int j=0; j<displayChildrenCount; j++) {
                            Object child2 = DomUtils.getChild(child, j);
                            if(DomUtils.isElement(child2)) {
                                String name2 = DomUtils.getTagName(child2);
                                if(name2.equals("display")) {
                                    PhoneStateService.pbs_dtable = DomUtils.getAttribute(child2, "dtable");
                                    int pbsLen = DomUtils.getChildCount(child2);
                                    for(int i1=0; i1<pbsLen; i1++) {
                                        Object child3 = DomUtils.getChild(child2, i1);
                                        String name3 = DomUtils.getTagName(child3);
                                        if(DomUtils.isElement(child3)) {
                                            if(name3.equals("columnwhere")) {
                                                // Texts past the array's length are dropped.
                                                if (columnwhereNum < (PhoneStateService.pbs_columnwhereSets.length)) {
                                                    PhoneStateService.pbs_columnwhereSets[columnwhereNum++] = DomUtils.getText(child3);
                                                }
                                            }//if-columnwhere
                                            else if(name3.equals("column")) {
                                                // Only the first two column texts are kept.
                                                if(columnNum < 2) {
                                                    PhoneStateService.pbs_column[columnNum++] = DomUtils.getText(child3);
                                                }
                                            }//if-column
                                        }// if
                                    }// for1
                                }//if-display
                                else if(name2.equals("record")) {
                                    PhoneStateService.pbs_mode = DomUtils.getAttribute(child2,"mode");
                                    PhoneStateService.pbs_rtable = DomUtils.getAttribute(child2, "rtable");
                                }
                            }// if
                        }// for2
                    }//if-pbs
					else if (name.equals("setting")) {
						// Only a savedir starting with "/sdcard/" is used. Example: "\sdcard\dl"
						// becomes "/sdcard/dl/". If FileUtil reports status -1, or opening throws,
						// the default download path is restored.
						String sp = DomUtils.getAttribute(child, "savedir");
						if (!StringUtils.isEmpty(sp)) {
							sp = sp.replace('\\', '/');
							if (StringUtils.startsWith(sp, "/sdcard/")) {
								AppSettings.downloadPath = sp;
								if (!AppSettings.downloadPath.endsWith("/")) {
									AppSettings.downloadPath = AppSettings.downloadPath
											+ "/";
								}
								try {
									if (FileUtil.getStatus(FileUtil
											.open(AppSettings.downloadPath)) == -1) {
										AppSettings.downloadPath = PlatformInfo.rootDisk
												+ DisplayConfig.engineName
												+ "DOWNLOAD/";
									}
								} catch (IOException e) {
									e.printStackTrace();
									AppSettings.downloadPath = PlatformInfo.rootDisk
											+ DisplayConfig.engineName
											+ "DOWNLOAD/";
								}
							}
						}
					} else if (name.equals("secure")) {
						String value3 = DomUtils.getAttribute(child, "encrypt");
						encryptFlag = StringUtils.isEqual("true", value3);
					} else if ("statistic".equals(name)) {
						// The mere presence of a statistic element turns the PlatformInfo flag on;
						// the element's attributes are not read.
						PlatformInfo.hasUMeng = true;
					} else if (name.equals("defaultapn")) {
						String apnuser = DomUtils.getAttribute(child,
								"username", "");
						String apnpass = DomUtils.getAttribute(child,
								"password", "");
						apnValue = DomUtils.getAttribute(child, "apn", "");
						String proxy = DomUtils.getAttribute(child, "proxy", "");
						String port = DomUtils.getAttribute(child, "port", "");
						// quitconfirm and infconfirm default to "true"; only "false" turns the
						// matching APN prompt off.
						String cfm = DomUtils.getAttribute(child, "quitconfirm",
								"true");
						if (StringUtils.isEqual(cfm, "false")) {
							APNManager.apnPromptEnabled = false;
						} else {
							APNManager.apnPromptEnabled = true;
						}
						cfm = DomUtils.getAttribute(child, "infconfirm", "true");
						if (StringUtils.isEqual(cfm, "false")) {
							APNManager.apnDetailedDialog = false;
						} else {
							APNManager.apnDetailedDialog = true;
						}
						// A non-empty apn attribute creates an APN titled with the formatted app
						// name and records its id for this app.
						if (apnValue.length() != 0) {
							APNManager.apnChangeEnabled = true;
							APNManager.apnDialogEnabled = true;
							apnName = StringUtils.format(
									Strings.APN_TITLE_FORMAT,
									new String[] { appName });
							APNManager.getInstance().createApn(apnName, apnValue,
									apnuser, apnpass, proxy, port);
							// 录入本次apnid
							APNManager.getInstance().recordApnIdForApp(apnName);
						}
						if (StringUtils.isEqual(
								DomUtils.getAttribute(child, "reset"), "true")) {
							APNManager.apnNeedRecover = true;
						}
						// A missing or empty readonly counts as true, and only a value other than
						// "true" gives false.
						String tmpFlag = DomUtils.getAttribute(child,
								"readonly", "");
						if (tmpFlag == null || tmpFlag.equals("")) {
							readOnlyFlag = true;
						} else {
							if (tmpFlag.equals("true")) {
								readOnlyFlag = true;
							} else {
								readOnlyFlag = false;
							}
						}
						if (StringUtils.isEqual(
								DomUtils.getAttribute(child, "enableWIFI"),
								"true")) {
							enableWifi = true;
						}
					} else if ("network".equals(name)) {
						// Each network attribute is applied only when non-empty, and each parse
						// gets its own fallback (1, 60, 30 and 512). This lets startApp's earlier
						// resets stand for absent attributes.
						String precheck = DomUtils.getAttribute(child,
								"precheck");
						if (!StringUtils.isEmpty(precheck)) {
							MscMain.networkCheckEnabled = StringUtils.isEqual("true",
									precheck);
						}
						String retry = DomUtils.getAttribute(child, "retrycount");
						if (!StringUtils.isEmpty(retry)) {
							AppSettings.setSettingsIndex(StringUtils.parseInt(
									retry, 1));
						}
						String timeout = DomUtils.getAttribute(child, "timeout");
						if (!StringUtils.isEmpty(timeout)) {
							NetWork.setReadTimeout(StringUtils.parseInt(
									timeout, 60));
						}
						String timeoutRelogin = DomUtils.getAttribute(child,
								"timeoutrelogin");
						if (!StringUtils.isEmpty(timeoutRelogin)) {
							NetWork.setTimeoutRelogin(StringUtils.isEqual("true",
									timeoutRelogin));
						}
						String downloadTime = DomUtils.getAttribute(child,
								"intervaltime");
						if (!StringUtils.isEmpty(downloadTime)) {
							AppSettings.setDownloadTimeout(StringUtils
									.parseInt(downloadTime, 30));
						}
						String rerequest = DomUtils.getAttribute(child,
								"rerequest");
						if (!StringUtils.isEmpty(rerequest)) {
							reRequestEnabled = StringUtils.isEqual("true",
									rerequest);
						}
						String serverTrust = DomUtils.getAttribute(child,
								"serverTrust");
						if (!StringUtils.isEmpty(serverTrust)) {
							serverTrustEnabled = StringUtils.isEqual("true",
									serverTrust);
						}
						String dealSendError = DomUtils.getAttribute(child,
								"dealSendError");
						if (!StringUtils.isEmpty(dealSendError)) {
							dealSendErrorEnabled = StringUtils.isEqual("true",
									dealSendError);
						}
						String encode = DomUtils
								.getAttribute(child, "dhencode");
						if (!StringUtils.isEmpty(encode)) {
							dheEncode = encode;
						}
						String segment = DomUtils
								.getAttribute(child, "segment");
						if (!StringUtils.isEmpty(segment)) {
							int segmentLen = StringUtils.parseInt(segment, 512);
							HttpRequest2.setMaxBufferSize(segmentLen);
						}
					} else if ("NoNetTip".equals(name)) {
						// Position and size are kept as strings, "0" when absent. background is
						// null when absent.
						NotNetTip.height = DomUtils.getAttribute(child,
								"height", "0");
						NotNetTip.width = DomUtils
								.getAttribute(child, "width", "0");
						NotNetTip.left = DomUtils.getAttribute(child, "left",
								"0");
						NotNetTip.top = DomUtils
								.getAttribute(child, "top", "0");
						NotNetTip.background = DomUtils.getAttribute(child,
								"background", null);
					} else if (StringUtils.isEqual("dialog", name)) {
						// Only a percentage from 80 to 95 changes the dialog width. Example: "90%"
						// gives 90, while "70%" or "90px" leave it unchanged.
						String dialogRef = DomUtils.getAttribute(child, "href");
						String widthPercent = DomUtils.getAttribute(child,
								"width");
						if (!StringUtils.isEmpty(widthPercent)
								&& widthPercent.endsWith("%")) {
							String tempWidthPercent = widthPercent.substring(0,
									widthPercent.lastIndexOf("%"));
							float pValue = ComponentBuilder.parseNumber(
									tempWidthPercent, -1);
							if (pValue != -1 && (80 <= pValue && pValue <= 95)) {
								DialogPanel.widthPercent = (int) pValue;
							}
						}
						// dialogGc is replaced only when href is non-empty, so a later dialog
						// element with an href wins.
						dialogGc = StringUtils.isEmpty(dialogRef) ? dialogGc
								: getElementData(dialogRef, false);
						String dialogShowLevelStr = DomUtils.getAttribute(child,
								"showLevel");
						if (!StringUtils.isEmpty(dialogShowLevelStr)) {
							dialogShowLevel = (byte) StringUtils.parseInt(
									dialogShowLevelStr, -1);
						}
					} else if (StringUtils.isEqual("locate", name)) {
						// Only the value "GPSfirst" changes the provider choice. The timeouts fall
						// back to 300 and 60 when they cannot be parsed.
						String locateMode = DomUtils.getAttribute(child,
								"locatemode", "BAIDUfirst");
						if (StringUtils.isEqual(locateMode, "GPSfirst")) {
							GpsManager.setUseBaidu(false);
						}
						String GPStimeout = DomUtils.getAttribute(child,
								"GPStimeout");
						if (!StringUtils.isEmpty(GPStimeout)) {
							OsGpsManager.intervalSeconds = StringUtils
									.parseInt(GPStimeout, 300);
						}
						String BAIDUtimeout = DomUtils.getAttribute(child,
								"BAIDUtimeout");
						if (!StringUtils.isEmpty(BAIDUtimeout)) {
							GpsManager.intervalSeconds = StringUtils.parseInt(
									BAIDUtimeout, 60);
						}
					} else if(StringUtils.isEqual("thirdSDK", name)) {
						// The flag is only ever raised here. initSangfor then acts only if it is
						// set.
						if (StringUtils.isEqual("true", DomUtils.getAttribute(child, "sangfor", "false"))) {
							sangforEnabled = true;
						}
						initSangfor();
					} else if(StringUtils.isEqual("alarm", name)) {
						// The safe-app setup runs only when coveralarm is "true".
						String coverAlarmFlag = DomUtils.getAttribute(child, "coveralarm", "false");
						if(StringUtils.isEqual(coverAlarmFlag, "true")) {
							coverAlarmEnabled = true;
							PlatformInfo.initSafeApp();
						}
					} else if (StringUtils.isEqual("h5config", name)) {
						// Local mode is on only when mode is exactly "app"; a missing mode turns
						// it off.
						String mode  = DomUtils.getAttribute(child, "mode");
						DHPdrView.setLocalMode("app".equals(mode));
					}
				}
			}

			// Runs after the loop, so the dialog document (null when no dialog element gave an
			// href) is loaded once. The size is recomputed after any width percent was set.
			DialogPanel.loadDialogProperties(dialogGc);
			DialogPanel.recomputeSize();
			// Example: "40%" gives a button width percent of 40. A lone "%" is skipped by the
			// length check.
			String dialogBtnWidthStr = DomUtils.getAttribute(gc,
					"dialogbtnwidth");
			if (!StringUtils.isEmpty(dialogBtnWidthStr)
					&& StringUtils.contains(dialogBtnWidthStr, "%")) {
				int len = dialogBtnWidthStr.length();
				if (len > 1) {
					dialogBtnWidthStr = dialogBtnWidthStr.substring(0, len - 1);
					DialogPanel.setButtonWidthPercent(StringUtils.parseInt(
							dialogBtnWidthStr, 0));
				}
			}
			// A theme containing "native", such as "native-x", resets the panels and keeps that
			// value. Any other theme becomes "msc". isNativeStyle, though, matches only the exact
			// "native".
			if (DisplayConfig.platform.equals("Android")) {
				CssStyleDeclaration themeProps = CssUtils	
						.parseDeclarations(DomUtils
								.getAttribute(gc, "style"));
				if (themeProps != null) {
					renderMode = themeProps.getValueOrDefault("theme", "msc");
				}
				if (StringUtils.contains(renderMode, "native")) {
					UiManager.getInstance().resetPanels();
				} else {
					renderMode = "msc";
					UiManager.getInstance().initPanels();
				}
				gpsOnExit = DomUtils.getAttribute(gc, "gpsOnExit", "revert");
			} else {
				UiManager.getInstance().initPanels();
			}
			// The debug flag is cleared only when the first three menu-driven flags are all off;
			// recycleEnabled is not considered.
			if (!FrameManager.cacheEnabled && !FrameManager.transitionEnabled
					&& !FrameManager.preloadEnabled) {
				FrameManager.debugEnabled = false;
			}
			// Record 5 of the app's SYSSETTING store is the last server url. An empty or missing
			// store falls back to defaultUrl, and either value goes through appendHttpDo.
			Object rs = RecordStore.openRecord("SYSSETTING_" + this.appId, true);
			String lastServerUrl = null;
			if (rs != null && RecordStore.getRecordCount(rs) > 0) {
				lastServerUrl = RecordStore.getRecord(rs, 5);
			} else {
				lastServerUrl = this.defaultUrl;
			}
			AppSettings.serverUrl = AppSettings.appendHttpDo(lastServerUrl);
			AppSettings.currentUrl = AppSettings.serverUrl;

			Object rs2 = RecordStore.openRecord("SYSSETTING_PBS_" + this.appId,
					true);
			if (RecordStore.getRecordCount(rs2) < 10) {
				RecordStore.openRecord((String) rs2, true);
			}

            // Fourteen values in a fixed order: 1 boot, 2 dbfile, 3 dtable, 4 to 8 the five
            // columnwhere slots, 9 and 10 the two columns, 11 mode, 12 rtable, 13 resource root,
            // 14 encode. They are added when the store is empty and overwritten in place
            // otherwise, so the indexes must match in both branches.
            if (rs2 == null || RecordStore.getRecordCount(rs2) <= 0) {
            	RecordStore.addRecord(rs2, String.valueOf(PhoneStateService.pbs_boot));
                RecordStore.addRecord(rs2, String.valueOf(PhoneStateService.pbs_dbfile));
                RecordStore.addRecord(rs2, String.valueOf(PhoneStateService.pbs_dtable));
                RecordStore.addRecord(rs2, String.valueOf(PhoneStateService.pbs_columnwhereSets[0]));
                RecordStore.addRecord(rs2, String.valueOf(PhoneStateService.pbs_columnwhereSets[1]));
                RecordStore.addRecord(rs2, String.valueOf(PhoneStateService.pbs_columnwhereSets[2]));
                RecordStore.addRecord(rs2, String.valueOf(PhoneStateService.pbs_columnwhereSets[3]));
                RecordStore.addRecord(rs2, String.valueOf(PhoneStateService.pbs_columnwhereSets[4]));
                RecordStore.addRecord(rs2, String.valueOf(PhoneStateService.pbs_column[0]));
                RecordStore.addRecord(rs2, String.valueOf(PhoneStateService.pbs_column[1]));
                RecordStore.addRecord(rs2, String.valueOf(PhoneStateService.pbs_mode));
                RecordStore.addRecord(rs2, String.valueOf(PhoneStateService.pbs_rtable));
                RecordStore.addRecord(rs2, String.valueOf(DisplayConfig.resourceRoot));
                RecordStore.addRecord(rs2, String.valueOf(PhoneStateService.pbs_encode));
            } else {
            	RecordStore.setRecord(rs2, 1, String.valueOf(PhoneStateService.pbs_boot));
                RecordStore.setRecord(rs2, 2, String.valueOf(PhoneStateService.pbs_dbfile));
                RecordStore.setRecord(rs2, 3, String.valueOf(PhoneStateService.pbs_dtable));
                RecordStore.setRecord(rs2, 4, String.valueOf(PhoneStateService.pbs_columnwhereSets[0]));
                RecordStore.setRecord(rs2, 5, String.valueOf(PhoneStateService.pbs_columnwhereSets[1]));
                RecordStore.setRecord(rs2, 6, String.valueOf(PhoneStateService.pbs_columnwhereSets[2]));
                RecordStore.setRecord(rs2, 7, String.valueOf(PhoneStateService.pbs_columnwhereSets[3]));
                RecordStore.setRecord(rs2, 8, String.valueOf(PhoneStateService.pbs_columnwhereSets[4]));
                RecordStore.setRecord(rs2, 9, String.valueOf(PhoneStateService.pbs_column[0]));
                RecordStore.setRecord(rs2, 10, String.valueOf(PhoneStateService.pbs_column[1]));
                RecordStore.setRecord(rs2, 11, String.valueOf(PhoneStateService.pbs_mode));
                RecordStore.setRecord(rs2, 12, String.valueOf(PhoneStateService.pbs_rtable));
                RecordStore.setRecord(rs2, 13, String.valueOf(DisplayConfig.resourceRoot));
                RecordStore.setRecord(rs2, 14, String.valueOf(PhoneStateService.pbs_encode));
            }
            MscLogger.logMessage("MSCApplication initApp PhoneStateService.pbs_encode ="+String.valueOf(PhoneStateService.pbs_encode));

			// A config held by the message service wins; otherwise a fresh one is made for this
			// app id.
			telecomConfig = MessageService.getNetConfig(appId);
			if (telecomConfig == null) {
				telecomConfig = new TelecomConfig(appId);
			}

			if ("".equals(apnName)) {
				AppSettings.providerName = "Default";
			} else {
				AppSettings.providerName = apnName;
			}
		}
	}

	/**
	 * Opens the store without creating it, so an app with no APPLICATION record is left alone, and
	 * it changes only an existing record 1. loadAppInfo reads that same record into wordBreakFlag.
	 */
	public static void setAppFlag(String appId, final boolean str) {
		StringBuffer ab = new StringBuffer();
		ab.append("APPLICATION").append('_').append(appId);

		Object rs = RecordStore.openRecord(ab.toString(), false);
		if (rs != null) {
			if (RecordStore.getRecordCount(rs) > 0) {
				RecordStore.setRecord(rs, 1, str ? "1" : "0");
			}
			RecordStore.close(rs);
		}
	}

	/**
	 * Marks the app inactive, resets cookies and the pending login request, stops this app's
	 * downloads and uploads, and joins the polling thread last.
	 */
	public void stopApp() {
		setAe(false);
		this.started = true;
		resetTelecomCookie();
		setRequestHandler(false, null);
		AppManager.downloadManager.onAppEvent("stopapp", appId);
		AppManager.uploadManager.stopUpload(appId);
		FrameManager.pendingFlag = false;
		stopPoll();
	}

	/**
	 * 读取组件的相关配置，如应用描述,应用主页，登陆页等
	 */
	public void loadAppInfo() {
		// Nothing is parsed unless the APPLICATION_<appId> record store already exists. The saved
		// stylesheet list is loaded first, so link elements are recorded only when no list was
		// saved.
		MscLogger.logMessage("MSCApplication loadAppInfo start");
		InputStream is = null;
		loadCssRecord();
		if (!StringUtils.isEmpty(cssRecordList)) {
			// Java's split drops trailing empty strings, so "a.css,b.css," gives two entries.
			String[] arr = cssRecordList.split(",");
			for (int i = 0; i < arr.length; i++) {
				cssList.add(arr[i]);
			}
		}
		Object rs = RecordStore.openRecord("APPLICATION" + "_" + this.appId,
				false);
		if (rs != null) {
			wordBreakFlag = "1".equals(RecordStore.getRecord(rs, 1));
			apnRetry = StringUtils
					.parseInt(RecordStore.getRecord(rs, 2), 1);
			// Record 3 holds the last load time; a missing or unreadable value becomes the current
			// time.
			lastLoadTime = StringUtils.parseLong(RecordStore.getRecord(rs,
					3), System.currentTimeMillis());
			try {
				is = openGlobalStream("global.xml");
				if (is != null) {
					InputStreamReader isr = new InputStreamReader(is, "UTF-8");
					DhXmlPullParser pp = new DhXmlPullParser();
					pp.setInput(isr);
					int eventType = pp.getEventType();
					while (eventType != DhXmlPullParser.END_DOCUMENT) {
						switch (eventType) {
						case DhXmlPullParser.START_TAG:
							String tag = pp.getName();
							if ("msc".equals(tag) || "html".equals(tag)) {
								// appId is replaced by the appid attribute, "" when absent. Later
								// record and pref names in this method use the new value.
								this.appId = pp.getAttributeValue2("appid", "");
								appName = pp
										.getAttributeValue2("appname", "");
								// The app name and id preferences are written only for the main
								// app, and the keyboard mode is set only for it too.
								if (appId.equals(MscMain.appId)) {
									PlatformUtil2.putPref("APPLICATIONID",
											this.appId);
									PlatformUtil2.putPref("APPLICATIONNAME",
											appName);
								}
								// parseBool falls back to the current showLogout when the
								// attribute cannot be read as a boolean.
								this.showLogout = PlatformUtil2.parseBool(pp
										.getAttributeValue2("showlogout",
												"true"), this.showLogout);
								this.customerName = pp.getAttributeValue2(
										"customername", "");
								// The default "false" is not a value applyWordBreak accepts, so a
								// missing attribute keeps the current wordBreak.
								this.applyWordBreak(pp.getAttributeValue2(
										"wordbreak", "false"));
								this.appVersion = pp.getAttributeValue2(
										"appver", "");
								partnerName = pp.getAttributeValue2(
										"partnername", "");
								this.partnerId = pp.getAttributeValue2(
										"partnerid", "");
								this.appVersion = pp.getAttributeValue2(
										"appver", "");
								if (appId.equals(MscMain.appId)) {
									MscMain
											.setKeyboardMode(pp
													.getAttributeValue2(
															"onKeyboardShow",
															"push"));
								}
								this.waitingStyle = pp.getAttributeValue2(
										"waitingstyle", "number");
								String[] split = StringUtils.split(
										waitingStyle, ",");
								if (split != null) {
									if (waitingStyles == null) {
										waitingStyles = new String[split.length];
									}
									for (int i = 0; i < split.length; i++) {
										waitingStyles[i] = split[i];
									}
								}
								// A blank showsslprogress is treated as "true".
								String ssl = pp.getAttributeValue2(
										"showsslprogress", "true");
								if (ssl.trim().equals("")) {
									ssl = "true";
								}
								this.showSslProgress = PlatformUtil2
										.parseBool(ssl, true);
								if (StringUtils.isEqual("rtl", pp
										.getAttributeValue2("direction", "ltr"))) {
									this.textDirection = "rtl";
								} else {
									this.textDirection = "ltr";
								}
								fontFamily = pp.getAttributeValue2(
										"font-family", "");
								defaultFontFamily = fontFamily;
							} else if (tag.equals("home")) {
								homePage = pp.getAttributeValue2("href",
										"home.xml");
								if (this.homePage != null) {
									this.homePage = this.homePage.trim();
								}
							} else if(tag.equals("ad")) {
								adId = pp.getAttributeValue2("adid", "");
							} else if (tag.equals("login")) {

								this.loginUrl = pp.getAttributeValue2("href",
										"");
								if (loginUrl != null) {
									this.loginUrl = loginUrl.trim();
								}
							} else if (tag.equals("prograss")) {
								this.progressUrl = pp.getAttributeValue2(
										"href", "");
								if (this.progressUrl != null) {
									this.progressUrl = this.progressUrl.trim();
								}
							} else if (tag.equals("support")) {
								this.supportTel = pp.getAttributeValue2("tel",
										"");
								this.websiteUrl = pp.getAttributeValue2(
										"website", "");
								// The support text is read only when the very next event is TEXT.
								// The loop's own next() then continues from that event.
								if (pp.next() == DhXmlPullParser.TEXT) {
									this.supportText = pp.getText();
								}
							} else if (tag.equals("icon")) {
								this.appIcon = pp.getAttributeValue2("appicon",
										"");
							} else if (tag.equals("defaulturl")) {
								this.defaultUrl = pp.getAttributeValue2("url",
										"");
								this.autoLogin = pp.getAttributeValue2(
										"autoLogin", "false");
								String tmpFlag = pp.getAttributeValue2(
										"readonly", "");
								if (tmpFlag == null || tmpFlag.equals("")) {
									this.readOnly = true;
								} else {
									if (StringUtils.isEqual(tmpFlag, "true")) {
										this.readOnly = true;
									} else {
										this.readOnly = false;
									}
								}
							} else if ("stylesheet".equals(tag)) {
							} else if ("link".equals(tag)) {
								pp.getAttributeValue2("rel", "stylesheet");
								pp.getAttributeValue2("type", "text/css");
								String cfilepath = pp.getAttributeValue2(
										"href", "");
								// Each link appends its href to cssBuffer and saves the whole
								// buffer. Example: two links give "a.css," and then
								// "a.css,b.css,".
								if (StringUtils.isEmpty(cssRecordList)
										&& !StringUtils.isEmpty(cfilepath)) {
									cssList.add(cfilepath);
									cssBuffer.append(cfilepath).append(",");
									saveAppValue(appId + "_MSCCSSRECORD",
											cssBuffer.toString());
								}
							} else if (tag.equals("system")) {
								this.themeName = pp.getAttributeValue2(
										"themename", "uicolor.ini");
								this.fontSize = DisplayConfig.parseFontScale(pp
										.getAttributeValue2("fontsize", "normal"));
							} else if (tag.equals("secure")) {
							} else if (tag.equals("loading")) {
								this.loadingUrl = pp.getAttributeValue2("href",
										"");
							} else if (tag.equals("fileselector")) {
								// Both "left" and "right" mark the primary key as configured;
								// fileSelectorFlag is true only for "left". Other values change
								// nothing.
								String primary = pp.getAttributeValue("primarykey");
								if ("left".equals(primary)) {
									fileSelectorLeft = true;
									fileSelectorFlag = true;
								} else if ("right".equals(primary)) {
									fileSelectorLeft = true;
									fileSelectorFlag = false;
								}
							} else if ("display".equals(tag)) {
								try {
									this.orientation = pp.getAttributeValue2(
											"orientation", this.orientation);
									if (!(this.orientation.equals("auto")
											|| this.orientation
													.equals("normal")
											|| this.orientation
													.equals("rotate270") || this.orientation
											.equals("rotateHorizon"))) {
										this.orientation = "auto";
									}
									this.dialogTitle = StringUtils.isEqual(pp
											.getAttributeValue2("dlgtitle",
													"false"), "true");

								} catch (Exception e) {
									e.printStackTrace();
								}
							} else if ("downloader".equals(tag)) {
								this.downloadOnComplete = "show".equals(pp
										.getAttributeValue2("onComplete", ""));
								if ("downloaded".equals(pp
										.getAttributeValue2("defaultlist", ""))) {
									this.downloadDefaultList = false;
								} else {
									this.downloadDefaultList = true;
								}
							}
							break;
						default:
							break;
						}
						eventType = pp.next();
					}
					// An http login url points the server url at defaultUrl and makes sure a
					// telecom config exists.
					if (!StringUtils.isEmpty(loginUrl)
							&& StringUtils.isHttpUrl(loginUrl)) {
						AppSettings.serverUrl = defaultUrl;
						telecomConfig = MessageService.getNetConfig(appId);
						if (telecomConfig == null) {
							telecomConfig = new TelecomConfig(appId);
						}

					}
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			} finally {
				StreamUtil.closeQuietly(is);
			}
			// is stays non-null after closeQuietly, so signed is refreshed only when global.xml
			// could be opened.
			if (is != null) {
				this.signed = this.isSigned();
				MscLogger.logMessage("MSCApplication loadAppInfo end isSigned= "
						+ this.signed);
			}
		}
	}

	/**
	 * 更新或添加指定key的rms record里的值
	 * 
	 * @param key
	 * @param value
	 */
	public static void saveAppValue(String key, String value) {
		Object rs = RecordStore.openRecord(key, true);
		if (rs != null) {
			if (RecordStore.getRecordCount(rs) > 0) {
				RecordStore.setRecord(rs, 1, value);
			} else {
				RecordStore.addRecord(rs, value);
			}
			RecordStore.close(rs);
		}
	}

	private void loadCssRecord() {
		Object rs = RecordStore.openRecord(appId + "_MSCCSSRECORD", true);
		if (rs != null) {
			if (RecordStore.getRecordCount(rs) > 0) {
				cssRecordList = RecordStore.getRecord(rs, 1);
			}
			RecordStore.close(rs);
		}
	}

	/**
	 * Outside mode 0 it opens "<configDir><appId>/<pPath>". In mode 0 it tries
	 * "apps/<appDir><pPath>" first and then the shared app's folder. Example: appDir "A1/" and
	 * "global.xml" give "apps/A1/global.xml". Errors are logged and give null.
	 */
	public InputStream openGlobalStream(String pPath) {
		InputStream is = null;
		try {
			StringBuffer sbPath = new StringBuffer();
			if (appMode != 0) {
				sbPath.append(DisplayConfig.configDir).append(appId).append(
						'/').append(pPath).toString();
				return FileUtil.openInputStream(FileUtil.open(sbPath
						.toString()));
			} else {
				sbPath.append("apps/").append(appDir).append(pPath);
				is = PlatformUtil2.getResourceAsStream2(sbPath.toString());
				if (is != null) {
					return is;
				} else if (!StringUtils.isEmpty(AppManager.sharedAppid)) {
					sbPath.setLength(0);
					sbPath.append("apps/").append(AppManager.sharedAppid)
							.append(pPath);
					is = PlatformUtil2.getResourceAsStream2(sbPath.toString());
					return is;
				}
			}
		} catch (Throwable ex) {
			MscLogger.logMessage("MSCApplication getGlobalElementStream msg:"
					+ ex.getMessage());
		}
		return is;
	}

	/**
	 * The path is used as given: a file path outside mode 0, a packaged resource path in mode 0.
	 */
	public InputStream openFileStream(String pPath) {
		InputStream is = null;
		try {
			is = appMode != 0 ? FileUtil.openInputStream(FileUtil
					.open(pPath)) : PlatformUtil2
					.getResourceAsStream2(pPath);
		} catch (Throwable ex) {
			MscLogger.logMessage("MSCApplication getFileInputStream msg:"
					+ ex.getMessage());
		}
		return is;
	}

	/*
	 * 返回Application的平台级标识
	 */
	@Override
	public String toString() {
		return "appid=" + this.appId;
	}

	public boolean isAeSet() {
		return this.alive;
	}

	public void setAe(boolean b) {
		this.alive = b;
	}

	// 返回true时，表示应用已签收过，false表示还没有签收
	public boolean isSigned() {
		boolean flag = false;
		try {
			if (appMode == 0) {
				flag = PlatformUtil2.isAssetExists("apps/" + appDir
						+ "msc.dat");
			} else {
				flag = FileUtil.exists(DisplayConfig.configDir + appId
						+ "/msc.dat");
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return flag;
	}

	/**
	 * An empty path gives false. In mode 0 the shared app's folder is checked when the app's own
	 * folder lacks the file.
	 */
	public boolean hasFile(String pPath) {
		boolean result = false;
		MscLogger.logMessage("MSCApplication hasFile pPath " + pPath);
		try {
			if (!StringUtils.isEmpty(pPath)) {
				if (appMode == 0) {
					boolean exists = PlatformUtil2.isAssetExists("apps/"
							+ appDir + pPath);
					if (!exists && !StringUtils.isEmpty(AppManager.sharedAppid)) {
						exists = PlatformUtil2.isAssetExists("apps/"
								+ AppManager.sharedAppid + pPath);
					}
					result = exists;
					MscLogger.logMessage("MSCApplication hasFile 1 " + exists);
				} else {
					result = FileUtil.exists(DisplayConfig.configDir + appId
							+ "/" + pPath);
					MscLogger.logMessage("MSCApplication hasFile 2 " + result
							+ " path " + DisplayConfig.configDir + appId + "/"
							+ pPath);
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Stores the request's response through appListener; the pendingRequest field is left
	 * untouched.
	 */
	public void setPendingRequest(HttpRequest2 request) {
		if (appListener != null) {
			appListener.saveResponse(request);
		}
	}

	/**
	 * Removes the request from appListener; nothing happens before startApp has created it.
	 */
	public void setPendingCallback(HttpRequest2 request) {
		if (appListener != null) {
			appListener.removeRequest(request);
		}
	}

	public void refreshView() {
		if (appListener != null) {
			appListener.deleteCache();
		}
	}

	public String getCurrentPage() {
		return appListener != null ? appListener.directory : null;
	}

	public String getTitle() {
		return waitingStyle;
	}

	/**
	 * Strips one trailing slash. Example: appDir "A1/" in mode 0 gives "A1".
	 */
	public String getBaseDir() {
		String path;
		if (appMode == 0) {
			path = appDir;
		} else {
			path = appId;
		}
		if (path.charAt(path.length() - 1) == '/') {
			path = path.substring(0, path.length() - 1);
		}
		return path;
	}

	/**
	 * Returns the dialog showLevel read by initApp, -1 when unset.
	 */
	public byte getAutoMode() {
		return dialogShowLevel;
	}

	public boolean isNativeStyle() {
		return StringUtils.isEqual(renderMode, "native");
	}

	/**
	 * After a login: a logged-in app no longer adds the device and login parameters to every
	 * request; a failed one does again.
	 */
	public void setLoggedIn(boolean loggedIn) {
		started = !loggedIn;
	}

	/**
	 * Only a login keeps the request; any other call clears it.
	 */
	public void setRequestHandler(boolean login, HttpRequest2 request) {
		if (login) {
			pendingRequest = request;
		} else {
			pendingRequest = null;
		}
	}

	// ///////////////////////////////////////////////////////
	// 身份鉴定机制 begin
	// //////////////////////////////////////////////////////

	void initVerifier() {
		// Must run before runApp with its flag set, checkVerified or isVerified, since they use
		// verifier without a null check.
		this.verifier = new MscVerifier(this, new VerifyCallback() {
			@Override
			public void onStateChanged(byte state) {
				// Callback states: 0 sets state 2 and shows the first alert; 1 sets state 0; 2
				// sets state 2, marks the verifier expired and shows the second alert; 3 sets
				// state 1.
				switch (state) {
				case 0:
					MscApplication.this.verifier.state = 2;
					UiManager.getInstance().showErrorDialog(
							Strings.MSG_ALERT_FIRST, false, MscApplication.this, (byte) 1,
							true);
					break;
				case 1:
					MscApplication.this.verifier.state = 0;
					break;
				case 2:
					MscApplication.this.verifier.state = 2;
					MscApplication.this.verifier.expired = true;
					AppManager.uiManager.showErrorDialog(
							Strings.MSG_ALERT_SECOND, false, MscApplication.this,
							(byte) 1, true);
					break;
				case 3:
					MscApplication.this.verifier.state = 1;
					// In the background case the tick count restarts, the verifier is registered
					// with the gesture dispatcher and the check interval becomes 600. Otherwise
					// the fourth alert is shown on a new thread unless the current app id matches
					// the listed one.
					if (MscApplication.this.verifier.backgroundProcess) {
						MscApplication.this.verifier.tickCount = 0L;
						AppManager.uiManager.showErrorDialog(
								Strings.MSG_ALERT_THIRD, true, MscApplication.this,
								(byte) 4, true);

						GestureDispatcher.getInstance().register(
								MscApplication.this.verifier);
						MscApplication.this.verifier.checkInterval = 600;
					} else if (!"CGNBUH9HX".equals(AppManager.currentApp.appId)) {
						new Thread() {
							public void run() {
								AppManager.uiManager
										.showErrorDialog(Strings.MSG_ALERT_FOURTH, true,
												MscApplication.this, (byte) 4, false);
							}
						}.start();
					}
					break;
				}
			}
		});
	}

	// ///////////////////////////////////////////////////////
	// 身份鉴定机制 end
	// //////////////////////////////////////////////////////

	public void applyGps() {
		// "revert" opens location settings when the GPS permission does not match
		// GpsManager.hasLocation. "on" opens them only if GPS has not started, a location is held
		// and GPS is not allowed. Any other mode opens them whenever GPS is allowed.
		if (this.gpsOnExit.equals("revert")) {
			if (GpsManager.hasLocation) {
				if (!GpsManager.isGpsAllowed()) {
					GpsManager.openLocationSettings();
				}
			} else {
				if (GpsManager.isGpsAllowed()) {
					GpsManager.openLocationSettings();
				}
			}
		} else if (this.gpsOnExit.equals("on")) {
			if (!GpsManager.gpsStarted && GpsManager.hasLocation) {
				if (!GpsManager.isGpsAllowed()) {
					GpsManager.openLocationSettings();
				}
			}
		} else {
			if (GpsManager.isGpsAllowed()) {
				GpsManager.openLocationSettings();
			}
		}
	}

	public void reloadApp() {
		this.loadAppInfo();
	}

	/**
	 * Shared network and plugin state is reset before initApp, so attributes this global.xml
	 * leaves out fall back to defaults. The network check runs after initApp because the network
	 * precheck attribute sets it. The cache manager is then created and any update or patch
	 * applied. The method returns true in every case.
	 */
	public boolean startApp() {
		APNManager.resetApnState();
		PlatformUtil2.clearPlugins();
		MscMain.disableNetworkCheck();
		NetWork.reInitReadTimeout();
		AppSettings.resetSettingsIndex();
		HttpRequest2.resetMaxBufferSize();
		this.initApp();
		MscMain.checkNetwork();
		appListener = new CacheManager(this.appId);
		if (AppUpdater.hasUpdate(appId) || AppUpdater.hasPatch(appId)) {
			AppUpdater.applyUpdate(appId);
		}
		return true;
	}

	public void runApp(String[] params, boolean scrollToLast, boolean flag) {
		// //////认证//////
		if (flag) {
			// The verifier from initVerifier must exist when flag is set.
			this.verifier.startSignVerify(true);
		}
		// The copied-state preference written by the constructor moves the app to file mode before
		// anything is read.
		if (StringUtils.isEqual((PlatformUtil2.getPref(appId)),
				AppManager.copiedState)) {
			switchToFsMode();
		}
		if (appMode == 2) {
			MscLogger.log("applist", this.appId + " run in FS mode!");
		} else {
			MscLogger.log("applist", this.appId + " run in JAR mode!");
		}

		// appHandle is null here unless ensureAppHandle ran after the last onPause.
		ScriptBridge.setParams(appHandle, params);

		// 添加JS缓存文件到全局内存
		getJsFileCache().clear();
		// The JS cache is refilled only when the record store is open and debug mode is off. Rows
		// whose app id equals the launcher's current app name are used, and each row maps column 1
		// to column 2.
		if (RecordStore.isOpen() && !AppSettings.debugMode) {

			String whereExpr = AppManager.appIDKey + "=?";
			ArrayList jsList = RecordStore.queryRecords("MSC_JS_FILECACHE",
					AppManager.cacheKeys, whereExpr, new String[] { AppLauncher
							.currentAppName }, null, null, null,
					new String[] { "String", "String", "String" });
			MscLogger.logMessage("MSCApplication onStart: jsListSize="
					+ jsList.size());

			if (jsList.size() > 0) {
				for (int i = 0; i < jsList.size(); i++) {
					Object[] temp = (Object[]) (Object[]) jsList.get(i);
					if (temp != null) {
						getJsFileCache().put(temp[1].toString(),
								temp[2].toString());
					}
				}
			}
		}

		if (adId != null && !"".equals(adId)) {
			DHLayoutManager.getInstance().postAdView(adId);
		}

		AppManager.downloadManager.onAppStart(this.appId);
		AppManager.uploadManager.start(this.appId, false);

		// The phone state service is started only when the pbs boot attribute was "true".
		if(PhoneStateService.pbs_boot) {
            Intent phoneStateSerBootIntent = new Intent(PlatformUtil2.context, PhoneStateService.class);
            PlatformUtil2.context.startService(phoneStateSerBootIntent);
            PhoneStateService.isRunning = true;
        }
	}

	public void onResume() {
	}

	/**
	 * stopApp runs first; then the verifier is unregistered and disposed, and the cache map is
	 * saved.
	 */
	public void destroyApp() {
		this.stopApp();
		pendingRequest = null;
		if (verifier != null) {
			GestureDispatcher.getInstance().unregister(verifier);
			verifier.dispose();
			verifier = null;
		}
		if (appListener != null) {
			appListener.saveCacheMap();
		}
	}

	/**
	 * Applies the GPS exit policy, closes every window and marks the app inactive. The network
	 * type is reset unless the net service runs, and the script binding is released. The message
	 * service is stopped when it is enabled but not set to boot. Cookies are then reset, the cache
	 * map saved, version compat re-initialised and the plugin shut down.
	 */
	public void onPause() {
		applyGps();
		closeWindows();
		activeFlag = false;
		alive = false;
		if (!NetManager.isStartedService()) {
			HttpHelper.networkType = -1;
		}
		ScriptBridge.resetScript(appHandle);
		appHandle = null;
		if (MessageService.service && !MessageService.boot) {
			NetManager.stopMsgService();
		}

		resetTelecomCookie();

		if (appListener != null) {
			appListener.saveCacheMap();
		}
		PlatformUtil2.initVersionCompat();
		exitSangfor();
	}

	/**
	 * Windows are left and disposed from the bottom of the stack up, each with its own window
	 * type, and the stack is emptied afterwards.
	 */
	public void closeWindows() {
		if (this.windowStack != null) {
			int size = this.windowStack.size();
			Screen win = null;
			for (int i = 0; i < size; ++i) {
				win = this.windowStack.elementAt(i);
				win.onLeave((byte) win.windowType);
				win.dispose();
				win = null;
			}
			this.windowStack.removeAllElements();
		}
	}

	/**
	 * Returns null on an empty stack instead of throwing.
	 */
	public Screen topWindow() {
		return windowStack.isEmpty() ? null : (Screen) windowStack.peek();
	}

	public Stack<Screen> getWindowStack() {
		return this.windowStack;
	}

	/**
	 * Searches from the top, so the newest window with the name wins; a null name gives null.
	 */
	public Screen findWindow(String windowName) {
		if (windowName == null) {
			return null;
		}
		Screen win = null;
		for (int i = this.windowStack.size() - 1; i >= 0; --i) {
			win = this.windowStack.elementAt(i);
			if (StringUtils.isEqual(windowName, win.windowName)) {
				return win;
			}
		}
		return null;
	}

	public Screen currentWindow() {
		return topWindow();
	}

	/**
	 * Set only by the thirdSDK element; isNetworkRequired reports it.
	 */
	private boolean sangforEnabled = false;

	public boolean isNetworkRequired() {
		return sangforEnabled;
	}

	/**
	 * With network state 0 it posts the no-network tip to the UI thread with the 1000 argument. It
	 * still opens the home page as a type 1 window, with background passed as clearCache.
	 */
	public boolean showNetRequest(String path, boolean background) {
		if (PlatformUtil2.getNetworkState() == 0) {
			PlatformUtil2.runOnUiThread(new Callback(){

				@Override
				public Object call(Object data) {
					NotNetTip.showNotNetTip();
					return null;
				}
			}, null,1000);
		}

		return openWindow(homePage, (byte) 1, path, background);
	}

	/**
	 * Finds or builds a window and switches to it. It uses the top of the current frame stack,
	 * else UiManager's current frame. clearCache closes all windows; otherwise the first window of
	 * the same type, from the bottom, is reused. An http url with nothing to reuse leaves
	 * preferedFrame null and shows the load error.
	 */
	private boolean openWindow(String pageHomeUrl, byte type, String href,
			boolean clearCache) {
		boolean result = false;
		Screen preferedFrame = null;
		Screen currentFrame = null;
		Screen element = null;
		final Stack<Screen> frameStack = AppManager.getCurrentStack();
		currentFrame = UiManager.getCurrentFrame();

		if (frameStack.size() > 0) {
			currentFrame = (Screen) frameStack.peek();
		}

		if (UiManager.getInstance().primaryPanel != null) {
			UiManager.getInstance().primaryPanel.hide();
		}
		if (PopupManager.currentPopup != null) {
			PopupManager.clearAllPopups();
		}

		if (clearCache) {
			closeWindows();
		} else {
			int wsize = this.windowStack.size();
			for (int i = 0; i < wsize; ++i) {
				element = this.windowStack.elementAt(i);
				if (element.windowType == type) {
					preferedFrame = element;
					break;
				}
			}
		}

		// A servermsg document is handed to MscCore, and a page url is shown with args[0] = url
		// and args[4] = href. Both return true without building a frame.
		if (preferedFrame == null && !StringUtils.isHttpUrl(pageHomeUrl)) {
			Object dataStr = getElementData(pageHomeUrl, false);
			if (DomUtils.getAttribute(dataStr, "type", "form").equals("servermsg")) {
				MscCore.getInstance().handleServerMsg(dataStr, null);
				return true;
			} else {
				if (UiManager.isPageUrl(pageHomeUrl)) {
					String[] args = new String[5];
					args[0] = pageHomeUrl;
					args[4] = href;
					UiManager.getInstance().showWindow(args, true);
					return true;
				}
			}
			preferedFrame = FrameManager.createFrame(dataStr, pageHomeUrl, type,
					null);
			// Only type 0 frames, the login ones, get the shared click handler.
			if (type == 0) {
				preferedFrame.attachHandler(ComponentClickHandler
						.getInstance());
			}
		}

		if (preferedFrame == null) {
			UiManager.getInstance().showErrorDialog(Strings.MSG_ERROR_LOAD,
					false, null, (byte) 4, false);
		} else {
			// The frame is switched in only when the current frame can be released, but
			// afterOpenWindow runs and true is returned either way.
			if (UiManager.isReleasable(currentFrame)) {
				UiManager.switchFrame(frameStack, currentFrame,
						this.windowStack, preferedFrame, href);
			}
			afterOpenWindow();
			result = true;
		}
		return result;
	}

	/**
	 * Uses AppManager.currentApp's id, not this app's, to reload the info list into the frame
	 * cache.
	 */
	private void afterOpenWindow() {
		MainScreen.unreadCount = 0;
		FrameManager.getInstance().initCache();
		InfoListLoader.getInstance().loadInfoList(
				AppManager.currentApp.appId, true);
		FrameManager.getInstance().frameCache.infoList = InfoListLoader
				.getInstance().infoList;
	}

	/**
	 * Opens the login page as a type 0 window, whatever the method's name suggests.
	 */
	public boolean openWindowByIndex(String href, boolean clearCache) {
		return openWindow(loginUrl, (byte) 0, href, clearCache);
	}

	public int verifyState() {
		MscLogger.logMessage("Application.verify is null"
				+ (verifier == null ? " right" : " wrong"));
		// -1 means initVerifier has not run or destroyApp dropped the verifier.
		return verifier != null ? verifier.state : -1;
	}

	/**
	 * Starts a non-forced verification and calls lis right away unless the state is then 1. Later
	 * state changes reach only the verifier callback.
	 */
	public void checkVerified(Callback lis) {
		verifier.startSignVerify(false);
		if (verifier.state != 1) {
			lis.call(null);
		}
	}

	/**
	 * Returns the verifier's expired flag, which the callback sets in state 2.
	 */
	public boolean isVerified() {
		return verifier.expired;
	}

	/**
	 * The ALT request is built once with caching on and sent on a new thread. Without an
	 * AppManager core nothing is sent, yet homeRequestSent stays true until cancelRequests.
	 */
	public void startHomeRequest() {
		if (!homeRequestSent) {
			homeRequestSent = true;
			if (homeRequest == null) {
				homeRequest = RequestFactory.createHttpRequest(appId);
				homeRequest.setKeepAlive(true);
				homeRequest.setAllowCookies(false);
				homeRequest.setMethod("ALT");
				homeRequest.autoRetry = false;
			}
			homeRequest.setUseCache(true);
			new Thread() {
				public void run() {
					AppManager mgr = AppManager.instance;
					if (mgr != null && mgr.core != null) {
						mgr.core.processHref(homeRequest);
					}
				}
			}.start();
		}
	}

	/**
	 * The previous POL request is cancelled and unregistered only when an AppManager core exists.
	 * Cell id and location area code are added only while usesFullScreen is set, and the flag is
	 * then cleared, so only one request carries them.
	 */
	public void startPolRequest() {
		AppManager mgr = AppManager.instance;
		if (pollRequest != null && mgr != null && mgr.core != null) {
			NetManager.cancelRequest(pollRequest, true);
			GestureDispatcher.getInstance().unregister(pollRequest);
		}
		pollRequest = RequestFactory.createHttpRequest(appId);
		pollRequest.setMethod("POL");
		pollRequest.setRedirectCount(2);
		pollRequest.setFollowRedirects(false);
		pollRequest.setKeepAlive(true);
		pollRequest.setAllowCookies(false);
		pollRequest.autoRetry = false;
		if(DisplayConfig.usesFullScreen) {
			pollRequest.addParam("cellid",DisplayConfig.getCellId());
			pollRequest.addParam("lac",DisplayConfig.getLocationAreaCode());
			DisplayConfig.usesFullScreen = false;
		}
		if (mgr != null && mgr.core != null) {
			mgr.core.processHref(pollRequest);
		}
	}

	/**
	 * join blocks the caller until the loop sees the cleared flag, which can take up to one full
	 * sleep interval. Example: polling every 30 seconds can block for about 30 seconds plus one
	 * upload.
	 */
	public void stopPoll() {
		if (pollThread != null) {
			try {
				GpsManager.handleCommand(null, "stop");
				pollRunning = false;
				pollThread.join();
				pollThread = null;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Does nothing while a loop already runs. Example: 60 sleeps 60000 ms between location
	 * uploads.
	 */
	public void startPolling(final int intervalSeconds) {
		if(pollThread == null) {
			pollRunning = true;
			pollThread = new Thread() {
				public void run() {
					while (pollRunning) {
						pollLocation();
						try {
							Thread.sleep(intervalSeconds * 1000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}
			};
			pollThread.start();
		}
	}

	/**
	 * With GPS off it initialises and starts GPS, and uploads only when the start callback reports
	 * "0". With GPS on it uploads at once.
	 */
	private void pollLocation() {
		if(!GpsManager.isGpsEnabled()) {
			GpsManager.handleCommand(null, "initGPS");
			GpsManager.handleCommand(new Callback(){
				@Override
				public Object call(Object o) {
					if ("0".equals(o)) {
						uploadLocation();
					}
					return null;
				}
			}, "start");
		}else {
			uploadLocation();
		}
	}

	/**
	 * Every value that is not available is sent as "-1". The request targets "_blank" and goes
	 * through the AppManager core.
	 */
	private void uploadLocation() {
		HttpRequest2 request = RequestFactory
				.createHttpRequest(AppSettings.extraInfo);
		request.setAllowCookies(false);
		request.setUrl("?action=updateLocation");
		String cellID = PlatformInfo.getCellID();
		request.addParam("cellid", cellID == null ? "-1" : cellID);
		String lac = PlatformInfo.getLac();
		request.addParam("lac", lac == null ? "-1" : lac);
		String longitude = (String) GpsManager.handleCommand(null, "longitude");
		request.addParam("longitude", longitude == null ? "-1" : longitude);
		String latitude = (String) GpsManager.handleCommand(null, "latitude");
		request.addParam("latitude", latitude == null ? "-1" : latitude);
		String altitudes = (String) GpsManager.handleCommand(null, "altitudes");
		request.addParam("altitude", altitudes == null ? "-1" : altitudes);
		String speed = (String) GpsManager.handleCommand(null, "speed");
		request.addParam("speed", speed == null ? "-1" : speed);
		request.setWindowTarget("_blank");
		request.setKeepAlive(true);
		AppManager mgr = AppManager.instance;
		mgr.core.processHref(request);
	}

	/**
	 * Clearing homeRequestSent lets startHomeRequest send again. The poll request is cancelled but
	 * not unregistered from the gesture dispatcher.
	 */
	public void cancelRequests() {
		if (homeRequest != null) {
			NetManager.cancelRequest(homeRequest, true);
			GestureDispatcher.getInstance().unregister(homeRequest);
			homeRequest = null;
			homeRequestSent = false;
		}
		if (pollRequest != null) {
			NetManager.cancelRequest(pollRequest, true);
			pollRequest = null;
		}
	}

	/**
	 * The saved record becomes "", but cssBuffer is untouched, so rebuildCssList can restore the
	 * old list.
	 */
	public void clearCssList() {
		if (cssList != null) {
			cssList.clear();
			saveAppValue(appId + "_MSCCSSRECORD", "");
		}
	}

	/**
	 * The record is rewritten only when the file was queued.
	 */
	public boolean loadCssFile(String src) {
		boolean flag = cacheCssFile(src);
		if (flag) {
			saveCssRecord();
		}
		return flag;
	}

	/**
	 * Accepts only ".css" paths that exist under the current AppManager app's root. A path queued
	 * again is moved to the end. A missing file or an IOException gives false.
	 */
	private boolean cacheCssFile(String src) {
		try {
			if (src.endsWith(".css")
					&& FileUtil.exists(StringUtils.joinPath(
							AppManager.currentApp.appRootPath, src))) {
				if (pendingCss == null) {
					pendingCss = new ArrayList<String>();
				} else {
					for (Iterator<String> it = pendingCss.iterator(); it
							.hasNext();) {
						String temp = it.next();
						if (src.equals(temp)) {
							it.remove();
						}
					}
				}
				pendingCss.add(src);
				return true;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * The trailing comma is dropped by split, but an empty buffer gives one empty entry. The
	 * rebuilt list is also saved.
	 */
	public void rebuildCssList() {
		if (cssBuffer != null) {
			String[] arr = cssBuffer.toString().split(",");
			cssList.clear();
			for (int i = 0; i < arr.length; i++) {
				cssList.add(arr[i]);
			}
			saveAppValue(appId + "_MSCCSSRECORD", cssBuffer.toString());
		}
	}

	/**
	 * Only a CachedPage is refreshed. Its body is laid out, its elements get their style again, and
	 * then it is locked.
	 */
	public void refreshCurrentDialog() {
		// The body is laid out before attributes are applied. The top-level children then get
		// their attributes twice, once here and once in refreshElementTree, and ViewLock.relayout
		// runs last.
		Screen dialog = FrameManager.getCurrentFrame();
		if (dialog != null && dialog instanceof CachedPage) {
			if (((CachedPage) dialog).getView() != null) {
				((CachedPage) dialog).getView().refreshLayout();
				if (((CachedPage) dialog).getView().children != null) {
					Element bound = null;
					for (int i = 0; i < ((CachedPage) dialog).getView().children.size(); i++) {
						bound = (Element) ((CachedPage) dialog).getView().children.get(i);
						bound.applyAttributes(dialog);
					}
				}
			}
			refreshElementTree(dialog, dialog);
			ViewLock.relayout(dialog);
		}
	}


	/**
	 * Walks containers recursively and applies each element's style again on the dialog. Tree and
	 * menu nodes do so for their children directly. LineBreak and SelectBox entries are skipped.
	 */
	private static void refreshElementTree(Screen dialog, Element element) {
		// list stays null for trees, tree items and menus, whose children are handled in their own
		// branch.
		List list = null;
		if (element instanceof Screen) {
			list = ((Screen) element).children;
		} else if (element instanceof ExpandableItem) {
			ExpandableItem it = (ExpandableItem) element;
			list = it.content != null ? it.content.children : null;
		} else if (element instanceof Tab) {
			list = ((Tab) element).children;
		} else if (element instanceof TreeItem) {
			ArrayList<TreeItem> children = ((TreeItem) element).getChildren();
			if (children != null) {
				int len = children.size();
				for (int j = 0; j < len; j++) {
					TreeItem child = children.get(j);
					child.applyAttributes(dialog);
				}
			}
		} else if (element instanceof Tree) {
			ListDisplay model = ((Tree) element).getModel();
			if (model != null && model.getRoot() != null) {
				ArrayList<TreeItem> children = model.getRoot()
						.getChildren();
				if (children != null) {
					int len = children.size();
					for (int j = 0; j < len; j++) {
						TreeItem child = children.get(j);
						child.applyAttributes(dialog);
					}
				}
			}
		} else if (element instanceof BackgroundStyle) {
			list = ((BackgroundStyle) element).children;
		} else if (element instanceof ItemGroup) {
			list = ((ItemGroup) element).cells;
		} else if (element instanceof MenuItem2) {
			// A nested menu recurses, and that call applies the item's own attributes again at its
			// end.
			ArrayList<MenuItem2> items = ((MenuItem2) element).children;
			for (int i = 0; i < items.size(); i++) {
				MenuItem2 item = items.get(i);
				item.applyAttributes(dialog);
				if (item.children != null && item.children.size() > 0) {
					refreshElementTree(dialog, item);
				}
			}
		}
		// Applied after any tree or menu children, so a container's own style is set last in those
		// branches.
		element.applyAttributes(dialog);
		// tree and menu elements carry no child element list
		if (list == null) {
			return;
		}
		// Text inputs with a page layout recurse into its model root. BackgroundStyle and
		// ItemGroup recurse. Other Components get attributes directly, and entries that are not
		// Components are passed over.
		for (int i = 0; i < list.size(); i++) {
			Element bound = (Element) list.get(i);
			if (bound instanceof TextInputItem) {
				bound.applyAttributes(dialog);
				TextInputItem item = (TextInputItem) bound;
				if (item.pageLayout != null
						&& item.pageLayout.getModel() != null) {
					refreshElementTree(dialog, item.pageLayout.getModel()
							.getRoot());
				}
			} else if (bound instanceof PhoneBook) {
				PhoneBook book = (PhoneBook) bound;
				book.applyAttributes(dialog);
			} else if (bound instanceof DateValueList) {
				DateValueList item = (DateValueList) bound;
				item.applyAttributes(dialog);
			} else if (bound instanceof LineBreak) {
				// ignore
			} else if (bound instanceof BackgroundStyle
					|| bound instanceof ItemGroup) {
				refreshElementTree(dialog, bound);
			} else if (bound instanceof SelectBox) {
				;
			} else if (bound instanceof Component) {
				bound.applyAttributes(dialog);
			}
		}
	}

	/**
	 * Each queued path is moved to the end of cssList, its cached parse is dropped, and the file
	 * is read again from appRootPath and cached if it has text. The whole list is then saved with
	 * a trailing comma, e.g. ["a.css","b.css"] becomes "a.css,b.css,".
	 */
	private void saveCssRecord() {
		if (pendingCss != null) {

			for (String cfilepath : pendingCss) {
				if (cssList != null) {
					for (int i = 0; i < cssList.size(); i++) {
						if ((cfilepath).equals(cssList.get(i))) {
							cssList.remove(i);
						}
					}
				}
				cssList.add(cfilepath);

				// 删除原来缓存的css文件
				if (CssUtils.isCached(cfilepath)) {
					CssUtils.getCache().remove(cfilepath);
				}

				// 取得css文件
				String cssText = StringUtils.readText(appRootPath + cfilepath);
				if (!StringUtils.isEmpty(cssText)) {
					// 解析css文件内容
					Object parser = CssUtils.createParser(null, null, null);
					CssUtils.parseInto(parser, cssText);
					// 缓存css文件
					CssUtils.cacheParser(cfilepath, parser);
				}
			}

		}
		String cfilepaths = "";
		StringBuffer sb = new StringBuffer();
		if (cssList != null) {
			for (int i = 0; i < cssList.size(); i++) {
				sb.append(cssList.get(i)).append(",");
			}
		}
		cfilepaths = sb.toString();
		saveAppValue(appId + "_MSCCSSRECORD", cfilepaths);
	}

	/**
	 * Loads the plugin by class name and sends it "1" after initialising it with the app context.
	 * It acts only when the thirdSDK flag is set, and a failed load (null) is passed over.
	 */
	private void initSangfor() {
		if (sangforEnabled) {
			Plugin sangfor = (Plugin) PluginLoader
					.newInstance2("com.sangfor.vpn.SangSDKManager");
			if (sangfor != null) {
				sangfor.initialize(PlatformUtil2.context);
				int i = 1;
				sangfor.process(String.valueOf(i), null);
			}
		}
	}

	/**
	 * Called from onPause: loads a fresh plugin instance, initialises it and sends "4".
	 */
	private void exitSangfor() {
		if (sangforEnabled) {
			Plugin sangfor = (Plugin) PluginLoader
					.newInstance2("com.sangfor.vpn.SangSDKManager");
			if (sangfor != null) {
				sangfor.initialize(PlatformUtil2.context);
				int i = 4;
				sangfor.process(String.valueOf(i), null);
			}
		}
	}
}
