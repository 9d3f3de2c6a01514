package com.calvolia.lcdui;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;

import com.calvolia.adapter.ui.GraphicsHelper;

import java.io.InputStream;

/**
 * Drawing helpers of the toolkit on an android Canvas (the g of paint): images stretched or
 * tiled into a box, nine-patch and three-patch slice sets, gradients, check boxes, radio buttons
 * and arrows. An image is a BitmapDrawable or a GifDecoder (its shown frame), as GraphicsHelper
 * makes them, or a CachedImage holding one.
 * <p>
 * A nine-patch set (sliceNinePatch) holds 9 images: [0] the centre, then clockwise from the
 * top-left corner [1] top-left, [2] top, [3] top-right, [4] right, [5] bottom-right, [6] bottom,
 * [7] bottom-left, [8] left. A three-patch set (sliceThreePatch) is laid out like the first row:
 * [0] and [2] the middle, [1] the left end, [3] the right end.
 */
public final class CanvasDrawer {

	private static final Paint BITMAP_PAINT = new Paint(Paint.FILTER_BITMAP_FLAG);

	private CanvasDrawer() {
	}

	static Bitmap toBitmap(Object image) {
		if (image instanceof CachedImage) {
			image = ((CachedImage) image).getSurface();
		}
		if (image instanceof GifDecoder) {
			image = ((GifDecoder) image).getFrame();
		}
		if (image instanceof BitmapDrawable) {
			return ((BitmapDrawable) image).getBitmap();
		}
		return image instanceof Bitmap ? (Bitmap) image : null;
	}

	private static int opaque(int color) {
		return (color >>> 24) == 0 ? color | 0xFF000000 : color;
	}

	/** Draws image stretched into the box; nothing for a missing image or an empty box. */
	public static void drawImage(Object g, Object image, int x, int y, int w, int h) {
		Bitmap b = toBitmap(image);
		if (g != null && b != null && !b.isRecycled() && w > 0 && h > 0) {
			((Canvas) g).drawBitmap(b, null, new Rect(x, y, x + w, y + h), BITMAP_PAINT);
		}
	}

	/** Repeats image at its own size over the box, from its top-left corner. */
	public static void drawTiled(Object g, Object image, int x, int y, int w, int h) {
		Bitmap b = toBitmap(image);
		if (g == null || b == null || b.getWidth() <= 0 || b.getHeight() <= 0) {
			return;
		}
		Canvas c = (Canvas) g;
		c.save();
		c.clipRect(x, y, x + w, y + h);
		for (int ty = y; ty < y + h; ty += b.getHeight()) {
			for (int tx = x; tx < x + w; tx += b.getWidth()) {
				c.drawBitmap(b, tx, ty, BITMAP_PAINT);
			}
		}
		c.restore();
	}

	private static int inset(int[] insets, int i, int fallback) {
		return insets != null && insets.length > i ? insets[i] : fallback;
	}

	private static Object crop(Bitmap b, int x, int y, int w, int h) {
		if (w <= 0 || h <= 0 || x < 0 || y < 0 || x + w > b.getWidth() || y + h > b.getHeight()) {
			return null;
		}
		return GraphicsHelper.toDrawable(Bitmap.createBitmap(b, x, y, w, h));
	}

	/**
	 * Cuts image into a nine-patch set. insets are {left, top, right, bottom} (a missing top
	 * repeats left, a missing right repeats left, a missing bottom repeats top); without insets
	 * each edge takes a third of the image. Null for a missing image.
	 */
	public static Object[] sliceNinePatch(Object image, int[] insets) {
		Bitmap b = toBitmap(image);
		if (b == null) {
			return null;
		}
		int bw = b.getWidth(), bh = b.getHeight();
		int l = Math.min(inset(insets, 0, bw / 3), bw), t = Math.min(inset(insets, 1, insets == null ? bh / 3 : l), bh);
		int r = Math.min(inset(insets, 2, l), bw - l), btm = Math.min(inset(insets, 3, t), bh - t);
		int cw = bw - l - r, ch = bh - t - btm;
		return new Object[] { crop(b, l, t, cw, ch), crop(b, 0, 0, l, t), crop(b, l, 0, cw, t),
				crop(b, l + cw, 0, r, t), crop(b, l + cw, t, r, ch), crop(b, l + cw, t + ch, r, btm),
				crop(b, l, t + ch, cw, btm), crop(b, 0, t + ch, l, btm), crop(b, 0, t, l, ch) };
	}

	/**
	 * Cuts image into a three-patch set across its width. insets are {left, right} (a missing
	 * right repeats left); without insets each end takes a third. Null for a missing image.
	 */
	public static Object[] sliceThreePatch(Object image, int[] insets) {
		Bitmap b = toBitmap(image);
		if (b == null) {
			return null;
		}
		int bw = b.getWidth(), bh = b.getHeight();
		int l = Math.min(inset(insets, 0, bw / 3), bw), r = Math.min(inset(insets, 1, l), bw - l);
		Object middle = crop(b, l, 0, bw - l - r, bh);
		return new Object[] { middle, crop(b, 0, 0, l, bh), middle, crop(b, bw - r, 0, r, bh) };
	}

