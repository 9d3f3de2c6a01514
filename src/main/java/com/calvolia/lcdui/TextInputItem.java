/*
 * Draws and drives an input field that either takes typed text or, in mode 6, picks values from a
 * tree built by attachPage. Taps reach componentClick. In mode 6, a multi-select field pushes a
 * CommTreeScreen. A single-select field opens the input dialog on its text part, or a DialogPanel
 * popup holding the tree. Results come back through call, onInputChanged and the soft-key branches
 * of componentClick. rawText holds the unwrapped text, refreshText derives displayText from it,
 * and value is what getValue returns. attachPage must run before openEditor, restoreText or
 * resetValue, and before a mode 6 openPopup, because these use pageModel or pageLayout without a
 * null check.
 */
package com.calvolia.lcdui;

import android.graphics.Canvas;
import android.graphics.Rect;

import com.calvolia.adapter.LineWrapper;
import com.calvolia.adapter.MscLogger;
import com.calvolia.adapter.ui.GraphicsHelper;
import com.calvolia.adapter.ui.InputItem;
import com.calvolia.adapter.ui.androidLayout.DHLayoutManager;
import com.calvolia.adapter.ui.androidLayout.PageSwitcher;
import com.calvolia.config2.DisplayConfig;
import com.calvolia.config2.Strings;
import com.calvolia.net2.Callback;
import com.calvolia.util.StringUtils;

import java.util.ArrayList;

