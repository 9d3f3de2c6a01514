/*
 * Connects the embedded script engine's "application" object to the Android host app. Scripts call
 * native methods or read properties by the numeric codes registered in nativeTable. evalNative
 * switches on that code and does one of several things: forwards the request to
 * ScriptBridge.processor, updates static UI and configuration state, writes platform preferences,
 * or passes the call to UpdateObject when the code is not handled here. Certificate PIN checks
 * share one retry counter per instance. The blocking VPN-login path pairs waitForSignal with
 * notifySignal on the shared lock object. The fire* methods call script callbacks stored earlier
 * through evalNative.
 */
package com.calvolia.script;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.view.inputmethod.InputMethodManager;

import com.calvolia.adapter.MscLogger;
import com.calvolia.adapter.PlatformInfo;
import com.calvolia.adapter.PlatformUtil2;
import com.calvolia.adapter.db.PfxCertificateReader;
import com.calvolia.adapter.db.FileUtil;
import com.calvolia.adapter.dhs.DHS_DragView;
import com.calvolia.adapter.ui.GraphicsHelper;
import com.calvolia.adapter.ui.androidLayout.DHLayoutManager;
import com.calvolia.app.AppManager;
import com.calvolia.config.AppLauncher;
import com.calvolia.config2.DisplayConfig;
import com.calvolia.config2.Strings;
import com.calvolia.lcdui.CachedPage;
import com.calvolia.lcdui.Component;
import com.calvolia.lcdui.DateFormats;
import com.calvolia.lcdui.DateTimeField;
import com.calvolia.lcdui.DialogPanel;
import com.calvolia.lcdui.MessageBox;
import com.calvolia.lcdui.ViewLock;
import com.calvolia.lcdui.UiManager;
import com.calvolia.lcdui.WelcomeScreen;
import com.calvolia.mscapp.MscMain;
import com.calvolia.net2.Callback;
import com.calvolia.plugin.Plugin;
import com.calvolia.plugin.PluginLoader;
import com.calvolia.settings.AppSettings;
import com.calvolia.util.PackageUtils;
import com.calvolia.util.StringUtils;
import com.google.a.b.b_2;
import com.google.a.b.f;
import com.google.a.b.g;

/**
 * Script-visible application object. Each native call arrives in evalNative with its return slot
 * at returnIndex and its first argument at returnIndex + 2. Codes with no case here fall through
 * to UpdateObject.
 */
public class Application extends UpdateObject
{
    /**
     * Maps each script name to a native code and an argument count. Some names share a code, such
     * as "quit" and "quitapp" with 20001. Entries with -1 are read like properties, and their
     * cases write only to the returnIndex slot. Some cases in evalNative, such as 20007, 20054 and
     * 20081, have no entry here and read their single value from returnIndex itself.
     */
    public static final g nativeTable = new g(_PROTOTYPE)
        .addNative("run", 20063, 3)
        .addNative("quitapp", 20001, 0)
        .addNative("quit", 20001, 0)
        .addNative("gohome", 20002, 0)
        .addNative("relogin", 20005, 0)
        .addNative("gologin", 20010, 0)
        .addNative("logout", 20031, 0)
        .addNative("findWindowById", 20008, 1)
        .addNative("getActiveWindow", 20009, 0)
        .addNative("platformRequest", 20015, 2)
        .addNative("showMessageCenter", 20016, 0)
        .addNative("showSystemConfig", 20017, 0)
        .addNative("showUIConfig", 20019, 0)
        .addNative("url", 20006, -1)
        .addNative("listPfx", 20020, 0)
        .addNative("getPfxProperty", 20021, 3)
        .addNative("usePfx", 20022, 2)
        .addNative("modifyPIN", 20023, 3)
        .addNative("arguments", 20024, -1)
        .addNative("startUploadLocation", 20026, 1)
        .addNative("endUploadLocation", 20027, 1)
        .addNative("playMultimedia", 20028, 1)
        .addNative("playSound", 20029, 1)
        .addNative("playVideo", 20030, 1)
        .addNative("compress", 20050, 5)
        .addNative("imageTransform", 20051, 5)
        .addNative("loadLib", 20032, 1)
        .addNative("appid", 20033, -1)
        .addNative("appname", 20043, -1)
        .addNative("appver", 20034, -1)
        .addNative("appstate", 20035, -1)
        .addNative("customername", 20036, -1)
        .addNative("partnerid", 20037, -1)
        .addNative("partnername", 20038, -1)
        .addNative("defaulturl", 20039, -1)
        .addNative("defaultapn", 20040, -1)
        .addNative("resignTime", 20042, -1)
        .addNative("updateAllStyle", 20045, 0)
        .addNative("compressVideo", 20046, 2)
        .addNative("showFirewallConfig", 20047, 0)
        .addNative("direction", 20048, -1)
        .addNative("restart", 20052, -1)
        .addNative("wordbreak", 20053, -1)
        .addNative("setAPN", 20055, 0)
        .addNative("getThirdAppArgument", 20056, 1)
        .addNative("setCustomDialog", 20058, 0)
        .addNative("dtformat", 20059, -1)
        .addNative("loadinghref", 20061, -1)
        .addNative("font_family", 20064, -1)
        .addNative("sangforLogin", 20066, 2)
        .addNative("onresume", 20067, -1)
        .addNative("onsuspend", 20069, -1)
        .addNative("trailclear", 20071, -1)
        .addNative("trackEvent", 20073, 3)
        .addNative("trackPageBegin", 20074, 1)
        .addNative("trackPageEnd", 20075, 1)
        .addNative("hideKeyboard", 20076, -1)
        .addNative("isAppInstalled", 20077, 1)
        .addNative("addWatermark", 20078, 7)
        .addNative("clearWatermark", 20079, 0)
        .addNative("beLaunched", 20080, -1)
        ;
    
