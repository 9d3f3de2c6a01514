package com.calvolia.lcdui;

import com.calvolia.adapter.MscLogger;
import com.calvolia.adapter.PlatformInfo;
import com.calvolia.adapter.PlatformUtil2;
import com.calvolia.adapter.db.FileUtil;
import com.calvolia.adapter.ui.GraphicsHelper;
import com.calvolia.adapter.ui.androidLayout.DHLayoutManager;
import com.calvolia.net2.Callback;
import com.calvolia.net2.Core;
import com.calvolia.net2.Handler2;
import com.calvolia.net2.ReceiveHandler;
import com.calvolia.app.AppManager;
import com.calvolia.app.MscApplication;
import com.calvolia.config2.DisplayConfig;
import com.calvolia.config2.Strings;
import com.calvolia.config.BaseManager;
import com.calvolia.config.CommandHandler;
import com.calvolia.config.ServiceDispatcher;
import com.calvolia.request.HttpRequest2;
import com.calvolia.request.RequestBase;
import com.calvolia.request.RequestFactory;
import com.calvolia.script.Dialog2;
import com.calvolia.script.ScriptBridge;
import com.calvolia.script.StorageTools;
import com.calvolia.script.Window2;
import com.calvolia.settings.AppSettings;
import com.calvolia.download.DownloadManager;
import com.calvolia.transfer.UploadScreen;
import com.calvolia.util.DomUtils;
import com.calvolia.util.StringUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Stack;
import java.util.Vector;

/**
 * UI manager coordinating frames, popups, dialogs, message panels, forms and navigation.
 */
public class UiManager extends BaseManager {
	public static Image image;
	
	public static boolean sdkReady = false;
	
	public long lastUpdate = 0;
	public boolean enabled = true;
	/** Delegate for processing commands and operations */
	public Core commandHandler;
	/** The welcome (loading) screen MscMain shows before the first page. */
	public static WelcomeScreen welcomeScreen = null;
	
	/** Frame manager for page history */
	public static FrameManager historyManager = FrameManager.getInstance();
	/** Popup manager */
	public static PopupManager windowManager = PopupManager.getInstance();
	/** Dialog manager */
	public static DialogManager dialogManager = DialogManager.getInstance();
	
	public Handler2 display = null;
	/** Primary message box panel */
	public MessageBox primaryPanel = null;
	/** Secondary message box panel */
	public MessageBox secondaryPanel = null;
	/** Auxiliary message box panel */
	public MessageBox auxPanel = null;
	
	/** Singleton instance of UiManager */
	private static UiManager instance = null;
	
	/** Set while the canvas position is being changed from {@link #layoutItem}. */
	public static boolean suppressPaint = false;
	
	protected MainScreen pageConfig=null;
	
	
	/** Root menu item */
	public static MenuItem2 rootFrame = null;
	/** List of selectable components pending refresh */
	public ArrayList<Selectable> pendingItems;
	private boolean windowHandleHeld = false;

	private static Object windowHandle = null;
	/** Web component delivered to the blocking showWindow call */
	WebComponent window;
	/** Wait lock for synchronous request handling */
	protected static Object waitLock = new Object();
	/** Set by signalNotify and consumed by awaitNotify, guarded by waitLock */
	private static boolean notified = false;

	/**
	 * Constructs UiManager and registers with the manager system.
	 * 
	 * @param handler command handler
	 */
	public UiManager(CommandHandler handler) {
		super(handler, "uimanager", 0);
		// The most recently built manager becomes the instance used by the static helpers.
		instance = this;
		commandHandler=handler;
	}
	
	/**
	 * Static entry point for dispatching signals to UI manager instance.
	 * 
	 * @param targetId int identifier for the recipient manager
	 * @param signalType int command or event type
	 * @param dataArg Object primary parameter
	 * @param metaArg Object secondary parameter
	 * @return Object result from handler
	 */
	public static Object dispatch(int targetId, int signalType, Object dataArg, Object metaArg) {
		// Null until a UiManager has been constructed, and again after disposeAll.
		return instance != null ? instance.dispatchCall(targetId, signalType, dataArg, metaArg) : null;
	}

	/**
	 * Routes signals not addressed to this manager through mICore.
	 * Returns null when the signal targets this manager.
	 * 
	 * @param targetId int identifier for the recipient manager
	 * @param signalType int command or event type
	 * @param dataArg Object primary parameter
	 * @param metaArg Object secondary parameter
	 * @return Object result from mICore
	 */
	public Object dispatchCall(int targetId, int signalType, Object dataArg, Object metaArg) {
		// Signals addressed to this manager return null. All others are forwarded to mICore.
		return !checkManagerId(targetId) ? mICore.dispatch(targetId, signalType, dataArg, metaArg) : null;
	}
	/**
	 * Initializes the root menu, the message panels and the display dispatcher.
	 */
	public void init() {
		DisplayConfig.refreshOffsets();
		rootFrame = new MenuItem2(Strings.rootMenuTitle);
		rootFrame.setLayoutType((byte) 3);
		initPanels();
		display = new ServiceDispatcher();
	}
	/**
	 * Handles events for the UI manager (currently no-op).
	 * 
	 * @param eventType Event type identifier
	 * @param eventData Event-specific data
	 */
	public void handleEvent(String eventType, String[] eventData) {
	}

	/**
	 * Shuts down the UI manager and disposes all resources.
	 */
	public void shutdown() {
		disposeAll();
	}

	/**
	 * Ensures target is valid, defaulting to '_self' if null/empty.
	 * 
	 * @param targetType target
	 * @return valid target
	 */
	public static String normalizeTarget(String targetType) {
		// Only null and "" change, to "_self". Every other value, including unknown targets, is
		// returned as given.
		if (targetType == null || "".equals(targetType)) {
			targetType = "_self";
		}
		else if (targetType.equals("_blank"))
		{
			targetType = "_blank";
		}
		else if (targetType.equals("_self"))
		{
			targetType = "_self";
		}
		return targetType;
	}

	/** Collects the form content providers of nested containers; returns true if any of them is binary. */
	protected static boolean collectItems(final List<Element> srcElements, final List<Element> dstContents) {
		// Returns false for a null or empty list.
		boolean add = false;
		if (srcElements != null && srcElements.size() != 0) {
			for (int i = 0; i < srcElements.size(); i++) {
				Element control = srcElements.get(i);
				// A SlideListContainer is added after its descendants.
				if (control instanceof SlideListContainer) {
					add |= collectItems(((SlideListContainer) control).children, dstContents);
					dstContents.add(control);
				} else if (control instanceof ExpandableItem) {
					// A cell itself is not collected, only the content inside it.
					if (((ExpandableItem) control).content != null) {
						add |= collectItems(((ExpandableItem) control).content.children, dstContents);
					}
				} else if (control instanceof Container && !(control instanceof ItemList2) && !(control instanceof ScrollLayout))
					add |= collectItems(((Container) control).children, dstContents);
				else if(control instanceof ListContainer)
				{
					add |= collectItems(((ListContainer) control).children, dstContents);
				}
                else if (control instanceof GridMenu) {
                    final GridMenu grid = (GridMenu) control;
                    if (grid.children != null) {
                        final int gridSize = grid.children.size();
                        // Grid children are copied into a plain list before the recursion.
                        final List gridKids = new ArrayList();
                        for (int k = 0; k < gridSize; ++k) {
                            gridKids.add(grid.children.get(k));
                        }
                        add |= collectItems(gridKids, dstContents);
                    }
                }
				else if (control instanceof ContentProvider) {
					ContentProvider provider = (ContentProvider) control;
					// Submit-type text elements are never collected. A provider of type "binary"
					// makes the result true.
					if (!(provider instanceof TextElement) || !"submit".equals(((TextElement) provider).typeName)) {
						if ("binary".equals(provider.getTypeName())) {
							add = true;
						}
						dstContents.add(control);
					}
				}
			}
		}
		return add;
	}

	/**
	 * 页面可用高度
	 * 
	 * @return
	 */
	protected static int getAvailableHeight() {
		// With a frame this is titleHeight minus bottomHeight, so 480 and 60 give 420.
		return (getCurrentFrame() != null) ? (getCurrentFrame().titleHeight - getCurrentFrame().bottomHeight) : DisplayConfig.contentHeight;
	}

	/**
	 * Returns the singleton instance of UiManager.
	 * 
	 * @return UiManager instance, or null if none exists
	 */
	public static synchronized UiManager getInstance() {
		return instance;
	}

	public static Screen getCurrentFrame() {
		return FrameManager.getCurrentFrame();
	}

	/**
	 * 获取画布可用宽度
	 * 
	 * @return 画布宽度
	 */
	protected static int getAvailableWidth() {
		// A CachedPage gives canvasHeight minus its titleHeight, e.g. 640 - 40 = 600. Other
		// frames, or none, use contentWidth.
		return (getCurrentFrame() != null && getCurrentFrame() instanceof CachedPage) ? DisplayConfig.canvasHeight - ((CachedPage) (CachedPage) getCurrentFrame()).titleHeight : DisplayConfig.contentWidth;
	}

	protected static int getFrameWidth() {
		// Cached pages and upload screens give their bottomHeight. Anything else uses
		// the toolbar height.
		return getCurrentFrame() != null && getCurrentFrame() instanceof CachedPage ? ((CachedPage) (CachedPage) getCurrentFrame()).bottomHeight
				: (getCurrentFrame() != null && getCurrentFrame() instanceof UploadScreen ? getCurrentFrame().bottomHeight : DisplayConfig.toolbarHeight);
	}

