/*
 * Static store of device, storage and network facts, plus helpers that launch system or in-app
 * activities. init(Activity) records the activity and build data, and iniRootPath turns rootDisk
 * into the cache folders held in DisplayConfig. Later calls read telephony, Wi-Fi, storage and
 * memory data, or start camera, scanner, picture-edit and viewer activities through that stored
 * activity. The public static fields are shared with other classes such as DisplayConfig and
 * APNManager, so init must run before the methods that use applicationInstance, and
 * finishApplication sets it back to null. getBsss blocks its calling thread on eventLock until
 * some thread calls unLock.
 */
package com.calvolia.adapter;

import android.app.Activity;
import android.app.ActivityManager;
import android.bluetooth.BluetoothAdapter;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.location.Location;
import android.location.LocationManager;
import android.media.MediaRecorder;
import android.net.Uri;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.StatFs;
import android.provider.Settings;
import android.telephony.CellLocation;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.telephony.gsm.GsmCellLocation;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.calvolia.adapter.db.FileUtil;
import com.calvolia.adapter.db.HttpHelper;
import com.calvolia.adapter.dhs.DHS_Barcode;
import com.calvolia.adapter.service.MyPhoneStateListener;
import com.calvolia.adapter.ui.MultiPhotoActivity;
import com.calvolia.adapter.ui.PhotoActivity;
import com.calvolia.adapter.ui.PicEditActivity;
import com.calvolia.adapter.ui.VideoActivity;
import com.calvolia.adapter.ui.GraphicsHelper;
import com.calvolia.adapter.ui.androidLayout.WebViewModeManager;
import com.calvolia.adapter.versionlevel.APNManager;
import com.calvolia.plugin.PluginLoader;
import com.calvolia.config2.DisplayConfig;
import com.calvolia.lcdui.UiManager;
import com.calvolia.mscapp.MscMain;
import com.calvolia.net2.Callback;
import com.calvolia.settings.AppSettings;
import com.calvolia.util.StringUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Locale;
import java.util.Vector;

public class PlatformInfo {
    public static String BaiDuPushChannelId = "";
    private static String pushUserName = "";
    
    public static String getPushUserName() {
        return pushUserName;
    }

    public static void setPushUserName(String pushUserName) {
        PlatformInfo.pushUserName = pushUserName;
    }

    public static boolean UmengIsOk(Context context, String key) {
        return !TextUtils.isEmpty(StringUtils.getMetaValue(context, key));
    }

    public static final String EXTRA_URL = "URL";
    public static final String GBK_DECODE = "GBK_DECODE";
    public static final String HIDE_TITLE = "HIDE_TITLE";
    public static final byte APPSTOREMODE_JAR = 0;
    public static final byte APPSTOREMODE_FS = 2;
    public static final String sysRoot = "/system/";
    /**
     * Base folder for all cache paths, ending in a slash. It starts as the external storage root,
     * initRootDisk can replace it, and iniRootPath, getFreeSpace, checkSDCard and
     * copyFile2ShareDir read it each time they run.
     */
    public static String rootDisk = Environment.getExternalStorageDirectory().toString() + "/";
    /**
     * Holds 2 until init parses Build.VERSION.SDK; a value that cannot be parsed also falls back
     * to 2 through StringUtils.parseInt, so the SDK 9 test in initOrientation stays false.
     */
    public static int androidSdkVersion = 2;
    public static String androidModel = null;
    public static String androidBrand = "Android";
    public static String phone_platform;
    private static final String DATA_DIR = "data";
    public static Activity applicationInstance = null;
    
    /**
     * Screen density from the display metrics, copied in init; dip2px and px2dip use this field
     * instead of the context they receive, so before init they scale by 1.0.
     */
    public static float density = 1.0f;
    public static float fontDensity = 1.0f;

    public static String sysLanguage = "";
    public static String sysLanguageCountry = "";
    private static String cellID = "";
    private static String lac = "";

    public static String mnc = null;
    public static String mcc = null;

    public static String imsi;
    public static String imei;
    public static int sensor = 2;
    public static boolean isBootStart = false;

    /**
     * Orientation constants chosen by initOrientation and passed on to the activity by callers;
     * they stay 0 until init runs.
     */
    public static int landscape;
    public static int portrait;

    /**
     * 设备是否支持音频, 默认支持
     */
    public static boolean audioEnable = true;
    /**
     * 设备是否支持视频,默认支持
     */
    public static boolean videoEnable = true;
    /**
     * 设备是否支持拍照,默认支持
     */
    public static boolean photoEnable = true;

    public static String dot = "."; 
    public static final String photoType = "jpg";
    public static final String photoType_png = "png";
    public static final String videoType_3gp = "3gp";
    public static final String videoType_mp4 = "mp4";
    public static String audioType = "3gp";

    public static final String FILE_NAME = "filename";
    public static final String TYPE = "type";
    public static final String PHOTO_SIZE="photoSize";
    public static final String PHOTO_QUALITY="photoQuality";
    public static final String IS_USE_QUALITY="isUseQuality";
    
    /**
     * Last GSM cell location seen by initGsmCdmaCell and read by updateCidLac. It is only ever
     * assigned, never cleared, so a location from an earlier call stays when the current one is
     * not a GSM location.
     */
    private static GsmCellLocation gsmCellLocation = null;

    /**
     * Number of trailing hex digits kept from a cell id on a 3G network in updateCidLac.
     */
    private static final int CELLID_LENGTH = 4;
    
    /**
     * 电信数据网络
     */
    static final String CDMA_DATA_NETWORK = "cdma";
    /**
     * GSM数据网络
     */
    static final String GSM_DATA_NETWORK = "gsm";
    /**
     * 无数据网络
     */
    static final String NONE_DATA_NETWORK = "none";
    /**
     * 手机存储数据网络设置的系统属性名
     */
    static final String DEFAULT_DATA_NETWORK = "default_data_network";
    static final String SAVED_DATA_NETWORK = "saved_data_network";

    /**
     * 当前数据网络类型
     */
    public static String defaultDataNetwork = GSM_DATA_NETWORK;

    /**
     * Recorder shared by the start and stop calls of handleAudioOperation and by its size-limit
     * listener; null while nothing is recording.
     */
    private static MediaRecorder mediaRecorder;
    
    /**
     * Built once by initSafeApp; null until then.
     */
    public static Vector<String> safeApp;
    
    private static final int REQUEST_ENABLE_BT = 3;

    public static int osType = 0;// OSTYPE_ANDROID;

    public static final int OSTYPE_ANDROID = 0, OSTYPE_OMS20 = 1, OSTYPE_OMS15 = 2, OSTYPE_OMS10 = 3, OSTYPE_LEOS10 = 4;

