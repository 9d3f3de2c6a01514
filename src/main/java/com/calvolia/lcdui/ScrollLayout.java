/*
 * Configures a Paragraph that shows a CachedImage through a RotatingImageLayout, with sizes given
 * as percent strings, a duration, start and end angles, an easing name and an alignment. Every
 * setter validates its input and silently keeps the old value when the input is rejected. Some
 * setters also report whether anything changed. setSource swaps the image through CachedImages and
 * pushes it into the layout when that layout is a RotatingImageLayout. relayout positions the
 * first child Paragraph from its percentages, and dispose frees the image.
 */
package com.calvolia.lcdui;

import com.calvolia.adapter.ui.androidLayout.RotatingImageLayout;
import com.calvolia.config2.Strings;
import com.calvolia.util.DomUtils;
import com.calvolia.util.StringUtils;

public class ScrollLayout extends Paragraph implements ContentProvider {

    /**
     * Each text field keeps the accepted string, such as "50%", and the matching int field keeps
     * its number, here 50.
     */
    public int widthPercent;
    public String widthText;
    public int heightPercent;
    public String heightText;
    public int secondPercent;
    public String secondText;
    /**
     * Only positive values replace this default, through layoutCounter.
     */
    public int duration = 3000;
    public int startAngle = 0;
    /**
     * The angle setters accept only 0..360, so these defaults stay in place when a setter gets a
     * value outside that range.
     */
    public int endAngle = 270;
    public String easing = "deceleration";
    public String align = "bottom";
    public CachedImage source;
    /** The title scripts read and set. */
    private String caption;

    public String getCaption() {
        return caption;
    }

    public void setCaption(String caption) {
        this.caption = caption;
    }

    public ScrollLayout() {
        super(0, 0);
        // A dial owns its native view (DHLayoutManager gives it a RotatingImageLayout).
        setSelected(true);
    }

    /**
	 * @return the widthPercent
	 */
	public int getWidthPercent() {
		return widthPercent;
	}

	public String getWidthText() {
        return this.widthText;
    }

    /**
     * Accepts only a non-empty string that ends in % and that isLengthValue approves, then parses
     * the text before the %: "40%" gives 40. This method applies no 0..100 check.
     */
    public void trimForEllipsis(String arg) {
        if (!StringUtils.isEmpty(arg) && StringUtils.endsWith(arg, "%")
                && StringUtils.isLengthValue(arg)) {
            this.widthText = arg;
            this.widthPercent = StringUtils.parseInt(arg.substring(0, arg.length() - 1), 0);
        }
    }

    public int getHeightPercent() {
        return this.heightPercent;
    }

    public String getHeightText() {
        return this.heightText;
    }

    /**
     * Takes the same kind of string as trimForEllipsis, but the parsed number is stored only
     * within 0..100: "75%" gives 75.
     */
    public void setHeightText(String arg) {
        if (!StringUtils.isEmpty(arg) && StringUtils.endsWith(arg, "%") &&
                StringUtils.isLengthValue(arg)) {
            this.heightText = arg;
            int temp = StringUtils.parseInt(arg.substring(0, arg.length() - 1), 0);
            if (temp >= 0 && temp <= 100) {
                this.heightPercent = temp;
            }
        }
    }
    /**
	 * @return the secondPercent
	 */
	public int getSecondPercent() {
		return secondPercent;
	}

	public String getSecondText() {
		return secondText;
	}

	/**
	 * Follows the same rules as setHeightText, applied to the second percentage.
	 */
	public void setSecond(String secondText) {
		 if (!StringUtils.isEmpty(secondText) && StringUtils.endsWith(secondText, "%") &&
	                StringUtils.isLengthValue(secondText)) {
	            this.secondText = secondText;
	            int temp = StringUtils.parseInt(secondText.substring(0, secondText.length() - 1), 0);
	            if (temp >= 0 && temp <= 100) {
	                this.secondPercent = temp;
	            }
	        }
	}
	public int getDuration() {
		return duration;
	}

	/**
	 * Zero or negative input is ignored, which keeps duration positive.
	 */
	public void layoutCounter(int duration) {
		if (duration > 0)
			this.duration = duration;
	}

	/**
	 * @return the startAngle
	 */
	public int getStartAngle() {
		return startAngle;
	}

	/**
	 * @param angle
	 *            the startAngle to set
	 */
	public void setStartAngle(int angle) {
		if (angle >= 0 && angle <= 360)
			this.startAngle = angle;
	}

	/**
	 * @return the endAngle
	 */
	public int getEndAngle() {
		return endAngle;
	}

	/**
	 * @param endAngle
	 *            the endAngle to set
	 */
	public void setEndAngle(int endAngle) {		
		if (endAngle >= 0 && endAngle <= 360)
			this.endAngle = endAngle;
	}

	/**
	 * @return the easing
	 */
	public String getEasing() {
		return easing;
	}

