package com.calvolia.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import org.kxml2.kdom.Node;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.calvolia.adapter.PlatformUtil2;
import com.calvolia.adapter.db.FileUtil;
import com.calvolia.lcdui.UiManager;
import com.calvolia.request.HttpRequest2;

/**
 * Static helpers: null-safe string tests, number, colour, URL and path parsing, small XML and
 * date helpers, and the background/UI-thread runners. Methods take null where the callers pass it.
 */
public final class StringUtils {

	/** Field patterns of DateTimeField types 0 to 5 (date, time, long time, date time, long date time, month). */
	private static final String[] DATE_PATTERNS = { "yyyy-MM-dd", "HH:mm", "HH:mm:ss",
			"yyyy-MM-dd HH:mm", "yyyy-MM-dd HH:mm:ss", "yyyy-MM" };

	private static Handler mainHandler;
	private static int suffixCounter;

	private StringUtils() {
	}

	/** True for null and for an empty string; any other object is empty only when null. */
	public static boolean isEmpty(Object o) {
		return o == null || (o instanceof CharSequence && ((CharSequence) o).length() == 0);
	}

	/** True for null and for text that is empty or only whitespace. */
	public static boolean isBlank(Object o) {
		return o == null || o.toString().trim().length() == 0;
	}

	/** Null-safe equals: two nulls are equal. */
	public static boolean isEqual(Object a, Object b) {
		return a == null ? b == null : a.equals(b);
	}

	public static boolean equalsIgnoreCase(String a, String b) {
		return a == null ? b == null : a.equalsIgnoreCase(b);
	}

	public static boolean startsWith(String s, String prefix) {
		return s != null && prefix != null && s.startsWith(prefix);
	}

	public static boolean endsWith(String s, String suffix) {
		return s != null && suffix != null && s.endsWith(suffix);
	}

	public static boolean endsWithIgnoreCase(String s, String suffix) {
		return s != null && suffix != null
				&& s.regionMatches(true, s.length() - suffix.length(), suffix, 0, suffix.length());
	}

	public static boolean contains(String s, String part) {
		return indexOf(s, part) >= 0;
	}

	/** Position of part in s, -1 when either is null or part is absent. */
	public static int indexOf(String s, String part) {
		return s == null || part == null ? -1 : s.indexOf(part);
	}

	/** The text trimmed, "" for null. */
	public static String trim(String s) {
		return s == null ? "" : s.trim();
	}

	/**
	 * Splits on a literal separator (not a regex): "a$1$b" on "$1$" gives {"a", "b"}. Empty pieces
	 * between separators are kept, a trailing empty one is dropped; null gives null.
	 */
	public static String[] split(String s, String sep) {
		if (s == null || isEmpty(sep))
			return s == null ? null : new String[] { s };
		ArrayList<String> parts = new ArrayList<String>();
		int start = 0, i;
		while ((i = s.indexOf(sep, start)) >= 0) {
			parts.add(s.substring(start, i));
			start = i + sep.length();
		}
		if (start < s.length())
			parts.add(s.substring(start));
		return parts.toArray(new String[parts.size()]);
	}

	/**
	 * The argument list a web page hands over as one string, ["win","fn","a"], split on commas with
	 * the brackets and quotes removed. Escapes inside the values are left as they are.
	 */
	public static String[] splitArgs(String s) {
		s = trim(s);
		if (s.startsWith("["))
			s = s.substring(1);
		if (s.endsWith("]"))
			s = s.substring(0, s.length() - 1);
		String[] args = split(s, ",");
		for (int i = 0; i < args.length; i++) {
			String a = args[i].trim();
			if (a.length() > 1 && a.startsWith("\"") && a.endsWith("\""))
				a = a.substring(1, a.length() - 1);
			args[i] = a;
		}
		return args;
	}

	/** Fills the placeholders {0}, {1}... of text with the arguments. */
	public static String format(String text, String[] args) {
		for (int i = 0; text != null && args != null && i < args.length; i++)
			text = text.replace("{" + i + "}", String.valueOf(args[i]));
		return text;
	}

	/** The trimmed text as an int, def when it is null or no integer. */
	public static int parseInt(String s, int def) {
		try {
			return Integer.parseInt(s.trim());
		} catch (Exception e) {
			return def;
		}
	}

