/*
 * Holds the network settings copied from AppSettings at construction; a null appid keeps the empty
 * default.
 */
package com.calvolia.net;

import com.calvolia.settings.AppSettings;

public class TelecomConfig {
	
	
	public static CookieManager mCookieManager = null;
	
	/**
	 * 自动重连的次数
	 */
	public int autoReconnectCount = 0;

	/**
	 * 线程池最大连接数
	 */
	public int maxDownThread = 1;
	
	/**
	 * 自动重连的间隔
	 */
	public long autoReconnectTime = 0;
	
	public String appid = "";
	
	/**
	 * 服务端地址
	 */
	public String mHostUrl = "";
	
	public TelecomConfig(String appid){
		if(appid != null){
			this.appid = appid;
		}
		mHostUrl = AppSettings.serverUrl;
		// mCookieManager is static, so each new config replaces the cookie manager shared by all
		// instances.
		mCookieManager = new CookieManager(this.appid);

		maxDownThread = AppSettings.downloadThreads;
		autoReconnectTime = AppSettings.downloadTimeout;
		// the app's <network retrycount>
		autoReconnectCount = AppSettings.settingsIndex;
	}
}
