package com.calvolia.gl.anim;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLUtils;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.khronos.opengles.GL11;

public class TextureResource extends GLResource {
	protected int textureId;
	protected Context context;
	protected int resourceId;
	protected boolean generateMipmap;
	
	public TextureResource(Context context, int resourceId, boolean generateMipmap) {
		super();
		this.context = context;
		this.resourceId = resourceId;
		this.generateMipmap = generateMipmap;
	}
	
	@Override
	protected boolean load(GL11 gl) {
		// The raw-resource stream is closed in the finally block whether decoding works or not.
		InputStream is = context.getResources().openRawResource(resourceId);
		Bitmap bitmap = null;
		try {
			bitmap = BitmapFactory.decodeStream(is);
			// Converts the bitmap to ARGB_8888 so GLUtils uploads a known 32-bit layout. An
			// undecodable resource makes decodeStream return null, and this call then throws.
			bitmap = bitmap.copy(Bitmap.Config.ARGB_8888, false);
		} finally {
			try {
				is.close();
			} catch(IOException e) {
				// Ignore.
			}
		}

		int[] textures = new int[1];
		gl.glGenTextures(1, textures, 0);

		// The id is stored before the upload, and the texture is left bound when load returns.
		textureId = textures[0];
		
		if (generateMipmap) {
    	    gl.glBindTexture(GL11.GL_TEXTURE_2D, textureId);
            gl.glTexParameterf(GL11.GL_TEXTURE_2D,
                               GL11.GL_TEXTURE_MAG_FILTER,
                               GL11.GL_LINEAR);

            gl.glTexParameterf(GL11.GL_TEXTURE_2D,
                               GL11.GL_TEXTURE_MIN_FILTER,
                               GL11.GL_LINEAR_MIPMAP_NEAREST);

            gl.glTexParameterf(GL11.GL_TEXTURE_2D,
                               GL11.GL_TEXTURE_WRAP_S,
                               GL11.GL_CLAMP_TO_EDGE);

            gl.glTexParameterf(GL11.GL_TEXTURE_2D,
                               GL11.GL_TEXTURE_WRAP_T,
                               GL11.GL_CLAMP_TO_EDGE);
            
            // GL_GENERATE_MIPMAP is set before texImage2D because GL ES 1.1 builds the mip chain
            // when level 0 is uploaded; the LINEAR_MIPMAP_NEAREST min filter needs those levels.
            gl.glTexParameterf(GL11.GL_TEXTURE_2D,
            		           GL11.GL_GENERATE_MIPMAP,
            		           1.0f);

            GLUtils.texImage2D(GL11.GL_TEXTURE_2D, 0, bitmap, 0);
		}   else {
    	    gl.glBindTexture(GL11.GL_TEXTURE_2D, textureId);
            gl.glTexParameterf(GL11.GL_TEXTURE_2D,
                               GL11.GL_TEXTURE_MAG_FILTER,
                               GL11.GL_LINEAR);

            gl.glTexParameterf(GL11.GL_TEXTURE_2D,
                               GL11.GL_TEXTURE_MIN_FILTER,
                               GL11.GL_LINEAR);

            // REPEAT lets texture coordinates beyond 0 to 1 tile, whereas the mipmap branch clamps
            // instead.
            gl.glTexParameterf(GL11.GL_TEXTURE_2D,
                               GL11.GL_TEXTURE_WRAP_S,
                               GL11.GL_REPEAT);

            gl.glTexParameterf(GL11.GL_TEXTURE_2D,
                               GL11.GL_TEXTURE_WRAP_T,
                               GL11.GL_REPEAT);

            // Load texture data
            GLUtils.texImage2D(GL11.GL_TEXTURE_2D, 0, bitmap, 0);
	    }

	    // GL keeps its own copy after texImage2D, so the Java pixels can be freed here.
	    if (bitmap != null)	bitmap.recycle();

		return true;
	}

	@Override
	protected boolean bind() {
		
		// Uses the context stored by attach; if called before any attach, gl is null.
		gl.glBindTexture(GL11.GL_TEXTURE_2D, textureId);
		
		return true;
	}

	@Override
	protected boolean unbind() {
		
		if (this.gl != null)
			this.gl.glBindTexture(GL11.GL_TEXTURE_2D, 0);

		return true;
	}
	
	@Override
	public boolean release() {
	    if (this.gl != null) {
    		int[] textures = new int[1];
    		textures[0] = textureId;
    		this.gl.glDeleteTextures(1, textures, 0);
    		// gl is cleared only when a texture was deleted, so the next attach reloads it.
    		this.gl = null;
    	}
    	return true;
	}
}
