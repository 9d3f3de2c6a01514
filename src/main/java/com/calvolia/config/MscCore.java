package com.calvolia.config;

import android.content.Intent;
import android.net.Uri;

import com.calvolia.adapter.CalendarEventWriter;
import com.calvolia.adapter.MscLogger;
import com.calvolia.adapter.PlatformInfo;
import com.calvolia.adapter.PlatformUtil2;
import com.calvolia.adapter.sms.DHSMSHandle;
import com.calvolia.adapter.ui.GraphicsHelper;
import com.calvolia.adapter.ui.VideoViewActivity;
import com.calvolia.adapter.versionlevel.ListContainer;
import com.calvolia.app.AppManager;
import com.calvolia.app.AppUpdater;
import com.calvolia.app.MscApplication;
import com.calvolia.config2.DisplayConfig;
import com.calvolia.download.DownloadManager;
import com.calvolia.lcdui.CachedPage;
import com.calvolia.lcdui.FrameManager;
import com.calvolia.lcdui.Screen;
import com.calvolia.lcdui.TouchGuard;
import com.calvolia.lcdui.UiManager;
import com.calvolia.mscapp.MscMain;
import com.calvolia.net.NetManager;
import com.calvolia.net2.Callback;
import com.calvolia.net2.NetStateListener;
import com.calvolia.net2.ReceiveHandler;
import com.calvolia.request.HttpRequest2;
import com.calvolia.request.RequestBase;
import com.calvolia.request.RequestFactory;
import com.calvolia.script.CallbackHolder;
import com.calvolia.script.DownloadTask;
import com.calvolia.script.ScriptBridge;
import com.calvolia.settings.AppSettings;
import com.calvolia.settings.ConnectionSettingsScreen;
import com.calvolia.settings.DisplaySettingsScreen;
import com.calvolia.upload.UploadManager;
import com.calvolia.util.DomUtils;
import com.calvolia.util.StringUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Vector;

/**
 * The engine core. It creates the managers (uimanager 0, appmanager 1, netmanager 2,
 * uploadmanager 3, downloadmananger 4), opens the auto-run app or the app list, forwards calls
 * between the managers by id, sends requests (processHref) and answers the numbered commands
 * (processCmd) and lookups (processSrc) of the pages, scripts and the transport.
 */
public class MscCore implements CommandHandler {
	public static MscCore engine = null;
	private final Vector<BaseManager> managers = new Vector<BaseManager>();
	private UiManager uiManager;
	private AppManager appManager;
	private NetManager netManager;
	private UploadManager uploadManager;
	private DownloadManager downloadManager;

	private MscCore() {
	}

	public static synchronized MscCore getInstance() {
		if (engine == null) {
			engine = new MscCore();
		}
		return engine;
	}

	/** True while the core runs (between initialize and destroy). */
	public static boolean hasInstance() {
		return engine != null && engine.appManager != null;
	}

	/**
	 * Creates and registers the managers once and makes the core the script bridge's processor.
	 */
	public synchronized void initialize() {
		if (appManager != null) {
			return;
		}
		ScriptBridge.setEngine(this);
		uiManager = new UiManager(this);
		appManager = new AppManager(this);
		netManager = new NetManager(this);
		uploadManager = new UploadManager(this);
		downloadManager = new DownloadManager(this);
		managers.addElement(uiManager);
		managers.addElement(appManager);
		managers.addElement(netManager);
		managers.addElement(uploadManager);
		managers.addElement(downloadManager);
		uiManager.init();
		FrameManager.getInstance().initFrames();
		netManager.onReady();
	}

	public void init(Object arg) {
		initialize();
	}

	/**
	 * Loads the apps and opens appName (with args as its command line), or the app list when no
	 * such app is installed.
	 */
	public void launchApp(String appName, String[] args) {
		initialize();
		appManager.initManagers();
		appManager.openApp(appName, args);
	}

	/** Closes the apps and releases the managers. */
	public synchronized void destroy() {
		if (appManager != null) {
			appManager.closeAllApps();
			netManager.onDestroy();
			uploadManager.onDestroy();
			uiManager.shutdown();
		}
		managers.removeAllElements();
		appManager = null;
	}

	public void dispose() {
		destroy();
	}

	public BaseManager getManager(String name) {
		for (BaseManager m : managers) {
			if (m.name.equals(name)) {
				return m;
			}
		}
		return null;
	}

