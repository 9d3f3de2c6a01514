package com.calvolia.lcdui;

import android.view.Gravity;

import com.calvolia.adapter.ui.GraphicsHelper;
import com.calvolia.config2.DisplayConfig;
import com.calvolia.net2.SurfaceListener;
import com.calvolia.util.StringUtils;

import java.util.ArrayList;

/**
 * Row of a list box ("listitem", "item"): an icon, a caption, a sub caption in a column on the
 * right and an optional second caption below. ComponentBuilder.layoutItem wraps the three text
 * groups into positioned fragments; the row paints the icon and the fragments.
 */
public class ItemBase extends IconItem implements SurfaceListener {

	/** Icon position that uses the large list icon. */
	public static String largeIconPosition = "large";

	/** Text runs of the caption, the second caption and the sub caption. */
	public ArrayList<ItemContainer> captionContents, secondCaptionContents, subCaptionContents;
	/** Their laid-out lines (lead = caption, center = second caption, trail = sub caption). */
	public ArrayList<TextFragment> leadFragments, centerFragments, trailFragments;
	public boolean hasSecondCaption;
	public int captionLines = 1;
	/** Left edge of the texts (after the icon) and an inset kept free on the right. */
	public int captionOffset, rightMargin;
	/** Width of the sub caption column, and its width as given in the markup ("30%"). */
	public int subCaptionColumnWidth;
	public String subCaptionWidthSpec;
	/** The paint the texts are measured with when they are laid out. */
	public Object captionLayout = GraphicsHelper.createPaint();
	public int itemType, alignment, rowCount, layoutMode;
	public int availableWidth;
	public int iconWidth, imageWidth;
	public String iconPosition = "left";
	public String onClickScript;
	public Object defaultStyle;
	private String imageSrc;

	public ItemBase(int kind, int lines, int width) {
		super(kind);
		captionLines = lines;
		this.width = width;
		availableWidth = width;
		height = lines * (GraphicsHelper.getFontHeight(font) + 2 * spacing) + 2 * spacing;
	}

	/** The caption text: the caption runs joined. */
	public String getCaption() {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; captionContents != null && i < captionContents.size(); i++) {
			sb.append(captionContents.get(i).text);
		}
		return sb.toString();
	}

	public void initLayout() {
		captionOffset = spacing + (image != null ? Math.max(iconWidth, image.getWidth()) + spacing : 0);
	}

	public void setItemType(int type) {
		itemType = type;
	}

	public void setItemValue(String value) {
		this.value = value;
	}

	public String getIconPosition() {
		return iconPosition;
	}

	public void setIconPosition(String position) {
		iconPosition = position;
	}

	public String getImageSrc() {
		return image != null ? image.getUrl() : imageSrc;
	}

	/** The sub caption column as a percentage of the row width ("30%"). */
	public void setSubCaptionPercent(String percent) {
		subCaptionWidthSpec = percent;
		subCaptionColumnWidth = (int) (availableWidth * ComponentBuilder.parseNumber(percent.substring(0, percent.length() - 1), 0) / 100);
	}

	/** Height left for the text lines: the row height without its vertical padding. */
	public int getAvailableWidth() {
		return getInnerHeight();
	}

	/** Sets the width and lays the texts out again. */
	public void setSize(int width) {
		setWidth(width);
	}

	/** A new width lays the texts out again (the list gives each row its width). */
	@Override
	public void setWidth(int width) {
		super.setWidth(width);
		availableWidth = width;
		initLayout();
		ComponentBuilder.layoutItem(captionOffset, width - captionOffset - rightMargin, isContainerFocused(), this, captionLayout);
	}

	@Override
	public void setIcon(CachedImage icon) {
		super.setIcon(icon);
		if (icon != null) {
			imageSrc = icon.getUrl();
		}
	}

	/** Script groupname and priority of the row; setters return 1 when the value changed, -1 otherwise. */
	public String groupName, priority;

	public String getGroupName() {
		return groupName;
	}

	public byte setGroupName(String name) {
		if (StringUtils.isEqual((Object) groupName, (Object) name)) {
			return -1;
		}
		groupName = name;
		return 1;
	}

	public String getPriority() {
		return priority;
	}

	public byte setPriority(String value) {
		if (StringUtils.isEqual((Object) priority, (Object) value)) {
			return -1;
		}
		priority = value;
		return 1;
	}

	/** A row icon arriving from the network: the row is laid out and painted again. */
	public void surfaceReceived(CachedImage image, Object surface, int mode) {
		initLayout();
		TouchGuard.invalidate(this);
	}

	/** Back to the unpressed look after a click. */
	public void resetState() {
		setPressed(false);
		setActivated(false);
	}

	@Override
	public void onPrepaint(Object g) {
		int x = getAbsoluteX(), y = getAbsoluteY();
		if (image != null && image.getSurface() != null) {
			GraphicsHelper.drawImage(g, image.getSurface(), x + spacing, y + (height - image.getHeight()) / 2, 20);
		}
		paintFragments(g, leadFragments, x, y);
		paintFragments(g, centerFragments, x, y);
		paintFragments(g, trailFragments, x, y);
	}

	private void paintFragments(Object g, ArrayList<TextFragment> fragments, int x, int y) {
		for (int i = 0; fragments != null && i < fragments.size(); i++) {
			TextFragment f = fragments.get(i);
			GraphicsHelper.setFont(g, f.font, cache);
			GraphicsHelper.setColor(g, isContainerFocused() ? focusTextColor : f.color, cache);
			// A fragment's top is the bottom of its line (ComponentBuilder.layoutLines).
			GraphicsHelper.drawString(g, f.text, x + f.left, y + f.top, Gravity.BOTTOM | Gravity.LEFT, cache);
		}
	}
}