    public static final int CUPCAKE = 3;
    public static final int DONUT = 4;
    public static final int ECLAIR = 5;
    public static final int ECLAIR_0_1 = 6;
    public static final int ECLAIR_MR1 = 7;
    public static final int FROYO = 8;
    public static final int GINGERBREAD = 9;
    public static final int GINGERBREAD_MR1 = 10;
    public static final int HONEYCOMB = 11;
    public static final int HONEYCOMB_MR1 = 12;
    public static final int HONEYCOMB_MR2 = 13;
    public static boolean hasUMeng = false;
    //EditText输入法键盘位置
    private static int inputTop = 0;
    /**
     * Input keyboard offsets returned by the getInput methods. They start at 0 and keep whatever a
     * model prefix test last wrote.
     */
    private static int inputHeight = 0;
    private static int intputWidht = 0;
    private static int intputLeft = 0;

    /**
     * Cached by getWifiManager. mWifiInfo is overwritten on each getWifiInfo call.
     */
    private static WifiManager mWifiManager = null;
    private static WifiInfo mWifiInfo = null;

    /**
     * Shared text that the getBsss UI callback returns and getRsssss reads back; it holds whatever
     * code last wrote to it, "" at first.
     */
    public static String value = "";
    /**
     * Monitor for the lock/unLock handshake: lock waits on it and unLock wakes one waiting thread.
     */
    protected static Object eventLock = new Object();
    /**
     * Created once by initPhoneStateListener on the UI thread; getBsss does nothing after it
     * exists.
     */
    static PhoneStateListener MyListener;

    /**
     * Must run before most other methods, since they reach the system through applicationInstance.
     * Example: a model string of OMS1_5 gives osType OSTYPE_OMS15, while any model not matched
     * below keeps the current osType (0, Android, by default).
     */
    public static void init(Activity app) {
        applicationInstance = app;
        androidSdkVersion = StringUtils.parseInt(android.os.Build.VERSION.SDK, 2);
        androidModel = android.os.Build.MODEL;
        androidBrand = android.os.Build.BRAND;
        if ("OMAP_SS".equals(androidModel)) {
            osType = OSTYPE_OMS20;
        } else if ("OMS1_5".equals(androidModel)) {
            osType = OSTYPE_OMS15;
        } else if ("generic".equals(androidModel)) {
            osType = OSTYPE_OMS10;
        }

        // sysStorageDisk is the external storage path without a trailing slash, unlike rootDisk.
        sysStorageDisk = Environment.getExternalStorageDirectory().getAbsolutePath();

        initOrientation();
        
        DisplayMetrics metrics = app.getResources().getDisplayMetrics();
        density = metrics.density;
        fontDensity = metrics.density;
    }

    /**
     * From SDK 9 the sensor-driven landscape and portrait constants are read by name through
     * PlatformUtil2.getConstant. Older levels get the fixed ones, which do not rotate between the
     * two sides.
     */
    private static void initOrientation() {
        if (androidSdkVersion >= 9) {
            landscape = PlatformUtil2.getConstant(ActivityInfo.class, "SCREEN_ORIENTATION_SENSOR_LANDSCAPE");// 横屏
            portrait = PlatformUtil2.getConstant(ActivityInfo.class, "SCREEN_ORIENTATION_SENSOR_PORTRAIT");// 竖屏
        } else {
            landscape = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;// 横屏
            portrait = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;// 竖屏
        }
    }

    public static void callTelephone(String number) {
        PlatformUtil2.callWapBrowser(number);
    }

    /**
     * The pending panel and progress layer are cleared, and the web view manager released, before
     * the app may close. When APNManager.showApnChangedDialog returns true, finishApplication is
     * not called here.
     */
    public static void quit() {
        MscLogger.logMessage("exit msc!!!!!");
        if (UiManager.getInstance() != null && UiManager.getInstance().primaryPanel != null)
            UiManager.getInstance().primaryPanel.pendingPanel = null;
        GraphicsHelper.progressLayer = null;
        if(WebViewModeManager.getInstance() != null){
        	WebViewModeManager.getInstance().release();
        }
        if (!APNManager.showApnChangedDialog()) {
            finishApplication();
        }
    }

    /**
     * Deletes the font/temp folder first (DisplayConfig.fontDir, set by iniRootPath), then
     * finishes the activity. Failures in either step are printed and do not stop the next step.
     */
    public static void finishApplication() {
    		try {
                FileUtil.delete(DisplayConfig.fontDir);
            } catch (Exception e) {
                e.printStackTrace();
            }

        try {
            if (applicationInstance != null) {
                applicationInstance.finish();
            }
            // After this, applicationInstance is null even if finish threw, so methods that check
            // it (getWiFiMAC, getMemoryInfo, getCurrentRssi, getBsss) skip their device queries.
            applicationInstance = null;
        } catch (Exception e) {
            e.printStackTrace();
            MscLogger.logAtLevel("Debug", "error " + e.toString(), "E");
        }

    }

    /**
     * Reads rootDisk at call time, so initRootDisk has to run first for the paths to follow its
     * choice. Example: rootDisk "/sdcard/" with no engineName gives cachePath "/sdcard/msc3/",
     * fontDir "/sdcard/msc3/data/temp/" and downloadPath "/sdcard/msc3DOWNLOAD/".
     */
    public static void iniRootPath() {
        if (DisplayConfig.engineName == null) {
            DisplayConfig.engineName = "msc3";
        }
        DisplayConfig.cachePath = rootDisk + DisplayConfig.engineName + "/";

        // The cache root is also saved as the preference SysParamDIR.
        PlatformUtil2.putPref("SysParamDIR", DisplayConfig.cachePath);

        DisplayConfig.fontDir = DisplayConfig.cachePath + "data/temp/";
        DisplayConfig.configDir = DisplayConfig.cachePath + "apps/";
        DisplayConfig.resourceRoot = DisplayConfig.cachePath + "CACHE/";
        DisplayConfig.scriptDir = DisplayConfig.cachePath + "CACHE2/";
        DisplayConfig.cacheRoot = DisplayConfig.cachePath + "CacheDownloader/";

        // Download folder sits beside the cache folder, joined to the engine name with no slash
        // between them.
        AppSettings.downloadPath = rootDisk + DisplayConfig.engineName + "DOWNLOAD/";

        DisplayConfig.logDir = DisplayConfig.cachePath + "data/apps/";
        MscLogger.logAtLevel("PlatfomInfo", " system root dir ------------------ " + DisplayConfig.cachePath, "I");
        MscLogger.logAtLevel("PlatfomInfo", " system temp dir ------------------ " + DisplayConfig.fontDir, "I");
        MscLogger.logAtLevel("PlatfomInfo", " system global path --------------- " + DisplayConfig.configDir, "I");
        MscLogger.logAtLevel("PlatfomInfo", " system cache path ---------------- " + DisplayConfig.resourceRoot, "I");
        MscLogger.logAtLevel("PlatfomInfo", " system download path-------------- " + DisplayConfig.cacheRoot, "I");
        MscLogger.logAtLevel("PlatfomInfo", " system download cache path-------- " + DisplayConfig.cachePath, "I");
        MscLogger.logAtLevel("PlatfomInfo", " system apps data path------------- " + DisplayConfig.logDir, "I");
    }

