/*
 * Implements a drop-down select control whose options are MenuItem2 children of a DateWheelList
 * held in dropdownContainer, walked from firstChild through prevSibling. A tap opens the options
 * in one of three ways: as an in-app DialogPanel built by layoutList, as a platform option dialog
 * from showNativeDialog whose callback reports the chosen index, or, when custom input is enabled
 * and the text part is tapped, as an input dialog for typed text. Choices go to pendingItem first
 * and become selectedItem in commitSelection, which fires the change handlers and then hands the
 * item to the current frame, a TextArea container or the item's click URL. The shown text lives in
 * value and valueLayout while the submitted value lives in currentValue. createPopup must run
 * before layoutList, setPopupText or a button click, because those use popupMenu.
 */
package com.calvolia.lcdui;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.text.TextUtils;

import com.calvolia.adapter.LineWrapper;
import com.calvolia.adapter.ui.GraphicsHelper;
import com.calvolia.adapter.ui.InputItem;
import com.calvolia.adapter.ui.androidLayout.DHLayoutManager;
import com.calvolia.config2.DisplayConfig;
import com.calvolia.config2.Strings;
import com.calvolia.net2.Callback;
import com.calvolia.request.HttpRequest2;
import com.calvolia.request.RequestBase;
import com.calvolia.request.RequestFactory;
import com.calvolia.settings.AppSettings;
import com.calvolia.util.DomUtils;
import com.calvolia.util.StringUtils;

import java.util.ArrayList;

/**
 * Registers itself as click listener of the box and of its option items, and as the popup's
 * confirm and cancel listener, so componentClick tells these sources apart by the type of
 * component clicked.
 */
public class SelectBox extends Component implements InputItem, ClickListener, ContentProvider{
	/**
	 * Static, so every SelectBox shares the popup position; createPopup recomputes both values
	 * each time a popup is built.
	 */
	public static int popupTop;//vertical position of the popup
	public static int popupLeft;//horizontal position of the popup

	public static int itemSpacing = 5;
	
	public static final int smallGap = 2*DisplayConfig.scale;
	public static final int unitGap = 1*DisplayConfig.scale;
	

	/**
	 * The left shift doubles unitGap, so the box is the title bar height plus one scaled unit
	 * above and below; with a title bar of 40 and scale 2 this gives 40 + 4 = 44.
	 */
	protected static final int itemHeight = DisplayConfig.titleBarHeight + (unitGap<<1);
	protected static final int listHeight = DisplayConfig.titleBarHeight + 10*DisplayConfig.scale;
	protected static final int listCenterY = (listHeight - GraphicsHelper.getFontHeight(GraphicsHelper.getDefaultFont()))/2;
	

	public static int screenWidth = Dimens.getDefaultFont().getWidth();
	public static int halfWidth = screenWidth / 2;
	//width of the dropdown arrow area
	public static int scrollWidth = Dimens.getLabelFont().getWidth();
	/**
	 * Centers the default font surface, drawn as the arrow image, inside the arrow area; with
	 * scrollWidth 30 and a surface width of 20 the offset is (30 - 20) >> 1 = 5.
	 */
	public static final int textOffsetX = (scrollWidth-Dimens.getDefaultFont().getWidth())>>1;
	/**
	 * Same centering vertically inside itemHeight; with itemHeight 44 and a surface height of 20
	 * the offset is 12.
	 */
	public static final int textOffsetY = (itemHeight-Dimens.getDefaultFont().getHeight())>>1;
	/**
	 * Static and overwritten by drawItems with the left edge of the arrow area of whichever box
	 * drew last.
	 */
	public  static int textX = scrollWidth;
	/**
	 * Static, so applyAttributes on any box replaces it for all boxes, and it can become null when
	 * the font-size attribute is absent.
	 */
	public static String sizeCode = "L";

	// 当前字体
	public static Object font = GraphicsHelper.setFontSize(GraphicsHelper.getDefaultFont(), 0);
	/** Font of the option list; the option-font-size style sets its size. */
	public Object optionFontSize = GraphicsHelper.setFontSize(GraphicsHelper.getDefaultFont(), 0);
	/** Whether the option list marks the selected option; set from script. */
	public boolean checkMarked;

	/**
	 * Computed once at class load from the initial font, so it does not follow the font changes
	 * made later in onPrepaint; with itemHeight 44 and a font height of 20 the text sits 12 pixels
	 * below the top.
	 */
	private static final int textBaselineY = ((itemHeight-GraphicsHelper.getFontHeight(font)) >> 1);
	public static String emptyText = Strings.emptyLabel;
	/**
	 * Currently selected item
	 */
	public MenuItem2 selectedItem;
	//accepted value
	protected String currentValue;
	/**
	 * Option texts shown in the native dialog
	 */
	public String[] options;
	//whether the value text is drawn
	public boolean enabled3 = true;
	/**
	 * Option window
	 */
	public SoftKeyItem dropdownContainer = null;

	// 当前焦点组件索引  0左侧 1下拉框
	public int focusIndex = 0;

	/**
	 * Clip bounds captured in the last onPrepaint; componentClick and onHeightChanged copy them
	 * into lastClipRect only when top and bottom are both non-zero.
	 */
	private Rect clipRect = null;

	/**
	 * The rectangle handed to the input dialog; it stays null until a paint has produced clip
	 * bounds with non-zero top and bottom.
	 */
	private Rect lastClipRect = null;

	//horizontal anchoring
	public int anchorH = 1;
	//vertical anchoring
	public int anchorV = 16;
	boolean pendingUpdate = false;
	protected ItemClickHandler optionsListener = null;
	/**
	 * Filled by setData and applied by restoreText; null until setData runs, in which case
	 * restoreText clears the selection.
	 */
	private String savedValue = null;

	private String savedText = "";
	/**
	 * Compared with "native" in showOptions to pick the platform dialog on Android and passed to
	 * DialogPanel as its theme; applyAttributes can replace it from the theme attribute.
	 */
	public String theme = "msc";
	//对齐方式：left center right
	String align= "";
	/**
	 * When false, drawItems skips the background and the arrow-area image but still draws the
	 * arrow.
	 */
	public boolean showLabel = true;
	// 字体大小索引
	int fontSizeIndex = 0;
	
	/**
	 * Wrapped form of value produced by setValueText; this, not value, is what onPrepaint measures
	 * and draws.
	 */
	private String valueLayout = "";

	/**
	 * Horizontal offset of the text inside the content area, recomputed in onPrepaint from align;
	 * for an align other than right or center it keeps its earlier value, initially 0.
	 */
	private int valueX = 0;
	// 内容宽度
	private int valueWidth = 0;
	/**
	 * Item chosen in the popup but not yet accepted; commitSelection promotes it to selectedItem
	 * and cancelSelection resets it to selectedItem.
	 */
	MenuItem2 pendingItem = null;
	//绘制区域
	private int drawX = 0;
	/**
	 * drawX, drawY, drawWidth and drawHeight are refreshed at the start of onPrepaint and read by
	 * drawItems, so drawItems uses the geometry of the current paint only when called from there.
	 */
	private int drawY = 0;
	private int drawWidth = 0;
	private int drawHeight = 0;
	/**
	 * Null until createPopup runs.
	 */
	public DialogPanel popupMenu = null;