    /**
     * These statics are reassigned by every Application constructor, so getUploader and
     * getDownloader return the instances from the most recent construction.
     */
    private static Uploader uploader = null;
    private static Downloader downloader = null;
    private static StyleSheet styleSheet = null;
    /**
     * Script callbacks stored by the 20068, 20070 and 20081 cases and invoked by fireResume,
     * fireSuspend and fireBeLaunched; each stays null until a script assigns it.
     */
    public f resumeCallback;
    public f suspendCallback;
    public f beLaunchedCallback;

    /**
     * Monitor shared by the blocking login case, waitForSignal and notifySignal; a notify on it
     * wakes a single waiter whatever key is passed.
     */
    protected Object lock = new Object();
    public String appId = null;
    /**
     * Consecutive non-zero PIN results across usePfx and modifyPIN, counted for this instance
     * rather than per certificate; success resets it.
     */
    public int pfxRetryCount = 0x0;
    /**
     * Script-visible argument list returned by "arguments"; addArgs appends to it and case 20025
     * can replace it outright.
     */
    private b_2 args = new b_2();
    /**
     * Opaque host object passed to the processor with navigation and window-lookup commands.
     */
    private Object host = null;
    public f destroyCallback = null;

    /**
     * Registers this instance and fresh helper objects as variables on the static nativeTable, so
     * each new Application rebinds "application", "downloader", "uploader" and "styleSheet" in the
     * table all instances share.
     */
    public Application(Object host, String appId)
    {
        super(nativeTable);

        // Runs after super(nativeTable), because "this" cannot be passed to a table before the
        // superclass constructor finishes.
        nativeTable.addVar("application", this);
        nativeTable.addVar("downloader", downloader = new Downloader());
        nativeTable.addVar("fso", new FsoObject());
        nativeTable.addVar("dragview" , new DHS_DragView());
        nativeTable.addVar("uploader" , uploader = new Uploader());        
        nativeTable.addVar("styleSheet", styleSheet = new StyleSheet());
        this.host = host;
        this.appId = appId;
    }