	/**
	 * Returns the visible popup, else the current dialog, else the current frame.
	 */
	public static ActiveItemHolder getActiveCanvas() {
		// A dismissed popup counts as absent.
		return PopupManager.currentPopup != null && PopupManager.currentPopup.shown ? PopupManager.currentPopup : DialogManager.currentDialog != null ? DialogManager.currentDialog : FrameManager.getCurrentFrame();
	}



	/** Script focus(): moves the focus of the host page (else the showing screen) to the element. */
	public static void initUi(Element element, Object host) {
		ActiveItemHolder canvas = host instanceof ActiveItemHolder ? (ActiveItemHolder) host : getActiveCanvas();
		if (canvas != null && element instanceof Component) {
			canvas.setFocus((Component) element);
		}
	}

	public static void resetWindow() {
		PopupManager.clearAllPopups();
	}

	/**
	 * Opens a file either locally or remotely. Remote files not downloaded directly
	 * show a dialog for the user's choice.
	 * 
	 * @param path String file path
	 * @param isRemote boolean true to download a remote file directly
	 * @param recycle String window target used when viewing the file
	 */
	public static void openFile(final String path, boolean isRemote, final String recycle) {
		if (path != null) {
			String str = "";
			String keyword = null;
			// Any path containing ':' loses its first five characters, the length of "file:", so
			// "file:doc/a.jpg" becomes "doc/a.jpg".
			if (path.indexOf(":") != -1) {
				str = path.substring("file:".length());
				keyword = path.substring(0, "file:".length());
			} else {
				str = path;
			}
			if (isRemote) {
				// Remote HTTP and "?" addresses are fetched as downloads in a new window, so
				// "?id=7" becomes "?id=7&do=download".
				if (str.startsWith("http://") || str.startsWith("?")) {
					HttpRequest2 request = RequestFactory.createHttpRequest(AppSettings.extraInfo);
					StringBuffer req = new StringBuffer();
					if (str.startsWith("http://"))
						req.append("action=viewfileremote&url=");
					req.append(str).append("&do=download");
					request.setUrl(req.toString());
					request.setWindowTarget("_blank");
					getInstance().processLink(request);
					getInstance().secondaryPanel.hide();
				}
				else {
					// On Android and BlackBerry a relative name resolves under configDir plus
					// appId. Elsewhere only .jpg files are opened.
					if (DisplayConfig.platform.equals("Android") || DisplayConfig.platform.equals("BlackBerry")) {
						String req = !str.startsWith("file://") ? "file://" + DisplayConfig.configDir + AppManager.currentApp.appId + "/" + str : str;
						PlatformInfo.openFileBySystem(req);
					}
					else {
						if (str.endsWith(".jpg") && path != null)
						{
							byte[] b = path.getBytes();
							PlatformUtil2.showPicViewer(null,null,null,null, b, true, null, true, null);
						}
					}
				}
			}
			else {
				if (str.startsWith("http://") || str.startsWith("?")) {
					// For a local HTTP or "?" file the user chooses. The hide button views it in
					// the recycle target, and the confirm button downloads it into a new window.
					getInstance().secondaryPanel.setButtonSixListener(new ClickListener() {
						public void componentClick(Component comp, int x, int y, int type) {
							// The prefix is cut from path again because str is not final.
							String str = path.indexOf(":") != -1 ? path.substring("file:".length()) : path;
							StringBuffer req = new StringBuffer();
							if (str.startsWith("http://"))
								req.append("?action=viewfileremote&url=");
							req.append(str);
							RequestBase conn=null;
							String url=req.toString();
							if (StringUtils.isHttpUrl(url)) {
								conn = RequestFactory.createHttpRequest(AppSettings.extraInfo);
								((HttpRequest2) conn).setUrl(url);
							}
							else
								conn = RequestFactory.createBridgeRequest(url, AppSettings.extraInfo);
							conn.setWindowTarget(recycle);
							getInstance().secondaryPanel.hide();
							getInstance().processLink(conn);
						}
					});
					getInstance().secondaryPanel.setButtonSevenListener(new ClickListener() {
						public void componentClick(Component comp, int x, int y, int type) {
							String str = path.indexOf(":") != -1 ? path.substring("file:".length()) : path;
							StringBuffer req = new StringBuffer();
							if (str.startsWith("http://"))
								req.append("?action=viewfileremote&url=");
							req.append(str).append("&do=download");
							RequestBase conn=null;
							String url=req.toString();
							if (StringUtils.isHttpUrl(url)) {
								conn = RequestFactory.createHttpRequest(AppSettings.extraInfo);
								((HttpRequest2) conn).setUrl(url);
							}
							else
								conn = RequestFactory.createBridgeRequest(url, AppSettings.extraInfo);
							conn.setWindowTarget("_blank");
							getInstance().secondaryPanel.hide();
							getInstance().processLink(conn);
						}
					});
					UiManager.showDialogButtons(getInstance().secondaryPanel, null, Strings.fileOpenPrompt, null, 7, (byte) 6, false, false, null);
				}
				else {
					if (DisplayConfig.platform.equals("Android") || DisplayConfig.platform.equals("BlackBerry")) {
						String req = (str.startsWith(PlatformInfo.rootDisk) || str.startsWith("file://") || path.startsWith("file://")) ? str : "file://" + DisplayConfig.configDir + AppManager.currentApp.appId + "/" + str;
						PlatformInfo.openFileBySystem(req);
					}
					else {
						if (str.endsWith(".jpg") && path != null)
						{
							byte[] b = path.getBytes();
							PlatformUtil2.showPicViewer(null,null,null,null, b, true, null, true, null);
						}
					}
				}
			}
		}
	}

	/** 构建表单请求传参 */
	protected static void addFormItem(ArrayList<String> names, ArrayList<Object> values, ArrayList<String> filenames, String name, Object value, String filename) {
		{
			// filenames and filename are not used. names and values always grow together, so their
			// indices stay paired.
			names.add(name);
			values.add(value);
		}
	}

	/**
	 * 刷新所有组件
	 * 
	 * @param controls
	 */
	protected static void refreshAll(final List<Element> controls) {
		for (int i = 0; i < controls.size(); i++) {
			Element component = (Element) controls.get(i);
			if (component instanceof ContentProvider) {
				((ContentProvider) component).restoreText();
			}
		}
	}

	/**
	 * 组装表单
	 * 
	 * @param controls
	 * @param params
	 * @param trigger
	 * @param valid
	 */
	public static void fillFormData(Vector<Element> controls, HttpRequest2 params, Component trigger, boolean valid) {
		// Fields are appended to the request's header name and value lists, one index per field.
		final ArrayList<String> names = params.getKeys();
		final ArrayList<Object> values = params.getValues();
		final int size = controls.size();
		// valid marks a raw form. Only non-raw forms have their string names and values passed
		// through StringUtils.escape (URL encoding).
		params.setAborted(valid);
		for (int i = 0; i < size; i++) {
			final Object comp0 = controls.elementAt(i);
			if (comp0 instanceof ContentProvider) {
				final ContentProvider comp = (ContentProvider) comp0;
				String name = comp.getName();
				if (comp instanceof TextElement) {
					final String type = ((TextElement) comp).typeName;
					// Button, reset and type-less text elements are never submitted.
					if ("button".equals(type) || "reset".equals(type) || "".equals(type)) {
						continue;
					}
				}
				// Among fields that share the trigger's name, only the trigger itself is sent, so
				// other same-named buttons add no values.
				if (trigger != null && name != null && name.equals(trigger.getName()) && !comp.equals(trigger))
					continue;
				// Check boxes without a usable name, or with no value, are left out.
				if ((comp instanceof ItemGroup && (comp.getName() == null || "UNNAMED".equals(comp.getName()) || comp.getValue() == null))) {
					continue;
				}
				String compType = comp.getTypeName();
				if (name == null || name.equals(""))
					continue;
				// A select submits its accepted value (getDisplayValue); its getValue is the shown text.
				Object compVal = comp instanceof SelectBox ? ((SelectBox) comp).getDisplayValue() : comp.getValue();
				// An empty text field is sent as "". Other null values are left out.
				if (compVal == null && "txt".equals(compType)) {
					compVal = "";
				}
				{
					if (compVal != null) {
						{
							if (compVal instanceof String) {
								String compValue = (String) compVal;
								compValue = !valid ? StringUtils.escape(compValue) : compValue;
								name = !valid ? StringUtils.escape(name) : name;
								addFormItem(names, values, null, name, compValue, null);
							}
							else {
								addFormItem(names, values, null, name, compVal, null);
							}
						}
					}
				}
			}
		}
	}

	public static void bindLinkAction(final TextElement textElement) {
		textElement.setListener(new ClickListener() {
			public void componentClick(Component comp, int x, int y, int type) {
				textElement.hideSuggest();
				String path = textElement.getHref();
				RequestBase conn=null;
				if (StringUtils.isHttpUrl(path)) {
					HttpRequest2 req = RequestFactory.createHttpRequest(AppSettings.extraInfo);
					conn=req;
					req.setUrl(path);
					// The alternate URL is used as cache control only when it is a valid value.
					String cacheCtrl = textElement.getAlternateUrl();
					if (HttpRequest2.isValidCacheControl(cacheCtrl))
						req.cacheControl = cacheCtrl;
				}
				else
					conn = RequestFactory.createBridgeRequest(path, AppSettings.extraInfo);
				String target = textElement.getTarget();
				conn.setWindowTarget(target);
				getInstance().processLink(conn);
			}
		});
	}

