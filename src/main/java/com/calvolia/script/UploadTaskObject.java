/*
 * Wraps one upload job for scripts. initTask creates the HTTP request and a "task" DOM element,
 * uploadDef, which every later step reads and writes. addUploadItem and addDataField append "file"
 * and "data" children and keep the fileNumber and totalFileSize attributes current, the getters in
 * evalNative read those back, and start checks each file child before dispatching the request. The
 * state field starts at -3: start runs only while it is negative and sets it to 0, and stop acts
 * only at 0 or above. parseFormData fills the fields from an existing element instead.
 */
package com.calvolia.script;

import com.calvolia.adapter.db.FileUtil;
import com.calvolia.app.AppManager;
import com.calvolia.request.HttpRequest2;
import com.calvolia.request.RequestFactory;
import com.calvolia.settings.AppSettings;
import com.calvolia.upload.UploadManager;
import com.calvolia.util.DomUtils;
import com.calvolia.util.StringUtils;

import java.io.IOException;

public class UploadTaskObject extends com.google.a.b.g {
	
	/**
	 * Ids here are the case labels in evalNative. The -1 entries only read fields or attributes
	 * there, while addUploadItem, addDataField, start, stop, resume and abort change the task.
	 */
	public static final com.google.a.b.g prototype = new com.google.a.b.g(OBJECT_PROTOTYPE)
	.addNative("fileCount", 290003, -1)
	.addNative("totalFileSize", 290004, -1)
	.addNative("fileNames", 290005, -1)
	.addNative("state", 290006, -1)
	.addNative("fileIndex", 290007, -1)
	.addNative("fileID", 290008, -1)
	.addNative("fileSize", 290009, -1)
	.addNative("uploadedBytes", 2900010, -1)
	.addNative("resultCode", 2900011, -1)
	.addNative("responseData", 2900019, -1)
	.addNative("name", 2900013, -1)
	.addNative("addUploadItem", 290001, 2)
	.addNative("addDataField", 290002, 2)
	.addNative("start", 2900015, 0)
	.addNative("stop", 2900016, 0)
	.addNative("resume", 2900017, 0)
	.addNative("abort", 2900018, 0);
	;
	/**
	 * Created by initTask. While it is null, start returns false and abort does nothing.
	 */
	HttpRequest2 task = null;
	Object uploadDef = null;
	String taskName = "";
	String responseData;

	boolean hasFile = false;
	boolean hasData = false;
	/**
	 * Set at the top of every start() call, even one that fails; from then on addUploadItem and
	 * addDataField refuse new entries.
	 */
	boolean started = false;
	String taskId = null;
	
	/**
	 * Counts files added through addUploadItem on this object; its value before the increment
	 * becomes each new file's fileindex.
	 */
	int fileCount = 0;
	com.google.a.b.b_2 fileNameList = null;
	/**
	 * -3 until start succeeds; start needs it negative and sets it to 0, stop needs it at 0 or
	 * above, and setState lets other code move it.
	 */
	int state = -3;
	int resultCode = 0;
	