    /**
     * Single entry point for all native codes; results go back through args at returnIndex, and
     * cases that produce nothing leave that slot untouched.
     */
    @Override
    public void evalNative(int index, b_2 args, int returnIndex, int argCount)
    {
        String sizeString;
        String widthString;
        String heightString;
        
        switch (index)
        {
            case 20063:
                // "run" does nothing when the URL argument is empty.
                String runUrl = args.f(returnIndex + 2);
                if (!StringUtils.isEmpty((Object) runUrl)) {
                    // With key and value arguments, both must be script arrays; otherwise nothing
                    // runs and the break below skips the URL-only call.
                    if (argCount > 1) {
                        Object runKeys = args.e(returnIndex + 3);
                        Object runValues = args.e(returnIndex + 4);
                        if (runKeys instanceof b_2 && runValues instanceof b_2) {
                            b_2 keyArray = (b_2) runKeys;
                            b_2 valueArray = (b_2) runValues;
                            // Both Java arrays are sized from the key array, so values are copied
                            // into a buffer whose length matches the key count.
                            int count = keyArray.a();
                            String[] keys = new String[count];
                            String[] values = new String[count];
                            keyArray.a(keys);
                            valueArray.a(values);
                            ScriptBridge.processor.processSrc((byte) 88, new Object[]{runUrl, keys, values}, null, this, null);
                        }
                        break;
                    }
                    // Reached only when argCount is 0 or 1, so just the URL is forwarded.
                    ScriptBridge.processor.processSrc((byte) 88, new Object[]{runUrl}, null, this, null);
                }
                break;
                
            case 20076:
                // Casting the context to Activity is needed to reach the window token; hiding is
                // skipped silently when no input method service is returned.
                InputMethodManager inputmanger = (InputMethodManager) PlatformUtil2.context
                           .getSystemService(Context.INPUT_METHOD_SERVICE);
                if (inputmanger != null) {
                    inputmanger.hideSoftInputFromWindow(((Activity) PlatformUtil2.context).getWindow().getDecorView().getWindowToken(), 0);
                }
                break;
            case 20001:
                ScriptBridge.processor.processCmd(null, (byte) 23, host);
                // Marks the argument holder after the quit command has been sent; only this quit
                // code sets that flag.
                args.b = true;
                break;
            case 20002:
                ScriptBridge.processor.processCmd(null, (byte) 24, host);
                break;
            case 20005:
                ScriptBridge.processor.processCmd(null, (byte) 17, host);
                break;
            case 20066:
                // Login is attempted only when two arguments are given and the current app needs
                // network; otherwise the return slot is left as it was.
                if (argCount > 1 && AppManager.currentApp != null && AppManager.currentApp.isNetworkRequired()) {
                    
                    String username = args.f(returnIndex + 2);
                    final String password = args.f(returnIndex + 3);
                    
                    // The plugin is created by class name through reflection, so a missing plugin
                    // yields null and the case does nothing.
                    Plugin plugin = (Plugin) PluginLoader.newInstance2("com.sangfor.vpn.SangSDKManager");

                    if (plugin != null) {
                        plugin.initialize(PlatformUtil2.context);
                        
                        // Registering the callback and starting the login while holding lock means
                        // a callback on another thread blocks until waitForSignal's wait releases
                        // the monitor, so its notify cannot be lost before the wait begins.
                        synchronized (lock) {
                        PlatformUtil2.registerCallback("sangfor_login_unlock", new Callback() {
                        
                            @Override
                            public Object call(Object paramObject) {
                                notifySignal("ID_SANGFORLOGIN");
                                
                                // Only an Integer result is written back; any other value leaves
                                // the return slot unchanged, though the waiting thread is still
                                // woken.
                                if (paramObject instanceof Integer) {
                                    args.a(returnIndex, ((Integer)paramObject).intValue());
                                }
                                
                                return false;
                            }
                        });
                        // Operation "2" receives a leading 1 followed by the credentials; the
                        // result arrives only through the callback registered above.
                        plugin.process(String.valueOf(2), new Object[]{1,username, password});
                        // blocks until the login callback above releases the lock
                        waitForSignal("ID_SANGFORLOGIN");
                        }
                    }
                }
                break;
            case 20010:
                ScriptBridge.processor.processCmd(null, (byte) 25, host);
                break;
            case 20031:
                ScriptBridge.processor.processCmd(null, (byte) 89, host);
                break;
            case 20008:
                // A null window from the lookup is replaced by a sentinel constant, so scripts
                // never receive a Java null from this call.
                Object obj = ScriptBridge.processor.processSrc((byte) 27, args.f(returnIndex + 2),null,host,null);
                args.a(returnIndex, obj == null? com.google.a.b.i.b : obj);
                break;
            case 20009:
                args.a(returnIndex, ScriptBridge.processor.processSrc((byte) 28,null,null,host,null));
                break;
            case 20015:
                String paras[] = new String[2];
                // Only the first argument goes through path resolution; the second is passed
                // unchanged in the two-element array.
                String link = StorageTools.resolvePath(args.f(returnIndex + 2));
                paras[0] = link;
                paras[1] = args.f(returnIndex + 3);
                ScriptBridge.processor.processCmd(null , (byte) 41 , paras );
                break;
            case 20016:
                ScriptBridge.processor.processCmd(null , (byte) 44,null);
                break;
            case 20017:
                ScriptBridge.processor.processCmd(null , (byte) 45,null);
                break;
            case 20019:
                ScriptBridge.processor.processCmd(null , (byte) 46,null);
                break;
            case 20006:
                args.a(returnIndex, AppSettings.serverUrl);
                break;
            // Setter for "url": it stores the value into currentUrl, whereas the getter above
            // reads serverUrl, and then persists the system settings.
            case 20007:
                AppSettings.currentUrl = args.f(returnIndex);
                AppSettings.saveSysSettings(true);
                break;
            case 20020:
                args.a(returnIndex, StorageTools.listDataFiles());
                break;
            case 20021:
                // Ids that do not already start with the config directory get a prefix from the
                // processor, the same normalisation usePfx and modifyPIN use.
                String pfxId = args.f(returnIndex + 2);
                String pin = args.f(returnIndex + 3);
                String key = args.f(returnIndex + 4);
                if (!StringUtils.startsWith(pfxId, DisplayConfig.configDir)) {
                    pfxId = (String) ScriptBridge.processor.processSrc((byte) 49, null, null, this, null) + pfxId;
                }
                
                Object ret = null;
                
                if (!StringUtils.isEmpty((Object) key)) {
                    // "Alias" first checks the PIN, and only on result 0 looks the certificate up
                    // by file name without its last extension; for example "certs/user.pfx"
                    // becomes "user".
                    if ("Alias".equals(key)) {
                        if (ScriptBridge.processor.processCmd(null, (byte) 66, new Object[]{pfxId, pin}) == 0) {
                            String root = (String) ScriptBridge.processor.processSrc((byte) 51, null, null, this, null);
                            String pfxName = pfxId.substring(pfxId.lastIndexOf('/') + 1);
                            pfxName = pfxName.substring(0, pfxName.lastIndexOf('.'));
                            ret = StorageTools.findCacheEntry(root, pfxName);
                        }
                    }
                    else {
                        // The processor returns a String when opening fails; any other result is
                        // treated as an array whose first two elements go to the reflective
                        // property reader.
                        Object pfxInfo = ScriptBridge.processor.processSrc((byte) 50,new Object[]{pfxId, pin},null,this,null);
                        if (!(pfxInfo instanceof String)) {
                            Object[] arrayObject = (Object[]) pfxInfo;
                            ret = PfxCertificateReader.invoke("getPfxProperty",
                                    new Object[]{pfxId,(String) arrayObject[0], key, arrayObject[1]});
                        }
                    }
                }
                // Empty results are normalised to null, so scripts see null both for failures and
                // for empty properties.
                if (StringUtils.isEmpty(ret)) {
                    ret = null;
                }
                args.a(returnIndex, ret);
                break;
            case 20022:
                String usepfxId = args.f(returnIndex + 2);
                if (!StringUtils.startsWith(usepfxId, DisplayConfig.configDir)) {
                    usepfxId = (String) ScriptBridge.processor.processSrc((byte) 49, null, null, this, null) + usepfxId;
                }
                String usePin = args.f(returnIndex + 3);
                // Result 0 means the PIN was accepted; every non-zero code counts toward the retry
                // limit in checkPfxRetry.
                int usercode = ScriptBridge.processor.processCmd(null, (byte) 66, new Object[]{usepfxId, usePin});
                // When the sixth consecutive failure has removed the certificate, the processor's
                // code is replaced with 4.
                if (checkPfxRetry(usercode, usepfxId)) {
                    usercode = 4;  //已重置证书
                }
                if (usercode == 0) {
                    // Success sets the bridge's ready flag, which stays set here even if a later
                    // call fails.
                    ScriptBridge.ready = true;
                    MscLogger.logMessage("use pfxId: " + usepfxId + " OK!");
                }
                args.a(returnIndex, (double) usercode);
                break;
            case 20023:
                String modifypfxId = args.f(returnIndex + 2);
                String modifyoldPin = args.f(returnIndex + 3);
                String modifynewPin = args.f(returnIndex + 4);
                if (!StringUtils.startsWith(modifypfxId, DisplayConfig.configDir)) {
                    modifypfxId = (String) ScriptBridge.processor.processSrc((byte) 49, null, null, this, null) + modifypfxId;
                }
                // Sends the id, the old PIN and the new PIN in one command; its result feeds the
                // same retry counter as usePfx, so failures from both calls add up.
                int modifypin = ScriptBridge.processor.processCmd(null,(byte) 65,new Object[]{modifypfxId,modifyoldPin,modifynewPin});
                if (checkPfxRetry(modifypin, modifypfxId)) {
                    args.a(returnIndex, 4.0);   //已重置证书
                } else {
                    args.a(returnIndex, (double) modifypin);
                }
                break;
            case 20024:
                args.a(returnIndex , this.args);
                break;
            // Setter for "arguments": it replaces the list with the script value, and a value that
            // is not a script array fails the cast.
            case 20025:
                this.args = (b_2) args.e(returnIndex);
                break;
            case 20055:
                PlatformUtil2.disconnectApn();
                break;
            case 20026:
                String frequence = args.f(returnIndex + 2);
                ScriptBridge.processor.processCmd(null, (byte) 71,new Object[]{host,frequence});
                break;
            case 20027:
                ScriptBridge.processor.processCmd(null , (byte) 72,host);
                break;
            case 20028:
                String multPath = args.f(returnIndex + 2);
                ScriptBridge.processor.processCmd(null , (byte) 77 , multPath);
                break;
            case 20029:
                String soundPath = args.f(returnIndex + 2);
                // Paths not already under the platform root are resolved first; sound and video
                // handle paths this way, while playMultimedia passes its path unchanged.
                if (!soundPath.startsWith(PlatformInfo.rootDisk)) {
                    soundPath = StorageTools.resolvePath(soundPath);
                }
                ScriptBridge.processor.processCmd(null, (byte) 80, soundPath);
                break;
            case 20030:
                String videoPath = args.f(returnIndex + 2);
                if(!videoPath.startsWith(PlatformInfo.rootDisk)){
                	videoPath = StorageTools.resolvePath(videoPath);
                }
                ScriptBridge.processor.processCmd(null , (byte) 81 , videoPath);
                break;
            case 20046:
                args.a(returnIndex, null);
                break;
            case 20050:
            case 20051:
                String srcImgPath = args.f(returnIndex + 2);
                String destImgPath = args.f(returnIndex + 3);
                widthString = args.f(returnIndex + 4);
                heightString = args.f(returnIndex + 5);
                sizeString = args.f(returnIndex + 6);
            
                // Unparseable numbers become -1; the checks below reject a width at or below 1,
                // decimal text in width or size, and width or height above 2048. For example,
                // "800","600","90" renders, "800.5" returns -1, and height is checked only against
                // the upper bound.
                int width = StringUtils.parseInt(widthString, -1);
                int height = StringUtils.parseInt(heightString, -1);
                boolean newWidth = StringUtils.isNumeric(widthString);
                int newSize = StringUtils.parseInt(sizeString, -1);

                int retCode = -1;

                if (width > 1 && !widthString.contains(".") && newWidth && !sizeString.contains(".") && (width <= 2048) && (height <= 2048)) {
                    retCode = UiManager.renderImage(srcImgPath, destImgPath, width, height, newSize);
                }
                args.a(returnIndex, retCode);
                break;
            case 20032:
                LibraryObject lib = new LibraryObject();
                lib.load(args.f( returnIndex + 2));
                args.a(returnIndex, lib);
                break;
            case 20033:
                args.a(returnIndex, appId);
                break;
            case 20043:
                // Each application property is fetched by the same processor request, keyed by
                // appId and the property name.
                args.a(returnIndex, (String) ScriptBridge.processor.processSrc((byte) 39, new String[]{appId, "appname"},null,this,null));
                break;
            case 20034:
                args.a(returnIndex, (String) ScriptBridge.processor.processSrc((byte) 39,new String[]{appId,"appver"},null,this,null));
                break;
            case 20035:
                args.a(returnIndex, (String) ScriptBridge.processor.processSrc((byte) 39,new String[]{appId,"appstate"},null,this,null));
                break;
            case 20036:
                args.a(returnIndex, (String) ScriptBridge.processor.processSrc((byte) 39,new String[]{appId,"customername"},null,this,null));
                break;
            case 20037:
                args.a(returnIndex, (String) ScriptBridge.processor.processSrc((byte) 39,new String[]{appId,"partnerid"},null,this,null));
                break;
            case 20038:
                args.a(returnIndex, (String) ScriptBridge.processor.processSrc((byte) 39,new String[]{appId,"partnername"},null,this,null));
                break;
            case 20039:
                args.a(returnIndex, (String) ScriptBridge.processor.processSrc((byte) 39,new String[]{appId,"defaulturl"},null,this,null));
                break;
            case 20040:
                args.a(returnIndex, (String) ScriptBridge.processor.processSrc((byte) 39,new String[]{appId,"defaultapn"},null,this,null));
                break;
            case 20042:
                args.a(returnIndex, null);
                break;
            case 20045:
                ScriptBridge.processor.processCmd(null,(byte) 98,host);
                break;
            case 20047:
                startFirewallActivity();
                break;
            case 20048:
                args.a(returnIndex, (String) ScriptBridge.processor.processSrc((byte) 39,new String[]{appId,"direction"},null,this,null));
                break;
            // Setter for a style name: it applies the style for this appId, then sends a command
            // with the current frame so the change is shown.
            case 20049:
                String styleName = args.f(returnIndex);
                ScriptBridge.processor.processSrc((byte) 87, new String[]{appId, styleName}, null, this, null);
                ScriptBridge.processor.processCmd(null, (byte) 29, UiManager.getCurrentFrame());
                break;
            case 20052:
                ScriptBridge.processor.processCmd(null,(byte) 104,null);
                break;
            // With no current app the return slot is left untouched instead of being set to null.
            case 20053:
                if(AppManager.currentApp != null){
                    args.a(returnIndex, AppManager.currentApp.getWordBreakValue());
                }
                break;
            // Setter for "wordbreak": it stores the value on the current app when one exists and
            // relays out the visible page only when it is a CachedPage.
            case 20054:
                String wordBreak = args.f(returnIndex);
                if (AppManager.currentApp != null) {
                    AppManager.currentApp.setWordBreakValue(wordBreak);
                }
                if (UiManager.getCurrentFrame() instanceof CachedPage) {
                    ViewLock.relayout((CachedPage) UiManager.getCurrentFrame());
                }
                break;
            // An empty or missing name falls back to the "param" key of the launching intent.
            case 20056:
                String param = args.f(returnIndex + 2);
                if(StringUtils.isEmpty((Object) param)){
                    param = "param";
                }
                args.a(returnIndex, MscMain.getInstance(MscMain.getActivity()).getIntentParam(param));
                break;
            case 20058:
                String[] configs = new String[4];
                configs[0] = args.f(returnIndex + 2);
                configs[1] = args.f(returnIndex + 3);
                configs[2] = args.f(returnIndex + 4);
                configs[3] = args.f(returnIndex + 5);
                
                // Each token includes the colon, so substring removes "head:" and similar prefixes
                // in full. By the calls below, "head:" values go to applyDisplaySettings and
                // "font:" values go to applyHeadSettings.
                String headToken = "head"+":";
                String fontToken = "font"+":";
                String bodyToken = "body"+":";
                String footToken = "foot"+":";
                
                
                // The four arguments may come in any order. A later entry with the same prefix
                // overrides an earlier one, and entries with no known prefix are ignored. Example:
                // "body:abc" passes "abc" to applyBodySettings.
                for(int i =0;i<configs.length;i++){
                    String conf = configs[i];
                    String tempStr =  "";                   
                    if(StringUtils.startsWith(conf, headToken)){
                        tempStr = conf.substring(headToken.length());
                        DialogPanel.applyDisplaySettings(tempStr);
                    }
                    else if(StringUtils.startsWith(conf, fontToken)){
                        tempStr = conf.substring(fontToken.length());
                        DialogPanel.applyHeadSettings(tempStr);
                    }
                    else if(StringUtils.startsWith(conf, bodyToken)){
                        tempStr = conf.substring(bodyToken.length());
                        DialogPanel.applyBodySettings(tempStr);
                    }
                    else if(StringUtils.startsWith(conf, footToken)){
                        tempStr = conf.substring(footToken.length());
                        DialogPanel.applyFootSettings(tempStr);
                    }
                }
                // Properties are saved once after all four arguments, even when none carried a
                // known prefix.
                DialogPanel.saveProperties();
                break;
            case 20059:
                String t = DateTimeField.dateFormat;
                args.a(returnIndex, t);
                break;
            // Setter for "dtformat": invalid formats are ignored, and a valid one is applied
            // globally and persisted per app under "DATE_FORMAT_" plus the app id.
            case 20060:
                String newFormat = args.f(returnIndex);
                if (DateFormats.isValid(newFormat)) {
                    DateTimeField.dateFormat = newFormat;
                    AppManager.ensureLoaded();
                    PlatformUtil2.putPref("DATE_FORMAT_" + AppManager.currentApp.appId, newFormat);
                }
                break;
            case 20061:
                args.a(returnIndex, WelcomeScreen.defaultPath);
                break;
            // Setter for "loadinghref": only non-empty values ending in ".xml" are stored, for
            // example "start.xml", under the launcher key joined to the app id with "_".
            case 20062:
                String loadingHref = args.f(returnIndex);
                if (!StringUtils.isEmpty((Object) loadingHref) && loadingHref.endsWith(".xml")) {
                    String hrefKey = AppLauncher.loadingHrefKey;
                    AppManager.ensureLoaded();
                    PlatformUtil2.putPref(hrefKey + "_" + AppManager.currentApp.appId, loadingHref);
                }
                break;
            case 20064:
                args.a(returnIndex, DisplayConfig.platformTag);
                break;
            case 20065:
                String fontTag = args.f(returnIndex);

                //非系统字体切换
                if (!StringUtils.isEmpty((Object) fontTag) && (AppManager.sharedResourceList != null) && AppManager.sharedResourceList.contains(fontTag)) {

                    // The setter runs only for a non-empty tag listed in the shared resources, and
                    // the tag's path comes from the font path table.
                    String fontPath = Strings.fontPaths.get(fontTag);

                    Typeface font = null;
                    // Typefaces are cached per tag, so a font file is read at most once; a null
                    // creation result is cached too.
                    if (!GraphicsHelper.typefaceCache.containsKey(fontTag)) {
                        font = GraphicsHelper.createTypeface(fontPath);
                        GraphicsHelper.typefaceCache.put(fontTag, font);
                    } else {
                        font = GraphicsHelper.typefaceCache.get(fontTag);
                    }

                    // The default typeface is set even when the result is null, while platformTag
                    // and the component typeface change only for a non-null font.
                    GraphicsHelper.setDefaultTypeface(font);

                    if (font != null) {
                        DisplayConfig.platformTag = fontTag;
                        Component.currentTypeface = font;
                    }

                    // 修改弹出框字体
                    MessageBox msgbox = UiManager.getInstance().auxPanel;
                    // Both message panels already built get the new typeface on their label and
                    // buttons, because they are not rebuilt on a font change.
                    if (msgbox != null && msgbox.messageLabel != null) {
                        GraphicsHelper.applyTypeface(Component.currentTypeface, msgbox.messageLabel.cache);
                    }
                    if (msgbox != null && msgbox.dialog != null) {
                        if (msgbox.dialog.confirmButton != null)
                            GraphicsHelper.applyTypeface(Component.currentTypeface, msgbox.dialog.confirmButton.cache);
                        if (msgbox.dialog.cancelButton != null)
                            GraphicsHelper.applyTypeface(Component.currentTypeface, msgbox.dialog.cancelButton.cache);
                    }
                    MessageBox msgbox1 = UiManager.getInstance().secondaryPanel;
                    if (msgbox1 != null && msgbox1.messageLabel != null) {
                        GraphicsHelper.applyTypeface(Component.currentTypeface, msgbox1.messageLabel.cache);
                    }
                    if (msgbox1 != null && msgbox1.dialog != null) {
                        if (msgbox1.dialog.confirmButton != null)
                            GraphicsHelper.applyTypeface(Component.currentTypeface, msgbox1.dialog.confirmButton.cache);
                        if (msgbox1.dialog.cancelButton != null)
                            GraphicsHelper.applyTypeface(Component.currentTypeface, msgbox1.dialog.cancelButton.cache);
                    }
                    // ensureLoaded runs before currentApp.appId is read, so the preference key has
                    // an app id; the tag is stored under "FONT_" plus that id.
                    AppManager.ensureLoaded();
                    PlatformUtil2.putPref("FONT_" + AppManager.currentApp.appId, fontTag);
                }                
                break;
            case 20067:
                args.a(returnIndex, resumeCallback);
                break;
            // Setters for the resume and suspend callbacks store the script value from the return
            // slot, and the getters above return it unchanged.
            case 20068:
                resumeCallback = (f) args.c(returnIndex);
                break;
            case 20069:
                args.a(returnIndex, suspendCallback);
                break;
            case 20070:
                suspendCallback = (f) args.c(returnIndex);
                break;
            // Both codes are accepted but do nothing, so they never reach the superclass.
            case 20041:
            case 20071:
                break;
            // Forwards a single event name, read from the return slot itself, as a processor
            // command.
            case 20072:
                String eventName = args.f(returnIndex);
                ScriptBridge.processor.processCmd(null, (byte) 108, eventName);
                break;
            case 20073:
                String categoryID = args.f (returnIndex + 2);
                String actionID = args.f (returnIndex + 3);
                String actionParam = args.f (returnIndex + 4);
                PlatformUtil2.trackEvent(categoryID, actionID, actionParam, 3);
                break;
            case 20074:
            	String currentPage = args.f (returnIndex + 2);
            	PlatformUtil2.trackEvent(currentPage, (String) null, (String) null, 4);
            	break;
            case 20075:
            	String endPage = args.f(returnIndex + 2);
            	PlatformUtil2.trackEvent(endPage, (String) null, (String) null, 5);
            	break;
            case 20077:
            	String pkgName = args.f (returnIndex + 2);
            	args.a(returnIndex, PackageUtils.isAppInstalled(PlatformUtil2.context, pkgName));
           	    break;
            // Watermark settings are stored only when the text argument is non-empty. A zero
            // count, size or colour component falls back to 12, 60 or 0.5, and each value is saved
            // as a preference before the overlay is posted.
            case 20078:
            	String flag = args.f(returnIndex + 2);
            	if (!StringUtils.isEmpty((Object) flag)) {
            		PlatformUtil2.putPref("isOpenAddWatermark", flag);
            		// Count and size are read as numbers and truncated to int, so 12.9 becomes 12.
            		int _waterMarkNum = (int) args.b(returnIndex + 3);
            		if (_waterMarkNum == 0) {
            			_waterMarkNum = 12;
            		}
                	PlatformUtil2.putPref("AddWatermarkNum", _waterMarkNum + "");
            		int _waterMarkSize = (int) args.b(returnIndex + 4);
            		if (_waterMarkSize == 0) {
            			_waterMarkSize = 60;
            		}
                	PlatformUtil2.putPref("AddWatermarkSize", _waterMarkSize + "");
            		// Colour and alpha are read from returnIndex + 5 through returnIndex + 8,
            		// right after the size at returnIndex + 4, matching the seven declared
            		// arguments.
            		double _waterMarkR = (double) args.d(4 + returnIndex + 1);
            		if (_waterMarkR == 0) {
            			_waterMarkR = 0.5;
            		}
                	PlatformUtil2.putPref("AddWatermarkR", _waterMarkR + "");
            		double _waterMarkG = (double) args.d(5 + returnIndex + 1);
            		if (_waterMarkG == 0) {
            			_waterMarkG = 0.5;
            		}
                	PlatformUtil2.putPref("AddWatermarkG", _waterMarkG + "");
            		double _waterMarkB = (double) args.d(6 + returnIndex + 1);
            		if (_waterMarkB == 0) {
            			_waterMarkB = 0.5;
            		}
                	PlatformUtil2.putPref("AddWatermarkB", _waterMarkB + "");
            		double _waterMarkA = (double) args.d(7 + returnIndex + 1);
            		if (_waterMarkA == 0) {
            			_waterMarkA = 0.5;
            		}
                	PlatformUtil2.putPref("AddWatermarkA", _waterMarkA + "");
            		DHLayoutManager.getInstance().postRandomText(flag, _waterMarkNum, _waterMarkSize, _waterMarkR, _waterMarkG, _waterMarkB, _waterMarkA);
            	}
            	break;
            	// Removes the watermark view; the stored watermark preferences are left as they
            	// are.
            	case 20079:
					DHLayoutManager.getInstance().postRemoveAnimView();
					break;

            	case 20080:
                	args.a(returnIndex, beLaunchedCallback);
                	break;
            case 20081:
                	beLaunchedCallback = (f) args.c(returnIndex);
                	break;
            
            
            default:
                super.evalNative(index, args, returnIndex, argCount);
        }
    }