	public static void openLink(CachedPage frame, Component comp) {
		String url = frame.action;
		if (url != null) {
			// The page gathers its fields; valid is set when one of them is a file (a raw form).
			boolean valid = frame.mergeItems();
			Vector<Element> controls = frame.formControls;
			// The clicked component stays in the frame's form controls from now on, so its own
			// value is submitted.
			if (!controls.contains(comp))
				controls.addElement(comp);
			RequestBase request=null;
			// Form fields are only attached to HTTP requests. Sticky frames send a raw form.
			if (StringUtils.isHttpUrl(url)) {
				HttpRequest2 conn = RequestFactory.createHttpRequest(AppSettings.extraInfo);
				request=conn;
				// An absolute action is posted to its own address, its query going with the fields.
				if (!url.startsWith("?")) {
					conn.setHost(url.indexOf('?') < 0 ? url : url.substring(0, url.indexOf('?')));
					url = url.substring(conn.getHost().length());
				}
				conn.setUrl(url);
				fillFormData(controls, conn, comp, valid);
			} else
				request = RequestFactory.createBridgeRequest(url, AppSettings.extraInfo);
			String target = frame.target;
			request.setWindowTarget(target);
			request.setVisible(true);
			getInstance().processLink(request);
		}
	}

	/**
	 * 初始化消息框
	 */
	public void initPanels() {
		// Existing panels keep their listeners and only switch to render mode "msc". The primary
		// panel's button six hides the panel and sends command 4.
		if (primaryPanel==null) {
			primaryPanel = new MessageBox(1);
			primaryPanel.setButtonSixListener(new ClickListener() {
				public void componentClick(Component comp, int x, int y, int type) {
					primaryPanel.hide();
					commandHandler.processCmd(null, (byte) 4, null);
				}
			});
		} else {
			primaryPanel.setRenderMode("msc");
		}
		if (secondaryPanel==null) {
			secondaryPanel = new MessageBox(1);
		} else {
			secondaryPanel.setRenderMode("msc");
		}
		if (auxPanel==null)
			auxPanel = new MessageBox(1);
		else
			auxPanel.setRenderMode("msc");
	}

	public void resetPanels() {
		// Same as initPanels, except that existing panels are re-initialised natively.
		if (primaryPanel==null) {
			primaryPanel = new MessageBox(1);
			primaryPanel.setButtonSixListener(new ClickListener() {
				public void componentClick(Component comp, int x, int y, int type) {
					primaryPanel.hide();
					commandHandler.processCmd(null, (byte) 4, null);
				}
			});
		} else {
			primaryPanel.initNative();
		}
		if (secondaryPanel==null) {
			secondaryPanel = new MessageBox(1);
		} else {
			secondaryPanel.initNative();
		}
		if (auxPanel==null)
			auxPanel = new MessageBox(1);
		else
			auxPanel.initNative();
	}

	public void closePanels() {
		if (secondaryPanel!=null) {
			secondaryPanel.refreshContent();
		}
		if (primaryPanel!=null) {
			primaryPanel.refreshContent();;
		}
	}

	/**
	 * Collects the elements below the given one whose name (or id when {@code valid} is set) matches.
	 * 
	 * @param comp
	 * @param name
	 * @param dstContents
	 * @param valid
	 */
	@SuppressWarnings("unchecked")
	private void collectMatches(Element comp, String name, List<Element> dstContents, boolean valid) {
		// With valid false, elements match by their type's name field. With valid true, every
		// element matches by id. name must be non-null.
		if (comp instanceof Screen) {
			collectMatchesIn(((Screen) comp).children, name, dstContents, valid);
		} else {
			final List controls;
			if (comp instanceof Container) {
				controls = ((Container) ((Container) comp)).children;
			} 
			else if (comp instanceof ListContainer) {
				controls = ((ListContainer) comp).children;
			}
            else
                controls = null;
			if (controls != null) {
				for (int i = 0; i < controls.size(); i++) {
					Element component = (Element) controls.get(i);
					if (!valid) {
						if (component instanceof ItemContainer) {
							if (name.equals(((ItemContainer) component).name)) {
								dstContents.add((ItemContainer) component);
							}
						} else if (component instanceof Container) {
							collectMatches(component, name, dstContents, valid);
						} else if (component instanceof InputElement) {
							if (name.equals(((InputElement) component).getName())) {
								dstContents.add((InputElement) component);
							}
						} else if (component instanceof LineBreak) {
							if (name.equals(((LineBreak) component).name)) {
								dstContents.add((LineBreak) component);
							}
						} else if (component instanceof Component) {
							if (name.equals(((Component) component).getName())) {
								dstContents.add((Component) component);
							}
							// List cells are also searched inside their content.
							if (component instanceof ExpandableItem && ((ExpandableItem) component).content != null) {
								collectMatchesIn(((ExpandableItem) component).content.children, name, dstContents, valid);
							}
						} else if (component instanceof ListContainer) {
							if (name.equals(((ListContainer) component).name)) {
								dstContents.add((ListContainer) component);
							}
							collectMatches(component, name, dstContents, valid);
						} else if (component instanceof DateTimeItem) {
							if (name.equals(((DateTimeItem) component).name)) {
								dstContents.add((DateTimeItem) component);
							}
						}
					} else {
						if (name.equals(component.id))
							dstContents.add(component);
						if (component instanceof Container || component instanceof ListContainer) {
							collectMatches(component, name, dstContents, valid);
						}
					}
				}
			}
		}
	}

	@SuppressWarnings("unchecked")
	private void collectMatchesIn(final List<Element> comps, final String name, final List<Element> dstContents, final boolean valid) {
		if (comps != null) {
			final int size = comps.size();
			for (int i = 0; i < size; i++) {
				Element el = (Element) comps.get(i);
				if (!valid) {
					if (el instanceof ItemContainer) {
						if (name.equals(((ItemContainer) el).name)) {
							dstContents.add((ItemContainer) el);
						}
					} else if (el instanceof Container) {
						if (name.equals(((Container) el).getName())) {
							dstContents.add((Container) el);
						}
						collectMatches(el, name, dstContents, valid);
					} else if (el instanceof InputElement) {
						if (name.equals(((InputElement) el).getName())) {
							dstContents.add((InputElement) el);
						}
					} else if (el instanceof LineBreak) {
						if (name.equals(((LineBreak) el).name)) {
							dstContents.add((LineBreak) el);
						}
					} else if (el instanceof Component) {
						if (name.equals(((Component) el).getName())) {
							dstContents.add((Component) el);
						}
					} else if (el instanceof ListContainer) {
						if (name.equals(((ListContainer) el).name)) {
							dstContents.add((ListContainer) el);
						}
						collectMatches(el, name, dstContents, valid);
					} else if (el instanceof DateTimeItem) {
						if (name.equals(((DateTimeItem) el).name)) {
							dstContents.add((DateTimeItem) el);
						}
					}
				} else {
					if (name.equals(el.id))
						dstContents.add(el);
					if (el instanceof Container || el instanceof ListContainer) {
						collectMatches(el, name, dstContents, valid);
					}
				}
			}
		}
	}

	/** Returns the files of the holder's attachment items, or null if it has no item list. */
	public static ArrayList<Element> listChildren(final BinaryAttachmentPanel itemList) {
		final ArrayList<Element> list = itemList != null && itemList.itemList != null ? new ArrayList<Element>() : null;
		if (list != null) {
			// Children are walked from firstChild through prevSibling, and each must be an
			// attachment item. No holder or item list gives null, and no items give an empty list.
			for (Component item = itemList.itemList.firstChild; item != null; item = item.prevSibling) {
				list.add(((BinaryAttachmentPanel.AttachmentItem) item).getFile());
			}
		}
		return list;
	}

	/** Returns the top-level tree items of a tree or of a tree view. */
	public static ArrayList<TreeItem> getFrameItems(Object value) {
		ArrayList<TreeItem> frames = null;
		if (!StringUtils.isEmpty(value)) {
			Tree tree = null;
			// Only combo trees (TextInputItem) and Tree values give items, and the tree's model must be non-null.
			if (value instanceof TextInputItem)
			{
				tree = ((TextInputItem) value).pageLayout;
			}
			else if (value instanceof Tree)
			{
				tree = (Tree) value;
			}
			if (!StringUtils.isEmpty(tree))
			{
				ListDisplay model = tree.getModel();
				frames = model.getRoot().getChildren();
			}
		}
		return frames;
	}

	public static ArrayList<TreeItem> getChildItems(TreeItem value) {
		return value == null ? null : value.getChildren();
	}

	/** Lists the direct children of a container. */
	@SuppressWarnings("unchecked")
	public static ArrayList<Element> toItemList(final BackgroundStyle paragraph) {
		ArrayList list = null;
		if (paragraph != null) {
			list = new ArrayList();
			// Paragraphs copy their children vector, so an empty paragraph gives an empty list.
			// Other containers without a first child give null.
			if (paragraph instanceof Paragraph) {
				final int length = ((Container) paragraph).children.size();
				for (int i = 0; i < length; i++) {
					list.add(((Container) paragraph).children.elementAt(i));
				}
			} else {
				if(paragraph==null ||paragraph.firstChild==null)
					return null;
				for (Component node=paragraph.firstChild;node!=null;node=node.prevSibling) {
					list.add(node);
				}
			}
		}
		return list;
	}