	//"simple" or "complex"
	public String mode = "complex";
	//whether a custom value may be typed in
	public boolean customInputEnabled = false;

	/**
	 * Shown text; it can become null through setValueText or selectByValue with null, which is why
	 * the input-dialog calls check it before taking its length.
	 */
	public String value = "";

	public boolean hasChanged = false;

	int scrollOffset = 0;

	boolean allowCancel = true;
	
	/**
	 * Builds a left-anchored box one itemHeight tall whose option list sits in a zero-width
	 * SoftKeyItem; the list is made non-scrollable and its visible count is contentHeight /
	 * contentWidth by integer division, e.g. 600 / 400 gives 1.
	 */
	public SelectBox() {
		dirty = true;
		//Default left anchoring
		anchorH = 1;
		anchorV = 16;
		initMetrics();

		super.setHeight(itemHeight);
		// The content of this SoftKeyItem is cast to DateWheelList here and throughout the class,
		// so it must have that type.
		dropdownContainer = new SoftKeyItem(0, this) {};
		((DateWheelList)dropdownContainer.content).focusItem = this;
		DateWheelList lv = (DateWheelList) dropdownContainer.content;
		lv.setScrollable(false);
		lv.setVisibleCount(DisplayConfig.contentHeight/DisplayConfig.contentWidth);

		dropdownContainer.autoClose = false;
		// With this box as its own listener, taps on the box reach componentClick with item ==
		// this.
		setListener(this);
		tagName = "select";
	}

	/**
	 * The low nibble of style gives the horizontal anchor and the high nibble the vertical one;
	 * style 0x11 yields anchorH 1 and anchorV 16, the same as the default constructor.
	 */
	public SelectBox(int x, int y, int width, int style) {
		dirty = true;
		anchorH = (style & 0x0F);
		anchorV = (style & 0xF0);
		theme = "theme:msc";
		initMetrics();

		super.setPositionX(x);
		super.setPositionY(y);
		super.setHeight(itemHeight);
		super.setWidth(width);

		dropdownContainer = new SoftKeyItem(width, this) {};
		((DateWheelList)dropdownContainer.content).focusItem = this;
		((DateWheelList)dropdownContainer.content).setVisibleCount(DisplayConfig.contentHeight/DisplayConfig.contentWidth);

		dropdownContainer.autoClose = false;
		setListener(this);
		tagName = "select";
	}
	
	/**
	 * Writes the static field, so the code applies to every SelectBox.
	 */
	public void setSizeCode(String size) {
		sizeCode = size;
	}
	/**
	 * Sets one scaled unit of padding on each side; with scale 2 every side gets 2 pixels.
	 */
	public void initMetrics() {
		paddingLeft = 1*DisplayConfig.scale;
		paddingTop = 1*DisplayConfig.scale;
		paddingRight = 1*DisplayConfig.scale;
		paddingBottom = 1*DisplayConfig.scale;
	}

	/**
	 * Builds the in-app dialog centered on screen; with a screen width of 480 and dialogWidth 400,
	 * popupLeft is (480 - 400) >> 1 = 40. DialogPanel.maxWidth serves as the panel height, both in
	 * the vertical centering and in the constructor.
	 */
	public void createPopup(){
		// center
		popupLeft = (DisplayConfig.screenWidth - DialogPanel.dialogWidth)>>1;
		popupTop = (DisplayConfig.canvasHeight - DialogPanel.maxWidth )>>1;
		popupMenu = new DialogPanel(null, popupLeft, popupTop, DialogPanel.dialogWidth, DialogPanel.maxWidth, theme);
		popupMenu.owner = this;
		popupMenu.modal = false;
		popupMenu.setButtonAlign(0);
		popupMenu.createContainer(2, true, true);
		//Simple drop-down menu: clicking an option confirms directly
		if("simple".equals(mode)){
			popupMenu.setCancelListener(this);
		}else{
			popupMenu.setConfirmListener(this);
			popupMenu.setCancelListener(this);
		}
	}

	public void setPopupText(String text) {
		popupMenu.setHeadText(text);
	}

	/**
	 * Handles three sources: the box itself, which opens options or the input dialog; an option
	 * item, which becomes pending; and any other component, which is treated as a popup button.
	 */
	@Override
	public void componentClick(Component item, int x, int y, int eventType) {
		if(item instanceof SelectBox){
			boolean isNumberedTextArea = false;
			int dialogStartLeft;
			int dialogStartTop;
			// Inside a numbered Paragraph the input dialog origin is moved by the paragraph's
			// default start offsets, the top also adding the box's absolute Y plus 2, and the flag
			// makes showOptions use the native dialog.
			Component textArea = DHLayoutManager.findLayoutOwner(this);
			if(textArea!=null && textArea instanceof Paragraph &&
					((Paragraph)textArea).numbered) {
				dialogStartLeft = ((Paragraph)textArea).startLeftDefault;
				dialogStartTop = ((Paragraph)textArea).startTopDefault + (getAbsoluteY()+2);
				isNumberedTextArea = true;
			} else {
				dialogStartTop = 0;
				dialogStartLeft = 0;
			}

			//click on the arrow area opens the options
			if (StringUtils.containsPoint(x, y, getWidth()-SelectBox.scrollWidth, 0, SelectBox.scrollWidth, getHeight())) {
				if(!this.isReadOnly()){
					showOptions(isNumberedTextArea);
				}
			}else if(!customInputEnabled){
				if(!this.isReadOnly()){
					showOptions(isNumberedTextArea);
				}
			}else if(!isReadOnly()){
				// Keeps the last clip with non-zero top and bottom, so a paint that produced a
				// degenerate clip does not replace a usable one.
				if(clipRect!=null && clipRect.top!=0 && clipRect.bottom!=0){
					lastClipRect = clipRect;
				}
				// The cursor argument is 0 for a null value and value.length() otherwise, putting
				// it at the end of the existing text.
				if (value == null) {
					GraphicsHelper.showInputDialog(
							lastClipRect, this,
							null, 0, value,
							getAbsoluteX()+dialogStartLeft, getAbsoluteY()+dialogStartTop,
							width-SelectBox.scrollWidth, height, this,
							false, isReadOnly(), 0, isNumberedTextArea,0.0f);	
				} else {
					// The input field excludes the arrow area, so the arrow stays visible beside
					// it.
					GraphicsHelper.showInputDialog(
							lastClipRect, this,
							null, 0, value,
							getAbsoluteX()+dialogStartLeft, getAbsoluteY()+dialogStartTop,
							width-SelectBox.scrollWidth, height, this,
							false, isReadOnly(), value.length(), isNumberedTextArea,0.0f);
				}
			}
		} else if (item instanceof MenuItem2) {
			MenuItem2 mi = (MenuItem2) item;
			// Only marks the item; selectedItem and currentValue change later in commitSelection.
			selectItem(mi);
			if (selectedItem == null) {
				if (pendingItem != null) {
					pendingItem.setSelected(false);
				}
			}
			pendingItem = mi;
			//Simple drop-down menu: clicking an option confirms directly
			if("simple".equals(mode)){
				hidePopup();
				commitSelection();
			}
		} else {
			// Hides the popups before acting on either button; popupMenu must exist here because
			// its buttons are compared.
			hidePopup();
			if(item.equals(popupMenu.cancelButton)){
				cancelSelection();
			}
			if (item.equals(popupMenu.confirmButton)) {
				commitSelection();
			}
		}
	}

