/*
 * Keeps an HTTP response cache for one app as a Hashtable from URL to an entry string, mirrored in
 * record 1 of a record store named after the app. Each entry is
 * path$3$cacheControl$3$expires$3$headers, with headers written as name$5$value and joined by $4$;
 * the stored record joins url$2$entry items with $1$. The constructor loads and prunes the map,
 * saveResponse adds to both the map and the record, and lookups read only the map. saveCacheMap
 * rewrites the record from the map and then drops the map, so it must be the last call on an
 * instance.
 */
package com.calvolia.app;

import com.calvolia.adapter.MscLogger;
import com.calvolia.adapter.db.FileUtil;
import com.calvolia.adapter.db.RecordStore;
import com.calvolia.config2.DisplayConfig;
import com.calvolia.request.HttpRequest2;
import com.calvolia.util.DomUtils;
import com.calvolia.util.StringUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

public class CacheManager {
	/**
	 * Folder holding the files of non-prefetch entries; prefetch files live under
	 * DisplayConfig.resourceRoot instead.
	 */
	String directory = null;
	private Hashtable cacheMap = null;
	private String cacheName = null;
	/**
	 * Every read and write of the cache list goes to this record number; loadCacheMap creates it
	 * when the store is empty.
	 */
	private int storeSlot = 1;
	
	public CacheManager(String appID){
		cacheMap = new Hashtable(1);
		this.cacheName = appID + "_cache";
		this.directory = DisplayConfig.scriptDir + appID + "/";
		loadCacheMap();				
	}
	
	/**
	 * Removes the cache folder and the record store but leaves the in-memory map as it is;
	 * failures are logged, not thrown.
	 */
	void deleteCache(){
		try {
			FileUtil.delete((Object) this.directory);
			RecordStore.deleteRecordStore(cacheName);
		} catch (Exception e) {
			MscLogger.logException("deleteCache ", e);
		}
	}
	
	public void removeRequest(HttpRequest2 request){
		removeEntry(request.getUrl());
	}
	
	/**
	 * Only the in-memory map changes; the stored record keeps the entry until saveCacheMap
	 * rewrites it. The file is deleted under resourceRoot for prefetch entries and under directory
	 * otherwise.
	 */
	public void removeEntry(String url){
		if(StringUtils.isEmpty(url)) return;
		String cacheItem = (String)cacheMap.remove(url);
		String[] records = StringUtils.split(cacheItem, "$3$");
		if(records != null){
			try {
				if("prefetch".equals(records[1])){
					FileUtil.delete(DisplayConfig.resourceRoot + records[0]);
				}else{
					FileUtil.delete(directory + records[0]);
				}
				
				MscLogger.log("cache", "delete " + records[0]);
			} catch (IOException e) {
				MscLogger.log("cache", "exception delete" + records[0] + ";data:" + e.getMessage());
			}
		}
	}
	
