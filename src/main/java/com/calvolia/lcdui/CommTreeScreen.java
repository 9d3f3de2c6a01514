package com.calvolia.lcdui;

import com.calvolia.config2.DisplayConfig;
import com.calvolia.config2.Strings;

public class CommTreeScreen extends Screen implements SelectionListener, ClickListener,
		ContentProvider {
	private ListDisplay treeView = null;
	private Tree dataModel = null;
	
	/**
	 * The content area excludes the header bar. With anchor 0 it sits below the bar; with anchor 1
	 * the bar's height comes off the bottom. For example, canvas 480, bar at y 0 with height 40,
	 * anchor 0 gives top 40 and a tree height of 440.
	 */
	public CommTreeScreen(String rawName, Tree model) {
		super("mod:comtree.xml", (byte) 13);
		effect = 13;
		caption.bar = headerBar;
		commandBar.bar = headerBar;
		dataModel = model;
		treeView = dataModel.getListDisplay();
		caption.setText(rawName);
		treeView.setWidth(
				DisplayConfig.screenWidth);
		if (headerBar.isVisible()) {
			if (headerBar.getAnchor() == 0) {
				contentTop = headerBar.getY() + headerBar.getHeight();
				contentBottom = DisplayConfig.canvasHeight;
			} else {
				contentTop = 0;
				contentBottom = DisplayConfig.canvasHeight - headerBar.getHeight();
			}
		} else {
			contentTop = 0;
			contentBottom = DisplayConfig.canvasHeight;
		}
		
		int treeWidth = treeView.getWidth();
		int treeHeight = contentBottom-contentTop;
		dataModel.setSize(treeWidth,treeHeight);
		dataModel.setY(contentTop);
		contentPanel = dataModel;
		
		// The caption text is shown on the header bar instead.
		caption.setVisible(false);
		if (headerBar.getAnchor() == 0) {
			// If anchor north, title and menu must be before the list display.
			addChild((Component) headerBar);
		}
		addChild(contentPanel);
		if (headerBar.getAnchor() == 1) {
			// If anchor south, title and menu must be after the list display.
			addChild((Component) headerBar);
		}
		addChild((Component) commandBar);
		// The command bar is added but hidden.
		commandBar.setVisible(false);
		eventSource.addSelectionListener((SelectionListener) this);
		
		headerBar.setCaption(caption.getText());
		initCommands();
	}

	/**
	 * The single close command sits both in the items array and in the bar's item list.
	 */
	public void initCommands() {
		commandBar.setCloseFrame(FrameManager.getInstance().closeFrame);
		commandBar.bar.showCommands = true;
		MenuItem2 closeCommand = new MenuItem2();
		closeCommand.setText(Strings.close);
		closeCommand.active = true;
		closeCommand.setAction((byte) 4);
		commandBar.items = new MenuItem2[1];
		commandBar.items[0] = closeCommand;
		commandBar.addItem(closeCommand);
		closeCommand.setListener((ClickListener) this);
	}

	/**
	 * Clicks are ignored while locked. Actions 9 and 10 expand or collapse the whole root, and 7
	 * and 8 the focused node. Action checks run first, so such a command is never matched by its
	 * label.
	 */
	public void componentClick(Component component, int x, int y, int button) {
		if (isLocked()) {
			return;
		}
		if (component instanceof MenuItem2) {
			MenuItem2 closeCommand = (MenuItem2) component;
			if (closeCommand.getAction() == 9) {
				PopupManager.clearAllPopups();
				if (focusedItem != null) {
					treeView.getRoot().setExpanded(true);
				}
			} else if (closeCommand.getAction() == 8) {
				PopupManager.clearAllPopups();
				if (focusedItem != null) {
					((TreeItem)treeView.focusedItem).setExpanded(false);
				}
			} else if (closeCommand.getAction() == 7) {
				PopupManager.clearAllPopups();
				if (focusedItem != null) {
					((TreeItem)treeView.focusedItem).setExpanded(true);
				}
			} else if (closeCommand.getAction() == 10) {
				PopupManager.clearAllPopups();
				if (focusedItem != null) {
					treeView.getRoot().setExpanded(false);
				}
			} else if (closeCommand.getText().equals(Strings.close)) {
				// Close commits and reports the selection. Clear reports an empty one. Cancel
				// reports nothing.
				UiManager.getInstance().clearHistory();
				treeView.commitSelection();
				if (getResultHandler() != null) {
					getResultHandler().call(treeView.getSelection());
				}
			} else if (closeCommand.getText().equals(Strings.clear)) {
				UiManager.getInstance().clearHistory();
				treeView.clearSelection();
				if (getResultHandler() != null) {
					getResultHandler().call(treeView.getSelection());
				}
			} else if (closeCommand.getText().equals(Strings.cancel)) {
				UiManager.getInstance().clearHistory();
				treeView.clearSelection();
				PopupManager.clearAllPopups();
			}
		}
	}

	public void onSelectionChanged(Component component) {
		if(treeView.focusedItem != null) {
			if(treeView.getSelection().size() > 0) {
				
			}
			
			int cCount = treeView.getRoot().getChildCount();
			for(int i=0;i<cCount; i++) {
				TreeItem node = treeView.getRoot().getChild(i);
				if(node.isExpanded()) {
					continue;
				}
				break;
			}
		}
	}

	public String getContentType() {
		return "txt";
	}

	public void refreshContent() {
		return;
	}

	public void setContent(Object data) {
		return;
	}
	
	/**
	 * Items are disposed first, then bars, then listeners.
	 */
	public void dispose() {
		disposeItems();
		disposeBars();
		disposeListeners();
	}
}
