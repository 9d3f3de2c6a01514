/*
 * A file-picking screen that lists folder contents read through FileUtil, lets the user move
 * between folders, choose or check files, type a file name or make a new folder, and then passes
 * the outcome to a Callback. create() builds the layout for a numeric mode, and open() then runs
 * openBrowser to resolve the root and list the start folder, stores the callback and pushes the
 * screen. Navigation always goes browse, then setCurrentPath, then loadEntries and sortEntries,
 * and showEntries refills listView; currentPath, parentPath and entries are the shared state.
 * Clicks arrive through componentClick and onItemClick and lead to confirmSelection, createFolder
 * or enterSelected. Overwrite questions come back through componentClick while loadingFile is set.
 */
package com.calvolia.lcdui;

import com.calvolia.adapter.LineWrapper;
import com.calvolia.adapter.PlatformInfo;
import com.calvolia.adapter.db.FileUtil;
import com.calvolia.adapter.ui.GraphicsHelper;
import com.calvolia.adapter.ui.androidLayout.Configuration;
import com.calvolia.adapter.ui.androidLayout.DHLayoutManager;
import com.calvolia.app.AppManager;
import com.calvolia.config2.DisplayConfig;
import com.calvolia.config2.Strings;
import com.calvolia.net2.Callback;
import com.calvolia.util.StringUtils;

import java.io.IOException;
import java.util.ArrayList;

public class FileBrowser extends Screen implements Focusable, ClickListener, ItemClickHandler {

	/**
	 * Holds the browser most recently made by create; each call to create replaces it.
	 */
	private static FileBrowser instance = null;
	
	/**
	 * Modal new-folder dialog, built only in modes 2 and 6 by createPicker. componentClick tests
	 * it for null to decide whether an OK text click creates a folder or confirms the selection.
	 */
	public DialogPanel picker = null;
	
	/**
	 * Receives the outcome. Depending on mode this is null on cancel, a path string, an opened
	 * file connection, an array of items or path strings, or the string "null".
	 */
	Callback listener;

	/**
	 * When set, confirming an overwrite passes it to GraphicsHelper.forceDismissDialog and then
	 * clears it.
	 */
	public Object pendingFile;

	public LcdContainer listView = null;

	/**
	 * Kept in step with currentPath by setCurrentPath; it is "/" when currentPath equals rootPath.
	 * It serves as the go-up target and as the title prefix.
	 */
	private String parentPath = null;

	EditField pathField = null;
	EditField filterField = null;

	TextElement filterLabel = null;

	TextElement okButton = null;
	TextElement cancelButton = null;
	String[] selectedNames = null;
	boolean saveMode = false;
	private int backgroundColor = 0xffffff;

	/**
	 * Set by loadEntries to parentPath below the root, or to null at the root.
	 */
	public String selectedPath = null;
	/**
	 * True while an overwrite question is open. It makes the secondary panel's first button
	 * confirm the write instead of entering the selected folder.
	 */
	public boolean loadingFile = false;

	/**
	 * Set true on entry to createFolder and back to false once the name passes the checks inside a
	 * folder other than "/".
	 */
	public boolean typedPath = false;
	/**
	 * Set at the end of openBrowser. Before that, showEntries moves focus into the list only in
	 * modes 2, 4 and 6.
	 */
	boolean initialized = false;
	/**
	 * File or folder name read from pathField when an overwrite is confirmed or a folder is
	 * created; it is appended to currentPath.
	 */
	public String typedText = "";

	/**
	 * Set by createFolder when the name already exists. On confirmation the listener is then
	 * skipped and goBack is not called. The flag is cleared only when closeOnDone is set.
	 */
	public boolean pendingNavigate = false;
	
	/**
	 * Becomes "native" in createPicker when AppManager.isRunning(); it is handed to the
	 * DialogPanel.
	 */
	public String storageType = "msc";

	public static String dialogTitle = Strings.newFolderTitle;
	
	public static int dialogY;
	public static int dialogX;
	/**
	 * Width of the folder-name field inside the picker, 80% of the dialog's inner width; for
	 * example, an inner width of 300 gives 240.
	 */
	public static int previewWidth = DialogPanel.innerWidth * 80 / 100;
	
