/*
 * Hosts the sphere renderer on a translucent GL surface drawn above other views. A Timer thread
 * steps the sphere's angle every 18 ms while the view is attached.
 */
package com.calvolia.gl.anim;

import android.content.Context;
import android.graphics.PixelFormat;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;

import java.util.Timer;
import java.util.TimerTask;

public class MyGLSurfaceView extends GLSurfaceView{
	
	GalaxyRenderer renderer;
	float angle = 0;
	Timer timer;
	
	public MyGLSurfaceView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		setZOrderOnTop(true);   
		this.setEGLConfigChooser(8, 8, 8, 8, 16, 0);
		
		renderer = new GalaxyRenderer(context);	
		this.setRenderer(renderer);   
		getHolder().setFormat(PixelFormat.TRANSLUCENT);
		this.setRenderMode(GLSurfaceView.RENDERMODE_CONTINUOUSLY);
		
		startTimer();
	}
	
	private void startTimer() {
		timer = new Timer();
		
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				advanceRotation();
			}
		}, 0, 18);
	}
	
	public void advanceRotation() {
		angle = angle - 1;
		// The angle steps down one degree per tick. After -360 the next value, -361, is replaced
		// by 0, so the renderer only sees 0 to -360, and 361 ticks of 18 ms give about 6.5 s per
		// turn.
		if (angle < -360) angle = 0;
		renderer.setAngle(angle);
		requestRender();
	}
	
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// The constructor already starts a timer, so this only restarts one cancelled by an
		// earlier detach.
		if (timer == null) {
			startTimer();
		}
	}
	
	@Override
	protected void onDetachedFromWindow() {
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		super.onDetachedFromWindow();
	}
}
