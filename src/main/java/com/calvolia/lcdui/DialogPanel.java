/*
 * Builds and lays out a dialog that covers the whole screen: a content panel with an optional
 * title label, a scrollable body paragraph and up to maxButtons buttons, or a context-menu panel
 * placed next to a page element. Appearance lives in static fields shared by every dialog.
 * loadDialogProperties fills them first from four saved records kept per app, then from the head,
 * body and foot elements of a page root, and writes the merged result back. setSize or
 * recomputeSize fix the static widths, and an instance is then filled through setHeadText, the
 * listener setters, applyButtonStyle and setItems. setItems builds the body and calls layoutItems,
 * which sizes everything and computes buttonsOffset before layoutButtonPositions places the
 * buttons; relayout picks one of four placements from what holds the dialog.
 */
package com.calvolia.lcdui;

import com.calvolia.adapter.MscLogger;
import com.calvolia.adapter.db.RecordStore;
import com.calvolia.adapter.ui.GraphicsHelper;
import com.calvolia.adapter.ui.androidLayout.DHLayoutManager;
import com.calvolia.app.AppManager;
import com.calvolia.config2.DisplayConfig;
import com.calvolia.config2.Strings;
import com.calvolia.css.CssStyleDeclaration;
import com.calvolia.css.CssUtils;
import com.calvolia.mscapp.MscMain;
import com.calvolia.net2.Callback;
import com.calvolia.settings.AppSettings;
import com.calvolia.util.DomUtils;
import com.calvolia.util.StringUtils;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Spans the full screen so the mask drawn in paintDialogBackground covers the page; the visible
 * box is contentPanel, a child of this holder.
 */
public class DialogPanel extends ActiveItemHolder {
	/**
	 * Raw attribute strings keyed by attribute name, one table per record; toQueryString turns
	 * each table into one saved record.
	 */
	public static Hashtable<String, String> displayProps, headProps , bodyProps , footProps;

	/**
	 * Title text taken from the saved head record or from the text of the page's head font
	 * element.
	 */
	public static String headText;
	/**
	 * Button width as a percentage of listWidth; 0 leaves each button at its own width.
	 * loadDialogProperties resets it to 0 and setButtonWidthPercent only accepts 10 to 90.
	 */
	private static int touchPercent;
	/**
	 * Nine-patch slices of the head, body and foot backgrounds, kept until the next load of that
	 * background and handed out by the static getters.
	 */
	private static Object[] titleBorderImages, bodyBorderImages, footBorderImages;
	/**
	 * Holds the pixel height of the loaded common button background; applyButtonStyle uses it as
	 * the button height.
	 */
	private static int btnBackgroundColor;
	/**
	 * Per-button image heights, index-aligned with btnBorderImages and filled from the comma list
	 * of btnbackground_detail.
	 */
	private static int[] btnBorderWidths;
	private static Object[] btnBackgroundImage;
	private static Object[] btnPressImage;
	private static Object[] btnBorderImages;
	private static Object[] btnPressBorderImages;
	/**
	 * Parsed CSS declarations for title, body and buttons; only their font-size value is read, and
	 * loadDialogProperties does not clear them.
	 */
	private static CssStyleDeclaration headFontStyle, bodyFontStyle, btnFontStyle;
	private static final String TAG = DialogPanel.class.getSimpleName();
	/**
	 * Alignment code from ComponentBuilder.parseAlign; getHeadOffset treats 0 as offset 0, 1 as
	 * the full free width and any other code as half of it, so the default 2 centres the title.
	 */
	public static int headAlign = 2;
	private static int headColor = ColorPalette.textColor;
	public static int bodyColor = ColorPalette.textColor;
	/**
	 * Replaces the default body alignment 2 in setItems only when some body text wraps or holds a
	 * line break.
	 */
	public static int bodyAlign = 2;
	public static int btnColor = ColorPalette.textColor;
	public static int btnPressColor = ColorPalette.pressedTextColor;
	/** 本页面弹出框是否属性设置 */
	public static boolean displaySet = false;
	/** 本页面弹出框是否开启 */
	public static boolean displayTrue = false;
	/**
	 * Each ...Set flag marks its property as already decided for the current load: saved records
	 * are applied first and set flags, and page attributes are only taken while their flag is
	 * still false.
	 */
	public static boolean backgroundSet = false;
	public static boolean styleSet = false;

	public static boolean headColorSet = false;
	public static boolean headAlignSet = false;
	public static boolean headTextSet = false;
	
	public static boolean bodyColorSet = false;
	public static boolean bodyBackgroundSet = false;
	public static boolean bodyAlignSet = false;
	public static boolean bodyStyleSet = false;
	public static boolean footBackgroundSet = false;
	public static boolean btnBackgroundSet = false;
	public static boolean btnPressBackgroundSet = false;
	public static boolean btnBackgroundDetailSet = false;
	public static boolean btnPressBackgroundDetailSet = false;
	public static boolean btnVerticalPositionSet = false;
	public static boolean btnColorSet = false;
	public static boolean btnPressColorSet = false;
	public static boolean footStyleSet = false;
	


	/** dialog宽度占屏幕的百分比 */
	public static int widthPercent = 80;
	/**
	 * Width of the dialog as a percentage of the screen size; recomputeSize only uses it when it
	 * lies between 80 and 95.
	 */
	public static int widthPercentAlt = 80;
	public static int paddingPercent = 50;
	public static int marginPercent = 25;
	/**
	 * Percentage of the screen size that setSize stores in maxWidth.
	 */
	public static int heightPercent = 60;
	public static int heightPercentAlt = 60;
	/** dialog容器宽度 */
	public static int dialogWidth;
	/**
	 * setSize stores heightPercent of the screen size in maxWidth and 90 percent in maxHeight;
	 * layoutItems derives contentMaxHeight from maxWidth and contentMaxWidth from maxHeight.
	 */
	public static int maxWidth;
	public static int maxHeight;
	/**
	 * contentWidth is dialogWidth less btnMargin on both sides (title and text labels), innerWidth
	 * is dialogWidth less sideMargin on both sides (body), listWidth is the full dialogWidth used
	 * to wrap button rows.
	 */
	public static int contentWidth;
	public static int innerWidth;
	public static int listWidth;
	
	/**
	 * Shared by every title label and used by getHeadOffset to measure the first title line.
	 */
	public static Object font = GraphicsHelper.setFontSize(GraphicsHelper.getDefaultFont(), 4);
	/**
	 * Layout constants scale with DisplayConfig.scale; with scale 2, topMargin and btnMargin are
	 * 20 and padding is 4.
	 */
	public static final int topMargin = DisplayConfig.scale * 10;
	public static final int padding = DisplayConfig.scale * 2;
	public static final int btnMargin = DisplayConfig.scale * 10;
	/** 标题行高度：字体高度加上下内边距 */
	public static int textWidth = GraphicsHelper.getFontHeight(font) + 2 * padding;
	public static final int bodyMargin = DisplayConfig.scale * 10;
	public static final int gap = DisplayConfig.scale * 5;
	public static final int sideMargin = DisplayConfig.scale * 10;
	/**
	 * Title row plus its top margin and gap, the same sum createContainer and layoutItems use as
	 * the body's top in a fixed layout.
	 */
	public static int totalWidth = topMargin + textWidth + gap;
	public static final int rowGapBase = DisplayConfig.scale * 7;
	/**
	 * Space above the first button row; setButtonVerticalGap can replace it with a positive value.
	 */
	public static int btnVerticalGap = DisplayConfig.scale * 10;
	public static int extraHeight = 0;
	/**最多可添加三个按钮*/
	public static int maxButtons = 3;

	/**
	 * The visible dialog box; addContent puts the title, body and buttons into it, and its size
	 * and position are what layout and placement change.
	 */
	public IconLabel contentPanel;
	/**
	 * Scrollable body built by createContainer; when it is a LayoutMetrics the dialog acts as a
	 * context menu and anchorTo places it.
	 */
	public Paragraph popupContainer;
	/**
	 * The field a tree dropdown belongs to; relayoutForTree reads its position and width and needs
	 * it set.
	 */
	TextInputItem inputItem;
	/**
	 * Computed by layoutItems and createContainer; contentMaxWidth caps the body height,
	 * contentMaxHeight is the height the body takes when it has buttons and fits.
	 */
	public int contentMaxHeight;
	public int contentMaxWidth;
	/**
	 * Y inside contentPanel where the button area starts, set by layoutItems just before
	 * layoutButtonPositions adds the row offsets to it.
	 */
	public  int buttonsOffset;
	/**
	 * Resized by layoutItems to innerWidth when it is a DateTimeField or SelectBox.
	 */
	public Component inputField;
	/**
	 * Name of the element a popup is anchored to; anchorTo records it and showPopup looks it up
	 * again in the current frame.
	 */
	public String targetName;
	MessageBox header;
	boolean dirty = false;
	public TextLabel headText2 = null;
	private boolean bottomBarEnabled = false;
	private SoftKeyBar bottomBar;
	/**
	 * Called by onPointerReleased with the current dialog's parent when a non-modal dialog is
	 * dismissed by a release outside its children.
	 */
	Callback listener = null;
	/**
	 * When false, a pointer release that no child handles closes the dialog.
	 */
	public boolean modal = true;
	/**
	 * When false, paintDialogBackground draws only the mask and skips the tiled image.
	 */
	public boolean tiledBackground = true;
	public boolean extraFlag = false;
	public int extraCounter = 0;
	/**
	 * Replaced only by a non-empty category given to the constructor.
	 */
	public String category = "msc";
	/** Set by MessageBox: the head text is shown (DialogPanel.displayTrue). */
	public boolean autoShow;
	/** Set by MessageBox: shown natively once the native handles arrive. */
	public boolean pendingInit;
	/** Set by MessageBox: a prompt was shown; after an alert, prompts are shown as alerts. */
	public boolean firstPrompt, suppressed;
	public boolean lockedFlag = false;
	/**
	 * When true the body starts below the title row (topMargin plus textWidth plus gap); otherwise
	 * it starts at bodyMargin.
	 */
	public boolean fixedLayout = false;
	/** Whether the dialog shows a close control, and whether the back key may dismiss it. */
	public boolean closeable = true, cancelable = true;
	/** Kind of window; showDialog sets 3 for a layout anchored to an element. */
	public int layoutType;
	/**
	 * Maps in createContainer to the body's alignMode: 0 gives 2, 1 gives 1, anything else 0.
	 */
	public int buttonAlign = 1;
	/**确定按钮*/
	public TextElement confirmButton = null;
	/**取消按钮*/
	public TextElement cancelButton = null;
	/**
	 * Height of the button area; computeRows sets it and layoutItems reserves it below the body.
	 */
	public int buttonsHeight = 0;
	/**
	 * Direction hint stored by anchorTo ("left", "up" or "down" are tested) and passed again by
	 * showPopup.
	 */
	private String clickDirection = null;