    /**
     * start firewall activity to manage device's rules
     */
    private void startFirewallActivity() {
        // Opens an activity inside this app's own package by explicit class name and passes the
        // localized UI strings as extras. Any Throwable, including a missing activity, is printed
        // and not passed on to the script.
        try {
            Context context = PlatformUtil2.context;
            String pkg = context.getPackageName();
            Intent intent = new Intent();
            intent.setClassName(pkg, "com.jingzhaokeji.firewall.activity.MainActivity");
            intent.putExtra("wait" , Strings.firewallWait);
            intent.putExtra("readingapp" , Strings.firewallReadingApp);
            intent.putExtra("running" , Strings.firewallRunning);

            intent.putExtra("applyrules" , Strings.firewallApplyRules);
            intent.putExtra("applyrulessuccess" , Strings.firewallApplyRulesSuccess);
            intent.putExtra("deleterules" , Strings.firewallDeleteRules);
            intent.putExtra("deleterulesuccess" , Strings.firewallDeleteRulesSuccess);
            intent.putExtra("toast_bin_installed" , Strings.firewallBinInstalled);

            intent.putExtra("systemerror" , Strings.firewallSystemError);
            intent.putExtra("error" , Strings.firewallError);
            intent.putExtra("needroot" , Strings.firewallNeedRoot);
            intent.putExtra("configfileerror" , Strings.firewallConfigFileError);

            intent.putExtra("firewall" , Strings.firewallTitle);
            intent.putExtra("trafficranking" , Strings.firewallTrafficRanking);
            intent.putExtra("maintips" , Strings.firewallMainTips);
            context.startActivity(intent);
        } catch (Throwable e) {
        	e.printStackTrace();
        }
    }

