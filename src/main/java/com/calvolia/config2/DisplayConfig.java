/*
 * Holds process-wide display metrics, paths and device identity as mutable static fields that the
 * rest of the UI reads directly. applyScreenSize is the main entry point: it stores the screen
 * size, picks an integer scale factor and derives every spacing, icon and bar size from it, then
 * pushes insets and dialog sizing into GraphicsHelper and DialogPanel. Font handling runs on two
 * separate paths: parseFontSize and refreshOffsets map size names to codes shifted by keyLayout,
 * while loadFontSizes fills FontSizes from an XML resource. resolveImageDir must run after the
 * screen size is known, because it picks an image folder by resolution.
 */
package com.calvolia.config2;

import android.graphics.Paint;

import com.calvolia.adapter.FontSizes;
import com.calvolia.adapter.MscLogger;
import com.calvolia.adapter.PlatformInfo;
import com.calvolia.adapter.PlatformUtil2;
import com.calvolia.adapter.ui.GraphicsHelper;
import com.calvolia.lcdui.Dimens;
import com.calvolia.lcdui.DialogPanel;
import com.calvolia.mscapp.MscMain;
import com.calvolia.util.StringUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.xmlpull.v1.DhXmlPullParser;

public class DisplayConfig {
    public static int smallGap = 0;

    public static int listGap = 0;

    public static int margin = 0;

    public static int padding = 0;

    public static int borderWidth = 0;

    public static int statusBarHeight = 0;

    private static long timestamp = 0L;

    private static int pressDelayTime = 700;

    public static int mode = 0;

    public static int baseFontSize = 25;

    public static long cacheTime = 0L;

    public static String appId = null;

    public static String dataDir = null;

    public static int iconSize = 66;

    public static int toolbarHeight = 80;

    public static int menuHeight = 120;

    /**
     * Computed once when the class loads from a 20-point font and recomputed in applyScreenSize;
     * the initializers below that read it see only this first value.
     */
    public static int titleBarHeight = GraphicsHelper.getFontHeight(GraphicsHelper.createFont(0, 0, 20));

    public static int scale = 1;

    public static String appDataPath = null;

    public static String cachePath = null;

    public static String tempDirPrimary = "_temp1/";

    public static String tempDirSecondary = "_temp2/";

    public static String resourceRoot = null;

    public static String imageDir = null;

    public static String scriptDir = null;

    public static String configDir = null;

    public static String logDir = null;

    public static String jsCacheDir = "jscache/";

    public static String fontDir = null;

    public static String cacheRoot = null;

    public static int textPadding = 32;

    public static int screenWidth = 0;

    public static int canvasHeight = 0;

    public static int screenHeight = 0;

    /**
     * canvasHeight is still 0 here, so contentHeight stays 0 until refreshContentHeight runs.
     */
    public static int contentHeight = canvasHeight;

    /**
     * With the initial scale of 1 this is half of titleBarHeight plus 10; applyScreenSize replaces
     * it with a fixed 18 * scale.
     */
    public static int listItemHeight = (titleBarHeight + 10) / 2 * scale;

    public static String label = "";

    /**
     * padding is still 0 when this initializer runs, so contentWidth starts equal to
     * titleBarHeight.
     */
    public static int contentWidth = titleBarHeight
            + padding * 2;

    /**
     * Centers the default font's height inside contentWidth; it must be recomputed whenever
     * contentWidth or the default font changes, as applyScreenSize and refreshOffsets do.
     */
    public static int offsetX = (contentWidth - GraphicsHelper
            .getFontHeight(GraphicsHelper.getDefaultFont())) / 2;

    public static int offsetY = GraphicsHelper.getFontHeight(GraphicsHelper.getDefaultFont());

    public static boolean isSmallScreen = false;

    public static String version = "2.9";

    public static String platformTag = "";

    public static String protocolVersion = "2.0";

    public static String appVersion = "1.0";

    public static boolean usesFullScreen = false;

    public static String deviceModel = "MOTO-A1200";

    public static String platform = "Unknown";

    public static String engineName = "MSC3";

    public static String extraParam = "";