	/**
	 * 
	 * @param title
	 *            标题名字
	 * @param x
	 *            表格的左上角x坐标
	 * @param y
	 *            表格的左上角y坐标
	 * @param width
	 *            表格的宽度
	 * @param height
	 *            表格的高度
	 * @param mustChoose
	 *            为true时居中显示，并限制高度不超出可用区域
	 * @param category
	 *            类别，为空时使用默认值
	 * **/
	public DialogPanel(String title,  int x, int y, int width, int height, boolean mustChoose,String category) {
		// The holder is given the full screen and canvas size; the requested geometry goes to
		// contentPanel below.
		super(DisplayConfig.screenWidth,DisplayConfig.canvasHeight);

		// A centred dialog has its height capped at canvasHeight minus textPadding and is centred
		// on both axes; with canvasHeight 800, textPadding 20 and height 900, height becomes 780
		// and y 10. The width is not capped, so a width above the screen width gives a negative x.
		if(mustChoose){
			if(height >= DisplayConfig.canvasHeight - DisplayConfig.textPadding){
				height = DisplayConfig.canvasHeight - DisplayConfig.textPadding;
			}
			y = (DisplayConfig.canvasHeight - height)/2;
			x = (DisplayConfig.screenWidth - width)/2;
		}
		if(category != null && !category.equals("")){
			this.category = category;
		}
		contentPanel = new IconLabel(title, x, y, width, height);
		focusIndex = -1;
		addChild(contentPanel);
		// Clicks on the dialog go through the shared ComponentClickHandler instance.
		attachHandler(ComponentClickHandler.getInstance());
	}

	/**
	 * Always centres the dialog, as mustChoose is passed as true.
	 */
	public DialogPanel(String title, int x, int y, int width, int height,String category) {
		   
		this(title, x, y, width, height, true,category);
       
	}
	
	/** 设置高级属性：先读取已保存的属性，再读取页面中的设置，最后保存  */
	public static void loadDialogProperties(Object root) {
		// Every flag is cleared so values decided for an earlier page do not block this load.
		touchPercent = 0;
	
		displaySet = false;
		displayTrue = false;
		backgroundSet = false;
		styleSet = false;
		headColorSet = false;
		headAlignSet = false;
		headTextSet = false;
		bodyColorSet = false;
		bodyBackgroundSet = false;
		bodyAlignSet = false;
		bodyStyleSet = false;
		footBackgroundSet = false;
		btnBackgroundSet = false;
		btnPressBackgroundSet = false;
		btnBackgroundDetailSet = false;
		btnPressBackgroundDetailSet = false;
		btnVerticalPositionSet = false;
		btnColorSet = false;
		btnPressColorSet = false;
		footStyleSet = false;
		
		
		// Each table is rebuilt with every known key mapped to an empty string, so saveProperties
		// writes all keys even when nothing was set; the head align key only appears once a value
		// is stored.
		displayProps = new Hashtable<String, String>(2);
		displayProps.put("display", "");
		displayProps.put("background", "");
		displayProps.put("style", "");

		headProps = new Hashtable<String, String>(3);
		headProps.put("color", "");
		headProps.put("text", "");

		bodyProps = new Hashtable<String, String>(2);
		bodyProps.put("color", "");
		bodyProps.put("background", "");
		bodyProps.put("align", "");
		bodyProps.put("style", "");
		
		footProps = new Hashtable<String, String>(5);
		footProps.put("background", "");
		footProps.put("btnbackground", "");
		footProps.put("btnpressbackground", "");
		footProps.put("btnbackground_detail", "");
		footProps.put("btnpressbackground_detail", "");
		footProps.put("btnverticalposition", "");
		footProps.put("btncolor", "");
		footProps.put("btnpresscolor", "");
		footProps.put("style", "");
		String temp = null;
		String savedDisplayInfo = null, savedHeadInfo = null, savedBodyInfo = null, savedFootInfo = null;
		AppManager.getInstance();
		// One store per app id holds four records: display, head, body and foot, in the order
		// saveProperties writes them.
		Object displayDb = RecordStore.openRecord(
				"DIALOG_PRORERTYS_"+ AppManager.currentApp.appId, true);
		// If the store could not be opened or is empty, the saved strings stay null and the apply
		// methods below do nothing.
		if (displayDb != null && RecordStore.getRecordCount(displayDb) > 0) {
			savedDisplayInfo = RecordStore.getRecord(displayDb, 1);
			savedHeadInfo = RecordStore.getRecord(displayDb, 2);
			savedBodyInfo = RecordStore.getRecord(displayDb, 3);
			savedFootInfo = RecordStore.getRecord(displayDb, 4);
		}
		RecordStore.close(displayDb);
		// Saved values are applied first and set their flags, so any key present in a saved record
		// wins over the page attributes below.
		applyDisplaySettings(savedDisplayInfo);
		applyHeadSettings(savedHeadInfo);
		applyBodySettings(savedBodyInfo);
		applyFootSettings(savedFootInfo);

		// With a null root only the saved values are applied before saving again.
		if (root != null) {
			int elemCount = DomUtils.getChildCount(root);
			// Direct children of the root are scanned in order; when several head, body or foot
			// elements appear, the first non-empty value for each attribute wins because its flag
			// is then set.
			for (int index = 0; index < elemCount; index++) {
				Object currentElement = DomUtils.getChild(root, index);
				if (DomUtils.isElement(currentElement)) {
					String elementName = DomUtils
							.getTagName(currentElement);
					if (StringUtils.isEqual(elementName, "head")) {
						temp = DomUtils.getAttribute(currentElement,
								"display");
						// A non-empty display value is stored, but only the exact text "true" sets
						// displaySet, so after "false" a later head element can still turn the
						// dialog on.
						if (displaySet == false) {
							if (!StringUtils.isEmpty((Object) temp))
								displayProps.put("display", temp);
							if (StringUtils.isEqual(temp, "true")) {
								displaySet = true;
								displayTrue = true;
							}
						}
						temp = DomUtils.getAttribute(currentElement,
								"background");
						if ((!backgroundSet) & (!StringUtils.isEmpty((Object) temp))) {
							displayProps.put("background", temp);
							backgroundSet = true;
							loadHeadBackground(temp);
						}
						temp = DomUtils.getAttribute(currentElement,
								"style");
						if ((!styleSet) & (!StringUtils.isEmpty((Object) temp))) {
							displayProps.put("style", temp);
							styleSet = true;
							parseHeadStyle(temp);
						}
						
						// Only the first child of head is examined, and only when it is a font
						// element; its color, align and text fill the head record.
						Object head = DomUtils.getChild(currentElement,
								0);
						if (DomUtils.isElement(head)) {
							String headName = DomUtils.getTagName(head);
							if (StringUtils.isEqual(headName, "font")) {
								temp = DomUtils.getAttribute(head, "color");
								if (!headColorSet && !StringUtils.isEmpty((Object) temp)) {
									headProps.put("color", temp);
									headColorSet = true;
									headColor = StringUtils.parseColor(temp, ColorPalette.textColor);
								}
								temp = DomUtils.getAttribute(head, "align");
								if (!headAlignSet && !StringUtils.isEmpty((Object) temp)) {
									headProps.put("align", temp);
									headAlignSet = true;
									// An align that is not a horizontal alignment is still stored
									// and flagged, but headAlign keeps its previous value.
									if (ComponentBuilder.isHorizontalAlign(temp)) {
										headAlign = ComponentBuilder
												.parseAlign(temp);
									}
								}
								temp = DomUtils.getText(head);
								if (!headTextSet && !StringUtils.isEmpty((Object) temp)) {
									headProps.put("text", temp);
									headTextSet = true;
									headText = temp;
								}
							}
						}
					}

					if (StringUtils.isEqual(elementName, "body")) {
						
						temp = DomUtils.getAttribute(currentElement,
								"color");
						if (!bodyColorSet && !StringUtils.isEmpty((Object) temp)) {
							bodyProps.put("color", temp);
							bodyColorSet = true;
							bodyColor = StringUtils.parseColor(temp, ColorPalette.textColor);
						}
						temp = DomUtils.getAttribute(currentElement,
								"background");
						if (!bodyBackgroundSet && !StringUtils.isEmpty((Object) temp)) {
							bodyProps.put("background", temp);
							bodyBackgroundSet = true;
							loadBodyBackground(temp);
						}
						temp = DomUtils.getAttribute(currentElement,
								"align");
						if (!bodyAlignSet && !StringUtils.isEmpty((Object) temp)) {
							bodyProps.put("align", temp);
							bodyAlignSet = true;
							if (ComponentBuilder.isHorizontalAlign(temp)) {
								bodyAlign = ComponentBuilder.parseAlign(temp);
							}
						}
						temp = DomUtils.getAttribute(currentElement,
								"style");
						if ((!bodyStyleSet) & (!StringUtils.isEmpty((Object) temp))) {
							bodyProps.put("style", temp);
							bodyStyleSet = true;
							parseBodyStyle(temp);
						}
					}
					if (StringUtils.isEqual(elementName, "foot")) {
						temp = DomUtils.getAttribute(currentElement,"background");
						if (!footBackgroundSet && !StringUtils.isEmpty((Object) temp)) {
							footProps.put("background", temp);
							footBackgroundSet = true;
							loadFootBackground(temp);
						}
						
						temp = DomUtils.getAttribute(currentElement,"btnbackground");
						// The default button image names are ignored altogether: nothing is stored
						// and the flag stays false, so a later foot element may still set a
						// background.
						if (!btnBackgroundSet && !StringUtils.isEmpty((Object) temp) && !StringUtils.isEqual(temp, "btn_bg.png")) {
							footProps.put("btnbackground", temp);
							btnBackgroundSet = true;
							// The common background is loaded before the per-button list below, so
							// empty entries in that list can reuse it.
							loadButtonBackground(temp);
						}
						temp = DomUtils.getAttribute(currentElement,"btnbackground_detail");
						if (!btnBackgroundDetailSet && !StringUtils.isEmpty((Object) temp)  && !StringUtils.isEqual(temp, "btn_bg.png")) {
							footProps.put("btnbackground_detail", temp);
							btnBackgroundDetailSet = true;
							loadButtonBackgroundDetails(temp);
						}
						temp = DomUtils.getAttribute(currentElement,"btnpressbackground");
						if (!btnPressBackgroundSet && !StringUtils.isEmpty((Object) temp) && !StringUtils.isEqual(temp, "btn_bg_focus.png")) {
							footProps.put("btnpressbackground", temp);
							btnPressBackgroundSet = true;
							loadButtonPressBackground(temp);
						}
						temp = DomUtils.getAttribute(currentElement,"btnpressbackground_detail");
						if (!btnPressBackgroundDetailSet && !StringUtils.isEmpty((Object) temp) && !StringUtils.isEqual(temp, "btn_bg_focus.png")) {
							footProps.put("btnpressbackground_detail", temp);
							btnPressBackgroundDetailSet = true;
							loadButtonPressBackgroundDetails(temp);
						}
						temp = DomUtils.getAttribute(currentElement,"btnverticalposition");
						if (!btnVerticalPositionSet && !StringUtils.isEmpty((Object) temp)) {
							footProps.put("btnverticalposition", temp);
							btnVerticalPositionSet = true;
							// The value is parsed as an integer with 0 as fallback;
							// setButtonVerticalGap ignores results that come out as 0 or less.
							setButtonVerticalGap(StringUtils
									.parseInt(temp, 0));
						}
						temp = DomUtils.getAttribute(currentElement,"btncolor");
						if (!btnColorSet && !StringUtils.isEmpty((Object) temp)) {
							footProps.put("btncolor", temp);
							btnColorSet = true;
							btnColor = StringUtils.parseColor(temp,
									ColorPalette.textColor);
						}
						temp = DomUtils.getAttribute(currentElement,"btnpresscolor");
						if (!btnPressColorSet && !StringUtils.isEmpty((Object) temp)) {
							footProps.put("btnpresscolor", temp);
							btnPressColorSet = true;
							btnPressColor = StringUtils.parseColor(temp,
									ColorPalette.pressedTextColor);
						}
						temp = DomUtils.getAttribute(currentElement,"style");
						if ((!footStyleSet) & (!StringUtils.isEmpty((Object) temp))) {
							footProps.put("style", temp);
							footStyleSet = true;
							parseFootStyle(temp);
						}
					}
				}
			}
		}
		// The merged tables are always written back, even when nothing changed.
		saveProperties();

	}
	