	/**
	 * Only when the pending item differs from the committed one does it update currentValue,
	 * replace selectedItem and fire the change handlers, so confirming the same item twice fires
	 * no change. The item is then passed to the first handler found: the current frame if it is a
	 * ClickListener, else a TextArea container, else this method shows its text and follows its
	 * click URL. The frame and TextArea receive selectedItem even when it is null.
	 */
	protected void commitSelection() {

		if (pendingItem != null && !pendingItem.equals(selectedItem)) {
			// currentValue receives itemText while the shown text comes from getItemValue, the
			// same split as in selectByValue.
			setValueObject(pendingItem.itemText);
			selectedItem = pendingItem;
			if (onChange != null || changeAction != null) {
				fireChange(onChange, changeAction);
			}
		}
		// give to callback listener if exists
		if ((FrameManager.getCurrentFrame() != null) && (FrameManager
				.getCurrentFrame() instanceof ClickListener)) {
			((ClickListener)FrameManager.getCurrentFrame()).componentClick(selectedItem,
					0, 0, 0);
		} else if (container != null && container instanceof TextArea) {
			((TextArea)container).componentClick(selectedItem, 0, 0, 0);
		} else if (selectedItem != null) {
			// react to selection
			setDisplayText(selectedItem.getItemValue());
			// Resources are released before navigating. An http URL becomes an HttpRequest2
			// carrying the item's cache-control value when HttpRequest2 accepts it; any other URL
			// becomes a bridge request. Either way the item's target window is set before
			// UiManager processes the link.
			if (selectedItem.getClickUrl() != null) {// 如果选择的项带ClickUrl跳转
				releaseResources();
				String fullUrl = selectedItem.getClickUrl();
				RequestBase req;
				if (StringUtils.isHttpUrl(fullUrl)) {// 判定是否是绝对路径
					HttpRequest2 hr = RequestFactory.createHttpRequest(AppSettings.extraInfo);
					req = hr;
					hr.setUrl(fullUrl);
					String cacheControl = selectedItem.getCacheValue();
					if (HttpRequest2.isValidCacheControl(cacheControl)) {
						hr.cacheControl = cacheControl;
					}
				}else{
					req = RequestFactory.createBridgeRequest(fullUrl, AppSettings.extraInfo);
				}
				req.setWindowTarget(selectedItem.getTarget());
				UiManager.getInstance().processLink(req);
			}
		}
	}

	/**
	 * Re-marks the committed item and drops the pending one; with no committed item, selectItem
	 * does nothing and the marks set during browsing stay as they are.
	 */
	protected void cancelSelection() {
		selectItem(selectedItem);
		pendingItem = selectedItem;
	}

	/**
	 * Closes the DialogPanel and the dropdown popup, then clears all popups, covering both ways
	 * the options may have been shown.
	 */
	protected void hidePopup() {
		DialogManager.closeDialogAndRelayout(popupMenu);
		PopupManager.hidePopup(dropdownContainer);
		PopupManager.clearAllPopups();
	}

	// 选择某项，其余项取消选中
	protected void selectItem(MenuItem2 mItem) {
		// The list is walked from firstChild through prevSibling, so prevSibling is the next item
		// in display order here and in every other loop of this class.
		if (mItem != null) {
			// A null argument leaves every mark unchanged; otherwise all items are unmarked first,
			// so only mItem ends up marked when it belongs to this list.
			Component item = dropdownContainer.content.firstChild;
			while (item != null) {
				((MenuItem2) item).setSelected(false);
				item = item.prevSibling;
			}
			mItem.setSelected(true);
		}
	}

	/** Script selectedIndex: 1-based position of the selected item in the list, 0 when none. */
	public int getSelectedPosition() {
		// pos grows with each step, so a selectedItem that is the third item walked returns 3; a
		// null selectedItem or one not in the list returns 0.
		int pos = 1;
		for (Component item = dropdownContainer != null && dropdownContainer.content != null ? dropdownContainer.content.firstChild : null; item != null; item = item.prevSibling, pos++) {
			if (item == selectedItem) {
				return pos;
			}
		}
		return 0;
	}

	/** Selects the item at the 1-based position, showing its text without firing onchange. */
	public void setSelectedPosition(int pos) {
		Component item = dropdownContainer != null && dropdownContainer.content != null ? dropdownContainer.content.firstChild : null;
		// Takes pos - 1 steps from the first item; a pos past the end leaves item null, and pos 0
		// or below is rejected by the check that follows.
		for (int i = 1; item != null && i < pos; i++) {
			item = item.prevSibling;
		}
		if (pos > 0 && item instanceof MenuItem2) {
			MenuItem2 mi = (MenuItem2) item;
			selectItem(mi);
			setDisplayText(mi.getItemValue());
			setValueObject(mi.getDisplayText());
			// Setting both pointers keeps a later cancelSelection from reverting this choice.
			selectedItem = pendingItem = mi;
		}
	}

	/** Script getItem(value): the list item whose value is key, or null. */
	public MenuItem2 getItem(String key) {
		for (Component item = dropdownContainer != null && dropdownContainer.content != null ? dropdownContainer.content.firstChild : null; item != null; item = item.prevSibling) {
			// Matches on itemText and returns the first match; a null key never matches.
			if (item instanceof MenuItem2 && key != null && key.equals(((MenuItem2) item).itemText)) {
				return (MenuItem2) item;
			}
		}
		return null;
	}

