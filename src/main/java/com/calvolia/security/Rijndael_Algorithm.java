package com.calvolia.security;

import com.calvolia.plugin.Plugin;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * The default codec plugin behind PluginLoader.callDefault: "ENCODE" and "DECODE" take
 * {data, key} and encrypt or decrypt data with AES (Rijndael) under the given key bytes (16, 24
 * or 32 of them). Returns null when the data or key does not fit.
 */
public class Rijndael_Algorithm implements Plugin {

	public static Object getPlugin() {
		return new Rijndael_Algorithm();
	}

	public void initialize(Object config) {
	}

	public Object process(String command, Object arg) {
		Object[] args = (Object[]) arg;
		int mode = "ENCODE".equals(command) ? Cipher.ENCRYPT_MODE : "DECODE".equals(command) ? Cipher.DECRYPT_MODE : -1;
		if (mode < 0 || args[0] == null || args[1] == null) {
			return null;
		}
		try {
			Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
			cipher.init(mode, new SecretKeySpec((byte[]) args[1], "AES"));
			return cipher.doFinal((byte[]) args[0]);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