	public static long parseLong(String s, long def) {
		try {
			return Long.parseLong(s.trim());
		} catch (Exception e) {
			return def;
		}
	}

	public static double parseDouble(String s, double def) {
		try {
			return Double.parseDouble(s.trim());
		} catch (Exception e) {
			return def;
		}
	}

	/** A plain decimal number such as "12", "-3" or "800.5". */
	public static boolean isNumeric(String s) {
		return s != null && s.trim().matches("[-+]?\\d+(\\.\\d+)?");
	}

	/** A length: a number optionally followed by "%" or "px", as in "50%", "12px" or "12". */
	public static boolean isLengthValue(String s) {
		if (s == null)
			return false;
		s = s.trim();
		if (s.endsWith("%"))
			s = s.substring(0, s.length() - 1);
		else if (s.endsWith("px"))
			s = s.substring(0, s.length() - 2);
		return isNumeric(s);
	}

	/** Keeps only the digits, '.' and '-', so "1,536" becomes "1536". */
	public static String stripUnit(String s) {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; s != null && i < s.length(); i++) {
			char c = s.charAt(i);
			if ((c >= '0' && c <= '9') || c == '.' || c == '-')
				sb.append(c);
		}
		return sb.toString();
	}

	/** Big-endian int from the first four bytes. */
	public static int bytesToInt(byte[] b) {
		return ((b[0] & 0xff) << 24) | ((b[1] & 0xff) << 16) | ((b[2] & 0xff) << 8) | (b[3] & 0xff);
	}

	public static byte[] intToBytes(int v) {
		return new byte[] { (byte) (v >> 24), (byte) (v >> 16), (byte) (v >> 8), (byte) v };
	}

	/** The low 16 bits, big-endian, as AppManager reads them back ((b[0] << 8) | b[1]). */
	public static byte[] shortToBytes(int v) {
		return new byte[] { (byte) (v >> 8), (byte) v };
	}

	/** parseColor(s, -1). */
	public static int parseColor(String s) {
		return parseColor(s, -1);
	}

	/**
	 * "#RRGGBB", "#AARRGGBB" or "0x..." is read as hex (short forms "#RGB" are widened), anything
	 * else as a decimal int ("-1", "16711680"). def when the text is null or not a number.
	 */
	public static int parseColor(String s, int def) {
		if (s == null)
			return def;
		s = normalizeHex(s.trim());
		try {
			if (s.startsWith("#"))
				return (int) Long.parseLong(s.substring(1), 16);
			if (s.startsWith("0x") || s.startsWith("0X"))
				return (int) Long.parseLong(s.substring(2), 16);
			return Integer.parseInt(s);
		} catch (NumberFormatException e) {
			return def;
		}
	}

	/** Widens a 3 or 4 digit hex colour after "#" or "0x" to 6 or 8 digits: "#f00" gives "#ff0000". */
	public static String normalizeHex(String s) {
		int p = s.startsWith("#") ? 1 : s.startsWith("0x") || s.startsWith("0X") ? 2 : -1;
		int n = s.length() - p;
		if (p < 0 || (n != 3 && n != 4))
			return s;
		StringBuffer sb = new StringBuffer(s.substring(0, p));
		for (int i = p; i < s.length(); i++)
			sb.append(s.charAt(i)).append(s.charAt(i));
		return sb.toString();
	}

	/** True when (x, y) lies in the rectangle at (left, top) of the given size. */
	public static boolean containsPoint(int x, int y, int left, int top, int width, int height) {
		return x >= left && x < left + width && y >= top && y < top + height;
	}

	/** An address fetched over HTTP: "http://", "https://" (any case) or a server query "?...". */
	public static boolean isHttpUrl(String url) {
		return url != null && (url.regionMatches(true, 0, "http://", 0, 7)
				|| url.regionMatches(true, 0, "https://", 0, 8) || url.startsWith("?"));
	}

	/** A path or URL naming an image file by its extension (png, jpg, jpeg, gif, bmp). */
	public static boolean isImagePath(String path) {
		if (path == null)
			return false;
		String p = path.toLowerCase();
		return p.endsWith(".png") || p.endsWith(".jpg") || p.endsWith(".jpeg") || p.endsWith(".gif")
				|| p.endsWith(".bmp");
	}

	/** A file system path starting at the root ("/sdcard/a.txt"). */
	public static boolean isAbsolutePath(String path) {
		return path != null && path.startsWith("/");
	}

	/**
	 * src relative to the folder of base: ("apps/a/page.xml", "img/b.png") gives "apps/a/img/b.png".
	 * A src with a scheme ("file:", "jsdata:") or a leading "/" is returned as it is.
	 */
	public static String resolveUrl(String base, String src) {
		if (src == null || base == null || src.startsWith("/") || src.matches("^[A-Za-z][A-Za-z0-9+.-]*:.*"))
			return src;
		int q = base.indexOf('?');
		if (q >= 0)
			base = base.substring(0, q);
		return base.substring(0, base.lastIndexOf('/') + 1) + src;
	}

	/** Joins two path parts with exactly one "/" between them. */
	public static String joinPath(String dir, String name) {
		if (isEmpty(dir))
			return name;
		if (isEmpty(name))
			return dir;
		boolean a = dir.endsWith("/"), b = name.startsWith("/");
		return a && b ? dir + name.substring(1) : a || b ? dir + name : dir + "/" + name;
	}

	/**
	 * Percent-encodes the UTF-8 bytes of s except letters, digits and - _ . ! ~ * ' ( ); a space
	 * becomes %20. UrlDecoder.decode reverses it.
	 */
	public static String escape(String s) {
		if (s == null)
			return null;
		StringBuffer sb = new StringBuffer();
		byte[] b;
		try {
			b = s.getBytes("UTF-8");
		} catch (IOException e) {
			b = s.getBytes();
		}
		for (int i = 0; i < b.length; i++) {
			int c = b[i] & 0xff;
			if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9') || "-_.!~*'()".indexOf(c) >= 0)
				sb.append((char) c);
			else
				sb.append('%').append(Character.toUpperCase(Character.forDigit(c >> 4, 16)))
						.append(Character.toUpperCase(Character.forDigit(c & 15, 16)));
		}
		return sb.toString();
	}

	/**
	 * Replaces each occurrence of the column name from by to in an SQL selection, for example
	 * "contact_id IN (1,2)" to "_id IN (1,2)".
	 */
	public static String replaceColumn(String where, String from, String to, boolean ignoreCase) {
		if (where == null || isEmpty(from))
			return where;
		StringBuffer sb = new StringBuffer();
		int start = 0;
		for (int i = 0; i + from.length() <= where.length(); ) {
			if (where.regionMatches(ignoreCase, i, from, 0, from.length())) {
				sb.append(where, start, i).append(to);
				i += from.length();
				start = i;
			} else {
				i++;
			}
		}
		return sb.append(where.substring(start)).toString();
	}

	/** The current date and/or time as the DateTimeField type shows it, e.g. "2024-05-17" for 0. */
	public static String format(Calendar c, byte type) {
		SimpleDateFormat f = new SimpleDateFormat(DATE_PATTERNS[type], Locale.US);
		f.setTimeZone(c.getTimeZone());
		return f.format(c.getTime());
	}

	/** The empty display of a DateTimeField type: its pattern with each digit a space ("    -  -  "). */
	public static String blankValue(byte type) {
		return DATE_PATTERNS[type].replaceAll("[A-Za-z]", " ");
	}

	/**
	 * A millisecond time as text. Mode 4 gives an HTTP date ("Fri, 17 May 2024 08:00:00 GMT"),
	 * other modes the DateTimeField pattern of that type (0: "2024-05-17").
	 */
	public static String formatTime(long time, byte mode) {
		if (mode == 4) {
			SimpleDateFormat f = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);
			f.setTimeZone(TimeZone.getTimeZone("GMT"));
			return f.format(new Date(time));
		}
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(time);
		return format(c, mode);
	}

	/**
	 * The text of a time element: a millisecond value is shown with the date pattern given as
	 * style ("yyyy-MM-dd HH:mm"). Without a style, or for other text, the text is kept.
	 */
	public static String mergeStyle(String text, String style) {
		if (isEmpty(style) || text == null || !text.trim().matches("-?\\d+"))
			return text;
		try {
			return new SimpleDateFormat(style).format(new Date(Long.parseLong(text.trim())));
		} catch (IllegalArgumentException e) {
			return text;
		}
	}

	/** A short counter text that makes ids built from the current millisecond unique. */
	public static synchronized String uniqueSuffix() {
		suffixCounter = (suffixCounter + 1) % 10000;
		return String.valueOf(suffixCounter);
	}

	/** A string itself, a DOM node as its XML text, null as null. */
	public static String toText(Object o) {
		if (o instanceof Node) {
			try {
				return new String(DomUtils.toBytes(o), "UTF-8");
			} catch (IOException e) {
				return null;
			}
		}
		return o == null ? null : o.toString();
	}

	/** The whole stream as UTF-8 text; null for a null stream or a read error. */
	public static String readText(InputStream is) {
		if (is == null)
			return null;
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			while ((n = is.read(buf)) > 0)
				out.write(buf, 0, n);
			return new String(out.toByteArray(), "UTF-8");
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	/** FileUtil.readText, with null instead of an exception when the file cannot be read. */
	public static String readText(String path) {
		try {
			return FileUtil.readText(path);
		} catch (IOException e) {
			return null;
		}
	}

	/** The root element of an XML stream (DomUtils.parse), null when it cannot be parsed. */
	public static Object parseXmlStream(InputStream is) {
		if (is == null)
			return null;
		try {
			return DomUtils.parse(is);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	public static Object parseXmlBytes(byte[] data) {
		return data == null ? null : parseXmlStream(new ByteArrayInputStream(data));
	}

	/** The application's manifest meta-data value for key as text, null when it has none. */
	public static String getMetaValue(Context context, String key) {
		try {
			Bundle data = context.getPackageManager().getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA).metaData;
			Object value = data == null ? null : data.get(key);
			return value == null ? null : value.toString();
		} catch (Exception e) {
			return null;
		}
	}

	/** The headers of a map as {name, value} pairs; null for a null map. */
	public static ArrayList<String[]> parseHeaders(HashMap<String, String> headers) {
		if (headers == null)
			return null;
		ArrayList<String[]> list = new ArrayList<String[]>();
		for (Map.Entry<String, String> e : headers.entrySet())
			list.add(new String[] { e.getKey(), e.getValue() });
		return list;
	}

	/** Stores response headers in the request: all in extraParams, Content-Type also in contentType. */
	public static void parseHeaders(HttpRequest2 request, String[] keys, String[] values) {
		if (request.extraParams == null)
			request.extraParams = new HashMap<String, String>();
		for (int i = 0; i < keys.length && i < values.length; i++) {
			if (keys[i] == null)
				continue;
			request.extraParams.put(keys[i], values[i]);
			if (keys[i].equalsIgnoreCase("content-type"))
				request.contentType = values[i];
		}
	}

	/**
	 * Writes a response body to a new file in the cache folder (core source 82). The file name,
	 * a unique id ending in suffix, is left in request.body. False when writing fails.
	 */
	public static boolean saveBody(byte[] data, HttpRequest2 request, String suffix) {
		if (data == null || request == null)
			return false;
		request.body = request.createUniqueId(suffix);
		OutputStream out = null;
		try {
			Object file = FileUtil.open((String) UiManager.getInstance().commandHandler.processSrc((byte) 82,
					null, null, null, null) + request.body);
			if (!FileUtil.exists(file))
				FileUtil.create(file);
			out = FileUtil.openOutputStream(file);
			out.write(data);
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		} finally {
			StreamUtil.closeQuietly(out);
		}
	}

	/**
	 * AES key of dhencode=1 request and response bodies. It is no part of the code: the deployer
	 * gives it as manifest meta-data "calvolia.secretKey" (PlatformUtil2.config); null when unset.
	 */
	public static String getSecretKey() {
		return PlatformUtil2.config.get("calvolia.secretKey");
	}

	/** AES key of the database password file (dh_mt.xml), given like getSecretKey as "calvolia.cryptoKey". */
	public static String getCryptoKey() {
		return PlatformUtil2.config.get("calvolia.cryptoKey");
	}

	/** Runs r on a new background thread. */
	public static void runAsync(Runnable r) {
		new Thread(r).start();
	}

	/** Queues r on the UI (main) thread; it runs after the current event, also when called there. */
	public static void post(Runnable r) {
		synchronized (StringUtils.class) {
			if (mainHandler == null)
				mainHandler = new Handler(Looper.getMainLooper());
		}
		mainHandler.post(r);
	}

	/** Asks the VM to free memory, after large objects were dropped. */
	public static void collectGarbage() {
		System.gc();
	}

	/** Lets other threads run before this one goes on. */
	public static void yieldThread() {
		Thread.yield();
	}
}
