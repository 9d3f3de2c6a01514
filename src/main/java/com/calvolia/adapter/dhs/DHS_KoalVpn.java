/*
 * Lets scripts start and stop a connection through PlatformUtil2 and manage a certificate file.
 * start stores five settings, using a constant for any empty argument, then passes this object,
 * whose getters expose them, to openFileObject. downloadCert stores an auth code, makes sure the
 * certificate directory exists, then asks PlatformUtil2 to copy asset files. The two script
 * callbacks, for start and download results, share one window field and are invoked by
 * onStartResult and onDownloadResult. certExist and getGuid check files under fixed relative
 * paths.
 */
package com.calvolia.adapter.dhs;

import com.calvolia.adapter.PlatformUtil2;
import com.calvolia.adapter.db.FileUtil;
import com.calvolia.script.ScriptBridge;
import com.calvolia.util.StringUtils;
import com.google.a.b.b_2;
import com.google.a.b.f;
import com.google.a.b.g;

import java.io.IOException;

public class DHS_KoalVpn extends g{


    /**
     * Each setter id is one above its getter: 650005 pairs with 650006, and 650007 with 650008.
     */
    public static final int ID_INIT_KOALVPN = 650000;
    public static final int ID_START = 650001;
    public static final int ID_STOP = 650002;
    public static final int ID_CERT_EXIST = 650003;
    public static final int ID_DOWNLOAD_CERT = 650004;
    public static final int ID_ONSTARTRESULT = 650005;
    public static final int ID_SET_ONSTARTRESULT = 650006;
    public static final int ID_ONDOWNLOADRESULT = 650007;
    public static final int ID_SET_ONDOWNLOADRESULT = 650008;
    public static final int ID_GET_GUID = 650009;

    /**
     * These stay empty until start or downloadCert store values, and the getters below return them
     * as they stand.
     */
    private String mAuthCode = "";
    private String mCertName = "";
    private String mCertPIN = "";
    private String mCertModel = "";
    private String mKoalHost = "";
    private String mKoalPort = "";

    /**
     * Defaults used when the matching start or certExist argument is empty.
     */
    public static final String CERT_NAME = "koalcert.pfx";
    public static final String CERT_PIN = "00000000";
    public static final String CERT_MODEL = "F-model";
    public static final String KOAL_HOST = "203.0.113.10";
    public static final String KOAL_PORT = "2446";
    /**
     * Both are relative paths. CERT_PATH ends with a slash so a file name can be appended
     * directly.
     */
    public static final String CERT_PATH = "sdcard/KOAL_CERT/";
    public static final String KOAL_GUID = "sdcard/guid.dat";


    /**
     * onDownloadResult and onStartResult are registered with -1, and their setter ids are handled
     * in evalNative.
     */
    public static final g _PROTOTYPE = new g(
            g.OBJECT_PROTOTYPE)
            .addNative("start", ID_START, 5)
            .addNative("stop", ID_STOP, 0)
            .addNative("certExist", ID_CERT_EXIST, 1)
            .addNative("downloadCert", ID_DOWNLOAD_CERT, 1)
            .addNative("onDownloadResult", ID_ONDOWNLOADRESULT, -1)
            .addNative("onStartResult", ID_ONSTARTRESULT, -1)
            .addNative("getGuid", ID_GET_GUID, 0)
            ;

    /**
     * Shared by both callbacks. Setting either callback replaces this window, so both then receive
     * the window fetched at the latest setter call.
     */
    private Object window = null;
    private f mStartResult = null;
    private f mDownloadResult = null;

    public DHS_KoalVpn() {
        super(_PROTOTYPE);
    }

