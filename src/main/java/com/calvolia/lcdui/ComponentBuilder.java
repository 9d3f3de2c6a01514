/*
 * Builds the UI component tree from parsed markup nodes. Each create or build method reads one
 * node's attributes through DomUtils, makes a single component, sets its fields and returns it,
 * and many of them finish with bindEvents, which copies the node's script attributes onto the
 * component. Container builders go through applyCommonAttributes, which passes the node's children
 * to the block's parseChildren. Size strings are resolved by parseWidth, parseLength and
 * parseSize, which turn percentages into pixels through computeWidth and computeHeight, a walk up
 * the parent chain. The class also holds list caption layout (layoutItem, layoutLines,
 * alignLines), text wrapping, click dispatch, input-type conversion and bitmap helpers, and shares
 * a few static flags between calls.
 */
package com.calvolia.lcdui;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import com.calvolia.adapter.PlatformInfo;
import com.calvolia.adapter.PlatformUtil2;
import com.calvolia.adapter.db.FileUtil;
import com.calvolia.script.StorageTools;
import com.calvolia.adapter.ui.GraphicsHelper;
import com.calvolia.app.AppManager;
import com.calvolia.config2.DisplayConfig;
import com.calvolia.config2.Strings;
import com.calvolia.css.CssStyleDeclaration;
import com.calvolia.css.CssUtils;
import com.calvolia.request.HttpRequest2;
import com.calvolia.request.RequestFactory;
import com.calvolia.settings.AppSettings;
import com.calvolia.util.DomUtils;
import com.calvolia.util.StreamUtil;
import com.calvolia.util.StringUtils;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import com.calvolia.adapter.ui.PicEditActivity;
import com.calvolia.adapter.ui.PicViewActivity;
import java.util.Hashtable;
import java.util.Vector;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import com.calvolia.adapter.MscLogger;
import com.calvolia.config.AppLauncher;
import com.calvolia.request.RequestBase;
import com.calvolia.download.DownloadManager;
import android.graphics.Typeface;
import com.calvolia.adapter.LineWrapper;
import java.util.List;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import com.calvolia.net2.Callback;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.math.BigDecimal;

public class ComponentBuilder {
	public static byte defaultFlag = 0;
	/**
	 * Written only through setFlag. createFilePicker sets it to true when the picker's
	 * albumSequence attribute is "rev" and to false otherwise, so it reflects the most recently
	 * built file picker.
	 */
	public static boolean initialized = false;

	/**
	 * Maps an alignment word to a code by its first character only: 'r' gives 1, 'c' gives 2, and
	 * anything else gives 0, including null, the empty string and "left". For example "right"
	 * gives 1 and "center" gives 2. createBlock and applyCommonAttributes store the result in both
	 * the block and its flow layout.
	 */
	public static final int parseAlign(final String value) {
		int i = 0;

		if ((value == null) || (value.length() == 0)) {
			i = 0;
		} else {
			switch(value.charAt(0)) {
			case 'r':
				i = 1;
				break;
			case 'c':
				i = 2;
				break;
			}
		}
		return i;
	}

	public static boolean isHorizontalAlign(final String text) {
		return (StringUtils.isEqual(text, "left"))
				|| (StringUtils.isEqual(text, "right"))
				|| (StringUtils.isEqual(text, "center"));
	}

	public static boolean isVerticalAlign(final String text) {
		return (StringUtils.isEqual(text, Strings.VALIGN_TOP))
				|| (StringUtils.isEqual(text, Strings.VALIGN_BOTTOM))
				|| (StringUtils.isEqual(text, Strings.VALIGN_MIDDLE));
	}

	/**
	 * Maps a dock or float keyword to a byte code: left 0, right 1, top 2, bottom 3, fill 4, and
	 * none or hidden-top 5. The argument must not be null, because the comparisons call equals on
	 * it.
	 */
	public static byte parseFloat(final String horizontalAlign) {
		// unknown values fall back to "none"
		int tmp = 5;
		String align = horizontalAlign;
		if (align.equals("none"))
			tmp = 5;
		else if (align.equals("left"))
			tmp = 0;
		else if (align.equals("right"))
			tmp = 1;
		else if (align.equals("top"))
			tmp = 2;
		else if (align.equals("hidden-top"))
			tmp = 5;
		else if (align.equals("bottom"))
			tmp = 3;
		else if (align.equals("fill")) {
			tmp = 4;
		}
		return (byte) tmp;
	}

	/**
	 * Maps a button type word to the state code used by createButton, parseMenuItem and
	 * convertInputType: submit 1, reset 2, back 3, login 6, and button, image or any other word 0.
	 * The argument must not be null. For example parseButtonType("reset") returns 2.
	 */
	public static byte parseButtonType(final String value) {
		int vb = 0;
		String btnType = value;
		if (btnType.equals("submit"))
			vb = 1;
		else if (btnType.equals("button"))
			vb = 0;
		else if (btnType.equals("reset"))
			vb = 2;
		else if (btnType.equals("back"))
			vb = 3;
		else if (btnType.equals("image"))
			vb = 0;
		else if (btnType.equals("login"))
			vb = 6;

		return (byte) vb;
	}

	/**
	 * Builds a button as a TextElement. The caption comes from "caption", except that type
	 * "button" prefers its "value" attribute when one is present and type "image" keeps an empty
	 * caption. A TextModel with the palette's text and background colors is wrapped, and the font
	 * is either adjusted from oldStyle or created fresh at size 8. Links, cache, prefetch and
	 * target come from the node. The state code comes from parseButtonType, and
	 * ComponentClickHandler handles clicks. Image buttons also read height, width, src, src_focus
	 * and src_down. parseAttributes and bindEvents run only after all of these fields are set.
	 */
	public static TextElement createButton(final Object btton, final int index, final Object oldStyle,
			final Screen doc, final Element parent) {
		TextElement btn = null;
		final Object btn0 = btton;
		String value = "";
		// value is still empty at this point, so a node without a type attribute yields "" and
		// takes the non-image path. parseButtonType then gives 0 for it.
		final String btnType = DomUtils.getAttribute(btn0, "type", value);
		if (!btnType.equals("image")) {
			value = DomUtils.getAttribute(btn0, "caption", value);
			if (btnType.equals("button")) {
				final String txt = DomUtils.getAttribute(btn0, "value");
				if (txt != null) {
					value = txt;
				}
			}
		}
		final TextModel attr = new TextModel(value);
		attr.defaultColor = ColorPalette.TEXT_COLOR;
		attr.color = ColorPalette.BACKGROUND_COLOR;
		String enable = DomUtils.getAttribute(btn0, "enable", "true");
		if (enable.trim().equals("")) {
			enable = "true";
		} // end enable
		btn = new TextElement(attr);
		btn.parent = parent;

		// An empty or blank enable attribute has already been replaced by "true". Any disabled
		// attribute forces the button off, whatever its value, because only its presence is
		// tested. For example disabled="false" still disables the button.
		boolean enabled = PlatformUtil2.parseBool(enable, true);
		if (DomUtils.getAttribute(btn0, "disabled") != null) {
			enabled = false;
		}
		Object mgVal;
		// With oldStyle, the button's own font object takes that style's style bits and size.
		// Without it, a new font is created and sized 8. The chosen font is then passed to onEvent
		// together with the button's style.
		if (oldStyle != null) {
			mgVal = btn.font;
			GraphicsHelper.setFontStyle(mgVal, GraphicsHelper
					.getStyle(oldStyle));
			GraphicsHelper.setFontSize(mgVal, GraphicsHelper
					.getSize(oldStyle));
		} else {
			mgVal = GraphicsHelper.setFontSize(GraphicsHelper.createFont(0, 0, 8), 8);
		}
		btn.onEvent(mgVal, btn.style);

		// An index of -1 leaves btn.index at its constructed value. setColorIndex receives the raw
		// index in either case.
		if (index != -1) {
			btn.index = index;
		}
		btn.setColorIndex(index);
		btn.setLabel(DomUtils.getAttribute(btn0, "href", ""));
		btn.setCache(DomUtils.getAttribute(btn0, "cache", ""));
		btn.setPrefetch("true".equals(DomUtils.getAttribute(btn0, "prefetch")));
		btn.setTarget(UiManager.normalizeTarget(DomUtils.getAttribute(btn0, "target")));
		btn.typeName = btnType;
		btn.setEnabled(enabled);
		btn.setState(ComponentBuilder.parseButtonType(btnType));
		btn.setData((btn.getDisplayText()));
		btn.bindHandler(ComponentClickHandler.getInstance());
		// Image buttons switch to mode 14, the same mode convertInputType gives the image type.
		// They take their size from the height and width attributes and their normal, focus and
		// pressed pictures from src, src_focus and src_down. They reset the state to 0, which
		// matches what parseButtonType already returns for "image".
		if (btnType.equals("image")) {
			btn.setMode(14);

			String src = DomUtils.getAttribute(btn0, "height");
			ComponentBuilder.parseLength(src, btn);
			src = DomUtils.getAttribute(btn0, "width");
			parseWidth(src, btn);

			btn.setLink(DomUtils.getAttribute(btn0, "src", ""), false);
			btn.imageUrl = DomUtils.getAttribute(btn0, "src_focus", "");
			btn.alternateUrl = DomUtils.getAttribute(
					btn0, "src_down", "");
			btn.setState((byte) 0);
		}
		btn.parseAttributes(btn0, doc);

		bindEvents(btn, btn0);

		return btn;
	}

	/**
	 * Builds a check box as ItemGroup kind 1. The font is oldStyle when given, otherwise a new
	 * default font. The mode is 2 for the native theme and 1 otherwise. The initial checked state
	 * comes from "checked" (default false), and setData keeps it as a string. Enable follows the
	 * same blank-means-true rule as the button builders.
	 */
	public static ItemGroup createCheckBox(final Object btton, final int index, final Object oldStyle,
			final Screen doc, final Element parent) {
		final Object btn = btton;
		final String value = DomUtils.getAttribute(btn, "caption", "");
		final String defValue = DomUtils.getAttribute(btn, "checked", "false");
		final ItemGroup cb = new ItemGroup(value, (byte) 1);
		cb.parent = parent;

		if (oldStyle != null) {
			cb.font = oldStyle;
		} else {
			cb.font = GraphicsHelper.createFont(0, 0, 0);
		}
		// The theme default follows AppManager.isRunning(). When the style attribute parses to a
		// declaration, its theme value decides instead, and a missing theme counts as "native".
		// For example, style="theme:custom" gives mode 1 even while an app is running.
		boolean nativeTheme = AppManager.isRunning();
		CssStyleDeclaration styleDec = CssUtils
				.parseDeclarations(
						DomUtils.getAttribute(btn, "style"));
		if (styleDec != null) {
			String theme = styleDec.getValueOrDefault("theme", "native");
			nativeTheme = "native".equals(theme);
		}
		if (nativeTheme) {
			cb.setMode((byte) 2);
		} else {
			cb.setMode((byte) 1);
		}

		cb.index = index;
		cb.setChecked(PlatformUtil2.parseBool(defValue, false));

		cb.setData(String.valueOf(cb.getValue()));
		cb.parseAttributes(btn, doc);
		String enable = DomUtils.getAttribute(btn, "enable", "true");
		if (enable.trim().equals("")) {
			enable = "true";
		} // end enable
		cb.setEnabled(PlatformUtil2.parseBool(enable, true));
		bindEvents(cb, btn);
		return cb;
	}

	/**
	 * Builds a text input as TextInputItem kind 6, the same kind createComboTree uses. The caption
	 * becomes the label. The writeable attribute maps to setEditable and readonly maps to
	 * setReadOnly, both parsed with Boolean.parseBoolean, so only "true" in any letter case
	 * switches them on. attachPage receives the tree-checkbox flag together with the page.
	 */
	public static TextInputItem createTextField(final Object editableField, final int index,
			final Screen doc, final Element parent) {
		final Object qry = editableField;
		final boolean isSpecialForTree = (DomUtils.getAttribute(qry, "checkbox", "false").equals("true"));
		final String value = DomUtils.getAttribute(qry, "caption", "");
		final String readOnly = DomUtils.getAttribute(qry, "writeable", "false");

		final TextInputItem item = new TextInputItem(value, (byte) 6, 0);
		final String wd = DomUtils.getAttribute(qry, "width", "");
		if (StringUtils.isEmpty(wd)) {
			ComponentBuilder.parseWidth(index + "", item);
		} else {
			ComponentBuilder.parseWidth(wd, item);
		}
		item.parent = parent;
		// 是否需要提交
		final String defValue = DomUtils.getAttribute(qry, "submitall", "true");
		item.parseAttributes(qry, doc);
		// The border is hidden only when the node has checkbox="true" and submitall="false". Every
		// other combination shows it.
		if (isSpecialForTree && defValue.equals("false")) {
			item.showBorder = false;
		} else {
			item.showBorder = true;
		}

		item.attachPage(qry, isSpecialForTree, doc);

		item.setEditable(Boolean.parseBoolean(readOnly));
		final String isReadOnly = DomUtils.getAttribute(qry, "readonly", "false");
		item.setReadOnly(Boolean.parseBoolean(isReadOnly));
		String enable = DomUtils.getAttribute(qry, "enable", "true");
		if (enable.trim().equals("")) {
			enable = "true";
		} // end enable
		item.setEnabled(PlatformUtil2.parseBool(enable, true));

		bindEvents(item, qry);

		return item;
	}

	/**
	 * Builds a date and/or time field. The mode attribute selects which parts exist, and each
	 * existing part is a DateTimeField that gets the node's attributes, a dialog title, the item's
	 * theme and its panel. syncItems runs after both parts are configured. parent must not be
	 * null, because its index is read for the style.
	 */
	public static DateTimeItem createDateField(final Object xmlNode, final int index, final Screen doc,
			final Element parent) {
		final Object node = xmlNode;
		final String modeStr = DomUtils.getAttribute(node, "mode", "date");
		final String style = DomUtils.getAttribute(node, "style");
		final int minuteInterval = DomUtils.getIntAttribute(node, "minuteInterval", 1);

		final boolean isTheme = StringUtils.isEqual(style, "theme:native");
		// vb selects the date part, vc the time part; -1 leaves a part out
		int vb = 0;
		int vc = 1;

		// The resulting (vb, vc) pairs are: datetime and longdatetime (0,1); longtime and time
		// (-1,1); date (0,-1); shortdate (5,-1) with style "theme:native", otherwise (0,-1); YMDHM
		// (3,-1); any other mode (0,-1).
		if (!modeStr.equals("datetime")) {
			if (modeStr.equals("longtime")) {
				vb = -1;
			} else if (modeStr.equals("time")) {
				vb = -1;
			} else if (modeStr.equals("date")) {
				vc = -1;
			} else if (modeStr.equals("shortdate")) {
				if (isTheme) {
					vc = -1;
					vb = 5;
				} else {
					vc = -1;
				}
			} else if (!modeStr.equals("longdatetime")) {
				if (modeStr.equals("YMDHM")) {
					vb = 3;
					vc = -1;
				} else {
					vc = -1;
				}
			}
		}

		final DateTimeItem item = new DateTimeItem((byte) vb, (byte) vc);
		item.parent = parent;
		// A Paragraph parent passes its index as the style only when that index is not -1. Any
		// other parent passes its index unconditionally.
		if (parent instanceof Paragraph) {
			if (parent.index != -1) {
				item.setStyle(parent.index);
			}
		} else {
			item.setStyle(parent.index);
		}

		item.parseAttributes(node, doc);
		if (style != null) item.theme = style;
		final DateTimeField date = item.getDateItem();
		final DateTimeField time = item.getTimeItem();
		if (date != null) {
			date.parent = parent;
			date.parseAttributes(node, doc);

			date.typeName = "datetime";
			// The date dialog title is "shortdate" for the native short-date variant (vb 5) and
			// "date" otherwise. Mode YMDHM then overrides it with "YMDHM".
			if (vb == 5) {
				date.dialogTitle = "shortdate";
			} else {
				date.dialogTitle = "date";
			}

			if (modeStr.equals("YMDHM")) {
				date.dialogTitle = "YMDHM";
			}

			date.readAttributes(node);
			date.setTheme(item.theme);
			date.initPanel();
		}
		// The time part always opens the "time" dialog. Its dialogStyle is the minuteInterval
		// attribute, which defaults to 1.
		if (time != null) {
			time.parent = parent;
			time.parseAttributes(node, doc);
			time.typeName = "datetime";
			time.dialogTitle = "time";
			time.dialogStyle = minuteInterval;
			time.readAttributes(node);
			time.setTheme(item.theme);
			time.initPanel();
		}
		item.syncItems();

		return item;

	}

	/**
	 * Builds a file attachment panel. Picker-wide switches come from the node's attributes, an
	 * optional sd-card start directory is checked on disk, and each fileitem child becomes a
	 * ConnectionItem with an icon chosen from its name. ContextMenu children add menu entries. If
	 * any file was added, the height grows by one unit, and the panel refreshes its menu and items
	 * before setData("false") stores its initial data.
	 */
	public static BinaryAttachmentPanel createFilePicker(final Object node, final int index,
			final Screen doc, final Element parent) {
		final Object root = node;
		final BinaryAttachmentPanel item = new BinaryAttachmentPanel(index);
		item.parent = parent;
		// Besides configuring this panel, the albumSequence value updates the static initialized
		// flag through setFlag, so the most recent picker's setting is the one left in the flag.
		String format = DomUtils.getAttribute(root, "albumSequence", "pos");
		if (format.equals("rev")) {
			setFlag(true);
		} else {
			setFlag(false);
		}
		format = DomUtils.getAttribute(root, "enable", "true");
		if (format.equals("false")) {
			item.setEnabled(false);
		}

		format = DomUtils.getAttribute(root, "onlyPicture", "false");
		if (format.equals("true")) {
			item.setRecording(true);
		}

		format = DomUtils.getAttribute(root, "enableadd", "true");
		if (format.equals("false")) {
			item.showView = false;
		}

		format = DomUtils.getAttribute(root, "enabledel", "true");
		if (format.equals("false")) {
			item.openEnabled = false;
		}

		format = DomUtils.getAttribute(root, "enable_photography", "false");
		if (format.equals("true")) {
			item.setPhotoOption(true);
		}

		format = DomUtils.getAttribute(root, "enable_photo", "false");
		item.recordOption = (format.equals("true"));

		format = DomUtils.getAttribute(root, "enable_multiphoto", "false");
		item.scanOption = (format.equals("true"));

		format = DomUtils.getAttribute(root, "enable_audio", "false");
		if (format.equals("true")) {
			item.setAudioOption(true);
		}

		format = DomUtils.getAttribute(root, "enable_video", "false");
		if (format.equals("true")) {
			item.setVideoOption(true);
		}

		// The attribute names do not match the setters one to one. enable_preview feeds
		// setAllowOpen, enable_download feeds setAllowShare, enable_open feeds setAllowDelete and
		// showselect feeds setAllowSave. Earlier, enableadd controls showView and enabledel
		// controls openEnabled. Only the explicit "false" (or "true", for the opt-in switches)
		// changes anything.
		format = DomUtils.getAttribute(root, "enable_preview", "true");
		if (format.equals("false")) {
			item.setAllowOpen(false);
		}

		format = DomUtils.getAttribute(root, "enable_download", "true");
		if (format.equals("false")) {
			item.setAllowShare(false);
		}

		format = DomUtils.getAttribute(root, "enable_open", "true");
		if (format.equals("false")) {
			item.setAllowDelete(false);
		}

		format = DomUtils.getAttribute(root, "showselect", "true");
		if (format.equals("false")) {
			item.setAllowSave(false);
		}

		format = DomUtils.getAttribute(root, "showmenu_imageview", "true");
		if (format.equals("false")) {
			item.setShowMenu(false);
		}

		format = DomUtils.getAttribute(root, "defaultdir_download", "");
		item.target = format;

		// Backslashes are turned into slashes, and only paths starting with "/sdcard/" are used,
		// with a trailing slash added. For example "\sdcard\docs" becomes "/sdcard/docs/". An
		// existing directory becomes the current path, a missing one sets a null path, and an
		// IOException from the check falls back to DisplayConfig.cachePath.
		format = DomUtils.getAttribute(root, "defaultdir");
		if (!StringUtils.isEmpty(format)) {
			format = format.replace('\\', '/');
			if (StringUtils.startsWith(format, "/sdcard/")) {
				if (format.endsWith("/") == false) {
					format += "/";
				}

				try {
					if (FileUtil.exists(StorageTools.resolvePath(format))) {
						item.setCurrentPath(format);
					} else {
						item.setCurrentPath((String) null);
					}
				} catch (final IOException statement) {
					statement.printStackTrace();
					item.setCurrentPath(DisplayConfig.cachePath);
				}
			}
		}

		final String preview = DomUtils.getAttribute(root, "filepreview", "none");
		if (preview.equals("pic")) {
			item.setReadOnly(true);
		}

		item.parseAttributes(root, doc);
		final int len = DomUtils.getChildCount(root);
		Object child;
		boolean hasFiles = false;
		for (int i = 0; i < len; ++i) {
			child = DomUtils.getChild(root, i);
			if (!DomUtils.isElement(child)) {
				continue;
			}

			if (DomUtils.getTagName(child).equals("fileitem")) {
				// The picker passes its openEnabled field, which enabledel="false" clears, and its
				// allowDelete field. buildFileLink uses these as the defaults for canDelete and
				// canOpen when the fileitem has no enabledel or enable_open of its own.
				ConnectionItem r = buildFileLink(child, item.openEnabled, item.allowDelete, doc);

				r.setEnabled(item.isEnabled());

				// The icon is chosen from the file name when the link has one, otherwise from its
				// display name, which buildFileLink fills from the caption.
				String code = null;
				code = r.fileName;
				if (code == null) {
					code = r.displayName;
				}

				final int len1 = DomUtils.getChildCount(child);
				for (int j = 0; j < len1; j++) {
					final Object menuNode = DomUtils.getChild(child, j);
					if (DomUtils.isElement(menuNode)) {
						if (DomUtils.getTagName(menuNode).equals("ContextMenu")) {
							addMenuItems(r.entries, menuNode, doc);
						}
					}
				}

				applyFileIcon(r, code);
				bindEvents(r, child);
				item.addFileItem(r, doc);
				hasFiles = true;
			}

			// A ContextMenu directly under the picker adds its items to the panel's attachments. A
			// ContextMenu nested inside a fileitem goes to that file's own entries instead.
			if (DomUtils.getTagName(child).equals("ContextMenu")) {
				addMenuItems(item.attachments, child, doc);
			}
		} // end loop

		// The extra height is added once, however many file items were added. For example three
		// files still add a single BinaryAttachmentPanel.unitSize.
		if (hasFiles) {
			item.setHeight(item.getHeight() + BinaryAttachmentPanel.unitSize);
		}

		item.refreshMenu();
		item.refreshItems();
		item.setData("false");
		return item;
	}

	/**
	 * Resolves an image or file reference and acts on it. Non-local sources return a new HTTP
	 * request built from AppSettings.extraInfo; no URL is set on it here. Local image paths are
	 * decoded to a Bitmap and shown in the picture viewer. Other local paths are opened with
	 * UiManager.openFile in a "_blank" target. Every local case returns null.
	 */
	public static HttpRequest2 loadImageResource(final Component owner, final String value) {
		final Component caller = owner;
		String src = value;
		HttpRequest2 img = null;
		boolean systemPath = false;
		boolean isLocalFile = true;
		boolean isSystemPath = false;
		if (src.startsWith(PlatformInfo.rootDisk)) {
			systemPath = isLocalFile = true;
		} else if (src.startsWith("res:")) {
			final String[] srcPart = StringUtils.split(src, ":");
			src = DisplayConfig.imageDir + srcPart[1];
			isSystemPath = true;
		} else {
			if (src.startsWith("jsdata:")) {
				isLocalFile = systemPath = true;
			} else if (src.startsWith("file://")) {
				isLocalFile = systemPath = true;
			} else {
				isLocalFile = FileUtil.isLocalFile(src);
			}

			// relative local paths are resolved against the owner's base URL
			if (isLocalFile) {
				src = StringUtils.resolveUrl(caller.getBaseUrl(), src);
			}
		}

		if (!isLocalFile) {
			img = RequestFactory.createHttpRequest(AppSettings.extraInfo);
		} else {
			if (StringUtils.isImagePath(src)) {
				Object obj = null;
				// Non-resource images come from the running app's getImageData, with the
				// system-path flag passed along. Bundled resources are read from a resource stream
				// and decoded by CanvasDrawer. Any exception leaves the image null, so no viewer
				// opens.
				if (!isSystemPath) {
					try {
						if (AppManager.currentApp != null) {
							obj = AppManager.currentApp.getImageData(src, systemPath);
						}
					} catch (final Exception statement) {
						statement.printStackTrace();
						obj = null;
					}
				} else {
					InputStream fileIn = null;
					try {
						fileIn = PlatformUtil2.getResourceAsStream2(src);

						if (fileIn != null) {
							obj = CanvasDrawer.decodeStream(fileIn, src);
						}
					} catch (final Exception statement) {
						statement.printStackTrace();
						obj = null;
					} finally {
						try {
							StreamUtil.closeQuietly(fileIn);
						} catch (final Exception statement) {
							statement.printStackTrace();
						}
					}
				}

				// The loaded object may be a Bitmap or a BitmapDrawable. Anything else, or null,
				// stops here without showing anything.
				Bitmap op = null;
				if (obj instanceof Bitmap) {
					op = (Bitmap) obj;
				} else if (obj instanceof BitmapDrawable) {
					op = ((BitmapDrawable) obj).getBitmap();
				}

				if (op != null) {
					// The viewer gets one-entry lists: the resolved path, an empty id and an empty
					// target, plus an empty formats list. Saving is allowed unless the owner is a
					// BinaryAttachmentPanel whose allowSave is false.
					final ArrayList<String> local = new ArrayList<String>(1);
					local.add(src);
					final ArrayList<String> ids = new ArrayList<String>(1);
					ids.add("");
					final ArrayList<String> targets = new ArrayList<String>(1);
					targets.add("");
					final ArrayList<String> formats = new ArrayList<String>(1);
					boolean allowSave = true;
					if (caller instanceof BinaryAttachmentPanel) {
						allowSave = ((BinaryAttachmentPanel) caller).allowSave;
					}
					PlatformUtil2.showPicViewer(local, ids,
							targets, formats, op, true, null, allowSave, null);
				}
			} else {
				UiManager.openFile(src, false, "_blank");
			}
		}
		return img;

	}

	/**
	 * Walks a menu node depth first. Each "item" element is parsed with expandSubMenu set to true
	 * and appended, and its own children are then scanned into the same flat list, so nested items
	 * follow their parent.
	 */
	private static void addMenuItems(final ArrayList<MenuItem2> list, final Object element,
			final Screen doc) {
		final Object root = element;
		final int len = DomUtils.getChildCount(root);
		Object child;
		for (int i = 0; i < len; i++) {
			child = DomUtils.getChild(root, i);
			if (!DomUtils.isElement(child)) {
				continue;
			}

			if (DomUtils.getTagName(child).equals("item")) {
				list.add(parseMenuItem(child, doc, true));
				addMenuItems(list, child, doc);
			}
		} // end loop
	}

	/**
	 * Builds a grid menu. The requested width is widened by the parent's left and right padding
	 * before the GridMenu is constructed, and populateContainer then fills it from the node's
	 * children using that widened width.
	 */
	public static GridMenu createGrid(final Object xmlNode, final String cols, final String rows, int width,
			final int height, final Object oldStyle, final Screen doc, final Element parent) {
		if (parent != null) {
			width = width + parent.getPaddingLeft() + parent.getPaddingRight();
		}

		final GridMenu grid = new GridMenu(width, height);
		populateContainer(xmlNode, grid, width, oldStyle, doc, parent);

		return grid;
	}

	public static InputElement createHiddenField(final Object field, final Screen doc, final Element parent) {
		final Object t = field;
		final InputElement input = new InputElement();
		input.parent = parent;
		input.parseAttributes(t, doc);
		input.typeName = "hidden";

		return input;
	}

	/**
	 * Builds a horizontal rule. The width goes through parseWidth, and the line thickness comes
	 * from "size" through parseSize.
	 */
	public static Divider createSeparator(final Object xmlNode, final int width, final int height,
			final Screen doc, final Element parent) {
		final Object node = xmlNode;
		final Divider rule = new Divider();
		rule.parent = parent;
		rule.parseAttributes(node, doc);
		rule.typeName = "hr";

		String def = DomUtils.getAttribute(node, "width");

		ComponentBuilder.parseWidth(def, rule);

		def = DomUtils.getAttribute(node, "size");
		// parseSize makes a percentage relative to the parent's inner width. For example
		// size="50%" under a parent 300 wide gives 150, and a missing size gives
		// Divider.defaultSize.
		rule.setBorderWidth((int) parseSize(parent, def, Divider.defaultSize));

		return rule;
	}

	/**
	 * Builds an image spacer from an img-like node. Height and width go through parseLength and
	 * parseWidth. compress_rate, selfadapt, cache and prefetch are copied over, and the src is
	 * stored and linked. bindEvents runs before href and target are set.
	 */
	public static Spacer createImage(final Object xmlNode, final int width, final Screen doc, final Element parent) {
		final Object node = xmlNode;
		final String src = DomUtils.getAttribute(node, "src");
		final Spacer image = new Spacer();
		image.parent = parent;
		image.parseAttributes(node, doc);
		ComponentBuilder.parseLength(DomUtils.getAttribute(node, "height"), image);
		ComponentBuilder.parseWidth(DomUtils.getAttribute(node, "width"), image);

		// Only values ending in "%" are used, and the percent sign is stripped. For example "75%"
		// gives a rate of 75, "%" alone is ignored, and a non-number such as "x%" gives 0.
		final String compressRate = DomUtils.getAttribute(node, "compress_rate");
		if (!StringUtils.isEmpty(compressRate) && StringUtils.endsWith(compressRate, "%")) {
			final int len = compressRate.length();
			if (len > 1) {
				final String p = compressRate.substring(0, len - 1);
				image.setCompressRate(StringUtils.parseInt(p, 0));
			}
		}
		image.setSelfAdapt(Boolean.parseBoolean(DomUtils.getAttribute(node, "selfadapt", "false")));
		image.setCacheKey(DomUtils.getAttribute(node, "cache"));
		image.setPrefetch("true".equals(DomUtils.getAttribute(node, "prefetch")));
		image.source = src;
		// The link is set only when a src attribute exists. Scaling is enabled only for sources
		// that StringUtils.isImagePath accepts.
		if (image.source != null) {
			if (StringUtils.isImagePath(src)) {
				image.setScaled(true);
			}
			image.setLink(src, false);
		}

		bindEvents(image, node);

		final String href = DomUtils.getAttribute(node, "href");
		image.setTarget(UiManager.normalizeTarget(DomUtils.getAttribute(node, "target")));
		image.setHref(href);

		image.typeName = "image";
		return image;
	}

// Builders that read picture-viewer and picture-editor pages and that create
// value fields, layouts, containers and web-style components.
	public static byte state = 0;
	public static boolean flag = false;

	// ------------------------------------------------------------------------
	// picture viewer / editor builders
	// ------------------------------------------------------------------------