	/**finds a element based on the id.*/

	public static Object findElement(Object src, String value) {
		return (src != null && value != null && src instanceof Element) ? searchElement((Element) src, value) : null;
	}


	/**finds a element based on the id.*/
	private static Element searchElement(Element src, String value) {
		Element result = null;
		if (value != null) {
			List elems = null;
			// Depth-first search: the first element whose id matches is returned, and a Screen may
			// match itself.
			if (src instanceof Screen) {
				// A page's elements are in its body container; the option of its foot menu's bar
				// (<foot><item align="primary">) is found too.
				elems = ((Screen) src).content != null ? ((Screen) src).content.children : ((Screen) src).children;
				if (value.equals(src.getElementId())) {
					return src;
				}
				if (((Screen) src).panel.getPrimary() != null && value.equals(((Screen) src).panel.getPrimary().getElementId())) {
					return ((Screen) src).panel.getPrimary();
				}
			}
			else if (src instanceof ExpandableItem) {
				ExpandableItem item = (ExpandableItem)src;
				elems = item.content ==null ? null: item.content.children;
			}
			else if(src instanceof Tab)
			{
				elems = ((Tab) ((Tab) src)).children;
			}
			else if (src instanceof ItemList) {
				// Only the options of an ItemList are checked, one level deep.
				final Vector<ListItem> options = (Vector<ListItem>) ((ItemList) src).items;
				if (options != null && options.size() > 0) {
					for (int i = 0; i < options.size(); i++) {
						ListItem option = (ListItem) options.get(i);
						result = option;
						if (value.equals(((ListItem) result).getElementId())) {
							return result;
						}
					}
				} else
					elems = null;
			}
			else if (src instanceof TreeItem) {
				final ArrayList<TreeItem> items2 = ((TreeItem) src).getChildren();
				if (items2 != null) {
					final int size = items2.size();
					for (int i = 0; i < size; i++) {
						Object item = items2.get(i);
						result = (Element) item;
						if (value.equals(((TreeItem) result).getElementId())) {
							return result;
						}
						result = searchElement(result, value);
						if (result != null) {
							return result;
						}
					}
				}
			}
			else if (src instanceof Tree) {
				final ListDisplay model = ((Tree) src).getModel();
				if (model != null && model.getRoot() != null) {
					final ArrayList<TreeItem> items2 = model.getRoot().getChildren();
					if (items2 != null) {
						final int size = items2.size();
						for (int i = 0; i < size; i++) {
							Object item = items2.get(i);
							result = (Element) item;
							if (value.equals(((TreeItem) result).getElementId())) {
								return result;
							}
							result = searchElement(result, value);
							if (result != null) {
								return result;
							}
						}
					}
				}
			} else if (src instanceof BackgroundStyle) {
				elems = ((BackgroundStyle) src).children;
			} else if (src instanceof ListContainer) {
				elems = ((ListContainer) src).children;
			} else if (src instanceof MenuItem2) {
				ArrayList<MenuItem2> list = ((MenuItem2) src).children;
				for (int i = 0; i < list.size(); i++) {
					result = (Element) list.get(i);
					if (value.equals(((MenuItem2) result).getElementId())) {
						return result;
					} else if (((MenuItem2) result).children != null && ((MenuItem2) result).children.size() > 0) {
						result = searchElement(result, value);
						if (result != null) {
							return result;
						}
					}
				}
			}
			// Ids are compared before descending, so a matching container is returned rather than
			// its contents.
			if (elems != null && elems.size() != 0) {
				for (int i = 0; i < elems.size(); i++) {
					result = (Element) elems.get(i);
					if (value.equals(result.getElementId())) {
						return result;
					} else if (result instanceof TextInputItem) {
						final TextInputItem layout = (TextInputItem) result;
						if (layout.pageLayout != null && layout.pageLayout.getModel() != null) {
							result = searchElement(layout.pageLayout.getModel().getRoot(), value);
							if (result != null) {
								return result;
							}
						}
					}
					else if (result instanceof ScrollLayout) {
						ScrollLayout component = (ScrollLayout) result;
						if (component != null && value.equals(component.getElementId())) {
							return component;
						}
					} 
					else if (result instanceof DateValueList) {
						DateValueList component = (DateValueList) result;
						if (component != null && value.equals(component.getElementId())) {
							return component;
						}
					} 
					else if (result instanceof MenuModel) {
						ArrayList<MenuItem2> list = ((MenuModel) result).getOptions();
						for (int j = 0; list != null && j < list.size(); j++) {
							result = (Element) list.get(j);
							if (value.equals(((MenuItem2) result).getElementId())) {
								return result;
							}
							result = searchElement(result, value);
							if (result != null) {
								return result;
							}
						}
					} 
					else if (result instanceof BackgroundStyle) {
						result = searchElement(result, value);
						if (result != null) {
							return result;
						}
					}
					else if(result instanceof ListContainer)
					{
						result = searchElement(result, value);
						if (result != null) {
							return result;
						}
					}
					else if (result instanceof SelectBox) {
						// Only the direct options of a select box's drop-down are checked.
						ArrayList<Element> list = toItemList(((SelectBox) result).dropdownContainer.content);
						for (int j = 0; list != null && j < list.size(); j++) {
							result = (Element) list.get(j);
							if (value.equals(((Element) result).getElementId())) {
								return result;
							}
						}
					}
				}
				result = null;
			} else {
				result = null;
			}
		} else {
			result = null;
		}
		return result;
	}


	/**finds the elements matching a name, or an id when isAnchor is set.*/
	public Object[] findElements(Object src, String value, boolean isAnchor) {
		Object[] results = null;
		// Null or empty names give null. Only Screen sources are searched, so any other source
		// gives an empty array.
		if (src != null && value != null && (value == null || !"".equals(value))) {
			final ArrayList result = new ArrayList();
			if (src instanceof Screen) {
				collectMatches((Element) src, value, result, isAnchor);
			}
			results = result.size() == 0 ? new Object[0] : result.toArray(new Object[result.size()]);
		}
		return results;
	}

	/**
	 * Shows an error dialog with the specified message.
	 * Its button quits the platform unless isDc is set.
	 * 
	 * @param msg String error message to display
	 * @param isHide boolean flag checked before updating the application
	 * @param appId MscApplication reference to related app
	 * @param cmd byte command or status code
	 * @param isDc boolean whether the dialog keeps the platform running
	 */
	public void showErrorDialog(String msg, final boolean isHide, final MscApplication appId, byte cmd, final boolean isDc) {
		if (secondaryPanel!=null) {
			// The standard error message gets level 4 and any other message level 6. Both pass
			// through the app's minimum-level filter.
			final int buttonMask = Strings.errorDialogMessage.equals(msg) ? 4 : 6;
			secondaryPanel.setButtonFiveListener(new ClickListener() {
				public void componentClick(Component comp, int x, int y, int type) {
					secondaryPanel.hide();
					// Without isDc the button quits. With it, the app's verifier status becomes 2
					// unless isHide is set or appId is null.
					if (!isDc) {
						PlatformInfo.quit();
					} else {
						if (!isHide && appId != null)
							appId.verifier.state = 2;
					}
					if (Strings.errorDialogMessage.equals(msg)) {
						MscLogger.logAtLevel("UIMagnager", "ywg showErrorMsg dialog", "E");
					}
				}
			});

			UiManager.showDialogButtons(secondaryPanel, MessageBox.titleText, msg, null, 0, (byte) buttonMask, false, false, null);
		}
	}

	public void sendMessage(Object url, byte status, String method, String data, String target) {
		// The url is marked priority high before it is queued.
		DomUtils.setAttribute(url, "priority", "high");
		InfoItem requestItem = new InfoItem(status);
		requestItem.setName(target);
		requestItem.setMethod(method);
		requestItem.setText(data);
		requestItem.setData(url);
		// Without a frame cache the message is dropped.
		if (FrameManager.getInstance().frameCache != null) {
			FrameManager.getInstance().frameCache.addEntry((InfoItem) requestItem);
		}
	}

	/**
	 * Processes HTTP or form request by routing to the command handler.
	 * Closes the current dialog first (except for treenode/downloadcmd requests).
	 * 
	 * @param src Object request to process
	 */
	public void processLink(Object src) {
		// Null or empty requests are ignored.
		if (!StringUtils.isEmpty(src)) {
			if (src instanceof HttpRequest2) {
				// Tree-node and download requests leave the current dialog open. Other HTTP
				// requests close it.
				if (!StringUtils.isEqual((Object) ((HttpRequest2) src).payload, (Object)"treenode") && !StringUtils.isEqual((Object) ((HttpRequest2) src).payload, (Object)"downloadcmd")) {
					DialogManager.closeCurrentDialog();
				}
			} else {
				// Non-HTTP requests close only a stale dialog.
				DialogManager.closeStaleDialog();
			}
			commandHandler.processHref(src);
		}
	}

