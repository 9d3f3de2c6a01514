/*
 * Keeps the app's settings in static fields that every screen shares, and moves three groups of
 * them to and from RecordStore records: display source settings per app, system settings per app,
 * and download settings. Each loader copies numbered slots into fields. Each saver overwrites the
 * slots when the record already has entries, or appends them in slot order when it is empty, so
 * the append order must match the slot numbers the loaders read. The per-app records are keyed by
 * AppManager.currentApp.appId. The remaining methods check single values, normalise server URLs
 * and pass requests to a plugin when matoEnabled is set.
 */
package com.calvolia.settings;

import com.calvolia.adapter.PlatformInfo;
import com.calvolia.adapter.PlatformUtil2;
import com.calvolia.adapter.db.RecordStore;
import com.calvolia.adapter.service.MessageService;
import com.calvolia.app.AppManager;
import com.calvolia.app.MscApplication;
import com.calvolia.config2.DisplayConfig;
import com.calvolia.plugin.Plugin;
import com.calvolia.plugin.PluginLoader;
import com.calvolia.util.StringUtils;

public class AppSettings {
    //--------------------- boolean ---------------------
    public static boolean reconnectEnabled = true;
    public static boolean pushEnabled = true;
    public static boolean gatherEnabled = true;
    public static boolean debugMode = false;

    /**
     * The savedSrc fields hold the display source values last loaded, or taken over by
     * saveSrcSettings(true); the src fields further down hold the values being edited, and
     * saveSrcSettings compares the two sets.
     */
    public static String savedSrcName = "";
    public static boolean srcEnabled = false;
    public static String savedSrcAddress = null;
    public static String savedSrcExtra = null;

    public static boolean secureMode = false;
    public static boolean autoStart = false;
    public static boolean autoLogin = false;
    public static int maxSize = 100;
    /**
     * serverUrl is the stored URL; currentUrl is the copy the connection screen edits, set from
     * serverUrl by loadSysSettings and copied back by saveSysSettings.
     */
    public static String serverUrl = null;
    public static String currentUrl = null;

    public static String userName = "";
    public static String password = "";

    public static String downloadPath = "/";
    public static int downloadThreads = 4;
    public static long downloadTimeout = 30;


    /**
     * Only setSettingsIndex limits this to 0..3; it is persisted in slot 4 of the download record.
     */
    public static int settingsIndex = 1;

    public static int updateLevel = 1;

    /**
     * 0, 1 and 2 match the small, medium and large font labels on the display screen; stored in
     * slot 1 of the source record.
     */
    public static int fontSizeIndex = 1;
    /** control.xml settings: {@code <softkey primary>} left (default) or right, {@code <picviewKeyStep step>},
     *  {@code <scrollbar bounce>}, {@code <menukey enable>} (the options menu opens only when true). */
    public static boolean leftSoftkeyPrimary = true;
    public static String picViewKeyStep = "80";
    public static boolean scrollBounce = true;
    public static boolean menuKeyEnabled = true;

    public static String srcName = "";
    public static String srcAddress = "";
    public static String srcExtra = "";

    public static String providerName = "Default";
    public static String extraInfo = "";
    public static String defaultPort = "80";
    /** Event name under which a callback's response is handed to its ResponseHandler2. */
    public static String callbackEvent = "callback";

    /**
     * Gates every plugin call below; only setMatoEnabled changes it.
     */
    private static boolean matoEnabled = false;

    /**
     * Does nothing when no app is current or the record is empty. Slots 2 to 5 (name, enabled flag
     * as "1", address, extra) fill the savedSrc fields, not the editable src fields.
     */
    public static void loadSrcSettings() {
        if (AppManager.currentApp != null) {
            Object record = RecordStore.openRecord("SRCSETTING" + AppManager.currentApp.appId + "_MSC", true);
            if (record != null && RecordStore.getRecordCount(record) > 0) {
                // An unparsable slot keeps the current index as fallback; the value goes into
                // DisplayConfig.keyLayout and the offsets are recomputed so the layout follows it
                // at once.
                AppSettings.fontSizeIndex = StringUtils.parseInt(RecordStore.getRecord(record, 1), AppSettings.fontSizeIndex);
                DisplayConfig.keyLayout = AppSettings.fontSizeIndex;
                DisplayConfig.refreshOffsets();

                savedSrcName = RecordStore.getRecord(record, 2);
                srcEnabled = RecordStore.getRecord(record, 3).equals("1");
                savedSrcAddress = RecordStore.getRecord(record, 4);
                savedSrcExtra = RecordStore.getRecord(record, 5);
                RecordStore.close(record);
            }
        }
    }

