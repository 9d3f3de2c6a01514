/*
 * Gathers the body of an upload reply, parses it as XML and turns the server's answer for the
 * request's current stage into progress attributes on the upload data and a call to
 * UploadManager.advanceUpload. processReceiveCmd must come first, since it creates the buffer and
 * captures the request that later steps read. Network-state events are handled as well: failure
 * codes advance without success, and code 9 reports the end of sending at the submit stage.
 */
package com.calvolia.upload;

import com.calvolia.adapter.MscLogger;
import com.calvolia.net2.NetStateListener;
import com.calvolia.net2.ReceiveHandler;
import com.calvolia.request.HttpRequest2;
import com.calvolia.script.UploadTaskObject;
import com.calvolia.util.DomUtils;
import com.calvolia.util.StringUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

public class UploadResponseHandler implements ReceiveHandler, NetStateListener{
	
	/**
	 * Holds reply bytes from processReceiveCmd until processReceiveOver, which clears it; data
	 * that arrives with no buffer is dropped.
	 */
	ByteArrayOutputStream buffer = null;
	HttpRequest2 caller = null;
	
	/**
	 * 处理数据接收命令
	 * @param contentNames 返回结果内容头字段名称 
	 * @param contentValues 返回结果内容头字段值
	 * @param contentLength 返回数据长度
	 * @param contentType 返回数据类型
	 */
	@Override
	public void processReceiveCmd(String[] contentNames, String[] contentValues, int contentLength, int contentType, HttpRequest2 request) {
		// A new buffer per reply, so data from an earlier stage's reply is not carried into this
		// one.
		buffer = new ByteArrayOutputStream();
		caller = request;
	}

	/**
	 * 处理数据接收命令
	 * @param data 返回数据
	 * @param length 返回数据长度
	 */
	@Override
	public void processReceiveData(byte[] data, int length) {
		// 缓存未创建
		if (buffer != null)
			buffer.write(data, 0, length);
	}