    /**
     * Pixel size that both screen sides must stay under for applyScreenSize to choose the
     * alternate dialog percentages.
     */
    public static int highDensityThreshold = 960;

    private static int forcedHeight = 0;

    private static int normalHeight = 0;

    /**
     * Selects the shift direction in cycleKeyCode: 0 steps font codes down, 2 steps them up, and
     * any other value leaves them unchanged.
     */
    public static int keyLayout = 1;

    public static int getCanvasHeight() {
        // A non-zero forced height overrides the measured canvas height; 0 falls back to
        // canvasHeight.
        return (forcedHeight == 0) ? canvasHeight : forcedHeight;
    }

    public static void setForcedHeight(int v) {
        forcedHeight = v;
    }

    /**
     * The canvas height measured while no soft keyboard is shown. 0 means not measured yet, so
     * the current canvas height is returned.
     */
    public static int getNormalHeight() {
        return (normalHeight == 0) ? canvasHeight : normalHeight;
    }

    public static void setNormalHeight(int v) {
        normalHeight = v;
    }

    /**
     * Fields must be set in this order: scale first, then the metrics that multiply it, then
     * contentWidth before offsetX, and canvasHeight before refreshContentHeight reads it through
     * getCanvasHeight.
     */
    public static void applyScreenSize(int w, int canvas, int h, boolean phone) {
        screenWidth = w;
        canvasHeight = canvas;
        screenHeight = h;
        int min = (screenWidth < screenHeight) ? screenWidth : screenHeight;
        titleBarHeight = GraphicsHelper.getFontHeight(GraphicsHelper.createFont(0, 0, 20));
        // Scale follows the shorter side, but only for phones; for example 720x1280 gives min 720,
        // which is at least 320 and below 1000, so scale is 2. For non-phones scale keeps whatever
        // value it already had.
        if (phone) {
            if (Math.min(screenWidth, screenHeight) >= 1000) {
                scale = 4;
            } else if (Math.min(screenWidth, screenHeight) >= 320) {
                scale = 2;
            } else {
                scale = 1;
            }
        }
        // Guards against a scale of 0 left by an earlier assignment, since every metric below
        // would otherwise collapse to 0.
        if (scale == 0) {
            scale = 1;
        }
        // Large, low-density screens take the else branch: for 1200x1920 at density 1.5 neither
        // side is under 540 and not both are under 960, so the second percentage pair is used and
        // the dialog is sized from the height of 1920 rather than the shorter side.
        if (PlatformInfo.density >= 2.0F
                || (screenWidth < highDensityThreshold && screenHeight < highDensityThreshold)
                || screenWidth < 540 || screenHeight < 540) {
            DialogPanel.widthPercent = DialogPanel.widthPercentAlt;
            DialogPanel.heightPercent = DialogPanel.heightPercentAlt;
        } else {
            min = screenHeight;
            DialogPanel.widthPercent = DialogPanel.paddingPercent;
            DialogPanel.heightPercent = DialogPanel.marginPercent;
        }
        if (screenWidth < 210) {
            isSmallScreen = true;
            statusBarHeight = 9 * scale;
            textPadding = 14 * scale;
        } else {
            statusBarHeight = 13 * scale;
            textPadding = 16 * scale;
        }
        textPadding = 0;
        // At scale 2 these give iconSize 66, toolbarHeight 80 and menuHeight 120, the same values
        // the fields start with.
        smallGap = 3 * scale;
        padding = 1 * scale;
        listItemHeight = 18 * scale;
        iconSize = 33 * scale;
        toolbarHeight = 40 * scale;
        menuHeight = 60 * scale;
        listGap = 20 * scale;
        margin = 8 * scale;
        borderWidth = 5 * scale;
        canvasHeight = canvas;
        margin = 8 * scale;
        // Recomputed here because padding has just changed; offsetX on the next line depends on
        // the new width.
        contentWidth = titleBarHeight + padding * 2;
        offsetX = (contentWidth - GraphicsHelper.getFontHeight(GraphicsHelper.getDefaultFont())) / 2;
        // Sets statusBarHeight from the registered status bar (or 0) and derives contentHeight
        // from the canvas height just stored.
        refreshContentHeight();
        GraphicsHelper.insetX = 9 * scale;
        GraphicsHelper.insetY = 9 * scale;
        // min is the shorter side unless the else branch above replaced it with screenHeight.
        DialogPanel.setSize(min);
    }

