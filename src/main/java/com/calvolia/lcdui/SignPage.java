/*
 * Shows a signature pad: a ChoiceItem drawing area inside a content container below the title bar,
 * OK and Cancel items in a soft-key menu, and a pen item on the panel's title bar. Touches reach
 * the drawing area in its own coordinates. componentClick sends back, cancel, OK and dialog button
 * clicks to the listener, which gets the signature data or null, and then closes the page.
 * finishSigning asks for confirmation through the shared secondary panel only when something was
 * drawn.
 */
package com.calvolia.lcdui;

import com.calvolia.adapter.ui.GraphicsHelper;
import com.calvolia.adapter.ui.androidLayout.DHLayoutManager;
import com.calvolia.config2.DisplayConfig;
import com.calvolia.config2.Strings;
import com.calvolia.net2.Callback;

/**
 * 签名页面
 */
public class SignPage extends Screen implements ClickListener {

	MenuItem2 okButton = null;
	MenuItem2 cancelButton = null;

	Callback listener;

	public ChoiceItem signView;

	/**
	 * Page path "mod:sign.xml", UI type 10.
	 */
	SignPage(Object params, Callback l) {
		super("mod:sign.xml", (byte) 10);
		panel.titleBar = this.titleBar;
		panel.titleBar = titleBar;
		panel.titleBar.readOnly = true;

		this.listener = l;

		int rootWidth = DisplayConfig.screenWidth;
		int rootHeight = DisplayConfig.contentHeight;
		if (DisplayConfig.platform.equals("Android")) {
			// In portrait the size is swapped to landscape. For example, with screenWidth 720,
			// canvasHeight 1200, a status bar of 50 and a title bar of 100 px, the size is 1250 by
			// 570. Other platforms keep screenWidth by contentHeight.
			if(DisplayConfig.canvasHeight > DisplayConfig.screenWidth) {
				rootWidth = DisplayConfig.canvasHeight + DisplayConfig.statusBarHeight;
				rootHeight = DisplayConfig.screenWidth - DisplayConfig.statusBarHeight;
				rootHeight -= GraphicsHelper.toPixels(Dimens.titleBarHeight());
			}
			else {
				rootWidth = DisplayConfig.screenWidth;
				rootHeight = DisplayConfig.canvasHeight;
				rootHeight -= GraphicsHelper.toPixels(Dimens.titleBarHeight());
			}

		}
		
		// The container starts below the title bar, at its height in pixels.
		this.content = new Container(0,
				GraphicsHelper.toPixels(Dimens.titleBarHeight()), rootWidth, rootHeight,
				true);

    	// The title bar is added here when its state is 0, and after the buttons when its state is 1.
    	// Other states add it nowhere.
    	if (titleBar.getState() == 0) {
        	this.addChild((Component) titleBar);
    	}
    	panel.setVisible(false);
    	
    	panel.setListener(this);
    	signView = new ChoiceItem(rootWidth, rootHeight);

    	content.addChild(signView);

    	this.addChild(content);
    	
		okButton = new OptionItem();
		okButton.setLabel(Strings.ok);
		okButton.setListener(this);
		okButton.setLayoutType((byte) 4);

		cancelButton = new OptionItem();
		cancelButton.setLabel(Strings.cancel);
		cancelButton.setListener(this);
		cancelButton.setLayoutType((byte) 4);

		// The menu is half the screen width, with Cancel added before OK.
		this.softKeyMenu = new SoftKeyItem(DisplayConfig.screenWidth >> 1, null);
		this.softKeyMenu.addItem(cancelButton, true);
		this.softKeyMenu.addItem(okButton, true);

		// The pen item sits on the left of the panel's title bar and is also the panel's primary
		// item.
		MenuItem2 iss_m = new MenuItem2();
		iss_m.setText(Strings.pen);
		iss_m.expanded = true;
		panel.titleBar.setLeftItem(iss_m);
		panel.setPrimary(iss_m);

		panel.setTitle(Strings.penNormal);

		panel.titleBar.setTextColor(Dimens.current().getTextColor());
		
		this.setListener(this);
		
    	if (titleBar.getState() == 1) {
        	this.addChild((Component) titleBar);
    	}
    	this.addChild((Component) panel);
		panel.setVisible(false);
		panel.refresh();
    	// Copied after refresh so the page title shows the panel's pen title.
    	titleBar.setText(panel.getTitle());
    	
		DHLayoutManager.getInstance().layoutComponent(this);
	}

	// 处理此页面控件的单击事件，实现响应
	@Override
	public void componentClick(Component component, int pressX, int pressY,
			int type) {
		if (type == BackgroundStyle.MENU_PRESSED) {
			PopupManager.showPopup(softKeyMenu);
		} else if (type == BackgroundStyle.BACK_PRESSED) {
			// Back sends data only when the pad was modified; otherwise it closes with no
			// callback.
			if (signView.modified) {
				listener.call(signView.data);
			}
			PopupManager.clearAllPopups();
			UiManager.closeFrame(
					this, true, false);
		} else if (component instanceof MenuItem2) {
			if (((MenuItem2) component).equals(cancelButton)) {
				// Cancel clears and reports null only if something was drawn or data exists; the
				// popup is hidden either way.
				if (signView.modified || signView.data != null) {
					signView.clear();
					listener.call(null);
				}
			} else
				finishSigning();
			PopupManager.hidePopup(softKeyMenu);
		} else if (component instanceof TextElement) {
			UiManager.getInstance().secondaryPanel.hide();
			if (component == UiManager.getInstance().secondaryPanel.getButtonOne()) {
				if (signView.modified) {
					listener.call(signView.data);
				}
			} else {
				GraphicsHelper.drawImage(GraphicsHelper.getCanvas(signView.data),
						signView.bitmap, 0, 0, 0);
			}
			signView.bitmap = null;
			signView.modified = false;
			PopupManager.clearAllPopups();
			UiManager.closeFrame(
					this, true, false);
		} else if (component == panel) {
			// Marking the panel handled follows the finish request.
			finishSigning();
			panel.handled = true;
		}
	}

	public void finishSigning() {
		if (signView.modified) {
			// Owning and listening to the secondary panel is what sends its button clicks back
			// into componentClick as TextElement clicks.
			UiManager.getInstance().secondaryPanel.setOwner(this);
			UiManager.getInstance().secondaryPanel.setListener(this);
			UiManager.showDialogButtons(
					UiManager.getInstance().secondaryPanel,
					MessageBox.titleText, 
					Strings.saveSignPrompt, null, 5,
					(byte) 6, false, false, null);
		} else {
			// With nothing drawn, the page closes without calling the listener.
			PopupManager.clearAllPopups();
			UiManager.closeFrame(
					this, true, false);
		}
	}
	
	@Override
	public void dispose() {
		super.dispose();
	}

	@Override
	public final boolean[] handlePointer(int x, int y) {
		if (signView != null) {
			// Screen coordinates are turned into pad-local ones; both returned flags are false.
			signView.touch(x - signView.getAbsoluteX(), y - signView.getAbsoluteY());
		}
		return new boolean[2];
	}
};
