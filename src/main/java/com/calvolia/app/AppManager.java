/*
 * Keeps the registry of installed apps and drives their install, removal and launch. initManagers
 * builds the lists and fills them from bundled assets, from record stores and from the config
 * directory. The install methods unpack a package into a temporary folder and then swap that
 * folder into place, and startApp and switchToApp make an app current and push it on the app
 * stack. Most of the shared state is static (currentApp, installedApps, appIds, registry), so
 * initManagers must run before the lookup and start methods. The instance fields carry one install
 * at a time: the callback, success flag, overwrite flag, open package stream and pending shortcut
 * are set by one step and read by the next.
 */
package com.calvolia.app;

import com.calvolia.adapter.MscLogger;
import com.calvolia.adapter.PlatformInfo;
import com.calvolia.adapter.PlatformUtil2;
import com.calvolia.adapter.db.CertificateStore;
import com.calvolia.adapter.db.PfxCertificateReader;
import com.calvolia.adapter.db.FileUtil;
import com.calvolia.adapter.db.RecordStore;
import com.calvolia.adapter.service.MessageManager;
import com.calvolia.adapter.versionlevel.APNManager;
import com.calvolia.config.AppLauncher;
import com.calvolia.config.BaseManager;
import com.calvolia.config.CommandHandler;
import com.calvolia.config2.DisplayConfig;
import com.calvolia.config2.Strings;
import com.calvolia.download.DownloadManager;
import com.calvolia.lcdui.ClickListener;
import com.calvolia.lcdui.Component;
import com.calvolia.lcdui.DialogManager;
import com.calvolia.lcdui.FrameManager;
import com.calvolia.lcdui.MessageBox;
import com.calvolia.lcdui.Screen;
import com.calvolia.lcdui.TouchGuard;
import com.calvolia.lcdui.UiManager;
import com.calvolia.mscapp.MscMain;
import com.calvolia.net2.Callback;
import com.calvolia.net2.Core;
import com.calvolia.plugin.PluginLoader;
import com.calvolia.request.HttpRequest2;
import com.calvolia.request.RequestFactory;
import com.calvolia.script.ScriptBridge;
import com.calvolia.script.StorageTools;
import com.calvolia.settings.AppSettings;
import com.calvolia.upload.UploadManager;
import com.calvolia.util.DomUtils;
import com.calvolia.util.StreamUtil;
import com.calvolia.util.StringUtils;
import com.calvolia.util.UrlDecoder;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Stack;
import java.util.Vector;

public class AppManager extends BaseManager {
	
	 /**
	  * The app whose pages are shown. startApp and switchToApp set it, closeAllApps clears it, and
	  * several dispatch codes and page helpers read it without checking for null.
	  */
	 public static MscApplication currentApp= null;
	 /**
	  * Set by the constructor. The static helpers (dispatch, closeApp, startApp, getActiveStack)
	  * reach instance state through it, so an AppManager must have been built before they are
	  * called.
	  */
	 static AppManager instance;
	 static UiManager uiManager;
	 static DownloadManager downloadManager;
	 static UploadManager uploadManager;
	 /**
	  * Ids kept alongside installedApps: every load path adds an app and its id together and
	  * deleteApp removes both. The install and open paths test membership here to tell whether an
	  * id is installed.
	  */
	 static ArrayList<String> appIds;
	 
	 /*************************************applist相关******************************************/
		
	 public static Object runningContext = null;
	 /**
	  * The progress frame that switchToApp creates for the app it starts.
	  */
	 public static Screen currentPage = null;
	 /**
	  * The app list screen, created in initManagers. startApp returns at once while it is null,
	  * and openHome and getCurrentPage use it without a check.
	  */
	 static AppListScreen registry= null;
	 static ArrayList<MscApplication> installedApps= null;
	 /**
	  * Values stored in the preference keyed by each bundled app id. needsInstall resets it to
	  * uncopyState, and the background copy sets copyingState and then copiedState once
	  * copyAppResources succeeds; needsInstall treats any value other than copiedState as not
	  * copied.
	  */
	 public static String uncopyState = "UNCOPY"; 
	 public static String copiedState = "COPYED"; 
	 public static String copyingState = "COPYING";
	 public static String appIDKey = "appid";
	 public static String filePathKey = "filepath";
	 public static String fileCachePathKey = "filecachepath";
	 /**
	  * Column names of the MSC_JS_FILECACHE table created in initManagers; deleteCacheEntries
	  * filters rows on the first two of them.
	  */
	 public static String[] cacheKeys = new String[]{appIDKey,filePathKey,fileCachePathKey};
	 /**
	  * Set by resolveAppDir to "<id>/<share>/" from setup.xml. The readers of bundled global.xml
	  * fall back to this folder when an app has no global.xml of its own, and it always holds the
	  * value from the most recent resolveAppDir call.
	  */
	 public static String sharedAppid = null;
	 /**
	  * Gathers the absolute path of every folder that listFilesRecursive walks.
	  */
	 private static ArrayList<String> dirList = new ArrayList<String>();
	 /**
	  * Set by loadMscappList to the same list object that MscMain.fontNames refers to.
	  */
	 public static List<String> sharedResourceList = null;
	 /** Config the next ConfigPage applies when built; null for none. */
	 public static PendingConfig pendingConfig = null;
	 /** Names of the filters a ConfigPage may select. */
	 public static Vector<String> filters = null;

	 /** A config page setting: its source, or the options language, filter and skin. */
	 public static class PendingConfig {
		 public String source;
		 public String[] options;

		 public String getSource() {
			 return source;
		 }
	 }
	 /**
	  * Apps in start order, with the newest on top. openApp creates it fresh, switchToApp pushes
	  * the new app and removes the previous one, and closeAllApps empties it and sets it to null.
	  */
	 public Stack<MscApplication> appStack=null;
	 public Core core=null;
	 /**
	  * The copying dialog from showCopyConfirm. Later install steps hide it, so those steps rely
	  * on showCopyConfirm having run when bShowUi is true.
	  */
	 private MessageBox progressDialog=null;
	 /**
	  * The package stream being unpacked and the file object it came from. decompressMscp opens
	  * both and nulls them in its finally block; installMscp closes whatever is still open at the
	  * time it runs.
	  */
	 InputStream mPackageStream =null;
	 Object mMscp = null;
	 /**
	  * Reset to true when an install starts and set to false by failures or a cancel.
	  * decompressMscp stops reading once it turns false, and savePackage and confirmOverwrite only
	  * go on while it stays true.
	  */
	 public boolean installSuccess = true;

	 /**
	  * The caller's callback for the running install. reportResult calls it once and then drops
	  * it, so each install delivers only its first status code.
	  */
	 private Callback installCallback = null;
	 
	 /**
	  * The uri and pin of the last readAppPackage call, plus its decoded attribute text. A repeat
	  * call with bSameD and the same pair returns that text without reading the file again;
	  * clearPinState empties all three.
	  */
	 String cachedPin=null;
	 String cachedURI=null;
	 String cachedResult=null;
	 /**
	  * Set when the package name matches an installed id. dealInstallFailed then renames the
	  * existing folder aside before moving the new one in.
	  */
	 boolean overwriteFlag = false;
	 /**
	  * Launcher entry found while unpacking, held as an array of app id, entry name and icon
	  * bytes. restoreShortcut applies it after a good install, and installMscp drops it on cancel.
	  */
	 boolean hasShortcut = false;
	 Object shortcutInfo = null;
	/**
	 * Window stack used when no app has pages. It holds the app list screen that openHome switches
	 * to.
	 */
	private Stack<Screen> rootStack=new Stack<Screen>();
	/**
	 * Set by openHome. getActiveStack only returns a root stack that holds a single screen once
	 * this flag is true.
	 */
	private boolean startedFlag = false;
	/**
	 * Registers under the name "appmanager" and makes this object the shared instance that the
	 * static methods read.
	 */
	public AppManager(CommandHandler ich)  {
		 super(ich, "appmanager", 1);
		 instance = this;
		 core = ich;
	 }

	/**
	 * Static entry point that forwards to handleDispatch on the shared instance.
	 */
	public static Object dispatch(int caller, int arg, Object param1, Object param2) {
		return instance.handleDispatch(caller, arg, param1, param2);
	}

	public static AppManager getInstance()
	{
		return instance;
	}

	/**
	 * Makes sure there is a current app: without one, the app the launcher last named becomes it.
	 */
	public static void ensureLoaded()
	{
		// findApp returns null when no installed app has that name, so currentApp can still be
		// null afterwards.
		if (currentApp == null)
			currentApp = findApp(AppLauncher.currentAppName);
	}

	/**
	 * Answers queries about the current app by arg code. Calls meant for another manager go back
	 * to the core. Codes with no case, and readers called with no current app, return null. Codes
	 * 2, 6 and 7 act on currentApp directly, so they require a current app.
	 */
	public Object handleDispatch(int caller, final int arg, final Object param1, final Object param2) {
		//校验ID对不对
		if (!checkManagerId(caller)) {
			return mICore.dispatch(caller, arg, param1, param2);
		}
		
		Object result=null;
		switch (arg) {
			case 0:
				if (currentApp!= null) {
					result = currentApp.appId;
				}
				break;
			case 1:
				if (currentApp != null) {	
					result = currentApp.versionTag;
				}
				break;
			case 2:
				// Stores param2 as text and ignores param1; a null param2 is stored as the text
				// "null".
				currentApp.versionTag = String.valueOf(param2);
				break;
			case 3:
				if (currentApp != null) {
					result = currentApp.isNativeStyle();
				}
				break;
			case 4:
				if (currentApp != null) {
					result = currentApp.contentId;
				}
				break;
			case 6:
				currentApp.startHomeRequest();
				break;
			case 7:
				currentApp.startPolRequest();
				break;
			case 8:
				if (currentApp != null) {
					result = currentApp.contentId;
				}
				break;	
			case 9:
				if (currentApp != null) {
					result = currentApp.topWindow();
				}
				break;
			case 11:
				if (currentApp != null) {
					result = currentApp.getAppPath();
				}					
				break;
		}		
		return result;
	}
	
	/**
	 * Drops the app from both lists, then deletes its config and log folders and any shortcut
	 * record. Returns 0 on success, and -1 when the id is the running app or when an IOException
	 * occurs. An id that is not installed still goes on to the folder and shortcut deletion.
	 */
	public int deleteApp(String strPid)
	{
		try {
			boolean isCurApp = false;
			for (MscApplication pApp : installedApps) {
				MscLogger.log("AppManager", "In deleteApp(), the applicationID of _mscapp (which in Appdata) is " + pApp.appId);
				if (StringUtils.isEqual(pApp.appId, strPid)) {
					pApp.refreshView();
					// The loop breaks right after this remove, so the iterator is never advanced
					// again and the list change cannot throw a concurrent modification error.
					installedApps.remove(pApp);
					MscApplication.setAppFlag(strPid, true);
					appIds.remove(strPid);
					if (currentApp != null &&
							StringUtils.isEqual(currentApp.appId, strPid))
					{
						MscLogger.logAtLevel("AppManager", "In deleteApp(), pAppid (" + pApp.appId + ")  is equals current running app,"
								+ "so it will not to be deleted", "E");
						isCurApp = true;
						// The running app keeps its files: only its entry on the app list screen
						// goes, and -1 is returned below.
						registry.removeApp(strPid);
					}
					else
					{
						MscLogger.log("AppManager", "In deleteApp(), pAppid (" + pApp.appId + ")  is equals  nomal app and will be deleted...");
					}
					break;
				}
			}
			if (isCurApp)
			{
				return -1; 
			}
			
			// For strPid "news", this deletes configDir + "news/" and then logDir + "news/".
			String appdir = DisplayConfig.configDir + strPid + '/';
			FileUtil.delete(appdir);
			appdir = DisplayConfig.logDir + strPid + '/';
			FileUtil.delete(appdir);
			
			Object store;
			String key;
			key = strPid + "_shortcut";
			// The shortcut name sits in record 1 of the "<id>_shortcut" store that restoreShortcut
			// writes. openRecord with false does not create the store, so null means the app had
			// no shortcut.
			store = RecordStore.openRecord(key, false);
			if (store != null) {
				String shortcutName = new String(RecordStore.getRecord(store, 1));
				RecordStore.deleteRecordStore(key);
				PlatformUtil2.removeShortcut(strPid, shortcutName, null);
			}
			
		} catch (IOException e) {	
			e.printStackTrace();
			return -1;
		}
		MscLogger.logMessage(strPid + " uninstalled.");
		return 0;
	}
	 