    /**
     * Appends each string at the current end of the script argument list, so repeated calls add to
     * it rather than replace it.
     */
    protected void addArgs(final String[] args) {
        for (int i = 0x0; i < args.length; i++) {
            this.args.a(this.args.a(), args[i]);
        }
    }
	
    /**
     * Counts failed PIN attempts; on the sixth failure the certificate file
     * and its cached entries are removed.
     */
    private boolean checkPfxRetry(int result, String pfxId) {
        // Any non-zero result counts as a failure; a zero result resets the count.
        if (result != 0) {
            pfxRetryCount++;
            // Only exactly the sixth consecutive failure triggers removal, after which the count
            // goes back to 0 and true is returned.
            if (pfxRetryCount == 6) {
                try {
                    // The file is deleted only when no path segment is "..", but the cache entries
                    // below are removed either way.
                    if (!hasParentSegment(pfxId)) {
                        FileUtil.delete((Object) pfxId);
                    }
                    String root = (String) ScriptBridge.processor.processSrc((byte) 51, null, null, this, null);
                    String pfxName = pfxId.substring(pfxId.lastIndexOf('/') + 1);
                    // The name runs up to the first '.', for example "dir/a.b.pfx" gives "a",
                    // whereas the Alias lookup cuts at the last '.'.
                    pfxName = pfxName.substring(0x0, pfxName.indexOf('.') == -1? pfxName.length(): pfxName.indexOf('.'));
                    StorageTools.removeCacheEntries(root, pfxName);
                    // Reached only after deletion and cache cleanup succeed; an exception skips
                    // the reset and returns false.
                    pfxRetryCount = 0x0;
                    return true;
                } catch (Exception e) {
                	e.printStackTrace();
                }
            }
        } else {
            pfxRetryCount = 0x0;
        }
        return false;
    }