	/**
	 * @param easing
	 *            the easing to set
	 */
	public void setEasing(String easing) {
		// Returns without a change on empty input or on a name equal to the current one, ignoring
		// case. It accepts only the two names shown, stored with the caller's casing: "Uniform" is
		// stored as "Uniform".
		if (StringUtils.isEmpty(easing))
			return;
		if (easing.equalsIgnoreCase(this.easing))
			return;
		if (easing.equalsIgnoreCase("uniform")
				|| easing.equalsIgnoreCase("deceleration"))
			this.easing = easing;
	}

	/**
	 * @return the align
	 */
	public String getAlign() {
		return align;
	}

	/**
	 * @param align
	 *            the align to set
	 */
	public byte setAlign(String align) {
		// Returns 1 only when align actually changes to bottom or top. It returns -1 for empty
		// input, for the current value (ignoring case) and for any other string.
		byte ret = -1;
		if (StringUtils.isEmpty(align))
			return ret;
		if (align.equalsIgnoreCase(this.align))
			return ret;
		if (align.equalsIgnoreCase("bottom") || align.equalsIgnoreCase("top")) {
			this.align = align;
			ret = 1;
		}
		return ret;
	}

	public String getSourceName() {
		// Returns an empty string when no image has been set.
		return source != null ? source.getRelativePath() : "";
	}

	public CachedImage getSource() {
		return source;
	}

	/**
	 * Returns 0 when the image changes and -1 otherwise. The old image is handed to
	 * CachedImages.reuse, and the layout is updated only if it is a RotatingImageLayout.
	 */
	public byte setSource(String arg) {
		byte ret = -1;
		// A change needs a non-empty path that differs from the current image's path. Passing the
		// same path returns -1 and does not touch the cache.
		boolean isChanged = !StringUtils.isEmpty(arg)
				&& (source == null || !(source.getRelativePath().equals(arg)));
		if (isChanged) {
			CachedImage recycle = source;
			// The old image goes to reuse together with the new path. The field is replaced before
			// the layout is given the new image.
			CachedImage ci = CachedImages.reuse(recycle, arg);
			this.source = ci;
			if(this.getLayout() instanceof RotatingImageLayout)
			((RotatingImageLayout)this.getLayout()).setImage(ci);
			ret = 0;
		}
		return ret;
	}

	/**
	 * Has an effect only when the native layout is a RotatingImageLayout.
	 */
	public void refreshSource() {
		if (this.getLayout() instanceof RotatingImageLayout)
			((RotatingImageLayout) this.getLayout()).refreshState();
	}

	/**
	 * Affects only the first child, and only when that child is a Paragraph.
	 */
	public void hideChild() {
		if (this.children != null && children.size() > 0
				&& this.children.get(0) instanceof Paragraph)
			((Paragraph) this.children.get(0)).numbered = false;
	}

	/**
	 * Returns null when there are no children or the first child is not a Paragraph.
	 */
	public Paragraph getChild() {
		Paragraph child = null;
		if (this.children != null && children.size() > 0
				&& this.children.get(0) instanceof Paragraph) {
			child = (Paragraph) this.children.get(0);
		}
		return child;
	}

	@Override
	public int getLayoutType() {
		return 3;
	}

	@Override
	public String getDefaultAlign() {
		return Strings.defaultAlign;
	}

	@Override
	public String getBackgroundAlign(Object doc) {
		// Reads the "backgroundalign" attribute from doc and falls back to the same default that
		// getDefaultAlign returns.
		return DomUtils.getAttribute(doc, "backgroundalign",
				Strings.defaultAlign);
	}


	/**
	 * Positions the first child from percent refs: leftPercent 25 with width 400 gives 100. A
	 * widthValue of 0 keeps the child's width, and the child is laid out after resizing so it
	 * uses the new inner width.
	 */
	@Override
	public void relayout(int pw) {
		// The superclass runs first, so getWidth and getHeight are current before the child's
		// offsets are computed from them.
		super.relayout(pw);
		if ( this.children != null && children.size() > 0
				&& this.children.get(0) instanceof Paragraph) {
			Paragraph childLayout = (Paragraph) this.children.get(0);
			// The product is taken in int, divided as a float, then truncated: topPercent 33 with
			// height 250 gives 8250 / 100 = 82.5, which becomes 82.
			childLayout.startLeftDefault = (int)(childLayout.leftPercent* this.getWidth()/100f);
			childLayout.startTopDefault = (int)(childLayout.topPercent* this.getHeight()/100f);
			if(childLayout.widthValue!=0)
			childLayout.setWidth(childLayout.widthValue);
			childLayout.relayout(childLayout.getInnerWidth());

			// The child is marked selected again after every relayout.
			childLayout.setSelected(true);
		}
	}

	/**
	 * Both overrides are empty, so this layout takes no data and restores no text.
	 */
	@Override
	public void setData(Object data) {
	}

	@Override
	public void restoreText() {
	}

	/**
	 * Returns the image to CachedImages after the superclass cleanup.
	 */
	@Override
	public void dispose() {
        // After freeing, the field is cleared, so a second dispose does not free the same image
        // again.
        super.dispose();		
		if (this.source !=null) {
			CachedImages.free(this.source);
			this.source = null;
		}
	}
	
	@Override
	public String getTypeName() {
		return null;
	}
}
