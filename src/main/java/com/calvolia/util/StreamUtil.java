package com.calvolia.util;

import java.io.Closeable;
import java.io.IOException;

public class StreamUtil {

	/** Closes a stream, ignoring null and any error on close. */
	public static void closeQuietly(Closeable stream) {
		if (stream != null) {
			try {
				stream.close();
			} catch (IOException e) {
			}
		}
	}
}
