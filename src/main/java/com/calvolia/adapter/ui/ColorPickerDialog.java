/*
 * Shows a dialog with a circular hue picker: a ring painted with a sweep gradient around a filled
 * center disc that previews the current choice. Touching anywhere outside the disc maps the touch
 * angle to a color on the ring and repaints the disc. Pressing the disc and releasing inside it
 * reports that color with the stored alpha, and the dialog then dismisses itself. The dialog
 * constructor sizes the wheel from the display and writes the results into static fields that the
 * view reads while drawing, measuring and hit-testing, so the constructor must run before onCreate
 * builds the view.
 */
package com.calvolia.adapter.ui;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.SweepGradient;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;

public class ColorPickerDialog extends Dialog {

	/**
	 * Alpha handed to the listener on release; it is static, so the last dialog constructed sets
	 * it for every view.
	 */
	private static int alpha;

	/**
	 * Outer radius of the wheel in pixels and the x center for drawing and touches; the
	 * constructor makes it equal to size.
	 */
	private static int radius = 100;

	/**
	 * Half the view height and the y center used for touches; it equals radius once the
	 * constructor has run.
	 */
	private static int size = 100;

	/**
	 * Radius of the center disc that acts as the confirm button, set to about a third of radius.
	 */
	private static int innerRadius = 32;

	public interface OnColorChangedListener {
		void onColorChanged(int color, int alpha);
	}

	private OnColorChangedListener l;

	private int mInitialColor;

	private static class ColorPickerView extends View {
		/**
		 * Its shader is centered at the origin, so onDraw translates the canvas to the wheel
		 * center before drawing the ring.
		 */
		private Paint mPaint;
		/**
		 * Fills the disc with the current pick and also draws the highlight ring around it.
		 */
		private Paint mCenterPaint;
		/**
		 * The first and last stops are equal, so the sweep joins without a seam at angle 0 and
		 * interpolateColor gives the same color at p 0 and p 1.
		 */
		private final int[] mColors;
		private OnColorChangedListener l;

		/**
		 * True while a touch that began on the disc is still inside it; it chooses the strong or
		 * the faded highlight.
		 */
		private boolean mCenterPressed;

		/**
		 * Set from a press that starts on the disc until release; while it is set, moves update
		 * the highlight instead of choosing colors.
		 */
		private boolean isTouchInnerCircle;

		ColorPickerView(Context c, OnColorChangedListener l, int color) {
			super(c);
			this.l = l;
			mColors = new int[] { 0xFFFF0000, 0xFFFF00FF, 0xFF0000FF,
					0xFF00FFFF, 0xFF00FF00, 0xFFFFFF00, 0xFFFF0000 };
			Shader s = new SweepGradient(0, 0, mColors, null);

			mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
			mPaint.setShader(s);
			// A 50 px stroke makes the ring 50 px thick; onDraw pulls the oval in by half of it so
			// the outer edge lands on radius.
			mPaint.setStyle(Paint.Style.STROKE);
			mPaint.setStrokeWidth(50);

			mCenterPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
			mCenterPaint.setColor(color);
			// Only the highlight ring uses this width, and it adds 10 px to innerRadius to get
			// that ring's radius.
			mCenterPaint.setStrokeWidth(10);
		}

		@Override
		protected void onDraw(Canvas canvas) {
			// Example: radius 520 gives r 495, so the 50 px stroke spans 470 to 520 and stays
			// inside the 1040 px wide view.
			float r = radius - mPaint.getStrokeWidth() * 0.5f;
			canvas.translate(radius, radius);
			RectF rectF = new RectF(-r, -r, r, r);
			canvas.drawOval(rectF, mPaint);
			canvas.drawCircle(0, 0, innerRadius, mCenterPaint);

			if (isTouchInnerCircle) {
				// The color is saved because setAlpha changes the paint's color; setting it back
				// afterwards restores the original alpha for the next fill.
				int color = mCenterPaint.getColor();
				mCenterPaint.setStyle(Paint.Style.STROKE);

				// Draw a ring around the center, faded unless it is pressed
				if (mCenterPressed) {
					mCenterPaint.setAlpha(0xFF);
				} else {
					mCenterPaint.setAlpha(0x80);
				}
				float strokeWidth = innerRadius + mCenterPaint.getStrokeWidth();
				canvas.drawCircle(0, 0, strokeWidth, mCenterPaint);

				mCenterPaint.setStyle(Paint.Style.FILL);
				mCenterPaint.setColor(color);
			}

		}

		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			// Twice radius by twice size, which are equal after the dialog constructor, so the
			// view is square.
			setMeasuredDimension(radius * 2, size * 2);
		}