	/**
	 * Recursive check if component or descendants have matching LinkUrl target.
	 * Traverses child components from firstChild via prevSibling until match found.
	 * 
	 * @param comp Component to check and traverse
	 * @param linkUrl HttpRequest2 target to match
	 * @return boolean true if target found
	 */
	public static boolean containsTarget(Component comp, HttpRequest2 linkUrl) {
		// linkUrl must be non-null. Only BackgroundStyle descendants are searched.
		if (comp != null && linkUrl.equals(comp.request))
			return true;
		else if (comp instanceof BackgroundStyle) {
			Component node=((BackgroundStyle) comp).firstChild;
			while(node!=null){
				if (containsTarget(node, linkUrl))
					return true;
				else
					node=node.prevSibling;
			}
		}
		return false;
	}

	public void sendCommand(RequestBase conn) {
		commandHandler.processCmd(null, (byte) 84, conn);
	}

	public void sendReverseCommand(HttpRequest2 conn) {
		commandHandler.processCmd(null, (byte) 85, conn);
	}

	public static final void refreshLayout(final Container root) {
		// Paragraphs are walked recursively and list containers are laid out again. Other children
		// are skipped.
		if (root.children != null) {
			for (int i = 0; i < root.children.size(); i++) {
				Element item = root.children.elementAt(i);
				if (item instanceof Paragraph) {
					refreshLayout((Paragraph) item);
				} else if (item instanceof ListContainer) {
					((ListContainer) item).relayout();
				}
			}
		}
	}

	/**
	 * Processes content from various sources (resource, URL, etc.).
	 * Delegates to the command handler's processSrc.
	 * 
	 * @param type byte source type identifier
	 * @param source String source location
	 * @param flag String processing flag
	 * @param data Object optional data
	 * @param listener ReceiveHandler completion handler
	 * @return Object processed content
	 */
	public Object processSource(byte type, String source, String flag, Object data, ReceiveHandler listener) {
		return commandHandler.processSrc(type, source, flag, data, listener);
	}

	public void openFrame(final Callback listener, final byte type, final String title, final boolean auto_hide, final boolean isnewtask, final String target, final String url, final boolean valid) {
		FileBrowser newFrame = FileBrowser.create(type, title, auto_hide);

		if (newFrame != null) {
			newFrame.setStartPath(url);
			newFrame.setOpenOnClick(valid);
			DHLayoutManager.getInstance().layoutComponent(newFrame);
			newFrame.open(listener, target, "_blank");
			newFrame.closeOnDone = isnewtask;
		}
	}

	/**
	 * Saves an image file as a PNG next to it (same name, extension .png), scaled down to width
	 * when it is wider (width 0 or less keeps the size). The new file name, or null on failure.
	 */
	public static String convertJpgToPng(String fileName, int quality, int width) {
		android.graphics.Bitmap bitmap = com.calvolia.util.ImageUtil.decode(fileName);
		if (bitmap == null) {
			return null;
		}
		if (width > 0 && bitmap.getWidth() > width) {
			bitmap = android.graphics.Bitmap.createScaledBitmap(bitmap, width,
					bitmap.getHeight() * width / bitmap.getWidth(), true);
		}
		int dot = fileName.lastIndexOf('.');
		String png = (dot > fileName.lastIndexOf('/') ? fileName.substring(0, dot) : fileName) + ".png";
		return PlatformUtil2.saveBitmap(bitmap, android.graphics.Bitmap.CompressFormat.PNG,
				com.calvolia.adapter.db.FileUtil.getPath(png), quality) ? png : null;
	}

	public static MessageBox createMessageBox() {
		return new MessageBox(1);
	}

	public static boolean showDialogButtons(MessageBox dialog, String title, String content, String targetUrl, int mode, byte level, boolean autoHide, boolean isTemporary, TextElement[] buttons) {
		return showMessageDialog(dialog, title, content, targetUrl, mode, level, autoHide, isTemporary, buttons, true);
	}

	/**
	 * Shows a system dialog in the layout selected by {@code buttons}.
	 * Returns false if the dialog is filtered by level or handled by the script dialog.
	 */
	public static boolean showMessageDialog(MessageBox dialog, String title, String message, String targetUrl, final int buttons, byte level, boolean autoHide, boolean isTemporary, TextElement[] buttonSpecs,
			boolean isSystemDialog) {
		if(AppManager.currentApp!=null)
		{
			// A minimum level of -1 or less shows everything. With a minimum of 3, a level-2
			// dialog is dropped and false is returned.
			byte minLevel = AppManager.currentApp.getAutoMode();
			if(minLevel>-1 && level < minLevel){
				 return false;
			}
		}
		if (message == null) {
			message = "";
		}
		String head=title;
		if (head == null) {
			head = "";
		}
		// System dialogs that the script dialog takes over are not shown here and return false.
		if (isSystemDialog && Dialog2.getInstance().show(message)) {
			return false;
		}
		switch (buttons) {
			case 0:
				MessageBox.showOneChoice(dialog, head, message);
				break;
			case 1:
				MessageBox.showMessageFlagged(dialog, message, autoHide, isTemporary);
				break;
			case 2:
				MessageBox.showTwoChoices(dialog, head, message);
				break;
			case 3:
				dialog.setDialogTitle(head);
				MessageBox.showYesNoCancel(dialog, message);
				break;
			case 4:
				dialog.setDialogTitle(head);
				MessageBox.showThreeChoices(dialog, Strings.firstOptionLabel, Strings.secondOptionLabel, message);
				break;
			case 5:
				MessageBox.showYesNo(dialog, head, message);
				break;
			case 6:
				MessageBox.showCancelOk(dialog, head, message);
				break;
			case 7:
				MessageBox.showThreeOptions(dialog, message);
				break;
			case 8:
				MessageBox.showButtons(dialog, buttonSpecs, head, message, targetUrl);
				break;
			case 9:
				// Mode 9 shows the title, not the message.
				MessageBox.showMessage(dialog, head, autoHide);
				break;
			// Unknown modes fall back to the one-choice layout of mode 0.
			default:
				MessageBox.showOneChoice(dialog, head, message);
				break;
		}
		return true;
	}

	public static void navigateBack() {
		FrameManager.sendBackCommand();
	}

	public static final boolean isRecycleFrame(final Screen frame) {
		// A null frame counts as recyclable.
		final boolean isRecycleImage = frame != null ? frame.recycleFrame : true;
		MscLogger.log("checkIsRecycleFrame", "isRecycleImage:" + isRecycleImage + ";frame path:" + (frame != null ? frame.path : null));
		return isRecycleImage;
	}

	public static void pushFrame(final Screen target, final String targetpath) {
		Stack<Screen> sourceStack = AppManager.getCurrentStack();
		// Source and target are both the current stack. Stack.peek throws EmptyStackException when
		// the stack is empty.
		Screen srcPage = sourceStack.peek();
		Stack<Screen> targetStack = sourceStack;
		Screen targetPage = target;
		switchFrame(sourceStack, srcPage, targetStack, targetPage, targetpath);
	}

	public static void navigateTo(final Screen targetPage, final String location, final boolean forward) {
		pushFrame(targetPage, location);
	}

	public static void pushFrameFromData(Object data, byte openModel, HttpRequest2 request) {
		Stack sourceStack = AppManager.getCurrentStack();
		// An app's first page comes from the front screen and goes into the app's own stack.
		Screen srcPage = sourceStack.isEmpty() ? getCurrentFrame() : (Screen) sourceStack.peek();
		Stack targetStack = AppManager.currentApp != null && AppManager.currentApp.getWindowStack() != null ? AppManager.currentApp.getWindowStack() : sourceStack;
		loadFrame(sourceStack, srcPage, targetStack, data, openModel, request);
	}

	/**
	 * @param sourceStack
	 * @param srcPage
	 * @param targetStack
	 * @param targetPage
	 * @param targetpath
	 */
	public static boolean switchFrame(final Stack<Screen> sourceStack, Screen srcPage, final Stack<Screen> targetStack, Screen targetPage, String targetpath) {
		// Open popups are cleared before any frame change.
		resetWindow();
		// Opening a kind-1 frame from a source whose kind is neither 0 nor 17 first unwinds the
		// stack to the nearest kind-1 frame.
		if (srcPage.kind != 0 && srcPage.kind != 17) {
			if (targetPage.kind == 1) {
				popFrames((byte) 1, 1, "", sourceStack, srcPage, targetStack, targetPage);
			}
		}
		// Opening a kind-0 frame from a source whose kind is neither 17 nor 2 first unwinds the
		// stack to the nearest kind-0 frame.
		if (srcPage.kind != 17 && srcPage.kind != 2) {
			if (targetPage.kind == 0) {
				popFrames((byte) 0, 1, "", sourceStack, srcPage, targetStack, targetPage);
			}
		}

		// popFrames may already have switched with "_self". This switch with the caller's path
		// still follows, and the result is always true.
		FrameManager.switchFrame(sourceStack, srcPage, targetStack, targetPage, targetpath);
		return true;
	}