	/**
	 * Parses "key=value&key=value": each token is matched by prefix and its value is the text
	 * after the key and one more character. "display=true" gives "true", the bare token "display="
	 * gives an empty string, and a token that is only "display" leaves the value null.
	 */
	public static void applyDisplaySettings(String s){
		if (!StringUtils.isEmpty((Object) s)) {
			String str[] = StringUtils.split(s, "&");
			if (str != null && str.length > 0) {
				for (int i = 0; i < str.length; i++) {
					String value = null;
					String temp = str[i];
					int len = temp.length();
					if(StringUtils.startsWith(temp, "display")){
						int len2 = "display".length()+1;
						if(len2< len){
							value = temp.substring(len2);
						}else if(len2==len){
							value = "";
						}
						// The flag is set even when no value was found, so the page's display
						// attribute is then skipped.
						displaySet = true;
						if(value!=null){
							displayProps.put("display", value);
							// Here any value other than "true" clears displayTrue, while the page
							// path can only set it.
							if (StringUtils.isEqual(value, "true"))
								displayTrue = true;
							else
								displayTrue = false;
						}
					}else if(StringUtils.startsWith(temp, "background")){
						int len2 = "background".length()+1;
						if(len2< len){
							value = temp.substring(len2);
						}else if(len2==len){
							value = "";
						}
						backgroundSet = true;
						if(value!=null){
							displayProps.put("background", value);
							loadHeadBackground(value);
						}
					}else if(StringUtils.startsWith(temp, "style")){
						int len2 = "style".length()+1;
						if(len2< len){
							value = temp.substring(len2);
						}else if(len2==len){
							value = "";
						}
						styleSet = true;
						if(value!=null){
							displayProps.put("style", value);
							parseHeadStyle(value);
						}
					}
				}
			}
		}
	}
	
	/**
	 * Same token format as applyDisplaySettings, for color, align and text.
	 */
	public static void applyHeadSettings(String s){
		if (!StringUtils.isEmpty((Object) s)) {
			String str[] = StringUtils.split(s, "&");
			if (str != null && str.length > 0) {
				for (int i = 0; i < str.length; i++) {
					String value = null;
					String temp = str[i];
					int len = temp.length();
					if(StringUtils.startsWith(temp, "color")){
						int len2 = "color".length()+1;
						if(len2< len){
							value = temp.substring(len2);
						}else if(len2==len){
							value = "";
						}
						headColorSet = true;
						if(value!=null){
							headProps.put("color", value);
							headColor = StringUtils.parseColor(value, ColorPalette.textColor);
						}
					}else if(StringUtils.startsWith(temp, "align")){
						int len2 = "align".length()+1;
						if(len2< len){
							value = temp.substring(len2);
						}else if(len2==len){
							value = "";
						}
						headAlignSet = true;
						if(value!=null){
							headProps.put("align", value);
							if (ComponentBuilder.isHorizontalAlign(value)) {
								headAlign = ComponentBuilder.parseAlign(value);
							}else{
								// A saved align that is not horizontal resets the title to
								// alignment 2.
								headAlign = 2;
							}
						}
					}else if(StringUtils.startsWith(temp, "text")){
						int len2 = "text".length()+1;
						if(len2< len){
							value = temp.substring(len2);
						}else if(len2==len){
							value = "";
						}
						headTextSet = true;
						if(value!=null){
							headProps.put("text", value);
							headText = value;
						}
					}
				}
			}
		}
	}
	
	/**
	 * Same token format as applyDisplaySettings, for the body's color, background, align and
	 * style.
	 */
	public static void applyBodySettings(String s){
		if (!StringUtils.isEmpty((Object) s)) {
			String str[] = StringUtils.split(s, "&");
			if (str != null && str.length > 0) {
				for (int i = 0; i < str.length; i++) {
					String value = null;
					String temp = str[i];
					int len = temp.length();
					if(StringUtils.startsWith(temp, "color")){
						int len2 = "color".length()+1;
						if(len2< len){
							value = temp.substring(len2);
						}else if(len2==len){
							value = "";
						}
						bodyColorSet = true;
						if(value!=null){
							bodyProps.put("color", value);
							bodyColor = StringUtils.parseColor(value, ColorPalette.textColor);
						}
					}else if(StringUtils.startsWith(temp, "background")){
						int len2 = "background".length()+1;
						if(len2< len){
							value = temp.substring(len2);
						}else if(len2==len){
							value = "";
						}
						bodyBackgroundSet = true;
						if(value!=null){
							bodyProps.put("background", value);
							loadBodyBackground(value);
						}
					}else if(StringUtils.startsWith(temp, "align")){
						int len2 = "align".length()+1;
						if(len2< len){
							value = temp.substring(len2);
						}else if(len2==len){
							value = "";
						}
						bodyAlignSet = true;
						if(value!=null){
							bodyProps.put("align", value);
							if (ComponentBuilder.isHorizontalAlign(value)) {
								bodyAlign = ComponentBuilder.parseAlign(value);
							}else{
								bodyAlign = 2;
							}
						}
					}else if(StringUtils.startsWith(temp, "style")){
						int len2 = "style".length()+1;
						if(len2< len){
							value = temp.substring(len2);
						}else if(len2==len){
							value = "";
						}
						bodyStyleSet = true;
						if(value!=null){
							bodyProps.put("style", value);
							parseBodyStyle(value);
						}
					}
				}
			}
		}
	}
	
	/**
	 * Same token format as applyDisplaySettings. Keys are tested in an order where each longer key
	 * comes before the key it starts with, since "btnbackground_detail=x" also starts with
	 * "btnbackground".
	 */
	public static void applyFootSettings(String s){
		if (!StringUtils.isEmpty((Object) s)) {
			String str[] = StringUtils.split(s, "&");
			if (str != null && str.length > 0) {
				for (int i = 0; i < str.length; i++) {
					String value = null;
					String temp = str[i];
					int len = temp.length();
					if(StringUtils.startsWith(temp, "background")){
						int len2 = "background".length()+1;
						if(len2< len){
							value = temp.substring(len2);
						}else if(len2==len){
							value = "";
						}
						footBackgroundSet = true;
						if(value!=null){
							footProps.put("background", value);
							loadFootBackground(value);
						}
					}else if(StringUtils.startsWith(temp, "btnbackground_detail")){
						int len2 = "btnbackground_detail".length()+1;
						if(len2< len){
							value = temp.substring(len2);
						}else if(len2==len){
							value = "";
						}
						btnBackgroundDetailSet = true;
						// An empty detail list or the default image name stores and loads nothing,
						// yet the flag stays set.
						if (StringUtils.isEmpty((Object) value) || StringUtils.isEqual(value, "btn_bg.png")) {
						}else{
							footProps.put("btnbackground_detail", value);
							loadButtonBackgroundDetails(value);
						}
					}else if(StringUtils.startsWith(temp, "btnbackground")){
						int len2 = "btnbackground".length()+1;
						if(len2< len){
							value = temp.substring(len2);
						}else if(len2==len){
							value = "";
						}
						btnBackgroundSet = true;
						// Only the default image name or a missing value is skipped here; an empty
						// value is still stored and passed to loadButtonBackground.
						if(value!=null && !StringUtils.isEqual(value, "btn_bg.png")){
							footProps.put("btnbackground", value);
							loadButtonBackground(value);
						}
					}else if(StringUtils.startsWith(temp, "btnpressbackground_detail")){
						int len2 = "btnpressbackground_detail".length()+1;
						if(len2< len){
							value = temp.substring(len2);
						}else if(len2==len){
							value = "";
						}
						btnPressBackgroundDetailSet = true;
						if(value!=null && !StringUtils.isEqual(value, "btn_bg_focus.png")){
							footProps.put("btnpressbackground_detail", value);
							loadButtonPressBackgroundDetails(value);
						}
					}else if(StringUtils.startsWith(temp, "btnverticalposition")){
						int len2 = "btnverticalposition".length()+1;
						if(len2< len){
							value = temp.substring(len2);
						}else if(len2==len){
							value = "";
						}
						btnVerticalPositionSet = true;
						// An empty position is ignored; otherwise the integer goes through
						// setButtonVerticalGap.
						if (!StringUtils.isEmpty((Object) value)) {
							footProps.put("btnverticalposition", value);
							setButtonVerticalGap(StringUtils
									.parseInt(value, 0));
						}
					}else if(StringUtils.startsWith(temp, "btnpressbackground")){
						int len2 = "btnpressbackground".length()+1;
						if(len2< len){
							value = temp.substring(len2);
						}else if(len2==len){
							value = "";
						}
						btnPressBackgroundSet = true;
						if(value!=null && !StringUtils.isEqual(value, "btn_bg_focus.png")){
							footProps.put("btnpressbackground", value);
							loadButtonPressBackground(value);
						}
					}else if(StringUtils.startsWith(temp, "btncolor")){
						int len2 = "btncolor".length()+1;
						if(len2< len){
							value = temp.substring(len2);
						}else if(len2==len){
							value = "";
						}
						btnColorSet = true;
						if(value!=null){
							footProps.put("btncolor", value);
							btnColor = StringUtils.parseColor(value,
									ColorPalette.textColor);
						}
					}else if(StringUtils.startsWith(temp, "btnpresscolor")){
						int len2 = "btnpresscolor".length()+1;
						if(len2< len){
							value = temp.substring(len2);
						}else if(len2==len){
							value = "";
						}
						btnPressColorSet = true;
						if(value!=null){
							footProps.put("btnpresscolor", value);
							btnPressColor = StringUtils.parseColor(value,
									ColorPalette.pressedTextColor);
						}
					}else if(StringUtils.startsWith(temp, "style")){
						int len2 = "style".length()+1;
						if(len2< len){
							value = temp.substring(len2);
						}else if(len2==len){
							value = "";
						}
						footStyleSet = true;
						if(value!=null){
							footProps.put("style", value);
							parseFootStyle(value);
						}
					}
				}
			}
		}
	}
	
