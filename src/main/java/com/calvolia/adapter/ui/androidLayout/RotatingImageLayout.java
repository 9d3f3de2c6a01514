/*
 * Shows a model image in a matrix-scaled ImageView and rotates it about the center of the layout
 * toward a target angle taken from the model's percent and angle range. setupLayout builds the
 * view tree and the first matrix. refreshState and setImage later update the target angle, offset
 * or drawable and post messages to a main-looper handler, which applies them on the UI thread. A
 * rotation first plays as a RotateAnimation and is written into the matrix when the animation
 * ends. Each rebuild of the matrix must follow the same order: translate, then scale, then rotate.
 */
package com.calvolia.adapter.ui.androidLayout;

import android.app.Activity;
import android.content.Context;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.BaseInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;

import com.calvolia.adapter.ui.GraphicsHelper;
import com.calvolia.lcdui.CachedImage;
import com.calvolia.lcdui.Paragraph;
import com.calvolia.lcdui.ScrollLayout;
import com.calvolia.lcdui.TouchGuard;

/**
 * RotatingImageLayout renders animated rotations around the configured pivot.
 */
public class RotatingImageLayout extends AbsoluteLayout implements View.OnTouchListener, AbsoluteLayoutProvider {

	private float xPercent;
	private float yPercent;
	private float dX;
	private float startX;
	/**
	 * tmpX/tmpY is the wanted image offset and startX/startY the offset last applied;
	 * applyTransform adds their difference to dX/dY, the running translation.
	 */
	private float tmpX;
	private float dY;
	private float startY;
	private float tmpY;
	/**
	 * Center of the layout in pixels (width and height halved); every scale and rotation in this
	 * class turns about it.
	 */
	private float pivotX;
	private float pivotY;
	private ScrollLayout model;// 数据模型
	private Activity activity;
	private Matrix matrix;
	/**
	 * Total rotation currently in the matrix; applyTransform replays it after a reset.
	 */
	private float appliedRotation;
	/**
	 * Target angle the matrix has already reached; endAngle minus this is the rotation still to
	 * animate or apply.
	 */
	private float pendingAngle;
	private float endAngle;
	private float dw;
	private float dh;
	private float sx = 1;
	private float sy = 1;
	private ImageView imageView;
	/**
	 * Bound to the main looper so messages from setImage, refreshState and the animation listener
	 * change the views on the UI thread.
	 */
	private AnimHandler handler = new AnimHandler(Looper.getMainLooper());

	public RotatingImageLayout(Context context, ScrollLayout model) {
		super(context);
		this.activity = (Activity) context;
		this.model = model;
		this.setupLayout();
	}