	/**
	 * Get the entry list.
	 * 
	 */
	void loadCacheMap() {
		try {
			Object recItem = RecordStore.openRecord(cacheName, true);
			// An empty store gets one empty record so that slot 1 exists for later getRecord and
			// setRecord calls.
			if (RecordStore.getRecordCount(recItem) <= 0) {
				RecordStore.addRecord(recItem, "");
				RecordStore.close(recItem);
				return;
			}
			String cacheRecord = RecordStore.getRecord(recItem, storeSlot);
			String[] entryItems = StringUtils.split(cacheRecord, "$1$");
			if(entryItems != null){
				String cacheControl = null;
				String[] cacheItemList = null;
				// When a URL appears more than once, as appendCacheEntry allows, the later entry
				// wins the put.
				for(int i = 0; i < entryItems.length; i++) {
					String[] entryItem = StringUtils.split(entryItems[i], "$2$");
					
					if(entryItem!=null && entryItem.length > 1)
						cacheItemList = StringUtils.split(entryItem[1], "$3$");	
					if(cacheItemList!=null && cacheItemList.length > 1){
						cacheControl= cacheItemList[1];
					}
					// Entries whose control fails isValidCacheControl are not loaded, and their
					// files are kept. no-store and no-cache files are deleted here, so they last
					// only one session.
					if(HttpRequest2.isValidCacheControl(cacheControl)){
						if(cacheControl.toLowerCase().equals("no-store") || cacheControl.toLowerCase().equals("no-cache")){
							FileUtil.delete(directory + cacheItemList[0]);
						}else{
							if(cacheControl.toLowerCase().startsWith("max-age")){
								// The part of the path before the first '-' is parsed as the save
								// time in milliseconds, and the third field as the max-age in
								// seconds, so paths must begin with a millisecond save time
								// followed by '-'.
								String maxAge = cacheItemList[0].substring(0, cacheItemList[0].indexOf('-'));
								if(isExpired(cacheItemList[2], maxAge)){
									FileUtil.delete(directory + cacheItemList[0]);
									continue;
								}
							}
							cacheMap.put(entryItem[0], entryItem[1]);
						}
					}
				}	
			}
			RecordStore.close(recItem);
		} 
		catch (Exception e) {
			MscLogger.logException("initCacheMap", e);
		}
	}
	/**
	 * Save the entry list
	 * 
	 * 
	 */
	public void saveCacheMap() {
		// Returns at once when an earlier call has already cleared the map.
		if (cacheMap == null) {
			return;
		}
		try {
			Object recItem = RecordStore.openRecord(cacheName, true);
			Enumeration e = cacheMap.keys();
			StringBuffer sb = new StringBuffer();
			String str_key = null;
			String str_value = null;
			// The record is rebuilt from scratch, which also drops the duplicate URLs that
			// appendCacheEntry appended.
			while (e.hasMoreElements()) {
				try {
					str_key = (String) e.nextElement();
					str_value = (String) cacheMap.get(str_key);
					String cacheItemList[] = StringUtils.split(str_value, "$3$");
					// An entry with fewer than two fields throws here and is caught below, so it
					// is logged and dropped.
					String cacheControl= cacheItemList[1];
					if(HttpRequest2.isValidCacheControl(cacheControl)){
						if(cacheControl.toLowerCase().equals("no-store") || cacheControl.toLowerCase().equals("no-cache")){
							FileUtil.delete(directory + cacheItemList[0]);
							MscLogger.log("cache", "delete str_key:" + str_key);
							continue;
						}
						else if(cacheControl.toLowerCase().startsWith("max-age")){
							String maxAge = cacheItemList[0].substring(0, cacheItemList[0].indexOf('-'));
							if(isExpired(cacheItemList[2], maxAge)){
								FileUtil.delete(directory + cacheItemList[0]);
								MscLogger.log("cache", "delete str_key:" + str_key);
								continue;
							}	
						}
						sb.append(str_key).append("$2$").append(str_value).append("$1$");
					}else if("prefetch".equals(cacheControl)){
						FileUtil.delete(DisplayConfig.resourceRoot + cacheItemList[0]);
						continue;
					}
				} catch (Exception e2) {
					MscLogger.logException("str_key:" + str_key + ";str_value" + str_value, e2);
				}
			}

			RecordStore.setRecord(recItem, storeSlot, sb.toString());
			RecordStore.close(recItem);

		} catch (Exception e) {
			MscLogger.logException("AppCacheManager saveChacheMap", e);
		}
		// Clearing the map makes this the final call: later lookups or saves on this instance have
		// no map to use.
		this.cacheMap = null;
	}
	
	
	/**
	 * Saves the cache entry of a request to the record store and the cache map.
	 */
	public void saveResponse(HttpRequest2 request){
		
		String path = (String)request.body;
		String url = request.getUrl();
		StringBuffer sb = new StringBuffer();
		sb.append(path).append("$3$");
		sb.append(request.cacheControl).append("$3$");
		// For max-age, the expires field is replaced, on the request too, by the seconds after
		// '=', so "max-age=3600" stores 3600. A null cacheControl or expires is written as the
		// text null.
		if(request.cacheControl != null && request.cacheControl.startsWith("max-age")){
			int idx = request.cacheControl.indexOf('=');
			request.expires = request.cacheControl.substring(idx+1);
		}
		sb.append(request.expires).append("$3$");
		ArrayList headers= StringUtils.parseHeaders(request.extraParams);
		if (headers != null) {
			int headerSize=headers.size();
			for (int i = 0; i < headerSize; i++) {
				String[] temp = (String[]) (String[]) headers.get(i);
				sb.append(temp[0]).append("$5$").append(temp[1]);
				if (i != headerSize - 1)
					sb.append("$4$");
			}
		}
		// Written to the record at once, so the entry survives even if saveCacheMap is never
		// called.
		appendCacheEntry(url, sb.toString());
		cacheMap.put(url, sb.toString());
		
		
		MscLogger.log("cache", "save successful file:" +sb.toString() + ";url:"+url );		
	}
	
	
	