	public Object dispatch(int managerId, int code, Object arg1, Object arg2) {
		switch (managerId) {
		case 0:
			return UiManager.dispatch(managerId, code, arg1, arg2);
		case 1:
			return AppManager.dispatch(managerId, code, arg1, arg2);
		case 2:
			return NetManager.processEvent(managerId, code, arg1, arg2);
		default:
			return null;
		}
	}

	/** Forgets the session cookies of an app (logout). */
	public static void reinitCookie(String appId) {
		NetManager.reInitCookie(appId);
	}

	/**
	 * A page of type "servermsg": its script runs in the app's scope, unless the script's
	 * network.onReceiveServermsg handler, given the message's text, answers true.
	 */
	public void handleServerMsg(Object doc, Object request) {
		Object script = DomUtils.findChild(doc, "script");
		MscApplication app = AppManager.currentApp;
		if (script != null && app != null && !CallbackHolder.getInstance().dispatchQuery(new String(DomUtils.toBytes(doc), java.nio.charset.StandardCharsets.UTF_8))) {
			ScriptBridge.dispatchServerMsg(DomUtils.getText(script), app.appHandle);
		}
	}

	/**
	 * Sends a request. An HttpRequest2 goes to the transport; without a listener of its own its
	 * answer is shown as a page. A bridge request or a plain string is a local page of the app,
	 * or "script:" code for the current window. showWindow's HttpRequest2 (marked aborted, with
	 * no fields to send) is a web page that opens in a window, as a bridge request's does.
	 */
	public void processHref(Object href) {
		if (href instanceof HttpRequest2 && !(((HttpRequest2) href).isAborted() && ((HttpRequest2) href).getKeys() != null && ((HttpRequest2) href).getKeys().isEmpty())) {
			HttpRequest2 req = (HttpRequest2) href;
			if (req.listener == null) {
				PageLoader loader = new PageLoader(req);
				req.listener = loader;
				if (req.responseHandler == null) {
					req.responseHandler = loader;
				}
			}
			netManager.RequestNetCmd(req, req.getAppId());
		} else if (href instanceof RequestBase) {
			openLocal(((RequestBase) href).getUrl(), (RequestBase) href);
		} else if (href instanceof String) {
			openLocal((String) href, null);
		}
	}

	private void openLocal(String url, RequestBase req) {
		MscApplication app = AppManager.currentApp;
		if (StringUtils.isEmpty(url) || app == null) {
			return;
		}
		if (url.startsWith("script:")) {
			Screen screen = UiManager.getCurrentFrame();
			ScriptBridge.runLater(url.substring("script:".length()), screen != null ? screen.scriptHandle : null);
			return;
		}
		if (UiManager.isPageUrl(url)) {
			// A web page (a link to it, or showWindow's request) opens, on the UI thread, in a window
			// of its own: a page whose one layer is a web view; showWindow's listener gets that layer.
			// A page of an installed app loads from its folder (an asset app's is added by the view).
			final String page = app.appMode == 0 || StringUtils.isHttpUrl(url) ? url : "file://" + app.getAppPath() + url;
			final RequestBase from = req;
			PlatformUtil2.runOnUiThread(new Callback() {
				public Object call(Object arg) {
					com.calvolia.lcdui.WebComponent web = com.calvolia.adapter.ui.androidLayout.DHPdrView.createPdrView(page, page);
					UiManager.pushFrame(web.getScreen(), from != null && from.getWindowTarget() != null ? from.getWindowTarget() : "_blank");
					if (from != null && from.getParent() != null) {
						from.getParent().call(web);
					}
					return null;
				}
			}, null);
			return;
		}
		Object data = app.getElementData(url, false);
		if (data == null) {
			UiManager.getInstance().showErrorDialog(com.calvolia.config2.Strings.MSG_ERROR_LOAD, false, null, (byte) 4, false);
		} else if ("servermsg".equals(DomUtils.getAttribute(data, "type", "form"))) {
			handleServerMsg(data, req);
		} else {
			HttpRequest2 page = RequestFactory.createHttpRequest(app.appId);
			page.setUrl(url);
			page.setTitle(url);
			page.setUseCache(false);
			if (req != null) {
				page.setWindowTarget(req.getWindowTarget());
				page.setParent(req.getParent());
			}
			UiManager.pushFrameFromData(data, (byte) 3, page);
		}
	}

