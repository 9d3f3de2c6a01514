/*
 * Turns each percent escape into one byte and writes every other character as its low byte, then
 * builds the result string from those bytes through Utf8Decoder.
 */
package com.calvolia.util;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;

public class UrlDecoder {
	public static String decode(String s, boolean withReserved, boolean binary,
			boolean emptyIsNull) {
		char[] chars = null;
		String eString = null;
		if (s == null)
			return null;
		chars = s.toCharArray();
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		DataOutputStream dos = null;
		try {
			dos = new java.io.DataOutputStream(bos);
			int i = 0;
			while (i < chars.length) {
				char c = chars[i++];
				if (c == '%') {
					int x = c;
					StringBuffer bb = new StringBuffer();

					bb.append(chars[i++]);
					bb.append(chars[i++]);
					try {
						x = Integer.valueOf(bb.toString(), 16);
					} catch (Exception e) {
						e.printStackTrace();
					}
					// With withReserved, an escape for & = , : or ; keeps its three original
					// characters, so "%26" comes out as "%26" while "%20" becomes a space.
					if (withReserved) {
						if (x == '&' || x == '=' || x == ',' || x == ':'
								|| x == ';') {
							dos.writeByte('%');
							dos.writeByte(chars[i - 2]);
							dos.writeByte(chars[i - 1]);
							continue;
						}
					}
					c = (char) x;
				}
				dos.writeByte(c);
			}
			dos.flush();
			bos.flush();
			byte[] raw = bos.toByteArray();
			String jbyteString = Utf8Decoder
					.decode(raw, 0, raw.length);
			eString = jbyteString;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (dos != null) {
					dos.close();
				}
				if (bos != null) {
					bos.close();
				}
			} catch (Exception e) {
			}
		}
		// Any exception in the loop, such as a % followed by fewer than two characters, leaves
		// this null.
		return eString;

	}

	public static String decode(String s) {
		return decode(s, false, false, false);
	}

}
