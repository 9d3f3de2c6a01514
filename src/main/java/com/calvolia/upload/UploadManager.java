/*
 * Queues and drives multi-stage HTTP uploads described by XML elements, and saves unfinished work
 * to an upload.xml file under DisplayConfig.logDir plus the upload key. start loads that file and
 * turns each stored element into a pending request; with check set, it also starts the tasks and
 * registers an UploadWorker with GestureDispatcher. Each worker pass sends up to concurrency
 * pending tasks through sendUploadRequest and records them in activeRequests. Every request body
 * is an Object array of task, upload-data element and stage string, where stage 1 checks the file
 * state, 2 sends a file or chunk, 3 completes a file with its MD5 and 4 submits the form.
 * UploadResponseHandler parses each reply and calls advanceUpload, which changes the stage and
 * drops the task from activeRequests so the next pass sends it again.
 */
package com.calvolia.upload;

import com.calvolia.adapter.MscLogger;
import com.calvolia.adapter.db.FileUtil;
import com.calvolia.config.BaseManager;
import com.calvolia.config.CommandHandler;
import com.calvolia.config2.DisplayConfig;
import com.calvolia.net.NetManager;
import com.calvolia.net2.Core;
import com.calvolia.request.HttpRequest2;
import com.calvolia.request.RequestFactory;
import com.calvolia.script.Application;
import com.calvolia.script.ScriptBridge;
import com.calvolia.script.UploadTaskObject;
import com.calvolia.settings.AppSettings;
import com.calvolia.util.GestureDispatcher;
import com.calvolia.security.AesCrypto;
import com.calvolia.util.Md5Digest;
import com.calvolia.util.DomUtils;
import com.calvolia.util.StringUtils;
import com.calvolia.util.Task;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * 上传管理器<br>
 * 使用单例模式，通过 getInstance 方法获取对象实例
 */
public class UploadManager extends BaseManager {



	/**
	 * Set by the constructor and by start, and cleared by onDestroy; the static methods read it
	 * without a null check, except the getters, which return null or 0 when it is null.
	 */
	private static UploadManager instance = null;

	/**
	 * 上传任务最大数量
	 */
	public int maxPending = 30;

	/**
	 * 同步上传任务最大数量
	 */
	public int concurrency = 1;

	/**
	 * The command handler whose processHref sends every upload request built by sendUploadRequest.
	 */
	Core hrefProcessor = null;

	// 初始化标志
	private boolean initialized = false;

	// 启动标志
	private boolean started = false;

	// 等待上传队列
	private Vector pendingRequests = null;

	// 正在上传队列
	private Vector activeRequests = null;

	// 上传工作线程
	private UploadWorker receiver = null;

	// 上传进度文件
	private Object uploadDoc = null;
	/**
	 * Root element of uploadDoc; its children are the upload-data elements that stopUpload and
	 * saveUploadXml write back to upload.xml.
	 */
	private Object uploadItems = null;
	/**
	 * Names the subdirectory of DisplayConfig.logDir holding upload.xml, and is the only taskId
	 * for which getPendingFor returns the queue.
	 */
	private String uploadKey = null;


	/**
	 * Marks the manager initialized, which start and addUpload require before they do any work.
	 */
	public UploadManager(CommandHandler handler) {
		super(handler, "uploadmanager", 3);
		hrefProcessor = handler;
		initialized = true;
		instance = this;
	}

	public static synchronized UploadManager getInstance() {
		return instance;
	}

	/**
	 * 启动全部上传任务并注册上传处理线程
	 */
	private void releaseTasks() {
		// registerReceiver is called even when the queue is empty, so the worker is in place for
		// tasks added later.
		if (pendingRequests != null && pendingRequests.size() > 0) {
			UploadTaskObject requestObject = null;
			for (int i = 0; i < pendingRequests.size(); i++) {
				requestObject = (UploadTaskObject) pendingRequests.elementAt(i);
				if (requestObject != null) {
					requestObject.start();
				}
			}
		}
		registerReceiver();
	}

