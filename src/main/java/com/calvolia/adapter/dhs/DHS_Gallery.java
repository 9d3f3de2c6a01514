/*
 * Exposes a script-callable gallery object that copies an image into the platform photo directory,
 * registers a completion function, switches location tracking for watermarks on or off, and
 * reports the current watermark fields. evalNative dispatches on the native id, writes each result
 * into args at base, and hands unknown ids to the superclass. ID_SET_INFO sets m_bInfo, which
 * later decides in ID_SAVEIMAGE whether the copy gets a watermark. The mark fields are filled
 * through the setters and read back by ID_GET_WATERMARK_INFO. The constructor is private, so the
 * object held in the static field by getInstance is the only one.
 */
package com.calvolia.adapter.dhs;

import android.media.MediaScannerConnection;

import com.calvolia.net2.Callback;
import com.calvolia.adapter.MscLogger;
import com.calvolia.adapter.PlatformUtil2;
import com.calvolia.adapter.location.GpsManager;
import com.calvolia.adapter.db.FileUtil;
import com.calvolia.adapter.ui.GraphicsHelper;
import com.calvolia.config2.DisplayConfig;
import com.calvolia.lcdui.UiManager;
import com.calvolia.script.ScriptBridge;
import com.calvolia.script.StorageTools;
import com.calvolia.util.StringUtils;
import com.google.a.b.b_2;
import com.google.a.b.f;
import com.google.a.b.g;

import java.io.IOException;

public class DHS_Gallery extends g
{
    public static final int ID_INIT                 = 500000;
    public static final int ID_PICKIMAGE            = 500001;
    public static final int ID_SAVEIMAGE            = 500002;
    public static final int ID_ONPICKIMAGEFINISHED  = 500003;
    public static final int ID_SET_ONPICKIMAGEFINISHED  = 500004;
    public static final int ID_SET_INFO             = 500005;
    public static final int ID_GET_WATERMARK_INFO     = 500006;
    
    public static final g _PROTOTYPE = new g(g.OBJECT_PROTOTYPE);

    /**
     * Captured from the script processor when the callback is registered; onPickImageFinished
     * compares it by identity with the current value to decide whether to fire.
     */
    private Object window;
    private f onPickImageFinished;

    private String markTime;
    private String markAddress;
    private String markLongitude;
    private String markLatitude;

    /**
     * Set by ID_SET_INFO; while true, ID_SAVEIMAGE watermarks the copy instead of copying the
     * bytes, and GPS acquisition has been started.
     */
    private boolean m_bInfo;

    private static DHS_Gallery gallery = null;

    private DHS_Gallery()
    {
        super(_PROTOTYPE);
    }

    /**
     * Has no locking; the first call creates the instance and every later call returns that same
     * one.
     */
    public static DHS_Gallery getInstance()
    {
        if (gallery == null)
        {
            gallery = new DHS_Gallery();
        }
        return gallery;
    }

