package com.calvolia.lcdui;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.calvolia.adapter.ui.GraphicsHelper;
import com.calvolia.config2.DisplayConfig;

/**
 * The signature pad of a sign page: the finger draws black strokes on a white picture.
 * data is that picture (a Bitmap), what the page hands to its listener. bitmap is a copy of
 * the picture taken when drawing began (a BitmapDrawable), so the page can put it back when the
 * signature is not kept; modified says something was drawn since.
 */
public class ChoiceItem extends Component {

	public Object data;
	public Object bitmap;
	public boolean modified = false;
	/** A disabled pad ignores the finger. */
	public boolean enabled = true;

	private final Paint pen = new Paint(Paint.ANTI_ALIAS_FLAG);
	private int lastX = -1, lastY = -1;

	public ChoiceItem(int width, int height) {
		setWidth(width);
		setHeight(height);
		pen.setColor(0xFF000000);
		pen.setStrokeWidth(3 * Math.max(1, DisplayConfig.scale));
		pen.setStrokeCap(Paint.Cap.ROUND);
		pen.setStyle(Paint.Style.STROKE);
		clear();
	}

	/** Wipes the pad white and forgets the strokes. */
	public void clear() {
		data = Bitmap.createBitmap(Math.max(1, getWidth()), Math.max(1, getHeight()), Bitmap.Config.ARGB_8888);
		((Bitmap) data).eraseColor(0xFFFFFFFF);
		bitmap = null;
		modified = false;
		lastX = lastY = -1;
		TouchGuard.invalidate(this);
	}

	/** The finger is at x, y (relative to the pad): the stroke goes on to there. */
	public void touch(int x, int y) {
		if (!enabled || !(data instanceof Bitmap)) {
			return;
		}
		if (!modified) {
			bitmap = GraphicsHelper.toDrawable(Bitmap.createBitmap((Bitmap) data));
			modified = true;
		}
		Canvas c = new Canvas((Bitmap) data);
		if (lastX < 0) {
			c.drawPoint(x, y, pen);
		} else {
			c.drawLine(lastX, lastY, x, y, pen);
		}
		lastX = x;
		lastY = y;
		TouchGuard.invalidate(this);
	}

	@Override
	public void onPointerPressed(int x, int y) {
		super.onPointerPressed(x, y);
		lastX = lastY = -1;
		touch(x, y);
	}

	@Override
	public boolean[] onPointerDragged(int x, int y) {
		touch(x, y);
		return new boolean[2];
	}

	@Override
	public void onPointerReleased(int x, int y) {
		super.onPointerReleased(x, y);
		lastX = lastY = -1;
	}

	@Override
	public void paint(Object g) {
		if (g instanceof Canvas && data instanceof Bitmap) {
			((Canvas) g).drawBitmap((Bitmap) data, getAbsoluteX(), getAbsoluteY(), null);
		}
	}
}