	/**
	 * Builds the layout for the mode but loads no entries; listing waits for openBrowser. Modes 2
	 * and 6 get a hidden path bar, the picker and a list created with its second flag true. Other
	 * modes get a name field with OK and Cancel in a bottom toolbar, except mode 4, which has no
	 * toolbar.
	 */
	private FileBrowser(byte mode, String path, boolean saveMode) {
		super("mod:filebrowser.xml", (byte) 8);
		panel.titleBar = titleBar;
		panel.titleBar = titleBar;
		// Gives currentPath and parentPath values before the real root is known; rootPath is still
		// null here, so the root comparison fails.
		setCurrentPath("/");
				
		this.mode = mode;
		this.saveMode = saveMode;
		
		content = new Container(0, titleBar.getY() + titleBar.getHeight(), DisplayConfig.screenWidth, DisplayConfig.contentHeight, true);
		((Container)content).scrollable = true;
		content.setFocusListener(this);
		panel.setListener(this);
		panel.setVisible(false);
		// A title bar in state 0 is added here; openBrowser adds one that is in state 1.
		if (titleBar.getState() == 0) {
			titleBar.shown = true;
			addChild((Component) titleBar);
		}
		
		// multi-select modes get the path bar and the new-folder dialog
		if (this.mode == 2 || this.mode == 6) {
			createPathBar();
			createPicker();
			listView = new LcdContainer(DisplayConfig.screenWidth, true);
			listView.setScrollable(true);
			content.addChild(listView);
			ComponentBuilder.parseMenuItems(null, panel, null);
			// Fills the canvas below the title bar, because the path bar stays hidden until Go To
			// is chosen.
			content.setHeight(DisplayConfig.canvasHeight - titleBar.getY() - titleBar.getHeight());
			addChild(content);
		}else {

			okButton = new TextElement(Strings.ok);
			okButton.setListener(this);
			// The spaces are stripped from the label. componentClick matches this button on
			// removeSpaces(Strings.cancel), so the two must stay in step.
			cancelButton = new TextElement(removeSpaces(Strings.cancel));
			cancelButton.setListener(this);
	
			// Width is the screen less both buttons and three paddings; for example, 240 - 40 - 60
			// - 18 = 122.
			pathField = new EditField(DisplayConfig.screenWidth - okButton.getWidth() - cancelButton.getWidth() - padding*3);
			pathField.hint = Strings.enterFileName;
			listView = new LcdContainer(DisplayConfig.screenWidth, false);
			listView.setScrollable(true);
			
			pathField.setWidth(DisplayConfig.screenWidth - okButton.getWidth() - cancelButton.getWidth() - padding*3);
			pathField.setPositionX(padding);
			// OK sits after two paddings plus the field width (12 + 122 = 134), and Cancel follows
			// it (134 + 40 = 174).
			okButton.setPositionX(padding * 2 + pathField.getWidth());
			// The row is as tall as the taller of the field and the OK button. The field is pushed
			// down by the difference so their bottoms line up; for example, a row height of 30 and
			// a field height of 24 put the field at y = 6.
			int height = Math.max(pathField.getPreferredHeight(), okButton.getHeight());
			pathField.setPositionY((height - pathField.getPreferredHeight()));
			cancelButton.setPositionX(padding * 2 + pathField.getWidth() + okButton.getWidth());
	
			bottomLimit = DisplayConfig.canvasHeight - pathField.getHeight();
			content.addChild(listView);
			// Folder-only chooser: the field starts at "/", the list uses display mode 3 and the
			// content keeps its full height, since no toolbar is added.
			if (this.mode == 4) {
				pathField.setText("/");
				listView.displayMode = 3;
				content.setHeight(DisplayConfig.contentHeight);
			}else {
				if (path != null) {
					// Pre-fills only the last path segment, not the whole path.
					pathField.setText(lastSegment(path));
				}
				// Leaves room for the bottom name field plus 20 more pixels.
				content.setHeight(DisplayConfig.canvasHeight - titleBar.getY() - titleBar.getHeight() - pathField.getHeight() - 20);
			}
			if (this.mode != 4) {
				toolbar = new BackgroundStyle(DisplayConfig.screenWidth, height);
				toolbar.addChild(pathField);
				toolbar.addChild(okButton);
				toolbar.addChild(cancelButton);
				toolbar.setSelectable(false);
				toolbar.bgColor = backgroundColor;
				// Pins the toolbar to the canvas bottom.
				toolbar.setPositionY(DisplayConfig.canvasHeight - height);
				
			}
			addChild(content);
			
			if (this.mode != 4) {
				addChild(toolbar);
			}
		}
		
		// Item taps on the list reach onItemClick.
		listView.setClickHandler(this);
		listView.relayout();
		listView.setPositionX(0);
		listView.setPositionY(0);
		// The browser takes the background of the page it opens over.
		setBackground(UiManager.getCurrentFrame().background, UiManager.getCurrentFrame().repeatMode);
		
		// The screen title is copied from the panel's title.
		titleBar.setText(panel.getTitle());
	}
	
	/**
	 * Decides behaviour throughout. Modes 2 and 6 check several items, 3 saves by name with a
	 * close command, 4 lists folders only and returns the folder, and 5 returns the folder plus
	 * the typed name.
	 */
	protected byte mode = 1;
	
	MenuItem2 closeButton = null;
	MenuItem2 expandButton = null;
	int padding = 6;
	/**
	 * Cached in paint only while the path bar is visible. Until then it is 0, and the Go To offset
	 * in componentClick adds nothing for it.
	 */
	int statusBarHeight;
	/** Top of the bottom bar (path or file-name field), and the layout flags of the command bar. */
	int bottomLimit;
	int layoutFlags;

	@Override
	public void paint(Object g) {
		// In modes 2 and 6, while the path bar shows, the status bar's surface is drawn just under
		// it, at padding*2 below the title bottom plus the field height.
		super.paint(g);
				
		if (filterField != null) {
			if (toolbar.isVisible()) {
				statusBarHeight = StatusBar.getInstance().getHeight();
				
				Object currentBatteryIcon = StatusBar.getInstance().getSurface();
				int outerHeight = titleBar.getY() + titleBar.getHeight() + filterField.getHeight();
				CanvasDrawer.drawImage(g, currentBatteryIcon, 0, padding*2+outerHeight, DisplayConfig.screenWidth, statusBarHeight);
			}
		}
		
	}

	/**
	 * Walks from the end so that a deletion never shifts characters still to be visited; for
	 * example, "O K" gives "OK".
	 */
	public String removeSpaces(String str) {
		StringBuffer strCopy = new StringBuffer(str);
		for (int i = strCopy.length() - 1; i >= 0; i--) {
			if (strCopy.charAt(i) == ' ') {
				strCopy.deleteCharAt(i);
			}
		}
		return strCopy.toString();
	}
	
