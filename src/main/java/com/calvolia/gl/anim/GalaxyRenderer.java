/*
 * Renders a textured, translucent sphere that spins about its Y axis. The surface view's timer
 * feeds setAngle, and onDrawFrame clears the buffers, places the sphere and draws it with the
 * texture. onSurfaceCreated sets depth, blend, light and colour state once, and onSurfaceChanged
 * rebuilds the projection for the new surface size.
 */
package com.calvolia.gl.anim;

import android.content.Context;
import android.opengl.GLSurfaceView;

import com.calvolia.adapter.PlatformInfo;
import com.calvolia.mscapp.R;

import java.nio.FloatBuffer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;

public class GalaxyRenderer implements GLSurfaceView.Renderer {
	Context    context;
	SphereMesh sphere;
	private float angle = 0.0f;
	TextureResource texture;
		
	public GalaxyRenderer(Context context) {
	    this.context = context;
	    sphere  = new SphereMesh(1.94f, 40,40);
	    texture = new TextureResource(context, R.raw.terra, true);
	}
	
	public void setAngle(float angle) {
		// Java's % keeps the sign, so -370 becomes -10 and negative angles stay negative.
		this.angle = angle % 360.0f;
		sphere.setRotationY(this.angle);
	}
	


	FloatBuffer ambientLight = FloatBuffer.wrap(new float[] { 0.5f, 0.5f, 0.5f, 1.0f }); 
    FloatBuffer diffuseLight = FloatBuffer.wrap(new float[] { 1.0f, 1.0f, 1.0f, 1.0f });
    FloatBuffer lightPosition = FloatBuffer.wrap(new float[] { 0.0f, 0.0f, 2.0f, 1.0f });

	@Override
	public void onDrawFrame(GL10 gl) {	
		gl.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);
		gl.glLoadIdentity();
		// Depth writes are off while the translucent sphere draws. They are turned back on at the
		// end because glClear honours the depth mask, so the next frame's depth clear needs them.
		gl.glDepthMask(false);
	    
		// Exact model-string match; only this model gets the shorter -0.5 translation.
		if ("Galaxy Nexus".equals(PlatformInfo.androidModel)) {
	   	     gl.glTranslatef(0,0,-0.5f);
		} else {
	   	     // At z = -10 the model origin sits well inside the near 5 and far 20 planes set in
	   	     // onSurfaceChanged.
	   	     gl.glTranslatef(0,0,-10);
		}


        gl.glEnableClientState (GL10.GL_NORMAL_ARRAY);
	    gl.glEnableClientState (GL10.GL_VERTEX_ARRAY);
        gl.glEnableClientState (GL10.GL_TEXTURE_COORD_ARRAY);
        
        // The cast requires the context to implement GL11, or it throws ClassCastException. The
        // three client arrays are enabled only around this draw and disabled in reverse order
        // afterwards.
        sphere.draw((GL11)gl, texture, null, 0, 0);

        gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
        gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
        gl.glDisableClientState(GL10.GL_NORMAL_ARRAY);
        
        gl.glDepthMask(true);
	}

	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height) {
		gl.glClearColor(0.0f, 0.0f, 0.0f, 0.0f);
			
		// The aspect ratio widens the frustum horizontally; for example, 1080x1920 gives 0.5625,
		// so x spans ±0.5625 at the near plane 5.
		float ratio = (float) width / height;
		gl.glViewport(0,0,width,height);
		gl.glMatrixMode(GL10.GL_PROJECTION);
		gl.glLoadIdentity();
		gl.glFrustumf(-ratio, ratio, -1, 1, 5, 20);
	    gl.glMatrixMode(GL10.GL_MODELVIEW);
	    gl.glLoadIdentity();
	}

	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		gl.glClearColor(0f, 0f, 0f, 0f);
        gl.glEnable (GL10.GL_CULL_FACE);
        gl.glShadeModel(GL10.GL_SMOOTH);      
        gl.glEnable(GL10.GL_DEPTH_TEST);
        gl.glClearDepthf(1.0f);   
        gl.glDepthFunc(GL10.GL_LEQUAL);
        gl.glHint(GL10.GL_PERSPECTIVE_CORRECTION_HINT, GL10.GL_NICEST); 
        gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE);
        gl.glEnable(GL10.GL_BLEND);
                
        gl.glEnable(GL10.GL_TEXTURE_2D);
        
        gl.glLightfv(GL10.GL_LIGHT1, GL10.GL_AMBIENT, ambientLight);
        gl.glLightfv(GL10.GL_LIGHT1, GL10.GL_DIFFUSE, diffuseLight);
        gl.glLightfv(GL10.GL_LIGHT1, GL10.GL_POSITION, lightPosition);   
        gl.glEnable(GL10.GL_LIGHT1);
        
        if ("Galaxy Nexus".equals(PlatformInfo.androidModel)) {
	     	gl.glColor4f(1.0f, 1.0f, 1.0f, 0.2f);
		    // Both branches end with SRC_ALPHA / ONE_MINUS_SRC_ALPHA, replacing the additive mode
		    // set above. They differ only in the alpha of the current colour, 0.2 versus 0.3,
		    // which modulates the texture and makes the sphere see-through.
		    gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
        } else {
	     	gl.glColor4f(1.0f, 1.0f, 1.0f, 0.3f);
		    gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
        }
	}
}
