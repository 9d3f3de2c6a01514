package com.calvolia.config2;

import com.calvolia.adapter.PlatformUtil2;

import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

/**
 * The UI text table. The fields hold the built-in English texts; load(name) lays a language pack
 * over them. A pack is the asset res/languages/<name>.properties (UTF-8 lines field=text).
 */
public class Strings {

	private static final String LANGUAGE_DIR = "res/languages";

	/** Font family name -> font file, filled by MscMain.loadFonts. */
	public static Map<String, String> fontPaths = new HashMap<String, String>();

	/** Available language packs: name -> asset path. Filled by load. */
	public static Map<String, String> languages = new LinkedHashMap<String, String>();

	/** Built-in texts, kept on the first load so a later load can restore them. */
	private static Map<String, String> defaults;

	public static List<String> getLanguageList() {
		return new ArrayList<String>(languages.keySet());
	}

	/**
	 * Lists the language packs, then applies pack name. An empty or unknown name restores the
	 * built-in texts. Keys that name no text field are ignored.
	 */
	public static synchronized void load(String name) {
		try {
			Field[] fields = Strings.class.getFields();
			if (defaults == null) {
				defaults = new HashMap<String, String>();
				for (int i = 0; i < fields.length; i++) {
					if (fields[i].getType() == String.class && Modifier.isStatic(fields[i].getModifiers()))
						defaults.put(fields[i].getName(), (String) fields[i].get(null));
				}
			}
			languages.clear();
			String[] files = PlatformUtil2.context.getAssets().list(LANGUAGE_DIR);
			for (int i = 0; files != null && i < files.length; i++) {
				if (files[i].endsWith(".properties"))
					languages.put(files[i].substring(0, files[i].length() - 11), LANGUAGE_DIR + "/" + files[i]);
			}
			Map<String, String> texts = new HashMap<String, String>(defaults);
			String path = name == null ? null : languages.get(name);
			if (path != null) {
				Properties pack = new Properties();
				InputStreamReader in = new InputStreamReader(PlatformUtil2.context.getAssets().open(path), "UTF-8");
				try {
					pack.load(in);
				} finally {
					in.close();
				}
				for (String key : pack.stringPropertyNames()) {
					if (defaults.containsKey(key))
						texts.put(key, pack.getProperty(key));
				}
			}
			for (Map.Entry<String, String> e : texts.entrySet())
				Strings.class.getField(e.getKey()).set(null, e.getValue());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// General buttons and labels
	public static String ok = "OK";
	public static String okLabel = "OK";
	public static String defaultOk = "OK";
	public static String buttonOk = "OK";
	public static String confirmButton = "OK";
	public static String confirmText = "OK";
	public static String cancel = "Cancel";
	public static String cancelLabel = "Cancel";
	public static String cancelText = "Cancel";
	public static String buttonCancel = "Cancel";
	public static String labelCancel = "Cancel";
	public static String labelYes = "Yes";
	public static String labelNo = "No";
	public static String labelRetry = "Retry";
	public static String labelAbort = "Abort";
	public static String labelIgnore = "Ignore";
	public static String labelOption = "More";
	public static String labelOptionAlt = "Other";
	public static String firstOptionLabel = "Yes";
	public static String secondOptionLabel = "No";
	public static String leftLabel = "Options";
	public static String rightLabel = "Back";
	public static String altLeftLabel = "Select";
	public static String altRightLabel = "Close";
	public static String BACK = "Back";
	public static String MENU = "Menu";
	public static String close = "Close";
	public static String clear = "Clear";
	public static String open = "Open";
	public static String hide = "Hide";
	public static String saveLabel = "Save";
	public static String emptyLabel = "Please select";
	public static String defaultLabel = "Loading...";
	public static String defaultTitle = "Untitled";
	public static String defaultName = "Unnamed";
	public static String dialogTitle = "Please select";
	public static String listHint = "Please select an item";
	public static String treeTitle = "Select";
	public static String menuTitle = "Menu";
	public static String DETAIL_LABEL = "Details";
	public static String SETTINGS_LABEL = "Settings";
	public static String clearHistoryLabel = "Clear history";
	public static String scrollToStartLabel = "Go to top";
	public static String scrollToEndLabel = "Go to bottom";
	public static String loadingText = "Loading...";
	public static String DEFAULT_TEXT = "";

	// Frames and menus
	public static String homeTitle = "Home";
	public static String homeName = "Home";
	public static String PREFIX = "Home";
	public static String listTitle = "List";
	public static String detailTitle = "Details";
	public static String optionsTitle = "Options";
	public static String closeTitle = "Close";
	public static String helpTitle = "Help";
	public static String rootMenuTitle = "Menu";
	public static String commandArg = "menu";
	public static String APP_LIST_TITLE = "Applications";
	public static String MENU_OPEN = "Open";
	public static String MENU_UPDATE = "Update";
	public static String MENU_DELETE = "Delete";
	public static String MENU_ABOUT = "About";
	public static String MENU_EXIT = "Exit";
	public static String MENU_CANCEL = "Cancel";
	public static String MENU_CLOSE = "Close";

	// Messages
	public static String errorMessage = "The page could not be displayed.";
	public static String errorDialogMessage = "An error occurred.";
	public static String MSG_ERROR_LOAD = "The application could not be loaded.";
	public static String networkError = "Network error.";
	public static String NETWORK_CHOOSE_PROMPT = "Wi-Fi is connected. Use the mobile network instead?";
	public static String NETWORK_WAITING = "Connecting, please wait...";
	public static String NETWORK_ERROR_DIAL = "No network connection.";
	public static String imageLoadError = "The image could not be loaded.";
	public static String certificateWarning = "The server certificate is not trusted. Stop the connection?";
	public static String fileOpenPrompt = "Open the file?";
	public static String noSdCardMessage = "No SD card found. Please insert an SD card and try again.";
	public static String sdCardMissing = "No SD card found.";
	public static String fq = "No SD card found.";
	public static String leaveAppWarning = "{0} is still running in the background.";
	public static String saveChangesPrompt = "Save the changes?";
	public static String discardChangesPrompt = "Discard the changes?";
	public static String settingsSavedMessage = "Settings saved.";
	public static String messageCentreTitle = "Messages";
	public static String saveSignPrompt = "Save the signature?";

	// Licence check alerts
	public static String MSG_ALERT_FIRST = "This application failed the licence check. Its use is restricted.";
	public static String MSG_ALERT_SECOND = "The licence of this application has expired.";
	public static String MSG_ALERT_THIRD = "The licence of this application could not be verified. The application will close shortly.";
	public static String MSG_ALERT_FOURTH = "Warning: the licence of this application could not be verified.";

	// Application install and update ({0}, {1} are filled in by StringUtils.format)
	public static String appCopying = "Copying application...";
	public static String appInstalled = "Application installed.";
	public static String appInstallFailed = "The application could not be installed.";
	public static String appStartFailed = "The application could not be started.";
	public static String appUpdate = "A new version is available ({0} -> {1}). Update now?";
	public static String appUpdateOld = "Version {0} is available. Update now?";
	public static String appUpdateForce = "A required update is available. The application will be updated now.";
	public static String downloadingFile = "Downloading {0}...";
	public static String downloading = "Downloading";
	public static String downloadingText = "Downloading ";
	public static String downloadErrorText = "Download failed.";
	public static String installErrorText = "Installation failed.";
	public static String mscuInstalling = "Installing...";
	public static String mscuInstallDone = "Installation complete.";
	public static String mscuInstallFailed = "Installation failed.";

	// Settings screens
	public static String connectionSettingsTitle = "Connection settings";
	public static String displaySettingsTitle = "Display settings";
	public static String savePasswordLabel = "Save password";
	public static String serviceUrlTitle = "Service address";
	public static String dialTypeTitle = "Connection type";
	public static String styleTitle = "Style";
	public static String languageTitle = "Language";
	public static String defaultLanguage = "Default";
	public static String fontSizeTitle = "Font size";
	public static String fontSizeSmall = "Small";
	public static String fontSizeMedium = "Medium";
	public static String fontSizeLarge = "Large";

	// APN
	public static String APN_TITLE_FORMAT = "{0} APN";
	public static String apnTitleSuffix = " APN";
	public static String apnInfoTitle = "Access point";
	public static String apnTitleLabel = "Name";
	public static String apnNameLabel = "APN";
	public static String proxyLabel = "Proxy";
	public static String portLabel = "Port";
	public static String apnHintTitle = "Access point";
	public static String apnHintMessage = "Please switch to the access point";
	public static String apnSettingsButton = "Settings";
	public static String apnSettingsMessage = "Please set up the access point in the system settings.";
	public static String apnChangedTitle = "Access point changed";
	public static String apnChangedMessage = "The access point was changed to ";

	// File browser
	public static String goTo = "Go to";
	public static String goUp = "..";
	public static String setPath = "Set path";
	public static String newFolder = "New folder";
	public static String newFolderTitle = "New folder";
	public static String folderNameHint = "Folder name";
	public static String enterFileName = "Enter a file name";
	public static String pathHint = "Path";
	public static String overwrite = "The file exists. Overwrite it?";
	public static String invalidName = "Invalid name.";
	public static String selectFolder = "Please select a folder.";

	// Attachments and recording
	public static String ae = "View";
	public static String ab = "Open";
	public static String aa = "Download";
	public static String ad = "Open with";
	public static String ac = "Remove";
	public static String af = "Take photo";
	public static String ai = "Record audio";
	public static String ak = "Record video";
	public static String ag = "Record";
	public static String ah = "Scan";
	public static String al = "Recording ";
	public static String bd = "Record";
	public static String an = "Finish";
	public static String be = "Cancel";
	public static String ao = "Add attachment";
	public static String ap = "Attachments";
	public static String aq = "files";
	public static String recordingPrefix = "Recording ";
	public static String recordConfirm = "Finish";
	public static String recordCancel = "Cancel";
	public static String attachmentLabel = "Attachment";
	public static String imageLabel = "Image";
	public static String imageTag = "Image";

	// Picture editor and signature
	public static String menuColor = "Colour";
	public static String menuPen = "Pen";
	public static String menuHighlighter = "Highlighter";
	public static String menuEraser = "Eraser";
	public static String menuMove = "Move";
	public static String menuStrokeWidth = "Stroke width";
	public static String menuClear = "Clear";
	public static String menuExit = "Exit";
	public static String menuSubmit = "Submit";
	public static String strokeWidthTitle = "Stroke width";
	public static String pen = "Pen";
	public static String penNormal = "Normal";

	// Date and time
	public static String DATE_DIALOG_TITLE = "Select date";
	public static String TIME_DIALOG_TITLE = "Select time";
	public static String unitLabel0 = "Year";
	public static String unitLabel1 = "Month";
	public static String unitLabel2 = "Day";
	public static String unitLabel3 = "Hour";
	public static String unitLabel4 = "Minute";
	public static String DATE_FORMAT_YMD = "yyyy-MM-dd";
	public static String DATE_FORMAT_DMY = "dd-MM-yyyy";
	public static String DATE_FORMAT_MDY = "MM-dd-yyyy";
	public static String DEFAULT_DATE_FORMAT = "dateformat";

	// Firewall screen texts (passed to its activity)
	public static String firewallTitle = "Firewall";
	public static String firewallWait = "Please wait...";
	public static String firewallReadingApp = "Reading applications...";
	public static String firewallRunning = "Running...";
	public static String firewallApplyRules = "Applying rules...";
	public static String firewallApplyRulesSuccess = "Rules applied.";
	public static String firewallDeleteRules = "Deleting rules...";
	public static String firewallDeleteRulesSuccess = "Rules deleted.";
	public static String firewallBinInstalled = "Firewall tools installed.";
	public static String firewallSystemError = "System error.";
	public static String firewallError = "Error.";
	public static String firewallNeedRoot = "Root access is required.";
	public static String firewallConfigFileError = "The configuration file is invalid.";
	public static String firewallTrafficRanking = "Traffic ranking";
	public static String firewallMainTips = "Choose the applications allowed to use the network.";

	// Defaults
	public static String defaultCatalog = "Messages";
	public static String defaultDescription = "";
	public static String defaultVendor = "";
	public static String defaultAlt = "";
	public static String EMPTY_ALT = " ";
	public static String defaultClass = "";
	public static String defaultFont = "default";
	public static String itemBackground = "-1";
	public static String LABEL_PLACEHOLDER = "-";

	// Markup keywords (not translated)
	public static String VALIGN_TOP = "top";
	public static String VALIGN_MIDDLE = "middle";
	public static String VALIGN_BOTTOM = "bottom";
	public static String ALIGN_START = "left";
	public static String ALIGN_DEFAULT = "default";
	public static String ALIGN_TOP_LEFT = "topleft";
	public static String defaultAlign = "topleft";
	public static String NONE_ALIGN = "none";
	public static String DEFAULT_ALIGN = "topleft";
	public static String HIDDEN_VALUE = "hidden";
	public static String FALSE_VALUE = "false";
	public static String alignDefault = "default";
	public static String alignStretch = "stretch";
	public static String alignCenter = "center";
	public static String alignTile = "tile";
	public static String alignSelfAdapt = "selfadapt";
	public static String backgroundStretch = "stretching";
	public static String backgroundRepeat = "repeat";
	public static String backgroundCenter = "center";
	public static String REPEAT_NONE = "none";
	public static String REPEAT_TILE = "repeat";
	public static String STRETCHING_ALIAS = "stretch";
	public static String STRETCHING_VALUE = "stretching";
	public static String dialStyle = "stretching";
	public static String MODE_4 = "fittop";
	public static String MODE_5 = "fitvcenter";
	public static String MODE_6 = "fitbottom";
	public static String MODE_7 = "fitleft";
	public static String MODE_8 = "fithcenter";
	public static String MODE_9 = "fitright";
	public static String MODE_10 = "fitcenter";
	public static String BG_STRETCH = "stretching";
	public static String BG_FILL = "fill";
	public static String BG_REPEAT = "repeat";
	public static String BG_TILE = "tile";
	public static String BG_CENTER = "center";
	public static String BG_NINE_PATCH = "ninepatch";
	public static String BG_THREE_PATCH = "threepatch";
	public static String BG_FIT_TOP = "fittop";
	public static String BG_FIT_VCENTER = "fitvcenter";
	public static String BG_FIT_BOTTOM = "fitbottom";
	public static String BG_FIT_LEFT = "fitleft";
	public static String BG_FIT_HCENTER = "fithcenter";
	public static String BG_FIT_RIGHT = "fitright";
	public static String BG_FIT_CENTER = "fitcenter";
	public static String IMAGE_CENTERED = "center";
	public static String IMAGE_NINE_PATCH = "ninepatch";
	public static String IMAGE_THREE_PATCH = "threepatch";
	public static String cellTypeAttribute = "celltype";
	public static String cellTypeCache = "cache";
	public static String cellTypeBadge = "badge";
	public static String cellTypeDownload = "download";
}
