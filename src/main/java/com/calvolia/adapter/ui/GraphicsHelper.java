package com.calvolia.adapter.ui;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Vibrator;
import android.text.Layout;
import android.text.TextPaint;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.widget.AbsoluteLayout;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TimePicker;

import com.calvolia.adapter.PlatformInfo;
import com.calvolia.adapter.PlatformUtil2;
import com.calvolia.adapter.FontSizes;
import com.calvolia.adapter.MscLogger;
import com.calvolia.adapter.dhs.DHS_Gallery;
import com.calvolia.adapter.db.FileUtil;
import com.calvolia.adapter.location.GpsManager;
import com.calvolia.adapter.map.BaiduMapView;
import com.calvolia.adapter.ui.androidLayout.DHLayoutManager;
import com.calvolia.adapter.ui.androidLayout.TouchLayout;
import com.calvolia.adapter.versionlevel.CompatUtil;
import com.calvolia.app.AppManager;
import com.calvolia.config2.DisplayConfig;
import com.calvolia.config2.Strings;
import com.calvolia.download.DownloadManager;
import com.calvolia.mscapp.MscMain;
import com.calvolia.mscapp.R;
import com.calvolia.net2.Callback;
import com.calvolia.script.Camera2;
import com.calvolia.script.StorageTools;
import com.calvolia.lcdui.MainScreen;
import com.calvolia.lcdui.GifDecoder;
import com.calvolia.lcdui.MenuItem2;
import com.calvolia.lcdui.MessageBox;
import com.calvolia.lcdui.UiManager;
import com.calvolia.lcdui.DialogPanel;
import com.calvolia.lcdui.DialogManager;
import com.calvolia.lcdui.FrameManager;
import com.calvolia.lcdui.ActiveItemHolder;
import com.calvolia.lcdui.FileBrowser;
import com.calvolia.lcdui.BinaryAttachmentPanel;
import com.calvolia.lcdui.Component;
import com.calvolia.util.StringUtils;
import com.calvolia.util.GestureDispatcher;
import com.calvolia.util.ImageUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Vector;

/**
 * Helper class for graphics, UI, and device operations on Android.
 * Provides methods for drawing, bitmap manipulation, dialog management,
 * font handling, and other drawing-related operations.
 */
@SuppressLint("NewApi")
public class GraphicsHelper {
    /**
     * Every helper takes Object arguments and casts them to Canvas, Paint, FontSizes or
     * BitmapDrawable, so an argument of another type throws ClassCastException. Paints passed in
     * are changed in place (style, alignment, stroke, size) and are not restored afterwards.
     */
    public static Hashtable<String, Typeface> typefaceCache = new Hashtable<String, Typeface>();

    public static int fontSize = 0;

    public static int ALIGN_CENTER = 1;

    public static int insetX = 9;

    public static int insetY = 9;

    public static int scrollStep = 1;

    public static int DEFAULT_FONT_SCALE = 1;

    public static int touchSlopX = 5;

    public static int STYLE_BOLD_FLAG = 2;

    public static int touchSlopY = 5;

    public static int DEFAULT_BORDER_WIDTH = 2;

    private static int ALIGN_DIVISOR = 5;

    /**
     * Template paint that charWidth, createPaint and copyPaint copy rather than draw
     * with.
     */
    public static Paint defaultPaint = new Paint();

    static {
        defaultPaint.setColor(Color.WHITE);
        defaultPaint.setTextSize(FontSizes.getNormalFontSize());
        defaultPaint.setStrokeWidth(0);
        defaultPaint.setTypeface(Typeface.create("宋体", Typeface.NORMAL));
        defaultPaint.setAntiAlias(true);
    }

    /**
     * Sets the clip region of the given canvas to a rectangular area.
     *
     * @param g
     *            The canvas to clip
     * @param x
     *            X coordinate of the clip region
     * @param y
     *            Y coordinate of the clip region
     * @param w
     *            Width of the clip region
     * @param h
     *            Height of the clip region
     */
    public static void clipRect(Object g, int x, int y, int w, int h) {
        ((Canvas) g).save();
        // Negative sizes clamp to 0, giving an empty clip where nothing draws. The save above must
        // be matched by restoreClip, or the canvas save stack keeps growing.
        w = (w < 0) ? 0 : w;
        h = (h < 0) ? 0 : h;
        ((Canvas) g).clipRect(x, y, x + w, y + h);
    }