	public static void openPicViewer(Object paramObject) {
		// Collects the slides of a picture-viewer page and opens the viewer. Each element child
		// with a src adds one entry to the source, width and height lists and one flag to
		// sizeResolvedFlags, so those four stay index-aligned. The orientation list gets only the
		// root's value. A head child supplies the page title.
		ArrayList paramArrayList1 = new ArrayList();
		ArrayList paramArrayList2 = new ArrayList();
		ArrayList paramArrayList3 = new ArrayList();
		ArrayList orientationValues = new ArrayList();
		Vector sizeResolvedFlags = new Vector();
		boolean showMenuVal;
		boolean autoNavigatorVal;
		addOrientation(paramObject, orientationValues);
		int childCount = DomUtils.getChildCount(paramObject);
		for (int idx = 0; idx < childCount; idx++) {
			Object childNode = DomUtils.getChild(paramObject, idx);
			if (!DomUtils.isElement(childNode))
				continue;

			// read <head><title> of this page
			if (DomUtils.getTagName(childNode).equals("head")) {
				// The head element has no src in normal markup, so after its title is read it is
				// dropped by the src check below.
				org.kxml2.kdom.Element titleOfSlide = DomUtils.findChild(childNode, "title");
				if (titleOfSlide != null) {
					PicViewActivity.pageTitle = DomUtils.getText(titleOfSlide);
				}
			}
			// read the slide's src

			String mediaSrc = DomUtils.getAttribute(childNode, "src");
			if (mediaSrc == null) {
				continue;
			}

			paramArrayList1.add(mediaSrc);

			// Width rules, assuming a screen 320 wide: "50%" gives 160 with the flag set; "abc%"
			// gives 320 with the flag cleared; a missing width or "-1" gives -1 with the flag
			// cleared; any other text is parsed with 320 as the fallback and sets the flag.
			String tmpWidth = DomUtils.getAttribute(childNode, "width", String.valueOf(-1));
			int tmpWidthVal;
			boolean tmpFlgVal = true;

			if (tmpWidth.endsWith("%")) {
				tmpWidth = tmpWidth.substring(0, tmpWidth.length() - 1);
				tmpWidthVal = StringUtils.parseInt(tmpWidth, -1);
				if (tmpWidthVal == -1) {
					tmpFlgVal = false;
					tmpWidthVal = DisplayConfig.screenWidth;
				} else {
					tmpWidthVal = tmpWidthVal * DisplayConfig.screenWidth / 100;
				}
			} else if (tmpWidth.equals("-1")) {
				tmpFlgVal = false;
				tmpWidthVal = -1;
			} else {
				tmpWidthVal = StringUtils.parseInt(tmpWidth, DisplayConfig.screenWidth);
			}

			paramArrayList2.add(String.valueOf(tmpWidthVal));

			// Height follows the same pattern against DisplayConfig.canvasHeight. A usable
			// percentage or a plain value sets the slide's flag to true, while "-1" or an
			// unparsable percentage leaves whatever the width step decided.
			String tmpHeight = DomUtils.getAttribute(childNode, "height", String.valueOf(-1));
			int tmpHeightVal;

			if (tmpHeight.endsWith("%")) {
				tmpHeight = tmpHeight.substring(0, tmpHeight.length() - 1);
				tmpHeightVal = StringUtils.parseInt(tmpHeight, -1);
				if (tmpHeightVal == -1) {
					tmpHeightVal = DisplayConfig.canvasHeight;
				} else {
					tmpFlgVal = true;
					tmpHeightVal = tmpHeightVal * DisplayConfig.canvasHeight / 100;
				}
			} else if (tmpHeight.equals("-1")) {
				tmpHeightVal = -1;
			} else {
				tmpFlgVal = true;
				tmpHeightVal = StringUtils.parseInt(tmpHeight, DisplayConfig.canvasHeight);
			}

			paramArrayList3.add(String.valueOf(tmpHeightVal));

			sizeResolvedFlags.addElement(Boolean.valueOf(tmpFlgVal));
		}

		//解析能否保存屏幕截图
		String tmpVal = DomUtils.getAttribute(paramObject, "enableSave");
		// This only ever turns saving off, for "false" in any letter case. A page without the
		// attribute leaves PicViewActivity.enableSave as it already was.
		if (StringUtils.equalsIgnoreCase(tmpVal, "false"))
			PicViewActivity.enableSave = false;


		// autonavigater and showMenu are true unless the attribute is exactly "false", so a
		// missing attribute enables both.
		autoNavigatorVal = !StringUtils.isEqual((Object) "false", (Object) DomUtils.getAttribute(paramObject, "autonavigater"));

		tmpVal = DomUtils.getAttribute(paramObject, "showMenu");
		showMenuVal = !StringUtils.isEqual((Object) "false", (Object) tmpVal);

		// The Vector of Boolean flags is unboxed into a boolean[] of the same length, so index i
		// still matches slide i in the other lists.
		boolean arr[] = new boolean[sizeResolvedFlags.size()];
		for (int arrIdx = 0; arrIdx < arr.length; arrIdx++)
		{
			arr[arrIdx] = ((Boolean)sizeResolvedFlags.elementAt(arrIdx)).booleanValue();
		}

		tmpVal = DomUtils.getAttribute(paramObject, "full");
		// The "full" attribute is passed through as it is and may be null. No bitmap is passed,
		// because the viewer loads the listed sources itself.
		PlatformUtil2.showPicViewer(paramArrayList1, paramArrayList2, paramArrayList3, orientationValues, null, autoNavigatorVal, arr, showMenuVal, tmpVal);
		return;
	}


	// appends the node's normalized orientation
	public static void addOrientation(Object xmlNode, ArrayList<String> orientationValues) {
		String orientationAttr = DomUtils.getAttribute(xmlNode, "orientation", "inherit");
		orientationValues.add(normalizeOrientation(orientationAttr));
	}

	/**
	 * With an app running, auto, normal, rotate270 and rotateHorizon are accepted in any letter
	 * case and returned in their canonical spelling, and every other value, including "inherit",
	 * takes the app's current orientation. Without an app, "inherit" becomes "auto" and other
	 * values pass through unchanged. null returns null.
	 */
	public static String normalizeOrientation(String orientationAttr) {
		String normalized;
		if (orientationAttr != null)
		{
			if (AppManager.currentApp != null)
			{
				if (orientationAttr.equalsIgnoreCase("auto"))
				{
					normalized = "auto";
				}
				else
				if (orientationAttr.equalsIgnoreCase("normal"))
				{
					normalized = "normal";
				}
				else
				if (orientationAttr.equalsIgnoreCase("rotate270"))
				{
					normalized = "rotate270";
				}
				else
				if (orientationAttr.equalsIgnoreCase("rotateHorizon"))
				{
					normalized = "rotateHorizon";
				}
				else
				{
					normalized = AppManager.currentApp.orientation;
				}
			}
			else
			{
				if ("inherit".equals(orientationAttr))
				{
					normalized = "auto";
				}
				else
				{
					normalized = orientationAttr;
				}
			}
		}
		else
		{
			normalized = null;
		}
		return normalized;
	}

	/**
	 * Reads a picture-edit page and hands it to PlatformInfo.handlePicedit. The root's target
	 * becomes PicEditActivity.linkTarget. Each element child with a src contributes its src, a
	 * width and a height.
	 */
	public static void clearCache(Object element) {
		ArrayList srcs = new ArrayList();
		ArrayList heights = new ArrayList();
		ArrayList widths = new ArrayList();
		ArrayList actions = new ArrayList();

		String chTarget = DomUtils.getAttribute(element, "target", "_self");
		PicEditActivity.linkTarget = UiManager.normalizeTarget(chTarget);

		//1.总图片数
		int childCount = DomUtils.getChildCount(element);
		for (int i = 0; i < childCount; i++)
		{
			Object childElement = DomUtils.getChild(element, i);
			if  (DomUtils.isElement(childElement))
			{
				String src = DomUtils.getAttribute(childElement, "src");

				if (src != null)
				{
					srcs.add(src);
					// The action is read from the root element, not from the child. So when the
					// root has one, the same action is appended once for every child with a src,
					// and the actions list grows in step with srcs.
					String action = DomUtils.getAttribute(element, "action");
					if (action != null) {
						actions.add(action);
					}

					// A missing width means the full screen width. A percentage is taken of
					// screenWidth, for example "25%" of 360 gives 90, and an unparsable value also
					// falls back to screenWidth.
					String width = DomUtils.getAttribute(childElement, "width", String.valueOf(DisplayConfig.screenWidth));

					int tmpWidth;

					if (width.endsWith("%"))
					{
						width = width.substring(0, width.length() - 1);
						tmpWidth = StringUtils.parseInt(width, -1);
						if (tmpWidth == -1)
						{
							tmpWidth = DisplayConfig.screenWidth;
						}
						else
						{
							tmpWidth = tmpWidth * DisplayConfig.screenWidth / 100;
						}
					}
					else
					{
						tmpWidth = StringUtils.parseInt(width, DisplayConfig.screenWidth);
					}
					widths.add(String.valueOf(tmpWidth));

					// Heights mirror the width rules against canvasHeight. For example "50%" of
					// 640 gives 320, and a missing height gives 640.
					String height = DomUtils.getAttribute(childElement, "height", String.valueOf(DisplayConfig.canvasHeight));
					int tmpHeight;

					if (height.endsWith("%"))
					{
						height = height.substring(0, height.length() - 1);
						tmpHeight = StringUtils.parseInt(height, -1);
						if (tmpHeight == -1)
						{
							tmpHeight = DisplayConfig.canvasHeight;
						}
						else
						{
							tmpHeight = tmpHeight * DisplayConfig.canvasHeight / 100;
						}
					}
					else
					{
						tmpHeight = StringUtils.parseInt(height, DisplayConfig.canvasHeight);
					}
					heights.add(String.valueOf(tmpHeight));
				}

				String tag = DomUtils.getTagName(childElement);

				if (tag.toLowerCase().equals("input"))
				{
					String type = DomUtils.getAttribute(childElement, "type", "");
					if (type.toLowerCase().equals("hidden"))
					{
					}
				}
			}
		}
		boolean handled = PlatformInfo.handlePicedit(srcs, widths, heights, actions);

		if (!handled)
		{
		}

		// All four lists are emptied once handlePicedit has returned, whatever it reported.
		srcs.clear();
		widths.clear();
		heights.clear();
		actions.clear();
	}

	/**
	 * Builds a list container. The width is the requested width plus the container's left and
	 * right insets when a container is given. parseList adds the listitem children and then sets
	 * the parent and attributes. The "value" attribute becomes both the text and the value.
	 */
	public static LcdContainer createValueItem(Object xml, int width, byte valueMode, ItemClickHandler handler, Object fontConfig, Screen parent, Element containerParent) {
		int finalWidth = containerParent != null ? containerParent.getLeftInset() + width + containerParent.getRightInset() : width;
		LcdContainer lcdContainer = new LcdContainer(finalWidth);

		parseList(xml, lcdContainer, fontConfig, parent, containerParent);
		String raw = DomUtils.getAttribute(xml, "value", "");
		lcdContainer.setText(raw);
		lcdContainer.setValue((Object) raw);
		lcdContainer.valueMode = valueMode;
		lcdContainer.setClickHandler(handler);

		return lcdContainer;
	}

	/**
	 * Builds a slide list. Unlike createValueItem, the parent and parseAttributes are set before
	 * the cells are parsed, and parseListCells sizes each cell from the list's content and inner
	 * widths.
	 */
	public static LcdContainer createValueBox(Object xml, int width, byte valueMode, ItemClickHandler handler, Object fontConfig, Screen parent, Element containerParent) {
		int finalWidth = containerParent != null ? containerParent.getLeftInset() + width + containerParent.getRightInset() : width;
		SlideListContainer slideListContainer = new SlideListContainer(finalWidth);

		slideListContainer.parent = containerParent;
		slideListContainer.parseAttributes(xml, parent);
		parseListCells(xml, slideListContainer, fontConfig, parent);
		String raw = DomUtils.getAttribute(xml, "value", "");
		slideListContainer.setText(raw);
		slideListContainer.setValue((Object) raw);
		slideListContainer.valueMode = valueMode;
		slideListContainer.setClickHandler(handler);

		return slideListContainer;
	}

	public static LoadListener createBlank(int height) {
		return new LoadListener(height);
	}

	/**
	 * Builds a Paragraph that first inherits font style, typeface, variant, font name and graphics
	 * context from a Styleable parent. applyCommonAttributes then applies the node's own
	 * attributes. The second int argument becomes the paragraph's height.
	 */
	public static Paragraph createAreaLayout(Object paramObject1, int paramInt1, int paramInt2, byte paramByte, Hashtable<String, RadioGroup> paramHashtable, Screen paramScreen, Element paramElement) {
		Paragraph areaLayout = new Paragraph(paramInt1, paramInt2);
		areaLayout.parent = paramElement;
		if (paramElement instanceof Styleable) {
			Styleable styledElement = (Styleable) paramElement;

			areaLayout.setFontStyle(styledElement.getFontStyle());
			areaLayout.setTypeface(styledElement.getTypeface());
			areaLayout.setFontVariant(styledElement.getFontVariant());
			areaLayout.setFontName(styledElement.getFontName());

			GraphicsHelper.applyContext(areaLayout.getContext(), styledElement.getContext());
		}
		applyCommonAttributes(paramObject1, paramInt1, paramByte, paramHashtable, paramScreen, paramElement, areaLayout);
		return areaLayout;
	}

	/**
	 * Builds an animation container at size 0 by 0. The int passed as animationId is used as the
	 * layout width for applyCommonAttributes. Unlike createAreaLayout, nothing is inherited from
	 * the parent's style.
	 */
	public static AnimationContainer createContainer(Object paramObject1, int animationId, int paramInt2, byte paramByte, Hashtable<String, RadioGroup> paramHashtable, Screen paramScreen, Element paramElement) {
		AnimationContainer animation = new AnimationContainer(0, 0);
		applyCommonAttributes(paramObject1, animationId, paramByte, paramHashtable, paramScreen, paramElement, animation);
		return  animation;
	}

	/**
	 * Builds an embedded web panel on top of the common block attributes. The attribute-to-setter
	 * pairs are: focusable to header, scroll to footer, url to trimForEllipsis, loadingbgcolor to
	 * the loading background, request="post" to setTransparent, and parameter to the loading text.
	 */
	public static WebPanel createWebView(Object paramObject1, int animationId, int paramInt2, byte paramByte, Hashtable<String, RadioGroup> paramHashtable, Screen paramScreen, Element paramElement) {
		WebPanel webBrowser = new WebPanel();
		applyCommonAttributes(paramObject1, animationId, paramByte, paramHashtable, paramScreen, paramElement, webBrowser);
		String bodyColor;
		String widthAttr;
		String sRet = DomUtils.getAttribute(paramObject1, "focusable", "true");
		if ("false".equals(sRet)) {
			webBrowser.setShowHeader(false);
		} else{
			webBrowser.setShowHeader(true);
		}
		sRet = DomUtils.getAttribute(paramObject1, "scroll", "true");
		if ("false".equals(sRet)) {
			webBrowser.setShowFooter(false);
		} else {
			webBrowser.setShowFooter(true);
		}
		widthAttr = DomUtils.getAttribute(paramObject1, "url", "");
		webBrowser.trimForEllipsis(widthAttr);
		// The "-1" default stands for no color given and is replaced by the hex form of
		// ColorPalette.defaultColor. Any other value is passed on as written.
		bodyColor = DomUtils.getAttribute(paramObject1, "loadingbgcolor", "-1");
		if (bodyColor != null) {
			if (bodyColor.equals("-1")){
				webBrowser.setLoadingBgColor(Integer.toHexString(ColorPalette.defaultColor));
			}else{
				webBrowser.setLoadingBgColor(bodyColor);
			}
		}
		widthAttr = DomUtils.getAttribute(paramObject1, "request", "");
		webBrowser.setTransparent(StringUtils.equalsIgnoreCase(widthAttr, "post"));
		widthAttr = DomUtils.getAttribute(paramObject1, "parameter", "");
		webBrowser.setLoadingText(widthAttr);
		// Only a panel on a MarkerLayer screen whose parent is an HtmlContainer goes fullscreen
		// and reads shownavigater. That attribute shows the progress bar unless it is "false" in
		// any letter case.
		if (webBrowser != null && (paramScreen instanceof MarkerLayer) && (paramElement instanceof HtmlContainer)) {
			webBrowser.setFullscreen(true);
			widthAttr = DomUtils.getAttribute(paramObject1, "shownavigater", "true");
			webBrowser.setShowProgress(!StringUtils.equalsIgnoreCase(widthAttr, "false"));
		}
		// parseLength and parseWidth set the "percent" flags for any non-empty size, pixels
		// included, so these checks mean "no size attribute given". Only then does the panel
		// default to 100% of the available height and width.
		if (!webBrowser.heightIsPercent)
			parseLength("100%", webBrowser);
		if (!webBrowser.widthIsPercent)
			parseWidth("100%", webBrowser);
		return  webBrowser;
	}

	/**
	 * Builds a dial (ScrollLayout). The value attribute is stored. minposition and maxposition set
	 * the start and end angles when they are non-empty and numeric. Each indicator child sets the
	 * pointer image, rotation time, easing and rotation centre, and a later indicator overwrites
	 * an earlier one.
	 */
	public static ScrollLayout createSliderBar(Object localObject, int animationId, int paramInt2, byte paramByte, Hashtable<String, RadioGroup> paramHashtable, Screen paramScreen, Element paramElement) {
		ScrollLayout scrollLayout = new ScrollLayout();
		applyCommonAttributes(localObject, animationId, paramByte, paramHashtable, paramScreen, paramElement, scrollLayout);
		scrollLayout.setValue(DomUtils.getAttribute(localObject, "value", ""));
		String minPosition = DomUtils.getAttribute(localObject, "minposition", "");
		if (!(StringUtils.isEmpty((Object) minPosition)) && (StringUtils.isNumeric(minPosition)))
			scrollLayout.setStartAngle(StringUtils.parseInt(minPosition, 0));
		String maxPosition = DomUtils.getAttribute(localObject, "maxposition", "");
		if (!(StringUtils.isEmpty((Object) maxPosition)) && (StringUtils.isNumeric(maxPosition)))
			scrollLayout.setEndAngle(StringUtils.parseInt(maxPosition, 270));
		int childCount=DomUtils.getChildCount(localObject);
		for(int i=0;i<childCount;i++){
			Object child=DomUtils.getChild(localObject,i);
			if(DomUtils.isElement(child)){
				if(StringUtils.equalsIgnoreCase(DomUtils.getTagName(child),"indicator")){
					scrollLayout.setSource(DomUtils.getAttribute(child, "indicatorsrc", ""));
					String rotateTime =DomUtils.getAttribute(child, "rotatetime", "");
					if (!(StringUtils.isEmpty((Object) rotateTime)) && StringUtils.isNumeric(rotateTime)) {
						scrollLayout.layoutCounter(StringUtils.parseInt(rotateTime, 3000));
					}
					scrollLayout.setEasing(DomUtils.getAttribute(child, "rotatemode", ""));
					scrollLayout.trimForEllipsis(DomUtils.getAttribute(child, "rotateX", ""));
					scrollLayout.setHeightText(DomUtils.getAttribute(child, "rotateY", ""));
				}
			}
		}
		// refreshSource runs after every indicator attribute has been applied, so it sees the
		// final image and rotation settings.
		scrollLayout.refreshSource();
		return  scrollLayout;
	}

	/**
	 * Builds a WebComponent: url is loaded, shouldShowAppFrame goes to the url field, and
	 * loadingbgcolor defaults to "#FFFFFFFF". supportmedia, supportzoom, scroll and PositionFixed
	 * map to setLoaded, setSelected2, setScrollable and setMainWindow. All comparisons ignore
	 * letter case.
	 */
	public static WebComponent createBrowser(Object paramObject1,int animationId, int paramInt2, byte paramByte, Hashtable<String, RadioGroup> paramHashtable, Screen paramScreen, Element paramElement) {
		WebComponent webBrowser = new WebComponent(0, 0);
		applyCommonAttributes(paramObject1, animationId, paramByte, paramHashtable, paramScreen, paramElement, webBrowser);
		webBrowser.loadSource(DomUtils.getAttribute(paramObject1, "url", ""));
		webBrowser.url = DomUtils.getAttribute(paramObject1, "shouldShowAppFrame", null);
		webBrowser.setColor(DomUtils.getAttribute(paramObject1, "loadingbgcolor", "#FFFFFFFF"));
		// showwaiting="first" enables the waiting display and checks it, "true" enables it
		// unchecked, and anything else, including the default "false", disables it.
		String bodyColor = DomUtils.getAttribute(paramObject1, "showwaiting", "false");
		if (bodyColor.equalsIgnoreCase("first")) {
			webBrowser.setEnabled(Boolean.valueOf(true));
			webBrowser.setChecked(true);
		} else if (bodyColor.equalsIgnoreCase("true")) {
			webBrowser.setEnabled(Boolean.valueOf(true));
			webBrowser.setChecked(false);
		} else {
			webBrowser.setEnabled(Boolean.valueOf(false));
		}
		bodyColor = DomUtils.getAttribute(paramObject1, "supportmedia", "false");
		if(bodyColor.equalsIgnoreCase("true")){
			webBrowser.setLoaded(true);
		}
		bodyColor = DomUtils.getAttribute(paramObject1, "supportzoom", "false");
		if(bodyColor.equalsIgnoreCase("true")){
			webBrowser.setSelected2(true);
		}
		bodyColor = DomUtils.getAttribute(paramObject1, "scroll", "true");
		if(bodyColor.equalsIgnoreCase("true")){
			webBrowser.setScrollable(Boolean.valueOf(true));
		}else{
			webBrowser.setScrollable(Boolean.valueOf(false));
		}
		bodyColor = DomUtils.getAttribute(paramObject1, "PositionFixed", "false");
		if(bodyColor.equalsIgnoreCase("true")){
			webBrowser.setMainWindow(true);
		}else{
			webBrowser.setMainWindow(false);
		}
		return  webBrowser;
	}

	/**
	 * Builds a LayoutMetrics box, the object showDialog later takes. maxwidth is accepted only as
	 * a percentage from 80 to 100 and stored in gap: "90%" gives 90, while "70%" or "90" are
	 * ignored. showborder="false" and unique="false" clear the flags that showDialog reads through
	 * isActive() and showLoading().
	 */
	public static LayoutMetrics createBoundedBox(Object paramObject1, int animationId, int paramInt2, byte paramByte, Hashtable<String, RadioGroup> paramHashtable, Screen paramScreen, Element paramElement) {
		LayoutMetrics boundedBox = new LayoutMetrics(animationId, paramInt2);
		String widthStr = DomUtils.getAttribute(paramObject1, "maxwidth");
		if (!(StringUtils.isEmpty((Object) widthStr))
				&& (StringUtils.endsWith(widthStr, "%"))) {
			int i = widthStr.length();
			if (i > 1) {
				i--;
				widthStr = widthStr.substring(0, i);
				int j = StringUtils.parseInt(widthStr, 0);
				if ((j >= 80) && (j <= 100)) {
					boundedBox.gap = j;
				}
			}
		}
		if (StringUtils.equalsIgnoreCase(DomUtils.getAttribute(paramObject1, "showborder"), "false")) {
			boundedBox.setActive(false);
		}
		if (StringUtils.equalsIgnoreCase(DomUtils.getAttribute(paramObject1, "unique"), "false")) {
			boundedBox.setShowLoading(false);
		}
		// Only style bits, typeface and graphics context are inherited here. The font variant and
		// name are not copied, unlike createAreaLayout.
		if ((paramElement instanceof Styleable)) {
			Styleable styledElement = (Styleable) paramElement;

			boundedBox.setFontStyle(styledElement.getFontStyle());
			boundedBox.setTypeface(styledElement.getTypeface());
			GraphicsHelper.applyContext(boundedBox.getContext(), styledElement.getContext());
		}
		applyCommonAttributes(paramObject1, animationId, paramByte, paramHashtable, paramScreen, paramElement, boundedBox);
		boundedBox.enabled4 = true;
		return  boundedBox;
	}

	/**
	 * Same shape as createGroupBox: inherit the Styleable parent's style bits, typeface and
	 * context, then apply the common attributes to an ItemHolder sized by the two int arguments.
	 */
	public static ItemHolder createLayoutBox(Object xml, int animationId, int paramInt2, byte paramByte, Hashtable<String, RadioGroup> paramHashtable, Screen paramScreen, Element paramElement) {
		ItemHolder layoutBox = new ItemHolder(animationId, paramInt2);
		if ((paramElement instanceof Styleable)) {
			Styleable styledElement = (Styleable) paramElement;

			layoutBox.setFontStyle(styledElement.getFontStyle());
			layoutBox.setTypeface(styledElement.getTypeface());
			GraphicsHelper.applyContext(layoutBox.getContext(), styledElement.getContext());
		}
		applyCommonAttributes(xml, animationId, paramByte, paramHashtable, paramScreen, paramElement, layoutBox);
		return  layoutBox;
	}

	/**
	 * Builds a SimplePanel group box with the parent's style inherited first and the common block
	 * attributes applied afterwards.
	 */
	public static SimplePanel createGroupBox(Object xml, int animationId, int paramInt2, byte paramByte, Hashtable<String, RadioGroup> paramHashtable, Screen paramScreen, Element paramElement) {
		SimplePanel groupBox = new SimplePanel(animationId, paramInt2);
		if ((paramElement instanceof Styleable)) {
			Styleable styledElement = (Styleable) paramElement;

			groupBox.setFontStyle(styledElement.getFontStyle());
			groupBox.setTypeface(styledElement.getTypeface());
			GraphicsHelper.applyContext(groupBox.getContext(), styledElement.getContext());
		}
		applyCommonAttributes(xml, animationId, paramByte, paramHashtable, paramScreen, paramElement, groupBox);
		return  groupBox;
	}




  /**
   * Stores a top offset on a block. null marks the top as unspecified. An empty or non-length
   * value such as "auto" marks it specified with topPercent 0 and hasTop false, which is what
   * keeps applyCommonAttributes from using position mode 7. Length values follow the rule in the
   * comment below. For example "12px" and "12" both give startTopDefault 12.
   */
  static public void setTop(Paragraph block, String isneed) {
    if (isneed != null) {
      if ("".equals(isneed)) {
        block.topSpecified = true;
        block.topPercent = 0;
        block.hasTop = false;
      }
      if (StringUtils.isLengthValue(isneed)) {
        block.topSpecified = true;
        // "50%" stores 50 in topPercent and leaves startTopDefault alone. An absolute value sets
        // topPercent to -1 instead, so -1 marks that a pixel value is in use.
        if (isneed.endsWith("%")) {
          block.topPercent = parseNumber(isneed.substring(0, isneed.length() - 1), -1);
        }
        else {
          block.topPercent = -1;
          if (StringUtils.contains(isneed, "px")) {
            block.startTopDefault = (int) parseNumber(isneed.substring(0,
                isneed.length() - 2), 0);
          }
          else {
            block.startTopDefault = (int) parseNumber(isneed, 0);
          }
        }
      }
      else {
        block.topSpecified = true;
        block.topPercent = 0;
        block.hasTop = false;
      }
    }
    else {
      block.topSpecified = false;
    }
  }

  /**
   * Left-edge counterpart of setTop, with the same cases. "10%" gives leftPercent 10; "8px" gives
   * startLeftDefault 8 with leftPercent -1; null clears leftSpecified; a non-length value sets
   * hasLeft false.
   */
  static public void setLeft(Paragraph block, String isneed) {
    if (isneed != null) {
      if ("".equals(isneed)) {
        block.leftSpecified = true;
        block.leftPercent = 0;
        block.hasLeft = false;
      }
      if (StringUtils.isLengthValue(isneed)) {
        block.leftSpecified = true;
        if (isneed.endsWith("%")) {
          block.leftPercent = parseNumber(isneed.substring(0, isneed.length() - 1), -1);
        }
        else {
          block.leftPercent = -1;
          if (StringUtils.contains(isneed, "px")) {
            block.startLeftDefault = (int) parseNumber(isneed.substring(0, isneed.length() - 2), 0);
          }
          else {
            block.startLeftDefault = (int) parseNumber(isneed, 0);
          }
        }

      }
      else {
        block.leftSpecified = true;
        block.leftPercent = 0;
        block.hasLeft = false;
      }
    }
    else {
      block.leftSpecified = false;
    }
  }