	/**
	 * The answer to a request that has no listener of its own: an XML page that is shown in the
	 * current window stack (or, of type "servermsg", run).
	 */
	class PageLoader implements ReceiveHandler, NetStateListener {
		private final HttpRequest2 request;
		private ByteArrayOutputStream data = new ByteArrayOutputStream();

		PageLoader(HttpRequest2 request) {
			this.request = request;
		}

		public void processReceiveCmd(String[] names, String[] values, int commandLength, int status, HttpRequest2 req) {
			data.reset();
		}

		public void processReceiveData(byte[] bytes, int length) {
			data.write(bytes, 0, length);
		}

		public void processReceiveOver(Object error) {
			if (error != null || data.size() == 0) {
				return;
			}
			String url = request.getUrl();
			int file = url == null || url.indexOf("do=download") == -1 ? -1 : url.indexOf("url=");
			if (file != -1) {
				// A remote file (?action=viewfileremote&url=...&do=download) is kept under its name in
				// the folder its fileset names (the window target) or the download folder; an open
				// (a one-shot request) hands it to the system's viewer.
				String name = url.substring(file + 4, url.indexOf('&', file) < 0 ? url.length() : url.indexOf('&', file));
				String target = request.getWindowTarget();
				String dir = target != null && !target.startsWith("_") ? target : PlatformInfo.rootDisk + "download/";
				String path = dir + name.substring(name.lastIndexOf('/') + 1);
				new java.io.File(dir).mkdirs();
				if (PlatformUtil2.writeFile(data.toByteArray(), path) && request.oneShot) {
					PlatformInfo.openFileBySystem(path);
				}
				data = new ByteArrayOutputStream();
				return;
			}
			Object doc = DomUtils.parse(new ByteArrayInputStream(data.toByteArray()));
			data = new ByteArrayOutputStream();
			if (doc == null) {
				UiManager.getInstance().showErrorDialog(com.calvolia.config2.Strings.MSG_ERROR_LOAD, false, null, (byte) 4, false);
			} else if ("servermsg".equals(DomUtils.getAttribute(doc, "type", "form"))) {
				handleServerMsg(doc, request);
			} else {
				if (StringUtils.isEmpty(request.getTitle())) {
					request.setTitle(request.getUrl());
				}
				UiManager.pushFrameFromData(doc, (byte) 3, request);
			}
		}

		/** 2 error, 11 network lost, 12 send failed, 1 and 10 time-outs: the page did not come. */
		public void netState(byte code, HttpRequest2 req) {
			if (code == 2 || code == 11 || code == 12 || code == 1 || code == 10) {
				UiManager.getInstance().showErrorDialog(com.calvolia.config2.Strings.MSG_ERROR_LOAD, false, null, (byte) 4, false);
			}
		}
	}