	private void appendCacheEntry(String url, String data){
		Object recItem = RecordStore.openRecord(cacheName, true);
		String cacheRecord = RecordStore.getRecord(recItem, storeSlot);
		if(cacheRecord != null){
			// A separator is added unless one already ends the record; on a fresh empty record the
			// result starts with $1$, as in "$1$u$2$d".
			if(!cacheRecord.endsWith("$1$")){
				cacheRecord = cacheRecord + "$1$";
			}
		}else{
			cacheRecord = "";
		}
		StringBuffer sb = new StringBuffer(cacheRecord);
		sb.append(url).append("$2$").append(data);
		RecordStore.setRecord(recItem, storeSlot, sb.toString());
		RecordStore.close(recItem);
	}
	
	
	/**
	 * Get the cache response contents.
	 */
	public String getCacheValue(String url) {
		String value = null;
		// An empty or null URL returns null without touching the map; otherwise the raw entry
		// string is returned.
		if(!StringUtils.isEmpty(url)){
			value =  (String)cacheMap.get(url);
		}	
		return value;
	}
	
	public String getCachePath(String url, String refCacheConrol) {
		String value = null; 
		String entry = getCacheValue(url);
		String[] records = StringUtils.split(entry, "$3$");
		String cacheControl = null;
		if (records != null) {
			cacheControl = records[1];
			if (StringUtils.isEmpty(cacheControl)) {
				return value;
			}
			// A stored control equal to refCacheConrol yields no cached path except for prefetch.
			// no-store returns the file, and max-age returns it while fresh but deletes it with
			// its entry once expired. Other valid values return null.
			if(HttpRequest2.isValidCacheControl(cacheControl) && !cacheControl.equals(refCacheConrol)){
				if(cacheControl.toLowerCase().equals("no-store") ){
					return directory + records[0];
				} else if(cacheControl.toLowerCase().startsWith("max-age")){
					String maxAge = records[0].substring(0, records[0].indexOf('-'));
					if(isExpired(records[2], maxAge)){
						try {
							FileUtil.delete(directory + records[0]);	
							removeEntry(url);										
						} catch (IOException e) {
						}
					}
					else return directory + records[0];
				}
			}
			if ("prefetch".equals(cacheControl)){
				return DisplayConfig.resourceRoot + records[0];
			}
		}
		return value;
	}
	
	public String getCacheControl(String url){
		String value = getCacheValue(url);
		String cacheControl = null;
		if(value != null){
			String[] records = StringUtils.split(value, "$3$");
			if(records != null){
				String temp = records[1];
				if (StringUtils.isEmpty(temp)) {
					return cacheControl;
				}
				cacheControl = temp;
			}
		}
		return cacheControl;
	}
	
	/**
	 * Parses the file with DomUtils.parse when it exists; a missing file or an IOException yields
	 * null, and the stream and file handle are closed only if the stream was opened.
	 */
	public Object readCacheObject(String filename){
		
		InputStream in = null;
		Object obj = null;
		Object io = null;
		
		try {
			if(FileUtil.exists(filename)){		
				io = FileUtil.open(filename);
				in = FileUtil.openInputStream(io);
				obj = DomUtils.parse(in);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}finally{
			if(in != null){
				try {
					in.close();	
					FileUtil.close(io);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

		}
		

		return obj;
	}

	public String getContentType(String url){
		String contentType = null;
		String value = getCacheValue(url);
		String[] records = StringUtils.split(value, "$3$");
		// Headers exist only as the fourth field. For example,
		// path$3$max-age=60$3$60$3$Content-Type$5$text/xml returns text/xml; the name is matched
		// case-insensitively and the first match is taken.
		if(records != null && records.length == 4){
			String[] headers = StringUtils.split(records[3], "$4$");
			if(headers != null){
				for (int i = 0; i < headers.length; i++) {
					String[] temp = StringUtils.split(headers[i], "$5$");
					if(temp != null && temp[0].toLowerCase().equals("content-type")){
						contentType = temp[1];
						break;
					}
				}
			}	
		}
		
		return contentType;
	}
	
	/**
	 * An entry is expired once at least maxAge seconds have passed since saveTime milliseconds:
	 * maxAge 60 with saveTime 10000 is expired from time 70000 on, boundary included.
	 */
	private boolean isExpired(String maxAge, String saveTime){
		long timeLimited = Long.parseLong(maxAge);
		long timeCache = Long.parseLong(saveTime);
		return (timeLimited * 1000) <= (System.currentTimeMillis() - timeCache)?true:false;
	}
}
