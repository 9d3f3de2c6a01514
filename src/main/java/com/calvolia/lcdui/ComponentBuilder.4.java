package com.calvolia.lcdui;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import com.calvolia.adapter.MscLogger;
import com.calvolia.adapter.PlatformUtil2;
import com.calvolia.config.AppLauncher;
import com.calvolia.config2.DisplayConfig;
import com.calvolia.config2.Strings;
import com.calvolia.css.CssStyleDeclaration;
import com.calvolia.css.CssUtils;
import com.calvolia.request.HttpRequest2;
import com.calvolia.request.RequestBase;
import com.calvolia.request.RequestFactory;
import com.calvolia.settings.AppSettings;
import com.calvolia.util.DomUtils;
import com.calvolia.util.StringUtils;

/**
 * Static builders that turn parsed markup nodes into lcdui components. Attribute values are read
 * as text, with defaults applied when they are absent.
 */
public class ComponentBuilder {
    public static byte defaultFlag = 0;
    public static boolean initialized = false;

    public static TextArea buildTextArea(Object node, int index,
            Screen screen, Element owner) {
        boolean showCaption = true;
        String lineText = DomUtils.getAttr(node, "line");
        String rowsText = DomUtils.getAttr(node, "rows");
        // "line" is used only when "rows" is absent. An empty "rows" still yields the default of 3
        // rows.
        if (rowsText == null) {
            rowsText = lineText;
        }

        int rowCount;
        if (StringUtils.isEmpty((Object) rowsText)) {
            rowCount = 3;
        } else {
            // Non-numeric text falls back to 3, and zero or negative counts are raised to 1.
            rowCount = StringUtils.toInt(rowsText, 3);
            if (rowCount < 1) {
                rowCount = 1;
            }
        }

        String caption = DomUtils.getAttrOrDefault(node, "caption", "");
        String value = DomUtils.getText(node);
        String commonPhrase = DomUtils.getAttr(node, "commonphrase");
        String resetAttr = DomUtils.getAttrOrDefault(node, "reset", "true");
        // Reset on submit stays on unless the attribute matches "false"; a missing attribute means
        // on.
        boolean resetOnSubmit = !StringUtils.textEquals(resetAttr, "false");

        TextArea area;
        if (commonPhrase != null) {
            // An empty caption hides the caption. When commonphrase is present, true and the
            // phrase are passed; otherwise false and null.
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

        area.owner = owner;
        area.setRows(rowCount);

        // HTML-style readonly="readonly" is mapped to "true". Any text other than "true" in any
        // case leaves the area writable under Boolean.parseBoolean.
        String readOnlyText = DomUtils.getAttrOrDefault(node, "readonly", "false");
        if (("readonly").equals(readOnlyText)) {
            readOnlyText = "true";
        }
        area.editable = false;

        String enableText = DomUtils.getAttrOrDefault(node, "enable", "true");
        // A blank or whitespace-only enable value counts as enabled.
        String enableValue = enableText.trim().equals("") ? "true" : enableText;

        // selection is a 1-based cursor position turned into a 0-based index. With text "hello",
        // "3" gives 2, "9" is clamped to 5, and "0" or "-5" give 0. Empty or unparsable text puts
        // the cursor at the end, while the literal "-1" puts it at the start. Any exception here
        // is only logged.
        try {
            String selectionText = DomUtils.getAttrOrDefault(node, "selection", "");
            int selectionNumber = StringUtils.parseInt(selectionText, -1);
            if (selectionText.equals("") || selectionNumber == -1) {
                area.content.selectionStart = area.content.getText().length();
                if (selectionText.equals("-1")) {
                    area.content.selectionStart = 0;
                }
            } else {
                area.content.selectionStart = Integer.parseInt(selectionText);
                if (area.content.selectionStart < 1) {
                    area.content.selectionStart = 0;
                } else if (area.content.selectionStart > area.content.getText().length()) {
                    area.content.selectionStart = area.content.getText().length();
                } else {
                    --area.content.selectionStart;
                }
            }
        } catch (Exception e) {
            MscLogger.logMessage("getSelection" + e.toString());
        }

        String altText = DomUtils.getAttrOrDefault(node, "alt", Strings.defaultAlt);
        area.content.alt = altText;

        // Values other than "head" and "tail" leave keepCursor unchanged.
        String cursorMode = DomUtils.getAttrOrDefault(node, "keepCursorPosition", "tail");
        if (cursorMode != null && !cursorMode.equals("")) {
            if (cursorMode.equals("head")) {
                area.content.keepCursor = "head";
            } else if (cursorMode.equals("tail")) {
                area.content.keepCursor = "tail";
            }
        }

        area.setStyleClass(DomUtils.getAttrOrDefault(node, "class", Strings.defaultClass));
        area.setEnabled(PlatformUtil2.toBoolean(enableValue, true));
        area.setReadOnly(Boolean.parseBoolean(readOnlyText));
        area.setName(DomUtils.getAttr(node, "name"));

        area.applyAttributes(node, screen);

        // The element's text serves as both the hint and the initial text.
        area.setHintText(value);
        area.setText((Object) value);
        area.kind = "textarea";
        bindEvents(area, node);
        return area;
    }

    /**
     * Returns null when width is exactly "0". No field is built and no events are bound in that
     * case, so callers must check for null.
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

        String widthText = DomUtils.getAttrOrDefault(node, "width", "");
        if (!widthText.equals("0")) {
            // Parse format attribute for input formatting
            String formatText = DomUtils.getAttrOrDefault(node, "format", "");
            String formatLower = formatText.toLowerCase();
            // format is matched case-insensitively and overrides the input type taken from the
            // type parameter; an unknown format keeps that type. forcePassword still follows the
            // type parameter only, so type "password" with format "email" gives input type 1 on a
            // field built with forcePassword true.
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

            String regexText = DomUtils.getAttr(node, "regex");

            field = new EditField(DisplayConfig.scale * 30, 256, forcePassword);
            field.owner = owner;
            field.setInputType(inputType);
            // setFormat gets the attribute as written, not the lowercased copy used for matching.
            field.setFormat(formatText, false);
            parseWidth(widthText, field);

            // The pattern is set only when the attribute is present.
            if (regexText != null) {
                field.regexPattern = regexText;
            }

            field.setText(field.getDisplayText());

            String readOnlyText = DomUtils.getAttrOrDefault(node, "readonly", "false");
            if (("readonly").equals(readOnlyText)) {
                readOnlyText = "true";
            }
            field.setReadOnly(Boolean.parseBoolean(readOnlyText));

            // Apply enabled state
            String enableText = DomUtils.getAttrOrDefault(node, "enable", "true");
            String enableValue = enableText.trim().equals("") ? "true" : enableText;
            field.setEnabled(PlatformUtil2.toBoolean(enableValue, true));

            field.applyAttributes(node, screen);

            String altText = DomUtils.getAttrOrDefault(node, "alt", Strings.defaultAlt);
            if (!("").equals(altText)) {
                field.altText = altText;
            } else {
                field.altText = "";
            }

            field.setStyleClass(DomUtils.getAttrOrDefault(node, "class", Strings.defaultClass));

            String downBorder = DomUtils.getAttrOrDefault(node, "downBorder", null);
            // Only "none" hides the bottom border; any other value keeps the default.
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
        String widthText = DomUtils.getAttrOrDefault(node, "width", "");
        String heightText = DomUtils.getAttrOrDefault(node, "height", "");

        String id = DomUtils.getAttr(node, "id");
        String name = DomUtils.getAttr(node, "name");

        String levelBackground = DomUtils.getAttrOrDefault(node, "levelbackground",
                "#2D78BC");
        String levelColor = DomUtils.getAttrOrDefault(node, "levelcolor", "#FFFFFF");
        String styleText = DomUtils.getAttr(node, "style");
        CssStyleDeclaration cssStyle = CssUtils.parseStyle(styleText);
        String nameColor = DomUtils.getAttr(node, "namecolor");
        String leftBg = DomUtils.getAttr(node, "leftbgcolor");
        String leftBgDown = DomUtils.getAttr(node, "leftbgcolor_down");
        String rightBg = DomUtils.getAttr(node, "rightbackground");
        String rightBgDown = DomUtils.getAttr(node, "rightbackground_down");
        String groupBarBg = DomUtils.getAttr(node, "groupbarbgcolor");
        String indexBarColor = DomUtils.getAttr(node, "indexbarcolor");

        // Create PhoneBook
        PhoneBook levelPanel = new PhoneBook();
        levelPanel.owner = owner;
        levelPanel.elementId = id;
        levelPanel.setName(name);

        // Rejects colors that parse to 0 or -1. The name, divider and letter colors below reject
        // only -1, so a value parsing to 0 is accepted there.
        if (StringUtils.parseColor(leftBg) != 0 && StringUtils.parseColor(leftBg) != -1) {
            levelPanel.leftBgColor = leftBg;
        }

        if (StringUtils.parseColor(nameColor) != -1) {
            levelPanel.setNameColor(nameColor);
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

        if (!StringUtils.isEmpty((Object) rightBg)) {
            levelPanel.rightBackground = rightBg;
            // Image path is configDir, then the current app name, then "/" and the attribute text,
            // so "img/r.png" resolves inside the running app's folder.
            Bitmap bitmap = loadScaledBitmap(-1, -1, DisplayConfig.configDir
                    + AppLauncher.currentAppName + "/" + rightBg);
            BitmapDrawable drawable = new BitmapDrawable(bitmap);
            if (drawable != null) {
                levelPanel.setAvatar(drawable);
            }
        } else {
            // With no rightbackground the avatar is cleared explicitly rather than left as it was;
            // rightbackground_down does the same for the icon.
            levelPanel.setAvatar((Drawable) null);
        }

        // Handle rightbackground_down parameter
        if (!StringUtils.isEmpty((Object) rightBgDown)) {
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
            levelPanel.levelBgColor = Color.parseColor(levelBackground);
        }

        // Set level title text color
        if (!StringUtils.isEmpty((Object) levelColor) && levelColor.startsWith("#")) {
            levelPanel.levelColor = Color.parseColor(levelColor);
        }

        // Theme from the CSS style, taken only if it is a known one
        String themeName = levelPanel.groupContact01;
        if (cssStyle != null) {
            themeName = cssStyle.getValue("theme", levelPanel.groupContact01);
            if (levelPanel.groupKeys.contains(themeName)) {
                levelPanel.theme = themeName;
            }
        }

        // Set width: percentage or fixed size
        if (widthText.endsWith("%")) {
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
            float percentValue = parseNumber(heightText.substring(0, heightText.lastIndexOf("%")), -1);
            if (percentValue != -1) {
                levelPanel.heightPercent = percentValue;
                levelPanel.heightIsPercent = true;
            }
        } else {
            parseHeight(heightText, levelPanel);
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
        String widthText = DomUtils.getAttrOrDefault(node, "width", "");
        String heightText = DomUtils.getAttrOrDefault(node, "height", "");
        String bgColor = DomUtils.getAttrOrDefault(node, "bgcolor", "");
        String setDate = DomUtils.getAttrOrDefault(node, "setdate", "");

        String id = DomUtils.getAttr(node, "id");
        String name = DomUtils.getAttr(node, "name");
        String styleText = DomUtils.getAttr(node, "style");
        CssUtils.parseStyle(styleText);

        // Create and configure DateValueList
        DateValueList dateList = new DateValueList();
        dateList.owner = owner;
        dateList.elementId = id;
        dateList.setName(name);

        // These fields are static, so every DateValueList sees the bgcolor and setdate text of the
        // calendar built most recently, not its own.
        DateValueList.datePrefix = bgColor;
        DateValueList.dateSuffix = setDate;

        // Parse background color from comma-separated values
        String[] colorParts = StringUtils.split(bgColor, ",");
        if (colorParts != null && !"".equals(bgColor)) {
            dateList.bgColor = StringUtils.parseColor(colorParts[0]);
        } else {
            dateList.bgColor = ColorPalette.defaultColor;
        }

        // Apply width: percentage or fixed size
        if (widthText.endsWith("%")) {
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
            parseHeight(heightText, dateList);
        }

        return dateList;
    }

    /**
     * Build tree from tree node
     * Handles tree structure with levels and expansion/collapse functionality
     */
    public static Tree buildExpandableTree(Object node,
            int returnType, int selectMode, Object parentComponent, Screen screen, Element parent) {
        // Only the exact text "true" turns on checkboxes and multi-select; submitall below
        // likewise turns off only on exactly "false".
        boolean isMulti = DomUtils.getAttrOrDefault(node, "checkbox", "false").equals("true");

        String expandLevelText = DomUtils.getAttr(node, "expandlvl");
        // expandlvl is stored one higher than written: "0" gives 1 and "2" gives 3. Missing, empty
        // or negative values give 2. Non-numeric text falls back to 1 and so also gives 2.
        int defaultExpandLevel = StringUtils.toInt(expandLevelText, 1);
        int expandLevel;
        if (!StringUtils.isEmpty((Object) expandLevelText) && defaultExpandLevel >= 0) {
            expandLevel = defaultExpandLevel + 1;
        } else {
            expandLevel = 2;
        }

        String submitall = DomUtils.getAttrOrDefault(node, "submitall", "true");

        TreeItem rootItem = new TreeItem();
        ListDisplay treeDisplay = new ListDisplay(returnType, 0, screen);
        treeDisplay.multiSelect = isMulti;
        treeDisplay.applyAttributes(node, screen);
        if (submitall.equals("false")) {
            treeDisplay.setSubmitAll(false);
        } else {
            treeDisplay.setSubmitAll(true);
        }
        treeDisplay.setCheckable(isMulti);
        rootItem.setDepth(0);
        // Children are parsed into the root item, at depth 0, before the root is attached to the
        // display and handed on.
        rootItem.addChild(parseTreeItems(rootItem, treeDisplay, node, isMulti, false, parentComponent));
        rootItem.attach(treeDisplay);
        treeDisplay.expandLevel = expandLevel;
        // An InputElement parent attaches the display to the root; any other parent makes the root
        // the display's root item.
        if (parent instanceof InputElement) {
            treeDisplay.attachTo(rootItem);
        } else {
            treeDisplay.setRootItem(rootItem);
        }

        Tree treeComponent = new Tree(returnType, 0, treeDisplay);
        // The tree takes the display's id only when the display has one.
        if (treeDisplay.elementId != null) {
            treeComponent.elementId = treeDisplay.elementId;
        }

        treeComponent.setModel(treeDisplay.getRootItem());

        String heightText = DomUtils.getAttrOrDefault(node, "height", "");
        String widthText = DomUtils.getAttrOrDefault(node, "width", "");
        // Tree size accepts only fixed values; there is no "%" branch as in the panel and calendar
        // builders.
        parseHeight(heightText, treeComponent);
        parseWidth(widthText, treeComponent);
        treeComponent.owner = parent;

        String dockMode = DomUtils.getAttrOrDefault(node, "dock", "none");
        if (dockMode.equals("fill")) {
            treeComponent.dockMode = 4;
        }

        return treeComponent;
    }

    /**
     * Handle click events on various components
     * Processes actions like value setting, navigation, and UI interactions
     */
    protected static void dispatchClick(ClickSource source, BackgroundStyle component, Component clickedComponent) {
        if (source != null) {
            byte componentType = source.getKind();

            // Kind 1 acts only when the current screen is a CachedPage reporting isCached;
            // otherwise the dialogs are just hidden.
            if (componentType == 1) {
                DialogManager.hideAll();
                Screen currentPage = FrameManager.getCurrentScreen();
                if (currentPage instanceof CachedPage
                        && ((CachedPage) currentPage).isCached()) {
                    UiManager.handleAction((CachedPage) currentPage, clickedComponent);
                }
            } else if (componentType != 0 && componentType != 8) {
                // Kind 4 forwards the click to the source's own listener with code 12. Kind 7, and
                // any kind not matched below, does nothing.
                if (componentType == 4) {
                    if (source.getListener() != null) {
                        source.getListener().componentClick((Component) source,
                                0, 0, 12);
                    }
                } else if (componentType != 7) {
                    if (componentType == 2) {
                        DialogManager.hideAll();
                        BackgroundStyle page = findEnclosingScreen(component);
                        if (page != null) {
                            ((CachedPage) page).saveState();
                            ((CachedPage) page).goBack();
                        }
                    } else if (componentType == 3) {
                        if (component instanceof DialogPanel) {
                            DialogPanel dialog = (DialogPanel) component;
                            // With a header, the active button's listener gets the click, or with
                            // no active button the current dialog is cleared; all dialogs are
                            // hidden afterwards. Without a header, dialogs are hidden first and
                            // this dialog is then made current.
                            if (dialog.header != null) {
                                if (dialog.header.getActiveButton() != null) {
                                    if (dialog.header.getActiveButton().listener != null) {
                                        dialog.header.getActiveButton()
                                                .listener.componentClick(
                                                        dialog.header.getActiveButton(), 0,
                                                        0, 0);
                                    }
                                } else {
                                    DialogStack.setCurrent((DialogPanel) null);
                                }

                                DialogManager.hideAll();
                            } else {
                                DialogManager.hideAll();
                                DialogStack.setCurrent(dialog);
                            }
                        } else if (component instanceof Screen) {
                            // A primary panel with pending changes or a busy loader is closed
                            // after command 4 is sent. The return then skips hiding dialogs and
                            // exiting the screen.
                            if (UiManager.getInstance().primaryPanel != null
                                    && UiManager.getInstance().primaryPanel.primaryPanel != null) {
                                if (UiManager.getInstance().primaryPanel.primaryPanel.hasPendingChanges()) {
                                    UiManager.getInstance().commandHandler.processCmd(null,
                                            (byte) 4, null);
                                    UiManager.getInstance().primaryPanel.close();
                                    return;
                                }

                                if (UiManager.getInstance().primaryPanel != null
                                        && UiManager.getInstance().primaryPanel.loader != null
                                        && UiManager.getInstance().primaryPanel.loader.busy) {
                                    UiManager.getInstance().commandHandler.processCmd(null,
                                            (byte) 4, null);
                                    UiManager.getInstance().primaryPanel.close();
                                    return;
                                }
                            }

                            DialogManager.hideAll();
                            boolean shouldExit = true;

                            // Exceptions from the screen-specific handling are swallowed, and
                            // shouldExit keeps whatever it held when the throw happened. If
                            // FileBrowser.finish throws, shouldExit is still true and the screen
                            // exits.
                            try {
                                // A FileBrowser leaves the screen only when closeOnDone is set. A
                                // CommTreeScreen takes the click itself with code 12 and never
                                // exits. Any other screen exits.
                                if (component instanceof FileBrowser) {
                                    ((FileBrowser) component).finish();
                                    shouldExit = ((FileBrowser) component).closeOnDone;
                                } else if (component instanceof CommTreeScreen) {
                                    ((CommTreeScreen) component)
                                            .componentClick((Component) source, 0,
                                                    0, 12);
                                    shouldExit = false;
                                } else {
                                    shouldExit = true;
                                }
                            } catch (Exception e) {
                            }

                            if (shouldExit) {
                                UiManager.exitScreen();
                            }
                        } else if (component instanceof SoftKeyItem) {
                            DialogManager.hideAll();
                        }
                    } else if (componentType == 5) {
                        if (component instanceof ActiveItemHolder) {
                            ActiveItemHolder splitPane = (ActiveItemHolder) component;
                            if (splitPane.picker != null && splitPane.picker.widget != null) {
                                // The picker widget is cast to DateWheelList. With more than one
                                // item the picker pops up; with zero or one the click goes
                                // straight to the source's listener with code 12.
                                int itemCount = ((DateWheelList) splitPane.picker.widget).itemCount;
                                if (itemCount > 1) {
                                    DialogManager.showPopup(splitPane.picker);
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
                DialogManager.hideAll();
                if (href != null && !"".equals(source.getHref())) {
                    // onActivate runs before the request is built and sent.
                    if (source instanceof Component) {
                        ((Component) source)
                                .onActivate();
                    }

                    if (!StringUtils.isEmpty((Object) href)) {
                        RequestBase request;
                        // An href starting with "?" becomes a query request with flags 2, and
                        // takes the source's cache value only if isCacheValue accepts it. Any
                        // other href goes through createRequest. Both kinds get the source's
                        // window target.
                        if (href.startsWith("?")) {
                            HttpRequest2 queryRequest = RequestFactory.createHttpRequest(AppSettings.extraInfo);
                            request = queryRequest;
                            queryRequest.setQuery(href);
                            queryRequest.flags = 2;
                            String cacheValue = source
                                    .getCacheValue();
                            if (HttpRequest2.isCacheValue(cacheValue)) {
                                queryRequest.cacheControl = cacheValue;
                            }
                        } else {
                            request = RequestFactory.createRequest(
                                    href, AppSettings.extraInfo);
                        }

                        request.setWindowTarget(
                                source.getTarget());
                        UiManager.getInstance().sendReverseCommand(request);
                    }

                }
            }
        }
    }

    /**
     * Find the nearest enclosing CachedPage, or the topmost ancestor if there is none
     */
    private static BackgroundStyle findEnclosingScreen(BackgroundStyle component) {
        // Returns null for null, the component itself when it is a CachedPage, otherwise the
        // nearest CachedPage ancestor, or the topmost ancestor when there is none.
        if (component != null && !(component instanceof CachedPage)) {
            for (; component.parent != null; component = component.parent) {
                if (component.parent instanceof CachedPage) {
                    component = component.parent;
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
        int height = component.getHeight();
        if (component instanceof TextItem) {
            // A TextItem's height is multiplied by its getIndex value. Height 40 with index 3
            // counts as 120 against screen height minus listGap, and index 0 never counts as off
            // screen.
            height *= ((TextItem) component).getIndex();
        }

        return height > UiManager.getScreenHeight()
                - DisplayConfig.listGap;
    }

    /**
     * Check if point is within component bounds
     */
    public static boolean isWithinBounds(int x, int y, Component component) {
        return StringUtils.isInside(x, y,
                component.getPositionX(), component.getInnerX(),
                component.getOuterWidth(), component.getHeight());
    }

    /**
     * Check if component has compact height and is not a BackgroundStyle
     */
    public static boolean isCompact(Component component) {
        // A BackgroundStyle is never compact, whatever its height.
        return component.getHeight() <= DisplayConfig.listGap && !(component instanceof BackgroundStyle);
    }

    /**
     * Create file link item from a node
     */
    private static ConnectionItem buildFileLink(Object node,
            boolean hasParentDirectory, boolean hasNavigation, Screen screen) {
        ConnectionItem fileLink = new ConnectionItem(1);
        String caption = DomUtils.getAttrOrDefault(node, "caption", "");
        String href = DomUtils.getAttrOrDefault(node, "href", "");
        // Hrefs that isRemotePath rejects get networkType "localization".
        fileLink.folder = StringUtils.isRemotePath(href);
        if (!fileLink.folder) {
            fileLink.networkType = "localization";
        }

        fileLink.applyAttributes(node, screen);
        fileLink.setHref(href);
        fileLink.setCache(DomUtils.getAttrOrDefault(node, "cache", ""));
        fileLink.title = href;
        fileLink.setCaption(caption);
        // Computed only after href and caption are set.
        fileLink.hasChildren = fileLink.checkHasChildren();
        fileLink.fileType = DomUtils.getAttrOrDefault(node, "filetype", (String) null);
        if (fileLink.fileType != null) {
            // "pdf" becomes ".pdf"; an absent filetype stays null.
            fileLink.fileType = "." + fileLink.fileType;
        }

        // A non-numeric size becomes 0. lm is kept as text, "0" when absent.
        fileLink.size = StringUtils.toLong(
                DomUtils.getAttrOrDefault(node, "size", "0"), 0L);
        fileLink.lastModified = DomUtils.getAttrOrDefault(node,
                "lm", "0");
        // Each enable* attribute follows one pattern. Being present sets the matching flag
        // (deletable, previewable, downloadable, openable), and only "false" clears the can*
        // field; other values leave can* as it was. When absent, canDelete comes from
        // hasParentDirectory and canOpen from hasNavigation, while the preview and download fields
        // stay untouched.
        String enableDeleteValue = DomUtils.getAttr(node, "enabledel");
        if (enableDeleteValue != null) {
            fileLink.deletable = true;
            if (enableDeleteValue.equals("false")) {
                fileLink.canDelete = false;
            }
        } else {
            fileLink.canDelete = hasParentDirectory;
        }

        String previewValue = DomUtils.getAttr(node, "enable_preview");
        if (previewValue != null) {
            fileLink.previewable = true;
            if (previewValue.equals("false")) {
                fileLink.canPreview = false;
            }
        }

        String downloadValue = DomUtils.getAttr(node, "enable_download");
        if (downloadValue != null) {
            fileLink.downloadable = true;
            if (downloadValue.equals("false")) {
                fileLink.canDownload = false;
            }
        }

        String openValue = DomUtils.getAttr(node, "enable_open");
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
        menuComponent.owner = parent;
        menuComponent.applyAttributes(node, screen);
        // The menu is reset and its children cleared first, so a repeated call rebuilds the list
        // rather than appending to it.
        menuComponent.reset();

        String mode = DomUtils.getAttrOrDefault(node, "mode", "4");
        menuComponent.setMode(mode);

        String plugin = DomUtils.getAttrOrDefault(node, "plugin", "");
        menuComponent.plugin = plugin;

        int childCount = DomUtils.getChildCount(node);

        menuComponent.children.clear();

        for (int i = 0; i < childCount; ++i) {
            Object childNode = DomUtils.getChild(
                    node, i);
            if (DomUtils.isElementNode(childNode)) {
                Component childComponent;
                // Reads back getMode() rather than the raw attribute. Mode "1" builds pages and
                // any other mode builds items. Non-element children and null results are skipped.
                if ("1".equals(menuComponent.getMode())) {
                    childComponent = parsePage(childNode, screen);
                } else {
                    childComponent = parseItem(childNode, screen);
                }

                if (childComponent != null) {
                    // The owner is set before addChild, and events are bound last.
                    childComponent.owner =
                            menuComponent;
                    menuComponent.addChild((Element) childComponent);
                    bindEvents(
                            childComponent, childNode);
                }
            }
        }
    }
}
