/*
 * Shows a panel of file attachments, with a command bar that shows the item count and a drop-down
 * menu of actions. Tapping the bar clears and refills the menu with clearItems and addMenuItem,
 * then shows it. A confirmed choice reaches AttachmentMenu.handleAction, which dispatches on the
 * entry's label to the viewer, camera, audio recording, openFile or a custom link. Captured or
 * picked files come back through call(), and addFileItem turns each one into an AttachmentItem row
 * in itemList, recording it in children and viewsByItem. getValue and toString serialize those
 * rows, and setPendingText and restoreText snapshot and roll back the set of attachments.
 */
package com.calvolia.lcdui;

import com.calvolia.adapter.LineWrapper;
import com.calvolia.adapter.PlatformInfo;
import com.calvolia.adapter.PlatformUtil2;
import com.calvolia.adapter.db.FileUtil;
import com.calvolia.adapter.ui.GraphicsHelper;
import com.calvolia.app.AppManager;
import com.calvolia.config2.DisplayConfig;
import com.calvolia.config2.Strings;
import com.calvolia.net2.Callback;
import com.calvolia.request.HttpRequest2;
import com.calvolia.request.RequestBase;
import com.calvolia.request.RequestFactory;
import com.calvolia.script.StorageTools;
import com.calvolia.settings.AppSettings;
import com.calvolia.util.GestureDispatcher;
import com.calvolia.util.StringUtils;
import com.calvolia.util.Task;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Vector;

/**
 * As a Callback, call() receives new file paths or items. As a Task, excute() refreshes the
 * recording timer while recordingState is nonzero.
 */
public class BinaryAttachmentPanel extends BackgroundStyle implements Callback, ClickListener, ContentProvider, Task{
	final static int unitSize = DisplayConfig.scale * 1;
	/**
	 * Shared by every panel and incremented before each capture, so each photo, audio or video
	 * path gets a new numeric suffix. The audio finish and discard paths rebuild the file name
	 * from its current value.
	 */
	private static long fileCounter = 0;
	/**
	 * Vertical space between the command bar and the toolbar and list below it.
	 */
	private static int gap = DisplayConfig.scale * 10;
	private static final int margin = DisplayConfig.scale * 1;
	/**
	 * openFile compares its action argument against openAction. For both openAction and
	 * downloadAction, the appended parameter is "do=" plus downloadAction.
	 */
	public static String openAction = "open";
	public static String downloadAction = "download";
	private boolean recording;
	/**
	 * Panel-wide extra entries that every file's menu appends after its own standard entries.
	 */
	public ArrayList<MenuItem2> attachments = null;
	/**
	 * Maps each ConnectionItem to its AttachmentItem row. addFileItem fills it, and removeItem and
	 * restoreText use it to find the row to remove.
	 */
	private Hashtable viewsByItem = null;
	/**
	 * Copy of children taken by setPendingText; restoreText removes every attachment not found in
	 * it.
	 */
	private ArrayList<Element> snapshotItems = null;
	/**
	 * Entries currently placed in the toolbar menu, kept so clearItems can detach them before the
	 * menu is rebuilt. dispose sets it to null.
	 */
	private ArrayList<MenuItem2> menuItems = null;
	/**
	 * When non-empty, openFile uses it instead of "_blank" as the window target, but only when an
	 * action is given.
	 */
	String target = null;
	/**
	 * Drop-down whose confirmed choice runs handleAction. pendingItem holds the highlighted entry
	 * until confirm commits it to selectedItem.
	 */
	public class AttachmentMenu extends SelectBox {
		@Override
		public void setData(Object obj) {
		}

		/**
		 * A menu entry click only highlights it as pending. Any other source closes the popups
		 * first, and then the confirm button commits and acts while the cancel button restores the
		 * previous highlight.
		 */
		@Override
		public void componentClick(Component src, int x, int y, int ct) {
			if (src instanceof MenuItem2) {
				MenuItem2 menuItem = (MenuItem2) src;
				selectItem(menuItem);
				pendingItem = menuItem;
			} else {
				DialogManager.closeDialogAndRelayout(popupMenu);
				PopupManager.hidePopup(dropdownContainer);
				PopupManager.clearAllPopups();

				if (src.equals(popupMenu.confirmButton)) {
					// handleAction runs even when the pending entry equals the current selection,
					// so confirming the same entry again repeats its action.
					if (pendingItem != null && !pendingItem.equals(selectedItem)) {
						setValueObject(pendingItem.itemText);
						setDisplayText(pendingItem.getLabel());
						selectedItem = pendingItem;
					}
					handleAction();
				} else if (src.equals(popupMenu.cancelButton)) {
					selectItem(selectedItem);
					pendingItem = selectedItem;
				}
			}
		}

		/**
		 * The callback receives the chosen entry's index as an Integer. It marks the entry whose
		 * layoutState equals that index as selected and clears the others, then fires a synthetic
		 * confirm click so handleAction runs at once. For example, argument 2 selects the node
		 * with layoutState 2 and shows options[2]. A non-Integer argument changes no entry but
		 * still confirms.
		 */
		@Override
		public Object createListView() {
			return GraphicsHelper.wrapListCallback(new Callback() {
				@Override
				public Object call(Object arg) {
					// The loop walks the menu content from firstChild along prevSibling links and
					// casts every node to MenuItem2.
					for (Component startNode = dropdownContainer.content.firstChild; startNode != null; startNode = startNode.prevSibling) {
						if (arg instanceof Integer) {
							Integer result = (Integer) arg;
							if (((MenuItem2) startNode).layoutState == result.intValue()) {
								setDisplayText(options[result.intValue()]);
								setValueObject(((MenuItem2) startNode).getDisplayText());
								((MenuItem2) startNode).setSelected(true);
								pendingItem = (MenuItem2) startNode;
								selectedItem = pendingItem;
							} else {
								((MenuItem2) startNode).setSelected(false);
							}
						}
					}
					componentClick(popupMenu.confirmButton, 0, 0, 0);
					TouchGuard.repaint();
					return null;
				}
			}, null);
		}