	/**
	 * Complex-mode callback for the native dialog. param is an index into options, which matches
	 * the layoutState values stored by showNativeDialog. If it differs from the selected item's
	 * index, the walk marks the matching item, shows its option text and makes it pending;
	 * otherwise the pending item is looked up in the frame items by index. For options A, B, C
	 * with B selected, an index of 2 shows C, makes it pending, and the simulated confirm then
	 * commits C and fires the change.
	 */
	public Object createListView() {
		Callback callback = new Callback(){
			@Override
			public Object call(Object param) {
				if (dropdownContainer != null
						&& dropdownContainer.content != null
						&& dropdownContainer.content.firstChild != null) {
					DateWheelList dwl = (DateWheelList)dropdownContainer.content;
					if (param != null &&param instanceof Integer ) {
						Integer calIndex = (Integer) param;
						if (selectedItem != null
								&& selectedItem.layoutState != calIndex
								.intValue()) {
							Component item = dropdownContainer.content.firstChild;
							while (item != null) {
								int layoutState = ((MenuItem2) item).layoutState;
								if (layoutState == calIndex.intValue()) {
									// The shown text comes from the options array while
									// currentValue takes the item's getDisplayText.
									setDisplayText(options[calIndex
									                       .intValue()]);
									setValueObject(((MenuItem2) item)
											.getDisplayText());
									((MenuItem2) item).setSelected(true);
									pendingItem = (MenuItem2) item;
								} else {
									((MenuItem2) item).setSelected(false);
								}
								item = item.prevSibling;
							}
						} else {
							ArrayList<? extends Element> frameItems = UiManager.getFrameItems(dropdownContainer.content);
							if(frameItems!=null && calIndex>=0){
								Element selectedMenuItem = frameItems.get(calIndex);
								if(selectedMenuItem instanceof MenuItem2){
									pendingItem = (MenuItem2) selectedMenuItem;
								}
							}
						}
					}
					//a negative index means the dialog was cancelled
					if(((Integer) param).intValue() >= 0){
						// Routing through componentClick with the confirm button reaches its
						// button branch, which hides the popups and then commits, so popupMenu
						// must already exist.
						componentClick(popupMenu.confirmButton, 0, 0, 0);
						TouchGuard.repaint();
					}
				}
				return null;
			}};
			return GraphicsHelper.wrapCallback(callback, null);
	}

	/**
	 * Same index handling as createListView, but it hides the popups and commits directly instead
	 * of simulating the confirm button, and it is wrapped by wrapListCallback.
	 */
	public Object createSimpleListView() {
		Callback callback = new Callback(){
			@Override
			public Object call(Object param) {
				if (dropdownContainer != null
						&& dropdownContainer.content != null
						&& dropdownContainer.content.firstChild != null) {
					DateWheelList dwl = (DateWheelList)dropdownContainer.content;
					if (param != null &&param instanceof Integer ) {
						Integer calIndex = (Integer) param;
						if (selectedItem != null
								&& selectedItem.layoutState != calIndex
								.intValue()) {
							Component item = dropdownContainer.content.firstChild;
							while (item != null) {
								int layoutState = ((MenuItem2) item).layoutState;
								if (layoutState == calIndex.intValue()) {
									setDisplayText(options[calIndex
									                       .intValue()]);
									setValueObject(((MenuItem2) item)
											.getDisplayText());
									((MenuItem2) item).setSelected(true);
									pendingItem = (MenuItem2) item;
								} else {
									((MenuItem2) item).setSelected(false);
								}
								item = item.prevSibling;
							}
						} else {
							ArrayList<? extends Element> frameItems = UiManager.getFrameItems(dropdownContainer.content);
							if(frameItems!=null && calIndex>=0){
								Element selectedMenuItem = frameItems.get(calIndex);
								if(selectedMenuItem instanceof MenuItem2){
									pendingItem = (MenuItem2) selectedMenuItem;
								}
							}
						}
					}
					if(((Integer) param).intValue() >= 0){
						//close current dialog
						hidePopup();
						commitSelection();
						TouchGuard.repaint();
					}
				}
				return null;
			}};
			return GraphicsHelper.wrapListCallback(callback, null);
	}

	/**
	 * The native dialog is used when the box is in a numbered paragraph, or when the platform is
	 * Android and the theme is "native"; every other case builds the in-app list.
	 */
	public void showOptions(boolean isNumberedTextArea) {
		if (!isNumberedTextArea && (!DisplayConfig.platform.equals("Android") || !theme.equals("native"))) {
			layoutList();
		}else{
			showNativeDialog();	
		}
	}

	/**
	 * Rebuilds the in-app dialog: clears popups, resets and retitles popupMenu, styles both
	 * buttons, sizes the list to the dialog's inner width, and re-wraps each item's text using the
	 * shared static font. It then scrolls to the selected item and shows the dialog. createPopup
	 * must have run first.
	 */
	public void layoutList() {
		int scrollTo = 0;
		PopupManager.clearAllPopups();
		popupMenu.refreshLayout();
		DialogManager.closeDialogAndRelayout(popupMenu);
		popupMenu.resetContent();
		setPopupText(Strings.emptyLabel);

		TextElement[] buttons = new TextElement[] {
				popupMenu.confirmButton, popupMenu.cancelButton };
		popupMenu.applyButtonStyle(buttons);
		popupMenu.setButtonsEnabled(true, false);
		((DateWheelList)dropdownContainer.content).setWidth(popupMenu.popupContainer.getInnerWidth());
		((DateWheelList)dropdownContainer.content).realignItems();
		
		MenuItem2 mi = null;
		Component item = dropdownContainer.content.firstChild;
		while (item != null) {
			if (item instanceof MenuItem2) {
				mi = (MenuItem2) item;
				// Each item wraps its text to its own width minus OptionItem.screenWidth, and the
				// lines are kept in wrappedLines.
				int width = mi.getWidth()-OptionItem.screenWidth;
				mi.wrappedLines = StringUtils.split(LineWrapper.create().wrap(mi.itemValue, width, 
						SelectBox.font, false, cache), "\n");
			}
			item = item.prevSibling;
		}
		popupMenu.setItems(new Element[] { dropdownContainer.content });
		if(selectedItem!=null){
			//scroll so that the selected item is visible
			int itemY = selectedItem.getPositionY();
			int itemHeight = selectedItem.getHeight();
			int viewHeight = popupMenu.popupContainer.getInnerHeight();
			// Scrolls just far enough to bring the selected item's bottom into view. With a view
			// height of 250, an item at 300 with height 40 gives 90; an item at 200 gives 20; an
			// item at 100 stays at 0.
			if (itemY < viewHeight) {
				if (itemY + itemHeight > viewHeight) {
					scrollTo = itemY + itemHeight - viewHeight;
				}
			}else{
				scrollTo = itemY + itemHeight - viewHeight;
			}
			popupMenu.popupContainer.setOffset(scrollTo); 
		}
		// mi stays null when the list holds no MenuItem2, so an empty list never shows the dialog.
		if (mi != null){
			DialogManager.showDialog(popupMenu);
		}
	}
	
	/**
	 * Fills options in list order and stores each item's position in layoutState, so the index
	 * that comes back from the dialog callback maps to that item. currentIndex stays -1 when no
	 * item is selected or default; a selected item wins over default items, else the last default
	 * wins.
	 */
	public void showNativeDialog() {
		// Sized by childCount, but idx advances only for MenuItem2 children, so any other child
		// leaves an unused null slot at the end.
		options = new String[((DateWheelList)dropdownContainer.content).childCount];
		int idx = 0;
		int currentIndex = -1;
		String hintText = Strings.dialogTitle;
		Component item = dropdownContainer.content.firstChild;
		while (item != null) {
			if (item instanceof MenuItem2) {
				MenuItem2 mi = (MenuItem2) item;
				String itemText = mi.getItemValue();
				options[idx] = itemText;
				mi.layoutState = idx;
				// Opening the dialog can change selectedItem before any choice is made. With
				// default items A and B and nothing selected, A is taken at index 0 and then
				// replaced by B, because A is a default item, so currentIndex ends at 1.
				if (selectedItem != null && selectedItem.equals(mi)) {
					selectedItem = mi;
					currentIndex = idx;
				} else if(mi.isDefault() && (selectedItem == null || selectedItem.isDefault())){
					selectedItem = mi;
					currentIndex = idx;
				}
				idx++;
			}
			item = item.prevSibling;
		}
		// Simple mode uses the callback that commits directly; every other mode uses the one that
		// goes through the confirm button.
		if("simple".equals(mode)){
			GraphicsHelper.showOptionDialog(hintText, options, currentIndex, createSimpleListView(), mode, optionFontSize);
		}else{
			GraphicsHelper.showOptionDialog(hintText, options, currentIndex, createListView(), mode, optionFontSize);
		}
	}