	/**
	 * 处理数据接收结束
	 * @param dataObject 接收的数据
	 */
	@Override
	public void processReceiveOver(Object dataObject) {
		try {
			// 缓存不可用
			if (buffer == null) {
				notifyCaller(String.valueOf(-1));
				return;
			}
			ByteArrayInputStream in = null;
			if(buffer != null){
				in = new ByteArrayInputStream(buffer.toByteArray());
				buffer = null;
			}
			// The reply's root type attribute must be "upload"; any other type is logged and
			// reported to the parent as -1.
			Object uploadMsg = DomUtils.parse(in);
			String uploadType = DomUtils.getAttribute(uploadMsg, "type");
			if (caller != null) {
				if ("upload".equals(uploadType)) {
					int state = StringUtils.parseInt((String) ((Object[]) caller.body)[2], 0);
					Object uploadData = ((Object[]) caller.body)[1];

					//获取索引ID
					Object fileIndex = DomUtils.getChildByIndexAttribute(uploadData, "fileindex");
					if (state == 1) {// 开始
						Object start = DomUtils.getChild(uploadMsg, 0);
						// On stage 1, a serverstate of "0" copies the server's uploadBytes into
						// the current file entry, so stage 2 resumes from that offset.
						if ("0".equals(DomUtils.getAttribute(uploadMsg,
								"serverstate"))) {
							DomUtils.setAttribute(fileIndex, "uploadBytes",
									DomUtils.getAttribute(start, "uploadBytes"));
							UploadManager.advanceUpload(caller, true);
						} else {
							notifyCaller(String.valueOf(-1));
						}

					} else if (state == 2) {// 加载文件
						String responseUploadBytes = DomUtils.getAttribute(DomUtils.getChild(uploadMsg, 0), "uploadBytes");
						// A chunk reply without uploadBytes is treated as a failure, so the same
						// chunk is sent again at the old offset.
						if(responseUploadBytes == null) {
							UploadManager.advanceUpload(caller, false);
						} else {
							DomUtils.setAttribute(fileIndex, "uploadBytes", responseUploadBytes);
							UploadManager.advanceUpload(caller, true);	
						}
					} else if (state == 3) {// 完成
						Object uploaddata = DomUtils.getChild(uploadMsg, 0);
						String serverState = DomUtils.getAttribute(uploaddata,
								"uploadState");
						if ("0".equals(serverState)) {// 成功
							DomUtils.setAttribute(fileIndex, "state", "0");
							UploadManager.advanceUpload(caller, true);
						} else if ("-1".equals(serverState)) {// 失败
							// A failed completion restarts the file: uploadBytes returns to 0 and
							// the stage to 2, so every chunk is sent again.
							DomUtils.setAttribute(fileIndex, "uploadBytes", "0");
							((Object[])caller.body)[2] = String.valueOf(2);
							UploadManager.advanceUpload(caller, false);
						}

					}else if(state == 4){
						//上传完成提交
						String serverState = DomUtils.getAttribute(uploadMsg, "uploadState");
						// The server's responseData is passed on to the parent, prefixed with
						// "responseData", before the outcome is judged.
						notifyCaller("responseData"+ DomUtils.getAttribute(uploadMsg, "responseData"));
						boolean next;
						if ("0".equals(serverState)) {// 成功
							next = true;
						}else if ("-1".equals(serverState)) {// 失败
							notifyCaller(String.valueOf(-1));
							int liCount = DomUtils.getChildCount(uploadData);
							Object child;
							
							
							// Marking every data field "-1" makes the next stage 4 request send
							// them all again.
							for(int i=0; i<liCount; i++){
								child = DomUtils.getChild(uploadData, i);
								if ("data".equals(DomUtils.getTagName(child))) {
									DomUtils.setAttribute(child, "state", String.valueOf(-1));
								}
							}
							
							next = false;
						}else {
							// Any other code is passed on as result 7 with the code itself, and
							// the upload still advances.
							notifyCaller(new String[] {String.valueOf(7), serverState });
							next = true;
							MscLogger.logMessage("uploader state = 7;resultCode = "+serverState);
						}
						UploadManager.advanceUpload(caller, next);
					}
				} else {
					MscLogger.logMessage("uploader error servermsg:\n"+ new String(DomUtils.toBytes(uploadMsg)));
					notifyCaller(String.valueOf(-1));
				}
			}
		} catch (Exception e) {
			// 解析数据失败
			MscLogger.logException(e);
			notifyCaller(String.valueOf(-1));
		}
	}

	private final void notifyCaller(Object result) {
		UploadManager.notifyResult(caller,result);
	}

	/**
	 * 处理网络事件（发送数据时服务器返回处理）
	 * 
	 * @param stateCode
	 *            网络事件
	 * @param request
	 *            原始请求
	 */
	@Override
	public void netState(byte stateCode, HttpRequest2 request) {
		// The failure codes below route through advanceUpload with false, so the task is resent at
		// its current stage on a later worker pass.
		switch (stateCode) {
		case 1:
		case 2:
		case 4:
		case 5:
		case 10:
		case 11:
			// Requests that do not follow redirects are ignored for these codes.
			if(request.isFollowRedirects() == false)
				break;
			UploadManager.advanceUpload(request, false);
			MscLogger.logMessage("request timeout");
			break;
		case 9:
			Object[] args;
			int retype;
			// The task state comes from body[0] only when the body is an array of more than two
			// entries holding an UploadTaskObject; otherwise -1 is used, which matches nothing.
			if(request.body != null && request.body instanceof Object[])
			{
				args = (Object[])request.body;
				if(args.length > 2 && args[0] instanceof UploadTaskObject)
				{
					
					retype = ((UploadTaskObject)args[0]).getState();
				}else {
					retype = -1;
				}
			}else {
				retype = -1;
			}
			
			
			// 提交阶段发送完成
			if(retype == 4)
				UploadManager.notifyResult(request, String.valueOf(5));
			break;
		}
	}
}