	/**
	 * Carries out a command. The result is 0 for done and -1 for not done unless the command
	 * says otherwise.
	 */
	public int processCmd(ReceiveHandler listener, byte cmd, Object arg) {
		MscApplication app = AppManager.currentApp;
		switch (cmd) {
		case 1: // back: leave the current page
			UiManager.goBack(true, false);
			return 0;
		case 2: // the options menu
			GraphicsHelper.refreshOptionsMenu();
			return 0;
		case 4: // the waiting box was cancelled: drop the requests under way
			if (!NetManager.hasDestroy()) {
				NetManager.cancelAll();
			}
			return 0;
		case 11: // abort a request
			if (arg instanceof HttpRequest2) {
				NetManager.cancelRequest((HttpRequest2) arg, true);
			}
			return 0;
		case 15: // the download manager's list
			downloadManager.showList();
			return 0;
		case 17: // relogin after an invalid session
			return relogin(app);
		case 20: // install a package file: {path, flag}
			String[] install = (String[]) arg;
			return appManager.installFile(null, install[0], install, false) ? 0 : -1;
		case 63: // install a package and tell the callback the result: {callback, path, options...}
			Object[] job = (Object[]) arg;
			return appManager.installFile((Callback) job[0], (String) job[1], job, false) ? 0 : -1;
		case 66: // check a certificate package's pin {path, pin}: 0 right, 2 no package, 3 wrong pin
			Object opened = processSrc((byte) 50, arg, null, null, null);
			return opened instanceof String ? StringUtils.parseInt((String) opened, 3) : 0;
		case 67: // Contact.setField: {record, field, value, index}
			Object[] field = (Object[]) arg;
			return ListContainer.setValue(field[0], (String) field[1], (String) field[2], ((Integer) field[3]).intValue());
		case 42: // Calendar.setField: {event, field, value}
			Object[] ev = (Object[]) arg;
			new CalendarEventWriter().fillEventField(ev[0], (String) ev[1], (String) ev[2]);
			return 0;
		case 23: // quit the current app: back to the app list, or out when it runs by itself
			if (app != null && StringUtils.isEqual(app.appId, MscMain.autoRunAppId)) {
				PlatformInfo.quit();
			} else if (app != null) {
				AppManager.closeApp(app);
				AppManager.currentApp = null;
				appManager.openHome();
			}
			return 0;
		case 24: // the app's home page
		case 103:
			return app != null && app.showNetRequest("_blank", true) ? 0 : -1;
		case 25: // the app's login page
			return app != null && app.openWindowByIndex("_blank", true) ? 0 : -1;
		case 29: // lay out a page again
			if (arg instanceof Screen) {
				((Screen) arg).relayout();
			}
			return 0;
		case 30: // open an app of the list
		case 57: // msc.run(appid, args...)
			String id = arg instanceof String[] ? ((String[]) arg)[0] : (String) arg;
			String[] params = null;
			if (arg instanceof String[] && ((String[]) arg).length > 1) {
				params = new String[((String[]) arg).length - 1];
				System.arraycopy(arg, 1, params, 0, params.length);
			}
			return AppManager.startApp(id, params, true, false) ? 0 : -1;
		case 31: // Messaging.send: {address, text, ...}
			return DHSMSHandle.getInstance() != null && DHSMSHandle.getInstance().process("send", arg) != null ? 0 : -1;
		case 32: // Messaging.listenTextSMS: {force, port}
			return DHSMSHandle.getInstance() != null && DHSMSHandle.getInstance().process("listen", arg) != null ? 0 : -1;
		case 35: // getInstallPackage(url[, version]): the package is fetched and put in at the app's next start
			String pkg = arg instanceof String[] ? ((String[]) arg)[0] : (String) arg;
			if (app != null && !StringUtils.isEmpty(pkg)) {
				downloadManager.add(pkg, AppUpdater.packagePath(app.appId, pkg.endsWith(".mscu") ? ".mscu" : ".mscp"), null);
			}
			return 0;
		case 38: // send the app's poll request
			if (app != null) {
				app.startPolRequest();
			}
			return 0;
		case 40: // Downloader.download: {{url, path}, task}
		case 94: // Downloader.downloadFile
			Object[] dl = (Object[]) arg;
			String[] where = (String[]) dl[0];
			downloadManager.add(where[0], where[1], (DownloadTask) dl[1]);
			return 0;
		case 41: // platformRequest(url): the system opens it
			String link = ((String[]) arg)[0];
			if (StringUtils.isHttpUrl(link)) {
				PlatformUtil2.callWapBrowser(link);
			} else {
				PlatformInfo.openFileBySystem(link);
			}
			return 0;
		case 43: // Calendar.get(day): the day's events are read from the device calendar
			com.calvolia.script.StorageTools.queryCalendarEvents((String) arg, PlatformUtil2.context);
			return 0;
		case 44: // the message centre: the list of the app's messages, as the options menu opens it
			FrameManager.getInstance().openBlankFrame();
			return 0;
		case 45: // connection settings: the current page holds their fields
			ConnectionSettingsScreen connection = new ConnectionSettingsScreen();
			connection.screen = (CachedPage) UiManager.getCurrentFrame();
			connection.loadComponents();
			connection.show();
			return 0;
		case 46: // display settings, the same way
			DisplaySettingsScreen display = new DisplaySettingsScreen();
			display.screen = UiManager.getCurrentFrame();
			display.loadComponents();
			display.show();
			return 0;
		case 49: // msc.del(appid)
			return appManager.deleteApp((String) arg);
		case 68: // Uploader.startUpload: the app's saved uploads (upload.xml) go on
			uploadManager.start(AppSettings.extraInfo, true);
			return 0;
		case 69: // Uploader.stopUpload: progress is saved to upload.xml
			uploadManager.stopUpload(null);
			return 0;
		case 70: // Uploader.createUploadTask
			uploadManager.addUpload(AppSettings.extraInfo, arg);
			return 0;
		case 71: // startUploadLocation(host, seconds)
			if (app != null) {
				app.startPolling(StringUtils.parseInt((String) ((Object[]) arg)[1], 60));
			}
			return 0;
		case 72: // endUploadLocation
			if (app != null) {
				app.stopPoll();
			}
			return 0;
		case 73: // paint the changes a script made
			TouchGuard.repaint();
			return 0;
		case 76: // a command line for the running app
			if (app != null) {
				ScriptBridge.setParams(app.appHandle, new String[] { (String) arg });
			}
			return 0;
		case 77: // play media files with the system player
		case 80:
			return PlatformInfo.openFileBySystem((String) arg) ? 0 : -1;
		case 81: // a script's playVideo: the app's own player
			VideoViewActivity.play((String) arg);
			return 0;
		case 79: // msc.uninstall(package): the system asks the user
			Intent remove = new Intent(Intent.ACTION_DELETE, Uri.parse("package:" + arg));
			remove.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			PlatformUtil2.context.startActivity(remove);
			return 0;
		case 82: // store the cache record of an answer
			if (app != null && arg instanceof HttpRequest2) {
				app.setPendingRequest((HttpRequest2) arg);
			}
			return 0;
		case 83: // drop the cache record of a request or url
			if (app != null && arg instanceof HttpRequest2) {
				app.setPendingCallback((HttpRequest2) arg);
			} else if (app != null && app.appListener != null && arg instanceof String) {
				app.appListener.removeEntry((String) arg);
			}
			return 0;
		case 84: // send a page's command request
		case 85:
			processHref(arg);
			return 0;
		case 89: // logout
			if (app != null) {
				app.setRequestHandler(false, null);
				reinitCookie(app.appId);
				NetManager.logout();
			}
			return 0;
		case 93: // logged in: the requests held for the relogin go on
			netManager.setWaitLogin(false);
			return 0;
		case 95: // style sheets: drop, load one (0 when it loaded), rebuild
			if (app != null) {
				app.clearCssList();
			}
			return 0;
		case 96:
			return app != null && app.loadCssFile((String) arg) ? 0 : -1;
		case 97:
			if (app != null) {
				app.rebuildCssList();
			}
			return 0;
		case 98: // updateAllStyle
			if (app != null) {
				app.refreshCurrentDialog();
			}
			return 0;
		case 104: // restart the current app
			return app != null && AppManager.startApp(app.appId, null, true, true) ? 0 : -1;
		case 109: // deleteDownloadLog
			downloadManager.clearLog();
			return 0;
		default:
			MscLogger.log("MscCore", "command " + cmd + " not handled");
			return -1;
		}
	}