	/**
	 * Creates an OptionItem one small-font line high and makes this box its listener, so tapping
	 * it reaches componentClick as a MenuItem2.
	 */
	public void addItem(String text) {
		MenuItem2 mi = new OptionItem();
		mi.setLabel(text);
		mi.setMode(1);
		mi.setHeight(Dimens.getSmallFont().getHeight());
		dropdownContainer.addItem(mi, false);
		mi.setListener(this);
	}

	/**
	 * Hides an open dropdown before adding the item. The first non-default item added while
	 * nothing is selected becomes selected. A default item takes over selection, text and
	 * currentValue and unmarks the previous item. An item that is alone in the list sets text and
	 * value without changing the selection. Adding a non-default A to an empty list selects A and
	 * shows it; adding a default B afterwards moves the selection and text to B.
	 */
	public void setCurrentItem(MenuItem2 newItem) {
		if (dropdownContainer == null) {
			return;
		}
		if (newItem == null) {
			return;
		}
		if(dropdownContainer.shown){
			PopupManager.hidePopup(dropdownContainer);
			TouchGuard.repaint();
		}
		dropdownContainer.addItem(newItem, false);
		if (selectedItem == null){// 当前无选择项并且新增项不是默认项
			if(!newItem.isDefault()){
				newItem.setSelected(true);
				selectedItem = newItem;
			}
		}
		//新增项是选中项所以要修改按钮上的文字
		if (newItem.isDefault() && selectedItem != newItem) {
			setDisplayText(newItem.getItemValue());
			setValueObject(newItem.getDisplayText());
			if(selectedItem != null){
				selectedItem.setSelected(false);
			}
			selectedItem = newItem;
		} else if (dropdownContainer.content.firstChild != null && dropdownContainer.content.firstChild
				== dropdownContainer.content.lastChild) {
			setDisplayText(newItem.getItemValue());
			setValueObject(newItem.getDisplayText());
		}

		newItem.setListener(this);
	}

	/**
	 * Returns -1 without a dropdown container and 0 otherwise. It moves mi and every item after it
	 * up by OptionItem.screenWidth, passes mi to the list's removeChildInternal, and shrinks the
	 * list height by the same step. Unless noCopy is set, a default mi hands the selection to the
	 * first item, or clears text, value and selection when the list has no first item.
	 */
	public byte attachItem(MenuItem2 mi, boolean noCopy) {
		if (dropdownContainer == null) {
			return -1;
		}
		if (dropdownContainer.content != null) {
			if(dropdownContainer.shown){
				PopupManager.hidePopup(dropdownContainer);
				TouchGuard.repaint();
			}
			for(Component seek = mi; seek != null; seek = seek.prevSibling) {
				if (seek != null && seek instanceof MenuItem2) {
					seek.setPositionY(seek.getPositionY() - OptionItem.screenWidth);
				}
			}
			DateWheelList lv = (DateWheelList) dropdownContainer.content;
			lv.removeChildInternal(mi, false, false);
			if (!noCopy) {
				MenuItem2 firstItem = (MenuItem2) dropdownContainer.content.firstChild;
				if (mi.isDefault()) {
					if (firstItem != null) {
						//reselect first item
						setDisplayText(firstItem.getItemValue());
						setValueObject(firstItem.getDisplayText());
						firstItem.setSelected(true);
						selectedItem = firstItem;
					} else {
						setDisplayText("");
						setValueObject("");
						mi.setSelected(false);
						selectedItem = null;
					}
				}
			}
			lv.setHeight(lv.getHeight() - OptionItem.screenWidth);
		}
		return 0;
	}

	public void addItemWithListener(MenuItem2 mi, ClickListener listener) {
		dropdownContainer.addItem(mi, false);
		mi.setListener(listener);
	}

	public void setCustomInputEnabled(boolean enabled) {
		customInputEnabled = enabled;
	}
	
	public void setDisplayText(String text) {
		setValueText(text);
	}
	
	/**
	 * Returns the shown text, not the submitted currentValue.
	 */
	public String getValueCopy() {
		return getValue();
	}

	/**
	 * Keeps valueLayout in step with value. The wrap width excludes the arrow area and both inner
	 * paddings; with width 200, scrollWidth 30 and innerPadding 5 it is 160. It uses the shared
	 * static font, so the wrap follows whichever size the last paint set.
	 */
	public void setValueText(String text) {
		value = text;
		valueLayout = LineWrapper.create().wrap(value,
				(getWidth() - SelectBox.scrollWidth
						- (Dimens.innerPadding * 2)),
				SelectBox.font, false, cache);
	}
	
	@Override
	public void setWidth(int sw) {
		super.setWidth(sw);
		if (dropdownContainer != null && dropdownContainer.content.width<width) {
		}
		// Re-wraps the text because the available width changed.
		setValueText(value);
	}

	public String getValue() {
		return value;
	}

	/**
	 * With custom input on, text that differs from the selected item's text is first passed
	 * through selectByValue, so currentValue becomes either the matching option's itemText or the
	 * typed text itself.
	 */
	@Override
	public Object getDisplayValue() {
		if(customInputEnabled && this.value!=null
				&& (selectedItem == null || !this.value.equals(selectedItem.getItemValue()))){
			// custom input
			this.selectByValue(this.value);
		}
		return currentValue;
	}
	
	/**
	 * State 0 draws the normal, 1 the pressed, 2 the focused and 3 the disabled nine-patch; a
	 * missing or empty nine-patch, or any other state, draws nothing.
	 */
	public static void drawBackground(Object g, int x, int y, int width,
			int height, int state, 
			Object image, Object cache) {
		if (state == 0) {
			if (Dimens.getBackgroundNormal() != null
					&& Dimens.getBackgroundNormal().length != 0) {
				CanvasDrawer.drawNinePatch(g, Dimens.getBackgroundNormal(), x, y, width, height);

			}
		} else if (state == 1) {
			if (Dimens.getBackgroundPressed() != null
					&& Dimens.getBackgroundPressed().length != 0) {
				CanvasDrawer.drawNinePatch(g, Dimens.getBackgroundPressed(), x, y, width,
						height);
			}

		} else if (state == 2) {
			if (Dimens.getBackgroundFocused() != null
					&& Dimens.getBackgroundFocused().length != 0) {
				CanvasDrawer.drawNinePatch(g, Dimens.getBackgroundFocused(), x, y, width,
						height);
			}
		} else if (state == 3) {
			if (Dimens.getBackgroundDisabled() != null
					&& Dimens.getBackgroundDisabled().length != 0) {
				CanvasDrawer.drawNinePatch(g, Dimens.getBackgroundDisabled(), x, y, width,
						height);
			}
		}

	}

