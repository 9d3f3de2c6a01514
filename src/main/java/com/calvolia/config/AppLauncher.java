/*
 * Starts the engine and copies configuration files into static settings that other classes read.
 * getInstance builds the single launcher, and its constructor stores the MscCore instance in a
 * static field. launchApp initializes that engine, loads a plugin by class name, hands the engine
 * to it and then launches the named app. handleCommand sends a command line to the engine as
 * command 76, switching apps through AppManager first when the id differs. The static parsers read
 * control.xml and an app's global.xml with a pull parser and write DisplayConfig, AppSettings,
 * MscMain and other shared fields, so readers of those values depend on the parsers having run
 * first.
 */
package com.calvolia.config;

import com.calvolia.adapter.MscLogger;
import com.calvolia.adapter.PlatformInfo;
import com.calvolia.adapter.PlatformUtil2;
import com.calvolia.adapter.db.FileUtil;
import com.calvolia.adapter.service.MessageManager;
import com.calvolia.adapter.service.MessageService;
import com.calvolia.adapter.ui.PicViewActivity;
import com.calvolia.app.AppManager;
import com.calvolia.config2.DisplayConfig;
import com.calvolia.lcdui.FrameManager;
import com.calvolia.lcdui.Screen;
import com.calvolia.lcdui.TextElement;
import com.calvolia.lcdui.WelcomeScreen;
import com.calvolia.mscapp.MscMain;
import com.calvolia.plugin.Plugin;
import com.calvolia.plugin.PluginLoader;
import com.calvolia.settings.AppSettings;
import com.calvolia.util.DomUtils;
import com.calvolia.util.StreamUtil;
import com.calvolia.util.StringUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.xmlpull.v1.DhXmlPullParser;

public class AppLauncher {
	/**
	 * Reset to 0 by stopApp; no other value is assigned to it in this class.
	 */
	public static int state = 0;
	/**
	 * Set only by the constructor, so it stays null until getInstance has run once.
	 */
	static MscCore engine = null;

	public static boolean suspended = false;
	public static boolean running = true;
	/**
	 * Holds the last command line, which is what gets sent as command 76; handleCommand overwrites
	 * it only when a non-null line is passed.
	 */
	public String commandLine;

	AppLauncher() {
		engine = MscCore.getInstance();
	}

	public void onResume() {

	}

	public void launchApp(String appName, String[] args) {
		// Only the first argument is kept; with null or empty args the previously stored line
		// stays.
		if (args != null && args.length > 0)
			commandLine = args[0];
		// The engine is initialized before the plugin receives it in plugin.initialize, and the
		// app is launched last.
		engine.initialize();
		
        MscLogger.logAtLevel("MainApplication", "begin to initialize PluginManager...","I"); 
		Plugin plugin = (Plugin) PluginLoader
				.newInstance2("com.calvolia.adapter.sms.DHSMSHandle");
		plugin.initialize(engine);
		
        // initialize app
        MscLogger.logAtLevel("MainApplication","--------- initialize "+appName+" app ----------","I"); 
		MscLogger.logMessage("setAppid:"+appName);
		engine.launchApp(appName, args);
	}

	public void stopApp() {
		// The engine is destroyed but the static field keeps its reference, so handleCommand's
		// null checks still pass afterwards.
		engine.destroy();
		state = 0;
	}

	private static AppLauncher instance = null;

	/**
	 * The one launcher; the first call creates it together with the engine.
	 */
	public static synchronized AppLauncher getInstance() {
		// The method is synchronized, so concurrent first calls build only one launcher and fetch
		// the engine only once.
		if (instance == null)
			instance = new AppLauncher();
		return instance;
	}

	/**
	 * Starts the engine: its managers are created before an app is launched.
	 */
	public void start() {
		// launchApp calls initialize on its own as well.
		engine.initialize();
	}

	public void onStop() {

	}

