/*
 * Decodes a byte stream as text in the charset named by a leading byte order mark, or in a given
 * default when there is none. The first read or close peeks up to four bytes through a four-byte
 * pushback buffer and picks the charset. It then pushes back every byte that is not part of the
 * mark and builds the InputStreamReader that all later calls forward to.
 */
package com.calvolia.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PushbackInputStream;
import java.io.Reader;

public class BomDetectingReader extends Reader {
	PushbackInputStream pushback;
	String defaultCharset;
	InputStreamReader reader = null;

	public BomDetectingReader(InputStream in, String defaultCharset) {
		this.pushback = new PushbackInputStream(in, 4);
		this.defaultCharset = defaultCharset;
	}

	protected void detectCharset() throws java.io.IOException {
		if (reader == null) {
			String charsetName = null;

			int len = 0;
			byte[] bom = new byte[4];
			len = pushback.read(bom, 0, bom.length);

			// UTF-32LE is tested before UTF-16LE because its mark FF FE 00 00 begins with the
			// UTF-16LE mark.
			int unread = 0;
			if ((bom[0] == 0x00) && (bom[1] == 0x00) && (bom[2] == (byte) 0xFE)
					&& (bom[3] == (byte) 0xFF)) {
				charsetName = "UTF-32BE";
				unread = len - 4;
			} else if ((bom[0] == (byte) 0xFF) && (bom[1] == (byte) 0xFE) && (bom[2] == 0x00)
					&& (bom[3] == 0x00)) {
				charsetName = "UTF-32LE";
				unread = len - 4;
			} else if ((bom[0] == (byte) 0xEF) && (bom[1] == (byte) 0xBB) && (bom[2] == (byte) 0xBF)) {
				charsetName = "UTF-8";
				unread = len - 3;
			} else if ((bom[0] == (byte) 0xFE) && (bom[1] == (byte) 0xFF)) {
				charsetName = "UTF-16BE";
				unread = len - 2;
			} else if ((bom[0] == (byte) 0xFF) && (bom[1] == (byte) 0xFE)) {
				charsetName = "UTF-16LE";
				unread = len - 2;
			} else {
				unread = len;
				charsetName = defaultCharset;
			}

			// For EF BB BF 41, len is 4 and unread is 1, so the byte 41 at index 3 goes back. On
			// an empty stream len is -1, so nothing is pushed back.
			if (unread > 0) {
				pushback.unread(bom, len - unread, unread);
			}

			if (charsetName == null) {
				reader = new InputStreamReader(pushback);
			} else {
				reader = new InputStreamReader(pushback, charsetName);
			}
		}
	}

	public void close() throws IOException {
		detectCharset();
		reader.close();
	}

	public int read(char[] cbuf, int off, int len) throws IOException {
		detectCharset();
		return reader.read(cbuf, off, len);
	}
}