	/**
	 * Skips drawing when the box is invisible or has no width. It clips to its bounds, records the
	 * clip for the input dialog, picks the font, positions the text, draws background and arrow
	 * through drawItems, and then draws the wrapped text.
	 */
	@Override
	public void onPrepaint(Object gr) {
		
		if(!isVisible()) {
			return;
		}
		
		drawX = getAbsoluteX();
		drawY = getAbsoluteY();
		drawWidth = getWidth();
		drawHeight = getHeight();

		if (drawWidth <= 0) {
			return;
		}
		GraphicsHelper.clipRect(gr, drawX, drawY, drawWidth, drawHeight);
		
		clipRect = ((Canvas) gr).getClipBounds(); 

		// 获取内容宽度
		valueWidth = drawWidth - scrollWidth - (Dimens.innerPadding<<1);
		//Set font
		if(fontSizeIndex == 40){
			font = GraphicsHelper.setFontSize(GraphicsHelper.getDefaultFont(), 40);
		}else if(fontSizeIndex == 32){
			font = GraphicsHelper.setFontSize(GraphicsHelper.getDefaultFont(), 32);
		}else if(fontSizeIndex == 16){
			font = GraphicsHelper.setFontSize(GraphicsHelper.getDefaultFont(), 16);
		}else if(fontSizeIndex == 0){
			font = GraphicsHelper.setFontSize(GraphicsHelper.getDefaultFont(), 0);
		}else if(fontSizeIndex == 8){
			font = GraphicsHelper.setFontSize(GraphicsHelper.getDefaultFont(), 8);
		}else if(fontSizeIndex == 20){
			font = GraphicsHelper.setFontSize(GraphicsHelper.getDefaultFont(), 20);
		}else if(fontSizeIndex == 4){
			font = GraphicsHelper.setFontSize(GraphicsHelper.getDefaultFont(), 4);
		}
		if (!TextUtils.isEmpty(align)){
			if(align.equals("right")){
				// With a content width of 160 and text 60 wide, right alignment gives 100 and
				// center alignment gives 50; an empty align centers as well.
				valueX = (valueWidth -GraphicsHelper.stringWidth(font, valueLayout, cache));
			}else if(align.equals("center")){
				valueX = ((valueWidth -GraphicsHelper.stringWidth(font, valueLayout, cache)) >> 1);
			}
		}else{
			valueX = ((valueWidth -GraphicsHelper.stringWidth(font, valueLayout, cache)) >> 1);
		}
		//Draw background and dropdown arrow
		drawItems(gr);
		// font is static and shared by every box, so it is set from this box's own index again
		// right before the text is drawn; it keeps that value for later setValueText calls on any
		// box.
		font = GraphicsHelper.setFontSize(GraphicsHelper.getDefaultFont(), fontSizeIndex);
		GraphicsHelper.setFont(gr, font, cache);
		//Draw the value text vertically centered
		if(enabled3){
			GraphicsHelper.drawString(gr, valueLayout,
					 drawX + Dimens.innerPadding + valueX, drawY + textBaselineY, 
					51, cache);
		}
		
		// Pairs with the clip set above; the early returns come before that clip, so they need no
		// restore.
		GraphicsHelper.restoreClip(gr);
		
	}

	@Override
	public void onDrag(int dragX, int dragY, int dragState) {
	}

	/**
	 * After this, methods that test dropdownContainer for null, such as attachItem and getItem,
	 * return without doing anything.
	 */
	@Override
	public void dispose() {
		if(dropdownContainer!=null){
			dropdownContainer.dispose();
			dropdownContainer = null;
		}
		optionsListener = null;
		listener = null;
	}

	@Override
	public void setWidthOnly(int newWidth) {
		// Lets setOuterWidth derive the width, passes the result to the superclass and re-wraps
		// the text for it.
		setOuterWidth(newWidth);
		super.setWidthOnly(getWidth());
		setValueText(value);
	}

	/**
	 * focusIndex starts at 0 when there is no container or the container is focusable, and at 1
	 * otherwise. The onFocus action and the repaint run only when a container exists.
	 */
	@Override
	public void onFocusChanged(boolean gotFocus) {
		if(container == null) {
			focusIndex = 0;
		} else {
			if(container.focusable) {
				focusIndex = 0;
			} else {
				focusIndex = 1;
			}
			if (onFocus != null) {
				performAction(null, onFocus);
			}
			TouchGuard.repaint();
		}
	}

	/**
	 * Runs the onBlur action when one is set and always repaints.
	 */
	@Override
	public void onSelectedChanged(boolean selected) {
		if (onBlur != null) {
			performAction(null, onBlur);
		}
		TouchGuard.repaint();
	}

	/**
	 * Without custom input every action goes to the container. With it, -5 opens the input dialog
	 * when focusIndex is 0 and the options otherwise, while -4 and -3 move focusIndex between 0
	 * and 1 and hand the action to the container once it would leave that range. For example,
	 * focusIndex 1 with -4 becomes 2, is clamped back to 1, and the container handles the action.
	 */
	@Override
	public void onHeightChanged(int action) {
		if(customInputEnabled){
			switch(action) {
			case -5:
				if(focusIndex == 0) {
					if(clipRect!=null && clipRect.top!=0 && clipRect.bottom!=0){
						lastClipRect = clipRect;
					}
					if(value==null){
						GraphicsHelper.showInputDialog(
								lastClipRect, this,
								null, 0, value,
								getAbsoluteX(), getAbsoluteY(),
								width, height, this,
								false, isReadOnly(), 0, false,0.0f);
					}else{
						GraphicsHelper.showInputDialog(
								lastClipRect, this,
								null, 0, value,
								getAbsoluteX(), getAbsoluteY(),
								width, height, this,
								false, isReadOnly(), value.length(), false,0.0f);
					}
				} else {
					showOptions(false);
				}
				break;
			case -4:
				focusIndex++;
				if(focusIndex > 1) {
					focusIndex = 1;
					container.onHeightChanged(action);
				}
				break;
			case -3:
				focusIndex--;
				if(focusIndex < 0) {
					focusIndex = 0;
					container.onHeightChanged(action);
				}
				break;
			default:
				container.onHeightChanged(action);
				break;
			}
		}else{
			container.onHeightChanged(action);
		}
	}

	@Override
	public void setValueObject(Object value) {
		// Casts to String, so any other object type throws ClassCastException.
		currentValue = (String) value;
	}