	private static int width(Object image) {
		Bitmap b = toBitmap(image);
		return b == null ? 0 : b.getWidth();
	}

	private static int height(Object image) {
		Bitmap b = toBitmap(image);
		return b == null ? 0 : b.getHeight();
	}

	/** Draws a nine-patch set over the box, corners at their own size. */
	public static void drawNinePatch(Object g, Object[] slices, int x, int y, int w, int h) {
		drawNinePatch(g, slices, x, y, w, h, 0);
	}

	/**
	 * Draws a nine-patch set over the box: corners fixed, edges and centre stretched. A positive
	 * edge gives every corner that size; the corners shrink when the box is too small for them.
	 */
	public static void drawNinePatch(Object g, Object[] slices, int x, int y, int w, int h, int edge) {
		if (g == null || slices == null || slices.length < 9 || w <= 0 || h <= 0) {
			return;
		}
		int l = edge > 0 ? edge : width(slices[1]), r = edge > 0 ? edge : width(slices[3]);
		int t = edge > 0 ? edge : height(slices[1]), b = edge > 0 ? edge : height(slices[7]);
		if (l + r > w) {
			l = l * w / (l + r);
			r = w - l;
		}
		if (t + b > h) {
			t = t * h / (t + b);
			b = h - t;
		}
		int cw = w - l - r, ch = h - t - b;
		drawImage(g, slices[0], x + l, y + t, cw, ch);
		drawImage(g, slices[1], x, y, l, t);
		drawImage(g, slices[2], x + l, y, cw, t);
		drawImage(g, slices[3], x + w - r, y, r, t);
		drawImage(g, slices[4], x + w - r, y + t, r, ch);
		drawImage(g, slices[5], x + w - r, y + h - b, r, b);
		drawImage(g, slices[6], x + l, y + h - b, cw, b);
		drawImage(g, slices[7], x, y + h - b, l, b);
		drawImage(g, slices[8], x, y + t, l, ch);
	}

	/** Draws a three-patch set over the box, ends kept in proportion to the box height. */
	public static void drawThreePatch(Object g, Object[] slices, int x, int y, int w, int h) {
		drawThreePatch(g, slices, x, y, w, h, 0);
	}

	/**
	 * Draws a three-patch set over the box: the ends fixed, the middle stretched. A positive edge
	 * gives both ends that width.
	 */
	public static void drawThreePatch(Object g, Object[] slices, int x, int y, int w, int h, int edge) {
		if (g == null || slices == null || slices.length < 4 || w <= 0 || h <= 0) {
			return;
		}
		int l = edge, r = edge;
		if (edge <= 0) {
			l = height(slices[1]) > 0 ? width(slices[1]) * h / height(slices[1]) : 0;
			r = height(slices[3]) > 0 ? width(slices[3]) * h / height(slices[3]) : 0;
		}
		if (l + r > w) {
			l = l * w / (l + r);
			r = w - l;
		}
		drawImage(g, slices[1], x, y, l, h);
		drawImage(g, slices[0], x + l, y, w - l - r, h);
		drawImage(g, slices[3], x + w - r, y, r, h);
	}

	/** A copy of image scaled to w x h; the image itself when it cannot be scaled. */
	public static Object scaleImage(Object image, int w, int h) {
		Bitmap b = toBitmap(image);
		if (b == null || w <= 0 || h <= 0 || (b.getWidth() == w && b.getHeight() == h)) {
			return image;
		}
		return GraphicsHelper.toDrawable(Bitmap.createScaledBitmap(b, w, h, true));
	}

	/** The top-left w x h part of image (as much of it as there is). */
	public static Object cropSurface(Object image, int w, int h) {
		Bitmap b = toBitmap(image);
		if (b == null) {
			return image;
		}
		Object part = crop(b, 0, 0, Math.min(w, b.getWidth()), Math.min(h, b.getHeight()));
		return part != null ? part : image;
	}

	/** Decodes an image stream; a path ending ".gif" gives a GifDecoder. */
	public static Object decodeStream(InputStream in, String path) {
		boolean gif = path != null && path.toLowerCase().endsWith(".gif");
		return GraphicsHelper.decodeStream(in, gif, path, 0);
	}

	/** Fills the box with a colour (0xRRGGBB, or 0xAARRGGBB with alpha). */
	public static void fillRect(Object g, int color, int x, int y, int w, int h) {
		if (g != null && w > 0 && h > 0) {
			Paint p = new Paint();
			p.setColor(opaque(color));
			((Canvas) g).drawRect(x, y, x + w, y + h, p);
		}
	}