	/** 拼成 key=value&key=value 形式的字符串 */
	public static String toQueryString(Hashtable<String, String> map){
		// A null map gives an empty string.
		String temp = "";
		if(map != null){
			StringBuffer sb = new StringBuffer();
			// Order follows the Hashtable's enumeration rather than insertion; the readers match
			// keys by prefix, so order does not matter to them.
			Enumeration<String> enumeration = map.keys();
			while (enumeration.hasMoreElements()) {
				String key = (String) enumeration.nextElement();
				String value = (String) map.get(key);
				sb.append(key).append("=").append(value).append("&");
			}
			// Drops the trailing "&" appended after the last pair.
			temp = sb.substring(0, sb.length() - 1);
		}
		return temp;
	}
	
	public static void saveProperties(){
		String savedDisplayInfo =toQueryString(displayProps);
		String savedHeadInfo = toQueryString(headProps);
		String savedBodyInfo = toQueryString(bodyProps);
		String savedFootInfo = toQueryString(footProps);
		AppManager.getInstance();
		Object bannerDb = RecordStore.openRecord(
				"DIALOG_PRORERTYS_"+ AppManager.currentApp.appId, true);
		if(bannerDb != null){
		    // An existing store is overwritten in records 1 to 4; an empty one gets four records
		    // added in the same order, so the numbering matches what loadDialogProperties reads.
		    if(RecordStore.getRecordCount(bannerDb)>0){
		    	RecordStore.setRecord(bannerDb,1, savedDisplayInfo);
		    	RecordStore.setRecord(bannerDb,2, savedHeadInfo);
		    	RecordStore.setRecord(bannerDb,3, savedBodyInfo);
		    	RecordStore.setRecord(bannerDb,4, savedFootInfo);
		    }else{
		    	RecordStore.addRecord(bannerDb, savedDisplayInfo);
		    	RecordStore.addRecord(bannerDb, savedHeadInfo);
		    	RecordStore.addRecord(bannerDb, savedBodyInfo);
		    	RecordStore.addRecord(bannerDb, savedFootInfo);
		    }
		}
	    // Called even when the store could not be opened.
	    RecordStore.close(bannerDb);
	}

	/**
	 * 创建内容区容器
	 * 
	 * @param index
	 * 	文字对齐方式
	 * @param click
	 * 	是否可点击
	 * @param useListDialg
	 * 	是否为列表弹出框
	 * */
	public void createContainer(int index, boolean click, boolean useListDialg){	
		
		// In a fixed layout the space of the title row and gap is taken off both limits. Otherwise
		// the limits keep whatever the last layoutItems left, which is 0 for a new dialog.
		if(fixedLayout == true)
		{
			this.contentMaxHeight = maxWidth-(topMargin+textWidth+gap)-buttonsHeight; 
			contentMaxWidth=maxHeight-(topMargin+textWidth+gap)-buttonsHeight;
		}
		// The body starts innerWidth wide and contentMaxHeight tall; layoutItems later sets its
		// real height.
		popupContainer = new Paragraph(innerWidth, contentMaxHeight);
		if(useListDialg){
			popupContainer.listHint = Strings.listHint;
			popupContainer.listItemImage = Dimens.getListItemImage();
			popupContainer.listItemFocusImage = Dimens.getListItemFocusImage();
		}
		popupContainer.setTextAlign(index);
		// buttonAlign must be set before this call; setButtonAlign alone does not change an
		// existing body.
		if(this.buttonAlign == 0){
			popupContainer.alignMode = 2;
		}else if(this.buttonAlign == 1){
			popupContainer.alignMode = 1;
		}else{
			popupContainer.alignMode = 0;
		}
		popupContainer.prefWidth = innerWidth;
		if(fixedLayout == true){
			 popupContainer.setPositionY(topMargin+textWidth+gap);
		}
		else
		{
			popupContainer.setPositionY(bodyMargin);
		}
		popupContainer.setPositionX(sideMargin);
		popupContainer.clickable = click;
		popupContainer.wrapContent = true;
		// The body wraps its content and scrolls when the content is taller than the height
		// layoutItems gives it.
		popupContainer.setScrollable(true);
	}
	
	/** Enables or disables the confirm and the cancel button. */
	public void setButtonsEnabled(boolean confirm, boolean cancel) {
		if (confirmButton != null) {
			confirmButton.setEnabled(confirm);
		}
		if (cancelButton != null) {
			cancelButton.setEnabled(cancel);
		}
	}

	/**
	 * Takes effect at the next createContainer, that is on the first setItems.
	 */
	public void setButtonAlign(int index){
		this.buttonAlign = index;
		
	}
	
	public void setHeadText(String title){
		// An empty or null title falls back to MessageBox.titleText; any other title is trimmed.
		String message = null;
		if(StringUtils.isEmpty((Object) title))
			message = MessageBox.titleText;
		else
			message = title.trim();
		// The label is built once with the shared font and colour at (btnMargin, topMargin) and
		// the title row height; the head font-size is applied only then.
		if(headText2 == null){
			headText2 = new TextLabel(message,contentWidth,1);
			headText2.setHeight(textWidth);
			headText2.setPositionY(topMargin);
			headText2.setPositionX(btnMargin);
			headText2.setPadding(padding);
			headText2.setTextColor(headColor);
			headText2.setFont(font);
			if(headFontStyle != null){
				applyFontSize(headFontStyle.getValue("font-size"),headText2.font,headText2.cache);
			}
		}else{
			// On later calls the label is reused and its sibling links are cleared before
			// addContent adds it again.
			headText2.setTextColor(headColor);
			headText2.setText(message);
			headText2.prevSibling = null;
			headText2.nextSibling = null;
		}
		// The text offset is recomputed each time, since the new text changes the free width.
		int x = getHeadOffset();
		headText2.setTextOffset(x);
		addContent(headText2);
	}
	
	/**
	 * Needs headText2 with at least one wrapped line.
	 */
	public int getHeadOffset(){
		int x = 0;
		// Free width is the label width minus the width of its first line: a 300-wide label with a
		// 200-wide line gives 100, so alignment 0 gives offset 0, 1 gives 100 and any other code
		// 50.
		int freeWidth = headText2.getWidth()-GraphicsHelper.stringWidth(font,headText2.lines[0] , cache);
		if(headAlignSet == true){
			if(headAlign ==0){
				x =0;
			}else if(headAlign ==1){
				x = freeWidth;
			}else{
				x = freeWidth>>1;
			}
		}else{
			// With no alignment set, any text direction other than "ltr" pushes the title to the
			// right edge.
			if(!StringUtils.isEqual((Object)"ltr",(Object)  AppManager.currentApp.textDirection))
				x =freeWidth;
		}
		return x;
	}

	/**
	 * 按屏幕尺寸计算弹出框各区域的尺寸
	 * 
	 * @param screenSize
	 * 	
	 * */
	public static void setSize(int screenSize) {
		// With screenSize 480 and the default percentages, dialogWidth is 384, maxWidth 288 and
		// maxHeight 432.
		dialogWidth = widthPercent * screenSize / 100;
		DialogPanel.maxWidth = heightPercent * screenSize / 100;
		DialogPanel.maxHeight = screenSize * 90 / 100;
		LayoutMetrics.resetSize();
		contentWidth = dialogWidth - btnMargin * 2;
		innerWidth = dialogWidth - sideMargin * 2;
		listWidth = dialogWidth;
	}

	public void layoutItems() {
		Vector<Component> datawarpItems = new Vector<Component>();

		// Walks contentPanel's children through the prevSibling chain: TextElements are collected
		// as buttons in that order, and text labels are rewrapped to contentWidth and realigned.
		for(Component item = contentPanel.firstChild; item != null;item = item.prevSibling) { 
			if (item instanceof TextElement) {
				datawarpItems.addElement(item);
			} else if (item instanceof TextLabel) {
				TextLabel tLabel = (TextLabel) item;
				tLabel.setWidth(contentWidth);
				tLabel.wrapText();
				tLabel.setTextOffset(getHeadOffset());
			}
		}

		TextElement datawarps[] = new TextElement[datawarpItems.size()];
		datawarpItems.copyInto(datawarps);
		// Runs before the height limits below, because those subtract the buttonsHeight it
		// computes.
		computeRows(datawarps);
		if(fixedLayout == true){
			this.contentMaxHeight = maxWidth-(topMargin+textWidth+gap)-buttonsHeight;
			this.contentMaxWidth = maxHeight-(topMargin+textWidth+gap)-buttonsHeight;
		}else
		{
			this.contentMaxHeight = maxWidth-(bodyMargin)-buttonsHeight;
			this.contentMaxWidth = maxHeight-bodyMargin-buttonsHeight;
		}
		
		// Body height: content taller than contentMaxWidth is capped there and scrolls; content
		// taller than contentMaxHeight keeps its own height; with no buttons it gets its content
		// height plus two title rows; otherwise it takes contentMaxHeight.
		if(popupContainer != null){
			if(popupContainer.contentHeight>contentMaxWidth){
				popupContainer.prefHeight = contentMaxWidth;
			}else if(popupContainer.contentHeight>contentMaxHeight){
				popupContainer.prefHeight = popupContainer.contentHeight;
			}else if(datawarpItems.size() == 0){
				popupContainer.prefHeight = popupContainer.contentHeight+2*textWidth;
			}else{
				popupContainer.prefHeight = contentMaxHeight;
			}
			popupContainer.setWidth(innerWidth);
			popupContainer.prefWidth = innerWidth;
			popupContainer.setHeight(popupContainer.prefHeight);
			if(fixedLayout == true){
				 popupContainer.setPositionY(topMargin+textWidth+gap);
			}else
			{
				popupContainer.setPositionY(bodyMargin);
			}
			if(inputField != null){
				if(inputField instanceof DateTimeField){
					((DateTimeField)inputField).setContentWidth(innerWidth);
				}else if(inputField instanceof SelectBox){
					((SelectBox)inputField).setItemGap(innerWidth);
				}
			}
			// The panel height is the space above the body plus the body plus the button area, and
			// buttonsOffset marks where the button area begins.
			int availHeight = 0;
			if(fixedLayout == true){
				availHeight = topMargin+textWidth+gap+popupContainer.prefHeight+buttonsHeight;
				buttonsOffset = topMargin+textWidth+gap+popupContainer.prefHeight;
			}else
			{
				availHeight = bodyMargin+popupContainer.prefHeight+buttonsHeight;
				buttonsOffset = bodyMargin+popupContainer.prefHeight;
			}
			contentPanel.setHeight(availHeight);
			contentPanel.setWidth(dialogWidth);
			// The panel is centred horizontally; its vertical position is left as it was.
			contentPanel.setPositionX((DisplayConfig.screenWidth - dialogWidth)>>1);
			popupContainer.relayout();
			if(popupContainer.vScrollBar !=null){
				popupContainer.vScrollBar.setFadeDelay(2000);
			}
		}
		// Runs last, since it needs the buttonsOffset set above.
		layoutButtonPositions(datawarps);
	}