	/**
	 * Fills the lists from two sources in turn: record stores named APPLICATION_<id> written by
	 * saveAppIds, then config-directory folders whose global.xml names the folder itself. The
	 * appIds check skips ids already added, including the bundled ones loaded earlier by
	 * loadBundledApps.
	 */
	public void loadInstalledApps()
	{
		int i;
		// load ones recorded in the record store
		String[] appids = RecordStore.listRecordStores();
		if (appids != null)
		{
			for (i = 0; i < appids.length; i++)
			{
				if (appids[i].startsWith("APPLICATION"))
				{
					try
					{
						// Strips the "APPLICATION_" prefix: the store "APPLICATION_news" gives the
						// id "news".
						String appid = appids[i].substring("APPLICATION_".length());
						if (appid.length() > 0 && !appIds.contains(appid)) 
						{
							// Type 2 makes getGlobalElementData read global.xml from the config
							// directory on disk.
							MscApplication app = AppManager.createAppFromGlobal(appid, appid + "/", (byte)2);						
							if (app!= null)
							{
								
								// An app whose wordBreakFlag is set is built but left out of both
								// lists.
								if (!app.wordBreakFlag)
								{
									installedApps.add(app);
								
									appIds.add(appid);
								}
							} else
							{
								// A record whose global.xml is missing, unreadable or names
								// another appid has its record stores and log folder removed.
								AppManager.removeAppFiles(appid);
							}
						}
					}
					catch (Exception e)
					{
						MscLogger.logMessage("listApps exception:" + e.toString());
						e.printStackTrace();
					}
				}
			}
		}
		
		
		// load ones installed from install dir
		appids = listInstalledAppIds();
		if (appids != null)
		{
			for (String appid : appids)
			{
				if (appid!= null && !appIds.contains(appid))
				{
					MscApplication app = AppManager.createAppFromGlobal(appid, appid + "/", (byte)2);
					if (app!= null)
					{
						installedApps.add(app);
						appIds.add(appid);
					}
				}
			}
		}
	}
	
	/**
	 * Shows a message box with one button that only closes it.
	 */
	private void showMessage(String titleText)
	{
		final MessageBox dialog = UiManager.createMessageBox();
		dialog.addFirstButtonListener(new ClickListener() 
		{
			public void componentClick(Component src, int x, int y, int num) 
			{
				dialog.hide();
			}
			
		});
		UiManager.showDialogButtons(dialog, MessageBox.titleText, titleText, null, 0, (byte) 4, false, false, null);
	}

	/**
	 * Clean up the uncompressed files of the specified *.mscp package.
	 * @param filePath input package path.
	 */
	 
	public void installFromPath(String filePath)
	{
		installSuccess = false;
		if (filePath.endsWith(".mscp")) 
		{
			// Only .mscp paths act. The app name is the file name up to its first dot, so
			// "/sd/news.v2.mscp" gives "news". installSuccess stays false afterwards.
			String appName = filePath.substring(filePath.lastIndexOf('/') + 1);
			appName = appName.substring(0, appName.indexOf('.'));
			String configDir = DisplayConfig.configDir;

			final String appDir = configDir + appName + '/';
			
			String tempPath = configDir + appName + DisplayConfig.tempDirPrimary;
			installMscp(appDir, tempPath, appName);
		}
	}
	
	
	/**
	 * Delete the appropriate uncompressed files.
	 * @param appDir  the app folder.
	 * @param tempPath  the folder of the uncompressed files.
	 * @param pAppName  appname.
	 */