    /**
     * Reads slots 1 to 8 only; slots 9 to 13 are written by saveSysSettings but never read here.
     * Missing credential and URL slots become empty strings.
     */
    public static void loadSysSettings() {
        Object record = RecordStore.openRecord("SYSSETTING_" + AppManager.currentApp.appId, true);
        if (record != null && RecordStore.getRecordCount(record) > 0) {
            autoStart = RecordStore.getRecord(record, 1).equals("1");
            secureMode = RecordStore.getRecord(record, 2).equals("1");
            userName = RecordStore.getRecord(record, 3);
            if (userName == null) userName = "";
            password = RecordStore.getRecord(record, 4);
            if (password == null) password = "";
            serverUrl = RecordStore.getRecord(record, 5);
            if (serverUrl == null) {
                serverUrl = "";
            }
            serverUrl = appendHttpDo(serverUrl);

            String temp = RecordStore.getRecord(record, 6);
            if (temp != null)
                providerName = temp;

            autoLogin = "1".equals(RecordStore.getRecord(record, 7));

            // Slot 8 can only turn MessageService.boot on: "true" in any letter case sets it, an
            // empty slot gets the current boot value written back, and other text such as "false"
            // leaves boot as it was.
            String bootTmp = RecordStore.getRecord(record, 8);
            if (bootTmp != null && "true".equalsIgnoreCase(bootTmp)) {
                MessageService.boot = true;
            } else if (StringUtils.isEmpty((Object) bootTmp)) {
                RecordStore.setRecord(record, 8, String.valueOf(MessageService.boot));
            }
            RecordStore.close(record);
        } else {
            autoStart = false;
            secureMode = false;
            userName = "";
            password = "";
        }
        // Runs on both paths so the APN state follows providerName; currentUrl then starts equal
        // to serverUrl, so the connection screen sees no change until the user edits it.
        PlatformUtil2.resumeApn();
        PlatformUtil2.getApnStatus(providerName);
        currentUrl = serverUrl;
    }

    /**
     * Slots 1 to 4 hold path, thread count, timeout and settingsIndex; Integer.parseInt and
     * Long.parseLong throw NumberFormatException on non-numeric text. An empty record leaves the
     * defaults.
     */
    public static void loadDownloadSettings() {
        Object record = RecordStore.openRecord("SYSSETTING_download", true);
        if (record != null && RecordStore.getRecordCount(record) > 0) {
            downloadPath = RecordStore.getRecord(record, 1);
            downloadThreads = Integer.parseInt(RecordStore.getRecord(record, 2));
            downloadTimeout = Long.parseLong(RecordStore.getRecord(record, 3));
            settingsIndex = Integer.parseInt(RecordStore.getRecord(record, 4));
        }
    }

    public static void saveDownloadSettings() {
        Object record = RecordStore.openRecord("SYSSETTING_download", true);
        if (RecordStore.getRecordCount(record) > 0) {
            RecordStore.setRecord(record, 1, downloadPath);
            RecordStore.setRecord(record, 2, String.valueOf(downloadThreads));
            RecordStore.setRecord(record, 3, String.valueOf(downloadTimeout));
            RecordStore.setRecord(record, 4, String.valueOf(settingsIndex));
        } else {
            RecordStore.addRecord(record, downloadPath);
            RecordStore.addRecord(record, String.valueOf(downloadThreads));
            RecordStore.addRecord(record, String.valueOf(downloadTimeout));
            RecordStore.addRecord(record, String.valueOf(settingsIndex));
        }
        RecordStore.close(record);
    }

