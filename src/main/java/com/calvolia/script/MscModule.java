package com.calvolia.script;

import com.calvolia.adapter.PackageReceiver;
import com.calvolia.adapter.PlatformInfo;
import com.calvolia.adapter.MscLogger;
import com.calvolia.adapter.PlatformUtil2;
import com.calvolia.config2.DisplayConfig;
import com.calvolia.config2.Strings;
import com.calvolia.lcdui.UiManager;
import com.calvolia.mscapp.MscMain;
import com.calvolia.settings.AppSettings;
import com.calvolia.util.StringUtils;

import java.util.List;
import java.util.Vector;

public class MscModule extends com.google.a.b.g {
	private static MscModule instance;
	
	private com.google.a.b.f callback;
	private Object lastResult = null;

	public static final com.google.a.b.g nativeTable = new com.google.a.b.g(OBJECT_PROTOTYPE)
		.addNative("deleteCookie", 160058, 1)
		.addNative("getCookies", 160060, 0)
		.addNative("copyToClipboard", 160057, 1)		
	
		.addNative("shell", 160001, 4)
		.addNative("getVersion", 160002, 0)
		.addNative("listApp", 160003, 0)
		.addNative("run", 160005, 0)
		.addNative("del", 160006, 1)
		.addNative("getAppProperty", 160004, 2)
		.addNative("getIMSI", 160007, 0)
		.addNative("getCellid", 160011, 0)
		.addNative("getIMEI", 160008, 0)
		.addNative("getLac", 160012, 0)
		.addNative("phonemodel", 160009, -1)
		.addNative("convertJPGtoPNG", 160013, 3)
		.addNative("addShortcutToHome", 160015, 4)
		.addNative("getActivityNetwork", 160016, 0)
		.addNative("setDefaultAPN", 160017, 4)
		.addNative("uninstall", 160018, 1)
		.addNative("getAPNS", 160020, 0)
		.addNative("setAPNS", 160021, 1)
		.addNative("getCarrierID", 160022, 0)
		.addNative("isInstall", 160023, 1)
		.addNative("getAPNSNotification", 160024, 0)
		.addNative("version", 160025, -1)
		.addNative("sendMail", 160027, 4)
		.addNative("compressVideo", 160028, 1)
		.addNative("openSysMail", 160029, 0)
		.addNative("openSysMap", 160030, 3)
		.addNative("captureScreen", 160031, 0)
		.addNative("getScreenSize", 160032, 0)
		.addNative("listLanguage", 160034, 0)
		.addNative("getLanguage", 160035, 0)
		.addNative("setLanguage", 160036, 0)
		.addNative("getSysLanguage", 160037, 0)
		.addNative("getWiFiMAC", 160039, 0)
		.addNative("listThirdAppName", 160041, 0)
		
		.addNative("startPBS", 160042, 0)
		.addNative("stopPBS", 160043, 0)
		.addNative("getMemoryInfo", 160044, 0)
		.addNative("getCardInfo", 160045, 0)
		.addNative("getWifiRssi", 160046, 0)
		.addNative("getBsss", 160047, 0)
		.addNative("mobileNetSetting", 160048, 0)
		.addNative("openSysCamera", 160049, 0)
		.addNative("onSysPhotographEnd", 160050, -1)
		.addNative("getMobileNetworkType", 160052, 0)
		.addNative("openWPS", 160053, 2)
		.addNative("getCurIpAddress", 160054, 0)
		.addNative("getCurWifiSSID", 160055, 0)
		.addNative("getCurWifiEncryptMode", 160056, 0)
		.addNative("setDesktopImage", 160059, 1)
		.addNative("lockUi", 160061, 1)
		.addNative("setKeyboardMode", 160062, 1)
		;

	private com.google.a.b.f pendingCallback;
	
	private com.calvolia.net2.Callback pendingHandler;
	
	private MscModule() {
		super(nativeTable);
		
		nativeTable.addVar("Device", new FsoObject());
		nativeTable.addVar("filesystem", new FsoObject());
		nativeTable.addVar("Messaging", SmsHandler.getInstance());
		nativeTable.addVar("Telephony", new CallManager());
		nativeTable.addVar("PositionInfo", new GpsObject());
		com.google.a.b.g multimedia = new com.google.a.b.g(new com.google.a.b.g(OBJECT_PROTOTYPE)
			.addVar("Camera", new Camera2()));

		nativeTable.addVar("Multimedia", multimedia);
		nativeTable.addVar("Recorder", new RecorderObject());
		nativeTable.addVar("Contacts", new Contact());
		nativeTable.addVar("Calendar", new LocalStore());
		
		nativeTable.addVar("PIM", new PimModule());
	}
	
