package com.calvolia.security;

import android.util.Base64;

/** Text form of encrypted file contents: Base64 without line breaks. */
public class ByteCodec {

	public static byte[] encode(byte[] data) {
		return data == null ? null : Base64.encode(data, Base64.NO_WRAP);
	}

	/** The bytes of a Base64 text, or null when it is not one. */
	public static byte[] decode(byte[] text) {
		try {
			return text == null ? null : Base64.decode(text, Base64.DEFAULT);
		} catch (IllegalArgumentException e) {
			return null;
		}
	}
}