	/**
	 * 暂停全部上传
	 */
	public void pauseTasks() {
		if (pendingRequests != null && pendingRequests.size() > 0) {
			UploadTaskObject requestObject = null;
			for (int i = 0; i < pendingRequests.size(); i++) {
				requestObject = (UploadTaskObject) pendingRequests.elementAt(i);
				if (requestObject != null) {
					requestObject.stop();
				}
			}
		}
	}

	/**
	 * 注册上传任务处理线程
	 */
	public void registerReceiver() {
		// The null check keeps a second call from registering a second worker with the dispatcher.
		if (receiver == null) {
			receiver = new UploadWorker();
			GestureDispatcher.getInstance().register(receiver);
			started = true;
		}
	}



	/**
	 * 触发下个上传动作
	 * 
	 * @param caller
	 *            原始请求
	 * @param nextUpload
	 *            完成上一任务时，是否发送下一上传包。如果为false，则本次上传失败。
	 */
	public static void advanceUpload(HttpRequest2 caller, boolean nextUpload) {
		// Entered from the response handler and from network-state callbacks; on success it writes
		// the next stage into body[2], and on failure it leaves the stage alone, so the removal
		// from activeRequests at the end makes the worker resend the same stage.
		if (caller != null) {

			UploadTaskObject taskObject = null;
			if (((Object[]) caller.body)[0] != null && ((Object[]) caller.body)[0] instanceof UploadTaskObject) {
				taskObject = (UploadTaskObject) ((Object[]) caller.body)[0];
			}

			if (nextUpload) {
				// A missing or non-numeric stage parses as 0, which matches no branch, so the task
				// is only dropped from the active list.
				int state = StringUtils.parseInt((String) ((Object[]) caller.body)[2], 0);
				Object uploadData = ((Object[]) caller.body)[1];
				Object fileIndex = DomUtils.getChildByIndexAttribute(uploadData, "fileindex");

				if (state == 1) {// 开始
					((Object[]) caller.body)[2] = String.valueOf(2);
				} else if (state == 2) {// 加载文件

					// For example, with fileSize 122880 and a reply setting uploadBytes to 122880,
					// the stage moves to 3; with 102400 it stays 2 and the next chunk is sent.
					int uploadBytes = StringUtils.parseInt(DomUtils.getAttribute(fileIndex, "uploadBytes", "0"), 0);
					if (uploadBytes >= StringUtils.parseInt(DomUtils.getAttribute(fileIndex, "fileSize"), 0)) {
						((Object[]) caller.body)[2] = String.valueOf(3);
					}
					notifyResult(caller, String.valueOf(2));
				}else if (state == 3) {// 完成
					notifyResult(caller,String.valueOf(3));
					
					//判断多文件每个文件是否上传完成
					int lastFileNumber = StringUtils.parseInt(DomUtils.getAttribute(uploadData, "fileNumber", "0"), 0);
					int currentFileNumber = StringUtils.parseInt(DomUtils.getAttribute(uploadData, "fileindex", "0"), 0);
					
					if(lastFileNumber - 1 <= currentFileNumber){
						((Object[]) caller.body)[2] = String.valueOf(4);
						MscLogger.logMessage("uploader the file over");
						notifyResult(caller,String.valueOf(4));
					}else{
						// Resets the finished file's state so that allItemsDone sees it as done.
						DomUtils.setAttribute(fileIndex, "state", "0");
						DomUtils.setAttribute(uploadData, "fileindex", String.valueOf(currentFileNumber+1));
						((Object[]) caller.body)[2] = String.valueOf(1);
						
						MscLogger.logMessage("uploader the file continue");
					}
				}else if(state == 4 && instance.allItemsDone(uploadData)){
					try {
						// The saved progress file is removed, and the finished upload data is
						// appended back under uploadItems.
						FileUtil.delete(DisplayConfig.logDir+ instance.uploadKey + "/upload.xml");
					} catch (IOException e) {
						e.printStackTrace();
					}
					DomUtils.addChild(instance.uploadItems, uploadData, 2);
					
					// Results 5 and 6 go to the parent callback one after the other, before the
					// task is removed and its network request cancelled.
					notifyResult(caller,String.valueOf(5));
					notifyResult(caller,String.valueOf(6));
					
					//回调完成删除该任务
					if(taskObject != null){
						removeTask(taskObject);
						
						if(taskObject.getTask()!= null){
							NetManager.cancelRequest(taskObject.getTask(), true);
						}
					}
					
					// After the last task, this returns before the removal below; the task has
					// already left both lists through removeTask.
					if(instance.pendingRequests.size()==0){
						return ;
					}
				}
			}

			// Taking the task out of activeRequests makes it eligible for the next worker pass
			// with whatever stage body[2] now holds.
			if(taskObject != null)
				instance.activeRequests.removeElement(taskObject);
		}
	}

