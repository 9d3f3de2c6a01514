package com.calvolia.lcdui;

import com.calvolia.adapter.ui.GraphicsHelper;
import com.calvolia.net2.SurfaceListener;

/**
 * The img tag, and the icons of list cells: an image loaded from its link and drawn in the
 * content box. Without an image it shows its text, as the arrow labels of a wheel do.
 */
public class Spacer extends Component implements SurfaceListener {

	/** The src attribute as written. */
	public String source;
	public CachedImage image;
	/** Draws the image stretched to the content box; otherwise at its own size. */
	public boolean scalable = true;
	/** Takes the image's size, scaled down to the container's width when wider. */
	private boolean selfAdapt = false;
	/** Percentage the decoder scales large images to; 0 decodes at full size. */
	private int compressRate = 0;
	/** Cache control of the image request; null uses the shared cache. */
	private String cacheKey;
	public int leftMargin = 0;
	public int rightMargin = 0;
	/** A label's height is set by preferredHeight rather than by its font. */
	public boolean explicitHeight = false;
	public int preferredHeight = 0;

	public Spacer() {
		super();
		text = null;
	}

	public String getSrc() {
		return source;
	}

	/**
	 * Loads the image of src, again when force is set even if it is the current one. Returns 1,
	 * or -1 when src is the current source and nothing was loaded.
	 */
	public byte setLink(String src, boolean force) {
		if (!force && src != null && src.equals(source) && image != null) {
			return -1;
		}
		source = src;
		if (force && image != null) {
			CachedImages.free(image);
			image = null;
		}
		image = cacheKey != null ? CachedImages.createNamed(src, cacheKey, this)
				: CachedImages.reuseOrCreate(image, src, this, 0);
		if (image.getSurface() != null) {
			surfaceReceived(image, image.getSurface(), 0);
		}
		return 1;
	}

	public void setScaled(boolean scaled) {
		scalable = scaled;
	}

	public boolean isSelfAdapt() {
		return selfAdapt;
	}

	public void setSelfAdapt(boolean selfAdapt) {
		this.selfAdapt = selfAdapt;
	}

	public void setCompressRate(int percent) {
		compressRate = percent;
	}

	public int getCompressRate() {
		return compressRate;
	}

	public void setCacheKey(String cacheKey) {
		this.cacheKey = cacheKey;
	}

	/** The image's file on this device (a local src or its cached copy); null for other images. */
	public String getFilePath() {
		if (source != null && source.startsWith("file://")) {
			return source.substring(7);
		}
		if (source != null && source.startsWith("/")) {
			return source;
		}
		return image != null && image.isFromCache() ? image.getCachePath() : null;
	}

	public int getTextLength() {
		return text == null ? 0 : text.length();
	}

	@Override
	public void setText(String text) {
		this.text = text;
		layout(getWidth());
	}

	/** Sizes a text label: its text's width (at least width) and its font's or its preferred height. */
	public void layout(int width) {
		if (text != null) {
			setInnerWidth(Math.max(width - (getWidth() - getInnerWidth()), GraphicsHelper.stringWidth(font, text, cache)));
			setInnerHeight(explicitHeight ? preferredHeight - (getHeight() - getInnerHeight()) : GraphicsHelper.getFontHeight(font));
		}
	}

	/** The image arrived: unless its size is fixed by the markup the box takes the image's size. */
	public void surfaceReceived(CachedImage img, Object userData, int id) {
		image = img;
		int w = img.getWidth();
		int h = img.getHeight();
		if (w <= 0 || h <= 0) {
			return;
		}
		boolean sized = false;
		if (selfAdapt && container != null && w > container.getInnerWidth()) {
			h = h * container.getInnerWidth() / w;
			w = container.getInnerWidth();
		}
		if ((selfAdapt || !widthIsPercent && widthValue <= 0) && getInnerWidth() != w) {
			setInnerWidth(w);
			sized = true;
		}
		if ((selfAdapt || !heightIsPercent && heightValue <= 0) && getInnerHeight() != h) {
			setInnerHeight(h);
			sized = true;
		}
		if (sized) {
			relayoutFromParent();
		} else {
			TouchGuard.repaint();
		}
	}

	@Override
	public void onPrepaint(Object g) {
		int x = getAbsoluteX() + getOuterX() - getPositionX() + leftMargin;
		int y = getAbsoluteY() + getOuterY() - getPositionY();
		int w = getInnerWidth() - leftMargin - rightMargin;
		int h = getInnerHeight();
		if (image != null && image.getSurface() != null) {
			if (scalable) {
				CanvasDrawer.drawImage(g, image.getSurface(), x, y, w, h);
			} else {
				CanvasDrawer.drawImage(g, image.getSurface(), x + (w - image.getWidth()) / 2,
						y + (h - image.getHeight()) / 2, image.getWidth(), image.getHeight());
			}
		} else if (getTextLength() > 0) {
			GraphicsHelper.setFont(g, font, cache);
			GraphicsHelper.setColor(g, ColorPalette.textColor, cache);
			GraphicsHelper.drawString(g, text, x + (w - GraphicsHelper.stringWidth(font, text, cache)) / 2,
					y + (h - GraphicsHelper.getFontHeight(font)) / 2, 0, cache);
		}
	}

	@Override
	public void dispose() {
		super.dispose();
		if (image != null) {
			CachedImages.free(image);
			image = null;
		}
	}
}
