package com.calvolia.adapter.ui;

import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.FloatMath;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.calvolia.adapter.FontSizes;
import com.calvolia.adapter.MscLogger;
import com.calvolia.adapter.PlatformInfo;
import com.calvolia.adapter.PlatformUtil2;
import com.calvolia.adapter.db.FileUtil;
import com.calvolia.adapter.versionlevel.CompatUtil;
import com.calvolia.app.AppManager;
import com.calvolia.config2.DisplayConfig;
import com.calvolia.config2.Strings;
import com.calvolia.lcdui.CachedImage;
import com.calvolia.lcdui.CachedImages;
import com.calvolia.lcdui.ContentProvider;
import com.calvolia.lcdui.Dimens;
import com.calvolia.lcdui.TouchGuard;
import com.calvolia.lcdui.UiManager;
import com.calvolia.net2.NetStateListener;
import com.calvolia.net2.ReceiveHandler;
import com.calvolia.request.HttpRequest2;
import com.calvolia.request.RequestFactory;
import com.calvolia.settings.AppSettings;
import com.calvolia.util.GestureDispatcher;
import com.calvolia.util.StringUtils;
import com.calvolia.util.Task;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Vector;

public class PicEditView extends ImageView implements
        ReceiveHandler, NetStateListener, ContentProvider,
        Task {

    /**
     * Picture being shown; null until loading finishes or after a network error, and onDraw
     * switches between the picture and the loading view on this field.
     */
    private Bitmap image;

    /**
     * Transparent layer matching image's size that strokes are drawn into through canvas; getValue
     * saves it.
     */
    private Bitmap editedImage;

    /**
     * True from the response headers until processReceiveOver; progress text is only built and
     * drawn while it is set.
     */
    private boolean loading;

    // 是否正在下载图像
    private boolean receiving;

    /**
     * Index into loadingFrames drawn while image is null, updated by excute().
     */
    private int frame;

    /**
     * Height unit used to place the loading frame and status text vertically; it is static, so the
     * constructor raising it to 78 affects every instance.
     */
    private static int iconSize = 56;

    /**
     * Side length used for layout when image is the shared default placeholder, and a horizontal
     * allowance when centring the status text.
     */
    private static int defaultSize = 36;

    /**
     * Stroke in progress, in picture pixel coordinates rather than screen coordinates.
     */
    private Path path;

    /**
     * Last accepted stroke point, as screen coordinates divided by the matrix scale but not yet
     * shifted by the translation.
     */
    private float lastX;

    private float lastY;

    /**
     * Draws onto editedImage; not the same as the Canvas that onDraw receives.
     */
    private Canvas canvas;

    /**
     * Used for every bitmap in onDraw; while a download runs it is still null, so onDraw builds a
     * white text paint here, which prepareEditLayer later replaces.
     */
    private Paint paint;

    /**
     * Unscaled picture size set by layoutImage; it is mapped through the matrix to find the
     * on-screen bounds.
     */
    int imageWidth;

    int imageHeight;

    /**
     * Finger position during a single-finger pan, cleared to zero on release.
     */
    float pivotX;

    float pivotY;

    // The initial distance between two pointer
    float startDistance;

    /**
     * Set when a second finger lands more than 10 px from the first; enables pinch scaling in
     * ACTION_MOVE and recentring afterwards.
     */
    boolean scaling;

    /**
     * Screen size; starts from DisplayConfig and is replaced by the display metrics in the
     * constructor.
     */
    int width = DisplayConfig.screenWidth;

    int height = DisplayConfig.screenHeight;

    /**
     * Top-left that centres the unscaled picture, clamped to zero when the picture is larger than
     * the screen.
     */
    int offsetX;

    int offsetY;

    /**
     * Picture-to-screen transform that onDraw applies to both the picture and the edit layer, so
     * strokes stay aligned with the picture.
     */
    Matrix imageMatrix = new Matrix();

    /**
     * Copy of imageMatrix taken when a gesture starts; each move restarts from it so the deltas do
     * not pile up.
     */
    Matrix savedMatrix = new Matrix();

    /**
     * Where the single finger went down; origin for the pan deltas.
     */
    PointF downPoint = new PointF();

    /**
     * Centre between the two fingers at pointer-down; pivot for zooming.
     */
    PointF midPoint = new PointF();

    // 3 为平移缩放模式，其他值为涂鸦模式
    int mode = 3;

    int previousMode = mode;

    /**
     * The constructor loads urls[0], so this array must be filled before a view is created.
     */
    public static String[] urls;

    /**
     * Receive callbacks post to it rather than touching the view directly. Message 0 lays out or
     * repaints, 13 closes the activity with errorPage as a toast, and -100 repaints.
     */
    private Handler handler;

    private float textX;

    private float textY;

    /**
     * Owner supplying assets, brushPaint and finish().
     */
    PicEditActivity activity;

    /**
     * Progress or network-error text drawn under the loading frame.
     */
    private String statusText;

    private int statusWidth;

    /**
     * Nine square frames cut from a horizontal strip by loadOverlays.
     */
    private Bitmap[] loadingFrames;

    private long startTime = 0L;

    /**
     * Picture size on screen after the last layout or recentring.
     */
    private float viewWidth;

    private float viewHeight;

    /**
     * Unclamped centring offset, possibly negative, used as the reset translation so pictures
     * larger than the screen are centred as well.
     */
    private float originX;

    private float originY;

    int padding = 1 * DisplayConfig.scale;

    // 追踪点击
    private boolean tracking = true;

    // 始终是单点touch
    private boolean singleTouch = true;

    // 是否在缩放和平移
    private boolean zooming = false;

    /**
     * Translation applied by the last resetting layout.
     */
    private float translateX;

    private float translateY;

    /**
     * Collects the response body; replaced on every header callback.
     */
    ByteArrayOutputStream downloadBuffer;

    /**
     * Query part of the current request URL.
     */
    private String queryString;

    /**
     * Part of the last absolute URL before '?'; a relative '?' URL reuses it, so an absolute URL
     * must have been loaded first.
     */
    private String baseUrl;

    /**
     * Content-Length of the response and running count of received bytes, both used for the
     * progress text.
     */
    private int totalBytes;

    private int receivedBytes;

    /**
     * Font handles from GraphicsHelper that are only used to measure and place the status text.
     */
    private Object labelImage = GraphicsHelper.createFont(0, 0, 4);

    private Object statusImage = GraphicsHelper.createFont(0, 0, 16);

    // 判断触屏移动的阈值
    private float touchSlop = 5;

    // 错误信息
    private String errorPage = null;

    // 是否下载失败
    private boolean downloadFailed = false;

    // 时钟相关
    private boolean idle = true;

    /**
     * Counts excute() calls; loading frames are only checked on even ticks.
     */
    public long tick = 0;

    /**
     * Mode icons drawn at the bottom-right: overlay0 to overlay2 go with modes 0 to 2, overlay3
     * with mode 3.
     */
    private Bitmap overlay0;

    private Bitmap overlay1;

    private Bitmap overlay2;

    private Bitmap overlay3;

    protected Object textPaint = GraphicsHelper.createPaint();

    /**
     * Bottom-right position computed from overlay0's size and shared by all four icons.
     */
    private float overlayX;

    private float overlayY;

    /**
     * Position of the loading frame; updateStatusText moves it horizontally.
     */
    private float loadingX;

    private float loadingY;

    /**
     * Where saveDownload last wrote the raw downloaded bytes.
     */
    String downloadPath;

    /**
     * Turns the path into an asset name: backslashes become slashes, one leading and one trailing
     * slash are dropped, and a bare "/" returns null at once. Example: "\img\02.png\" becomes
     * "/img/02.png/" and then "img/02.png". When the asset cannot be opened the exception is
     * logged and null is returned, so callers must handle a null stream.
     */
    public InputStream openAsset(String path) {
        InputStream inputStream = null;
        String fileName = new String(path);
        if (fileName != null) {
            fileName = fileName.replace('\\', '/');
            if (fileName.equals("/"))
                return inputStream;
            if (fileName.charAt(0) == '/')
                fileName = fileName.substring(1, fileName.length());
            if (fileName.charAt(fileName.length() - 1) == '/')
                fileName = fileName
                        .substring(0, fileName.length() - 1);
        }
        try {
            inputStream = activity.getAssets().open(fileName,
                    AssetManager.ACCESS_STREAMING);
        } catch (FileNotFoundException ex) {
            MscLogger.logException("MSC_LOG", ex);
            inputStream = null;
        } catch (IOException e) {
            MscLogger.logException("MSC_LOG", e);
            inputStream = null;
        }
        return inputStream;
    }

    /**
     * Takes the screen size from the display metrics, creates the handler, starts loading urls[0],
     * decodes the four mode icons and cuts the loading frames. The placement at the end reads
     * overlay0 and loadingFrames[0], so both must have loaded by then.
     */
    public PicEditView(PicEditActivity context) {
        super(context);
        this.activity = context;
        // 获取当前程序的一些参数
        DisplayMetrics dm = getResources().getDisplayMetrics();
        width = dm.widthPixels;
        height = dm.heightPixels;

        InputStream in = null;
        try {
            String url = urls[0].toString();
            // The handler has to exist before a request goes out, because the download callbacks
            // post to it.
            initHandler();
            loadImage(url);
            in = openAsset((DisplayConfig.imageDir + "02.png"));
            overlay0 = BitmapFactory.decodeStream(in);
            in.close();
            in = openAsset((DisplayConfig.imageDir + "03.png"));
            overlay1 = BitmapFactory.decodeStream(in);
            in.close();
            in = openAsset((DisplayConfig.imageDir + "04.png"));
            overlay2 = BitmapFactory.decodeStream(in);
            in.close();
            in = openAsset((DisplayConfig.imageDir + "01.png"));
            overlay3 = BitmapFactory.decodeStream(in);
            loadOverlays();
            // Later vertical placement in updateStatusText uses this enlarged value.
            iconSize = 78;
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (in != null)
                    in.close();
            } catch (IOException e1) {
                e1.printStackTrace();
            }
        }
        overlayX = width - overlay0.getWidth();
        overlayY = height - overlay0.getHeight();
        // Frame centred horizontally; vertically it is centred in the band below a middle strip of
        // 3*iconSize. Example: height 800, iconSize 78, frame 40: (800-234)/2 = 283, so loadingY =
        // 800 - 283 + (283-40)/2 = 517 + 121 = 638.
        loadingX = (width - loadingFrames[0].getWidth()) / 2;
        loadingY = height - (height - iconSize * 3) / 2
                + ((height - iconSize * 3) / 2 - loadingFrames[0]
                        .getWidth()) / 2;
    }

    /**
     * Reads the picture size, or defaultSize for the shared default image, and computes the
     * centring offset. When needReset is set it rebuilds imageMatrix as a pure translation to that
     * offset at scale 1. Example: screen 480 wide and picture 800 wide gives originX = -160, so
     * the picture overflows 160 px on each side; offsetX is clamped to 0 while the matrix uses
     * -160.
     */
    public void layoutImage(boolean needReset, boolean needScale) {
        boolean isDefault = image == Dimens.getInstance().getDefaultImage();
        if (isDefault) {
            imageWidth = defaultSize;
            imageHeight = defaultSize;
        } else {
            imageWidth = GraphicsHelper.getImageWidth(image);
            imageHeight = GraphicsHelper.getImageHeight(image);
        }
        viewWidth = imageWidth;
        viewHeight = imageHeight;
        offsetX = (int) (width - viewWidth) / 2;
        offsetY = (int) (height - viewHeight) / 2;
        originX = offsetX;
        originY = offsetY;
        offsetX = offsetX < 0 ? 0 : offsetX;
        offsetY = offsetY < 0 ? 0 : offsetY;

        if (needReset) {
            // 复原
            imageMatrix.reset();
            imageMatrix.postTranslate(translateX = originX, 0);
            imageMatrix.postTranslate(0, translateY = originY);
        }
        setImageMatrix(imageMatrix);
    }

    /**
     * Releases both bitmaps through GraphicsHelper and clears the references, together with the
     * stroke path, the paint and the layer canvas.
     */
    public void recycle() {
        GraphicsHelper.recycle(image);
        image = null;
        GraphicsHelper.recycle(editedImage);
        editedImage = null;
        path = null;
        paint = null;
        canvas = null;
    }

    /**
     * Cuts the strip into square frames whose side equals the strip height; frame i starts at x =
     * i*side. Example: a strip 40 high gives frames at x 0, 40, ..., 320. A region that is not a
     * BitmapDrawable leaves its slot null.
     */
    private void loadOverlays() {
        CachedImage img = CachedImages.createAuto(DisplayConfig.imageDir
                + "prograss_snow1.png");
        int frameWidth = img.getHeight();
        loadingFrames = new Bitmap[9];
        for (int i = 0; i < 9; i++) {
            if ((GraphicsHelper.createRegion(
                    img.getSurface(),
                    i * frameWidth, 0, frameWidth, frameWidth,
                    0) instanceof BitmapDrawable)) {
                loadingFrames[i] = ((BitmapDrawable) GraphicsHelper.createRegion(
                        img.getSurface(),
                        i * frameWidth, 0, frameWidth, frameWidth,
                        0)).getBitmap();
            }
        }
    }

    /**
     * Runs on the handler thread once a downloaded picture is ready: resets the matrix to centre
     * the picture at scale 1, then repaints.
     */
    private void updateLayout() {
        viewHeight = image.getHeight();
        viewWidth = image.getWidth();
        layoutImage(true, false);
        invalidate();
    }

    /**
     * Builds the handler only once; later calls keep the existing one.
     */
    private void initHandler() {

        if (handler == null) {
            handler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    switch (msg.what) {
                        case 0: {
                            if (image != null)
                                updateLayout();
                            else
                                invalidate();
                        }
                            break;
                        // Error path: releases the view and closes the screen, then shows the
                        // errorPage text set by processReceiveOver.
                        case 13:
                            activity.releaseView();
                            // 退回
                            activity.finish();
                            PlatformUtil2.showToast(errorPage,
                                    PlatformUtil2.context);
                            break;
                        // Repaint request from excute() when the loading frame changes.
                        case -100: {
                            invalidate();
                        }
                        default:
                            break;
                    }
                }

            };
        }
    }

    private void loadImage(String url) {
        if (url.startsWith("http://")) {

            // Registers this Task so excute() drives the loading animation; excute unregisters it
            // once loading has finished.
            GestureDispatcher.getInstance().register(this);
            HttpRequest2 request = RequestFactory
                    .createHttpRequest(AppSettings.extraInfo);
            request.setListener(this);
            request.setResponseHandler(this);
            request.setAllowCookies(false);
            String[] splitStr = StringUtils.split(url, "?");
            if (splitStr.length == 1) {
                baseUrl = splitStr[0];
                request.setHost(splitStr[0]);
            } else {
                baseUrl = splitStr[0];
                queryString = splitStr[1];
                request.setHost(splitStr[0]);
                request.setUrl(new StringBuffer().append(
                        queryString).toString());
            }
            UiManager.getInstance().processLink((Object) request);
        } else if (url.startsWith("?")) {
            // 如果是?p=111&等参数形式
            GestureDispatcher.getInstance().register(this);
            HttpRequest2 request = RequestFactory
                    .createHttpRequest(AppSettings.extraInfo);
            request.setListener(this);
            request.setResponseHandler(this);
            queryString = url.substring(1);
            request.setHost(baseUrl);
            request.setUrl(queryString);
            request.setAllowCookies(false);
            UiManager.getInstance().processLink((Object) request);
        } else if (url.startsWith("file:///")) {
            InputStream in = null;
            try {
                in = FileUtil.openInputStream(FileUtil.open(url));
                BitmapFactory.Options opts = new BitmapFactory.Options();
                // RGB_565 has no alpha and uses half the memory of the ARGB_8888 used for
                // downloads.
                opts.inPreferredConfig = android.graphics.Bitmap.Config.RGB_565;
                image = BitmapFactory.decodeStream((InputStream) in, null,
                        opts);
                CompatUtil.setBitmapDensity(image, 120);
                // No layout runs on this path, so imageMatrix stays as constructed until a gesture
                // changes it.
                prepareEditLayer(image);
            } catch (Exception ex) {
                ex.printStackTrace();
            } finally {
                try {
                    if (in != null)
                        in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        } else {
            InputStream in = null;
            try {
                in = FileUtil.openInputStream(FileUtil
                        .open("file://" + PlatformInfo.rootDisk
                                + DisplayConfig.engineName + "/apps/"
                                + AppManager.currentApp.appId + "/" + url));
                BitmapFactory.Options opts = new BitmapFactory.Options();
                opts.inPreferredConfig = android.graphics.Bitmap.Config.RGB_565;
                image = BitmapFactory.decodeStream((InputStream) in, null,
                        opts);
                CompatUtil.setBitmapDensity(image, 120);
                prepareEditLayer(image);
            } catch (Exception ex) {
                ex.printStackTrace();
            } finally {
                try {
                    if (in != null)
                        in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 在原始画布上创建特殊的用来修饰的画布
     */
    private void prepareEditLayer(Bitmap bmp) {
        if (bmp != null) {
            // ARGB_4444 keeps an alpha channel, so unpainted pixels stay transparent over the
            // picture, at half the memory of ARGB_8888. Every call replaces the layer and drops
            // earlier strokes.
            editedImage = Bitmap.createBitmap(bmp.getWidth(),
                    bmp.getHeight(), Bitmap.Config.ARGB_4444);
            canvas = new Canvas(editedImage);
            path = new Path();
            // This paint is also the one onDraw uses for bitmaps, replacing any text paint built
            // during loading.
            paint = new Paint(Paint.DITHER_FLAG);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int ow, int oh) {
        super.onSizeChanged(w, h, ow, oh);
    }

    /**
     * Draws the picture, then the edit layer through the same matrix, then the current mode's
     * icon. With no picture it draws the loading frame and, while loading, the progress text. Any
     * exception is caught and printed, so one bad frame does not break drawing.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        try {
            if (image != null) {
                canvas.drawBitmap(image, imageMatrix, paint);
                if (editedImage != null) {
                    canvas.drawBitmap(editedImage, imageMatrix, paint);
                }
                if (path != null) {
                    // Paints the in-progress stroke into the edit layer, not the screen; the layer
                    // was already drawn above, so the stroke becomes visible on the next draw.
                    this.canvas.drawPath(path, activity.brushPaint);
                }
                // One icon per mode value; values outside 0 to 3 draw none.
                switch (mode) {
                    case 0: {
                        if (overlay0 != null) {
                            canvas.drawBitmap(overlay0, overlayX, overlayY,
                                    paint);
                        }
                    }
                        break;
                    case 1: {
                        if (overlay1 != null) {
                            canvas.drawBitmap(overlay1, overlayX, overlayY,
                                    paint);
                        }
                    }
                        break;
                    case 2: {
                        if (overlay2 != null) {
                            canvas.drawBitmap(overlay2, overlayX, overlayY,
                                    paint);
                        }
                    }
                        break;
                    case 3: {
                        if (overlay3 != null) {
                            canvas.drawBitmap(overlay3, overlayX, overlayY,
                                    paint);
                        }
                    }
                        break;
                    default:
                        break;
                }
            } else {
                if (loadingFrames != null) {
                    canvas.drawBitmap(loadingFrames[frame], loadingX, loadingY,
                            paint);
                }
                if (statusText != null && loading) {
                    // Lazily built because no edit layer, and so no paint, exists while a download
                    // is running.
                    if (paint == null) {
                        paint = new Paint();
                        paint.setColor(Color.WHITE);
                        // 设置标准字体
                        float fontSize = FontSizes.getNormalFontSize();
                        paint.setTextSize(fontSize);
                    }
                    canvas.drawText(statusText, textX, textY, paint);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Turns a screen point into picture coordinates by dividing by the matrix scale (values 0 and
     * 4) and subtracting the translation divided by the scale (values 2 and 5), which inverts a
     * scale-then-translate matrix without skew. Example: scale 2 and translate 100 map screen x
     * 300 to 150 - 50 = 100. lastX/lastY keep the value before the translation is subtracted, so
     * extendPath can compare it with new points.
     */
    private void startPath(float x, float y) {
        path.reset();
        float vals[] = new float[9];
        imageMatrix.getValues(vals);
        x = x / vals[0];
        y = y / vals[4];
        float transX = vals[2] / vals[0];
        float transY = vals[5] / vals[4];
        path.moveTo(x - transX, y - transY);
        lastX = x;
        lastY = y;
    }

    /**
     * Skips a move of under 4 units on both axes to avoid tiny segments; otherwise adds a
     * quadratic curve with the previous point as control and the midpoint as end, which smooths
     * the stroke. Example at scale 1 with no translation: from (10,10), a move to (12,13) is
     * skipped, while a move to (20,10) adds a curve ending at (15,10) and makes (20,10) the new
     * last point.
     */
    private void extendPath(float x, float y) {
        float vals[] = new float[9];
        imageMatrix.getValues(vals);
        x = x / vals[0];
        y = y / vals[4];
        float dx = Math.abs(x - lastX);
        float dy = Math.abs(y - lastY);
        if (dx >= 4 || dy >= 4) {
            float transX = vals[2] / vals[0];
            float transY = vals[5] / vals[4];
            path
                    .quadTo(lastX - transX, lastY - transY,
                            (lastX + x) / 2 - transX,
                            (lastY + y) / 2 - transY);
            lastX = x;
            lastY = y;
        }
    }

    /**
     * Finishes at the last accepted point, commits the path to the edit layer and clears it, so
     * onDraw stops redrawing it.
     */
    private void endPath() {
        float vals[] = new float[9];
        imageMatrix.getValues(vals);
        float transX = vals[2] / vals[0];
        float transY = vals[5] / vals[4];
        path.lineTo(lastX - transX, lastY - transY);
        canvas.drawPath(path, activity.brushPaint);
        path.reset();
    }

    /**
     * Draws a vertical line through the picture's centre from top to bottom, in picture
     * coordinates, straight into the edit layer with brushPaint. The curve's control point equals
     * its start, so it is straight. The local width and height hide the screen-size fields.
     * Example: a 200x100 picture gets a line at x 100 from y 0 to 100.
     */
    public void drawDot() {
        if (image != null) {
            float width = image.getWidth();
            float height = image.getHeight();
            path.moveTo(width / 2, 0);
            path.quadTo(width / 2, 0, width / 2, height);
            canvas.drawPath(path, activity.brushPaint);
            path.reset();
        }
    }

    /**
     * In draw modes (mode != 3) down, move and up feed startPath, extendPath and endPath. In mode
     * 3 one finger pans and two fingers zoom, each move restarting from savedMatrix. After each
     * mode-3 event the matrix is applied, and a pinch without a zoom centre is recentred. Always
     * returns true, so the view keeps receiving the gesture.
     */
    @Override
    public boolean onTouchEvent(MotionEvent touchEvent) {
        float tx = CompatUtil.getXCompat(touchEvent, 0);
        float ty = CompatUtil.getYCompat(touchEvent, 0);
        int pointerCount = CompatUtil.getPointerCountCompat(touchEvent);
        switch (touchEvent.getAction() & MotionEvent.ACTION_MASK) {
            // 有手指按下，触摸模式
            case MotionEvent.ACTION_DOWN: {
                singleTouch = true;
                if (mode != 3) {
                    startPath(tx, ty);
                    invalidate();
                } else {
                    savedMatrix.set(imageMatrix);
                    downPoint.set(touchEvent.getX(), touchEvent.getY());
                    tracking = true;
                }
            }
                break;
            // 第二个手指按下，缩放模式
            case MotionEvent.ACTION_POINTER_DOWN: {
                singleTouch = false;
                // A pinch only starts when the fingers are more than 10 px apart; startDistance is
                // later the divisor for the scale ratio.
                startDistance = pointerDistance(touchEvent);
                if (startDistance > 10f) {
                    savedMatrix.set(imageMatrix);
                    midpoint(midPoint, touchEvent);
                    Matrix matrix = getImageMatrix();
                    RectF rect = new RectF(0, 0, imageWidth, imageHeight);
                    matrix.mapRect(rect);
                    // zooming, which makes the pinch pivot at midPoint, is only set when both
                    // fingers and their midpoint lie inside the picture's on-screen bounds;
                    // otherwise scaling is about the origin and the picture is recentred
                    // afterwards.
                    if (CompatUtil.getXCompat(touchEvent, 0) > rect.left
                            && CompatUtil.getXCompat(touchEvent, 1) > rect.left
                            && CompatUtil.getXCompat(touchEvent, 0) < rect.right
                            && CompatUtil.getXCompat(touchEvent, 1) < rect.right
                            && CompatUtil.getYCompat(touchEvent, 0) > rect.top
                            && CompatUtil.getYCompat(touchEvent, 1) > rect.top
                            && CompatUtil.getYCompat(touchEvent, 0) < rect.bottom
                            && CompatUtil.getYCompat(touchEvent, 1) < rect.bottom) {
                        if (midPoint.x > rect.left && midPoint.x < rect.right
                                && midPoint.y > rect.top
                                && midPoint.y < rect.bottom)
                            zooming = true;
                    }
                    scaling = true;
                }
            }
                break;
            // 当屏幕上有一个点被按住时滑动手指，会触发这个事件
            case MotionEvent.ACTION_MOVE: {
                if (mode != 3) {
                    extendPath(tx, ty);
                    invalidate();
                } else {
                    boolean move = false;
                    if (singleTouch) {
                        RectF rect = new RectF(0, 0, imageWidth, imageHeight);
                        imageMatrix.mapRect(rect);
                        if (tx > touchSlop || ty > touchSlop || tx < -touchSlop
                                || ty < -touchSlop) {
                            // Panning is only allowed when the picture is larger than the screen
                            // on at least one axis.
                            if ((rect.right - rect.left) > width
                                    || (rect.bottom - rect.top) > height)
                                move = true;
                        }
                    }
                    // 单击（平移）模式下的缩略图指在屏幕内平移
                    if (move) {
                        imageMatrix.set(savedMatrix);
                        pivotX = touchEvent.getX();
                        pivotY = touchEvent.getY();
                        float dx = touchEvent.getX() - downPoint.x;
                        float dy = touchEvent.getY() - downPoint.y;
                        RectF r = new RectF(0, 0, imageWidth, imageHeight);
                        imageMatrix.mapRect(r);
                        // An axis on which the picture fits inside the screen gets no movement, so
                        // a wide but short picture only slides sideways.
                        if (r.right - r.left < width)
                            dx = 0;
                        if (r.bottom - r.top < height)
                            dy = 0;
                        imageMatrix.postTranslate(dx, dy);
                    }
                    // 双指模式下缩放图像
                    else if (scaling) {
                        float distance = pointerDistance(touchEvent);
                        if ((distance > 10f) && (pointerCount == 2)) {

                            imageMatrix.set(savedMatrix);

                            // The ratio is clamped so the total scale stays between 0.5 and 2.
                            // Example: at scale 1.5 with the fingers twice as far apart, 1.5*2 = 3
                            // exceeds 2, so scale becomes 2/1.5, about 1.33.
                            float scale = distance / startDistance;
                            float vals[] = new float[9];
                            imageMatrix.getValues(vals);
                            if (vals[0] * scale > 2)
                                scale = 2 / vals[0];
                            else if (vals[0] * scale < 0.5)
                                scale = 0.5f / vals[0];

                            if (zooming)
                                imageMatrix.postScale(scale, scale,
                                        midPoint.x, midPoint.y);
                            else
                                imageMatrix.postScale(scale, scale);
                        }
                    }
                }
            }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_POINTER_UP:
                if (mode != 3) {
                    // In draw modes only the last finger lifting ends the stroke; a second finger
                    // lifting leaves it open.
                    if ((touchEvent.getAction() & MotionEvent.ACTION_MASK) != MotionEvent.ACTION_POINTER_UP) {
                        endPath();
                        invalidate();
                    }
                    break;
                }
                // A second finger lifting ends the pinch; a pinch without a zoom centre is
                // recentred on both axes.
                if ((touchEvent.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_POINTER_UP) {
                    if (!zooming) {
                        centerImage(true, true);
                    }
                    zooming = false;
                    scaling = false;
                    return true;
                } else {
                    // The primary finger lifting after a pinch only clears tracking; otherwise, if
                    // an edge of the picture sits inside the screen, it is pushed back toward that
                    // edge.
                    if (scaling && tracking)
                        tracking = false;
                    else if (mode == 3) {
                        Matrix m = getImageMatrix();
                        RectF rect = new RectF(0, 0, imageWidth, imageHeight);
                        m.mapRect(rect);
                        if (rect.left > 0 || rect.right < width
                                || rect.top > 0
                                || rect.bottom < height) {
                            clampTranslate(0, 0, rect.left, rect.right,
                                    rect.top, rect.bottom, rect);
                        }
                        pivotX = 0;
                        pivotY = 0;
                    }
                    zooming = false;
                }
                break;
            default:
                break;
        }
        if (mode == 3) {
            setImageMatrix(imageMatrix);
            if (scaling && !zooming) {
                centerImage(true, true);
            }
        }
        return true;
    }

    /**
     * Maps the picture bounds through the current view matrix and translates so the picture is
     * centred on the chosen axes. The local imageWidth and imageHeight hide the fields and hold
     * the scaled size. Example: screen height 800 and scaled height 400 with top at 100 gives
     * deltaY = (800-400)/2 - 100 = 100.
     */
    protected void centerImage(boolean horizontal, boolean vertical) {
        Matrix m = getImageMatrix();
        RectF rect = new RectF(0, 0, imageWidth, imageHeight);
        m.mapRect(rect);
        float imageHeight = rect.height();
        float imageWidth = rect.width();
        viewWidth = imageWidth;
        viewHeight = imageHeight;
        float deltaX = 0, deltaY = 0;
        if (vertical) {
            deltaY = (height - imageHeight) / 2 - rect.top;
        }
        if (horizontal) {
            deltaX = (width - imageWidth) / 2 - rect.left;
        }
        imageMatrix.postTranslate(deltaX, deltaY);
        setImageMatrix(imageMatrix);
    }

    /**
     * Euclidean distance between pointers 0 and 1; the event must carry at least two pointers.
     */
    private float pointerDistance(MotionEvent event) {
        float x = CompatUtil.getXCompat(event, 0) - CompatUtil.getXCompat(event, 1);
        float y = CompatUtil.getYCompat(event, 0) - CompatUtil.getYCompat(event, 1);
        return FloatMath.sqrt(x * x + y * y);
    }

    /**
     * Average of pointers 0 and 1, written into the given point instead of allocating a new one.
     */
    private void midpoint(PointF point, MotionEvent event) {
        float x = CompatUtil.getXCompat(event, 0) + CompatUtil.getXCompat(event, 1);
        float y = CompatUtil.getYCompat(event, 0) + CompatUtil.getYCompat(event, 1);
        point.set(x / 2, y / 2);
    }

    /**
     * Closes a gap between a picture edge and the matching screen edge: a left gap shifts by
     * -rect.left, otherwise a right gap shifts by width - rect.right, and the same holds
     * vertically. An axis on which the picture is smaller than the screen gets no shift. Example:
     * width 480 and the picture spanning 50 to 850 gives dx = -50.
     */
    @SuppressWarnings("unused")
    private void clampTranslate(float dx, float dy, float left, float right,
            float top, float bottom, RectF rect) {
        if (left > 0) {
            dx = -rect.left;
        } else if (right < width) {
            dx = width - rect.right;
        }

        if (top > 0) {
            dy = -rect.top;
        } else if (bottom < height) {
            dy = height - rect.bottom;
        }
        if (right - left < width)
            dx = 0;

        if (bottom - top < height)
            dy = 0;
        imageMatrix.postTranslate(dx, dy);
    }

    /**
     * Builds Strings.downloading plus "(received/total)", in kilobytes by integer division when
     * the total exceeds 1024 bytes and in raw bytes otherwise. Example: 5000 of 20480 bytes shows
     * "(4/20K)". The text is then centred in the band below the middle strip, its baseline one
     * font height below the centred top.
     */
    private void updateStatusText() {
        if (loading) {
            StringBuffer buffer = new StringBuffer(" " + Strings.downloading);
            if (totalBytes > 1024) {
                buffer.append(" (").append(receivedBytes / 1024).append("/")
                        .append(totalBytes / 1024).append("K").append(")"); // 显示下载进度：已下载大小/总大小
            } else {
                buffer.append(" (").append(receivedBytes).append("/").append(
                        totalBytes).append(")");
            }
            statusText = buffer.toString();
            statusWidth = GraphicsHelper.stringWidth(
                    statusImage, statusText, textPaint);
        }
        if (loading) {
            textX = (width - defaultSize - GraphicsHelper.stringWidth(
                    labelImage, statusText, textPaint)) / 2;
            textY = height - (height - iconSize * 3) / 2
                    + ((height - iconSize * 3) / 2 - GraphicsHelper
                            .getFontHeight(labelImage)) / 2
                    + GraphicsHelper.getFontHeight(labelImage);
            // Places the loading frame at the left of a block of defaultSize plus the text width,
            // with the block centred on the screen.
            loadingX = (width - defaultSize - statusWidth) / 2;
        }
    }

    // 实现ReceiveHandler接口
    @Override
    public void processReceiveCmd(String headName[], String headValue[],
            int statusCode, int dataLength, HttpRequest2 request) {
        // Header callback: starts a fresh body buffer, switches to loading, and takes the total
        // size from the header whose name equals "content-length" exactly. A value of two
        // characters or fewer is not used and leaves totalBytes as it was.
        downloadBuffer = null;
        downloadBuffer = new ByteArrayOutputStream();

        loading = true;

        String contentLengthString = null;
        for (int i = 0; i < headName.length; i++) {
            if ("Content-Length".toLowerCase().equals(headName[i])) {
                contentLengthString = headValue[i];
                break;
            }
        }
        // 更新文件大小
        if (contentLengthString != null && contentLengthString.length() > 2
                && contentLengthString != null) {
            totalBytes = Integer.parseInt(contentLengthString);
            receivedBytes = 0;
        }
    }

    @Override
    public void processReceiveData(byte[] b, int length) {
        // Called once per body chunk: counts the bytes, refreshes the progress text and asks for
        // repaints before appending to the buffer, which processReceiveCmd must already have
        // created.
        Message msg = Message.obtain();
        msg.what = 10;
        handler.sendMessage(msg);
        receivedBytes += length;
        updateStatusText();
        msg = Message.obtain();
        msg.what = 3;
        handler.sendMessage(msg);
        TouchGuard.repaint();
        downloadBuffer.write(b, 0, length);
    }

    @Override
    public void processReceiveOver(Object obj) {
        // Completion callback; does nothing once downloadFailed is set. With a null obj the
        // buffered bytes are saved to disk, decoded as ARGB_8888 and posted for layout, and a
        // decoding error sets obj to null. An out-of-memory error also sets showError, which is
        // only acted on in the non-image branch below, where it posts message 13 to close the
        // screen.
        try {
            boolean showError = false;
            StringUtils.collectGarbage();
            if (!downloadFailed) {
                loading = false;
                receiving = false;
                receivedBytes = 0;
                totalBytes = 0;
                if (obj == null) {
                    if (downloadBuffer != null) {
                        try {
                            byte[] buffer = downloadBuffer.toByteArray();
                            System.out.println(new String(downloadBuffer
                                    .toByteArray(), "utf-8"));
                            saveDownload(buffer);
                            BitmapFactory.Options opts = new BitmapFactory.Options();
                            opts.inPreferredConfig = android.graphics.Bitmap.Config.ARGB_8888;
                            image = BitmapFactory.decodeByteArray(buffer, 0,
                                    buffer.length, opts);
                            CompatUtil.setBitmapDensity(image, 120);
                            prepareEditLayer(image);
                            Message msg = Message.obtain();
                            msg.what = 0;
                            handler.sendMessage(msg);
                        } catch (OutOfMemoryError e) {
                            obj = null;
                            showError = true;
                            // 下载图片溢出
                            System.gc();
                        } catch (Throwable e) {
                            obj = null;
                        }
                    }
                }

                // A response object that is itself an image replaces image directly and hides the
                // progress panel.
                if (GraphicsHelper.isImage(obj)) {
                    try {
                        if (downloadBuffer != null)
                            downloadBuffer.close();
                    } catch (IOException ex) {
                        ex.printStackTrace();
                    }
                    image = null;
                    image = ((BitmapDrawable) obj).getBitmap();
                    CompatUtil.setBitmapDensity(image, 120);
                    prepareEditLayer(image);
                    handler.sendEmptyMessage(0);
                    UiManager.getInstance().primaryPanel.hide(); // 取消下载的进度条显示
                    TouchGuard.repaint();
                    idle = false;
                    downloadFailed = false;
                } else {
                    try {
                        if (downloadBuffer != null)
                            downloadBuffer.close();
                    } catch (IOException ex) {
                        ex.printStackTrace();
                    }
                    // 取消下载的进度条显示
                    UiManager.getInstance().primaryPanel.hide();
                    UiManager.getInstance().secondaryPanel.hide();
                    idle = false;
                    downloadFailed = true;
                    offsetY = 0;
                    if (showError) {
                        // 显示错误页面
                        errorPage = Strings.imageLoadError;
                        Message msg = Message.obtain();
                        msg.what = 13;
                        handler.sendMessage(msg);
                        return;
                    }
                }
            }
        } catch (Throwable ex) {
            ex.printStackTrace();
            MscLogger.log("picviewactivity", ex.toString());
        }
    }

    @Override
    public void netState(byte state, HttpRequest2 request) {
        // For state codes 2, 1, 10 and 11 the download is marked failed: the status text becomes
        // the network error, image is dropped so onDraw falls back to the loading view, and
        // message 0 asks for a repaint.
        if (state == 2
                || state == 1
                || state == 10
                || state == 11) {
            idle = false;
            downloadFailed = true;
            offsetY = 0;
            statusText = Strings.networkError;
            statusWidth = GraphicsHelper.stringWidth(
                    statusImage, statusText, textPaint);
            image = null;
            Message msg = Message.obtain();
            msg.what = 0;
            handler.sendMessage(msg);
            msg = Message.obtain();
            msg.what = 8;
            handler.sendMessage(msg);
            msg = Message.obtain();
            msg.what = 3;
            handler.sendMessage(msg);
            TouchGuard.repaint();
        }
    }

    /**
     * True once a download has completed or failed, that is once idle has been cleared.
     */
    public boolean isLoadFinished() {
        return !idle;
    }

    @Override
    public String getName() {
        return "imageedit";
    }

    public int getImageWidth() {
        // Zero before a picture is loaded.
        return image != null ? image.getWidth() : 0;
    }

    // 表示内容是二进制
    @Override
    public String getTypeName() {
        return "binary";
    }

    @Override
    public void restoreText() {

    }

    @Override
    public Object getValue() {
        // Writes the edit layer, which holds only the strokes and not the picture, to
        // imageedit.png under resourceRoot, deleting any old file first. Returns a Vector with one
        // String[] of file name, full path and "true", or an empty Vector when no layer exists or
        // an exception occurs before the add. A create result of -2 skips the write, but the entry
        // is still added.
        Vector v = new Vector();
        OutputStream out = null;
        String dirPath;
        if (editedImage != null) {
            try {
                dirPath = new StringBuffer(DisplayConfig.resourceRoot)
                        .append("imageedit.png").toString();
                Object imageFile = FileUtil.open(dirPath);
                if (FileUtil.exists(imageFile))
                    FileUtil.delete(imageFile);
                if (FileUtil.create(imageFile) != -2) {
                    out = FileUtil.openOutputStream(imageFile, false, 0);
                    // PNG keeps the layer's transparency; the quality value has no effect for this
                    // lossless format.
                    editedImage.compress(Bitmap.CompressFormat.PNG, 100, out);
                    out.flush();
                    out.close();
                }
                FileUtil.close(imageFile);
                v.addElement(new String[] { "imageedit.png", dirPath, String.valueOf(true)});
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return v;
    }

    // 保存图片
    private void saveDownload(byte[] data) {
        // Writes the raw downloaded bytes to down.png under resourceRoot and records that path in
        // downloadPath; a create result of -2 skips the write. Unlike getValue, it does not delete
        // an existing file first.
        OutputStream out = null;
        try {
            if (data != null) {
                String dirPath = this.downloadPath = new StringBuffer(
                        DisplayConfig.resourceRoot).append("down.png")
                        .toString();
                Object imageFile = FileUtil.open(dirPath);

                if (FileUtil.create(imageFile) != -2) {
                    out = FileUtil.openOutputStream(imageFile, false, 0);
                    out.write(data);
                    out.close();
                }
                FileUtil.close(imageFile);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void excute() {
        // One Task step. On every second call, while loading is unfinished, it picks the frame
        // from the elapsed time in 100 ms steps cycling through 7 frames and posts -100 to repaint
        // when the frame changes; once loading is finished it unregisters from the dispatcher.
        // Every call sleeps 100 ms, which would block the main thread if run there.
        try {
            tick++;
            if (tick % 2 == 0) {
                if (!isLoadFinished()) {
                    // 时钟
                    int newFrame = (int) (System.currentTimeMillis() - startTime) / 100 % 7;
                    if (newFrame != frame) {
                        frame = newFrame;
                        // The int cast of the elapsed milliseconds can wrap to a negative value,
                        // so the remainder is made non-negative before it is used as an array
                        // index.
                        frame = frame < 0 ? 0 - frame : frame;
                        // 通知刷新
                        Message msg = Message.obtain();
                        msg.what = -100;
                        handler.sendMessage(msg);
                    }
                } else {
                    GestureDispatcher.getInstance().unregister(this);
                }
            }
            Thread.sleep(100);
        } catch (InterruptedException ex) {
            MscLogger.logException(ex);
        }
    }

    @Override
    public void setData(Object data) {

    }
}