    /**
     * Lets subclasses clear the failure count without running a PIN check.
     */
    protected void resetPfxRetry() {
        pfxRetryCount = 0x0;
    }

    /**
     * Splits on both '/' and '\\' and reports whether any segment is exactly ".."; for example
     * "x/../y" is true and "x/..y" is false, and null is false.
     */
    private static boolean hasParentSegment(String path) {
        if (path == null) {
            return false;
        }
        String[] segments = path.split("[/\\\\]");
        for (int i = 0; i < segments.length; i++) {
            if ("..".equals(segments[i])) {
                return true;
            }
        }
        return false;
    }

    @Override
    public String toString()
    {
        return "[object Application]";
    }
    
    /**
     * Returns the instance from the most recently constructed Application, or null before any
     * construction.
     */
    public static Uploader getUploader()
    {
        return uploader;
    }

    public static Downloader getDownloader()
    {
        return downloader;
    }
    /**
     * Blocks until some thread calls notifySignal; the key is only logged. An interrupt is printed
     * and the method returns, so the caller goes on without a result.
     */
    private void waitForSignal(String key) {
        synchronized (lock) {
            try {
                MscLogger.logMessage("dhs application lock :" + key);
                lock.wait();
            } catch (InterruptedException e) {
            	e.printStackTrace();
            }
        }
    }