  /**
   * Parses a number into a float, with default0 for empty input or text that cannot be parsed.
   * Examples: "12.5" gives 12.5, "0x1A" gives 26, "010" gives 8, "08" gives 8.0 and "12abc" gives
   * default0.
   */
  static public float parseNumber(String str, int default0)
  {
    try
    {
      if (!StringUtils.isEmpty(str))
      {
        // A "0x" prefix reads hexadecimal and a leading zero reads octal, both as integers. When
        // the octal read fails, as for "0.5" or "08", the exception path below parses the whole
        // string as a float instead.
        if (str.startsWith("0x"))
        {
          return Integer.parseInt(str.substring(2), 16);
        }
        else if (str.startsWith("0"))
        {
          return Integer.parseInt(str, 8);
        }

        return (float) Double.parseDouble(str);
      }
      else
      {
        return default0;
      }
    }
    catch (NumberFormatException e)
    {
      // The retry uses Float.parseFloat on the original string. Any failure there returns
      // default0.
      try
      {

        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < str.length(); i++)
        {
          char ch = str.charAt(i);
          if (ch > '9' || ch < '0')
          {
            break;
          }
          else
          {
            sb.append(ch);
          }
        }

        return Float.parseFloat(str);
      }
      catch (Exception ex)
      {
        return default0;
      }
    }
  }

  /**
   * Builds a scrolling marquee on top of the common block attributes. The direction defaults to
   * "left". scrollamount defaults to 6, and a blank value also gives 6; a non-numeric value throws
   * NumberFormatException from Integer.parseInt to the caller.
   */
  static public Marquee createMarquee(Object node, int uWidth, int uHeight, byte displayMode,
	  Hashtable<String, RadioGroup> styleTab, Screen parent, Element owner)
  {
	  Marquee marquee;
	  String direction;
	  String scrollamount;
	  
	  marquee = new Marquee(uWidth, uHeight);
	  
	  ComponentBuilder.applyCommonAttributes(node, uWidth, displayMode, styleTab, parent, owner, marquee);
	  
	  // Set after applyCommonAttributes so that horizontal overflow always holds, whatever the
	  // style says. The text alignment is forced to 0 afterwards for the same reason.
	  marquee.overflowXEnabled = true;
	  
	  direction = DomUtils.getAttribute(node, "direction", "left");
	  marquee.setDirection(direction);
	  
	  scrollamount = DomUtils.getAttribute(node, "scrollamount", String.valueOf(6));
	  if (scrollamount.trim().equals(""))
	  {
		  scrollamount = "6";
	  }
	  marquee.setScrollAmount(Integer.parseInt(scrollamount));
	  
	  marquee.flowLayout.textAlign = 0;
	  
	  return marquee;
  }

  /**
   * Builds a Paragraph directly, without applyCommonAttributes; parseCell uses it for the content
   * of list cells. It reads alignment, focus and pressed backgrounds, border, bgcolor, size,
   * source, link settings, scroll flags from the scroll and style attributes, and left and top
   * offsets.
   */
  static public Paragraph createBlock(Object node, int uWidth, int uHeight, byte displayMode,
		  Hashtable<String, RadioGroup> styleTab, Screen parent, Element owner)	  
  {
	  Paragraph block;
	  String verticalAlign;
	  String scroll;
	  String left;
	  String top;
    
    block = new Paragraph(uWidth, uHeight);
    block.parent = owner;
    
    block.flowLayout.owner = parent;
    block.flowLayout.setRadioGroups(styleTab);
    
    // Same mapping as applyCommonAttributes: top gives 2, bottom gives 0, and anything else,
    // including the default "center", gives 1.
    verticalAlign = DomUtils.getAttribute(node, "verticalalign", "center");
    if (verticalAlign.equals("top"))
    {
    	block.flowLayout.verticalAlign = 2;
    }
    else if (verticalAlign.equals("bottom"))
    {
    	block.flowLayout.verticalAlign = 0;
    }
    else
    {
    	block.flowLayout.verticalAlign = 1;
    }
    
    // background_focus and background_down are kept as strings in leftStyle and topStyle. Further
    // down, each one that is present is loaded into focusImage or activeImage.
    block.leftStyle = DomUtils.getAttribute(node, "background_focus");
    block.topStyle = DomUtils.getAttribute(node, "background_down");
    
    // A single border width is applied to all four sides. For example border="2" gives 2 on every
    // edge, and a missing or non-numeric value gives 0.
    block.borderRight =	StringUtils.parseInt(DomUtils.getAttribute(node, "border", "0"),0);
    
    block.borderBottom = block.borderRight;
    
    block.borderTop = block.borderRight;
    block.borderLeft = block.borderRight;
    
    // Only the first comma-separated bgcolor entry is kept, trimmed, in imageUrl. The default "-1"
    // is stored as it is.
    applyBackgroundImage(block, DomUtils.getAttribute(node, "bgcolor", "-1"));

    block.textAlign = parseAlign(DomUtils.getAttribute(node, "align", "left"));
    block.flowLayout.textAlign = block.textAlign;
    
    if (block.leftStyle != null)
    {
      block.focusImage = CachedImages.createAuto(block.leftStyle);
    }
    
    if (block.topStyle != null)
    {
      block.activeImage = CachedImages.createAuto(block.topStyle);
    }
    
    // A percentage height is taken of the canvas height. For example "50%" with a canvas 800 high
    // gives 400. An empty height marks the block as auto-sized and uses its current content
    // height.
    String hei = DomUtils.getAttribute(node, "height", "");
    if (!hei.equals(""))
    {
      block.heightIsAuto = false;
      if (hei.endsWith("%"))
      {
        block.setHeight(StringUtils.parseInt(hei.substring(0, hei.length() - 1), 0) * DisplayConfig.canvasHeight / 100);
      }
      else
      {
        block.setHeight(StringUtils.parseInt(hei, 0));
      }
      block.heightValue = block.getHeight();
    }
    else
    {
      block.heightIsAuto = true;
      block.setHeight(block.getContentHeight());
    }
    
    // A percentage width is taken of uWidth. For example "50%" with uWidth 100 gives 50. Without a
    // width attribute, widthIsAuto and the width keep their constructed values before setWidth is
    // called.
    String itemWidth = DomUtils.getAttribute(node, "width", "");
    if (!itemWidth.equals(""))
    {
      block.widthIsAuto = false;
      if (itemWidth.endsWith("%"))
      {
        block.widthPercent = StringUtils.parseInt(itemWidth.substring(0, itemWidth.length() - 1), 0);
        block.width = (int) (uWidth * block.widthPercent / 100.0f);
        block.widthValue = block.width;
      }
      else
      {
        block.width = StringUtils.parseInt(itemWidth, 0);
        block.widthValue = block.width;
      }
    }
    
    block.setWidth(block.width);
    
    
    block.flowLayout.state = block.styleFlags;
    block.flowLayout.updateContentX();
    block.flowLayout.updateContentY();
    
    block.src = DomUtils.getAttribute(node, "src");
    // Children are parsed before the source is loaded and before the scroll flags and style
    // entries below are read.
    block.parseChildren(node, parent, 0);
    
    block.loadSource(block.src, false);
    
    String target = DomUtils.getAttribute(node, "target");
    target = UiManager.normalizeTarget(target);
    block.setTarget(target);
    
    String cache = DomUtils.getAttribute(node, "cache");
    block.setCache(cache);
    
    String fetch = DomUtils.getAttribute(node, "prefetch");
    block.setPrefetch("true".equals(fetch));
    
    // 增加滚动条
    scroll = DomUtils.getAttribute(node, "scroll", "false");
    if ("true".equals(scroll))
    {
      block.overflowYEnabled = true;
    }
    
    // 直接写css
    String styleAttr = DomUtils.getAttribute(node, "style", "");
    
    // The style text is split on ";" and each entry is matched as written. An entry ending in
    // "scroll" enables overflow-x, overflow-y or both according to its name. pageCounter hides the
    // counter only for "hidden". pageWidth takes a percentage or a pixel count.
    String[] styleAttrs = StringUtils.split(styleAttr, ";");
    if (styleAttrs != null)
    {
      for (int g = 0; g < styleAttrs.length; g++)
      {
        if (styleAttrs[g].endsWith("scroll"))
        {
          String[] vals = StringUtils.split(styleAttrs[g], ":");
          if ("overflow-x".equals(vals[0]))
          {
            block.overflowXEnabled = true;
          }
          else if ("overflow-y".equals(vals[0]))
          {
            block.overflowYEnabled = true;
          }
          else if ("overflow".equals(vals[0]))
          {
            block.overflowXEnabled = true;
            block.overflowYEnabled = true;
          }
        }
        else if (styleAttrs[g].startsWith("pageCounter"))
        {
          String[] vals = StringUtils.split(styleAttrs[g], ":");
          if (!"hidden".equals(vals[1]))
          {
            block.showCounter = true;
          }
          else
          {
            block.showCounter = false;
          }
        }
        else if (styleAttrs[g].startsWith("pageWidth"))
        {
          // For example "pageWidth:80%" sets pageWidthPercent to 80 and "pageWidth:320" sets
          // pageWidth to 320. A non-integer value throws NumberFormatException out of createBlock.
          String[] vals = StringUtils.split(styleAttrs[g], ":");
          if (vals[1].endsWith("%"))
          {
            block.pageWidthPercent = Integer.parseInt(vals[1].substring(0, vals[1]
                .length() - 1));
          }
          else
          {
            block.pageWidth = Integer.parseInt(vals[1]);
          }
        }
      }
    }
    
    // Offsets are applied only when the attribute is non-empty, so a block without left or top
    // keeps its constructed offset fields.
    left = DomUtils.getAttribute(node, "left");
    if (!StringUtils.isEmpty(left))
    {
      setLeft(block, left);
    }
    
    top = DomUtils.getAttribute(node, "top");
    if (!StringUtils.isEmpty(top))
    {
      setTop(block, top);
    }
    
    return block;
  }
  
  /**
   * Builds an ItemGroup of kind 2, the kind convertInputType uses for radio inputs, from a
   * checkbox-style node. style becomes iconSize unless it is -1. The mode is 2 while an app is
   * running and 1 otherwise, with no style-based theme override. The group's index is stored as
   * its value text.
   */
  static public ItemGroup createCheckBox2(Object node, int style, Object font, Screen doc, Element owner)
  {
    String caption = DomUtils.getAttribute(node, "caption", "");
    String checked = DomUtils.getAttribute(node, "checked", "false");
    
    ItemGroup cb = new ItemGroup(caption, (byte) 2);
    cb.parent = owner;
    
    if(font != null)
    {
      cb.font = font;
    }
    else {
      cb.font = GraphicsHelper.createFont(0, 0, 0); 

    }
    if (style != -1)
    {
      cb.iconSize = style;
    }
    
    cb.setMode(!AppManager.isRunning() ? (byte) 1 : (byte) 2);
    cb.setChecked(PlatformUtil2.parseBool(checked, false));
    
    cb.setValueText(String.valueOf(cb.getIndex()));
    // Kept for reset, as createCheckBox keeps it.
    cb.setData(String.valueOf(cb.getValue()));
    
    String allowEnAttr = DomUtils.getAttribute(node, "enable", "true");
    if (allowEnAttr.trim().equals(""))
    {
      allowEnAttr = "true";
    }
    cb.setEnabled(PlatformUtil2.parseBool(allowEnAttr, true));
    cb.parseAttributes(node, doc);
    ComponentBuilder.bindEvents(cb, node);
    
    return cb;
  }

  /**
   * Builds a drop-down select. The parsed width is copied to the dropdown content as well.
   * mode="simple" is recorded, and any other mode leaves the default. Options are loaded after
   * parseAttributes, and createPopup runs only after every option has been added.
   */
  static public SelectBox createSelect(Object node, int style, Screen doc, Element owner)
  {
    String allowEnAttr = null;   
    
    String width = DomUtils.getAttribute(node, "width", "");
    
    SelectBox select = new SelectBox();
    select.parent = owner;
    
    parseWidth(width, select);
    select.dropdownContainer.content.setWidth(select.width);
    
    select.setName(DomUtils.getAttribute(node, "name"));

    String mode = DomUtils.getAttribute(node, "mode", "complex");
    if ("simple".equals(mode))
    {
      select.mode = "simple";
    }
    allowEnAttr = DomUtils.getAttribute(node, "enable", "true");
    if (allowEnAttr.trim().equals("")) {
      allowEnAttr = "true";
    }
    select.setEnabled(PlatformUtil2.parseBool(allowEnAttr, true));
    
    select.parseAttributes(node, doc);
    loadOptions(node, select, doc);
    select.createPopup();
    ComponentBuilder.bindEvents(select, node);
    
    return select;
  }

  /**
   * Builds an Image element. A missing or empty alt falls back to Strings.EMPTY_ALT. The
   * constructor's width is three times the content width, and valign is passed through as the
   * first argument. The enable value is parsed with true as the default.
   */
  static public Image createImage(Object node, int valign, byte displayMode, Screen parent)
  {
    Image image;
    String enabledAttr = null;

    String alt = DomUtils.getAttribute(node, "alt", "");
    if (alt.equals(""))
    {
      alt = Strings.EMPTY_ALT;
    }
    
    image = new Image(valign, DisplayConfig.contentWidth * 3);

    image.alt = alt;

    image.displayMode = displayMode;
    image.setName(DomUtils.getAttribute(node, "name"));
    image.setIconSize(1);
    enabledAttr = DomUtils.getAttribute(node, "enable", "true");
    image.setEnabled(PlatformUtil2.parseBool(enabledAttr,true));
    image.parseAttributes(node, parent);
    
    return image;
  }

  /**
   * Recursively flattens inline markup into text runs, one ItemContainer per non-blank text node,
   * each built by createAnchor with no href and target "_self". A font tag overrides the inherited
   * size string and color. Any other tag ORs its style flags into the inherited style. Child
   * elements receive a new font carrying the accumulated style and size.
   */
  static public void collectTextRuns(Object node, int color, Object font, String size,
      ArrayList<ItemContainer> runs, Element owner)
  {
    ArrayList<ItemContainer> target;
    if (runs == null)
    {
      target = new ArrayList<>();
    }
    else
    {
      target = runs;
    }
    String tagName = DomUtils.getTagName(node);
    int fontStyle = GraphicsHelper.getStyle(GraphicsHelper.getDefaultFont());
    int fontSize = GraphicsHelper.getSize(GraphicsHelper.getDefaultFont());
    if (font != null)
    {
      fontStyle = GraphicsHelper.getStyle(font);
      fontSize = GraphicsHelper.getSize(font);
    }
    String runSize;
    // For a font tag the size attribute falls back to the inherited size string, and its pixel
    // size comes from DisplayConfig.parseFontSize. A color attribute replaces the inherited color
    // only when present.
    if (tagName.equals("font"))
    {
      runSize = DomUtils.getAttribute(node, "size", size);
      String colorAttr = DomUtils.getAttribute(node, "color");
      color = colorAttr != null ? StringUtils.parseColor(colorAttr) : color;
      fontSize = DisplayConfig.parseFontSize(runSize);
    }
    else
    {
      // 其他标签叠加字体样式（如粗体、斜体）
      fontStyle |= DisplayConfig.parseStyleFlags(tagName);
      runSize = size;
    }
    int childCount = DomUtils.getChildCount(node);
    for (int i = 0; i < childCount; i++)
    {
      Object child = DomUtils.getChild(node, i);
      if (DomUtils.isElement(child))
      {
        collectTextRuns(child, color, GraphicsHelper.createFont(0, fontStyle, fontSize), runSize, target, owner);
      }
      else if (DomUtils.isText(child))
      {
        String text = DomUtils.getText(child);
        if (!text.trim().equals(""))
        {
          ItemContainer run = createAnchor(text.trim(), GraphicsHelper.createFont(0, fontStyle, fontSize), color, null, "_self", owner);
          run.setFontSize(runSize);
          target.add(run);
        }
      }
    }
  }
  
  /**
   * Shared setup for every container built through createAreaLayout, createContainer,
   * createWebView and the other block builders. It configures flow layout, alignment, borders,
   * link settings, background, size, position and scrolling, then parses attributes and children,
   * registers visible blocks with a CachedPage, and copies paging, drag and touch scripts. Later
   * steps depend on fields set by earlier ones.
   */
  static private void applyCommonAttributes(Object node, int uWidth, byte displayMode,
	      Hashtable<String, RadioGroup> styleTab, Screen parent, Element owner, Paragraph block) {
	    String value,
	        left,
	        top,
	        align;
	    int borderAttr;
	    String backgroundAttr,
	           background,
	           backgroundAlign;
	    
	    // The flow layout must know its screen and the page's radio groups before parseChildren,
	    // so that nested radio inputs can join their groups.
	    block.flowLayout.owner = parent;
	    block.flowLayout.setRadioGroups(styleTab);
	    
	    // A displayMode of 4 leaves the block's constructed positionMode alone. Any other value
	    // overwrites it, for example 5 from loadPullChild.
	    if (displayMode != 4) {
	        block.positionMode = (byte) displayMode;
	    }
	
	    if ("true".equals(DomUtils.getAttribute(node, "layoutself", "false"))) {
	        block.setWrap(true);
	    }
	
	    value = DomUtils.getAttribute(node, "verticalalign", "center");
	    if (value.equals("top")) {
	        block.flowLayout.verticalAlign = 2;
	    } else if (value.equals("bottom")) {
	        block.flowLayout.verticalAlign = 0;
	    } else {
	        block.flowLayout.verticalAlign = 1;
	    }
	
	    // valign is separate from verticalalign: top gives flow mode 2, center 1 and bottom 0. A
	    // missing attribute gives 2, and an unrecognised value leaves the mode unchanged.
	    value = DomUtils.getAttribute(node, "valign");
	    if (value != null) {
	        if (value.equals("top")) {
	            block.flowLayout.mode = 2;
	        } else if (value.equals("center")) {
	            block.flowLayout.mode = 1;
	        } else if (value.equals("bottom")) {
	            block.flowLayout.mode = 0;
	        }
	    } else {
	        block.flowLayout.mode = 2;
	    }
	    
	    block.leftStyle = DomUtils.getAttribute(node, "background_focus");
	    block.topStyle = DomUtils.getAttribute(node, "background_down");
	    // As in createBlock, one border value is copied to all four sides.
	    borderAttr = StringUtils.parseInt(DomUtils.getAttribute(node, "border", "0"), 0);
	    block.borderRight = borderAttr;
	    block.borderBottom = block.borderRight;
	    block.borderTop = block.borderRight;
	    block.borderLeft = block.borderRight;
	    block.setTarget(UiManager.normalizeTarget(DomUtils.getAttribute(node, "target")));
	    block.setCache(DomUtils.getAttribute(node, "cache"));
	    block.setPrefetch("true".equals(DomUtils.getAttribute(node, "prefetch")));
	    block.setClickUrl(DomUtils.getAttribute(node, "href"));
	    
	    // bgcolor is stored through applyBackgroundImage first. A non-empty background attribute,
	    // read next, overwrites imageUrl afterwards, so background wins when both are given.
	    backgroundAttr = DomUtils.getAttribute(node, "bgcolor", "-1");
	    applyBackgroundImage(block, backgroundAttr);
	    
	    background = DomUtils.getAttribute(node, "background", "");
	    block.parent = owner;
	    
	    // NONE_ALIGN is turned into DEFAULT_ALIGN here. The value is applied as the background
	    // repeat mode after parseAttributes, unless fallbackTarget replaces it.
	    backgroundAlign = block.getBackgroundAlign(node);
	    if (Strings.NONE_ALIGN.equals(backgroundAlign)) {
	        backgroundAlign = Strings.DEFAULT_ALIGN;
	    }
	    
	    if (!background.equals("")) {
	        block.imageUrl = background;
	    }
	    
	    // An explicit align of right, left or center also marks the block as needing layout. The
	    // text alignment itself is set from parseAlign with "left" as the default.
	    value = DomUtils.getAttribute(node, "align");
	    if (!StringUtils.isEmpty(value) &&
	        (value.equals("right") || value.equals("left") || value.equals("center"))) {
	      block.setNeedsLayoutFlag(true);
	    }
	    
	    align = DomUtils.getAttribute(node, "align", "left");
	    block.textAlign = parseAlign(align);
	    block.flowLayout.textAlign = block.textAlign;
	    
	    String hei = DomUtils.getAttribute(node, "height", "");
	    parseLength(hei, block);
	
	    String extWidth = DomUtils.getAttribute(node, "width", "");
	    parseWidth(extWidth, block);
	
	    // setLeft and setTop are called only when the attribute is actually present, so the "0"
	    // defaults never reach them. hasLeft and hasTop are set before the call, and setLeft or
	    // setTop turns them off again for non-length values.
	    left = DomUtils.getAttribute(node, "left", "0");
	    if (!StringUtils.isEmpty(DomUtils.getAttribute(node, "left"))) {
	        block.hasLeft = true;
	        
	        setLeft(block, left);
	    }
	
	    top = DomUtils.getAttribute(node, "top", "0");
	    if (!StringUtils.isEmpty(DomUtils.getAttribute(node, "top"))) {
	        block.hasTop = true;
	        
	        setTop(block, top);
	    }
	
	    // Position mode 7 needs both offsets to be resolved. For example left="10" with top="auto"
	    // leaves hasTop false, so a block already in mode 7 drops to 5.
	    if (block.hasLeft && block.hasTop) {
	
	        block.positionMode = 7;
	    } else {
	
	        if (block.positionMode == 7) {
	            block.positionMode = 5;
	        }
	    }
	    
	    if ("true".equals(DomUtils.getAttribute(node, "scroll", "false"))) {
	        block.overflowYEnabled = true;
	    }
	
	    block.parseAttributes(node, parent);
	    // A block that scrolls owns its scroll view (DHLayoutManager: PullScrollView, TreeViewLayout).
	    if (block.overflowXEnabled || block.overflowYEnabled) block.setSelected(true);
	    // fallbackTarget is read after parseAttributes. It replaces the background alignment only when
	    // it differs from that alignment and is neither the hidden nor the false value. A
	    // non-empty fallback that fails those tests applies no repeat at all.
	    if (StringUtils.isEmpty(block.fallbackTarget)) {
	        applyBackgroundRepeat(block, backgroundAlign);
	    } else if (!StringUtils.isEqual(backgroundAlign, block.fallbackTarget)
	        && !StringUtils.isEqual(block.fallbackTarget, Strings.HIDDEN_VALUE)
	        && !StringUtils.isEqual(block.fallbackTarget, Strings.FALSE_VALUE)) {
	        applyBackgroundRepeat(block, block.fallbackTarget);
	    }
	
	    // The pull header comes from createPullLayout with a null node, so it gets the fallback
	    // height of DisplayConfig.scale * 40 described there. The onpulltorefresh script is read
	    // whether or not pulltorefresh is enabled.
	    if ("true".equals(DomUtils.getAttribute(node, "pulltorefresh", "false"))) {
	        block.addChild(createPullLayout(null, block.getContentHeight(), 0, parent));
	        block.setPullToRefresh(true);
	    }
	    block.onPullRefresh = DomUtils.getAttribute(node, "onpulltorefresh");
	
	    if ("true".equals(DomUtils.getAttribute(node, "pushtorefresh", "false"))) {
	        block.addChild(createPushLayout(null, block.getContentHeight(), 0, parent));
	        block.setPullPush(true);
	    }
	    
	    block.onPushRefresh = DomUtils.getAttribute(node, "onpushtorefresh");
	    // The flow layout takes styleFlags only after parseAttributes has run, so it sees the
	    // flags the node set.
	    block.flowLayout.state = block.styleFlags;
	    block.src = DomUtils.getAttribute(node, "src");
	    block.parseChildren(node, parent, 0);
	
	    block.loadSource(block.src, false);
	    // updateClickable runs after bindEvents has copied the node's click scripts onto the
	    // block.
	    bindEvents(block, node);
	    block.updateClickable();
	
	    // 分页信息
	    block.displayPage = StringUtils.parseInt(DomUtils.getAttribute(node,
	        "displayPage", "0"), 0);
	    block.onPageChanged = DomUtils.getAttribute(node, "onpagechanged");
	
	    block.animEndScript = DomUtils.getAttribute(node, "ontransend");
	
	    // Only blocks that are visible at this point are added to the CachedPage. A block that is
	    // hidden at build time is not registered.
	    if (block.isVisible() && parent instanceof CachedPage) {
	        ((CachedPage) parent).add(block);
	    }

	    // Same condition as the fullscreen case in createWebView: a block under an HtmlContainer
	    // on a MarkerLayer shows its page counter.
	    if (block.parent instanceof HtmlContainer && parent instanceof MarkerLayer) {
	        block.showCounter = true;
	    }
	    
	    // ellipsis turns on line breaking, and "line" is stored as the block's text. layoutText
	    // reads the two together: when the text is "1" and line breaking is on, it lays out the
	    // first cell, appends "…" and stops.
	    value = DomUtils.getAttribute(node, "ellipsis", "false");
	    if ("true".equals(value)) {
	        block.setLineBreak(true);
	    }
	    
	    block.setText(DomUtils.getAttribute(node,"line",""));
	
	    if ("true".equals(DomUtils.getAttribute(node, "draggable", "false"))) {
	    	block.setDraggable(true);
	    }
	
	    // The drag and touch scripts are stored as raw attribute strings: ondrag, onDragEnd,
	    // onTouchDown and onTouchUp.
	    block.pendingScript = DomUtils.getAttribute(node, "ondrag");
	    block.delayedScript = DomUtils.getAttribute(node, "onDragEnd");
	    block.touchStartScript = DomUtils.getAttribute(node, "onTouchDown");
	    block.touchEndScript = DomUtils.getAttribute(node, "onTouchUp");
  }


    /**
     * Builds a multi-line text area from a textarea node. The body text is both the initial text
     * and the hint. The visible row count comes from rows or line. The cursor start comes from
     * selection, and commonphrase, reset, readonly, enable, alt, keepCursorPosition and class are
     * applied before parseAttributes.
     */
    public static TextArea buildTextArea(Object node, int index,
            Screen screen, Element owner) {
        boolean showCaption = true;
        // rows wins over line. A missing value gives 3 rows, non-numeric text also gives 3, and
        // anything below 1 becomes 1. For example rows="0" gives 1.
        String lineText = DomUtils.getAttribute(node, "line");
        String rowsText = DomUtils.getAttribute(node, "rows");
        if (rowsText == null) {
            rowsText = lineText;
        }

        int rowCount;
        if (StringUtils.isEmpty((Object) rowsText)) {
            rowCount = 3;
        } else {
            rowCount = StringUtils.parseInt(rowsText, 3);
            if (rowCount < 1) {
                rowCount = 1;
            }
        }

        String caption = DomUtils.getAttribute(node, "caption", "");
        String value = DomUtils.getText(node);
        String commonPhrase = DomUtils.getAttribute(node, "commonphrase");
        // Only reset="false" turns off resetOnSubmit. Any other value keeps it on.
        String resetAttr = DomUtils.getAttribute(node, "reset", "true");
        boolean resetOnSubmit = !StringUtils.isEqual(resetAttr, "false");

        TextArea area;
        // The four constructor calls differ only in showCaption, which is false for an empty
        // caption, and in whether a common-phrase list is passed.
        if (commonPhrase != null) {
            if (caption.equals("")) {
                showCaption = false;
                area = new TextArea(caption, value, 50, showCaption,
                        index, true, commonPhrase, resetOnSubmit);
            } else {
                area = new TextArea(caption, value, 50, showCaption,
                        index, true, commonPhrase, resetOnSubmit);
            }
        } else if (caption.equals("")) {
            showCaption = false;
            area = new TextArea(caption, value, 50, showCaption,
                    index, false, null, resetOnSubmit);
        } else {
            area = new TextArea(caption, value, 50, showCaption,
                    index, false, null, resetOnSubmit);
        }

        area.parent = owner;
        area.setRows(rowCount);

        // readonly="readonly" counts as true. Any other value goes to Boolean.parseBoolean.
        String readOnlyText = DomUtils.getAttribute(node, "readonly", "false");
        if (("readonly").equals(readOnlyText)) {
            readOnlyText = "true";
        }
        area.editable = false;

        String enableText = DomUtils.getAttribute(node, "enable", "true");
        String enableValue = enableText.trim().equals("") ? "true" : enableText;

        // selection is one-based. With text "hello", "3" puts the cursor at index 2, "9" is
        // clamped to 5, and "0" gives 0. An empty or non-numeric value puts it at the end, and
        // "-1" puts it at the start.
        try {
            String selectionText = DomUtils.getAttribute(node, "selection", "");
            int selectionNumber = StringUtils.parseInt(selectionText, -1);
            if (selectionText.equals("") || selectionNumber == -1) {
                area.cursorIndex = area.getText().length();
                if (selectionText.equals("-1")) {
                    area.cursorIndex = 0;
                }
            } else {
                area.cursorIndex = Integer.parseInt(selectionText);
                if (area.cursorIndex < 1) {
                    area.cursorIndex = 0;
                } else if (area.cursorIndex > area.getText().length()) {
                    area.cursorIndex = area.getText().length();
                } else {
                    --area.cursorIndex;
                }
            }
        } catch (Exception e) {
            MscLogger.logMessage("getSelection" + e.toString());
        }

        String altText = DomUtils.getAttribute(node, "alt", Strings.defaultAlt);
        area.altText = altText;

        // Values other than "head" and "tail" leave cursorPosition unchanged.
        String cursorMode = DomUtils.getAttribute(node, "keepCursorPosition", "tail");
        if (cursorMode != null && !cursorMode.equals("")) {
            if (cursorMode.equals("head")) {
                area.cursorPosition = "head";
            } else if (cursorMode.equals("tail")) {
                area.cursorPosition = "tail";
            }
        }

        area.className = DomUtils.getAttribute(node, "class", Strings.defaultClass);
        area.setEnabled(PlatformUtil2.parseBool(enableValue, true));
        area.setReadOnly(Boolean.parseBoolean(readOnlyText));
        area.setName(DomUtils.getAttribute(node, "name"));

        // parseAttributes runs before the hint and text are set, so the node's body text is what
        // the area finally holds.
        area.parseAttributes(node, screen);

        area.setHintText(value);
        area.setText((Object) value);
        area.kind = "textarea";
        bindEvents(area, node);
        return area;
    }

    /**
     * Builds a single-line input. type "password" starts from input type 65536 and forces password
     * mode in the constructor. A width of exactly "0" builds nothing, and the method returns null.
     */
    public static EditField buildInputField(Object node, String type, int index,
                                            Screen screen, Element owner) {
        EditField field = null;
        boolean forcePassword = false;
        int inputType;
        // Determine input type from the "type" parameter
        if (type.equals("password")) {
            inputType = 65536;
            forcePassword = true;
        } else {
            inputType = 0;
        }

        String widthText = DomUtils.getAttribute(node, "width", "");
        if (!widthText.equals("0")) {
            // Parse format attribute for input formatting
            String formatText = DomUtils.getAttribute(node, "format", "");
            // The format attribute, matched in lower case, replaces the type-derived input type.
            // An unknown or empty format keeps it. forcePassword still comes from the type, so
            // type="password" with format="any" gives input type 0 with password mode passed to
            // the constructor.
            String formatLower = formatText.toLowerCase();
            if (formatLower.equals("any")) {
                inputType = 0;
            } else if (formatLower.equals("email")) {
                inputType = 1;
            } else if (formatLower.equals("phonenum")) {
                inputType = 3;
            } else if (formatLower.equals("password")) {
                inputType = 65536;
            } else if (formatLower.equals("numeric")) {
                inputType = 2;
            } else if (formatLower.equals("url")) {
                inputType = 4;
            } else if (formatLower.equals("uneditable")) {
                inputType = 131072;
            } else if (formatLower.equals("decimal")) {
                inputType = 5;
            }

            String regexText = DomUtils.getAttribute(node, "regex");

            // The field is created with a width of DisplayConfig.scale * 30 and a limit of 256,
            // then gets the input type, format, width and an optional regex.
            field = new EditField(DisplayConfig.scale * 30, 256, forcePassword);
            field.parent = owner;
            field.setInputType(inputType);
            field.setFormat(formatText, false);
            parseWidth(widthText, field);

            if (regexText != null) {
                field.regexPattern = regexText;
            }

            field.setText((String) field.getDisplayText());

            // As in buildTextArea, readonly="readonly" is read as true.
            String readOnlyText = DomUtils.getAttribute(node, "readonly", "false");
            if (("readonly").equals(readOnlyText)) {
                readOnlyText = "true";
            }
            field.setReadOnly(Boolean.parseBoolean(readOnlyText));

            // Apply enabled state
            String enableText = DomUtils.getAttribute(node, "enable", "true");
            String enableValue = enableText.trim().equals("") ? "true" : enableText;
            field.setEnabled(PlatformUtil2.parseBool(enableValue, true));

            field.parseAttributes(node, screen);

            String altText = DomUtils.getAttribute(node, "alt", Strings.defaultAlt);
            if (!("").equals(altText)) {
                field.altText = altText;
            } else {
                field.altText = "";
            }

            field.className = DomUtils.getAttribute(node, "class", Strings.defaultClass);

            // Only downBorder="none" hides the lower border. Any other value leaves it shown.
            String downBorder = DomUtils.getAttribute(node, "downBorder", null);
            if ("none".equals(downBorder)) {
                field.showDownBorder = false;
            }
            bindEvents(field, node);
        }

        return field;
    }

    /**
     * Build PhoneBook from a node
     * Parses XML attributes for dimensions and styling
     */
    public static PhoneBook buildLevelPanel(Object node,
            Object parentComponent, Screen screen, Element owner) {
        // Parse XML attributes
        String widthText = DomUtils.getAttribute(node, "width", "");
        String heightText = DomUtils.getAttribute(node, "height", "");

        String id = DomUtils.getAttribute(node, "id");
        String name = DomUtils.getAttribute(node, "name");

        String levelBackground = DomUtils.getAttribute(node, "levelbackground",
                "#2D78BC");
        String levelColor = DomUtils.getAttribute(node, "levelcolor", "#FFFFFF");
        String styleText = DomUtils.getAttribute(node, "style");
        CssStyleDeclaration cssStyle = CssUtils.parseDeclarations(styleText);
        String nameColor = DomUtils.getAttribute(node, "namecolor");
        String leftBg = DomUtils.getAttribute(node, "leftbgcolor");
        String leftBgDown = DomUtils.getAttribute(node, "leftbgcolor_down");
        String rightBg = DomUtils.getAttribute(node, "rightbackground");
        String rightBgDown = DomUtils.getAttribute(node, "rightbackground_down");
        String groupBarBg = DomUtils.getAttribute(node, "groupbarbgcolor");
        String indexBarColor = DomUtils.getAttribute(node, "indexbarcolor");

        // Create PhoneBook
        PhoneBook levelPanel = new PhoneBook();
        levelPanel.parent = owner;
        levelPanel.id = id;
        levelPanel.setName(name);

        // leftbgcolor is used only when parseColor gives neither 0 nor -1. namecolor,
        // groupbarbgcolor and indexbarcolor are used whenever parseColor does not give -1.
        if (StringUtils.parseColor(leftBg) != 0 && StringUtils.parseColor(leftBg) != -1) {
            levelPanel.bgColorWhite = leftBg;
        }

        if (StringUtils.parseColor(nameColor) != -1) {
            levelPanel.setHeaderColor(nameColor);
        }

        if (StringUtils.parseColor(groupBarBg) != -1) {
            levelPanel.setDividerColor(groupBarBg);
        }

        if (StringUtils.parseColor(indexBarColor) != -1) {
            levelPanel.setLetterColor(indexBarColor);
        }

        if (!StringUtils.isEmpty((Object) leftBgDown)) {
            int colorValue = StringUtils.parseColor(leftBgDown);
            if (colorValue != 0 && colorValue != -1) {
                levelPanel.leftBgColorDown = leftBgDown;
            }
        }

        // The right background is loaded from DisplayConfig.configDir + AppLauncher.currentAppName
        // + "/" + name. Sizes of -1 make loadScaledBitmap decode it at full size.
        if (!StringUtils.isEmpty((Object) rightBg)) {
            levelPanel.rightBackground = rightBg;
            Bitmap bitmap = loadScaledBitmap(-1, -1, DisplayConfig.configDir
                    + AppLauncher.currentAppName + "/" + rightBg);
            BitmapDrawable drawable = new BitmapDrawable(bitmap);
            if (drawable != null) {
                levelPanel.setAvatar(drawable);
            }
        } else {
            levelPanel.setAvatar((Drawable) null);
        }

        // Handle rightbackground_down parameter
        if (!StringUtils.isEmpty((Object) rightBgDown)) {
            // The pressed right background goes through the same loading path and is set as the
            // icon. A missing attribute clears the icon with null.
            levelPanel.rightBackgroundDown = rightBgDown;
            Bitmap bitmap = loadScaledBitmap(-1, -1, DisplayConfig.configDir
                    + AppLauncher.currentAppName + "/" + rightBgDown);
            BitmapDrawable drawable = new BitmapDrawable(bitmap);
            levelPanel.setIcon(drawable);
        } else {
            levelPanel.setIcon((Drawable) null);
        }

        // Set level title background color
        if (!StringUtils.isEmpty((Object) levelBackground) && levelBackground.startsWith("#")) {
            // Values starting with "#" are parsed by Android's Color.parseColor, which throws
            // IllegalArgumentException on a malformed color. Values without "#" leave the field
            // unchanged.
            levelPanel.levelBgColor = Color.parseColor(levelBackground);
        }

        // Set level title text color
        if (!StringUtils.isEmpty((Object) levelColor) && levelColor.startsWith("#")) {
            levelPanel.levelColor = Color.parseColor(levelColor);
        }

        // Theme from the CSS style, taken only if it is a known one
        String themeName = levelPanel.groupContact01;
        // A theme from the style attribute is kept only when groupKeys contains it. Otherwise the
        // panel keeps its existing theme.
        if (cssStyle != null) {
            themeName = cssStyle.getValueOrDefault("theme", levelPanel.groupContact01);
            if (levelPanel.groupKeys.contains(themeName)) {
                levelPanel.theme = themeName;
            }
        }

        // Set width: percentage or fixed size
        if (widthText.endsWith("%")) {
            // A percentage only records widthPercent and widthIsPercent, without computing pixels,
            // and an unparsable percentage such as "abc%" is ignored. Non-percent widths go
            // through parseWidth.
            float percentValue = parseNumber(
                    widthText.substring(0, widthText.lastIndexOf("%")), -1);
            if (percentValue != -1) {
                levelPanel.widthPercent = percentValue;
                levelPanel.widthIsPercent = true;
            }
        } else {
            parseWidth(widthText, levelPanel);
        }

        // Set height: percentage or fixed size
        if (heightText.endsWith("%")) {
            // Height mirrors the width handling: a usable percentage is recorded as heightPercent,
            // and any other value goes through parseLength.
            float percentValue = parseNumber(heightText.substring(0, heightText.lastIndexOf("%")), -1);
            if (percentValue != -1) {
                levelPanel.heightPercent = percentValue;
                levelPanel.heightIsPercent = true;
            }
        } else {
            parseLength(heightText, levelPanel);
        }

        return levelPanel;
    }

    /**
     * Build DateValueList from a node
     * Applies background color and size attributes
     */
    public static DateValueList buildCalendar(Object node,
            Object parentComponent, Screen screen, Element owner) {
        // Parse CSS and attribute styles
        String widthText = DomUtils.getAttribute(node, "width", "");
        String heightText = DomUtils.getAttribute(node, "height", "");
        String bgColor = DomUtils.getAttribute(node, "bgcolor", "");
        String setDate = DomUtils.getAttribute(node, "setdate", "");

        String id = DomUtils.getAttribute(node, "id");
        String name = DomUtils.getAttribute(node, "name");
        String styleText = DomUtils.getAttribute(node, "style");
        CssUtils.parseDeclarations(styleText);

        // Create and configure DateValueList
        DateValueList dateList = new DateValueList();
        dateList.parent = owner;
        dateList.id = id;
        dateList.setName(name);

        // These two are static fields of DateValueList, so every calendar shares them and the most
        // recently built calendar's bgcolor and setdate strings are what remain.
        DateValueList.datePrefix = bgColor;
        DateValueList.dateSuffix = setDate;

        // Parse background color from comma-separated values
        String[] colorParts = StringUtils.split(bgColor, ",");
        // Only the first comma-separated color is used. For example "#112233,#445566" uses
        // "#112233". An empty bgcolor gives ColorPalette.defaultColor.
        if (colorParts != null && !"".equals(bgColor)) {
            dateList.bgColor = StringUtils.parseColor(colorParts[0]);
        } else {
            dateList.bgColor = ColorPalette.defaultColor;
        }

        // Apply width: percentage or fixed size
        if (widthText.endsWith("%")) {
            // Size handling matches buildLevelPanel: valid percentages are recorded, and other
            // values go through parseWidth or parseLength.
            float percentValue = parseNumber(
                    widthText.substring(0, widthText.lastIndexOf("%")), -1);
            if (percentValue != -1) {
                dateList.widthPercent = percentValue;
                dateList.widthIsPercent = true;
            }
        } else {
            parseWidth(widthText, dateList);
        }

        // Apply height: percentage or fixed size
        if (heightText.endsWith("%")) {
            float percentValue = parseNumber(
                    heightText.substring(0, heightText.lastIndexOf("%")), -1);
            if (percentValue != -1) {
                dateList.heightPercent = percentValue;
                dateList.heightIsPercent = true;
            }
        } else {
            parseLength(heightText, dateList);
        }

        return dateList;
    }

    /**
     * Build tree from tree node
     * Handles tree structure with levels and expansion/collapse functionality
     */
    public static Tree buildExpandableTree(Object node,
            int returnType, int selectMode, Object parentComponent, Screen screen, Element parent) {
        // checkbox="true" makes the tree multi-select and checkable. The same flag is passed to
        // parseTreeItems, where it starts items expanded and lets selection pass down to children.
        boolean isMulti = DomUtils.getAttribute(node, "checkbox", "false").equals("true");

        // The stored level is one more than the attribute. "0" gives 1 and "2" gives 3, while a
        // missing or negative value gives 2. Non-numeric text such as "abc" parses to the fallback
        // 1 and also ends up as 2.
        String expandLevelText = DomUtils.getAttribute(node, "expandlvl");
        int defaultExpandLevel = StringUtils.parseInt(expandLevelText, 1);
        int expandLevel;
        if (!StringUtils.isEmpty((Object) expandLevelText) && defaultExpandLevel >= 0) {
            expandLevel = defaultExpandLevel + 1;
        } else {
            expandLevel = 2;
        }

        String submitall = DomUtils.getAttribute(node, "submitall", "true");

        TreeItem rootItem = new TreeItem();
        ListDisplay treeDisplay = new ListDisplay(returnType, 0, screen);
        treeDisplay.multiSelect = isMulti;
        treeDisplay.parseAttributes(node, screen);
        if (submitall.equals("false")) {
            treeDisplay.setSubmitAll(false);
        } else {
            treeDisplay.setSubmitAll(true);
        }
        treeDisplay.setCheckable(isMulti);
        rootItem.setDepth(0);
        // The root item has depth 0, so parsed treeitems start at depth 1. Items are attached to
        // the display as they are parsed.
        rootItem.setChildren(parseTreeItems(rootItem, treeDisplay, node, isMulti, false, parentComponent));
        rootItem.attach(treeDisplay);
        treeDisplay.expandLevel = expandLevel;
        // Under an InputElement parent, such as a combo tree, the root is attached with attachTo.
        // Any other parent installs it with setRoot.
        if (parent instanceof InputElement) {
            treeDisplay.attachTo(rootItem);
        } else {
            treeDisplay.setRoot(rootItem);
        }

        Tree treeComponent = new Tree(returnType, 0, treeDisplay);
        if (treeDisplay.id != null) {
            treeComponent.id = treeDisplay.id;
        }

        treeComponent.setModel(treeDisplay.getRoot());

        String heightText = DomUtils.getAttribute(node, "height", "");
        String widthText = DomUtils.getAttribute(node, "width", "");
        parseLength(heightText, treeComponent);
        parseWidth(widthText, treeComponent);
        treeComponent.parent = parent;

        // dock="fill" gives the tree position mode 4, the same code parseFloat returns for "fill".
        String dockMode = DomUtils.getAttribute(node, "dock", "none");
        if (dockMode.equals("fill")) {
            treeComponent.positionMode = 4;
        }

        return treeComponent;
    }

    /**
     * Handle click events on various components
     * Processes actions like value setting, navigation, and UI interactions
     */
    protected static void dispatchClick(Clickable source, BackgroundStyle component, Component clickedComponent) {
        // Dispatches a click by the source's kind. Kind 1 opens a link on a cacheable current
        // page. Kinds 0 and 8 follow the source's href. Kind 4 forwards to the source's listener
        // with code 12. Kind 2 merges and resets the enclosing page. Kind 3 handles dialogs,
        // screens and soft keys. Kind 5 shows a soft-key menu. Kind 7 and any other kind do
        // nothing.
        if (source != null) {
            byte componentType = source.getKind();

            if (componentType == 1) {
                PopupManager.clearAllPopups();
                Screen currentPage = FrameManager.getCurrentFrame();
                if (currentPage instanceof CachedPage
                        && ((CachedPage) currentPage).isCacheable()) {
                    UiManager.openLink((CachedPage) currentPage, clickedComponent);
                }
            } else if (componentType != 0 && componentType != 8) {
                if (componentType == 4) {
                    if (source.getListener() != null) {
                        source.getListener().componentClick((Component) source,
                                0, 0, 12);
                    }
                } else if (componentType != 7) {
                    // Kind 2 climbs to the enclosing CachedPage through findEnclosingScreen, then
                    // calls mergeItems followed by reset on it.
                    if (componentType == 2) {
                        PopupManager.clearAllPopups();
                        BackgroundStyle page = findEnclosingScreen(component);
                        if (page != null) {
                            ((CachedPage) page).mergeItems();
                            ((CachedPage) page).reset();
                        }
                    } else if (componentType == 3) {
                        // For a dialog with a header: if the header holds a second dialog with a
                        // listener, that listener gets the click; if there is no second dialog,
                        // the current dialog closes. Popups are cleared afterwards. A dialog
                        // without a header is shown instead.
                        if (component instanceof DialogPanel) {
                            DialogPanel dialog = (DialogPanel) component;
                            if (dialog.header != null) {
                                if (dialog.header.getDialogSecond() != null) {
                                    if (dialog.header.getDialogSecond().listener != null) {
                                        dialog.header.getDialogSecond()
                                                .listener.componentClick(
                                                        dialog.header.getDialogSecond(), 0,
                                                        0, 0);
                                    }
                                } else {
                                    DialogManager.closeCurrentDialog();
                                }

                                PopupManager.clearAllPopups();
                            } else {
                                PopupManager.clearAllPopups();
                                DialogManager.showDialog(dialog);
                            }
                        } else if (component instanceof Screen) {
                            // While the primary panel's dialog panel or pending panel is showing,
                            // the click only sends command 4 and hides the primary panel.
                            // Navigation back is skipped by the early return.
                            if (UiManager.getInstance().primaryPanel != null
                                    && UiManager.getInstance().primaryPanel.dialogPanel != null) {
                                if (UiManager.getInstance().primaryPanel.dialogPanel.isShown()) {
                                    UiManager.getInstance().commandHandler.processCmd(null,
                                            (byte) 4, null);
                                    UiManager.getInstance().primaryPanel.hide();
                                    return;
                                }

                                if (UiManager.getInstance().primaryPanel != null
                                        && UiManager.getInstance().primaryPanel.pendingPanel != null
                                        && UiManager.getInstance().primaryPanel.pendingPanel.showing) {
                                    UiManager.getInstance().commandHandler.processCmd(null,
                                            (byte) 4, null);
                                    UiManager.getInstance().primaryPanel.hide();
                                    return;
                                }
                            }

                            PopupManager.clearAllPopups();
                            boolean shouldExit = true;

                            try {
                                // A FileBrowser leaves the screen only when closeOnDone is set. A
                                // CommTreeScreen takes the click itself with code 12 and never
                                // exits, nor does a page with a back action, which runs it. Any
                                // other screen exits.
                                if (component instanceof FileBrowser) {
                                    ((FileBrowser) component).onClose();
                                    shouldExit = ((FileBrowser) component).closeOnDone;
                                } else if (component instanceof CommTreeScreen) {
                                    ((CommTreeScreen) component)
                                            .componentClick((Component) source, 0,
                                                    0, 12);
                                    shouldExit = false;
                                } else if (((Screen) component).backAction != null) {
                                    ((Screen) component).backAction.run();
                                    shouldExit = false;
                                } else {
                                    shouldExit = true;
                                }
                            } catch (Exception e) {
                            }

                            // An exception in the close handling is swallowed. If onClose or
                            // backAction throws before shouldExit is reassigned, shouldExit is
                            // still true, so the screen is left.
                            if (shouldExit) {
                                UiManager.navigateBack();
                            }
                        } else if (component instanceof SoftKeyItem) {
                            PopupManager.clearAllPopups();
                        }
                    } else if (componentType == 5) {
                        // Kind 5 opens the soft-key menu only when it has more than one entry.
                        // With a single entry or none, the click goes straight to the source's
                        // listener with code 12.
                        if (component instanceof ActiveItemHolder) {
                            ActiveItemHolder splitPane = (ActiveItemHolder) component;
                            if (splitPane.softKeyMenu != null && splitPane.softKeyMenu.content != null) {
                                int itemCount = ((DateWheelList) splitPane.softKeyMenu.content).childCount;
                                if (itemCount > 1) {
                                    PopupManager.showPopup(splitPane.softKeyMenu);
                                } else if (source.getListener() != null) {
                                    source.getListener().componentClick((Component) source, 0, 0, 12);
                                }
                            }
                        }
                    }
                }
            } else {
                // Kinds 0 and 8 open the source's link
                String href = source.getHref();
                // Popups are cleared before the href check, so even an empty href dismisses them.
                // onActivate runs on component sources before the request is built.
                PopupManager.clearAllPopups();
                if (href != null && !"".equals(source.getHref())) {
                    if (source instanceof Component) {
                        ((Component) source)
                                .onActivate();
                    }

                    if (!StringUtils.isEmpty((Object) href)) {
                        RequestBase request;
                        // An href starting with "?" becomes a query request with flags 2, and
                        // takes the source's cache value only if isValidCacheControl accepts it. Any
                        // other href goes through createBridgeRequest. Both kinds get the source's
                        // window target.
                        if (href.startsWith("?")) {
                            HttpRequest2 queryRequest = RequestFactory.createHttpRequest(AppSettings.extraInfo);
                            request = queryRequest;
                            queryRequest.setUrl(href);
                            queryRequest.flags = 2;
                            String cacheValue = source
                                    .getCacheValue();
                            if (HttpRequest2.isValidCacheControl(cacheValue)) {
                                queryRequest.cacheControl = cacheValue;
                            }
                        } else {
                            request = RequestFactory.createBridgeRequest(
                                    href, AppSettings.extraInfo);
                        }

                        request.setWindowTarget(
                                source.getTarget());
                        request.setVisible(true);
                        UiManager.getInstance().processLink(request);
                    }

                }
            }
        }
    }

    /**
     * Find the nearest enclosing CachedPage, or the topmost ancestor if there is none
     */
    private static BackgroundStyle findEnclosingScreen(BackgroundStyle component) {
        // null and a component that is already a CachedPage are returned as they are. Otherwise
        // the loop climbs parents and returns the first CachedPage parent, or the topmost ancestor
        // if none is found.
        if (component != null && !(component instanceof CachedPage)) {
            for (; component.parent != null; component = (BackgroundStyle) component.parent) {
                if (component.parent instanceof CachedPage) {
                    component = (BackgroundStyle) component.parent;
                    return component;
                }
            }
            return component;
        }
        return component;
    }

    /**
     * Check if component extends below visible screen area
     */
    public static boolean isOffscreenBelow(Component component) {
        // For a TextItem the height is multiplied by its index. layoutText sets that index on link
        // cells to the number of text ranges. For example height 20 with index 3 gives 60, which
        // is compared with the available height minus listGap.
        int height = component.getHeight();
        if (component instanceof TextItem) {
            height *= ((TextItem) component).getIndex();
        }

        return height > UiManager.getAvailableHeight()
                - DisplayConfig.listGap;
    }

    /**
     * Check if point is within component bounds
     */
    public static boolean isWithinBounds(int x, int y, Component component) {
        // Hit test against the component's rectangle: x from getPositionX, y from getInnerY, with
        // its outer width and height.
        return StringUtils.containsPoint(x, y,
                component.getPositionX(), component.getInnerY(),
                component.getOuterWidth(), component.getHeight());
    }

    /**
     * Check if component has compact height and is not a BackgroundStyle
     */
    public static boolean isCompact(Component component) {
        return component.getHeight() <= DisplayConfig.listGap && !(component instanceof BackgroundStyle);
    }

    /**
     * Create file link item from a node
     */
    private static ConnectionItem buildFileLink(Object node,
            boolean hasParentDirectory, boolean hasNavigation, Screen screen) {
        // Builds one file entry for createFilePicker. HTTP hrefs mark the entry as a folder. The
        // caption becomes both text and displayName, and the href becomes the title. filetype,
        // size and lm come from the node. Four permission pairs are set from enabledel,
        // enable_preview, enable_download and enable_open.
        ConnectionItem fileLink = new ConnectionItem(1);
        String caption = DomUtils.getAttribute(node, "caption", "");
        String href = DomUtils.getAttribute(node, "href", "");
        // Hrefs that isHttpUrl rejects get networkType "localization".
        fileLink.folder = StringUtils.isHttpUrl(href);
        if (!fileLink.folder) {
            fileLink.networkType = "localization";
        }

        fileLink.parseAttributes(node, screen);
        fileLink.setHref(href);
        fileLink.setCache(DomUtils.getAttribute(node, "cache", ""));
        fileLink.title = href;
        fileLink.setText(caption);
        fileLink.displayName = caption; // the name createFilePicker picks the file's icon by
        fileLink.hasChildren = fileLink.checkHasChildren();
        // A filetype is stored with a leading dot, so "pdf" becomes ".pdf". A missing filetype
        // stays null.
        fileLink.fileType = DomUtils.getAttribute(node, "filetype", (String) null);
        if (fileLink.fileType != null) {
            fileLink.fileType = "." + fileLink.fileType;
        }

        // size is parsed as a long with 0 as the fallback. lm is kept as a string, "0" when
        // absent.
        fileLink.size = StringUtils.parseLong(
                DomUtils.getAttribute(node, "size", "0"), 0L);
        fileLink.lastModified = DomUtils.getAttribute(node,
                "lm", "0");
        // When enabledel is present, deletable is set and only "false" clears canDelete. When it
        // is absent, canDelete takes the picker's default.
        String enableDeleteValue = DomUtils.getAttribute(node, "enabledel");
        if (enableDeleteValue != null) {
            fileLink.deletable = true;
            if (enableDeleteValue.equals("false")) {
                fileLink.canDelete = false;
            }
        } else {
            fileLink.canDelete = hasParentDirectory;
        }

        // enable_preview and enable_download only record that they were present, and clear their
        // flag for "false". When absent, both leave the item's existing values.
        String previewValue = DomUtils.getAttribute(node, "enable_preview");
        if (previewValue != null) {
            fileLink.previewable = true;
            if (previewValue.equals("false")) {
                fileLink.canPreview = false;
            }
        }

        String downloadValue = DomUtils.getAttribute(node, "enable_download");
        if (downloadValue != null) {
            fileLink.downloadable = true;
            if (downloadValue.equals("false")) {
                fileLink.canDownload = false;
            }
        }

        // enable_open follows the enabledel pattern. When absent, canOpen takes the picker's
        // allowDelete value passed in as hasNavigation.
        String openValue = DomUtils.getAttribute(node, "enable_open");
        if (openValue != null) {
            fileLink.openable = true;
            if (openValue.equals("false")) {
                fileLink.canOpen = false;
            }
        } else {
            fileLink.canOpen = hasNavigation;
        }

        fileLink.setListener(ComponentClickHandler.getInstance());
        return fileLink;
    }

    /**
     * Fill a GridMenu with items built from the node's child elements
     */
    public static void populateContainer(Object node,
            GridMenu menuComponent, int parsedValue,
            Object parentComponent, Screen screen, Element parent) {
        // Rebuilds a grid's items from a node. The grid is reset and its children list cleared
        // first, so it ends up holding only this node's items. Each child element becomes a
        // component, gets the grid as its owner, is added and gets its events bound.
        menuComponent.parent = parent;
        menuComponent.parseAttributes(node, screen);
        menuComponent.reset();

        // mode sets the column count, "4" by default. In single-column mode ("1"), each item is
        // built as an ItemBase list row by parsePage. Otherwise it is a TextElement cell built by
        // parseItem.
        String mode = DomUtils.getAttribute(node, "mode", "4");
        menuComponent.setColumns(mode);

        String plugin = DomUtils.getAttribute(node, "plugin", "");
        menuComponent.plugin = plugin;

        int childCount = DomUtils.getChildCount(node);

        menuComponent.children.clear();

        for (int i = 0; i < childCount; ++i) {
            Object childNode = DomUtils.getChild(
                    node, i);
            if (DomUtils.isElement(childNode)) {
                Component childComponent;
                if ("1".equals(menuComponent.getColumns())) {
                    childComponent = parsePage(childNode, screen);
                } else {
                    childComponent = parseItem(childNode, screen);
                }

                // parsePage and parseItem return null for tags other than "item", and those
                // children are skipped.
                if (childComponent != null) {
                    childComponent.owner =
                            menuComponent;
                    menuComponent.addChild((Element) childComponent);
                    bindEvents(
                            childComponent, childNode);
                }
            }
        }
    }

    

	/**
	 * Builds a grid cell from an "item" element, or returns null for any other tag. The icon is
	 * loaded with the cell as its listener and stored in slot 0.
	 */
	private static TextElement parseItem(Object ele, Screen container) {
		TextElement item = null;
		if ("item".equals(DomUtils.getTagName(ele))) {
			String id = DomUtils.getAttribute(ele, "id");
			String caption = DomUtils.getAttribute(ele, "caption", "");
			String href = DomUtils.getAttribute(ele, "href", "");
			String target = DomUtils.getAttribute(ele, "target");
			target = UiManager.normalizeTarget(target);
			String icon = DomUtils.getAttribute(ele, "icon");
			String prefetch = DomUtils.getAttribute(ele, "prefetch");
			String cache = DomUtils.getAttribute(ele, "cache", "");
			boolean cacheNow = "true".equals(prefetch);
			item = createItem(caption, cacheNow, cache, href, target);
			item.parseAttributes(ele, container);
			item.setSlotData(CachedImages.createWithListener(icon, item, 0), 0);
			item.id = id;
		}
		return item;
	}
	
	/**
	 * Converts a list row into a grid cell. TextElement fields carry the link data: checked holds
	 * prefetch, placeholder holds the cache value, label holds the href and value holds the
	 * target. createItem uses the same mapping and toPage reads it back. The icon goes into slot
	 * 1.
	 */
	public static TextElement toItem(ItemBase coItem) {
		TextElement item = new TextElement(null, coItem.getCaption(), 100, 100, 12, 0);
		item.backgroundColor = StringUtils.parseInt(Strings.itemBackground, -1);
		item.setChecked(coItem.isPrefetch());
		item.setPlaceholder(coItem.getCacheValue());
		item.setLabel(coItem.getHref());
		item.setValue(coItem.getTarget());
		item.setSlotData(coItem.getIcon(), 1);
		UiManager.bindLinkAction(item);
		return item;
	}
	
	/**
	 * Turns a grid cell back into a list row, reading the cache from placeholder, the target from
	 * value and the caption from the current text. The click listener reads the cell's label and
	 * placeholder again at click time, so later changes to the cell change where the row leads.
	 */
	public static ItemBase toPage(final TextElement item) {
		final ItemBase page = new ItemBase(1, 2, 100);
		page.alignment = 6;
		page.initLayout();
		page.setPrefetch(item.isChecked());
		page.setCache(item.getPlaceholder());
		page.setTarget(item.getValue());
		page.captionContents = new ArrayList<>();
		ItemContainer caption = new ItemContainer();
		caption.text = item.getCurrentText();
		page.captionContents.add(caption);
		
		page.setHref(item.getLabel2());
		page.setListener(new ClickListener() {
			@Override
			public void componentClick(Component component, int button, int x, int y) {
				page.resetState();
				String url = item.getLabel2();
				RequestBase request;
				// HTTP URLs become an HTTP request and anything else a bridge request. The cache
				// mode is applied only when isValidCacheControl accepts it.
				if (StringUtils.isHttpUrl(url)) {
					HttpRequest2 req2 = RequestFactory.createHttpRequest(AppSettings.extraInfo);
					request = req2;
					req2.setUrl(url);
					String cache = item.getPlaceholder();
					if (HttpRequest2.isValidCacheControl(cache)) {
						req2.cacheControl = cache;
					}
				} else {
					request = RequestFactory.createBridgeRequest(url, AppSettings.extraInfo);
				}
				request.setWindowTarget(item.getValue());
				UiManager.getInstance().processLink(request);
			}
		});
		page.setIcon(item.icon);
		layoutItem(page.captionOffset, page.getWidth() - page.captionOffset, false, page, page.captionLayout);
		return page;
	}
	
	/**
	 * Creates a 10 by 10 grid cell with the link data stored in the same fields toItem uses, and
	 * binds the standard link action to it.
	 */
	public static TextElement createItem(String caption, boolean prefetch,
			String cache, String href, String target) {
		TextElement item = new TextElement(null, caption, 10, 10, 12, 0);
		item.backgroundColor = StringUtils.parseInt(Strings.itemBackground, -1);
		item.setChecked(prefetch);
		item.setPlaceholder(cache);
		item.setLabel(href);
		item.setValue(target);
		UiManager.bindLinkAction(item);
		return item;
	}

	/**
	 * Builds a list row from an "item" element, or returns null for any other tag. It reads
	 * caption, link settings and icon, and widens the icon area for the large icon position.
	 */
	private static Component parsePage(Object ele, Screen container) {
		ItemBase page = null;
		CachedImage icon = null;
		if ("item".equals(DomUtils.getTagName(ele))) {
			String caption = DomUtils.getAttribute(ele, "caption", "");
			String href = DomUtils.getAttribute(ele, "href", "");
			String target = DomUtils.getAttribute(ele, "target");
			String imgUrl = DomUtils.getAttribute(ele, "icon");
			String prefetch = DomUtils.getAttribute(ele, "prefetch");
			String cache = DomUtils.getAttribute(ele, "cache", "");
			boolean cacheNow = "true".equals(prefetch);
			page = createPage(caption, href, UiManager.normalizeTarget(target), cacheNow, cache);
			page.parseAttributes(ele, container);

			// icon
			if (imgUrl != null) {
				if (imgUrl.startsWith("http://")) {
					icon = CachedImages.createWithListener(imgUrl, page, -1);
				} else {
					if (imgUrl.startsWith("?")) {
						icon = CachedImages.createWithListener(imgUrl, page, -1);
					} else {
						icon = CachedImages.createAuto(imgUrl);
					}
                }
			}
			page.setIconPosition(DomUtils.getAttribute(ele, "icon-posi", "left"));
			if (page.getIconPosition().equals(ItemBase.largeIconPosition)) {
				int wi = Dimens.listIcon().getWidth();
				page.iconWidth = wi;
			}
			page.setIcon(icon);
		}
		return page;
	}

	/**
	 * Builds a single-caption list row with an explicit link. The click listener captures href,
	 * target and cache as they were at creation, unlike toPage, which reads them from the cell at
	 * click time. layoutItem lays the caption out before the row is returned.
	 */
	public static ItemBase createPage(String caption, final String href,
			final String target, boolean prefetch, final String cache) {
		final ItemBase page = new ItemBase(1, 2, 100);
		page.alignment = 6;
		page.initLayout();
		page.setPrefetch(prefetch);
		page.setCache(cache);
		page.setTarget(target);
		page.captionContents = new ArrayList<>();
		ItemContainer caption2 = new ItemContainer();
		caption2.text = caption;
		page.captionContents.add(caption2);

		final String url = href;
		page.setHref(url);
		page.setListener(new ClickListener() {

			@Override
			public void componentClick(Component component, int button, int x,
					int y) {
				page.resetState();
				RequestBase request;
				if (StringUtils.isHttpUrl(url)) {
					HttpRequest2 req2 = RequestFactory
							.createHttpRequest(AppSettings.extraInfo);
					request = req2;
					req2.setUrl(url);
					if (HttpRequest2.isValidCacheControl(cache)) {
						req2.cacheControl = cache;
					}
				} else {
					request = RequestFactory.createBridgeRequest(url,
							AppSettings.extraInfo);
				}
				request.setWindowTarget(target);
				UiManager.getInstance().processLink(request);
			}
		});
		layoutItem(page.captionOffset, page.getWidth() - page.captionOffset, false, page, page.captionLayout);
		return page;
	}
	
   	/**
   	 * Parse and add listitem to the list
   	 * @param parent The root element
   	 * @param list Parent list
   	 */
    public static void parseList(Object parent, LcdContainer list, Object canvas, Screen screen, Element container) {
        // The mode attribute picks the row type: applist gives 3, info gives 5, appManager and
        // checkbox give check mode with type 2, and anything else, including the default "normal",
        // gives type 1 without check mode.
        int listType = 2;
        String prop = DomUtils.getAttribute(parent, "mode", "normal");
        if (prop.equals("applist")) {
        	listType = 3;
        } else if (prop.equals("appManager")) {
        	list.checkMode = true;
        } else if (prop.equals("info")) {
        	listType = 5;
        } else {
        	list.checkMode = prop.equals("checkbox");
            if (!list.checkMode) {
            	listType = 1;
            }
        }
        list.reset();
        int count = DomUtils.getChildCount(parent);

        // A list whose listType field is 4 listens to its own clicks. Otherwise each row gets the
        // list as its listener.
        if (list.listType == 4) {
			list.setListener((ClickListener) list);
		}
        
	    for (int i=0; i<count; i++ ) {
	        Object ele = DomUtils.getChild(parent, i);       
	        if (DomUtils.isElement(ele)) {
	        	if (DomUtils.getTagName(ele).equals("listitem")) {
	        		ItemBase caption = parseCaptionPage(ele, listType, list.getWidth(), canvas, screen,
	        				list);
	        		if (list.listType != 4) {
						caption.setListener((ClickListener) list);
					}
	        		// maxCaptionOffset ends up as the largest caption offset among the rows.
	        		if (list.maxCaptionOffset < caption.captionOffset) {
						list.maxCaptionOffset = caption.captionOffset;
					}
	        		list.addChild(caption, 0, false);
	        		list.addElement((Element) caption);
	        	}
	        }
	    }
	    // The parent and parseAttributes are applied only after every row has been added.
	    list.parent = container;
	    list.parseAttributes(parent, screen);
    }
    
   	/**
	 * Parse and add listcell to the list
	 * 
	 * @param parent
	 *            The root element
	 * @param list
	 *            Parent list
	 */
    public static void parseListCells(Object parent, SlideListContainer list, Object canvas,
    		Screen screen) {
        // List-wide switches: checkbox="true" enables multi-select, arrow="true" sets flagged,
        // invert is on unless "false", and cutline defaults to true and sets a spacing of 1
        // instead of 0. enable_del="false" stops the list from accepting input.
        String prop = DomUtils.getAttribute(parent, "checkbox", "false");
        list.multiSelect = StringUtils
				.isEqual(prop, "true");
        prop = DomUtils.getAttribute(parent, "arrow", "false");
        list.flagged = StringUtils
				.isEqual(prop, "true");
        prop = DomUtils.getAttribute(parent, "invert", "true");
        list.interactive = !StringUtils
				.isEqual(prop, "false");
		prop = DomUtils.getAttribute(parent, "cutline", "true");
		list.autoSpacing = PlatformUtil2.parseBool(prop, true);
		list.spacing = 0;
		if (list.autoSpacing) {
			list.spacing = 1;
		}
		prop = DomUtils.getAttribute(parent, "enable_del", "true");
		list.setAcceptingInput(!"false".equals(prop));
        int count = DomUtils.getChildCount(parent);
        for (int i=0; i<count; i++ ) {
            Object ele = DomUtils.getChild(parent, i);
            if (DomUtils.isElement(ele)) {
            	if (DomUtils.getTagName(ele).equals("listcell")) {
            		ExpandableItem item = parseCell(ele, list.multiSelect, list.flagged, list.interactive, 
            				list.spacing, list.autoSpacing, list.getContentWidth(), canvas, screen, list);
            		// parseCell returns null for cells filtered out by type, and those are
            		// skipped. Each kept cell is laid out at the list's inner width before being
            		// attached.
            		if (item != null) {
    					ExpandableItem.applyInteractive(item.content, list.interactive);
            			item.setWidth(list.getInnerWidth());
            			item.layout(screen, item.getWidth());
               			list.attachItem(list, item);
            		}
            	}
            }
        }
    }
    
	/**
	 * Builds one expandable list cell. The cell's own node is parsed by createBlock as its content
	 * paragraph. Link settings, scripts, value, badges, side icons and the checked state are read
	 * from the same node.
	 */
	private static ExpandableItem parseCell(Object ele, boolean multiSelect,
			boolean flagged, boolean interactive, int defaultSpacing,
			boolean autoSpacing, int captionWidth, Object canvas,
			Screen screen, Element container) {
		// Three special cell types appear only when a FrameManager switch allows them: the cache
		// type needs cacheEnabled, the badge type needs both transitionEnabled and pendingFlag,
		// and the download type needs preloadEnabled. Otherwise the cell is dropped with null.
		String prop = DomUtils.getAttribute(ele, Strings.cellTypeAttribute, "");
		if (prop.equals(Strings.cellTypeCache)) {
			if (!FrameManager.cacheEnabled) {
				return null;
			}
		} else if (prop.equals(Strings.cellTypeBadge)) {
			if (!FrameManager.transitionEnabled || !FrameManager.pendingFlag) {
				return null;
			}
		} else if (prop.equals(Strings.cellTypeDownload)) {
			if (!FrameManager.preloadEnabled) {
				return null;
			}
		}
		ExpandableItem item = new ExpandableItem(captionWidth, 0);
		item.interactive = interactive;
		item.parent = container;
		item.multiSelect = multiSelect;
		item.flagged = flagged;
		String href = DomUtils.getAttribute(ele, "href", "");
		String target = DomUtils.getAttribute(ele, "target");
		target = UiManager.normalizeTarget(target);
		boolean cacheNow = "true".equals(DomUtils.getAttribute(ele, "prefetch", ""));
		item.setLink(href);
		item.setTarget(target);
		item.setPrefetch(cacheNow);
		bindEvents(item, ele);
		item.onDelete = DomUtils.getAttribute(ele, "ondelete");
		item.setValue(DomUtils.getAttribute(ele, "value", ""));
	
		item.setCache(DomUtils.getAttribute(ele, "cache", ""));
		// badgenumber sets the badge with slot -1. A badge cell with unread messages replaces it
		// with MainScreen.unreadCount in slot 0. A download cell with queued downloads uses the
		// queue count in slot 1.
		item.setBadge(DomUtils.getAttribute(ele, "badgenumber", ""), -1);
		if (Strings.cellTypeBadge.equals(prop)) {
			if (MainScreen.unreadCount > 0) {
				item.setBadge(String.valueOf(MainScreen.unreadCount), 0);
			}
		}
		if (Strings.cellTypeDownload.equals(prop)) {
			if (DownloadManager.getInstance().queue != null) {
				int forCache = DownloadManager.getInstance().queue.getCount();
				if (forCache > 0) {
					item.setBadge(String.valueOf(forCache), 1);
				}
			}
		}
		// Side icons are non-scaling Spacers with the class margins, created only when lefticon or
		// righticon is given. Their sizes are set from lefticonsize and righticonsize either way.
		String iconFile = DomUtils.getAttribute(ele, "lefticon", null);
		if (iconFile != null) {
			item.leftIcon = new Spacer();
			item.leftIcon.scalable = false;
			item.leftIcon.leftMargin = ExpandableItem.leftIconMargin;
			item.leftIcon.setLink(iconFile, false);
		}
		item.setLeftIconSize(DomUtils.getAttribute(ele, "lefticonsize", null));
		iconFile = DomUtils.getAttribute(ele, "righticon", null);
		if (iconFile != null) {
			item.rightIcon = new Spacer();
			item.rightIcon.scalable = false;
			item.rightIcon.rightMargin = ExpandableItem.rightIconMargin;
			item.rightIcon.setLink(iconFile, false);
		}
		item.setRightIconSize(DomUtils
				.getAttribute(ele, "righticonsize", null));
		// The raw checked string is saved as data next to the parsed state, for example "true"
		// alongside setChecked(true).
		prop = DomUtils.getAttribute(ele, "checked", "false");
		boolean checked = PlatformUtil2.parseBool(prop, false);
		item.setChecked(checked);
		item.setData((Object) prop);
		// The content is laid out 100 by 100 with display mode 5 and the screen's radio groups, so
		// percentage sizes inside a cell are taken of 100. screen must not be null.
		item.content = ComponentBuilder.createBlock(ele,
				100, 100,
				(byte) 5, screen.styles, screen, item);
		item.content.parent = item;   		
		item.spacing = defaultSpacing;
		item.setTextSize(DisplayConfig.scale * 12);
		item.parseAttributes(ele, screen);
		return item;
	}

	/**
	 * Builds a list row from a listitem node. It reads link settings, the icon and the checked
	 * state and value, and fills the caption, second caption and sub-caption run lists from the
	 * matching child elements through collectTextRuns.
	 */
	public static ItemBase parseCaptionPage(Object parent, int type, int width, Object canvas, 
			Screen screen, Element container) {
		Object ele;
    	int lines = 1;
    	// A sndcaption child anywhere under the node makes the row two lines high from
    	// construction.
    	Object sndcaption = DomUtils.findChild(parent, "sndcaption");
    	if (sndcaption != null) {
    		lines = 2;
    	}
    	
        ItemBase item = new ItemBase(type, lines, width);
        bindEvents(item, parent);
        item.parent = container;
        item.parseAttributes(parent, screen);
        
        item.setItemType(type);
        
        item.setHref(DomUtils.getAttribute(parent, "href", ""));
        item.setCache(DomUtils.getAttribute(parent, "cache", ""));
		item.setPrefetch("true".equals(DomUtils.getAttribute(parent, "prefetch", "")));
		item.setIconPosition(DomUtils.getAttribute(parent, "icon-posi", "left"));
		String target = DomUtils.getAttribute(parent, "target");
        target = UiManager.normalizeTarget(target);
		item.setTarget(target);
        item.onClickScript = DomUtils.getAttribute(parent, "onclick");

		if (item.getIconPosition().equals(ItemBase.largeIconPosition)) {
			int wi = Dimens.listIcon().getWidth();
			item.iconWidth = wi;
		}
        String imgUrl = DomUtils.getAttribute(parent, "icon", null);
        CachedImage icon = null;
        if (imgUrl != null) {
            if (imgUrl.startsWith("http://")) {
                icon = CachedImages.createWithListener(imgUrl, item, -1);
            } else {
				if (imgUrl.startsWith("?")) {
					icon = CachedImages.createWithListener(imgUrl, item, -1);
				} else {
					icon = CachedImages.createAuto(imgUrl);
				}
            }
        }
		item.setIconPosition(DomUtils.getAttribute(parent, "icon-posi", "left"));
		if (item.getIconPosition().equals(ItemBase.largeIconPosition)) {
			int wi = Dimens.listIcon().getWidth();
			item.iconWidth = wi;
		}
        item.setIcon(icon);
        
        String checked = DomUtils.getAttribute(parent, "checked", "false");
		item.setChecked(PlatformUtil2.parseBool(checked, false));
		item.setItemValue(DomUtils.getAttribute(parent, "value", ""));
		
        int count = DomUtils.getChildCount(parent);
        for (int i=0; i<count; i++ )   {
            ele = DomUtils.getChild(parent, i);
			if (DomUtils.isElement(ele)) {
				String eleType = DomUtils.getTagName(ele);
				// The main caption is drawn in captionColor with the default font and size "s". A
				// later caption element replaces the runs of an earlier one.
				if (eleType.equals("caption")) {
					item.captionContents = new ArrayList<>();
					collectTextRuns(ele, ColorPalette.captionColor, GraphicsHelper
							.getDefaultFont(), "s", item.captionContents, container);
				} else if (eleType.equals("sndcaption")) {
					// The second caption uses secondCaptionColor and also sets captionLines and
					// hasSecondCaption, which layoutItem checks before laying it out.
					item.captionLines = 2;
					item.hasSecondCaption = true;
					item.secondCaptionContents = new ArrayList<>();
					collectTextRuns(ele, ColorPalette.secondCaptionColor, GraphicsHelper
							.getDefaultFont(), "s", item.secondCaptionContents, container);
				} else if (eleType.equals("subcaption")) {
					// The sub-caption uses subCaptionColor with a small font, size code 4 and size
					// string "xs".
					item.subCaptionContents = new ArrayList<>();
					collectTextRuns(ele, ColorPalette.subCaptionColor, GraphicsHelper
									.createFont(0, 0, 4),
									"xs", item.subCaptionContents, container);

					int subCaptionWidth = -1; // -1 means not setting
					String widthPercent;
					// A percentage width is kept as a string spec and passed to
					// setSubCaptionPercent. A numeric width becomes a pixel column. A missing
					// width resets the column to 0.
					if (DomUtils.getAttribute(ele, "width") != null) {
						widthPercent = DomUtils.getAttribute(ele, "width");
						if (widthPercent.endsWith("%")) {
							item.subCaptionWidthSpec = widthPercent;
							item.setSubCaptionPercent(widthPercent);
						} else {
							subCaptionWidth = DomUtils.getIntAttribute(ele, "width", 0);
						}
					} else {
						item.subCaptionColumnWidth = 0;
					}
					// A pixel column is capped at a third of the available width. For example
					// availableWidth 300 with width="150" gives 100, and width="60" stays 60.
					if (item.subCaptionColumnWidth != subCaptionWidth && subCaptionWidth >= 0) {
						item.subCaptionColumnWidth = subCaptionWidth;
						if (item.subCaptionColumnWidth > item.availableWidth / 3) {
							item.subCaptionColumnWidth = item.availableWidth / 3;
						}
					}
				}
			}
        }
        return item;
    }

	/**
	 * Builds a menu item from a node. It reads caption, link, cache, prefetch, target, value and
	 * icon, and converts the type through parseButtonType with "button" as the default. A
	 * non-primary item parses all its element children as sub-items, and any children switch its
	 * type to 7.
	 */
	public static MenuItem2 parseMenuItem(Object ele, Screen container, 
			boolean expandSubMenu) {
		MenuItem2 menuItem = new MenuItem2();
		String caption = DomUtils.getAttribute(ele, "caption", "");
		String href = DomUtils.getAttribute(ele, "href");
		String target = DomUtils.getAttribute(ele, "target");
		target = UiManager.normalizeTarget(target);
		menuItem.setTarget(target);
		String type = DomUtils.getAttribute(ele, "type", "button");
		String value = DomUtils.getAttribute(ele, "value");
		String imgUrl = DomUtils.getAttribute(ele, "icon");
		menuItem.parseAttributes(ele, container);
		menuItem.nodeType = "item";
		menuItem.setHref(href);
		String cache = DomUtils.getAttribute(ele, "cache");
		menuItem.setCache(cache);
		String prefetch = DomUtils.getAttribute(ele, "prefetch");
		boolean cacheNow = "true".equals(prefetch);
		menuItem.setPrefetch(cacheNow);
		menuItem.setType(parseButtonType(type));
		menuItem.value = value;
		if (!StringUtils.isEmpty((Object) imgUrl)) {
			menuItem.setIcon(CachedImages.createAuto(imgUrl));
		}
		menuItem.setCaption(caption);
		
		// Only top-level parsing, with expandSubMenu false, reads align; "primary" marks the item
		// as expanded. Sub-items are parsed with expandSubMenu true, so they never read align.
		if (!expandSubMenu) {
			menuItem.expanded = "primary".equals(DomUtils.getAttribute(ele
					, "align", "secondary"));
		}
		// Every element child becomes a sub-item, whatever its tag.
		if (!menuItem.expanded) {
			// parse submenu
			int count = DomUtils.getChildCount(ele);
			for (int index = 0; index < count; index++) {
				Object subEle = DomUtils.getChild(ele, index);
				if (DomUtils.isElement(subEle) ) {
					menuItem.addChild(parseMenuItem(subEle, container, true));
				}
			}
			if (menuItem.children.size() != 0) {
				menuItem.setType((byte) 7);
			}
		}
		menuItem.setListener(ComponentClickHandler.getInstance());
		return menuItem;
	}

    /**
     * Parse the element menuitems, 
     * @param parent
     * @param menuModel, the menuModel that holds all the menuItems
     * @return The menu items that are not set as the primary menu
     */
    public static MenuItem2[] parseMenuItems(Object parent, MenuModel menuModel
    		, Screen container) {
    	if (parent == null) {
    		return null;
    	}
        MenuItem2[] items = null;
        // With a model, ordinary items are appended to the list the model returns from getOptions.
        // Without a model, a fresh list is used.
        ArrayList<MenuItem2> vmenus = menuModel != null ? menuModel.getOptions() : new ArrayList<MenuItem2>();
        int menuCount = DomUtils.getChildCount(parent);
        boolean hasPrimaryItems = false;
        for (int i = 0; i < menuCount; i++) {
            Object ele = DomUtils.getChild(parent, i);
            if (DomUtils.isElement(ele) ) {
                if (DomUtils.getTagName(ele).equals("item")) {
                	MenuItem2 item = parseMenuItem(ele, container, false);

                	// Only the first primary item becomes the model's primary. Any later primary
                	// items go into the ordinary list.
                	if (item.expanded && !hasPrimaryItems) {
                		hasPrimaryItems = true;
                        if (menuModel != null) {
                            // set as the primary menu
                            menuModel.setPrimary(item);
                        }
                    } else {
                    	vmenus.add(item);	
                    }
                }
            }
        }
        // With no primary item, the close frame becomes primary for the two setting modules, and
        // otherwise only when FrameManager.recycleEnabled is set.
        if (!hasPrimaryItems && menuModel != null) {
        	if ("mod:syssetting".equals(container.moduleName)
					|| "mod:srcsetting".equals(container.moduleName)) {
        		menuModel.setPrimary(FrameManager.getInstance().closeFrame);
        	}else if (menuModel != null && FrameManager.recycleEnabled) {
	            menuModel.setPrimary(FrameManager.getInstance().closeFrame);
	        }
		}
        if (menuModel != null) {
			menuModel.setTitle(Strings.menuTitle);
			menuModel.setItemHeight(Dimens.menu().getSize());
		}
        items = vmenus.toArray(new MenuItem2[vmenus.size()]);
		return items;
    }
    
	/**
	 * Parses the treeitem children of rootNode into tree items below item.
	 * 
	 * @param item
	 *            the parent tree item
	 * @param listDisplay
	 *            the display that keeps the selected item
	 * @param rootNode
	 *            the element whose children are parsed
	 * @return the parsed tree items
	 */
	public static ArrayList<TreeItem> parseTreeItems(TreeItem item, ListDisplay listDisplay, 
			Object rootNode, boolean appInBgMode, boolean rootNodeSelectTemp, Object mobJs) {
		// Parses treeitem children one level at a time and recurses into each kept child. Children
		// get depth parent + 1 and are attached to the display. In single-select mode a newly
		// selected child deselects the display's previous selection, so the last selected item in
		// document order remains selected.
		ArrayList<TreeItem> children = new ArrayList<>();    	
		int count = DomUtils.getChildCount(rootNode);
		for (int i = 0; i < count; i++) {
			Object ele = DomUtils.getChild(rootNode, i);       
		    if (DomUtils.isElement(ele)) {
		    	// nodeSelectTemp is true only when the parent was selected and the tree is
		    	// multi-select, so in checkbox trees the children of a selected item start
		    	// selected.
		    	TreeItem child = parseTreeItem(ele, appInBgMode, rootNodeSelectTemp && appInBgMode
		    			, item.getDepth() + 1, mobJs);
		    	if (child != null) {
					child.setParent(item);
					if (child.isSelected3()) {
						if (!listDisplay.multiSelect) {
							if (!StringUtils.isEmpty(
									 listDisplay.selectedItem)) {
								if (!child
										.equals(
												 listDisplay.selectedItem)) {
									listDisplay.selectedItem.setSelectedAndNotify(false);
								}
							}
						}
						listDisplay.selectedItem = child;
					}
					// The child's own selected state is passed down as rootNodeSelectTemp for its
					// children.
					child.setChildren(parseTreeItems(child, listDisplay, ele, appInBgMode, child.isSelected3(), mobJs));
					child.attach(listDisplay);
		        	children.add(child);
		    	}
			}
		}
		return children;
	}

	/**
	 * Builds one tree node from a treeitem element, or returns null for other tags. It sets link
	 * data, icon, title, value and depth, measures its width from the caption, fixes its height,
	 * and applies the inherited and explicit selection.
	 */
	public static TreeItem parseTreeItem(Object ele, boolean canSelect,
			boolean nodeSelectTemp, int level, Object mobJs) {
		TreeItem item = null;
		if (DomUtils.getTagName(ele) != null) {
		    if (DomUtils.getTagName(ele).equals("treeitem")) {
		        item = new TreeItem();
		        // In multi-select trees every node starts expanded, because canSelect is the
		        // tree's checkbox flag.
		        item.setExpanded(canSelect);
		        String caption = StringUtils.trim(DomUtils.getAttribute(ele, "caption", ""));
		        String href = DomUtils.getAttribute(ele, "href");
		        item.setLink(href);
		        String frame = DomUtils.getAttribute(ele, "cache");
		        item.setCache(frame);
		        boolean prefetch = "true".equals(DomUtils.getAttribute(ele, "prefetch"));
		        item.setPrefetch(prefetch);
		        String target = DomUtils.getAttribute(ele, "target");
		        // Only "_blank" is kept as a target. Every other value, and a missing one, becomes
		        // "_self".
		        if (target != null && target.equals("_blank")) {
					item.setTarget("_blank");
				} else {
					item.setTarget("_self");
				}
		        
		        String imgUrl = DomUtils.getAttribute(ele, "icon");
		        item.icon = CachedImages.createAuto(imgUrl);
		        String value = DomUtils.getAttribute(ele, "value", "");

				item.setTitle(caption);
				item.setValue(value);
				item.setDepth(level);
				item.setTextWidth(GraphicsHelper.stringWidth(GraphicsHelper.getDefaultFont(),
						caption, mobJs)
						+ item.spacingX);
				item.setHeight(Dimens.tree().getSize());

				item.layoutWidth(item.getWidth());
				// Vertically centres a size-16 font inside the row. For example a row 48 high with
				// a 20-pixel font gives an offset of 14.
				item.height_offset = (item.height - GraphicsHelper
						.getFontHeight(GraphicsHelper.createFont(0, 0, 16))) / 2;
		        
		        item.description = DomUtils.getAttribute(ele, "childurl");
		        
		        // The inherited selection is applied first. selected="true" then selects the node
		        // and makes it expand on load.
		        String selected = DomUtils.getAttribute(ele, "selected", "false");
		        
		        boolean setSelectTemp = selected.equals("true");
		        item.setSelectedAndNotify(nodeSelectTemp);
		        if (setSelectTemp) {
		        	item.select(true);
		        	item.setExpandOnLoad(setSelectTemp);
		        }		        
		        bindEvents(item, ele);
		        item.parseAttributes(ele, item.getScreen());
		    }
		}
		return item;
	}




	/**
	 * Fills a select box from its option children. When the box's anchorV is 64, the children are
	 * parsed as menu items and passed to the dropdown only if the container is an
	 * ActiveItemHolder, and the method returns early. Otherwise it sets writeable and readonly and
	 * builds an OptionItem for each element child.
	 */
	public static void loadOptions(Object listNode,
			SelectBox optionField, Screen callback) {
		if (optionField.anchorV == 64) {
			MenuItem2[] entries = parseMenuItems(listNode, null,
					callback);
			if (optionField.container != null
					&& optionField.container instanceof ActiveItemHolder) {
				optionField.dropdownContainer.addItems(entries, true);
			}
			return;
		}
		String writeable = DomUtils.getAttribute(listNode, "writeable", "false");
		optionField.customInputEnabled = Boolean.parseBoolean(writeable);
		String changeMode = "normal";
		if ("normal".equals(changeMode)) {
			optionField.hasChanged = true;
		} else {
			optionField.hasChanged = false;
		}
		optionField
				.setCustomInputEnabled(Boolean.parseBoolean(writeable));
		String readonly = DomUtils.getAttribute(listNode, "readonly", "false");
		if ("readonly".equals(readonly)) {
			readonly = "true";
		}
		optionField.setReadOnly(Boolean.parseBoolean(readonly));

		int total = DomUtils.getChildCount(listNode);
		for (int i = 0; i < total; i++) {
			Object child = DomUtils.getChild(listNode, i);
			if (!DomUtils.isElement(child)) {
				continue;
			}
			String entryType = DomUtils.getTagName(child);

			// Each option is labelled first with its tag name, then parseAttributes and the href,
			// cache, prefetch, target and value attributes are applied. value becomes itemText.
			MenuItem2 entry = new OptionItem();
			entry.setMode(1);
			entry.setHeight(Dimens.current().getSize());
			entry.setListener(optionField);
			entry.setLabel(entryType);
			entry.parseAttributes(child, callback);
			entry.setHref(DomUtils.getAttribute(child, "href", null));
			entry.setCache(DomUtils.getAttribute(child, "cache", null));
			entry.setPrefetch("true"
					.equals(DomUtils.getAttribute(child, "prefetch")));
			entry.setTarget(UiManager.normalizeTarget(DomUtils
					.getAttribute(child, "target")));
			entry.itemText = DomUtils.getAttribute(child, "value",
					null);
			entry.setSelected(DomUtils.getAttribute(child, "selected",
					"false").equals("true"));
			// selected="true" makes this option current, copying its label and value into the box
			// and deselecting the previous selection.
			if (entry.isSelected()) {
				optionField.setDisplayText(entry.getLabel());
				optionField.setValueObject(entry.itemText);
				optionField.setValueText(entry.getLabel());
				optionField.setData(new String[] { entry.getLabel(),
						entry.itemText });
				if (optionField.selectedItem != null) {
					optionField.selectedItem.setSelected(false);
				}
				optionField.selectedItem = entry;
			}
			// The first child, when it is an element, becomes the default selection. A later
			// selected="true" option deselects it and takes over, so the last selected option
			// wins, and the first option is used when none is marked.
			if (total > 0 && i == 0) {
				optionField.setValueObject(entry.itemText);

				optionField.setValueText(entry.getLabel());
				optionField.setData(new String[] { entry.getLabel(),
						entry.itemText });

				optionField.setDisplayText(entry.getLabel());

				optionField.selectedItem = entry;
				entry.setSelected(true);
			}
			bindEvents(entry, child);
			optionField.setCurrentItem(entry);
		}
	}

	/**
	 * Wraps text runs into positioned TextFragments inside a width of lineGap, starting at x =
	 * startX. It returns the height of each completed row. When a piece does not fit on the
	 * current row, a new row starts. When the row count exceeds maxLines, it stops early and
	 * returns only the rows completed so far.
	 */
	protected synchronized static ArrayList<Integer> layoutLines(int startX,
			int startY, int lineGap, boolean draw,
			ArrayList<ItemContainer> chunks,
			ArrayList<TextFragment> fragments, ItemBase owner,
			boolean lastLinePart, boolean forceBold, int maxLines,
			Object g) {
		int right = startX + lineGap;
		int curX = startX;
		int rowH = 0;
		int top = startY;
		int rows = 1;
		ArrayList<Integer> rowHeights = new ArrayList<Integer>();
		ArrayList<TextFragment> rowFragments = new ArrayList<TextFragment>();
		for (int i = 0; i < chunks.size(); i++) {
			ItemContainer chunk = chunks.get(i);
			// The first run sets the starting row height and places the first row at that height
			// plus IconItem.spacing.
			if (i == 0) {
				rowH = GraphicsHelper.getFontHeight(chunk.nativeFont);
				top = rowH + IconItem.spacing;
			}
			if (!chunk.text.equals("")) {
				ArrayList<String> pieces = new ArrayList<String>();
				Object font;
				// forceBold ORs style bit 1 into each run's font. layoutItem sets it for InfoItem
				// captions in state 0.
				if (forceBold) {
					font = GraphicsHelper.createFont(
							0,
							GraphicsHelper.getStyle(chunk.nativeFont) | 1,
							GraphicsHelper.getSize(chunk.nativeFont));
				} else {
					font = chunk.nativeFont;
				}
				// Carriage returns and newlines become spaces and the run is trimmed, so a run
				// never breaks a line on its own.
				chunk.text = chunk.text.replace('\r', ' ');
				chunk.text = chunk.text.replace('\n', ' ');
				chunk.text = chunk.text.trim();
				// The first piece is wrapped to the space left on the current row, lineGap - (curX
				// - startX). Later pieces are wrapped to the full lineGap.
				LineWrapper.create()
						.wrapTo(pieces, chunk.text,
								lineGap - (curX - startX), lineGap,
								font, 0, false, false, true, draw, g, -1);
				if (pieces != null && pieces.size() > 0) {
					for (int j = 0; j < pieces.size(); j++) {
						String part = pieces.get(j);
						if (part == null || part.trim().equals("")) {
							continue;
						}
						TextFragment fragment = new TextFragment(null);
						fragment.setText(part);
						fragment.color = chunk.color;
						fragment.setFont(font);
						rowH = Math.max(rowH,
								GraphicsHelper.getFontHeight(font));
						fragment.left = curX;
						fragment.top = top;
						int partWidth = GraphicsHelper.stringWidth(
								font, part, g);
						// A piece that would cross the right edge closes the current row, records
						// its height and starts a new row at startX, moved down by the row height
						// plus twice IconItem.spacing.
						if (curX + partWidth > right) {
							rowHeights.add(PlatformUtil2.box(rowH));
							for (int k = 0; k < rowFragments.size(); k++) {
								TextFragment frag = rowFragments
										.get(k);
								frag.top = top;
							}
							rowFragments.clear();
							rows += 1;
							if (rows > maxLines) {
								return rowHeights;
							}
							top += rowH + IconItem.spacing
									* 2;
							fragment.left = startX;
							curX = fragment.left + partWidth;
							fragment.top = top;
							fragments.add(fragment);
							rowFragments.add(fragment);
						} else {
							fragments.add(fragment);
							rowFragments.add(fragment);
							if (curX + partWidth <= right) {
								curX += partWidth;
							}
						}
					}
				}
			}
		}
		// The last row has not been recorded yet, so its height is added after the loop.
		for (int k = 0; k < rowFragments.size(); k++) {
			TextFragment frag = rowFragments.get(k);
			frag.top = top;
		}
		rowFragments.clear();
		rowHeights.add(PlatformUtil2.box(rowH));
		return rowHeights;
	}

	/**
	 * Lays out a list row's caption lines. The caption goes in the width left after the
	 * sub-caption column, the sub-caption goes in that column at the right, and the second caption
	 * uses up to two lines at full width. alignLines then centres the results. For example
	 * image_width 40, boundsWidth 300 and a 100-wide column put the caption from x 40 and the
	 * sub-caption from x 240.
	 */
	public static void layoutItem(int image_width, int boundsWidth,
			boolean normal, ItemBase owner, Object g) {
		layoutMode = 1;
		ArrayList<Integer> headerHeights = null;
		ArrayList<Integer> bottomHeights = null;
		ArrayList<Integer> footerHeights = null;
		if (owner.captionContents != null) {
			owner.leadFragments = new ArrayList<TextFragment>();
			if (owner instanceof InfoItem) {
				InfoItem infoItem = (InfoItem) owner;
				if (infoItem.state == 0) {
					headerHeights = layoutLines(
							image_width,
							0,
							boundsWidth
									- owner.subCaptionColumnWidth,
							false, owner.captionContents,
							owner.leadFragments, owner,
							false, true, 1, g);
				} else {
					headerHeights = layoutLines(
							image_width,
							0,
							boundsWidth
									- owner.subCaptionColumnWidth,
							false, owner.captionContents,
							owner.leadFragments, owner,
							false, false, 1, g);
				}
			} else {
				headerHeights = layoutLines(image_width,
						0,
						boundsWidth
								- owner.subCaptionColumnWidth,
						false, owner.captionContents,
						owner.leadFragments, owner,
						false, false, 1, g);
			}
		}
		if (owner.subCaptionColumnWidth > 0) {
			// A positive column width with no sub-caption runs returns here, before alignLines, so
			// the caption fragments keep their unshifted tops.
			if (owner.subCaptionContents == null) {
				return;
			}
			owner.trailFragments = new ArrayList<TextFragment>();
			footerHeights = layoutLines(image_width
					+ boundsWidth - owner.subCaptionColumnWidth,
					0, owner.subCaptionColumnWidth, false,
					owner.subCaptionContents, owner.trailFragments, owner,
					false, false, 1, g);
		}
		// Without a second caption, the row's own layoutMode is 2 inside a GridMenu and 1
		// elsewhere. The static layoutMode is set back to 0 only when second-caption runs exist.
		if (owner.secondCaptionContents == null) {
			if (owner.owner instanceof GridMenu) {
				owner.layoutMode = 2;
			} else {
				owner.layoutMode = 1;
			}
		} else {
			if (owner.hasSecondCaption) {
				owner.centerFragments = new ArrayList<TextFragment>();
				bottomHeights = layoutLines(image_width, 0,
						boundsWidth, false,
						owner.secondCaptionContents,
						owner.centerFragments, owner,
						false, false, 2, g);
			}
			layoutMode = 0;

		}
		alignLines(owner, headerHeights, footerHeights,
				bottomHeights);
	}

	/**
	 * Centres the caption lines using the first row height of each list. The space above is
	 * (available - secondCaptionHeight - sidesHeight) / 2. For example available 100, caption 20,
	 * sub-caption 16 and spacing 4 give sides 28 and, without a second caption, move the captions
	 * down by 36.
	 */
	private static void alignLines(ItemBase owner,
			ArrayList<Integer> headerHeights,
			ArrayList<Integer> footerHeights,
			ArrayList<Integer> bottomHeights) {
		if (owner != null) {
			int available = owner.getAvailableWidth();
			int headerH = 0;
			if (headerHeights != null && headerHeights.size() > 0) {
				Object cellObj = headerHeights.get(0);
				if (cellObj instanceof Integer) {
					headerH = (Integer) cellObj;
				}
			}
			int footerH = 0;
			if (footerHeights != null && footerHeights.size() > 0) {
				Object cellObj = footerHeights.get(0);
				if (cellObj instanceof Integer) {
					footerH = (Integer) cellObj;
				}
			}
			int sidesHeight = Math.max(headerH, footerH)
					+ IconItem.spacing * 2;
			int oneLineHeight = 0;
			if (bottomHeights != null && bottomHeights.size() > 0) {
				Object cellObj = bottomHeights.get(0);
				if (cellObj instanceof Integer) {
					oneLineHeight = ((Integer) cellObj) + IconItem.spacing * 2;
				}
				if (bottomHeights.size() > 1) {
					cellObj = bottomHeights.get(1);
					if (cellObj instanceof Integer) {
						oneLineHeight += ((Integer) cellObj)
								+ IconItem.spacing * 2;
					}
				}
			}
			// The caption and sub-caption move down by the centring space. The second caption
			// moves by that space plus sidesHeight, which places it below them.
			int spaceBetweenLines = (available - oneLineHeight - sidesHeight)
					/ 2;

			offsetFragments(owner.leadFragments, spaceBetweenLines, 0);
			offsetFragments(owner.trailFragments, spaceBetweenLines,
					0);
			offsetFragments(owner.centerFragments, spaceBetweenLines,
					sidesHeight);
		}

	}

	private static void offsetFragments(ArrayList<TextFragment> fragments,
			int spaceBetweenLines, int headerHeight) {
		if (fragments != null) {
			for (int i = 0; i < fragments.size(); i++) {
				TextFragment fragment = fragments.get(i);
				fragment.top = fragment.top
						+ spaceBetweenLines + headerHeight;
			}
		}
	}

	/** Builds the page's menu items from the child nodes and appends the standard navigation items. */
	public static void attachChildren(Object listElement,
			MenuModel page, Screen callback) {
		// Builds a page's menu items from a menu node, or gives the page default title, primary
		// and title bar height when there is no node. Standard frames are then appended after the
		// parsed items.
		MenuItem2[] entries = null;
		if (listElement != null) {
			entries = parseMenuItems(listElement, page, callback);
		} else {
			if (page != null) {

				if (FrameManager.recycleEnabled == true) {
					page.setPrimary(FrameManager.getInstance().closeFrame);
				}
				page.setTitle(Strings.defaultTitle);
				page.titleBar.setHeight(Dimens.get().getSize());

			}
		}
		// nav injection
		boolean isCloseFrame = false;
		// isCloseFrame means the close frame is already the page's primary, or there is no page.
		// In either case close is not injected a second time.
		if (page != null) {
			Object pageFrame = page.getPrimary();
			if (pageFrame.equals(FrameManager.getInstance().closeFrame)) {
				isCloseFrame = true;
			}
		} else {
			isCloseFrame = true;
		}
		MenuItem2[] injectedEntries;
		// The help, home and close entries are shared objects reused on every page, so their
		// sibling links are cleared before each attach. The frame cache entry is added only when
		// the frame cache exists.
		if (FrameManager.getInstance().frameCache == null) {
			FrameManager.getInstance().helpFrame.nextSibling = null;
			FrameManager.getInstance().helpFrame.prevSibling = null;
			FrameManager.getInstance().homeFrame.nextSibling = null;
			FrameManager.getInstance().homeFrame.prevSibling = null;
			// Without a frame cache, only help and home are injected, plus close when it is not
			// already primary.
			if (isCloseFrame) {
				injectedEntries = new MenuItem2[] {
						FrameManager.getInstance().helpFrame,
						FrameManager.getInstance().homeFrame };
			} else {
				injectedEntries = new MenuItem2[] {
						FrameManager.getInstance().helpFrame,
						FrameManager.getInstance().homeFrame,
						FrameManager.getInstance().closeFrame };

			}
		} else {
			FrameManager.getInstance().helpFrame.nextSibling = null;
			FrameManager.getInstance().helpFrame.prevSibling = null;
			FrameManager.getInstance().homeFrame.nextSibling = null;
			FrameManager.getInstance().homeFrame.prevSibling = null;
			// With a frame cache, options, help and home are injected, plus close when it is not
			// already primary.
			if (isCloseFrame) {
				if (entries != null) {
					boolean isNormalFrame = true;
					for (int i = 0; i < entries.length; i++) {
						MenuItem2 item = entries[i];
						if (item != null && item.getLabel() != null) {
							String itemFrame = item.getLabel();
							if (Strings.homeName.equals(itemFrame)) {
								isNormalFrame = false;
								break;
							}
						}
					}
					if (isNormalFrame == false) {
						injectedEntries = new MenuItem2[] {
								FrameManager.getInstance().optionsFrame,
								FrameManager.getInstance().helpFrame,
								FrameManager.getInstance().homeFrame };
					} else {
						injectedEntries = new MenuItem2[] {
								FrameManager.getInstance().optionsFrame,
								FrameManager.getInstance().helpFrame,
								FrameManager.getInstance().homeFrame };
					}
				} else {
					injectedEntries = new MenuItem2[] {
							FrameManager.getInstance().optionsFrame,
							FrameManager.getInstance().helpFrame,
							FrameManager.getInstance().homeFrame };
				}
			} else {
				injectedEntries = new MenuItem2[] {
						FrameManager.getInstance().optionsFrame,
						FrameManager.getInstance().helpFrame,
						FrameManager.getInstance().homeFrame,
						FrameManager.getInstance().closeFrame };

			}
		}
		// The page's items are the parsed non-primary entries followed by the injected frames.
		if (page != null) {
			if (entries == null) {
				page.items = new MenuItem2[injectedEntries.length];
				System.arraycopy(injectedEntries, 0, page.items, 0, injectedEntries.length);
			} else {
				page.items = new MenuItem2[entries.length
						+ injectedEntries.length];
				System.arraycopy(entries, 0, page.items, 0, entries.length);
				System.arraycopy(injectedEntries, 0, page.items, entries.length,
						injectedEntries.length);
			}
		}
	}

	/**
	 * Builds one link-capable text run. The text is copied into a new String, the font is replaced
	 * only when non-null, and the color, href, target and parent are set. The click listener
	 * builds a request from the run's click URL at click time.
	 */
	public static ItemContainer createAnchor(String text, Object font,
			int color, String href, String target, Element element) {
		final ItemContainer anchor = new ItemContainer();
		anchor.parent = element;
		anchor.text = new StringBuffer(text).toString();
		if (font != null) {
			anchor.nativeFont = font;
		}
		anchor.color = color;
		anchor.setHref(href);
		anchor.setTarget(target);
		anchor.setListener(new ClickListener() {
			@Override
			public void componentClick(Component comp, int offsetX,
					int offsetY, int touchCount) {
				anchor.resetState();
				String fileName = anchor.getClickUrl();
				RequestBase request;
				if (StringUtils.isHttpUrl(fileName)) {
					HttpRequest2 http = RequestFactory
							.createHttpRequest(AppSettings.extraInfo);
					request = http;
					http.setUrl(fileName);
					String cacheControl = anchor
							.getCacheValue();
					if (HttpRequest2.isValidCacheControl(cacheControl)) {
						http.cacheControl = cacheControl;
					}
				} else {
					request = RequestFactory
							.createBridgeRequest(
									fileName,
									AppSettings.extraInfo);
				}
				request.setWindowTarget(anchor.getTarget());
				UiManager.getInstance().processLink(request);
			}
		});
		return anchor;
	}

	/**
	 * Appends text runs to container. Tabs and carriage returns become spaces. In paragraph mode,
	 * each newline ends a run and adds a LineBreak. The text after the last newline is always
	 * added, even when it is empty, so "a\nb" gives [a, LineBreak, b] and "a\n" gives [a,
	 * LineBreak, ""].
	 */
	public static void addTextLines(List<Element> container, String content,
			Object font, int forColor, String fontFace, Typeface typeface,
			String fontSize, String marginLeft, String marginRight,
			boolean isParagraph) {
		content = content.replace('\t', ' ');
		content = content.replace('\r', ' ');
		int lineStart = 0;

		if (isParagraph) {
			for (int i = 0; i < content.length(); i++) {
				char c = content.charAt(i);
				if (c != '\n') {
					continue;
				}
				String chunk = content.substring(lineStart, i);
				lineStart = i + 1;

				ItemContainer textContainer = new ItemContainer();
				textContainer.text = chunk;
				textContainer.nativeFont = font;
				textContainer.color = forColor;
				textContainer.kind = "font";
				textContainer.fontName = fontFace;
				textContainer.typeface = typeface;
				textContainer.setFontSize(fontSize);
				GraphicsHelper
						.applyTypeface(
								textContainer.typeface,
								textContainer.cache);
				container.add(textContainer);
				container.add(new LineBreak());
			}
		}

		ItemContainer textContainer = new ItemContainer();
		textContainer.text = content.substring(lineStart,
				content.length());
		textContainer.kind = "font";
		textContainer.nativeFont = font;
		textContainer.color = forColor;
		textContainer.fontName = fontFace;
		textContainer.typeface = typeface;
		textContainer.setFontSize(fontSize);
		GraphicsHelper
				.applyTypeface(textContainer.typeface,
						textContainer.cache);
		container.add(textContainer);
	}

	/**
	 * Turns an item's text into TextItem cells. Each newline-separated line is wrapped into
	 * [start, end] ranges measured in the whole text, a "\n" marker between lines starts a new
	 * line in the container, and each range becomes a cell laid out by the container. It returns
	 * the width from the last container.layoutItem call.
	 */
	public static int layoutText(int width, int itemType, byte orient,
			Container container, ItemContainer item, Object g) {
		item.cells.clear();
		if (item.text != null) {
			String[] lines = StringUtils.split(
					item.text, "\n");
			if (lines != null) {
				ArrayList<Object> ranges = new ArrayList<Object>();
				int offset = 0;
				// After each line the offset grows by the line's length plus one for the newline.
				// For "ab\ncd" the ranges of "cd" are shifted by 3.
				int lineskip = "\n".length();
				for (int i = 0; i < lines.length; i++) {
					ArrayList<int[]> pieces = new ArrayList<int[]>();
					LineWrapper.create()
							.wrapRanges(pieces, lines[i],
									width, itemType,
									item.nativeFont,
									0, true, true,
									item.cache);
					for (int j = 0; j < pieces.size(); j++) {
						int[] range = (int[]) pieces.get(j);
						range[0] += offset;
						range[1] += offset;
						ranges.add(range);
					}
					offset += lineskip;
					offset += lines[i].length();
					if (i != lines.length - 1) {
						ranges.add("\n");
					}
				}
				if (ranges.size() == 0
						&& (orient == 0
								|| orient == 3)) {
					ranges.add("");
				} else if (item.cells.size() == 0) {
					ranges.add("");
				}
				boolean first = true;
				TextItem prevCell = null;
				for (int i = 0; i < ranges.size(); i++) {
					Object range = ranges.get(i);
					if (range instanceof String
							&& ((String) range).equals("\n")) {
						if (container instanceof Paragraph) {
							Paragraph tempContainer = (Paragraph) container;
							tempContainer.flowLayout.newLine();
						} else if (container instanceof HtmlContainer) {
							HtmlContainer tempContainer = (HtmlContainer) container;
							tempContainer.flowLayout.newLine();
						}
						continue;
					}
					int[] range2;
					try {
						range2 = (int[]) ranges.get(i);
					} catch (Exception e) {
						range2 = new int[] { 0, 0 };
					}
					TextItem cell = new TextItem();
					String textLine = item.text.substring(
							range2[0], range2[1]);
					cell.attachNative(item.nativeFont);
					cell.font = GraphicsHelper
							.createFont(0, 0, DisplayConfig.parseFontSize(item.fontSize));
					cell.setText2(textLine);
					// A cell's color is the item's text color when item.color is set. When
					// item.color is -1, it is ACCENT for layoutKind 1 and TEXT for kinds 0 and 2.
					cell.setBgColor(item.getTextColor());
					if (item.color == -1) {
						if (item.layoutKind == 1) {
							cell.setBgColor(ColorPalette.ACCENT);
						} else if (item.layoutKind == 2) {

							cell.setBgColor(ColorPalette.TEXT);

							if (item instanceof ItemGroup) {
								cell.setValue(((ItemGroup) item).getValue());
							}
						} else if (item.layoutKind == 0) {
							cell.setBgColor(ColorPalette.TEXT);
						}
					} else {
						cell.setBgColor(item.color);
					}

					cell.setAutoFit(true);
					cell.textRange = range2;
					cell.container = container;
					cell.attachTo(item);
					// Only the first cell gets the orientation as its layout mode and a preferred
					// width. Later cells get a layout mode only for orient 3.
					if (first) {
						first = false;
						cell.setLayoutMode(orient);
						if (cell.getLayoutMode() == 2) {
							// preferred width is the font height or the theme size, whichever is larger
							ItemGroup gitem = null;
							if (item instanceof ItemGroup) {
								gitem = (ItemGroup) item;
								cell.setAlignment((byte) gitem.getAlignment());
							}
							if (gitem != null
									&& gitem.getAlignment() == 2) {
								if (GraphicsHelper
										.getFontHeight(item.nativeFont) > Dimens
										.large().getSize()) {
									cell.preferredWidth = GraphicsHelper
											.getFontHeight(item.nativeFont);
									cell.setPreferredWidth(cell.preferredWidth);
								} else {
									cell.preferredWidth = Dimens.large()
											.getSize();
									cell.setPreferredWidth(cell.preferredWidth);
								}

							} else if (GraphicsHelper
									.getFontHeight(item.nativeFont) > Dimens
									.normal().getSize()) {
								cell.preferredWidth = GraphicsHelper
										.getFontHeight(item.nativeFont);
								cell.setPreferredWidth(cell.preferredWidth);
							} else {
								cell.preferredWidth = Dimens.normal()
										.getSize();
								cell.setPreferredWidth(cell.preferredWidth);
							}
						}
						if (cell.getLayoutMode() == 1) {
							// preferred width is the font height or the theme size, whichever is larger
							ItemGroup gitem = null;
							if (item instanceof ItemGroup) {
								gitem = (ItemGroup) item;
								cell.setAlignment((byte) gitem.getAlignment());
							}

							if (gitem != null
									&& gitem.getAlignment() == 2) {
								if (GraphicsHelper
										.getFontHeight(item.nativeFont) > Dimens
										.compact().getSize()) {
									cell.preferredWidth = GraphicsHelper
											.getFontHeight(item.nativeFont);
									cell.setPreferredWidth(cell.preferredWidth);
								} else {
									cell.preferredWidth = Dimens.compact()
											.getSize();
									cell.setPreferredWidth(cell.preferredWidth);
								}
							} else if (GraphicsHelper
									.getFontHeight(item.nativeFont) > Dimens
									.compactLarge().getSize()) {
								cell.preferredWidth = GraphicsHelper
										.getFontHeight(item.nativeFont);
								cell.setPreferredWidth(cell.preferredWidth);
							} else {
								cell.preferredWidth = Dimens
										.compactLarge().getSize();
								cell.setPreferredWidth(cell.preferredWidth);
							}
						}
						cell.fitContentWidth();
					} else if (i == item.cells.size() - 1) {
					}
					// Cells auto-fit only for orient 1 and 2, the modes createElement gives check
					// box and radio cells.
					cell.setAutoFit(orient == 1 || orient == 2);
					if (orient == 3) {
						cell.setLayoutMode(orient);
					}
					width = container.layoutItem(cell);
					item.cells.add(cell);

					// Cells become focusable links when the item has a click URL, or when orient
					// is 1 or 2. Such cells are chained to the previous interactive cell. A click on
					// a link's cell goes to the item's listener, which opens the link.
					if (item.getClickUrl() != null

							|| orient == 1
							|| orient == 2) {
						if (item.getClickUrl() != null) {
							cell.setLabel(item.getClickUrl());
							cell.target = item.getTarget();
							cell.setListener(item.getListener());
						}
						cell.setInteractive(true);

						// The index is the total number of ranges, which isOffscreenBelow
						// multiplies by the cell height.
						cell.setIndex(ranges.size());

						cell.prevSibling2 = prevCell;
						if (prevCell != null) {
							prevCell.nextSibling2 = cell;
						}
						cell.attachNative(item.nativeView);
						if (item instanceof ItemGroup) {
							cell.setValue(((ItemGroup) item).getValue());
						}

						// A check box or radio cell's focus flag is its checked state.
						cell.setFocused(item instanceof ItemGroup ? ((ItemGroup) item).checked : item.isFocusable());
					} else {
						cell.setFocused(false);
					}
					try {
						// When the container is a one-line paragraph with line breaking on, the
						// first cell with more than two ranges gets "…" and the loop stops.
						if (container instanceof Paragraph) {
							Paragraph tempContainer = (Paragraph) container;
							if ("1".equals(tempContainer.getText())
									&& tempContainer.isLineBreak()
									&& ranges.size() > 2) {
								tempContainer.appendEllipsis(cell,
										"\u2026");
								break;
							}
						}
						prevCell = cell;
					} catch (Exception e) {
						e.printStackTrace();
						prevCell = cell;
					}
				}
				// ItemGroup items skip relayout here.
				if (!(item instanceof ItemGroup)) {
					item.relayout();
				}
			}
		}
		return width;
	}

	/**
	 * Sets an item's width from a size string and returns the resulting width. Any non-empty value
	 * sets widthIsPercent, pixel values included, so the flag means that a width was given. An
	 * empty or null value clears the flag and leaves the width as it was.
	 */
	public static int parseWidth(String val, Component item) {
		if (val == null || "".equals(val)) {
			item.widthIsPercent = false;
		} else {
			try {
				item.widthIsPercent = true;
				// A percentage is taken of computeWidth for the item. For example "50%" with 360
				// available gives 180. The item must be an Element for this cast.
				if (val.endsWith("%")) {
					item.widthPercent = parseNumber(
							val.substring(0, val.lastIndexOf("%")),
							-1);
					int fullWidth = computeWidth((Element) item);
					item.width = (int) (fullWidth
							* item.widthPercent / 100f);
				} else {
					// Pixel values store widthPercent -1. "120px" and "120" both give 120, and
					// non-numeric text gives 0.
					item.widthPercent = -1;
					if (StringUtils.endsWith(val, "px")) {
						item.width = (int) ComponentBuilder
								.parseNumber(
										val.substring(0,
												val.length() - 2),
										0);
					} else {
						item.width = (int) ComponentBuilder
								.parseNumber(val, 0);
					}
				}
				item.widthValue = item.width;
				item.setWidth(item.width);
			} catch (Exception e) {
				// Any exception while applying the width clears widthIsPercent and keeps whatever
				// width was already stored.
				item.widthIsPercent = false;
			}
		}
		return item.width;
	}

	// set to 1 when layoutItem starts, back to 0 once its center lines are handled
	public static byte layoutMode = 0;



	/**
	 * Applies a length value given in pixels, as a plain number or as a
	 * percentage, to the component.
	 * 
	 * @return the resulting length value of the component
	 */
	public static int parseLength(String rawLength, Component comp) {
		// Sets a component's height from a size string and returns heightValue. An empty value
		// marks the height as unset with heightPercent -1 and returns the previous heightValue.
		// Any non-empty value sets heightIsPercent, pixel values included.
		try {
			if (rawLength == null || "".equals(rawLength)) {
				comp.heightPercent = -1;
				comp.heightIsPercent = false;
			} else {
				comp.heightIsPercent = true;

				// A percentage is taken of computeHeight and rounded up. For example "50%" of 615
				// gives ceil(307.5) = 308.
				if (rawLength.endsWith("%")) {
					String p = rawLength.substring(0, rawLength.lastIndexOf("%"));
					comp.heightPercent = parseNumber(p, -1);
					comp.setHeight((int) Math.ceil(ComponentBuilder.computeHeight(comp) * comp.heightPercent
							/ 100.0F));
				} else {
					comp.heightPercent = -1;

					if (StringUtils.endsWith(rawLength, "px")) {
						comp.setHeight((int) parseNumber(rawLength.substring(0, rawLength.length() - 2), 0));
					} else {
						comp.setHeight((int) parseNumber(rawLength, 0));
					}
				}

				// heightValue records the applied height, and that is the value returned.
				comp.heightValue = comp.getHeight();
			}
		} catch (Exception e1) {
			comp.widthIsPercent = false;
		}
		return comp.heightValue;
	}

	/**
	 * Keeps the first comma-separated entry, trimmed, as the background. For example " a.png ,
	 * b.png" gives "a.png", and an empty string gives ColorPalette.DEFAULT_VALUE.
	 */
	public static void applyBackgroundImage(BackgroundStyle div, String value) {
		String[] temp = StringUtils.split(value, ",");

		if (temp == null || "".equals(value)) {
			div.imageUrl = ColorPalette.DEFAULT_VALUE;
		} else {
			div.imageUrl = StringUtils.trim(temp[0]);
		}
	}

	/**
	 * Maps a repeat keyword to repeatMode 1 to 10 and stores its canonical keyword. "tile" and
	 * "stretching" are accepted as literal aliases. An unknown value keeps the container's current
	 * mode and keyword.
	 */
	public static void applyBackgroundRepeat(BackgroundStyle container, String value) {
		if (Strings.REPEAT_NONE.equals(value)) {
			container.repeatMode = 1;
			container.keyword = Strings.REPEAT_NONE;
		} else if ("tile".equals(value) || Strings.REPEAT_TILE.equals(value)) {
			container.repeatMode = 2;
			container.keyword = Strings.REPEAT_TILE;
		} else if ("stretching".equals(value) || Strings.STRETCHING_ALIAS.equals(value)) {
			container.repeatMode = 3;
			container.keyword = Strings.STRETCHING_VALUE;
		} else if (Strings.MODE_4.equals(value)) {
			container.repeatMode = 4;
			container.keyword = Strings.MODE_4;
		} else if (Strings.MODE_5.equals(value)) {
			container.repeatMode = 5;
			container.keyword = Strings.MODE_5;
		} else if (Strings.MODE_6.equals(value)) {
			container.repeatMode = 6;
			container.keyword = Strings.MODE_6;
		} else if (Strings.MODE_7.equals(value)) {
			container.repeatMode = 7;
			container.keyword = Strings.MODE_7;
		} else if (Strings.MODE_8.equals(value)) {
			container.repeatMode = 8;
			container.keyword = Strings.MODE_8;
		} else if (Strings.MODE_9.equals(value)) {
			container.repeatMode = 9;
			container.keyword = Strings.MODE_9;
		} else if (Strings.MODE_10.equals(value)) {
			container.repeatMode = 10;
			container.keyword = Strings.MODE_10;
		} else {
			container.repeatMode = container.getRepeatMode();
			container.keyword = container.getKeyword();
		}

		// An empty background position takes the keyword for both axes.
		if (StringUtils.isEmpty(container.positionX))
			container.positionX = container.keyword;

		if (StringUtils.isEmpty(container.positionY))
			container.positionY = container.keyword;
	}

	/**
	 * Chooses a file icon code from the lowercased name's ending; the first matching branch wins.
	 * The test does not require a dot, so only the trailing letters count. For example
	 * "Report.DOCX" gives 1, "clip.rmvb" gives 12, a name ending in "directory" gives the folder
	 * code -1, and anything unmatched gives 0.
	 */
	public static void applyFileIcon(IconItem component, String fileName) {
		fileName = fileName.toLowerCase();

		if (fileName.endsWith("gif") || fileName.endsWith("png") || fileName.endsWith("bmp")
				|| fileName.endsWith("tif") || fileName.endsWith("tiff") || fileName.endsWith("icon")
				|| fileName.endsWith("jpg") || fileName.endsWith("jpeg")) {
			setIconType(component, 3);
		} else if (fileName.endsWith("jpg") || fileName.endsWith("jpeg")) {
			setIconType(component, 3);
		} else if (fileName.endsWith("doc") || fileName.endsWith("docx") || fileName.endsWith("rtf")
				|| fileName.endsWith("wps")) {
			setIconType(component, 1);
		} else if (fileName.endsWith("pdf")) {
			setIconType(component, 2);
		} else if (fileName.endsWith("des") || fileName.endsWith("txt") || fileName.endsWith("vcf")
				|| fileName.endsWith("ini") || fileName.endsWith("csv") || fileName.endsWith("log")) {
			setIconType(component, 4);
		} else if (fileName.endsWith("html") || fileName.endsWith("htm") || fileName.endsWith("shtml")
				|| fileName.endsWith("xhtml") || fileName.endsWith("mht")) {
			setIconType(component, 5);
		} else if (fileName.endsWith("ppt") || fileName.endsWith("pps") || fileName.endsWith("dps")
				|| fileName.endsWith("pptx")) {
			setIconType(component, 6);
		} else if (fileName.endsWith("xls") || fileName.endsWith("xlsx") || fileName.endsWith("et")) {
			setIconType(component, 7);
		} else if (fileName.endsWith("rar") || fileName.endsWith("zip") || fileName.endsWith("war")
				|| fileName.endsWith("jar") || fileName.endsWith("7z")) {
			setIconType(component, 9);
		} else if (fileName.endsWith("wav") || fileName.endsWith("mp3") || fileName.endsWith("amr")
				|| fileName.endsWith("wma")) {
			setIconType(component, 11);
		} else if (fileName.endsWith("3gp") || fileName.endsWith("wmv") || fileName.endsWith("avi")
				|| fileName.endsWith("mp4") || fileName.endsWith("rm") || fileName.endsWith("rmvb")
				|| fileName.endsWith("mpg") || fileName.endsWith("mpeg") || fileName.endsWith("mov")) {
			setIconType(component, 12);
		} else if (fileName.endsWith("directory")) {
			setIconType(component, -1);
		} else if (fileName.endsWith("s2") || fileName.endsWith("s72") || fileName.endsWith("s92")
				|| fileName.endsWith("sep") || fileName.endsWith("gw") || fileName.endsWith("gw2")
				|| fileName.endsWith(".gd")) {
			setIconType(component, 13);
		} else if (fileName.endsWith("ceb")) {
			setIconType(component, 14);
		} else if (fileName.endsWith("aip")) {
			setIconType(component, 15);
		} else if (fileName.endsWith("xml") || fileName.endsWith("xsl")) {
			setIconType(component, 16);
		} else {
			setIconType(component, 0);
		}
	}

	/**
	 * Replaces the image's surface with one cropped by CanvasDrawer to width by height. A null
	 * image is ignored.
	 */
	public static void applyRegion(int width, int height, CachedImage backgroundImage) {
		if (backgroundImage != null) {
			backgroundImage.setSurface(CanvasDrawer.cropSurface(backgroundImage.getSurface(), width, height));
		}
	}

	/** Scaling counterpart of applyRegion: the surface is scaled to width × height. */
	public static void resize(int width, int height, CachedImage image) {
		if (image != null) {
			image.setSurface(CanvasDrawer.scaleImage(image.getSurface(), width, height));
		}
	}

	/**
	 * A ConnectionItem keeps the code in its index field. The switch then picks the matching
	 * Dimens icon, and codes without a case, such as 0, get the default icon.
	 */
	public static void setIconType(IconItem component, int button) {
		if (component instanceof ConnectionItem) {
			((ConnectionItem) component).index = button;
		}

		switch (button) {
			case 7:
				component.setImage(Dimens.spreadsheetIcon());
				break;
			case 6:
				component.setImage(Dimens.presentationIcon());
				break;
			case 4:
				component.setImage(Dimens.textIcon());
				break;
			case 3:
				component.setImage(Dimens.imageIcon());
				break;
			case 11:
				component.setImage(Dimens.audioIcon());
				break;
			case 12:
				component.setImage(Dimens.videoIcon());
				break;
			case 2:
				component.setImage(Dimens.pdfIcon());
				break;
			case 5:
				component.setImage(Dimens.htmlIcon());
				break;
			case 1:
				component.setImage(Dimens.getDocumentIcon());
				break;
			case 8:
				component.setImage(Dimens.extraFileIcon());
				break;
			case 9:
				component.setImage(Dimens.archiveIcon());
				break;
			case 10:
				component.setImage(Dimens.extraFolderIcon());
				break;
			case -1:
				component.setImage(Dimens.getFolderIcon());
				break;
			case 13:
				component.setImage(Dimens.shortcutIcon());
				break;
			case 14:
				component.setImage(Dimens.cebIcon());
				break;
			case 15:
				component.setImage(Dimens.aipIcon());
				break;
			case 16:
				component.setImage(Dimens.xmlIcon());
				break;
			default:
				component.setImage(Dimens.getDefaultIcon());
		}
	}

	/**
	 * Converts an input element to the component kind required by the given
	 * type. Returns the resulting element and a status: 1 when a new element
	 * replaced the old one, 0 when it was updated in place, -1 when nothing
	 * changed.
	 */
	public static Object[] convertInputType(Object w_, Element e_, String type_) {
		// A TextElement already renders button-like types, so those are changed in place. Text and
		// password types become a new EditField, radio and checkbox types become ItemGroup kinds 2
		// and 1, and hidden becomes an InputElement. Each replacement is swapped into the parent
		// by replaceComponent.
		if (e_ instanceof TextElement) {

			// button, reset, submit, image

			TextElement inlet = (TextElement) e_;

			if ("button".equals(type_) || "submit".equals(type_) || "reset".equals(type_) || "image".equals(type_)) {
				// Turning a plain or image button into submit or reset clears its value first.
				if (("button".equals(inlet.type) || "image".equals(inlet.type))
						&& ("submit".equals(type_) || "reset".equals(type_))) {
					inlet.setValue(null);
				}

				inlet.type = type_;
				inlet.bindHandler(ComponentClickHandler.getInstance());

				if ("button".equals(type_) || "reset".equals(type_) || "submit".equals(type_)) {
					inlet.setMode(5);
				} else if ("image".equals(type_)) {
					inlet.setMode(14);
				}

				inlet.setState(ComponentBuilder.parseButtonType(type_));
				// The element is changed in place here, and the status returned is 1.
				return new Object[] { inlet, 1 };

			}

			// text or password

			else if ("password".equals(type_) || "text".equals(type_)) {

				// makes button type and layout transform: TextElement ==>
				// EditField

				final EditField field = new EditField(DisplayConfig.scale * 30);

				field.type = type_;

				if ("password".equals(type_)) {
					field.setFlags(65536);
				} else {
					field.setFlags(0);
				}

				field.tagName = "input";
				// The new field copies alternateUrl and hint, the hint being used both as help
				// text and as hint, along with name, value as display text and tab order.
				field.setAlternateUrl(inlet.getAlternateUrl());
				field.setHelpText(inlet.getHint());
				field.setHint(inlet.getHint());

				field.setName(inlet.getName());

				field.setDisplayText(inlet.getValue());
				field.tabOrder = inlet.tabOrder;

				replaceComponent(w_, inlet.parent, inlet, field);

				return new Object[] { field, 1 };

			}

			// radio or checkbox

			else if ("radio".equals(type_)) {

				// makes button type and layout transform: TextElement ==>
				// ItemGroup

				ItemGroup inverter = new ItemGroup(inlet.getCurrentText(),
						(byte) 2);

				inverter.type = type_;

				inverter.graphic = inlet.textModel.getFont();
				inverter.valueSource = inlet.textModel.source;

				// Radio groups need a field name, so an unnamed element is grouped under
				// "UNNAMED". The element's own name becomes its numeric id.
				if (inlet.getName() != null)
					inverter.fieldName = inlet.getName();
				else
					inverter.fieldName = "UNNAMED";
				inverter.tagName = "input";
				inverter.value = inlet.getValue();
				inverter.tabOrder = inlet.tabOrder;
				inverter.setChecked(false);
				inverter.setName(String.valueOf(inverter.getId()));
				inverter.setHelpText(inlet.getHint());
				inverter.setAlternateUrl(inlet.getAlternateUrl());

				replaceComponent(w_, inlet.parent, inlet, inverter);

				return new Object[] { inverter, 1 };

			}

			else if ("checkbox".equals(type_)) {

				// makes button type and layout transform: TextElement ==>
				// ItemGroup

				ItemGroup inverter = new ItemGroup(inlet.getCurrentText(),
						(byte) 1);

				inverter.graphic = inlet.textModel.getFont();
				inverter.type = type_;
				inverter.valueSource = inlet.textModel.source;

				// Check boxes are not grouped, so the field name is copied even when it is null.
				inverter.fieldName = inlet.getName();
				inverter.tagName = "input";
				inverter.value = inlet.getValue();
				inverter.tabOrder = inlet.tabOrder;
				inverter.setChecked(false);

				inverter.setName(String.valueOf(inverter.getId()));
				inverter.setHelpText(inlet.getHint());
				inverter.setAlternateUrl(inlet.getAlternateUrl());

				replaceComponent(w_, inlet.parent, inlet, inverter);

				return new Object[] { inverter, 1 };

			}

			else if ("hidden".equals(type_)) {

				// makes button type and layout transform: TextElement ==>
				// InputElement

				InputElement hiddenField = new InputElement();

				// The hidden field keeps only the tab order, field name and displayed text as its
				// value.
				hiddenField.tabOrder = inlet.tabOrder;
				hiddenField.fieldName = inlet.fieldName;
				hiddenField.value = inlet.getDisplayText();

				replaceComponent(w_, inlet.parent, inlet, hiddenField);

				return new Object[] { hiddenField, 1 };
			}

		} else if (e_ instanceof EditField) {

			// For an EditField source, text and password are changed in place with status 0. Every
			// other supported type gets a replacement element.
			EditField inlet = (EditField) e_;

			if ("button".equals(type_) || "submit".equals(type_)
					|| "reset".equals(type_) || "image".equals(type_)) {

				// makes button type and layout transform: EditField ==>
				// TextElement

				TextElement outlet = new TextElement("");

				outlet.setAlternateUrl(inlet.getAlternateUrl());
				outlet.setHelpText(inlet.getHelpText());
				outlet.setPlaceholder(inlet.getHint());

				outlet.tagName = "input";
				outlet.setName(inlet.getName());

				// Only a submit button keeps the field's text as its value.
				if ("submit".equals(type_)) {
					outlet.setValue((String) inlet.getDisplayText());
				}

				if ("image".equals(type_)) {
					outlet.setMode(14);
				}

				if ("button".equals(type_) || "reset".equals(type_)
						|| "submit".equals(type_)) {
					outlet
							.setMode(5);
				}

				outlet.type = type_;
				outlet.tabOrder = inlet.tabOrder;

				outlet.bindHandler(ComponentClickHandler.getInstance());

				outlet.setState(ComponentBuilder.parseButtonType(type_));
				replaceComponent(w_, inlet.parent, inlet, outlet);

				return new Object[] { outlet, 1 };
			}

			// text or password

			else if ("password".equals(type_) || "text".equals(type_)) {

				// The flags switch between password (65536) and plain (0). The text is re-applied
				// and the display refreshed so it redraws in the new mode.
				inlet.type = type_;

				if ("password".equals(type_)) {
					inlet.setFlags(65536);
				} else {
					inlet.setFlags(0);
				}

				inlet.setText((String) inlet.getDisplayText());
				inlet.refreshDisplay();
				return new Object[] { inlet, 0 };
			}

			// radio

			else if ("radio".equals(type_)) {

				// makes button type and layout transform: EditField ==>
				// ItemGroup

				ItemGroup inverter = new ItemGroup("", (byte) 2);

				// As in the TextElement branch, an unnamed radio source is grouped under "UNNAMED"
				// and the new element's name is its id.
				if (inlet.getName() != null)
					inverter.fieldName = inlet.getName();
				else
					inverter.fieldName = "UNNAMED";
				inverter.type = type_;
				inverter.tagName = "input";
				inverter.graphic = GraphicsHelper.getDefaultFont();
				inverter.value = inlet.getDisplayText();
				inverter.tabOrder = inlet.tabOrder;
				inverter.setChecked(false);
				inverter.setName(String.valueOf(inverter.getId()));
				inverter.setHelpText(inlet.getHelpText());
				inverter.setAlternateUrl(inlet.getAlternateUrl());

				replaceComponent(w_, inlet.parent, inlet, inverter);

				return new Object[] { inverter, 1 };

			}

			else if ("checkbox".equals(type_)) {

				// makes button type and layout transform: EditField ==>
				// ItemGroup
				ItemGroup inverter = new ItemGroup("",
						(byte) 1);

				inverter.fieldName = inlet.getName();
				inverter.type = type_;
				inverter.tagName = "input";
				inverter.graphic = GraphicsHelper.getDefaultFont();
				inverter.value = inlet.getDisplayText();
				inverter.tabOrder = inlet.tabOrder;
				inverter.setChecked(false);
				inverter.setName(String.valueOf(inverter.getId()));
				inverter.setHelpText(inlet.getHelpText());
				inverter.setAlternateUrl(inlet.getAlternateUrl());

				replaceComponent(w_, inlet.parent, inlet, inverter);

				return new Object[] { inverter, 1 };

			}

			else if ("hidden".equals(type_)) {

				// makes button type and layout transform: EditField ==>
				// InputElement

				InputElement hiddenField = new InputElement();

				hiddenField.tabOrder = inlet.tabOrder;
				hiddenField.type = type_;
				hiddenField.fieldName = inlet.fieldName;
				hiddenField.value = inlet.getDisplayText();

				replaceComponent(w_, inlet.parent, inlet, hiddenField);

				return new Object[] { hiddenField, 1 };

			}

		} else if (e_ instanceof ItemGroup) {

			// For an ItemGroup source, a radio that stays radio, or a check box that stays a check
			// box, returns status -1 with no change. Other conversions build a new element from
			// its text, font, value and tab order.
			ItemGroup inverter = (ItemGroup) e_;

			if ("button".equals(type_) || "submit".equals(type_)
					|| "reset".equals(type_) || "image".equals(type_)) {

				// makes button type and layout transform: ItemGroup ==>
				// TextElement

				TextElement outlet = new TextElement(inverter.text);

				outlet.setAlternateUrl(inverter.getAlternateUrl());
				outlet.setHelpText(inverter.getHelpText());

				outlet.tagName = "input";
				outlet.setName(inverter.getName());

				outlet.type = type_;
				outlet.textModel.setFont(inverter.graphic);
				outlet.textModel.source = inverter.valueSource;
				outlet.tabOrder = inverter.tabOrder;

				if ("image".equals(type_)) {
					outlet.setMode(14);
				}

				if ("button".equals(type_) || "reset".equals(type_)
						|| "submit".equals(type_)) {
					outlet
							.setMode(5);
				}

				if ("submit".equals(type_)) {
					outlet.setValue((String) inverter.value);
				}

				outlet.bindHandler(ComponentClickHandler.getInstance());

				outlet.setState(ComponentBuilder.parseButtonType(type_));
				replaceComponent(w_, inverter.parent, inverter, outlet);

				// A radio that was grouped under the placeholder "UNNAMED" gives up that name, so
				// the replacement has none.
				if (inverter.kind == 2 && "UNNAMED".equals(inverter.getName())) {
					outlet.setName(null);
				}

				return new Object[] { outlet, 1 };

			}

			// password or text

			else if ("password".equals(type_) || "text".equals(type_)) {

				// makes button type and layout transform: ItemGroup ==>
				// EditField

				EditField outlet = new EditField(DisplayConfig.scale * 30);

				outlet.type = type_;

				if ("password".equals(type_)) {
					outlet.setFlags(65536);
				}

				outlet.tagName = "input";

				outlet.setAlternateUrl(inverter.getAlternateUrl());
				outlet.setHelpText(inverter.getHelpText());

				outlet.setName(inverter.getName());
				outlet.value = inverter.value;
				outlet.tabOrder = inverter.tabOrder;

				outlet.setText((String) inverter.value);

				replaceComponent(w_, inverter.parent, inverter, outlet);

				if (inverter.kind == 2 && "UNNAMED".equals(inverter.getName())) {
					outlet.setName(null);
				}

				return new Object[] { outlet, 1 };

			}

			else if ("radio".equals(type_)) {
				if (inverter.type.equals("checkbox")) {

					// makes button type and layout transform: ItemGroup
					// <==> ItemGroup

					ItemGroup outlet = new ItemGroup(inverter.text,
							(byte) 2);

					outlet.type = type_;
					outlet.graphic = inverter.graphic;
					outlet.valueSource = inverter.valueSource;
					outlet.fieldName = inverter.getName();
					if (inverter.getName() != null)
						outlet.fieldName = inverter.getName();
					else
						outlet.fieldName = "UNNAMED";
					outlet.tagName = "input";
					outlet.value = inverter.value;
					outlet.tabOrder = inverter.tabOrder;
					outlet.setChecked(false);
					outlet.setName(String.valueOf(inverter.getId()));
					outlet.setHelpText(inverter.getHelpText());
					outlet.setAlternateUrl(inverter.getAlternateUrl());

					replaceComponent(w_, inverter.parent, inverter,
							outlet);

					return new Object[] { outlet, 1 };

				} else {
					return new Object[] { inverter, -1 };
				}
			}

			else if ("checkbox".equals(type_)) {
				if (inverter.type.equals("radio")) {

					// makes button type and layout transform: ItemGroup
					// <==> ItemGroup

					ItemGroup outlet = new ItemGroup(inverter.text,
							(byte) 1);

					outlet.graphic = inverter.graphic;
					outlet.type = type_;
					outlet.valueSource = inverter.valueSource;
					outlet.fieldName = inverter.getName();
					outlet.tagName = "input";
					outlet.value = inverter.value;
					outlet.tabOrder = inverter.tabOrder;
					outlet.setChecked(false);
					outlet.setName(String.valueOf(inverter.getId()));
					outlet.setHelpText(inverter.getHelpText());
					outlet.setAlternateUrl(inverter.getAlternateUrl());

					replaceComponent(w_, inverter.parent, inverter,
							outlet);

					if (inverter.kind == 2
							&& "UNNAMED".equals(inverter.getName())) {
						outlet.setName(null);
					}

					return new Object[] { outlet, 1 };

				} else {
					return new Object[] { inverter, -1 };
				}
			}

			else if ("hidden".equals(type_)) {

				// makes button type and layout transform: ItemGroup ==>
				// InputElement

				InputElement hiddenField = new InputElement();

				hiddenField.tabOrder = inverter.tabOrder;
				hiddenField.fieldName = inverter.fieldName;
				hiddenField.value = inverter.value;

				replaceComponent(w_, inverter.parent, inverter,
						hiddenField);

				if (inverter.kind == 2 && "UNNAMED".equals(inverter.getName())) {
					hiddenField.setName(null);
				}

				return new Object[] { hiddenField, 1 };

			}
		} else if (e_ instanceof InputElement) {

			// For an InputElement source, each visible type builds a new element from its value
			// and attributes. Hidden to hidden returns the same element with status 1.
			InputElement hiddenField = (InputElement) e_;

			if ("button".equals(type_) || "submit".equals(type_)
					|| "reset".equals(type_) || "image".equals(type_)) {

				// makes button type and layout transform: InputElement ==>
				// TextElement

				TextElement outlet = new TextElement("");

				outlet.setAlternateUrl(hiddenField.getAlternateUrl());
				outlet.setHelpText(hiddenField.getHelpText());

				outlet.tagName = "input";
				outlet.setName(hiddenField.getName());

				outlet.type = type_;
				outlet.textModel.setFont(GraphicsHelper.getDefaultFont());
				outlet.tabOrder = hiddenField.tabOrder;

				if ("submit".equals(type_)) {
					outlet.setValue((String) hiddenField.value);
				}

				if ("image".equals(type_)) {
					outlet.setMode(14);
				}

				if ("button".equals(type_) || "reset".equals(type_)
						|| "submit".equals(type_)) {
					outlet
							.setMode(5);
				}

				outlet.bindHandler(ComponentClickHandler.getInstance());

				outlet.setState(ComponentBuilder.parseButtonType(type_));
				replaceComponent(w_, hiddenField.parent, hiddenField,
						outlet);

				return new Object[] { outlet, 1 };

			}

			// password or text

			else if ("password".equals(type_) || "text".equals(type_)) {

				// makes button type and layout transform: InputElement ==>
				// EditField

				EditField outlet = new EditField(DisplayConfig.scale * 30);

				outlet.type = type_;

				if ("password".equals(type_)) {
					outlet.setFlags(65536);
				}

				outlet.tagName = "input";
				// The new field starts with an empty default text and the default font colors,
				// then takes the hidden field's value as its text.
				outlet.defaultText = "";

				outlet.setAlternateUrl(hiddenField.getAlternateUrl());
				outlet.setHelpText(hiddenField.getHelpText());

				outlet.setName(hiddenField.getName());
				outlet.setColors(GraphicsHelper.getDefaultFont(),
						outlet.colorSet);
				outlet.tabOrder = hiddenField.tabOrder;

				outlet.setText((String) hiddenField.value);

				replaceComponent(w_, hiddenField.parent, hiddenField,
						outlet);

				return new Object[] { outlet, 1 };

			}

			// radio

			else if ("radio".equals(type_)) {

				// makes button type and layout transform: InputElement ==>
				// ItemGroup

				ItemGroup inverter = new ItemGroup("", (byte) 2);

				if (hiddenField.getName() != null)
					inverter.fieldName = hiddenField.getName();
				else
					inverter.fieldName = "UNNAMED";
				inverter.type = type_;
				inverter.tagName = "input";
				inverter.value = hiddenField.getDisplayText();
				inverter.tabOrder = hiddenField.tabOrder;
				inverter.graphic = GraphicsHelper.getDefaultFont();
				inverter.setChecked(false);
				inverter.setName(String.valueOf(inverter.getId()));
				inverter.setHelpText(hiddenField.getHelpText());
				inverter.setAlternateUrl(hiddenField.getAlternateUrl());

				replaceComponent(w_, hiddenField.parent, hiddenField,
						inverter);

				return new Object[] { inverter, 1 };

			}
			// checkbox

			else if ("checkbox".equals(type_)) {

				// makes button type and layout transform: InputElement ==>
				// ItemGroup

				ItemGroup inverter = new ItemGroup("",
						(byte) 1);

				inverter.fieldName = hiddenField.getName();
				inverter.type = type_;
				inverter.tagName = "input";

				inverter.value = hiddenField.getDisplayText();
				inverter.tabOrder = hiddenField.tabOrder;
				inverter.setChecked(false);
				inverter.setName(String.valueOf(inverter.getId()));
				inverter.setHelpText(hiddenField.getHelpText());
				inverter.setAlternateUrl(hiddenField.getAlternateUrl());

				inverter.graphic = GraphicsHelper.getDefaultFont();
				inverter.value = hiddenField.getDisplayText();

				replaceComponent(w_, hiddenField.parent, hiddenField,
						inverter);

				return new Object[] { inverter, 1 };

			}

			else if ("hidden".equals(type_)) {
				return new Object[] { hiddenField, 1 };
			}

		}

		// Any other element class, or a type with no branch, returns the element unchanged with
		// status -1.
		return new Object[] { e_, PlatformUtil2.box(-1) };
	}


	/**
	 * Swaps oldChild for newChild at the same position in a Container's children or a
	 * ListContainer's items, and keeps a CachedPage's radio groups up to date. oldChild must be in
	 * that list. When it is not found, indexOf gives -1 and the Vector call throws.
	 */
	private static void replaceComponent(Object xmlNode,
			Element parent, Element oldChild, Element newChild) {
		if (parent != null) {
			if (parent instanceof Container) {
				Container p = (Container) parent;
				int pos = p.children.indexOf(oldChild);
				p.children.removeElementAt(pos);
				p.children.insertElementAt(newChild, pos);
				newChild.parent = parent;
			} else if (parent instanceof ListContainer) {
				ListContainer p = (ListContainer) parent;
				int pos = p.items.indexOf(oldChild);
				p.items.set(pos, newChild);
				newChild.parent = parent;
			}
		}
		// Replacing a radio removes its whole group entry by name, including other members. A new
		// radio joins the group of its name, and a new group is created when none exists.
		if (xmlNode instanceof CachedPage) {
			Hashtable<String, RadioGroup> groups = ((CachedPage) xmlNode).styles;
			if (oldChild instanceof ItemGroup
					&& "radio".equals(((ItemGroup) oldChild).type)) {
				if (groups.containsKey(oldChild.getName())) {
					groups.remove(oldChild.getName());
				}
			}
			if (newChild instanceof ItemGroup
					&& "radio".equals(((ItemGroup) newChild).type)) {
				if (groups.containsKey(newChild.getName())) {
					groups.get(newChild.getName()).add((ItemGroup) newChild);
				} else {
					RadioGroup g = new RadioGroup();
					groups.put(newChild.getName(), g);
					g.add((ItemGroup) newChild);
				}
			}
		}
	}

	/**
	 * Copies the node's script attributes onto an Element: onclick, onLongClick, onchange,
	 * onfocus, onblur and onEnterClick. A null argument or a non-Element child returns without
	 * changes. Each field is overwritten with whatever the node holds, so a second call with
	 * another node replaces the scripts from the first.
	 */
	public static void bindEvents(Object child, Object xmlNode) {
		if (child == null || xmlNode == null) {
			return;
		}
		if (!(child instanceof Element)) {
			return;
		}
		((Element) child).onClick = com.calvolia.util.DomUtils.getAttribute(
				xmlNode, "onclick");
		// A block (div, span) runs its click script under the name Paragraph.onTouchUp reads.
		if (child instanceof Container) {
			((Container) child).onClickScript = com.calvolia.util.DomUtils.getAttribute(xmlNode, "onclick");
		}
		((Element) child).onLongClick = com.calvolia.util.DomUtils.getAttribute(
				xmlNode, "onLongClick");
		if (!com.calvolia.util.StringUtils.isEmpty(((Element) child).onLongClick)) {
			if (child instanceof Component) {
				((Component) child).setParent((ParentLayer) child);
			}
		}
		((Element) child).onChange = com.calvolia.util.DomUtils.getAttribute(
				xmlNode, "onchange");
		((Element) child).onFocus = com.calvolia.util.DomUtils.getAttribute(
				xmlNode, "onfocus");
		((Element) child).onBlur = com.calvolia.util.DomUtils.getAttribute(
				xmlNode, "onblur");
		((Element) child).onEnterClick = com.calvolia.util.DomUtils.getAttribute(
				xmlNode, "onEnterClick");

		// Calendars also take onClendarClick, spelled this way in the markup, into urlPrefix and
		// onMonthChange into urlSuffix.
		if (((Element) child) instanceof DateValueList) {
			((DateValueList) ((Element) child)).urlPrefix = com.calvolia.util.DomUtils
					.getAttribute(xmlNode, "onClendarClick");
			((DateValueList) ((Element) child)).urlSuffix = com.calvolia.util.DomUtils
					.getAttribute(xmlNode, "onMonthChange");
		}
	}

	/**
	 * Resolves a size string against the parent's inner width. For example, with an inner width of
	 * 300, "50%" gives 150, "4px" gives 4 and "7" gives 7. A percentage under a parent that is not
	 * a Component gives 0, and null gives defaultValue.
	 */
	public static int parseSize(Element parent, String size, int defaultValue) {
		int n = defaultValue;
		if (size != null) {
			String str = size.toLowerCase();
			if (str.endsWith("%")) {
				if (parent != null && parent instanceof Component) {
					n = com.calvolia.util.StringUtils.parseInt(str.substring(0,
							str.length() - 1), defaultValue);
					n = n
							* ((Component) parent).getInnerWidth()
							/ 100;
				} else {
					n = 0;
				}
			} else {
				if (str.endsWith("px")) {
					n = com.calvolia.util.StringUtils.parseInt(str.substring(0,
							str.length() - "px".length()), defaultValue);
				} else {
					n = com.calvolia.util.StringUtils.parseInt(str, defaultValue);
				}
			}
		}
		return n;
	}

	/**
	 * Builds a tab bar. pagecount, type and focusindex fall back to the tab's own defaults.
	 * Animation is on unless "false". cutline defaults to true, with cutline color "#cccccc". Only
	 * children whose tag is "tabitem", in any letter case, become tabs.
	 */
	public static Tab createTabBar(Object xmlNode, int w, int h,
			Screen listener, Element parent) {
		Tab tab = new Tab(w, h);
		tab.parent = parent;
		tab.setPageCount(com.calvolia.util.DomUtils.getAttribute(xmlNode, "pagecount",
				tab.getDefaultPageCount()));
		tab.setAnimation(!com.calvolia.util.StringUtils.isEqual("false",
				com.calvolia.util.DomUtils.getAttribute(xmlNode, "animation")));
		tab.setType(com.calvolia.util.DomUtils.getAttribute(xmlNode, "type",
				tab.getDefaultType()));
		tab.setCutline(PlatformUtil2.parseBool(com.calvolia.util.DomUtils
				.getAttribute(xmlNode, "cutline", "true"), true));
		tab.setCutlineColor(com.calvolia.util.DomUtils.getAttribute(xmlNode,
				"cutlinecolor", "#cccccc"));
		tab.setLeftIcon(com.calvolia.util.DomUtils.getAttribute(xmlNode,
				"lefticon", null));
		tab.setRightIcon(com.calvolia.util.DomUtils.getAttribute(xmlNode,
				"righticon", null));
		tab.parseAttributes(xmlNode, listener);
		int n = com.calvolia.util.DomUtils.getChildCount(xmlNode);
		for (int i = 0; i < n; i++) {
			Object child = com.calvolia.util.DomUtils.getChild(xmlNode, i);

			// Non-element children have no tag name and are skipped.
			if (com.calvolia.util.DomUtils.getTagName(child) == null) {
				continue;
			}
			if ("tabitem".equals(com.calvolia.util.DomUtils.getTagName(child)
					.toLowerCase())) {
				tab.addTab(createTabItem(child, listener, tab), listener);
			}
		}

		// layoutTabs runs after every tab has been added, and the focus index is applied only
		// after that layout.
		tab.layoutTabs();
		tab.setFocusIndex(com.calvolia.util.DomUtils.getAttribute(xmlNode,
				"focusindex", tab.getDefaultFocusIndex()));
		return tab;
	}

	/**
	 * Builds one tab as an IconItem as tall as the bar's inner height. The target keeps the item's
	 * default when the node has none. The icon is loaded now, while the focus and pressed icons
	 * are passed on as strings.
	 */
	private static IconItem createTabItem(Object xmlNode, Screen listener, Tab parent) {
		IconItem item = new IconItem(0, parent.getInnerHeight());
		item.parent = parent;
		item.setTarget(com.calvolia.util.DomUtils.getAttribute(xmlNode, "target",
				item.getTarget()));
		item.setPrefetch(com.calvolia.util.StringUtils.isEqual("true",
				com.calvolia.util.DomUtils.getAttribute(xmlNode, "prefetch")));
		item.setCache(com.calvolia.util.DomUtils.getAttribute(xmlNode, "cache"));
		item.setHref(com.calvolia.util.DomUtils.getAttribute(xmlNode, "href"));
		item.setLabel(com.calvolia.util.DomUtils.getAttribute(xmlNode, "caption"));
		item.setDesp(com.calvolia.util.DomUtils.getAttribute(xmlNode, "desp"));
		item.setBadgeNumber(com.calvolia.util.DomUtils.getAttribute(xmlNode,
				"badgenumber"));
		item.setIcon(CachedImages.createAuto(com.calvolia.util.DomUtils.getAttribute(xmlNode, "icon")));
		item
				.setIconFocus(com.calvolia.util.DomUtils.getAttribute(xmlNode,
						"icon_focus"));
		item.setIconDown(com.calvolia.util.DomUtils.getAttribute(xmlNode,
				"icon_down"));
		item.parseAttributes(xmlNode, listener);
		bindEvents(item, xmlNode);
		return item;
	}

	/**
	 * Builds a wheel picker. Each exact "wheelitem" child becomes a ListItem. selectedcolor, when
	 * given, is parsed with ItemList.seedB as the fallback. parseAttributes runs after the items
	 * have been added.
	 */
	public static ItemList createWheel(Object xmlNode, int w, int h,
			Screen listener, Element parent) {
		ItemList wheel = new ItemList(w, h);
		wheel.parent = parent;
		parseWidth(com.calvolia.util.DomUtils.getAttribute(xmlNode, "width"), wheel);
		wheel.setType(com.calvolia.util.DomUtils.getAttribute(xmlNode, "mode",
				null));
		wheel.setLeftLabel(com.calvolia.util.DomUtils.getAttribute(xmlNode,
				"lefticon", null));
		wheel.setRightLabel(com.calvolia.util.DomUtils.getAttribute(xmlNode,
				"righticon", null));
		String colorSelected = com.calvolia.util.DomUtils.getAttribute(xmlNode,
				"selectedcolor");
		if (!com.calvolia.util.StringUtils.isEmpty(colorSelected)) {
			wheel.setSeedB(com.calvolia.util.StringUtils.parseColor(
					colorSelected, ItemList.seedB));
		}
		int n = com.calvolia.util.DomUtils.getChildCount(xmlNode);
		for (int i = 0; i < n; i++) {
			Object child = com.calvolia.util.DomUtils.getChild(xmlNode, i);
			if (!com.calvolia.util.StringUtils.isEqual("wheelitem",
					com.calvolia.util.DomUtils.getTagName(child))) {
				continue;
			}
			ListItem item = createWheelItem(child, listener, wheel);
			wheel.addItem(item);
		}
		wheel.parseAttributes(xmlNode, listener);
		bindEvents(wheel, xmlNode);
		return wheel;
	}

	/**
	 * The wheel item's fields do not follow the attribute names: value is the title, describe the
	 * value, comments1 the tooltip, comments2 the icon and comments3 the extra data.
	 * selected="true" makes it active.
	 */
	private static ListItem createWheelItem(Object xmlNode,
			Screen listener, ItemList parent) {
		ListItem item = new ListItem(0, parent.getInnerHeight());
		item.setParent(parent);
		item.setType(parent.getType());
		item.id = com.calvolia.util.DomUtils.getAttribute(xmlNode, "id",
				item.id);
		item.setTitle(com.calvolia.util.DomUtils.getAttribute(xmlNode, "value"));
		item.setValue(com.calvolia.util.DomUtils.getAttribute(xmlNode, "describe"));
		item.setTooltip(com.calvolia.util.DomUtils.getAttribute(xmlNode,
				"comments1"));
		item
				.setIcon(com.calvolia.util.DomUtils.getAttribute(xmlNode,
						"comments2"));
		item
				.setExtra(com.calvolia.util.DomUtils.getAttribute(xmlNode,
						"comments3"));
		if (com.calvolia.util.StringUtils.isEqual("true", com.calvolia.util.DomUtils
				.getAttribute(xmlNode, "selected"))) {
			item.setActive(true);
		}
		return item;
	}

	/**
	 * Returns true when a resource can be used for the named config folder tc. A null url or an
	 * empty tc gives false. Skin, image and language paths are checked on disk under
	 * DisplayConfig.configDir + tc + url, with a leading slash added when missing. Any other path
	 * counts as available. Exceptions give false.
	 */
	public static boolean isResourceAvailable(String url, String tc) {
		boolean ret = false;
		try {
			if (url != null) {
				url = url.replace('\\', '/');
				if (tc != null && !tc.equals("")) {

					if (url.startsWith("/res/skin/")
							|| url.startsWith(com.calvolia.config2.DisplayConfig.imageDir)
							|| url.startsWith("/res/languages/")) {
						if (url.charAt(0) != '/') {
							url = "/" + url;
						}

						ret = com.calvolia.adapter.db.FileUtil
								.exists(com.calvolia.adapter.db.FileUtil
										.getPath(com.calvolia.config2.DisplayConfig.configDir
												+ tc + url));

					} else {
						ret = true;
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}

	/**
	 * Prints to the current app's console when both the app and its console exist. Otherwise the
	 * text is dropped.
	 */
	public static void appendLog(String text) {
		if (AppManager.currentApp != null
				&& AppManager.currentApp.console != null) {
			AppManager.currentApp.console.print(text);
		}
	}

	/**
	 * Computes the x offset of an element's content area by summing horizontal insets (outer width
	 * minus inner width) up the parent chain. A parent with a given width, or a pull-refresh
	 * parent, which also adds its head's width, ends the climb. For example a parent with outer
	 * 320 and inner 300 under a grandparent worth 10 gives 30.
	 */
	public static int computeLeft(Element element) {
		int startX = 0;
		Component parent = element.getParentComponent();
		if (parent != null) {
			if (parent.widthIsPercent) {
				if (parent instanceof PullHeadRefresher) {
					PullHeadRefresher dp = (PullHeadRefresher) parent;
					startX = parent.getOuterWidth() - parent.getInnerWidth();
					startX += dp.head.getOuterWidth();
				} else {
					startX = parent.getOuterWidth() - parent.getInnerWidth();
				}
			} else {
				if (parent instanceof PullHeadRefresher) {
					PullHeadRefresher dp = (PullHeadRefresher) parent;
					startX = parent.getOuterWidth() - parent.getInnerWidth();
					startX += dp.head.getOuterWidth();
				} else {
					int m = computeLeft(parent);
					startX = parent.getOuterWidth() - parent.getInnerWidth()
							+ m;
				}
			}
		} else {
			startX = 0;
		}
		return startX;
	}

	/**
	 * Width available to an element: the right edge from computeRight minus computeLeft. For
	 * example a screen 360 wide with a left offset of 30 gives 330, so "50%" in parseWidth becomes
	 * 165.
	 */
	public static int computeWidth(Element element) {
		int right = computeRight(element);
		int left = computeLeft(element);
		return right - left;
	}

	/**
	 * A Paragraph whose priority is not 5 takes the full screen width. Otherwise the right edge is
	 * the outer width of the nearest parent that has a given width or is an HtmlContainer, and the
	 * screen width when the chain runs out.
	 */
	private static int computeRight(Element element) {
		int w;
		if (element instanceof Paragraph
				&& ((Paragraph) element).priority != 5) {
			w = com.calvolia.config2.DisplayConfig.screenWidth;
		} else {
			Component parent = element.getParentComponent();
			if (parent != null) {
				if (parent.widthIsPercent) {
					w = parent.getOuterWidth();
				} else if (parent instanceof HtmlContainer) {
					w = parent.getOuterWidth();
				} else {
					w = computeRight(parent);
				}
			} else {
				w = com.calvolia.config2.DisplayConfig.screenWidth;
			}
		}
		return w;
	}

	/**
	 * Vertical counterpart of computeLeft: vertical insets are summed up the parent chain,
	 * stopping after the first parent whose height was given.
	 */
	public static int computeTop(Component element) {
		int startY = 0;
		Component parent = element.getParentComponent();
		if (parent != null) {
			if (parent.heightIsPercent) {
				if (parent instanceof Paragraph) {
					Paragraph pp = (Paragraph) parent;
					int m = pp.getInnerHeight();
					startY = pp.getOuterHeight() - m;
				} else {
					startY = parent.getOuterHeight() - parent.getInnerHeight();
				}
			} else {
				if (parent instanceof Paragraph) {
					Paragraph pp = (Paragraph) parent;
					int m = pp.getInnerHeight();
					startY = pp.getOuterHeight() - m;
					m = computeTop(pp);
					startY += m;
				} else {
					int m = parent.getOuterHeight() - parent.getInnerHeight();
					startY = m + computeTop(parent);
				}
			}
		} else {
			startY = 0;
		}
		return startY;
	}

	/**
	 * Height available to an element: computeBottom minus computeTop. parseLength multiplies this
	 * by a percentage.
	 */
	public static int computeHeight(Component element) {
		int b = computeBottom(element);
		int t = computeTop(element);
		return b - t;
	}

	/**
	 * A Paragraph whose priority is neither 5 nor 7 gets the full canvas height, minus the status
	 * bar when its CachedPage panel is visible. Otherwise the bottom comes from the nearest parent
	 * with a given height, from an HtmlContainer parent's page, or from the canvas height.
	 */
	private static int computeBottom(Component element) {
		Component parent = element.getParentComponent();
		if (element instanceof Paragraph) {
			Paragraph pp = (Paragraph) element;
			if (pp.priority != 5
					&& pp.priority != 7) {
				Screen cp = pp.getRootLayer();
				if (cp instanceof CachedPage && cp.panel != null
						&& cp.panel.isEffectivelyVisible()) {
					return com.calvolia.config2.DisplayConfig.getCanvasHeight() - com.calvolia.config2.DisplayConfig.statusBarHeight;
				} else {
					return com.calvolia.config2.DisplayConfig.getCanvasHeight();
				}
			}
		}
		int h;
		if (parent != null) {
			if (parent.heightIsPercent) {
				if (parent instanceof Paragraph) {
					h = ((Paragraph) parent).getOuterHeight();
				} else {
					h = parent.getOuterHeight();
				}
			} else if (parent instanceof HtmlContainer) {
				// Under an HtmlContainer, the bars counted by sumChildHeights are also subtracted.
				// For example a 640 canvas with a 40 status bar and bars of 60 and 50 gives 490.
				HtmlContainer hc = (HtmlContainer) parent;
				Screen cp = hc.getRootLayer();
				if (cp.panel != null && cp.panel.isEffectivelyVisible()) {
					int n = sumChildHeights(cp);
					return com.calvolia.config2.DisplayConfig.getCanvasHeight() - com.calvolia.config2.DisplayConfig.statusBarHeight - n;
				} else {
					int n = sumChildHeights(cp);
					return com.calvolia.config2.DisplayConfig.getCanvasHeight() - n;
				}
			} else {
				h = computeBottom(parent);
			}
		} else {
			if (element instanceof MapPage) {
				h = com.calvolia.config2.DisplayConfig.getCanvasHeight();
			} else {
				h = com.calvolia.config2.DisplayConfig.getCanvasHeight();
			}
		}
		return h;
	}

	/**
	 * Sums the outer heights of priority 2 and 3 children of a CachedPage's view, in order, and
	 * stops at the first child that is not visible. Any other screen gives 0.
	 */
	public static int sumChildHeights(Screen cp) {
		if (cp instanceof CachedPage) {
			Vector<Element> v = ((CachedPage) cp).view.children;
			int n = 0;
			for (int i = 0; i < v.size(); i++) {
				Component c = (Component) v.get(i);
				if (!c.isEffectivelyVisible()) {
					return n;
				}
				switch (c.priority) {
				case 2:
					n += c.getOuterHeight();
					break;
				case 3:
					n += c.getOuterHeight();
					break;
				default:
					break;
				}
			}
			return n;
		} else {
			return 0;
		}
	}

	/**
	 * Returns true when the path opens as a bundled resource. "/" and null give false. One leading
	 * and one trailing slash are stripped first, so "/res/a.png/" is looked up as "res/a.png". The
	 * stream is closed immediately. path must not be empty.
	 */
	public static boolean resourceExists(String path) {
		if (path != null) {
			path = path.replace('\\', '/');
			if (path.equals("/")) {
				return false;
			} else {
				if (path.charAt(0) == '/') {
					path = path.substring(1, path.length());
				}
				if (path.charAt(path.length() - 1) == '/') {
					path = path.substring(0, path.length() - 1);
				}
				InputStream is = PlatformUtil2.getResourceAsStream2(path);
				if (is != null) {
					try {
						is.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Builds a pull-to-refresh header. With a node, size comes from height and width, animations
	 * from anipull and anirefresh, and each child goes through loadPullChild before
	 * parseAttributes. With no node, as applyCommonAttributes calls it, the header is flagged
	 * heightIsPercent with a height of DisplayConfig.scale * 40, for example 80 at scale 2.
	 */
	public static PullHeadRefresher createPullLayout(Object xmlNode, int width,
			int height, Screen listener) {
		PullHeadRefresher layout = new PullHeadRefresher(width, height);
		if (xmlNode != null) {
			parseLength(com.calvolia.util.DomUtils.getAttribute(xmlNode, "height"),
					layout);
			parseWidth(com.calvolia.util.DomUtils.getAttribute(xmlNode, "width"),
					layout);
			layout.flowLayout.owner = listener;
			applyPullAnimations(xmlNode, layout);
			int n = com.calvolia.util.DomUtils.getChildCount(xmlNode);
			for (int i = 0; i < n; i++) {
				Object child = com.calvolia.util.DomUtils.getChild(xmlNode, i);
				// Each child is loaded separately, and any Throwable is logged and swallowed, so
				// one failing child does not stop the others.
				try {
					loadPullChild(child, width, height, layout, listener);
				} catch (Throwable e) {
					MscLogger.logException("load xml 5:", e);
					e.printStackTrace();
				}
			}
			layout.parseAttributes(xmlNode, listener);
		} else {
			layout.heightIsPercent = true;
			layout.heightValue = com.calvolia.config2.DisplayConfig.scale * 40;
		}
		return layout;
	}

	/**
	 * Push-to-refresh counterpart of createPullLayout, reading anipush for its animation and
	 * contentup children. The no-node fallback height is the same.
	 */
	public static PullFootRefresher createPushLayout(Object xmlNode, int width,
			int height, Screen listener) {
		PullFootRefresher layout = new PullFootRefresher(width, height);
		if (xmlNode != null) {
			parseLength(com.calvolia.util.DomUtils.getAttribute(xmlNode, "height"),
					layout);
			parseWidth(com.calvolia.util.DomUtils.getAttribute(xmlNode, "width"),
					layout);

			layout.flowLayout.owner = listener;
			applyPushAnimations(xmlNode, layout);
			int n = com.calvolia.util.DomUtils.getChildCount(xmlNode);
			for (int i = 0; i < n; i++) {
				Object child = com.calvolia.util.DomUtils.getChild(xmlNode, i);
				try {
					loadPushChild(child, width, height, layout, listener);
				} catch (Throwable e) {
					MscLogger.logException("load xml 5:", e);
					e.printStackTrace();
				}
			}
			layout.parseAttributes(xmlNode, listener);
		} else {
			layout.heightIsPercent = true;
			layout.heightValue = com.calvolia.config2.DisplayConfig.scale * 40;
		}
		return layout;
	}

	/**
	 * An animation is installed only when its image has a surface, so a name that does not load
	 * leaves the current animation in place.
	 */
	private static void applyPullAnimations(Object xmlNode, PullHeadRefresher layout) {
		String nm = com.calvolia.util.DomUtils.getAttribute(xmlNode, "anipull");
		if (nm != null) {
			CachedImage ci = CachedImages.createAuto(nm);
			if (ci.getSurface() != null) {
				layout.getAnimations().setPullAnimation(ci);
			}
		}
		nm = com.calvolia.util.DomUtils.getAttribute(xmlNode, "anirefresh");
		if (nm != null) {
			CachedImage ci = CachedImages.createAuto(nm);
			if (ci.getSurface() != null) {
				layout.getAnimations().setRefreshAnimation(ci);
			}
		}
	}

	/**
	 * anipush fills the same pull-animation slot that anipull fills on the header.
	 */
	private static void applyPushAnimations(Object xmlNode, PullFootRefresher layout) {
		String nm = com.calvolia.util.DomUtils.getAttribute(xmlNode, "anipush");
		if (nm != null) {
			CachedImage ci = CachedImages.createAuto(nm);
			if (ci != null && ci.getSurface() != null) {
				layout.getAnimations().setPullAnimation(ci);
			}
		}
		nm = com.calvolia.util.DomUtils.getAttribute(xmlNode, "anirefresh");
		if (nm != null) {
			CachedImage ci = CachedImages.createAuto(nm);
			if (ci.getSurface() != null) {
				layout.getAnimations().setRefreshAnimation(ci);
			}
		}
	}

	/**
	 * Every child is built into a Paragraph with display mode 5, using the header's radio groups
	 * and owner, whatever its tag. Only the first contentdown, contentover and contentrefresh are
	 * attached. Their need flags are then cleared, so later duplicates are built but not attached.
	 */
	private static void loadPullChild(Object xmlNode, int width, int height,
			PullHeadRefresher layout, Screen listener) {
		String tagName = com.calvolia.util.DomUtils.getTagName(xmlNode).toLowerCase();
		Paragraph p = createAreaLayout(xmlNode, width, height, (byte) 5,
				layout.flowLayout.radioGroups, layout.flowLayout.owner, layout);
		if (layout.needDown && tagName.equals("contentdown")) {
			layout.addDownContent(p);
			layout.needDown = false;
		} else if (layout.needOver && tagName.equals("contentover")) {
			layout.addOverContent(p);
			layout.needOver = false;
		} else if (layout.needRefresh && tagName.equals("contentrefresh")) {
			layout.addRefreshContent(p);
			layout.needRefresh = false;
		}
		if (p.firstChild != null) {
		}
	}

	/**
	 * Same as loadPullChild, except that contentup fills the down slot.
	 */
	private static void loadPushChild(Object xmlNode, int width, int height,
			PullFootRefresher layout, Screen listener) {
		String tagName = com.calvolia.util.DomUtils.getTagName(xmlNode).toLowerCase();
		Paragraph p = createAreaLayout(xmlNode, width, height, (byte) 5,
				layout.flowLayout.radioGroups, layout.flowLayout.owner, layout);
		if (layout.needDown && tagName.equals("contentup")) {
			layout.addDownContent(p);
			layout.needDown = false;
		} else if (layout.needOver && tagName.equals("contentover")) {
			layout.addOverContent(p);
			layout.needOver = false;
		} else if (layout.needRefresh && tagName.equals("contentrefresh")) {
			layout.addRefreshContent(p);
			layout.needRefresh = false;
		}
		if (p.firstChild != null) {
		}
	}






	/**
	 * Creates a bare component for a tag name, matched in lower case after trimming, with default
	 * sizes and its tag name set. Unknown tags return null. The tree, treeitem, combotree,
	 * listcell and tab cases cast parent to Screen, so they need a Screen.
	 */
	public static Object createElement(Object parent, String tagName)
	{
		Object element = null;
		tagName = tagName.toLowerCase().trim();
		byte padColor = 1;
		if (tagName.equals("listitem"))
		{
			element = new ItemBase(1,1, DisplayConfig.screenWidth);
			((ItemBase)element).setTextStyle((TextStyle) ((ItemBase)element).defaultStyle);
			//对象的标签名定义
			((ItemBase)element).tagName = "listitem";
		}
		else if (tagName.equals("option"))
		{
			element = new MenuItem2();
			((MenuItem2)element).setMode(1);
			((MenuItem2)element).setLabel(Dimens.optionLabel().getValue());
			//对象的标签名定义
			((MenuItem2)element).tagName = "option";
		}
		else if(tagName.equals("checkbox"))
		{
			// A check box gets an ItemGroup of kind 1 and one text cell in layout mode 1. The
			// radio case below uses kind 2 and mode 2, the modes layoutText sizes against the
			// compact and normal theme sizes.
			element = new ItemGroup("checkbox", padColor);
			ItemGroup tmpItemGroup = (ItemGroup)element;
			TextItem tmpTextItem = new TextItem();
			tmpTextItem.setText2("checkbox");
			tmpTextItem.setLayoutMode((byte)1);
			tmpItemGroup.tagName =  "checkbox";
			tmpItemGroup.nativeFont = GraphicsHelper.getDefaultFont();
			tmpItemGroup.cells.add(tmpTextItem);
		}
		else if(tagName.equals("radio"))
		{
			element = new ItemGroup("checkbox", (byte)2);
			ItemGroup tmpItemGroup = (ItemGroup)element;
			TextItem tmpTextItem = new TextItem();
			tmpTextItem.setText2("radio");
			tmpTextItem.setLayoutMode((byte)2);
			tmpItemGroup.tagName =  "radio";
			tmpItemGroup.cells.add(tmpTextItem);
		}
		else if (tagName.equals("span") || tagName.equals("div"))
		{
			//generate the span/div control here
			element = new Paragraph(DisplayConfig.screenWidth,124);
			//create the reference object
			if(parent instanceof CachedPage){
				Paragraph span = (Paragraph)element;
				span.owner = (CachedPage)parent;
				((Paragraph)element).value = ((CachedPage) span.owner).getPageUrl();
			}
			((Paragraph)element).tagName =  "span";
		}
		else if(tagName.equals("marquee"))
		{
			// span, div, marquee and iframe all get the tag name "span". The three elements given
			// a CachedPage parent record it as their owner, and span and div also store the page
			// URL as their value.
			element = new Marquee(DisplayConfig.screenWidth,124);
			if(parent instanceof CachedPage){
				Marquee marquee = (Marquee)element;
				marquee.owner = (CachedPage)parent;
			}
			((Marquee)element).tagName =  "span";
		}
		else if(tagName.equals("iframe"))
		{
			element = new SimplePanel(DisplayConfig.screenWidth,124);
			if(parent instanceof CachedPage){
				SimplePanel iframe = (SimplePanel)element;
				iframe.owner = (CachedPage)parent;
			}
			((SimplePanel)element).tagName =  "span";
		}
		else if(tagName.equals("listbox"))//单项列表控件代替实现
		{
			element = new LcdContainer(DisplayConfig.scale*30);
			((LcdContainer)element).tagName =  "listbox";
		}
		else if (tagName.equals("textarea"))
		{
			element = (new TextArea("","",50,false,DisplayConfig.screenWidth, false, null, true));
			((TextArea)element).rows = 3;
			((TextArea)element).tagName =  "textarea";
		}
		else if (tagName.equals("select"))
		{
			element = new SelectBox(0,0,DisplayConfig.scale*30,20);
			((SelectBox)element).createPopup();
			((SelectBox)element).tagName =  "select";
		}
		else if (tagName.equals("input"))
		{
			// An input starts as a text field whose tagName is "text". convertInputType changes
			// its component later when the type changes.
			element = new EditField(DisplayConfig.scale*30);
			((EditField)element).tagName =  "text";
		}
		else if (tagName.equals("a"))
		{
			element = new ItemContainer();
			((ItemContainer)element).linkType = 1;
			((ItemContainer)element).tagName = "a";
			((ItemContainer)element).nativeFont = GraphicsHelper.createPaint();
			((ItemContainer)element).setHref("");
			((ItemContainer)element).color = ColorPalette.linkColor;
		}
		else if (tagName.equals("font"))
		{
			element = (new ListContainer());
			((ListContainer)element).tagName = "font";
		}
		else if (tagName.equals("strong"))
		{
			// strong, i, u and d each get a ListContainer whose font carries style bit 1, 2, 4 or
			// 8. Bits 1, 2 and 4 are the bold, italic and underline bits that applyStyleAttributes
			// sets.
			Object canvas = GraphicsHelper.getDefaultFont();
			Paint paint = GraphicsHelper.createPaint();
			int style = GraphicsHelper.getStyle(canvas);
			Object font = GraphicsHelper.createFont(0, 1, style);
			element = (new ListContainer(font,paint));
			((ListContainer)element).tagName =  "strong";
		}
		else if (tagName.equals("i"))
		{
			Object canvas = GraphicsHelper.getDefaultFont();
			Paint paint = GraphicsHelper.createPaint();
			int style = GraphicsHelper.getStyle(canvas);
			Object font = GraphicsHelper.createFont(0, 2, style);
			element = (new ListContainer(font,paint));
			((ListContainer)element).tagName =  "i";
		}
		else if(tagName.equals("u"))
		{
			Object canvas = GraphicsHelper.getDefaultFont();
			Paint paint = GraphicsHelper.createPaint();
			int style = GraphicsHelper.getStyle(canvas);
			Object font = GraphicsHelper.createFont(0, 4, style);
			element = (new ListContainer(font,paint));
			((ListContainer)element).tagName =  "u";
		}
		else if(tagName.equals("d"))
		{
			Object canvas = GraphicsHelper.getDefaultFont();
			Paint paint = GraphicsHelper.createPaint();
			int style = GraphicsHelper.getStyle(canvas);
			Object font = GraphicsHelper.createFont(0, 8, style);
			element = (new ListContainer(font,paint));
			((ListContainer)element).tagName =  "d";
		}
		else if (tagName.equals("img"))
		{
			element = new Spacer();
			((Spacer)element).tagName =  "img";
		}
		else if (tagName.equals("fileset"))
		{
			element = new BinaryAttachmentPanel( DisplayConfig.screenWidth );
			((BinaryAttachmentPanel)element).tagName =  "fileset";
		}
		else if (tagName.equals("fileitem"))
		{
			element = new ConnectionItem(1);
			((ConnectionItem)element).tagName =  "fileitem";
		}
		else if (tagName.equals("br"))
		{
			LineBreak breakline = new LineBreak();
			element = breakline;
			((LineBreak)element).tagName =  "br";
		}
		else if (tagName.equals("hr"))
		{
			Divider line = new Divider();
			element = line;
			((Divider)element).tagName =  "hr";
		}
		else if (tagName.equals("listcell"))
		{
			
			// A list cell is attached to the screen at index 0, given a height of
			// DisplayConfig.scale * 12, and laid out with a 100 by 100 content paragraph.
			ExpandableItem cell = new ExpandableItem(0, 0);
			element = cell;
			cell.attachToParent( (Screen)parent, 0 );
			cell.setHeightPx(DisplayConfig.scale*12);
			
			Paragraph container = new Paragraph(100, 100);
			((ExpandableItem) element).content = container;
			((ExpandableItem) element).layout((Screen) parent, cell.getWidth());
			
			// a new cell starts collapsed
			cell.setData((Object) "false");
			
			
			//对象的标签名定义
			((ExpandableItem)element).tagName =  "listcell";
		}
		else if (tagName.equals("tabitem"))
		{
			element = new IconItem(0, 0);
		}
		else if(tagName.equals("tab"))
		{
			Tab tab = new Tab(0, 0);
			element = tab;
			tab.attachToScreen((Screen)parent);
		}

		else if (tagName.equals("wheel"))
		{
			element = new ItemList(0, 0);
		}
		
		else if (tagName.equals("list"))
		{
			element = new SlideListContainer(0);
		}

		else if(tagName.equals("bgsound"))
		{
			// Background sound is created at the current volume with a callback that returns its
			// argument unchanged.
			int volume = PlatformUtil2.getVolumeDb();
			element = PlatformUtil2.createSound(new Callback(){
			@Override
			public Object call(Object o) {
				return o;
			}
			}, "", 1, volume, "");
		}
		else if(tagName.equals("tree"))
		{
			ListDisplay treeModel = createTreeModel((Screen)parent);
			element = new Tree(300,0,treeModel);
		}
		else if(tagName.equals("treeitem"))
		{
			element = createTreeItem();
		}
		else if(tagName.equals("combotree"))
		{
			element = createComboTree((Screen)parent);
		}

		else if(tagName.equals("item"))
		{
			element = new ItemBase(1, 2, DisplayConfig.screenWidth);
			((ItemBase)element).rowCount = 6;
			((ItemBase)element).captionContents = null;
		}
		else if(tagName.equals("grid"))
		{
			element = new GridMenu(0,0);
			((GridMenu)element).setColumns("4");
		}
		else if(tagName.equals("date_time"))
		{
			// A date_time element is date-only, like createDateField's "date" mode. Its date part
			// is set up with no attributes first and then with the item's value.
			element = new DateTimeItem((byte)0,(byte)-1);
			if(((DateTimeItem)element).getDateItem()!=null)
			{
				DateTimeField dateTime = ((DateTimeItem)element).getDateItem();
				dateTime.tagName = "datetime";
				dateTime.dialogTitle = "date";
				dateTime.readAttributes((Object) null);
				dateTime.initPanel();
				dateTime.readAttributes(((DateTimeItem)element).value);
			}
		}
		else if(tagName.equals("contextmenu"))
		{
			element = new LayoutMetrics(LayoutMetrics.defaultWidth,LayoutMetrics.defaultHeight);
		}
		else if(tagName.equals("seekbar"))
		{
			// A seek bar starts from 0% to 100% with its value and data at 0%, matching
			// createSeekBar's defaults.
			SeekBarItem seekBar = new SeekBarItem(DisplayConfig.screenWidth, 0);
			seekBar.setBegin("0%");
			seekBar.setEnd("100%");
			seekBar.setValue("0%");
			seekBar.setData("0%");
			element = seekBar;
		}
		else if(tagName.equals("phonebook"))
		{
			element = new PhoneBook();
		}
		else if(tagName.equals("calendarview"))
		{
			element = new DateValueList();
		}
		else if(tagName.equals("dial"))
		{
			// A dial gets its background repeat from Strings.dialStyle through
			// applyBackgroundRepeat.
			element = new ScrollLayout();
			applyBackgroundRepeat((BackgroundStyle)element, Strings.dialStyle);
		}
		else if(tagName.equals("pdr"))
		{
			element = new WebComponent(0,0);
		}

		return element;
	}

	/**
	 * Builds a combo tree: a TextInputItem of kind 6 that holds a Tree over a fresh tree model.
	 * The model is made visible here, while createTreeModel leaves it hidden.
	 */
	public static TextInputItem createComboTree(Screen parent) {
		byte padColor = 6;
		TextInputItem combo = new TextInputItem("", padColor, DisplayConfig.screenWidth);
		ListDisplay model = createTreeModel(parent);
		model.setHidden(false);
		((TextInputItem)combo).pageLayout = new Tree(DisplayConfig.screenWidth, 0, model);
		((TextInputItem)combo).pageModel = model;
		return combo;
	}

	/**
	 * Creates a hidden, non-scrolling, non-wrapping tree display with a depth-0 root titled
	 * "root". The expand level is 2, the same as buildExpandableTree's default.
	 */
	public static ListDisplay createTreeModel(Screen parent) {
		ListDisplay model;
		TreeItem root;
		root = new TreeItem();
		model = new ListDisplay( DisplayConfig.screenWidth, 0, parent);
		model.setScrollable(false);
		model.setWrapping(false);
		model.setHidden(true);
		root.setDepth(0);
		root.attach(model);
		root.title = "root";
		model.expandLevel = 2;
		model.setRoot(root);
		return model;
	}

	/**
	 * Creates an empty depth-1 tree node with the default tree icon. Its height offset centres a
	 * size-16 font, as in parseTreeItem.
	 */
	public static TreeItem createTreeItem() {
		TreeItem item = new TreeItem();
		item.setTitle(StringUtils.trim(""));

		item.setDepth(1);
		item.layoutWidth(item.getWidth());
		item.loadIcon(Dimens.treeItemIcon().getValue());
		item.height_offset = (item.height - GraphicsHelper.getFontHeight
				(GraphicsHelper.createFont(0, 0, 16)))/2;
		item.description = "";
		return item;
	}





	/**
	 * 显示对话框。
	 * 
	 * @param fixedLayouter
	 *            布局组件。
	 * @param parentDoc
	 *            父对象
	 * @param anchor
	 *            Anchor的lcd id。
	 * @param closeable
	 *            可关闭。
	 */
	public synchronized static void showDialog(final LayoutMetrics fixedLayouter, final Object parentDoc, final String anchor, final Boolean closeable) {
		PlatformUtil2.runOnUiThread(new Callback() {
			@Override
			public Object call(Object data) {
				// The dialog is centred with a shift by one instead of dividing by two. For
				// example a screen 360 wide with a 300-wide layout gives x = 30.
				int x = (DisplayConfig.screenWidth - fixedLayouter.width) >> 1;
				int y = (DisplayConfig.screenHeight - fixedLayouter.height) >> 1;

				DialogPanel dialog = new DialogPanel(null, x, y, fixedLayouter.width, fixedLayouter.height, "msc");
				dialog.layoutType = 3;
				// A dialog that is not closeable is also made not cancelable. All these dialogs
				// are non-modal.
				if (closeable) {
					dialog.closeable = true;
				} else {
					dialog.closeable = false;
					dialog.cancelable = false;
				}
				dialog.modal = false;
				PopupManager.clearAllPopups();

				dialog.refreshLayout();

				fixedLayouter.setVisible(true);
				dialog.popupContainer = fixedLayouter;
				dialog.anchorTo(parentDoc, fixedLayouter.visible3, anchor);
				dialog.applyLayout(true, false);
				dialog.addContent(fixedLayouter);
				// With visible3 set, the map view is released and the dialog is shown as a dialog
				// panel. Otherwise transient dialogs are closed only when showLoading() is true,
				// and an inactive layout sets the content panel to mode 2.
				if(fixedLayouter.visible3) {
					GraphicsHelper.releaseMapView();
					GraphicsHelper.showDialogPanel(dialog);
				} else {
					if(fixedLayouter.showLoading()) {
						DialogManager.closeTransientDialogs();
					}
					if(!fixedLayouter.isActive() && dialog.getContentPanel() != null) {
						dialog.getContentPanel().mode = 2;
					}
					DialogManager.showDialog(dialog);
					
				}
				return null;
			}
		}, null);

	}

	/**
	 * The Styleable counterpart of applyFontStyle: font-size, font-family and font-variant, and
	 * the bold, italic and underline bits of font-weight, font-style and text-decoration.
	 */
	public static void applyStyleAttributes(CssStyleDeclaration style, Styleable target) {
		// A null style or target returns without changes.
		if (style == null || target == null) {
			return;
		}
		String value = style.getValue("font-size");
		if (value != null) {
			target.setFontSize(value);
		}
		value = style.getValue("font-family");
		if (value != null) {
			target.setFontName(value);
		}
		value = style.getValue("font-variant");
		if (value != null) {
			target.setFontVariant(value);
		}
		// Style bits are only added, starting from the target's current style. A missing or
		// different weight, style or decoration does not clear a bit, and the values must match
		// exactly, so "Bold" is not recognised.
		int flags = target.getFontStyle();
		if ("bold".equals(style.getValue("font-weight"))) {
			flags |= 1;
		}
		if ("italic".equals(style.getValue("font-style"))) {
			flags |= 2;
		}
		if ("underline".equals(style.getValue("text-decoration"))) {
			flags |= 4;
		}
		target.setFontStyle(flags);
	}

	/**
	 * Applies font-size, color, font-family and line-height to a text model. A null target returns
	 * at once; the style declaration must not be null. Color goes through StringUtils.parseColor.
	 */
	public static void applyFontStyle(CssStyleDeclaration cssStyleDeclaration, TextModel target) {
		if(target == null) {
			return;
		}
		String fontSize = cssStyleDeclaration.getValue("font-size");
		if(fontSize != null) {
			target.setFontSize(fontSize);
		}
		String color = cssStyleDeclaration.getValue("color");
		if(color != null) {
			target.setColor(StringUtils.parseColor(color));
		}
		String fontFamily = cssStyleDeclaration.getValue("font-family");
		if(fontFamily != null) {
			target.setFontFamily(fontFamily);
		}
		String lineHeight = cssStyleDeclaration.getValue("line-height");
		if(lineHeight != null) {
			target.setLineHeight(lineHeight);

		}
	}

	/**
	 * Applies a size string to a font after lowercasing it. "18px" sets the pixel size to 18, and
	 * the keywords map to size codes: xs 4, s 8, m 0, l 16, xl 20, xxl 32, xxxl 40. Both forms
	 * mark the size as custom. A null font or size does nothing.
	 */
	public static void setFontSize(Object font, String fontSize) {
		if(fontSize!=null && font!=null){
			fontSize = fontSize.toLowerCase();
			if(fontSize.endsWith("px")){
				GraphicsHelper.setPixelSize(font,StringUtils.parseInt(fontSize.substring(0, fontSize.length()-2), GraphicsHelper.getPixelSize(font)));
				GraphicsHelper.setCustomSize(font,true);
			}else if(fontSize.equals("l")){
				GraphicsHelper.setFontSize(font,16);
				GraphicsHelper.setCustomSize(font,true);
			}else if(fontSize.equals("m")){
				GraphicsHelper.setFontSize(font,0);
				GraphicsHelper.setCustomSize(font,true);
			}else if(fontSize.equals("s")){
				GraphicsHelper.setFontSize(font,8);
				GraphicsHelper.setCustomSize(font,true);
			}else if(fontSize.equals("xl")){
				GraphicsHelper.setFontSize(font,20);
				GraphicsHelper.setCustomSize(font,true);
			}else if(fontSize.equals("xxl")){
				GraphicsHelper.setFontSize(font,32);
				GraphicsHelper.setCustomSize(font,true);
			}else if(fontSize.equals("xxxl")){
				GraphicsHelper.setFontSize(font,40);
				GraphicsHelper.setCustomSize(font,true);
			}else if(fontSize.equals("xs")){
				GraphicsHelper.setFontSize(font,4);
				GraphicsHelper.setCustomSize(font,true);
			}else{
				// A plain number sets the pixel size without marking it custom. Non-numeric text
				// keeps the current pixel size.
				GraphicsHelper.setPixelSize(font,StringUtils.parseInt(fontSize, GraphicsHelper.getPixelSize(font)));
			}
		}
	}

	/**
	 * Tests whether the component's absolute rectangle intersects the target's clip. With no
	 * component, the result is true.
	 */
	public static boolean isInBounds(Object target, Component component) {
		if (component != null) {
			return GraphicsHelper.intersectsClip(target, component.getAbsoluteX(), component.getAbsoluteY(), component.getWidth(), component.getHeight());
		}
		return true;
	}

  /**
   * Builds a seek bar. minvalue, maxvalue, begin and end default to 0% and 100%, and value
   * defaults to minvalue. parseAttributes and bindEvents run last.
   */
  public static SeekBarItem createSeekBar(Object container, int width, Screen screen, Element element) {
	    String width_string = DomUtils.getAttribute(container, "width", "");
	    SeekBarItem seekBarItem = new SeekBarItem(width, 20);
	    seekBarItem.parent = element;
	    parseWidth(width_string, seekBarItem);
	    
	    String enable = DomUtils.getAttribute(container,"enable","true");
	    if(enable.trim().equals(""))
	      enable = "true";
	    seekBarItem.setEnabled(PlatformUtil2.parseBool(enable,true));
	    
	    String fixheight = DomUtils.getAttribute(container,"fixheight","false");
	    seekBarItem.setFixedHeight(Boolean.parseBoolean(fixheight));
	    

	    String showpercentage = DomUtils.getAttribute(container,"showpercentage","none");
	    seekBarItem.setShowPercentage(showpercentage);
	    
	    String promptLeft = DomUtils.getAttribute(container, "prompt_left");
	    seekBarItem.setPromptLeft(promptLeft);
	    
	    String promptRight = DomUtils.getAttribute(container, "prompt_right");
	    seekBarItem.setPromptRight(promptRight);
	    
	    String minValue = DomUtils.getAttribute(container,"minvalue","0%");
	    String maxValue = DomUtils.getAttribute(container,"maxvalue","100%");
	    String begin = DomUtils.getAttribute(container,"begin","0%");
	    String end = DomUtils.getAttribute(container,"end","100%");
	    String value = DomUtils.getAttribute(container,"value",minValue);
	    seekBarItem.setBegin(begin);
	    seekBarItem.setEnd(end);
	    seekBarItem.setValue(value);
	    seekBarItem.setName(DomUtils.getAttribute(container,"name"));
	    
	    
	    // Only values ending in "%" set the minimum or maximum percent. For example "20%" gives
	    // 20. Other forms are skipped, and "abc%" throws NumberFormatException from
	    // Integer.parseInt.
	    if(minValue.endsWith("%")){
	      minValue = minValue.substring(0,minValue.length()-1);
	      int percent = Integer.parseInt(minValue);
	      seekBarItem.setMinPercent(percent);
	    }
	    
	    if(maxValue.endsWith("%")){
	      maxValue = maxValue.substring(0,maxValue.length()-1);
	      int percent = Integer.parseInt(maxValue);
	      seekBarItem.setMaxPercent(percent);
	    }
	    seekBarItem.parseAttributes(container, screen);
    
	    bindEvents(seekBarItem, container);
	    return seekBarItem;
  }

	/**
	 * Reads the whole stream into memory and decodes it as UTF-8 without a leading byte order
	 * mark. Returns null on IOException. The stream is not closed here.
	 */
	public static String readTextWithoutBom(InputStream fTmpFile) {
		byte[] bytes = null;
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] partial = new byte[1024*10];
			int r;
			// Reads 10 KB at a time and stops when read returns 0 or -1.
			while((r=fTmpFile.read(partial))>0){
				out.write(partial, 0, r);
			}
			bytes = out.toByteArray();
			out.close();

			// strip a leading UTF-8 byte order mark
			if (bytes != null && bytes.length >= 3) {
				if (bytes[0] == (byte)0xef && bytes[1] == (byte)0xbb && bytes[2] == (byte)0xbf){
					byte[] bytes2 = new byte[bytes.length-3];
					System.arraycopy(bytes, 3, bytes2, 0, bytes2.length);
					bytes = bytes2;
					bytes2 = null;
				}
			}
			return new String(bytes, "utf-8");
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	public static boolean isFormControl(Element elem)
	{
		return elem instanceof DateTimeItem
		||elem instanceof ItemBase
		||elem instanceof SelectBox
		||elem instanceof MenuItem2
		|| elem instanceof ContentProvider
		|| elem instanceof EditField
		|| elem instanceof TextArea
		|| elem instanceof TextElement
		|| elem instanceof SeekBarItem
		|| elem instanceof TreeItem
		|| elem instanceof ItemGroup;
	}



	/**
	 * Sets the static initialized flag and returns the new value.
	 */
	public static boolean setFlag(boolean flag){
		return ComponentBuilder.initialized=flag;
	}

	/**
	 * Loads a bitmap from a file, optionally downsampled for a target size of size by sizee. An
	 * empty path or a path that is not a file gives null. A size of 0 or less decodes at full size
	 * with no file-size limit. Otherwise the image is sampled down and then passed through
	 * compressBitmap.
	 */
	public  static  Bitmap loadScaledBitmap(int size, int sizee, String path){
		Bitmap mPath=null;
		try {
			if (StringUtils.isEmpty(path)) {
				return null;
			}
			if(!FileUtil.isFile(path)){
				return  null;
			}
			File file=new File(path);
			long len = file.length();
			// The length in kilobytes uses integer division before it is stored as a float. For
			// example 1,500,000 bytes gives 1464, which is over the limit.
			float cacheSize = len/1024;
			if(size<=0){
				mPath= BitmapFactory.decodeFile(path);
				return mPath;
			}
			// files above 1 MB are not scaled
			if(cacheSize>1024){
				return null;
			}

			//获取到这个图片的原始宽度和高度
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(path,options);
			float picWidth = options.outWidth;
			float picHeight = options.outHeight;

			double sampleNum=1;
			//计算出取样率
			if(picWidth>picHeight){
				// The sampling ratio follows the longer side. For example 2000 by 1000 with size
				// 500 gives 4.0.
				sampleNum = (double) picWidth/size;
			}else{
				sampleNum = (double) picHeight/sizee;
			}
			BigDecimal   millionths   =   new   BigDecimal(sampleNum);
			double aa = millionths.setScale(0,   BigDecimal.ROUND_HALF_UP).doubleValue();
			//生成缩略图
			BitmapFactory.Options options11 = new BitmapFactory.Options();
			options11.inJustDecodeBounds=false;//读取图片内容

			// The rounded ratio plus one is the sample size, so a ratio of 4.0 decodes at
			// inSampleSize 5.
			options11.inSampleSize=(int)(aa+1);
			options11.outHeight=sizee;
			options11.outWidth=size;
			mPath= BitmapFactory.decodeFile(path,options11);
			if (mPath != null) {
				mPath= compressBitmap(mPath);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return mPath;
	}



	/**
	 * Re-encodes a bitmap as JPEG and decodes it back. When the first encoding is over 60 KB,
	 * quality steps down from 100 by 10 until it fits or quality 0 has been tried, so a result can
	 * still exceed 60 KB. The returned bitmap is a new decode, and any transparency is lost
	 * because JPEG has none.
	 */
	public  static Bitmap compressBitmap(Bitmap image) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		//设置压缩率，100代表不压缩
		image.compress(Bitmap.CompressFormat.JPEG, 100, baos);

		if( baos.toByteArray().length/1024>60 ){
			//当图片大于60K时逐步降低质量
			int nQuality =100;
			while( baos.toByteArray().length/1024>60 && nQuality>=0 ) {
				//循环判断如果压缩后图片是否大于60Kb,大于继续压缩
				baos.reset();//重置baos即清空baos
				image.compress(Bitmap.CompressFormat.JPEG,nQuality, baos);
				//这里压缩nQuality%,然后把压缩后的数据存放到baos中
				nQuality-=10;
				//每次都减少10
			}
		}
		// The final bytes, whichever quality last produced them, are decoded into the bitmap that
		// is returned.
		ByteArrayInputStream mByteArrayInputStream = new ByteArrayInputStream(baos.toByteArray());
		Bitmap bitmap11= BitmapFactory.decodeStream(mByteArrayInputStream, null, null);
		return bitmap11;
	}

}
