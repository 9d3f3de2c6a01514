package com.calvolia.lcdui;

import com.calvolia.config2.DisplayConfig;

/**
 * A filled bar whose thickness is its height.
 */
public class Divider extends Component{
	
	public static int defaultSize = DisplayConfig.scale * 1;
	private int size = DisplayConfig.scale * 1;
	public int marginLeft = 0;
	public int marginTop = 0;
	public int borderColor = Dimens.defaultBorderColor;
	
	public Divider() {
		super();
		setHeight(size);
		marginLeft = 0;
		setFocusable(false);
	}

	@Override
	public void paint(Object gc) {
		if (isVisible()) {
			// Fills with the theme's divider colour, not borderColor.
			CanvasDrawer.fillRect(gc, ColorPalette.dividerColor, getAbsoluteX(), getAbsoluteY(), getWidth(), getHeight());
		}
	}

	
	public byte setBorderColor(int c) {
		// Returns -1 when the colour is unchanged and 0 when it was replaced.
		if(c==borderColor)
			return -1;
		else
			borderColor = c;
		
		return 0;
	}
	
	public void setSize(int v) {
		if (v != size) {
			size = v;
			setHeight(size);
		}
	}
	
	public byte setBorderWidth(int size) {
		int ret = 1;
		// Width is clamped to 1..10. Returns -1 when unchanged, otherwise updates the height and
		// returns 1.
		if (size < 1) {
			size = 1;
		}else if (size > 10) {
			size = 10;
		}
		
		if (size != this.size) {
			this.size = size;
			setHeight(this.size);
		}else {
			ret = -1;
		}
	
		return (byte)ret;
	}
	
	public int getSize() {
		return size;
	}

	/** A rule given no width spans the inner width of the block it is in, so it takes a line of its own. */
	@Override
	public int getWidth() {
		return width == 0 && !widthIsPercent && parent instanceof Component ? ((Component) parent).getInnerWidth() : width;
	}

	@Override
	public int getOuterWidth() {
		return super.getOuterWidth() - width + getWidth();
	}
}