    /**
     * Restores the canvas to its saved state.
     *
     * @param g
     *            The canvas to restore
     */
    public static void restoreClip(Object g) {
        // A restore without a matching save throws on Canvas; here it is only printed.
        try {
            if (g != null)
                ((Canvas) g).restore();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets the paint color using an RGB integer value.
     *
     * @param g
     *            The canvas (unused, kept for API compatibility)
     * @param rgb
     *            The RGB color value
     * @param paint
     *            The Paint object to modify
     */
    public static void setColor(Object g, int rgb, Object paint) {
        // The alpha byte is forced to 0xff, so any alpha in rgb is lost. For example, 0x80FF0000
        // is drawn as opaque 0xFFFF0000.
        rgb |= 0xff << 24;

        if (paint != null) {
            ((Paint) paint).setColor(rgb);
        }
    }

    /**
     * Sets the paint RGB values with full opacity.
     *
     * @param g
     *            The canvas (unused)
     * @param r
     *            Red component (0-255)
     * @param gb
     *            Green component (0-255)
     * @param b
     *            Blue component (0-255)
     * @param paint
     *            The Paint object to modify
     */
    public static void setPaintRgb(Object g, int r, int gb, int b, Object paint) {
        setPaintArgb(g, 0xff, r, gb, b, paint);
    }

    /**
     * Sets the paint color using ARGB values.
     *
     * @param g
     *            The canvas (unused)
     * @param a
     *            Alpha component (0-255)
     * @param r
     *            Red component (0-255)
     * @param gb
     *            Green component (0-255)
     * @param b
     *            Blue component (0-255)
     * @param paint
     *            The Paint object to modify
     */
    public static void setPaintArgb(Object g, int a, int r, int gb, int b,
            Object paint) {
        if (paint != null) {
            ((Paint) paint).setARGB(a, r, gb, b);
        }
    }

    /**
     * Draws a rotated part of an image at an anchor point.
     *
     * @param g
     *            The canvas to draw on
     * @param image
     *            The image to draw (BitmapDrawable or GifDecoder)
     * @param x
     *            Source x coordinate
     * @param y
     *            Source y coordinate
     * @param width
     *            Source width
     * @param height
     *            Source height
     * @param angle
     *            Rotation angle in degrees
     * @param cx
     *            X coordinate of the anchor point
     * @param cy
     *            Y coordinate of the anchor point
     * @param drawPos
     *            Anchor gravity flags
     */
    public static void drawImageWithRotation(Object g, Object image, int x,
            int y, int width, int height, int angle, int cx, int cy,
            int drawPos) {

        try {
            if (image != null) {
                if (image instanceof GifDecoder) {
                    ((GifDecoder) image).drawRotated(g, x, y, width, height, angle, cx, cy, drawPos);
                } else if (image instanceof BitmapDrawable) {
                    Canvas canvas = (Canvas) g;
                    Matrix matrix = new Matrix();
                    float degree = angle;
                    matrix.postRotate(degree);
                    // The source rectangle is cut out and rotated into a new bitmap on every call.
                    // 100x50 at 90 degrees becomes 50x100, and at 45 degrees it grows to its
                    // bounding box of about 106x106.
                    Bitmap tempBitmap = Bitmap.createBitmap(((BitmapDrawable) image).getBitmap(), x, y, width, height, matrix, false);

                    BitmapDrawable bDrawable = GraphicsHelper
                            .toDrawable(tempBitmap);

                    int dx = cx;
                    int dy = cy;
                    int dx1 = cx;
                    int dy1 = cy;

                    if ((drawPos & Gravity.LEFT) == Gravity.LEFT) {
                        dx = cx;
                        dx1 = dx + tempBitmap.getWidth();
                    } else if ((drawPos & Gravity.RIGHT) == Gravity.RIGHT) {
                        // For right and bottom anchors only the near edge moves, and the far edge
                        // stays at the anchor.
                        dx = cx - tempBitmap.getWidth();
                    } else if ((drawPos & Gravity.CENTER_HORIZONTAL) == Gravity.CENTER_HORIZONTAL) {
                        dx = cx - (tempBitmap.getWidth() >> 1);
                        dx1 = cx + (tempBitmap.getWidth() >> 1);
                    } else {
                        dx = cx;
                        dx1 = dx + tempBitmap.getWidth();
                    }

                    if ((drawPos & Gravity.TOP) == Gravity.TOP) {
                        // Top-anchored images sit two pixels below the anchor.
                        dy = cy + 2;
                        dy1 = cy + 2 + tempBitmap.getHeight();
                    } else if ((drawPos & Gravity.BOTTOM) == Gravity.BOTTOM) {
                        dy = cy - tempBitmap.getHeight();
                    } else if ((drawPos & Gravity.CENTER_VERTICAL) == Gravity.CENTER_VERTICAL) {
                        dy = cy - (tempBitmap.getHeight() >> 1);
                        dy1 = cy + (tempBitmap.getHeight() >> 1);
                    } else {
                        dy = cy;
                        dy1 = cy + tempBitmap.getHeight();
                    }
                    bDrawable.setBounds(dx, dy, dx1, dy1);

                    // The gravity is stored on the drawable as well.
                    bDrawable.setGravity(drawPos);

                    CompatUtil.applyDrawableDensity(bDrawable);
                    bDrawable.draw(canvas);
                }
            }

        } catch (Exception e) {
            MscLogger.logException(e);
        }

    }

    /**
     * Applies font settings from FontSizes to a Paint object.
     *
     * @param g
     *            The canvas
     * @param sizes
     *            Font sizes with style settings
     * @param paint
     *            The Paint object to configure
     */
    synchronized public static void setFont(Object g, Object sizes,
            Object paint) {

        // Nothing happens for a null paint. sizes must be a FontSizes.
        if (paint != null) {
            Paint p = (Paint) paint;
            FontSizes mfs = (FontSizes) sizes;
            p.setAntiAlias(true);
            p.setSubpixelText(false);
            // enabled drives underline and visible drives strike-through, matching style bits 4
            // and 8 in setFontStyle.
            p.setUnderlineText(mfs.enabled);
            p.setStrikeThruText(mfs.visible);
            p.setTextSize(mfs.currentFontSize);
            p.setStrokeWidth(0);
            // 使用加粗
            // 0x00000001
            if ((mfs.state & 1) == 1) {
                // Bold (bit 1) is drawn as fake bold, so it works with any typeface.
                p.setFakeBoldText(true);
            } else {
                p.setFakeBoldText(false);
            }
            // 使用斜体字显示
            // 0x00000002
            if ((mfs.state & 2) == 2) {
                // Italic (bit 2) is a horizontal skew of -0.25, not an italic typeface.
                p.setTextSkewX(-0.25f);
            } else {
                p.setTextSkewX(0);
            }
            // Underline and strike-through live in enabled and visible, so only the bold and
            // italic bits are kept in state. Style bits 4 and 8 set through setFontStyle are gone
            // after the first paint setup.
            mfs.state &= 3;
        }
    }

    /**
     * Creates a font sizes object from the size and style of a paint.
     *
     * @param g
     *            The canvas (only checked for null)
     * @param font
     *            The paint to read size and style from
     * @return A new FontSizes object
     */
    static public Object getFont(Object g, Object font) {
        FontSizes mfs = null;
        // A null canvas gives null whatever font is passed. A null font gives a FontSizes left as
        // constructed.
        if (g == null) {
            mfs = null;
        } else {
            mfs = new FontSizes();
            if (font != null) {
                Paint paint = (Paint) font;
                // Typeface styles BOLD = 1 and ITALIC = 2 match the bits setFont reads.
                // Underline and strike-through are not read back.
                mfs.currentFontSize = paint.getTextSize();
                // 记录字体的样式
                mfs.state = paint.getTypeface().getStyle();

            }
        }

        return mfs;
    }

    /**
     * Creates a font sizes object from a style and a size code or size.
     *
     * @param face
     *            Font face (unused)
     * @param style
     *            Style flags
     * @param size
     *            Size code or size in pixels
     * @return A new FontSizes object
     */
    static public Object createFont(int face, int style, int size) {

        FontSizes mfs = new FontSizes();

        // Codes 0, 4, 8, 16, 20, 32 and 40 select the named device sizes, and any other value is a
        // pixel size. A pixel size equal to one of these codes, such as 16 px, can't be requested
        // this way.
        if (size == 16) {
            mfs.currentFontSize = FontSizes.getMediumFontSize();
        } else if (size == 0) {
            mfs.currentFontSize = FontSizes.getNormalFontSize();
        } else if (size == 8) {
            mfs.currentFontSize = FontSizes.getSmallFontSize();
        } else if (size == 20) {
            mfs.currentFontSize = FontSizes.getBigFontSize();
        } else if (size == 32) {
            mfs.currentFontSize = FontSizes.getLargeFontSize();
        } else if (size == 40) {
            mfs.currentFontSize = FontSizes.getHugeFontSize();
        } else if (size == 4) {
            mfs.currentFontSize = FontSizes.getTinyFontSize();
        } else {
            mfs.currentFontSize = size;
        }

        // The full style is kept in state, bits 4 and 8 included, until setFont or a
        // measure masks it.
        mfs.state = style;
        // 判断有无下换线或中间换线
        if ((style & 4) == 4) {
            mfs.enabled = true;
        } else {
            mfs.enabled = false;
        }
        if ((style & 8) == 8) {
            mfs.visible = true;
        } else {
            mfs.visible = false;
        }

        return mfs;
    }

    /**
     * Gets the current font size as an integer value.
     *
     * @param mf
     *            The font sizes object
     * @return The font size in pixels
     */
    static public int getFontSizeInt(Object mf) {
        int size;
        if (mf == null) {
            size = (int) FontSizes.getNormalFontSize();
        } else {
            FontSizes mfs = (FontSizes) mf;
            size = (int) mfs.currentFontSize;
        }

        return size;
    }

    /**
     * Gets the line height of the font of a paint.
     *
     * @param g
     *            The canvas (unused)
     * @param font
     *            The paint object
     * @return The font height in pixels
     */
    static public int getFontHeight(Object g, Object font) {
        int height = 0;
        Paint.FontMetrics metrics = ((Paint) font).getFontMetrics();

        // top is negative, so this spans from top to descent, plus 2. For example, top -19 and
        // descent 4.2 give ceil(23.2) + 2 = 26.
        height = (int) Math.ceil(metrics.descent - metrics.top) + 2;

        return height;
    }

    /**
     * Gets the line height of a font: a paint is set up with the font and measured as above.
     */
    static public int getFontHeight(Object font) {
        Paint paint = createPaint();
        setFont(null, font, paint);
        return getFontHeight(null, paint);
    }

    /**
     * Gets the current font style as an integer value.
     *
     * @param mf
     *            The font sizes object
     * @return The font style flags (1=BOLD, 2=ITALIC, 4=UNDERLINED,
     *         8=STRIKETHROUGH)
     */
    static public int getStyle(Object mf) {

        int style = 0;
        if (mf == null) {
            style = 0;
        } else {
            FontSizes mfs = (FontSizes) mf;
            if (mfs.enabled) {
                style = 4;
            } else {
                style = 0;
            }

            if (mfs.visible) {
                style |= 8;
            }

            style |= mfs.state;

            // Values above 3 mean underline or strike-through is set. They are logged and still
            // returned.
            if (style > 3) {
                MscLogger.log("getStyle", "error "+style);
            }

        }

        return style;
    }

    /**
     * Gets the font size as a code (0 normal, 4 tiny, 8 small, 16 medium,
     * 20 big, 32 large, 40 huge), or the size itself for other sizes.
     *
     * @param mf
     *            The font sizes object
     * @return The font size code
     */
    static public int getSize(Object mf) {
        int style = 0;
        if (mf == null) {
            style = 0;
        } else {
            FontSizes mfs = (FontSizes) mf;
            // When two named sizes are equal on a device, the first branch wins, and the order
            // here differs from createFont. A pixel size equal to a named size comes
            // back as that size's code.
            if (mfs.currentFontSize == FontSizes.getBigFontSize()) {
                style = 20;
            } else if (mfs.currentFontSize == FontSizes.getLargeFontSize()) { // 32
                style = 32;
            } else if (mfs.currentFontSize == FontSizes.getHugeFontSize()) { // 40
                style = 40;
            } else if (mfs.currentFontSize == FontSizes.getMediumFontSize()) {
                style = 16;
            } else if (mfs.currentFontSize == FontSizes.getNormalFontSize()) {
                style = 0;
            } else if (mfs.currentFontSize == FontSizes.getSmallFontSize()) {
                style = 8;
            } else if (mfs.currentFontSize == FontSizes.getTinyFontSize()) {
                style = 4;
            } else {
                // Fractional sizes are truncated.
                style = (int) mfs.currentFontSize;
            }
        }

        return style;
    }

    /**
     * Sets the font size from a code.
     *
     * @param f
     *            The font sizes object to modify
     * @param size
     *            The size code (0 normal, 4 tiny, 8 small, 16 medium, 20 big,
     *            32 large, 40 huge) or a size in pixels
     * @return The modified font sizes object
     */
    static public Object setFontSize(Object f, int size) {

        FontSizes mfs = null;
        if (f == null) {
            mfs = null;
        } else {

            mfs = (FontSizes) f;
            if (size == 16) {
                mfs.currentFontSize = FontSizes.getMediumFontSize();
            } else if (size == 0) {
                mfs.currentFontSize = FontSizes.getNormalFontSize();
            } else if (size == 8) {
                mfs.currentFontSize = FontSizes.getSmallFontSize();
            } else if (size == 20) {
                mfs.currentFontSize = FontSizes.getBigFontSize();
            } else if (size == 32) {
                mfs.currentFontSize = FontSizes.getLargeFontSize();
            } else if (size == 40) {
                mfs.currentFontSize = FontSizes.getHugeFontSize();
            } else if (size == 4) {
                mfs.currentFontSize = FontSizes.getTinyFontSize();
            } else {
                mfs.currentFontSize = size;
            }
        }

        return mfs;
    }

    /**
     * Checks if the font needs to be updated.
     *
     * @param font
     *            The font sizes object to check
     * @return true if the font is dirty and needs update
     */
    static public boolean needsFontAdjust(Object font) {

        boolean dirty = false;
        if (font instanceof FontSizes) {
            dirty = ((FontSizes) font).dirty;
        }

        return dirty;
    }

    /**
     * Sets the font style on a font sizes object.
     *
     * @param f
     *            The font sizes object to modify
     * @param style
     *            Style flags (0=PLAIN, 1=BOLD, 2=ITALIC, 4=UNDERLINED,
     *            8=STRIKETHROUGH)
     * @return The modified font sizes object
     */
    static public Object setFontStyle(Object f, int style) {

        FontSizes mfs = null;
        if (f == null) {
            mfs = null;
        } else {
            mfs = (FontSizes) f;
            // state keeps all four bits, and enabled and visible mirror bits 4 and 8.
            mfs.state = style;
            // 判断有无下换线或中间换线
            if ((style & 4) == 4) {
                mfs.enabled = true;
            } else {
                mfs.enabled = false;
            }
            if ((style & 8) == 8) {
                mfs.visible = true;
            } else {
                mfs.visible = false;
            }
        }

        return mfs;

    }

    /**
     * Applies font style bits (1 bold, 2 italic, 4 underline, 8 strike-through) to a paint the way
     * setFont does for a font's style.
     */
    static public void applyStyle(int style, Object paint) {
        if (paint != null) {
            Paint p = (Paint) paint;
            p.setFakeBoldText((style & 1) == 1);
            p.setTextSkewX((style & 2) == 2 ? -0.25f : 0);
            p.setUnderlineText((style & 4) == 4);
            p.setStrikeThruText((style & 8) == 8);
        }
    }

    /**
     * Copies size and style of the source font onto the target font.
     */
    static public void applyContext(Object target, Object source) {
        if (target instanceof FontSizes && source instanceof FontSizes) {
            FontSizes t = (FontSizes) target;
            FontSizes src = (FontSizes) source;
            t.currentFontSize = src.currentFontSize;
            t.state = src.state;
            t.enabled = src.enabled;
            t.visible = src.visible;
            t.dirty = src.dirty;
        }
    }

    /**
     * Draws a border (rectangle outline) around a specified area.
     *
     * @param g
     *            The canvas to draw on
     * @param x
     *            Top-left x coordinate
     * @param y
     *            Top-left y coordinate
     * @param width
     *            Border width
     * @param height
     *            Border height
     * @param paintObj
     *            The Paint object for styling
     */
    static public void drawRect(Object g, int x, int y, int width,
            int height, Object paintObj) {

        if (g != null && paintObj != null) {
            Paint object = (Paint) paintObj;
            Canvas gobj = (Canvas) g;

            // The edges are drawn as 1-px filled rectangles. fillRect sets FILL, so the paint ends
            // in FILL style.
            object.setStyle(Paint.Style.STROKE);
            object.setStrokeWidth(0);

            // The right and bottom edges sit at x + width and y + height, so width 10 covers
            // columns x to x + 10.
            fillRect(gobj, x, y, width, 1, paintObj);
            fillRect(gobj, x, y, 1, height, paintObj);
            fillRect(gobj, x, y + height, width, 1, paintObj);
            fillRect(gobj, x + width, y, 1, height, paintObj);

        }
    }

    /**
     * Fills a rectangular area with the current paint color.
     *
     * @param g
     *            The canvas to draw on
     * @param x
     *            Top-left x coordinate
     * @param y
     *            Top-left y coordinate
     * @param width
     *            Rectangle width
     * @param height
     *            Rectangle height
     * @param paintObj
     *            The Paint object for styling
     */
    static public void fillRect(Object g, int x, int y, int width, int height,
            Object paintObj) {
        if (g != null && paintObj != null) {
            Paint object = (Paint) paintObj;
            Canvas gobj = (Canvas) g;
            object.setStyle(Paint.Style.FILL);
            // Leaves the paint in FILL style.
            gobj.drawRect(x, y, x + width, y + height, object);

        }
    }

    /**
     * Fills the current clip of the canvas with an ARGB colour. Unlike setColor the alpha byte is
     * kept, so 0x80000000 darkens what is already drawn.
     */
    static public void fillColor(Object g, int argb, Object paint) {
        if (g != null && paint != null) {
            Paint p = (Paint) paint;
            p.setColor(argb);
            p.setStyle(Paint.Style.FILL);
            ((Canvas) g).drawPaint(p);
        }
    }

    /**
     * Draws a line from (x1, y1) to (x2, y2).
     *
     * @param g
     *            The canvas to draw on
     * @param x1
     *            Start x coordinate
     * @param y1
     *            Start y coordinate
     * @param x2
     *            End x coordinate
     * @param y2
     *            End y coordinate
     * @param paintObj
     *            The Paint object for styling
     */
    static public void drawLine(Object g, int x1, int y1, int x2, int y2,
            Object paintObj) {
        if (g != null && paintObj != null) {
            Paint object = (Paint) paintObj;
            Canvas gobj = (Canvas) g;
            object.setStrokeWidth(0);

            // Axis-aligned lines get one extra pixel at the end. For example, a vertical line from
            // y 0 to 5 is drawn to 6.
            if (x1 == x2) {
                // 垂直线
                gobj.drawLine(x1, y1, x2, y2 + 1, object);
            } else if (y1 == y2) {
                // 水平线
                gobj.drawLine(x1, y1, x2 + 1, y2, object);
            } else {
                gobj.drawLine(x1, y1, x2, y2, object);
            }
        }
    }

    /**
     * Draws a Drawable or GifDecoder at a specified position with anchor.
     *
     * @param g
     *            The canvas to draw on
     * @param image
     *            The image to draw
     * @param x
     *            X coordinate of anchor point
     * @param y
     *            Y coordinate of anchor point
     * @param anchor
     *            Anchor gravity flags
     */
    static public void drawImage(Object g, Object image, int x, int y,
            int anchor) {
        if (g == null || image == null) {
            return;
        }
        final Canvas canvas = (Canvas) g;

        if (image instanceof GifDecoder) {
            // A GIF is registered with GestureDispatcher on its first draw, so each decoder is
            // added once however often it is drawn.
            GestureDispatcher gifThreadPool = GestureDispatcher.getInstance();
            GifDecoder decoder = (GifDecoder) image;
            if (!gifThreadPool.isRegistered(decoder)) {
                gifThreadPool.register(decoder);
            }

            decoder.draw(g, (int) x, (int) y, anchor);
            return;

        } else if (image instanceof Drawable) {
            // Bounds and gravity are stored on the drawable itself. Locking it keeps two threads
            // that draw the same drawable from replacing each other's bounds between setBounds and
            // draw.
            synchronized (image) {
                int w = 0;
                int h = 0;
                Drawable drawable = (Drawable) image;
                w = drawable.getIntrinsicWidth();
                h = drawable.getIntrinsicHeight();
                // The drawable's state array doubles as a size override. scaleImage
                // stores {width, height} there, and when the array holds two or more entries they
                // replace the intrinsic size. getImageWidth and getImageHeight read the same
                // slots.
                int[] states = drawable.getState();
                if (states == null || states.length < 2) {

                } else {
                    w = states[0];
                    h = states[1];
                }
                int left = x;
                int top = y;
                int right = x;
                int bottom = y;

                // Gravity.LEFT and Gravity.RIGHT both contain the CENTER_HORIZONTAL bit, so the
                // centre test has to stay after them. Moved first, it would centre left- and
                // right-anchored images. Gravity.START carries the LEFT bits and is treated as
                // LEFT. TOP, BOTTOM and CENTER_VERTICAL below follow the same rule.
                if ((anchor & Gravity.LEFT) == Gravity.LEFT) {
                    left = x;
                    right = x + w;
                } else if ((anchor & Gravity.RIGHT) == Gravity.RIGHT) {
                    // For a right anchor only left moves and right stays at x, so the image ends
                    // at the anchor. A bottom anchor below works the same way.
                    left = x - w;
                } else if ((anchor & Gravity.CENTER_HORIZONTAL) == Gravity.CENTER_HORIZONTAL) {
                    // Half sizes are taken by shift, so an odd size loses one pixel. For example,
                    // w = 7 at x = 100 gives bounds 97..103, which is six pixels wide.
                    left = x - (w >> 1);
                    right = x + (w >> 1);
                } else {
                    left = x;
                    right = x + w;
                }

                if ((anchor & Gravity.TOP) == Gravity.TOP) {
                    top = y;
                    bottom = y + h;
                } else if ((anchor & Gravity.BOTTOM) == Gravity.BOTTOM) {
                    top = y - h;
                } else if ((anchor & Gravity.CENTER_VERTICAL) == Gravity.CENTER_VERTICAL) {
                    top = y - (h >> 1);
                    bottom = y + (h >> 1);
                } else {
                    top = y;
                    bottom = y + h;
                }

                drawable.setBounds(left, top, right, bottom);

                if (states == null) {
                    BitmapDrawable temp = (BitmapDrawable) drawable;
                    temp.setGravity(anchor);
                }

                if (drawable instanceof BitmapDrawable) {
                    try {
                        if (((BitmapDrawable) drawable).getBitmap() != null) {
                            // A recycled bitmap is only logged and never drawn. recycle in
                            // this class can leave drawables in that state.
                            if (!((BitmapDrawable) drawable).getBitmap()
                                    .isRecycled())
                                drawable.draw(canvas);
                            else
                                MscLogger.log("bitmap","bitmap isRecycled1");
                        } else {
                            MscLogger.log("bitmap","bitmap isRecycled2");
                        }
                    } catch (Throwable e) {
                        MscLogger.log("bitmap","bitmap isRecycled3 " + e);
                        e.printStackTrace();
                    }
                } else
                    MscLogger.logMessage("drawImage isRecycled4");

            }// end of synchronized
        }

    }

    /**
     * Draws text at a specified position with alignment support.
     *
     * @param g
     *            The canvas to draw on
     * @param text
     *            The text to draw
     * @param x
     *            X coordinate
     * @param y
     *            Y coordinate
     * @param alignment
     *            Alignment gravity flags
     * @param paint
     *            The Paint object for styling
     */
    static public void drawString(Object g, String text, int x, int y,
            int alignment, Object paint) {

        if (g == null)
            return;

        Canvas gobj = (Canvas) g;

        // font height
        if (paint == null) {
            return;
        }

        Paint paint_obj = (Paint) paint;

        // The text size stands in for the font height in the vertical offsets below.
        int fontHeight = (int) paint_obj.getTextSize();

        // align horizontal
        if ((alignment & Gravity.LEFT) == Gravity.LEFT) {
            // The test order matches drawImage: LEFT and RIGHT must come before
            // CENTER_HORIZONTAL, because both contain its bit.
            paint_obj.setTextAlign(Paint.Align.LEFT);
        } else if ((alignment & Gravity.RIGHT) == Gravity.RIGHT) {
            paint_obj.setTextAlign(Paint.Align.RIGHT);
        } else if ((alignment & Gravity.CENTER_HORIZONTAL) == Gravity.CENTER_HORIZONTAL) {
            paint_obj.setTextAlign(Paint.Align.CENTER);
        } else {
            paint_obj.setTextAlign(Paint.Align.LEFT);
        }

        // align vertical
        if ((alignment & Gravity.TOP) == Gravity.TOP) {
            // A top anchor moves the baseline down by the text size minus a fifth of it. For
            // example, size 20 at y = 100 draws at 116.
            y += fontHeight - fontHeight / ALIGN_DIVISOR;
        } else if ((alignment & Gravity.BOTTOM) == Gravity.BOTTOM) {
            // A bottom anchor lifts the baseline by half the descent.
            y -= (int) (paint_obj.getFontMetrics().descent / 2.0f);
        } else if ((alignment & Gravity.CENTER_VERTICAL) == Gravity.CENTER_VERTICAL) {
            // Shifting by 0 changes nothing, so the baseline lands one text size below y. For
            // example, y = 100 with size 20 draws at 120.
            y = (fontHeight + y) >> 0;
        } else {
            y += fontHeight - fontHeight / ALIGN_DIVISOR;
        }

        // The alignment is set on the paint even when text is null and nothing is drawn.
        if (text != null) {
            gobj.drawText(text, x, y, paint_obj);
        }
    }

    /**
     * Draws a range of a text with alignment support.
     *
     * @param g
     *            The canvas to draw on
     * @param text
     *            The text to draw
     * @param start
     *            Index of the first character to draw
     * @param count
     *            Number of characters to draw
     * @param x
     *            X coordinate
     * @param y
     *            Y coordinate
     * @param alignment
     *            Alignment gravity flags
     * @param paint
     *            The Paint object for styling
     */
    static public void drawSubstring(Object g, String text, int start, int count,
            int x, int y, int alignment, Object paint) {

        Canvas gobj = (Canvas) g;
        if (paint == null) {
            return;
        }

        Paint paint_obj = (Paint) paint;
        // When no horizontal flag is set, the paint keeps whatever alignment it had from its last
        // use. drawString resets it to LEFT instead.
        int fontHeight = (int) (paint_obj.getTextSize());
        // align horizontal
        if ((alignment & Gravity.LEFT) == Gravity.LEFT) {
            paint_obj.setTextAlign(Paint.Align.LEFT);

        } else if ((alignment & Gravity.RIGHT) == Gravity.RIGHT) {
            paint_obj.setTextAlign(Paint.Align.RIGHT);

        } else if ((alignment & Gravity.CENTER_HORIZONTAL) == Gravity.CENTER_HORIZONTAL) {
            // The second value of Paint.Align is CENTER.
            paint_obj.setTextAlign(Paint.Align.values()[1]);

        }

        // align vertical
        if ((alignment & Gravity.TOP) == Gravity.TOP) {
            y += (int) paint_obj.getTextSize() - fontHeight / ALIGN_DIVISOR;
        } else if ((alignment & Gravity.BOTTOM) == Gravity.BOTTOM) {
            // A bottom anchor lifts the baseline by the font's bottom metric, so the lowest glyph
            // edge ends at y.
            y -= (int) paint_obj.getFontMetrics().bottom;

        } else if ((alignment & Gravity.CENTER_VERTICAL) == Gravity.CENTER_VERTICAL) {
            // + binds tighter than >>, so this is textSize + y, the same as the centre case in
            // drawString.
            y = (int) paint_obj.getTextSize() + y >> 0;

        } else {
            y += (int) paint_obj.getTextSize() - fontHeight / ALIGN_DIVISOR;

        }

        // Text is filled here. A paint left in STROKE by strokePolygon or drawThickLine would
        // otherwise outline the glyphs.
        paint_obj.setStyle(Paint.Style.FILL);

        // This overload takes start and end indices, so count becomes start + count. The range
        // must lie inside text.
        gobj.drawText(text, start, start + count, x, y, paint_obj);
    }

    /**
     * Draws an image of a layout component through the layout manager.
     *
     * @param g
     *            The canvas to draw on
     * @param comp
     *            The layout component
     * @param image
     *            The image (unused)
     * @param imageFlag
     *            Image display flags
     * @param imageName
     *            Image filename
     * @param x
     *            Target x coordinate
     * @param y
     *            Target y coordinate
     * @param width
     *            Target display width
     * @param height
     *            Target display height
     * @param dhCheck
     *            Check box component
     * @param isSync
     *            Passed on negated
     * @param islocalView
     *            Whether to use local view
     * @param phase
     *            Phase value
     * @param flag
     *            Display flag
     * @param zoom
     *            Zoom factor
     */
    static public void showInputDialog(Object g, Component comp,
            Object image, int imageFlag, String imageName, int x, int y,
            int width, int height, InputItem dhCheck, boolean isSync,
            boolean islocalView, int phase, boolean flag, float zoom) {
        // DHLayoutManager takes imageName before imageFlag, and the size before the position.
        DHLayoutManager.getInstance().postShowEditor(g, comp, imageName,
                imageFlag, width, height, x, y, dhCheck,
                !isSync, islocalView, phase, flag,
                zoom);

    }

    /**
     * Closes the editor of the layout manager.
     *
     * @param arg
     *            The argument passed to the layout manager
     */
    static public void closeEditor(String arg) {
        DHLayoutManager.getInstance().closeEditor();
    }

    /**
     * Loads an image from a file path.
     *
     * @param path
     *            The file path of the image
     * @return The loaded Drawable/GifDecoder
     */
    static public Object loadImage(String path) {
        if (path == null) {
            return null;
        }
        // Backslashes become slashes for the resource lookup. The GIF branch still gets the path
        // as it was passed in.
        String file = path.replace('\\', '/');
        Object image = null;
        // The extension test is case-sensitive, so a ".GIF" file goes to the bitmap decoder.
        if (path.endsWith(".gif")) {
            image = new GifDecoder();
            ((GifDecoder)image).load(path);
        }else if(file.equals("/")){
        	// A path of just "/" (after slash conversion) gives null.
        	return null;
        }else{


            InputStream resourceAsStream = null;
            BitmapDrawable drawable = null;

            // One leading and one trailing slash are stripped, so "/img/a.png/" is looked up as
            // "img/a.png"; a file's absolute path keeps its leading slash.
            if(file.charAt(0) == '/' && !new File(file).isFile()){
            	file = file.substring(1, file.length());
            }
            if (file.charAt(file.length() - 1) == '/') {
                file = file.substring(0, file.length() - 1);
            }
            resourceAsStream = PlatformUtil2.getResourceAsStream2(file);
            BitmapFactory.Options opts = new BitmapFactory.Options();
            // RGB_565 has no alpha channel, so transparent areas of PNGs come out opaque.
            opts.inPreferredConfig = Bitmap.Config.RGB_565;


            CompatUtil.applyBitmapOptionsDensity(opts);

            Bitmap bitmap = null;

            try {
                bitmap = BitmapFactory.decodeStream(resourceAsStream, null,
                        opts);
                CompatUtil.applyBitmapDensity(bitmap);
            } catch (Throwable e) {
                MscLogger.logException(e);
                e.printStackTrace();
            } finally {
                if (resourceAsStream != null) {
                    try {
                        resourceAsStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }

            // A missing resource or a failed decode gives a null bitmap, and so a null result.
            drawable = toDrawable(bitmap);
            image = drawable;

            if (image != null)
                CompatUtil.applyDrawableDensity(drawable);

        }
        return image;
    }

    /**
     * Creates a blank bitmap with specified dimensions.
     *
     * @param width
     *            Bitmap width
     * @param height
     *            Bitmap height
     * @return A new Drawable with blank bitmap
     */
    static public Object createBlankBitmap(int width, int height) {
        BitmapDrawable tempDrawable = null;
        try {
            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inPreferredConfig = Bitmap.Config.RGB_565;

            CompatUtil.applyBitmapOptionsDensity(opts);
            // The blank bitmap is mutable, so getCanvas can draw into it.
            Bitmap blankBitmap = Bitmap.createBitmap(width, height,
                    Bitmap.Config.RGB_565);
            CompatUtil.applyBitmapDensity(blankBitmap);
            tempDrawable = toDrawable(blankBitmap);
            CompatUtil.applyDrawableDensity(tempDrawable);
        } catch (Throwable e) {
            // Catching Throwable covers OutOfMemoryError for large sizes; the result is then null.
            MscLogger.logMessage("out of Memory:" + width + " " + height);
            e.printStackTrace();
            tempDrawable = null;
        }

        return tempDrawable;

    }

    /**
     * Decodes an image from byte array.
     *
     * @param receivedBytes
     *            The raw byte data
     * @param offset
     *            Start offset in the array
     * @param length
     *            Number of bytes to decode
     * @return The decoded Drawable or GifDecoder
     */
    static public Object createImage(byte[] receivedBytes, int offset,
            int length) {
        InputStream in = null;
        ByteArrayOutputStream bos = null;
        String tag = "";
        try {
            in = new ByteArrayInputStream(receivedBytes);
            bos = new ByteArrayOutputStream();
            // The signature is read from the start of the array, not from offset; offset and
            // length apply only to the bitmap decode. An array shorter than six bytes fills the
            // tag with end-of-stream reads, which never match "GIF".
            for (int i = 0; i < 6; i++) {
                int data = readByte(in);
                tag += (char) data;
                bos.write(data);
            }

            // Recognized as a gif decoder
            if (tag.startsWith("GIF")) {
                // The decoder gets the stream positioned after the six bytes already read.
                GifDecoder decoder = new GifDecoder();
                decoder.read(in);
                return decoder;
            } else {
                // recognized as a bitmap decoder

                BitmapFactory.Options opts = new BitmapFactory.Options();

                // ARGB_8888 keeps transparency, unlike the RGB_565 used by loadImage.
                opts.inPreferredConfig = Bitmap.Config.ARGB_8888;

                CompatUtil.applyBitmapOptionsDensity(opts);

                BitmapDrawable drawable = toDrawable(BitmapFactory
                        .decodeByteArray(receivedBytes, offset, length,
                                opts));

                CompatUtil.applyDrawableDensity(drawable);

                return drawable;
            }
        } catch (Exception e) {
            e.printStackTrace();
            MscLogger.logException(e);
        } finally {
            if (in != null) {
                try {
                    in.close();
                    in = null;
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            if (bos != null) {
                try {
                    bos.close();
                    bos = null;
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return null;
    }

    static public Object decodeBytesWithDensity(byte[] receivedBytes,
            int offset, int length, int density, int dDensity) {
        InputStream in = null;
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        String tag = "";
        try {
            in = new ByteArrayInputStream(receivedBytes);
            for (int i = 0; i < 6; i++) {
                int data = readByte(in);
                tag += (char) data;
                bos.write(data);
            }

            if (tag.startsWith("GIF")) {
                // 解码gif
                GifDecoder decoder = new GifDecoder();
                decoder.read(in);
                return decoder;
            } else {
                // 解码普通图片
                BitmapFactory.Options opts = new BitmapFactory.Options();
                CompatUtil.applyBitmapOptionsDensity(opts);

                // These config codes are shared with decodeStreamWithConfig. Any other value keeps
                // BitmapFactory's default config.
                switch (density) {
                case 1:
                    opts.inPreferredConfig = Bitmap.Config.ALPHA_8;
                    break;
                case 2:
                    opts.inPreferredConfig = Bitmap.Config.ARGB_4444;
                    break;
                case 3:
                    opts.inPreferredConfig = Bitmap.Config.ARGB_8888;
                    break;
                case 4:
                    opts.inPreferredConfig = Bitmap.Config.RGB_565;
                    break;
                default:
                    break;
                }

                BitmapDrawable drawable = toDrawable(BitmapFactory
                        .decodeByteArray(receivedBytes, offset, length,
                                opts));

                // Only 120, 160 and 240 are honoured as target densities; any other value is
                // treated as 160.
                switch (dDensity) {
                    case 120:
                        CompatUtil.setDrawableDensity(drawable,
                        120);
                        break;
                    case 160:
                        CompatUtil.setDrawableDensity(drawable,
                        160);
                        break;
                    case 240:
                        CompatUtil.setDrawableDensity(drawable,
                        240);
                        break;
                    default:
                        CompatUtil.setDrawableDensity(drawable,
                        160);
                        break;
                }

                return drawable;
            }
        } catch (Exception e) {
            e.printStackTrace();
            MscLogger.logException(e);
        } finally {
            if (in != null) {
                try {
                    in.close();
                    in = null;
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            if (bos != null) {
                try {
                    bos.close();
                    bos = null;
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }

    static public Object decodeBytesWithOptions(byte[] receivedBytes,
            int offset, int length, int bpp) {
        try {
            int density = 160;
            // Devices above density 1 get 240 and all others get 160. bpp is passed on as the
            // config code.
            if (PlatformInfo.density > 1) {
                density = 240;
            } else if (PlatformInfo.density < 1) {
            }
            return decodeBytesWithDensity(receivedBytes, offset, length, bpp,
                    density);
        } catch (Exception e) {
            e.printStackTrace();
            MscLogger.logException(e);
        }
        return null;
    }

    /**
     * Reads a single byte from an input stream.
     *
     * @param is
     *            The input stream to read from
     * @return The byte value, or -1 on error
     */
    static private int readByte(InputStream is) {
        // End of stream and read errors both give -1.
        int b = -1;
        try {
            b = is.read();
        } catch (Exception e) {
        }

        return b;
    }

    /**
     * Scales a bitmap to the specified dimensions.
     *
     * @param bytes
     *            The source bitmap
     * @param x
     *            Target width
     * @param y
     *            Target height
     * @return The scaled bitmap, or the source bitmap if scaling fails
     */
    static private Bitmap scaleBitmap(Object bytes, int x, int y) {
        Object newBytes = null;
        try {
            if (bytes == null) {
                newBytes = null;
            } else {
                // Filtered scaling to exactly x by y; the aspect ratio is not kept.
                newBytes = Bitmap.createScaledBitmap((Bitmap) bytes, x, y, true);
            }
        } catch (Throwable e) {
            e.printStackTrace();
            // On failure the source is returned, so callers may get a bitmap of the old size.
            newBytes = bytes;
        }
        return (Bitmap) newBytes;
    }

    static public final Object scaleImage(Object image,
            int stateWidth, int stateHeight) {
        if (image == null) {
            return null;
        }

        Object newImage = image;

        try {
            if (image instanceof BitmapDrawable) {
                // The copy gets {stateWidth, stateHeight} as its state, and drawImage,
                // getImageWidth and getImageHeight then use that in place of the bitmap
                // size. The source drawable keeps its own state. If anything here fails, the
                // source image is returned unchanged and without that state.
                newImage = toDrawable(Bitmap
                        .createBitmap(((BitmapDrawable) image).getBitmap()));
                CompatUtil.applyDrawableDensity((BitmapDrawable) newImage);
                ((BitmapDrawable) newImage).setState(new int[] { stateWidth,
                        stateHeight });
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return newImage;

    }

    static public void prepareImage(Object image) {
        if (image == null) {
            return;
        }

        // Clearing the state makes drawImage and getImageWidth/Height fall back to the
        // bitmap or intrinsic size.
        if (image instanceof BitmapDrawable) {
            ((BitmapDrawable) image).setState(null);
        }

    }

    /**
     * Converts a Bitmap to a Drawable.
     *
     * @param bitmap
     *            The bitmap to convert
     * @return The converted BitmapDrawable
     */
    static public BitmapDrawable toDrawable(Bitmap bitmap) {
        // Null in gives null out, so decode failures pass through as a null image.
        return bitmap == null ? null : new BitmapDrawable(bitmap);

    }

    /**
     * Decodes an image from byte array in ARGB format.
     *
     * @param bytes
     *            The raw byte data
     * @return The decoded Drawable
     */
    static public Object decodeBytesArgb(byte[] bytes) {
        try {
            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inPreferredConfig = Bitmap.Config.ARGB_8888;

            CompatUtil.applyBitmapOptionsDensity(opts);
            BitmapDrawable drawable = toDrawable(BitmapFactory
                    .decodeByteArray(bytes, 0, bytes.length, opts));
            CompatUtil.applyDrawableDensity(drawable);
            return drawable;
        } catch (Exception e) {
            e.printStackTrace();
            MscLogger.logException(e);
        }
        return null;
    }

    /**
     * Crops and rotates a drawable.
     *
     * @param layoutImage
     *            The source image
     * @param cropX
     *            Crop starting x coordinate
     * @param cropY
     *            Crop starting y coordinate
     * @param cropWidth
     *            Crop width
     * @param cropHeight
     *            Crop height
     * @param rotationAngle
     *            Rotation angle in degrees
     * @return The cropped and rotated Drawable
     */
    static public Object createRegion(Object layoutImage, int cropX, int cropY,
            int cropWidth, int cropHeight, int rotationAngle) {
        if (layoutImage == null) {
            return null;
        }
        try {

            Matrix m = new Matrix();
            m.postRotate(rotationAngle);
            // Non-positive crop sizes give null instead of an exception.
            if (cropWidth <= 0 || cropHeight <= 0) {
                return null;
            }

            // Only BitmapDrawable sources work; anything else fails the cast and ends in null. A
            // crop rectangle reaching outside the bitmap also gives null.
            BitmapDrawable drawable = toDrawable(Bitmap.createBitmap(
                    ((BitmapDrawable) layoutImage).getBitmap(), cropX, cropY,
                    cropWidth, cropHeight, m, false));
            if (drawable != null) {
                CompatUtil.applyDrawableDensity(drawable);
            }
            return drawable;

        } catch (Throwable e) {
            e.printStackTrace();
            MscLogger.logException(e);
        }

        return null;
    }

    /**
     * Creates a bitmap from pixel array.
     *
     * @param pixels
     *            The pixel array
     * @param width
     *            Image width
     * @param height
     *            Image height
     * @return The created Drawable
     */
    static public Object createBitmapFromPixels(int[] pixels, int width,
            int height) {
        BitmapDrawable drawable = null;
        if (pixels == null) {
            return null;
        }

        try {
            // pixels needs at least width * height entries. Otherwise the exception is logged and
            // null is returned.
            Bitmap bitmap = Bitmap.createBitmap(pixels, width, height,
                    Bitmap.Config.ARGB_8888);
            CompatUtil.applyBitmapDensity(bitmap);
            drawable = toDrawable(bitmap);
            if (drawable != null) {
                CompatUtil.applyDrawableDensity(drawable);
            }
        } catch (Exception e) {
            e.printStackTrace();
            MscLogger.logException(e);
        }
        return drawable;
    }

    /**
     * Gets a canvas from a bitmap for drawing.
     *
     * @param layoutImage
     *            The image to draw on
     * @return The canvas
     */
    static public Object getCanvas(Object layoutImage) {
        if (layoutImage == null) {
            return null;
        }
        BitmapDrawable bitmapDrawable = (BitmapDrawable) layoutImage;
        // Canvas needs a mutable bitmap. Images from createBlankBitmap work, but images decoded by
        // BitmapFactory are immutable and make this constructor throw.
        Canvas canvas = new Canvas(bitmapDrawable.getBitmap());
        return canvas;
    }

    /**
     * Gets the density-converted width of an image.
     *
     * @param layoutImage
     *            The image to measure
     * @return Width in target density
     */
    static public int getWidthDensity(Object layoutImage) {
        int width = 0;
        if (layoutImage != null) {
            if (layoutImage instanceof GifDecoder) {
                width = ((GifDecoder) layoutImage).width;
            } else if (layoutImage instanceof BitmapDrawable) {
                Bitmap bitmap = ((BitmapDrawable) layoutImage).getBitmap();
                if (bitmap != null) {
                    // The width is rescaled from the bitmap's density to the device's bucket. The
                    // buckets are 160 for density up to 1, 240 below 2, 320 at exactly 2, 480
                    // above 2 up to 3, and 640 above 3. Example: 100 px at bitmap density 160 on a
                    // 1.5 device gives 100 * 240 / 160 = 150. Integer division truncates the
                    // result.
                    if (PlatformInfo.density <= 1.0f){
                        width = bitmap.getWidth() * DisplayMetrics.DENSITY_DEFAULT / CompatUtil
                                .getBitmapDensity(bitmap);
                    }
                    else if (PlatformInfo.density < 2.0f){
                        width = bitmap.getWidth() * DisplayMetrics.DENSITY_HIGH / CompatUtil
                                .getBitmapDensity(bitmap);
                    }
                    else if (PlatformInfo.density == 2.0f){
                        width = bitmap.getWidth() * DisplayMetrics.DENSITY_XHIGH / CompatUtil
                                .getBitmapDensity(bitmap);
                    }
                    else if (PlatformInfo.density > 3.0f){
                        width = bitmap.getWidth() * DisplayMetrics.DENSITY_XXXHIGH / CompatUtil
                                .getBitmapDensity(bitmap);
                    }else{
                        width = bitmap.getWidth() * DisplayMetrics.DENSITY_XXHIGH / CompatUtil
                                .getBitmapDensity(bitmap);
                    }
                }
            }
        }
        return width;
    }

    /**
     * Gets the density-converted height of an image.
     *
     * @param layoutImage
     *            The image to measure
     * @return Height in target density
     */
    static public int getHeightDensity(Object layoutImage) {
        int height = 0;
        if (layoutImage != null) {
            if (layoutImage instanceof GifDecoder) {
                height = ((GifDecoder) layoutImage).height;
            } else if (layoutImage instanceof BitmapDrawable) {
                Bitmap bitmap = ((BitmapDrawable) layoutImage).getBitmap();
                if (bitmap != null) {
                    // Same buckets and truncation as getWidthDensity.
                    if (PlatformInfo.density <= 1.0f){
                        height = bitmap.getHeight() * DisplayMetrics.DENSITY_DEFAULT / CompatUtil
                                .getBitmapDensity(bitmap);
                    }
                    else if (PlatformInfo.density < 2.0f){
                        height = bitmap.getHeight() * DisplayMetrics.DENSITY_HIGH / CompatUtil
                                .getBitmapDensity(bitmap);
                    }
                    else if (PlatformInfo.density == 2.0f){
                        height = bitmap.getHeight() * DisplayMetrics.DENSITY_XHIGH / CompatUtil
                                .getBitmapDensity(bitmap);
                    }
                    else if (PlatformInfo.density > 3.0f){
                        height = bitmap.getHeight() * DisplayMetrics.DENSITY_XXXHIGH / CompatUtil
                                .getBitmapDensity(bitmap);
                    }else{
                        height = bitmap.getHeight() * DisplayMetrics.DENSITY_XXHIGH / CompatUtil
                                .getBitmapDensity(bitmap);
                    }
                }
            }
        }
        return height;
    }

    /**
     * Gets the width of a Drawable or GifDecoder, preferring the width
     * stored in the drawable state.
     *
     * @param image
     *            The image object
     * @return The width in pixels
     */
    static public int getImageWidth(Object image) {
        if (image == null) {
            return 0;
        } else if (image instanceof GifDecoder) {
            return ((GifDecoder) image).width;
        } else if (image instanceof BitmapDrawable) {
            BitmapDrawable drawable = (BitmapDrawable) image;
            int w = 0;
            if (drawable != null && drawable.getBitmap() != null) {
                w = drawable.getBitmap().getWidth();
                int[] states = drawable.getState();
                if (states == null || states.length < 2) {

                } else {
                    // A state of two or more entries overrides the bitmap width with its first
                    // entry. A null bitmap gives 0 even when a state is set.
                    w = states[0];
                }
            }
            return w;
        } else if (image instanceof Bitmap) {
            return ((Bitmap) image).getWidth();
        } else {
            return 0;
        }
    }

    /**
     * Gets the width of the bitmap of a Drawable, or of a GifDecoder.
     *
     * @param image
     *            The image object
     * @return The width in pixels
     */
    static public int getWidth(Object image) {
        int w = 0;
        if (image == null) {
            return 0;
        } else if (image instanceof GifDecoder) {
            return ((GifDecoder) image).width;
        } else if (image instanceof BitmapDrawable) {
            BitmapDrawable drawable = (BitmapDrawable) image;

            if (drawable != null && drawable.getBitmap() != null) {
                // Any size stored in the state is ignored here, unlike in getImageWidth.
                w = drawable.getBitmap().getWidth();
            }
            return w;
        } else {
            return 0;
        }
    }

    /**
     * Gets the height of the bitmap of a Drawable, or of a GifDecoder.
     *
     * @param image
     *            The image object
     * @return The height in pixels
     */
    static public int getHeight(Object image) {
        int h = 0;
        if (image == null) {
            return 0;
        } else if (image instanceof GifDecoder) {
            return ((GifDecoder) image).height;
        } else if (image instanceof BitmapDrawable) {
            BitmapDrawable drawable = (BitmapDrawable) image;

            if (drawable != null && drawable.getBitmap() != null) {
                h = drawable.getBitmap().getHeight();
            }
            return h;
        } else {
            return 0;
        }
    }

    /**
     * Gets the height of a Drawable or GifDecoder, preferring the height
     * stored in the drawable state.
     *
     * @param image
     *            The image object
     * @return The height in pixels
     */
    static public int getImageHeight(Object image) {
        if (image == null) {
            return 0;
        } else if (image instanceof GifDecoder) {
            return ((GifDecoder) image).height;
        } else if (image instanceof BitmapDrawable) {
            BitmapDrawable drawable = (BitmapDrawable) image;

            int h = 0;

            if (drawable != null && drawable.getBitmap() != null) {
                h = drawable.getBitmap().getHeight();
                int[] states = drawable.getState();
                if (states == null || states.length < 2) {

                } else {
                    // The second state entry overrides the bitmap height.
                    h = states[1];
                }
            }
            return h;
        } else if (image instanceof Bitmap) {
            return ((Bitmap) image).getHeight();
        } else {
            return 0;
        }
    }

    /**
     * Gets pixels from a drawable.
     *
     * @param layoutImage
     *            The source image
     * @param imageData
     *            The pixel array to fill
     * @param offset
     *            Array offset
     * @param scanlen
     *            Scanline length
     * @param xPos
     *            Source x position
     * @param yPos
     *            Source y position
     * @param w
     *            Width
     * @param h
     *            Height
     */
    static public void getPixelsFromDrawable(Object layoutImage,
            int[] imageData, int offset, int scanlen, int xPos, int yPos,
            int w, int h) {
        if (layoutImage != null) {
            try {
                Bitmap bitmap = ((BitmapDrawable) layoutImage).getBitmap();
                // A rectangle outside the bitmap or a pixel array that is too short throws; the
                // exception is logged.
                bitmap.getPixels(imageData, offset, scanlen, xPos, yPos, w, h);
            } catch (Exception e) {
                e.printStackTrace();
                MscLogger.logException(e);
            }
        }
    }

    /**
     * Draws a rounded rectangle.
     *
     * @param g
     *            The canvas to draw on
     * @param x
     *            Top-left x coordinate
     * @param y
     *            Top-left y coordinate
     * @param width
     *            Rectangle width
     * @param hight
     *            Rectangle height
     * @param arg2
     *            Horizontal corner radius
     * @param arg3
     *            Vertical corner radius
     * @param paintObj
     *            The Paint object for styling
     */
    static public void drawRoundRect(Object g, int x, int y, int width,
            int hight, int arg2, int arg3, Object paintObj) {
        if (g != null && paintObj != null) {
            Paint object = (Paint) paintObj;
            Canvas gobj = (Canvas) g;
            object.setStyle(Paint.Style.FILL);

            object.setStrokeWidth(1);
            // arg2 and arg3 are the x and y corner radii, and the rectangle is filled.
            gobj.drawRoundRect(new RectF(x, y, width + x, hight + y), arg2,
                    arg3, object);
        }
    }

    /**
     * Measures the width of a single character using the specified font.
     *
     * @param mf
     *            The font sizes object
     * @param c
     *            The character to measure
     * @return The width of the character in pixels
     */
    static public int charWidth(Object mf, char c) {
        FontSizes mfs = (FontSizes) mf;
        // This works on a fresh copy of defaultPaint, so no caller paint is changed. The state of
        // mf is still masked to its bold and italic bits.
        Paint newPaint = new Paint();
        newPaint.set(defaultPaint);
        newPaint.setStrokeWidth(0);
        newPaint.setSubpixelText(false);
        newPaint.setAntiAlias(true);
        newPaint.setUnderlineText(mfs.enabled);
        newPaint.setStrikeThruText(mfs.visible);
        newPaint.setTextSize(mfs.currentFontSize);
        if ((mfs.state & 2) == 2) {
            newPaint.setTextSkewX(-0.25f);
        } else {
            newPaint.setTextSkewX(0);
        }
        mfs.state &= 3;
        float fw = Math.abs(newPaint.measureText(new char[] { c }, 0, 1));
        int w = (int) fw;
        // Fractional widths round up, so 7.2 gives 8 and 7.0 stays 7.
        return (fw > w) ? w + 1 : w;
    }

    /**
     * Measures the width of a single character using the specified paint.
     *
     * @param mf
     *            The font sizes object
     * @param c
     *            The character to measure
     * @param paint
     *            The paint object
     * @return The width of the character in pixels
     */
    static public float charWidth(Object mf, char c,
            Object paint) {
        FontSizes mfs = (FontSizes) mf;
        float w = 0;
        if (paint != null) {
            Paint odlPaint = (Paint) paint;
            Paint newPaint = new Paint();
            // Measures with a copy of the given paint, leaving the original untouched. The width
            // is not rounded.
            newPaint.set(odlPaint);
            newPaint.setStrokeWidth(0);
            newPaint.setSubpixelText(false);
            newPaint.setAntiAlias(true);
            newPaint.setUnderlineText(mfs.enabled);
            newPaint.setStrikeThruText(mfs.visible);
            newPaint.setTextSize(mfs.currentFontSize);

            if ((mfs.state & 2) == 2) {
                newPaint.setTextSkewX(-0.25f);
            } else {
                newPaint.setTextSkewX(0);
            }

            mfs.state &= 3;

            w = Math.abs(newPaint.measureText(new char[] { c }, 0, 1));
        }else {
            w = 0 ;
        }


        return w;
    }

    /**
     * Returns the shortest prefix of a string wider than a specified width.
     *
     * @param s
     *            The string to truncate
     * @param width
     *            Width in pixels
     * @param mf
     *            The font sizes object
     * @param paint
     *            The paint object
     * @return The prefix, or an empty string if the whole string fits
     */
    static public String clipToWidth(String s, float width, Object mf,
            Object paint) {
    	float charsW = 0 ;
        for (int i = 0; i < s.length(); i++) {
            char aChar = s.charAt(i);
            charsW += charWidth(mf, aChar, paint) ;

            // The prefix includes the character that crossed the width. For example, characters of
            // 10 px with width 25 give "abc". An empty string also comes back for empty input.
            if (charsW > width) {
                return s.substring(0, i+1);
            }

        }
        return "";
    }

    /**
     * Measures the width of a text string.
     *
     * @param mf
     *            The font sizes object
     * @param s
     *            The string to measure
     * @param paint
     *            The paint object
     * @return The width of the string in pixels
     */
    static public int stringWidth(Object mf, String s, Object paint) {
        FontSizes mfs = (FontSizes) mf;

        if (paint == null) {
            return 0;
        }
        // 测量字符串
        Paint object = (Paint) paint;

        // Unlike the per-character measures, this writes underline, strike-through, size and skew
        // into the caller's paint and leaves them there.
        object.setUnderlineText(mfs.enabled);
        object.setStrikeThruText(mfs.visible);
        object.setTextSize(mfs.currentFontSize); // 设置指定字体大小
        if ((mfs.state & 2) == 2) {
            object.setTextSkewX(-0.25f);
        } else {
            object.setTextSkewX(0);
        }

        mfs.state &= 3;
        TextPaint mPaint = new TextPaint(object);

        // Rounded up, so 57.1 px is reported as 58.
        return (int) Math.ceil(Layout.getDesiredWidth(s, mPaint));
    }

    /**
     * Measures the width of a text string as a float value.
     *
     * @param mf
     *            The font sizes object
     * @param s
     *            The string to measure
     * @param paint
     *            The paint object
     * @return The width of the string in pixels
     */
    static public float measureTextWidthFloat(Object mf, String s, Object paint) {
        // Returns the rounded-up integer width, not a fractional one.
        return stringWidth(mf, s, paint);
    }

    /**
     * Checks if an object is an image.
     *
     * @param obj
     *            The object to check
     * @return true if the object is a BitmapDrawable or GifDecoder
     */
    static public boolean isImage(Object obj) {
        boolean isImage = false;
        if (obj != null) {
            if (obj instanceof GifDecoder) {
                isImage = true;
            } else if (obj instanceof BitmapDrawable) {
                isImage = true;
            }
        }
        return isImage;
    }

    /**
     * Fills a triangle with the current paint.
     *
     * @param g
     *            The canvas to draw on
     * @param x1
     *            First vertex x coordinate
     * @param y1
     *            First vertex y coordinate
     * @param x2
     *            Second vertex x coordinate
     * @param y2
     *            Second vertex y coordinate
     * @param x3
     *            Third vertex x coordinate
     * @param y3
     *            Third vertex y coordinate
     * @param paintObj
     *            The Paint object for styling
     */
    static public void fillTriangle(Object g, int x1, int y1, int x2, int y2,
            int x3, int y3, Object paintObj) {
        if (g != null && paintObj != null) {
            Paint object = (Paint) paintObj;
            Canvas gobj = (Canvas) g;

            Path path = new Path();
            path.moveTo(x1, y1);// 此点为多边形的起点
            path.lineTo(x2, y2);
            path.lineTo(x3, y3);
            path.close(); // 使这些点构成封闭的多边形
            object.setStyle(Paint.Style.FILL);
            gobj.drawPath(path, object);
        }

    }

    /**
     * Fills a polygon with the current paint.
     *
     * @param g
     *            The canvas to draw on
     * @param pointlist
     *            Vector of point coordinates
     * @param paintObj
     *            The Paint object for styling
     */
    static public void fillPolygon(Object g, Vector pointlist, Object paintObj) {
        if (g != null && paintObj != null) {
            Paint object = (Paint) paintObj;
            if (pointlist != null) {
                Canvas gobj = (Canvas) g;

                int[] px;
                Path path = new Path();
                for (int i = 0; i < pointlist.size(); i++) {
                    // Each element is an int[] holding at least {x, y}. The first element is the
                    // start point, and close joins the last point back to it.
                    px = (int[]) pointlist.elementAt(i);
                    if (i == 0) {
                        path.moveTo(px[0], px[1]);// 此点为多边形的起点
                    } else {
                        path.lineTo(px[0], px[1]);
                    }

                }
                path.close(); // 使这些点构成封闭的多边形
                object.setStyle(Paint.Style.FILL);
                gobj.drawPath(path, object);
            }

        }
    }

    /**
     * Strokes a polygon outline with the specified color.
     *
     * @param g
     *            The canvas to draw on
     * @param pointlist
     *            Vector of point coordinates
     * @param paintObj
     *            The Paint object for styling
     * @param rgbValue
     *            RGB color value
     * @param lineWidth
     *            Stroke width
     */
    static public void strokePolygon(Object g, Vector pointlist,
            Object paintObj, int rgbValue, int lineWidth) {
        if (g != null && paintObj != null) {
            Paint object = (Paint) paintObj;
            if (pointlist != null) {
                Canvas gobj = (Canvas) g;

                int[] px;
                Path path = new Path();
                for (int i = 0; i < pointlist.size(); i++) {
                    px = (int[]) pointlist.elementAt(i);
                    if (i == 0) {
                        path.moveTo(px[0], px[1]);// 此点为多边形的起点
                    } else {
                        path.lineTo(px[0], px[1]);
                    }

                }
                path.close(); // 使这些点构成封闭的多边形
                object.setStyle(Paint.Style.STROKE);
                // Leaves the caller's paint in STROKE style with lineWidth and the colour set
                // here.
                object.setStrokeWidth(lineWidth);

                // Going through setColor makes the colour always fully opaque.
                setColor(gobj, rgbValue, object);

                gobj.drawPath(path, object);
            }

        }
    }

    /**
     * 从InputStream 解码出Drawable
     *
     * @param in
     * @param isGif
     * @param imgPath
     *            图片路径，用于按尺寸压缩大图
     * @param percentage
     * @return
     */
    static public Object decodeStream(InputStream in, boolean isGif,
            String imgPath, int percentage) {
        // in is never closed here; the caller owns the stream.
        Object object = null;
        if (null == in) {
            return object;
        }

        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try {
            if (isGif) {
                byte[] data = new byte[6];
                // Six header bytes are consumed here. When they are not a GIF signature, nothing
                // is decoded and null is returned.
                in.read(data);

                bos.write(data);
                // recognized as a gif decoder
                if (new String(data).startsWith("GIF")) {
                    GifDecoder decoder = new GifDecoder();

                    decoder.read(in);
                    return decoder;
                }
            } else {
                BitmapFactory.Options opts = new BitmapFactory.Options();
                opts.inPreferredConfig = Bitmap.Config.RGB_565;

                // Sampling needs a non-empty imgPath and a percentage above 0. Otherwise the
                // stream decodes at full size.
                if (!StringUtils.isEmpty((Object) imgPath) && percentage > 0) {
                    // 检查图片尺寸，以及大图片的内存溢出问题
                    BitmapFactory.Options bounds = new BitmapFactory.Options();
                    bounds.inJustDecodeBounds = true;
                    // Only the bounds are read from imgPath, while the pixels still come from in,
                    // so both must refer to the same image.
                    BitmapFactory.decodeFile(imgPath, bounds);
                    float w = bounds.outWidth, h = bounds.outHeight;
                    // Only images wider than the screen or taller than the canvas are sampled.
                    // Smaller ones decode at full size.
                    if (w > DisplayConfig.screenWidth
                            || h > DisplayConfig.canvasHeight) {
                        MscLogger.logMessage("BIG SIZE BITMAP:WIDTH " + w + " HEIGHT " + h);
                        double scaledWidth, scaledHeight;
                        // The screen's shape, not the image's, decides whether width or height
                        // drives the sample size.
                        if (DisplayConfig.screenWidth > DisplayConfig.canvasHeight) {
                            // 需要缩放的宽度
                            scaledWidth = (percentage / 100.0)
                                    * DisplayConfig.screenWidth;
                            double sc = w / scaledWidth;
                            // Example: a 3000x4000 image on a 720x1280 portrait screen with
                            // percentage 50 gives scaledHeight 640 and sc 6.25. That rounds to 6,
                            // and adding 1 gives inSampleSize 7. BitmapFactory rounds this down to
                            // a power of two, so the image decodes at a quarter of its size.
                            opts.inSampleSize = (int) (new BigDecimal(sc)
                                    .setScale(0, BigDecimal.ROUND_HALF_UP)
                                    .doubleValue()) + 1;
                        } else {
                            // 需要缩放的高度
                            scaledHeight = (percentage / 100.0)
                                    * DisplayConfig.canvasHeight;
                            double sc = h / scaledHeight;
                            opts.inSampleSize = (int) (new BigDecimal(sc)
                                    .setScale(0, BigDecimal.ROUND_HALF_UP)
                                    .doubleValue()) + 1;
                        }
                    }
                }
                CompatUtil.applyBitmapOptionsDensity(opts);
                BitmapDrawable drawable = GraphicsHelper
                        .toDrawable(BitmapFactory.decodeStream(in, null,
                                opts));

                CompatUtil.applyDrawableDensity(drawable);

                object = drawable;
            }
        } catch (Throwable e) {
            MscLogger.logException(e);
            e.printStackTrace();
        } finally {
            if (bos != null) {
                try {
                    bos.close();
                    bos = null;
                } catch (IOException e) {
                    e.printStackTrace();
                }

            }

        }

        return object;
    }

    /**
     * 从InputStream 使用指定配置解码出Drawable
     *
     * @param in
     *            输入流
     * @param config
     *            配置常量
     * @param isGif
     * @return
     */
    static public Object decodeStreamWithConfig(InputStream in, int config,
            boolean isGif) {
        Object object = null;
        if (null == in) {
            return object;
        }

        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try {
            if (isGif) {
                byte[] data = new byte[6];
                in.read(data);

                bos.write(data);
                // recognized as a gif decoder
                if (new String(data).startsWith("GIF")) {
                    GifDecoder decoder = new GifDecoder();

                    decoder.read(in);
                    return decoder;
                }
            } else {
                BitmapFactory.Options opts = new BitmapFactory.Options();
                // Same codes as decodeBytesWithDensity. 0 and unknown values keep the decoder
                // default.
                switch (config) {
                case 1:
                    opts.inPreferredConfig = Bitmap.Config.ALPHA_8;
                    break;
                case 2:
                    opts.inPreferredConfig = Bitmap.Config.ARGB_4444;
                    break;
                case 3:
                    opts.inPreferredConfig = Bitmap.Config.ARGB_8888;
                    break;
                case 4:
                    opts.inPreferredConfig = Bitmap.Config.RGB_565;
                    break;
                default:
                    break;
                }
                CompatUtil.applyBitmapOptionsDensity(opts);
                BitmapDrawable drawable = GraphicsHelper
                        .toDrawable(BitmapFactory.decodeStream(in, null,
                                opts));

                CompatUtil.applyDrawableDensity(drawable);

                object = drawable;
            }
        } catch (Exception e) {
            // Failures here are printed but not logged, and null is returned.
            e.printStackTrace();
        } finally {
            if (bos != null) {
                try {
                    bos.close();
                    bos = null;
                } catch (IOException e) {
                    e.printStackTrace();
                }

            }

        }

        return object;
    }

    /**
     * Triggers device vibration with a fixed pattern.
     *
     * @param repeat
     *            Index in the pattern at which to repeat, or -1 for no repeat
     */
    static public void notifyLongPress(int repeat) {
        Vibrator vibrator = (Vibrator) MscMain.getActivity()
                .getSystemService(Context.VIBRATOR_SERVICE);
        try {
            // The pattern waits 100 ms, vibrates 100 ms and pauses 100 ms. repeat is an index into
            // it: 0 loops until cancelled and -1 runs once. A missing VIBRATE permission throws
            // and is only logged.
            vibrator.vibrate(new long[] { 100, 100, 100 }, repeat);
        } catch (Exception e) {
            MscLogger.log("DHCanvas", "maybe no VIBRATE permission");
        }

    }

    /**
     * Creates a default font sizes object with small font size.
     *
     * @return A new FontSizes object
     */
    static public Object getDefaultFont() {
        // Size code 8 selects the small size; face and style are 0.
        return createFont(0, 0, 8);
    }

    /**
     * Draws a thick line with the specified width.
     *
     * @param g
     *            The canvas to draw on
     * @param x1
     *            Start x coordinate
     * @param y1
     *            Start y coordinate
     * @param x2
     *            End x coordinate
     * @param y2
     *            End y coordinate
     * @param thickness
     *            Line thickness
     * @param graphics
     *            The paint object
     */
    public static void drawThickLine(Object g, int x1, int y1, int x2, int y2,
            int thickness, Object graphics) {
        if (g != null && graphics != null) {
            Paint object = (Paint) graphics;

            float temp = object.getStrokeMiter();
            // The paint is left in STROKE style.
            object.setStyle(Paint.Style.STROKE);
            object.setStrokeWidth(thickness);
            Canvas gobj = (Canvas) g;
            gobj.drawLine(x1, y1, x2, y2, object);

            object.setStrokeWidth(temp);
        }

    }

    /**
     * Recycles a bitmap or array of bitmaps to free memory.
     *
     * @param image
     *            The bitmap or array of bitmaps to recycle
     */
    static public void recycle(Object image) {
        if (image != null) {
            if (image instanceof BitmapDrawable) {
                Bitmap imageBitmap = ((BitmapDrawable) image).getBitmap();
                if (imageBitmap != null) {
                    if (!imageBitmap.isRecycled()) {
                        imageBitmap.recycle();
                    }
                }
            } else if (image instanceof Bitmap) {
                Bitmap imageBitmap = (Bitmap) image;
                if (imageBitmap != null) {
                    if (!imageBitmap.isRecycled()) {
                        imageBitmap.recycle();
                    }
                }
            } else if (image instanceof Object[]) {
                // Arrays are walked recursively, nested arrays included, and other element types
                // are skipped. A recycled bitmap must not be drawn again; drawImage only logs
                // such bitmaps.
                for (int i = 0; i < ((Object[]) image).length; i++) {
                    recycle(((Object[]) image)[i]);
                }
            }
        }
    }

    /**
     * Checks if a clip region would be visible.
     *
     * @param g
     *            The canvas to check
     * @param anchorX
     *            X coordinate of the region
     * @param anchorY
     *            Y coordinate of the region
     * @param width
     *            Width of the region
     * @param height
     *            Height of the region
     * @return true if the region intersects with the clip
     */
    static public boolean intersectsClip(Object g, int anchorX, int anchorY,
            int width, int height) {

        if (g instanceof Canvas) {
            Canvas canvas = (Canvas) g;
            // getClipBounds hands back a new Rect, so intersect changes only that copy. Anything
            // that is not a Canvas counts as visible.
            return canvas.getClipBounds().intersect(anchorX, anchorY,
                    anchorX + width, anchorY + height);
        }
        return true;
    }

    /**
     * Creates a dialog button entry of a title and its click listener.
     */
    static public Object createActionButton(final String title,
            final Callback callback, final Object target) {
        // The entry is {title, listener}. Handler cases 1 and 12 read element 0 as the button text
        // and element 1 as its click listener.
        return new Object[] { title, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // For a FileBrowser target only the confirm and cancel titles do anything. Confirm
                // acts only when the focused view is an EditText. Other titles never invoke the
                // callback for a FileBrowser.
                if (target != null && target instanceof FileBrowser) {
                    FileBrowser fb = (FileBrowser) target;
                    if (dialog instanceof AlertDialog) {
                        Field field = null;
                        try {
                            // Dialog keeps its shown flag in the private mShowing field of the
                            // class above AlertDialog. Setting it to false keeps the dialog open
                            // after the button click, as the comment below describes, and setting
                            // it back to true lets the closing run. If the lookup fails, field
                            // stays null and every field.set below throws inside its own catch, so
                            // the dialog closes as usual.
                            field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
                            field.setAccessible(true);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if (title.equals(Strings.confirmText)) {
                            // input dialog的确定按钮点击后由手动取消状态，不让dialog自动消失
                            View current = ((AlertDialog) dialog).getCurrentFocus();
                            if( current instanceof EditText ){
                                EditText inputEdit = (EditText) current;
                                // typedText is set before the callback runs, because the callback
                                // reads it from the FileBrowser.
                                fb.typedText = inputEdit.getText().toString();
                                callback.call(target);
                                // While the browser waits for a result or rejects the input, the
                                // dialog stays open and the keyboard is hidden. pendingFile keeps
                                // the dialog so it can be closed later through forceDismissDialog.
                                if(fb.loadingFile || fb.typedPath){
                                    try {
                                        field.set(dialog, false);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    if ((EditText) current != null)
                                        CompatUtil.hideKeyboard(inputEdit,
                                                MscMain.getActivity());
                                    if(fb.loadingFile){
                                        fb.pendingFile = dialog;
                                    }
                                }else{
                                    try {
                                        field.set(dialog, true);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        } else if (title.equals(Strings.cancelText)) {
                            try {
                                field.set(dialog, true);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                } else {
                    callback.call(target);
                }
            }
        } };
    }

    /**
     * Creates a listener that passes the selected choice to the callback.
     */
    static public Object wrapCallback(final Callback callback,
            final Object object) {
        return new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface di, int i) {
                StringUtils.runAsync(new Runnable() {
                    @Override
                    public void run() {
                        // The clicked index i is ignored. The callback gets selectedChoice, which
                        // the item listener of a "complex" choice dialog in case 7 keeps up to
                        // date. The callback is handed to StringUtils.runAsync rather than run
                        // inside onClick.
                        callback.call(selectedChoice);
                    }
                });
            }
        };
    }

    /**
     * This one value is shared by every choice dialog. A second dialog shown before the first
     * one's callback has run overwrites it.
     */
    static private int selectedChoice = 0;

    /**
     * Creates a listener for an items choice dialog.
     */
    static public Object wrapListCallback(final Callback callback,
            final Object object) {
        return new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface di, int i) {
                // The value is stored before dismiss and the async callback, because the callback
                // reads this static field rather than i.
                selectedChoice = i;
                di.dismiss();
                StringUtils.runAsync(new Runnable() {
                    @Override
                    public void run() {
                        callback.call(selectedChoice);
                    }
                });
            }
        };
    }

    public static ProgressLayer progressLayer = null;

    /**
     * Bound to the main looper, so every handleMessage case runs on the UI thread whatever thread
     * sent the message.
     */
    private static UiMessageHandler uiHandler = new UiMessageHandler(Looper.getMainLooper());

    public static ProgressLayer createProgressLayer() {
        // Created once over DHLayoutManager.overlayLayout and reused afterwards.
        if (progressLayer == null) {
            Context progressContext = PlatformUtil2.context;
            DHLayoutManager.getInstance();
            AbsoluteLayout mainLayout = DHLayoutManager.overlayLayout;
            progressLayer = new ProgressLayer(progressContext, mainLayout,
                    false, true, FontSizes.getSmallFontSize(),
                    2);

        }
        // Every call marks the layer inactive, including the first.
        progressLayer.setActive(false);
        return progressLayer;
    }

    public static void dismissProgress() {
        Message msg = Message.obtain();
        msg.what = 10;
        // The layer hidden here is primaryPanel's, not the one from createProgressLayer. The active
        // flag changes at once on the calling thread, while the views change later in case 10.
        UiManager.getInstance().primaryPanel.pendingPanel.setActive(false);
        uiHandler.sendMessage(msg);
    }

    public static void showNativeAt(int x, int y, int width, int height,
            int durationMS, String text) {
        Message msg = Message.obtain();
        msg.what = 8;
        msg.obj = new Object[] { x, y, width, height, durationMS, text };
        // The active flag is set at once. Geometry, text and view visibility follow in case 8 on
        // the UI thread.
        UiManager.getInstance().primaryPanel.pendingPanel.setActive(true);
        uiHandler.sendMessage(msg);
    }

    public static void showOptionDialog(String callback, String[] objStrs,
            int i, final Object object, String style, Object gFont) {
        Message msg = Message.obtain();
        msg.what = 7;
        msg.obj = new Object[] { callback, objStrs, i, object, style, gFont };
        uiHandler.sendMessage(msg);
    }

    public static void showNativeDialog(String type, final Object object,
            String text, String message, Object icon, Object button) {
        Message msg = Message.obtain();
        msg.what = 1;
        msg.obj = new Object[] { type, object, text, message, icon, button };
        uiHandler.sendMessage(msg);
    }

    public static Object createProgressDialogs(Callback callback) {
        Message msg = Message.obtain();
        msg.what = 11;
        msg.obj = callback;
        uiHandler.sendMessage(msg);
        // Returns null at once; the dialogs reach callback later from case 11.
        return null;
    }

    public static void setNativeText(Object progressBar, String text) {
        Message msg = Message.obtain();
        msg.what = 4;
        msg.obj = new Object[] { progressBar, text };
        uiHandler.sendMessage(msg);
    }

    public static void updateNativeText(Object dialog, String text) {
        Message msg = Message.obtain();
        msg.what = 14;
        msg.obj = new Object[] { dialog, text };
        uiHandler.sendMessage(msg);
    }

    public static void showDatePicker(String dateTime, String type,
            Callback callback, int hour, int startYear, int endYear) {
        Message msg = Message.obtain();
        msg.what = 5;
        msg.obj = new Object[] { dateTime, type, callback, startYear, endYear };
        // hour travels in arg1. startYear and endYear are elements 3 and 4, read by
        // setCalendarRange.
        msg.arg1 = hour;
        uiHandler.sendMessage(msg);
    }

    public static void sendInputDialog(String title, final Object listener) {
        Message msg = Message.obtain();
        msg.what = 12;
        msg.obj = new Object[] { title, listener };
        uiHandler.sendMessage(msg);
    }

    public static void closeNative(Object phoneDialogObj) {
        boolean isShowing = true;
        // Anything other than a Dialog counts as showing.
        if (phoneDialogObj instanceof Dialog) {
            isShowing = ((Dialog) phoneDialogObj).isShowing();
        }
        if (isShowing) {
            // Off the main thread the close is posted to case 6. On the main thread, only a Dialog
            // is closed and other objects are ignored.
            if (!PlatformUtil2.isMainThread()) {
                Message msg = Message.obtain();
                msg.what = 6;
                msg.obj = phoneDialogObj;
                uiHandler.sendMessage(msg);
            } else {
                if (phoneDialogObj instanceof Dialog) {
                    try {
                        DialogInterface dialog = (Dialog) phoneDialogObj;
                        if (dialog != null) {
                            // cancel comes first so the dialog's cancel listener runs.
                            dialog.cancel();
                            dialog.dismiss();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Posts to case 13, which also closes dialogs that createActionButton kept open.
     */
    public static void forceDismissDialog(Object phoneDialogObj) {
        Message msg = Message.obtain();
        msg.what = 13;
        msg.obj = phoneDialogObj;
        uiHandler.sendMessage(msg);
    }

    /**
     * Message codes: 1 shows a dialog; 2 and 3 handle progress; 4 sets progress text; 5 opens the
     * date/time picker; 6 dismisses; 7 opens a choice dialog. 8 and 10 show and hide the progress
     * layer; 11 creates a dialog set; 12 opens an input dialog; 13 forces a dismiss; 14 sets
     * message text; 15 builds the options menu. Any exception is caught so the UI thread keeps
     * running.
     */
    private static class UiMessageHandler extends Handler {
        UiMessageHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            try {
                switch (msg.what) {
                case 1:
                    // case show or progress
                    Bitmap bitmap = null;
                    Object[] tempObjects = (Object[]) msg.obj;
                    String sflag = (String) tempObjects[0];
                    // The title is three spaces unless the current app has dialogTitle set.
                    String text = "   ";
                    if(AppManager.currentApp != null && AppManager.currentApp.dialogTitle )
                        text = (String) tempObjects[2];
                    String message = (String) tempObjects[3];

                    if (tempObjects[4] instanceof Bitmap) {
                        bitmap = (Bitmap) tempObjects[4];
                    } else if (tempObjects[4] instanceof BitmapDrawable) {// drawable
                        bitmap = ((BitmapDrawable) tempObjects[4]).getBitmap();
                    }

                    // message
                    if ("1".equals(sflag) || "4".equals(sflag)) {
                        long startUseTime = System.currentTimeMillis();
                        AlertDialog messageDialog = (AlertDialog) tempObjects[1];
                        if (messageDialog == null) {
                            return;
                        }
                        // 弹出msg框不让框外被点击影响
                        messageDialog.setCanceledOnTouchOutside(false);
                        if (bitmap != null) {
                            messageDialog.setIcon(toDrawable(bitmap));
                        }
                        messageDialog.setTitle(text);
                        messageDialog.setMessage(message);
                        // buttons end at the first null entry
                        if (tempObjects[5] != null) {
                            Object[] dialogButtonsobj = (Object[]) tempObjects[5];
                            for (int buttonCount = 0; buttonCount < dialogButtonsobj.length
                                    && dialogButtonsobj[buttonCount] != null; buttonCount++) {
                                String buttonText = (String) ((Object[]) dialogButtonsobj[buttonCount])[0];
                                DialogInterface.OnClickListener listener = (DialogInterface.OnClickListener) ((Object[]) dialogButtonsobj[buttonCount])[1];
                                if (buttonCount == 0) {
                                    // Entries map in order to the positive, negative and neutral
                                    // buttons. Entries past the third are ignored.
                                    messageDialog.setButton(
                                            DialogInterface.BUTTON_POSITIVE,
                                            buttonText, listener);
                                    // getButton returns null until the dialog has been created, so
                                    // on a first show only setButton takes effect. The setText
                                    // calls relabel the buttons of a dialog that was shown before.
                                    if (messageDialog
                                            .getButton(DialogInterface.BUTTON_POSITIVE) != null)
                                        messageDialog
                                                .getButton(
                                                        DialogInterface.BUTTON_POSITIVE)
                                                .setText(buttonText);
                                } else if (buttonCount == 1) {
                                    messageDialog.setButton(
                                            DialogInterface.BUTTON_NEGATIVE,
                                            buttonText, listener);
                                    if (messageDialog
                                            .getButton(DialogInterface.BUTTON_NEGATIVE) != null)
                                        messageDialog
                                                .getButton(
                                                        DialogInterface.BUTTON_NEGATIVE)
                                                .setText(buttonText);
                                } else if (buttonCount == 2) {
                                    messageDialog.setButton(
                                            DialogInterface.BUTTON_NEUTRAL,
                                            buttonText, listener);
                                    if (messageDialog
                                            .getButton(DialogInterface.BUTTON_NEUTRAL) != null)
                                        messageDialog
                                                .getButton(
                                                        DialogInterface.BUTTON_NEUTRAL)
                                                .setText(buttonText);
                                }
                            }
                        }
                        // back key stops a running recording of the pending dialog's attachment panel
                        if("4".equals(sflag)){
                            messageDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                                @Override
                                public boolean onKey(DialogInterface dialog,
                                        int keyCode, KeyEvent event) {
                                    // Back stops a recording still running (recordingState 1) in
                                    // the pending dialog's attachment panel and detaches that
                                    // panel.
                                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                                        DialogManager.getInstance();
                                        if( DialogManager.backDialog != null ){
                                            DialogManager.getInstance();
                                            DialogPanel bd = DialogManager.backDialog ;
                                            if( bd.container != null && bd.container instanceof BinaryAttachmentPanel && ((BinaryAttachmentPanel) bd.container).recordingState == 1 ){
                                                ((BinaryAttachmentPanel) bd.container).stopAudio() ;
                                                bd.container = null ;
                                            }

                                        }
                                    }
                                    // Returning false lets the back key continue to the dialog's
                                    // normal handling.
                                    return false ;
                                }
                            });
                        }

                        try {
                            // show can throw, for example when the owning activity is no longer
                            // running. The failure is printed and the timing log still runs.
                            messageDialog.show();
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }

                        MscLogger.log("ShowMessage", "showMessage useTime:" + (System.currentTimeMillis() - startUseTime));
                    } else if ("2".equals(tempObjects[0])) {
                        ProgressDialog progressDialog = (ProgressDialog) tempObjects[1];
                        progressDialog.setTitle(text);
                        progressDialog.setIcon(toDrawable(bitmap));
                        if (message != null && !message.equals("")) {
                            progressDialog.setMessage(message);
                        }
                        // For type "2", element 5 is {button text, Callback} rather than a
                        // createActionButton pair. The button cancels the dialog and then invokes
                        // the callback with null.
                        final com.calvolia.net2.Callback callback = (com.calvolia.net2.Callback) ((Object[]) tempObjects[5])[1];
                        progressDialog.setButton(
                                (String) ((Object[]) tempObjects[5])[0],
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog,
                                            int witch) {
                                        dialog.cancel();
                                        callback.call(null);
                                    }
                                });
                    } else if ("3".equals(tempObjects[0])) {
                        ProgressDialog progressDialog = (ProgressDialog) tempObjects[1];
                        progressDialog.setTitle(text);
                        progressDialog.setIcon(toDrawable(bitmap));
                        if (message != null && !message.equals("")) {
                            progressDialog.setMessage(message);
                        }
                        progressDialog.setProgress(0);
                    }
                    MscLogger.log("Messagebox", "show messageBox useTime:" + (System.currentTimeMillis() - MessageBox.startTime));
                    return;
                case 2:
                    // case progress
                    int progressValue = Integer
                            .parseInt((String) ((Object[]) msg.obj)[0]);
                    String progressProcess = (String) ((Object[]) msg.obj)[1];
                    ProgressDialog flexibleDialog = (ProgressDialog) ((Object[]) msg.obj)[2];
                    flexibleDialog.setProgress(progressValue);
                    flexibleDialog.setMessage(progressProcess);
                    break;
                case 3:
                    break;
                case 4:
                    ProgressDialog progressBar = (ProgressDialog) ((Object[]) msg.obj)[0];
                    String progressTest = (String) ((Object[]) msg.obj)[1];
                    progressBar.setMessage(progressTest);
                    return;
                case 5: {
                    // DateTimePicker
                    String dateTime = (String) ((Object[]) msg.obj)[0];
                    String type = (String) ((Object[]) msg.obj)[1];
                    final com.calvolia.net2.Callback callback = (com.calvolia.net2.Callback) ((Object[]) msg.obj)[2];
                    int sfHour = msg.arg1;
                    if (type.equals("longtime") || type.equals("time")) {
                        // dateTime must hold hour and minute separated by a colon. The picker runs
                        // in 24-hour mode with sfHour passed on.
                        String[] time = dateTime.split(":");
                        TimeDialog timDialog = new TimeDialog(
                                MscMain.getActivity(),
                                new TimePickerDialog.OnTimeSetListener() {

                                    @Override
                                    public void onTimeSet(TimePicker view,
                                            int hourOfDay, int minute) {
                                        // Hours and minutes are zero-padded, so 9 and 5 are
                                        // reported as "09:05".
                                        callback.call((hourOfDay > 9 ? hourOfDay
                                                : "0" + hourOfDay)
                                                + ":"
                                                + (minute > 9 ? minute
                                                        : "0" + minute));
                                    }
                                }, Integer.parseInt(time[0]),
                                Integer.parseInt(time[1]), true, sfHour);
                        timDialog.show();
                    } else if (type.equals("date")) {
                        String[] date = dateTime.split("-");
                        Calendar mycalendar = Calendar.getInstance();

                        // Calendar months count from 0, so the parsed month is lowered by one here
                        // and raised by one again in the listener.
                        mycalendar.set(Integer.parseInt(date[0]),
                                Integer.parseInt(date[1]) - 1,
                                Integer.parseInt(date[2]));
                        DateTimePickerDialog mdp = new DateTimePickerDialog(
                                MscMain.getActivity(),
                                new DateTimePickerDialog.OnDateSetListener() {
                                    @Override
                                    public void onDateSet(DatePicker view,
                                            Calendar ca) {
                                        if (callback != null) {
                                            int year = ca.get(Calendar.YEAR);
                                            int month = ca
                                                    .get(Calendar.MONTH) + 1;
                                            int day = ca
                                                    .get(Calendar.DAY_OF_MONTH);
                                            callback.call(year
                                                    + "-"
                                                    + (month > 9 ? month : "0"
                                                            + month)
                                                    + "-"
                                                    + (day > 9 ? day : "0"
                                                            + day));
                                        }
                                    }
                                }, mycalendar, type);
                        setCalendarRange(mdp,
                                (Integer) ((Object[]) msg.obj)[3],
                                (Integer) ((Object[]) msg.obj)[4]);
                        mdp.show();
                    } else if (type.equals("shortdate")) {
                        String[] date = dateTime.split("-");

                        Calendar mycalendar = Calendar.getInstance();
                        // The month is passed unchanged, and day 0 rolls back one day in the
                        // lenient Calendar, landing on the last day of the given month. For
                        // example, "2020-03" sets month 3 (April) day 0, which is 31 March 2020.
                        // Only year and month are reported back.
                        mycalendar.set(Integer.parseInt(date[0]),
                                Integer.parseInt(date[1]), 0);
                        DateTimePickerDialog mdp = new DateTimePickerDialog(
                                MscMain.getActivity(),
                                new DateTimePickerDialog.OnDateSetListener() {
                                    @Override
                                    public void onDateSet(DatePicker view,
                                            Calendar ca) {
                                        if (callback != null) {
                                            int year = ca.get(Calendar.YEAR);
                                            int month = ca
                                                    .get(Calendar.MONTH) + 1;
                                            callback.call(year
                                                    + "-"
                                                    + (month > 9 ? month : "0"
                                                            + month));
                                        }
                                    }
                                }, mycalendar, type);
                        setCalendarRange(mdp,
                                (Integer) ((Object[]) msg.obj)[3],
                                (Integer) ((Object[]) msg.obj)[4]);
                        mdp.show();
                    } else if (type.equals("YMDHM")) {
                        Calendar mycalendar = Calendar.getInstance();
                        final SimpleDateFormat formatter = new SimpleDateFormat(
                                "yyyy-MM-dd HH:mm",
                                Locale.getDefault());

                        // A dateTime not in "yyyy-MM-dd HH:mm" form throws ParseException. The
                        // outer catch logs it and no picker is shown.
                        Date mDate = formatter.parse(dateTime);
                        mycalendar.setTime(mDate);
                        DateTimePickerDialog mdp = new DateTimePickerDialog(
                                MscMain.getActivity(),
                                new DateTimePickerDialog.OnDateSetListener() {
                                    @Override
                                    public void onDateSet(DatePicker view,
                                            Calendar ca) {
                                        if (callback != null) {
                                            String dateString = formatter.format(ca.getTime());
                                            callback.call(dateString);
                                        }
                                    }
                                }, mycalendar, type);
                        setCalendarRange(mdp,
                                (Integer) ((Object[]) msg.obj)[3],
                                (Integer) ((Object[]) msg.obj)[4]);
                        mdp.show();
                    }
                    return;
                }
                case 6:
                    try {
                        DialogInterface dialog = (DialogInterface) msg.obj;
                        if (dialog != null) {
                            dialog.cancel();
                            dialog.dismiss();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return;
                case 7:
                    // case choiceDialog
                    if (msg.obj != null && msg.obj instanceof Object[]) {
                        Object[] objs = (Object[]) msg.obj;
                        FontSizes mfs = (FontSizes) objs[5];
                        AlertDialog.Builder builder;
                        // The font size selects a dialog theme by band, with both limits
                        // exclusive. Sizes in no band get the default theme. objs[5] must be a
                        // FontSizes.
                        if (((int) mfs.currentFontSize > 90)
                                && ((int) mfs.currentFontSize < 139)) {
                            builder = new AlertDialog.Builder(
                                    PlatformUtil2.context,
                                    R.style.FontDialogS15200);
                        } else if (((int) mfs.currentFontSize > 66)
                                && ((int) mfs.currentFontSize < 90)) {
                            builder = new AlertDialog.Builder(
                                    PlatformUtil2.context,
                                    R.style.FontDialogS72100);
                        } else if (((int) mfs.currentFontSize > 54)
                                && ((int) mfs.currentFontSize < 66)) {
                            builder = new AlertDialog.Builder(
                                    PlatformUtil2.context,
                                    R.style.FontDialogS57900);
                        } else if (((int) mfs.currentFontSize > 48)
                                && ((int) mfs.currentFontSize < 54)) {
                            builder = new AlertDialog.Builder(
                                    PlatformUtil2.context,
                                    R.style.FontDialogS51300);
                        } else if (((int) mfs.currentFontSize > 42)
                                && ((int) mfs.currentFontSize < 48)) {
                            builder = new AlertDialog.Builder(
                                    PlatformUtil2.context,
                                    R.style.FontDialogS45000);
                        } else if (((int) mfs.currentFontSize > 36)
                                && ((int) mfs.currentFontSize < 42)) {
                            builder = new AlertDialog.Builder(
                                    PlatformUtil2.context,
                                    R.style.FontDialogS38400);
                        } else if (((int) mfs.currentFontSize > 1)
                                && ((int) mfs.currentFontSize < 36)) {
                            builder = new AlertDialog.Builder(
                                    PlatformUtil2.context,
                                    R.style.FontDialogS30800);
                        } else {
                            builder = new AlertDialog.Builder(
                                    PlatformUtil2.context);
                        }
                        builder.setTitle("   ");
                        if (objs[1] != null && objs[1] instanceof String[]) {
                            String[] sts = (String[]) objs[1];
                            int checkedItem = Integer.valueOf(objs[2]
                                    .toString());
                            // Preset to the initial item, so confirming without touching the list
                            // reports that item.
                            selectedChoice = checkedItem;
                            // With "simple", picking an item fires objs[3] at once, as a listener
                            // from wrapListCallback expects. With "complex", picks are only
                            // recorded, and the positive button titled objs[0] fires objs[3], as a
                            // listener from wrapCallback expects.
                            if (objs[4].toString().equals("simple")) {
                                builder.setSingleChoiceItems(sts, checkedItem,
                                        (DialogInterface.OnClickListener) objs[3]);
                                builder.setNegativeButton(Strings.cancelText, null);
                            } else if (objs[4].toString().equals("complex")) {
                                builder.setSingleChoiceItems(sts, checkedItem,
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(
                                                    DialogInterface arg0,
                                                    int arg1) {
                                                selectedChoice = arg1;
                                            }
                                        });
                                builder.setPositiveButton(objs[0].toString(),
                                        (DialogInterface.OnClickListener) objs[3]);
                                builder.setNegativeButton(Strings.cancelText, null);
                            }
                            builder.create().show();
                        }
                    }
                    return;
                case 8:
                    // case ProgressLayer show

                    Object[] objects = (Object[]) msg.obj;
                    ProgressLayer layer = UiManager.getInstance().primaryPanel.pendingPanel;
                    if (layer != null) {
                        // objects holds {x, y, width, height, durationMS, text}, as packed by
                        // showNativeAt.
                        layer.setGeometry((Integer) objects[0],
                                (Integer) objects[1], (Integer) objects[2],
                                (Integer) objects[3], (Integer) objects[4]);
                        // A null text shows the loading text.
                        if ((String) objects[5] == null) {
                            layer.setText(Strings.loadingText);
                        } else {
                            layer.setText((String) objects[5]);
                        }
                        layer.setActive(true);
                        if( layer.progressBar != null )
                            layer.progressBar.setVisibility(View.VISIBLE);
                        if( layer.messageView != null )
                            layer.messageView.setVisibility(View.VISIBLE);
                        if( layer.backgroundView != null )
                            layer.backgroundView.setVisibility(View.VISIBLE);

                        // The layer stays registered with GestureDispatcher while shown; case 10
                        // removes it.
                        GestureDispatcher.getInstance().register(layer);
                    }
                    return;
                case 10:
                    // hide ProgressLayer
                    ProgressLayer tempLayer = UiManager.getInstance().primaryPanel.pendingPanel;
                    if (tempLayer != null) {
                        // Text and progress are reset so the next show starts from the loading
                        // text at 0.
                        tempLayer.setText(Strings.loadingText);// default
                        if (tempLayer.progressBar != null) {
                            tempLayer.progressBar.setProgress(0);
                        }
                        tempLayer.setActive(false);
                        if (tempLayer.progressBar != null) {
                            tempLayer.progressBar.setVisibility(View.GONE);
                        }
                        if(tempLayer.messageView != null){
                            tempLayer.messageView.setVisibility(View.GONE);
                        }
                        if ( tempLayer.backgroundView != null ) {
                            tempLayer.backgroundView.setVisibility(View.GONE);
                        }
                    }
                    // Removal runs even when there is no layer.
                    GestureDispatcher.getInstance().unregister(tempLayer);
                    return;
                case 11:
                    // Built here on the UI thread. The callback receives {wholeDialog, messageBox,
                    // progressPercentage, progress, percentage} in that order.
                    AlertDialog wholeDialog = new AlertDialog.Builder(PlatformUtil2.context).create();
                    AlertDialog messageBox = new AlertDialog.Builder(PlatformUtil2.context).create();
                    AlertDialog progressPercentage = new AlertDialog.Builder(PlatformUtil2.context).create();
                    // progress Bar
                    ProgressDialog progress = new ProgressDialog(PlatformUtil2.context);
                    progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                    // The percentage dialog uses the activity as context while the others use
                    // PlatformUtil2.context. Its horizontal bar runs from 0 to 100.
                    ProgressDialog percentage = new ProgressDialog(MscMain.getActivity());
                    percentage.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                    percentage.setMax(100);
                    // return back all the dialog
                    if (msg.obj != null) {
                        com.calvolia.net2.Callback cb = (com.calvolia.net2.Callback) msg.obj;
                        cb.call(
                                new Object[] { wholeDialog, messageBox,
                                        progressPercentage, progress, percentage });
                    }
                    return;
                case 12:
                    AlertDialog.Builder builder = new AlertDialog.Builder(MscMain.getActivity());
                    builder.setTitle((String) ((Object[]) msg.obj)[0]);
                    // buttons end at the first null entry
                    Object[] dialogButtonsobj = (Object[]) ((Object[]) msg.obj)[1];
                    // Only the first two entries become buttons, positive then negative.
                    for (int buttonCount = 0; buttonCount < dialogButtonsobj.length && dialogButtonsobj[buttonCount] != null; buttonCount++) {
                        String buttonText = (String) ((Object[]) dialogButtonsobj[buttonCount])[0];
                        DialogInterface.OnClickListener listener = (DialogInterface.OnClickListener) ((Object[]) dialogButtonsobj[buttonCount])[1];
                        if (buttonCount == 0) {
                            builder.setPositiveButton(buttonText, listener);
                        } else if (buttonCount == 1) {
                            builder.setNegativeButton(buttonText, listener);
                        }
                    }

                    // The confirm listener from createActionButton reads the typed text from the
                    // focused view, which is this EditText.
                    builder.setView(new EditText(MscMain.getActivity()));

                    builder.create().show();
                    return;
                case 13:
                    try {
                        DialogInterface dialog = (DialogInterface) msg.obj;
                        if (dialog != null) {
                            Field field = dialog.getClass().getSuperclass()
                                    .getDeclaredField("mShowing");
                            field.setAccessible(true);
                            // This restores the shown flag that createActionButton may have
                            // cleared. Without it, a dialog kept open that way would stay on
                            // screen through cancel and dismiss.
                            field.set(dialog, true);
                            dialog.cancel();
                            dialog.dismiss();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return;
                case 14:
                    String changeText = (String) ((Object[]) msg.obj)[1];
                    AlertDialog dialog = (AlertDialog) ((Object[]) msg.obj)[0];
                    dialog.setMessage(changeText);
                    return;
                case 15:
                    buildOptionsMenu();
                    return;
                default:
                    return;
                }
                // messages 2 and 3 continue here and hand a new dialog set to the callback in msg.obj
                AlertDialog wholeDialog = new AlertDialog.Builder(PlatformUtil2.context).create();
                AlertDialog messageBox = new AlertDialog.Builder(PlatformUtil2.context).create();
                AlertDialog progressPercentage = new AlertDialog.Builder(PlatformUtil2.context).create();
                ProgressDialog progress = new ProgressDialog(PlatformUtil2.context);
                progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                ProgressDialog percentage = new ProgressDialog(MscMain.getActivity());
                percentage.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                percentage.setMax(100);
                ((com.calvolia.net2.Callback) msg.obj).call(
                        new Object[] { wholeDialog, messageBox,
                                progressPercentage, progress, percentage });
            } catch (Exception e) {
                e.printStackTrace();
                MscLogger.logMessage("DHCanvas handler exception:"+e.getMessage());
            }
        }
    }

    public static void refreshOptionsMenu() {
        // Runs buildOptionsMenu on the UI thread.
        uiHandler.sendMessage(uiHandler.obtainMessage(15));
    }

    private static void buildOptionsMenu() {
        ArrayList<MenuItem2> list = ActiveItemHolder.getMenuItems();
        MscMain.menuPending = true;
        // The menu is rebuilt and opened only when there is more than one item. menuRequested is
        // set either way.
        if (list != null && list.size() > 1) {
            if (MscMain.menu != null) {
                MscMain.menu.clear();
                for (int loopVar = 0; loopVar < list.size(); loopVar++) {
                    final MenuItem2 item = list.get(loopVar);
                    android.view.MenuItem tmp = null;
                    if (item != null) {
                        // Layout type 3 items and the home frame item all get id 0, and the others
                        // get loopVar + 1. The order argument keeps list order in the menu.
                        if (item.getLayoutType() == 3) {
                            tmp = MscMain.menu.add(0, 0, loopVar,
                                    item.getLabel());
                        } else {
                        	if ( item.equals(FrameManager.getInstance().homeFrame) ){
                        		int msgCount = MainScreen.unreadCount ;
	                       		int downloadCount = DownloadManager.getInstance().queue.getCount() ;
	                        	// Worked example with 3 messages and 2 downloads. With all three
	                        	// flags set the badge is "(5)". With transition and pending only
	                        	// it is "(3)". Otherwise it is "(2)" with preload on and no badge
	                        	// with preload off.
	                        	if ( FrameManager.transitionEnabled && FrameManager.pendingFlag && 
                       			  FrameManager.preloadEnabled) {
	                        		msgCount += downloadCount ;
	                        	} else if ( FrameManager.transitionEnabled && FrameManager.pendingFlag ) {
	                        		// message count stays as it is
	                        	} else {
	                        		if ( FrameManager.preloadEnabled ) {
	                        			msgCount = downloadCount ;
	                        		} else {
	                        			msgCount = 0 ;
	                        		}
	                        	}

	                        	if ( msgCount > 0 ) {
	                        		tmp = MscMain.menu.add(0, 0, loopVar,item.getLabel() + "(" + msgCount + ")");
	                        	} else {
	                        		tmp = MscMain.menu.add(0, 0, loopVar,item.getLabel());
	                        	}
                        	}  else {
                        		tmp = MscMain.menu.add(0, loopVar + 1, loopVar,item.getLabel());
                        	}
                        }
                        tmp.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                            @Override
                            public boolean onMenuItemClick(android.view.MenuItem arg0) {
                                MscMain.skipMenuClose = true;
                                if (item.getListener() != null){
                                    item.getListener().componentClick(item, 0, 0, 12);
                                }
                                // Returning false lets the activity's own menu handling run after
                                // componentClick.
                                return false;
                            }
                        });
                    }
                }
            }
            // The menu opens even when optionsMenu is null and was not rebuilt.
            PlatformInfo.applicationInstance.openOptionsMenu();
        }
    }

    private static void setCalendarRange(DateTimePickerDialog calendar,
                                         int intialyear, int year) {
        Calendar mincal = Calendar.getInstance();
        // The range runs from 1 January 00:00 of the first year to 31 December 23:59 of the last.
        // set leaves seconds and milliseconds at the current time's values.
        mincal.set(intialyear, 0, 1, 0, 0);
        Calendar maxcal = Calendar.getInstance();
        maxcal.set(year, 11, 31, 23, 59);
        calendar.setMinDate(mincal);
        calendar.setMaxDate(maxcal);
    }

    public static int copyCounter = 0;// 计数

    static public String copyBitmapToCache(Object image) {
        String imagePath = null;
        String result;
        try {

            // The counter is incremented before use, so the first file is resourceRoot +
            // "1copy.png". An existing file of that name is replaced.
            copyCounter++;
            StringBuffer copyFileName = new StringBuffer(
                    DisplayConfig.resourceRoot)
                    .append(copyCounter + "copy.png");

            imagePath = copyFileName.toString();
            Object imgFile = FileUtil.open(imagePath);
            if (FileUtil.exists(imgFile)) {
                FileUtil.delete(imgFile);
            }

            if (FileUtil.create(imgFile) != -2) {
                OutputStream fos = FileUtil.openOutputStream(
                        imgFile, false, 0L);
                Bitmap bitmap = ((BitmapDrawable) image).getBitmap();
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
                fos.flush();
                fos.close();
            }
            FileUtil.close(imgFile);
            // The source bitmap is recycled after saving, so the caller's drawable must not be
            // drawn afterwards.
            recycle(image);
            result = "file://" + imagePath;
        } catch (Exception e) {
            try {
                recycle(image);
                e.printStackTrace();
                result = null;
            } catch (Exception e2) {
                recycle(image);
                e2.printStackTrace();
                result = "file://" + imagePath;
            }
        }
        return result;
    }

    static public String scaleImageFile(String imageFileName, int scaleW,
            int scaleH) {
        if (imageFileName.startsWith("file://")) {
            imageFileName = imageFileName.substring(7);
        }
        try {
            Bitmap bitmap = BitmapFactory.decodeFile(imageFileName, null);

            Bitmap scaledBitmap = null;
            if (bitmap != null) {
                // Scaled to exactly scaleW by scaleH; the aspect ratio is not kept.
                scaledBitmap = Bitmap.createScaledBitmap(bitmap, scaleW,
                        scaleH, true);
            }

            if (scaledBitmap == null) {
                // 设置大小失败
                recycle(scaledBitmap);
                recycle(bitmap);
            } else {

                Object f = FileUtil.open(
                        DisplayConfig.resourceRoot);
                if (!FileUtil.exists(f)) {

                    FileUtil.create(f);
                }

                // Counted up before use, as copyBitmapToCache does, so the two never write the
                // same file.
                copyCounter++;
                StringBuffer copyFileName = new StringBuffer(
                        DisplayConfig.resourceRoot).append(copyCounter
                        + "copy.png");
                String imagePath = copyFileName.toString();
                File imgFile = new File(imagePath);
                OutputStream outputStream = new FileOutputStream(imgFile);
                scaledBitmap.compress(Bitmap.CompressFormat.JPEG, 100,
                        outputStream);
                outputStream.close();
                recycle(scaledBitmap);
                recycle(bitmap);

                return "file://" + imagePath;
            }
        } catch (Throwable e) {
        }
        return null;
    }

    /**
     * 将一个图片文件重新压缩并保存
     *
     * @param path
     *            输人图片文件
     * @param desPath
     *            目标图片文件路径
     * @param width
     *            目标宽度
     * @param height
     *            目标高度
     * @param quality
     *            压缩质量
     * @return 1 on success, 0 on failure, -1 for a quality out of 0..100
     */
    static public int scaleFile(String path, String desPath, int width,
                                      int height, int quality) {
        // -1 means the quality is outside 0..100, and 0 means any other failure.
        if (quality < 0 || quality > 100) {
            return -1;
        }
        try {
            if (path.startsWith("file://")) {
                path = path.substring(7);
            }

            int oWidth, hWidth;
            int oHeight, hHeight;
            // Images under imageDir go through loadImage, which decodes them fully just to read
            // their size. Other paths read only the header.
            if (path.startsWith(DisplayConfig.imageDir)) {
                if (path.charAt(0) == '/') {
                    path = path.substring(1, path.length());
                }

                BitmapDrawable bitmapDrawable = (BitmapDrawable) GraphicsHelper
                        .loadImage(path);
                Bitmap bitMap = bitmapDrawable.getBitmap();
                oWidth = bitMap.getWidth();
                oHeight = bitMap.getHeight();

            } else {
                // 先获取图片宽高信息（不将图片载入内存）
                BitmapFactory.Options opts = new BitmapFactory.Options();
                opts.inJustDecodeBounds = true;

                BitmapFactory.decodeFile(path, opts);

                oWidth = opts.outWidth;
                oHeight = opts.outHeight;
            }
            double sampleSize;
            // Sizing for a 4000x3000 source works as follows. Width 800 with a negative height
            // keeps the aspect ratio: sampleSize is 5 and the target is 800x600. With both sizes
            // positive, the target stays as given even if it distorts, and sampleSize is the
            // larger source side over the larger target side. If either size is zero, each side is
            // capped independently by screen width and canvas height, so on 720x1280 the target
            // becomes 720x1280.
            if(width != 0 && height != 0 ){
                if(height < 0){
                    sampleSize = oWidth / (double)width;
                    width = (int) (oWidth / sampleSize);
                    height = (int) (oHeight / sampleSize);
                }else{
                    int max = Math.max(width, height);
                    int sample = Math.max(oWidth, oHeight);
                    sampleSize = (double)sample / max;
                }
            }else{
                if (oWidth > DisplayConfig.screenWidth) {
                    width = DisplayConfig.screenWidth;
                } else {
                    width = oWidth;
                }

                if (oHeight > DisplayConfig.canvasHeight) {
                    height = DisplayConfig.canvasHeight;
                } else {
                    height = oHeight;
                }
                sampleSize = 0;
            }

            hWidth = width;
            hHeight = height;
            BitmapFactory.Options options ;
            Bitmap bitmap ;

            // For "res/" paths inSampleSize is the rounded sampleSize plus 1, so a sampleSize of 0
            // decodes at full size.
            if (path.startsWith("res/")) {
                options = new BitmapFactory.Options();
                options.inSampleSize = (int) (new BigDecimal(sampleSize)
                        .setScale(0, BigDecimal.ROUND_HALF_UP).doubleValue()) + 1;
                options.inJustDecodeBounds = false;
                options.outHeight = hHeight;
                options.outWidth = hWidth;

                InputStream fs = PlatformUtil2
                        .getResourceAsStream2(path);
                bitmap = BitmapFactory.decodeStream(fs, null, options);
                fs.close();
            } else {
                // Other files are decoded near the target size and then turned upright by their
                // EXIF orientation. If the rotation runs out of memory, the unrotated bitmap is
                // kept.
                bitmap = ImageUtil.decodeScaled(path, hWidth,
                        hHeight);
                Matrix m = new Matrix();
                m.postRotate(getExifRotation(path));

                try {
                    bitmap = Bitmap.createBitmap(bitmap, 0, 0,
                            bitmap.getWidth(), bitmap.getHeight(), m, true);
                } catch (OutOfMemoryError e) {
                }
            }

            // The last step scales to exactly hWidth by hHeight. If that fails, scaleBitmap
            // returns its input.
            Bitmap newBitmap = scaleBitmap(bitmap, hWidth, hHeight);
            boolean success = false;
            if (newBitmap != null && newBitmap.getWidth() > 0
                    && newBitmap.getHeight() > 0) {
                String desPathNew = desPath;

                if (desPath.startsWith("file://")) {
                    desPathNew = desPath.substring(7);
                }

                Bitmap.CompressFormat compressFormat = Bitmap.CompressFormat.JPEG;
                // Only a destination ending in ".png" (in any case) is written as PNG; every other
                // name gets JPEG.
                if (desPathNew.toLowerCase().endsWith(".png")) {
                    compressFormat = Bitmap.CompressFormat.PNG;
                }
                success = PlatformUtil2.saveBitmap(newBitmap,
                        compressFormat, desPathNew, quality);
            }

            recycle(newBitmap);
            return (success ? 1 : 0);
        } catch (Throwable th) {
            th.printStackTrace();
        }
        return 0;
    }

    static public int saveWatermarkedPhoto(Camera2 c,
                                           String imagePath, String remoteServer, int width, int height,
                                           int quality) {
        if (quality < 0 || quality > 100) {
            return -1;
        }
        int result = 0;
        try {
            if (imagePath.startsWith("file://")) {
                imagePath = imagePath.substring(7);
            }

            int hWidth = width;
            int hHeight = height;

            Bitmap bitmap = null;

            // Zero for both sizes decodes at full size; otherwise the decode is near the given
            // size.
            if (hWidth == 0 && hHeight == 0) {
                bitmap = ImageUtil.decode(imagePath);
            } else {
                bitmap = ImageUtil.decodeScaled(imagePath, hWidth,
                        hHeight);
            }
            Matrix m = new Matrix();
            int degree = getExifRotation(imagePath);
            m.postRotate(degree);

            try {
                // Turns the photo upright from its EXIF orientation. Out of memory keeps it
                // unrotated.
                bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
                        bitmap.getHeight(), m, true);
            } catch (OutOfMemoryError e) {
            }
            ArrayList<String> attachs = new ArrayList<String>();
            Bitmap mark = drawWatermark(bitmap, c.isInfoFlag(),
                    attachs);
            // drawWatermark always adds four entries: location, time, longitude and latitude.
            if (attachs.size() == 4) {
                c.setPosition(attachs.get(0));
                c.setTime(attachs.get(1));
                c.setLongitude(attachs.get(2));
                c.setLatitude(attachs.get(3));
            }
            String serverLocalPath = remoteServer;
            if (serverLocalPath.startsWith("file://")) {
                serverLocalPath = serverLocalPath.substring(7);
            }
            boolean success = PlatformUtil2.saveBitmap(mark,
                    Bitmap.CompressFormat.JPEG, serverLocalPath, quality);

            if (!mark.isRecycled()) {
                mark.recycle();
            }
            if (!bitmap.isRecycled()) {
                bitmap.recycle();
            }
            result = (success ? 1 : 0);

        } catch (Throwable e) {
            e.printStackTrace();
        }
        return result;
    }

    static public int savePhotoWithWatermark(DHS_Gallery gallery,String imagePath, String remoteServer) {

        int result = 0;
        imagePath = StorageTools.resolvePath(imagePath) ;
        try {

            Bitmap bitmap = null;

            bitmap = ImageUtil.decode(imagePath);

            Matrix m = new Matrix();
            int degree = getExifRotation(imagePath);
            m.postRotate(degree);

            try {
                bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
                        bitmap.getHeight(), m, true);
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
            }

            ArrayList<String> attachs = new ArrayList<String>();
            // Coordinates are not drawn here but are still stored on the gallery. The save quality
            // is fixed at 80.
            Bitmap mark = drawWatermark(bitmap, false, attachs);
            if (attachs.size() == 4) {
                gallery.setMarkAddress(attachs.get(0));
                gallery.setMarkTime(attachs.get(1));
                gallery.setMarkLongitude(attachs.get(2));
                gallery.setMarkLatitude(attachs.get(3));
            }

            if (mark != null && bitmap != null) {
                String serverLocalPath = remoteServer;
                if (serverLocalPath.startsWith("file://")) {
                    serverLocalPath = serverLocalPath.substring(7);
                }
                boolean success = PlatformUtil2.saveBitmap(mark,
                        Bitmap.CompressFormat.JPEG, serverLocalPath, 80);

                if (!mark.isRecycled()) {
                    mark.recycle();
                }
                if (!bitmap.isRecycled()) {
                    bitmap.recycle();
                }
                result = (success ? 1 : 0);

            } else {
                recycle(bitmap);
                recycle(mark);
            }

        } catch (Throwable e) {
            e.printStackTrace();
        }
        return result;
    }

    static public Bitmap drawWatermark(Bitmap bitmap, boolean restrictedUse,
            ArrayList<String> attachs) {
        int wd = bitmap.getWidth();
        int ht = bitmap.getHeight();
        // The watermark goes onto an ARGB_8888 copy. The source bitmap is left unchanged and stays
        // the caller's to recycle.
        Bitmap newb = Bitmap.createBitmap(wd, ht, Bitmap.Config.ARGB_8888);
        Canvas cv = new Canvas(newb);
        Paint dither = new Paint();
        dither.setDither(true);
        dither.setFilterBitmap(true);
        Rect dst = new Rect(0, 0, wd, ht);
        cv.drawBitmap(bitmap, dst, dst, dither);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DEV_KERN_TEXT_FLAG);
        paint.setTextSize(40);
        paint.setTypeface(Typeface.DEFAULT_BOLD);
        paint.setColor(Color.WHITE);
        String location = null;
        location = GpsManager.getAddressOrEmpty();

        MscLogger.log("Debug", "location" + location);
        // Lines are right-aligned 20 px from the right edge. Without restrictedUse, location sits
        // at ht - 100 and time at ht - 50. With it and ht = 1000, location is at 800, time at 850,
        // longitude at 900 and latitude at 950.
        cv.drawText(location,
                wd - getTextBoundsWidth(location, paint) - 20,
                ht - ((restrictedUse) ? 200 : 100), paint);
        attachs.add(location);

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy:MM:dd HH:mm:ss");
        String time = sdf.format(new Date(System.currentTimeMillis()));
        MscLogger.log("Debug", "date" + time);
        paint.setColor(Color.CYAN);
        cv.drawText(time, wd - getTextBoundsWidth(time, paint) - 20, ht
                - ((restrictedUse) ? 150 : 50), paint);
        attachs.add(time);

        Object longitude = GpsManager.handleCommand(null, "longitude");
        Object latitude = GpsManager.handleCommand(null, "latitude");
        // Missing coordinates become empty strings, so the list always has four entries.
        attachs.add((longitude == null)? "" :longitude.toString());
        attachs.add((latitude == null)? "" : latitude.toString());
        if( restrictedUse ){
            float posTop = ht - 100.0f;
            if (longitude != null && latitude != null) {
                paint.setColor(Color.WHITE);
                float textW = wd
                        - getTextBoundsWidth("经度 " + longitude, paint) - 20 ;
                // Both coordinate lines start at the x computed from the width of the longitude
                // line.
                cv.drawText("经度 " + longitude, textW,
                        posTop, paint);
                cv.drawText("纬度 " + latitude, textW,
                        posTop + 50, paint);
                MscLogger.log("Debug", "longitude" + longitude.toString());
                MscLogger.log("Debug", "latitude" + latitude.toString());
            }
        }


        cv.save(Canvas.ALL_SAVE_FLAG);
        // Restore Canvas
        cv.restore();
        return newb;
    }

    static public int getTextBoundsWidth(String value, Paint paint) {
        Rect bounds = new Rect();
        // Tight ink bounds of the glyphs, which are narrower than the advance width from
        // measureText.
        paint.getTextBounds(value, 0, value.length(), bounds);
        return bounds.width();
    }

    static public int getTextBoundsHeight(String value, Paint paint) {
        Rect bounds = new Rect();
        paint.getTextBounds(value, 0, value.length(), bounds);
        return bounds.height();
    }

    static public int getExifRotation(String filePath) {
        int degree = 0;
        ExifInterface exif;
        try {
            exif = new ExifInterface(filePath);
            /* 读取图片中相机方向信息 */
            int ori = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
            // Only the three plain rotations are mapped. Mirrored orientations and unreadable
            // files give 0.
            switch (ori) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                degree = 90;
                break;
            case ExifInterface.ORIENTATION_ROTATE_180:
                degree = 180;
                break;
            case ExifInterface.ORIENTATION_ROTATE_270:
                degree = 270;
                break;
            default:
                break;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return degree;
    }

    static public Paint copyPaint(Object gfx) {
        Paint newPaint = null;
        if( gfx instanceof Paint ){
            Paint odlPaint = (Paint) gfx;
            newPaint = new Paint();
            newPaint.set(odlPaint);
        }else{
            // Anything that is not a Paint yields a copy of defaultPaint.
            return createPaint();
        }

        return newPaint;
    }

    static public Paint createPaint() {
        Paint newPaint = new Paint();
        // A copy, so callers can change it without touching defaultPaint.
        newPaint.set(defaultPaint);
        newPaint.setTypeface(defaultPaint.getTypeface());
        return newPaint;
    }

    static public void setDefaultTypeface(Typeface typeface) {
        // Affects paints copied from defaultPaint afterwards; earlier copies keep their typeface.
        // Null is ignored.
        if (typeface != null)
            defaultPaint.setTypeface(typeface);

    }

    static public Vector cloneVector(Vector original) {
        // Vector.clone is shallow, so the int[] points stay shared.
        return (Vector) original.clone();
    }

    static public void setKeyListeners(MessageBox msgBox, Object lock) {
        // All five native dialogs get listeners on the same lock, so back or home in any of them
        // wakes the waiting thread.
        if ((Dialog) msgBox.nativeOk != null) {
            ((Dialog) msgBox.nativeOk).setOnKeyListener(new BlockingKeyListener(
                    lock));
        }
        if ((Dialog) msgBox.nativeYesNo != null) {
            ((Dialog) msgBox.nativeYesNo)
                    .setOnKeyListener(new BlockingKeyListener(lock));
        }
        if ((Dialog) msgBox.nativeThree != null) {
            ((Dialog) msgBox.nativeThree)
                    .setOnKeyListener(new BlockingKeyListener(lock));
        }
        if ((Dialog) msgBox.nativeAlt != null) {
            ((Dialog) msgBox.nativeAlt)
                    .setOnKeyListener(new BlockingKeyListener(lock));
        }
        if ((Dialog) msgBox.nativeList != null) {
            ((Dialog) msgBox.nativeList)
                    .setOnKeyListener(new BlockingKeyListener(lock));
        }
    }

    static private class BlockingKeyListener implements
            DialogInterface.OnKeyListener {
        private Object owner = null;

        public BlockingKeyListener(Object lock) {
            owner = lock;
        }

        @Override
        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
            boolean eventConsumed = false;
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                switch (keyCode) {
                case KeyEvent.KEYCODE_BACK:
                case KeyEvent.KEYCODE_HOME:
                    // notify needs the lock's monitor, hence the synchronized block. It wakes a
                    // thread waiting on owner, if any, and that thread resumes after this block
                    // exits. Only key-down events count.
                    synchronized (owner) {
                        owner.notify();
                        dialog.cancel();
                        eventConsumed = true;
                    }
                }
            }
            return eventConsumed;
        }
    }

        public static int fitChars(Object mf, String value,
                int widthLimit) {
        // "".endsWith(value) is true only for an empty value.
        if (value == null || "".endsWith(value)) {
            return 0;
        }
        int w = 0;
        for (int idx = 0; idx < value.length(); idx++) {
            char ch = value.charAt(idx);
            w += GraphicsHelper.charWidth(mf, ch);

            // Counts characters that fit within widthLimit using per-character widths rounded up.
            // For example, with 8 px characters a limit of 24 gives 3 and a limit of 20 gives 2.
            if (w == widthLimit) {
                return idx + 1;
            } else if (w > widthLimit) {
                return idx;
            }
        }

        return value.length();
    }

    static public void setPaintAlpha(Object gfx, int a) {
        Paint p = (Paint) gfx;
        p.setAlpha(a);
    }

    public static void setPixelSize(Object f, int sz) {
        if ( f instanceof FontSizes) {
            FontSizes mfs = (FontSizes) f;
            if ( sz > 0) {
                // Non-positive sizes are ignored, and anything above 100 is capped at 100.
                mfs.currentFontSize = (sz > 100) ? 100 : sz;
            }
        }
    }

    public static int getPixelSize(Object gfxFont) {
        int sz = 0;
        if ( gfxFont instanceof FontSizes) {
            FontSizes mfs = (FontSizes) gfxFont;
            sz = (int) mfs.currentFontSize;
        } else {
            // Only the fallback is divided by fontDensity: a normal size of 24 at fontDensity 1.5
            // gives 16. A FontSizes value comes back as stored.
            sz = (int) (FontSizes.getNormalFontSize() / PlatformInfo.fontDensity);
        }
        return sz;
    }

    public static int[] getImageSize(Object image) {
        int[] size = null;
        if( image instanceof BitmapDrawable){
            BitmapDrawable iobj = (BitmapDrawable) image;
            size = new int[] { iobj.getBitmap().getWidth(),
                    iobj.getBitmap().getHeight() };
        }else if( image instanceof Bitmap){
            size = new int[] { ((Bitmap)image).getWidth(),((Bitmap)image).getHeight() };
        }else{
            // GifDecoder and other types give {0, 0}.
            size = new int[] { 0, 0 };
        }


        return size;
    }

    /**
     * Converts a length in dp to pixels at the device density, rounded.
     */
    public static int toPixels(int dp) {
        return (int) (dp * PlatformInfo.density + 0.5f);
    }

    /**
     * Copies all pixels of an image into a new ARGB array of width × height entries.
     */
    public static int[] getPixels(Object image) {
        int w = getWidth(image);
        int h = getHeight(image);
        int[] pixels = new int[w * h];
        getPixelsFromDrawable(image, pixels, 0, w, 0, 0, w, h);
        return pixels;
    }

    public static void setCustomSize(Object f, boolean flag) {
        if ( f instanceof FontSizes) {
            FontSizes mfs = (FontSizes) f;
            mfs.dirty = flag;
        }
    }

    public static void showDialogPanel(DialogPanel dialog) {
        TouchLayout container = new TouchLayout(MscMain.getActivity(), dialog);

        container.setScrollable(true);

        Animation t = AnimationFactory.createScaleAnimation(1f, 1f, dialog.getPositionX() + (dialog.getWidth() >> 1), dialog.getPositionY() + (dialog.getHeight() >> 1));
        BaiduMapView.getCurrent().show(container, dialog);
        AnimationFactory.startAnimation(container, t);
    }

    public static void releaseMapView() {
	BaiduMapView.getCurrent().release();

    }

    static public byte[] toPngBytes(Object image) {
        byte[] imageBytes = null;
        ByteArrayOutputStream stream = null;
        try {

            Bitmap bitmap = null;
            if (image instanceof BitmapDrawable) {
                bitmap = ((BitmapDrawable) image).getBitmap();
            } else if (image instanceof Bitmap) {
                bitmap = (Bitmap) image;
            }
            if (bitmap != null) {
                stream = new ByteArrayOutputStream();
                // PNG is lossless, so the quality argument has no effect. Input that is not a
                // bitmap gives null.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);

                imageBytes = stream.toByteArray();
                stream.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return imageBytes;
    }

    static public Typeface createTypeface(String filePath) {
        if (filePath != null) {
            // Only defaultTypeface changes; defaultPaint keeps its typeface until
            // setDefaultTypeface is called. A null path returns the last loaded typeface, or
            // Typeface.DEFAULT.
            defaultTypeface = Typeface.createFromFile(filePath);
        }

        return defaultTypeface;
    }

    static public void applyTypeface(Typeface typeface, Object gfx) {
        Paint p = (Paint) gfx;
        p.setTypeface(typeface);
    }

    private static Typeface defaultTypeface = Typeface.DEFAULT;

}
