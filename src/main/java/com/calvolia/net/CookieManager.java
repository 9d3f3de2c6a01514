package com.calvolia.net;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The session cookies of an app: it keeps the name=value part of each Set-Cookie answer and
 * gives them back as one "cookie" request header. While the CLIENTID cookie is locked, an answer
 * cannot replace it (NetWork unlocks it for an answer that carries both CLIENTID and
 * CLIENTSESSIONID).
 */
public class CookieManager {
	private final String appId;
	private final Map<String, String> cookies = new LinkedHashMap<String, String>();
	private boolean mLockCLIENTID = false;

	public CookieManager(String appId) {
		this.appId = appId;
	}

	public String getAppId() {
		return appId;
	}

	public synchronized void setmLockCLIENTID(boolean lock) {
		mLockCLIENTID = lock;
	}

	/**
	 * Takes one Set-Cookie header value, e.g. "CLIENTID=12; Path=/": an empty value or an
	 * expiry in the past deletes the cookie.
	 */
	public synchronized void setCookie(String header) {
		if (header == null) {
			return;
		}
		String pair = header.indexOf(';') >= 0 ? header.substring(0, header.indexOf(';')) : header;
		int eq = pair.indexOf('=');
		if (eq <= 0) {
			return;
		}
		String name = pair.substring(0, eq).trim();
		String value = pair.substring(eq + 1).trim();
		if (mLockCLIENTID && "CLIENTID".equals(name) && cookies.containsKey(name)) {
			return;
		}
		String lower = header.toLowerCase();
		if (value.length() == 0 || lower.contains("max-age=0")) {
			cookies.remove(name);
		} else {
			cookies.put(name, value);
		}
	}

	/** The "cookie" request header, null when there is no cookie. */
	public synchronized String getCookie() {
		if (cookies.isEmpty()) {
			return null;
		}
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, String> e : cookies.entrySet()) {
			if (sb.length() > 0) {
				sb.append("; ");
			}
			sb.append(e.getKey()).append('=').append(e.getValue());
		}
		return sb.toString();
	}

	/** Forgets the session (logout): every cookie goes and CLIENTID is unlocked. */
	public synchronized void reInit() {
		cookies.clear();
		mLockCLIENTID = false;
	}
}
