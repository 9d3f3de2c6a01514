/*
 * Models one Canvas-drawn shooting star as a head position plus a per-step velocity (dx, dy). Each
 * step adds the velocity, and the tail is the head pushed back 20 steps, or 25 for the far
 * variant. respawn and move loop a star downward from a top corner, while initialize and
 * hasReachedEnd fly it from a screen edge toward a point near the centre. Head size, stroke width
 * and speed scale with PlatformInfo.density.
 */
package com.calvolia.gl.anim;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Shader;
import android.os.SystemClock;

import com.calvolia.adapter.PlatformInfo;

public class ShootingStar {
    
	private float x = 0f;
    private float y = 0f;
    private float dx = 2f; 
    private float dy = 5f;
    private float headRadius = 6f;
    private Paint paint;
    private Point start;
    private Point end;
    Context context = null;
    
    
	public ShootingStar(Context context) {
		this.context = context;
		paint = new Paint();
		// Density 2 gives head radius 12 and default velocity (3, 7.5); density 3 gives 18 and (5,
		// 12.5). Any later reset overwrites dx and dy.
		if (PlatformInfo.density == 2) {
			headRadius = 12f;
			dx = dx * 1.5f;
			dy = dy * 1.5f;
		} else if (PlatformInfo.density == 3) {
			headRadius = 18f;
			dx = dx * 2.5f;
			dy = dy * 2.5f;
		}
	}
	    
    public void reset(float x, float y, float dx, float dy) {
    	this.x = x;
    	this.y = y;
    	this.dx = dx;
    	this.dy = dy;
    	System.out.println("init... " + x + " " + y + " " + dx + " " + dy);
    }

	public void drawFlow(Canvas canvas) {        
		 paint.setColor(0xFFFFFFFF); 
		 canvas.drawCircle(x, y, headRadius, paint);
		 Point tail = getTail();
	        
		 // The gradient runs from the tail point to the head, shading the line from faint grey to
		 // nearly opaque white. CLAMP holds the end colours beyond those points.
		 LinearGradient linearGradient = new LinearGradient(tail.x, tail.y, x, y, new int[] {
	        Color.argb(25, 100, 100, 100), Color.argb(75, 0, 0, 0),
	        Color.argb(102, 125, 125, 125), Color.argb(222, 255, 255, 255)} , null,  
	        Shader.TileMode.CLAMP );     		        	    
	        	    	
	     paint.setShader(linearGradient);
	        	    	
	     if (PlatformInfo.density == 2) { 
		    paint.setStrokeWidth (6f);
	     } else if (PlatformInfo.density == 3) {
	    	paint.setStrokeWidth (9f);
	     } else {
	    	paint.setStrokeWidth (3f);
	     }
	     canvas.drawLine(x, y, tail.x, tail.y, paint); 
	     // reset clears the shader and stroke width so the next head circle draws as plain white.
	     paint.reset();
	}
	   
	/**
	 * Same drawing as drawFlow, but with the longer 25-step tail from getFarTail.
	 */
	public void drawFlowFar(Canvas canvas) {        
		 paint.setColor(0xFFFFFFFF); 
		 canvas.drawCircle(x, y, headRadius, paint);
		 Point tail = getFarTail();
	        
		 LinearGradient linearGradient = new LinearGradient(tail.x, tail.y, x, y, new int[] {
	        Color.argb(25, 100, 100, 100), Color.argb(75, 0, 0, 0),
	        Color.argb(102, 125, 125, 125), Color.argb(222, 255, 255, 255)} , null,  
	        Shader.TileMode.CLAMP );     		        	    
	        	    	
	     paint.setShader(linearGradient);
	        	    	
	     if (PlatformInfo.density == 2) { 
		    paint.setStrokeWidth (6f);
	     } else if (PlatformInfo.density == 3) {
	    	paint.setStrokeWidth (9f);
	     } else {
	    	paint.setStrokeWidth (3f);
	     }
	     canvas.drawLine(x, y, tail.x, tail.y, paint); 
	     paint.reset();
	}
       
    public void move() {
      x = x + dx;
      y = y + dy;
      // The tail must first be below y = 0. Right after respawn the head is at y = 0 and the tail
      // 20 steps above it, so the star is not respawned again at once. After a respawn, the
      // calling thread sleeps for 5 s.
      if (getTail().y > 0 && (getTail().x > StarLayout.getScreenWidth() || getTail().y > StarLayout.getScreenHeight())) {
        	respawn();
        	SystemClock.sleep(5000);
        }  
    }
	    
    /**
     * Needs initialize first, since end is only set there. The test looks only at x, in the
     * direction given by the sign of dx, and when the end is not yet reached it also advances the
     * star one step, so each call moves it. For example, from x = 0 toward end.x = 540 with dx
     * 6.3473, the 87th call returns true.
     */
    public boolean hasReachedEnd() {
    	if (dx < 0) { 	
    		if (x <= end.x) return true;
    	} else {	
    		if (x >= end.x) return true;
    	}
    	x = x + dx;
    	y = y + dy;
    	return false;    	
    }
	    
    public void respawn() {
      Point point = StarLayout.randomCornerStart();
      // dx is 2 to 6 before density scaling and is negated for the right corner so the star heads
      // inward. dy is the positive base speed, so every respawned star falls.
      dx = StarLayout.randomSpeed(point.x, 7, 2);
      dy = StarLayout.getBaseSpeed();	  
	  reset(point.x, point.y, dx, dy);
    }
	 
    public void initialize() {
    	start = StarLayout.randomStart();
    	end = StarLayout.randomNearCenter(); 	  
        StarLayout.Velocity v = StarLayout.computeSlope(end, start);
        reset(start.x, start.y, v.dx, v.dy);
        System.out.println("init...OK");
    }
	    
	public Point getFarTail() {
		int fx = (int)(x - dx * 25);
		int fy = (int)(y - dy * 25);
		return new Point(fx, fy);
	}
	    
	/**
	 * For example, head (100, 200) with velocity (3, 7.5) gives tail (40, 50).
	 */
	public Point getTail() {
		int tx = (int)(x - dx * 20);
		int ty = (int)(y - dy * 20);
		return new Point(tx, ty);
	}

}
