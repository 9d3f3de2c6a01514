/*
 * Runs a script-driven software update: a script calls update to fetch an XML check response,
 * download to stream the announced or given URL into a file under AppSettings.downloadPath, and
 * install to hand that file to a command chosen by its extension. The HTTP request calls back into
 * this object for headers, data and end (ReceiveHandler), network errors (NetStateListener) and
 * install results (Callback). Each step moves the shared numeric state field and reports it
 * through notifyState. The downloading flag decides whether received bytes go to the in-memory
 * buffer for the check response or to the output file. Install only proceeds in state 22, which is
 * set only after a download finishes; cancel sets state 99, which later callbacks check so they
 * stop work.
 */
package com.calvolia.script;

import com.calvolia.adapter.MscLogger;
import com.calvolia.adapter.db.FileUtil;
import com.calvolia.settings.AppSettings;
import com.calvolia.net2.Callback;
import com.calvolia.net2.NetStateListener;
import com.calvolia.net2.ReceiveHandler;
import com.calvolia.lcdui.ClickListener;
import com.calvolia.lcdui.Component;
import com.calvolia.lcdui.MessageBox;
import com.calvolia.lcdui.TextElement;
import com.calvolia.lcdui.UiManager;
import com.calvolia.request.HttpRequest2;
import com.calvolia.request.RequestFactory;
import com.calvolia.config2.Strings;
import com.calvolia.util.DomUtils;
import com.calvolia.util.StringUtils;
import com.calvolia.util.UrlDecoder;
import com.google.a.b.b_2;
import com.google.a.b.f;
import com.google.a.b.g;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class SUSManager extends g implements Callback, ReceiveHandler, NetStateListener{
	
	/**
	 * Maps script member names to the selectors evalNative switches on; the third value is -1 for
	 * members answered by writing a field back and 0 to 2 for members that start work.
	 */
	public static final g PROTOTYPE = new g(g.OBJECT_PROTOTYPE)
		.addNative("onstatechange", 260001, -1)
		.addNative("update", 260005, 1)
		.addNative("download", 260006, 1)
		.addNative("checkType", 260007, 0)
		.addNative("install", 260008, 2)
		.addNative("cancel", 260009, 2)
		.addNative("state", 260003, -1)
		.addNative("errorCode", 260010, -1)
		.addNative("errorMessage", 260011, -1)
		.addNative("download_currentSize", 260013, -1)
		.addNative("download_totalSize", 260012, -1)
		;	
	/**
	 * 是否正在下载
	 */
	private boolean downloading = false;
	/**
	* 是否显示软件下载进度
	*/
	private static boolean showProgress = false;
	
    /**
     * Scope object obtained by selector 260000; it is passed to ScriptBridge.invoke on each state
     * change and used twice as an argument in fireCallback, so it is null until 260000 runs.
     */
    private Object sourceHandle = null;
	private f callback = null;
	
	/**
	 * Progress code read by scripts: 10 check sent, 11 update available, 12 none needed, 19 check
	 * failed, 21 receiving, 22 file complete, 23 download failed, 30 installing, 99 cancelled;
	 * call can also store any code the installer reports.
	 */
	private int state = 0;
	private int errorCode = -1;
	/**
	 * Byte counts for the current transfer; -1 means the total is unknown, and processReceiveOver
	 * resets both after each transfer.
	 */
	private long totalSize = -1;
	private int currentSize = 0;
	private String errorMessage = "";
	
	private HttpRequest2 request = null;
	
	private Object fileHandle=null;
	private String fileName=null;
	private String fileType=null;
	private String updateUrl=null;
	private String filePath=null;
	
	/**
	 * Holds the check response body while downloading is false; it is created at header time and
	 * dropped once parsed.
	 */
	ByteArrayOutputStream buffer = null;
	
	MessageBox progressDialog = null;
	
	/**
	 * Stream into fileHandle opened by prepareFile; while it is null, incoming download data is
	 * discarded.
	 */
	OutputStream output = null;
	
	public SUSManager(){
		super(PROTOTYPE);
	}
	
	@Override
	public void evalNative(int selector, b_2 args, int arg0, int arg1){
		switch(selector){
			case 260000 : {
				// Selector 260000 is not in PROTOTYPE's table; it fetches the scope object used
				// for state notifications.
				sourceHandle = ScriptBridge.processor.processSrc((byte) 42, null, null, this, null);
				break;
			}
			case 260001 : {
				args.a(arg0, callback);
				break;
			}
			case 260002: {
				callback = (f) args.e(arg0);
				break;
			}
			case 260003: {
				args.a(arg0, state);
				break;
			}
			case 260005: {
				// The check request leaves downloading untouched; its response is buffered and
				// parsed by processReceiveOver only while that flag is false.
				state = 10;
			    String checkUrl = (String) args.f(arg0+2);
			    request = RequestFactory.createHttpRequest(AppSettings.extraInfo);
				request.setAllowCookies(false);
				request.setUrl(checkUrl);
				request.setListener((ReceiveHandler)this);
				request.setParent((Callback)this);
				request.setResponseHandler((NetStateListener)this);
				request.compressed = true;
				ScriptBridge.processor.processHref(request);
				notifyState();
				break;
			}
			case 260006: {
				String url = null;
			    // A URL argument turns on downloading and is used; with none, a download starts
			    // only if a check already set downloading and stored updateUrl. Example: after
			    // state 11 with an updateURL, download() uses that URL, while download("x") uses
			    // "x".
			    if(!args.i(arg0+2)){
			    	Object oby = args.f(arg0+2);
			    	url = (String) oby;
			    }

				if(url!=null)
					downloading = true;
				if((downloading && updateUrl!=null && !updateUrl.equals("")) || (url!=null && !url.equals(""))){
					String currentUrl = url==null?updateUrl:url;
					request = null;
					request = RequestFactory.createHttpRequest(AppSettings.extraInfo);
					request.setAllowCookies(false);
					request.setUrl(currentUrl);
					request.setListener((ReceiveHandler)this);
					request.setParent((Callback)this);
					request.setResponseHandler((NetStateListener)this);
					request.compressed = true;
					ScriptBridge.processor.processHref(request);
				}
				break;
			}
			case 260007: {
				// The file type is reported only in state 22, after the download has completed;
				// any other state gives null.
				if(state == 22){
					args.a(arg0, fileType);
				}else{
					args.a(arg0, null);
				}
				break;
			}
			case 260008: {
				// Installation runs on a new thread so the script call returns at once; state 30
				// tells cancel to send command 64 with the file path instead of aborting the
				// request.
				if(state == 22){
					state = 30;
					new Thread(){
						@Override
						public void run(){
							// The lower-cased extension picks the installer: mscp goes to the UI
							// command handler; apk, cer, p12 and pfx go to command 63 along with
							// this object, whose call method receives the result. cer, p12 and pfx
							// also pass a password, which is null when that argument is absent,
							// and p12/pfx pass two more arguments.
							if("mscp".equals(fileType.toLowerCase())){
								UiManager.getInstance().commandHandler.processCmd(null, (byte) 20,new String[]{AppSettings.downloadPath+fileName,"true"});
							}else if("apk".equals(fileType.toLowerCase())){
								ScriptBridge.processor.processCmd(null, (byte) 63, new Object[]{SUSManager.this, AppSettings.downloadPath+fileName});
							}else if("cer".equals(fileType.toLowerCase())){
								String password = args.i(arg0+2) ? null : (String)args.f(arg0+2);
								ScriptBridge.processor.processCmd(null, (byte) 63, new Object[]{SUSManager.this, AppSettings.downloadPath+fileName, password});
							}else if("p12".equals(fileType.toLowerCase()) || "pfx".equals(fileType.toLowerCase())){
								String password = args.i(arg0+2)?null:(String)args.f(arg0+2);
								String productID=(String)args.f(arg0+3);
								String alias=(String)args.f(arg0+4);
								ScriptBridge.processor.processCmd(null, (byte) 63, new Object[]{SUSManager.this, AppSettings.downloadPath+fileName, password, productID, alias});
							}
							MscLogger.logMessage("susManager install end:"+fileType);
						}
					
					}.start();
				}else{
					// Install asked for before a completed download: call("0") sets state 0 and
					// notifies the script.
					call("0");
				}
				break;
			}
			case 260009: {
				// The current request is handed to command 11 and dropped during checking (1 to
				// 19) or downloading (20 to 23); during install (30) command 64 gets the file
				// path. Every path ends in state 99, with cleanup closing and deleting the partial
				// file.
				if(state > 0 && state<=19){
					ScriptBridge.processor.processCmd(null, (byte) 11, request);
					request = null;
				}
				else if(state >= 20 && state<=23){
					ScriptBridge.processor.processCmd(null, (byte) 11, request);
					request = null;
				}else if(state ==30){
					ScriptBridge.processor.processCmd(null, (byte) 64, filePath);
				}
				state = 99;
				cleanup();
				notifyState();
				break;
			}
			case 260010: {
				args.a(arg0, errorCode);
				break;
			}
			case 260011: {
				args.a(arg0, errorMessage);
				break;
			}
			case 260012: {
				args.a(arg0, totalSize);
				break;
			}
			case 260013: {
				// currentSize is an int and is returned as a double, while totalSize is passed as
				// a long.
				args.a(arg0, (double) currentSize);
				break;
			}
			default:
				super.evalNative(selector, args, arg0, arg1);
		}		
	}
	/**
	 * Calls the script function stored by selector 260002 with the scope object twice and the
	 * function itself as arguments 0 to 2; nothing happens if no function was set.
	 */
	public void fireCallback(){
		if(callback != null){
			b_2 args = new b_2();
			args.a(0, sourceHandle);
			args.a(1, sourceHandle);
			args.a(2, callback);
			callback.a(args, 1, 0);
		}
	}
	
	@Override
	public void netState(byte code, HttpRequest2 request){
		// Only request modes 1, 2, 10 and 11 count as failures. During a download this gives state
		// 23 and closes and deletes the file; otherwise it gives state 19.
		byte stateCode = request.getMode();
		if(stateCode == 2 || stateCode == 1 || stateCode == 10 || stateCode == 11){
			if(downloading){
				//出现异常将下载状态置为失败状态
				state = 23;
				errorMessage=Strings.downloadErrorText;
				try {
					if(output!=null)
					    output.close();
					FileUtil.delete(fileHandle);
				} catch (IOException e) {
					e.printStackTrace();
				}
				notifyState();
				MscLogger.logMessage("download error");
			}else{
				//出现异常将检查状态置为失败状态
				state = 19;
				MscLogger.logMessage("update fail or conn server error");
				notifyState();
			}
		}
	}
	
	@Override
	public void processReceiveCmd(String[] keys, String[] vals, int count, int stringCount, HttpRequest2 request) {
		//是由异常造成的数据输出，则不继续工作
		if(state == 99){
			dismissProgress();
		}else{
			if(downloading){
				state = 21;
				this.totalSize = request.bytesSent;
					
				if(keys!=null&&vals!=null){
					// Header parsing fills request.contentType; without it no file name can be
					// derived, so the download fails with state 23.
					StringUtils.parseHeaders(request,keys,vals);
					if(request.contentType==null){				
						state = 23;
						notifyState();
						return;
					}	
					parseSource(request.contentType, request.completed);
					// A new file is created only when nothing has been received yet, which
					// truncates any earlier file of the same name.
					if(request.bytesReceived==0){
						//每次根据contentType来创建新的文件
						prepareFile();
					}
				}
				if(currentSize != request.bytesReceived){
					currentSize = (int) request.bytesReceived;
				}
				notifyState();
			}else{
				// For a check, each header callback starts a fresh buffer and discards any earlier
				// body.
				buffer = new ByteArrayOutputStream();
			}
		}
	}
	
	@Override
	public void processReceiveData(byte[] buf, int size) {
		//是由异常造成的数据输出，则不继续工作
		if(state == 23 ||state == 99){
			dismissProgress();
		}else{
			//输出当前的进度
			if(downloading){
				// Adds the chunk size but defers to request.bytesReceived if they differ: 4096 +
				// 1024 gives 5120, yet a request count of 5000 gives 5000.
				currentSize = currentSize + size;
				if(request.bytesReceived != currentSize){
					currentSize = (int) request.bytesReceived;
				}
				//如果文件不存在就不继续发送数据
				try {
					// Returning here skips notifyState, so the dropped chunk changes nothing the
					// script sees.
					if(output==null)
						return;
					output.write(buf, 0, size);
					output.flush();
					if (showProgress)
						updateProgress();
				} catch (IOException e) {
					e.printStackTrace();
					state = 23;
					errorMessage=Strings.downloadErrorText;
					cleanup();
				}
				notifyState();
			}else{
				if(buffer!=null){
					buffer.write(buf, 0, size);
				}
			}
		}
	}
	
	@Override
	public void processReceiveOver(Object msg) {
	    //是由异常造成的数据输出，则不继续工作
		if(state == 23 ||state == 99){
			dismissProgress();
		}else{
			try{
				if(downloading){
					// Only a download still in state 21 becomes 22 and has its file closed;
					// downloading is cleared either way, so the next request is treated as a
					// check.
					if(state==21){
						state = 22;
						closeOutput();
					}
					downloading = false;
				}else{
					// A check that already failed (19) is not parsed; XML that parses to null also
					// marks the check failed.
					if(state!=19 && buffer != null){
						Object doc = StringUtils.parseXmlBytes(buffer.toByteArray());
						if(doc != null){
							handleUpdateResponse(doc);
							buffer = null;
						}else{
							state = 19;
						}
					}
				}
				currentSize = 0;
				totalSize = -1L;
				notifyState();
			}catch(Exception e){
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Sets fileName from the text after the first '=' in contentType and fileType from the text
	 * after the last '.'. It then URL-decodes the name unless the request is completed, falling
	 * back to the raw contentType on error, and strips any directory part. Example, leaving
	 * decoding aside: 'attachment; filename=dir/app.apk' gives fileType 'apk' and fileName
	 * 'app.apk'.
	 */
	private void parseSource(String contentType, boolean completed){
		if(contentType!=null){
			fileName = contentType;
			int idx = fileName.indexOf("=");
			if(idx > 0){
				fileName = fileName.substring(idx+1);
			}
			
			int lastIndexof = fileName.lastIndexOf('.');
			if(lastIndexof != -1 || lastIndexof != fileName.length()){
				fileType = fileName.substring(lastIndexof+1);
			}
			if(!completed){
				try {
					fileName =  UrlDecoder.decode(fileName);			
				}catch (Exception e){
					fileName = contentType;
				}
			}
			fileName = baseName(fileName);
		}
	}
	
	/**
	 * Keeps only the text after the last '/' or '\' and turns '.' or '..' into an empty name, so
	 * prepareFile joins only a plain file name to downloadPath; '../x/app.apk' gives 'app.apk'.
	 */
	private static String baseName(String name){
		int sep = Math.max(name.lastIndexOf('/'), name.lastIndexOf('\\'));
		if(sep >= 0){
			name = name.substring(sep+1);
		}
		if(".".equals(name) || "..".equals(name)){
			name = "";
		}
		return name;
	}
	
	/**
	 * Reads the root attributes of the check response, where type must be sus_update in any letter
	 * case. State '0' means an update is available at updateURL and arms downloading, '-1' means
	 * none is needed, and anything else fails with 19.
	 */
	public void handleUpdateResponse(Object doc){
		String type = DomUtils.getAttribute(doc, "type", "").toLowerCase();
		if("sus_update".equals(type)){
			String stateString = DomUtils.getAttribute(doc, "state");
			if("0".equals(stateString)){
				state = 11;
				//下载状态
				downloading = true;
				updateUrl = DomUtils.getAttribute(doc, "updateURL");
				MscLogger.logMessage("need update;Url:"+updateUrl);
			}else if("-1".equals(stateString)){
				state = 12;
				MscLogger.logMessage("needn't update");
			}else{
				state = 19;
				MscLogger.logMessage("update fail");
			}
		}else{
			state = 19;
			MscLogger.logMessage("update fail");
		}
	}
	
	@Override
	public String toString(){
		return "[object SUSManager]";
	}
	
	@Override
	public Object call(Object data){
		String errorState = (String)data;
		state = Integer.parseInt(errorState);
		switch(state){
			case 32: {
				try {
					FileUtil.delete(AppSettings.downloadPath+fileName);
				} catch (IOException e) {
					e.printStackTrace();
				}
				break;
			}
			case 39: {
				errorMessage=Strings.installErrorText;
				try {
					FileUtil.delete(AppSettings.downloadPath+fileName);
				} catch (IOException e) {
					e.printStackTrace();
				}
				break;
			}	
		}
		notifyState();
		return null;
	}
	
	private void notifyState(){
		// Signals the script scope with code 10 after each state change.
		ScriptBridge.invoke(sourceHandle, this, 10, null);
	}
	
	private void prepareFile(){
		try {
			if(state!=99){
				request.setAllowCookies(false);
				UiManager.getInstance().primaryPanel.hide();
				try {
					filePath = AppSettings.downloadPath+fileName;

					fileHandle = FileUtil.open(filePath);
					// An existing file is deleted and recreated, so every download starts from an
					// empty file.
					if (FileUtil.exists(fileHandle)) {
						FileUtil.delete(fileHandle);
						FileUtil.create(fileHandle);
					} else {
						FileUtil.create(fileHandle);
					}
					output = FileUtil.openOutputStream(fileHandle);

				} catch (IOException e) {
					e.printStackTrace();
					// On open failure, output stays null and later chunks are dropped; the
					// caller's notifyState reports state 23.
					state = 23;
					errorMessage=Strings.downloadErrorText;
					return;
				}
				currentSize = 0;
				if (showProgress) {
					progressDialog = new MessageBox(1);
					progressDialog.setListener(new ClickListener(){
						@Override
						public void componentClick(Component component, int x, int y,int keyCode) {
							// The dialog button aborts the request with command 11 and deletes the
							// partial file, without changing state.
							ScriptBridge.processor.processCmd(null, (byte) 11, request);
							SUSManager.this.cleanup();
						}
                    });
					UiManager.showDialogButtons(progressDialog, MessageBox.titleText,
							Strings.downloadingText+fileName,
							"", 8,
							(byte) 6, false, false,
							new TextElement[] { progressDialog.getDialogSecond() });
					// If cancel ran while the dialog was being built, it is closed right away.
					if (state == 99) {
						dismissProgress();
					}
				}
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	private void updateProgress() {
		if (progressDialog != null ) {
			synchronized (progressDialog) {

				// Shows kilobytes by shifting right 10 bits and caps the current figure at the
				// total: 5120 of 10240 bytes shows [5K/10K].
				long cs = currentSize >> 10;
				long ts = (totalSize >> 10);
				if (cs >= ts)
					cs = ts;
				StringBuffer sb = new StringBuffer();
				sb.append("[").append(cs).append("K/").append(ts).append("K]");

				progressDialog.updateMessage(sb.toString());
			}
		}
	}

	public void dismissProgress() {

		if (showProgress && progressDialog != null ) {
			synchronized (progressDialog) {
				if (progressDialog != null)
					progressDialog.hide();
			}

			progressDialog = null;
		}
	}
	
	private void closeOutput() {
		dismissProgress();
		if (output != null) {
			try {
				output.flush();
				output.close();
				FileUtil.close(fileHandle);
				// Pauses half a second after closing; if any close step throws, the close calls
				// are repeated once.
				Thread.sleep(500);
			} catch (Exception e) {
				e.printStackTrace();
				try {
					output.flush();
					output.close();
					FileUtil.close(fileHandle);
				} catch (IOException e1) {
					e1.printStackTrace();
				}
			}
			// Handles are dropped even after a failed close, and downloading and both sizes are
			// reset, so later callbacks no longer see a download.
			fileHandle = null;
			output = null;
		}
		downloading = false;
		totalSize = 0;
		currentSize = 0;
	}
	
	public void cleanup(){		
		try {
			// The handle is saved first because closeOutput sets fileHandle to null, and the file
			// is deleted through the saved copy.
			Object handle = fileHandle;
			closeOutput();
			FileUtil.delete(handle);
		} catch (Exception e) {
			e.printStackTrace();
		}			
	}
}