	/**
	 * 全部完成，还是立即通知服务器返回错误
	 * @param uploadData
	 * @return 
	 */
	private boolean allItemsDone(Object uploadData) {
		// The data element's own state is set to "0" first and changed to "-1" at the first child
		// whose state is not "0"; a missing state counts as "0", and an element with no children
		// passes.
		int liCount = DomUtils.getChildCount(uploadData);
		boolean result = true;
		DomUtils.setAttribute(uploadData, "state", "0");
		for(int i=0; i<liCount; i++){
			Object child = DomUtils.getChild(uploadData, i);
			result = "0".equals(DomUtils.getAttribute(child, "state", "0"));
			if(result ==false){
				DomUtils.setAttribute(uploadData, "state", "-1");
				break;
			}
		}
		return result;
	}

	/**
	 * 加载上传安全
	 * @param file 待加载的文件
	 */
	private void loadUploadXmlSafely(String file){
		try{
			loadUploadXml(file);
		}catch(Exception ex){
			MscLogger.logException(ex);
		}
	}
	
	
	
	/**
	 * 加载上传文件
	 * @param file 待加载的文件
	 */
	private void loadUploadXml(String file) {
		// Runs its loading work only on the first call, when activeRequests is still null; later
		// calls leave the queue and document alone.
		try{
			// 加载历史上传文件
			if (pendingRequests == null)
				pendingRequests = new Vector();
			if (activeRequests == null) {
				activeRequests = new Vector();
				Object fullFile = FileUtil.open(DisplayConfig.logDir
						+ file + "/upload.xml");
				// Each child of the stored root is queued through addUpload as an element, and
				// keeps its place under uploadItems in the parsed document.
				if (FileUtil.isFile(fullFile)) {
					InputStream in = null;

					try {
						in = FileUtil.openInputStream(fullFile);
						uploadDoc = DomUtils.parse(in);
						uploadItems = DomUtils.getRootElement(uploadDoc);
						int liCount  = DomUtils.getChildCount(uploadItems);
						Object child;
						for(int i=0; i<liCount; i++){
							child = DomUtils.getChild(uploadItems, i);
							addUpload(file, child);
						}
					} catch (Exception e) {
						e.printStackTrace();
					} finally{
						if(in != null)
							in.close();
					}

					// The file is deleted once read, so progress survives on disk only until
					// stopUpload or saveUploadXml writes it again.
					FileUtil.delete(fullFile);
				}else{
					// Without a saved file, an empty root element is used so that later addChild
					// and getChildCount calls have a document to work on.
					uploadDoc = DomUtils.parse(new ByteArrayInputStream("<msc/>".getBytes()));
					uploadItems = DomUtils.getRootElement(uploadDoc);
				}
			}
		}catch(Exception ex){
			ex.printStackTrace();
		}
	}
	
	
	/**
	 * 上传管理器开始上传操作
	 * @param filePath 上传文件路径
	 * @param check 是否检查
	 */
	public void start(String filePath, boolean check) {
		// This makes the instance current and binds the upload key before loading, because
		// loadUploadXml and later saves build their file path from that key.
		instance = this;
		this.uploadKey = filePath;
		if(initialized)
		{

			try {
				loadUploadXmlSafely(filePath);
				if(check)
					releaseTasks();//如果uploadkey非空并且返回true，则继续上传
			} catch (Exception e) {
				e.printStackTrace();
			}

		}

	}
	

	