	/**
	 * Pops frames until one of the given kind is on top, disposing the popped frames.
	 * 
	 * @param beforeKind
	 * @param popMode
	 * @param targetpath
	 * @param sourceStack
	 * @param srcPage
	 * @param targetStack
	 * @param targetPage
	 */
	public static void popFrames(final byte beforeKind, final int popMode, final String targetpath, final Stack<Screen> sourceStack, final Screen srcPage, final Stack<Screen> targetStack, final Screen targetPage) {
		if (!sourceStack.isEmpty()) {
			// Example with the stack bottom to top [A kind 0, B kind 1, C kind 3] and beforeKind
			// 1: C is popped, B is found, and with popMode 1 the frame switch runs. Any popMode
			// other than 1 only stops popping.
			do {
				Screen popItem = (Screen) sourceStack.peek();
				if (popItem.kind == beforeKind) {
					switch (popMode) {
						case 1:
							FrameManager.switchFrame(sourceStack, srcPage, targetStack, targetPage, "_self");
							break;
						default:
							break;
					}
					return;
				} else if(popItem.kind == 0  && sourceStack.size()==1){
					break;
				}
				else {
					final Object popped = sourceStack.pop();
					if (popped instanceof Screen) {
						// Popped frames are disposed on a separate thread. A frame that has become
						// the current frame again by then is kept.
						new Thread() {
							public void run() {
								final Screen comp = (Screen) popped;
								if (!comp.equals(FrameManager.getCurrentFrame())) {
									comp.dispose();
								}
							}
						}.start();
					}
				}
			} while (sourceStack.size() != 0);
		}
	}

	public static boolean loadFrame(final Stack<Screen> sourceFrames, final Screen srcFrame, final Stack<Screen> targetFrames, final Object data, final byte openModel, final HttpRequest2 request) {
		// A null or closed request creates nothing and returns false.
		if (request != null && !request.closed) {
			Screen targetpage = FrameManager.createFrame(data, request.getTitle(), openModel, request.getParent());
			if (targetpage != null) {
			    getInstance().cacheResponse(data, request, targetpage);
			    // Checked again after caching. A request closed by then is not shown, and false is
			    // returned.
			    if(request!=null && !request.closed){
                     // The request's window target (_blank, _self...) says how the page joins the stack.
				    return switchFrame(sourceFrames, srcFrame, targetFrames, targetpage, request.getWindowTarget());
			    }
			}
		}
		return false;
	}

	public static void sendBackCommand() {
		FrameManager.sendBackCommand();
	}

	public static boolean switchFrameOrQuit(final Stack<Screen> sourceFrames, Screen srcFrame, final Stack<Screen> targetFrames, final Screen targetFrame, final boolean forward) {
		// Having no previous frame quits the app. The result is true either way.
		if (targetFrame == null) {
			PlatformInfo.quit();
		} else {
			FrameManager.switchBack(sourceFrames, srcFrame, targetFrames, targetFrame, forward);
		}
		return true;
	}

	public static void goBack(final boolean forward, final boolean refreshPage) {
		Stack<Screen> sourceStack = AppManager.getCurrentStack();
		Screen srcPage = (Screen) sourceStack.peek();
		closeFrame(srcPage, forward, refreshPage);
	}

	/**
	 * Clears the page history of the current stack: the frames between its first page and the top
	 * one are released, then the top one closes back to the first page.
	 */
	public static void clearHistory() {
		Stack<Screen> stack = AppManager.getCurrentStack();
		while (stack.size() > 2) {
			closeFrame(stack.elementAt(1), false, false);
		}
		if (stack.size() > 1) {
			goBack(false, false);
		}
	}

	public static void closeFrame(final Screen frame2, final boolean forward, final boolean refreshPage) {
		Stack<Screen> sourceStack = AppManager.getCurrentStack();
		Screen srcPage = (Screen) sourceStack.peek();
		boolean bln = StringUtils.isEqual(srcPage, frame2);
		// Closing the top frame switches back to the previous page. Any other frame is disposed
		// and removed without navigation.
		if (bln) {
			srcPage.closing = forward;
			Stack<Screen> targetStack = AppManager.getActiveStack();
			Screen targetPage = (Screen) AppManager.getPreviousPage(srcPage);
			// refreshPage is passed on as switchBack's forward flag.
			switchFrameOrQuit(sourceStack, srcPage, targetStack, targetPage, refreshPage);
		} else {
			frame2.closing = forward;
			frame2.dispose();
			sourceStack.remove(frame2);
		}
	}