	public static MscModule getInstance() {
		if (instance == null) {
			instance = new MscModule();
		}
		
		return instance;
	}

	@Override
	public void evalNative(int id, com.google.a.b.b_2 args, int thiz, int nargs) {
		// IDs are the ones registered in nativeTable; for properties (arity -1) the following ID handles assignment.
		switch (id) {
		case 160001: { // shell
			Object[] jsArgs = new Object[nargs];
			for (int i = 0; i < nargs; ++i) {
				jsArgs[i] = args.e(thiz + 2 + i);
			}

			String response = (String) ScriptBridge.processor.processSrc((byte)36, jsArgs, null, this, null);
			handleMscCall(jsArgs, true);
			
			args.a(thiz, response);
			break;
		}
		case 160025: // version
		case 160002: { // getVersion
			MscLogger.log("msc", "testLog msc ID_GET_VERSION");
			String jsArgs = args.f(thiz + 2);
			
			String response = (String) ScriptBridge.processor.processSrc((byte)37, jsArgs, null, this, null);
			
			args.a(thiz, response);
			break;
		}
		case 160003: { // listApp
			String[] dCircleAppName = (String[]) ScriptBridge.processor.processSrc((byte)38, null, null, this, null);
			
			com.google.a.b.b_2 list = new com.google.a.b.b_2();
			
			for (int i = 0; i < dCircleAppName.length; ++i) {
				list.a(i, dCircleAppName[i]);
			}
			
			args.a(thiz, list);
			break;
		}
		case 160004: { // getAppProperty
			String name = args.f(thiz + 2);
			String property = args.f(thiz + 3);
			
			String[] jsArgs = new String[nargs];
			for (int i = 0; i < nargs; ++i) {
				jsArgs[i] = args.f(thiz + 2 + i);
			}
			
			Object response = ScriptBridge.processor.processSrc((byte)39, new String[] {name, property}, null, this, null);
			
			args.a(thiz, (String) response);
			break;
		}
		case 160005: { // run
			// 先不检查参数
			String[] jsArgs = new String[nargs];
			for (int i = 0; i < nargs; ++i) {
				jsArgs[i] = args.f(thiz + 2 + i);
			}
			
			ScriptBridge.processor.processCmd(null, (byte)57, jsArgs);
		  break;
		}
		case 160006: { // del
			String name = args.f(thiz + 2);
			int result = ScriptBridge.processor.processCmd(null, (byte)49, name);
			
			args.a(thiz, result);
			break;
		}
		case 160007: { // getIMSI
			String imsi = DisplayConfig.getImsi();
			
			args.a(thiz, imsi != null && imsi.equals("") ? null : imsi);
			break;
		}
		case 160008: { // getIMEI
			String imei = DisplayConfig.getImei();
			
			args.a(thiz, imei != null && imei.equals("") ? null : imei);
			break;
		}
		case 160009: { // phonemodel
			String phoneModel = PlatformInfo.getPhoneModel();
			
			args.a(thiz, phoneModel);
			break;
		}
		case 160026:
		case 160010: {
			break;
		}
		case 160011: { // getCellid
			String cellid = DisplayConfig.getCellId();

			args.a(thiz, cellid != null && cellid.equals("") ? null : cellid);
			break;
		}
		case 160012: { // getLac
			String lac = DisplayConfig.getLocationAreaCode();

			args.a(thiz, lac != null && lac.equals("") ? null : lac);
			break;
		}
		case 160013: { // convertJPGtoPNG
			String fileName = args.f(thiz + 2);
			int quality = Integer.parseInt(args.f(thiz + 3));
			int width = Integer.parseInt(args.f(thiz + 4));
			
			fileName = UiManager.convertJpgToPng(fileName, quality, width);
			
			args.a(thiz, fileName);
			break;
		}
		case 160015: { // addShortcutToHome
			String shortcutName = args.f(thiz + 2);
			String pkgName = args.f(thiz + 3);
			String className = args.f(thiz + 4);
			String fileName = args.f(thiz + 5);

			ScriptBridge.processor.processCmd(null, (byte)74, new String[] {shortcutName, pkgName, className, fileName});
			
			break;
		}
		case 160016: { // getActivityNetwork
			String network = (String) ScriptBridge.processor.processSrc((byte)59, null, null, this, null);
			
			args.a(thiz, network);
			
			break;
		}
		case 160017: { // setDefaultAPN
			String carrierId = args.f(thiz + 2);

			String apnId = args.f(thiz + 3);
			
			String proxy = args.f(thiz + 4);
			String port = args.f(thiz + 5);
			
			int ret = ScriptBridge.processor.processCmd(null, (byte)78, new String[] {carrierId, apnId, proxy, port});
			
			args.a(thiz, ret);
			break;
		}
		case 160018: { // uninstall
			String packageName = args.f(thiz + 2);
			int result = ScriptBridge.processor.processCmd(null, (byte)79, packageName);
			if (nargs == 2) {
				Object[] jsArgs = new Object[nargs];
				for (int i = 0; i < nargs; ++i) {
					jsArgs[i] = args.e(thiz + 2 + i);
				}
				
				handleMscCall(jsArgs, false);
			}
			
			args.a(thiz, result);
			break;
		}
		case 160020: { // getAPNS
			int type = -1;
			args.a(thiz, type);
			break;
		}
		case 160021: { // setAPNS
			args.a(thiz, false);
			break;
		}
		case 160022: { // getCarrierID
			String carrierId = PlatformInfo.getNetworkCarrier();
			if (carrierId == null)
				args.a(thiz, "null");
			else {
				args.a(thiz, carrierId);
			}
			break;
		}
		case 160023: { // isInstall
			String packageName = args.f(thiz + 2);

			Object response = ScriptBridge.processor.processSrc((byte)86, packageName, null, this, null);
			
			args.a(thiz, "true".equals(response));

			break;
		}
		case 160024: { // getAPNSNotification
			String state = "";
			args.a(thiz, state);
			
			break;
		}

		case 160027: { // sendMail
			Object mail = args.e(thiz + 2);
			String server = args.f(thiz + 3);
			
			if (mail instanceof com.calvolia.adapter.mail.MailMessage) {
				com.calvolia.adapter.mail.MailLauncher.sendMail((com.calvolia.adapter.mail.MailMessage) mail, server);
			} else {
				String recipients = args.f(thiz + 2);
				String subject = args.f(thiz + 3);
				String account = args.f(thiz + 4);
				String body = args.f(thiz + 5);
				com.calvolia.adapter.mail.MailLauncher.composeMailTo(recipients, subject, account, body);
			}
			
			break;
		}
		case 160028: { // compressVideo
			String videoFile = null;
			args.a(thiz, videoFile);
			
			break;
		}
		case 160029: { // openSysMail
			String packageName = args.f(thiz + 2);
			if (StringUtils.isEqual("main", packageName)) {
				com.calvolia.adapter.mail.MailLauncher.launchMailApp();
			} else {
				com.calvolia.adapter.mail.MailLauncher.composeMailTo(null, null, null, null);
			}
			
			break;
		}
		case 160030: { // openSysMap
			Object jsArgs = args.e(thiz + 2);
			String mapName = args.f(thiz + 3);
			boolean ret = PlatformUtil2.openSysMap(jsArgs, mapName);
			
			args.a(thiz, ret);
			break;
		}

		case 160031: { // captureScreen
			String ret = PlatformUtil2.captureScreen();
			args.a(thiz, ret);
			
			break;
		}
		case 160032: { // getScreenSize
			String size = DisplayConfig.getScreenResolution();
			args.a(thiz, size);
			break;
		}
		case 160034: { // listLanguage
			List<String> availableLangs = Strings.getLanguageList();
			
			com.google.a.b.b_2 list = new com.google.a.b.b_2();
			for (int i = 0; i < availableLangs.size(); ++i) {
				list.a(list.a(), availableLangs.get(i));
			}
			
			args.a(thiz, list);
			
			break;
		}
		case 160035: { // getLanguage
			args.a(thiz, AppSettings.srcAddress);
			break;
		}
		case 160036: { // setLanguage
			String lang = args.f(thiz + 2);
			Boolean immediately = args.a(thiz + 3);
			
			boolean succeeded = false;
			
			if (lang != null && !lang.equals("") && Strings.languages.containsKey(lang)) {
				AppSettings.srcAddress = lang;
				AppSettings.srcEnabled = true;
				
				if (StringUtils.isEmpty(immediately) || !immediately) {
					if (AppSettings.saveSrcSettings(false)) {
						succeeded = true;
					}
				} else {
					if (AppSettings.saveSrcSettings(true)) {
						Strings.load(AppSettings.srcAddress);
						
						succeeded = true;
					}
				}
			}
			
			args.a(thiz, succeeded);
			break;
		}
		case 160037: { // getSysLanguage
			String language = PlatformInfo.getSysLanguage();
			args.a(thiz, language);
			
			break;
		}
		
		case 160039: { // getWiFiMAC
			String mac = DisplayConfig.getWifiMac();
			args.a(thiz, mac);
			
			break;
		}
		
		case 160041: { // listThirdAppName
			Vector<String> pkgNames = PlatformUtil2.listThirdAppNames();
			com.google.a.b.b_2 pkgNameList = new com.google.a.b.b_2();
			for (int i = 0; i < pkgNames.size(); ++i) {
				pkgNameList.a(i, pkgNames.elementAt(i));
			}

			args.a(thiz, pkgNameList);
			break;
		}
		
		case 160042: { // startPBS
			PlatformUtil2.startPbs(PlatformUtil2.context, false);
			break;
		}
		case 160043: { // stopPBS
			PlatformUtil2.stopPbs();
			break;
		}
		case 160044: { // getMemoryInfo
			String[] memInfo = PlatformInfo.getMemoryInfo();
			com.google.a.b.b_2 memInfoList = new com.google.a.b.b_2();
			for (int i = 0; i < memInfo.length; ++i) {
				memInfoList.a(i, memInfo[i]);
			}
			
			args.a(thiz, memInfoList);
			
			break;
		}
		case 160045: { // getCardInfo
			String[] cardInfo = PlatformInfo.getSDcardInfo();
			com.google.a.b.b_2 cardInfoList = new com.google.a.b.b_2();
			for (int i = 0; i < cardInfo.length; ++i) {
				cardInfoList.a(i, cardInfo[i]);
			}
			
			args.a(thiz, cardInfoList);
			
			break;
		}
		case 160046: { // getWifiRssi
			String rssi = PlatformInfo.getCurrentRssi();
			args.a(thiz, rssi);
			
			break;
		}
		case 160047: { // getBsss
			PlatformInfo.getBsss();
			String ssidInfo = PlatformInfo.getRsssss();			
			args.a(thiz, ssidInfo);
			
			break;
		}
		case 160048: { // mobileNetSetting
			PlatformUtil2.openMobileNetSetting();
			break;
		}
		case 160049: { // openSysCamera
			String fileName = PlatformUtil2.openSysCamera(this);
			args.a(thiz, fileName);
			
			break;
		}		
		case 160050: { // onSysPhotographEnd
		      args.a(thiz, this.callback);
			break;
		}
		
		case 160051: { // onSysPhotographEnd assignment
			lastResult = ScriptBridge.processor.processSrc((byte)42, null, null, this, null);
			this.callback = (com.google.a.b.f) args.e(thiz);
			
			break;
		}
		case 160052: { // getMobileNetworkType
			String netType = PlatformUtil2.getNetworkType(PlatformUtil2.context);
			args.a(thiz, netType);
			
			break;
		}
		case 160053: { // openWPS
			String ssidKey = args.f(thiz + 2);
			String macKey = args.f(thiz + 3);
			int timeout = args.b(thiz + 4);
			
			if (!StringUtils.isEmpty(ssidKey)) {
				String canonicalPath = StorageTools.resolvePath(ssidKey);
				macKey = StringUtils.isEmpty(macKey) ? "" : macKey;
				timeout = timeout > 0 ? timeout : 2000;
				
				PlatformUtil2.openWps(canonicalPath, macKey, String.valueOf(timeout));
			}
			
			break;
		}
		case 160054: { // getCurIpAddress
			String curIpAddr = PlatformInfo.getCurWifiIpAddress();
			args.a(thiz, curIpAddr);
			
			break;
		}
		case 160055: { // getCurWifiSSID
			String curWifiSsid = PlatformInfo.getCurWifiSSID();
			args.a(thiz, curWifiSsid);
			
			break;
		}
		case 160056: { // getCurWifiEncryptMode
			String encryptMode = PlatformInfo.getCurWifiEncryptMode();
			args.a(thiz, encryptMode);
			
			break;
		}
		case 160057: { // copyToClipboard
			String text=args.f(thiz + 2);
			PlatformUtil2.copyToClipboard(text);		
			break;		
		}
		case 160058:{ // deleteCookie
			String url= args.f(thiz + 2);
			PlatformUtil2.deleteCookie(url);
			break;
		}
		case 160060:{ // getCookies
		    args.a(thiz, PlatformUtil2.getCookies());
	            break;
		}
		case 160059: { // setDesktopImage
			String path=args.f(thiz + 2);
			boolean result=PlatformUtil2.setDesktopImage(path);
			args.a(thiz, Boolean.valueOf(result));
	            break;
		}
		case 160061: { // lockUi
			Object jsArgs = args.e(thiz + 2);			
			PlatformUtil2.lockUi(jsArgs);
            break;
		}
		case 160062:{ // setKeyboardMode
			String keyboardMode=(String)args.e(thiz + 2);
			if ("push".equals(keyboardMode))
				MscMain.applyKeyboardMode("push");
			else if ("narrow".equals(keyboardMode))
				MscMain.applyKeyboardMode("narrow");
			break;
		}
		default: {
			super.evalNative(id, args, thiz, nargs);
		}
		}
	}
	
