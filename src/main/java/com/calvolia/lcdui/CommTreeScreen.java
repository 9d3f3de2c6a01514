/*
 * Builds a screen that shows a Tree model between a title bar and a hidden panel, and reports the
 * tree's selection to a Callback. The constructor measures the area the title bar leaves free,
 * then sizes and places the tree there. It adds the children in an order that follows the bar's
 * anchor state, and installs a single close menu item. Menu clicks expand or collapse nodes, or
 * commit or clear the selection and pass it to the handler given to setListener. dispose releases
 * the tree, then the bars, then the listeners.
 */
package com.calvolia.lcdui;

import com.calvolia.config2.DisplayConfig;
import com.calvolia.config2.Strings;
import com.calvolia.net2.Callback;

public class CommTreeScreen extends Screen implements SelectionListener, ClickListener,
		ContentProvider {
	private ListDisplay treeView = null;
	private Tree dataModel = null;
	private Callback resultHandler = null;
	/** The tree shown between the bars, and the bottom of its area. */
	private Component contentPanel;
	private int contentBottom;
	
	public CommTreeScreen(String rawName, Tree model) {
		super("mod:comtree.xml", (byte) 13);
		effect = 13;
		panel.titleBar = titleBar;
		panel.titleBar = titleBar;
		dataModel = model;
		treeView = dataModel.getModel();
		panel.setTitle(rawName);
		treeView.setWidth(
				DisplayConfig.screenWidth);
		// The tree fills the canvas minus the title bar. State 0 starts the content just under the
		// bar; any other state starts at 0 and ends the bar's height above the bottom. For
		// example, with a canvas of 320 and a bar of 40 in state 1, the tree spans 0 to 280.
		if (titleBar.isVisible()) {
			if (titleBar.getState() == 0) {
				contentTop = titleBar.getY() + titleBar.getHeight();
				contentBottom = DisplayConfig.canvasHeight;
			} else {
				contentTop = 0;
				contentBottom = DisplayConfig.canvasHeight - titleBar.getHeight();
			}
		} else {
			contentTop = 0;
			contentBottom = DisplayConfig.canvasHeight;
		}
		
		int treeWidth = treeView.getWidth();
		int treeHeight = contentBottom-contentTop;
		dataModel.setSize(treeWidth,treeHeight);
		dataModel.setPositionY(contentTop);
		contentPanel = dataModel;
		
		panel.setVisible(false);
		if (titleBar.getState() == 0) {
			// If anchor north, title and menu must be before the list display.
			addChild((Component) titleBar);
		}
		addChild(contentPanel);
		if (titleBar.getState() == 1) {
			// If anchor south, title and menu must be after the list display.
			addChild((Component) titleBar);
		}
		addChild((Component) panel);
		panel.setVisible(false);
		// This screen's onSelectionChanged now runs on selection changes; disposeListeners later
		// passes null to this same method.
		treeView.addSelectionListener((SelectionListener) this);
		
		titleBar.setTitle(panel.getTitle());
		initCommands();
	}

	public void initCommands() {
		// Gives the panel exactly one menu entry: a close item with action 4 that is also the left
		// command and sends its clicks back to componentClick.
		panel.setPrimary(FrameManager.getInstance().closeFrame);
		panel.titleBar.hasMenu = true;
		MenuItem2 closeCommand = new MenuItem2();
		closeCommand.setText(Strings.close);
		closeCommand.setEnabled(true);
		closeCommand.setAction((byte) 4);
		panel.items = new MenuItem2[1];
		panel.items[0] = closeCommand;
		panel.setLeftCommand(closeCommand);
		closeCommand.setListener((ClickListener) this);
	}

	public void componentClick(Component component, int x, int y, int button) {
		// Clicks are ignored while the screen is locked. Action types 7 to 10 clear popups and
		// expand or collapse the focused node or the root, each only when some node has focus.
		// Other items are told apart by their text.
		if (isLocked()) {
			return;
		}
		if (component instanceof MenuItem2) {
			MenuItem2 closeCommand = (MenuItem2) component;
			if (closeCommand.getActionType() == 9) {
				PopupManager.clearAllPopups();
				if (treeView.focusedItem != null) {
					treeView.getRoot().setExpanded(true);
				}
			} else if (closeCommand.getActionType() == 8) {
				PopupManager.clearAllPopups();
				if (treeView.focusedItem != null) {
					((TreeItem)treeView.focusedItem).setExpanded(false);
				}
			} else if (closeCommand.getActionType() == 7) {
				PopupManager.clearAllPopups();
				if (treeView.focusedItem != null) {
					((TreeItem)treeView.focusedItem).setExpanded(true);
				}
			} else if (closeCommand.getActionType() == 10) {
				PopupManager.clearAllPopups();
				if (treeView.focusedItem != null) {
					treeView.getRoot().setExpanded(false);
				}
			} else if (closeCommand.getText().equals(Strings.close)) {
				// Close commits the pending selection before handing it over, whereas Clear below
				// empties it first, so that handler receives an empty selection.
				UiManager.clearHistory();
				treeView.commitSelection();
				if (getResultHandler() != null) {
					getResultHandler().call(treeView.getSelection());
				}
			} else if (closeCommand.getText().equals(Strings.clear)) {
				UiManager.clearHistory();
				treeView.clearSelection();
				if (getResultHandler() != null) {
					getResultHandler().call(treeView.getSelection());
				}
			} else if (closeCommand.getText().equals(Strings.cancel)) {
				// Cancel drops the selection without calling the handler.
				UiManager.clearHistory();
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

	public String getTypeName() {
		return "txt";
	}

	public void restoreText() {
		return;
	}

	public void setData(Object data) {
		return;
	}
	
	/** Sets the handler told the selection when the screen is closed or cleared. */
	public void setListener(Callback handler) {
		resultHandler = handler;
	}

	public Callback getResultHandler() {
		return resultHandler;
	}

	private void disposeItems() {
		if (contentPanel != null) {
			contentPanel.dispose();
		}
		resetContent();
	}

	private void disposeBars() {
		titleBar.dispose();
		panel.dispose();
	}

	private void disposeListeners() {
		resultHandler = null;
		// Hands null to the same registration method the constructor used.
		treeView.addSelectionListener(null);
	}

	public void dispose() {
		disposeItems();
		disposeBars();
		disposeListeners();
	}
}