	public void applyButtonStyle(TextElement datawarps[]) {

		// Button arrays that are empty or longer than maxButtons are ignored.
		if (datawarps != null && datawarps.length > 0&&datawarps.length <= maxButtons) {
			int dlen = datawarps.length;
			// For right-to-left text the array is reversed in place, so the caller's array is
			// reordered too.
			if(StringUtils.isEqual((Object)"rtl",(Object)  AppManager.currentApp.textDirection)){
				for(int i=0;i<dlen/2;i++){
					TextElement data = datawarps[i];
					datawarps[i] = datawarps[dlen-1-i];
					datawarps[dlen-1-i] = data;
				}
			}
			for (int i = 0; i < dlen; i++) {
				TextElement item = datawarps[i];				
				boolean bordered = false;
				Object[] images = null;
				// This local holds a button height, not a colour; the static btnColor is reached
				// below through DialogPanel.btnColor.
				int btnColor = -1;
				// A per-button image at this index wins, then the common button background;
				// without either, the height comes from the skin's default button background and
				// no images are set.
				if(btnBackgroundDetailSet && btnBorderImages != null && i < btnBorderImages.length && btnBorderImages[i] != null){
					if(btnBorderWidths != null && i<btnBorderWidths.length){
						btnColor = btnBorderWidths[i];
					}
                    bordered = true;
                    images = (Object[])btnBorderImages[i];
				}else if(btnBackgroundSet && btnBackgroundImage != null){
					btnColor = btnBackgroundColor;
                    bordered = true;
                    images = btnBackgroundImage;
				}else{
					btnColor = Skin.getButtonBackground().getHeight();
				}
				if (bordered == true) {
					item.setDefaultImages(images);
				}
				
                if(item != null){
				    // A touch percentage above 0 sets the width: with listWidth 384 and 50 percent
				    // the button is 192 wide.
				    if (touchPercent > 0)
				    	item.setWidth(listWidth * touchPercent / 100);
				    if(btnFontStyle != null){
						String fontSize = btnFontStyle.getValue("font-size");
						if(item.getLabel2() != null){
							applyFontSize(fontSize,item.font,item.cache);
						}
					}
					if(btnColorSet == true)
					   item.setSelectedColor(DialogPanel.btnColor);
					if(btnPressColorSet == true)
						item.setFocusColor(DialogPanel.btnPressColor);
					
					// The image height replaces the button height only when an image was chosen
					// and its height is positive.
					if(images != null && btnColor>0){
						item.setHeight(btnColor);
					}
					
					// Pressed images follow the same order: the per-button image first, then the
					// common pressed image.
					bordered = false;
					images = null;
					if(btnPressBackgroundDetailSet && btnPressBorderImages != null && i < btnPressBorderImages.length && btnPressBorderImages[i] != null){
						bordered = true;
	                    images = (Object[])btnPressBorderImages[i];
					}else if(btnPressBackgroundSet && btnPressImage != null){
						bordered = true;
	                    images = (Object[])btnPressImage;
					}
	                if(bordered == true)
	                   item.setAltImages(images);
					// Each styled button is added to contentPanel, where layoutItems later finds
					// it.
					addContent(item);
                }
				
			}
		}
	}

	
	/**
	 * Counts row breaks by filling rows up to listWidth in turn: with listWidth 300 and widths
	 * 120, 120 and 120 the third overflows, giving one break.
	 */
	public void computeRows(TextElement datawarps[]) {
		if (datawarps != null && datawarps.length > 0&&datawarps.length <= maxButtons) {		
				int rows = 0;
				int width = 0;
				for (int i = 0; i < datawarps.length; i++) {
						width += datawarps[i].getWidth();
						if (width > listWidth) {
							rows++;
							width = datawarps[i].getWidth();
						}
				      }
				int btnHeight = TextElement.defaultHeight;
				if(datawarps[0] != null)
				    btnHeight = datawarps[0].getHeight();
				
				// Height is btnVerticalGap plus rowGapBase plus one button, plus rowGapBase and
				// one button per extra row; with scale 1, 40-high buttons and one break this is
				// 10+7+40+47 = 104. With breaks the height only grows; without breaks it is set
				// outright.
				if (rows > 0) {
					int h = btnVerticalGap+rowGapBase * 1 + btnHeight * 1;
					h +=(btnHeight+rowGapBase)*rows;
					if(h > buttonsHeight) buttonsHeight = h;
				} else
					buttonsHeight = btnVerticalGap+rowGapBase * 1 + btnHeight * 1;
				
			}
		}
	

	/** 按钮超出一行宽度时换行，每行剩余宽度平均分配为按钮间距 */
	public void layoutButtonPositions(TextElement datawarps[]) {
		// Button arrays that are empty or longer than maxButtons are ignored.
		if (datawarps != null && datawarps.length > 0&&datawarps.length <= maxButtons) {
			int lastIndex = datawarps.length - 1;
			int btnHeight = TextElement.defaultHeight;
			if(datawarps[0] != null)
			    btnHeight = datawarps[0].getHeight();
			int rowNum = 0;
			int rowStart = 0;
			int width = 0;
		
			for (int i = 0; i < datawarps.length; i++) {
				// A button wider than listWidth is narrowed to listWidth so it fits a row by
				// itself.
				if(datawarps[i].getWidth() > listWidth){
					datawarps[i].setWidth(listWidth);
				}
				width += datawarps[i].getWidth();
				
				// When a button overflows, the buttons before it form a finished row and it starts
				// the next one.
				if (width > listWidth) {
					// Free space is split into one more gap than there are buttons, and half the
					// remainder goes before the first button. With listWidth 300 and a row of two
					// 120-wide buttons the free space is 60, the gap 20 and the first x 20, so the
					// buttons sit at 20 and 160.
					int gap = (listWidth - (width - datawarps[i].getWidth()))/(i - rowStart + 1);
					int gapOffset = (listWidth - (width - datawarps[i].getWidth()))%(i - rowStart + 1)/2+gap;
					// Rows stack downwards from buttonsOffset: row n sits at rowGapBase times
					// (n+1) plus n button heights.
					int y = rowGapBase * (rowNum + 1) + (btnHeight) * rowNum;
					while (rowStart < i) {						
						datawarps[rowStart].setPositionX(gapOffset);
						datawarps[rowStart].setPositionY(buttonsOffset+y);
						gapOffset += datawarps[rowStart].getWidth()+ gap;
						rowStart++;
					}
					width = datawarps[i].getWidth();
					rowNum++;
					rowStart = i;
				
				}
			}
			{
				// The row still open after the loop is laid out with the same gap formula.
				int gap = (listWidth - width)/(lastIndex+1 - rowStart + 1);
				int gapOffset = (listWidth - width)%(lastIndex+1 - rowStart + 1)/2+gap;
				int y = rowGapBase * (rowNum + 1) + (btnHeight) * rowNum;
				while (rowStart <= lastIndex) {
					datawarps[rowStart].setPositionX(gapOffset);
					datawarps[rowStart].setPositionY(buttonsOffset+y);
				    gapOffset += datawarps[rowStart].getWidth()+ gap;
					rowStart++;
				} 
			}
		} 
	}


	@Override
	public void onPrepaint(Object g) {
		// Mask and background are drawn before the children so the dialog's content paints on top.
		paintDialogBackground(g);
		super.onPrepaint(g);
	}

	
	public void setItems(Element componnets[]) {
		// The first call builds the body as clickable, alignment 2, not a list; later calls reuse
		// it and clear its sibling links before it is added again.
		if (popupContainer == null){
			createContainer(2, true, false);
		}
		else{
			popupContainer.prevSibling = null;
			popupContainer.nextSibling = null;
		}
		// Body alignment stays 2 unless some ItemContainer's text is wider than the body or
		// contains a line break; then bodyAlign is used.
		int temp = 2;
		if(componnets != null && componnets.length>0){	
			temp = 2;
			for(int i = 0;i<componnets.length;i++){
				// Paragraph items get the body as their parent container.
				if(componnets[i] instanceof Paragraph){
					((Paragraph)componnets[i]).parentContainer = popupContainer;
				}
				
				if (componnets[i] instanceof ItemContainer) {
					ItemContainer item = (ItemContainer)componnets[i];
					// 文字超出一行或含换行时使用body的对齐方式
					if(GraphicsHelper.stringWidth(item.font, item.text, item.cache) > popupContainer.prefWidth || item.text.indexOf("\n")!=-1){
						temp = bodyAlign;
					}
				}
			}
		}
		popupContainer.setTextAlign(temp);
		// Children are replaced only for a non-empty array, and null entries are skipped; a null
		// or empty array keeps the current children.
		if(componnets != null && componnets.length>0){
			
			popupContainer.children.removeAllElements();
			for(int i=0;i<componnets.length;i++){
				if(componnets[i] != null){
					popupContainer.children.addElement(componnets[i]);
				}
			}
		}
		// The body is laid out first so layoutItems can read its content height.
		popupContainer.relayout();
		popupContainer.setNeedsLayoutFlag(true);
		layoutItems();
		addContent(popupContainer);
	}

	
	public void setConfirmListener(final ClickListener clickListener){
		// A null listener is ignored and the button is left as it was.
		if(clickListener != null){
			if (confirmButton == null)
				confirmButton = new TextElement(Strings.okLabel);
			else {
				confirmButton.prevSibling = null;
				confirmButton.nextSibling = null;
				confirmButton.setText(Strings.okLabel);
			}
			ClickListener fb = null;
			// The listener is also passed to createActionButton, but only when it is a
			// FileBrowser.
			if(clickListener instanceof FileBrowser)
				fb = clickListener;
			confirmButton.animation = GraphicsHelper.createActionButton(Strings.okLabel, new Callback(){
				
				@Override
				public Object call(Object o) {
					// The action button reports a click on the confirm button with zero
					// coordinates, as if the button itself had been clicked.
					clickListener.componentClick(DialogPanel.this.confirmButton, 0, 0, 0);
					return null;
				}
				
			}, fb);
			confirmButton.setListener(clickListener);
		}
	}
	
