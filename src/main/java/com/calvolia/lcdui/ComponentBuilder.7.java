package com.calvolia.lcdui;

import com.calvolia.adapter.PlatformUtil2;
import com.calvolia.adapter.ui.GraphicsHelper;
import com.calvolia.config2.DisplayConfig;
import com.calvolia.config2.Strings;
import com.calvolia.util.StringUtils;

/**
 * Static helpers that apply parsed attribute and style values to components and rebuild input
 * elements when their type changes.
 */
public class ComponentBuilder {
	public static byte defaultFlag = 0;
	public static boolean initialized = false;

	/**
	 * Applies a length value given in pixels, as a plain number or as a
	 * percentage, to the component.
	 * 
	 * @return the resulting length value of the component
	 */
	public static int parseLength(String rawLength, Component comp) {
		try {
			if (rawLength == null || "".equals(rawLength)) {
				comp.heightPercent = -1;
				comp.valueSet = false;
			} else {
				comp.valueSet = true;

				if (rawLength.endsWith("%")) {
					// Everything before the last '%' is the number, e.g. "50%" gives "50". A bad
					// number gives -1.
					String p = rawLength.substring(0, rawLength.lastIndexOf("%"));
					comp.heightPercent = parseNumber(p, -1);
					// Percent of computeHeight, rounded up, e.g. 200 * 33 / 100.0 = 66.0 gives 66,
					// and 150 * 33 / 100.0 = 49.5 gives 50.
					comp.setHeight((int) Math.ceil(ComponentBuilder.computeHeight(comp) * comp.heightPercent
							/ 100.0F));
				} else {
					comp.heightPercent = -1;

					if (StringUtils.endsWith(rawLength, "px")) {
						// "12px" gives 12. A bad number gives 0, as a plain number does.
						comp.setHeight((int) parseNumber(rawLength.substring(0, rawLength.length() - 2), 0));
					} else {
						comp.setHeight((int) parseNumber(rawLength, 0));
					}
				}

				// heightValue mirrors the height actually set, so the caller gets the value after
				// setHeight.
				comp.heightValue = comp.getHeight();
			}
		} catch (Exception e1) {
			comp.widthIsPercent = false;
		}
		return comp.heightValue;
	}

	public static void applyBackgroundImage(BackgroundStyle div, String value) {
		// Only the first comma-separated entry counts, e.g. " a.png , b.png" gives "a.png".
		String[] temp = StringUtils.split(value, ",");

		if (temp == null || "".equals(value)) {
			div.imageUrl = ColorPalette.DEFAULT_VALUE;
		} else {
			div.imageUrl = StringUtils.trim(temp[0]);
		}
	}

	/**
	 * Maps a repeat keyword to repeatMode 1 to 10. An unknown keyword keeps the container's
	 * current mode and keyword.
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
			// Both spellings store the same keyword, so keyword is normalized rather than echoing
			// the input.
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

		// Positions default to the keyword only when empty. This must follow the keyword
		// assignment above, and explicit positions are never overwritten.
		if (StringUtils.isEmpty(container.positionX))
			container.positionX = container.keyword;

		if (StringUtils.isEmpty(container.positionY))
			container.positionY = container.keyword;
	}

	/**
	 * fileName must not be null. Lowercasing first makes matching case-insensitive. Checks are
	 * plain suffixes, not extensions, and the first matching branch wins. For example "sheet" ends
	 * with "et" and gets code 7, and "x.shtml" is already caught by "html".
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
			// A name ending in "directory" gets code -1, the directory icon.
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
			// Anything unmatched gets code 0, which setIconType maps to the default icon.
			setIconType(component, 0);
		}
	}

	/**
	 * A null image is ignored. Otherwise its surface is replaced by one cropped to width by
	 * height.
	 */
	public static void applyRegion(int width, int height, CachedImage backgroundImage) {
		if (backgroundImage != null) {
			backgroundImage.setSurface(CanvasDrawer.cropSurface(backgroundImage.getSurface(), width, height));
		}
	}