    public static void getPhoneInfo() {
    }

    /**
     * Models containing "generic" (in any case) or "OMS1_5" get videoEnable turned off; other
     * models leave it unchanged.
     */
    public static void platform() {
        DisplayConfig.deviceModel = androidModel;
        DisplayConfig.platform = "Android";
        if(DisplayConfig.deviceModel != null && ((DisplayConfig.deviceModel.toLowerCase().indexOf("generic") != -1) || DisplayConfig.deviceModel.indexOf("OMS1_5")!= -1)){
        	videoEnable =false;
        }
    }

    /**
     * Returns "WIFI" when HttpHelper.networkType is 1. Otherwise it returns the operator code that
     * initGsmCdmaCell stored, or "" when none is stored.
     */
    public static String getCarrier() {
        if (HttpHelper.networkType == 1) {
            return "WIFI";
        } else {
            return (APNManager.networkOperator == null) ? "" : APNManager.networkOperator;
        }
    }

    /**
     * Unlike getCarrier, returns null for a missing or empty operator and never reports WIFI.
     */
    public static String getNetworkCarrier() {
        if ((APNManager.networkOperator != null) && !APNManager.networkOperator.equals("")) {
            return APNManager.networkOperator;
        }
        return null;
    }

    /**
     * Fields are joined with '|', for example
     * "Android|10|<protocol>|<appVersion>|<brand>|<model>". The model comes from
     * DisplayConfig.deviceModel, so platform() must run first or null is written.
     */
    public static String getPhoneModel() {
        StringBuffer sb = new StringBuffer();
        sb.append("Android").append('|').append(androidSdkVersion).append('|').append(DisplayConfig.protocolVersion).append(
            '|').append(DisplayConfig.appVersion).append('|').append(androidBrand).append('|').append(
            DisplayConfig.deviceModel);
        return sb.toString();
    }

    /**
     * 获取IMEI、IMSI及GSM cell
     */

