/*
 * Wraps a platform bitmap that is loaded from a bundled resource, the image cache, another source
 * handler or an HTTP download, and keeps its pixel size. loadUrl is the central path: it
 * normalises the path, tries the in-memory drawable cache, then a cache file or a network request
 * for HTTP URLs, or the file cache or a source handler for local paths, and notifies the listener
 * when the load finishes at once. A network request comes back through processReceiveCmd,
 * processReceiveData and processReceiveOver in that order, which buffer the bytes, decode them,
 * notify the listener and save a cache file. release, onAttach and dispose drop and restore the
 * bitmap, and pinned images keep theirs.
 */
package com.calvolia.lcdui;

import com.calvolia.adapter.MscLogger;
import com.calvolia.adapter.PlatformUtil2;
import com.calvolia.adapter.ui.GraphicsHelper;
import com.calvolia.config.AppLauncher;
import com.calvolia.config2.DisplayConfig;
import com.calvolia.net2.Callback;
import com.calvolia.net2.Disposable;
import com.calvolia.net2.ReceiveHandler;
import com.calvolia.net2.SurfaceListener;
import com.calvolia.request.HttpRequest2;
import com.calvolia.util.GestureDispatcher;
import com.calvolia.util.ImageCache;
import com.calvolia.util.StringUtils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

/**
 * <li>BITMAP类的实现类</li>
 */