    public static void refreshContentHeight() {
        // The status bar registered in Dimens is consumed: its height is read once and the
        // reference cleared, so a second call with no new status bar sets statusBarHeight to 0.
        if (Dimens.getStatusBar() != null) {
            statusBarHeight = Dimens.getStatusBar().getHeight();
            Dimens.setStatusBar(null);
        } else {
            statusBarHeight = 0;
        }
        // Uses getCanvasHeight so a forced height takes effect; e.g. a forced height of 1000 with
        // a 50-pixel status bar gives contentHeight 950.
        contentHeight = getCanvasHeight() - statusBarHeight;
    }

    public static void refreshOffsets() {
        // Shifting the base code 0 gives 8 under layout 0, 16 under layout 2 and 0 otherwise;
        // offsets are recomputed only when that differs from the current GraphicsHelper.fontSize.
        int left = cycleKeyCode(0);
        if (left != GraphicsHelper.fontSize) {
            GraphicsHelper.fontSize = left;
            offsetX = (contentWidth - GraphicsHelper
                    .getFontHeight(GraphicsHelper.getDefaultFont())) / 2;
            offsetY = GraphicsHelper.getFontHeight(GraphicsHelper.getDefaultFont());
        }
    }

    // Shifts a font size code one step down (layout 0) or up (layout 2).
    private static final int cycleKeyCode(int left) {
        // Codes are ordered 4, 8, 0, 16, 20, 32, 40; layout 0 moves one place left and stops at 4,
        // layout 2 moves one place right and stops at 40. Codes outside this list, and any other
        // layout, come back unchanged.
        switch (keyLayout) {
        case 0:
            if (left == 8 || left == 4) {
                left = 4;
            } else if (left == 0) {
                left = 8;
            } else if (left == 16) {
                left = 0;
            } else if (left == 20) {
                left = 16;
            } else if (left == 32) {
                left = 20;
            } else if (left == 40) {
                left = 32;
            }
            return left;
        default:
            return left;
        // case 2 only breaks out of the switch, so control reaches the upward shift below; every
        // other case returns inside the switch.
        case 2:
            break;
        }
        if (left == 4) {
            left = 8;
        } else if (left == 8) {
            left = 0;
        } else if (left == 0) {
            left = 16;
        } else if (left == 16) {
            left = 20;
        } else if (left == 20) {
            left = 32;
        } else if (left == 32 || left == 40) {
            left = 40;
        }
        return left;
    }

    public static int parseFontSize(String v) {
        // A null or unmatched name returns 0 without a shift, whereas "m" returns the shifted
        // code, which under layout 0 is 8.
        int res = 0;
        if (v != null)
            if (platform.equals("Android")) {
                if (StringUtils.equalsIgnoreCase(v, "m")
                        || StringUtils.equalsIgnoreCase(v, "normal")) {
                    res = 0;
                    res = cycleKeyCode(res);
                } else if (StringUtils.equalsIgnoreCase(v, "s") ||
                        StringUtils.equalsIgnoreCase(v, "small")) {
                    res = 8;
                    res = cycleKeyCode(res);
                } else if (StringUtils.equalsIgnoreCase(v, "xs")) {
                    res = 4;
                    res = cycleKeyCode(res);
                } else if (StringUtils.equalsIgnoreCase(v, "l") ||
                        StringUtils.equalsIgnoreCase(v, "large")) {
                    res = 16;
                    res = cycleKeyCode(res);
                } else if (StringUtils.equalsIgnoreCase(v, "xl")) {
                    res = 20;
                    res = cycleKeyCode(res);
                } else if (StringUtils.equalsIgnoreCase(v, "xxl")) {
                    res = 32;
                    res = cycleKeyCode(res);
                } else if (StringUtils.equalsIgnoreCase(v, "xxxl")) {
                    res = 40;
                    res = cycleKeyCode(res);
                }
            } else if (StringUtils.equalsIgnoreCase(v, "m") ||
                    StringUtils.equalsIgnoreCase(v, "normal")) {
                res = 0;
                res = cycleKeyCode(res);
            } else if (StringUtils.equalsIgnoreCase(v, "s") ||
                    StringUtils.equalsIgnoreCase(v, "xs") ||
                    StringUtils.equalsIgnoreCase(v, "small")) {
                res = 8;
                res = cycleKeyCode(res);
            } else if (StringUtils.equalsIgnoreCase(v, "l") ||
                    StringUtils.equalsIgnoreCase(v, "xl") ||
                    StringUtils.equalsIgnoreCase(v, "large")) {
                res = 16;
                res = cycleKeyCode(res);
            } else if (StringUtils.equalsIgnoreCase(v, "xl")) {
                res = 20;
                res = cycleKeyCode(res);
            }
        return res;
    }