	/**
	 * 启动应用
	 * 
	 * @param appid
	 *            [in] 指明要启动的应用id，如果为空或者与当前应用id相同，则不启动应用
	 *            将commandLine传递给应用
	 * */
	public void handleCommand(CharSequence appid, CharSequence commandLine) {
		if (appid == null)
			return;

		String appName = appid.toString();
		// A non-null id still does nothing while AppManager has no current app.
		if (AppManager.currentApp == null)
			return;
		// Same app: no restart happens and the command goes straight to the engine; if commandLine
		// is null, the line stored earlier is sent again.
		if (appName.equals(AppManager.currentApp.appId)) // 当前应用
		{

			if (engine != null) {
				if (commandLine != null)
					this.commandLine = commandLine.toString();
				// 76: 将命令行传给引擎
				engine.processCmd(null, (byte) 76,
						this.commandLine);
			}
		} else {
			// Other app: the switch comes first, and a command is sent only when startApp returns
			// true and a new line was given; a failed start sends nothing and keeps the old stored
			// line.
			boolean ret = AppManager.startApp(appName, null, true, false);
			if (ret && commandLine != null && engine != null) {
				this.commandLine = commandLine.toString();
				engine
						.processCmd(null, (byte) 76,
								this.commandLine);
			}
		}

	}

	/**
	 * 图片浏览中，如果Resume时图片浏览被杀掉则退出图片浏览区
	 * */
	public void checkPicViewState() {
		// Acts only while the viewer is flagged as showing: the current frame is shown again, and
		// the wasKilled flag is cleared before command 1 is sent, so a later resume does not send
		// it twice.
		if (PicViewActivity.isShowing) {
			Screen screen = FrameManager.getCurrentFrame();
			if (screen != null) {
				screen.onShow();
			}
			if (PicViewActivity.wasKilled == true) {
				PicViewActivity.wasKilled = false;
				engine.processCmd(null, (byte) 1, null);
			}
		}
	}

	public static boolean pendingFlag = false;
	public static String pendingCommand = null;
	public static String pendingAppId = null;

	/**
	 * Both set from the capture and fullscreen attributes of the screen tag, defaulting to false.
	 */
	public static boolean captureEnabled = false;
	public static boolean fullScreen = false;

	public static String currentAppName = null;

	/** True when the auto-run app starts for the first time (no stored record of it). */
	public static boolean firstRun = false;
	/** Name of the marker file under the root disk written at a first run; deleted once the bundled apps are copied. */
	public static String installStamp = null;
	/** Stamp written when the app's script cache is found out of date. */
	public static String jsCacheStamp = null;