    /**
     * Persists the src fields, then returns true when they differ from the savedSrc fields;
     * changeDisp also copies each differing value into its saved field. Name and address count
     * only when the saved value is non-empty: saved "blue" with edited "red" returns true and,
     * with changeDisp, savedSrcName becomes "red".
     */
    public static boolean saveSrcSettings(boolean changeDisp) {
        boolean saveDisp = false;
        Object record = RecordStore.openRecord("SRCSETTING" + AppManager.currentApp.appId + "_MSC", true);
        if (RecordStore.getRecordCount(record) > 0) {
            RecordStore.setRecord(record, 1, String.valueOf(fontSizeIndex));
            RecordStore.setRecord(record, 2, srcName);
            RecordStore.setRecord(record, 3, srcEnabled ? "1" : "0");
            RecordStore.setRecord(record, 4, srcAddress);
            RecordStore.setRecord(record, 5, srcExtra);
        } else {
            RecordStore.addRecord(record, String.valueOf(fontSizeIndex));
            RecordStore.addRecord(record, srcName);
            RecordStore.addRecord(record, srcEnabled ? "1" : "0");
            RecordStore.addRecord(record, srcAddress);
            RecordStore.addRecord(record, srcExtra);
        }
        RecordStore.close(record);
        if (!StringUtils.isEmpty((Object) savedSrcName)) {
            if (!savedSrcName.equals(srcName)) {
                if (changeDisp) {
                    savedSrcName = srcName;
                }
                saveDisp = true;
            }
        }
        if (!StringUtils.isEmpty((Object) savedSrcAddress)) {
            if (!savedSrcAddress.equals(srcAddress)) {
                if (changeDisp) {
                    savedSrcAddress = srcAddress;
                }
                saveDisp = true;
            }
        }
        // The extra value is compared even when the saved one is null, and a null never equals
        // srcExtra, so that case returns true.
        if (!srcExtra.equals(savedSrcExtra)) {
            if (changeDisp) {
                savedSrcExtra = srcExtra;
            }
            saveDisp = true;
        }
        return saveDisp;
    }

    //保存系统设置
    public static void saveSysSettings(boolean updateCredentials) {
        // The URL is normalised before storing, so slot 5 and serverUrl end in http.do unless
        // empty. With updateCredentials false an existing record keeps slots 3 and 4, while a new
        // one gets empty strings there so later slots keep their numbers.
        currentUrl = appendHttpDo(currentUrl);
        Object record = RecordStore.openRecord("SYSSETTING_" + AppManager.currentApp.appId, true);
        if (RecordStore.getRecordCount(record) > 0) {
            RecordStore.setRecord(record, 1, autoStart ? "1" : "0");
            RecordStore.setRecord(record, 2, secureMode ? "1" : "0");
            if (updateCredentials) {
                RecordStore.setRecord(record, 3, userName);
                RecordStore.setRecord(record, 4, password);
            }
            RecordStore.setRecord(record, 5, currentUrl);
            RecordStore.setRecord(record, 6, providerName);
            RecordStore.setRecord(record, 7, autoLogin ? "1" : "0");
            RecordStore.setRecord(record, 8, String.valueOf(MessageService.boot));
            RecordStore.setRecord(record, 9, String.valueOf(MessageService.isOnlyPol()));
            RecordStore.setRecord(record, 10, extraInfo);
            RecordStore.setRecord(record, 11, String.valueOf(MessageService.service));
            RecordStore.setRecord(record, 12, PlatformInfo.getPushUserName());
            RecordStore.setRecord(record, 13, String.valueOf(MessageService.isGatherInfo()));
        } else {
            RecordStore.addRecord(record, autoStart ? "1" : "0");
            RecordStore.addRecord(record, secureMode ? "1" : "0");
            if (updateCredentials) {
                RecordStore.addRecord(record, userName);
                RecordStore.addRecord(record, password);
            } else {
                RecordStore.addRecord(record, "");
                RecordStore.addRecord(record, "");
            }
            RecordStore.addRecord(record, currentUrl);
            RecordStore.addRecord(record, providerName);
            RecordStore.addRecord(record, autoLogin ? "1" : "0");
            RecordStore.addRecord(record, String.valueOf(MessageService.boot));
            RecordStore.addRecord(record, String.valueOf(MessageService.isOnlyPol()));
            RecordStore.addRecord(record, extraInfo);
            RecordStore.addRecord(record, String.valueOf(MessageService.service));
            RecordStore.addRecord(record, PlatformInfo.getPushUserName());
            RecordStore.addRecord(record, String.valueOf(MessageService.isGatherInfo()));
        }
        // A started app found by extraInfo that has a telecom config gets the new URL as its host,
        // so the running app uses it.
        serverUrl = currentUrl;

        MscApplication currentApp = AppManager.findApp(extraInfo);
        if (currentApp != null && currentApp.started) {
            if (currentApp.telecomConfig != null) {
                currentApp.telecomConfig.mHostUrl = serverUrl;
            }
        }

        RecordStore.close(record);
    }