public class TextInputItem extends Component implements Callback, InputItem,
		ClickListener, ContentProvider, Editable {

	/**
	 * Static, so all instances share one popup. Disposing any instance or receiving any call
	 * clears it.
	 */
	public static DialogPanel popup = null;

	/**
	 * Set once when the class loads; paint, refreshText and call all measure with it, so the wrap
	 * width and the drawn text agree.
	 */
	public static Object popupFont = GraphicsHelper.setFontSize(
			GraphicsHelper.getDefaultFont(), 0);

	public Tree pageLayout = null;

	public boolean showBorder = true;

	/**
	 * This is the wrapped text that paint draws; while it is null, no text is drawn.
	 */
	private String displayText = null;

	/**
	 * The unwrapped text that refreshText wraps into displayText; the keypad input dialog starts
	 * from it.
	 */
	private String rawText = "";

	/**
	 * Shown when rawText is empty, and used as the title when a multi-select returns no items.
	 */
	private String defaultText = "";

	/**
	 * Set by setData. restoreText shows it when the model has no display text, and otherwise
	 * overwrites it with the model's text.
	 */
	private String pendingText = "";

	String hintText = "";

	public boolean editable = false;

	/**
	 * 0 stands for the text part and 1 for the arrow part. onKey keeps it within 0..1.
	 */
	private int selectedIndex = 0;

	public byte mode = 6; 

	private int lastIndex = 0;

	private boolean multiSelect = false;

	ListDisplay pageModel;

	/**
	 * Holds the current frame's tag, captured in openEditor and passed to fireTargetEvent for
	 * multi-select focus events.
	 */
	Object pageTarget;
	/** Links (url) and scripts (target) run on focus, selection and blur. */
	String onFocusUrl, onFocusTarget, selectUrl, selectTarget, blurUrl, blurTarget;
	
	private String value;
	
	/**
	 * These are static and replaced by every constructor call, so the identity checks in
	 * componentClick match only the items of the most recently built instance.
	 */
	private static TextElement okItem = null;			
	private static TextElement cancelItem = null;
	/**
	 * Every paint records the clip bounds. A tap or key copies them to menuBounds only when both
	 * top and bottom are non-zero.
	 */
	private Rect clipBounds = null;
	private Rect menuBounds = null;

	private int textWidth = 0;
	private int splitX = 0;

	/**
	 * rawText starts as defaultText but displayText stays null, so nothing is painted until
	 * refreshText or a callback sets it.
	 */
	public TextInputItem(String defaultText, byte mode, int width) {
		this.dirty = true;
		
		this.setFocusable(true);
		this.setSelectable(true);
		this.mode = mode;

		//初始化选项
		okItem = new TextElement(Strings.okLabel);
		cancelItem = new TextElement(Strings.cancelLabel);
		
		okItem.bindHandler((ClickListener)this);
		cancelItem.bindHandler((ClickListener)this);

		this.defaultText = defaultText;
		this.rawText = defaultText;
		
		this.font = GraphicsHelper.setFontSize(this.font, 0);
		
		if (this.displayText != null &&!this.displayText.equals("")) {
			new TextLabel(displayText, this.lastIndex, 1);
		}
		this.initLayout();

		// Registering itself as listener routes taps to componentClick.
		this.setHeight(SelectBox.itemHeight);
		this.setListener((ClickListener)this);
		
		this.setSelectable(true);
	}
	/**
	 * Sets one scale unit of margin on each side: at scale 2 each margin is 2.
	 */
	public void initLayout() {
		this.marginLeft = DisplayConfig.scale * 1;
		this.marginTop = DisplayConfig.scale * 1;
		this.marginRight = DisplayConfig.scale * 1;
		this.marginBottom = DisplayConfig.scale * 1;
	}

	/**
	 * Builds the tree only for a non-null page in mode 6. It passes a twentieth of the screen
	 * width and a fortieth of the canvas height, which is 24 and 20 on a 480×800 canvas.
	 */
	public void attachPage(Object page, boolean multiSelect, Screen container) {
		if (page != null && this.mode == 6) {
			this.multiSelect = multiSelect;
			this.pageLayout = ComponentBuilder.buildExpandableTree(page,
					DisplayConfig.screenWidth  / 20,
					DisplayConfig.canvasHeight / 40,
					this.cache, container, this);
			this.pageModel = this.pageLayout.getModel();

			this.pageModel.setLocked(false);
			this.pageModel.setShowBorder(showBorder);
			// Any exception while finding or applying the first selected item is swallowed, so the
			// attach still sets multiSelect and loads the selection.
			try{
				//设置默认的选项
				TreeItem firstSelected = TreeItem.findFirstSelected(this.pageModel
						.getRoot());
				if(firstSelected!=null){
					firstSelected.applySelection(true, true, true);
				}
			}catch(Exception e){
			}
			
			this.pageModel.multiSelect = multiSelect;
			
			this.loadSelection();
		}
	}

	/**
	 * Does nothing until the model has a rootPanel. setData runs last so that pendingText holds
	 * the same value as value.
	 */
	private void loadSelection() {
		if (this.pageLayout.getModel().rootPanel != null) {
			this.pageLayout.getModel().rootPanel.setLocked(true);
			
			this.rawText = this.pageModel.getRawValue();
			this.value = (String)this.pageModel.getDisplayText();
			this.refreshText();
			this.setData(this.value);
		}
	}

	/**
	 * layoutBounds yields {width, height}. A width of 0 leaves the popup empty. Width is raised to
	 * at least half the screen and at least width: with a 480 screen, a measured 150 and a
	 * width of 200, it becomes 240. Height is raised to at least half of contentHeight.
	 */
	private void openPopup() {
		// Only mode 6 builds a popup. In any other mode this method leaves the static popup
		// untouched.
		if (this.mode == 6) {
			popup = new DialogPanel("", 0, 0, DisplayConfig.screenWidth
					, DisplayConfig.canvasHeight- DisplayConfig.textPadding, false, "msc");
			popup.layoutType = 1;
			popup.cancelable = false;
			popup.owner = this;
			int[] result = this.pageModel.layoutBounds(this.pageModel.getRoot(), new int[] {
					0, 0 }, 2, 0);
			if (result[0] != 0) {
				if (result[0] < DisplayConfig.screenWidth / 2) {
					result[0] = DisplayConfig.screenWidth / 2;
				}
				if (result[0] < width) {
					result[0] = width;
				}
				if (result[1] < DisplayConfig.contentHeight / 2) {
					result[1] = DisplayConfig.contentHeight / 2;
				}
				// The model's width is capped at two pixels less than the screen width.
				if(result[0] < DisplayConfig.screenWidth - 2){
					this.pageModel.setWidth(result[0]);
				}else{
					this.pageModel.setWidth(DisplayConfig.screenWidth - 2);
				}
				this.pageModel.setHeight(result[1]);
				IconLabel iconlabel = popup.getContentPanel();
				iconlabel.addChild(this.pageLayout);
				iconlabel.setItem((Element) this.pageLayout);
				iconlabel.setCentered(false);
				popup.setListener((Callback) this);
				iconlabel.setHeight(result[1]);
				iconlabel.setWidth(result[0] + 2);
				this.pageLayout.setColumns(2);
				this.pageLayout.setRows(1);

				// With canvasHeight 800, textPadding 0, contentY 500, height 40, statusBarHeight
				// 30 and a popup height of 300, the first test fails (840 is not under 800). Then
				// 500 - 300 = 200 is above 32, so the popup opens above at 200.
				if (result[1] + this.getContentY() + this.getHeight() < DisplayConfig.canvasHeight
						- DisplayConfig.textPadding) {
					// 弹出菜单的区域够大,展开在下面
					iconlabel.setOffsetY(this.getContentY()
							+ SelectBox.listHeight + 2);
				} else if (this.getContentY() - result[1] > 2+DisplayConfig.statusBarHeight) {
					// 展开在上面
					iconlabel.setOffsetY(this.getContentY() - result[1]);
				} else if ((DisplayConfig.canvasHeight-2-DisplayConfig.textPadding) - result[1] > 2+DisplayConfig.statusBarHeight) {
					// 紧贴底部展开
					iconlabel
							.setOffsetY(DisplayConfig.canvasHeight - DisplayConfig.textPadding - result[1] - 2);
				}
				// 上下都放不下时占满整个高度
				else {
					iconlabel.setOffsetY(2+DisplayConfig.statusBarHeight);
					iconlabel.setHeight(DisplayConfig.contentHeight- 2);
					pageModel.setHeight(DisplayConfig.contentHeight -4);
				}
				// Placement order: starting at the field's x if the popup fits to its right,
				// otherwise ending at the field's x, otherwise flush right, otherwise full width.
				// With screen 480, x 300 and width 240, 240 < 178 fails and 240 < 300 holds,
				// giving offset 60.
				if (result[0] < DisplayConfig.screenWidth - 2
						- this.getAbsoluteX()) {
					iconlabel.setOffsetX(this.getAbsoluteX());
				} else if (result[0] < this.getAbsoluteX()) {
					iconlabel.setOffsetX(this.getAbsoluteX() - result[0]);
				} else if ((DisplayConfig.screenWidth-2) - (result[0]) > 2) {
					iconlabel.setOffsetX(DisplayConfig.screenWidth - result[0]);
				} else {
					iconlabel.setOffsetX(1);
					iconlabel.setWidth(DisplayConfig.screenWidth - 3);
					pageModel.setWidth(DisplayConfig.screenWidth - 3);
				}
				// The final width comes from the model's content width and overrides the earlier
				// setWidth calls on iconlabel.
				iconlabel.setWidth(this.pageModel.getContentWidth());
				
				this.pageLayout.setSize(this.pageModel.getContentWidth(), this.pageModel.getContentHeight());
			}
		}

	}

	@Override
	public void componentClick(Component component, int x, int y, int command) {
		// A read-only field ignores every tap and soft key.
		if (!this.isInputLocked()) {
			if (this.mode == 6) {
				// In mode 6 the left soft key commits the selected TreeItem's title and display
				// text, the right soft key only closes, and both return before the tap handling
				// below.
				if (command == SOFT_KEY_LEFT) {
					this.rawText = ((TreeItem) this.pageModel.selectedItem).getTitle();
					this.setDisplayText(((TreeItem) this.pageModel.selectedItem).getDisplayText());
					this.refreshText();
					DialogManager.closeDialog(popup);
					popup = null;
					return;
				}
				if (command == SOFT_KEY_RIGHT) {
					DialogManager.closeDialog(popup);
					popup = null;
					return;
				}
			}
			if (command == SOFT_KEY_LEFT) {
				DialogManager.closeDialog(popup);
			} else if (command == SOFT_KEY_RIGHT) {
				this.displayText = (String) this.getDisplayText();
				DialogManager.closeDialog(popup);
			}
			if (okItem == component) {
				DialogManager.closeDialog((DialogPanel) null);
			} else if (cancelItem == component) {
				DialogManager.closeDialog((DialogPanel) null);
			} else if (component == this) {
				if (this.mode == 6) {
					if (this.multiSelect) {
						this.openEditor();
					} else {
						// A tap right of splitX, where the arrow's scroll area starts, selects part
						// 1 (the arrow); anything else selects part 0 (the text).
						this.splitX = this.width - SelectBox.scrollWidth;
						if (x > this.splitX) {
							this.selectedIndex = 1;
						} else {
							this.selectedIndex = 0;
						}
						// The two dialog calls differ only in one int argument: 0 when displayText
						// is null, otherwise its length.
						if (this.editable && this.selectedIndex == 0) {
							if (this.clipBounds != null && clipBounds.top != 0 && clipBounds.bottom != 0) {
								menuBounds = clipBounds;
							}
							if (displayText == null) {
								GraphicsHelper.showInputDialog(null, this, null, 0, this.displayText,
										this.getAbsoluteX(), this.getAbsoluteY(), this.width, this.height, this,
										false, this.isInputLocked(), 0, false, 0.0f);
							} else {
								GraphicsHelper.showInputDialog(null, this, null, 0, this.displayText,
										this.getAbsoluteX(), this.getAbsoluteY(), this.width, this.height, this,
										false, this.isInputLocked(), displayText.length(), false, 0.0f);
							}
						} else if (this.pageModel != null && this.pageModel.getRoot().hasChildren()) {
							this.confirmSelection();
						}
					}
				} else {
					this.cancelSelection();
				}
			}
		}
	}

	/**
	 * If the model has no parent and the root has earlier siblings, adds the root and then each
	 * prevSibling walking backwards. An unparented layout is refilled with rootItem and then the
	 * model. The pushed screen reports back to call through its listener.
	 */
	private void openEditor() {
		if (this.pageModel.parent == null
				&& this.pageModel.getRoot().prevSibling != null) {
			Component c = this.pageModel.getRoot();
			while (c != null) {
				this.pageModel.addItem(c);
				c = c.prevSibling;
			}
		}
		this.pageTarget = FrameManager.getCurrentFrame().tag;

		if (this.pageLayout.parent == null) {
			this.pageLayout.clearItems();
			this.pageLayout.addItem(this.pageLayout.rootItem);
			this.pageLayout.addItem(this.pageLayout.getModel());
		}
		CommTreeScreen treeScreen = new CommTreeScreen(Strings.treeTitle, this.pageLayout);
		if(getRootLayer()!=null){
			treeScreen.frameId = getRootLayer().frameId;
		}
		treeScreen.tag = (String) this.pageTarget;
		DHLayoutManager.getInstance().layoutComponent(treeScreen);
		treeScreen.setListener((Callback) this);
		UiManager.pushFrame(treeScreen, "_blank");
	}

	/**
	 * Differs from confirmSelection only by calling onClosed, which is empty, between building and
	 * showing the popup.
	 */
	private void cancelSelection() {
		this.openPopup();
		this.onClosed();
		DialogManager.showDialog(popup);
	}

	private void confirmSelection() {
		this.openPopup();
		DialogManager.showDialog(popup);
	}

	/**
	 * arg[1] is the new value in mode 6. The focus event fires only when the value changes and a
	 * url or target is set; the value is stored and logged even when unchanged. Other modes copy
	 * arg[0] into displayText.
	 */
	public void applyValues(Object[] arg) {
		if (this.mode == 6) {
			// 触发新组件的onFocusUrl事件
			if (!StringUtils.isEqual(this.value, arg[1])) {
				if (this.onFocusUrl != null || this.onFocusTarget != null) {
					if (this.multiSelect) {
						this.fireTargetEvent(this.onFocusUrl, this.onFocusTarget, this,
								true, this.pageTarget);
					} else {
						this.performAction(this.onFocusUrl, this.onFocusTarget);
					}
				}
			}
			this.value = (String)arg[1];
			MscLogger.logAtLevel("comboxtree", this.value, "I");
		}else{
			if(arg!=null){
				this.displayText = (String)arg[0];
			}
		}
	}

	private void onClosed() {
	}

	/** The value a form submits (this class keeps its own value field). */
	@Override
	public Object getValue() {
		return this.value;
	}

	@Override
	public Object getDisplayText() {
		if (this.mode == 6) {
			if (this.value == null) {
				this.value = "";
			}
			return this.value;
		} else {
			return this.displayText;
		}
	}
	
	/**
	 * Picks the background state in order: pressed, then container-focused, then normal; a
	 * disabled field uses the disabled background. The image is drawn right-aligned and vertically
	 * centered, and the method always returns true.
	 */
	public boolean drawArrowButton(Object g, int x, int y, int w, int h){
		if (this.isEnabled()) {
			if (this.isPressed()) {
				SelectBox.drawBackground(g, x,y,w,h, 1,
						Dimens.getBackgroundNormal(),cache);
			} else if(this.isContainerFocused()) {
				SelectBox.drawBackground(g, x,y,w,h, 2,
						Dimens.getBackgroundNormal(),cache);
			}else{
				SelectBox.drawBackground(g, x,y,w,h, 0,
						Dimens.getBackgroundNormal(),cache);
			}
			GraphicsHelper.setColor(g, ColorPalette.textColor, cache);
		} else {
			SelectBox.drawBackground(g, x,y,w,h, 3,
					Dimens.getBackgroundDisabled(),cache);
			GraphicsHelper.setColor(g, ColorPalette.disabledTextColor, cache);
		}
		GraphicsHelper.drawImage(g, Dimens.getDefaultFont().getSurface(),
				x + w - Dimens.getDefaultFont().getWidth(),
				y + (h - Dimens.getDefaultFont().getHeight())/ 2,51);
		return true;
	}

	@Override
	public void paint(Object g) {
		int x = this.getAbsoluteX();
		int y = this.getAbsoluteY();
		int w = this.getWidth();
		int h = this.getHeight();
		

		GraphicsHelper.clipRect(g, x, y, w, h);
		// Casting to android.graphics.Canvas means paint needs a Canvas as its graphics object.
		clipBounds = ((Canvas) g).getClipBounds();
		if (this.editable && this.isContainerFocused()) {
			drawFrame(g, x,y + 2, w,h, this.selectedIndex,Dimens.getBackgroundNormal(),Dimens.getBackgroundFocused());
			if (this.selectedIndex == 0) {

				GraphicsHelper.setColor(g, ColorPalette.activeTextColor, cache);
				
			} else {

				GraphicsHelper.setColor(g, ColorPalette.inactiveTextColor, cache);
			}
		} else {
			drawArrowButton(g, x, y, w, h);
		}
		
		if (this.displayText != null) {
			GraphicsHelper.setFont(g, TextInputItem.popupFont, cache);
				
				// Text is centered in the space left of the arrow: with w 200, scrollWidth 40 and
				// padding 4, textWidth is 152, so a 100-wide string starts at x + 4 + 26.
				textWidth = w - SelectBox.scrollWidth-Dimens.padding*2;
				GraphicsHelper.drawString(g, displayText,x+ Dimens.padding+(textWidth-GraphicsHelper.stringWidth(TextInputItem.popupFont,displayText,cache))/2, y
						+ ((h - GraphicsHelper.getFontHeight(TextInputItem.popupFont)) / 2),51, cache);
		}
		// Undoes the clipRect set at the start of paint.
		GraphicsHelper.restoreClip(g);
	}
	/**
	 * With state 0 the scroll-area color fills the text area left of the arrow column; with any
	 * other state it fills the arrow column on the right. font1 or font2 is then drawn halfWidth
	 * from the right edge.
	 */
	public void drawFrame(Object g, int x, int y, int w, int h,int state, Object font1, Object font2){
		if (state==0) {
			
			GraphicsHelper.setColor(g, ColorPalette.frameFillColor, cache);
			GraphicsHelper.fillRect(g, x+2, y+1, w-3, h-3, cache);

			GraphicsHelper.setColor(g, ColorPalette.frameBorderColor, cache);
			GraphicsHelper.drawRect(g, x, y, w, h, cache);

			GraphicsHelper.setColor(g, ColorPalette.frameHighlightColor, cache);
			GraphicsHelper.fillRect(g, x+1, y+1, w-1, 2, cache);
			GraphicsHelper.fillRect(g, x+1, y+1, 2, h-1, cache);

			GraphicsHelper.setColor(g, ColorPalette.scrollAreaColor, cache);
			GraphicsHelper.fillRect(g, x+2, y+2,
					w - 4-SelectBox.scrollWidth, h - 3, cache);
			
			GraphicsHelper.drawImage(g, font1,
					x + w - SelectBox.halfWidth, y + 1 + h
							/ 2, 17);
		}else{
			GraphicsHelper.setColor(g, ColorPalette.frameFillColor, cache);
			GraphicsHelper.fillRect(g, x+1, y+1, w-3, h-3, cache);

			GraphicsHelper.setColor(g, ColorPalette.frameBorderColor, cache);
			GraphicsHelper.drawRect(g, x, y, w, h, cache);

			GraphicsHelper.setColor(g, ColorPalette.frameHighlightColor, cache);
			GraphicsHelper.fillRect(g, x+1, y+1, w-1, 2, cache);
			GraphicsHelper.fillRect(g, x+1, y+1, 2, h-1, cache);

			// 右侧的区域
			GraphicsHelper.setColor(g, ColorPalette.scrollAreaColor, cache);
			GraphicsHelper.fillRect(g, x + w - SelectBox.scrollWidth
					, y + 2, SelectBox.scrollWidth, h - 3, cache);
			
			GraphicsHelper.drawImage(g, font2,
					x + w - SelectBox.halfWidth, y + 1 + h
							/ 2, 17);
		}

		
	}

	@Override
	public void onShow() {
	}

	@Override
	public void onHide() {
		// Hiding hands the current page back to this field's root layer.
		PageSwitcher.getInstance().setCurrentPage(this.getRootLayer());
	}

	@Override
	public void dispose() {
		// The shared popup is disposed whatever instance opened it. The model is locked before its
		// own dispose.
		super.dispose();
		if (TextInputItem.popup != null) {
			TextInputItem.popup.dispose();
			TextInputItem.popup = null;
		}
		if (this.pageModel != null) {
			this.pageModel.setLocked(true);
			this.pageModel.dispose();
			this.pageModel = null;
		}
	}

	@Override
	public Object call(Object result) {
		if (this.multiSelect) {
			if (result instanceof ArrayList) {
				ArrayList list = (ArrayList) result;
				int size = list.size();
				StringBuffer values = new StringBuffer();
				StringBuffer titles = new StringBuffer();
				for (int index = 0; index < size; index++) {
					values.append(((TreeItem) list.get(index)).getValue());
					titles.append(((TreeItem) list.get(index)).getTitle());
					values.append(";");
					titles.append(";");
				}
				if (size >= 0) {
					if (size > 0) {
						titles.deleteCharAt(titles.length() - 1);
						values.deleteCharAt(values.length() - 1);
					} else {
						values.append("");
					}
					String titleText = titles.toString();
					if (StringUtils.isEmpty(titleText)) {
						titleText = this.defaultText;
					}
					String valueText = values.toString();
					this.applyValues(new Object[] {titleText, valueText});
					this.value = valueText;
					this.rawText = titleText;
					this.displayText = LineWrapper.create().wrap(this.rawText,
							this.width - SelectBox.scrollWidth, popupFont, false, cache);
				}
			}
		} else if (!(result instanceof IconLabel)) {
			Object[] values = (Object[]) result;
			this.applyValues(values);
			this.rawText = (String) values[0];
			this.displayText = LineWrapper.create().wrap(this.rawText,
					this.width - SelectBox.scrollWidth, popupFont, false, cache);
		}
		popup = null;
		return null;
	}
	
	@Override
	public String getTypeName() {
		return "txt";
	}

	@Override
	public void restoreText() {
		// The model restores first. An empty model text shows pendingText over defaultText;
		// otherwise rawText and pendingText come from the model. refreshText then rebuilds
		// displayText from rawText before applyValues reports it.
		this.pageModel.restoreText();
		String newDisplay = (String) this.pageModel.getDisplayText();
		if (StringUtils.isEmpty(newDisplay)) {
			this.setDisplayText(this.pendingText);
			this.rawText = this.defaultText;
		} else {
			this.rawText = this.pageModel.getRawValue();
			this.pendingText = newDisplay;
		}
		this.refreshText();
		this.applyValues(new String[] {this.displayText, this.pendingText});
	}


	@Override
	public void setData(Object data) {
		// A non-String argument throws ClassCastException.
		this.pendingText = (String)data;
	}

	@Override
	public void onInputChanged(String json, int mode, int code) {
		// Only input mode 3 is handled. A typed title that matches a TreeItem shows that item's
		// display text and selects it; any other text is shown as typed.
		if (mode == 3) {
			this.rawText = json;
			TreeItem item = TreeItem.findByTitle(
					this.pageModel.getRoot(), this.rawText);
			if (item == null) {
				this.setDisplayText(this.rawText);
			} else {
				this.setDisplayText(item.getDisplayText());
				item.applySelectionFromParent(true, false, false);
			}
			this.refreshText();
		}
	}

	@Override
	public boolean resetValue(boolean reset, CachedPage page) {
		return this.pageModel.resetValue(reset, null);
	}
	
	@Override
	public boolean onKey(int keyCode) {
		// -3 and -4 move selectedIndex within 0..1 and pass the key on only at an edge, so -3 at 0
		// stays 0 and goes to the container. -5 on the text part opens the input dialog with
		// rawText.
		if(this.editable && !this.isInputLocked()){
			switch(keyCode){
			case -3:
				this.selectedIndex--;
				if(this.selectedIndex<0){
					this.selectedIndex = 0;
					this.container.onKey(keyCode);
				}
				break;
			case -4:
				this.selectedIndex++;
				if(this.selectedIndex >1){
					this.selectedIndex = 1;
					this.container.onKey(keyCode);
				}
				break;
			case -5:// 实现中间为输入文本的功能
				if (this.selectedIndex == 0) {
                    if(this.clipBounds != null && clipBounds.top != 0 && clipBounds.bottom !=0){
                    	menuBounds = clipBounds;
                    }
                    if(displayText == null){
                    	GraphicsHelper.showInputDialog(menuBounds, this, null, 0, this.rawText,
                                this.getAbsoluteX( ), this.getAbsoluteY( ), this.width, this.height, this,
                                false, this.isInputLocked(), 0, false, 0.0f);
                    }else{
                    	GraphicsHelper.showInputDialog(menuBounds, this, null, 0, this.rawText,
                    			this.getAbsoluteX( ), this.getAbsoluteY( ), this.width, this.height, this,
                    			false, this.isInputLocked(), displayText.length(), false, 0.0f);
                    }
				} else {
					this.container.onKey(keyCode);
				}
				break;
			default:
				this.container.onKey(keyCode);
				break;
			}
		}else{
			this.container.onKey(keyCode);
		}
		// Every key is handled here or passed on to the container.
		return true;
	}

	@Override
	public void onSelectedChanged(boolean isSelected){
        // Fires the blur event and then the select event whatever isSelected is, then repaints.
        if (this.blurUrl != null || this.blurTarget != null) {
            this.performAction(this.blurUrl, this.blurTarget);
        }
        if (this.selectUrl != null || this.selectTarget != null) {
            this.performAction(this.selectUrl, this.selectTarget);
        }
        TouchGuard.repaint();
	
	}
	
	/**
	 * Only a TreeItem is forwarded to the model's selection.
	 */
	public void onClick(Element e, Object arg1) {
		if(e instanceof TreeItem){
			pageLayout.getModel().selectItem((TreeItem)e,  arg1);
		}
	}
	
	public void setEditable(boolean editable) {
		this.editable = editable;
	}

	private boolean readOnly;

	/** A read-only field ignores input: no key or dialog changes its text. */
	public void setReadOnly(boolean readOnly) {
		this.readOnly = readOnly;
	}

	/**
	 * Reports readOnly, which componentClick and onKey check before acting.
	 */
	public boolean isInputLocked() {
		return readOnly;
	}
	
    void refreshText() {
        // Empty rawText shows defaultText unwrapped. Otherwise the wrap width is the inner width
        // less the arrow column and both paddings: 200 - 40 - 8 = 152.
        if (StringUtils.isEmpty(this.rawText)) {
            this.displayText =  this.defaultText;
        } else {
            this.displayText =
                    LineWrapper.create().wrap(this.rawText,
                            (getInnerWidth() - SelectBox.scrollWidth -
                                    Dimens.padding * 2), popupFont, true, cache);
        }
    }
    
    /**
     * Inside a container this runs only on focus gain; the loss goes to onSelectedChanged, which
     * fires the blur event. selectedIndex becomes 0 without a container or with autoFocus, and 1
     * otherwise.
     */
    @Override
    public void onFocusChanged(boolean focus) {
        // The focus argument is not read, and only the container branch repaints.
        if (this.container == null) {
            this.selectedIndex = 0;
        } else {
            if (this.container.autoFocus) {
                this.selectedIndex = 0;
            } else {
                this.selectedIndex = 1;
            }
            
            TouchGuard.repaint();
        }
        
	}
    
    @Override
    public void setWidthOnly(int width) {
    	// Stores the width, re-wraps the text, then sets the model's root again to its current
    	// root.
    	this.setLastX(width);
    	this.refreshText();
    	if (pageLayout != null) {
    		pageLayout.getModel().setRoot(pageLayout.getModel().getRoot());
    	}
	}
	
}