		private int interpolate(int min, int max, float p) {
			// Linear blend with rounding: interpolate(0, 255, 0.5) gives 0 + round(127.5) = 128.
			return min + Math.round((max - min) * p);
		}

		/**
		 * Spreads p in 0..1 evenly over the stops and blends the two stops around it channel by
		 * channel; values outside that range clamp to the end stops.
		 */
		private int interpolateColor(int colors[], float p) {
			if (p <= 0) {
				return colors[0];
			}
			if (p >= 1) {
				return colors[colors.length - 1];
			}
			// With seven stops and p 0.25, colorPosition is 1.5, so i is 1 and the result lies
			// halfway between colors[1] and colors[2].
			float colorPosition = p * (colors.length - 1);
			int i = (int) colorPosition;
			colorPosition -= i;
			int c0 = colors[i];
			int c1 = colors[i + 1];
			int a = interpolate(Color.alpha(c0), Color.alpha(c1), colorPosition);
			int r = interpolate(Color.red(c0), Color.red(c1), colorPosition);
			int g = interpolate(Color.green(c0), Color.green(c1), colorPosition);
			int b = interpolate(Color.blue(c0), Color.blue(c1), colorPosition);
			int color = Color.argb(a, r, g, b);
			return color;
		}

		@Override
		public boolean onTouchEvent(MotionEvent event) {
			// Makes coordinates relative to the wheel center, matching the canvas translation in
			// onDraw.
			float x = event.getX() - radius;
			float y = event.getY() - size;
			double distance = Math.sqrt(x * x + y * y);
			boolean inside = (distance <= innerRadius);

			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				isTouchInnerCircle = inside;
				if (inside) {
					mCenterPressed = true;
					invalidate();
					break;
				}
				// a touch on the ring picks its color right away

			case (MotionEvent.ACTION_MOVE):
				// A press that began on the disc only toggles the highlight as the finger leaves
				// or re-enters it, and repaints only when that state changes.
				if (isTouchInnerCircle) {
					if (mCenterPressed != inside) {
						mCenterPressed = inside;
						invalidate();
					}
				} else {
					// atan2 gives -π..π, so dividing by 2π gives -0.5..0.5 and negative values
					// wrap by adding 1; 0 is the positive x axis, where the sweep gradient starts.
					float p = (float) Math.atan2(y, x) / 6.283185f;
					if (p < 0) {
						p += 1;
					}
					int mCurrentColor = interpolateColor(mColors, p);
					mCenterPaint.setColor(mCurrentColor);
					invalidate();
				}

				break;

			case MotionEvent.ACTION_UP:
				if (isTouchInnerCircle) {
					if (inside) {// 如果手指在圆形区域松开，回调

						// The stored alpha replaces the picked color's alpha, so the listener gets
						// the same alpha inside the color and as the separate value.
						mCenterPaint.setAlpha(alpha);
						l.onColorChanged(mCenterPaint.getColor(),
								mCenterPaint.getAlpha());
					}
					// Releasing outside the disc cancels without reporting and clears the
					// highlight.
					isTouchInnerCircle = false;
					invalidate();
				}

				break;
			}
			// Consuming every event lets the view keep receiving the move and up events that
			// follow a down.
			return true;
		}

	}

	public ColorPickerDialog(Context context, OnColorChangedListener l,
			int initialColor, int initialAlpha, DisplayMetrics displayMetrics) {
		super(context);

		// Example: a 1080 x 1920 display gives radius 520 and size 940; the smaller value wins, so
		// both become 520 and the wheel fits the shorter half.
		radius = (displayMetrics.widthPixels >> 1) - 20;
		size = (displayMetrics.heightPixels >> 1) - 20;
		if (radius >= size) {
			radius = size;
		} else {
			size = radius;
		}
		// Integer arithmetic: 520 * 100 / 3 / 100 is 52000 / 3 = 17333, then 173, roughly a third
		// of radius.
		innerRadius = radius * 100 / 3 / 100;
		this.l = l;
		mInitialColor = initialColor;
		alpha = initialAlpha;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Wraps the caller's listener so the dialog dismisses right after it forwards the pick.
		OnColorChangedListener l = new OnColorChangedListener() {
			@Override
			public void onColorChanged(int color, int alpha) {
				ColorPickerDialog.this.l.onColorChanged(color, alpha);
				dismiss();
			}
		};

		setContentView(new ColorPickerView(getContext(), l, mInitialColor));

		setTitle("Pick a Color");
	}
}