	private void setupLayout() {
		if (this.model instanceof ScrollLayout) {
			ScrollLayout model = this.model;
			CachedImage source1 = model.getSource();

			if (imageView == null) {
				imageView = new ImageView(activity);
				imageView.setOnTouchListener(this);
				imageView.setScaleType(ImageView.ScaleType.MATRIX);
				if (source1 != null) {
					imageView.setImageDrawable((Drawable) source1.getSurface());
				}
			}
			int w = model.getLayoutWidth();
			int h = model.getLayoutHeight();

			if (model.getChild() != null) {
				Paragraph para = model.getChild();
				TransparentViewLayout dview = new TransparentViewLayout(
						activity, para);
				para.setLayout(dview);
				// With align bottom the image is added first, so the paragraph view draws over it;
				// otherwise the image is added last and covers the paragraph.
				if(model.getAlign().equalsIgnoreCase("bottom")){
					this.addView(imageView, new AbsoluteLayout.LayoutParams(w,
							h, 0, 0));
					this.addView(dview, new AbsoluteLayout.LayoutParams(
							para.getWidth(), para.getHeight(), para.startLeftDefault,
							para.startTopDefault));
				}else{
					this.addView(dview, new AbsoluteLayout.LayoutParams(
							para.getWidth(), para.getHeight(), para.startLeftDefault,
							para.startTopDefault));
					this.addView(imageView, new AbsoluteLayout.LayoutParams(w,
							h, 0, 0));
				}

			} else {
				this.addView(imageView, new AbsoluteLayout.LayoutParams(w, h, 0,
						0));
			}
			int pathLength = model.getWidthPercent();
			float startAngle = model.getStartAngle();
			float endAngle = model.getEndAngle();
			// The percent picks a point along the angle span: start 30, end 90 and percent 50 give
			// 50 × 60 / 100 + 30 = 60 degrees. A zero percent leaves the target at the start
			// angle.
			if (pathLength != 0) {
				float delta = Math.abs(endAngle - startAngle);
				this.endAngle = pathLength * delta / 100f + startAngle;
			} else {
				this.endAngle = startAngle;
			}
			if (source1 != null) {
				dw = GraphicsHelper.getImageWidth(source1.getSurface());
				dh = GraphicsHelper.getImageHeight(source1.getSurface());
			}
			CachedImage second_image = model.getSource();

			if (second_image != null
					&& second_image.getSurface() instanceof Drawable) {
				Drawable zoomI = (Drawable) second_image.getSurface();
				// The scales map the drawable's intrinsic size onto the layout box; for example, a
				// 100-pixel-wide image in a 200-pixel layout gives sx = 2.
				sx = w / (float) GraphicsHelper.getImageWidth(zoomI);
				sy = h / (float) GraphicsHelper.getImageHeight(zoomI);
			}
			pivotX = w >> 1;
			pivotY = h >> 1;
			xPercent = model.getHeightPercent();
			yPercent = model.getSecondPercent();
			// The percent shifts the image left of the pivot by that share of the image width:
			// pivotX 100, dw 80 and xPercent 50 give tmpX 60.
			if (xPercent != 0) {
				tmpX = pivotX - dw * xPercent / 100f;
			} else {
				tmpX = pivotX;
			}
			if (yPercent != 0) {
				tmpY = pivotY - dh * yPercent / 100f;
			} else {
				tmpY = pivotY;
			}
			if (matrix == null) {
				matrix = new Matrix();
			}
			matrix.postTranslate(tmpX - startX, tmpY - dY);
			matrix.postScale(sx, sy, pivotX, pivotY);
			dX = tmpX - startX;
			dY = tmpY - startY;
			startX = tmpX;
			startY = tmpY;
			// The first target angle is applied directly, without animation, and is recorded as
			// both the applied and the reached rotation.
			if (this.endAngle - pendingAngle != 0) {
				matrix.postRotate(this.endAngle - pendingAngle, pivotX, pivotY);
				appliedRotation = this.endAngle - pendingAngle;
				pendingAngle = this.endAngle;
			}

			applyMatrix(imageView, matrix);
			imageView.invalidate();

		}
	}

	/**
	 * Recomputes the offset for the new image size here, then hands the drawable to the handler
	 * (message 1002), which rebuilds the matrix with applyTransform(true) before swapping the
	 * drawable in. A source whose surface is not a Drawable is ignored.
	 */
	public void setImage(CachedImage source) {
		if (source == null || !(source.getSurface() instanceof Drawable)) {
			return;
		}
		dw = GraphicsHelper.getImageWidth(source.getSurface());
		dh = GraphicsHelper.getImageHeight(source.getSurface());
		if (xPercent != 0) {
			tmpX = pivotX - dw * xPercent / 100f;
		} else {
			tmpX = pivotX;
		}
		if (yPercent != 0) {
			tmpY = pivotY - dh * yPercent / 100f;
		} else {
			tmpY = pivotY;
		}
		Message msg = Message.obtain();
		msg.what = 1002;
		msg.obj = source.getSurface();
		handler.sendMessage(msg);
	}

	private class AnimHandler extends Handler {

		AnimHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Sent when a rotation animation ends: the animation is dropped and the same rotation
			// is written into the matrix, so the image keeps the pose that fillAfter held.
			case 1000:
				imageView.clearAnimation();
				imageView.setAnimation(null);
				matrix.postRotate(endAngle - pendingAngle, pivotX, pivotY);
				appliedRotation = appliedRotation + endAngle - pendingAngle;
				pendingAngle = endAngle;
				applyMatrix(imageView, matrix);
				imageView.invalidate();
				break;
			// Sent by refreshState: applies any offset change, then animates from the current pose
			// by the remaining angle; the end of that animation posts 1000.
			case 1001:
				applyTransform(false);
				if (endAngle != pendingAngle) {
					imageView.setAnimation(createRotateAnimation(0,
							endAngle - pendingAngle));
					TouchGuard.repaint();
				}
				break;
			case 1002:
				if (msg.obj instanceof Drawable && imageView != null) {
					applyTransform(true);
					imageView.setImageDrawable((Drawable) msg.obj);
				}
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Easing names match without regard to case; any other name keeps the animation's default interpolator.
	 * getEasing must not return null.
	 */
	public void applyInterpolator(Animation anim) {
		if (anim != null && model instanceof ScrollLayout) {
			String et =model.getEasing();
			BaseInterpolator edl = null;
			 if (et.equalsIgnoreCase("deceleration")) {
				edl = new DecelerateInterpolator();
			} else if( et.equalsIgnoreCase("uniform")){
				edl = new LinearInterpolator();
			}
			if (edl != null) {
				anim.setInterpolator(edl);
			}
		}
	}