	/**
	 * 停止上传管理器上传操作
	 * @param key 上传任务比如
	 */
	public void stopUpload(String key) {
		// A null key falls back to the current upload key; progress is written only if uploadItems
		// has children, and the document is dropped either way.
		try{
			if(key == null) {
				key = this.uploadKey;
			}

			if (uploadDoc != null) {
				// 保存未完成的进度到文件
				if (DomUtils.getChildCount(uploadItems) > 0) {
					Object file = FileUtil.open(DisplayConfig.logDir+ key + "/upload.xml");
					if (FileUtil.isFile(file))
						FileUtil.delete(file);
					// 保存上传信息
					FileUtil.prepareFile(file);
					DomUtils.writeXml(uploadDoc, file, false);
					
				}
				uploadDoc = null;
				uploadItems = null;
			}
			started = false;
			if (receiver != null) {
				GestureDispatcher.getInstance().unregister(receiver);
				receiver = null;
			}
			// Cancelling runs after the worker is unregistered, so no pass can send a request
			// while the queues are being emptied.
			cancelAllRequests();
		}catch(Exception ex){
			MscLogger.logMessage("stopUpload exception"+ex.getMessage());
		}
	}

	/**
	 * 取消全部等待和上传请求
	 */
	private void cancelAllRequests() {
		// Each pending entry's network task is cancelled, last to first, before both lists are
		// emptied.
		for(int i=pendingRequests.size()-1; i>=0; i--){
			NetManager.cancelRequest(((UploadTaskObject)pendingRequests.elementAt(i)).getTask(), true);
		}
		pendingRequests.removeAllElements();
		activeRequests.removeAllElements();
	}

	/**
	 * Writes the same upload.xml as stopUpload but keeps the document, the worker and the queues,
	 * so uploading goes on.
	 */
	public static synchronized void saveUploadXml() {
		try{
			if (instance.uploadKey != null && instance.uploadDoc != null) {
				if ( DomUtils.getChildCount(instance.uploadItems) > 0) {
					Object file = FileUtil.open(DisplayConfig.logDir + instance.uploadKey + "/upload.xml");
					if (FileUtil.isFile(file))
						FileUtil.delete(file);
					// 保存上传信息
					FileUtil.prepareFile(file);
					DomUtils.writeXml(instance.uploadDoc, file, false);
				}
			}
		}catch(Exception ex){
			MscLogger.logMessage("release upload xml exception"+ex.getMessage());
		}
	}

	/**
	 * 获取等待队列对象实例
	 * @param taskId 任务ID
	 * @return 等待队列对象实例
	 */
	public Object getPendingFor(String taskId) {
		// The live queue itself is returned, not a copy, and only for the key passed to start.
		if (initialized && (uploadKey != null && taskId != null && uploadKey.equals(taskId)) ) {
			
			
			
			return pendingRequests;
		} else
			return null;
	}

	/**
	 * 添加到上传队列
	 * @param filePath 上传文件路径
	 * @param requestOrTask 请求或者任务
	 */
	public void addUpload(String filePath, Object requestOrTask) {
		if(!initialized)
			return ;
		
		if (requestOrTask != null) {
			if(requestOrTask instanceof UploadTaskObject)
			{
				UploadTaskObject object = (UploadTaskObject) requestOrTask;
				pendingRequests.addElement(object);
				// A ready-made task brings its own request; its upload data is attached under
				// uploadItems so that saves include it.
				DomUtils.addChild(uploadItems, ((Object[])object.getTask().body)[1], 2);
			}else {
				/**
				 * <msc>	<data/>	<data/>	<file/></msc>
				 */
				if (DomUtils.isElement(requestOrTask)) {
					// Elements get a new request with a 5000 ms timeout and a body of task,
					// element and stage "1", so they begin with the file-state check.
					HttpRequest2 request = RequestFactory.createHttpRequest(AppSettings.extraInfo);
					request.setTimeout(5 * 1000);
					// as a new task's request (UploadTaskObject.initTask): its work stays queued
					// between the stages
					request.setRedirectCount(5);
					Object task = createRequest(requestOrTask, request);
					request.body = new Object[]{task,requestOrTask,String.valueOf(1)};
					if(Application.getUploader() != null)
						request.setParent(Application.getUploader());
					// The listener object from ScriptBridge is queued; the worker only sends
					// entries that are UploadTaskObject instances.
					pendingRequests.addElement(task);					
				}			
			}
		}
		
	}


