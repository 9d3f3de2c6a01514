/*
 * Static helpers that place the batch stars. initCenter measures a view and stores its centre in a
 * shared static field. The random start, end and speed pickers, together with computeSlope, turn
 * screen size, density and that centre into start points and per-step velocities. All randomness
 * comes from one shared Random.
 */
package com.calvolia.gl.anim;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.view.View;

import com.calvolia.adapter.PlatformInfo;
import com.calvolia.config2.DisplayConfig;
import com.calvolia.mscapp.R;

import java.util.Random;

public class StarLayout {

    public static Point center = null;
	private static Random random = new Random();
	
	public static void initCenter(Context context) {
		// context must be an Activity whose layout contains center_view. The view should already
		// be laid out, since before layout its width and height read 0.
		View cv = ((Activity)context).findViewById(R.id.center_view);	
		int[] location = new int[2];
		cv.getLocationOnScreen(location);
		System.out.println(location[0] + " " + location[1]);
		int vw = cv.getWidth();
		int vh = cv.getHeight();
		int toh = cv.getTop();
		System.out.println(vw + " " + vh);
		computeCenter(location, vw, vh, toh);
	}

	public static int getScreenWidth() {
		return DisplayConfig.screenWidth;
		}
		
	public static int getScreenHeight() {
		return DisplayConfig.canvasHeight;
	}
	
	public static Point randomCornerStart() {
		if (random.nextBoolean()) {
			return new Point(0, 0);
		} else {
			return new Point(StarLayout.getScreenWidth(), 0);
		}
	}
	
	public static float getBaseSpeed() {
		if (PlatformInfo.density == 2) {
			return 10;
		} else if (PlatformInfo.density == 3) {
			return 15;
		} else {
			return 5;
		}
	}
	
	
	public static float randomSpeed(int x, int high, int low) {
		// The result lies in low to high-1, so (7, 2) yields 2 to 6, and high must exceed low. Any
		// nonzero x (the right corner) negates it, and density 2 or 3 doubles or triples it.
		int speed = random.nextInt(high - low) + low;
		if (x != 0) {
			speed = 0 - speed;
		}
		if (PlatformInfo.density == 2) {
			return speed * 2;
		} else if (PlatformInfo.density == 3) {
			return speed * 3;
		}
		return speed;
	}
	
	public static void computeCenter(int[] location, int vw, int vh, int toh) {
		int cx = location[0] + vw / 2;
		// Screen y is shifted back by the view's top within its parent and 10 px more. For
		// example, location (100, 300), size 200x200 and top 250 give (200, 140).
		int cy = location[1] - toh - 10 + vh / 2;
		System.out.println("view中心点" + cx +  " " + cy);
		center = new Point(cx, cy);
	}
	
	public static Point randomNearCenter() {
		// center is null until computeCenter runs, so this throws NullPointerException if called
		// before initCenter. Each coordinate lands within ±10 of the centre.
		int r1 = randomInRange(center.x + 10, center.x - 10);
		int r2 = randomInRange(center.y + 10, center.y - 10);
		System.out.println("终点 " + r1 + " " + r2);
		return new Point(r1, r2);
	}
	

	
	private static int randomEdgeX() {
		boolean bx = random.nextBoolean();
		System.out.println("bx " + bx);
		if (bx) {
			return 0;
		} else {
			return getScreenWidth();
		}
	}
	
	private static int randomY() {
		int half = getScreenHeight() / 2;
		// Start y lies in the upper half, from 0 to half-1; a canvas height below 2 makes nextInt
		// throw.
		return random.nextInt(half);
	}
	
	public static Point randomStart() {
		int x = randomEdgeX();
		int y = randomY();
		System.out.println("六颗流星层流星起点坐标 " + x + " " + y);
		return new Point(x, y);
	}
	
	public static class Velocity {
		
		public Velocity(float dx, float dy) {
			this.dx = dx;
			this.dy = dy;
		}
		
		public float dx;
		public float dy;
	}
	
	public static Velocity computeSlope(Point end, Point start) {
		float fdx = 6.3473F;
		if (start.x != 0) fdx = 0 - fdx;
		// fdy spreads the vertical gap over the steps needed to cover the horizontal gap at |fdx|
		// per step, so both gaps close together. For example, start (0, 200) and end (540, 960)
		// give 540 / 6.3473 ≈ 85.1 steps and fdy ≈ 760 / 85.1 ≈ 8.93.
		float fdy = (end.y - start.y) / ((end.x - start.x) / fdx);
		System.out.println("六颗流星层偏移量 " + fdx + " " + fdy);
		return new Velocity(fdx, fdy);
	}
	
	public static int randomInRange(int high, int low) {
		// nextInt(high) needs high > 0. Taking the value modulo high-low+1 folds it into 0 to
		// high-low, so the result lies in low to high, for example 530 to 550 for (550, 530).
		return random.nextInt(high)%(high-low+1)+low;
	}
 
}