    public static synchronized void initGsmCdmaCell() {
        // The system setting default_data_network picks the branch; a null setting is treated as
        // GSM. Every branch fills imei, imsi and APNManager.networkOperator, and the two GSM
        // branches also refresh gsmCellLocation.
        defaultDataNetwork = Settings.System.getString(applicationInstance.getContentResolver(), DEFAULT_DATA_NETWORK);
        if (defaultDataNetwork == null) {
            defaultDataNetwork = GSM_DATA_NETWORK;
        }
        MscLogger.log("DefaultDataNetwork：", defaultDataNetwork);
        // The CDMA branch leaves gsmCellLocation as it was.
        if (CDMA_DATA_NETWORK.equals(defaultDataNetwork)) {
            try {
                TelephonyManager tm = (TelephonyManager) applicationInstance.getSystemService(Context.TELEPHONY_SERVICE);

                imei = tm.getDeviceId();

                imsi = tm.getSubscriberId();

                APNManager.networkOperator = tm.getSimOperator();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (GSM_DATA_NETWORK.equals(defaultDataNetwork)) {
            TelephonyManager tm = (TelephonyManager) applicationInstance.getSystemService(Context.TELEPHONY_SERVICE);
            int phoneType = tm.getPhoneType();
            // For model XT800 whose phone type is neither GSM nor none, the ids, cell location and
            // operator come from the "phone2" service instead of TelephonyManager.
            if (androidModel.equals("XT800")) {
                try {
                    if (phoneType != TelephonyManager.PHONE_TYPE_GSM && phoneType != TelephonyManager.PHONE_TYPE_NONE) {
                            com.dualphone.telephony.PhoneService2 ps = (com.dualphone.telephony.PhoneService2) applicationInstance.getSystemService("phone2");
                            if (ps != null) {
                                imei = ps.getImei();
                                imsi = ps.getImsi();

                                if (ps.getCellLocation() instanceof GsmCellLocation) {
                                    gsmCellLocation = (GsmCellLocation) ps.getCellLocation();
                                }

                                APNManager.networkOperator = ps.getSimOperator();
                            }
                    } else {
                        imei = tm.getDeviceId();

                        imsi = tm.getSubscriberId();

                        if (tm.getCellLocation() instanceof GsmCellLocation) {
                            gsmCellLocation = (GsmCellLocation) tm.getCellLocation();
                        }

                        APNManager.networkOperator = tm.getSimOperator();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                try {
                    imei = tm.getDeviceId();
                    imsi = tm.getSubscriberId();
                    APNManager.networkOperator = tm.getSimOperator();

                    CellLocation cellLocation = tm.getCellLocation();
                    if (cellLocation instanceof GsmCellLocation) {
                        gsmCellLocation = (GsmCellLocation) cellLocation;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    MscLogger.logAtLevel("BaiduGpsManager", "maybe no ACCESS_FINE_LOCATION permission", "I");
                }

            }

        } else if (NONE_DATA_NETWORK.equals(defaultDataNetwork)) {
            // A "none" setting is rewritten to GSM in the shared field. The cell location is read
            // only for GSM phones, and there the cast has no instanceof check, so a failed cast
            // lands in the catch.
            defaultDataNetwork = GSM_DATA_NETWORK;
            TelephonyManager tm = (TelephonyManager) applicationInstance.getSystemService(Context.TELEPHONY_SERVICE);
            imei = tm.getDeviceId();
            imsi = tm.getSubscriberId();
            APNManager.networkOperator = tm.getSimOperator();
            if (tm.getPhoneType() == TelephonyManager.PHONE_TYPE_GSM) {
                try {
                    gsmCellLocation = (GsmCellLocation) tm.getCellLocation();
                } catch (Exception e) {
                    e.printStackTrace();
                    MscLogger.logAtLevel("BaiduGpsManager", "maybe no ACCESS_FINE_LOCATION permission", "I");
                }
            }
        } else {
            try {
                TelephonyManager tm = (TelephonyManager) applicationInstance.getSystemService(Context.TELEPHONY_SERVICE);
                imei = tm.getDeviceId();
                imsi = tm.getSubscriberId();
                APNManager.networkOperator = tm.getSimOperator();
                tm.getNetworkType();
            } catch (Exception te) {
                te.printStackTrace();
            }
        }

        // Null ids become "", so callers can use imei and imsi without null checks.
        if (imei == null) {
            imei = "";
        }

        if (imsi == null) {
            imsi = "";
        }

        MscLogger.log("IMEI:", "IMEI: = " + imei);
        MscLogger.log("IMSI:", "IMSI: = " + imsi);
    }

    /**
     * 更新cid/lac
     */
    private static void updateCidLac() {
        // 检测是否是飞行模式
        ContentResolver contentResolver = MscMain.getActivity().getContentResolver();

        // In airplane mode both values become null. Without a GSM location, the values from the
        // previous call are kept.
        if (Settings.System.getInt(contentResolver, Settings.System.AIRPLANE_MODE_ON, 0) == 1) {
            cellID = null;
            lac = null;
            return;
        } else if (gsmCellLocation != null) {
            int cidInt = gsmCellLocation.getCid();

            int Lac = gsmCellLocation.getLac();

            MscLogger.log("cid:", String.valueOf(cidInt));
            MscLogger.log("Lac:", String.valueOf(Lac));

            String cidStr = null;

            // 获取10进制的cid字串.
            cidStr = String.valueOf(cidInt);

            // 轉成16進制
            String hexCidStr = Integer.toHexString(cidInt);

            MscLogger.log("hexCid:", hexCidStr);

            String LacStr = String.valueOf(Lac);

            // 如果是3g网络并且能够转成10进制，只取后4位字串转成10进制，否则，直接使用原来的
            try {
                // On 3G, a hex cid longer than four digits keeps only its last four. Example: cid
                // 1715004 is hex 1a2b3c, the tail 2b3c gives 11068. Shorter or non-3G cids keep
                // the decimal text.
                if ((applicationInstance instanceof Context) && 
                    StringUtils.isEqual("3G", PlatformUtil2.getNetworkType((Context) applicationInstance))
                    && !StringUtils.isEmpty(hexCidStr) && hexCidStr.length() > CELLID_LENGTH) {
                    int int10Cid = Integer.valueOf(hexCidStr.substring(hexCidStr.length() - CELLID_LENGTH), 16);

                    cidStr = String.valueOf(int10Cid);
                    MscLogger.log("10 to 16 to Deal to 10 cid:", String.valueOf(cidStr));
                }
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
            // usesFullScreen is false when the cell id and lac both match the previous call and
            // true otherwise; the new pair is then stored for the next comparison.
            if (cidStr.equals(cellID) && (LacStr.equals(lac))) {
                DisplayConfig.usesFullScreen = false;
            } else {
                DisplayConfig.usesFullScreen = true;
            }
            cellID = cidStr;
            lac = LacStr;
        }

    }

    /**
     * 获取GSM cell ID
     */
    public static String getCellID() {
        // Each call re-reads the telephony data before taking the cached id, and getLac does the
        // same. Calling both does the work twice and returns a consistent pair only if the cell
        // does not change in between.
        initGsmCdmaCell();
        updateCidLac();
        return cellID;
    }

    public static String getLac() {
        initGsmCdmaCell();
        updateCidLac();
        return lac;
    }

    public static void setScreenOrientation(int orientation) {
        MscMain.setOrientation(MscMain.getActivity(), orientation);
    }

    /**
     * Acts only when rootDisk is under /data (internal storage chosen by initRootDisk). The file
     * is copied by name through openFileOutput, and the returned path is rootDisk + "files/" +
     * name, which matches where openFileOutput writes when rootDisk is the package's data folder.
     */
    private static String copyFile2ShareDir(String srcPath) {

        try {
            // 在/data/data/自己的包名/
            if (rootDisk.startsWith("/data")) {
                String fileName = srcPath.substring(srcPath.lastIndexOf('/') + 1);

                String shareDir = rootDisk + "files/";

                // Any earlier shared folder is removed first, so only the latest copy is left
                // there.
                if (FileUtil.exists(shareDir)) {
                    FileUtil.delete(shareDir);
                }

                String shareFilePath = rootDisk + "files/" + fileName;
                FileOutputStream out = applicationInstance.openFileOutput(fileName, Context.MODE_WORLD_READABLE);
                InputStream input = FileUtil.openInputStream(FileUtil.open(srcPath));
                byte[] b = new byte[1024 * 10];
                int len;
                while ((len = input.read(b)) > 0) {
                    out.write(b, 0, len);
                }

                out.close();
                input.close();
                MscLogger.log("data", "successful srcPath：" + srcPath);
                // The returned path changes only after a complete copy. If an IOException occurs,
                // or the platform refuses a world-readable file (Android 7 and later), the caller
                // gets the original path back.
                srcPath = shareFilePath;
            }
        } catch (IOException | SecurityException e) {
            e.printStackTrace();
        }

        return srcPath;
    }

    public static boolean openFileBySystem(String srcPath) {
        boolean result = false;
            if (srcPath != null) {
                srcPath = copyFile2ShareDir(srcPath);
                try {
                Intent intent = new Intent();
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setAction(android.content.Intent.ACTION_VIEW);
                String type = getMIMEType(srcPath);
                String mess = null;
                if (srcPath.startsWith("file://")) {
                    mess = srcPath.substring("file://".length());
                } else {
                    mess = srcPath;
                }
                File file = new File(mess);
                if (file.exists()) {
                    intent.setDataAndType(Uri.fromFile(file), type);
                    applicationInstance.startActivity(intent);
                    result = true;
                }
                } catch (Exception e) {
                    MscLogger.logException(e);
                }
            }
        return result;
    }

    /**
     * Same flow as openFileBySystem but without the copy. Exceptions are swallowed, so a null path
     * also returns false.
     */
    public static boolean installApkBySystem(String srcPath) {
        boolean result = false;
        Intent myIntent = new Intent();
        try {
            if (srcPath.startsWith("file://")) {
                srcPath = srcPath.substring(7);
            }
            File file = new File(srcPath);
            if (file.exists()) {
                myIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                myIntent.setAction(android.content.Intent.ACTION_VIEW);
                String type = getMIMEType(srcPath);
                myIntent.setDataAndType(Uri.fromFile(file), type);
                applicationInstance.startActivity(myIntent);
                result = true;
            }
        } catch (Exception e) {

        }
        return result;
    }

    // 获取文件类型, 参数filePath 要打开文件的路径
    public static String getImageType(String filePath) {
        // Only a jpg or jpeg extension (in any case) gives "jpg"; every other name, including one
        // with no dot, gives "png".
        String type = "png"; // 文件类型
        String end = filePath.substring(filePath.lastIndexOf(".") + 1, filePath.length()).toLowerCase(); // 文件扩展名
        if (end.equals("jpg") || end.equals("jpeg")) {
            type = "jpg";
        } else {
            type = "png";
        }
        return type;
    }
    

    /**
     * The extension is the text after the last dot, lowercased. With no dot, lastIndexOf is -1, so
     * the whole path becomes the extension.
     */
    public static String getMIMEType(String filePath) {
        // 获取文件类型, 参数filePath 要打开文件的路径
        String type = "*"; // 文件类型
        String end = filePath.substring(filePath.lastIndexOf(".") + 1, filePath.length()).toLowerCase(); // 文件扩展名

        if (end.equals("m4a") || end.equals("mp3") || end.equals("mid") || end.equals("xmf") || end.equals("ogg")
            || end.equals("wav") || end.equals("amr")) {
            return "audio/mpeg"; // 音频
        } else if (end.equals("3gp") || end.equals("mp4")) {
            type = "video"; // 视频
        } else if (end.equals("jpg") || end.equals("gif") || end.equals("png") || end.equals("jpeg")
            || end.equals("bmp")) {
            type = "image"; // 图片
        } else if (end.equals("apk")) { // android安装程序
            type = "application/vnd.android.package-archive";
        } else if (end.equals("xml") || end.equals("htm") || end.equals("html") || end.equals("txt")) { // text
            type = "text"; // 文本
        } else if (end.equals("xls") || end.equals("xlsx")) { // 表格
            return "application/vnd.ms-excel";
        } else if (end.equals("ppt") || end.equals("pptx")) { // PPT
            return "application/vnd.ms-powerpoint";
        } else if (end.equals("doc") || end.equals("docx")) { // word
            return "application/msword";
        } else if (end.equals("pdf")) { // pdf
            return "application/pdf";
        } else if (end.equals("zip")) { //zip格式
            return "application/zip";
        } else if (end.equals("rar")) { //rar格式
            return "application/x-rar-compressed";
        }

        if (!type.equals("application/vnd.android.package-archive")) {
            type += "/*";
        }
        return type;
    }

    /**
     * The callback is handed over through a static field on the activity class, not through the
     * intent, so a second call before the first result replaces it.
     */
    public static void startCame(Callback callback, String type, String path, Object value) {
        if (type.equals("video")) {
            Intent intent = new Intent(applicationInstance, VideoActivity.class);
            intent.putExtra(FILE_NAME, path);
            intent.putExtra(TYPE, type);
            // When value is a String[], it needs at least four entries (size, format, encoder,
            // quality), and the fourth must parse as an integer; otherwise an exception reaches
            // the caller.
            if (value != null && value instanceof String[]) {
                intent.putExtra("videoSize", ((String[]) value)[0]);//视频大小
                intent.putExtra("videoFormat", ((String[]) value)[1]);//视频格式
                intent.putExtra("videoEncoder", ((String[]) value)[2]);//视频编码
                intent.putExtra("cameraQuality", Integer.valueOf(((String[]) value)[3]));//视频质量
            }
            VideoActivity.recordCallback = callback;
            applicationInstance.startActivity(intent);
        } else if(!PhotoActivity.isShowing) {
            PhotoActivity.isStarting = true;
            Intent intent = new Intent(applicationInstance, PhotoActivity.class);
            intent.putExtra(FILE_NAME, path);
            intent.putExtra(TYPE, type);//图片格式
            if (value != null && value instanceof String[]) {
                intent.putExtra(PHOTO_SIZE, ((String[]) value)[0]);//图片大小
                intent.putExtra(PHOTO_QUALITY, ((String[]) value)[1]);//图片质量
                intent.putExtra(IS_USE_QUALITY, ((String[]) value)[2]);//是否使用JPG质量
                intent.putExtra("quality", ((String[]) value)[3]);//JPG质量保存值
            }
            PhotoActivity.callback = callback;
            applicationInstance.startActivity(intent);
        }
    }
    /**
     * 多图连拍
     * @param callback
     * @param value
     */
    public static void startMultiShotCame(Callback callback, Object value) {
    	// Same four-entry value layout as the photo branch of startCame; the callback goes into
    	// MultiPhotoActivity.logger.
    	Intent intent = new Intent(applicationInstance, MultiPhotoActivity.class);
    	if (value != null && value instanceof String[]) {
            intent.putExtra(PHOTO_SIZE, ((String[]) value)[0]);//图片大小
            intent.putExtra(PHOTO_QUALITY, ((String[]) value)[1]);//图片质量
            intent.putExtra(IS_USE_QUALITY, ((String[]) value)[2]);//是否使用JPG质量
            intent.putExtra("quality", ((String[]) value)[3]);//JPG质量保存值
    	}
    	MultiPhotoActivity.logger = callback;
    	applicationInstance.startActivity(intent);
    }

    /**
     * Takes the last known GPS fix when the GPS provider is enabled, otherwise the last network
     * fix. Either may be null, and no new fix is requested.
     */
    static Location getGPSLoc() {
        LocationManager mLocationManager = (LocationManager) applicationInstance.getSystemService(Context.LOCATION_SERVICE);
        if (mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            return mLocationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        } else {
            return mLocationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        }
    }

    /**
     * The scanner activity is loaded by name through PluginLoader and receives its callback
     * through the static setCallBack method called by reflection. The result is false only when an
     * exception or other Throwable is caught; a null class leaves it true.
     */
    public static boolean startScan(DHS_Barcode callback, String url, boolean hideTitle, boolean gbkDecode) {
        boolean result = true;
        try {
            try {
                Class captureActivity = (Class) PluginLoader.loadClass("com.calvolia.adapter.barcode.CaptureActivity");
                if (captureActivity != null) {
                    Intent intent = new Intent(applicationInstance, captureActivity);
                    PlatformUtil2.invokeMethod(captureActivity, "setCallBack", new Class[] { DHS_Barcode.class }, new DHS_Barcode[] { callback });
                    intent.putExtra(EXTRA_URL, url);
                    intent.putExtra(HIDE_TITLE, hideTitle);
                    intent.putExtra(GBK_DECODE, gbkDecode);
                    applicationInstance.startActivity(intent);
                }
            } catch (Exception e) {
                e.printStackTrace();
                result = false;
            }

        } catch (Throwable e) {
            // The outer catch takes Errors, such as class loading failures, that the inner
            // Exception catch lets through.
            result = false;
        }
        return result;
    }

    /**
     * Finds the running scanner through its static getInstance and calls close on it, passing the
     * instance itself as the argument; nothing happens when the class or the instance is null.
     */
    public static void cancelScan() {
        Class captureActivity = (Class) PluginLoader.loadClass("com.calvolia.adapter.barcode.CaptureActivity");

        if (captureActivity != null) {
            Object instance = PlatformUtil2.invokeMethod(captureActivity, "getInstance", (Class[]) null, (Object[]) null);
            if (instance != null) {
                PlatformUtil2.invokeMethod(instance, "close", new Class[] { Object.class }, new Object[] { instance });
            }
        }

    }

    /**
     * mode "start" opens a new 3GP microphone recording and returns "0", or "-1" on failure. Any
     * other mode stops and releases the current recorder and returns null.
     */
    public static Object handleAudioOperation(Callback callback, String mode, String targetFilePath, String mediaFormat) {
        String flag = null;
        if (mode.equals("start")) {
            try {
                mediaRecorder = new MediaRecorder();
                mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
                mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
                mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.DEFAULT);
                mediaRecorder.setOutputFile(targetFilePath);
                // getFreeSpace reports KB, so multiplying by 1024 gives the byte limit; reaching
                // it fires the listener below.
                mediaRecorder.setMaxFileSize(getFreeSpace() * 1024L);
                mediaRecorder.setOnInfoListener(new MediaRecorder.OnInfoListener() {
                    
					@Override
					public void onInfo(MediaRecorder mr, int what, int extra) {
						// On the size limit the listener stops, releases and clears the shared
						// recorder, so a later stop call finds null and does nothing.
						if(what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_FILESIZE_REACHED) {
							PlatformUtil2.showToast("存储空间不足", applicationInstance);
							mediaRecorder.stop();
							mediaRecorder.release();
	                        mediaRecorder = null;
        	                
						}
						
					}
				});
                mediaRecorder.prepare();
                mediaRecorder.start();
                flag = "0";
            } catch (Exception e) {
                e.printStackTrace();
                MscLogger.log("PlatformInfo", "maybe no RECORD_AUDIO permission");
                flag = "-1";
            }

        } else {
            // Failures while stopping are printed only; the field is set to null only when stop
            // and release both succeed.
            try {
                if (mediaRecorder != null) {
                    mediaRecorder.stop();
                    mediaRecorder.release();
                    mediaRecorder = null;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        return flag;
    }

    /**
     * 定义通信板输入法键盘位置
     * 
     */
    public static int getInputTop() {
        // Models starting with "oms" (any case) set the top offset to -3. Other models return the
        // stored value, 0 unless changed. The three getters below follow the same pattern.
        if (androidModel != null && androidModel.toLowerCase().startsWith("oms")) {
            PlatformInfo.inputTop = -3;
        }
        return PlatformInfo.inputTop;
    }

    /**
     * "oms" models get height 1 and "qsd" models get -6.
     */
    public static int getInputHeight() {
        if (androidModel != null && androidModel.toLowerCase().startsWith("oms")) {

            PlatformInfo.inputHeight = 1;

        } else if (androidModel != null && androidModel.toLowerCase().startsWith("qsd")) {

            PlatformInfo.inputHeight = -6;
        }
        return PlatformInfo.inputHeight;
    }

    public static int getInputWidth() {
        if (androidModel != null && androidModel.toLowerCase().startsWith("oms")) {

            PlatformInfo.intputWidht = 1;
        }
        return PlatformInfo.intputWidht;
    }

    public static int getInputLeft() {
        if (androidModel != null && androidModel.toLowerCase().startsWith("oms")) {

            PlatformInfo.intputLeft = 0;
        }
        return PlatformInfo.intputLeft;
    }

    /**
     * True when external storage is mounted, or otherwise when rootDisk can be written, such as an
     * internal /data root.
     */
    public static boolean checkSDCard() {
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            return true;
        } else {

            File file = new File(rootDisk);
            if (file.canWrite()) {
                return true;
            } else {
                return false;
            }
        }
    }

    /**
     * Passes the four lists to PicEditActivity as String arrays under src, wid, hei and action. A
     * null list or a failed launch is caught and gives false.
     */
    public static boolean handlePicedit(ArrayList<String> src, ArrayList<String> wid, ArrayList<String> hei, ArrayList<String> action) {
        boolean flag = false;
        try {
            Intent intent = new Intent(MscMain.getActivity(), PicEditActivity.class);
            intent.putExtra("src", (String[]) src.toArray(new String[src.size()]));
            intent.putExtra("wid", (String[]) wid.toArray(new String[wid.size()]));
            intent.putExtra("hei", (String[]) hei.toArray(new String[hei.size()]));
            intent.putExtra("action", (String[]) action.toArray(new String[action.size()]));
            MscMain.getActivity().startActivity(intent);
            flag = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return flag;
    }

    /**
     * True for the three OMS types set by init from the model name.
     */
    public static boolean isOMS() {
        return osType == PlatformInfo.OSTYPE_OMS20 || osType == PlatformInfo.OSTYPE_OMS15 || osType == PlatformInfo.OSTYPE_OMS10;
    }

    public static String sysStorageDisk;

    /**
     * "data" places the root at /data/data/<package>/, which needs applicationInstance. Any other
     * name places it under external storage, for example "work" gives <external>/work/.
     */
    public static void initRootDisk(String workRootDir) {
        if (workRootDir.equals(DATA_DIR)) {// 把缓存放到/data/data/包名/文件夹中去(不会被图库扫描)
            rootDisk = "/data/" + workRootDir + "/" + applicationInstance.getPackageName() + "/";

        } else {// 把缓存放到手机存储文件夹中去
            rootDisk = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + workRootDir + File.separator;
        }

    }

    /**
     * Returns free space under rootDisk in KB. Example: 4096-byte blocks with 1,000,000 available
     * give 4,000,000 KB.
     */
    public static long getFreeSpace() {
        String path = rootDisk;
        File file = new File(path);
        StatFs stat = new StatFs(file.getPath());
        long blockSize = stat.getBlockSize();
        long totalBlocks = stat.getBlockCount();
        long availableBlocks = stat.getAvailableBlocks();
        // The total is only logged; only the available amount is returned.
        long total = (blockSize * totalBlocks) / 1024; 
        MscLogger.logMessage("总空间:" + total + "KB=" + total / 1024 + "M");
        long maxFile = (availableBlocks * blockSize) / 1024; // KB
        MscLogger.logMessage("剩余空间:" + blockSize + ",block数目:" + totalBlocks + ",总大小:" + maxFile + "KB=" + maxFile / 1024 + "M");
        return maxFile;
    }

    /**
     * Both language getters also cache their result in the public static fields.
     */
    public static String getSysLanguage() {
        sysLanguage = Locale.getDefault().getLanguage();
        return sysLanguage;
    }

    public static String getSysLanguageCountry(Context context) {
        sysLanguageCountry = context.getResources().getConfiguration().locale.getCountry();
        return sysLanguageCountry;
    }

    public static boolean isPad() {
        return isTabletDevice(applicationInstance);
    }
    
    /**
     * Needs screen size XLARGE (masked layout value 4) and one of the listed densities. The
     * context is cast to Activity to read the display metrics, so any other context type throws
     * ClassCastException.
     */
    public static boolean isTabletDevice(Context context) {
        int screenType = context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        if (screenType == 4) { // Configuration.SCREENLAYOUT_SIZE_XLARGE
            DisplayMetrics metrics = new DisplayMetrics();  
            ((Activity)context).getWindowManager().getDefaultDisplay().getMetrics(metrics);  
            int densityDpi = metrics.densityDpi;         
            if (densityDpi == DisplayMetrics.DENSITY_MEDIUM
                    || densityDpi == DisplayMetrics.DENSITY_HIGH
                    || densityDpi == DisplayMetrics.DENSITY_MEDIUM
                    || densityDpi == DisplayMetrics.DENSITY_TV
                    || densityDpi == DisplayMetrics.DENSITY_XHIGH) {
                return true;
            }
        }
        return false;
    }

    /**
     * Reads the Wi-Fi MAC through the stored activity. A null or empty answer, the one placeholder
     * text tested here, or a missing activity leads to the Bluetooth address instead.
     */
    public static String getWiFiMAC() {
        String MAC = "";
        if (applicationInstance != null) {
            try {
                WifiManager wifi = (WifiManager) applicationInstance.getSystemService(Context.WIFI_SERVICE);
                WifiInfo wifiinfo = wifi.getConnectionInfo();
                MAC = wifiinfo.getMacAddress();
                MscLogger.logMessage("getWiFiMAC: " + MAC);
            } catch (Exception e) {
                MscLogger.logMessage("getWiFiMAC: " + e);
                e.printStackTrace();
            }
        }
        if (MAC == null || "".equals(MAC) || "不适用".equals(MAC)) {
            String btMAC = getBluetoothMAC();
            MAC = btMAC;
            MscLogger.logMessage("getWiFiMAC: getBluetoothMAC : " + btMAC);
        }
        return MAC;
    }

    /**
     * Returns "" when the device has no Bluetooth adapter.
     */
    public static String getBluetoothMAC() {
        String BTMac = "";
        BluetoothAdapter mBluetoothAdpter = BluetoothAdapter.getDefaultAdapter();
        if (mBluetoothAdpter != null) {
            BTMac = mBluetoothAdpter.getAddress();
        }
        return BTMac;
    }

    /**
     * Built only on the first call and never changed afterwards; it holds eight fully qualified
     * activity class names.
     */
    public static void initSafeApp() {
        if (safeApp == null) {
            safeApp = new Vector<String>();
            safeApp.add("com.calvolia.adapter.map.TrafficMap");
            safeApp.add("com.calvolia.adapter.ui.PicViewActivity");
            safeApp.add("com.calvolia.adapter.ui.Screen");
            safeApp.add("com.calvolia.adapter.ui.PhotoActivity");
            safeApp.add("com.calvolia.adapter.ui.VideoActivity");
            safeApp.add("com.calvolia.adapter.ui.PicEditActivity");
            safeApp.add("com.calvolia.adapter.ui.VideoViewActivity");
            safeApp.add("com.calvolia.adapter.barcode.CaptureActivity");

        }
    }

    /**
     * Returns [total, used, available] as whole numbers, where used is total minus available. It
     * returns null when there is no activity or either value fails to parse.
     */
    public static String[] getMemoryInfo() {
        String[] strArr = null;
        if (applicationInstance != null) {
            strArr = new String[3];
            String tmpTMem = getTotalMemory(applicationInstance);
			String tmpAMem = getAvailMemory(applicationInstance);
			try {
				// 将得到的字符串解析出来
				double totalMem = Double.parseDouble(StringUtils.stripUnit(tmpTMem));
				double avalibleMem = Double.parseDouble(StringUtils
						.stripUnit(tmpAMem));
				strArr[0] = Integer.toString((int) totalMem);
				// Both values pass through filesize separately, so they are in matching units only
				// when both reach the MB step.
				strArr[1] = Integer.toString((int) (totalMem - avalibleMem));
				strArr[2] = Integer.toString((int) avalibleMem);
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
        } 
        return strArr;
    }

    /**
     * 获取系统总内存
     * 
     * @param context
     *            可传入应用程序上下文。
     * @return 总内存大单位为转换为相应的单位
     */
    private static String getTotalMemory(Context context) {
        // Reads the first line of /proc/meminfo, which holds the total in kB. Example: "MemTotal:
        // 2048000 kB" splits into three parts, part 1 times 1024 gives 2,097,152,000 bytes, and
        // filesize turns that into "2,000" MB text in a locale that groups with commas.
        String str1 = "/proc/meminfo";// 系统内存信息文件
        String str2;
        String[] arrayOfString;
        long initial_memory = 0;

        try {
            FileReader localFileReader = new FileReader(str1);
            BufferedReader localBufferedReader = new BufferedReader(localFileReader, 8192);
            str2 = localBufferedReader.readLine();// 读取meminfo第一行，系统总内存大小

            arrayOfString = str2.split("\\s+");

            initial_memory = Integer.valueOf(arrayOfString[1]).intValue() * 1024L;// 获得系统总内存，单位是KB，乘以1024转换为Byte
            localBufferedReader.close();

        } catch (IOException e) {
        	e.printStackTrace();
        }
        String[] num = filesize(initial_memory);
        return num[0];
    }

    /**
     * 获取当前可用内存大小
     * 
     * @param context
     * @return 当前可用内存
     */
    private static String getAvailMemory(Context context) {
        // Available memory comes from ActivityManager in bytes and is formatted by filesize, and
        // only the number part is returned.
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(mi);
        // 将获取的内存大小规格化
        String[] num = filesize(mi.availMem);
        return num[0];
    }

    /**
     * Same [total, used, available] layout as getMemoryInfo for external storage. When storage is
     * not mounted, or parsing fails, the array holds three nulls instead of being null.
     */
    public static String[] getSDcardInfo() {
        String[] strArr = new String[3];
        long externalMemorySize = 0;
        long availableSize = 0;
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            File pathFile = Environment.getExternalStorageDirectory();
            String path = Environment.getExternalStorageDirectory().getAbsolutePath();
            File file = new File(pathFile.getPath());
            StatFs statfs = new StatFs(file.getPath());
            long blocSize = statfs.getBlockSize();
            long nTotalBlocks = statfs.getBlockCount();
            long nAvailaBlock = statfs.getAvailableBlocks();
            externalMemorySize = blocSize * nTotalBlocks;
            availableSize = nAvailaBlock * blocSize;
            String[] tmpTMem = filesize(externalMemorySize);
            String[] tmpAMem = filesize(availableSize);
			try {
				// 将得到的字符串解析出来
				double totalMem = Double.parseDouble(StringUtils
						.stripUnit(tmpTMem[0]));
				double avalibleMem = Double.parseDouble(StringUtils
						.stripUnit(tmpAMem[0]));
				strArr[0] = Integer.toString((int) totalMem);
				strArr[1] = Integer.toString((int) (totalMem - avalibleMem));
				strArr[2] = Integer.toString((int) avalibleMem);
			} catch (Exception e) {
				e.printStackTrace();
			}
        }
        return strArr;
    }

    /**
     * 格式化内存的单位
     * 
     * @param size
     *            输入的内存大小
     * @return 返回该内存规范化后的信息。
     */
    static String[] filesize(long size) {

        // Divides by 1024 at most twice, so the unit is "", KB or MB and larger sizes stay in MB.
        // Integer division drops the remainder: 1,610,612,736 bytes gives 1536 MB.
        String str = "";
        if (size >= 1024) {
            str = "KB";
            size /= 1024;
            if (size >= 1024) {
                str = "MB";
                size /= 1024;
            }
        }
        // The default DecimalFormat uses the grouping separator of the default locale, so 3072
        // prints as "3,072" in an English locale.
        DecimalFormat formatSize = new DecimalFormat();
        String result = formatSize.format(size);
        return new String[] { result, str };
    }

    /**
     * Caches the Wi-Fi service on first use, which needs applicationInstance at that time.
     */
    private static WifiManager getWifiManager() {
        if (PlatformInfo.mWifiManager == null) {
            PlatformInfo.mWifiManager = (WifiManager) applicationInstance.getSystemService(Context.WIFI_SERVICE);
        }
        return PlatformInfo.mWifiManager;
    }

    /**
     * Fetches fresh connection info on every call and also stores it in mWifiInfo.
     */
    private static WifiInfo getWifiInfo() {
        PlatformInfo.mWifiInfo = getWifiManager().getConnectionInfo();
        return PlatformInfo.mWifiInfo;
    }

    /**
     * 取得当前wifi信号强度
     * 
     * @return 当前强度
     */
    public static String getCurrentRssi() {
        // Returns the signal level in dBm as text, or "" when there is no activity, no info or an
        // exception.
        int currentRssi;
        String rssi = "";

        if (null != applicationInstance) {
            try {
                WifiInfo wifiInfo = getWifiInfo();
                if (null != wifiInfo) {
                    currentRssi = wifiInfo.getRssi();
                    rssi = Integer.toString(currentRssi);
                }
            } catch (Exception e) {
                e.printStackTrace();
                MscLogger.log("PlatformInfo", "打印出异常了");
            }
        }

        return rssi;
    }

    /**
     * 取得当前的wifi连接的ip
     */
    public static String getCurWifiIpAddress() {
		String curWifiIpAddress = null;
		WifiInfo wifiInfo = null;
		wifiInfo = getWifiInfo();
		if (wifiInfo != null) {
			int ipAddress = wifiInfo.getIpAddress();
			// The int holds the address with the first octet in the low byte. Example: 0x0101A8C0
			// becomes 192.168.1.1.
			curWifiIpAddress = ((ipAddress >> 0) & 0xFF) + "."
					+ ((ipAddress >> 8) & 0xFF) + "."
					+ ((ipAddress >> 16) & 0xFF) + "."
					+ ((ipAddress >> 24) & 0xFF);
		}
		if (curWifiIpAddress.equalsIgnoreCase("0.0.0.0")) {
			try {
				for (Enumeration<NetworkInterface> en = NetworkInterface
						.getNetworkInterfaces(); en.hasMoreElements();) {
					NetworkInterface intf = en.nextElement();
					for (Enumeration<InetAddress> enumIpAddr = intf
							.getInetAddresses(); enumIpAddr.hasMoreElements();) {
						InetAddress inetAddress = enumIpAddr.nextElement();
						if (!inetAddress.isLoopbackAddress()) {
							if (inetAddress instanceof Inet4Address) {// IPv4
								curWifiIpAddress = inetAddress.getHostAddress()
										.toString();
							}
						}
					}
				}
			} catch (Exception e) {
			}
		}
		return curWifiIpAddress;
	}
	
    /**
     * Returns the first non-loopback IPv4 address across all interfaces, or null when there is
     * none or listing fails.
     */
    public static String getLocalIpAddress(){
        try{
            for(Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements();){
                NetworkInterface intf = en.nextElement();
                for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements();) {
                    InetAddress inetAddress = enumIpAddr.nextElement();
                    if (!inetAddress.isLoopbackAddress() && (inetAddress instanceof Inet4Address)) {
                        return inetAddress.getHostAddress().toString();
                    }
                }
            }
        }
        catch (SocketException ex){
        	MscLogger.logMessage(ex.toString());
        }
        return null;
    }
    
    /**
	 * 取得当前的wifi连接的ssid
	 */
	public static String getCurWifiSSID() {
	// String.valueOf turns a null SSID into the text "null"; null is returned only when no
	// connection info is available.
	String ssid = null;
		WifiInfo wifiInfo = null;
		wifiInfo = getWifiInfo();
		if(wifiInfo != null){
			ssid = String.valueOf(wifiInfo.getSSID());
		}
		return ssid;
	}
	
	/**
	 * 获取加密模式
	 * 
	 * @return
	 */
	public static String getCurWifiEncryptMode() {
		// The SSID from getSSID may be wrapped in double quotes while scan results are not, so the
		// quotes are removed before comparing. The result is the capabilities text of the first
		// matching scan entry, or null.
		String encryptMode = null;
		WifiManager wifiManager = getWifiManager();
		if (wifiManager != null) {
			// startScan only requests a new scan, so getScanResults returns whatever results the
			// system already holds.
			wifiManager.startScan();
				List<ScanResult> mScanResults = mWifiManager.getScanResults();
				String curSsid = getCurWifiSSID();
				if (curSsid != null && curSsid.length() > 1 && curSsid.startsWith("\"") && curSsid.endsWith("\"")) {
					curSsid = curSsid.substring(1, curSsid.length() - 1);
				}
				if (mScanResults != null) {
					for (int index = 0; index < mScanResults.size(); index++) {
						ScanResult scanResult = mScanResults.get(index);
						if (StringUtils.isEqual(scanResult.SSID, curSsid)) {
							encryptMode = scanResult.capabilities;
							break;
						}
					}
				}
		}
		return encryptMode;
	}

    /**
     * Runs only while no listener exists. It wakes any thread already waiting on eventLock, posts
     * listener creation to the UI thread, then blocks this thread in lock until another unLock
     * call arrives.
     */
    public static void getBsss(){
        if(applicationInstance!=null){
        	if (MyListener == null) {
	            try {
	                unLock("listener");
	
					PlatformUtil2.runOnUiThread(new Callback() {
						@Override
						public Object call(Object info) {
							initPhoneStateListener();
							return value;
						}
					}, null);
	
					// Calling this on the UI thread itself would block the posted callback from
					// running.
					lock("listener");
	            } catch (Exception e) {
	                e.printStackTrace();
	            }
        	}
        }
    }
    
    public static String getRsssss(){
    	return value;
    }
    
    /**
     * Waits on eventLock until notified; the flag is unused here, and an interrupt ends the wait
     * after printing.
     */
    private static void lock(String flag){
        synchronized (eventLock) {
            try {
                eventLock.wait();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }
    
    /**
     * notify wakes at most one thread waiting in lock, and only one that is already waiting; the
     * flag is only logged.
     */
    public static void unLock(String flag){
        synchronized (eventLock) {
            MscLogger.logMessage("window notify:"+flag);
            eventLock.notify();
        }
    }
    /**
     * Must run where the UI thread posts it; it creates the listener only once, using the
     * telephony service of the stored activity.
     */
    private static void initPhoneStateListener(){
    	TelephonyManager tm =(TelephonyManager) applicationInstance.getSystemService(Context.TELEPHONY_SERVICE);
    	
        if (MyListener == null) {
        	
            MyListener =new MyPhoneStateListener(tm);
        }
    }

    /**
     * Rounds by adding 0.5 before truncating. Example: density 1.5 and 11 dip give 16.5 + 0.5,
     * which is 17 px.
     */
    public static int dip2px(Context context, float dipValue) {
        final float scale = density;
        return (int) (dipValue * scale + 0.5f);
    }

    /**
     * Inverse of dip2px with the same rounding. Example: 25 px at density 1.5 is 16.67, plus 0.5
     * truncates to 17 dip.
     */
    public static int px2dip(Context context, float pxValue) {
        final float scale = density;
        return (int) (pxValue / scale + 0.5f);
    }
}