    /**
     * Maps one style token to a distinct power of two, so results for several tokens can be
     * combined with | without overlap; unmatched tokens give 0 and a null argument throws
     * NullPointerException.
     */
    public static int parseStyleFlags(String v) {
        int res = 0;
        if (v.equals("i")) {
            res = 2;
        } else if (v.equals("u")) {
            res = 4;
        } else if (v.equals("strong")) {
            res = 1;
        } else if (v.equals("d")) {
            res = 8;
        }
        return res;
    }

    /**
     * "small" gives 0 and "big" gives 2; anything else, including an empty string, gives the
     * middle value 1. A null argument throws NullPointerException.
     */
    public static int parseFontScale(String v) {
        int res = 1;
        if (v.equals("small")) {
            res = 0;
        } else if (v.equals("big")) {
            res = 2;
        }
        return res;
    }

    /**
     * The identity getters below only delegate to PlatformInfo and add no caching or checks.
     */
    public static String getCellId() {
        return PlatformInfo.getCellID();
    }

    public static String getLocationAreaCode() {
        return PlatformInfo.getLac();
    }

    public static String getImei() {
        return PlatformInfo.imei;
    }

    public static String getImsi() {
        return PlatformInfo.imsi;
    }

    public static void resolveImageDir() {
        int min = 0;
        int max = 0;
        // Orientation is ignored by comparing the shorter and longer sides separately.
        if (screenWidth < screenHeight) {
            min = screenWidth;
            max = screenHeight;
        } else {
            min = screenHeight;
            max = screenWidth;
        }
        // The first tier where either side reaches its bound wins; 1080x1920 gives image_xxl and
        // 720x1280 gives image_xl. If the shorter side is under 240 and the longer under 320, no
        // tier matches and imageDir keeps its previous value.
        if (min >= 1440
                || max >= 2560) {
            imageDir = "res/image/image_xxxl/";
        } else if (min >= 1080
                || max >= 1920) {
            imageDir = "res/image/image_xxl/";
        } else if (min >= 640 ||
                max >= 960) {
            imageDir = "res/image/image_xl/";
        } else if (min >= 480 ||
                max >= 640) {
            imageDir = "res/image/image_l/";
        } else if (min >= 320 ||
                max >= 480) {
            imageDir = "res/image/image_m/";
        } else if (min >= 240 ||
                max >= 320) {
            imageDir = "res/image/image_s/";
        }
        // The stream is opened only to test that logo.png exists in the chosen folder; when it
        // does not, the generic folder is used instead.
        InputStream tmp = PlatformUtil2.getResourceAsStream2(imageDir + "logo.png", true);
        if (tmp == null) {
            imageDir = "res/image/";
        } else {
            try {
                tmp.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        MscLogger.log("MSCCore", "path res image:" + imageDir);
    }

    /**
     * Reports only whether the resource opens; the stream is closed in finally and never read, and
     * any exception while opening yields false.
     */
    public static boolean canOpenConfig(String resourceName) {
        boolean res;
        InputStream in = null;
        try {
            in = PlatformUtil2.getResourceAsStream2(resourceName, true);
            if (in == null) {
                res = false;
            } else {
                res = true;
            }
        } catch (Exception ex1) {
            MscLogger.logAtLevel("MSC_LOG", "open data/config/control.xml error", "E");
            res = false;
        } finally {
            if (in != null)
                try {
                    in.close();
                } catch (IOException ex) {
                    MscLogger.logAtLevel("MSC_LOG", "fail to close InputStream when open data/config/control.xml", "E");
                    MscLogger.logException(ex);
                }
        }
        return res;
    }

    public static void loadFontSizes(String resourceName) {
        InputStream in = null;
        // A fresh Paint supplies the platform's default text size, the base for every fallback
        // size below.
        Paint p = new Paint();
        try {
            in = PlatformUtil2.getResourceAsStream2(resourceName, true);
            if (in != null) {
                InputStreamReader reader = new InputStreamReader(in, "UTF-8");
                DhXmlPullParser root = new DhXmlPullParser();
                root.setInput(reader);
                // Events follow the XmlPullParser constants: 1 is END_DOCUMENT, which ends the
                // loop, and 2 is START_TAG, the only event handled. Other tags and events are
                // skipped.
                for (int tag = root.getEventType(); tag != 1;
                        tag = root.next()) {
                    switch (tag) {
                        case 2:
                            String name = root.getName();
                            if ("xsmall".equals(name)) {
                                try {
                                    // A missing size attribute makes trim throw, which the catch
                                    // handles with the same fallback as an empty value: (default
                                    // text size + 12) * fontDensity. For example a text size of 12
                                    // at fontDensity 2 gives (12 + 12) * 2 = 48.
                                    String txt = root.getAttributeValue("size").trim();
                                    if (txt == null ||
                                            "".equals(txt))
                                        FontSizes.tinyFontSize = (p.getTextSize() + 12.0F) * PlatformInfo.fontDensity * 1.0F;
                                    else
                                        FontSizes.tinyFontSize = Float.parseFloat(txt);
                                } catch (Exception ex1) {
                                    MscLogger.logAtLevel("SysParam", ex1.toString(), "E");
                                    FontSizes.tinyFontSize = (p.getTextSize() + 12.0F) * PlatformInfo.fontDensity * 1.0F;
                                }
                                continue;
                            }
                            // Each later element repeats the same pattern with a larger offset:
                            // small +14, normal +16, larger +18, xlarger +22, xxlarger +28,
                            // xxxlarger +34. A size field whose element is absent from the file
                            // keeps its current value.
                            if ("small".equals(name)) {
                                try {
                                    String txt = root.getAttributeValue("size").trim();
                                    if (txt == null ||
                                            "".equals(txt))
                                        FontSizes.smallFontSize = (p.getTextSize() + 14.0F) * PlatformInfo.fontDensity * 1.0F;
                                    else
                                        FontSizes.smallFontSize = Float.parseFloat(txt);
                                } catch (Exception ex1) {
                                    MscLogger.logAtLevel("SysParam", ex1.toString(), "E");
                                    FontSizes.smallFontSize = (p.getTextSize() + 14.0F) * PlatformInfo.fontDensity * 1.0F;
                                }
                                continue;
                            }
                            if ("normal".equals(name)) {
                                try {
                                    String txt = root.getAttributeValue("size").trim();
                                    if (txt == null ||
                                            "".equals(txt))
                                        FontSizes.normalFontSize = (p.getTextSize() + 16.0F) * PlatformInfo.fontDensity * 1.0F;
                                    else
                                        FontSizes.normalFontSize = Float.parseFloat(txt);
                                } catch (Exception ex1) {
                                    MscLogger.logAtLevel("SysParam", ex1.toString(), "E");
                                    FontSizes.normalFontSize = (p.getTextSize() + 16.0F) * PlatformInfo.fontDensity * 1.0F;
                                }
                                continue;
                            }
                            if ("larger".equals(name)) {
                                try {
                                    String txt = root.getAttributeValue("size").trim();
                                    if (txt == null ||
                                            "".equals(txt))
                                        FontSizes.mediumFontSize = (p.getTextSize() + 18.0F) * PlatformInfo.fontDensity * 1.0F;
                                    else
                                        FontSizes.mediumFontSize = Float.parseFloat(txt);
                                } catch (Exception ex1) {
                                    MscLogger.logAtLevel("SysParam", ex1.toString(), "E");
                                    FontSizes.mediumFontSize = (p.getTextSize() + 18.0F) * PlatformInfo.fontDensity * 1.0F;
                                }
                                continue;
                            }
                            if ("xlarger".equals(name)) {
                                try {
                                    String txt = root.getAttributeValue("size").trim();
                                    if (txt == null ||
                                            "".equals(txt))
                                        FontSizes.bigFontSize = (p.getTextSize() + 22.0F) * PlatformInfo.fontDensity * 1.0F;
                                    else
                                        FontSizes.bigFontSize = Float.parseFloat(txt);
                                } catch (Exception ex1) {
                                    MscLogger.logAtLevel("SysParam", ex1.toString(), "E");
                                    FontSizes.bigFontSize = (p.getTextSize() + 22.0F) * PlatformInfo.fontDensity * 1.0F;
                                }
                                continue;
                            }
                            if ("xxlarger".equals(name)) {
                                try {
                                    String txt = root.getAttributeValue("size").trim();
                                    if (txt == null ||
                                            "".equals(txt))
                                        FontSizes.largeFontSize = (p.getTextSize() + 28.0F) * PlatformInfo.fontDensity * 1.0F;
                                    else
                                        FontSizes.largeFontSize = Float.parseFloat(txt);
                                } catch (Exception ex1) {
                                    MscLogger.logAtLevel("SysParam", ex1.toString(), "E");
                                    FontSizes.largeFontSize = (p.getTextSize() + 28.0F) * PlatformInfo.fontDensity * 1.0F;
                                }
                                continue;
                            }
                            if ("xxxlarger".equals(name)) {
                                try {
                                    String txt = root.getAttributeValue("size").trim();
                                    if (txt == null ||
                                            "".equals(txt))
                                        FontSizes.hugeFontSize = (p.getTextSize() + 34.0F) * PlatformInfo.fontDensity * 1.0F;
                                    else
                                        FontSizes.hugeFontSize = Float.parseFloat(txt);
                                } catch (Exception ex1) {
                                    MscLogger.logAtLevel("SysParam", ex1.toString(), "E");
                                    FontSizes.hugeFontSize = (p.getTextSize() + 34.0F) * PlatformInfo.fontDensity * 1.0F;
                                }
                                continue;
                            }
                            continue;
                    }
                }
            } else {
                // A missing resource and any exception during parsing both fall back to
                // resetFontSizes.
                FontSizes.resetFontSizes();
            }
        } catch (Exception ex1) {
            MscLogger.logAtLevel("MSC_LOG", "open data/config/control.xml error", "E");
            FontSizes.resetFontSizes();
        } finally {
            // The stream is closed whether or not parsing succeeded; a close failure is logged and
            // not rethrown.
            if (in != null)
                try {
                    in.close();
                } catch (IOException ex) {
                    MscLogger.logAtLevel("MSC_LOG", "fail to close InputStream when open data/config/control.xml", "E");
                    MscLogger.logException(ex);
                }
        }
    }

    public static String getScreenResolution() {
        // Formats as width*height, for example "720*1280".
        return screenWidth + "*" + screenHeight;
    }

    public static String getWifiMac() {
        return PlatformInfo.getWiFiMAC();
    }

    public static long getTimestamp() {
        return timestamp;
    }

    /**
     * The setters are synchronized while the getters read the fields without locking.
     */
    public static synchronized void setTimestamp(long val) {
        timestamp = val;
    }

    public static int getPressDelayTime() {
        // One fixed application id always gets 800 ms, ignoring any value set through
        // setPressDelayTime; every other app gets the stored value, 700 by default.
        return "mobBJP9P7".equals(MscMain.appId) ? 800 : pressDelayTime;
    }

    public static synchronized void setPressDelayTime(int pressdelaytime) {
        pressDelayTime = pressdelaytime;
        MscLogger.logMessage("setPressDelayTime setPressDelayTime setPressDelayTime setPressDelayTime " +
                pressdelaytime);
    }
}