	/**
	 * 创建请求
	 * @param uploaddata
	 * @param request
	 * @return
	 */
	private Object createRequest(Object uploaddata,HttpRequest2 request) {
		return ScriptBridge.createListener(uploaddata, request);
	}

	/**
	 * 重置HTTP请求对象
	 * @param request 待重置的HTTP请求对象
	 */
	private void resetRequest(HttpRequest2 request) {
		request.setValues((ArrayList)null);
		request.setKeys((ArrayList)null);
	}



	/**
	 * 上传任务处理线程
	 */
	final class UploadWorker implements Task {

		@Override
		public synchronized void excute() {
			try{
				// The loop bound is the queue size taken at the start of the pass; an empty queue
				// sleeps 500 ms so the dispatcher does not spin.
				int retryTasks = pendingRequests.size();
				if(retryTasks == 0)
					Thread.sleep(500);
				else
				{
					int index = 0, localRequest=0;
					for (; index < retryTasks; index++) {
						if (pendingRequests.elementAt(index) != null
								&& pendingRequests.elementAt(index) instanceof UploadTaskObject) {						

							UploadTaskObject taskobj = (UploadTaskObject) pendingRequests
									.elementAt(index);
							// Tasks with a negative state are skipped and are not counted against
							// concurrency.
							if(taskobj == null || taskobj.getState() < 0){
								continue;
							}
							localRequest++;
							// localRequest counts eligible tasks in queue order, so with
							// concurrency 1 only the first eligible task is handled and later ones
							// wait for a later pass.
							if(activeRequests.size() > concurrency || localRequest > concurrency){
								continue;
							}
							// A task is added to the active list only when its send succeeded; a
							// failed send leaves it to be tried on the next pass.
							if(!activeRequests.contains(taskobj)){
								if(sendUploadRequest(taskobj.getTask())){
									activeRequests.addElement(taskobj);
								}
							}else{
								// An already-active task is waiting for its reply, so the pass
								// sleeps 500 ms.
								Thread.sleep(500);
							}
						}
					}
				}
			}catch(Exception ex){
				ex.printStackTrace();
				MscLogger.logMessage("Uploader Excute exception "+ex.getMessage());
			}
		}

	}



