package com.calvolia.lcdui;

import com.calvolia.adapter.ui.GraphicsHelper;
import com.calvolia.config2.DisplayConfig;

/**
 * Cell of a slide list ("listcell"): a body paragraph (content) between an optional left and
 * right icon, with an optional check box (multiSelect) and arrow (flagged). Sliding the cell
 * sideways uncovers a delete action; the mirrored layout puts the icons on the other side.
 */
public class ExpandableItem extends Component implements Clickable {

	public static int leftIconMargin = 4 * DisplayConfig.scale;
	public static int rightIconMargin = 4 * DisplayConfig.scale;

	public Paragraph content;
	public Spacer leftIcon, rightIcon;
	public boolean interactive = true;
	public boolean multiSelect, flagged, mirrored, autoSpacing, hasContent, expanded;
	/** Gap below the cell (1 when cut lines separate cells). */
	public int spacing;
	/** Areas (item-relative) of the part that opens the link and of the uncovered delete action. */
	public final Spacer hitArea = new Spacer(), actionHitArea = new Spacer();
	public String onDelete;
	/** Delete action from script: a script text, or else a script function. */
	public String actionScript;
	public Object actionHandler;
	public String badge;
	public int badgeKind = -1;
	public int textSize;
	private boolean checked;
	private int slideOffset;

	public ExpandableItem(int width, int height) {
		this.width = width;
		this.height = height;
		setFocusable(true);
	}

	/** Makes the body paragraph show a pressed look while touched (or not). */
	public static void applyInteractive(Paragraph content, boolean interactive) {
		if (content != null) {
			content.clickable = interactive;
		}
	}

	public void attachToParent(Screen screen, int index) {
		owner = screen;
		this.index = index;
	}

	/** Appends a child element to the body paragraph (made on first use); host is the page. */
	public void addChild(Object host, Element child) {
		if (content == null) {
			content = new Paragraph(width, 0);
		}
		child.parent = content;
		content.addChild(child);
	}

	/** Takes a child element out of the body paragraph; 1, or -1 when there is no body. */
	public byte removeChild(Object host, Element child) {
		if (content == null) {
			return -1;
		}
		content.removeChild(host, child);
		return 1;
	}

	public void setHeightPx(int h) {
		setHeight(h);
	}

	/** Shows img as the left icon, at the image's size. */
	public void setLeftImage(CachedImage img) {
		leftIcon = new Spacer();
		leftIcon.image = img;
		leftIcon.setWidth(img.getWidth());
		leftIcon.setHeight(img.getHeight());
	}

	public void setLink(String href) {
		this.href = href;
	}

	public void setBadge(String badge, int kind) {
		this.badge = badge;
		badgeKind = kind;
	}

	public void setTextSize(int size) {
		textSize = size;
	}

	/** Sizes of the icons as last set (script lefticonsize / righticonsize). */
	private String leftIconSize, rightIconSize;
	/** Script value of ontouchmove (a function; text values are not stored). */
	public Object storedValue;

	public String getLeftIconSize() {
		return leftIconSize;
	}

	public String getRightIconSize() {
		return rightIconSize;
	}

	/** Size of the left icon ("w" or "w,h" in px); absent keeps the icon's own size. 1 if applied, else -1. */
	public byte setLeftIconSize(String size) {
		leftIconSize = size;
		return sizeIcon(leftIcon, size);
	}

	public byte setRightIconSize(String size) {
		rightIconSize = size;
		return sizeIcon(rightIcon, size);
	}

	/** Script lefticon / righticon: the icon's image source ("" when none). */
	public String getLeftLabel() {
		return leftIcon != null ? leftIcon.getSrc() : "";
	}

	public String getRightLabel() {
		return rightIcon != null ? rightIcon.getSrc() : "";
	}

	/** Loads src as the left icon (as the builder does for lefticon); 1, or -1 when unchanged. */
	public byte setLeftLabel(String src) {
		if (leftIcon == null) {
			leftIcon = new Spacer();
			leftIcon.scalable = false;
			leftIcon.leftMargin = leftIconMargin;
		}
		return leftIcon.setLink(src, false);
	}

	public byte setRightLabel(String src) {
		if (rightIcon == null) {
			rightIcon = new Spacer();
			rightIcon.scalable = false;
			rightIcon.rightMargin = rightIconMargin;
		}
		return rightIcon.setLink(src, false);
	}

	private static byte sizeIcon(Spacer icon, String size) {
		if (icon != null && size != null) {
			String[] wh = size.split(",");
			int w = Element.parseLength(wh[0], icon.getWidth());
			icon.setWidth(w);
			icon.setHeight(wh.length > 1 ? Element.parseLength(wh[1], w) : w);
			return 1;
		}
		return -1;
	}

	public boolean isChecked() {
		return checked;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}