	public UploadTaskObject() {
		super(prototype);
	}
	/**
	 * Non-element input is ignored. Name becomes taskName, and only the child tags decide hasFile
	 * and hasData; each file child's jsFileName is passed to fileNameList.
	 */
	public void parseFormData(Object node) {
		if (DomUtils.isElement(node)) {
			uploadDef = node;
			if (fileNameList == null){
				fileNameList = new com.google.a.b.b_2();
			}
			taskName = DomUtils.getAttribute(uploadDef, "Name");
			int nodeCount = DomUtils.getChildCount(uploadDef);
			for (int i = 0; i < nodeCount; ++i) {
				Object item = DomUtils.getChild(uploadDef, i);
				String type = DomUtils
						.getTagName(item);
				if ("file".equals(type)) {
					hasFile = true;
					String fileName = DomUtils.getAttribute(item, "jsFileName");
					fileNameList.a(fileNameList.a(), fileName);
				}
				if ("data".equals(type)) {
					hasData = true;
				}
			}
		}
	}
	@Override
	public void evalNative(int id, com.google.a.b.b_2 args, int start, int len) {
		// item is looked up again on every call from uploadDef and its fileindex attribute, so
		// fileIndex, fileID, fileSize and uploadedBytes read whichever child that yields; with no
		// uploadDef it stays null.
		Object item = null;
		if (uploadDef != null){
			item = DomUtils.getChildByIndexAttribute(uploadDef, "fileindex");
		}
		switch (id) {
		case 290002:
			if(!started){
				// The name comes from start + 2 and the value from start + 3; the new data element
				// starts with state -1.
				String fieldName = args.f(start + 2);
				String fieldValue = args.f(start + 3);
				Object node = DomUtils.createElement(uploadDef, "data");
				DomUtils.setAttribute(node, "Name", fieldName);
				DomUtils.setAttribute(node, "Value", fieldValue);
				DomUtils.setAttribute(node, "state", "-1");
				DomUtils.addChild(uploadDef, node,2);
				hasData = true;
				args.a(start, true);
			}
			else{
				args.a(start, false);
			}
			break;
		case 290001:
			if(!started) {
				// The raw path at start + 3 is kept as jsFileName; only the resolved copy is
				// checked and stored as FilePath.
				String file = args.f(start + 3);
				String fileUrl = file;
				// jsdata: paths resolve under the app root with every colon turned into a slash,
				// e.g. jsdata:img/a.png becomes appRootPath followed by jsdata/img/a.png.
				if (fileUrl.startsWith("jsdata:")) {
					String key = fileUrl.replace(':', '/');
					fileUrl = AppManager.currentApp.appRootPath + key;
				}
				if (fileUrl.startsWith("file://")) {
					fileUrl = fileUrl.substring(7);
				}
				// a failed existence check does not reject the item
				boolean check = true;
				try {
					check = FileUtil.exists(fileUrl);
				} catch (IOException e) {
					e.printStackTrace();
				}
				// A missing file stops here with no element added and no counters changed.
				if(!check){
					args.a(start, com.google.a.b.i.b);
					break;
				}
				
				// Joins the current millisecond time with StringUtils.uniqueSuffix(); this id is
				// what a successful call hands back to the script.
				String itemId = String.valueOf(System.currentTimeMillis())+StringUtils.uniqueSuffix();
				String name = args.f(start + 2);
				Object node = DomUtils.createElement(uploadDef, "file");
				DomUtils.setAttribute(node, "itemid", itemId);
				DomUtils.setAttribute(node, "state", "-1");
				DomUtils.setAttribute(node, "Name", name);
				DomUtils.setAttribute(node, "FilePath", fileUrl);
				DomUtils.setAttribute(node, "jsFileName", file);
				DomUtils.setAttribute(node, "uploadBytes", "0");
				// Post-increment: the first file gets fileindex 0 and fileNumber 1, the second
				// gets 1 and 2.
				DomUtils.setAttribute(node, "fileindex", String.valueOf(fileCount++));
				DomUtils.setAttribute(uploadDef, "fileNumber", String.valueOf(fileCount) );
				// 47 is '/'. With no slash, lastIndexOf gives -1, so the whole path becomes
				// fileName.
				int slash = fileUrl.lastIndexOf(47);
				DomUtils.setAttribute(node, "fileName", fileUrl.substring(slash + 1, fileUrl.length()));
				long fileSize = StorageTools.getFileSize(fileUrl);
				DomUtils.setAttribute(node, "fileSize",String.valueOf(fileSize));
				// Running total: a task at totalFileSize 1000 that adds a 250-byte file stores
				// 1250.
				fileSize += Long.parseLong(DomUtils.getAttribute(uploadDef, "totalFileSize","0"));
				DomUtils.setAttribute(uploadDef, "totalFileSize", String.valueOf(fileSize));
				// Every add moves the task's fileindex back to 0.
				DomUtils.setAttribute(uploadDef, "fileindex", String.valueOf(0));
				DomUtils.addChild(uploadDef, node,2);
				if (fileNameList == null){
					fileNameList = new com.google.a.b.b_2();
				}
				fileNameList.a(fileNameList.a(), file);
				args.a(start, itemId);
				hasFile = true;
			}
			else {
				args.a(start, com.google.a.b.i.b);
			}
			break;
		case 2900015:
			args.a(start, start());
			break;
		case 2900016:
			stop();
			break;
		case 2900017:
			args.a(start, resume());
			break;
		case 2900018:
			abort();
			break;
		case 290003:
			// Counts and sizes come back as doubles parsed from DOM attributes, with "0" as the
			// attribute default and 0 as the fallback passed to parseInt.
			args.a(start, (double) StringUtils.parseInt(DomUtils.getAttribute(uploadDef, "fileNumber", "0"),0));
			break;
		case 290004:
			args.a(start, (double) StringUtils.parseInt(DomUtils.getAttribute(uploadDef, "totalFileSize", "0"),0));
			break;
		case 290005:
			args.a(start, fileNameList);
			break;
		case 290006:
			args.a(start, (double) state);
			break;
		case 290007:
			args.a(start, (double) StringUtils.parseInt(DomUtils.getAttribute(item, "fileindex"),0));
			break;
		case 290008:
			args.a(start, DomUtils.getAttribute(item, "itemid"));
			break;
		case 290009:
			args.a(start,(double) StringUtils.parseInt(DomUtils.getAttribute(item, "fileSize"),0));
			break;
		case 2900010:
			args.a(start,(double) StringUtils.parseInt(DomUtils.getAttribute(item, "uploadBytes"),0));
			break;
		case 2900011:
			args.a(start, (double) resultCode);
			break;
		case 2900019:
			args.a(start, responseData);
			break;
		case 2900013:
			args.a(start, taskName);
			break;
		case 2900014:
			// Renaming writes both the field and the Name attribute, so the two stay equal.
			taskName = args.f(start);
			DomUtils.setAttribute(uploadDef,"Name",taskName);
			break;
		default:
			super.evalNative(id, args, start, len);
			break;
		}

	}
		