	/**
	 * 发出上传包
	 * 
	 * @param caller
	 *            原始请求
	 */
	private final boolean sendUploadRequest(HttpRequest2 caller) {
		// Builds the parameters for the stage in body[2] on the same request object each time; the
		// earlier keys and values are cleared first so that parameters from one stage do not carry
		// into the next.
		try {
			if (caller == null)
				return false;
			// Here a missing stage parses as -1, so no stage branch runs and the request is sent
			// without an action.
			int state = StringUtils.parseInt((String) ((Object[])caller.body)[2], -1);
			Object uploadData = ((Object[])caller.body)[1];

			// 重置HTTP请求
			resetRequest(caller);
			caller.secureOnly = true;

			// 关闭HTTP请求COOKIES
			caller.setAllowCookies(false);

			// 获取索引ID
			Object fileIndex = DomUtils.getChildByIndexAttribute(uploadData,"fileindex");

			
			if (state == 1) {// 开始

				caller.setAborted(false);

				// 获取FILEID
				String fileid = DomUtils.getAttribute(fileIndex, "itemid");

				// 动作
				addRequestParam(caller, "_MSC_ACTION_", "checkfilestate", true);
				// FILEID
				addRequestParam(caller, "itemid", fileid, true);
				// 定义客户端缓存
				addRequestParam(caller, "cachetime", String.valueOf(12), true);
				// The parent callback is told that stage 1 has started before the request is sent.
				notifyResult(caller,String.valueOf(1));

			} else if (state == 2) {// 加载

				String FILEPATH = DomUtils.getAttribute(fileIndex,"FilePath");
				if(((Object[])caller.body)[0] != null && ((Object[])caller.body)[0] instanceof UploadTaskObject){
					UploadTaskObject theTask = (UploadTaskObject) ((Object[])caller.body)[0];
					// An invalid file path stops the send; the parent is sent -1 only if the task
					// is not already at state -1, and returning false keeps it out of the active
					// list.
					if(theTask != null && !theTask.isValidFile(FILEPATH)){
						
						if(theTask.getState() != -1)
							caller.getParent().call(new Object[]{String.valueOf(-1),theTask});
						
						return false;
					}
				}

				// 非终结包
				caller.setAborted(true);

				// 上传FILE
				addRequestParam(caller, "_MSC_ACTION_", "uploadfile", true);
				// 已经上次字节数
				String uploadBytes = DomUtils.getAttribute(fileIndex,	"uploadBytes");
				addRequestParam(caller, "uploadBytes", uploadBytes, true);
				// FILEID
				String fileid = DomUtils.getAttribute(fileIndex, "itemid");
				addRequestParam(caller, "itemid", fileid, true);

				String fileName = DomUtils.getAttribute(fileIndex, "fileName");
				// Paths starting with "?" are not local files, so the item id is sent in place of
				// a path or data.
				boolean isFile = !FILEPATH.startsWith("?");

				Vector vec = new Vector();
				
				int fileSize = StringUtils.parseInt(DomUtils.getAttribute(fileIndex, "fileSize"), 0);

				// A file no larger than blockSize is sent whole as a name, path-or-id and flag
				// entry; larger files are sent one chunk per request.
				if(fileSize <= blockSize)//小文件一次传输
				{
					vec.addElement(new Object[] {fileName, isFile ? FILEPATH : fileid, String.valueOf(isFile)});
				}else {
					// Starting at uploadBytes, a chunk is blockSize long, or the remainder at the
					// end. For example, fileSize 122880, blockSize 51200 and uploadBytes 102400
					// leave 20480, so 20480 bytes are read.
					int toByteSize = blockSize;
					int fromBytes = StringUtils.parseInt(uploadBytes, 0);
					int remain = fileSize - fromBytes;
					if(remain < blockSize)
					{
						toByteSize = fileSize - fromBytes;
					}
					byte[] readBuffer = readChunk(FILEPATH, fromBytes, toByteSize);

					vec.addElement(new Object[] {fileName, readBuffer, String.valueOf(isFile)});
				}

				// 文件
				addRequestParam(caller, "data", vec, true);

			} else if (state == 3) {// 完成

				caller.setAborted(false);

				// 上传完成动作
				addRequestParam(caller, "_MSC_ACTION_", "Filecomplete", true);

				// 获取FILEID
				String fileid = DomUtils.getAttribute(fileIndex, "itemid");
				addRequestParam(caller, "itemid", fileid, true);

				String filePath = DomUtils.getAttribute(fileIndex, "FilePath");

				// 本地文件，计算MD5
				if (!filePath.startsWith("?")) {
					// A jsdata: path has its colons replaced by slashes and is prefixed with the
					// value of NetManager.processEvent(1, 5, null, null) before it is opened.
					if (filePath.startsWith("jsdata:")) {
						// 跨应用
						filePath = filePath.replace(':', '/');
						// WEB文件路径
						filePath = NetManager.processEvent(1, 5, null, null) + filePath;
					}

					// 获取文件MD5码
					InputStream in = FileUtil.openInputStream(FileUtil
							.open(filePath));
					// The MD5 of the whole file is sent as lowercase-free hex from
					// AesCrypto.bytesToHex in the hash parameter so that the server can check what
					// it received.
					Md5Digest messageDigest = new Md5Digest();
					byte[] digest = messageDigest.digestStream(in);
					in.close();
					addRequestParam(caller, "hash", AesCrypto.bytesToHex(digest),
							true);
				}

			} else if (state == 4) {// 提交
				// 非终结包
				caller.setAborted(true);

				// 上传完成动作
				addRequestParam(caller, "_MSC_ACTION_", "uploadcomplete", true);

				int count = DomUtils.getChildCount(uploadData);
				Object file;
				// 表单变量名为key时，参数多次提交。否则仅最后一个参数有效
				Hashtable fileHashtable = new Hashtable();

				// 含有文件节点时不编码参数
				boolean valid = true;
				// Any file child turns off URL encoding for all of the parameters added in this
				// stage.
				for (int i = 0; i < count; i++) {
					file = DomUtils.getChild(uploadData, i);
					valid = "file".equals(DomUtils.getTagName(file)) ? false : valid;
				}
				
				for (int i = 0; i < count; i++) {
					file = DomUtils.getChild(uploadData, i);
					String nodeName = DomUtils.getTagName(file);
					if ("data".equals(nodeName)) {// 字段用于提交的数据是字段属性
						// Only data fields marked "-1" are sent, and each is set to "0" at once;
						// the response handler sets them back to "-1" when the server rejects the
						// submit.
						if("-1".equals(DomUtils.getAttribute(file, "state"))){
							String dataName = DomUtils.getAttribute(file, "Name");//KEY
							String dataValue = DomUtils.getAttribute(file, "Value");
							DomUtils.setAttribute(file, "state", "0");
							addRequestParam(caller, dataName, dataValue, valid);
						}
					} else if ("file".equals(nodeName)) {// 文件FILEID

						String fileName = DomUtils.getAttribute(file,	"Name");
						String fileId = DomUtils.getAttribute(file, "itemid");
						String fileNameCaption = DomUtils.getAttribute(file, "fileName");

						// File children that share a Name are collected into one Vector, so a form
						// field can carry several item ids.
						Vector<Object[]> vec = (Vector<Object[]>) fileHashtable.get(fileName);

						if (vec != null) {
							vec.addElement(new Object[] { fileNameCaption, fileId, "false" });
						} else {
							vec = new Vector<Object[]>();
							vec.addElement(new Object[] { fileNameCaption, fileId, "false" });
							fileHashtable.put(fileName, vec);
						}
					}
				}

				// 枚举参数输出
				Object name;
				Object info;
				// Keys and elements are enumerated in parallel over the same unchanged Hashtable,
				// so each name stays paired with its own Vector.
				Enumeration names = fileHashtable.keys();
				Enumeration infos = fileHashtable.elements();
				while (names.hasMoreElements()) {
					name = names.nextElement();
					info = infos.nextElement();
					addRequestParam(caller, (String) name, info, valid);
				}
			}

			MscLogger.logMessage("uploader request state = "+state);

			// 增加HTTP处理句柄
			if (caller.responseHandler == null) {
				// One response handler is created per request and reused for every later stage,
				// since responseHandler stays set.
				UploadResponseHandler responseHandler = new UploadResponseHandler();
				caller.setListener(responseHandler);
				responseHandler.caller = caller;
				caller.setResponseHandler(responseHandler);

			}
			// 发送HTTP上传
			caller.setWindowTarget("_blank");
			hrefProcessor.processHref(caller);
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			MscLogger.logException(e);
		}
		return false;
	}


