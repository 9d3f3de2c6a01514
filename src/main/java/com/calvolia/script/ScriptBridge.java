package com.calvolia.script;

import com.calvolia.adapter.MscLogger;
import com.calvolia.adapter.PlatformUtil2;
import com.calvolia.adapter.db.FileUtil;
import com.calvolia.adapter.db.RecordStore;
import com.calvolia.app.AppManager;
import com.calvolia.app.MscApplication;
import com.calvolia.config.AppLauncher;
import com.calvolia.config.CommandHandler;
import com.calvolia.config2.DisplayConfig;
import com.calvolia.lcdui.Screen;
import com.calvolia.net2.Core;
import com.calvolia.request.HttpRequest2;
import com.calvolia.settings.AppSettings;
import com.calvolia.util.StreamUtil;
import com.calvolia.util.StringUtils;
import com.google.a.a.a_2;
import com.google.a.b.g;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class ScriptBridge {

	static CommandHandler engine;
	public static Core processor;
	
	/**
	 * Both fields hold the same object. createHandle uses engine, and the script objects that send
	 * commands use processor.
	 */
	public static void setEngine(CommandHandler engine) {
		ScriptBridge.engine = engine;
		processor = engine;
	}

	/**
	 * Window state is reset before the window is disposed, and connectivity is cleared afterwards.
	 * A non-null window must be a Window2.
	 */
	public static void disposeWindow(Object window) {
		PlatformUtil2.resetWindowState(null);
		if(window != null){
			((Window2)window).dispose();
		}
		PlatformUtil2.clearConnectivity();
	}
	
	/**
	 * The loading flags are reset for any scope. Only an Application scope also has its retry
	 * state reset and is disposed.
	 */
	public static void resetScript(Object scope){
		pending = null;
		loading = false;
		ready = false;
		if(scope != null && scope instanceof Application){		
			Application app = (Application)scope;
			app.resetPfxRetry();
			app.dispose();
		}
	}
	
	public static Object createBinding(Object scope, String fileName){
		return new Application(scope, fileName);
	}

	public static Object createOptions(boolean ignoreHttps,
			boolean cacheKey, boolean followRedirect, boolean reuseReq) {
		RequestOptions options = new RequestOptions(ignoreHttps,
				cacheKey, followRedirect, reuseReq);
		return options;
	}
	
	public static Object createWindow(Object prop, Object vs,
			Object os) {
		return new Window2((g) prop, vs, os);
	}
	
	/**
	 * Delivers a server message to a script scope
	 * @param body script to run
	 * @param data context data
	 */
	public static void dispatchServerMsg(String body, Object data) {
		// data must be a g. The ServerMessage is built even when the branch below does not use it.
		ServerMessage obj = new ServerMessage((g)data);
		MscLogger.logAtLevel("servermsg", body, "I");
		// For this application id, the body runs in the current window's scope instead of the new
		// ServerMessage scope.
		if(AppManager.currentApp != null && "HYUBP4HMB".equals(AppManager.currentApp.appId)){
			runLater(body, AppManager.currentApp.currentWindow().scriptHandle);
		} else {
			runLater(body, obj);
		}		
	}

	public static Object invoke(Object element, Object resetTimer, int windowId, Object commandFrame) {
		// Both branches dispatch synchronously on the calling thread.
		if(PlatformUtil2.isMainThread()) {
			return StorageTools.dispatchCommand(element, resetTimer, windowId, commandFrame);
		} else {
			return StorageTools.dispatchCommand(element, resetTimer, windowId, commandFrame);
		}
	}
	
	public static void invokeAsync(final Object element, final Object resetTimer, final int windowId, final Object commandFrame, boolean async) {
		// When async is false, nothing is dispatched.
		if(async) {
			new Thread(){
				public void run(){
					StorageTools.dispatchCommand(element, resetTimer, windowId, commandFrame);
				}
			}.start();
		}
	}
	
	/**
	 * Invokes a specified function with specified parameters and returns it's value
	 * @param scope
	 * @param fn
	 * @param params
	 * @return
	 */
	public static Object invokeSimple(Object scope, Object fn, Object params){
		Object r = StorageTools.callFunction(scope, fn, params);
		return r;
	}

	/** Pending script state; cleared when the script state is reset. */
	private static Object pending = null;

	
	/** Indicates if java script application is loading */
	public static boolean loading = false;
	/** Indicates if java script application is loaded & ready */
	public static boolean ready = false;
	/**
	 * Executes a piece of code within the window specified
	 * 
	 * @param expression code
	 * @param scope window
	 */
	public static void runLater(final String expression, final Object scope) {
		// A null scope, or null or whitespace-only code, is dropped without scheduling any work.
		if (scope != null && expression != null && !expression.trim().equals("")) {
			StringUtils.runAsync(new Runnable() {
				public void run() {
					try {
						// Memory is collected before running and again on failure.
						// executeScript collects once more when it finishes.
						StringUtils.collectGarbage();
						executeScript(expression, scope);
					} catch (Throwable t) {
						StringUtils.collectGarbage();
						t.printStackTrace();
					}
				}
			});
		}

	}
	
	/**
	 * Only loads a piece of script and caches it.
	 * @param fileUrl
	 * @param expression
	 * @param scope
	 */
	public static void cacheScript(String fileUrl, String expression,
			Object scope) {
		
		// Without a scope or a non-blank url, nothing is cached.
		if (scope == null || fileUrl == null || fileUrl.trim().equals("")) {
			return;
		}
		boolean clearScript = false;
		String script = expression;
		// without a given script the file is read from the application
		if(script == null){
			script = readScriptText(fileUrl);
		} else if(clearScript || script == null){
			script = null;
		}
		if(script != null && !script.trim().equals("")){
		    try{
		        // The cache file name flattens the url. For example, "js/app.js" becomes
		        // "js_app_js" under the current application's cache directory.
		        String cachePath = DisplayConfig.logDir + AppLauncher.currentAppName + "/"+ DisplayConfig.jsCacheDir;
		        String secPath = fileUrl.replace("/","_").replace(".","_").replace(":", "_");
			    String exePath = cachePath + secPath;
					if(!FileUtil.exists(cachePath)) {
						FileUtil.prepareFile((Object) cachePath);
					}
                // The script is written to the cache file first. The in-memory map and the record
                // store are updated only if this call does not throw.
                JsGlobalScope.loadScript(exePath, script, (g) scope);
			    MscApplication.getJsFileCache().put(fileUrl, secPath);
			    // This persists the same url-to-file-name mapping together with the application
			    // name.
			    RecordStore.insertRecord("MSC_JS_FILECACHE", AppManager.cacheKeys, new String[]{AppLauncher.currentAppName,fileUrl, secPath});
		    } catch (a_2 e) {
		    	e.printStackTrace();
		    } catch (IOException e) {
                e.printStackTrace();
            }

		}

	}
	
	/**
	 * Urls starting with jsdata are read from the data directory, with ':' turned into '/'. Other
	 * urls are relative to the current application's path. Returns null when no stream opens or
	 * reading fails.
	 */
	public static String readScriptText(String fileUrl) {
	    String scriptStr = null;
	    InputStream is = null;
		try {
			if (!StringUtils.startsWith(fileUrl, "jsdata")) {
				String appPath = AppManager.currentApp.getAppPath();
				appPath += fileUrl;
				is = AppManager.currentApp
						.openFileStream(appPath);
			} else {
				fileUrl = fileUrl.replace(':', '/');
				
				String jsdataPath = DisplayConfig.logDir +AppSettings.extraInfo+"/" +fileUrl;

				is = FileUtil.openInputStream(FileUtil.open(jsdataPath));
				System.out.println("jsdata--->>> " + (is == null) + "  " + jsdataPath);
			}
			if(is != null) {
				ByteArrayOutputStream os = new ByteArrayOutputStream();
				byte[] buf = new byte[10240];
				int bytes = 0;
				// The loop stops at end of stream (-1) and also on a 0 return.
				while ((bytes = is.read(buf)) > 0) {
					os.write(buf, 0, bytes);
				}
				byte[] dd = os.toByteArray();
				os.close();
				byte[] nxtdata = null;
				// skip a UTF-8 byte order mark
				if(dd != null && dd.length >=3 && (dd[0] == (byte)0xef)
						&& dd[1] == (byte)0xbb
						&&dd[2] == (byte)0xbf){
					nxtdata = new byte[dd.length-3];
					System.arraycopy(dd, 3, nxtdata, 0, nxtdata.length);					
				}
				if(nxtdata == null){
					nxtdata = dd;
				}
				scriptStr = new String(nxtdata,"utf-8").trim();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			StreamUtil.closeQuietly(is);
		}
		return scriptStr;
	 }
	
	/**
	 * Load cached scripts
	 * 
	 * @param fileList list of js files
	 * @param scope context
	 */
	public static Object loadCached(ArrayList<String> fileList, Object scope) {
		// Always returns null, whether or not any file was loaded.
		if (scope == null || fileList == null || fileList.size() <= 0) {
			return null;
		}
		
		for (int i = 0; i < fileList.size(); i++) {
			String curr = (String) fileList.get(i);
			if(curr == null || curr.trim().equals("")){
				continue;
			}
			// Urls missing from the cache map are skipped silently. A failing file is logged and
			// the loop moves on to the next one.
			if (MscApplication.getJsFileCache().containsKey(curr)) {
				try {
					String cachePath = DisplayConfig.logDir + AppLauncher.currentAppName + "/"+ DisplayConfig.jsCacheDir;
					JsGlobalScope.evalScript(cachePath + (String) MscApplication.getJsFileCache().get(curr), (g) scope);
				} catch (IOException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}				
			} 
		}
		// The refresh runs once after all files, not once per file.
		StorageTools.refreshIfNeeded(scope);
		StringUtils.collectGarbage();
		
		return null;
	}
		
	public static Object executeScript(String expression, Object scope) {
		if (scope == null || expression == null || expression.trim().equals("")) {
			return null;
		}
		Object r = null;
		// Window details are logged only for a Window2 scope, whose windowInstance must then be a
		// Screen.
		if(scope instanceof Window2) {
            MscLogger.log("dhs", "*************start****************\nEnvirment window'id :"+((Window2)scope).windowId);
            MscLogger.log("dhs", "window xmlPath:"+((Screen)((Window2)scope).windowInstance).path);
		}
        // At most the first 20 characters of the code are logged.
        MscLogger.log("dhs", "js code:"+expression.substring(0,expression.length()>20?20:expression.length())+"\n-------execute js start..");
		long startTime = System.currentTimeMillis();
		try {
			// Every throwable is caught, so the refresh and collectGarbage below always run. On failure
			// r stays null.
			r = JsGlobalScope.runScript(StorageTools.stripScriptPrefix(expression), (g) scope);
		} catch (IOException e) {				
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		} catch (Throwable e) {
			e.printStackTrace();
		    MscLogger.log("dhs","execute js Throwable"+e.getMessage());
		}
	    MscLogger.log("dhs", "-------execute js over..");
		
		long endTime = System.currentTimeMillis();
		
	    MscLogger.log("dhs", "jsexce use time :"+(endTime - startTime));
		StorageTools.refreshIfNeeded(scope);
	    MscLogger.log("dhs", "repaint use time :"+(System.currentTimeMillis() - endTime )+"\n*************************************");
		
		StringUtils.collectGarbage();
		return r;
	}
	
	/**
	 * Dispatches an event to a specified window
	 * 
	 * @param scr
	 *            application window
	 * @param evtName
	 *            event name
	 */
	public static void dispatchEvent(Object scr, String evtName) {
		StorageTools.setWindowId(scr, evtName);
	}
	
	/**
	 * Sets the input parameters of global scope.
	 * @param scope
	 * @param params
	 */
	public static void setParams(Object scope, String[] params){
		if(params != null){
			// A non-null params array requires an Application scope.
			StorageTools.setArray((Application) scope,params);
		}
	}
	
	public static Object createListener(Object task, HttpRequest2 httpReq) {
		UploadTaskObject listener = new UploadTaskObject();
		listener.parseFormData(task);
		listener.task = httpReq;
		return listener;

	}

	/**
	 * Bridge to JavaScript for creating a DownloadTask instance
	 * 
	 * @return a new Java object DownloadTask
	 */
	public static Object createRecord() {
		DownloadTask record = new DownloadTask();
		
		return record;
	}

	/**
	 * Bridge to JavaScript for setting field values of DownloadTask
	 * 
	 * @param record
	 *            Java object DownloadTask
	 * @param value
	 *            string-type array
	 * @param isComplete
	 *            flag indicating the download being complete(true) or not(false)
	 * @throws NumberFormatException
	 */
	public static void fillRecord(Object record, String[] value, boolean isComplete) {
		if (record instanceof DownloadTask && value != null) {

			// A non-empty array needs at least five entries: url, file size, downloaded size, path
			// and type. Fewer throw ArrayIndexOutOfBoundsException, and non-numeric sizes throw
			// NumberFormatException.
			if (value.length > 0) {
				DownloadTask downloadObject = (DownloadTask) record;
				downloadObject.setUrl(value[0]);
				downloadObject.setFileSize(Long.parseLong(value[1]));
				downloadObject.setDownloadedSize(Long.parseLong(value[2]));
				downloadObject.setFilePath(value[3]);
				downloadObject.setFileType(value[4]);
				// Completion is only ever set here; false leaves the stored flag unchanged.
				if(isComplete){
					downloadObject.setComplete(isComplete);
				}
			}
		}
	}

	/**
	 * Bridge to JavaScript for getting field value
	 * 
	 * @param record
	 *            Java object DownloadTask
	 * @return URL of the task
	 */
	public static String getRecordValue(Object record) {
		if (record instanceof DownloadTask) {
			DownloadTask downloadObject = (DownloadTask) record;
			return downloadObject.getUrl();
		}
		return null;
	}

	/**
	 * Bridge to JavaScript for getting field value - completion flag
	 * 
	 * @param record
	 *            Java object DownloadTask
	 * @return boolean indicating whether the task is complete
	 */
	public static boolean isRecordActive(Object record) {
		// Returns the completion flag, and false for anything that is not a DownloadTask.
		if (record instanceof DownloadTask) {
			DownloadTask downloadObject = (DownloadTask) record;
			return downloadObject.isComplete();
		}
		return false;
	}

	/**
	 * Bridge to JavaScript for setting field value - task state
	 * 
	 * @param record
	 *            Java object DownloadTask
	 * @param index
	 *            the new value
	 */
	public static void setRecordIndex(Object record, int index) {
		if (record instanceof DownloadTask) {
			DownloadTask downloadObject = (DownloadTask) record;
			downloadObject.setState(index);
		}
	}

	/**
	 * Bridge to JavaScript for setting field value - downloaded size
	 * 
	 * @param record
	 *            Java object DownloadTask
	 * @param newValue
	 *            a new value to be set
	 */
	public static void setRecordTime(Object record, long newValue) {
		if (record instanceof DownloadTask) {
			DownloadTask downloadObject = (DownloadTask) record;
			// This sets the downloaded size.
			downloadObject.setDownloadedSize(newValue);
		}
	}

	/**
	 * Bridge to JavaScript for getting field value - does the window have an
	 * unload event defined
	 * 
	 * @param window
	 *            - the window
	 * @return has unload handler
	 */
	public static boolean hasUnloadHandler(Object window) {
		// A non-null window must be a Window2.
		return window != null && ((Window2) window).onUnload != null;
	}
	
	/**
	 * create a new MapElement
	 * @param prop
	 * @param object
	 * @param outfile
	 * @return
	 */
	public static Object createTask(Object prop, Object object, Object outfile){
		return new MapElement((g) prop, object, outfile);
	}
	/**
	 * Dispatches a handle request to the engine
	 * @param handle_type
	 * @param handle_id
	 * @param args
	 * @param task
	 * @return
	 */
	public static Object createHandle(int handle_type, int handle_id,
			Object args, Object task) {
		// engine must have been set through setEngine first.
		Object ret = engine.dispatch(handle_type, handle_id, args, task);
		return ret;
	}
}