	public void installMscp(String appDir,String tempPath, String pAppName)
	{
		try
		{
			
			// Closes the package stream and file left by an unpacking, drops any pending shortcut,
			// and calls dealInstallFailed with success false. That call deletes tempPath on a
			// background thread and leaves appDir untouched.
			if(mPackageStream != null)
			{
				mPackageStream.close();
			}
			if (mMscp != null)
			{
				FileUtil.close(mMscp);
			}
			if (hasShortcut)
			{
				shortcutInfo = null;
				hasShortcut = false;
			}
			dealInstallFailed(appDir, tempPath, pAppName, false);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		
	}
	
	/**
	 * Install the package specified by 'path' according to what type of the file content to use different ways.
	 * 
	 * @param cb  Callback to call after installation has finished.  Can be null if not interested. 
	 * @param filePath  The URI of a package.
	 * @param param  extra options for the package.
	 * @param bSilent  True if no prompt acts on UI.
	 * @return the package extension file's installation successful.
	 */
	public boolean installFile(Callback cb, String filePath, Object param, boolean bSilent)
	{
		boolean success =  true;
		// .apk paths are resolved through StorageTools before the existence check below.
		if(filePath != null && filePath.endsWith(".apk")){
			filePath = StorageTools.resolvePath(filePath);
		}
		MscLogger.log("applist","installFile filePath=" + filePath);
		try
		{
			// The callback is stored first so the early failures below report through it. Codes
			// used here are "39" for failure, "31" when the apk was accepted, "32" for an
			// installed package and "33" for a stored certificate.
			installCallback = cb;
			if (filePath == null)
			{
				reportResult("39");
				return false;
			}
			//新建一个文件对象，如果存在，则返回true
			if (!FileUtil.exists(filePath))
			{
				reportResult("39");
				return false;
			}
			installSuccess = true;
			//分类处理安装
			if (filePath.endsWith(".mscp"))
			{		
				boolean bMscD = false;
				// For .mscp, the second element of an Object[] param, when it is a Boolean,
				// becomes the bLaunch argument of installMscpPackage. UI, overwrite and shortcut
				// are always on for this path.
				if (param instanceof Object[]) {
					Object[] p = (Object[]) param;
					if (p.length >= 2 && p[1] instanceof Boolean) {
						bMscD = ((Boolean)p[1]).booleanValue();
					}
				}
				String appName = filePath.substring(filePath.lastIndexOf('/') + 1);
				appName = appName.substring(0, appName.indexOf('.'));
				success = installMscpPackage(filePath, appName, true, true, true, bSilent, bMscD);
			}
			else if (filePath.endsWith(".p12") || filePath.endsWith(".pfx"))
			{
				String subjectName = "";
				//p12密码
				String p12Pwd = "";
				//Pin码
				String pin = "";
				// For certificates, the subject, password and pin sit at indexes 1 to 3 and index
				// 0 is not read. A null param, or any type other than the two arrays, fails in the
				// else branch and reaches the catch, which reports "39".
				if(param instanceof String[]){
					subjectName = ((String[])param)[1];
					p12Pwd = ((String[])param)[2];
					pin = ((String[])param)[3];
				}else{
					if(((Object[])param)[1] instanceof String){
						subjectName = (String)((Object[])param)[1];
					}
					if(((Object[])param)[2] instanceof String){
						p12Pwd =(String) ((Object[])param)[2];
					}
					if(((Object[])param)[3] instanceof String){
						pin =(String) ((Object[])param)[3];
					}
				}
				
				String parameters[] = new String[3];
				parameters[0] = subjectName;
				parameters[1] = p12Pwd;
				parameters[2] = pin;
				// The subject name read from the file with the given password replaces the
				// caller's one; a null or empty result counts as failure.
				subjectName =(String) PfxCertificateReader.invoke("verify",new Object[]{filePath,parameters[0],parameters[1], "SubjectName"});
				success = installSuccess;
				
				if (!StringUtils.isEmpty(subjectName))
				{
					// Arguments map as follows: the caller's subject becomes the reserved text,
					// the read subject the fallback name, the password is the id encoded into the
					// header, and the source file is kept only when bSilent.
					savePackage(filePath, parameters[0], subjectName, parameters[1], parameters[2], bSilent);
					success = true;
				}
				else
				{
					reportResult("39");
					installSuccess = false;
					success = false;
				}
			}
			else if (filePath.endsWith(".apk"))
			{
				 // The apk goes to the system installer; "31" is reported only when that call
				 // returns true.
				 boolean apkSucc = PlatformInfo.installApkBySystem(filePath);
				 if(apkSucc)
					reportResult("31");
				 else
				{
					reportResult("39");
					success = false;
				}               
			}
			else if (filePath.endsWith(".cer"))
			{
				// "33" is reported once importCertificate returns without throwing.
				CertificateStore.importCertificate(filePath);
				reportResult("33");
			}
			else if (StringUtils.endsWithIgnoreCase(filePath, ".mscu"))
			{
				// MscuInstaller's result is returned; only a failure is reported here.
				success = MscuInstaller.installMscu(filePath);
				if (!success)
					reportResult("39");
			}
		}
		catch (Exception e)
		{
			reportResult("39");
			success = false;
		}
		// A path with none of the handled suffixes returns true and leaves the callback uncalled.
		return success;
	}
	
	/**
	 * Read a ciphertext package.
	 * @param uri URI.
	 * @param pin pin.
	 * @param bSameD true if a cached result of the same uri and pin may be reused.
	 * @return an array of the decoded attribute text, the decoded package data and the reserved text,
	 * or an error code string
	 */
	
	public Object readAppPackage(String uri, String pin, boolean bSameD) {
		Object rest = null;
		Object file = null;
		InputStream is = null;
		ByteArrayOutputStream cipher = new ByteArrayOutputStream();
		try {
			file = FileUtil.open(uri);
			if (!FileUtil.exists(file)) {
				return String.valueOf(2);
			}

			// With bSameD and a matching cached uri and pin, only the cached attribute text is
			// returned, with null data and null reserved text. In every other case the new pair is
			// recorded and the certificate reader's state is destroyed before the file is read.
			if (bSameD && cachedURI != null && cachedPin != null) {
				if (!cachedURI.equals(uri) || !cachedPin.equals(pin)) {
					cachedURI = uri;
					cachedPin = pin;
					PfxCertificateReader.invoke("destroy",null);
				} else {
					return rest = new Object[] { cachedResult, null, null };
				}
			}	
			else
			{
				cachedURI = uri;
				cachedPin = pin;
				PfxCertificateReader.invoke("destroy",null);
			}

			is = FileUtil.openInputStream(file);
			// The header is read as savePackage writes it, as big-endian 16-bit values: version
			// (skipped), attrlen (10), reservedlen, then a 4-byte total. For a 6-byte reserved
			// text and a 32-byte encoded id, reservedlen is 16 and the total is 48, so 6 reserved
			// bytes and then 48 - 16 = 32 id bytes are read.
			byte[] buffer = new byte[2];
			is.read(buffer);
			is.read(buffer);
			int attrlen = (((buffer[0] & 0xFF) << 8) | (buffer[1] & 0xFF));
			is.read(buffer);
			int reservedlen = (((buffer[0] & 0xFF) << 8) | (buffer[1] & 0xFF));
			byte[] auth = new byte[4];
			is.read(auth);
			int validlen = StringUtils.bytesToInt(auth);
			byte[] data = new byte[reservedlen - attrlen];
			is.read(data);
			String reserved = UrlDecoder.decode(new String(data, "utf-8"));

			// plain data
			data = new byte[validlen - reservedlen];
			is.read(data);

			// decode, get raw app data
			Object ret = null;
			// Uses the same key that savePackage derives, so a file reads back under the same
			// current app id and imei it was written with. A current app is required.
			String curKey = buildKey(currentApp.appId);
			byte[] params = null;
			params = data;		
			ret = PluginLoader.callDefault("DECODE", new Object[] {params, curKey.getBytes() });
			byte[] plainData = (byte[]) ret;
			cachedResult = new String(plainData);
			
			byte[] buf = new byte[1024];
			int len;

			// read ciphered data
			while ((len = is.read(buf)) > 0) {
				cipher.write(buf, 0, len);
			}

			try {
				// The pin key is the last 32 characters of key plus pin. The key is 32 long, so
				// pin "1234" gives the key's last 28 characters followed by "1234".
				String usePin = curKey + pin;
				usePin = usePin.substring(usePin.length() - 32);
				MscLogger.logMessage("unaes usepin");
				byte[] raw = cipher.toByteArray();
				// decode ciphered data based on user pin
				ret = PluginLoader.callDefault("DECODE", new Object[] {
						raw, usePin.getBytes() });
				raw = (byte[]) ret;
				// Drops the single trailing byte that savePackage appended before encoding.
				byte[] rest2 = new byte[raw.length - 1];
				System.arraycopy(raw, 0, rest2, 0, rest2.length);
				rest = new Object[] { cachedResult, rest2, reserved };
			} catch (Exception e) {
				// Error results are "2" for a missing file and "3" for a read or decode failure;
				// the cached attribute text may already have been updated when "3" comes back.
				rest = String.valueOf(3);
			}
		} catch (IOException e) {
			rest = String.valueOf(3);
			e.printStackTrace();
		} finally {
			StreamUtil.closeQuietly(is);
			StreamUtil.closeQuietly(cipher);
		}
		
		return rest;
	}
	
	/**
	 * Build a default unique decryption keyword
	 */
	public static String buildKey(String appName)
	{
		StringBuffer key = new StringBuffer("7828956807925354542708352131946700016838372653839518784614737741770587059204837306109977677447831157520399721360028878370546055261102033274312282767938323");
		key.append(PlatformInfo.imei).append(appName);
		// Keeps the last 32 characters of the fixed digits plus imei plus app name. With a
		// 15-character imei and the app name "news", 13 characters come from the end of the fixed
		// digits.
		return key.toString().substring(key.length()-32);
	}
	
	/**
	 * Forgets the cached uri, pin and attribute text so the next readAppPackage reads the file
	 * again, and destroys the certificate reader's state.
	 */
	private void clearPinState()
	{
		cachedURI = cachedPin = cachedResult = null;
		PfxCertificateReader.invoke("destroy", null);
	}
	
	/**
	 * Save the encrypted resource package.
	 * @param data the source package data: an array of the package bytes and the target file path, or the source file path
	 * @param reserved reserved words, may be null
	 * @param filepath name written instead of the reserved words when those are null
	 * @param id  text stored encrypted in the package header
	 * @param pin  user pin
	 * @param bKeep keep the source file or not
	 */
	public void savePackage(Object data, String reserved, String filepath, String id, String pin, boolean bKeep) {

		byte[] raw = null;
		OutputStream os = null;
		InputStream is = null;
		String fileName = null;
		String savePath = null;
		try {
			// An Object[] source gives the bytes and the target path directly. A String source is
			// a path read fully below and saved as "<millis>.dat" in the directory the core
			// returns for code 49.
			if (data instanceof Object[]) {
				raw = (byte[]) ((Object[]) data)[0];
				savePath = (String) ((Object[]) data)[1];
			} else {
				fileName = "" + System.currentTimeMillis();
				savePath = (String) core.processSrc((byte) 49, null, null, this, null) + fileName + ".dat";
			}

			Object DstFile = FileUtil.open(savePath);
			// The target is always recreated, so an earlier file at that path is replaced.
			if (FileUtil.exists(DstFile)) {
				FileUtil.delete(DstFile);
				FileUtil.create(DstFile);
			} else {
				FileUtil.create(DstFile);
			}

			os = FileUtil.openOutputStream(DstFile);

			// header version
			byte[] bv = StringUtils.shortToBytes(1);
			os.write(bv);
			os.write(StringUtils.shortToBytes(10));

			// reserved data length
			byte[] resdata = null;
			if (reserved != null) {
				resdata = StringUtils.escape(reserved).getBytes();
			}
			byte[] namedata = StringUtils.escape(filepath).getBytes();
			// reservedlen counts those 10 header bytes, so it is the offset where the encoded id
			// starts: an escaped reserved text of 6 bytes gives 16.
			int reservedlen = (reserved != null ? resdata.length : namedata.length) + 10;
			os.write(StringUtils.shortToBytes(reservedlen));

			// attribute length
			String key = buildKey(currentApp.appId);

			// The id (the certificate password on the installFile path) is encoded with the app
			// key and written after the reserved text. Its encoded length is added into the 4-byte
			// total.
			byte[] temp2 = (byte[]) PluginLoader.callDefault("ENCODE", new Object[] {
					id.getBytes(), key.getBytes() });
			int filepathlen = temp2.length;

			// plain data
			Object file = null;
			// A file is opened only for a String source, so the source deletion further down
			// refers to that file.
			if(data instanceof String){
				file = FileUtil.open((String)data);
				is = FileUtil.openInputStream(file);

				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				byte[] buf = new byte[10240];
				int len;
				while ((len = is.read(buf)) > 0) {
					baos.write(buf, 0, len);
				}
				raw = baos.toByteArray();
			}
			
			// cipher data based on user pin
			String usePin = key + pin;
			usePin = usePin.substring(usePin.length() - 32);
			MscLogger.logMessage("aes usepin");
			// One byte of -1 is appended before encoding; readAppPackage removes the last byte
			// after decoding.
			byte[] buf = new byte[raw.length + 1];
			System.arraycopy(raw, 0, buf, 0, raw.length);
			buf[buf.length - 1] = -1;
			byte[] temp = (byte[]) PluginLoader.callDefault("ENCODE", new Object[] { buf,
					usePin.getBytes() });

			os.write(StringUtils.intToBytes(reservedlen + filepathlen));
			os.write(reserved == null ? namedata : resdata);
			os.write(temp2);
			os.write(temp);

			FileUtil.close(DstFile);

			// The cached uri, pin and text are dropped so a following readAppPackage reads the new
			// file.
			clearPinState();

			// On success, a source not kept is deleted, "<reserved or name>_<fileName>" is added
			// to the record store named by the core for code 51, and "33" is reported. With
			// Object[] data fileName is null, so the record ends in "_null". On failure a target
			// not kept is deleted.
			if (installSuccess) {
				if (!bKeep) {
					FileUtil.delete(file);
				}
				// save
				Object recordstore = RecordStore.openRecord(
						(String) core.processSrc((byte) 51, null, null, this, null), true);
				RecordStore.addRecord(recordstore, 
						(reserved == null ? filepath : reserved) + "_" + fileName);

				reportResult("33");
			} else {
				if (!bKeep) {
					FileUtil.delete(savePath);
				}
			}

		} catch (IOException e) {
			e.printStackTrace();
			reportResult("39");
			installSuccess = false;
		} finally {
			StreamUtil.closeQuietly(is);
			StreamUtil.closeQuietly(os);
		}		
	}
	
	/**
	 * Display a dialog for copy progress.
	 * @param appName
	 * @param appDir  The app folder.
	 * @param tempPath  The path to save uncompressed files.
	 * @param bSilent  True if the dialog has no cancel button.
	 */
	private void showCopyConfirm(final String appName,final String appDir,final String tempPath, boolean bSilent)
	{
		// The previous dialog reference is replaced without being hidden.
		progressDialog = null;
		progressDialog = UiManager.createMessageBox();
		progressDialog.setDialogTitle(MessageBox.titleText);
		if (bSilent) 
		{ 
			// The silent form shows no cancel button. Otherwise the second button hides the dialog
			// and calls installMscp, which closes the open package stream and deletes tempPath in
			// the background.
			UiManager.showDialogButtons(progressDialog, null, Strings.appCopying, null, 9, (byte) 6, true, false, null);
		} 
		else 
		{ 
			progressDialog.addSecondButtonListener(new ClickListener() 
			{
				
				public void componentClick(Component src, int x, int y,
						int num) 
				{
					progressDialog.hide();
					try
					{
						 installMscp(appDir, tempPath, appName);
					}
					catch (Exception e)
					{
					    e.printStackTrace();
					}					
				} 
			}); 
			
			UiManager.showDialogButtons(progressDialog, null, Strings.appCopying, null, 1, (byte) 6, true, false, null);
		}
	}
	/**
	 * Install a .mscp package which path is given by the parameter.
	 * 
	 * @param mscp The source data, might be a stream, a file path or a file object.
	 * @param appName name of the app folder.
	 * @param bShowUi  True if the progress and result dialogs are shown.
	 * @param bOverwrite  True if an installed app of the same name may be replaced.
	 * @param bFileCopy  True if the launcher entry of the package is kept as a shortcut.
	 * @param bSilent  True if no confirmation is asked before replacing the running app.
	 * @param bLaunch  True if the app is started after installation.
	 * @return true if the installation went on
	 */
	public boolean installMscpPackage(Object mscp, String appName,
	        final boolean bShowUi, final boolean bOverwrite, final boolean bFileCopy, final boolean bSilent, final boolean bLaunch)
	{

		if (mscp == null)
		{
			return false;
		}

		// The per-install flags are reset here, so a new install does not see an earlier install's
		// failure or overwrite state.
		installSuccess = true;
		overwriteFlag = false;
		
		// "news.v2" gives "news", so appDir is configDir + "news/" and tempPath is configDir +
		// "news" + tempDirPrimary.
		int iDot = appName.indexOf('.');
		if (iDot > -1)
		    appName = appName.substring(0, iDot);
		String appDir = DisplayConfig.configDir + appName + '/';
		String tempPath = DisplayConfig.configDir + appName + DisplayConfig.tempDirPrimary;
		
		try {
		    // Leftovers in tempPath from an earlier attempt are deleted first so they do not mix
		    // with the new files; a failure here is only logged.
		    if (FileUtil.exists(tempPath)) {
		        FileUtil.delete(FileUtil.open(tempPath));
		    }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
		
		//每次要安装时，先遍历，不存在此app->安装；存在此app->覆盖还是不覆盖
		for (String id2 : appIds)
		{
			// A name matching an installed id sets overwriteFlag. Without bOverwrite the install
			// stops here, returning false without calling the callback.
			if (StringUtils.isEqual(appName, id2))
			{
				overwriteFlag = true;
				if (bOverwrite)
					break;
				else
					return false;
			}
		}
		
		// The dialog goes up before unpacking, so its cancel button can stop the read below.
		if (bShowUi)
		    showCopyConfirm(appName, appDir, tempPath, bSilent);
		

		//首先，解压
		//返回正确值返回0，否则返回-1
		Vector appIDs = new Vector(1);
		// Codes: 0 ok; -1 failure, cleaned up and reported as "39" below; 1 for a cancel noticed
		// mid-read with UI; 2 for an I/O error with UI. Codes 1 and 2 return false here with no
		// report and no cleanup. The first entry of appIDs is the appid from the package's
		// global.xml.
		int ret = decompressMscp(mscp, appIDs, bFileCopy, tempPath, bShowUi);
		String appid = null;
		if (appIDs.size() > 0)
			appid = (String)appIDs.elementAt(0);
		
		if (ret == -1) //MSCP_Exception
		{
			MscLogger.logMessage("installMSCP Exception:");
			if (bShowUi) {
			    progressDialog.hide();
				showMessage(Strings.appInstallFailed);
			}
			reportResult("39");
			try {
				if (mPackageStream != null)
				{
					mPackageStream.close();
					mPackageStream =null;
				}
				if (mMscp != null)
				{
					FileUtil.close(mMscp);
					mMscp =null;
				}
				dealInstallFailed(appDir, tempPath, appid, false);               
			} catch (IOException e) {
				e.printStackTrace();
			}
			return false;
		}
		else if (ret == 1) //MSCP_IOException_Exception
		{
			return false;
		}
		else if (ret == 2) //MSCP_Stream_Closed
		{
			return false;	
		}
		else if (!installSuccess)
		{
			dealInstallFailed(appDir, tempPath, appid, false);
			return false;
		}
		
		// The shortcut is restored before the overwrite step. "32" is reported as soon as
		// confirmOverwrite returns, which may be while its dialog still waits for a choice.
		restoreShortcut();		
		confirmOverwrite(appDir, appid, bShowUi, tempPath, bSilent, bLaunch);	
		reportResult("32");

		return true;
	}
	
	/**
	 * Calls the install callback once with the status code, then clears it so later results of the
	 * same install are not delivered.
	 */
	private void reportResult(String result)
	{
		if (installCallback != null)
		{
			installCallback.call(result);
			installCallback = null;
		}
	}
	
	/**
	 * Decides how the unpacked folder is applied. When the package's appid is the running app, UI
	 * is shown and bSilent is false, the user chooses first; otherwise finishInstall runs at once.
	 */
	private void confirmOverwrite(final String appDir, final String appid, final boolean bShowUi,
	        final String tempPath, final boolean bSilent, final boolean bLaunch)
	{	
		try	{
			Thread.sleep(500);
			// After a 500 ms sleep on the calling thread, an install cancelled meanwhile ends
			// here.
			if (!installSuccess) {
                return;
            }
	
			// The app list is flagged for refresh before any choice is made.
			registry.needsRefresh = true;
			String orgId = readAppId(tempPath);

			if (currentApp != null && currentApp.appId.equals(orgId) && bShowUi && !bSilent) {
				// The new version comes from the unpacked global.xml and the old one from the
				// installed folder of appid; either is null when its file is missing.
				String newVersion = readAppVersion(tempPath + "global.xml");
				String oldVersion = readAppVersion(DisplayConfig.configDir + appid + '/' + "global.xml");
				progressDialog.hide();
				if (currentApp.appId.equals(orgId))
				{
					// Yes shows the copying dialog again and finishes the install with launch on.
					// No deletes tempPath in the background and leaves the installed app as it
					// was.
					final MessageBox dialogCopyYes = UiManager.createMessageBox();
					dialogCopyYes.addFirstButtonListener(new ClickListener() 
					{
						
						public void componentClick(Component src, int x, int y,
								int num) 
						{
							dialogCopyYes.hide();
							
							showCopyConfirm(appid,appDir, tempPath, false);
							finishInstall(appid,appDir, bShowUi, tempPath, true);
							dialogCopyYes.addFirstButtonListener(null);
						} 
					});
					dialogCopyYes.addSecondButtonListener(new ClickListener() 
					{
						
						public void componentClick(Component src, int x, int y,
								int num) 
						{
							dialogCopyYes.hide();
							
							deleteInBackground(tempPath);
							dialogCopyYes.addSecondButtonListener(null);
						}
					});
					
					String text = Strings.appUpdateForce;
					text = StringUtils.format(text, new String[]{oldVersion, newVersion});
				    UiManager.showDialogButtons(dialogCopyYes, MessageBox.titleText, text, null, 2, (byte) 6, false, false, null);
				}
				else
				{
					final MessageBox dialogConfirm = UiManager.createMessageBox();
					dialogConfirm.addFirstButtonListener(new ClickListener() 
					{
						
						public void componentClick(Component src, int x, int y,
								int num) 
						{
							dialogConfirm.hide();
							
							showCopyConfirm(appid,appDir, tempPath, false);
							finishInstall(appid,appDir, bShowUi, tempPath, bLaunch);
							dialogConfirm.addFirstButtonListener(null);
						} 
					});
					dialogConfirm.addSecondButtonListener(new ClickListener() 
					{
						
						public void componentClick(Component src, int x, int y,
								int num) 
						{
							dialogConfirm.hide();
							
							deleteInBackground(tempPath);
							dialogConfirm.addSecondButtonListener(null);
						}
					});
					String text;
					if (oldVersion == null)
						text = StringUtils.format(Strings.appUpdateOld, new String[]{newVersion});
					else
						text = StringUtils.format(Strings.appUpdate, new String[]{oldVersion, newVersion});
					UiManager.showDialogButtons(dialogConfirm, MessageBox.titleText, text, null, 2, (byte) 6, false, false, null);
				}
			} else {
				// Without a prompt, launch is forced when the package replaces the running app:
				// installing "news" while "news" runs restarts it when the notice is closed, which
				// happens only with bShowUi.
				finishInstall(appid,appDir, bShowUi, tempPath, currentApp != null && currentApp.appId.equals(orgId) ? true : bLaunch);
			}
		} catch (Exception e) {
			MscLogger.logExceptionAtLevel("SusInstallMSCP ", e, "E");
            e.printStackTrace();
		}
	}
	
	/**
	 * Moves the unpacked folder into place through dealInstallFailed with success true, then
	 * registers a new app or reloads the info of an installed one. With UI, it shows a notice
	 * whose button starts the app when bLaunch is set.
	 */
	private void finishInstall(final String appid, String appDir, final boolean bShowUi, String tempPath, final boolean bLaunch)
	{
		dealInstallFailed(appDir, tempPath, appid, true);
		if (!appIds.contains(appid))
		{
			// A new id is built as a type 2 app from the folder just moved in and marked dirty on
			// the app list screen.
			MscApplication app = AppManager.createAppFromGlobal(appid, appid + "/", (byte)2);		
			installedApps.add(app);
			appIds.add(appid);
			registry.markDirty(app);
		}
		else
			AppManager.findApp(appid).loadAppInfo();
		
		
		//处理第三方写在本地的json文件
		String sdcardJson = DisplayConfig.configDir + MscMain.appId + "/mscmodify/jsdata/";
		File jsonFilePath = new File(sdcardJson);
		if(jsonFilePath != null)
		{
			String enterpriseJson = DisplayConfig.logDir + MscMain.appId + "/jsdata/";
			PlatformUtil2.copyAssets(sdcardJson, enterpriseJson);
			
			try {
				FileUtil.copy(sdcardJson, enterpriseJson);				
			} catch (Exception e) {
				
			}
			deleteRecursive(jsonFilePath);
		}		
		
		if (bShowUi)
		{
			progressDialog.hide();
			final MessageBox dialogNotice = UiManager.createMessageBox();
			dialogNotice.addFirstButtonListener(new ClickListener() 
			{
				public void componentClick(Component src, int x, int y, int num)
				{
					dialogNotice.hide();	
					if (bLaunch)
						AppManager.startApp(appid, null, true, false);
				}
			});
			UiManager.showDialogButtons(dialogNotice, MessageBox.titleText, Strings.appInstalled, null, 0, (byte) 6, false, false, null);
		}
	}
	
	/**
	 * Deletes a file, or a folder after its contents, depth first; a path that is neither is left
	 * alone.
	 */
	public static void deleteRecursive(File fileOrDirectory) {
	    if (fileOrDirectory.isFile()) {
	        fileOrDirectory.delete();
	    } 
	    else if(fileOrDirectory.isDirectory()) {
	        File[] files = fileOrDirectory.listFiles();
	        if ((null == files) || files.length == 0) {
	            fileOrDirectory.delete();
	        }
	        for (int i = 0; files != null && i < files.length; i++) {
	            deleteRecursive(files[i]);
	        }
	        fileOrDirectory.delete();
	    }
	}
	
	/**
	 * Applies the shortcut found during unpacking. It stores the entry name in "<appid>_shortcut",
	 * which deleteApp reads back, and adds the launcher shortcut with the icon bytes.
	 */
	private void restoreShortcut()
	{
		if (hasShortcut)
		{
		    String appid = (String)((Object[])shortcutInfo)[0];
			String task = (String)((Object[])shortcutInfo)[1];
			Object icon = (Object)((Object[])shortcutInfo)[2];
			
			RecordStore.addRecord(RecordStore.openRecord(appid + "_shortcut", true), task);

			PlatformUtil2.addShortcut(appid, task, icon);
		}
	}

	//解压，返回正确值返回0，否则返回-1
	private int decompressMscp(Object mscp, Vector appIDs, boolean bFileCopy, String tempPath, boolean bShowUi)
	{
		// Reads the package as a sequence of entries. Each entry has a 2-byte name length and a
		// UTF-8 name, a 2-byte value length and a value that is read and discarded, and a 4-byte
		// data length and the data. Launcher entries keep their icon bytes, .cer entries are
		// written and imported at the end, and other named entries are written under tempPath.
		String cerfilename=null;
		String curEntryFileName=null ;
		try {
			String appid = "";
			boolean bGlobalXML = false;
			boolean bCer = false;			
			String cerPath = "";
			byte[] iconData=null;
	
			shortcutInfo = null;
			hasShortcut = false;
			// The source may be a stream, a path or a file object. The stream and file are kept in
			// fields so installMscp can close them from the cancel button.
			if (mscp instanceof InputStream) {
				mPackageStream = (InputStream)mscp;
			} else if (mscp instanceof String) {
				mMscp = FileUtil.open((String)mscp);
				mPackageStream = FileUtil.openInputStream(mMscp);
			} else {
				mMscp = mscp;
				mPackageStream = FileUtil.openInputStream(mMscp);
			}	
			
			byte[] buffer = new byte[2];
			DataInputStream in = new DataInputStream(mPackageStream);
			
			// Reading one byte first lets a clean end of stream between entries end the loop;
			// readFully then makes a stream that ends mid-entry throw.
			while(in.read(buffer, 0, 1) != -1)
			{
				try
				{
				in.readFully(buffer, 1, 1);
				// A cancel stops the read with 1 when UI is shown and with -1 otherwise.
				if (!installSuccess)
					return bShowUi ? 1 : -1;
	
				byte[] tmp = null;
				int iValueSize= 0;
				
				// Name lengths are big-endian: the bytes 0x00 0x0A give a 10-byte name such as
				// "global.xml".
				tmp = new byte[((buffer[0]&0xFF) <<8)|((buffer[1]&0xFF) << 0)];
				in.readFully(tmp); //tagName	
				String tagName = new String(tmp, "utf-8");
				byte[] sizeBuffer = new byte[2];
				in.readFully(sizeBuffer);
				iValueSize = ((sizeBuffer[0]&0xFF) << 8) | ((sizeBuffer[1]&0xFF) << 0);
				tmp = new byte[iValueSize]; 
				in.readFully(tmp); //value	
				
				tmp = new byte[4];
				in.readFully(tmp);
				tmp = new byte[StringUtils.bytesToInt(tmp)];
				in.readFully(tmp);
				byte[] entryData =  tmp;
			
				if(tagName.startsWith("%AppLaucher%"))
				{	
					iconData = entryData;
					curEntryFileName = tagName;	
				}
					
				else if(tagName.startsWith("%CERTIFICATE%"))
				{
					// Certificate entries are written only when they end in .cer and stay under
					// tempPath; the extracted file is deleted in the finally block.
					if(tagName.endsWith(".cer") && isInsideDir(tempPath, tagName))
					{
						bCer = true;
						String fileName = tempPath + tagName;
						fileName=fileName.replace('\\', '/');
						cerPath = fileName;
						writeFile(fileName, null, entryData);
						cerfilename = FileUtil.getPath(fileName);
					}	
				}
									
				else if (!StringUtils.isEmpty(tagName) && isInsideDir(tempPath, tagName))
					writeFile(tempPath + tagName, null, entryData);
				// Only the first global.xml is parsed, read back from the copy just written to
				// tempPath; its appid feeds appIDs and the shortcut.
				if (!bGlobalXML && tagName.equals("global.xml"))
				{
					bGlobalXML = true;

					Object globalFile = null;
					InputStream globalFileStream = null;
					try
					{
						globalFile = FileUtil.open(tempPath + tagName);
						globalFileStream = FileUtil.openInputStream(globalFile);
						Object globalElement = DomUtils.parse(globalFileStream);
						appid = DomUtils.getAttribute(globalElement, "appid");
						if (appIDs != null)
							appIDs.addElement(appid);
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}
					finally
					{
						StreamUtil.closeQuietly(globalFileStream);
						FileUtil.close(globalFile);
					}

				}
				buffer = new byte[2];
				}
				catch (Throwable e)
				{
					MscLogger.logException(e);
					return -1;
				}
			}
			
			// Example: "%AppLaucher%\News.png" gives "News.png" after the last backslash, then
			// "News" once the last 4 characters are removed.
			if (bFileCopy && curEntryFileName != null)
			{	
				//添加快捷方式
				int index =curEntryFileName.lastIndexOf('\\');
				String fileName = curEntryFileName.substring(index+1);
				fileName = fileName.substring(0, fileName.length()-4);
				hasShortcut = true;
				shortcutInfo = new Object[] {	                    	
				        appid,
				        fileName,
				        iconData
	                    };
	
			}
		
			// A package without global.xml fails; when one is present, a certificate found earlier
			// is imported before 0 is returned.
			if (!bGlobalXML) {		
				MscLogger.logAtLevel("MSC_LOG", "dont have global.xml", "W");
				return -1;
			} else {
				if (bCer) {
					CertificateStore.importCertificate(cerPath);
				}
				return 0;
			}
		}
		catch(InterruptedIOException e)
		{
			MscLogger.logMessage("decompressMSCP Stream closed ");
			MscLogger.logException(e);
			return  bShowUi ? 2 : -1;
		}
		catch (IOException e) {

			MscLogger.logMessage("decompressMSCP IOException exception ");
			MscLogger.logException(e);
			return  bShowUi ? 2 : -1;
		
		}
		catch (Exception e) {
			e.printStackTrace();
			MscLogger.logExceptionAtLevel("decompressMSCP excaption :", e, "E");
			return -1;
		}
		finally
		{			
			// The extracted certificate is always deleted and both package fields are closed and
			// nulled, so a later installMscp finds nothing open.
			if (cerfilename != null)
			{
				try {
					FileUtil.delete(cerfilename);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			
			if (mPackageStream != null)
			{
				try {
					mPackageStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
				mPackageStream = null;
			}
			
			if (mMscp != null) {
				try {
					FileUtil.close(mMscp);
				} catch (IOException e) {
					e.printStackTrace();
				}
				mMscp = null;
			}
		}
	}
	
	/**
	 * Both paths are made canonical so that "." and ".." are resolved, then the target must lie
	 * strictly below the base. Under base "/d/tmp", "a/b.js" passes, while "../x" and "" fail,
	 * because "" resolves to the base itself and lacks the trailing separator. An IOException
	 * counts as outside.
	 */
	private static boolean isInsideDir(String baseDir, String name)
	{
		try {
			String base = new File(baseDir).getCanonicalPath();
			String target = new File(baseDir + name.replace('\\', '/')).getCanonicalPath();
			return target.startsWith(base + File.separator);
		} catch (IOException e) {
			return false;
		}
	}
	
	/**
	 * Recreates the file at fileName and writes entryData in one call. Failures are logged and
	 * swallowed, so callers see no error; attrValue is not read.
	 */
	public static void writeFile(String fileName, String attrValue, byte[] entryData)
	{
		OutputStream out=null;
		try {
			
			Object file=FileUtil.open(fileName);
			if(FileUtil.exists(file))
			{
				FileUtil.delete(file);
				FileUtil.create(file);
			}
			else
			{
				FileUtil.create(file);
			}
			out = FileUtil.openOutputStream(file, false, 0);

			out.write(entryData);			//contents
			out.flush();
			
			FileUtil.close(file);
			
		} 
		catch (Exception e) 
		{	
			MscLogger.logExceptionAtLevel("installMSCFile", e, "E");
			e.printStackTrace();
		}
		finally
		{
			if(out!=null)
			{
				try {
					out.close();
				} 
				catch (IOException e) 
				{
					e.printStackTrace();
				}
			}
		}
	}
	
	 /**
	  * Lists config-directory folders whose global.xml appid equals the folder name. "news/"
	  * holding appid "news" is kept, while a renamed-aside folder such as "news" plus digits is
	  * skipped. Returns null when listing throws and an empty array when nothing matches.
	  */
	 public static String[] listInstalledAppIds()
	    {
	        Vector v = null;
	        String[] ids = null;
	        Object ogFile = null;
	        Object og = null;
	        InputStream is=null;
	        try
	        {
	        	String[] files = FileUtil.list(DisplayConfig.configDir);
	            v = new Vector();

	            for (int i = 0; files != null && i < files.length; i++)
	            {
	            	Object candir=FileUtil.open(DisplayConfig.configDir + files[i]);
	            	String[] entries = FileUtil.list(candir);	                
	                FileUtil.close(candir);
	                
	                if (entries != null)
	                {
	                	for (int j = 0; j < entries.length; j++)
	                	{
	                		if ("global.xml".equals(entries[j]))
	                		{	                			
	                			ogFile=FileUtil.open(DisplayConfig.configDir+ files[i] + entries[j]);
	                			is=FileUtil.openInputStream(ogFile);
	                			og=DomUtils.parse(is);
	                			
	                            is.close();
	                            FileUtil.close(ogFile);
	                            String strDir = files[i];
	                			if (strDir.endsWith("/"))
	                                strDir = strDir.substring(0, strDir.length()-1);
	                            
	                			if (og != null)
	                			{
	                				String appid = DomUtils.getAttribute(og, "appid");
	                				if (strDir.equals(appid))
	                					v.addElement(appid);
	                			}
	                			
	                			break;
	                		}
	                	}

	                }
	            }
	            ids = new String[v.size()];	            
	            v.copyInto(ids);	            
	        }
	        catch (IOException ex)
	        {
	            ex.printStackTrace();
	        }

	        return ids;
	    }
	
	 /**
	  * Writes ids into "APPLICATION_<id>", one record each. It overwrites records 1 to n when the
	  * store already has any and adds them when it is empty; loadInstalledApps finds apps by this
	  * store name.
	  */
	 public static void saveAppIds(String[] ids, String id)
	    {
	        String name = "APPLICATION_" + id;
	        Object rs = RecordStore.openRecord(name, true);
	        
	        if (RecordStore.getRecordCount(rs) > 0) {
		        for (int i = 0; i < ids.length; i++)
		        	RecordStore.setRecord(rs, i + 1, ids[i]);
	        }
	        else {
		        for (int i = 0; i < ids.length; i++)
		            RecordStore.addRecord(rs, ids[i]);
	        }
	        RecordStore.close(rs);

	    }

	 
	/**
	 * True when a bundled app must be copied again: its folder or version check fails, or its copy
	 * state is not copiedState; the state is then reset to uncopyState. While the launcher runs
	 * with a current app name, both checks are skipped, so the answer is true.
	 */
	public boolean needsInstall(String filepath) 
	{
		boolean ret = false;
		
		boolean bExist = false;
		String copystate = PlatformUtil2.getPref(filepath);
		MscLogger.log("applist",filepath+" is "+copystate);
		boolean bEqualId = false;
		
		if (!(AppLauncher.running && !StringUtils.isEmpty(AppLauncher.currentAppName)))
		{
			bExist = isUpToDate(filepath, true);
			
			 MscLogger.logMessage("AppListManager needInstall appid:"
	                + filepath + ";isExist:" + bExist);
			 
			bEqualId = StringUtils.isEqual(copystate, copiedState);
		} 
		
		if (!bExist || !bEqualId)
		{
			PlatformUtil2.putPref(filepath, uncopyState);
			ret = true;
		}
		
		return ret;
	}


	/**
	 * With a key ending in "mscp", installs the asset /apps/<key> through installMscpPackage with
	 * no UI and no overwrite, returning true whatever that install does. Otherwise copies the
	 * asset folders listed in path into configDir/<appid>/.
	 */
	private boolean copyAppResources(String key,final String appid, final String path[],Object param ){
		boolean bRet=false;
		   // 默认日志开关打开时输出日志
		   if(PlatformUtil2.defaultWriteLog)
		   {
			   MscLogger.startFileLogging();
			   MscLogger.logMessage("PlatformUtil.isDefaultWriteLog Open !!!");
	       }
		if (key!=null && key.endsWith("mscp")) {

			String oriFile = "/apps/"+key;
			
			installMscpPackage(PlatformUtil2.getResourceAsStream2(oriFile), appid == null ? key.substring(0,
			        key.indexOf('.')) : appid, false, false, false, false, false);
			bRet = true;
		}
		else
		{
			String tempDistPath = new StringBuffer().append(DisplayConfig.configDir).append(
			        appid).append('/').toString();
			MscLogger.log("applist","copy path:"+tempDistPath);
			int nPathCount=path.length;
			try
			{
                // An existing folder is first renamed to appid plus the time in ms so the copy
                // lands in a fresh folder. A background thread then deletes the renamed folder and
                // the app's js cache folder.
                if (FileUtil.exists(DisplayConfig.configDir + appid + "/"))
                {
                    final String tempappid = appid + System.currentTimeMillis();
                    FileUtil.rename(DisplayConfig.configDir + appid + "/", tempappid);
                    long startTime = System.currentTimeMillis();
                    // Entries are copied from last to first, so the shared folder at index 1 goes
                    // before the app's own folder at index 0; null entries are skipped.
                    for (int i = nPathCount - 1; i >= 0; i--) {
                        if (!StringUtils.isEmpty(path[i])) {
                            String filePath = "apps/" + path[i];
                            MscLogger.log("applist","copy path:"+filePath);
                            PlatformUtil2.copyAssets(filePath, tempDistPath);
                        }
                    }
                    MscLogger.log("applist","copy time:"+(System.currentTimeMillis()-startTime));
                    final String appname = DisplayConfig.jsCacheDir;
                    new Thread(){
                        public void run(){
                            try {
                                if (FileUtil.exists(DisplayConfig.configDir+ tempappid + "/"))
                                {
                                    FileUtil.delete(DisplayConfig.configDir+tempappid+"/");
                                    FileUtil.delete(DisplayConfig.cachePath +"data/apps/"+appid+"/"+appname+"/");
                                }
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }.start();
                }
                else
                {
                    MscLogger.logMessage("copy file to fileSystem:"+path);
                    long startTime = System.currentTimeMillis();
                    for (int i = nPathCount-1; i >=0; i--)
                    {
                        if(!StringUtils.isEmpty(path[i])){
                            String filePath = "apps/" +path[i];
                            MscLogger.log("applist","copy path:"+filePath);
                            PlatformUtil2.copyAssets(filePath, tempDistPath);
                        }
                    }
                    MscLogger.logMessage("copy time:"+(System.currentTimeMillis()-startTime));
                }
                bRet = true;

			}catch (IOException e){
				e.printStackTrace();
				
			}
			
			
		}
		return bRet;
	}
	

	/**
	 * Defers copying until "onwelcomedispose" fires. The callback starts one thread that copies
	 * each id in turn and then unregisters itself.
	 */
	private void copyAppsToSdcard(final ArrayList<String> ids) {
		final Callback cb1 = new Callback() {
			public Object call(Object param) {
				Thread thread1 = new Thread() {
					private void copyAppToSdcard(String id) {
						try {
							MscLogger.log("applist", id + " start copy app to sdcard");
							PlatformUtil2.putPref(id, copyingState);
							MscApplication app = findApp(id);
							
				            String path = app.getAppDir();
				            String[] str = new String[2];
				            str[0] = path;
				            // The shared folder is added as the second path only when sharedAppid,
				            // the value left by the last resolveAppDir call, contains this id.
				            if(!StringUtils.isEmpty(sharedAppid) && sharedAppid.contains(id)){
				                str[1] = sharedAppid;
				            }
				            
						    // Passing the id as the key means the package install branch is taken
						    // only when the id itself ends in "mscp".
						    if (copyAppResources(id, id, str,id))
						    {
							    PlatformUtil2.putPref(id, copiedState);
							    String appver = readVersion(id);
							    PlatformUtil2.putPref(id + "_appver", appver);
							    MscLogger.logMessage("AppManager asyncCopyAppResource appid:"
	                                    + id + ";jarVer:" + appver);
							    app.switchToFsMode();
						        // A thread waiting on MscVerifier.lock is woken only when
						        // lockWaiting is already set and this is the main app. The flag is
						        // set just after for the main app, so a later copy of it notifies.
						        if (MscVerifier.lockWaiting && MscMain.appId.equalsIgnoreCase(app.appId))
	                            {
	                                synchronized (MscVerifier.lock)
	                                {
	                                    MscVerifier.lock.notify();
	                                    MscLogger.logMessage("MSCVerrify verrify thread is notify!");
	                                }
	                            }
	                            if (MscMain.appId != null
	                                    && MscMain.appId.equalsIgnoreCase(app.appId))
	                            {
	                                MscVerifier.lockWaiting = true;
	                            }
						        PlatformUtil2.notifyEvent("installmscu", null);
						    }
			                
			                MscLogger.log("applist",id+" is over copy app to sdcard");
						}
						
						catch (Exception e) {
							MscLogger.logMessage("AppManager asyncCopyAppResource run() error!");
							MscLogger.logException(e);
						}
					}

					public void run() {
						for (String id : ids) {
							copyAppToSdcard(id);
						}
						
						try {
							listFilesRecursive(DisplayConfig.configDir);	
						} catch (Throwable e) {
							e.printStackTrace();
						}
					    // After all copies, the launcher's install stamp file under the root disk
					    // is deleted.
					    if (AppLauncher.running && AppLauncher.installStamp != null)
					    {
					        try
					        {
					            FileUtil.delete(PlatformInfo.rootDisk + AppLauncher.installStamp);					            
					        }
					        catch (IOException e)
					        {
					            e.printStackTrace();
					        }
					    }
						return;
					}
					
				};
				thread1.start();
				PlatformUtil2.unregisterCallback("onwelcomedispose");
				return null;
			}
		};
		PlatformUtil2.registerCallback("onwelcomedispose", cb1);
	}
	
	/**
	 * Walks dir depth first, printing each folder and file and adding each folder's path to
	 * dirList after its contents. listFiles gives null for a path that is not a readable folder;
	 * the caller catches Throwable around this call.
	 */
	static void listFilesRecursive(String dir) {
		//用File抽象对象接收指定的文件夹
		File f = new File(dir);
		//调用抽象文件方法  返回该抽象路径下的所有指定文件的绝对路径
		File[] subFiles = f.listFiles();
		//遍历过出来的每一个对象
		for (File file : subFiles) {
			//判断过滤后的元素是否是目录（文件夹）
			if (file.isDirectory()) {
				//该元素为目录，输出
				System.out.println("文件夹 " + file.getAbsolutePath());
				//调用该方法进行递归过滤
				listFilesRecursive(file.getAbsolutePath());
				dirList.add(file.getAbsolutePath());
			} else {
			     //非目录类型进行输出
				System.out.println("文件： " + file.getAbsolutePath());
			}
		}
	}
	
	
	 /**
	  * For each asset folder under "apps" that needsInstall reports as new, this queues the id for
	  * copying, saves its default url and builds a type 0 app from assets. Ids that are not new
	  * are left to loadInstalledApps, which reads them from disk.
	  */
	 public void loadBundledApps()
	    {
	        String[] apps = PlatformUtil2.listAssets("apps");
	        if (apps != null)
	        {
	        	int nCount=apps.length;
	        	final ArrayList<String> ids = new ArrayList<String>(2);
	            for (int i = 0; i < nCount; i++)
	            {
	                String id = apps[i];
	                // resolveAppDir also sets sharedAppid, which the version and url readers
	                // called next fall back to.
	                String configPath = resolveAppDir(id);
	                boolean isNew = needsInstall(id);
	                
	                if (isNew)
	                {
	                    ids.add(id);
	                    saveSysSetting(id, readDefaultUrl(id));
	                    
	                    MscApplication app = AppManager.createAppFromGlobal(id, configPath, (byte)0);
	                    if (app != null )
	                    {
	                        installedApps.add(app);
	                        appIds.add(id);
	                    }
	                }
	            }
	           
	            if(ids.size()>0)
	            	copyAppsToSdcard(ids);
	        }

	    }
	 
	 /**
	  * Parses an app's XML file: type 0 reads "apps/<res><tagName>" from assets, falling back to
	  * the shared folder, and other types read it from the config directory. Any Throwable gives
	  * null.
	  */
	 private static Object getGlobalElementData(String tagName, String res, byte appType) {
			StringBuffer actualXML = new StringBuffer();
			InputStream XMLData = null;
			Object XMLFile=null;
			Object globalElement=null;
			
			try
			{
				if (appType!= 0)
				{
					actualXML.append(DisplayConfig.configDir).append(res).append(tagName).toString();	
					XMLFile=FileUtil.open(actualXML.toString());
					XMLData=FileUtil.openInputStream(XMLFile);
					
					int len = XMLData.available();
					// When available() reports bytes, they are read in one call and parsed as
					// bytes; otherwise the stream is parsed directly.
					if (len > 0) {
						byte[] data = new byte[XMLData.available()];
						XMLData.read(data, 0, len);
						return globalElement = StringUtils.parseXmlBytes(data);
					} else {					
						globalElement = StringUtils.parseXmlStream(XMLData);
						return globalElement;
					}						
				}
				else
				{		
					actualXML.append("apps/").append(res).append(tagName);
					
					XMLData = PlatformUtil2.getResourceAsStream2(actualXML.toString());

					if (XMLData == null && !StringUtils.isEmpty(sharedAppid))
					    XMLData = PlatformUtil2.getResourceAsStream2("apps/" + sharedAppid + tagName);
				    globalElement = StringUtils.parseXmlStream(XMLData);
					return globalElement;
				}
			}
			catch(Throwable e)
			{		
				MscLogger.logMessage("AppManager getGlobalElementData msg:" +  e.getMessage());
			} finally {
				StreamUtil.closeQuietly(XMLData);
				try
				{
					FileUtil.close(XMLFile);
				}
				catch (IOException e)
				{
					e.printStackTrace();
				}
			}
			return null;
		}
	 
	 /**
	  * Builds an app only when its global.xml parses and its appid equals the requested id, so
	  * folder "news/" holding appid "news2" gives null. The APPLICATION_<id> store gets four
	  * records: "0", "0", the current time in ms and the downloading text.
	  */
	 private static MscApplication createAppFromGlobal(String appid, String path, byte appType) {	
	    	if (path == null)
	    		path = appid + "/";
	    	
	        Object globalElement = getGlobalElementData("global.xml", path, appType);
	        if (globalElement == null)
	            return null;
	        String id = DomUtils.getAttribute(globalElement, "appid");
	        if (!StringUtils.isEqual(appid, id))
	            return null;
	        MscApplication app = new MscApplication(appid, path, appType);
	        app.cachedObject = globalElement;
	        long time = System.currentTimeMillis();
	        String text = StringUtils.format(Strings.downloadingFile, new String[]{appid});
	        saveAppIds(new String[]{String.valueOf("0"),
	        		String.valueOf(0),
                    String.valueOf(time),
                    String.valueOf(text)}, appid);
	        // loadAppInfo reads global.xml only once the APPLICATION_<id> record that saveAppIds
	        // creates exists, so the app is loaded after it.
	        app.reloadApp();

	        return app;
	    }
	 
	 /**
	  * Updates only record 5 of an existing SYSSETTING_<id> store; a store with no records is left
	  * without the setting.
	  */
	 private static void saveSysSetting(String appid, String settings)
	    {
	        String key = "SYSSETTING_" + appid;
	        Object rs = RecordStore.openRecord(key, true);
	        
	        if (RecordStore.getRecordCount(rs) > 0)
	        {
	        	RecordStore.setRecord(rs, 5, settings);
	        }
	        RecordStore.close(rs);
	    }

		/**
		 * Deletes an app's settings, cookie, finish, down and verify-result stores and its log
		 * folder. An id with a slash is cut at the first slash, so "news/" becomes "news".
		 */
		public static void removeAppFiles(String appid)
		    {
			    String key = "SYSSETTING";
			    if (appid != null)
			    {
			    	if (appid.indexOf('/') >= 0)
			    		appid = appid.substring(0, appid.indexOf('/'));
			    	RecordStore.deleteRecordStore(key + '_' + appid);
			    	
			    	key = appid + '_' + "cookie";
			    	RecordStore.deleteRecordStore(key);
			    	key = appid + '_' + "finish";
			        RecordStore.deleteRecordStore(key);
			        key = appid + '_' + "down";
			        RecordStore.deleteRecordStore(key);  
			        key = "VERIFYRESULT" + '_' + appid;
			        RecordStore.deleteRecordStore(key);
			        
			        MscLogger.logMessage( "delete appid files:"+ DisplayConfig.logDir + appid +" begin!!!!");
			        try
					{
						MscLogger.logMessage("result:"+FileUtil.delete(DisplayConfig.logDir + appid + '/'));
					}
					catch (Exception e)
					{
						MscLogger.logException(e);
					}
			            MscLogger.logMessage("delete appid files:"+DisplayConfig.logDir + appid +"end!!!!");
			    }
		    }
		
		/**
		 * This method is responsible for determining whether an application needs to install or upgrade.
		 * @param appName the name of the application that to be determined.
		 * @param bUpdate True if updates existing app record on pin.
		 * @return is the folder exists and have the same version number. 
		 */
		public static boolean isUpToDate(String appName, boolean bUpdate)
		{
			// Compares the version saved at the last copy with appver in the bundled global.xml.
			// With bUpdate, a mismatch stores the asset version at once, so a repeat call with the
			// folder present returns true; needsInstall pairs this with the copy-state preference.
			String oldver = PlatformUtil2.getPref(appName + "_appver");
			String newver = readVersion(appName);
			boolean exists = false;
			
			StringBuffer urlFile = new StringBuffer();
			urlFile.append(DisplayConfig.configDir).append(appName).append('/').append("global.xml");
			MscLogger.logMessage("isExist Path:"+urlFile.toString());
			exists = FileUtil.exists((Object) urlFile.toString());
			MscLogger.log("applist",appName + " oldVer:" + oldver + ";newVer:" + newver);
			
			// The folder exists and have the same version number.
			if (!exists || !StringUtils.isEqual(oldver, newver))
			{
				if (bUpdate)
					PlatformUtil2.putPref(appName + "_appver", newver);
				return false;
			}
			return true;
		}
		
		/**
		 * This method is to read the version number of the specified application.
		 */
		private static String readVersion(String appName)
		{
			// Reads from assets, not disk: "" when the attribute is absent, null when any step
			// throws.
			String ver=null;
			InputStream is = null;
			try
			{
				String path = resolveAppDir(appName);
				is = PlatformUtil2.getResourceAsStream2("apps/" + path + "global.xml");

				if (is == null && !StringUtils.isEmpty(sharedAppid))
				{
				    is = PlatformUtil2.getResourceAsStream2("apps/" + sharedAppid + "global.xml");
				}
				ver = DomUtils.getAttribute(StringUtils.parseXmlStream(is), "appver", "");
				return ver;
			}
			catch (Exception e)
			{
				return ver;
			}
			finally
			{
				StreamUtil.closeQuietly(is);
			}
		}
		
		/**
		 * Returns the url attribute of the defaulturl child in the bundled global.xml, or null
		 * when any step throws.
		 */
		private static String readDefaultUrl(String appName)
		{
			String url=null;
			InputStream is = null;
			try
			{
				String path = resolveAppDir(appName);
				is = PlatformUtil2.getResourceAsStream2("apps/" + path + "global.xml");
	
				if (is == null && !StringUtils.isEmpty(sharedAppid))
				{
				    is = PlatformUtil2.getResourceAsStream2("apps/" + sharedAppid + "global.xml");
				}
				url = DomUtils.getChildAttribute(StringUtils.parseXmlStream(is), "defaulturl", "url");
				return url;
			}
			catch (Exception e)
			{
				return url;
			}
			finally
			{
				StreamUtil.closeQuietly(is);
			}
		}
		
		/**
		 * Deletes path on a new thread; callers do not wait, and an IOException is only printed.
		 */
		public void deleteInBackground(final String path)
	    {
			Thread uninstall = new Thread()
	        {
	            public void run()
	            {
	                try
	                {
	                    FileUtil.delete(path);
	                }
	                catch (IOException e)
	                {
	                    e.printStackTrace();
	                }
	            }
	        };
	        uninstall.start();
	    }   
		
		
		/**
		 * With success false, only deletes tempPath in the background. With success true, moves
		 * tempPath into configDir/<appid>: an appid read from tempPath's global.xml replaces the
		 * argument, and an existing folder is renamed to appid plus the time in ms and deleted in
		 * the background.
		 */
		private void dealInstallFailed(String appDir, String tempPath, String appid, boolean success)
		{
		    try {
		        if (success)
		        {
		            String newappid = readAppId(tempPath);
		            if (newappid != null && !newappid.equals("")) {
		                try {
		                    appDir = DisplayConfig.configDir + newappid + "/";
		                    appid = newappid;
		                }
		                catch (Exception e)
		                {
		                    MscLogger.logException(e);		                
		                }
		            }
		            
		            //应用已经存在但是不是在安装不打破覆盖前，处理
		            if (overwriteFlag)
		            {
		            	// The overwrite branch acts only when tempPath exists. It first stops the
		            	// current app's page watching and clears the app's file cache rows, then
		            	// renames the old folder aside and tempPath to the appid.
		            	if (FileUtil.exists(tempPath)) {
		            		if (currentApp != null && currentApp.pageHelper != null) {
                                currentApp.pageHelper.stopWatching();
                            }

		            		String temp = appid+System.currentTimeMillis();
		            		deleteCacheEntries(appid, null);
		            		FileUtil.rename(appDir, temp);
		            		MscLogger.logMessage("install mscp result:" + FileUtil.rename(tempPath, appid)+" tempPath:"+tempPath
	                                    +"  appid:"+appid);
		   	            	deleteInBackground(DisplayConfig.configDir + temp);
		            	}
		            	
		            } 
		            else {
		            	//原目录不为空
		            	if (FileUtil.exists(appDir))
		            	{
		            		// A leftover secondary temp folder of the app is deleted before the
		            		// swap.
		            		String tempDir = DisplayConfig.configDir + appid + DisplayConfig.tempDirSecondary;
		            		if (FileUtil.exists(tempDir)) {
		            			tempDir = DisplayConfig.configDir + appid + DisplayConfig.tempDirSecondary;
		            			FileUtil.delete(tempDir);
		            		}
		            		String temp2 = appid + System.currentTimeMillis();
                            FileUtil.rename(appDir, temp2);
 	                        FileUtil.rename(tempPath, appid);

 	                        deleteInBackground(DisplayConfig.configDir+temp2);
 	                       
		            	}
		            	else
		            		FileUtil.rename(tempPath, appid);
		            }		            
		            
		        }
		        else
		        	deleteInBackground(tempPath);
	    	} catch (Exception e) {
	    	    MscLogger.logExceptionAtLevel("dealInstallFailed exception", e, "E");
	            e.printStackTrace();
	        }
		}
		
		/**
		 * This method is to get the application ID by reading the global.xml under the specified path.
		 */
		private static String readAppId(String path)
		{
			Object file = null;
			Object global = null;
			InputStream is=null;
			String appid = null;
	
			try {
				file = FileUtil.open(path + "global.xml");
				is = FileUtil.openInputStream(file);
				global = DomUtils.parse(is);
				is.close();
				FileUtil.close(file);
				appid = DomUtils.getAttribute(global, "appid");
			} catch (Exception e) {
				e.printStackTrace();
			}
			return appid;
		}
	
		/**
		 * Returns a copy of appIds as an array, so later list changes do not reach it.
		 */
		public static String[] getAppIds() 
		{
			String[] ret=new String[appIds.size()];
			
			for(int i=0;i<appIds.size();i++)
			{
				ret[i]=appIds.get(i);
			}
			return ret;
		}
	 
		/**
		 * Returns the appver attribute of the file at path, or null when the file is missing or
		 * unreadable.
		 */
		private static String readAppVersion(String path)
		{	
			Object file = null;
			Object global = null;
			InputStream is=null;
			String ver = null;
			
			try {
				file = FileUtil.open(path);
				if (FileUtil.exists(file))
				{
					is = FileUtil.openInputStream(file);
					global = DomUtils.parse(is);
					is.close();
					FileUtil.close(file);
					ver = DomUtils.getAttribute(global, "appver");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return ver;
		}
	
		/**
		 * Linear search returning the first app with the id; null when none matches or
		 * initManagers has not run.
		 */
		public static MscApplication findApp(String id)
	    {
		    if (installedApps!= null)
		    {
			    Iterator iter = installedApps.iterator();
				while (iter.hasNext()) 
			    {
					MscApplication app = (MscApplication)iter.next();
				    if (StringUtils.isEqual(app.appId, id))
					    return app;				
			    }
		    }

			return null;
	    }
	    
	    /**
	     * Scans the whole list and returns reRequestEnabled of the last app with the id; false for
	     * an empty id.
	     */
	    public static boolean isAppRunning(String id)
	    {
		    boolean ret = false;
		    if (!StringUtils.isEmpty(id) && installedApps != null) 
		    {
				Iterator iter = installedApps.iterator();
			    while (iter.hasNext()) 
			    {
					MscApplication app = (MscApplication)iter.next();
				    if (StringUtils.isEqual(app.appId, id))
				    	ret = app.reRequestEnabled;
			    }

		    }
		    return ret;
	    }
	    
	    /**
	     * Cancels the named app's requests when it is installed; an unknown id does nothing.
	     */
	    public static void refreshApp(String id) 
		{		   
	    	MscApplication app = findApp(id);
	    	if (app != null)
	    		app.cancelRequests();		
	    }
	
	/**
	 * Picks an app's asset folder from its optional setup.xml. Without one the folder is "<id>/".
	 * With one, sharedAppid becomes "<id>/<share>/" and the default is "<id>/<default>/". When
	 * setup's appid equals the id, the first child whose device is absent or matches and whose
	 * resolution fits the screen supplies "<id>/<directory>/".
	 */
	public static String resolveAppDir(final String appid)
	{
		String appDir = appid + '/';

		Object global = null;
		
		InputStream is = PlatformUtil2.getResourceAsStream2("apps/"
		        + appDir + "setup.xml", true);
		global = null;
		try {
			if (is != null)	
			{
				global = DomUtils.parse(is);
			}
		}
		finally
		{
			StreamUtil.closeQuietly(is);
		}
		String ret;
		if (global != null) 
		{
			String resId = DomUtils.getAttribute(global, "appid");
			
			String defApp = DomUtils.getAttribute(global, "default");
			sharedAppid = appDir + DomUtils.getAttribute(global, "share") + "/";
			ret = appDir + defApp + '/';// default app directory is picked up as default value
			if (appid.equals(resId)) 
			{
				int count = DomUtils.getChildCount(global);

			    int width = 0, height = 0;
				
				for (int i = 0; i < count; i++)
				{			
					Object o = DomUtils.getChild(global, i);
					String s = DomUtils.getAttribute(o, "resolution");
					String device = DomUtils.getAttribute(o, "device");//如果存在device节点且与本机不符，跳过该次循环
				    if (device == null || PlatformInfo.androidModel.equals(device))
				    {					
	                    boolean strictMatching = true;
	                    // "480*800" on a 720 by 1280 screen gives width 480 and height 800, both
	                    // within the screen, so that child wins. A value with neither '|' nor '*'
	                    // keeps the previous child's width and height, which start at 0.
	                    int n = s.indexOf('|');
	                    if (n <= 0)
	                    {
	                        n = s.indexOf('*');
	                        if (n > 0)
	                        {
	                            strictMatching = false;
	                        }
	                    }
	                    if(n > 0)
	                    {
	                        width = StringUtils.parseInt(s.substring(0,n), 0);
	                        height = StringUtils.parseInt(s.substring(n+1), 0);
	                    }
	                    if ((strictMatching && (DisplayConfig.screenWidth >= width && DisplayConfig.screenHeight >= height))
	                            || (!strictMatching && DisplayConfig.screenWidth >= width && DisplayConfig.screenHeight >= height))
	                    {
	                        return appDir + DomUtils.getAttribute(o, "directory") + '/';
	                    }
				    }
				}
			}
		}
		else
		{
			ret = appDir;
		}
		return ret;
	}
	
	/**
	 * For an installed app, stores "rtl" when asked for "rtl" and "ltr" for anything else, then
	 * saves it. The setting is global, not per app.
	 */
	public void setOrientation(String appName, String orientation)
	{
		MscApplication app = findApp(appName);
		if (app != null) {
			if ("rtl".equals(orientation))
			{
				AppSettings.srcExtra = "rtl";			
			} else
			{
				AppSettings.srcExtra = "ltr";
			}
			AppSettings.saveSrcSettings(true);
		}		
	}
	
	/**
	 * Maps a property name to a field of the named app. An unknown app or property, or an empty
	 * value, gives "". "direction" reads the global setting, and "appstate" maps verifier states
	 * 0, 1 and 2, with anything else or no verifier giving "[unknown]".
	 */
	public String getAppProperty(String appName, String property)
	{
		String ret = null;
		MscApplication app = findApp(appName); 
		if (app == null)
			ret = "";
		else if ("appname".equals(property))
			ret = app.appName;
		else if ("appver".equals(property))
			ret = app.appVersion;
		else if ("customername".equals(property))
			ret = app.customerName;
		else if ("partnerid".equals(property))
			ret = app.partnerId;
		else if ("partnername".equals(property))
			ret = app.partnerName;
		else if ("direction".equals(property))
			ret = AppSettings.savedSrcExtra;
		else if ("defaulturl".equals(property))
			ret = app.defaultUrl;
		else if ("defaultapn".equals(property))
			ret = app.apnValue;
		else if ("appstate".equals(property))
		{
			ret = "[unknown]";
			if (app.verifier != null)
			{
				switch (app.verifier.state)
				{
					case 0 :
						ret = "[normal]";
						break;
					case 1 :
						ret = "[warning]";
						break;
					case 2 :
						ret = "[restrict]";
						break;
				}	
			}
		}
							
		if (StringUtils.isEmpty(ret))
			ret = "";
		return ret;
	}
	
	/**
	 * Destroys the app and removes it from appStack, which openApp must have created. It is
	 * synchronized on the class together with startApp.
	 */
	public synchronized static boolean closeApp(MscApplication app)
	{
		app.destroyApp();
		instance.appStack.remove(app);	
		return true;
	}
	
	/**
	 * Makes the app current and opens its first page. Returns false only when the id is not
	 * installed; an unset registry, an http start, a local start and a missing file all return
	 * true.
	 */
	public synchronized static boolean startApp(final String appid, final String[] param, final boolean bDisMissWin, final boolean bSame)
	{
		//process related parameters
		boolean ret = false;
		if (registry == null)
            return true;
		
		final MscApplication previous = currentApp;
		final MscApplication app = findApp(appid);
		if (app == null)
			return ret;
		
		// Before the switch, dialogs are hidden and the previous app is resumed and then
		// destroyed.
		if(previous!=null)
		{
			PlatformUtil2.prepareAppSwitch();
			MessageBox.hideAllDialogs();
			previous.onResume();
			previous.destroyApp();

		}	
		
		currentApp = app;
		// init handlers
		app.ensureAppHandle();
		String url;
		// The login url wins over the home page. An http url is opened through the core as a
		// "_blank" request and skips verification and switchToApp.
		if (!StringUtils.isEmpty(app.loginUrl))
			url = app.loginUrl;
		else
			url = app.homePage;
		if (StringUtils.isHttpUrl(url))
		{
			final HttpRequest2 req = RequestFactory.createHttpRequest(appid);
			req.setUrl(url);
			req.setUseCache(false);
			req.setWindowTarget("_blank");
			app.launchedByHref = true;
			// the requests of its pages name the app by this id (its cookies, its host)
			AppSettings.extraInfo = appid;
			instance.mICore.processHref(req);
			return true;
		}
		else
		{
			if (app.hasFile(url))
			{
				// Touch input stays locked until switchToApp unlocks it. When loadVerifyResult
				// returns 1, switchToApp runs from checkVerified's callback with bResponse false;
				// otherwise it runs now with bResponse true.
				TouchGuard.lock();
				app.initVerifier();
				AppLauncher.currentAppName = currentApp.appId;
				resetCoreState();
				loadMscappList();
			    if (app.verifier.loadVerifyResult() == 1)
			        ret = true;
			    if (ret)
			    {
			        app.checkVerified(new Callback()
                    {
                        @Override
                        public Object call(Object obj)
                        {
                            switchToApp(previous, app, param, bDisMissWin, false, bSame);
                            return null;
                        }
                    });
			    }
			    else
			    {
			        ret = switchToApp(previous, app, param, bDisMissWin, true, bSame);
			    }

			    return true;
			}
            else
            {            
    		    uiManager.showErrorDialog(Strings.appStartFailed, false, null, (byte) 4, false);
            }
			
		}
		return true;		
	}
	
	/**
	 * Username and password are added only when non-empty. Width 720, canvas 1200 and screen
	 * height 1280 give screensize "720*1200" and truescreensize "720*1280". With a ready script
	 * bridge and an https server url, the certificate properties are added as well.
	 */
	public static void fillLoginParams(HttpRequest2 req, String username, String pwd)
	{
		if(username != null && !StringUtils.isEqual("", username))
		{
			req.addParam("username", username);
		}
		if(pwd != null && !StringUtils.isEqual("", pwd))
		{
			req.addParam("password", pwd);
		}
		req.addParam("mscver", DisplayConfig.version);
		req.addParam("phonemodel", PlatformInfo.getPhoneModel());
		StringBuffer screen = new StringBuffer(String.valueOf(DisplayConfig.screenWidth));
		screen.append("*").append(DisplayConfig.getCanvasHeight());
		StringBuffer trueScreen = new StringBuffer(String.valueOf(DisplayConfig.screenWidth));
		trueScreen.append("*").append(DisplayConfig.screenHeight);
		req.addParam("screensize", screen.toString());
		req.addParam("truescreensize", trueScreen.toString());
		req.addParam("carrier", PlatformInfo.getCarrier());
		req.addParam("vt", "4");
		if (currentApp != null)
		{
			req.addParam("appver", currentApp.appVersion);
			req.addParam("appid", currentApp.appId);
			req.addParam("partnerid", currentApp.partnerId);
			if (ScriptBridge.ready && AppSettings.serverUrl != null &&
					AppSettings.serverUrl.startsWith("https"))
			{
				String subjectname = PfxCertificateReader.getCertProperty("SubjectName");
				String version = PfxCertificateReader.getCertProperty("Version");
				String validityFrom = PfxCertificateReader.getCertProperty("ValidityFrom");
				String validityTo = PfxCertificateReader.getCertProperty("ValidityTo");
				String issuerName = PfxCertificateReader.getCertProperty("IssuerName");
				String serialNumber = PfxCertificateReader.getCertProperty("SerialNumber");
				req.addParam("subject", subjectname);
				req.addParam("version", version);
				req.addParam("validfrom", validityFrom);
				req.addParam("validto", validityTo);
				req.addParam("issuer", issuerName);
				req.addParam("serialNumber", serialNumber);
			}
		} else
		{
			req.addParam("appver", "");
			req.addParam("appid", "");
			req.addParam("partnerid", "");
		}
	}
	/**
	 * Saves the global state that names the current app, points it all at app, starts and runs it,
	 * then opens its first window. On success, previous leaves appStack and app is pushed; on
	 * failure the saved values are restored and handlers cleared. Touch input is unlocked either
	 * way.
	 */
	private static boolean switchToApp(MscApplication previous, MscApplication app,
	        String[] args, boolean bDisMissWin, boolean bResponse, boolean bSame)
	{
		// The text direction comes from the app only when no direction has been saved.
		if(StringUtils.isEmpty(AppSettings.savedSrcExtra))
		{
			AppSettings.srcExtra=app.textDirection;
			AppSettings.saveSrcSettings(true);
		}
		app.loadWordBreak();
		AppSettings.loadSysSettings();
		boolean ret = true;
		
		String oldCurrentAppname = AppLauncher.currentAppName;
		String oldExtraInfo = AppSettings.extraInfo;
		String oldAppTitle = MessageBox.titleText;
		String oldMsgAppId = MessageManager.appID;
		String oldMsgAppName = MessageManager.appName;

		currentApp = app;
		AppLauncher.currentAppName = app.appId;
		AppSettings.extraInfo = app.appId;
		MessageBox.titleText = app.appName;
		MessageManager.appID = app.appId;
        PlatformUtil2.putPref("APPLICATIONID", app.appId);
		MessageManager.appName = app.appName;
		PlatformUtil2.putPref("APPLICATIONNAME", app.appName);
		MscLogger.logMessage("APS MSCCore getInApp APPLICATION_ID=" + app.appId);
		MscLogger.logMessage("APS MSCCore getInApp APPLICATIO_NAME=" + app.appName);
		
		app.startApp();
		app.runApp(args, true, bResponse);	
		
		try
	    {
			MscLogger.logMessage("startApp0 appid=" +app.appId);
            StringUtils.collectGarbage();

            runningContext = app.getProgressData();
            currentPage = FrameManager.createFrame(runningContext, app.progressUrl, (byte)-1, null);
            Screen current = UiManager.getCurrentFrame();
            // A window opens only when the app differs from previous or the current frame is not
            // the expected type: 0 for login, 1 for home. Otherwise the frame is kept and ret
            // stays true, which is also the case when neither file exists.
            if (app.hasFile(app.loginUrl)) {
            	if (!StringUtils.isEqual(previous, app) || current == null || current.windowType != 0)
            		ret = app.openWindowByIndex("_blank", bSame);
            } else if (app.hasFile(app.homePage)) {
            	if (!StringUtils.isEqual(previous, app) || current == null || current.windowType != 1)
            		ret = app.showNetRequest("_blank", bSame);
            }
            if (!ret)
            	uiManager.showErrorDialog(Strings.appStartFailed, false, null, (byte) 4, false);
			
	    }
	    catch (Exception ex)
	    {
	    	MscLogger.logMessage("startApp0"+ex.toString() );
	        ex.printStackTrace();
	    }

		// An exception above leaves ret as it stood, so a failure before any window call still
		// counts as success here.
		if (ret)
		{
			if (previous != null && instance.appStack.contains(previous) && !StringUtils.isEqual(previous, app))
			{
				previous.onPause();
				//close the old one
				instance.appStack.remove(previous);
			}

			//add new one			
			if (instance.appStack != null && !instance.appStack.contains(app))
				instance.appStack.push(app);
			
			DialogManager.refresh();
		}
		else
		{
			currentApp = previous;
			AppLauncher.currentAppName = oldCurrentAppname;
			AppSettings.extraInfo = oldExtraInfo;
			MessageBox.titleText = oldAppTitle;
			MessageManager.appID = oldMsgAppId;
			if (previous != null)
				PlatformUtil2.putPref("APPLICATIONID", previous.appId);
			MessageManager.appName = oldMsgAppName;
			if (previous != null)
				PlatformUtil2.putPref("APPLICATIONNAME", previous.appName);
			uiManager.clearHandle();
		}
		TouchGuard.unlock();
		return ret;
	}
	
	 /**
	  * Reloads source settings and loads strings for the saved address before that address is
	  * replaced with the current one; swapping these steps would load the new address.
	  */
	 public static void resetCoreState()
	    {	       
		    AppSettings.loadSrcSettings();
		    Strings.load(AppSettings.savedSrcAddress);
		    AppSettings.savedSrcAddress = AppSettings.srcAddress;	      
	    }
	 
	 public static void loadMscappList(){
		 sharedResourceList = MscMain.fontNames;
	 }
	 
	 @SuppressWarnings("unchecked")
	public void initManagers()
	    {
	        APNManager.resetApnState();
	        uiManager = (UiManager)getManagerByName("uimanager");
			
			downloadManager = (DownloadManager)getManagerByName("downloadmananger");
			uploadManager = (UploadManager)getManagerByName("uploadmanager");
			registry = new AppListScreen(this);
			installedApps = new ArrayList(2);
			appIds = new ArrayList<String>(2);
			
	        loadBundledApps();
	        loadInstalledApps();
	        
		   //前台文件缓存表
	        RecordStore.createTable("MSC_JS_FILECACHE", true, cacheKeys);
	    }
	 
	 /**
	  * Returns the current app's window stack, or rootStack when there is no app or its stack is
	  * empty.
	  */
	 public static Stack<Screen> getCurrentStack()
		{
			Stack<Screen> s = null;
			if (currentApp != null)
				s = currentApp.getWindowStack();

			if (s == null || s.size() == 0)
			    s = instance.rootStack;
			return s;
		}

		/**
		 * Searches the active stack from the top for curPage and returns the screen below it. For
		 * [A, B, C] with curPage C, it returns B; it returns null when the page is not found, is
		 * at the bottom, or there is no active stack.
		 */
		public static Screen getPreviousPage(Screen curPage)
		{
			Screen dn = null;
			Stack<Screen> stack = getActiveStack();			
			if (stack != null)
			{			
				int i;
				for (i = stack.size() - 1; i >= 0; i--)
				{
				    Screen dn2 = (Screen)stack.elementAt(i);
				    if (StringUtils.isEqual(dn2, curPage))
				    {				    	
				    	if (i > 0)
				    	{				    		
				    		dn = (Screen)stack.elementAt(i - 1);
				    	}
				    		
				    	break;
				    }
				}
			}
			return dn;
		}

		/**
		 * Returns the stack that back navigation uses: the top app's stack, or, when that holds
		 * one page, the stack below (the previous app's, or root with one app). With no apps, root
		 * is returned once it holds two screens, or one after openHome. appStack must exist.
		 */
		public static Stack<Screen> getActiveStack()
		{
			Stack<Screen> stack = null;
			int appCount = instance.appStack.size();
			if (appCount > 0)
			{
				stack = ((MscApplication)instance.appStack.peek()).getWindowStack();
				if (stack.size() == 1) 
				{
					if (appCount == 1)
						stack = instance.rootStack;
					else 
						stack = ((MscApplication)instance.appStack.elementAt(appCount - 1 - 1)).getWindowStack();
				}			
			} 
			else
			{
				int rootCount = instance.rootStack.size();
				if (rootCount >=1)
				{
					if (rootCount == 1)
					{
						if (instance.startedFlag)
							stack = instance.rootStack;
					}
					else
						stack = instance.rootStack;
				}
			}
			return stack;
		}

		
		
		
		/***********************applist******************************/
		public void openApp(String id, String[] params)
	    {
	        appStack = new Stack();
	        if (!appIds.contains(id))
	        	openHome();
	        else
	        {
	        	startApp(id, params, true, false);
	        }       
	    }
		/**
		 * Resumes page watching on each stacked app, pauses it, then drops the stack and the
		 * current app. closeApp and getActiveStack need openApp to run again after this.
		 */
		public void closeAllApps()
	    {
	        if (appStack != null)
	        {	          
	        	for (final MscApplication app : appStack)
	            {
	        		if (app.pageHelper != null) {
                        app.pageHelper.startWatching();
                    }
	                app.onPause();
	            }
	        	
	        	appStack.clear();
	            appStack = null;
	        }
	        currentApp= null;
	    }
		/**
		 * Returns the current app's verifyState; a current app is required.
		 */
		public static int getPageCount()
	    {   
	          return currentApp.verifyState();
	    }
		/**
		 * Returns the current app's isVerified; a current app is required.
		 */
		public static boolean isBusy()
	    { 
	        return currentApp.isVerified();	       
	    }
		/**
		 * False with no current app, otherwise the app's isNativeStyle.
		 */
		public static boolean isRunning()
	    {
	        if(currentApp == null)
	    		return false;
	    	else
	    		return currentApp .isNativeStyle();
	    }
		
		/**
		 * Returns the app list screen's form; registry must have been built.
		 */
		public static Screen getCurrentPage(){
			AppManager manager;
			manager= AppManager.getInstance();	
			Screen  dn=registry.form;		
			return dn;
		}
		public void openHome()
	    {
	    	// The flag lets getActiveStack accept a root stack with a single screen; the list then
	    	// becomes the root frame with target "_self".
	    	startedFlag = true;
	        Screen dn = registry.showAppList(false);
	        UiManager.switchFrame(null, UiManager.getCurrentFrame(), rootStack, dn, "_self");
	    }
	 	/************************applist*****************************************/
		
	 	public static void deleteCacheEntries(String appid, String path)
		{
			StringBuffer condition = new StringBuffer();
			String[] params = null;
			if (path != null)
			{			
				condition.append(appIDKey).append("=? and ").append(filePathKey).append("=?");
				params = new String[]{appid, path};
			} else 
			{
				condition.append(appIDKey).append("=? ");
				params = new String[]{appid};
			}
			
			RecordStore.deleteRecords("MSC_JS_FILECACHE", condition.toString(), params);
			
		}
	 	
	 	/**
	 	 * True when any screen in rootStack has windowType 2; the whole stack is scanned.
	 	 */
	 	public boolean hasWebWindow()
	 	{
	 		boolean found = false;
	 		for (Screen dn : rootStack)
	 		{
	 			found = dn.windowType == 2 ? true : found;
	 		}
	 		return found;
	 	}
	 	
		/**
		 * Pops the top of the current stack, disposes every remaining screen there whose
		 * windowType is not 2, then hands both stacks and the last type 2 root screen to
		 * switchFrameOrQuit. The stack must not be empty, since Stack.pop throws
		 * EmptyStackException.
		 */
		public void popPage()
		{
			Stack<Screen> dnarr = getCurrentStack();
			Screen dn = (Screen)dnarr.pop();
			
			// dispose the pages that are not of web type
			for (int i = 0; i < dnarr.size(); i++) 
			{
				Screen dn2 = (Screen)dnarr.get(i);
				if (dn2.windowType != 2) 
				    dn2.dispose();
			}
			
			// fetch the last page of web type in the root stack
			Screen homepg = null;
			Stack<Screen> stack = instance.rootStack;
			for (Iterator iter = stack.iterator(); iter.hasNext();) 
			{
				Screen scn = (Screen)iter.next();
			    if (scn.windowType == 2) 
			    {
			    	homepg = scn;
			    }
			}	
			
			UiManager.switchFrameOrQuit(dnarr, dn, stack, homepg, true);
		}
}
