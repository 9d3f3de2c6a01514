package com.calvolia.lcdui;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;

import com.calvolia.util.StringUtils;

/**
 * The canvas tag: a picture of width by height pixels that scripts draw on through a 2D context
 * (Context2D): rectangles, paths, text and images, in the current fill and stroke styles. It
 * starts filled with its colour and remembers where it was last touched.
 */
public class CanvasItem extends Component {

	public String fillStyle = "#000000";
	public String strokeStyle = "#000000";
	public String lineWidth = "1";
	private final Bitmap bitmap;
	private final Canvas canvas;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Path path = new Path();
	private int clickX, clickY;

	public CanvasItem(int width, int height, int color) {
		super();
		setInnerWidth(width);
		setInnerHeight(height);
		bitmap = Bitmap.createBitmap(Math.max(width, 1), Math.max(height, 1), Bitmap.Config.ARGB_8888);
		canvas = new Canvas(bitmap);
		if (color != -1) {
			canvas.drawColor(0xFF000000 | color);
		}
	}

	public int getCanvasWidth() {
		return bitmap.getWidth();
	}

	public int getCanvasHeight() {
		return bitmap.getHeight();
	}

	public int getClickX() {
		return clickX;
	}

	public int getClickY() {
		return clickY;
	}

	public void setFillStyle(String style) {
		fillStyle = style;
	}

	public void setStrokeStyle(String style) {
		strokeStyle = style;
	}

	public void setLineWidth(String width) {
		lineWidth = width;
	}

	private Paint paint(boolean fill) {
		paint.setStyle(fill ? Paint.Style.FILL : Paint.Style.STROKE);
		paint.setColor(0xFF000000 | StringUtils.parseColor(fill ? fillStyle : strokeStyle, 0));
		paint.setStrokeWidth(StringUtils.parseInt(lineWidth, 1));
		return paint;
	}

	public void fillRect(int x, int y, int w, int h) {
		canvas.drawRect(x, y, x + w, y + h, paint(true));
	}

	public void strokeRect(int x, int y, int w, int h) {
		canvas.drawRect(x, y, x + w, y + h, paint(false));
	}

	public void clearRect(int x, int y, int w, int h) {
		canvas.save();
		canvas.clipRect(x, y, x + w, y + h);
		canvas.drawColor(0, PorterDuff.Mode.CLEAR);
		canvas.restore();
	}

	public void beginPath() {
		path.reset();
	}

	public void moveTo(int x, int y) {
		path.moveTo(x, y);
	}

	public void lineTo(int x, int y) {
		path.lineTo(x, y);
	}

	public void closePath() {
		path.close();
	}

	public void stroke() {
		canvas.drawPath(path, paint(false));
	}

	public void fill() {
		canvas.drawPath(path, paint(true));
	}

	public void fillText(String text, int x, int y) {
		canvas.drawText(text, x, y, paint(true));
	}

	/** Draws the image at url into the box (x, y, w, h). */
	public void drawImage(String url, int x, int y, int w, int h) {
		CachedImage image = CachedImages.createAuto(url);
		CanvasDrawer.drawImage(canvas, image.getSurface(), x, y, w, h);
		CachedImages.free(image);
	}

	@Override
	public void onPointerPressed(int x, int y) {
		super.onPointerPressed(x, y);
		clickX = x - (getOuterX() - getPositionX());
		clickY = y - (getOuterY() - getPositionY());
	}

	@Override
	public void onPrepaint(Object g) {
		CanvasDrawer.drawImage(g, bitmap, getAbsoluteX() + getOuterX() - getPositionX(),
				getAbsoluteY() + getOuterY() - getPositionY(), bitmap.getWidth(), bitmap.getHeight());
	}

	@Override
	public void dispose() {
		bitmap.recycle();
		super.dispose();
	}
}