	/**
	 * 控制配置文件启动app
	 * */
	public static void parseControlXml() {
		MscLogger.logAtLevel("MainApplication",
				"begin to parse /data/config/control.xml...", "I");
		InputStream in = null;
		try {
			in = PlatformUtil2.getResourceAsStream2("/data/config/control.xml",
					true);
			// A missing file is not an error: parsing and handleRootPath are skipped, settings
			// keep their prior values, and only the summary below is logged.
			if (in != null) {
				InputStreamReader rd;
				rd = new InputStreamReader(in, "UTF-8");

				DhXmlPullParser parser = new DhXmlPullParser();
				parser.setInput(rd);
				int eventType = parser.getEventType();
				// 1: END_DOCUMENT
				while (eventType != 1) {
					// Only start tags are handled; case 2 falls through to default, which just
					// breaks.
					switch (eventType) {
					case 2: // START_TAG
						String name = parser.getName();
						if ("msc".equals(name)) {
							String version = parser.getAttributeValue2(
									"version", "3.1");
							DisplayConfig.version = version;
							String platform = parser.getAttributeValue2(
									"platform", "");
							DisplayConfig.extraParam = platform;
						} else if ("screen".equals(name)) {
							// capture="false" fullscreen="false"
							boolean capture = PlatformUtil2
									.parseBool(parser
											.getAttributeValue("capture"), false);
							captureEnabled = capture;
							boolean fs = PlatformUtil2.parseBool(parser
									.getAttributeValue("fullscreen"), false);
							fullScreen = fs;
						} else if ("string".equals(name)) {
							String sname = parser.getAttributeValue("name");
							// Steps to the element's content, and only a TEXT event is read, so an
							// empty string element leaves its setting untouched.
							int type = parser.next();
							// 4: TEXT
							if (type == 4) {
								if ("smsPort".equals(sname)) {
									MscMain.fallbackValue = parser.getText();
								} else if ("AutoRunApplication".equals(sname)) {
									// The trimmed id is copied into MscMain, MessageManager and
									// the stored preferences, so each of them holds the same
									// value.
									MscMain.appId = parser.getText().trim();
									MscMain.autoRunAppId = MscMain.appId;
									MessageManager.mscAutoRunId = MscMain.autoRunAppId;
									PlatformUtil2.putPref(
											"AutoRunApplication",
											MscMain.autoRunAppId);
								} else if ("enhancecheck"
										.equalsIgnoreCase(sname)) {
									String fg = parser.getText();
									// Any text other than true, in any case, sets initDone to
									// false.
									if (fg.equalsIgnoreCase("true")) {
										MscMain.initDone = true;
									} else {
										MscMain.initDone = false;
									}
								}
							}
						} else if ("softkey".equals(name)) {
							String primary = parser.getAttributeValue2(
									"primary", "left");
							// Only the exact value right makes the right key primary; any other
							// value keeps left.
							AppSettings.leftSoftkeyPrimary = !"right".equals(primary);
						} else if ("picviewKeyStep".equals(name)) {
							String setpStr = parser.getAttributeValue2("step",
									"80");// 默认移动步长80
							// The attribute falls back to 80 when missing, and an empty value
							// keeps the previous step.
							if (setpStr != null && !"".equals(setpStr)) {
								AppSettings.picViewKeyStep = setpStr;
							}
						} else if ("scrollbar".equals(name)) { // <scrollbar
							// bounce="false" />
							String bounce = parser.getAttributeValue2("bounce",
									"true");
							AppSettings.scrollBounce = PlatformUtil2.parseBool(bounce,
									true);
						} else if ("menukey".equals(name)) { // <menukey
							// enable="false" />
							boolean enableKey = PlatformUtil2
									.parseBool(parser
											.getAttributeValue2("enable", "true"), true);
							AppSettings.menuKeyEnabled = enableKey;
						} else if ("messagebox".equals(name)) {
							// messagebox 不读取任何设置
						} else if ("root".equals(name)) { // <root
							// path="MSC3" />
							String path = parser.getAttributeValue2("path",
									"MSC3");
							DisplayConfig.engineName = path;
						} else if ("defaultfont".equals(name)) { // <defaultfont
							// size="m" />
							String v = parser.getAttributeValue2("size", "m");
							// Maps l to 2, m to 1 and s to 0 in both keyLayout and fontSizeIndex;
							// any other letter leaves both unchanged.
							if ("l".equals(v)) {
								DisplayConfig.keyLayout = 2;
								AppSettings.fontSizeIndex = 2;
							} else if ("m".equals(v)) {
								DisplayConfig.keyLayout = 1;
								AppSettings.fontSizeIndex = 1;
							} else if ("s".equals(v)) {
								DisplayConfig.keyLayout = 0;
								AppSettings.fontSizeIndex = 0;
							}
						} else if ("showStyle".equals(name)) { // <showStyle
							// display="false"
							// />
							String d = parser.getAttributeValue2("display",
									"true");
							FrameManager.animationEnabled = "true".equals(d);
						} else if ("rootdisk".equals(name)) {// <rootdisk
							// path="sdcard"/>
							String disk = parser.getAttributeValue2("path",
									"sdcard");
							// Empty or sdcard keeps the current root disk; only another name
							// triggers initRootDisk.
							if (disk != null && !"".equals(disk)
									&& !"sdcard".equals(disk)) {
								PlatformInfo.initRootDisk(disk);
							}
						} else if ("display".equals(name)) { // <display
							// orientation="normal"/>
							String disk = parser.getAttributeValue2(
									"orientation", "normal");
							WelcomeScreen.defaultOrientation = disk;
						} else if ("network".equals(name)) { // <network
							// check="false"/>
							String network = parser.getAttributeValue2("check",
									"false");
							MscMain.networkCheckEnabled = PlatformUtil2.parseBool(
									network, false);
							// Turning the check off also clears receiverRegistered; turning it on
							// sets showNetTip but leaves receiverRegistered as it was.
							if (MscMain.networkCheckEnabled == false) {
								MscMain.showNetTip = false;
								MscMain.receiverRegistered = false;
							} else {
								MscMain.showNetTip = true;
							}
						} else if ("service".equals(name)) { // <service
							// start="false"/>
							String serviceaStart = parser.getAttributeValue2(
									"start", "false");
							MessageService.service = PlatformUtil2.parseBool(
									serviceaStart, false);
						} else if ("button".equals(name)) {
							String button = parser.getAttributeValue2(
									"padding", "");
							// The value must parse as an int; -1 is the failure default, so a
							// literal -1 is ignored too.
							int value = StringUtils.parseInt(button,
									-1);
							if (value != -1) {
								TextElement.setIconSize(value);
							}
						} else if ("openlog".equals(name)) {
							String log = parser.getAttributeValue2("open", "");
							// Only exact lowercase true enables default logging; anything else,
							// including a missing attribute, disables it.
							if ("true".equals(log)) {
								PlatformUtil2.defaultWriteLog = true;
							} else {
								PlatformUtil2.defaultWriteLog = false;
							}
						} else if (StringUtils.isEqual("maa", name)) {
							String cityCode = parser.getAttributeValue2(
									"service", "");
							// Every maa tag sets the flag and then calls startMato, whatever the
							// service value is.
							boolean enabled = StringUtils.isEqual("true",
									cityCode);
							AppSettings.setMatoEnabled(enabled);
							AppSettings.startMato();
						}
					default:
						break;
					}

					eventType = parser.next();
				}
				// Runs once, after the whole file has been read, so every root and rootdisk tag
				// has been applied before it.
				PlatformUtil2.handleRootPath();
			}
		} catch (Exception e) {
			MscLogger.logAtLevel("MSC_LOG", "open data/config/control.xml error", "E");
			MscLogger.logException(e);
		} finally {
			try {
				if (in != null)
					in.close();
			} catch (IOException e) {
				MscLogger.log(
						"fail to close InputStream when open data/config/control.xml",
						"E");
				MscLogger.logException(e);
			}
		}

		// The summary is logged even when the file was missing or parsing failed.
		MscLogger.logAtLevel("MainApplication", "version             = "
				+ DisplayConfig.version, "I");
		MscLogger.logAtLevel("MainApplication", "root                = "
				+ DisplayConfig.engineName, "I");
		MscLogger.logAtLevel("MainApplication", "rootdisk            = "
				+ PlatformInfo.rootDisk, "I");
		MscLogger.logAtLevel("MainApplication", "AutoRunApplication  = "
				+ MscMain.appId, "I");

		MscLogger.logAtLevel("MainApplication",
				"success to parse /data/config/control.xml", "I");
	}

