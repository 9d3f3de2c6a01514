package com.calvolia.lcdui;

/**
 * The toolkit's default colours (0xRRGGBB unless noted), one field per use; a page's style
 * attributes override them per element. The skin images come from Dimens and Skin.
 */
public class ColorPalette {

	// text and page
	public static int textColor = 0x000000;
	public static int defaultTextColor = 0x000000;
	public static int TEXT_COLOR = 0x000000;
	public static int BACKGROUND_COLOR = 0xFFFFFF;
	public static int backgroundColor = 0xFFFFFF;
	/** Pen of map overlays without a colour of their own (0xAARRGGBB). */
	public static int defaultColor = 0xFFFFFFFF;
	public static int SUB_TEXT_COLOR = 0x808080;
	public static int captionColor = 0x000000;
	public static int secondCaptionColor = 0x555555;
	public static int subCaptionColor = 0x888888;
	public static int linkColor = 0x0000EE;
	public static int labelColor = 0x333333;
	public static int titleColor = 0x000000;
	public static int bodyColor = 0x666666;
	public static int focusedColor = 0xFFFFFF;
	public static int dateTimeColor = 0x000000;
	public static int cursorTextColor = 0xFFFFFF;
	/** Font style bits (1 bold, 2 italic, 4 underline) of plain text. */
	public static int defaultFontStyle = 0;

	// buttons and titles drawn over skin images
	/** Text of page text runs and form labels (ComponentBuilder.layoutText), and of text elements. */
	public static int TEXT = 0x000000;
	public static int TEXT_ALT = 0xFFFFFF;
	public static int ACCENT = 0xF2F2F2;
	public static int BUTTON_TEXT = 0xFFFFFF;
	public static int BUTTON_TEXT_ACTIVE = 0xFFFF99;
	public static int BUTTON_TEXT_HOVER = 0xE0E0E0;
	public static int BUTTON_TEXT_DISABLED = 0xA0A0A0;
	public static int TITLE_TEXT = 0xFFFFFF;
	public static int TITLE_TEXT_HOVER = 0xE0E0E0;
	public static int TITLE_TEXT_ACTIVE = 0xFFFF99;
	public static int pressedTextColor = 0xFFFFFF;
	public static int activeTextColor = 0x1E6FD9;
	public static int inactiveTextColor = 0x000000;
	public static int disabledTextColor = 0xA0A0A0;
	public static int highlightTextColor = 0x1E6FD9;

	// selection, focus and frames
	public static int SELECTED_COLOR = 0x1E90FF;
	public static int HOVER_COLOR = 0xCCE5FF;
	public static int HIGHLIGHT_COLOR = 0xFFF3B0;
	public static int highlightColor = 0xDDEEFF;
	public static int pressedColor = 0x3399FF;
	public static int normalColor = 0xFFFFFF;
	public static int LINE_COLOR = 0xC0C0C0;
	public static int borderColor = 0x999999;
	public static int dividerColor = 0xDDDDDD;
	/** The select box's text colour (SelectBox.drawItems sets it before the chosen option's text is drawn). */
	public static int frameColor = 0x333333;
	public static int fillColor = 0xFFFFEE;
	public static int frameFillColor = 0xFFFFFF;
	public static int frameBorderColor = 0x999999;
	public static int frameHighlightColor = 0x3399FF;
	public static int scrollAreaColor = 0xE0E0E0;
	public static int focusedFrameColor = 0x3399FF;
	public static int focusedFillColor = 0xDDEEFF;
	public static int normalFrameColor = 0xCCCCCC;
	public static int normalFillColor = 0xFFFFFF;
	public static int lockedFrameColor = 0xCCCCCC;
	public static int lockedFillColor = 0xEEEEEE;
	/** Dialog mask laid over the page (0xAARRGGBB). */
	public static int maskColor = 0x80000000;

	// attachment rows and panel
	public static int connectionTextColor = 0x000000;
	public static int connectionFocusTextColor = 0xFFFFFF;
	public static int connectionBackgroundColor = 0xFFFFFF;
	public static int connectionFocusBackgroundColor = 0x3399FF;
	public static int connectionBorderColor = 0xCCCCCC;
	public static int attachmentPanelColor = 0xF5F5F5;
	public static int recordLabelColor = 0x333333;
	public static int recordTimeColor = 0xFF0000;
	public static int attachmentListColor = 0xFFFFFF;

	// element defaults
	/** Text colour of a time element without a colour of its own. */
	public static int DEFAULT_TIME_ALIGN = 0x000000;
	/** Background image of a new div: none. */
	public static String DEFAULT_VALUE = null;
}