	/**
	 * Looks for an option whose itemText equals text and, on a match, sets currentValue from
	 * itemText and shows the option's itemValue. Returns -1 when nothing matches and custom input
	 * is off. With custom input on, an unmatched text is shown and used as currentValue, and 1 is
	 * returned.
	 */
	public int selectByText(String text) {
		boolean success = false;
		if (dropdownContainer != null && dropdownContainer.content != null) {
			MenuItem2 mi = (MenuItem2) ((DateWheelList) dropdownContainer.content).firstChild;
			while (mi != null) {
				if (mi != null && text.equals(mi.itemText)) {
					if (selectedItem != null && !selectedItem.equals(mi)) {
						selectedItem.setSelected(false);
						selectedItem = mi;
						mi.setSelected(true);
					}
					setValueObject(mi.itemText);
					setDisplayText(mi.itemValue);
					success = true;
					break;
				}
				mi = (MenuItem2) mi.prevSibling;
			}
		}
		if (!success) {
			if (!customInputEnabled) {
				return -1;
			} else {
				setDisplayText(text);
				currentValue = text;
			}
		}
		return 1;
	}

	@Override
	public String getTypeName() {
		return "txt";
	}

	/**
	 * For cause 3 the data replaces the shown text, and the change handlers fire only when the old
	 * text was non-null and differed; currentValue is left for getDisplayValue to sync. For cause
	 * 2 the data goes through selectByValue.
	 */
	@Override
	public void onInputChanged(String data, int cause, int flags) {
		String oldValue = this.value;
		if (cause == 3) {
			setValueText(data);
			if (oldValue!=null && !oldValue.equals(data) && (onChange != null || changeAction != null)) {
				fireChange(onChange, changeAction);
			}
		} else if (cause == 2) {
			selectByValue(data);
		}
	}

	/**
	 * The first option whose itemText equals value becomes both selected and pending, with
	 * currentValue from itemText and the text from getItemValue. With no match, the selection is
	 * cleared and value serves as both shown text and currentValue; a null value never matches, so
	 * both become null.
	 */
	public void selectByValue(String value) {
		boolean success = false;
		Component item = dropdownContainer.content.firstChild;
		while (item != null) {
			MenuItem2 mi = (MenuItem2) item;
			if (value != null && value.equals(mi.itemText)) {
				selectItem(mi);
				setValueObject(mi.itemText);
				setDisplayText(mi.getItemValue());
				selectedItem = mi;
				pendingItem = mi;
				success = true;
				break;
			}
			item = item.prevSibling;
		}
		if (!success) {// not an option value, treat as custom input
			if (selectedItem != null) {
				selectedItem.setSelected(false);
				selectedItem = null;
			}
			setValueText(value);
			setValueObject(value);
		}
	}

	/**
	 * Order matters: the saved value and text are applied first, then selectByValue replaces the
	 * text with the matching option's text or keeps the saved value as custom input.
	 */
	@Override
	public void restoreText() {
		setValueObject(savedValue);
		setValueText(savedText);
		selectByValue(savedValue);
	}

	/**
	 * Expects a String array with the shown text at index 0 and the value at index 1.
	 */
	@Override
	public void setData(Object texts) {
		savedText = ((String[])texts)[0];
		savedValue = ((String[])texts)[1];
	}
	
	/**
	 * Replaces the list item at position index with newItem by splicing its links, walking from
	 * firstChild through prevSibling; an index at or past the end appends it after lastChild
	 * instead.
	 */
	@Override
	public void insertItemAt(int index, Object newItem){
		if(newItem instanceof MenuItem2) {
			MenuItem2 base = (MenuItem2) newItem;
			if (dropdownContainer != null && dropdownContainer.content != null) {
				DateWheelList lv = (DateWheelList) dropdownContainer.content;
				Component item = lv.firstChild;
				int count = 0;
				while (item != null) {
					// Steps forward until count reaches index.
					if (index != count) {
						item = item.prevSibling;
						count++;
						continue;
					}
					// replace the item found at the given position
					if (!item.equals(base)) {
						// A sole item is replaced by resetting both ends; its sibling links are
						// null, so the two blocks below do nothing.
						if (lv.firstChild == item && lv.lastChild == item) {
							lv.firstChild = lv.lastChild = base;
						}
						// In walk order, nextSibling points to the item before this one, so base
						// takes over that link, and base becomes lastChild when the replaced item
						// was last.
						if (item.nextSibling != null) {
							if (lv.lastChild == item) {
								lv.lastChild = base;
							}
							base.nextSibling = item.nextSibling;
							item.nextSibling.prevSibling = base;
							item.nextSibling = null;
						}
						if (item.prevSibling != null) {
							if (lv.firstChild == item) {
								lv.firstChild = base;
							}
							base.prevSibling = item.prevSibling;
							item.prevSibling.nextSibling = base;
							item.prevSibling = null;
						}
					}
					// Counting the replaced slot makes index >= count false, so nothing is
					// appended. In a list A, B, C, index 1 replaces B and count ends at 2; index 5
					// ends the walk with count 3 and appends.
					count++;
					break;
				}
				//position past the end: append
				if(index >= count){
					if (lv.lastChild == null) {
						lv.firstChild = base;
					} else {
						lv.lastChild.prevSibling = base;
						base.nextSibling = lv.lastChild;
					}
					lv.lastChild = base;
				}
				base.setContainer(lv);
			}
			
			// A default item becomes selected and shown; an item that is alone in the list is
			// shown without being selected.
			if (base.isDefault()) {// 当前新增的值为默认值时
				setDisplayText(base.getItemValue());
				setValueObject(base.getDisplayText());
				selectedItem = base;// 选中新添加的项
			}else if(dropdownContainer.content.firstChild!=null && 
					dropdownContainer.content.firstChild==dropdownContainer.content.lastChild) {
				setDisplayText(base.getItemValue());
				setValueObject(base.getDisplayText());
			}
			base.setListener(this);
			TouchGuard.repaint();
		}
	}
	
	/**
	 * Index 0 empties the list and clears text and value. For 0 < index < childCount the item at
	 * 1-based position index becomes lastChild and its prevSibling is cut, keeping the first index
	 * items. With five items and index 2, the second item becomes lastChild and childCount becomes
	 * 2. An index at or past childCount changes nothing.
	 */
	@Override
	public void truncateItems(int index) {
		if (dropdownContainer != null && dropdownContainer.content != null) {
			DateWheelList lv = (DateWheelList) dropdownContainer.content;
			if(index==0){
				lv.reset();
				setDisplayText("");
				setValueObject("");
				TouchGuard.repaint();
			}else if(index<lv.childCount){
				int currentIndex = 0;
				Component item = lv.firstChild;
				while(item != lv.lastChild) {
					currentIndex++; 
					if(currentIndex==index){
						lv.lastChild = item;
						lv.lastChild.prevSibling = null;
						break;//Subsequent items are discarded
					}
					item = item.prevSibling;
				}
				lv.childCount = index;
				return;
			}
		}
	}