	public void setCancelListener(final ClickListener clickListener){
		// Works like setConfirmListener, for the cancel button and its label.
		if(clickListener != null){
			if (cancelButton == null)
				cancelButton = new TextElement(Strings.cancelLabel);
			else {
				cancelButton.prevSibling = null;
				cancelButton.nextSibling = null;
				cancelButton.setText(Strings.cancelLabel);
			}
			ClickListener fb = null;
			if(clickListener instanceof FileBrowser)
				fb = clickListener;
			cancelButton.animation = GraphicsHelper.createActionButton(Strings.cancelLabel, new Callback(){
				
				@Override
				public Object call(Object o) {
					clickListener.componentClick(DialogPanel.this.cancelButton, 0, 0, 0);
					return null;
				}
				
			}, fb);
			cancelButton.setListener(clickListener);
		}
	}
	
	

	public void setMessage(String message) { // 设置弹出框提示文字
		contentPanel.setTitle(message);

	}

	public void resetContent() {
		contentPanel.resetContent();
	}

	/** 绘制遮罩及平铺的背景图，画出背景时返回true */
	public boolean paintDialogBackground(Object g) {
		boolean painted = false;
		int x = getPositionX();
		int y = getPositionY();
		int width = getWidth();
		int height = getHeight();
		// The mask colour fills first, whether or not a background image exists.
		GraphicsHelper.fillColor(g, ColorPalette.maskColor, cache);
		GraphicsHelper.clipRect(g, x, y, DisplayConfig.screenWidth, DisplayConfig.canvasHeight);
		// Returns true whenever a dialog background image exists and g is not null, even when
		// tiling is turned off.
		if (g != null && Dimens.getDialogBackground() != null) {
			if (tiledBackground) {
				GraphicsHelper.clipRect(g, x, y, width, height);
				if (Dimens.getDialogBackground() != null) {
					int tileHeight = GraphicsHelper.getImageHeight(Dimens.getDialogBackground());
					int tileWidth = GraphicsHelper.getImageWidth(Dimens.getDialogBackground());
					// Tiles are drawn row by row across the holder's bounds; rows and tiles
					// outside the clip or hidden by another dialog (DialogManager.isAreaCovered)
					// are skipped.
					for (int dy = 0; dy < height; dy += tileHeight) {
						if (GraphicsHelper.intersectsClip(g, x, y + dy, width, tileHeight)
								&& !DialogManager.isAreaCovered(x, y + dy, width, tileHeight)) {
							for (int dx = 0; dx < width; dx += tileWidth) {
								if (GraphicsHelper.intersectsClip(g, x + dx, y + dy, tileWidth, tileHeight)
										&& !DialogManager.isAreaCovered(x + dx, y + dy, tileWidth, tileHeight)) {
									// Each tile gets its own clip, restored right after drawing,
									// so clips stay paired.
									GraphicsHelper.clipRect(g, x + dx, y + dy, tileWidth, tileHeight);
									GraphicsHelper.drawImage(g, Dimens.getDialogBackground(), x + dx, y + dy, 0);
									GraphicsHelper.restoreClip(g);
								}
							}
						}
					}
				}
				GraphicsHelper.restoreClip(g);
			}
			painted = true;
		}
		GraphicsHelper.restoreClip(g);
		return painted;
	}
	
	public IconLabel getContentPanel(){
		return contentPanel;
	}
	
	public void addContent(Component component){
		// After dispose contentPanel is null and this does nothing.
		if(contentPanel!=null)contentPanel.addChild(component);
	}
	
	/** Keeps the content layout fixed (or not) and shows (or hides) the soft-key bar below it. */
	public void applyLayout(boolean fixed, boolean bottomBar) {
		fixedLayout = fixed;
		setBottomBarEnabled(bottomBar);
	}

	public void setBottomBarEnabled(boolean enabled) {
		bottomBarEnabled = enabled;
		// The bar is created once and added to the holder itself, not to contentPanel; turning it
		// off later only clears the flag relayoutForTree reads.
		if (enabled && bottomBar == null) {
			bottomBar = new SoftKeyBar();
			super.addChild((Component) bottomBar);
		}
	}

	@Override
	public void dispose() {
		// Each part is nulled after disposal, so later addContent calls do nothing.
		if (contentPanel != null) {
			contentPanel.dispose();
			contentPanel = null;
		}
		if (popupContainer != null) {
			popupContainer.dispose();
			popupContainer = null;
		}
		super.dispose();
	}

	
	public void setListener(Callback listener2) {
		listener = listener2;
	}

	public Callback getCallback() {
		return listener;
	}

	@Override
	public void onPointerPressed(int x, int y) {
		// A press is always marked as handled; children are tried from lastChild along nextSibling
		// until one takes it.
		eventHandled = true;
		for (Component c = lastChild; c != null && !dispatchDown(c, x, y); c = c.nextSibling) {
		}
	}

	@Override
	public void relayout() {

		try {
			// Placement depends on what holds the dialog: a grid menu, a tree, a context menu
			// whose first child is a LayoutMetrics, or anything else, which gets the full-screen
			// layout.
			if (parent instanceof IconLabel) {
				IconLabel con = (IconLabel) parent;
				if (con.parent instanceof GridMenu)
					relayoutForGridMenu();
				else if(con.parent instanceof Tree){
					relayoutForTree();
				}else if (con.firstChild instanceof LayoutMetrics)
					showPopup(false);
				else{
					relayoutFullScreen();
				}
			} else{
				relayoutFullScreen();
			}
			// The dialog is posted to the layout manager after every placement.
			DHLayoutManager.getInstance().postDialogItem(this);
		} catch (Exception ex){
			ex.printStackTrace();
		}
	}

	public boolean refreshLayout() {
		boolean isRelayouted = false;
		// Re-lays out only when the holder's width no longer matches the screen width.
		if (getWidth() != DisplayConfig.screenWidth) {
			relayout();
			isRelayouted = true;
		}
		return isRelayouted;
	}

	/** What holds the panel the dialog opened from (a Tree for a tree's popup), or null. */
	public Element getAnchorContent() {
		return parent instanceof IconLabel ? parent.parent : null;
	}

	private void relayoutFullScreen() {
		setWidth(DisplayConfig.screenWidth);
		setHeight(DisplayConfig.canvasHeight);
		layoutItems();
	}
	
	private void relayoutForTree() {
		// The dropdown is TextInputItem's shared popup; the tree list is sized to the bounds it
		// measures, [width, height].
		TextInputItem temp = inputItem;
		setWidth(DisplayConfig.screenWidth);
		setHeight(DisplayConfig.canvasHeight);
		if(this.bottomBarEnabled)bottomBar.relayout();
		TextInputItem.popup.contentPanel.setWidth(temp.getWidth());
		Tree con = (Tree) ((IconLabel) parent).parent;
		ListDisplay list = con.getModel();
		int location[]={0,0};
		
		location = list.layoutBounds(list.getRoot(), location, 2, 0);
		// Nothing is placed when the measured width is 0. The list is at least half the screen
		// wide, at least the field width, and at least half the content height.
		if(location[0]!=0){
			if(location[0]<DisplayConfig.screenWidth/2)location[0]=DisplayConfig.screenWidth/2;
			if(location[0]<temp.getWidth())location[0]=temp.getWidth();
			if(location[1]<DisplayConfig.contentHeight/2)location[1]=DisplayConfig.contentHeight/2;
			
			
			// The list is at most screenWidth minus 2 wide.
			if(location[0]<DisplayConfig.screenWidth-2)list.setWidth(location[0]); 
		   
			else list.setWidth(DisplayConfig.screenWidth-2); 
			list.setHeight(location[1]);
			TextInputItem.popup.contentPanel.setHeight(location[1]);
			TextInputItem.popup.contentPanel.setWidth(location[0]+2);
			list.setPositionY(2);
			list.setPositionX(1);
			boolean flag = true;
			// The popup goes below the field if it fits above the bottom padding, else above it if
			// that clears the status bar, else against the bottom. Failing all three it fills the
			// content height just below the status bar.
			if(location[1]+getPositionY()+getHeight()<DisplayConfig.canvasHeight-DisplayConfig.textPadding){
				TextInputItem.popup.contentPanel.setPositionY(getPositionY()+SelectBox.itemHeight+2);
				flag = false;
			}else if(getPositionY()-location[1]>DisplayConfig.statusBarHeight+2){
				TextInputItem.popup.contentPanel.setPositionY(getPositionY()-location[1]);
				flag = false;
			}else if(DisplayConfig.canvasHeight-2-DisplayConfig.textPadding-location[1]>DisplayConfig.statusBarHeight+2){
				TextInputItem.popup.getContentPanel().setPositionY(DisplayConfig.canvasHeight-DisplayConfig.textPadding-location[1]-2);
				flag = false;
			}else{
				TextInputItem.popup.contentPanel.setPositionY(DisplayConfig.statusBarHeight+2);
				TextInputItem.popup.getContentPanel().setHeight(DisplayConfig.contentHeight-2);
				list.setHeight(DisplayConfig.contentHeight-4);
				flag = true;
			}	
			
		// Horizontally it starts at the field's x if it fits, else ends at it, else is
		// right-aligned to the screen; failing all three it spans the screen from x 1.
		if(location[0]<DisplayConfig.screenWidth-2-temp.getPositionX()){
			TextInputItem.popup.contentPanel.setPositionX(temp.getPositionX());
		}else if(location[0]<temp.getPositionX()){
			TextInputItem.popup.contentPanel.setPositionX(temp.getPositionX()-location[0]);
		}else if(DisplayConfig.screenWidth-2-location[0]>2){
			TextInputItem.popup.contentPanel.setPositionX(DisplayConfig.screenWidth-location[0]);
		}else{
			TextInputItem.popup.contentPanel.setPositionX(1);
			TextInputItem.popup.contentPanel.setWidth(DisplayConfig.screenWidth-3);
			list.setWidth(DisplayConfig.screenWidth-3);
			flag = true;
		}
		list.setContentWidth(list.getTotalWidth());
		if(list.horizontalScrollBar != null){
			list.horizontalScrollBar.setPositionY(list.getHeight()-DisplayConfig.smallGap);
		}
		if(list.verticalScrollBar != null){
			list.verticalScrollBar.setPositionX(list.getWidth()-DisplayConfig.smallGap);
		}
		// The final width follows the list's total width, and the tree takes the list's total
		// size.
		TextInputItem.popup.contentPanel.setWidth(list.getTotalWidth());
		con.setSize(list.getTotalWidth(), list.getTotalHeight());
		}
	
		
	}
	