    @Override
    public void evalNative(int id, b_2 args, int offset, int dot) {

        switch (id) {
            case ID_START:
                // Reads the strings at offset + 2 to offset + 6 in the order name, PIN, model,
                // host, port. For example, an empty name and "8443" as the port keep CERT_NAME and
                // use "8443".
                mCertName = args.f(offset + 2);
                if (StringUtils.isEmpty((Object) mCertName)) {
                    mCertName = CERT_NAME;
                }
                mCertPIN = args.f(offset + 3);
                if (StringUtils.isEmpty((Object) mCertPIN)) {
                    mCertPIN = CERT_PIN;
                }
                mCertModel = args.f(offset + 4);
                if (StringUtils.isEmpty((Object) mCertModel)) {
                    mCertModel = CERT_MODEL;
                }
                mKoalHost = args.f(offset + 5);
                if (StringUtils.isEmpty((Object) mKoalHost)) {
                    mKoalHost = KOAL_HOST;
                }
                mKoalPort = args.f(offset + 6);
                if (StringUtils.isEmpty((Object) mKoalPort)) {
                    mKoalPort = KOAL_PORT;
                }
                // Called only after all five fields are settled, so anything reading the getters
                // from this object sees the final values.
                PlatformUtil2.openFileObject(this);
                break;
            case ID_STOP:
                PlatformUtil2.stopKoalVpn();
                break;
            case ID_ONSTARTRESULT:
                args.a(offset, mStartResult);
                break;
            case ID_SET_ONSTARTRESULT:
                // Fetches the window again, overwriting any window the other callback's setter
                // stored.
                window = ScriptBridge.processor.processSrc((byte) 42, null, null, this, null);
                mStartResult = (f) args.e(offset);
                break;
            case ID_ONDOWNLOADRESULT:
                args.a(offset, mDownloadResult);
                break;
            case ID_SET_ONDOWNLOADRESULT:
                window = ScriptBridge.processor.processSrc((byte) 42, null, null, this, null);
                mDownloadResult = (f) args.e(offset);
                break;
            case ID_CERT_EXIST:
                // An IOException from exists is printed and leaves false, so a failed check
                // reports the file as missing. With no name given, the path checked is
                // sdcard/KOAL_CERT/koalcert.pfx.
                boolean certb = false;
                String certname = args.f(offset + 2);
                if(StringUtils.isEmpty((Object) certname)){
                    certname = CERT_NAME;
                }
                try {
                    certb = FileUtil.exists(CERT_PATH + certname);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                args.a(offset,certb);
                break;
            case ID_DOWNLOAD_CERT:
                String authCode = args.f(offset + 2);
                // An empty auth code leaves mAuthCode and the file system untouched and stores
                // nothing at offset.
                if (StringUtils.isEmpty((Object) authCode)) {
                    break;
                }else{
                    mAuthCode = authCode;
                    boolean b = false;
                    try {
                        b = FileUtil.exists(CERT_PATH);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    // The value stays -1 if the directory is missing and prepareFile throws, and
                    // is -1 if prepareFile itself returns -1. An existing directory sets it to 1.
                    byte mkdirsRes =-1;
                    if(!b){
                        // 创建目录
                        try {
                            mkdirsRes = FileUtil.prepareFile((Object) CERT_PATH);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }else{
                        mkdirsRes = 1;
                    }
                    // The copy runs when the directory already existed or prepareFile returned
                    // anything other than -1. It receives this object, whose getAuthCode returns
                    // the code just stored.
                    if (mkdirsRes != -1) {
                        //创建目录成功
                        // 拷贝客户端资源文件
                        PlatformUtil2.copyAssetsDir(this);
                    }
                }
                break;
            case ID_GET_GUID:
                boolean gb = false;
                // Stays null when the file is missing or the existence check throws, so null is
                // what gets stored at offset.
                String guid = null;
                try {
                    gb = FileUtil.exists(KOAL_GUID);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                if(gb){
                    guid = StringUtils.readText(KOAL_GUID);
                }
                args.a(offset, guid);
                break;
            default:
                super.evalNative(id, args, offset, dot);
        }
    }

    public String getAuthCode() {
        return mAuthCode;
    }

    public String getCertName() {
        return mCertName;
    }

    public String getCertPIN() {
        return mCertPIN;
    }

    public String getCertModel() {
        return mCertModel;
    }

    public String getKoalHost() {
        return mKoalHost;
    }

    public String getKoalPort() {
        return mKoalPort;
    }

    /**
     * Builds the same five-slot b_2 as onStartResult: window twice, then the callback, type and
     * data. It does nothing until a download callback is set.
     */
    public void onDownloadResult(int type, String data) {
        if (mDownloadResult != null) {
            b_2 args = new b_2();
            args.a(0, window);
            args.a(1, window);
            args.a(2, mDownloadResult);
            args.a(3, type);
            args.a(4, data);
            mDownloadResult.a(args, 1, 2);
        }
    }

    /**
     * Same layout, but with the start callback. Each of the two methods checks only its own
     * callback.
     */
    public void onStartResult(int type, String data) {
        if (mStartResult != null) {
            b_2 args = new b_2();
            args.a(0, window);
            args.a(1, window);
            args.a(2, mStartResult);
            args.a(3, type);
            args.a(4, data);
            mStartResult.a(args, 1, 2);
        }
    }

}