	/**
	 * Prefix of a per-app preference key; for app news the key is LOADINGHREF_news, which pins the
	 * first loading href seen for that app.
	 */
	public static String loadingHrefKey = "LOADINGHREF";//$NON-NLS$

	/**
	 * 读取应用 global.xml 中的字体设置
	 * */
	public static void parseGlobalXml() {
		MscLogger.logAtLevel("MainApplication",
				"begin to parse /data/config/control.xml...", "I");
		InputStream in = null;
		try {
			in = PlatformUtil2.getResourceAsStream2("/apps/" + MscMain.appId
					+ "/" + "global.xml", true);
			if (in != null) {
				InputStreamReader rd;
				rd = new InputStreamReader(in, "UTF-8");

				DhXmlPullParser parser = new DhXmlPullParser();
				parser.setInput(rd);
				int eventType = parser.getEventType();
				// 1: END_DOCUMENT
				while (eventType != 1) {
					switch (eventType) {
					case 2: // START_TAG
						String name = parser.getName();
						if ("msc".equals(name)) {
							String tag = parser.getAttributeValue2(
									"font_family", "");
							if (!StringUtils.isEmpty(tag)) {
								// The first non-empty font_family is stored under FONT_ plus the
								// app id and then wins over later files; for example, a stored A
								// and a file value B give A.
								String key = "FONT_" + MscMain.appId;
								String storeTag = PlatformUtil2.getPref(key);
								if (StringUtils.isEmpty(storeTag)) {
									PlatformUtil2.putPref(key, tag);
									storeTag = tag;
								}
								DisplayConfig.platformTag = storeTag;
							}
						}
					default:
						break;
					}

					eventType = parser.next();
				}
				PlatformUtil2.handleRootPath();
			}
		} catch (Exception e) {
			MscLogger.logAtLevel("MSC_LOG", "open data/config/global.xml error", "E");
			MscLogger.logException(e);
		} finally {
			try {
				if (in != null)
					in.close();
			} catch (IOException e) {
				MscLogger.log(
						"fail to close InputStream when open global.xml", "E");
				MscLogger.logException(e);
			}
		}

		MscLogger.logAtLevel("MainApplication", "MSC_FONT  = "
				+ DisplayConfig.platformTag, "I");
		MscLogger.logAtLevel("MainApplication", "AutoRunApplication  = "
				+ MscMain.appId, "I");
		MscLogger
				.logAtLevel("MainApplication", "success to parse /apk/global.xml", "I");
	}