	/** Size of the check box and of the arrow: the height of the default font. */
	private static int markSize() {
		return GraphicsHelper.getFontHeight(GraphicsHelper.getDefaultFont());
	}

	private int leftWidth() {
		return (multiSelect ? markSize() + leftIconMargin : 0) + (leftIcon != null ? leftIcon.getWidth() + leftIconMargin : 0);
	}

	private int rightWidth() {
		return (flagged ? markSize() + rightIconMargin : 0) + (rightIcon != null ? rightIcon.getWidth() + rightIconMargin : 0);
	}

	/**
	 * Lays the body out in the width left between the icons; the cell takes the body height
	 * (at least the icons' height) plus its spacing.
	 */
	public void layout(Screen screen, int width) {
		if (screen != null) {
			owner = screen;
		}
		setWidth(width);
		int h = Math.max(leftIcon != null ? leftIcon.getHeight() : 0, rightIcon != null ? rightIcon.getHeight() : 0);
		if (content != null) {
			content.container = null;
			content.flowLayout.container = content; // as Container.relayout does: the body lays out its own lines
			content.flowLayout.resetContent(); // drops the body itself, which its constructor queued on its own flow
			content.relayout(width - leftWidth() - rightWidth());
			content.setPositionX(mirrored ? rightWidth() : leftWidth());
			content.setPositionY(0);
			content.parent = this;
			h = Math.max(h, content.getHeight());
		}
		hasContent = content != null;
		hitArea.setWidth(width - rightWidth());
		hitArea.setHeight(h + spacing);
		setHeight(h + spacing);
	}

	/** Puts the icons on the other side (right-to-left pages). */
	public void mirrorLayout() {
		mirrored = true;
		layout(getScreen(), width);
	}

	public void restoreLayout() {
		mirrored = false;
		layout(getScreen(), width);
	}

	/** Whether the row may slide out of its list (a Remove or a script's removeChild); a disabled row stays. */
	public boolean canSlideOut() {
		return isEnabled();
	}

	public void resetSlide() {
		slideOffset = 0;
		actionHitArea.setWidth(0);
	}

	public void collapse() {
		expanded = false;
		resetSlide();
	}

	public boolean isExpanded() {
		return expanded;
	}

	/** Opens the item, or closes it as collapse does; the item is repainted. */
	public void setExpanded(boolean expanded) {
		if (expanded) {
			this.expanded = true;
		} else {
			collapse();
		}
		refresh();
	}

	public void refresh() {
		TouchGuard.invalidate(this);
	}

	@Override
	public void onPrepaint(Object g) {
		int x = getAbsoluteX() - slideOffset, y = getAbsoluteY(), h = height - spacing;
		int left = mirrored ? x + width - leftWidth() : x;
		if (multiSelect) {
			CanvasDrawer.drawCheckBox(g, left + leftIconMargin, y + (h - markSize()) / 2, markSize(), 0, checked, true, true, cache, 0, 0, isContainerFocused());
			left += markSize() + leftIconMargin;
		}
		paintIcon(g, leftIcon, left, y, h);
		if (content != null) {
			int cx = content.getPositionX(), cy = content.getPositionY();
			content.setPositionX(x + cx);
			content.setPositionY(y + cy);
			content.paint(g);
			content.setPositionX(cx);
			content.setPositionY(cy);
		}
		int right = mirrored ? x : x + width - rightWidth();
		paintIcon(g, rightIcon, right, y, h);
		if (flagged) {
			CanvasDrawer.drawArrow(g, right + (rightIcon != null ? rightIcon.getWidth() + rightIconMargin : 0), y + (h - markSize()) / 2,
					markSize() / 2, mirrored ? 3 : 1, isContainerFocused(), true, false, cache, markSize());
		}
		if (spacing > 0) {
			GraphicsHelper.setColor(g, ColorPalette.dividerColor, cache);
			GraphicsHelper.fillRect(g, getAbsoluteX(), y + h, width, spacing, cache);
		}
	}

	private void paintIcon(Object g, Spacer icon, int x, int y, int h) {
		if (icon != null) {
			int ix = icon.getPositionX(), iy = icon.getPositionY();
			icon.setPositionX(x + icon.leftMargin);
			icon.setPositionY(y + (h - icon.getHeight()) / 2);
			icon.paint(g);
			icon.setPositionX(ix);
			icon.setPositionY(iy);
		}
	}

	/** A press on the check box toggles it; elsewhere the cell is pressed as usual. */
	@Override
	public void onPointerReleased(int x, int y) {
		if (multiSelect && (mirrored ? x >= width - leftWidth() : x < leftWidth())) {
			checked = !checked;
			setPressed(false);
		}
		super.onPointerReleased(x, y);
	}

	@Override
	public void dispose() {
		if (content != null) {
			content.dispose();
			content = null;
		}
		leftIcon = rightIcon = null;
		super.dispose();
	}
}