	private void relayoutForGridMenu() {
		setWidth(DisplayConfig.screenWidth);
		setHeight(DisplayConfig.canvasHeight);
		GridMenu menu = (GridMenu) ((IconLabel) parent).parent;
		DateTimeField calc = menu.pageLayout;
		// Placed like the tree dropdown using the grid's page layout as the field, but when no
		// case fits the panel keeps its current position.
		int h = menu.getHeight();
		int w = menu.getWidth();
		if (calc.getPositionY() + h + calc.getHeight() < DisplayConfig.canvasHeight
				- DisplayConfig.textPadding) {
			contentPanel.setPositionY(calc.getPositionY() + SelectBox.itemHeight + 2);
		} else if (calc.getPositionY() - h > DisplayConfig.statusBarHeight + 2) {
			contentPanel.setPositionY(calc.getPositionY() - h);
		} else if (DisplayConfig.canvasHeight - 2 - DisplayConfig.textPadding
				- h > DisplayConfig.statusBarHeight + 2)
			contentPanel.setPositionY(DisplayConfig.canvasHeight
					- DisplayConfig.textPadding - h- 2);
		
		if (w < DisplayConfig.screenWidth - 2
				- calc.getPositionX())
			contentPanel.setPositionX(calc.getPositionX());
		else if (w < calc
				.getPositionX())
			contentPanel.setPositionX(calc.getPositionX()
					- w);
		else if (DisplayConfig.screenWidth - 2 - w > 2)
			contentPanel.setPositionX(DisplayConfig.screenWidth - w);
	}

	public void showPopup(boolean useAbsoluteXY) {
		// The target element is looked up by targetName in the current frame and the stored
		// clickDirection is reused.
		setWidth(DisplayConfig.screenWidth);
		setHeight(DisplayConfig.canvasHeight);
		anchorTo(UiManager.findElement(
				(Object) FrameManager.getCurrentFrame(), targetName),useAbsoluteXY,clickDirection);
		
	}

	
    /**
     * Only acts when popupContainer is a context menu (LayoutMetrics). Anything that is neither a Component nor a
     * RegionElement, or this dialog itself, gives a centred popup with no arrow.
     */
    public void anchorTo(Object o, boolean useAbsoluteXY, String clickDirection) {
    	if(popupContainer instanceof LayoutMetrics){
    		LayoutMetrics menu = (LayoutMetrics)popupContainer;
    		// The menu is sized first, since the placement below needs its width and height.
    		layoutPanel(menu);
    		int menuWidth = menu.getWidth();
    		int menuHeight = menu.getHeight();
    		menu.setPositionY(LayoutMetrics.topMargin);
    		menu.setPositionX(LayoutMetrics.sideMargin);
    		int left = 0;
    		int rowTop = 0;
    		// 弹出框相对锚点的方位：-1 无，0 左，1 右，2 下，3 上
    		int xAnchor = -1;
    		// w and h are the whole panel: the menu plus its side margins and top and bottom
    		// margins.
    		int w = menuWidth + LayoutMetrics.sideMargin*2;
    		int h = menuHeight + (LayoutMetrics.topMargin + LayoutMetrics.bottomMargin);
    		boolean anchor;
    		int x;
    		int y;
    		int top;
    		// Without a usable element the panel is simply centred on the screen.
    		if((!(o instanceof Component) && !(o instanceof RegionElement)) || o.equals(this)){
    			top = 0;
    			left = 0;
    			y = 0;
    			x = 0;
    			anchor = false;
    		}else{
    			// The name is kept so a later showPopup finds the same element.
    			targetName = ((Element)o).getName();
    			if(o instanceof Component){
    				Component oc = (Component)o;
    				// The anchor point is the element's centre; with useAbsoluteXY the scroll
    				// offsets of its Paragraph container are added.
    				x = oc.getAbsoluteX()+(oc.getWidth()>>1);
    				y = oc.getAbsoluteY();
    				y +=oc.getHeight()>>1;
    				if(useAbsoluteXY && oc.getContainer() instanceof Paragraph){
    					Paragraph pp = (Paragraph)oc.getContainer();
    					x += pp.offsetX;
    					y += pp.offsetY;
    				}
    				
    			}else if(o instanceof RegionElement){
    				int[] rect = ((RegionElement)o).getBounds();
    				// For a region the point is the midpoint between bounds[0] and bounds[2] and
    				// between bounds[1] and bounds[3].
    				x = rect[0]+((rect[2]-rect[0])>>1);
    				y = rect[1]+((rect[3]-rect[1])>>1);
    			}else{
    				y = 0;
    				x = 0;
    			}
    			
    			// Only a point strictly inside the screen can anchor the panel; otherwise it is
    			// centred.
    			if(x > 0 && x < DisplayConfig.screenWidth && y > 0  && y < DisplayConfig.canvasHeight){
    				int rightArrowHalf = Dimens.getPointerRight().getWidth()>>1;
    				int leftArrowHalf = Dimens.getPointerLeft().getWidth()>>1;
    				int upArrowHalf = Dimens.getPointerUp().getHeight()>>1;
    				int downArrowHalf = Dimens.getPointerDown().getHeight()>>1;
    				// A positive xRight means the panel to the right of the point overflows the
    				// screen, and a negative xLeft means it would overflow to the left; top and
    				// yDownB test the room above and below in the same way.
    				int xRight = x + rightArrowHalf - 6 + w - DisplayConfig.screenWidth;
    				int xLeft = x - leftArrowHalf + 3 - w;
    				int yUpperHalf = (y-(h>>1));//上半部
    				int yLowerHalf = (y+(h>>1));//下半部
    				top = y - upArrowHalf + 7 - h;
    				int yDownB = y + downArrowHalf - 1 + h - DisplayConfig.canvasHeight;
    				int xCenter = x -(w>>1);
    				int xMiddle = x+(w>>1);
    				this.clickDirection = clickDirection;
    				// When neither side fits, only placement above or below is tried.
    				if(xRight>0 && xLeft <0){//左、右两侧都放不下
    					anchor = false;
    					rowTop = 0;
    				}else{
    					// Vertically the panel is centred on the point if it fits; otherwise it is
    					// pinned to the top or bottom edge, provided the point is at least
    					// LayoutMetrics.spacing from that edge.
    					if(yUpperHalf>=0 && yLowerHalf <= DisplayConfig.canvasHeight){
    						rowTop = yUpperHalf;
    						anchor = true;
    					}else if(yUpperHalf<0 && y>=LayoutMetrics.spacing){
    						rowTop = 0;
    						anchor = true;
    					}else if(yLowerHalf>DisplayConfig.canvasHeight && DisplayConfig.canvasHeight - y>=LayoutMetrics.spacing){
    						rowTop = DisplayConfig.canvasHeight-h;
    						anchor = true;
    					}else{
    						anchor = false;
    					}
    					if(anchor){
    						// With room on the right and a direction given, "left" picks the left
    						// side when it fits and anything else the right side. With no
    						// direction the left side is used when it fits, and otherwise side
    						// anchoring is dropped.
    						if(xRight<=0 && clickDirection != null){
    							if(clickDirection.equals("left") && xLeft>=0){
    								xAnchor = 0;
    							}else{
    								xAnchor = 1;
    								xLeft = x+rightArrowHalf-6;
    							}
    						}else if(xLeft>=0){
    							xAnchor = 0;
    						}else{
    							anchor = false;
    							xAnchor = -1;
    							xLeft = 0;
    						}
    						
    						// An "up" or "down" request with room on that side drops side
    						// anchoring, so the above-or-below attempt below runs.
    						if(("up".equals(clickDirection) && top >= 0) || ("down".equals(clickDirection) && yDownB <= 0)){
    							anchor = false;
    							left = xLeft;
    						}else{
    							left = xLeft;
    						}
    					}
    				}
    				
    				// Above or below: the panel is centred on the point if it fits, else pinned to
    				// the left or right screen edge when the point is at least spacing away from
    				// it.
    				if(!anchor && (top >= 0 || yDownB <= 0)){//尝试放在正上方或正下方
    					if(xCenter>=0 && xMiddle <= DisplayConfig.screenWidth){
    						anchor = true;
    						left = xCenter;
    					}else if(xCenter<0 && x>=LayoutMetrics.spacing){
    						anchor = true;
    						left = 0;
    					}else if(xMiddle > DisplayConfig.screenWidth && DisplayConfig.screenWidth - x >= LayoutMetrics.spacing){
    						anchor = true;
    						left = DisplayConfig.screenWidth-w;
    					}
    					if(anchor){
    						// Above is preferred unless "down" was asked and there is room below;
    						// below puts the top just under the point.
    						if(top>=0){
    							if("down".equals(clickDirection) && yDownB<=0){
    								xAnchor = 2;
    								top = y+downArrowHalf -1;
    							}else{
    								xAnchor = 3;
    							}
    						}else if(yDownB<=0){
    							xAnchor = 2;
    							top = y+downArrowHalf -1;
    						}else{
    							anchor = false;
    							top = rowTop;
    						}
    					}else{
    						top = rowTop;
    					}
    				}else{
    					top = rowTop;
    				}
    			}else{
    				anchor = false;
    				top = 0;
    				left = 0;
    			}
    		}
    		
    		if(anchor){
    			// An anchored panel draws its pointer at the point, on the side given by xAnchor.
    			contentPanel.drawIcon = true;
    			contentPanel.setIconSide(xAnchor);
    			contentPanel.iconX = x;
    			contentPanel.iconY = y;
    			contentPanel.setCentered(false);
    		}else{
    			contentPanel.drawIcon = false;
    			// Shift binds looser than minus, so this is (screenWidth - w) / 2: a 300-wide
    			// panel on a 480 screen gets left 90.
    			left = DisplayConfig.screenWidth - w >> 1;
    			top = DisplayConfig.canvasHeight - h >> 1;
    		}		
    		// With a narrow keyboard showing, the panel is moved to 10 pixels above the canvas
    		// bottom, whatever placement was chosen.
    		if(MscMain.isKeyboardShown() && MscMain.getKeyboardMode().equals("narrow")){
    			top = DisplayConfig.canvasHeight - h -10;
    			MscLogger.log(TAG,"keyboard is show and mode is narrow, top = "+top);
    		}
    		contentPanel.setWidth(w);
    		contentPanel.setHeight(h);
    		contentPanel.setPositionX(left);
    		contentPanel.setPositionY(top);
    	}
	}
    