	/**
	 * @param appName
	 *            应用标识
	 * @param appDir
	 *            应用实际名称
	 * @param external
	 *            从外部控制获取
	 * */
	public static String resolveLoadingHref(String appName, String appDir,
			boolean external) {
		InputStream in = null;
		String loadHref = null;
		Object fs = null;
		String configDirPath = null;
		String filePath = null;
		try {
			// External apps are read from the configuration directory through FileUtil; otherwise
			// the bundled resource is tried, then the shared app's folder.
			if (external) {
				configDirPath = DisplayConfig.configDir + appName + "/";
				fs = FileUtil.open(configDirPath + "global.xml");
				in = FileUtil.exists(fs) ? FileUtil.openInputStream(fs) : null;
			} else {
				// appDir is joined directly before global.xml, so for example appDir news/ gives
				// apps/news/global.xml.
				configDirPath = "apps/" + appDir;
				in = PlatformUtil2.getResourceAsStream2(configDirPath + "global.xml",
						true);
				if (in == null
						&& !StringUtils.isEmpty(AppManager.sharedAppid)) {
					configDirPath = "apps/" + AppManager.sharedAppid;
					in = PlatformUtil2.getResourceAsStream2(configDirPath + "global.xml", true);
				}
			}
			Object document = DomUtils.parse(in);
			// in is cleared so the finally block does not close it again; the variable is reused
			// below for the splash file check.
			StreamUtil.closeQuietly(in);
			in = null;

			loadHref = DomUtils.getChildAttribute(document, "loading", "href");
			// Without a loading href the value is returned as found, before preferences or
			// WelcomeScreen are touched.
			if (StringUtils.isEmpty(loadHref)) {
				return loadHref;
			}
			String key = loadingHrefKey + "_" + appName;
			String temp = PlatformUtil2.getPref(key);
			// The first href seen for an app is stored, and later calls use the stored value even
			// if global.xml changes.
			if (StringUtils.isEmpty(temp)) {
				PlatformUtil2.putPref(key, loadHref);
				temp = loadHref;
			}

			// apk中启动屏配置文件以及图片存放的路径
			WelcomeScreen.defaultPath = temp;
			// 检查配置文件
			filePath = configDirPath + temp;
			// A file already at that path is returned directly; otherwise the bundled resource is
			// tried, then the shared app's folder, and any miss returns null.
			boolean exists = FileUtil.exists(filePath);
			if (!exists) {
				try {
					in = PlatformUtil2.getResourceAsStream2(filePath, true);
				} catch (Exception e) {
					e.printStackTrace();
					return null;
				}
				if (in == null) {
					if (StringUtils.isEmpty(AppManager.sharedAppid)) {
						return null;
					}
					filePath = "apps/" + AppManager.sharedAppid
							+ WelcomeScreen.defaultPath;
					try {
						in = PlatformUtil2.getResourceAsStream2(filePath, true);
					} catch (Exception e) {
						e.printStackTrace();
						return null;
					}
					if (in == null) {
						return null;
					}
				}
			}
			// The stream opened only to test existence is closed by the finally block; only the
			// path is returned.
			return filePath;
		} catch (IOException e) {
			// An IOException returns whatever filePath holds so far, which is null if it came
			// before the href was read; other exceptions propagate.
			MscLogger.logAtLevel("MSC_LOG", "fail to open global.xml", "E");
			MscLogger.logException(e);
			return filePath;
		} finally {
			StreamUtil.closeQuietly(in);
		}
	}
}