	/**
	 * 上传包大小（字节）
	 */
	public int blockSize = 50*1024;

	/**
	 * 读取字节块数据
	 * @param filePath 文件路径
	 * @param byteOffset 文件偏移量
	 * @param byteLength 数据长度
	 * @return 读取的数据
	 */
	byte[] readChunk(String filePath, long byteOffset, int byteLength) {
		// The buffer always has byteLength bytes; the file is skipped to byteOffset and read in
		// one call, and the read count is only logged.
		byte[] buffer = new byte[byteLength];
		InputStream in = null;
		try {
			if (FileUtil.exists(filePath)) {
				in = FileUtil.openInputStream(filePath);
				in.skip(byteOffset);
				MscLogger.logInfoMessage("_read:"+in.read(buffer));
			}
		}catch(IOException e){
			e.printStackTrace();
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		return buffer;
	}


	/**
	 * 移除一项请求
	 * 
	 * @param taskObject
	 *            上传任务
	 */
	public static void removeTask(UploadTaskObject taskObject) {
			// Removes the task from both queues, so a worker pass no longer sends it.
			instance.pendingRequests.removeElement(taskObject);
			instance.activeRequests.removeElement(taskObject);		
	}


	public void onCommand(String command, String[] parameters) {

	}

	public void onDestroy() {
		instance = null;
	}

	public void onPrepare() {

	}
	
	
	/**
	 * 获取上传节点
	 * @return上传节点
	 */
	public static Object getUploadItems(){
		return instance != null ? instance.uploadItems: null;
	}
	
	static final void notifyResult(HttpRequest2 caller,Object object) {
		if (caller != null && caller.getParent() != null) {
			// The payload is always {result, task}. Nothing happens without a parent callback.
			caller.getParent().call(new Object[]{object,((Object[])caller.body)[0]});
		}
	}
	
	/**
	 * 添加HTTP请求参数
	 * 
	 * @param caller
	 *            HTTP请求
	 * @param key
	 *            参数名称
	 * @param valueString
	 *            参数值
	 * @param encodeUrl
	 *            是否编码参数
	 */
	public static void addRequestParam(HttpRequest2 caller, String key,Object valueString, boolean encodeUrl) {
		// Only String values are escaped; Vector values, such as file entries, pass through
		// unchanged.
		if (encodeUrl) {			
			if(key != null)
				key = StringUtils.escape(key);	
			if(valueString != null && valueString instanceof String)
				valueString = StringUtils
						.escape((String) valueString);	
		}
		caller.addParam(key, valueString);
	}
	
	
	/**
	 * 获取上传任务最大并发请求数
	 * @return 最大并发请求数
	 */
	public static int getMaxPending() {
		return instance != null ? instance.maxPending : 0;
	}
	
	/**
	 * 设置上传任务最大并发请求数<br>
	 * @param max 最大请求数
	 */
	public static void setMaxPending(int max)
	{
		// Values of zero or below are ignored.
		if(max > 0)
			instance.maxPending = max;
	}
	
	
	/**
	 * 获取上传任务最大并发请求数
	 * @return 最大并发请求数
	 */
	public static int getConcurrency() {
		return instance != null ? instance.concurrency : 0;
	}
	
	/**
	 * 设置上传任务最大并发请求数<br>
	 * @param concurrency 最大请求数
	 */
	public static void setConcurrency(int concurrency)
	{
		// Only values 1 to 9 are accepted; others leave the current setting.
		if(concurrency > 0 && concurrency < 10)
			instance.concurrency = concurrency;
	}
	
	/**
	 * 获取上传包大小
	 * @return  上传包大小（字节）
	 */
	public static int getBlockSize() {
		return instance != null ? instance.blockSize : 0;
	}
	
	/**
	 * 设置上传包默认大小<br>
	 *  最大200K, 最小10K<br>
	 *参数应该为不含小数点的数字 如：默认为50*1024 单位为K
	 * 
	 * @param blocks
	 *            上传时数据包大小(K)
	 */
	public static void setBlockSize(int blocks)
	{
		// The argument is in KB and is clamped to 10..200 before multiplying, so 5 becomes 10240
		// bytes and 300 becomes 204800.
		int maxKb = 200;
		int minKb = 10;
		
		if(blocks < minKb)
			blocks = minKb;
		else if(blocks >maxKb)
			blocks = maxKb;

		if(blocks >= minKb && blocks <=maxKb)
			instance.blockSize = blocks * 1024;			
	}
}
