package com.calvolia.lcdui;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;

import com.calvolia.adapter.ui.GraphicsHelper;
import com.calvolia.config2.DisplayConfig;
import com.calvolia.config2.Strings;

import java.util.Hashtable;

/**
 * The toolkit's theme: spacing, the skin images its widgets draw (arrows, check marks, row and
 * field backgrounds, icons) and a few theme metrics. The images are plain pictures drawn from
 * ColorPalette-like colours when first asked for, at DisplayConfig.scale, and shared (pinned, so
 * freeing one keeps it). Field and button backgrounds come as nine-patch sets (CanvasDrawer).
 * Not config2.Dimens, which holds size constants only.
 */
public class Dimens {

	public static int padding = 4 * DisplayConfig.scale;
	public static int innerPadding = 2 * DisplayConfig.scale;
	public static int paddingSmall = 4 * DisplayConfig.scale;
	public static int paddingLarge = 10 * DisplayConfig.scale;
	/** Insets {left, top, right, bottom} of dialog button images. */
	public static int[] buttonInsets = { 8, 8, 8, 8 };
	public static int defaultBorderColor = 0xCCCCCC;
	/** Colour of a canvas element without one. */
	public static int defaultColor = 0x000000;
	/** Alignment of page text (0 left). */
	public static int defaultAlign = 0;

	// picture kinds
	static final int FILL = 0, BOX = 1, RING = 2, DOT = 3, UP = 4, RIGHT = 5, DOWN = 6, LEFT = 7,
			TICK = 8;

	public static final CachedImage iconInfo = image("info", 24, 24, DOT, 0x3B7DDD);
	public static final CachedImage iconQuestion = image("question", 24, 24, DOT, 0x2E9E4F);
	public static final CachedImage iconWarning = image("warning", 24, 24, UP, 0xF0A020);

	private static final Hashtable<String, Object> cache = new Hashtable<String, Object>();
	private static CachedImage statusBar;
	private static Dimens instance;