public final class CachedImage extends SurfaceBase implements Callback, Disposable,
        ReceiveHandler {

    int width;// 图片宽度

    private int height;// 图片高度

    public String url = null;// 图片原地址

    public Object surface = null;// Bitmap

    /**
     * Pinned images keep their surface through dispose and release, and onAttach does not reload
     * them; updatePinned sets this for res:, /res and image-directory paths.
     */
    boolean pinned = false;// 是否锁定

    public String cacheId = null;

    /** The app this image was created for: its cache entries are counted under that app. */
    private String appName = AppLauncher.currentAppName;

    private boolean fromCache = false;// 该图片是否从缓存中加载（若不是，将不会缓存）

    // 图片缓存的位置
    private String cachePath = null;

    /**
     * Passed unchanged to listener.surfaceReceived; the value 4 also makes processReceiveOver
     * write downloaded bytes under resourceRoot when saveBody declines them.
     */
    private int loadMode = 1;

    public SurfaceListener listener;

    /**
     * Created by processReceiveCmd, filled by processReceiveData and read in processReceiveOver,
     * which sets it to null after a successful decode.
     */
    ByteArrayOutputStream receiveBuffer = null;

    HttpRequest2 receiveInfo = null;

    public void setHeight(int v) {
        height = v;
    }

    protected CachedImage() {
    }

    /**
     * 该图片是否从缓存中加载（若不是，将不会缓存）
     *
     * @return
     */
    public boolean isFromCache() {
        return fromCache;
    }

    /**
     * 设置从缓存中读取
     *
     * @param b
     *            是否缓存中读取
     * @param path
     *            缓存路径
     */
    public void setCache(boolean b, String path) {
        this.fromCache = b;
        if (fromCache == true) {
            cachePath = path;
        }

    }

    public String getCachePath() {
        return this.cachePath;
    }

    /**
     * <li>功能描述: 图片更新</li><br/>
     */
    public void reload(boolean force) {
        // The size is read again here because loadUrl only refreshes width and height when a
        // listener is set and the load finished at once.
        loadUrl(url, force);
        if (url != null) {
            width = GraphicsHelper.getWidth(surface);
            setHeight(GraphicsHelper.getHeight(surface));
        }
    }

    /**
     * @param loadMode
     *            图片加载的方式标识
     */
    public void setLoadMode(int loadMode) {
        this.loadMode = loadMode;
    }

    /**
     * 加载数据流
     *
     * @param is
     */
    public void loadFromStream(InputStream is) {
        // decodeStream also puts the decoded bitmap into ImageCache under url and this image's app
        // name.
        decodeStream(is, url);
        if (surface != null) {
            width = GraphicsHelper.getWidth(surface);
            setHeight(GraphicsHelper.getHeight(surface));
        }
    }

    public void loadFromUrl() {
        loadFromPath(url);
        if (surface != null) {
            width = GraphicsHelper.getWidth(surface);
            setHeight(GraphicsHelper.getHeight(surface));
        }
    }

    /**
     * 设置图片URL链接
     *
     * @param url
     */
    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * 获取相对路径
     *
     * @return
     */
    public String getRelativePath() {
        // Strips configDir and the first path segment after it, so configDir + "appA/img/a.png"
        // gives "img/a.png"; a remainder with no slash is returned whole, and URLs outside
        // configDir are returned unchanged.
        String result = url;
        if (url != null) {
            if (url.startsWith(DisplayConfig.configDir)) {
                String apath = url.substring(DisplayConfig.configDir
                        .length());
                int index = apath.indexOf("/");
                result = apath.substring(index + 1);
            }
        }
        return result;
    }

    /**
     * 获取图片URL
     *
     * @return
     */
    public String getAppName() {
        return appName;
    }

    public String getUrl() {
        return url;
    }

    /**
     * 是否锁定：如果锁定，则不随窗口释放还原
     *
     * @param pinned
     */
    public void setPinned(boolean pinned) {
        this.pinned = pinned;
    }

    /**
     * 刷新pinned
     *
     * @param url
     */
    public void updatePinned(String url) {
        // An empty url leaves the previous pinned state in place.
        if (!StringUtils.isEmpty(url)) {
            setPinned(url.startsWith("res:")
                    || url.startsWith(DisplayConfig.imageDir)
                    || url.startsWith("/res"));
        }
    }

    /**
     *
     * <li>功能描述: 返回图片宽度</li><br/>
     * @return
     */
    public int getWidth() {
        if (surface instanceof GifDecoder) {
            GraphicsHelper.getWidth(surface);
        }
        return width;
    }

    /**
     * <li>功能描述: 返回图片高度</li><br/>
     * @return
     */
    public int getHeight() {
        if (surface instanceof GifDecoder) {
            GraphicsHelper.getWidth(surface);
        }
        return height;
    }

    /**
     * 设置Bitmap
     *
     * @param surface
     */
    public void setSurface(Object surface) {
        // A null argument is ignored, so the old surface and size stay.
        if (surface != null) {
            this.surface = surface;
            width = GraphicsHelper.getWidth(this.surface);
            setHeight(GraphicsHelper.getHeight(this.surface));
        }
    }

    /**
     * 获取Bitmap
     */
    public Object getSurface() {
        return surface;
    }

    private void loadFromPath(String path) {
        if (path == null)
            return;
        // Only paths outside the bundled resource locations are loaded with forceCache set.
        loadUrl(path, !path.startsWith("res:") && !path.startsWith("/res")
                && !path.startsWith(DisplayConfig.imageDir));
    }

    /**
     * An image marked as coming from the cache always resolves to its cache file path; otherwise
     * the given url is used, falling back to the stored url when it is empty, which is how release
     * gets the stored path by passing null.
     */
    private String resolveUrl(String aurl) {
        String result;
        if (isFromCache()) {
            result = cachePath;
        } else {
            if (StringUtils.isEmpty(aurl)) {
                result = url;
            } else {
                result = aurl;
            }
        }
        return result;
    }

    private void loadUrl(String aurl, boolean forceCache) {
        // The field keeps the raw string, and it is set before the null check, so a null path
        // clears url; the steps below work on a normalised copy.
        url = aurl;
        if (aurl == null) {
            return;
        }

        // Backslashes become forward slashes, so "img\a.png" is looked up as "img/a.png".
        if (aurl.indexOf("\\") > -1) {
            aurl = aurl.replace('\\', '/');
        }

        // The part after "res:" is moved under imageDir, so "res:icon.png" becomes imageDir +
        // "icon.png", unless it already starts with imageDir.
        if (aurl.startsWith("res:")) {
            String apath = StringUtils.split(aurl, ":")[1];
            if (apath != null && !apath.startsWith(DisplayConfig.imageDir)) {
                aurl = DisplayConfig.imageDir + apath;
            }
        }

        boolean succ = true;
        updatePinned(url);
        // The in-memory drawable cache is tried first; everything below runs only when it misses.
        surface = ImageCache.getDrawable(aurl);
        if (surface == null) {
            if (StringUtils.isHttpUrl(aurl)) {
                if (isFromCache()) {
                    surface = ImageCache.get(this, cachePath, true);
                } else {
                    // With no known cache file, the command handler is asked for a cache path for
                    // this url.
                    cachePath = (String) UiManager.getInstance().commandHandler
                            .processSrc((byte) 83, url, "private", null, null);
                    if (!StringUtils.isEmpty(cachePath)) {
                        surface = ImageCache.get(this, cachePath, true);
                    }
                }
                // With no bitmap and no cache path, a download is started with this object as its
                // receive handler, and succ is cleared so the listener hears from
                // processReceiveOver instead of here; a non-empty cache path marks the image as
                // cached even if ImageCache.get returned null.
                if (surface == null && StringUtils.isEmpty(cachePath)) {
                    ComponentBuilder
                            .appendLog(url);
                    UiManager.getInstance().processSource((byte) 32, aurl, null,
                            listener, this);
                    succ = false;
                } else {
                    MscLogger.log("cache", "usecache url:" + url);
                    setCache(true, cachePath);
                }
            } else {
                // Paths under the image, resource, apps or cache roots are read through
                // ImageCache, using the cache file when the image is marked as cached; any other
                // path goes to a source handler, and the bitmap of the CachedImage it returns is
                // shared.
                if (aurl.startsWith(DisplayConfig.imageDir)
                        || aurl.startsWith("/res") || aurl.startsWith("apps/")
                        || aurl.startsWith(DisplayConfig.cachePath)) {
                    surface = ImageCache.get(this, resolveUrl(aurl), false);
                } else {
                    CachedImage from = (CachedImage) UiManager.getInstance()
                            .processSource((byte) 5, aurl, null, listener, this);
                    if (from != null) {
                        surface = from.surface;
                    } else {
                        succ = false;
                    }
                }
            }
        }
        // The size is refreshed before the listener is told, so it can read getWidth and getHeight
        // during the callback.
        if (listener != null && succ) {// 图片加载完成通知监听器
            setHeight(GraphicsHelper.getHeight(surface));
            width = GraphicsHelper.getWidth(surface);
            listener.surfaceReceived(this, surface, loadMode);
        }
    }

    public void decodeStream(InputStream is, String path) {
        // GIF decoding is chosen by a case-insensitive ".gif" suffix, and a Spacer listener
        // supplies its compress rate, otherwise 0 is used.
        boolean asGif = false;
        if (path != null) {
            String apath = path.toLowerCase();
            if (apath.endsWith(".gif")) {
                asGif = true;
            }
        }
        int id = 0;
        if (listener instanceof Spacer) {
            id = ((Spacer) listener).getCompressRate();
        }
        surface = GraphicsHelper.decodeStream(is, asGif, path, id);
        if (surface != null) {
            ImageCache.put(path, getAppName(), surface);
        }
    }

    /**
     * 在指定位置(dx,dy)上绘制assistImage的左上部分，大小为(width, height)
     *
     *
     * @param dx--目标矩形区域的左上角X坐标
     * @param dy--目标矩形区域的左上角Y坐标
     * @param width--目标矩形区域的宽度
     * @param height--目标矩形区域的高度
     * @param assistX--要绘制的assistImage的左上角坐标
     * @param assistY--要绘制的assistImage的左上角坐标
     * @param assistImage
     *            --绘制的源
     * @param g
     *            --画笔
     *
     */
    public static void drawImage(int dx, int dy, int width, int height,
            int assistX, int assistY, CachedImage assistImage, Object g) {
        // The source is drawn shifted by (assistX, assistY) inside a clip of the target rectangle;
        // for example dx 10 and assistX 20 draw it at x -10, so source column 20 lands at x 10.
        // The clip is restored even when drawing throws, because the exception is caught first.
        GraphicsHelper.clipRect(g, dx, dy, width, height);
        try {
            if (assistImage != null && assistImage.surface != null) {
                // 绘制assistImage锚点
                GraphicsHelper.drawImage(g, assistImage.surface, dx - assistX, dy
                        - assistY, 51);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        GraphicsHelper.restoreClip(g);
    }

    /**
     * 在指定位置(dx,dy)上绘制assistImage的左上部分，大小为(width, height)
     *
     *
     * @param dx--目标矩形区域的左上角X坐标
     * @param dy--目标矩形区域的左上角Y坐标
     * @param width--目标矩形区域的宽度
     * @param height--目标矩形区域的高度
     * @param assistX--要绘制的assistImage的左上角坐标
     * @param assistY--要绘制的assistImage的左上角坐标
     * @param assistImage
     *            --绘制的源
     * @param g
     *            --画笔
     * @param anchor 绘制锚点
     *
     */
    public static void drawImageAligned(int dx, int dy, int width, int height,
            int assistX, int assistY, CachedImage assistImage, Object g, int anchor) {
        // For anchor 17 the clip is centred on (dx, dy): dx 100 with width 40 gives a clip
        // starting at x 80; any other anchor clips from (dx, dy).
        if(anchor == 17){
            GraphicsHelper.clipRect(g, dx - width / 2, dy - height / 2, width, height);
        } else {
            GraphicsHelper.clipRect(g, dx, dy, width, height);
        }
        try {
            if (assistImage.surface != null) {
                // 绘制assistImage锚点
                GraphicsHelper.drawImage(g, assistImage.surface, dx - assistX, dy
                        - assistY, anchor);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        GraphicsHelper.restoreClip(g);
    }

    @Override
    public void dispose() {
        // Listener, paths, request and buffer are cleared in every case, while the surface is
        // dropped only for unpinned images.
        if (!pinned) {
            if (surface instanceof GifDecoder) {
                ((GifDecoder) surface).dispose();
            }
            surface = null;
        }
        listener = null;
        receiveInfo = null;
        cachePath = null;
        url = null;
        cacheId = null;
        receiveBuffer = null;
    }

    @Override
    public void processReceiveCmd(String[] keys, String[] values, int status,
            int contentLength, HttpRequest2 info) {
        // Each response starts a new buffer, so bytes from an earlier response are not mixed in.
        receiveBuffer = new ByteArrayOutputStream();
        receiveInfo = info;
    }

    @Override
    public void processReceiveData(byte[] buf, int len) {
        receiveBuffer.write(buf, 0, len);
    }

    @Override
    public void processReceiveOver(Object e) {
        // A non-null argument marks a failed transfer; nothing is decoded and the buffer is left
        // as it is.
        if(e != null){
            return;
        }
        if (receiveBuffer != null) {
            try {
                byte[] buf = receiveBuffer.toByteArray();
                // An empty body leaves surface, receiveInfo and the buffer unchanged.
                if (buf != null && buf.length != 0) {
                    surface = GraphicsHelper.createImage(buf, 0, buf.length);
                    // Bytes that cannot be decoded reset the size to 0 by 0 and the buffer is
                    // kept.
                    if (surface == null) {
                        width = 0;
                        setHeight(0);
                    } else {
                        MscLogger.log("QMV", "qmv前-Surface processReceiveOverHeight:" + getHeight() + "Width：" + width);
                        setHeight(GraphicsHelper.getHeight(surface));
                        width = GraphicsHelper.getWidth(surface);
                        MscLogger.log("QMV", "qmv后-Surface processReceiveOverHeight:" + getHeight() + "Width：" + width);
                        // The listener is told before the bytes are saved or cached.
                        if (listener != null) {
                            listener.surfaceReceived(this, surface, loadMode);
                        }
                        receiveBuffer.close();
                        receiveBuffer = null;

                        // When saveBody accepts the bytes, the cache path becomes the directory
                        // from the command handler plus receiveInfo.body, so later loads read that
                        // file through resolveUrl; in load mode 4 the bytes are written under
                        // resourceRoot with a unique .png name instead and the bitmap is put into
                        // ImageCache under url.
                        boolean canCache = StringUtils.saveBody(buf, receiveInfo, ".png");
                        if (canCache) {
                            setCache(canCache, (String) UiManager.getInstance()
                                    .commandHandler.processSrc((byte) 82,
                                            null, null, null, null) + (String)receiveInfo.body);
                            MscLogger.log("image", "surface createImage success url(" + url + ")");
                        } else if (loadMode == 4) {
                            cachePath = DisplayConfig.resourceRoot + receiveInfo.createUniqueId(".png");
                            PlatformUtil2.writeFile(buf, cachePath);
                            ImageCache.put(url, AppLauncher.currentAppName, surface);// 加入缓存
                        } else {
                            MscLogger.log("image", "surface createImage faild url(" + url + ")");
                        }
                    }
                    receiveInfo = null;
                }
            } catch (Throwable e2) {
                e2.printStackTrace();
                MscLogger.logException("Surface processReceiveOver", e2);
            }
        }
    }

    @Override
    public void release(byte type) {
        // GIF decoders are only unregistered and keep their frames; other unpinned images whose
        // bitmap can be reloaded locally, meaning non-HTTP or cached, drop it and flag their cache
        // entry with setInUse.
        boolean bool = false;
        if (surface instanceof GifDecoder) {
            GestureDispatcher.getInstance().unregister((GifDecoder) surface);
        } else if (url != null
                && (!StringUtils.isHttpUrl(url) || isFromCache()) && !pinned) {
            bool = true;
            surface = null;
        }
        if (bool) {
            ImageCache.setInUse(resolveUrl(null), getAppName(), true);
        }
    }

    @Override
    public void onDetach() {
    }

    @Override
    public void onAttach() {
        // Mirrors release: a GIF decoder is registered again if needed, and the same set of images
        // that release emptied is reloaded through loadUrl.
        if (surface instanceof GifDecoder) {
            if (!GestureDispatcher.getInstance().isRegistered(
                    (GifDecoder) surface)) {
                GestureDispatcher.getInstance()
                        .register((GifDecoder) surface);
            }
        } else if ((!StringUtils.isHttpUrl(url) || isFromCache())
                && !pinned) {
            loadUrl(url, false);
        }
    }

    @Override
    public boolean consumeEvent(boolean isDown, CachedPage owner) {
        // Images never consume input events.
        return false;
    }

    public int[] getPixels() {
        return GraphicsHelper.getPixels(surface);
    }

    @Override
    public Object call(Object value) {
        if (value == null) {
            return null;
        }
        // An int array sets width and height from its first two entries; a string is a path handed
        // to ImageCache.createImage, and the listener is notified and a repaint requested even if
        // creation failed; any other value is ignored.
        if (value instanceof int[]) {
            width = ((int[]) value)[0];
            setHeight(((int[]) value)[1]);
        }else if(value instanceof String){
            Object tmp = ImageCache.createImage((String)value);
            if(tmp != null){
                surface = tmp;
                width = GraphicsHelper.getWidth(surface);
                setHeight(GraphicsHelper.getHeight(surface));
            }
            if (listener != null) {
                listener.surfaceReceived(this, surface, loadMode);
            }
            TouchGuard.repaint();
        }
        return null;
    }
}