    @Override
    public void evalNative(int nativeId, b_2 args, int base, int param)
    {
        switch (nativeId)
        {
            case ID_PICKIMAGE:
                args.a(base, PlatformUtil2.getPackageName2(this));
                break;

            case ID_ONPICKIMAGEFINISHED:
                args.a(base, onPickImageFinished);
                break;

            case ID_SAVEIMAGE:
            {
                // The file name is read from slot base + 2. result stays -1 unless a copy returns
                // 1, and only 1 counts as success.
                String fileName = args.f(base + 2);
                String tempFileName = "";
                int result = -1;
                if (fileName != null && !fileName.equals(""))
                {
                    if (fileName.startsWith("res:"))
                    {
                        // Bundled resource: copy it from the image directory into the photo directory
                        String resName = StringUtils.split(fileName, ":")[1];
                        // A name with any ".." segment is rejected here, so result stays -1 and
                        // the script gets false.
                        if (isInsideBase(resName))
                        {
                            String file = DisplayConfig.imageDir + resName;
                            // For imageDir + "icons/a.png" this keeps "/a.png" with its leading
                            // slash, so the target becomes photoDir + "/a.png".
                            tempFileName = file.substring(
                                    file.lastIndexOf("/"), file.length());
                            boolean copyResult = PlatformUtil2
                                    .copyResourceToFile(file, PlatformUtil2.photoDir
                                            + tempFileName);
                            if (copyResult)
                            {
                                result = 1;
                            }
                        }
                    }
                    else
                    {
                        // Script paths are turned into real file paths before the type check and
                        // the copy.
                        fileName = StorageTools.resolvePath(fileName);

                        // Only image paths pass and GIFs are excluded, so for "x.gif" result stays
                        // -1 and false is returned.
                        if (StringUtils.isImagePath(fileName)
                                && !fileName.endsWith(".gif"))
                        {
                            try
                            {
                                tempFileName = fileName.substring(
                                        fileName.lastIndexOf("/"),
                                        fileName.length());
                                // With setInfo on, the copy carries the GPS watermark.
                                result = m_bInfo ? GraphicsHelper.savePhotoWithWatermark(this, fileName,
                                        PlatformUtil2.photoDir + tempFileName) : FileUtil.copy(fileName,
                                        PlatformUtil2.photoDir + tempFileName);
                            }
                            catch (IOException e)
                            {
                                // The failure is only printed; result keeps -1, so the script
                                // receives false.
                                e.printStackTrace();
                            }
                        }
                    }
                }
                // On success the new file is passed to the Android media scanner. With no callback
                // given, the scan runs without being awaited.
                if (result == 1)
                {
                    String recordFileName = PlatformUtil2.photoDir + tempFileName;
                    MediaScannerConnection.scanFile(PlatformUtil2.context,
                            new String[] { recordFileName }, null, null);
                    args.a(base, true);
                }
                else
                {
                    args.a(base, false);
                }
                break;
            }

            case ID_SET_ONPICKIMAGEFINISHED:
                // The window value is taken at registration time, and the function comes from slot
                // base itself rather than base + 2.
                window = ScriptBridge.processor.processSrc((byte) 42,
                        null, null, this, null);
                onPickImageFinished = (f) args.e(base);
                break;

            case ID_SET_INFO:
                // Turning info on starts location acquisition in three commands. Turning it off
                // stops it and then ends acquisition.
                m_bInfo = args.a(base + 2);
                if (m_bInfo)
                {
                    GpsManager.handleCommand((Callback) null, "getLocBgn");
                    GpsManager.handleCommand((Callback) null, "initGPS");
                    GpsManager.handleCommand((Callback) null, "start");
                }
                else
                {
                    GpsManager.handleCommand((Callback) null, "stop");
                    GpsManager.handleCommand((Callback) null, "getLocEnd");
                }
                break;

            case ID_GET_WATERMARK_INFO:
                // Returns the four mark fields under fixed keys; any field never set comes back
                // null.
                b_2 arr = new b_2();
                arr.addVar("time", markTime);
                arr.addVar("position", markAddress);
                arr.addVar("longitude", markLongitude);
                arr.addVar("latitude", markLatitude);
                args.a(base, arr);
                break;

            default:
                super.evalNative(nativeId, args, base, param);
                break;
        }
    }
    /**
     * Splits on forward or back slashes and returns false for null or for any segment exactly
     * equal to "..". For example, "a/../b" fails while "a/..b" passes.
     */
    private static boolean isInsideBase(String relativePath)
    {
        if (relativePath == null)
        {
            return false;
        }
        String[] segments = relativePath.split("[/\\\\]");
        for (int i = 0; i < segments.length; i++)
        {
            if ("..".equals(segments[i]))
            {
                return false;
            }
        }
        return true;
    }

    public boolean isInfo()
    {
        return m_bInfo;
    }
    
    /**
     * Stores the value as given, with no checks; it is read back by ID_GET_WATERMARK_INFO.
     */
    public void setMarkTime(String time)
    {
        markTime = time;
    }

    public void setMarkAddress(String address)
    {
        markAddress = address;
    }

    public void setMarkLongitude(String longitude)
    {
        markLongitude = longitude;
    }
    
    public void setMarkLatitude(String latitude)
    {
        markLatitude = latitude;
    }

    /**
     * Calls the registered script function with value only if two things hold: the window captured
     * at registration is still current (compared by identity), and the current frame is not closing.
     * Otherwise the result is dropped.
     */
    public void onPickImageFinished(String value)
    {
        Object currentWindow = ScriptBridge.processor.processSrc(
                (byte) 42, null, null, this, null);
        if (currentWindow == window
                && !UiManager.getCurrentFrame().closing)
        {
            // Slots 0 and 1 hold the window, slot 2 the function and slot 3 the single argument,
            // which matches the count 1 passed to a.
            b_2 arg = new b_2();
            arg.a(0, window);
            arg.a(1, window);
            arg.a(2, onPickImageFinished);
            arg.a(3, value);
            onPickImageFinished.a(arg, 1, 1);
            MscLogger.logMessage("onPickImageFinished");
        }
    }
}