	public void fireCallback(Object msg) {
		if (callback != null) {
			com.google.a.b.b_2 callbackArgs = new com.google.a.b.b_2();
			callbackArgs.a(0, lastResult);
			callbackArgs.a(1, lastResult);
			callbackArgs.a(2, callback);
			callbackArgs.a(3, msg);
			
			callback.a(callbackArgs, 1, 1);
		}
	}
	
	/**
	 * When the second JS argument is a function, registers it to be called back through a handler.
	 */
	private void handleMscCall(Object[] jsArgs, boolean sync) {
		if (jsArgs.length == 2 && jsArgs[1] instanceof com.google.a.b.f) {
			final com.google.a.b.f fn = (com.google.a.b.f) jsArgs[1];
			
			com.calvolia.net2.Callback backHandler = new com.calvolia.net2.Callback() {
				@Override
				public Object call(final Object result) {
					StringUtils.post(new Runnable() {
						@Override
						public void run() {
							if (result instanceof com.google.a.b.f) {
								final com.google.a.b.f fn = (com.google.a.b.f) result;
								
								if (fn != null) {
									com.google.a.b.b_2 callbackArgs = new com.google.a.b.b_2();
									Object result2 = ScriptBridge.processor.processSrc((byte)42, null, null, this, null);
									
									callbackArgs.a(0, result2);
									callbackArgs.a(1, result2);
									callbackArgs.a(2, fn);
									
									fn.a(callbackArgs, 1, 2);
								}
							}
						}
					});
					
					return null;
				}
			};
			
			if (!sync || !jsArgs[0].toString().endsWith(".mscp")) {
				PackageReceiver.addBackListener(backHandler, fn, (String) jsArgs[0], sync);
			} else {
				storeCallback(backHandler, fn, (String) jsArgs[0], sync);
				pendingHandler.call(pendingCallback);
			}
		}
	}
	
	private void storeCallback(com.calvolia.net2.Callback backHandler, com.google.a.b.f fn, String packageName, boolean toRestart) {
		this.pendingCallback = fn;
		this.pendingHandler = backHandler;
	}
	
	@Override
	public String toString() {
		return "[object MSC]";
	}
	
	static class PimModule extends com.google.a.b.g {
		private static final int ID_CREATE_ADDRESSBOOK_ITEM = 160033;
		static final com.google.a.b.g nativeTable = new com.google.a.b.g(com.google.a.b.g.OBJECT_PROTOTYPE)
			.addNative("createAddressBookItem", ID_CREATE_ADDRESSBOOK_ITEM, 0);

		private PimModule() {
			super(nativeTable);
			nativeTable.addVar("CalendarItem", new LocalStore());
		}
		
		@Override
		public void evalNative(int id, com.google.a.b.b_2 args, int thiz, int nargs) {
			switch (id) {
			case ID_CREATE_ADDRESSBOOK_ITEM: {
				args.a(thiz, new Contact());
				break;
			}
			}
		}
	}
}
