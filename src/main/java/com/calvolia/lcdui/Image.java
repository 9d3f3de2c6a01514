package com.calvolia.lcdui;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.calvolia.adapter.ui.GraphicsHelper;
import com.calvolia.net2.Callback;

import java.io.ByteArrayOutputStream;
import java.util.Vector;

/**
 * The picbox tag: a signature field. It shows its alt text until signed; a tap opens the
 * signature page, whose drawing comes back here, is shown in the box and is sent with the form
 * as a signature part (a binary field whose part is marked "picbox").
 */
public class Image extends Component implements ContentProvider, Callback {

	public String alt;
	public byte displayMode;
	/** Scale of the signature in the box: 1 fits it to the box. */
	private int iconSize = 1;
	private Object node;
	/** The signature as PNG bytes, and as the picture drawn. */
	private byte[] signature;
	private Bitmap picture;

	public Image(int width, int height) {
		super();
		setWidth(width);
		setHeight(height);
	}

	public void setIconSize(int size) {
		iconSize = Math.max(size, 1);
	}

	/** Keeps the tag for the signature page and takes its name and events. */
	public void bindContext(Object node, Container parent) {
		this.node = node;
		this.parent = parent;
	}

	@Override
	public void onPointerReleased(int x, int y) {
		super.onPointerReleased(x, y);
		if (isEnabled()) {
			UiManager.pushFrame(new SignPage(node, this), "_blank");
		}
	}

	/** The signature page's result: PNG bytes or a bitmap; null leaves the field as it was. */
	public Object call(Object data) {
		if (data instanceof byte[]) {
			signature = (byte[]) data;
			picture = BitmapFactory.decodeByteArray(signature, 0, signature.length);
		} else if (data instanceof Bitmap) {
			picture = (Bitmap) data;
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			picture.compress(Bitmap.CompressFormat.PNG, 100, out);
			signature = out.toByteArray();
		}
		TouchGuard.repaint();
		return null;
	}

	public String getTypeName() {
		return "binary";
	}

	/** One signature part: file name, the "picbox" mark, a plain part, the bytes; null until signed. */
	public Object getValue() {
		if (signature == null) {
			return null;
		}
		Vector<Object[]> parts = new Vector<Object[]>();
		parts.addElement(new Object[] { getName() + ".png", "picbox", "true", signature });
		return parts;
	}

	public void restoreText() {
	}

	public void setData(Object text) {
	}

	@Override
	public void onPrepaint(Object g) {
		int x = getAbsoluteX() + getOuterX() - getPositionX();
		int y = getAbsoluteY() + getOuterY() - getPositionY();
		int w = getInnerWidth();
		int h = getInnerHeight();
		if (picture != null) {
			// Fitted into the box at its aspect ratio, then scaled by iconSize and centred.
			int pw = Math.min(w, picture.getWidth() * h / Math.max(picture.getHeight(), 1)) / iconSize;
			int ph = picture.getHeight() * pw / Math.max(picture.getWidth(), 1);
			CanvasDrawer.drawImage(g, picture, x + (w - pw) / 2, y + (h - ph) / 2, pw, ph);
		} else if (alt != null) {
			GraphicsHelper.setFont(g, font, cache);
			GraphicsHelper.setColor(g, ColorPalette.textColor, cache);
			GraphicsHelper.drawString(g, alt, x + (w - GraphicsHelper.stringWidth(font, alt, cache)) / 2,
					y + (h - GraphicsHelper.getFontHeight(font)) / 2, 0, cache);
		}
	}
}
