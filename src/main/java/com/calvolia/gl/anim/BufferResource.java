/*
 * Wraps one GL vertex buffer object around a Java NIO buffer. The attach method inherited from
 * GLResource calls load once per GL context to create the buffer and upload the data, then calls
 * bind to make it current; unbind and release undo those steps. The target code picks both the GL
 * binding point and the element size used to size the upload.
 */
package com.calvolia.gl.anim;

import java.nio.Buffer;

import javax.microedition.khronos.opengles.GL11;

public class BufferResource extends GLResource {
	protected Buffer data;
	protected int bufferId;
	// 1 and 2: array buffer of 4-byte elements, 3: element index buffer of 2-byte elements
	protected int target;
	
	public BufferResource(int target, Buffer buffer) {
		super();
		this.target = target;
		this.data = buffer;
	}
	
	@Override
	protected boolean unbind() {
		
		if (gl != null) {
			if (target == 1) {
				gl.glBindBuffer(GL11.GL_ARRAY_BUFFER, 0);
			} else if (target == 2){
				gl.glBindBuffer(GL11.GL_ARRAY_BUFFER, 0);
			} else {
				gl.glBindBuffer(GL11.GL_ELEMENT_ARRAY_BUFFER, 0);
			}
		}
		
		return true;
	}

	@Override
	protected boolean bind() {
	
		if (target == 1) {
			gl.glBindBuffer(GL11.GL_ARRAY_BUFFER, bufferId);
		} else if (target == 2) {
			gl.glBindBuffer(GL11.GL_ARRAY_BUFFER, bufferId);
		} else {
			gl.glBindBuffer(GL11.GL_ELEMENT_ARRAY_BUFFER, bufferId);
		}
		
		return true;
	}

	@Override
	protected boolean load(GL11 gl) {
		
		int[] buffers = new int[1];
		gl.glGenBuffers(1, buffers, 0);
		
		if (target == 1) {
			gl.glBindBuffer(GL11.GL_ARRAY_BUFFER, buffers[0]);
			// The byte size is capacity times 4, not remaining(), so a buffer of 9 floats uploads
			// 36 bytes. load leaves the new buffer bound.
			gl.glBufferData(GL11.GL_ARRAY_BUFFER, data.capacity() * 4, data, GL11.GL_STATIC_DRAW);
		} else if (target == 2) {
			gl.glBindBuffer(GL11.GL_ARRAY_BUFFER, buffers[0]);
			gl.glBufferData(GL11.GL_ARRAY_BUFFER, data.capacity() * 4, data, GL11.GL_STATIC_DRAW);
		} else if (target == 3){
			gl.glBindBuffer(GL11.GL_ELEMENT_ARRAY_BUFFER, buffers[0]);
			// Index data is sized at 2 bytes per element, so 6 shorts upload 12 bytes.
			gl.glBufferData(GL11.GL_ELEMENT_ARRAY_BUFFER, data.capacity() * 2, data, GL11.GL_STATIC_DRAW);
		} else {
			String reason = new String("GBVBO----Unsupport type");
			throw new RuntimeException(reason);
		}
		
		if (gl.glGetError() != GL11.GL_NO_ERROR)
			throw new RuntimeException("GLVBO--GL error");
		
		// bufferId is stored only after the upload and the error check pass, so a throw leaves the
		// earlier id in place.
		bufferId = buffers[0];
		
		return true;
	}
	
	@Override
	public boolean release() {	
		
		if (this.gl != null) {
			int[] buffers = new int[1];
			buffers[0] = bufferId;
			this.gl.glDeleteBuffers(1, buffers, 0);
		}
		
		// Clearing gl makes the next attach load again, even with the same context.
		this.gl = null;
		return true;
	}

}