	private void layoutPanel(LayoutMetrics menu) {
		// Starting width is the menu's percentage of the screen less two side margins: screen 480,
		// 80 percent and side margin 10 give 364.
		int width = DisplayConfig.screenWidth*menu.widthPercent/100 - LayoutMetrics.sideMargin * 2;
		menu.setWidth(width);
		menu.prefWidth = menu.getWidth();
		menu.wrapContent = true;
		menu.setHeight(LayoutMetrics.defaultHeight);
		menu.prefHeight = menu.getHeight();
		menu.clickable = true;
		menu.setNeedsLayoutFlag(true);
		menu.prevSibling = null;
		menu.nextSibling = null;
		// The menu is laid out once to measure its content, then shrunk to its content when that
		// is smaller than the default size.
		menu.relayout();
		if(menu.contentWidth < LayoutMetrics.defaultWidth){
			menu.setWidth(menu.contentWidth);
			menu.prefWidth = menu.getWidth();
		}
		// The minimum checks come after the content checks, so the minimum size always wins.
		if(menu.contentWidth < LayoutMetrics.minWidth){
			menu.setWidth(LayoutMetrics.minWidth);
			menu.prefWidth = menu.getWidth();
		}
		if(menu.contentHeight < LayoutMetrics.defaultHeight){
			menu.setHeight(menu.contentHeight);
			menu.prefHeight = menu.getHeight();
		}
		if(menu.contentHeight < LayoutMetrics.minHeight){
			menu.setHeight(LayoutMetrics.minHeight);
			menu.prefHeight = menu.getHeight();
		}
		menu.updateScroll();
		menu.showScrollBars(false);
	}

	public void setHeader(MessageBox box) {
		header = box;

	}

	public MessageBox getHeader() {
		return header;
	}

	@Override
	public void onPointerReleased(int x, int y) {
		
		Container conta = getContainer();
		// With no captured container, the release goes to the children from firstChild along
		// prevSibling until one handles it.
		if (conta == null) {
			boolean rtn = false;
			eventHandled = false;
			for (Component c = firstChild; c != null; c = c.prevSibling) {
				if (dispatchUp(c, x, y)) {
					rtn = true;
					break;
				}
			}
			// If no child handled it and the dialog is not modal, the listener gets the current
			// dialog's parent and the dialog is closed.
			if (!rtn) {
				if (!modal) {
					if (listener != null)
						if(DialogManager.currentDialog != null)
							listener.call(DialogManager.currentDialog.parent);
	
					DialogManager.closeCurrentDialog();
				}
			}
			try {
				// The current frame's pressed state is always cleared; a failure here is only
				// printed.
				FrameManager.getCurrentFrame().setPressed(false);
			} catch (Exception e1) {
				e1.printStackTrace();
			}
		} else {
			// A container captured by the press gets the release in its own coordinates and the
			// capture is then cleared.
			conta.onPointerReleased(x - conta.getPositionX(),
					y - conta.getPositionY());
			setContainer((Container) null);
			setPressed(false);
		}
	}

	@Override
	public boolean[] onPointerDragged(int x, int y) {
		Container con = getContainer();
		// Drags go to the captured container in its own coordinates, else to the default handling.
		if (con != null)
			return con.onPointerDragged(
					x - con.getPositionX(), y - con.getPositionY());
		else
			return super.onPointerDragged(x, y);
	}
	
	private static void loadHeadBackground(String background){
		// The image is sliced with a fixed four-value array, the slices are kept and the source
		// image is freed.
		CachedImage canvasImages =  CachedImages.createAuto(background);
		titleBorderImages = CanvasDrawer.sliceNinePatch(canvasImages.getSurface(),new int[]{30,30,30,30});
		CachedImages.free(canvasImages);
	}
	
	private static void loadBodyBackground(String background){
		CachedImage canvasImages =  CachedImages.createAuto(background);
		bodyBorderImages = CanvasDrawer.sliceNinePatch(canvasImages.getSurface(),new int[]{20,20,20,20});
		CachedImages.free(canvasImages);
	}
	
	private static void loadFootBackground(String background){
		CachedImage canvasImages =  CachedImages.createAuto(background);
		footBorderImages = CanvasDrawer.sliceNinePatch(canvasImages.getSurface(),new int[]{20,20,20,20});
		CachedImages.free(canvasImages);
	}
	
	private static void loadButtonBackground(String background){
		CachedImage canvasImages =  CachedImages.createAuto(background);
		// If the image cannot be created, the previous height and slices are kept.
		if(canvasImages!=null){
			btnBackgroundColor = canvasImages.getHeight();
			btnBackgroundImage = CanvasDrawer.sliceNinePatch(canvasImages.getSurface(),Dimens.buttonInsets);
		}
		CachedImages.free(canvasImages);
	}
	
	/** 逗号分隔的各按钮背景图，空项使用默认按钮背景 */
	private static void loadButtonBackgroundDetails(String background){
		// One entry per button, in order: "a.png,,b.png" gives three, the middle one reusing the
		// common background and its height. Trailing empty entries are dropped by String.split.
		String borders[] = background.split(",");
		if(borders == null || borders.length == 0) return;
		btnBorderWidths = new int[borders.length];
		btnBorderImages = new Object[borders.length];
		for(int i=0;i<borders.length;i++){
			// Empty entries copy whatever common background was loaded before, which may be null.
			if(StringUtils.isEmpty((Object)borders[i])){
				btnBorderWidths[i] = btnBackgroundColor;
				btnBorderImages[i] = btnBackgroundImage;
			}
			else{
				CachedImage canvasImages =  CachedImages.createAuto(borders[i]);
				btnBorderWidths[i] = canvasImages.getHeight();
				btnBorderImages[i] = CanvasDrawer.sliceNinePatch(canvasImages.getSurface(),Dimens.buttonInsets);
				CachedImages.free(canvasImages);
			}
		}
	}
	
	private static void loadButtonPressBackground(String background){
		CachedImage canvasImages =  CachedImages.createAuto(background);
		if(canvasImages!=null){
			btnPressImage = CanvasDrawer.sliceNinePatch(canvasImages.getSurface(),Dimens.buttonInsets);
		}
		CachedImages.free(canvasImages);
	}
	
	private static void loadButtonPressBackgroundDetails(String background){
		String borders[] = background.split(",");
		if(borders == null || borders.length == 0) return;
		// Same per-button list as loadButtonBackgroundDetails, with empty entries reusing the
		// common pressed image.
		btnPressBorderImages = new Object[borders.length];
		for(int i=0;i<borders.length;i++){
			if(StringUtils.isEmpty((Object)borders[i]))
				btnPressBorderImages[i] = btnPressImage;
			else{
				CachedImage canvasImages =  CachedImages.createAuto(borders[i]);
				btnPressBorderImages[i] = CanvasDrawer.sliceNinePatch(canvasImages.getSurface(),Dimens.buttonInsets);
				CachedImages.free(canvasImages);
			}
		}
	}
	
	public static Object[] getTitleBorderImages(){
		return titleBorderImages;
	}
	public static Object[] getBodyBorderImages(){
		return bodyBorderImages;
	}
    public static Object[] getFootBorderImages(){
    	return footBorderImages;
	}
	
    private static void parseHeadStyle(String style){
    	// An empty style leaves the previously parsed declarations in place.
    	if (!StringUtils.isEmpty((Object) style)) {
    		headFontStyle = CssUtils.parseDeclarations(style);
    	}
    }
    
    private static void parseBodyStyle(String style){
    	if (!StringUtils.isEmpty((Object) style)) {
    		bodyFontStyle = CssUtils.parseDeclarations(style);
    	}
    }
    
    private static void parseFootStyle(String style){
    	if (!StringUtils.isEmpty((Object) style)) {
    		btnFontStyle = CssUtils.parseDeclarations(style);
    	}
    }
    
    public static void applyBodyFont(ItemContainer item){
    	 // Applies only the body font-size, and only once a body style has been parsed.
    	 if(item != null && bodyFontStyle!=null){
    		 String fontSize = bodyFontStyle.getValue("font-size");
    		 applyFontSize(fontSize,item.font,item.cache);
    	 }
     }
     
    private static void applyFontSize(String fontSize,Object font,Object cache){
    	// Nothing changes when the size is empty or there is no font.
    	if (!StringUtils.isEmpty((Object) fontSize) && font != null) {
    		ComponentBuilder.setFontSize(font, fontSize);
    		GraphicsHelper.setFont(null, font, cache);
    	}
    }
    
	public static void setButtonWidthPercent(int percent) {
		// Values outside 10 to 90 leave the current percentage unchanged.
		if (percent >= 10 && percent <= 90)
			touchPercent = percent;
		else
			return;
	}
	
	public static void setButtonVerticalGap(int btnVerticalGap) {
		// The value is halved with integer division and then scaled: 30 at scale 2 gives 30, 25
		// gives 24, and anything below 2 gives 0 and is ignored.
		int btnGap = btnVerticalGap/2 * DisplayConfig.scale;
		if(btnGap>0 && btnGap != DialogPanel.btnVerticalGap){
			DialogPanel.btnVerticalGap = btnGap;
		}
		
	}

	public static void recomputeSize(){
		// 宽度为屏幕的指定百分比
		if ((widthPercent >= 80) && (widthPercent <= 95)) {
			// Portrait uses the screen width, landscape the canvas height: 800 by 480 at 90
			// percent gives 432.
			if (DisplayConfig.screenWidth < DisplayConfig.canvasHeight) {
				// 竖屏：按屏幕宽度计算
				dialogWidth = DisplayConfig.screenWidth * widthPercent / 100;
			} else {
				// 横屏：按屏幕高度计算
				dialogWidth = DisplayConfig.canvasHeight * widthPercent / 100;
			}
		} 
	
		// The derived widths are recomputed even when dialogWidth was left unchanged.
		contentWidth = dialogWidth - btnMargin * 2;
		innerWidth = dialogWidth - sideMargin * 2;
		listWidth = dialogWidth;
	}
	

}
