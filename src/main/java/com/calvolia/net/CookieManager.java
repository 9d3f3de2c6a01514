package com.calvolia.net;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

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
		if (value.length() == 0 || lower.contains("max-age=0") || isExpired(header)) {
			cookies.remove(name);
		} else {
			cookies.put(name, value);
		}
	}

	/** True when the header carries an Expires attribute with a date before now. */
	private static boolean isExpired(String header) {
		int i = header.toLowerCase().indexOf("expires=");
		if (i < 0) {
			return false;
		}
		int end = header.indexOf(';', i);
		String date = (end >= 0 ? header.substring(i + 8, end) : header.substring(i + 8)).trim();
		// yy reads a two-digit year in this century's window and a four-digit one as written.
		String[] patterns = { "EEE, dd MMM yy HH:mm:ss zzz", "EEE, dd-MMM-yy HH:mm:ss zzz" };
		for (String p : patterns) {
			SimpleDateFormat f = new SimpleDateFormat(p, Locale.US);
			f.setTimeZone(TimeZone.getTimeZone("GMT"));
			try {
				return f.parse(date).getTime() < System.currentTimeMillis();
			} catch (ParseException e) {
				// try the next format
			}
		}
		return false;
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