    public static String appendHttpDo(String url) {
        if (!StringUtils.isEmpty((Object) url)) {
            if (!url.endsWith("http.do")) {
                if (url.endsWith("/")) {
                    url += "http.do";
                } else
                    url += "/http.do";
            }
        }
        return url;
    }

    /**
     * Leaves the stored user name and password untouched.
     */
    public static void saveSysSettingsQuick() {
        saveSysSettings(false);
    }

    /**
     * Values outside 0..3 are ignored: 5 keeps the previous index.
     */
    public static void setSettingsIndex(int settingsIndex) {
        if (settingsIndex >= 0 && settingsIndex <= 3)
            AppSettings.settingsIndex = settingsIndex;

    }

    public static void resetSettingsIndex() {
        settingsIndex = 1;
    }

    /**
     * Negative values are ignored; others are stored as the timeout unchanged.
     */
    public static void setDownloadTimeout(int timeoutIndex) {
        if (timeoutIndex >= 0)
            AppSettings.downloadTimeout = timeoutIndex;
    }

    public static boolean isMatoEnabled() {
        return matoEnabled;
    }

    public static void setMatoEnabled(boolean matoEnabled) {
        AppSettings.matoEnabled = matoEnabled;
    }

    /**
     * Each plugin method gets an instance by class name from PluginLoader.newInstance2 on every
     * call and does nothing when matoEnabled is false or the loader returns null; this one sends
     * code "1" with the platform context and drops the result.
     */
    public static void startMato() {
        Object maaSDKManager;
        if (matoEnabled) {
            maaSDKManager = PluginLoader.newInstance2("com.mato.sdk.proxy.MaaSDKManager");
            if (maaSDKManager != null) {
                Plugin mgr = (Plugin) maaSDKManager;
                mgr.process(String.valueOf(1), PlatformUtil2.context);
            }
        }
    }

    /**
     * Sends code "3" and returns the plugin's result, or null when disabled or not loaded.
     */
    public static Object queryMato() {
        Object maaSDKManager;
        if (matoEnabled) {
            maaSDKManager = PluginLoader.newInstance2("com.mato.sdk.proxy.MaaSDKManager");
            if (maaSDKManager != null) {
                Plugin mgr = ((Plugin) maaSDKManager);
               return mgr.process(String.valueOf(3), PlatformUtil2.context);
            }
        }
        return null;
    }

    /**
     * Same as queryMato with code "4".
     */
    public static Object queryMatoStatus() {
        Object maaSDKManager;
        if (matoEnabled) {
            maaSDKManager = PluginLoader.newInstance2("com.mato.sdk.proxy.MaaSDKManager");
            if (maaSDKManager != null) {
                Plugin mgr = ((Plugin) maaSDKManager);
                return mgr.process(String.valueOf(4), PlatformUtil2.context);
            }
        }
        return null;
    }

    /**
     * Sends code "5" with a null context.
     */
    public static void stopMato() {
        Object maaSDKManager;
        if (matoEnabled) {
            maaSDKManager = PluginLoader.newInstance2("com.mato.sdk.proxy.MaaSDKManager");
            if (maaSDKManager != null) {
                Plugin mgr = ((Plugin) maaSDKManager);
                mgr.process(String.valueOf(5), null);
            }
        }
    }

}
