/*
 * Script-visible login object that sends a background login request, buffers the reply and turns
 * it into a numeric state, a message and a script for the page. The object registers itself as
 * both listener and response handler on the request. processReceiveCmd, processReceiveData and
 * processReceiveOver then run in that order to collect and parse the reply, while netState maps
 * request modes to states. Both paths end by invoking the script's result handler through
 * ScriptBridge, and dispose clears the held references.
 */
package com.calvolia.script;

import com.calvolia.adapter.MscLogger;
import com.calvolia.adapter.PlatformInfo;
import com.calvolia.app.AppManager;
import com.calvolia.app.MscApplication;
import com.calvolia.config.MscCore;
import com.calvolia.lcdui.FrameManager;
import com.calvolia.lcdui.UiManager;
import com.calvolia.net.NetManager;
import com.calvolia.net2.NetStateListener;
import com.calvolia.net2.ReceiveHandler;
import com.calvolia.request.HttpRequest2;
import com.calvolia.settings.AppSettings;
import com.calvolia.util.DomUtils;
import com.calvolia.util.StringUtils;
import com.google.a.b.b_2;
import com.google.a.b.f;
import com.google.a.b.g;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class JsLogin extends g implements ReceiveHandler, NetStateListener{
	/**
	 * Looked up by name on each login; while it is null, profileSignInMethod is never set.
	 */
	private static Class bridgeClass = null; 
	
	public static final g loginPrototype = new g(g.OBJECT_PROTOTYPE).addNative("login", 190001, 0).addNative("result", 190002, -1).addNative(
		"resultHandler", 190003, -1).addNative("resultMsg", 190005, -1).addNative("execute", 190006, 0).addNative("logout", 190007, 0);

	protected Object scriptTarget;
	/**
	 * States set here: 0 initial, 2 pending, 1 success, 3 and -1 from request modes, 4 failure, or
	 * a server code from 9000 to 9999.
	 */
	protected int loginState = 0;
	protected f resultFunction = null;//结果
	protected HttpRequest2 request = null;
	private String userName;
	private String resultMessage = ""; //上次处理的消息内容
	private String resultScript = null;
	ByteArrayOutputStream receiveBuffer = null;
	
	public JsLogin() {
		super(loginPrototype);
	}

	@Override
	public void evalNative(int methodIndex, b_2 args, int result, int argCount) {
		switch (methodIndex) {
			case 190000: //"constructor"
				loginState = 0; //初始默认状态为0
				// Processor command 42 supplies the target that execute runs against and that the
				// result handler receives.
				scriptTarget = ScriptBridge.processor.processSrc((byte) 42, null, null, this, null);
				break;
				
			case 190001: //"login", 
				
				//检测SDK是否可用
				
				try {
					bridgeClass = Class.forName("com.h.a.b");
				} catch (Exception e) {
				}
				
				loginState = 2;
				// Arguments are read from result+2 onward: account, password, then a value used as
				// the URL or query.
				String account = args.f(result + 2);
				String pwd = args.f(result + 3);
				String title;
	
				// A third argument that reads as "undefined" becomes an empty title.
				if(args.f(result + 4).equals("undefined")){
					title = "";
				}else{
					title = args.f(result + 4);
				}
				
				// Processor command 45 builds the request from account and password; this object
				// then receives both its state changes and its body.
				request = (HttpRequest2)ScriptBridge.processor.processSrc((byte) 45, new String[] { account, pwd }, null, this, null);
				request.setListener(this);
				request.setAllowCookies(false);
				request.setResponseHandler(this);
				userName = StringUtils.trim(account);
				
				try {
					// When the class exists, its static onProfileSignIn(String) is invoked with
					// the trimmed account; failures are only printed and do not stop the login.
					if(bridgeClass!=null)
					profileSignInMethod = bridgeClass.getMethod("onProfileSignIn", String.class);
				   
				    try {
				    	if(profileSignInMethod!=null)
				    	profileSignInMethod.invoke(null,userName);
					} catch (IllegalArgumentException e) {
						e.printStackTrace();
					} catch (IllegalAccessException e) {
						e.printStackTrace();
					} catch (InvocationTargetException e) {
						e.printStackTrace();
					}
					
			    } catch (NoSuchMethodException e) {
					e.printStackTrace();
				}
			    
				if (!args.i(result + 4)) {
					// A title with '=' after its first character is used as is; otherwise it is
					// prefixed, so "abc" becomes "_temp_=abc".
					if (title.indexOf('=') > 0) {
						request.setUrl(title); 
					}else {
						request.setUrl("_temp_=" + title);
					}
				}
				
				request.chunked = false;
				request.addParam("loginmode", (Object)"background");	//表明登录请求
			
				FrameManager.getInstance().initCache();
				ScriptBridge.processor.processHref(request);
				break;
			case 190002: //"result",
				args.a(result, loginState);
				break;
			case 190003: //"resultHandler",
				args.a(result, resultFunction);
				break;
			case 190004: //"resultHandler",
				resultFunction = (f)args.e(result);
				break;
			case 190005: //"resultMsg",
				args.a(result, this.resultMessage);
				break;
			case 190006: //"execute": 
				// Runs the script text taken from the last reply's script element against
				// scriptTarget.
				ScriptBridge.runLater(resultScript, scriptTarget);
				break;
			case 190007: //"logout": 注销
				MscApplication app = AppManager.currentApp;
				// With no current app, logout does nothing.
				if (app != null) {
					app.setRequestHandler(false, null);
					MscCore.reinitCookie(app.appId);
				}
				break;
			default:
				super.evalNative(methodIndex, args, result, argCount);
		}
	}

	//登录请求的回执信息
	@Override
	public void processReceiveCmd(String[] headNames, String[] headValues, int httpStatus, int pageLen, HttpRequest2 request) {
		// Each reply starts a fresh buffer, dropping bytes from any earlier reply.
		receiveBuffer = new ByteArrayOutputStream();
	}

	@Override
	public void processReceiveData(byte[] data, int length) {
		// Relies on processReceiveCmd having created the buffer first.
		receiveBuffer.write(data, 0, length);
	}

	@Override
	public void processReceiveOver(Object document) {
		try {
			boolean found = false;
			UiManager.getInstance().primaryPanel.hide();
			ScriptBridge.ready = false;
			if(receiveBuffer != null){
				byte[] data = receiveBuffer.toByteArray();
				MscLogger.logMessage("Login receive data:" + new String(data, "utf-8"));
				// The passed document is replaced by parsing the buffered bytes.
				document = DomUtils.parse(new ByteArrayInputStream(data));
		
				String resultStr = StorageTools.findServerMsgValue(document, "requestresult"); //result
				resultMessage = DomUtils.getText(DomUtils.findChild(document, "msg")); //msg
				resultScript = DomUtils.getText(DomUtils.findChild(document, "script")); //script
				
				// A missing result or "1" gives 4 and "0" gives success. Other values are parsed
				// with 4 as the fallback and kept only within 9000 to 9999, where 9907 to 9909
				// also count as success. For example, "9908" yields state 9908 and found, while
				// "abc" yields 4.
				if (resultStr == null) {
					loginState = 4;
				}else if (resultStr.equals("0")) {
					loginState = 1;
					found = true;
				}else if (resultStr.equals("1")) {
					loginState = 4;
				}else {
					int msgId = StringUtils.parseInt(resultStr, 4);
					if (msgId < 9000 || msgId > 9999) {
						loginState = 4;
					}else { 
						loginState = msgId;
						if(msgId >= 9907 && msgId <= 9909){
							found = true;
						}					
					}
				}
		
				MscApplication app = AppManager.findApp(request.getAppId()); //设置标记
				if (app != null) {
					app.setRequestHandler(found, request);
				}
				// On success the app is marked logged in, the push user name is set, settings are
				// saved, the login service starts and processor command 93 runs.
				if (found) { //登录信息保存
					app.setLoggedIn(found);
					//推送绑定
					PlatformInfo.setPushUserName(userName); 
					
					AppSettings.saveSysSettings(false);
					NetManager.loginStartService();
					ScriptBridge.processor.processCmd(null, (byte) 93, null);
				}else {
					if (request != null) {
						MscApplication appLogInFail = AppManager.findApp(request.getAppId());
						if(appLogInFail != null){
							// A failed login still marks the app as started.
							appLogInFail.started = true;
						}
					}
				}
				
				ScriptBridge.invoke(scriptTarget, this, 4, resultFunction);
				
			}
		}catch (Exception ex) {
			// If an exception is thrown, the handler is not invoked for this reply.
			ex.printStackTrace();
		}

	}

	public void notifyResult() {
		if (resultFunction != null) {
			MscLogger.logMessage("Login result:" + loginState);
			b_2 args = new b_2();
			// The frame holds the script target in slots 0 and 1 and the handler itself in slot 2.
			args.a(0, scriptTarget);
			args.a(1, scriptTarget);
			args.a(2, resultFunction);
			resultFunction.a(args, 1, 0);
		}
	}
	
	@Override
	public String toString() {
		return "[object Login]";
	}

	@Override
	public void netState(byte state, HttpRequest2 request) {
		boolean process = true;
		// The mode comes from the stored login request, not the parameter. Modes 11, 2 or 12, and
		// 1 or 10 map to -1, 2 and 3; any other mode changes nothing and sends no notification.
		byte mode = this.request.getMode();
		if (mode == 11) {
			loginState = -1;
		}else if (mode == 2) {
			loginState = 2;
		}else if (mode == 1 || mode == 10) {
			loginState = 3;
		}else if (mode == 12) {
			loginState = 2;
		}else {
			process = false;
		}
		if (process) {
			UiManager.getInstance().primaryPanel.hide();
			ScriptBridge.invoke(scriptTarget, this, 4, resultFunction);
		}
	}
	
	@Override
	public void dispose() {
		// loginState and userName are kept; only references are cleared.
		scriptTarget = null;
		request = null;
		resultFunction = null;
		resultMessage = null;
		resultScript = null;
		
		receiveBuffer = null;
		super.dispose();
	}
	/**
	 * Static, so one looked-up method is shared by all instances.
	 */
	private static Method profileSignInMethod;
}