	@Override
	public AbsoluteLayout asLayout() {
		return null;
	}

	public Animation createRotateAnimation(float start, float end) {
		// 3000 ms is used only when there is no model; otherwise the model's duration applies.
		int duration = 3000;
		if (model != null) {
			duration = model.getDuration();
		}
		// Absolute pivot coordinates match the matrix pivot, so the animated turn and the later
		// matrix rotation coincide.
		Animation anim = new RotateAnimation(start, end, Animation.ABSOLUTE,
				pivotX, Animation.ABSOLUTE, pivotY);
		anim.setDuration(duration);
		// Holds the final angle after the animation, so the view does not snap back before message
		// 1000 writes the rotation into the matrix.
		anim.setFillAfter(true);
		applyInterpolator(anim);
		anim.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationEnd(Animation vArg0) {
				Message msg = Message.obtain();
				msg.what = 1000;
				handler.sendMessage(msg);
			}

			@Override
			public void onAnimationRepeat(Animation vArg0) {

			}

			@Override
			public void onAnimationStart(Animation vArg0) {

			}
		});
		return anim;
	}

	private void applyMatrix(ImageView v, Matrix matrix) {
		if (v != null) {
			v.setImageMatrix(matrix);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return super.onTouchEvent(event);
	}

	@Override
	public boolean onTouch(View vArg0, MotionEvent vArg1) {
		// Returning false leaves every touch on the image unconsumed.
		return false;
	}

	/**
	 * Re-reads the model and posts 1001. Unlike setupLayout, a zero width percent keeps the
	 * previous target angle. The offsets are recomputed only when a percent has changed, and then
	 * the model's source must be non-null because its surface size is read.
	 */
	public void refreshState() {
		if (model instanceof ScrollLayout) {
			ScrollLayout model = this.model;
			int percent = model.getWidthPercent();
			if (percent != 0) {
				float startAngle = model.getStartAngle();
				float endAngle = model.getEndAngle();
				float delta = Math.abs(endAngle - startAngle);
				this.endAngle = percent * delta / 100f + startAngle;
			}

			CachedImage source = model.getSource();

			if (xPercent != model.getHeightPercent()) {
				xPercent = model.getHeightPercent();
				int dw = GraphicsHelper.getImageWidth(source.getSurface());
				if (xPercent != 0) {
					tmpX = pivotX - dw * xPercent / 100f;
				} else {
					tmpX = pivotX;
				}

			}
			if (yPercent != model.getSecondPercent()) {
				yPercent = model.getSecondPercent();
				int dh = GraphicsHelper.getImageHeight(source.getSurface());
				if (yPercent != 0) {
					tmpY = pivotY - dh * yPercent / 100f;
				} else {
					tmpY = pivotY;
				}
			}

			Message msg = Message.obtain();
			msg.what = 1001;
			handler.sendMessage(msg);
		}
	}

	/**
	 * Rebuilds the matrix from scratch in the same order as setupLayout: cumulative translation,
	 * then scale about the pivot, then the total applied rotation. It does nothing unless the
	 * wanted offset moved or starup is true.
	 */
	public void applyTransform(boolean starup) {
		if (matrix != null && (tmpX != startX || tmpY != startY || starup)) {
			matrix.reset();
			dX = dX + tmpX - startX;
			dY = dY + tmpY - startY;
			matrix.postTranslate(dX, dY);
			matrix.postScale(sx, sy, pivotX, pivotY);
			startX = tmpX;
			startY = tmpY;
			matrix.postRotate(appliedRotation, pivotX, pivotY);
			applyMatrix(imageView, matrix);
		}
	}

}