	/**
	 * In mode 3 the panel's right command becomes a close item, and the left and right title items
	 * are not cleared. Otherwise OK goes right and Cancel goes left, unless showButtons is set and
	 * selectionPath is not, which swaps them. The OK item is labelled Strings.ok, so
	 * componentClick sends it to confirmSelection.
	 */
	void setupButtons(boolean showButtons, boolean selectionPath) {
		MenuItem2 levelUpButton = new MenuItem2();
		levelUpButton.setLabel(Strings.ok);
		levelUpButton.setLayoutType((byte) 4);
		levelUpButton.setListener(this);

		MenuItem2 cancelButton = new MenuItem2();
		cancelButton.setLabel(Strings.cancel);
		layoutFlags = 8;
		if (mode == 3) {
			closeButton = new MenuItem2();
			closeButton.setLabel(Strings.close);
			closeButton.setClickUrl("script:closeme");
			closeButton.setLayoutType((byte) 4);
			closeButton.backgroundImage = (CachedImage) StatusBar.getStyle();
			closeButton.setListener(this);
			panel.titleBar.shown = false;
			panel.owner = this;
			panel.clear();
			panel.setRightCommand(closeButton);
		} else {
			cancelButton.setLayoutType((byte) 3);

			if (showButtons) {
				if (selectionPath) {
					levelUpButton.expanded = true;
					panel.titleBar.setLeftItem((Object) null);
					panel.setRightCommand(levelUpButton);
					cancelButton.expanded = false;
					panel.titleBar.setRightItem((Object) null);
					panel.setLeftCommand(cancelButton);
				}else{
					levelUpButton.expanded = false;
					panel.titleBar.setLeftItem((Object) null);
					panel.setLeftCommand(levelUpButton);
					cancelButton.expanded = true;
					panel.titleBar.setRightItem((Object) null);
					panel.setRightCommand(cancelButton);
				}
			}else{
				levelUpButton.expanded = true;
				panel.titleBar.setLeftItem((Object) null);
				panel.setRightCommand(levelUpButton);
				cancelButton.expanded = false;
				panel.titleBar.setRightItem((Object) null);
				panel.setLeftCommand(cancelButton);
			}

		}
	}
	
	public void createPicker() {
		
		// Centres the dialog; for example, (320 - 280) >> 1 = 20. DialogPanel.maxWidth is used
		// both as the dialog height and for vertical centring.
		dialogX = (DisplayConfig.screenWidth - DialogPanel.dialogWidth) >> 1;
		dialogY = (DisplayConfig.canvasHeight - DialogPanel.maxWidth) >> 1;
		
		if (AppManager.isRunning()) {
			storageType = "native";
		}
		picker = new DialogPanel(null, dialogX, dialogY, DialogPanel.dialogWidth, DialogPanel.maxWidth, storageType);
		picker.modal = true;
		picker.createContainer(2, true, true);
		// Confirm and cancel clicks come back to componentClick as TextElement clicks.
		picker.setConfirmListener(this);
		picker.setCancelListener(this);
	}

	private String startPath = null;

	/**
	 * Takes effect only if called before open, because showStartFolder reads it inside
	 * openBrowser.
	 */
	public void setStartPath(String startPath) {
		this.startPath = startPath;
	}

	boolean openOnClick = false;
	public void setOpenOnClick(boolean openOnClick) {
		this.openOnClick = openOnClick;
	}

	/**
	 * Lists the start folder first, so the content height and scroll can then be taken from the
	 * filled listView.
	 */
	private void openBrowser() {

		if (titleBar.getState() == 1) {
			addChild((Component) titleBar);
		}

		addChild((Component) panel);
		panel.setVisible(false);
		
		showStartFolder();
		
		int height = listView.getHeight();
		((Container)content).setContentHeight(height);
		((Container)content).updateScroll();
		initialized = true;
	}
	
	public static FileBrowser create(byte mode, String path, boolean saveMode) {
		instance = new FileBrowser(mode, path, saveMode);

		return instance;
	}

	BackgroundStyle toolbar;

	/**
	 * resolveRoot must run first so that setCurrentPath can compare against rootPath. The list
	 * shown is the entries field that loadEntries fills, not the value browse returns; if listing
	 * fails, the field keeps its earlier value (null on first open) and showEntries does nothing.
	 */
	private void showStartFolder() {
		resolveRoot();

		if (startPath != null) {
			setCurrentPath(startPath);
			browse(startPath);
		} else {
			setCurrentPath(rootPath);
			browse(rootPath);
		}

		showEntries(entries);
	}
	
	/**
	 * Needs picker, so it works only in modes 2 and 6.
	 */
	public void setTitle(String title) {
		picker.setHeadText(title);
		
	}
	
	/**
	 * Closes and resets the dialog before refilling it, so reopening it does not stack copies.
	 * pathField is replaced here, so afterwards it refers to the folder-name field inside the
	 * dialog.
	 */
	public void buildPicker() {
		PopupManager.relayoutAll();
		picker.refreshLayout();
		
		DialogManager.closeDialog(picker);
		picker.resetContent();
		
		setTitle(dialogTitle);
		
		TextElement[] buttons = {picker.confirmButton, picker.cancelButton};
		picker.applyButtonStyle(buttons);
		
		picker.confirmButton.updateFocus(true, false);
		
		pathField = new EditField(previewWidth);
		pathField.fieldWidth = previewWidth;
		pathField.autoSize = true;
		pathField.hint = Strings.folderNameHint;
		
		picker.setItems(new Element[] { pathField });
		
		DialogManager.showDialog(picker);
	}

