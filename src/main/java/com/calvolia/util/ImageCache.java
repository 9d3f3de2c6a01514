/*
 * Keeps decoded images, mostly Drawables, in a static reference-counted map keyed by a normalized
 * path, and builds them on a miss. get() either returns a cached or newly built image
 * synchronously, or, when asynchronous, only reports the image size and later posts the key back
 * to the caller's callback on the main thread. init() must run first: it creates the singleton
 * that inner Entry objects are built from and the map, and switches to the counted mode. In that
 * mode each put or successful getDrawable adds one reference, release and setInUse remove them,
 * and evict recycles an unlocked entry's image.
 */
package com.calvolia.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.calvolia.adapter.MscLogger;
import com.calvolia.adapter.PlatformUtil2;
import com.calvolia.adapter.db.FileUtil;
import com.calvolia.adapter.ui.GraphicsHelper;
import com.calvolia.adapter.versionlevel.CompatUtil;
import com.calvolia.app.AppManager;
import com.calvolia.config2.DisplayConfig;
import com.calvolia.config.AppLauncher;
import com.calvolia.lcdui.GifDecoder;
import com.calvolia.lcdui.ComponentBuilder;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public class ImageCache
{
	/**
	 * One cached image: key holds the normalized map key, refCount counts outstanding users, and a
	 * locked entry is never removed by evict.
	 */
	class Entry
	{
		String key;
		Object value;
		int refCount = 0;
		boolean locked = false;
	}
	
	/**
	 * The mode starts as STRONG_CACHE_MODE, which looks in weakCache; init() switches it to
	 * SOFT_CACHE_MODE, the reference-counted map.
	 */
	private final static int STRONG_CACHE_MODE						= 0;
	private final static int SOFT_CACHE_MODE						= 1;
	
	private static int mode = STRONG_CACHE_MODE;
	
	/**
	 * Created only by init(); until then findEntry finds nothing and addEntry stores nothing.
	 */
	private static HashMap<String,Entry> cache;
	private static Map<String, WeakReference<Drawable>> weakCache;
	
	/**
	 * putObject builds new entries through this instance, so it needs init() to have run.
	 */
	private static ImageCache instance;
	/**
	 * Loaded once, when the class initializes, from logo.png under the display image directory.
	 */
	public static Drawable placeholder = new BitmapDrawable(PlatformUtil2.getResourceAsStream2(DisplayConfig.imageDir + "logo.png"));
	
	/**
	 * Calling this again replaces the map with an empty one, so existing entries are dropped
	 * without being evicted or recycled.
	 */
	public static void init()
	{
		if(instance == null){
			instance = new ImageCache();
		}
			
		mode = SOFT_CACHE_MODE;
		
		cache = new HashMap<String, Entry>();
	}
	
	public static boolean isEnabled()
	{
		return (mode == SOFT_CACHE_MODE);
	}
	
	/**
	 * @param callback 异步取时需要；同步取可以等于null；
	 * @param key 图片key(java下是文件名路径的相对路径)
	 * @param isAsync true 是异步新建，此时可以返回null；false同步新建， 可以返回imggata或null
	 */
	public static Object get(com.calvolia.net2.Callback callback, String key, boolean isAsync)
	{
		Object image = null;
		
		// A null or empty key returns null in both branches; asynchronous calls may return null
		// while the callback is notified, and synchronous ones fall back to decoding on the
		// calling thread.
		if(key != null && !key.equals("")){
			if(isAsync)//异步新建图片
			{
				image = getOrLoadAsync(callback, key);
			}
			else
			{
				// A hit counts a reference through getDrawable; createImage stores a new Drawable,
				// whose entry starts with a count of one.
				Drawable pic = getDrawable(key);//直接从内存中 取
				image = pic;
				if(pic == null)//内存取不到 同步新建
				{
					image = createImage( key);
				}
			}
		}
		
		return image;
	}
	
	/**
	 * Reads from the file system when the current app's appMode is nonzero, and then only if
	 * fileName is an existing file; otherwise it reads bundled resources. Any error is printed and
	 * yields null, so callers must check the result.
	 */
	public static InputStream openStream(String fileName) throws IOException
	{
		InputStream is = null;
		Object res = null;
		try
		{
			if(AppManager.currentApp.appMode != 0){
				if(FileUtil.isFile(fileName)){
					res = FileUtil.open(fileName);
					is = FileUtil.openInputStream(res);
				}
			}
			else
			{
				is = PlatformUtil2.getResourceAsStream2(fileName);
			}
		}
		catch (Throwable e)
		{
			e.printStackTrace();
		}
		finally
		{
			FileUtil.close(res);
		}
		return is;
	}
	

	/**
	 * GIF names become a GifDecoder, returned without being cached; other images, and a GIF that
	 * failed to open or decode, become a BitmapDrawable that gets the density adjustment and is
	 * stored under the current app name. Exceptions and OutOfMemoryError are caught and logged,
	 * and the method returns whatever had been built, possibly null.
	 */
	public static Object createImage(String fileName)
	{
		MscLogger.logMessage("ImageUtils newImage url " + fileName);
		Object res = null;
		if(fileName != null && !fileName.equals(""))
		{
			boolean gif = fileName.endsWith(".gif");
			if(gif){
				try
				{
					InputStream is = openStream(fileName);
					if (is != null) {
				        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
				
				        // Only the first six bytes are read for the signature check; a stream that
				        // does not begin with "GIF" returns null instead of trying the bitmap
				        // path.
				        byte[] data = new byte[6];
				        is.read(data);
	
	                    buffer.write(data);
	                    String s = new String(data);
	                    if (!s.startsWith("GIF"))
	                        return null;
	                    GifDecoder decoder = new GifDecoder ();
    			        decoder.read(is);
	                    StreamUtil.closeQuietly(is);
	                    return decoder;
	    			}
				}
				catch (Exception e)
				{
					e.printStackTrace();
					MscLogger.log("out", "out " + fileName);
				}
			}
			
			try
			{
				// Files under the cache path are decoded from disk by path; everything else is
				// looked up as a bundled resource, and a missing resource leaves res null.
				if (fileName.startsWith(DisplayConfig.cachePath) && FileUtil.isFile(fileName))
				{
					res = new BitmapDrawable(fileName);
					MscLogger.logMessage("ImageUtils newImage succsess create drawable url 1 " + fileName);
				}
				else
				{
					InputStream is = PlatformUtil2.getResourceAsStream2(fileName);
					if(is != null)
					{
						res = new BitmapDrawable(is);
						MscLogger.logMessage("ImageUtils newImage succsess create drawable url 2 " + fileName);
					}
				}
				
				if(res instanceof BitmapDrawable){
					BitmapDrawable drawable = (BitmapDrawable)res;
					CompatUtil.applyDrawableDensity(drawable);
					
					Bitmap bitmap = drawable.getBitmap();
					CompatUtil.applyBitmapDensity(bitmap);
					
					MscLogger.logMessage("ImageUtils newImage succsess create drawable url 21 putDrawable" + fileName + res);
				}

				if(res != null)
				{
					MscLogger.logMessage("ImageUtils newImage succsess create drawable url 22 putDrawable" + fileName + res);
					// In counted mode an existing entry under the same key keeps its old value and
					// only gains a reference, so this new drawable is not the one cached.
					put(fileName, AppLauncher.currentAppName, res);
				}
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
			catch (java.lang.OutOfMemoryError e)
			{
				e.printStackTrace();
				MscLogger.log("out", "out " + fileName);
			}
			catch (Throwable e)
			{
				e.printStackTrace();
				MscLogger.logMessage("ImageUtils newImage fail!!! create drawable url 3 " + fileName);
			}
			MscLogger.logMessage("ImageUtils newImage end create drawable url 4 " + fileName + " drawable " + res);
		}
		
		return res;
	}
	
	/**
	 * On a miss nothing is decoded here: the key is treated as a file path, its bounds are read,
	 * and the callback first gets the int[] {width, height} on the calling thread, then the key
	 * itself later on the main thread through the handler. An unreadable file or a zero size
	 * triggers neither call, and the result is null whenever the image is not already cached.
	 */
	public static Object getOrLoadAsync(com.calvolia.net2.Callback callback, String key)
	{
		Object image = null;
	
		if(key!=null&&!key.equals("")){
			image = getDrawable(key);
			if (image == null)
			{
				int[] size = readImageSize(key);
				if (size == null || size[0] <= 0 || size[1] <= 0)
				{
				}
				else
				{
					if (callback != null)
						callback.call(size);
					
					// Code 1000 is the only one CallbackHandler acts on, and the payload order
					// {callback, key} must match what it unpacks.
					Message message = Message.obtain();
					message.what = 1000;
					message.obj = new Object[] {callback, key };
					handler.sendMessage(message);
				}
			}
		}
		return image;
	}
	
	/**
	 * Bound to the main looper, so the deferred callback runs on the UI thread whichever thread
	 * called getOrLoadAsync.
	 */
	private static CallbackHandler handler = new CallbackHandler(Looper.getMainLooper());
	
	private static class CallbackHandler extends Handler
	{
		CallbackHandler(Looper looper)
		{
			super(looper);
		}
		
		@Override
		public void handleMessage(Message msg)
		{
			switch(msg.what)
			{
			case 1000:
				Object[] objs = (Object[]) msg.obj;
				// The instanceof test also skips a null callback.
				if(objs[0] instanceof com.calvolia.net2.Callback)
					((com.calvolia.net2.Callback)objs[0]).call(objs[1]);
				
				break;
			}
		}
	}
	
	/**
	 * In counted mode an entry counts as present only while its refCount is above zero: a missing
	 * entry reports -1, and an entry released to zero but not evicted is also treated as absent.
	 */
	public static boolean contains(String key)
	{
		boolean exists = false;
		if(mode == STRONG_CACHE_MODE){
			exists = weakCache.containsKey(key);
		}else if(mode == SOFT_CACHE_MODE){
			exists = isReferenced(key, AppLauncher.currentAppName);
		}
		return exists;
	}
	
	/**
	 * Values that are not Drawables, such as a GifDecoder, are ignored.
	 */
	public static void put(String key, String appName, Object value)
	{
		if(value instanceof Drawable){
			Drawable drawable = (Drawable)value;
			if(mode == STRONG_CACHE_MODE && weakCache != null){
				weakCache.put(key, new WeakReference<Drawable>(drawable));
			}else if(mode == SOFT_CACHE_MODE){
				putObject(key, appName, drawable);
			}
		}
	}
	
	/**
	 * A counted-mode hit goes through acquire, which adds a reference, so each non-null result
	 * should later be balanced by release or setInUse.
	 */
	public static Drawable getDrawable(String key)
	{
		Drawable ret = null;
		if(!StringUtils.isEmpty((Object) key)){
			if(contains(key)){
				if(mode == STRONG_CACHE_MODE && weakCache != null){
					WeakReference<Drawable> ref=weakCache.get(key);
					
					if(ref!=null)
						ret=ref.get();
					
				}else if(mode == SOFT_CACHE_MODE){
					Object value = acquire(key, AppLauncher.currentAppName);
					ret = (Drawable)value;
				}
			}
		}
		return ret;
	}
	/**
	 * 更新图片在缓存中的引用状态：isInUse 为 true 时释放一次引用，引用计数为 0 时从缓存中移除；
	 * 为 false 时只释放一次引用。
	 * 
	 * @param isInUse 是否有视图在使用
	 */
	public static void setInUse(String key, String appName, boolean isInUse)
	{
		if(mode == SOFT_CACHE_MODE){
			if(isInUse){
				int refCount = refCount(key, appName);
				// Example: with a count of 2, release leaves 1 and the entry stays; with 1 it
				// reaches 0 and is evicted; a count already at 0 is evicted without releasing. A
				// missing entry gives -1 from both calls, so nothing happens.
				if (refCount == 0 || release(key, appName) == 0) {
					
					//用完就删除
					 evict(key, appName);
				}
			}else{
				// This branch can bring the count to zero without evicting, leaving the entry in
				// the map but invisible to contains().
				release(key, appName);
			}
		}
	}
	
	/**
	 * Decodes only the header, with inJustDecodeBounds, so no pixel memory is allocated;
	 * BitmapFactory leaves -1 in both values when the file cannot be decoded.
	 */
	private static int[] readImageSize(String key){
		int[] size = {-1, -1};
		BitmapFactory.Options bfo = new BitmapFactory.Options();
		bfo.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(key, bfo);
		size[0] = bfo.outWidth;
		size[1] = bfo.outHeight;
		return size;
	}


	/**
	 * A new entry starts with one reference, from addEntry; an existing one only gains a reference
	 * and keeps its current value.
	 */
	public static void putObject(String key, String appName, Object image)
	{
		final Entry entry = findEntry(key, appName);
		if (entry == null)
		{
			Entry newEntry = instance.new Entry();
			setValue(newEntry, image);
			// If we get here it means the resource is not available.
			// Add resource to cache
			addEntry(key, appName, newEntry);
		}
		else
		{
			retain(entry);
		}
	}
	
	public static void addEntry(String key, String appName, final Entry entry)
	{
		// Entries whose resource is not available for the app are locked, so evict will never
		// remove them.
		setLocked(entry, !ComponentBuilder.isResourceAvailable(key, appName));
		setKey(entry, key, appName);
		// The stored key ends up as cacheKey's result, the same form findEntry looks up, so later
		// calls with the same key and app name find this entry.
		entry.key = cacheKey(key, appName);
		// Without init() the entry is not stored but still receives its reference.
		if (cache != null)
			cache.put(entry.key, entry);
		retain(entry);
	}
	
	/**
	 * Returns the new count, or -1 for a null entry.
	 */
	public static int retain(final Entry entry)
	{
		if (entry == null)
		{
			return -1;
		}
		return ++entry.refCount;
	}
	
	public static Entry findEntry(String key, String appName)
	{
		String cacheKey = key == null ? null : cacheKey(key, appName);
		Entry entry = cacheKey == null ? null : (cache == null ? null : (Entry) cache.get(cacheKey));
		return entry;
	}
	
	/**
	 * Normalizes a key so different spellings of one image share an entry: backslashes become
	 * slashes, a "res:" key keeps the piece after the colon with the image directory put in front
	 * if missing, and when the resource is available for a non-empty app name that name and an
	 * underscore are prefixed unless already there. Example: "res:a.png" for app "x" becomes "x_"
	 * + imageDir + "a.png".
	 */
	public static String cacheKey(String key, String appName)
	{
		if(key != null)
		{
			if(key.indexOf("\\") > -1)
			{
				key = key.replace('\\', '/');
			}
			
			if(key.startsWith("res:"))
			{
				key = StringUtils.split(key, ":")[1]; 
				if(key != null && !key.startsWith(DisplayConfig.imageDir))
				{
					key = DisplayConfig.imageDir + key;
				}
			}

			if(ComponentBuilder.isResourceAvailable(key, appName)
					&& appName != null
					&& appName.length() != 0
					&& !key.startsWith(appName + "_"))
			{
				key = appName + "_" + key;
			}
		}
		return key;
	}
	
	public static void setValue(final Entry entry, Object value)
	{
		if (entry != null)
		{
			entry.value = null;

			entry.value = value;
		}
	}
	
	/**
	 * Returns the cached value and adds a reference; a missing key gives null and changes no
	 * count.
	 */
	public static Object acquire(String key, String appName)
	{
		Entry entry = findEntry(key, appName);

		Object value = null;

		if (entry != null)
		{
			value = entry.value;
			retain(entry);
		}
		return value;
	}
	
	public static void setKey(final Entry entry, String key, String appName)
	{
		if (entry != null)
		{
			// Locked entries keep the plain key; others get the app name and an underscore in
			// front when a name is given.
			entry.key = entry.locked ? key : ((appName == null || appName.length() == 0) ? key : appName + "_" + key);
		}
	}
	
	public static void setLocked(final Entry entry, boolean locked)
	{
		if (entry != null)
		{
			entry.locked = locked;
		}
	}
	
	/**
	 * Returns the count after decrementing, or -1 when there is no entry; a count already at zero
	 * also comes back as -1.
	 */
	public static int release(String key, String appName)
	{
		final Entry entry = findEntry(key, appName);

		if (entry == null)
		{
			return -1;
		}
		return --entry.refCount;
	}
	
	private static boolean isReferenced(String key, String appName) {
		int refCount = refCount(key, appName);
		return refCount > 0;
	}
	
	public static int refCount(String key, String appName)
	{
		final Entry entry = findEntry(key, appName);

		if (entry == null)
		{
			return -1;
		}
		return entry.refCount;
	}
	
	/**
	 * Locked entries stay whatever their count. Otherwise the entry leaves the map, its image is
	 * recycled through GraphicsHelper and its fields are cleared, so a stale Entry reference holds
	 * nothing.
	 */
	public static void evict(String key, String appName)
	{
		final Entry entry = findEntry(key, appName);
		if (entry != null && entry.locked)
		{
			return;
		}

		if (entry != null)
		{
			cache.remove(entry.key);
			entry.refCount = 0;
			entry.locked = false;
			GraphicsHelper.recycle(entry.value);
			entry.value = null;
			entry.key = null;
		}
	}
}
