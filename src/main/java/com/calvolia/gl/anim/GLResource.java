/*
 * Base lifecycle for GL objects: attach loads into a new context after releasing the old one and
 * then binds, while detach only unbinds.
 */
package com.calvolia.gl.anim;

import javax.microedition.khronos.opengles.GL11;

public abstract class GLResource {
	protected GL11 gl = null;

	protected abstract boolean load(GL11 gl);

	protected abstract boolean bind();

	protected abstract boolean unbind();

	public void attach(GL11 gl) {
		// A different context, including the first attach when gl is still null, triggers release
		// and then load; gl is recorded only when load succeeds.
		if (gl != this.gl) {
			release();

			if (load(gl)) {
				this.gl = gl;
				bind();
			}
		} else
			bind();
	}

	public void detach() {
		unbind();
	}

	public boolean release() {
		return true;
	}
}
