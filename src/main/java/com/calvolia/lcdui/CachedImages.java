/*
 * Static helpers that create CachedImage instances: each sets the url through setSource, which
 * puts a base path from UiManager.dispatch in front of relative paths, and then starts loading.
 * reuseOrCreate keeps an existing image whose relative path already equals the requested url and
 * otherwise points it at the new url after flagging its old cache entry; free flags the entry and
 * disposes the image.
 */
package com.calvolia.lcdui;

import com.calvolia.config2.DisplayConfig;
import com.calvolia.net2.SurfaceListener;
import com.calvolia.util.StringUtils;
import com.calvolia.util.ImageCache;

import java.io.InputStream;

public final class CachedImages {

    public static CachedImage create() {
        return new CachedImage();
    }

    public static CachedImage createAuto(String url) {
        // The cache flag is false only for res:, /res and image-directory paths, so a null url
        // passes true.
        return createFromSource(url, !(url != null
                && (url.startsWith("res:")
                || url.startsWith("/res") || url
                .startsWith(DisplayConfig.imageDir))));
    }

    public static CachedImage createFromSource(String url, boolean cache) {
        CachedImage image = new CachedImage();
        setSource(image, url);
        image.reload(cache);
        return image;
    }

    public static CachedImage createFromStream(InputStream is, String url) {
        CachedImage image = new CachedImage();
        setSource(image, url);
        image.loadFromStream(is);
        return image;
    }

    public static CachedImage createWithListener(String url,
            SurfaceListener listener, int loadMode) {
        CachedImage resultImage = new CachedImage();
        resultImage.setLoadMode(loadMode);
        resultImage.listener = listener;
        // The Spacer gets its image reference before loadFromUrl, which may call the listener
        // before returning.
        if(listener instanceof Spacer) {
            ((Spacer)listener).image = resultImage;
        }
        setSource(resultImage, url);
        resultImage.loadFromUrl();
        return resultImage;
    }

    public static void setSource(CachedImage image, String url) {
        // Paths that match none of these schemes, roots or storage prefixes get the dispatched
        // base in front, so "img/a.png" becomes that base plus "img/a.png"; an empty url is stored
        // unchanged.
        if (!StringUtils.isEmpty(url)
                && !url.startsWith("res:")
                && !url.startsWith("/res")
                && !url.startsWith("jsdata:")
                && !StringUtils.startsWith(url, "apps/")
                && !url.startsWith(DisplayConfig.imageDir)
                && !StringUtils.startsWith(url, DisplayConfig
                        .cachePath) && !StringUtils.isHttpUrl(url)
                && !url.startsWith("/mnt/sdcard/")
                && !url.startsWith("/HWUserData")
                && !url.startsWith("/storage")) {
            url = UiManager.dispatch(1, 11, null, null) + url;
        }
        image.setUrl(url);
    }

    public static CachedImage createNamed(String url, String cacheId,
            SurfaceListener listener) {
        CachedImage image = new CachedImage();
        image.cacheId = cacheId;
        image.listener = listener;
        setSource(image, url);
        image.loadFromUrl();
        return image;
    }

    public static CachedImage reuse(CachedImage image, String url) {
        return reuseOrCreate(image, url, null, 0);
    }

    public static CachedImage reuseOrCreate(CachedImage image, String url,
            SurfaceListener listener, int loadMode) {
        CachedImage result = image;
        // A null image or one with a blank relative path is replaced by a new image, and the old
        // one is not freed here.
        if( result == null || StringUtils.isBlank(result.getRelativePath() ) ) {
            result = createWithListener(url, listener, loadMode);
        } else  {
            // The relative path is compared with the raw url, so an image from configDir +
            // "app/x.png" asked for "x.png" is kept without reloading.
            if (!StringUtils.isEqual( (Object) result.getRelativePath(), (Object) url)) {
                ImageCache.setInUse(result.getUrl(), result.getAppName(), true);
                result.setLoadMode(loadMode);
                result.listener = listener;
                setSource(result, url);
                result.loadFromUrl();
            }
        }
        return result;
    }

    public static void free(CachedImage image) {
        if (image != null) {
            // The cache entry is flagged before dispose, because dispose clears url.
            ImageCache.setInUse(image.getUrl(), image.getAppName(), true);
            image.dispose();
        }
    }
}