	/**
	 * Compares against itemValue, the shown text, rather than itemText. Every match is marked and
	 * the last one becomes selectedItem; all other items are unmarked. keyName is shown even
	 * without a match, and currentValue is left unchanged.
	 */
	public void selectByKey(String keyName) {
		if (dropdownContainer != null && dropdownContainer.content != null) {
			MenuItem2 mi = (MenuItem2) ((DateWheelList) dropdownContainer.content).firstChild;
			while (mi != null) {
				if (mi != null) {
					if (keyName.equals(mi.itemValue)) {
						mi.setSelected(true);
						selectedItem = mi;
					} else {
						mi.setSelected(false);
					}
				}
				mi = (MenuItem2) mi.prevSibling;
			}
		}
		setDisplayText(keyName);
	}
	
	/**
	 * The background is drawn pressed when the box is active, focused when its container has
	 * focus, and normal otherwise; it is drawn disabled when isEnabled() is false. The arrow
	 * is drawn last so it sits above the fill.
	 */
	public void drawItems(Object g) {
		
		// Left edge of the arrow area; with drawX 10, width 200 and scrollWidth 30 it is 180.
		textX = drawX+drawWidth-scrollWidth;
		Object imgField = Dimens.getDefaultFont().getSurface();
		if(showLabel){
			if (isEnabled()) {
				if (isActive()){
					drawBackground(g, drawX, drawY, drawWidth, drawHeight,
							1, imgField,cache);
				} else if (isContainerFocused()) {
					// isActive() is already false in this branch, so UiManager.sdkReady alone
					// decides between the focused and the normal background.
					if(UiManager.sdkReady || isActive()) {
						drawBackground(g, drawX, drawY, drawWidth, drawHeight,
								2, imgField,cache);
					} else {
						drawBackground(g, drawX, drawY, drawWidth, drawHeight,
								0, imgField,cache);
					}
				} else {
					drawBackground(g, drawX, drawY, drawWidth, drawHeight,
							0, imgField, cache);
				}
				//arrow area background
				CanvasDrawer.drawImage(g, Dimens.getLabelFont().getSurface(), textX, drawY+1,
						scrollWidth, drawHeight-2);
			} else {
				drawBackground(g, drawX, drawY, drawWidth, drawHeight,
						3, imgField, cache);
			}
		}
		// The frame color is set before the arrow is drawn.
		GraphicsHelper.setColor(g, ColorPalette.frameColor, cache);
		// 最后画右边的下拉指示
		if (isEnabled()) {
			if (isContainerFocused()){
				if (focusIndex==0){
					GraphicsHelper.drawImage(g, imgField, textX+textOffsetX,drawY+textOffsetY,
							51);
				}else{
					if(UiManager.sdkReady || isActive()) {
						GraphicsHelper.drawImage(g, imgField, textX+textOffsetX,drawY+textOffsetY,
								51);
					} else {
						GraphicsHelper.drawImage(g, imgField, textX+textOffsetX,drawY+textOffsetY,
								51);
					}
				}
			} else {
				GraphicsHelper.drawImage(g, imgField, textX+textOffsetX,drawY+textOffsetY,
						51);
			}
		} else{
			// A disabled box draws its arrow from the alternate font's surface instead of the
			// default one.
			GraphicsHelper.drawImage(g, Dimens.getAltFont().getSurface(), textX+textOffsetX,drawY+textOffsetY,
					51);
		}
	}
	
	/**
	 * Each item receives the running flag, and its result replaces that flag, so the last item's
	 * result is returned; an empty list returns modified unchanged. Items get a null cache, not
	 * the cache passed in.
	 */
	@Override
	public boolean processItems(boolean modified, CachedPage cache) {
		Component item = dropdownContainer.content.firstChild;
		while (item != null) {
			boolean childModified = ((MenuItem2) item).processItems(modified, null);
			modified = childModified;
			item = item.prevSibling;
		}
		return modified;
	}
	
	@Override
	protected void parseAttributes(Object parentNode, Screen defs) {
		super.parseAttributes(parentNode, defs);
		// onPrepaint recognises "right" and "center"; an empty value centers the text as well.
		align = DomUtils.getAttribute(parentNode, "align");
	}
	
	@Override
	public void applyAttributes(Screen defs){
		super.applyAttributes(defs);
		if (attributes == null) {
			return;
		}
		
		theme = attributes.getValueOrDefault("theme", theme);
		setSizeCode(sizeCode);
		String v;
		// An image path is loaded only to read its height and is freed at once; a height of 0
		// keeps the current one. Any other value goes through ComponentBuilder.parseLength.
		if ((v = attributes.getValue("height")) != null) {
			if (StringUtils.isImagePath(v)) {
				CachedImage tmp = CachedImages.createAuto(v);
				if (tmp != null) {
					int imgHeight = tmp.getHeight();
					CachedImages.free(tmp);
					this.setHeight((imgHeight==0?height:imgHeight));
					heightIsPercent = true;
					heightValue = getHeight();
				}
			} else {
				ComponentBuilder.parseLength(v,this);
			}
		}
		// The width is handled the same way: an image's width is used when non-zero, and any other
		// value goes through ComponentBuilder.parseWidth.
		if ((v = attributes.getValue("width")) != null) {
			if (StringUtils.isImagePath(v)) {
				CachedImage tmp = CachedImages.createAuto(v);
				if (tmp != null) {
					int imgWidth = tmp.getWidth();
					CachedImages.free(tmp);
					setWidth((imgWidth==0?width:imgWidth));
					widthIsPercent = true;
					widthValue = getWidth();
				}
			} else {
				ComponentBuilder.parseWidth(v,this);
			}
		}
		if((v = attributes.getValue("option-font-size"))!=null) {
			ComponentBuilder.setFontSize(optionFontSize, v);
		}

		// Codes match only in lowercase; for example "xl" gives 20. A missing or unknown code
		// keeps the previous fontSizeIndex, which onPrepaint uses to pick the font.
		sizeCode = attributes.getValue("font-size");
		if (!StringUtils.isEmpty((Object) sizeCode)) {
			if(sizeCode.equals("xxxl")){
				fontSizeIndex = 40;
			}else if(sizeCode.equals("xxl")){
				fontSizeIndex = 32;
			}else if(sizeCode.equals("l")){
				fontSizeIndex = 16;
			}else if(sizeCode.equals("m")){
				fontSizeIndex = 0;
			}else if(sizeCode.equals("s")){
				fontSizeIndex = 8;
			}else if(sizeCode.equals("xl")){
				fontSizeIndex = 20;
			}else if(sizeCode.equals("xs")){
				fontSizeIndex = 4;
			}
		}
	}
	
	/**
	 * Passes itemGap both as the list's width and to SoftKeyItem.fitItems, and does nothing unless
	 * the content is a DateWheelList.
	 */
	public void setItemGap(int itemGap) {
		if (dropdownContainer!=null && dropdownContainer.content!=null 
				&& dropdownContainer.content instanceof DateWheelList) {
			DateWheelList dateWheelList = (DateWheelList)dropdownContainer.content;
			dateWheelList.setWidth(itemGap);
			SoftKeyItem.fitItems(dateWheelList, itemGap);
		}
		
	}

	@Override
	public void release() {
	}
}