	/** Paints a w x h picture of the kind: a filled box, a framed white box, ring, dot, triangle or tick. */
	static Bitmap paint(int w, int h, int kind, int color) {
		Bitmap b = Bitmap.createBitmap(Math.max(1, w), Math.max(1, h), Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(b);
		Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
		p.setColor((color >>> 24) == 0 ? color | 0xFF000000 : color);
		float s = Math.max(1, DisplayConfig.scale);
		switch (kind) {
		case FILL:
			c.drawColor(p.getColor());
			break;
		case BOX:
		case RING:
			Paint white = new Paint(Paint.ANTI_ALIAS_FLAG);
			white.setColor(0xFFFFFFFF);
			p.setStyle(Paint.Style.STROKE);
			p.setStrokeWidth(s);
			RectF r = new RectF(s / 2, s / 2, w - s / 2, h - s / 2);
			if (kind == BOX) {
				c.drawRect(r, white);
				c.drawRect(r, p);
			} else {
				c.drawOval(r, white);
				c.drawOval(r, p);
			}
			break;
		case DOT:
			c.drawOval(new RectF(0, 0, w, h), p);
			break;
		case TICK:
			p.setStyle(Paint.Style.STROKE);
			p.setStrokeWidth(Math.max(s, h / 8f));
			Path t = new Path();
			t.moveTo(w * 0.2f, h * 0.5f);
			t.lineTo(w * 0.42f, h * 0.72f);
			t.lineTo(w * 0.8f, h * 0.28f);
			c.drawPath(t, p);
			break;
		default: // triangles pointing up, right, down or left, filling the picture
			Path a = new Path();
			if (kind == UP) {
				a.moveTo(w / 2f, 0);
				a.lineTo(w, h);
				a.lineTo(0, h);
			} else if (kind == DOWN) {
				a.moveTo(0, 0);
				a.lineTo(w, 0);
				a.lineTo(w / 2f, h);
			} else if (kind == LEFT) {
				a.moveTo(w, 0);
				a.lineTo(w, h);
				a.lineTo(0, h / 2f);
			} else {
				a.moveTo(0, 0);
				a.lineTo(w, h / 2f);
				a.lineTo(0, h);
			}
			a.close();
			c.drawPath(a, p);
		}
		return b;
	}

	/** The named picture, w x h at scale 1, made once. */
	static CachedImage image(String name, int w, int h, int kind, int color) {
		Object img = cache == null ? null : cache.get(name);
		if (img == null) {
			int s = Math.max(1, DisplayConfig.scale);
			CachedImage made = CachedImages.create();
			made.setSurface(GraphicsHelper.toDrawable(paint(w * s, h * s, kind, color)));
			made.setPinned(true);
			if (cache != null) {
				cache.put(name, made);
			}
			img = made;
		}
		return (CachedImage) img;
	}

	/** The named nine-patch set cut from a framed box of the fill and border colours. */
	static Object[] frame(String name, int fill, int border) {
		Object set = cache.get(name);
		if (set == null) {
			int s = Math.max(1, DisplayConfig.scale);
			Bitmap b = paint(12 * s, 12 * s, FILL, border);
			new Canvas(b).drawRect(s, s, 11 * s, 11 * s, fillPaint(fill));
			set = CanvasDrawer.sliceNinePatch(GraphicsHelper.toDrawable(b), new int[] { 4 * s, 4 * s, 4 * s, 4 * s });
			cache.put(name, set);
		}
		return (Object[]) set;
	}

	private static Paint fillPaint(int color) {
		Paint p = new Paint();
		p.setColor(color | 0xFF000000);
		return p;
	}

	// popup pointers, arrows and marks

	public static CachedImage getPointerUp() { return image("pointerUp", 16, 8, UP, 0xDDDDDD); }
	public static CachedImage getPointerDown() { return image("pointerDown", 16, 8, DOWN, 0xDDDDDD); }
	public static CachedImage getPointerLeft() { return image("pointerLeft", 8, 16, LEFT, 0xDDDDDD); }
	public static CachedImage getPointerRight() { return image("pointerRight", 8, 16, RIGHT, 0xDDDDDD); }
	public static CachedImage getArrowDown() { return image("arrowDown", 12, 8, DOWN, 0x666666); }
	public static CachedImage getArrowDownActive() { return image("arrowDownActive", 12, 8, DOWN, ColorPalette.SELECTED_COLOR); }
	public static CachedImage getArrowRight() { return image("arrowRight", 8, 12, RIGHT, 0x666666); }
	public static CachedImage getArrowRightActive() { return image("arrowRightActive", 8, 12, RIGHT, ColorPalette.SELECTED_COLOR); }
	/** The drop-down arrow of a select box or combo field. */
	public static CachedImage getDefaultFont() { return image("dropArrow", 12, 8, DOWN, 0x555555); }
	/** The drop-down arrow on small screens. */
	public static CachedImage getAltFont() { return image("dropArrowSmall", 8, 6, DOWN, 0x555555); }
	/** Background of a select box's arrow area. */
	public static CachedImage getLabelFont() { return image("dropArea", 28, 28, FILL, 0xE6E6E6); }
	public static CachedImage pickerIcon() { return image("picker", 16, 10, DOWN, 0x555555); }
	public static CachedImage pickerIconDisabled() { return image("pickerDisabled", 16, 10, DOWN, 0xB0B0B0); }
	public static CachedImage checkBox() { return image("checkBox", 20, 20, BOX, 0x999999); }
	public static CachedImage checkBoxAlt() { return image("checkBoxAlt", 28, 28, BOX, 0x999999); }
	public static CachedImage radio() { return image("radio", 20, 20, RING, 0x999999); }
	public static CachedImage radioAlt() { return image("radioAlt", 28, 28, RING, 0x999999); }
	public static CachedImage getCheckIcon() { return image("check", 20, 20, TICK, ColorPalette.SELECTED_COLOR); }
	public static CachedImage getMarker() { return image("marker", 8, 8, DOT, 0x888888); }
	public static CachedImage getCursor() { return image("cursor", 2, 16, FILL, 0x000000); }
	/** Page counter dots: the current page and the others. */
	public static CachedImage getSelectedIcon() { return image("dotOn", 8, 8, DOT, ColorPalette.SELECTED_COLOR); }
	public static CachedImage getNormalIcon() { return image("dotOff", 8, 8, DOT, 0xC0C0C0); }

	// rows, separators and scroll bars

	public static CachedImage getBgNormal() { return image("rowNormal", 4, 40, FILL, 0xFFFFFF); }
	public static CachedImage getBgSelected() { return image("rowSelected", 4, 40, FILL, ColorPalette.SELECTED_COLOR); }
	public static CachedImage getListItemImage() { return image("listItem", 4, 40, FILL, 0xFFFFFF); }
	public static CachedImage getListItemFocusImage() { return image("listItemFocus", 4, 40, FILL, ColorPalette.highlightColor); }
	public static CachedImage getSeparator() { return image("separator", 4, 1, FILL, ColorPalette.dividerColor); }
	public static CachedImage getIconStyle() { return image("scrollThumb", 4, 16, FILL, 0xAAAAAA); }
	public static CachedImage getAccentStyle() { return image("wheelFocus", 4, 40, FILL, ColorPalette.highlightColor); }
	/** A menu row, as high as a select box option. */
	public static CachedImage getSmallFont() { return image("menuRow", 4, 36, FILL, 0xFFFFFF); }
	public static CachedImage iconSlot() { return image("iconSlot", 40, 40, FILL, 0xFFFFFF); }
	public static CachedImage listIcon() { return image("listIcon", 32, 32, BOX, 0xCCCCCC); }
	public static CachedImage getIconSmall() { return image("iconSmall", 16, 16, BOX, 0xCCCCCC); }
	public static CachedImage getIconLarge() { return image("iconLarge", 32, 32, BOX, 0xCCCCCC); }

	// menu grid cells (OptionItem)

	public static CachedImage getItemBackground() { return image("cell", 80, 80, FILL, 0xFFFFFF); }
	public static CachedImage getSelectedBackground() { return image("cellSelected", 80, 80, FILL, ColorPalette.focusedFillColor); }
	public static CachedImage getActiveBackground() { return image("cellActive", 80, 80, FILL, ColorPalette.pressedColor); }
	public static CachedImage getIconBackground() { return image("cellIcon", 56, 56, FILL, 0xF0F0F0); }
	public static CachedImage getTextBackground() { return image("cellText", 72, 20, FILL, 0xF0F0F0); }
	public static CachedImage getBottomIcon() { return image("cellBottom", 80, 16, FILL, 0xE8E8E8); }
	public static CachedImage getShadow() { return image("cellShadow", 80, 4, FILL, 0xDDDDDD); }
	public static CachedImage getFocusIcon() { return image("cellFocus", 32, 32, BOX, ColorPalette.focusedFrameColor); }
	public static CachedImage getUnfocusIcon() { return image("cellUnfocus", 32, 32, BOX, ColorPalette.normalFrameColor); }
	public static CachedImage getDisabledIcon() { return image("cellDisabled", 32, 32, BOX, ColorPalette.lockedFrameColor); }

	// item and file icons

	public static CachedImage getFolderIcon() { return image("folder", 16, 16, FILL, 0xE8B84A); }
	public static CachedImage getDocumentIcon() { return image("document", 16, 16, BOX, 0x888888); }
	public static CachedImage getDefaultIcon() { return image("defaultIcon", 16, 16, BOX, 0xAAAAAA); }
	public static CachedImage extraFolderIcon() { return image("otherFolder", 16, 16, FILL, 0xC89A30); }
	public static CachedImage extraFileIcon() { return image("otherFile", 16, 16, BOX, 0x666666); }
	public static CachedImage spreadsheetIcon() { return image("xls", 16, 16, FILL, 0x2E9E4F); }
	public static CachedImage presentationIcon() { return image("ppt", 16, 16, FILL, 0xD2532A); }
	public static CachedImage textIcon() { return image("txt", 16, 16, BOX, 0x555555); }
	public static CachedImage imageIcon() { return image("img", 16, 16, FILL, 0x3BA3C8); }
	public static CachedImage audioIcon() { return image("audio", 16, 16, FILL, 0x8E5BC8); }
	public static CachedImage videoIcon() { return image("video", 16, 16, FILL, 0x444444); }
	public static CachedImage pdfIcon() { return image("pdf", 16, 16, FILL, 0xC8302A); }
	public static CachedImage htmlIcon() { return image("html", 16, 16, FILL, 0xE07B22); }
	public static CachedImage archiveIcon() { return image("zip", 16, 16, FILL, 0x9A7B4F); }
	public static CachedImage shortcutIcon() { return image("link", 16, 16, RIGHT, 0x3B7DDD); }
	public static CachedImage cebIcon() { return image("ceb", 16, 16, FILL, 0x5B7DB8); }
	public static CachedImage aipIcon() { return image("aip", 16, 16, FILL, 0x5BB8A3); }
	public static CachedImage xmlIcon() { return image("xml", 16, 16, BOX, 0xE07B22); }

	// page, dialog and menu backgrounds

	/** Tile of a dialog's background. */
	public static Object getDialogBackground() { return image("dialogTile", 8, 8, FILL, 0x33000000).getSurface(); }
	public static CachedImage getBackground() { return image("overlay", 4, 4, FILL, 0x7F000000); }
	public static CachedImage getDefaultBackground() { return image("defaultBackground", 12, 12, BOX, defaultBorderColor); }
	public static Object[] getDefaultBackgroundSlices() { return frame("defaultBackgroundSlices", 0xFFFFFF, defaultBorderColor); }
	public static Object[] getPopupBorderImages() { return frame("popup", 0xF5F5F5, 0x999999); }
	public static Object[] getDefaultBorderImages() { return frame("border", 0xFFFFFF, 0xBBBBBB); }
	/** Field backgrounds (select box, date field, combo) by state. */
	public static Object[] getBackgroundNormal() { return frame("fieldNormal", 0xFFFFFF, 0xAAAAAA); }
	public static Object[] getBackgroundPressed() { return frame("fieldPressed", ColorPalette.highlightColor, ColorPalette.pressedColor); }
	public static Object[] getBackgroundFocused() { return frame("fieldFocused", 0xFFFFFF, ColorPalette.focusedFrameColor); }
	public static Object[] getBackgroundDisabled() { return frame("fieldDisabled", 0xEEEEEE, 0xCCCCCC); }

	/** A status bar picture laid over the top of the screen, if a skin set one. */
	public static CachedImage getStatusBar() { return statusBar; }
	public static void setStatusBar(CachedImage image) { statusBar = image; }

	/** Title bar height in dp. */
	public static int titleBarHeight() { return 48; }
	/** Width of a menu cell. */
	public static int getMenuWidth() { return getItemBackground().getWidth(); }

	// theme metrics

	/** One theme metric: a size, a text colour, a label or icon name, an image. */
	public static final class Entry {
		public String iconPath;
		private final int size;
		private final int textColor;
		private final String value;
		private final Object image;

		Entry(int size, int textColor, String value, Object image) {
			this.size = size;
			this.textColor = textColor;
			this.value = value;
			this.image = image;
		}

		public int getSize() { return size; }
		public int getTextColor() { return textColor; }
		public String getValue() { return value; }
		public Object getImage() { return image; }
		public String getIconPath() { return iconPath; }
	}

	private static Entry size(int size) {
		return new Entry(size, ColorPalette.textColor, null, null);
	}

	/** Loading spinner size. */
	public static Entry getProgressStyle() { return size(24 * DisplayConfig.scale); }
	/** Size of the content of the loading overlay. */
	public static Entry getDefault() { return size(64 * DisplayConfig.scale); }
	/** Check and radio cell sizes: radio alternative, radio, check box alternative, check box. */
	public static Entry large() { return size(radioAlt().getHeight()); }
	public static Entry normal() { return size(radio().getHeight()); }
	public static Entry compact() { return size(checkBoxAlt().getHeight()); }
	public static Entry compactLarge() { return size(checkBox().getHeight()); }
	/** Plain text: its colour and the height of a list row. */
	public static Entry current() { return size(DisplayConfig.listItemHeight); }
	public static Entry tree() { return size(DisplayConfig.listItemHeight); }
	public static Entry menu() { return size(DisplayConfig.listItemHeight); }
	/** The title bar. */
	public static Entry get() { return size(DisplayConfig.titleBarHeight); }
	/** The message box icon panel: no icon file, an icon-high panel. */
	public static Entry getCurrent() { return size(DisplayConfig.iconSize); }
	/** Header of the home frame and of the close frame. */
	public static Entry getPrimary() { return new Entry(0, ColorPalette.textColor, Strings.homeTitle, image("home", 16, 16, UP, 0x555555).getSurface()); }
	public static Entry getSecondary() { return new Entry(0, ColorPalette.textColor, Strings.closeTitle, image("close", 16, 16, BOX, 0x555555).getSurface()); }
	/** Label of an option element before its attributes are read. */
	public static Entry optionLabel() { return new Entry(0, ColorPalette.textColor, "", null); }
	/** Icon name of a tree item: none, so the tree draws its folder and document icons. */
	public static Entry treeItemIcon() { return new Entry(0, ColorPalette.textColor, null, null); }

	// the theme as an object

	public static synchronized Dimens getInstance() {
		if (instance == null) {
			instance = new Dimens();
		}
		return instance;
	}

	/** The title bar background, given to title bars as their style. */
	public Object getTitleStyle() { return Skin.getTitleBackground(); }
	public int getTitleHeight() { return DisplayConfig.titleBarHeight; }
	public CachedImage getMenuBackground() { return image("menuBackground", 4, 40, FILL, 0xF5F5F5); }
	public CachedImage getLoadingImage() { return image("loading", 24, 24, RING, ColorPalette.SELECTED_COLOR); }
	/** Placeholder picture of an image editor without an image. */
	public Object getDefaultImage() { return CanvasDrawer.toBitmap(image("placeholder", 36, 36, BOX, 0xCCCCCC)); }
	/** The screen's size. */
	public int getWidth() { return DisplayConfig.screenWidth; }
	public int getHeight() { return DisplayConfig.screenHeight; }
}
