/*
 * Builds request payloads from an HttpRequest2 in three forms: a GET query string, an url-encoded
 * POST body that may be encrypted, or a multipart POST body streamed through HttpHelper. Both POST
 * paths first move the name=value pairs found in the request url into the request's keys and
 * values through addAction. addAction also takes a recognised _MSC_CMD_ value as the request
 * method. sendPostModeContent chooses between the two POST forms, and getBoundry supplies the
 * nested boundary for file lists.
 */
package com.calvolia.net;

import com.calvolia.adapter.db.HttpHelper;
import com.calvolia.adapter.MscLogger;
import com.calvolia.request.HttpRequest2;
import com.calvolia.util.StringUtils;
import com.calvolia.security.AesCrypto;
import com.calvolia.security.RsaCipher;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Vector;

/**
 * 
 * 说明： 拼接数据类
 * 
 */
public class Util {
	static String getGetModeContent(HttpRequest2 request) {

		StringBuffer urlBuffer = new StringBuffer();
		//拼接url
		if (request.getUrl() != null && !request.getUrl().equals("")) {
			// Each call writes the rewritten url back into the request: "?a=1" becomes "a=1&",
			// "login" becomes "action=login&", and a url already starting with action only gains
			// "&". A second call therefore sees the rewritten form.
			if (request.getUrl().startsWith("?")) {
				request.setUrl(request.getUrl().substring(1) + "&");
				
			} else if(request.getUrl().startsWith("action")){
				request.setUrl(request.getUrl() + "&");
			}
			else {
				request.setUrl("action=" + request.getUrl() + "&");
			}
			urlBuffer.append(request.getUrl());
		}
		StringBuffer sb = new StringBuffer();
		int size = request.getKeys().size();
		for (int i = 0; i < size; i++) {
			sb.delete(0,sb.length());
			String key = (String) request.getKeys().get(i);
			Object fileName = request.getValues().get(i);
			sb.append(key);
			sb.append('=');
			// Non-String values still emit "key=" with nothing after it. '&' separates pairs but
			// is not added after the last one.
			if (fileName instanceof String)
				sb.append((String) fileName);
			if (i != size - 1)
				sb.append('&');
			String e= sb.toString();
			MscLogger.logMessage(e);
			urlBuffer.append(e);
		}
		MscLogger.logMessage(urlBuffer.toString());
		return urlBuffer.toString();
	}
	/**
	 * request.isAborted() returning true selects the multipart form, and false selects the
	 * url-encoded form. Exceptions from either form are printed and swallowed, so the caller gets
	 * no failure signal.
	 */
	static void sendPostModeContent(Object ins,HttpRequest2 request, OutputStream out, String boundary) {
		try {
			if (request.isAborted()) {
				sendPostModeBinaryContent(ins,request, out, boundary);
			} else {
				sendPostModeStringContent(ins,request, out);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	static void sendPostModeStringContent(Object ins,HttpRequest2 request, OutputStream out) {
		StringBuffer s_2 = null;
		Vector<InputStream> vector=new Vector<InputStream>();
		String action = request.getUrl(); 
		if (!StringUtils.isEmpty((Object) action)) {
			if (request.getKeys() == null) {
				request.setKeys(new ArrayList<String>());
			}
			if (request.getValues() == null) {
				request.setValues(new ArrayList<Object>());
			}
			int tempIndex=0;
			// Strips one leading '?' so that "?a=1&b=2" is split into the pairs a=1 and b=2.
			tempIndex=action.length()>0&&action.charAt(0)=='?'?1:0;
			action = action.substring(tempIndex);
			addAction(request, action);
		}
		s_2 = new StringBuffer();
		// 如果有Action提交 则添加参数Action
		if (request.getMethod() != null) {
			s_2.append("_MSC_CMD_").append('=').append(request.getMethod())
			.append('&');
		}
		if (request.getKeys() != null && request.getKeys().size() > 0) {
			int size = request.getKeys().size();
			for (int i = 0; i < size; i++) {
				String key = (String) request.getKeys().get(i);
				Object value = request.getValues().get(i);
				if (value == null)
					continue;
				// "_temp_" 参数只提交值
				if ("_temp_".equals(key)) {
					s_2.append("");
				} else {
					s_2.append(key);
				}
				s_2.append('=');
				s_2.append(value);
				s_2.append('&');
			}
		}

		s_2.deleteCharAt(s_2.length() - 1);
		MscLogger.logInfoMessage("submit data:" + s_2.toString());
		// 对提交内容进行加密
		String s = s_2.toString();
		try {
			// 对各种加密判断
			if(request.rangeStart.equalsIgnoreCase("1")){
				String str = AesCrypto.encrypt(s,StringUtils.getSecretKey(), "utf-8");
				s = "data="+str;
			}else if(request.rangeStart.equalsIgnoreCase("2")){
				RsaCipher security = new RsaCipher(2,1024);
				s = "data="+new String(security.encryptToHex(s.getBytes(), "utf-8"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		} 
		// The body is written as one string stream. Its byte count, counted from 0, is passed to
		// setEntity together with the collected streams.
		HttpHelper.setEntity(ins,vector,HttpHelper.addStringStream(vector, out, s, 0));
	}
	static void sendPostModeBinaryContent(Object ins,HttpRequest2 request, OutputStream outPutStream,
			String boundary) {
		Vector<InputStream> inputStream=new Vector<InputStream>();
		StringBuffer s_2 = new StringBuffer("--");
		String action = request.getUrl();
		if (!StringUtils.isEmpty((Object) action)) {
			if (request.getKeys() == null) {
				request.setKeys(new ArrayList<String>());
			}
			if (request.getValues() == null) {
				request.setValues(new ArrayList<Object>());
			}
			int tempIndex=0;
			tempIndex=action.charAt(0)=='?'?1:0;
			action = action.substring(tempIndex);
			addAction(request, action);
		}
		// The first part always carries the method under the _MSC_CMD_ name, before any key parts.
		s_2.append(boundary).append("\r\n");
		s_2.append("Content-Disposition: form-data").append(";name=");
		s_2.append("_MSC_CMD_").append("\r\n").append("\r\n");
		s_2.append(request.getMethod());
		s_2.append("\r\n");
		long byteCount=0;
		byteCount=HttpHelper.addStringStream(inputStream, outPutStream, s_2.toString(), byteCount);
		
		if (request.getKeys() != null && request.getKeys().size() > 0) {
			int size = request.getKeys().size();
			for (int i = 0; i < size; i++) {
				s_2.delete(0,s_2.length());
				
				String key = (String) request.getKeys().get(i);
				Object value = request.getValues().get(i);
				
				// Values that are neither String nor Vector produce no part: this opening line is
				// built but never streamed.
				s_2.append("--").append(boundary).append("\r\n");

				//处理文本
				if (value instanceof String) {
					s_2.append("Content-Disposition: form-data").append(";name=");
					s_2.append(key).append("\r\n").append("\r\n");
					s_2.append((String) value);
					s_2.append("\r\n");
					byteCount=HttpHelper.addStringStream(inputStream, outPutStream, s_2.toString(), byteCount);
				} 
				//处理二进制数据内容
				else if (value instanceof Vector) {
					
					Vector re = ((Vector) value);
					// The nested boundary must differ from the outer one. getBoundry depends on
					// the clock, so calls within the same millisecond repeat it, and it is
					// regenerated until it differs.
					String fileBoundry = getBoundry();
					
					while (fileBoundry.equals(boundary)) {
						fileBoundry = getBoundry();
					}
					
					s_2.append("Content-Disposition: form-data").append(";name=");
					s_2.append(key).append("\r\n");
					s_2.append("Content-type: ");
					s_2.append("multipart/mixed; ");
					s_2.append("boundary=").append(fileBoundry);
					s_2.append("\r\n").append("\r\n"); 
					int size_2 = re.size();
					
					byteCount=HttpHelper.addStringStream(inputStream, outPutStream, s_2.toString(), byteCount);
					for (int j = 0; j < size_2; j++) 
					{
						StringBuffer td_2 = new StringBuffer();
						// Each file entry is an Object array. Index 0 is the file name, and index
						// 1 is either "picbox" or an upload id or remote url. Index 2 is "false"
						// when index 1 is sent as a header, and index 3 holds the bytes sent for
						// "picbox".
						Object temp[] = (Object[]) re.elementAt(j);
						td_2.append("--").append(fileBoundry)
						.append("\r\n");
						{
							td_2.append("Content-Disposition: attachment").append(";");
							td_2.append("filename=");
							td_2.append(new StringBuilder().append("\"").append((String)temp[0]).append("\"").toString()).append("\r\n");
							boolean tempBool = "false".equals(temp[2]);
							if(tempBool){
								if(request.useUploadFileId){
									td_2.append("DH-UploadFileID").append(":").append(temp[1]).append("\r\n");
								}else{
									td_2.append("DH-RemoteFileURL").append(":").append(temp[1]).append("\r\n");
								}
							}
							// "picbox" entries get the vnd.dh-sign content type and send their
							// bytes from index 3. All other entries are streamed by addPartStream
							// from the whole array.
							if(temp[1]!= null && temp[1].equals("picbox")){
								// 签名
								td_2.append("Content-Type: application/vnd.dh-sign").append("\r\n").append("\r\n");
							}else{
								td_2.append("Content-Type: application/octet-stream").append("\r\n").append("\r\n");
							}
						}
						
						byteCount=HttpHelper.addStringStream(inputStream, outPutStream, td_2.toString(), byteCount);
						try{
							if(temp[1]!= null && temp[1].equals("picbox")){
								byteCount=HttpHelper.addByteStream(inputStream, outPutStream, (byte[])temp[3], byteCount);
							}else{
								if (request.useUploadFileId) 
									byteCount=HttpHelper.addPartStream(temp, outPutStream, inputStream, byteCount);
								else {
									byteCount=HttpHelper.addPartStream(temp, outPutStream, inputStream, byteCount);
								}
							}
							byteCount=HttpHelper.addStringStream(inputStream, outPutStream, new StringBuffer().append("\r\n").toString(), byteCount);
						}catch(Exception e){
							MscLogger.logInfoMessage("sendPostModeBinaryContent exception："+e.getMessage());
						}
					}
					s_2 = new StringBuffer();
					s_2.append("--").append(fileBoundry).append(
							"--").append("\r\n"); // 分隔符
					byteCount=HttpHelper.addStringStream(inputStream, outPutStream, s_2.toString(), byteCount);
				}
			}
			// The outer closing boundary and setEntity are reached only when the request has at
			// least one key, including keys added by addAction.
			s_2 = new StringBuffer();
			s_2.append("--").append(boundary).append(
					"--").append("\r\n").append("\r\n"); // 分隔符
			byteCount=HttpHelper.addStringStream(inputStream, outPutStream, s_2.toString(), byteCount);
			HttpHelper.setEntity(ins,inputStream,byteCount);
		}
	}
	/**
	 * Only these five commands are taken from the url as the request method; any other _MSC_CMD_
	 * value stays an ordinary pair.
	 */
	private static boolean isRemoteActionType(String cmd) {
		return "ALT".equals(cmd) || "QRY".equals(cmd) || "SUS".equals(cmd)
		|| "POL".equals(cmd) || "USR".equals(cmd);
	}	
	/**
	 * Returns "------" followed by six characters derived from the current time plus 1 to 6
	 * milliseconds, so the result changes only as the clock advances.
	 */
	static String getBoundry() {

		StringBuffer sb = new StringBuffer("------");

		for (int i = 1; i < 7; i++) {
			long time = System.currentTimeMillis() + i;
			if (time % 3 == 0) {
				sb.append((char) time % 9);
			} else if (time % 3 == 1) {
				sb.append((char) (65 + time % 26));
			} else {
				sb.append((char) (97 + time % 26));
			}
		}
		return sb.toString();
	}
	/**
	 * Splits str on '&' and adds each name=value pair to the request. Parts without '=' are
	 * ignored, and a pair that throws is printed and skipped.
	 */
	private static void addAction(HttpRequest2 request, String str) {
		String[] substrings = StringUtils.split(str, "&");
		if (substrings != null) {
			String key = null;
			Object value = null;
			for (int i = 0; i < substrings.length; i++) {
				int index = substrings[i].indexOf('=');
				if (index >= 0) {
					try {
						key = substrings[i].substring(0, index);
						value = substrings[i].substring(index + 1);
						if (key.equals("_MSC_CMD_")
								&& isRemoteActionType((String) value)) {
							request.setMethod((String) value);
						} else {
							int size = request.getKeys().size();
							boolean existed = false;
							// A pair is skipped only when the same key already holds an equal
							// value. With keys [a] and values [1], "a=1&a=2" adds only a=2.
							for (int n = 0; n < size; n++) {
								if (key != null && key.equals(request.getKeys().get(n))) {
									if (value != null
											&& value.equals(request.getValues().get(n))) {
										existed = true;
										break;
									}
								}
							}
							if (!existed) {
								request.getKeys().add(key);
								request.getValues().add(value);
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					
				}
			}
		}
	}
}