	/**
	 * Logs in again with the stored account in the background; without one the login page opens.
	 * The requests held meanwhile go on once an answer arrives.
	 */
	private int relogin(MscApplication app) {
		if (app == null) {
			return -1;
		}
		if (StringUtils.isEmpty(AppSettings.userName)) {
			return app.openWindowByIndex("_blank", true) ? 0 : -1;
		}
		HttpRequest2 login = (HttpRequest2) processSrc((byte) 45, new String[] { AppSettings.userName, AppSettings.password }, null, null, null);
		login.addParam("loginmode", "background");
		processHref(login);
		return 0;
	}

	/**
	 * Looks up what act asks for.
	 */
	public Object processSrc(byte act, Object src, String key, Object parent, ReceiveHandler listener) {
		MscApplication app = AppManager.currentApp;
		switch (act) {
		case 27: // findWindowById: the script scope of a named window
			Screen found = app != null ? app.findWindow((String) src) : null;
			return found != null ? found.scriptHandle : null;
		case 28: // getActiveWindow
		case 42: // the script scope of the current window
			Screen screen = UiManager.getCurrentFrame();
			return screen != null ? screen.scriptHandle : null;
		case 35: // the folder of the app's jsdata: files
			return DisplayConfig.logDir + AppSettings.extraInfo + "/";
		case 36: // msc.shell(path[, callback]): the package is installed (an .apk by Android's installer); the result code
			final String[] result = new String[1];
			appManager.installFile(new Callback() {
				public Object call(Object code) {
					result[0] = (String) code;
					return null;
				}
			}, String.valueOf(((Object[]) src)[0]), src, true);
			return result[0];
		case 37: // msc.getVersion(appid)
			return appManager.getAppProperty((String) src, "appver");
		case 38: // msc.listApp: the installed app ids
			return AppManager.getAppIds();
		case 39: // an app's property: {appid, name}
			String[] prop = (String[]) src;
			return appManager.getAppProperty(prop[0], prop[1]);
		case 43: // the current app id
			return app != null ? app.appId : AppSettings.extraInfo;
		case 44: // the folder relative paths of scripts start from
			return app != null ? app.getAppPath() : null;
		case 46: // the folders attachment photos, videos and sound recordings are saved in
		case 47:
		case 48:
			return PlatformUtil2.photoDir + "/";
		case 45: // a login request: {account, password}
			String[] account = (String[]) src;
			HttpRequest2 login = RequestFactory.createHttpRequest(AppSettings.extraInfo);
			login.setMethod("USR");
			AppManager.fillLoginParams(login, account[0], account[1]);
			return login;
		case 50: // a saved certificate package {path, pin}: {password, data, name}, or "2" missing / "3" wrong pin
			Object[] pfx = (Object[]) src;
			return appManager.readAppPackage((String) pfx[0], (String) pfx[1], true);
		case 49: // where certificate files are kept
		case 51:
			return DisplayConfig.configDir;
		case 40: // Calendar.insert(event): the path of the new event of the device calendar
			return new CalendarEventWriter().insertEvent(src);
		case 41: // new Calendar(): an event to fill
			return new CalendarEventWriter().newEventValues();
		case 52: // new Contact(): an empty address book record
			return ListContainer.createRecord();
		case 53: // Contact.insert(record): "true" when saved
			return ListContainer.saveRecord(src);
		case 54: // Contact.exist(name): "true" or "false"
			return ListContainer.hasContact((String) src);
		case 55: // Contact.query([names[, values or sort[, sort]]]): the matching records
			return src == null ? ListContainer.searchRecords(null, "asc") : ListContainer.dispatchQuery(src);
		case 57: // Contact.getFieldValue: {record, field, index}
			Object[] get = (Object[]) src;
			return ListContainer.getValue(get[0], (String) get[1], ((Integer) get[2]).intValue());
		case 56: // Uploader.getUploadTasks: the app's upload queue
			return uploadManager.getPendingFor(AppSettings.extraInfo);
		case 59: // the type of the active network ("WIFI", "MOBILE", ...)
			return PlatformUtil2.getNetworkType(PlatformUtil2.context);
		case 86: // msc.isInstall(package): "true" or "false"
			try {
				PlatformUtil2.context.getPackageManager().getPackageInfo((String) src, 0);
				return "true";
			} catch (Exception e) {
				return "false";
			}
		case 88: // Application.run(url[, keys, values]): the page opens in a new window
			Object[] run = (Object[]) src;
			String runUrl = (String) run[0];
			if (StringUtils.isHttpUrl(runUrl) && app != null) {
				HttpRequest2 req = RequestFactory.createHttpRequest(app.appId);
				req.setUrl(runUrl);
				req.setWindowTarget("_blank");
				for (int i = 0; run.length > 2 && i < ((String[]) run[1]).length; i++) {
					req.addParam(((String[]) run[1])[i], ((String[]) run[2])[i]);
				}
				processHref(req);
			} else {
				openLocal(runUrl, null);
			}
			return null;
		case 82: // the folder of the app's cached answers
			return app != null && app.getCurrentPage() != null ? app.getCurrentPage() : DisplayConfig.resourceRoot;
		case 83: // the cache record of a request, or the cached file of a url
			if (app == null || app.appListener == null) {
				return null;
			}
			if (src instanceof HttpRequest2) {
				return app.appListener.getCacheValue(((HttpRequest2) src).getUrl());
			}
			return src instanceof String ? app.appListener.getCachePath((String) src, key) : null;
		case 32: // an image from the network: the image (listener) reads the answer itself
			HttpRequest2 image = RequestFactory.createHttpRequest(app != null ? app.appId : AppSettings.extraInfo);
			image.setUrl("?action=viewfileremote&url=" + src);
			image.listener = listener;
			UiManager.getInstance().processLink(image);
			return null;
		default:
			MscLogger.log("MscCore", "source " + act + " not handled");
			return null;
		}
	}
}
