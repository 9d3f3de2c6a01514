/*
 * Draws a fixed rectangular frame that marks the scan area and redraws it every 100 ms. The area's
 * size and position are static fields computed by initArea from CaptureActivity's screen size.
 * initArea must therefore run after that size is known and before the first draw, or the frame
 * collapses at the origin.
 */
package com.calvolia.adapter.barcode.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.calvolia.adapter.barcode.CaptureActivity;
import com.google.zxing.ResultPoint;

import java.util.Collection;
import java.util.HashSet;

public final class ViewfinderView extends View {
	private static final int scanAreaWidthRate = 60;
	private static final int scanAreaHeightRate = 80;
	
	public static int areaWidth;
	public static int areaHeight;
	public static int areaOffW;
	public static int areaoffH;
	
	private static final int lineWidth = 4;
	
	private final Paint paint;
	private static final long ANIMATION_DELAY = 100L;

	private Collection<ResultPoint> possibleResultPoints;

	public ViewfinderView(Context context, AttributeSet attrs) {
		super(context, attrs);

		// Initialize these once for performance rather than calling them every time in onDraw().
		paint = new Paint();
		possibleResultPoints = new HashSet<ResultPoint>(5);
		
	}
	
	/**
	 * Width is 60% and height 80% of the screen, and the frame is centred vertically but sits 15%
	 * from the left edge. For a 1080 by 1920 screen this gives 648 wide, 1536 high, left 162 and
	 * top (1920-1536)>>1 = 192.
	 */
	public static void initArea() {
		areaWidth = CaptureActivity.screenWidth * 60/100;
		areaHeight = CaptureActivity.screenHeight * 80/100;
		areaOffW =  (CaptureActivity.screenWidth * 15)/100;
		areaoffH = (CaptureActivity.screenHeight - areaHeight)>>1;
	}
	
	@Override
	public void onDraw(Canvas canvas) {
		paint.setColor(0xFF000001);
		// Frame around the scan area
		canvas.drawRect(areaOffW, areaoffH, areaOffW+areaWidth, areaoffH+lineWidth, paint);
		canvas.drawRect(areaOffW, areaoffH+areaHeight, areaOffW+areaWidth, areaoffH+areaHeight+lineWidth, paint);
		canvas.drawRect(areaOffW, areaoffH, areaOffW+lineWidth, areaoffH+areaHeight, paint);
		canvas.drawRect(areaOffW+areaWidth, areaoffH, areaOffW+areaWidth+lineWidth, areaoffH+areaHeight+lineWidth, paint);
		
		// Request another update at the animation interval.
		postInvalidateDelayed(ANIMATION_DELAY);
	}

	public void drawViewfinder() {
		invalidate();
	}

	public void addPossibleResultPoint(ResultPoint point) {
		possibleResultPoints.add(point);
	}
}
