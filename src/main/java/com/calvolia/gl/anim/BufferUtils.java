/*
 * Allocates direct, native-byte-order buffers so GL can read them from native code. n counts
 * elements, so allocateFloatBuffer(9) reserves 36 bytes and returns a view of capacity 9.
 */
package com.calvolia.gl.anim;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

public class BufferUtils {
	public static FloatBuffer allocateFloatBuffer(int n) {
		ByteBuffer buffer = ByteBuffer.allocateDirect(n * 4);		
		buffer.order(ByteOrder.nativeOrder());
		return buffer.asFloatBuffer();
	}
	
	public static ShortBuffer allocateShortBuffer(int n) {
		ByteBuffer buffer = ByteBuffer.allocateDirect(n * 2);
		buffer.order(ByteOrder.nativeOrder());
		return buffer.asShortBuffer();
	}
}