    /**
     * Wakes one thread waiting on lock. Because lock is per instance, only waits on this
     * Application are affected.
     */
    public void notifySignal(String key)
    {
        synchronized(lock)
        {
            MscLogger.logMessage("dhs application notify:"+key);
            lock.notify();
        }
    }

	/**
	 * Builds the callback frame with the processor's origin object in slots 0 and 1 and the
	 * listener in slot 2; nothing runs when no callback has been set.
	 */
	public void fireSuspend() {
		if (suspendCallback != null) {
			b_2 args = new b_2();
            Object origin = ScriptBridge.processor.processSrc((byte) 42, null, null, this, null);
            args.a(0, origin); // This
	        args.a(1, origin); // Event Origin
	        args.a(2, suspendCallback); // Event Listener					
			// The last argument is 0 here, where fireBeLaunched passes 1 for its extra value in
			// slot 3.
			suspendCallback.a(args, 1, 0x0);
		}
	}

	/**
	 * Runs the current frame's script handler for code 34; fireHide does the same with 28, and
	 * neither runs without a current frame.
	 */
	public void fireShow() {
		if (UiManager.getCurrentFrame() != null) {
            ScriptBridge.invoke(UiManager.getCurrentFrame().scriptHandle, this, 34, null);
        }
	}

	public void fireResume() {
		if (resumeCallback != null) {
			b_2 args = new b_2();
            Object origin = ScriptBridge.processor.processSrc((byte) 42, null, null, this, null);
            args.a(0, origin); // This
	        args.a(1, origin); // Event Origin
	        args.a(2, resumeCallback); // Event Listener					
			resumeCallback.a(args, 1, 0x0);
		}
	}

	public void fireHide() {
		if (UiManager.getCurrentFrame() != null) {
            ScriptBridge.invoke(UiManager.getCurrentFrame().scriptHandle, this, 28, null);
        }		
	}
    /**
     * Same frame layout as fireResume, plus the launch parameter in slot 3.
     */
    public void fireBeLaunched(final String param) {
		if (beLaunchedCallback != null) {
			b_2 args = new b_2();
			Object origin = ScriptBridge.processor.processSrc((byte) 42, null, null, this, null);
			args.a(0, origin); // This
			args.a(1, origin); // Event Origin
			args.a(2, beLaunchedCallback); // Event Listener
            args.a(3, param); // param
			beLaunchedCallback.a(args, 1, 0x1);
		}
	}		
}