	/**
	 * Exactly one root gives "/" plus that root's name; for example, "C:/" becomes "/C:/". No
	 * roots, several roots or a listing error fall back to PlatformInfo.rootDisk.
	 */
	public void resolveRoot() {
		String[] roots = null;
		try {
			roots = FileUtil.listRoots();
		} catch (Exception e) {
		}
		if (roots == null || roots.length != 1) {
			rootPath = PlatformInfo.rootDisk;
		} else {
			String driveLabel = roots[0];
			rootPath = "/" + driveLabel;
		}
	}

	@Override
	public void componentClick(Component c, int mx, int my, int mb) {
		if (c instanceof MenuItem2) {
			MenuItem2 mi2 = (MenuItem2) c;

			if (mi2.getLabel().equals(Strings.ok)) {
				confirmSelection();
			} else if (mi2.getLabel().equals(Strings.open)) {
				openSelected();
			} else if (mi2.getLabel().equals(Strings.goTo)) {

				
				// Shows the path bar and moves the content down by the field height, three
				// paddings and the cached status bar height, shrinking it by the same amount plus
				// 3.
				expandButton.setLabel(Strings.hide);
				toolbar.setVisible(true);
				content.setPositionY(titleBar.getHeight() + titleBar.getY() + filterField.getHeight() + padding*3 + statusBarHeight);
				content.setHeight(DisplayConfig.canvasHeight - titleBar.getY() - titleBar.getHeight() - filterField.getHeight() - padding*3 - statusBarHeight - 3);
			} else if (mi2.getLabel().equals(Strings.setPath)) {
				// Sets currentPath only; no listing is reloaded.
				setCurrentPath(filterField.getText());
			} else if (mi2.getLabel().equals(Strings.newFolder)) {
				
				// Inside a running AppManager, a native input dialog gets the picker buttons'
				// animations; otherwise the in-app picker is built.
				if (AppManager.isRunning()) {
					Object[] menuItems = {picker.confirmButton.animation, picker.cancelButton.animation};
					GraphicsHelper.sendInputDialog(dialogTitle, menuItems);
				}else {
					buildPicker();
				}
				
			} else if (mi2.getLabel().equals(Strings.hide)) {

				// Reverses Go To: hides the path bar and gives the content the full height below
				// the title bar again.
				expandButton.setLabel(Strings.goTo);
				toolbar.setVisible(false);
				content.setPositionY(titleBar.getY() + titleBar.getHeight());
				content.setHeight(DisplayConfig.canvasHeight - titleBar.getY() - titleBar.getHeight());
			}
			
			// In this branch, going back happens only when a listener exists.
			if (mi2.getLabel().equals(Strings.cancel) || mi2.equals(closeButton)) {
				if (listener != null) {
					listener.call(null);
					if (closeOnDone) {
						UiManager.getInstance();
						UiManager.goBack(false, false);
					}
				}
			}
			PopupManager.relayoutAll();
		} else if (c instanceof TextElement) {
			// The secondary panel is hidden first, since the clicked text may be one of its
			// buttons.
			UiManager.getInstance().secondaryPanel.hide();
			String label = ((TextElement) c).getText();
			if (c == UiManager.getInstance().secondaryPanel.getDialogFirst()) {

				// confirmation of overwriting an existing file
				if (loadingFile) {
					if (listener != null && !pendingNavigate) {
						try {
							if (pathField != null) {
								typedText = pathField.getText();
							}
							
							// Save mode gets the path string, for example "/C:/docs/" + "a.txt".
							// Otherwise a connection opened on that path is passed.
							if (saveMode) {
								listener.call(currentPath + typedText);
							} else {
								Object fileConnection = FileUtil.open(currentPath + typedText);
						
								listener.call(fileConnection);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					loadingFile = false;

					if (pendingFile != null) {
						GraphicsHelper.forceDismissDialog(pendingFile);
						pendingFile = null;
					}
					
					if (closeOnDone) {
						if (picker != null) {
							DialogManager.closeDialog(picker);
							PopupManager.relayoutAll();
						}
						if (!pendingNavigate) {
							UiManager.getInstance();
							UiManager.goBack(false, false);
						}
						pendingNavigate = false;
					}
				} else {
					enterSelected();
				}

			} else if (label.equals(Strings.goTo)) {

				// Enters the typed subfolder. If it cannot be listed, currentPath, already moved
				// by browse, is set back to its parent; for example, "/C:/docs/x/" returns to
				// "/C:/docs/". showEntries then leaves the old list.
				String fileName = filterField.getText().trim();

				entries = browse(currentPath + fileName + "/");
				if (entries == null) {
					currentPath = getParentPath(currentPath);
				}
				showEntries(entries);
				filterField.setText("");
				titleBar.setText(fileName);
			} else if (label.equals(removeSpaces(Strings.cancel))) {
				if (picker != null) {
					DialogManager.closeDialog(picker);
					PopupManager.relayoutAll();
				}
				if (listener != null) {
					listener.call(null);
					if (closeOnDone) {
						UiManager.getInstance();
						UiManager.goBack(false, false);
					}
				}
				PopupManager.relayoutAll();
			} else if (label.equals(removeSpaces(Strings.ok))) {

				// With a picker, OK means create the typed folder; without one, it confirms the
				// selection.
				if (picker != null) {
					if (pathField != null) {
						typedText = pathField.getText();
					}
					createFolder(typedText);
				}
				else {
					confirmSelection();
				}
				
			}
		}else if (c == closeButton) {
			if (listener != null) {
				listener.call(null);
				if (closeOnDone) {
					UiManager.getInstance();
					UiManager.goBack(false, false);
				}
			}else {
				if (closeOnDone) {
					UiManager.getInstance();
					UiManager.goBack(false, false);
				}
			}
			
			
		}
	}

	/**
	 * Checks run in order: an empty name or a leading dot, then forbidden characters, then being
	 * at "/". An existing name raises the overwrite question with pendingNavigate, so confirming
	 * only closes. Otherwise the folder is created with a trailing slash, the picker closes and
	 * the browser moves into the new folder.
	 */
	private void createFolder(String fileName) {
		typedPath = true;
		fileName = fileName.trim();
		if (fileName.length() == 0 || fileName.equals("") || fileName.startsWith(".")) {
			UiManager.getInstance().secondaryPanel.refreshContent();
			UiManager.showDialogButtons(UiManager.getInstance().secondaryPanel, MessageBox.titleText, Strings.enterFileName, null, 0, (byte)3, false, false, null);
		}else {
			// names containing / \ : * ? " < > | , are rejected
			if (fileName.indexOf('/') < 0 && fileName.indexOf('\\') < 0 && fileName.indexOf(':') < 0
					&& fileName.indexOf('*') < 0 && fileName.indexOf('?') < 0 && fileName.indexOf('\"') < 0
					&& fileName.indexOf('<') < 0 && fileName.indexOf('>') < 0 && fileName.indexOf('|') < 0 
					&& fileName.indexOf(',') < 0) {
				if (currentPath != null && !(currentPath.equals("/"))) {
					Object fileConnection = null;
					typedPath = false;

					try {
						fileConnection = FileUtil.open(currentPath + fileName);
					} catch (IOException e) {
						e.printStackTrace();
					}
					// The connection stays null if opening threw.
					boolean exists = FileUtil.exists(fileConnection);

					if (exists) {
						loadingFile = true;
						pendingNavigate = true;
						UiManager.getInstance().secondaryPanel.setListener(this);
						UiManager.getInstance().secondaryPanel.setOwner(this);
						UiManager.showDialogButtons(UiManager.getInstance().secondaryPanel, MessageBox.titleText, Strings.overwrite, null, 5, (byte)6, false, false, null);
					} else {
						ConnectionItem i = new ConnectionItem(1);
						ComponentBuilder.setIconType(i, 10);
						i.name = fileName;
						i.path = currentPath+i.name+"/";
						i.size = -1;
						i.setLabel(i.name);
						
						try {
							FileUtil.create((Object) (currentPath+i.name+"/"));
						} catch (IOException e) {
							e.printStackTrace();
						}
						listView.addChild(i, 0, false);
						
						DialogManager.closeDialog(picker);
						PopupManager.relayoutAll();
						// Moves into the new folder; for example, "/C:/docs/" + "new" + "/" gives
						// "/C:/docs/new/".
						entries = browse(currentPath + fileName + "/");
						
					
						showEntries(entries);
						
						loadingFile = false;

					}
				}else {
					UiManager.getInstance().secondaryPanel.refreshContent();
					UiManager.showDialogButtons(UiManager.getInstance().secondaryPanel, MessageBox.titleText, Strings.selectFolder, null, 0, (byte)3, false, false, null);
				}
				
			}else {
				UiManager.getInstance().secondaryPanel.refreshContent();
				UiManager.showDialogButtons(UiManager.getInstance().secondaryPanel, MessageBox.titleText, Strings.invalidName, null, 0, (byte)3, false, false, null);
			}
		}
	}

	public String rootPath = null;
	boolean closeOnDone = true;

	/**
	 * Gathers the chosen items: the focused item in modes 1 and 3, or the checked items copied
	 * into a ConnectionItem array in modes 2 and 6.
	 */
	private void confirmSelection() {
		ConnectionItem[] itemz = null;
		
		if (mode == 1 || mode == 3) {
			ConnectionItem item = (ConnectionItem) listView.getSelectedItem();
			itemz = new ConnectionItem[] { item };
		} else if (this.mode == 2 || this.mode == 6) {
			IconItem[] selectedItems = listView.getCheckedItems();
			if (selectedItems != null) {
				itemz = new ConnectionItem[selectedItems.length];
				System.arraycopy(selectedItems, 0, itemz, 0, selectedItems.length);
			}
		}
		
		// Uses the same name checks as createFolder. An existing file asks to overwrite without
		// pendingNavigate, so confirming calls the listener. Otherwise save mode passes the path,
		// and mode 3 passes the connection only when items were gathered.
		if (saveMode || mode == 3) {

			String fileName = pathField.getText().trim();
			if (fileName.length() == 0 || fileName.equals("") || fileName.startsWith(".")) {
				UiManager.getInstance().secondaryPanel.refreshContent();
				UiManager.showDialogButtons(UiManager.getInstance().secondaryPanel, MessageBox.titleText, Strings.enterFileName, null, 0, (byte)3, false, false, null);
			}else {
				if (fileName.indexOf('/') < 0 && fileName.indexOf('\\') < 0 && fileName.indexOf(':') < 0
						&& fileName.indexOf('*') < 0 && fileName.indexOf('?') < 0 && fileName.indexOf('\"') < 0
						&& fileName.indexOf('<') < 0 && fileName.indexOf('>') < 0 && fileName.indexOf('|') < 0 
						&& fileName.indexOf(',') < 0) {
					
					if (currentPath != null && !(currentPath.equals("/"))) {
						Object fileConnection = null;

						try {
							fileConnection = FileUtil.open(currentPath + fileName);
						} catch (IOException e) {
							e.printStackTrace();
						}
						boolean exists = FileUtil.exists(fileConnection);

						if (exists) {
							loadingFile = true;
							UiManager.getInstance().secondaryPanel.setListener(this);
							UiManager.getInstance().secondaryPanel.setOwner(this);
							UiManager.showDialogButtons(UiManager.getInstance().secondaryPanel, MessageBox.titleText, Strings.overwrite, null, 5, (byte)6, false, false, null);
						} else {
							
							if (saveMode) {
								if (listener != null) {
									// Passes the field text as typed, while the checks above used
									// the trimmed copy.
									listener.call(currentPath + pathField.getText());
								}
							}else {
								if (listener != null && itemz != null) {
									listener.call(fileConnection);
								}
							}

							if (panel != null) {
								if (panel.getSelectedOption() != null) {
									panel.selectOption(null);
								}
							}
							if (closeOnDone) {
								UiManager.getInstance();
								UiManager.goBack(false, false);
							}
						}
					}else {
						UiManager.getInstance().secondaryPanel.refreshContent();
						UiManager.showDialogButtons(UiManager.getInstance().secondaryPanel, MessageBox.titleText, Strings.selectFolder, null, 0, (byte)3, false, false, null);
					}
					
				}else {
					UiManager.getInstance().secondaryPanel.refreshContent();
					UiManager.showDialogButtons(UiManager.getInstance().secondaryPanel, MessageBox.titleText, Strings.invalidName, null, 0, (byte)3, false, false, null);
				}
			}

		} else {
			// Modes without a typed name: mode 2 returns the items, 4 the folder, 5 the folder
			// plus name and 6 the item paths. Modes 4, 5 and 6 refuse "/".
			if (mode == 2) {
				if (listener != null) {
					listener.call(itemz);
					if (closeOnDone) {
						UiManager.getInstance();
						UiManager.goBack(false, false);
					}
				}
			} else if (mode == 4) {
				if (currentPath != null && !(currentPath.equals("/"))) {
					if (listener != null) {
						listener.call(currentPath);
						if (closeOnDone) {
							UiManager.getInstance();
							UiManager.goBack(false, false);
						}
					}
				}else {
					UiManager.getInstance().secondaryPanel.refreshContent();
					UiManager.showDialogButtons(UiManager.getInstance().secondaryPanel, MessageBox.titleText, Strings.selectFolder, null, 0, (byte)3, false, false, null);
				}
			} else if (mode == 5) {
				if (currentPath != null && !(currentPath.equals("/"))) {
					if (listener != null) {
						if (pathField.getText() != null && !("".equals(pathField.getText()))) {
							String path = currentPath;
							if (path.startsWith("file://")) {
								int prefixLen = "file://".length();
								path = path.substring(prefixLen);
							}
							listener.call(path + pathField.getText());
						}else {
							// The string "null", not a null reference, is sent when the field is
							// empty.
							listener.call("null");
						}

						if (closeOnDone) {
							UiManager.getInstance();
							UiManager.goBack(false, false);
						}
					}
				}else {
					UiManager.getInstance().secondaryPanel.refreshContent();
					UiManager.showDialogButtons(UiManager.getInstance().secondaryPanel, MessageBox.titleText, Strings.selectFolder, null, 0, (byte)3, false, false, null);
				}
			}else if (mode == 6) {
				if (currentPath != null && !(currentPath.equals("/"))) {
					if (listener != null) {
						if (itemz != null && itemz.length > 0) {
							String[] fileNames = new String[itemz.length];
							for (int i = 0; i < itemz.length; i++) {
								String path = itemz[i].getPath();
								if (path.startsWith("file://")) {
									int prefixLen = "file://".length();
									path = path.substring(prefixLen);
								}
								fileNames[i] = path;
							}
							listener.call(fileNames);
						}else {
							listener.call("null");
						}

						if (closeOnDone) {
							UiManager.getInstance();
							UiManager.goBack(false, false);
						}
					}
				}else {
					UiManager.getInstance().secondaryPanel.refreshContent();
					UiManager.showDialogButtons(UiManager.getInstance().secondaryPanel, MessageBox.titleText, Strings.selectFolder, null, 0, (byte)3, false, false, null);
				}
			}
			// Clears the panel's chosen option so that the next opening starts without one.
			if (panel != null) {
				if (panel.getSelectedOption() != null) {
					panel.selectOption(null);
				}
			}
		}
	}

	/**
	 * The toolbar is moved twice; only the second position counts, just below the title bar plus
	 * one padding. It stays hidden until Go To.
	 */
	private void createPathBar() {
		filterLabel = new TextElement(Strings.goTo);
		filterLabel.setListener(this);
		
		filterField = new EditField(filterLabel.getWidth() + 2 + padding);
		filterField.setPositionX(padding);
		// For example, a screen of 240, a label of 40 and a padding of 6 give 240 - 6 - 40 - 15 =
		// 179, and the label then sits at 12 + 179 = 191.
		filterField.setWidth(DisplayConfig.screenWidth - padding - filterLabel.getWidth() - (padding * 2 + 3));
		filterLabel.setPositionX(padding * 2 + filterField.getWidth());
		
		filterField.hint = Strings.pathHint;

		bottomLimit = DisplayConfig.canvasHeight - filterField.getHeight();

		toolbar = new BackgroundStyle(DisplayConfig.screenWidth, filterField.getHeight());
		toolbar.setPositionY(DisplayConfig.canvasHeight - filterField.getHeight() - titleBar.getHeight());
		toolbar.addChild(filterField);
		toolbar.addChild(filterLabel);
		toolbar.setSelectable(false);
		toolbar.bgColor = backgroundColor;
		toolbar.setPositionY(padding + titleBar.getHeight() + titleBar.getY());
		addChild(toolbar);
		
		toolbar.setVisible(false);
	}

	public String currentPath = null;

	/**
	 * In mode 4 the field shows the folder just entered.
	 */
	private void openSelected() {
		enterSelected();
		if (this.mode == 4) {
			pathField.setText(currentPath);
		}
	}

	/**
	 * Follows the selected item's path, which for the go-up entry is parentPath. browse moves
	 * currentPath even when listing fails, and then the old list stays on screen.
	 */
	private void enterSelected() {
		ConnectionItem dei = (ConnectionItem) listView.getSelectedItem();
		String newPath = dei.path;
		if (newPath != null) {
			entries = browse(newPath);
			showEntries(entries);
		}
	}

	/**
	 * A null array changes nothing. The title is the tail of parentPath plus the folder name that
	 * fits in the screen width less twice the status bar height. The view then scrolls back to the
	 * top and registers this screen as the current UI.
	 */
	private void showEntries(ConnectionItem[] entries) {
		if (entries != null) {
			listView.reset();
			titleBar.setText(LineWrapper.create().lastFittingSuffix(DisplayConfig.screenWidth - DisplayConfig.statusBarHeight * 2, parentPath + getFileName(currentPath), GraphicsHelper.createPaint()));

			for (int i = 0; i < entries.length; i++) {
				listView.addChild(entries[i], 0, false);
			}
			listView.lastSelected = null;

			if (initialized || this.mode == 2 || this.mode == 4 || this.mode == 6) {
				listView.updateFocus(true, false);
			}
			int height = listView.getHeight();
			((Container)content).contentHeight = height;
			((Container)content).updateScroll();
			((Container)content).scrollTo(0, 0);

			Configuration.getInstance().setCurrentUi(this);
		}
	}

	ConnectionItem[] entries = null;

	/**
	 * Sets the path first, because loadEntries reads currentPath.
	 */
	public ConnectionItem[] browse(String path) {
		setCurrentPath(path);
		return loadEntries();
	}

	/**
	 * Below the root, a go-up entry comes first. Names ending in '/' become folders with size -1;
	 * files get size 0, and mode 4 drops them. Folders are inserted at the front (index 0 at the
	 * root, 1 after go-up) so they precede files, then sortEntries orders each group.
	 */
	public ConnectionItem[] loadEntries() {

		String fileList[] = null;
		try {
			if (currentPath.equals("/")) {
				fileList = FileUtil.list(FileUtil.open(currentPath));
			} else {
				fileList = FileUtil.list(FileUtil.open(currentPath));
			}
		} catch (IOException e) {
			e.printStackTrace();
			fileList = null;
		}
		
		if (fileList != null) {
			ArrayList nodeList = new ArrayList();
			ConnectionItem node = null;
			if (currentPath.equals(rootPath)) {
				node = null;
				setSelectedPath(null);
			}else{
				// entry leading back to the parent folder
				node = new ConnectionItem(1);
				ComponentBuilder.setIconType(node, -1);
				
				node.name = parentPath;
				node.path = parentPath;
				node.size = -1;

				node.setLabel(Strings.goUp);
				nodeList.add(node);
				setSelectedPath(parentPath);
			}
			for (int i = 0; i < fileList.length; i++) {
				try {
					// Items are built with type 2 in the check-list modes 2 and 6.
					if (mode != 2 && mode != 6) {
						node = new ConnectionItem(1);
					}else {
						node = new ConnectionItem(2);
					}
					
					String name = fileList[i];
					
					node.name = getFileName(name);
					// Folder paths keep the trailing slash; for example, "/C:/" + "docs/" gives
					// "/C:/docs/".
					node.path = currentPath + name;
					if (name.charAt(name.length() - 1) == '/') {
						node.setType(1);
						ComponentBuilder.setIconType(node, 10);
						node.size = -1;
					} else {
						ComponentBuilder.applyFileIcon(node, node.name);
						try {
							node.size = 0;
						} catch (Exception e) {
							node.size = 0;
						}
					}
					
					if (node.getKind() == 10) {
						node.setLabel(node.name);
					}else {
						node.setLabel(node.name + "");
					}

								
				} catch (Exception e) {
					e.printStackTrace();
		        }

				// folders (size -1) go first, after the "go up" entry; mode 4 lists folders only
				if (mode != 4) {
					if (node.size == 0) {
						nodeList.add(node);
					} else {
						nodeList.add(currentPath.equals(rootPath) ? 0 : 1, node);
					}
				} else if (mode == 4 && node.size == -1) {
					nodeList.add(node);
				}
			}
			entries = new ConnectionItem[nodeList.size()];
			entries = (ConnectionItem[]) nodeList.toArray(entries);
			sortEntries(entries);
			return entries;
		} else {
			return null;
		}
	}

	/**
	 * Bubble sort from the end that skips the go-up entry. A swap needs isBefore and an equal
	 * size, so folders (-1) and files (0) never cross. A pass with no swap ends the sort early. On
	 * an empty array, the first check throws, is caught, and the loop does not run.
	 */
	private void sortEntries(ConnectionItem[] entries) {
		int start = 0;
		try {
			if (entries[0].getLabel().equals(Strings.goUp)) {
				start = 1;
			}
		} catch (Exception e) {
		}

		for (int i = start; i < entries.length; i++) {
			boolean changed = false;
			for (int j = entries.length - 2; j >= i; j--) {
				ConnectionItem a = (ConnectionItem) entries[j + 1];
				ConnectionItem b = (ConnectionItem) entries[j];
				if (a.isBefore(b) && a.size == b.size) {
					entries[j + 1] = b;
					entries[j] = a;
					changed = true;
				}
			}
			if (!changed) {
				break;
			}
		}
	}

	/**
	 * s must not be null. Before resolveRoot, rootPath is null, so the parent is always derived
	 * from the path.
	 */
	public void setCurrentPath(String s) {
		currentPath = s;

		if (currentPath.equals(rootPath)) {
			parentPath = "/";
		} else {
			parentPath = getParentPath(currentPath);
		}
	}

	/**
	 * Returns the last piece of the path; when that piece is empty, the one before it is used
	 * instead.
	 */
	public static String getFileName(String path) {
		if (path == null || path.length() == 0) {
			return "";
		}
		
		
		String[] segs = StringUtils.split(path, "/");
		
		return segs == null ? "" : (segs.length == 0 ? "" : (segs[segs.length - 1].length() == 0 ? segs[segs.length - 2] : segs[segs.length - 1]));
	}

	public static String getParentPath(String path) {
		boolean withProtocol = path.startsWith("file://");

		if (withProtocol) {
			path = path.substring(7);
		}

		int start = 0;
		StringBuffer sb;
		String[] segs = StringUtils.split(path, "/");
		String parent = null;
		if (segs.length == 0) {
			parent = null;
		} else if (segs.length == 1) {
			parent = "/";
		} else {
			int len = segs[segs.length - 2].length() == 0 ? segs.length - 2 : segs.length - 1; 
			
			sb = new StringBuffer();
			if (withProtocol) {
				sb.append("file://");
			}
			for (int i = start; i < len; i++) {
				sb.append("/");
				sb.append(segs[i]);
			}
			sb.append("/");
			parent = sb.toString();
		}
		return parent;
	}

	@Override
	public void onItemClick(ItemList2 list2, IconItem icon, int mx, int my, int state) {
		if (icon instanceof ConnectionItem) {
			ConnectionItem i = (ConnectionItem) icon;
			switch (state) {
			case 4:
			case 12:
				if (i.getKind() == 10 || i.getKind() == -1) {
					openSelected();				
				}else{
					if (mode == 2 || mode == 6) {
						int mx_ = i.width;
						if (listView.isCheckMode()) {
							mx_ = i.width / 2;
						}
						if (mx >= mx_ && openOnClick && (i.getKind() == 8 || i.getKind() == 3)) {
							UiManager.openFile(i.getPath(), false, "_blank");
						}else {
							boolean flag = i.isChecked() ? false : true;
							i.setChecked(flag);
						}

					}else {
						pathField.setText(listView.getSelectedItem().getLabel());
					}
				}							
				break;
			case 10:
				if (i.getKind() == 10) {
					i.setChecked(true);
				}
				break;
			case 11:
				if (i.getKind() == 10) {
					i.setChecked(false);
				}
				break;
			default:
				break;
			}
		}
	}

	private void setSelectedPath(String selectedPath2) {
		selectedPath = selectedPath2;
	}
	
	@Override
	public void onFocus(Component c) {
	}

	/**
	 * The start folder is listed before the callback is stored. In mode 3 initialPath must be a
	 * String; a missing folder is created, and the root is used if the folder cannot be listed. An
	 * IOException skips storing the callback and pushing the frame.
	 */
	public void open(Callback callback, Object initialPath, String title) {
		try {
			openBrowser();
			if (mode == 3 && initialPath != null) {
				String path = (String) initialPath;
				Object folder = FileUtil.open(path);
				if (!FileUtil.exists(folder)) {
					FileUtil.create(folder);
				}
				entries = browse(path);
				if (entries == null) {
					entries = browse(rootPath);
				}
				showEntries(entries);
			}
			listener = callback;
			UiManager.pushFrame(this, title);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Like getFileName, but it trims before testing for emptiness and returns the input unchanged
	 * when the split yields nothing.
	 */
	private String lastSegment(String path) {
		String[] segs = StringUtils.split(path, "/");
		if (segs != null && segs.length != 0) {
			if (segs[segs.length - 1].trim().length() == 0) {
				path = segs[segs.length - 2];
			} else {
				path = segs[segs.length - 1];
			}
		}
		return path;
	}
	
	@Override
	public void dispose() {
		// A listener that is an ActionCallback is released before the reference is dropped.
		if(listener instanceof ActionCallback) {
			((ActionCallback)listener).release();
		}
		listener = null;
		
		super.dispose();
	}

	/**
	 * Only mode 3 tells the listener, with null, that the screen closed.
	 */
	public void onClose() {
		if (listener != null) {
			if (mode == 3) {
				listener.call(null);
			}
		}
	}
}
