package com.calvolia.script;

/**
 * The options of a script's HTTP request, as ScriptBridge.createOptions makes them.
 */
public class RequestOptions {
	public final boolean ignoreHttps;
	public final boolean cacheKey;
	public final boolean followRedirect;
	public final boolean reuseReq;

	public RequestOptions(boolean ignoreHttps, boolean cacheKey, boolean followRedirect, boolean reuseReq) {
		this.ignoreHttps = ignoreHttps;
		this.cacheKey = cacheKey;
		this.followRedirect = followRedirect;
		this.reuseReq = reuseReq;
	}
}