	/**
	 * Fills the box with a top-to-bottom gradient from top to bottom colour (one colour when both
	 * are equal). paint, when a Paint, is used and left without a shader.
	 */
	public static void fillGradient(Object g, int x, int y, int w, int h, int top, int bottom, Object paint) {
		if (g == null || w <= 0 || h <= 0) {
			return;
		}
		Paint p = paint instanceof Paint ? (Paint) paint : new Paint();
		int old = p.getColor();
		Paint.Style style = p.getStyle();
		p.setStyle(Paint.Style.FILL);
		if (top == bottom) {
			p.setColor(opaque(top));
		} else {
			p.setColor(0xFF000000);
			p.setShader(new LinearGradient(0, y, 0, y + h, opaque(top), opaque(bottom), Shader.TileMode.CLAMP));
		}
		((Canvas) g).drawRect(x, y, x + w, y + h, p);
		p.setShader(null);
		p.setColor(old);
		p.setStyle(style);
	}

	/** The focus ring around a mark: drawn when the item and its container have focus. */
	private static void drawFocus(Canvas c, int x, int y, int size, boolean round) {
		Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
		p.setStyle(Paint.Style.STROKE);
		p.setStrokeWidth(2);
		p.setColor(opaque(ColorPalette.SELECTED_COLOR));
		RectF r = new RectF(x + 1, y + 1, x + size - 1, y + size - 1);
		if (round) {
			c.drawOval(r, p);
		} else {
			c.drawRect(r, p);
		}
	}

	/**
	 * Draws a check box in the size x size cell at x, y: the skin's box (the alternative one for
	 * alignment 2), the check mark when checked (a check box cell's focus flag is its checked
	 * state), a focus ring when active in a focused container. The kind, touchable, paint and
	 * preferredWidth arguments are the item's own and leave the picture unchanged.
	 */
	public static void drawCheckBox(Object g, int x, int y, int size, int kind, boolean checked,
			boolean touchable, boolean containerFocused, Object paint, int preferredWidth,
			int alignment, boolean focused) {
		if (g == null || size <= 0) {
			return;
		}
		drawImage(g, (alignment == 2 ? Dimens.checkBoxAlt() : Dimens.checkBox()).getSurface(), x, y, size, size);
		if (checked) {
			drawImage(g, Dimens.getCheckIcon().getSurface(), x, y, size, size);
		}
		if (focused && containerFocused) {
			drawFocus((Canvas) g, x, y, size, false);
		}
	}

	/** Draws a radio button like drawCheckBox: the ring, its dot when checked, the focus ring. */
	public static void drawRadioButton(Object g, int x, int y, int size, int kind, boolean checked,
			boolean touchable, boolean containerFocused, Object paint, int preferredWidth,
			int alignment, boolean focused) {
		if (g == null || size <= 0) {
			return;
		}
		drawImage(g, (alignment == 2 ? Dimens.radioAlt() : Dimens.radio()).getSurface(), x, y, size, size);
		if (checked) {
			Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
			p.setColor(opaque(ColorPalette.SELECTED_COLOR));
			((Canvas) g).drawCircle(x + size / 2f, y + size / 2f, size / 4f, p);
		}
		if (focused && containerFocused) {
			drawFocus((Canvas) g, x, y, size, true);
		}
	}

	/**
	 * Draws a triangle arrow of the given size centred in the box x, y, box x box. direction is
	 * 0 up, 1 right, 2 down, 3 left; open turns it a quarter clockwise (a tree node's open arrow).
	 * It is drawn in the selection colour when highlighted, else the text colour, filled or as
	 * an outline.
	 */
	public static void drawArrow(Object g, int x, int y, int size, int direction, boolean highlighted,
			boolean filled, boolean open, Object paint, int box) {
		if (g == null || size <= 0) {
			return;
		}
		float cx = x + box / 2f, cy = y + box / 2f, half = size / 2f;
		int dir = (direction + (open ? 1 : 0)) & 3;
		// tip, then the two ends of the base, for an arrow pointing right; turned per dir
		float[] pts = { half, 0, -half, -half, -half, half };
		Path path = new Path();
		for (int i = 0; i < 6; i += 2) {
			float px = pts[i], py = pts[i + 1];
			for (int k = 0; k < (dir + 3) % 4; k++) { // turn clockwise from right to dir
				float t = px;
				px = -py;
				py = t;
			}
			if (i == 0) {
				path.moveTo(cx + px, cy + py);
			} else {
				path.lineTo(cx + px, cy + py);
			}
		}
		path.close();
		Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
		p.setStyle(filled ? Paint.Style.FILL : Paint.Style.STROKE);
		p.setColor(opaque(highlighted ? ColorPalette.SELECTED_COLOR : ColorPalette.textColor));
		((Canvas) g).drawPath(path, p);
	}
}