	/**
	 * Must run before start or abort. The redirect count is set to 5, and the body array holds
	 * this object, the task element and "1"; abort later reads the element back from slot 1.
	 * taskId is the creation time in milliseconds.
	 */
	public void initTask() {
		task = RequestFactory.createHttpRequest(AppSettings.extraInfo);
		task.setRedirectCount(5);
		uploadDef = DomUtils.createElement(null, "task");
		taskId = String.valueOf(System.currentTimeMillis());
		DomUtils.setAttribute(uploadDef, "taskId", taskId);
		DomUtils.setAttribute(uploadDef, "Name", taskName);
		DomUtils.setAttribute(uploadDef, "state", "-3");
		task.body = new Object[] {
				this, uploadDef, String.valueOf(1) };
	}

	/**
	 * Validation is skipped when uploadDef is null. A task with neither files nor data fails with
	 * resultCode 703, and the first file failing isValidFile ends the call. On success resultCode
	 * is reset to 0, state becomes 0, command 17 is dispatched with this object and the upload
	 * receiver is registered.
	 */
	public boolean start() {
		started = true;
		if (task != null && state < 0) {
			if (uploadDef != null) {
				if (hasFile || hasData) {
		    		int len = DomUtils.getChildCount(uploadDef);
		    		for (int i = 0; i < len; ++i) {
		    			Object ele = DomUtils.getChild(uploadDef, i);
		    			if ("file".equals(DomUtils.getTagName(ele))) {
		    				String filePath = DomUtils.getAttribute(ele, "FilePath");
		    				if (!isValidFile(filePath)) {
		    	    			// The task's parent is called with "-3" and this only when state
		    	    			// has already moved off -3.
		    	    			if (state != -3) {
		    	    				task.getParent().call(new Object[]{String.valueOf(-3), this});
		    	    			}
		    	    			return false;
		    	    		}
		    			}
		    		}
				} else {
					resultCode = 703;
					return false;
				}
			}
			resultCode = 0;
			task.interval = 0;
			task.setUseCache(true);
			state = 0;
			StorageTools.dispatchCommand(null, task.getParent(), 17, this);
			UploadManager.getInstance().registerReceiver();
			return true;
		}
		return false;
	}
	/**
	 * Null or empty names return false without setting resultCode; otherwise a missing file sets
	 * 701 and an unreadable one 702. From start the 703 branch cannot arise, because start returns
	 * earlier when both flags are false. An IOException leaves resultCode unchanged and returns
	 * false.
	 */
	public boolean isValidFile(String fileName) {
		boolean isValid = false;
		if (fileName == null || fileName.equals("")) {
			return isValid;
		}
		try {
			int code = 0;
			if (!hasFile && !hasData) {
				code = 703;
			} else if (fileName != null && !FileUtil.exists(fileName)) {
				code = 701;
			} else if (fileName != null && !FileUtil.canRead(fileName)) {
				code = 702;
			}
			if (code >= 701) {
				resultCode = code;
			} else {
				isValid = true;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return isValid;
	}
	/**
	 * Does nothing before a successful start. It calls the task's parent with "-3" and this, and
	 * does not change state itself.
	 */
	public void stop() {
		if (state >= 0) {
			task.getParent().call(new Object[]{String.valueOf(-3), this});
		}
	}
	/**
	 * Because start needs a negative state, resume restarts only after state has been set below 0,
	 * for example through setState.
	 */
	public boolean resume() {
		return start();
	}
	/**
	 * body[1] is the task element from initTask; it is taken out of the upload items before the
	 * command with code 11 runs and before the upload XML is saved.
	 */
	public void abort() {
		if (task !=null) {
			Object[] body = (Object[]) task.body;
			Object item = body[1];
			DomUtils.removeChild(UploadManager.getUploadItems(),item);
			
			ScriptBridge.processor.processCmd(null, (byte) 11, task);
			UploadManager.removeTask(this);
			UploadManager.saveUploadXml();
		}
	}
	public void setState(int state) {
		this.state = state;
	}
	public int getState(){
		return state;
	}
	
	public HttpRequest2 getTask() {
		return task;
	}
	/**
	 * Afterwards start returns false and abort does nothing, because task is null.
	 */
	@Override
	public void dispose() {
		task = null;
		uploadDef = null;
		taskName = null;
	}

	@Override
	public String toString() {
		return "[object UploadTask]";
	}

}