		/**
		 * Dispatches on the label of selectedItem and does nothing when nothing is selected. The
		 * per-file entries act on currentItem, which AttachmentItem.componentClick sets before the
		 * menu opens.
		 */
		public void handleAction() {
			if (selectedItem != null) {
				String action = selectedItem.getLabel();

				if (action.equals(Strings.ae)) {
					openAttachment();

				} else if (action.equals(Strings.ac)) {
					// Removes the row of the file whose menu was opened, by looking up its view in
					// viewsByItem.
					removeItem(currentItem.file, true);

				} else if (action.equals(Strings.ab)) {
					// Preview, download and open differ only in the action handed to openFile:
					// null, downloadAction and openAction.
					openFile(currentItem.file.getClickUrl(), null);

				} else if (action.equals(Strings.aa)) {
					openFile(currentItem.file.getClickUrl(),downloadAction);
					
				}  else if (action.equals(Strings.ad)) {
					openFile(currentItem.file.getClickUrl(),openAction);

				} else {
					// Only the capture entries and custom links reach this storage check. Without
					// external storage, a message is shown and nothing else runs.
					if (!PlatformInfo.checkSDCard()) {
						UiManager.getInstance().secondaryPanel.refreshContent();
						UiManager.showDialogButtons(UiManager.getInstance().secondaryPanel, MessageBox.titleText, Strings.fq, null, 0, (byte) 3, false, false, null);
						return;
					}

					if (action.equals(Strings.af)) {
						// The photo directory is resolved once through the command handler and
						// kept in the field. It stays set even when prepareFile throws, so later
						// captures reuse it.
						if (photoDir == null) {
							try {
								photoDir = (String) UiManager.getInstance().commandHandler.processSrc((byte) 46, null, null, this, null);
								FileUtil.prepareFile((Object) photoDir);
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
						// The counter is bumped before the path is built. With the counter at 4,
						// this capture is named with suffix 5 and the "jpg" extension.
						fileCounter++;
						PlatformInfo.startCame(BinaryAttachmentPanel.this, "photo", photoDir + "photograhpy" + fileCounter + PlatformInfo.dot + "jpg", null);

					} else if (action.equals(Strings.ai)) {
						if (audioDir == null) {
							try {
								audioDir = (String) UiManager.getInstance().commandHandler.processSrc((byte) 48, null, null, this, null);
								FileUtil.prepareFile((Object) audioDir);
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
						// Turns the dialog buttons into a finish button and a discard button. The
						// panel's componentClick tells them apart by their text.
						recordButton.setText3(Strings.an);
						stopButton.setText3(Strings.be);

						recordButton.bindHandler(BinaryAttachmentPanel.this);
						stopButton.bindHandler(BinaryAttachmentPanel.this);

						// The recording dialog is owned by the panel for native-style apps and by
						// this menu otherwise.
						if (AppManager.currentApp != null && AppManager.currentApp.isNativeStyle()) {
							UiManager.getInstance().secondaryPanel.dialog.owner = BinaryAttachmentPanel.this;
						} else {
							UiManager.getInstance().secondaryPanel.dialog.owner = this;
						}
						UiManager.showDialogButtons(UiManager.getInstance().secondaryPanel, MessageBox.titleText, Strings.al, elapsedText, 8, (byte) 6, false, false, new TextElement[] {recordButton, stopButton});
						
						GestureDispatcher.getInstance().register(BinaryAttachmentPanel.this);
						
						fileCounter++;

						// The start time is taken before recording begins, and excute measures
						// elapsed seconds from it.
						recordStartTime = System.currentTimeMillis();

						PlatformInfo.handleAudioOperation(BinaryAttachmentPanel.this, "start", audioDir + "audio" + fileCounter + PlatformInfo.dot + PlatformInfo.audioType, null);

						// A nonzero state is what makes excute push elapsed-time updates into the
						// dialog.
						recordingState = 1;
					} else if (action.equals(Strings.ak)) {
						if (videoDir == null) {
							// Unlike the photo and audio branches, the directory lookup here sits
							// outside the try, so only prepareFile's IOException is caught.
							videoDir = (String) UiManager.getInstance().commandHandler.processSrc((byte) 47, null, null, this, null);
							try {
								FileUtil.prepareFile((Object) videoDir);
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
						fileCounter++;
						PlatformInfo.startCame(BinaryAttachmentPanel.this, "video", videoDir + "vedio" + fileCounter + PlatformInfo.dot + "mp4", null);
					} else if (action.equals(Strings.ag)) {
						PlatformUtil2.a(BinaryAttachmentPanel.this,false);

					} else if (action.equals(Strings.ah)) {
						PlatformUtil2.a(BinaryAttachmentPanel.this,true);

					} else {						
						// Any other label comes from the attachments list or a file's own entries.
						// An http URL becomes an HTTP request and anything else a bridge request,
						// and the window target is taken from the entry.
						releaseResources();
						String url = selectedItem.getClickUrl();
						RequestBase request;
						
						if (StringUtils.isHttpUrl(url)) {
							HttpRequest2 possibleUrl = RequestFactory.createHttpRequest(AppSettings.extraInfo);
							request = possibleUrl;
							possibleUrl.setUrl(url);
						} else {
							request = RequestFactory.createBridgeRequest(url, AppSettings.extraInfo);
						}

						request.setWindowTarget(selectedItem.getTarget());
						UiManager.getInstance().processLink(request);
					}
				}
			}

		}
	}

	/**
	 * One row per attached file. It holds the file's ConnectionItem and the screen it lays out
	 * against, and a click on it builds that file's action menu.
	 */
	public class AttachmentItem extends ExpandableItem {
		/**
		 * Set once a size badge is drawn, so the title width also leaves room for the badge.
		 */
		private boolean sizeShown = false;
		private int textWidth = 0;
		private ConnectionItem file;
		private Screen handler;
		public TextItem titleLabel;

		public ConnectionItem getFile() {
			return file;
		}

		public AttachmentItem(int status, ConnectionItem file, Screen handler) {
			super(status, 10);
			this.file = file;
			this.handler = handler;
		}

		public void b(int x, int y) {

		}

		/**
		 * Sets currentItem, empties the menu, and adds each entry that applies to this file. For
		 * preview, download, open and delete, a file flag such as previewable decides whether the
		 * file's own permission or a panel default is checked. The entry is then added only if the
		 * matching can-flag is also true. For example, previewable false with allowOpen true still
		 * shows preview only when canPreview is true.
		 */
		public void componentClick(Component src, int x, int y, int ct) {
			if (src instanceof AttachmentItem) {
				currentItem = this;
				
				clearItems();
				
				if ((file.previewable ? file.canPreview : allowOpen)) {
					addMenuItem(toolbar, file.canPreview, Strings.ab);
				}
				
				// Download and open also require file.folder. Their panel-wide fallbacks are
				// allowShare and allowDelete respectively.
				if (file.folder && (file.downloadable ? file.canDownload : allowShare)) {
					addMenuItem(toolbar, file.canDownload, Strings.aa);
				}
				
				if (file.folder && (file.openable ? file.canOpen : allowDelete)) {
					addMenuItem(toolbar, file.canOpen, Strings.ad);
				}
				
				// Panel-wide custom entries come first, then the file's own entries list.
				if (    attachments != null          &&
				     	attachments.size() > 0          
					) {
					addMenuItems(toolbar, attachments);
		        }
				
				if(file.entries != null && file.entries.size() > 0) {
					addMenuItems(toolbar, file.entries);
				}	
				
				// The delete entry falls back to openEnabled when the file is not marked
				// deletable.
				if (file.deletable ? file.canDelete : openEnabled) {
					addMenuItem(toolbar, file.canDelete, Strings.ac);
				}
				
				// The menu pops up only when at least one entry was added.
				if (toolbar.dropdownContainer.content.firstChild != null) {
					toolbar.showOptions(false);
				}
			}
		}

		/**
		 * Records the touch position and clears the pressed state.
		 */
		public void a(int x, int y) {
			setLastX(x);
			setLastY(y);

			setPressed(false);
		}

		/**
		 * Links the file back to this row and panel on first layout, sets the icon and size badge,
		 * and wraps the file label into the width left over.
		 */
		public void layoutItem() {
			if (file.attachment == null) {
				file.attachment = this;
				file.attachmentPanel = BinaryAttachmentPanel.this;
			}
			setLeftImage(file.getIcon());

			// Size is shown in whole KB, with a minimum of 1KB, and in MB only above 1024 KB. For
			// example, 500 bytes gives 0, shown as 1KB; 5000 gives 4KB; 3000000 gives 2929 KB and
			// then 2MB. Exactly 1024 KB still shows as 1024KB.
			if (file.size > 0) {
				int fSize = (int)file.size / 1024;
				if (fSize == 0)
					setBadge(1 + "KB", -1);
				else if (fSize > 1024)
					setBadge((fSize / 1024) + "MB", -1);
				else
					setBadge(fSize + "KB", -1);
				sizeShown = true;
			}

			hasContent = true;
			titleLabel = new TextItem();

			String fileName = file.getLabel();
			content = new Paragraph(10, 10);
			
			// Layout runs first because textWidth depends on the width it sets.
			layout(handler, getWidth());	
			
			if(sizeShown) {
				// The title width is the row width minus the icon, the badge text with a 2-pixel
				// gap, and both side margins.
				textWidth = getWidth() - file.getIcon().getWidth() - GraphicsHelper.stringWidth(font, badge, cache) - 2 - LayoutMetrics.sideMargin * 2;
			}else {
				textWidth = getWidth() - file.getIcon().getWidth() - LayoutMetrics.sideMargin * 2;
			}
				
			String textBreaked = LineWrapper.create().wrap(fileName, textWidth, BinaryAttachmentPanel.this.font,false, cache);
			
			titleLabel.setText2(textBreaked);
			
			content.addChild(titleLabel);	        
		}
	}

	/**
	 * openEnabled is the fallback that decides whether a file without its own deletable flag gets
	 * a delete entry.
	 */
	public void setOpenEnabled(boolean enableOpen) {
		this.openEnabled = enableOpen;
	}

	/**
	 * allowSave matters only in the command-bar shortcut that opens the viewer directly when it is
	 * the sole possible action.
	 */
	public void setAllowSave(boolean enableSave) {
		this.allowSave = enableSave;
	}

	private String currentPath = null;

	public String getCurrentPath() {
		return currentPath;
	}

	public void setCurrentPath(String currentPath) {
		this.currentPath = currentPath;
	}

	/**
	 * While recording is true, a command-bar tap skips building the menu and calls PlatformUtil2.a
	 * instead.
	 */
	public void setRecording(boolean isRecording) {
		this.recording = isRecording;
	}

	public boolean isRecording() {
		return recording;
	}

	/**
	 * readOnly is passed to the viewer frame opened by openAttachment.
	 */
	public boolean isReadOnly() {
		return readOnly;
	}

	public void setReadOnly(boolean readOnly) {
		this.readOnly = readOnly;
	}

	/**
	 * Fills the menu with the six default entries only when it is empty. Here the view entry is
	 * always included, unlike the command-bar path, which honours showView. It then hooks confirm
	 * and cancel to the toolbar, refreshes the count label and sizes the panel to the list plus
	 * the toolbar.
	 */
	public void refreshMenu() {
		if (menuItems.size() == 0) {
			addMenuItem(toolbar, true, Strings.ae);
			addMenuItem(toolbar, photoOption, Strings.af);
			addMenuItem(toolbar, audioOption, Strings.ai);
			addMenuItem(toolbar, videoOption, Strings.ak);
			addMenuItem(toolbar, recordOption, Strings.ag);
			addMenuItem(toolbar, scanOption, Strings.ah);
		}
		toolbar.popupMenu.setConfirmListener(toolbar);
		toolbar.popupMenu.setCancelListener(toolbar);
		centerLabel.setText2(String.valueOf(itemList.childCount));
		setHeight(itemList.getOuterHeight() + toolbar.getHeight());
	}

	/**
	 * Nonzero while an audio recording is running; the audio branch of handleAction sets it to 1.
	 */
	public byte recordingState = 0;
	private long recordStartTime = 0;
	/**
	 * Last formatted timer text, also passed as the initial dialog message. It is null before the
	 * first excute tick.
	 */
	private String elapsedText = null;

	/**
	 * Detaches every entry the panel placed in the menu and drops the selection if it was one of
	 * them, so a rebuilt menu starts empty. pendingItem is cleared first so a later confirm cannot
	 * commit a removed entry.
	 */
	public void clearItems() {
		toolbar.pendingItem = null;

		if (menuItems != null) {
			for (int i = 0; i < menuItems.size(); i++) {
				MenuItem2 menuItem = (MenuItem2) menuItems.get(i);
				if (menuItem != null) {
					toolbar.attachItem(menuItem, true);
					if (menuItem.equals(toolbar.selectedItem)) {
						toolbar.selectedItem = null;
					}
				}
			}
			menuItems.clear();
		}
	}

	/**
	 * Does nothing when add is false. Otherwise it creates a new OptionItem routed to this panel's
	 * click handler and relays out after each entry.
	 */
	private void addMenuItem(SelectBox addMenu, boolean add, String text) {
		if (add) {
			MenuItem2 addTarget = new OptionItem();
			addTarget.setMode(1);
			addTarget.setHeight(Dimens.current().getSize());
			addTarget.setListener((ClickListener) this);
			addTarget.setLabel(text);

			addMenu.setCurrentItem(addTarget);
			menuItems.add(addTarget);

			updateLayout();
		}
	}

	/**
	 * Reuses the caller's MenuItem2 objects instead of copying them, so the same instances are
	 * re-sized and re-routed to this panel each time a menu is built.
	 */
	private void addMenuItems(SelectBox addMenu, ArrayList<MenuItem2> items) {
		for (int i = 0; i < items.size(); i++) {
			MenuItem2 addTarget = items.get(i);
			addTarget.setMode(1);
			addTarget.setHeight(Dimens.current().getSize());
			addTarget.setListener((ClickListener) this);

			addMenu.setCurrentItem(addTarget);
			menuItems.add(addTarget);

			updateLayout();
		}
	}

	/**
	 * Keeps the command bar's enabled state in step with the panel, so a disabled panel cannot
	 * open its menu.
	 */
	@Override
	public void setEnabled(boolean state) {
		super.setEnabled(state);
		commandBar.setEnabled(state);
	}

	public SelectBox toolbar = null;

	/** The attachment menu (the toolbar drop-down). */
	public SelectBox getMenu() {
		return toolbar;
	}

	private boolean showMenu = true;
	/**
	 * Holds the AttachmentItem rows; its childCount is the number shown in the center label.
	 */
	public SlideListContainer itemList;
	/**
	 * recordButton and stopButton are reused in every recording dialog. commandBar is the tappable
	 * bar that opens the menu.
	 */
	private TextElement recordButton, stopButton, commandBar;
	/**
	 * Three labels right-aligned along the bottom of the command bar, with the item count in the
	 * middle.
	 */
	private TextItem leftLabel,centerLabel,rightLabel;

	/**
	 * Field initializers such as listHeight run before this body, so the initial width is 95
	 * percent of the screen width. The body builds the bar, labels, toolbar and list and stacks
	 * the toolbar and list below the bar plus gap.
	 */
	public BinaryAttachmentPanel( int layout) {
		super(10, 10);
		
		backgroundColor = ColorPalette.attachmentPanelColor;
		backgroundImage = null;
		backgroundSlices = null;
		
		menuItems = new ArrayList<MenuItem2>(10);
		attachments = new ArrayList<MenuItem2>();
		viewsByItem = new Hashtable();

		recordButton = new TextElement(Strings.bd);
		stopButton = new TextElement(Strings.be);
		paddingBottom = gap;

		commandBar = new TextElement(Strings.ao);
		commandBar.setListener((ClickListener) this);

		Object arrow = GraphicsHelper.createFont(0, 0,8);
		
		leftLabel = new TextItem();
		leftLabel.setText2(Strings.ap);
		leftLabel.setBgColor(ColorPalette.recordLabelColor);
		leftLabel.attachNative(arrow);
		leftLabel.setPositionY(commandBar.getHeight() - leftLabel.getHeight());

		centerLabel = new TextItem();
		centerLabel.setText2(String.valueOf(0));
		centerLabel.setBgColor(ColorPalette.recordTimeColor);
		centerLabel.attachNative(arrow);
		centerLabel.setPositionY(commandBar.getHeight() - leftLabel.getHeight());
		
		rightLabel = new TextItem();
		rightLabel.setText2(Strings.aq);
		rightLabel.setBgColor(ColorPalette.recordLabelColor);
		rightLabel.attachNative(arrow);
		rightLabel.setPositionY(commandBar.getHeight() - leftLabel.getHeight());
		
		// The labels are placed right to left. With width 300 and label widths 40, 20 and 40, they
		// start at 200, 240 and 260.
		leftLabel.setPositionX(listHeight - (leftLabel.getWidth() + centerLabel.getWidth() + rightLabel.getWidth()));
		centerLabel.setPositionX(leftLabel.getPositionX() + leftLabel.getWidth());
		rightLabel.setPositionX(listHeight - (rightLabel.getWidth()));
		

		toolbar = new AttachmentMenu();
		toolbar.createPopup();
		toolbar.setPositionY((commandBar.getHeight() + gap));

		itemList = new SlideListContainer(listHeight);
		itemList.setPositionY((commandBar.getHeight() + gap));
		itemList.paddingLeft = margin;
		itemList.paddingTop = margin;
		itemList.paddingRight = margin;
		itemList.paddingBottom = margin;

		itemList.backgroundColor = ColorPalette.attachmentListColor;
		itemList.setPositionX(0);
		setWidth(listHeight);
		setHeight(itemList.getOuterHeight() + commandBar.getOuterHeight() + gap);
		
		addChild(toolbar);
		addChild(commandBar);
		addChild(leftLabel);
		addChild(centerLabel);
		addChild(rightLabel);
		addChild(itemList);
	}

	private byte mode = 0;

	/**
	 * Holds the panel width despite its name: 95 percent of the screen width at first, for example
	 * 684 on a 720-wide screen, and the current width after each updateLayout.
	 */
	private int listHeight = (DisplayConfig.screenWidth * 95 / 100);

	/**
	 * showView controls both the view entry on a command-bar tap and, together with the capture
	 * options, whether the bar is visible.
	 */
	public boolean showView = true;
	public boolean openEnabled = true;
	public boolean photoOption = false;
	public boolean audioOption = false;
	public boolean videoOption = false;
	public boolean recordOption = false;
	public boolean scanOption = false;
	public boolean allowOpen = true;
	public boolean allowShare = true;
	public boolean allowDelete = true;
	public boolean allowSave = true;
	private String photoDir = null;
	private String audioDir = null;
	private String videoDir = null;

	private boolean readOnly = false;

	/**
	 * Returns 1 when the flag is applied and 2 when the platform lacks the capability, in which
	 * case the flag is left unchanged; the audio and video setters follow the same rule.
	 */
	public byte setPhotoOption(boolean photoOption) {
		if (PlatformInfo.photoEnable) {
			this.photoOption = photoOption;

			return 1;
		} else {
			return 2;
		}
	}

	public byte setAudioOption(boolean audioOption) {
		if (PlatformInfo.audioEnable) {
			this.audioOption = audioOption;

			return 1;
		} else {
			return 2;
		}
	}

	public byte setVideoOption(boolean videoOption) {
		if (PlatformInfo.videoEnable) {
			this.videoOption = videoOption;

			return 1;
		} else {
			return 2;
		}
	}

	public void setAllowOpen(boolean allowOpen) {
		this.allowOpen = allowOpen;
	}

	public void setAllowShare(boolean allowShare) {
		this.allowShare = allowShare;
	}

	public void setAllowDelete(boolean allowDelete) {
		this.allowDelete = allowDelete;
	}

	public AttachmentItem currentItem;

	/**
	 * Task callback. While recording, it formats the elapsed whole seconds as zero-padded HH:MM:SS
	 * after the recording prompt and pushes the text into the dialog. For example, 3725 seconds
	 * gives 01:02:05, and hours of 100 or more print all their digits.
	 */
	public void excute() {
		if (recordingState > 0) {
			String elapsed = Strings.al;

			long recordInterval = ((System.currentTimeMillis() - recordStartTime) / 1000);

			long hour = 0;
			long minute = 0;
			long second = 0;

			StringBuffer sb = new StringBuffer();

			hour = recordInterval / 3600;
			minute = recordInterval % 3600 / 60;
			second = recordInterval % 3600 % 60;

			if (hour < 10) {
				sb.append("0").append(hour).append(":");
			} else {
				sb.append(hour).append(":");
			}
			if (minute < 10) {
				sb.append("0").append(minute).append(":");
			} else {
				sb.append(minute).append(":");
			}
			if (second < 10) {
				sb.append("0").append(second);
			} else {
				sb.append(second);
			}

			elapsedText = elapsed + sb.toString();

			UiManager.getInstance().secondaryPanel.updateMessage(elapsedText);
		}
	}

	/**
	 * Any width change relays out the bar, labels and list to the new width.
	 */
	public void setWidthOnly(int deltaY) {
		super.setWidthOnly(deltaY);
		updateLayout();
	}

	public void refreshItems() {
		updateLayout();
	}

	/**
	 * Places an IconItem at the given position among this panel's non-Spacer children by swapping
	 * it into the chain in place of the child found there. The chain runs from firstChild along
	 * prevSibling links. Objects that are not IconItems are ignored.
	 */
	public void setItem(int index, Object obj) {
		if (!(obj instanceof IconItem)) {
			return;
		}

		IconItem addItem = (IconItem) obj;

		Component child = firstChild;

		int i = 0;

		while (child != null) {
			if (child instanceof Spacer) {
				child = child.prevSibling;

				continue;
			}

			if (index == i) {
				// If the same object already sits at that position, no links are changed.
				if (!child.equals(addItem)) {
					addItem.setPositionX(child.getPositionX());
					addItem.setPositionY(child.getPositionY());

					addItem.setWidth(width - 2);

					if (child.nextSibling != null) {
						if (lastChild.equals(child)) {
							lastChild = addItem;
						}

						addItem.nextSibling = child.nextSibling;
						child.nextSibling.prevSibling = addItem;
						child.nextSibling = null;
					}

					if (child.prevSibling != null) {
						if (firstChild.equals(child)) {
							firstChild = addItem;
						}

						addItem.prevSibling = child.prevSibling;
						child.prevSibling.nextSibling = addItem;
						child.prevSibling = null;
					}
				}
				// i is bumped before the break so a filled slot fails the append test below. For
				// example, index 1 found at the second child leaves i at 2.
				i++;
				break;
			} else {
				i++;
			}

			child = child.prevSibling;
		}

		// An index past the end, such as 5 when there are three children, appends the item after
		// lastChild, grows the panel height and bumps itemList's count.
		if (index >= i) {
			addItem.setPositionY(lastChild.getPositionY() + lastChild.getHeight());
			lastChild.prevSibling = addItem;
			addItem.nextSibling = lastChild;
			lastChild = addItem;
			addItem.setPositionX(1);
			addItem.setWidth(width - 2);

			setHeight(getHeight() + addItem.getHeight());

			itemList.childCount++;
		}

		addItem.setContainer(this);
		addItem.setListener(this);

		if (UiManager.getCurrentFrame() instanceof CachedPage) {
			ViewLock.relayout((CachedPage) UiManager.getCurrentFrame());
		}

		TouchGuard.repaint();

	}

	/**
	 * Index 0 clears all content. An index below the count keeps the first index non-Spacer
	 * children and cuts the chain after the last kept one, recounting childCount over the children
	 * walked, Spacers included. Any larger index only relays out.
	 */
	public void truncateItems(int index) {
		int i = 0;

		if (index == 0) {
			resetContent();
		} else if (index < itemList.childCount) {
			itemList.childCount = 0;
			Component child = firstChild;

			while (child != lastChild) {
				itemList.childCount++;

				if (child instanceof Spacer) {
					child = child.prevSibling;

					continue;
				}

				if (++i == index) {
					lastChild = child;
					child.prevSibling = null;
					break;
				}

				child = child.prevSibling;
			}
		}

		refreshItems();

		if (UiManager.getCurrentFrame() instanceof CachedPage) {
			ViewLock.relayout((CachedPage) UiManager.getCurrentFrame());
		}

		TouchGuard.repaint();
	}

	/**
	 * Builds a request for the URL: an HTTP request for http URLs, none for ".mscp" scripts (which
	 * run through command 20), and an image-resource request otherwise. The URL is wrapped as a
	 * viewfileremote action unless it already contains "?action". For example, "docs/a.pdf" with
	 * openAction becomes "?action=viewfileremote&url=docs/a.pdf&do=download". Exceptions are
	 * printed and swallowed.
	 */
	public void openFile(String url, String action) {
		HttpRequest2 request = null;

		if (url != null) {
			try {
				if (StringUtils.isHttpUrl(url)) {
					request = RequestFactory.createHttpRequest(AppSettings.extraInfo);
				} else if (url.endsWith(".mscp")) {
					UiManager.getInstance().commandHandler.processCmd(null, (byte) 20, new String[] {url, "true"});
				} else {
					request = ComponentBuilder.loadImageResource((Component) this, url);
				}

				if (request != null) {
					request.setWindowTarget("_blank");

					StringBuffer buffer = new StringBuffer();
					if (url.indexOf("?action") == -1) {
						buffer.append("?action=viewfileremote&url=");
						buffer.append(url);
					} else {
						buffer.append(url);
					}

					if (action != null) {
						buffer.append('&');
						buffer.append("do=");
						buffer.append(downloadAction);

						// Opening makes the request one-shot with no retries; downloading keeps
						// the request's defaults.
						if (action.equals(openAction)) {
							request.retryable = false;
							request.autoRetry = false;
							request.oneShot = true;
						}

						if (!StringUtils.isEmpty((Object) target)) {
							request.setWindowTarget(target);
						}
					}

					if (!showMenu) {
						buffer.append("&showmenu=false");
					}

					request.setUrl(buffer.toString());
					UiManager.getInstance().processLink((Object) request);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Ignored while the panel is disabled. A menu entry with a click URL navigates, and any menu
	 * entry click clears popups. Text buttons are told apart by their current text: finish
	 * recording, discard recording, or the command bar.
	 */
	public void componentClick(Component src, int x, int y, int ct) {
		if (isEnabled()) {
			if (src instanceof MenuItem2) {
				if (((MenuItem2) src).getClickUrl() != null) {
					releaseResources();

					RequestBase request;
					String url = ((MenuItem2) src).getClickUrl();

					if (StringUtils.isHttpUrl(url)) {
						HttpRequest2 possibleUrl = RequestFactory.createHttpRequest(AppSettings.extraInfo);
						request = possibleUrl;
						possibleUrl.setUrl(url);
					} else {
						request = RequestFactory.createBridgeRequest(url, AppSettings.extraInfo);
					}

					request.setWindowTarget(((MenuItem2) src).getTarget());

					UiManager.getInstance().processLink(request);
				}

				PopupManager.clearAllPopups();
			} else if (src instanceof TextElement) {
				String textContent = ((TextElement) src).getCurrentText();

				if (textContent.equals(Strings.an)) {
					UiManager.getInstance().secondaryPanel.hide();
					GestureDispatcher.getInstance().unregister(this);
					// Finishing hands the full path under audioDir to call(), which adds the
					// recording as a local attachment through addLocalFile.
					PlatformInfo.handleAudioOperation(BinaryAttachmentPanel.this, "stop", "audio" + fileCounter + PlatformInfo.dot + PlatformInfo.audioType, null);
					call((Object) (audioDir + "audio" + fileCounter + PlatformInfo.dot + PlatformInfo.audioType));
				}else if(textContent.equals(Strings.be)) {
					stopAudio();
				} else if (textContent.equals(Strings.ao)) {
					clearItems();

					if (isRecording()) {
						PlatformUtil2.a(this,false);
					} else {

						addMenuItem(toolbar, showView, Strings.ae);
						addMenuItem(toolbar, photoOption, Strings.af);
						addMenuItem(toolbar, audioOption, Strings.ai);
						addMenuItem(toolbar, videoOption, Strings.ak);
						addMenuItem(toolbar, recordOption, Strings.ag);
						addMenuItem(toolbar, scanOption, Strings.ah);

						// When viewing is the only possible action and saving is not allowed, the
						// viewer opens at once and the built menu is not shown.
						if (showView && !allowSave && !photoOption && !audioOption && !videoOption && !recordOption && !scanOption) {
							openAttachment();

						} else {
							toolbar.showOptions(false);
						}
					}
				}
			}
		}
	}
	
	/**
	 * Discards the current recording: it unregisters the timer task, hides the dialog, stops
	 * recording and deletes the file named with the current counter. Delete failures are only
	 * printed.
	 */
	public void stopAudio() {
		GestureDispatcher.getInstance().unregister(this);
		
		UiManager.getInstance().secondaryPanel.hide();

		PlatformInfo.handleAudioOperation(BinaryAttachmentPanel.this, "stop", "audio", null);
		
		try {
			FileUtil.delete(audioDir + "audio" + fileCounter + PlatformInfo.dot + PlatformInfo.audioType);
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	/**
	 * A hit counts only when the point is inside src and the panel is enabled.
	 */
	public boolean a(Component src, int x, int y) {
		return ComponentBuilder.isWithinBounds(x, y, src) && isEnabled();
	}

	public void setValue(Object obj) {
		super.setValue(obj);
	}

	/**
	 * Collects one {name, path, isLocal} triple per AttachmentItem found in any SlideListContainer
	 * child. Local items take their name from the title path, and others use fileName. A title
	 * such as "jsdata:x" maps to logDir plus appId plus "/jsdata/x". The result is null, not an
	 * empty Vector, when there are no attachments.
	 */
	public Object getValue() {
		Vector ret = new Vector();
		for (Component child = firstChild; child != null; child = child.prevSibling) {
			if (child instanceof SlideListContainer) {
				for (Component node = ((SlideListContainer) child).firstChild; node != null; node = node.prevSibling) {
					if (node instanceof AttachmentItem) {
						ConnectionItem item = ((AttachmentItem) node).file;
						
						boolean localImage = item.networkType.equals("localization");
						String value;
						if (localImage) {
							value = FileBrowser.getFileName(item.title);
						} else {
							value = item.fileName;
						}

						if (item.title != null && item.title.startsWith("jsdata:")) {

							String temp = item.title.replace(':', '/');
							String path = DisplayConfig.logDir + AppManager.currentApp.appId + "/" + temp;
							ret.addElement(new String[] {value, path, String.valueOf(localImage)});
						}else {
							ret.addElement(new String[] {value, item.title, String.valueOf(localImage)});
						}
					}

				}
			}
		}
		return ret.size() == 0 ? null : ret;
	}

	/**
	 * Serializes each row as "BINARY|label|subtitle|fileName", with empty fields written as a
	 * single space, and joins rows with ':'. For example, two rows give
	 * "BINARY|a|b|c:BINARY|d|e|f". The third field is a space when title is empty and fileName
	 * otherwise, and an empty list gives "".
	 */
	public String toString() {
		StringBuffer buf = new StringBuffer();

		for (Component child = itemList.firstChild; child != null; child = child.prevSibling) {
			if (!(child instanceof AttachmentItem)) {
				continue;
			}
			ConnectionItem item = ((AttachmentItem) child).file;

			buf.append("BINARY");
			buf.append('|');
			buf.append(item.label.equals("") ? " " : item.label);
			buf.append('|');
			buf.append(item.subtitle.equals("") ? " " : item.subtitle);
			buf.append('|');
			buf.append(item.title.equals("") ? " " : item.fileName);
			buf.append(':');
		}

		if ((buf.length() > 0) && (buf.charAt(buf.length() - 1) == ':')) {
			buf.deleteCharAt(buf.length() - 1);
		}

		return buf.toString();
	}

	/**
	 * Opens frame type 2 for this panel with the current path and the read-only flag.
	 */
	public void openAttachment() {
		UiManager.getInstance().openFrame(this, (byte) 2, null, false, true, null, getCurrentPath(), isReadOnly());
	}


	public void a_(Object resp) {
	}

	/**
	 * menuItems is null afterwards, so no menu building may run on a disposed panel.
	 */
	public void dispose() {
		super.dispose();		
		
		if(menuItems != null)
		{
			menuItems.clear();
			menuItems = null;
		}

	}

	public boolean removeAttachment(Object resp, Component removeItem) {
		if (resp != null) {
			CachedPage page = (CachedPage) resp;
		}

		return removeItem(removeItem, true);
	}

	/**
	 * Only ConnectionItems are handled. Their row is looked up in viewsByItem and slid out of the
	 * list, and the method returns true unless that throws.
	 */
	public boolean removeItem(Component removeItem, boolean releaseResource) {

		if (removeItem instanceof ConnectionItem) {
			boolean result = false;

			try {
				ExpandableItem view = (ExpandableItem) viewsByItem.get((ConnectionItem) removeItem);
				
				itemList.slideOutItem(view);
				
				result = true;
				
				updateLayout();
			} catch (Exception e) {
				e.printStackTrace();
			}

			return result;
		}

		return false;
	}

	/**
	 * Resets the width, hides the command bar when view, photo, audio and video are all off
	 * (record and scan are not checked), right-aligns the labels, and stacks the list below the
	 * bar plus gap before recomputing the height.
	 */
	public void updateLayout() {
		listHeight = width;

		setWidth(listHeight);

		commandBar.setPositionX(0);
		commandBar.setPositionY(0);

		if (!showView && !photoOption && !audioOption && !videoOption) {
			commandBar.setVisible(false);
		} else {
			commandBar.setVisible(true);
		}

		centerLabel.setText2(String.valueOf(itemList.getChildCount()));

		leftLabel.setPositionX(getWidth() - (leftLabel.getWidth() + centerLabel.getWidth() + rightLabel.getWidth()));
		leftLabel.setPositionY(commandBar.getHeight() - leftLabel.getHeight());

		centerLabel.setPositionX(leftLabel.getPositionX() + leftLabel.getWidth());
		centerLabel.setPositionY(commandBar.getHeight() - leftLabel.getHeight());
		
		rightLabel.setPositionX(getWidth() - (rightLabel.getWidth()));
		rightLabel.setPositionY(commandBar.getHeight() - leftLabel.getHeight());

		itemList.setPositionY((commandBar.getHeight() + gap));
		itemList.setPositionX(0);
		
		itemList.setWidthOnly(getWidth());

		setHeight(itemList.getOuterHeight() + commandBar.getOuterHeight() + gap);
	}

	public String getTypeName() {
		return  "binary";
	}

	/**
	 * Accepts one path String, an ArrayList of path Strings, or an array of ConnectionItems, which
	 * are copied into new local items. The panel relays out once after all additions. A null
	 * source adds nothing but still relays out, and exceptions are printed and swallowed.
	 */
	public Object call(Object source) {
		try {
			if (source instanceof String) {
				addLocalFile((String) source);
			} else if (source instanceof ArrayList) {
				ArrayList arrayList = (ArrayList) source;

				for (int i = 0; i < arrayList.size(); i++) {
					String path = (String) arrayList.get(i);
					addLocalFile(path);
				}
			} else {
				// Each copy keeps the label, title and fileName, is marked local and not
				// downloadable, and uses its title as its url.
				ConnectionItem[] items = (ConnectionItem[]) source;

				if (items != null) {
					for (int i = 0; i < items.length; i++) {
						ConnectionItem item = new ConnectionItem(1);
						item.setLabel(items[i].getLabel());
						item.title = items[i].title;
						item.fileName = items[i].fileName;
						ComponentBuilder.applyFileIcon(item, item.title);
						item.canDownload = false;
						item.folder = false;
						item.networkType = "localization";
						item.url = items[i].title;

						this.addFileItem(item, UiManager.getCurrentFrame());
					}
				}
			}
			
			updateLayout();
			
			if (getScreen() instanceof CachedPage) {
				ViewLock.relayout((CachedPage) getScreen());
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Rolls back to the last setPendingText snapshot by removing each child missing from it, both
	 * its row and its slide-out. setPendingText must run first, because snapshotItems starts out
	 * null.
	 */
	public void restoreText() {
		try {
			if (children != null) {
				for (int i = 0; i < children.size(); i++) {
					Component possibleItem = (Component) children.get(i);
					if (!snapshotItems.contains(possibleItem)) {
						Component view = (Component) viewsByItem.get((ConnectionItem) possibleItem);
						itemList.removeChild(view);

						removeItem(possibleItem, true);
					}
				}
			}
			
			if (getScreen() instanceof CachedPage) {
				ViewLock.relayout((CachedPage) getScreen());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Looks up the file size, then always builds and registers the row in the finally block, even
	 * if the size lookup threw. The row starts at -1000,-1000 before it is attached to the list,
	 * and is recorded in viewsByItem and children.
	 */
	public void addFileItem(ConnectionItem item, Screen handler) {
		try {
			Object file = FileUtil.open(item.title);
			int size = (int) FileUtil.fileSize(file);

			// fall back to the resolved storage path when the size is unknown
			item.size = size == -1 ? (int) FileUtil.fileSize(StorageTools.resolvePath(String.valueOf(file))) : size;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			AttachmentItem view = new AttachmentItem( getWidth(), item, handler);

			view.setLink(item.getHref());
			view.marginLeft = item.marginLeft;
			view.marginRight = item.marginRight;
			
			view.layoutItem();

			itemList.setAcceptingInput(false);
			view.refresh();
			
			view.setPositionX(-1000);
			view.setPositionY(-1000);

			itemList.attachItem(this, view);
			itemList.childCount++;

			viewsByItem.put(item, view);

			if (children == null) {
				children = new Vector<Element>();
			}
			children.addElement(item);
		}
	}

	/**
	 * Uses the text after the last '/' as the label, or the whole path when there is none; for
	 * example, "a/b/c.jpg" gives "c.jpg". The click URL is the storage-resolved path.
	 */
	private void addLocalFile(String path) {
		String fileName = path.substring(path.lastIndexOf('/') + 1);
		
		ConnectionItem item = new ConnectionItem(1);
		item.setLabel(fileName);
		item.fileName = fileName;
		item.folder = false;
		item.networkType = "localization";
		item.title = path;
		item.canDownload = false;

		ComponentBuilder.applyFileIcon(item, item.title);
		item.setClickUrl(StorageTools.resolvePath(path));
		addFileItem(item, UiManager.getCurrentFrame());

		
	}

	public Component getAnchorComponent() {
		return (activeChild);
	}

	/**
	 * Appends every current child to the snapshot; the argument is ignored. Repeated calls
	 * accumulate, since the snapshot is never cleared here.
	 */
	public void setPendingText(Object obj) {
		Vector container = children;

		if (snapshotItems == null) {
			snapshotItems = new ArrayList();
		}

		if (container != null) {
			for (int i = 0; i < container.size(); i++) {
				((ArrayList) snapshotItems).add(container.get(i));
			}
		}
	}

	/**
	 * When false, openFile appends "&showmenu=false" to the URLs it builds.
	 */
	public boolean isShowMenu() {
		return showMenu;
	}

	public void setShowMenu(boolean showMenu) {
		this.showMenu = showMenu;
	}
}