	/**
	 * Applies the page's cache headers to the request and stores the response. It does nothing for
	 * a null or closed request, and targetpage must be non-null.
	 */
	public void cacheResponse(Object result, HttpRequest2 request, Screen targetpage) {
		if (request != null && !request.closed) {
			String cacheCtrl = targetpage.cacheControl;
			String expires = targetpage.expires;
			if (cacheCtrl != null && HttpRequest2.isValidCacheControl(cacheCtrl)) {
				// A cacheable request, or a page that says no-cache, is forced to "no-cache" and
				// nothing is written.
				if (request.isCacheable() || "no-cache".equals(cacheCtrl)) {
					request.cacheControl = "no-cache";
				} else {
					if (targetpage.path.startsWith("?") || targetpage.path.startsWith("http://")) {
						if (cacheCtrl.startsWith("max-age")) {
							// For "max-age=600" the expiry becomes "600". Without '=' indexOf
							// gives -1 and the whole value is kept.
							int index = cacheCtrl.indexOf('=');
							request.cacheControl = cacheCtrl;
							request.expires = cacheCtrl.substring(index + 1);
						} else if ("no-store".equals(cacheCtrl)) {
							request.cacheControl = cacheCtrl;
						} else if ("private".equals(cacheCtrl)) {
							request.cacheControl = cacheCtrl;
							request.expires = expires;
						}
						// Source type 83 looks up an existing cache file for the path. The body is
						// written only when none exists yet.
						String cachekey = (String) commandHandler.processSrc((byte) 83, targetpage.path, null,
								null, null);
						try {
							if (cachekey == null || !FileUtil.exists(cachekey)) {
								// The new file name is kept in request.body and is appended to the
								// prefix returned by source type 82.
								request.body = ((HttpRequest2) request).createUniqueId(".xml");
								try {
									final Object geneptor = FileUtil.open(
											(String) commandHandler.processSrc((byte) 82, null, null, this, null)
											+ request.body);
									if (!FileUtil.exists(geneptor)) {
										FileUtil.create(geneptor);
									}
									OutputStream fos = FileUtil.openOutputStream(geneptor, true, FileUtil.fileSize(geneptor));
									byte[] binaryData = DomUtils.toBytes(result);
									fos.write(binaryData, 0, binaryData.length);
									fos.close();
									FileUtil.close(geneptor);
								} catch (IOException e) {
									MscLogger.logException("uiManager save cache file!!!", e);
								}
								// Command 82 is sent after the write even when the write failed,
								// and the request's cache control is cleared afterwards.
								commandHandler.processCmd(null, (byte) 82, request);
								((HttpRequest2) request).cacheControl = null;
							}
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
			} else {
				// This branch is reached with no cache control or an invalid one. The body is
				// saved unless the request is private and the page has an expiry.
				if ((cacheCtrl != null && !HttpRequest2.isValidCacheControl(cacheCtrl)) || !"private".equals(((HttpRequest2) request).cacheControl) || expires == null) {
					HashMap<String, String> extra = ((HttpRequest2) request).extraParams;
					if (extra != null) {
						for (Map.Entry<String, String> entry : extra.entrySet()) {
							// The Last-Modified response header, when present, becomes the page's
							// expiry.
							if (entry.getKey().equals("Last-Modified")) {
								targetpage.expires = (String) entry.getValue();
								break;
							}
						}
					}
					byte[] binaryData = DomUtils.toBytes(result);

					StringUtils.saveBody(binaryData, (HttpRequest2) request, ".xml");
				} else {
					if (StringUtils.isHttpUrl(targetpage.path)) {
						// For a private request with an expiry, "max-age=300" gives "300". A value
						// without '=' is kept whole.
						String updateTime = expires.substring(expires.indexOf('=') + 1);
						((HttpRequest2) request).expires = updateTime;
						commandHandler.processCmd(null, (byte) 82, request);
					}
				}
			}
		}
	}

	public static void updateOrientation() {
		if (!PlatformUtil2.isPortrait()) {
			PlatformInfo.setScreenOrientation(PlatformInfo.landscape);
		} else {
			PlatformInfo.setScreenOrientation(PlatformInfo.portrait);
		}
	}

	/**
	 * 当前界面数据填充：按名称为组件设置值。
	 * 
	 * @param frame
	 * @param nodes name/value pairs
	 */
	public void fillFormValues(Object frame, Object[][] nodes) {
		Screen comp = (Screen) frame;
		if (nodes != null && comp != null && comp.content != null) {
			for (int i = 0; i < nodes.length; i++) {
				// Each pair is {name, value}. Every direct body child with that name gets the
				// value, and nested components are not searched.
				Object[] props = (Object[]) nodes[i];
				for (Component compNext = comp.content.firstChild; compNext != null; compNext = compNext.prevSibling) {
					// set value
					if (props != null && compNext != null && compNext.getName() != null && compNext.getName().equals(props[0])) {
						compNext.setValue(props[1]);
					}

				}
			}
		}
	}

	public void openTemplate(Object config) {
		// The type defaults to "form". A "table..." type opens a table view, "imageview" the
		// picture viewer, and anything else opens nothing. The primary panel is hidden in every
		// case.
		final String pagetype = DomUtils.getAttribute(config, "type", "form");
		if (pagetype.startsWith("table")) {
			try {
				TableScreen defaultTab = new TableScreen("mod:tabview.xml");
				defaultTab.load(config, (Callback) null);
			} catch (final Exception e) {
			}
		} else {
			if (pagetype.equals("imageview")) {
				ComponentBuilder.openPicViewer(config);
			}
		}
		primaryPanel.hide();
	}

	/**
	 * Disposes the frame, dialog and popup managers, the touch guard and the
	 * message panels, and releases the singleton.
	 */
	public void disposeAll() {
		// The managers are released first, then the panels. Afterwards instance is null, so
		// dispatch returns null.
		if(FrameManager.instance!=null){
		FrameManager.instance.reset();
		FrameManager.instance=null;
		}
		if(DialogManager.instance!=null){
		DialogManager.instance.dispose();
		DialogManager.instance=null;
		}
		if(PopupManager.instance!=null){
		PopupManager.instance.dispose();
		PopupManager.instance=null;
		}
		if(TouchGuard.getInstance()!=null){
		TouchGuard.getInstance().dispose();
		instance=null;
		}
		if (secondaryPanel != null) {
			secondaryPanel.dispose();
			secondaryPanel = null;
		}
		if (primaryPanel != null) {
			primaryPanel.dispose();
			primaryPanel = null;
		}
		if (auxPanel != null) {
			auxPanel.dispose();
			auxPanel = null;
		}
		instance = null;
    }

	/** Before a container's children are disposed, the current page drops those of them that are form controls. */
	public static void clearCache(Container c) {
		Screen page = getCurrentFrame();
		if (page != null && c.children != null) {
			for (int i = 0; i < c.children.size(); i++) {
				page.formControls.removeElement(c.children.elementAt(i));
			}
		}
	}

	public static boolean isReleasable(final Screen frame) {
		// A null frame counts as releasable.
		return frame == null ? true : frame.isReleasable();
	}

	public static void refreshFrame(final Screen frame) {
		if (frame != null) {
			frame.prepareForSwitch();
		}
	}

	/**
	 * 给定组件坐标
	 * 
	 * @param item
	 * @param collector
	 */
	public static void layoutItem(final Element item, final Object collector) {
		// Non-selectable items, and paragraphs without a data key, are not positioned.
		if (!item.isSelectable() || (item instanceof Paragraph && StringUtils.isEmpty(((Paragraph) item).getClickUrl()))) {
			return;
		}
		final ActiveItemHolder targetBar = (ActiveItemHolder) collector;
		Component comp = null;
		// Anchors and list containers are placed by their first component. Line breaks and input
		// elements are never placed.
		if (item instanceof ItemContainer) {
			comp = ((ItemContainer) item).cells.size() != 0 ? (Component) ((ItemContainer) item).cells.get(0) : null;
		} else if (!(item instanceof LineBreak) && !(item instanceof InputElement)) {
			if (item instanceof ListContainer) {
				ListContainer listItem = (ListContainer) item;
				if (listItem.children.size() != 0) {
					// The first list item must be an Anchor, or the cast fails.
					ItemContainer aItem = (ItemContainer) listItem.children.get(0);
					comp = aItem != null && aItem.cells.size() != 0 ? (Component) aItem.cells.get(0) : null;
				} else
					comp = null;

			} else if (item instanceof Component) {
				comp = (Component) item;
			}
		}
		if (comp != null) {
			final int outerX = comp.getAbsoluteX();
			final int outerY = comp.getAbsoluteY();
			if (targetBar.content instanceof Container) {
				final Container bodyContainer = (Container) targetBar.content;
				// The target is placed directly when the component lies inside the body or its
				// priority-5 chain allows it.
				if (ComponentBuilder.isWithinBounds(outerX, outerY, bodyContainer) || isVisibleChain(comp)) {
					// suppressPaint stays true only for the duration of setPosition.
					suppressPaint = true;
					// A component with a size gets the point one pixel in on each axis, so (40,
					// 120) becomes (41, 121). A zero-sized component uses its own corner.
					if(comp.getHeight()!=0 && comp.getWidth()!=0)
						targetBar.setPosition(outerX + 1, outerY + 1);
					else
						targetBar.setPosition(outerX, outerY);
					suppressPaint = false;
					if (bodyContainer.hasVerticalScroll) {
						bodyContainer.dirty = false;	
					} 

				} else {
					// Without a scroll bar, a component outside the body is left unplaced.
					if (bodyContainer.hasVerticalScroll) {
						// Scrolls so the component's bottom meets the body's bottom. A component
						// at y 900, in a body at y 100 with height 600, with component height 40,
						// gives offset 900 - (100 + 600 - 40) = 240.
						int offset = outerY - (bodyContainer.getAbsoluteY() + bodyContainer.getHeight() - comp.getHeight());
						bodyContainer.setOffset(offset);
						bodyContainer.onScroll(offset);
						// Coordinates are read again because scrolling moves the component.
						final int outerX2 = comp.getAbsoluteX();
						final int outerY2 = comp.getAbsoluteY();
						suppressPaint = true;
						if(comp.getHeight()!=0 && comp.getWidth()!=0)
							targetBar.setPosition(outerX2+1, outerY2+1);
						else
							targetBar.setPosition(outerX2, outerY2);
						suppressPaint =false;
						bodyContainer.dirty = false;
					}
				}
			} 
		}
	}
	/** Walks up through components with priority 5; false if that chain ends at a cached page without a container. */
	private static boolean isVisibleChain(final Component node) {
		boolean result = true;
		Component parent = node;
		// Stops at the first ancestor whose priority is not 5. Only a priority-5 CachedPage
		// without a container gives false.
		while (parent.priority == 5) {
			if (parent.container != null) {
				parent = parent.container;
			} else {
				if (parent instanceof CachedPage) {
					result = false;
				}
				break;
			}
		}
		return result;
	}

	/**
	 * Scales the given image to the requested size and returns it encoded.
	 * 
	 * @param base64Image
	 * @param width
	 * @param height
	 * @return
	 */
	public static String renderText(final String base64Image, final int width, final int height) {
		String imageStr = null;
		if (DisplayConfig.platform == "Android") {
			imageStr = GraphicsHelper.scaleImageFile(base64Image, width, height);
		}
		else {
			// Any failure on other platforms yields null.
			try {
				final CachedImage source = CachedImages.createAuto(base64Image);
				if (source.surface != null) {
					imageStr = GraphicsHelper.copyBitmapToCache(GraphicsHelper.scaleImage(source.surface, width, height));
				}
				source.dispose();
			} catch (Throwable t) {
				t.printStackTrace();
			}
		}
		return imageStr;
	}

	/**
	 * Scales an image file and saves the result (Android only).
	 * 
	 * @param sourcePath
	 *            source image path
	 * @param destPath
	 *            path the scaled image is saved to
	 * @param srcWidth
	 * @param srcHeight
	 * @return -2 if a path is unusable, -3 if a path is invalid, else the scaling result
	 */
	public static int renderImage(final String sourcePath, final String destPath, final int srcWidth, final int srcHeight, int level) {
		int errorCode = -2;
		if (DisplayConfig.platform == "Android" && sourcePath != null && !sourcePath.startsWith("?")) {
			String destpath = destPath;
			String sourcepath=sourcePath;
			// js local access
			String resType;
			if (sourcepath.startsWith("jsdata:")) {
				// "jsdata:a.png" becomes logDir + appId + "/jsdata/a.png".
				resType = sourcepath.replace(':', '/');
				sourcepath = DisplayConfig.logDir + AppManager.currentApp.appId + "/" + resType;
				try {
					if (FileUtil.openInputStream(sourcepath)==null)
						return errorCode;
				} catch (IOException e) {
					e.printStackTrace();
				}
			} else if (sourcepath.startsWith("file://")) {
				try {
					if (FileUtil.openInputStream(sourcepath)==null)
						return errorCode;
				} catch (IOException e) {
					e.printStackTrace();
				}
			} else if (sourcepath.startsWith("res:")) {
				// "res:icon.png" resolves to imageDir + "icon.png", and the resource must exist.
				String[] parts = StringUtils.split(sourcepath, ":");
				String tmp = parts[1];
				if (ComponentBuilder.resourceExists(DisplayConfig.imageDir + tmp)) {
					sourcepath = DisplayConfig.imageDir + tmp;
				} else {
					return errorCode;
				}

			} else {
				sourcepath = StorageTools.resolvePath(sourcepath);
				try {
					if (FileUtil.openInputStream(sourcepath)==null)
						return errorCode;
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (destpath != null) {
				if (destpath.startsWith("jsdata:")) {
					resType = destpath.replace(':', '/');
					destpath = DisplayConfig.logDir + AppManager.currentApp.appId + "/" + resType;
				} else if (!destpath.startsWith("file://") && !destpath.startsWith("/sdcard/") && !destpath.startsWith(PlatformInfo.rootDisk))
					return errorCode;
				if (!StringUtils.isImagePath(sourcepath) || !StringUtils.isImagePath(destpath)) return -3;
				errorCode = GraphicsHelper.scaleFile(sourcepath, destpath, srcWidth, srcHeight, level);
			}
		}
		return errorCode;
	}

	/**
	 * Loads the privately cached document of a request.
	 * 
	 * @return Object
	 */
	public static Object loadPrivateData(HttpRequest2 params) {
		Object frames = null;
		// Null when there is no app, no cache store or no private entry for the URL.
		final String cachekey = AppManager.currentApp!=null && AppManager.currentApp.appListener!=null ? AppManager.currentApp.appListener.getCachePath(params.getUrl(), "private") : null;
		if (!StringUtils.isEmpty(cachekey)) {
			try {
				Object ss = FileUtil.open(cachekey);
				InputStream in = FileUtil.openInputStream(ss);
				frames = DomUtils.parse(in);
				in.close();
				FileUtil.close(ss);
			} catch (final Exception e) {
				e.printStackTrace();
				// A failed read removes the entry.
				AppManager.currentApp.appListener.removeEntry(params.getUrl());
			}
		}
		return frames;
	}


	/**从本地寻找缓存的数据.*/
	public static Object[] loadCachedContent(HttpRequest2 linkUrl) {
		Object[] xml = null;
		final String cacheKey = AppManager.currentApp!=null && AppManager.currentApp.appListener!=null ? AppManager.currentApp.appListener.getCachePath(linkUrl.getUrl(), "private") : null;
		if (!StringUtils.isEmpty(cacheKey)) {
			linkUrl.cacheControl = AppManager.currentApp.appListener.getCacheControl(linkUrl.getUrl());
			final String contentType = AppManager.currentApp.appListener.getContentType(linkUrl.getUrl());
			if (!StringUtils.isEmpty(contentType) && contentType.startsWith("image/")) {
				try {
					Object ios = FileUtil.open(cacheKey);
					ByteArrayOutputStream baos = new ByteArrayOutputStream();
					InputStream in = FileUtil.openInputStream(ios);
					// Reads the cached image in 10240-byte chunks (5 * 2048).
					byte[] buffer = new byte[5 * 2048];
					int len = 0;
					while ((len = in.read(buffer)) > 0) {
						baos.write(buffer, 0, len);
					}
					in.close();
					FileUtil.close(ios);
					byte[] post = baos.toByteArray();
					baos.close();
					// Requests with flags 2 that are not cacheable also send command 83 before the
					// cached copy is returned.
					if (linkUrl.flags == 2 && !linkUrl.isCacheable()) {
						getInstance().commandHandler.processCmd(null, (byte) 83, linkUrl);
					}
					if (DisplayConfig.platform.equals("Android")) {
						final ArrayList headName = new ArrayList();
						final ArrayList headValue = new ArrayList();
						final ArrayList headValue1 = new ArrayList();
						// The Android result is "imageview", [host or title], [screen width],
						// [canvas height], ["not", "true"], then the raw bytes.
						headName.add(String.valueOf(DisplayConfig.screenWidth));
						headValue.add(String.valueOf(DisplayConfig.canvasHeight));
						headValue1.add(linkUrl.getHost() != null ? linkUrl.getHost() : (linkUrl.getTitle() != null ? linkUrl.getTitle() : null));
						final ArrayList getValue1 = new ArrayList();
						getValue1.add("not");
						getValue1.add("true");
						return new Object[] { "imageview", headValue1, headName, headValue, getValue1, post };
					} else {
						return new Object[] { "imageview", GraphicsHelper.createImage(post, 0, post.length), baos };
					}
				} catch (final Exception e) {
					// An unreadable cache entry is removed so it is not served again.
					e.printStackTrace();
					AppManager.currentApp.appListener.removeEntry(linkUrl.getUrl());
				}
			} else {
				Object xmlStr = AppManager.currentApp.appListener.readCacheObject(cacheKey);

				if (xmlStr != null) {
					// type is lowercased, so "ServerMsg" and "servermsggroup" both give
					// "servermsg". A type containing "treenode" gives "treenode", and anything
					// else gives "form".
					final String elem = DomUtils.getAttribute(xmlStr, "type", "").toLowerCase();
					if (linkUrl.flags == 2 && !linkUrl.isCacheable()) {
						getInstance().commandHandler.processCmd(null, (byte) 83, linkUrl);
					}
					if (elem.equals("servermsgGroup".toLowerCase()) || elem.equals("servermsg".toLowerCase())) {
						return new Object[] { "servermsg", xmlStr };
					} else {
						return new Object[] { StringUtils.contains(elem, "treenode") ? "treenode" : "form", xmlStr };
					}
				} else {
					// A key without an entry is removed from the store.
					AppManager.currentApp.appListener.removeEntry(linkUrl.getUrl());
				}
			}
		}
		return xml;
	}

	/**
	 * Adds a Selectable item to the pending refresh list.
	 * 
	 * @param comp Selectable item to add for later refresh
	 */
	public void addItem(Selectable comp) {
		if (pendingItems == null) {
			pendingItems = new ArrayList();
		}
		if (!pendingItems.contains(comp)) {
			pendingItems.add(comp);
		}
	}

	/**
	 * Refreshes the text of all pending Selectable items based on their kind,
	 * using the main screen count and the download queue count.
	 */
	public void refreshItems() {
		if (pendingItems != null) {
			for (int i = 0, size = pendingItems.size(); i < size; i++) {
				Object o = pendingItems.get(i);
				if ((o instanceof Selectable)) {

					Selectable item = (Selectable) o;
					// Kind 0 shows the badge count, kind 1 the download queue size, and kind 2
					// their sum, so 3 downloads and 2 badges show "5". Other kinds are left as
					// they are.
					switch (item.getItemId()) {
						case 0: {
							item.setText(String.valueOf(MainScreen.unreadCount));
							break;
						}
						case 1: {
							// Without a queue, kind 1 keeps its old text, while kind 2 counts the
							// queue as 0.
							if (DownloadManager.getInstance().queue != null) {
								item.setText(String.valueOf(DownloadManager.getInstance().queue.getCount()));
							}
							break;
						}
						case 2: {
							item.setText(String.valueOf((DownloadManager.getInstance().queue != null ? DownloadManager.getInstance().queue.getCount() : 0) + MainScreen.unreadCount));
							break;
						}
						default: {

							break;
						}
					}
				}
			}
		}
	}

	/**
	 * Clears the held flag and releases the window handle.
	 */
	public void clearHandle() {
		windowHandleHeld = false;
		if (windowHandle != null) {
			GraphicsHelper.recycle(windowHandle);
			windowHandle = null;
		}
	}

	/**
	 * Returns the auxiliary panel's dialog view.
	 * 
	 * @return dialog view of the auxiliary panel, or null if panel is null
	 */
	public DialogPanel getAuxView() {
		return auxPanel != null ? auxPanel.dialog : null;
	}

	/**
	 * Opens a window; when canBlock is set, waits for the window component and returns it.
	 */
	public WebComponent showWindow(final String[] params, final boolean canBlock) {
		boolean fromNet = false;
		// params needs at least five entries: url, title, path, query and window target.
		final String url = params[0];
		final String title = params[1];
		final String path = params[2];
		final String query = params[3];
		final String fragment = params[4];
		MscLogger.log("showWindow", "window path:" + params);
		// The one-shot callback unregisters itself and lifts the touch block that is set below for
		// bridge requests.
		PlatformUtil2.registerCallback("showWindow", new Callback() {
			@Override
			public Object call(Object param) {
				if (param != null) {
					MscLogger.logMessage("dhs_window ID_SHOW_WINDOW:" + ((Window2) param).windowId);
				}
				PlatformUtil2.unregisterCallback("showWindow");
				TouchGuard.setBlocked(false);
				return null;
			}
		});
		RequestBase request;
		if (StringUtils.isHttpUrl(url)) {
			request= RequestFactory.createHttpRequest(AppSettings.extraInfo);
			((HttpRequest2)request).setUrl(url);
			fromNet = true;
		}
		else
			request= RequestFactory.createBridgeRequest(url, AppSettings.extraInfo);

		// Only non-HTTP requests block touch input until the window is shown.
		if (fromNet == false) {
			TouchGuard.setBlocked(true);
		}
		request.setAborted(true);
		request.setTitle(title);
		request.setPath(path);
		request.setQuery(query);
		request.setWindowTarget(fragment);
		if (!canBlock) {
			ScriptBridge.processor.processHref(request);
		}
		else {
			// The listener stores the window and wakes the caller waiting in awaitNotify.
			request.setParent(new Callback() {
				@Override
				public Object call(Object param) {
					if (param instanceof WebComponent) {
						window = (WebComponent) param;
					}
					signalNotify();
					return null;
				}
			});
			synchronized (waitLock) {
				notified = false;
			}
			ScriptBridge.processor.processHref(request);
			// This thread waits on waitLock until signalNotify runs. A flag records the signal,
			// so a listener that fires before the wait begins is not missed.
			awaitNotify();
		}
		// Non-blocking calls always return null.
		return canBlock ? window : null;
	}

	/**
	 * An interrupt ends the wait early after printing the trace.
	 */
	private static void awaitNotify() {
		synchronized (waitLock) {
			try {
				while (!notified) {
					waitLock.wait();
				}
			} catch (final InterruptedException e) {
				e.printStackTrace();
			}
			notified = false;
		}
	}

	/**
	 * Wakes one thread waiting in awaitNotify. With no waiter the signal is kept for the next wait.
	 */
	public static void signalNotify() {
		synchronized (waitLock) {
			notified = true;
			waitLock.notify();
		}
	}

	/**
	 * @param path
	 * @return true if the path names a web page or an http(s) address
	 */
	public static boolean isPageUrl(final String path) {
		// Suffixes are case-sensitive, so "a.HTML" gives false. path must be non-null.
		return (path.endsWith(".html") || path.endsWith(".htm") || path.endsWith(".asp")
				|| path.endsWith(".jsp") || path.endsWith(".txt") || path.endsWith(".php") || path.startsWith("http:") || path.startsWith("https:"));
	}

}
