package com.calvolia.lcdui;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import com.calvolia.adapter.PlatformInfo;
import com.calvolia.adapter.PlatformUtil2;
import com.calvolia.adapter.db.FileUtil;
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

/**
 * Static factories that turn DOM nodes into UI components. Each reads the node's attributes with
 * defaults, attaches the component to its parent and wires event listeners last.
 */
public class ComponentBuilder {
	public static byte defaultFlag = 0;
	public static boolean initialized = false;

	/**
	 * Only the first character is checked. A null or empty value, or anything not starting with
	 * 'r' or 'c', gives 0, so "left" gives 0 and "right" gives 1.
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
	 * The value must be non-null. "hidden-top" maps to the same code as "none".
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
	 * The value must be non-null. "button", "image" and unknown types all give 0.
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

	public static TextElement createButton(final Object btton, final int index, final Object oldStyle,
			final Screen doc, final Element parent) {
		TextElement btn = null;
		final Object btn0 = btton;
		String value = "";
		final String btnType = DomUtils.getAttribute(btn0, "type", value);
		// Image buttons take no caption text. For type "button" a value attribute overrides the
		// caption.
		if (!btnType.equals("image")) {
			value = DomUtils.getAttribute(btn0, "caption", value);
			if (btnType.equals("button")) {
				final String txt = DomUtils.getAttribute(btn0, "value");
				if (txt != null) {
					value = txt;
				}
			}
		}
		final TextStyle attr = new TextStyle(value);
		attr.textColor = ColorPalette.TEXT_COLOR;
		attr.backgroundColor = ColorPalette.BACKGROUND_COLOR;
		String enable = DomUtils.getAttribute(btn0, "enable", "true");
		// A blank enable attribute counts as "true".
		if (enable.trim().equals("")) {
			enable = "true";
		} // end enable
		btn = new TextElement(attr);
		btn.parent = parent;

		boolean enabled = PlatformUtil2.parseBool(enable, true);
		// The presence of a disabled attribute forces the button off, whatever its value and
		// whatever enable says.
		if (DomUtils.getAttribute(btn0, "disabled") != null) {
			enabled = false;
		}
		Object mgVal;
		// With an old style, its margin and padding are copied onto the button's own handle.
		// Without one, a fresh style with margin 8 is used.
		if (oldStyle != null) {
			mgVal = btn.nativeHandle;
			GraphicsHelper.setMargin(mgVal, GraphicsHelper
					.getMargin(oldStyle));
			GraphicsHelper.setPadding(mgVal, GraphicsHelper
					.getPadding(oldStyle));
		} else {
			mgVal = GraphicsHelper.withMargin(GraphicsHelper.createStyle(0, 0, 8), 8);
		}
		btn.applyStyle(mgVal, btn.styleRef);

		// The index is stored only when it is not -1. The color index is always set, even to -1.
		if (index != -1) {
			btn.setIndex(index);
		}
		btn.setColorIndex(index);
		btn.setLabel(DomUtils.getAttribute(btn0, "href", ""));
		btn.setCacheKey(DomUtils.getAttribute(btn0, "cache", ""));
		btn.setPrefetch("true".equals(DomUtils.getAttribute(btn0, "prefetch")));
		btn.setTarget(UiManager.normalizeTarget(DomUtils.getAttribute(btn0, "target")));
		btn.typeName = btnType;
		btn.setEnabled(enabled);
		btn.setState(ComponentBuilder.parseButtonType(btnType));
		btn.setData((btn.getDisplayText()));
		btn.setClickHandler(ComponentClickHandler.getInstance());
		// Image buttons take three sources: src for normal, src_focus and src_down for the other
		// states. Height is read before width.
		if (btnType.equals("image")) {
			btn.setButtonMode(14);

			String src = DomUtils.getAttribute(btn0, "height");
			ComponentBuilder.parseLength(src, btn);
			src = DomUtils.getAttribute(btn0, "width");
			parseWidth(src, btn);

			btn.setLink(DomUtils.getAttribute(btn0, "src", ""), false);
			btn.imageUrl = DomUtils.getAttribute(btn0, "src_focus", "");
			btn.alternateUrl = DomUtils.getAttribute(
					btn0, "src_down", "");
			btn.setImageMode(0);
		}
		btn.parseAttributes(btn0, doc);

		parseEventListener(btn, btn0);

		return btn;
	}

	public static CheckBox createCheckBox(final Object btton, final int index, final Object oldStyle,
			final Screen doc, final Element parent) {
		final Object btn = btton;
		final String value = DomUtils.getAttribute(btn, "caption", "");
		final String defValue = DomUtils.getAttribute(btn, "checked", "false");
		final CheckBox cb = new CheckBox(value, (byte) 1);
		cb.parent = parent;

		// An old style is installed as the handle itself, so the checkbox shares that object with
		// its previous owner.
		if (oldStyle != null) {
			cb.nativeHandle = oldStyle;
		} else {
			cb.nativeHandle = GraphicsHelper.createStyle(0, 0, 0);
		}
		// Without a style attribute the theme follows whether the app is running. With one, a
		// missing theme property still counts as native.
		boolean nativeTheme = AppManager.isRunning();
		CssStyleDeclaration styleDec = CssUtils
				.parseDeclarations(
						DomUtils.getAttribute(btn, "style"));
		if (styleDec != null) {
			String theme = styleDec.getProperty("theme", "native");
			nativeTheme = "native".equals(theme);
		}
		if (nativeTheme) {
			cb.setMode((byte) 2);
		} else {
			cb.setMode((byte) 1);
		}

		cb.index = index;
		cb.setChecked(PlatformUtil2.parseBool(defValue, false));

		// Set after setChecked so the data reflects the initial checked state.
		cb.setData(String.valueOf(cb.getValue()));
		cb.parseAttributes(btn, doc);
		String enable = DomUtils.getAttribute(btn, "enable", "true");
		if (enable.trim().equals("")) {
			enable = "true";
		} // end enable
		cb.setEnabled(PlatformUtil2.parseBool(enable, true));
		parseEventListener(cb, btn);
		return cb;
	}

	public static TextInputItem createTextField(final Object editableField, final int index,
			final Screen doc, final Element parent) {
		final Object qry = editableField;
		final boolean isSpecialForTree = (DomUtils.getAttribute(qry, "checkbox", "false").equals("true"));
		final String value = DomUtils.getAttribute(qry, "caption", "");
		final String readOnly = DomUtils.getAttribute(qry, "writeable", "false");

		final TextInputItem item = new TextInputItem(value, (byte) 6, 0);
		final String wd = DomUtils.getAttribute(qry, "width", "");
		// With no width attribute, the index is parsed as the width, so index 3 is parsed as "3".
		if (StringUtils.isEmpty(wd)) {
			ComponentBuilder.parseWidth(index + "", item);
		} else {
			ComponentBuilder.parseWidth(wd, item);
		}
		item.parent = parent;
		// 是否需要提交
		final String defValue = DomUtils.getAttribute(qry, "submitall", "true");
		item.parseAttributes(qry, doc);
		// The border is hidden only when checkbox is "true" and submitall is "false".
		if (isSpecialForTree && defValue.equals("false")) {
			item.showBorder = false;
		} else {
			item.showBorder = true;
		}

		item.attachPage(qry, isSpecialForTree, doc);

		// The "writeable" attribute, default false, drives setEditable. "readonly" is applied
		// separately below.
		item.setEditable(Boolean.parseBoolean(readOnly));
		final String isReadOnly = DomUtils.getAttribute(qry, "readonly", "false");
		item.setReadOnly(Boolean.parseBoolean(isReadOnly));
		String enable = DomUtils.getAttribute(qry, "enable", "true");
		if (enable.trim().equals("")) {
			enable = "true";
		} // end enable
		item.setEnabled(PlatformUtil2.parseBool(enable, true));

		parseEventListener(item, qry);

		return item;
	}

	public static DateTimeItem createDateField(final Object xmlNode, final int index, final Screen doc,
			final Element parent) {
		final Object node = xmlNode;
		final String modeStr = DomUtils.getAttribute(node, "mode", "date");
		final String style = DomUtils.getAttribute(node, "style");
		final int minuteInterval = DomUtils.getIntAttribute(node, "minuteInterval", 1);

		final boolean isTheme = StringUtils.isSame(style, "theme:native");
		// vb selects the date part, vc the time part; -1 leaves a part out
		int vb = 0;
		int vc = 1;

		// Resulting (date, time) parts: datetime and longdatetime give (0, 1), time and longtime
		// give (-1, 1), YMDHM gives (3, -1), shortdate with theme:native gives (5, -1), and every
		// other mode gives (0, -1).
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
		// Parent must be non-null. A Paragraph parent passes its index on only when it is not -1.
		// Any other parent always passes it.
		if (parent instanceof Paragraph) {
			if (parent.index != -1) {
				item.setStyle(parent.index);
			}
		} else {
			item.setStyle(parent.index);
		}

		item.parseAttributes(node, doc);
		final DateTimeField date = item.getDateItem();
		final DateTimeField time = item.getTimeItem();
		if (date != null) {
			date.parent = parent;
			date.parseAttributes(node, doc);

			date.typeName = "datetime";
			// YMDHM overrides the shortdate/date title chosen here.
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
		// Runs after both parts are configured.
		item.syncItems();

		return item;

	}

	public static BinaryAttachmentPanel createFilePicker(final Object node, final int index,
			final Screen doc, final Element parent) {
		final Object root = node;
		final BinaryAttachmentPanel item = new BinaryAttachmentPanel(index);
		item.parent = parent;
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

		// Backslashes become slashes and a trailing slash is added, so "\sdcard\docs" becomes
		// "/sdcard/docs/". Only paths starting with "/sdcard/" are used. A missing directory sets
		// a null path, and an I/O error falls back to the cache path.
		format = DomUtils.getAttribute(root, "defaultdir");
		if (!StringUtils.isEmpty(format)) {
			format = format.replace('\\', '/');
			if (StringUtils.startsWith(format, "/sdcard/")) {
				if (format.endsWith("/") == false) {
					format += "/";
				}

				try {
					if (FileUtil.exists(FileUtil.resolvePath(format))) {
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
				// The fileitem children are built from the panel's openEnabled and allowDelete
				// flags, so the attribute reads above must come before this loop.
				FileItem r = createFileItem(child, item.openEnabled, item.allowDelete, doc);

				r.setEnabled(item.isEnabled());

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

				createElement(r, code);
				parseEventListener(r, child);
				item.addFileItem(r, doc);
				hasFiles = true;
			}

			// A ContextMenu directly under the panel fills the panel's attachments. One nested in
			// a fileitem fills that item's entries instead.
			if (DomUtils.getTagName(child).equals("ContextMenu")) {
				addMenuItems(item.attachments, child, doc);
			}
		} // end loop

		// The panel grows by a single unitSize when there is at least one file item, however many
		// there are.
		if (hasFiles) {
			item.setHeight(item.getHeight() + BinaryAttachmentPanel.unitSize);
		}

		item.refreshMenu();
		item.refreshItems();
		item.setData("false");
		return item;
	}

	/**
	 * Returns a request only for remote sources. Local images are decoded and registered right
	 * away, or handed to openFile, and the method then returns null. A "res:" source maps to
	 * imageDir plus the text between the first and second colon, so "res:a.png" reads "a.png" from
	 * imageDir.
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
			img = RequestFactory.createHttpRequest(AppSettings.imageRequest);
		} else {
			if (StringUtils.isAbsolute(src)) {
				Object obj = null;
				if (!isSystemPath) {
					try {
						if (AppManager.dheEncode != null) {
							obj = AppManager.dheEncode.getImageData(src, systemPath);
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
							obj = CanvasDrawer.decodeImage(fileIn, src);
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

				Bitmap op = null;
				if (obj instanceof Bitmap) {
					op = (Bitmap) obj;
				} else if (obj instanceof BitmapDrawable) {
					op = ((BitmapDrawable) obj).getBitmap();
				}

				if (op != null) {
					final ArrayList<String> local = new ArrayList<String>(1);
					local.add(src);
					final ArrayList<String> ids = new ArrayList<String>(1);
					ids.add("");
					final ArrayList<String> targets = new ArrayList<String>(1);
					targets.add("");
					final ArrayList<String> formats = new ArrayList<String>(1);
					boolean allowSave = true;
					if (caller instanceof BinaryAttachmentPanel) {
						allowSave = ((BinaryAttachmentPanel) caller).isAllowSave();
					}
					PlatformUtil2.addBitmapResource(local, ids,
							targets, formats, op, true, null, allowSave, null);
				}
			} else {
				UiManager.openFile(src, false, "_blank");
			}
		}
		return img;

	}

	private static void addMenuItems(final ArrayList<OptionItem> list, final Object element,
			final Screen doc) {
		final Object root = element;
		final int len = DomUtils.getChildCount(root);
		Object child;
		// Recurses into each item, so nested items are flattened into the same list depth-first,
		// each parent before its children.
		for (int i = 0; i < len; i++) {
			child = DomUtils.getChild(root, i);
			if (!DomUtils.isElement(child)) {
				continue;
			}

			if (DomUtils.getTagName(child).equals("item")) {
				list.add(createMenuItem(child, doc, true));
				addMenuItems(list, child, doc);
			}
		} // end loop
	}

	public static Grid createGrid(final Object xmlNode, final String cols, final String rows, int width,
			final int height, final Object oldStyle, final Screen doc, final Element parent) {
		// The width is widened by the parent's horizontal padding, so 100 with padding 5 on each
		// side gives 110. A null parent keeps the width as given.
		if (parent != null) {
			width = width + parent.getPaddingLeft() + parent.getPaddingRight();
		}

		final Grid grid = new Grid(width, height);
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

	public static HorizontalRule createSeparator(final Object xmlNode, final int width, final int height,
			final Screen doc, final Element parent) {
		final Object node = xmlNode;
		final HorizontalRule rule = new HorizontalRule();
		rule.parent = parent;
		rule.parseAttributes(node, doc);
		rule.typeName = "hr";

		String def = DomUtils.getAttribute(node, "width");

		ComponentBuilder.parseWidth(def, rule);

		def = DomUtils.getAttribute(node, "size");
		// Size falls back to HorizontalRule.defaultSize and is truncated to int.
		rule.setBorderWidth((int) parseSize(def, HorizontalRule.defaultSize));

		return rule;
	}

	public static Image2 createImage(final Object xmlNode, final int width, final Screen doc, final Element parent) {
		final Object node = xmlNode;
		final String src = DomUtils.getAttribute(node, "src");
		final Image2 image = new Image2();
		image.parent = parent;
		image.parseAttributes(node, doc);
		ComponentBuilder.parseLength(DomUtils.getAttribute(node, "height"), image);
		ComponentBuilder.parseWidth(DomUtils.getAttribute(node, "width"), image);

		final String compressRate = DomUtils.getAttribute(node, "compress_rate");
		// Only a value ending in "%" is used, so "75%" gives 75. A bare "%" is ignored, and a
		// non-numeric prefix gives 0.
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
		// that StringUtils.isImage accepts.
		if (image.source != null) {
			if (StringUtils.isImage(src)) {
				image.setScaled(true);
			}
			image.setLink(src, false);
		}

		parseEventListener(image, node);

		final String href = DomUtils.getAttribute(node, "href");
		image.setTarget(UiManager.normalizeTarget(DomUtils.getAttribute(node, "target")));
		image.setHref(href);

		image.typeName = "image";
		return image;
	}
}