	/**
	 * The code is recorded on a ConnectionItem before the image is chosen. Codes 8 and 10 are
	 * accepted here though applyFileIcon never produces them. Any code without a case, including
	 * 0, gets the default icon.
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
				component.setImage(Dimens.documentIcon());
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
				component.setImage(Dimens.directoryIcon());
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
				component.setImage(Dimens.defaultIcon());
		}
	}

	/**
	 * Converts an input element to the component kind required by the given
	 * type. Returns the resulting element and a status: 1 when a new element
	 * replaced the old one, 0 when it was updated in place, -1 when nothing
	 * changed.
	 */
	public static Object[] convertInputType(Object w_, Element e_, String type_) {
		if (e_ instanceof TextElement) {

			// button, reset, submit, image

			TextElement inlet = (TextElement) e_;

			if ("button".equals(type_) || "submit".equals(type_) || "reset".equals(type_) || "image".equals(type_)) {
				if (("button".equals(inlet.type) || "image".equals(inlet.type))
						&& ("submit".equals(type_) || "reset".equals(type_))) {
					// The old value is cleared only when a button or image becomes submit or
					// reset. Other switches keep it.
					inlet.value = null;
				}

				inlet.type = type_;
				inlet.setClickHandler(ComponentClickHandler.getInstance());

				if ("button".equals(type_) || "reset".equals(type_) || "submit".equals(type_)) {
					inlet.setMode(5);
				} else if ("image".equals(type_)) {
					inlet.setMode(14);
				}

				inlet.setState(ComponentBuilder.parseButtonType(type_));
				// Status 1 here, although the same TextElement is kept and only modified in place.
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
				field.setAlternateUrl(inlet.getAlternateUrl());
				field.setHelpText(inlet.getHelpText());
				field.setHint(inlet.getHint());

				field.setName(inlet.getName());

				field.setDisplayText(inlet.value);
				field.tabOrder = inlet.tabOrder;

				// All properties are copied before replaceComponent, so the element is complete
				// when it enters the parent.
				replaceComponent(w_, inlet.parentElement, inlet, field);

				return new Object[] { field, 1 };

			}

			// radio or checkbox

			else if ("radio".equals(type_)) {

				// makes button type and layout transform: TextElement ==>
				// ItemGroup

				ItemGroup inverter = new ItemGroup(inlet.getCurrentText(),
						(byte) 2);

				inverter.type = type_;

				inverter.graphic = inlet.textModel.getGraphic();
				inverter.valueSource = inlet.textModel.source;

				// Radios fall back to the "UNNAMED" field name when the source has none.
				// Checkboxes keep a null name.
				if (inlet.getName() != null)
					inverter.fieldName = inlet.getName();
				else
					inverter.fieldName = "UNNAMED";
				inverter.tagName = "input";
				inverter.value = inlet.value;
				inverter.tabOrder = inlet.tabOrder;
				inverter.setChecked(false);
				// The component name becomes the group's own id, while the form name lives in
				// fieldName.
				inverter.setName((Object) String.valueOf(inverter.getId()));
				inverter.setHelpText(inlet.getHelpText());
				inverter.setAlternateUrl(inlet.getAlternateUrl());

				replaceComponent(w_, inlet.parentElement, inlet, inverter);

				return new Object[] { inverter, 1 };

			}

			else if ("checkbox".equals(type_)) {

				// makes button type and layout transform: TextElement ==>
				// ItemGroup

				ItemGroup inverter = new ItemGroup(inlet.getCurrentText(),
						(byte) 1);

				inverter.graphic = inlet.textModel.getGraphic();
				inverter.type = type_;
				inverter.valueSource = inlet.textModel.source;

				inverter.fieldName = inlet.getName();
				inverter.tagName = "input";
				inverter.value = inlet.value;
				inverter.tabOrder = inlet.tabOrder;
				inverter.setChecked(false);

				inverter.setName((Object) String.valueOf(inverter.getId()));
				inverter.setHelpText(inlet.getHelpText());
				inverter.setAlternateUrl(inlet.getAlternateUrl());

				replaceComponent(w_, inlet.parentElement, inlet, inverter);

				return new Object[] { inverter, 1 };

			}

			else if ("hidden".equals(type_)) {

				// makes button type and layout transform: TextElement ==>
				// InputElement

				InputElement hiddenField = new InputElement();

				hiddenField.tabOrder = inlet.tabOrder;
				hiddenField.fieldName = inlet.fieldName;
				hiddenField.value = inlet.getDisplayText();

				replaceComponent(w_, inlet.parentElement, inlet, hiddenField);

				return new Object[] { hiddenField, 1 };
			}

		} else if (e_ instanceof EditField) {

			EditField inlet = (EditField) e_;

			if ("button".equals(type_) || "submit".equals(type_)
					|| "reset".equals(type_) || "image".equals(type_)) {

				// makes button type and layout transform: EditField ==>
				// TextElement

				TextElement outlet = new TextElement("");

				outlet.setAlternateUrl(inlet.getAlternateUrl());
				outlet.setHelpText(inlet.getHelpText());
				outlet.setHint(inlet.getHint());

				outlet.tagName = "input";
				outlet.setName(inlet.getName());

				if ("submit".equals(type_)) {
					outlet.value = inlet.getDisplayText();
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

				outlet.setClickHandler(ComponentClickHandler.getInstance());

				outlet.setState(ComponentBuilder.parseButtonType(type_));
				replaceComponent(w_, inlet.parentElement, inlet, outlet);

				return new Object[] { outlet, 1 };
			}

			// text or password

			else if ("password".equals(type_) || "text".equals(type_)) {

				inlet.type = type_;

				if ("password".equals(type_)) {
					// Both branches set the flags because this field is reused. Without
					// setFlags(0), a password field turned into text would keep flag 65536.
					inlet.setFlags(65536);
				} else {
					inlet.setFlags(0);
				}

				// Re-applying the current text after the flag change lets the field redraw under
				// the new flags. The element is kept, so status is 0. getDisplayText() must return
				// a String or the cast throws.
				inlet.setText((String) inlet.getDisplayText());
				inlet.refreshDisplay();
				return new Object[] { inlet, 0 };
			}

			// radio

			else if ("radio".equals(type_)) {

				// makes button type and layout transform: EditField ==>
				// ItemGroup

				ItemGroup inverter = new ItemGroup("", (byte) 2);

				if (inlet.getName() != null)
					inverter.fieldName = inlet.getName();
				else
					inverter.fieldName = "UNNAMED";
				inverter.type = type_;
				inverter.tagName = "input";
				inverter.graphic = GraphicsHelper.getDefaultGraphic();
				inverter.value = inlet.getDisplayText();
				inverter.tabOrder = inlet.tabOrder;
				inverter.setChecked(false);
				inverter.setName((Object) String.valueOf(inverter.getId()));
				inverter.setHelpText(inlet.getHelpText());
				inverter.setAlternateUrl(inlet.getAlternateUrl());

				replaceComponent(w_, inlet.parentElement, inlet, inverter);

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
				inverter.graphic = GraphicsHelper.getDefaultGraphic();
				inverter.value = inlet.getDisplayText();
				inverter.tabOrder = inlet.tabOrder;
				inverter.setChecked(false);
				inverter.setName((Object) String.valueOf(inverter.getId()));
				inverter.setHelpText(inlet.getHelpText());
				inverter.setAlternateUrl(inlet.getAlternateUrl());

				replaceComponent(w_, inlet.parentElement, inlet, inverter);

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

				replaceComponent(w_, inlet.parentElement, inlet, hiddenField);

				return new Object[] { hiddenField, 1 };

			}

		} else if (e_ instanceof ItemGroup) {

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
				outlet.textModel.setGraphic(inverter.graphic);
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
					outlet.value = inverter.value;
				}

				outlet.setClickHandler(ComponentClickHandler.getInstance());

				outlet.setState(ComponentBuilder.parseButtonType(type_));
				replaceComponent(w_, inverter.parentElement, inverter, outlet);

				// A radio (kind 2) whose name is the "UNNAMED" placeholder leaves the new element
				// with no name, so the placeholder never reaches the converted input. This runs
				// after replaceComponent, on the element now in the tree.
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

				// inverter.value must be a String or null, or the cast throws.
				outlet.setText((String) inverter.value);

				replaceComponent(w_, inverter.parentElement, inverter, outlet);

				// Same placeholder rule as for buttons: a radio named "UNNAMED" gives the new
				// field no name.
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
					// The new group is named after the old element's id, not its own, unlike the
					// other ItemGroup conversions.
					outlet.setName((Object) String.valueOf(inverter.getId()));
					outlet.setHelpText(inverter.getHelpText());
					outlet.setAlternateUrl(inverter.getAlternateUrl());

					replaceComponent(w_, inverter.parentElement, inverter,
							outlet);

					return new Object[] { outlet, 1 };

				} else {
					// Converting a radio to radio changes nothing and reports -1. Only a checkbox
					// source is rebuilt. inverter.type must be non-null here.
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
					outlet.setName((Object) String.valueOf(inverter.getId()));
					outlet.setHelpText(inverter.getHelpText());
					outlet.setAlternateUrl(inverter.getAlternateUrl());

					replaceComponent(w_, inverter.parentElement, inverter,
							outlet);

					// The kind-2 name check runs on the radio being replaced, after the new
					// checkbox is in place.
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

				replaceComponent(w_, inverter.parentElement, inverter,
						hiddenField);

				// A hidden field made from a placeholder-named radio carries no name.
				if (inverter.kind == 2 && "UNNAMED".equals(inverter.getName())) {
					hiddenField.setName(null);
				}

				return new Object[] { hiddenField, 1 };

			}
		} else if (e_ instanceof InputElement) {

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
				outlet.textModel.setGraphic(GraphicsHelper.getDefaultGraphic());
				outlet.tabOrder = hiddenField.tabOrder;

				if ("submit".equals(type_)) {
					outlet.value = hiddenField.value;
				}

				if ("image".equals(type_)) {
					outlet.setMode(14);
				}

				if ("button".equals(type_) || "reset".equals(type_)
						|| "submit".equals(type_)) {
					outlet
							.setMode(5);
				}

				outlet.setClickHandler(ComponentClickHandler.getInstance());

				outlet.setState(ComponentBuilder.parseButtonType(type_));
				replaceComponent(w_, hiddenField.parentElement, hiddenField,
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
				outlet.defaultText = "";

				outlet.setAlternateUrl(hiddenField.getAlternateUrl());
				outlet.setHelpText(hiddenField.getHelpText());

				outlet.setName(hiddenField.getName());
				// The hidden element carries no graphic, so the default one is used and
				// defaultText starts empty.
				outlet.setColors(GraphicsHelper.getDefaultGraphic(),
						outlet.colorSet);
				outlet.tabOrder = hiddenField.tabOrder;

				outlet.setText((String) hiddenField.value);

				replaceComponent(w_, hiddenField.parentElement, hiddenField,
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
				inverter.graphic = GraphicsHelper.getDefaultGraphic();
				inverter.setChecked(false);
				inverter.setName((Object) String.valueOf(inverter.getId()));
				inverter.setHelpText(hiddenField.getHelpText());
				inverter.setAlternateUrl(hiddenField.getAlternateUrl());

				replaceComponent(w_, hiddenField.parentElement, hiddenField,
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
				inverter.setName((Object) String.valueOf(inverter.getId()));
				inverter.setHelpText(hiddenField.getHelpText());
				inverter.setAlternateUrl(hiddenField.getAlternateUrl());

				inverter.graphic = GraphicsHelper.getDefaultGraphic();
				inverter.value = hiddenField.getDisplayText();

				replaceComponent(w_, hiddenField.parentElement, hiddenField,
						inverter);

				return new Object[] { inverter, 1 };

			}

			else if ("hidden".equals(type_)) {
				// Already hidden: the same element is returned, still with status 1.
				return new Object[] { hiddenField, 1 };
			}

		}

		// Fallback when the type string or the element class matches no branch: the element comes
		// back as given, with status -1, and the tree is not touched.
		return new Object[] { e_, PlatformUtil2.toInteger(-1) };
	}
}
