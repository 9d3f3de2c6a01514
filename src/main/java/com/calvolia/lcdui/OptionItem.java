/*
 * Provides an entry that paints itself in a style chosen by its container and mode, wraps its
 * label to its width, and turns pointer events into child detachment and listener clicks.
 * onPrepaint draws a tile with shadows, a check mark and an optional count badge inside a
 * GridPanel. Otherwise it draws a mode 0 list row, a mode 1 image tile or a mode 2 wheel label.
 * List text and icon positions come from the wheel's scrollBase and scrollOffset, which
 * layoutIcons sets. The wrapped text is rebuilt by setWidthOnly, updateCaption and setLabel. A
 * pointer press records clicked, and the release, back and dispatchClick paths use it to detach
 * children and hide the popup before the listener is told.
 */
package com.calvolia.lcdui;

import com.calvolia.adapter.LineWrapper;
import com.calvolia.adapter.ui.GraphicsHelper;
import com.calvolia.config2.DisplayConfig;
import com.calvolia.config2.Strings;
import com.calvolia.download.DownloadManager;

import java.util.ArrayList;

public class OptionItem extends MenuItem2 implements ContentProvider {
    /**
     * Shift unit for the alt layout: the width of '9' in a size-16 font plus 6 pixels.
     */
    protected static final int itemHeight = GraphicsHelper.charWidth(GraphicsHelper.createFont(0, 0, 16), '9') + 6;
    public static Object labelFont = GraphicsHelper.createFont(0, 0, 8), largeLabelFont = GraphicsHelper.createFont(0, 0, 16), defaultFont = GraphicsHelper.setFontSize(GraphicsHelper.getDefaultFont(), 4);
    /**
     * Centres one labelFont line in the item background, with >> 1 halving the spare height; for a
     * 40 px background and a 14 px font this gives (40 - 14) >> 1 = 13.
     */
    public static final int titleOffsetY = (((Dimens.getItemBackground().getHeight()) - (GraphicsHelper.getFontHeight(labelFont))) >> 1);
    /**
     * Same centring against the icon background; mode 2 uses it as its default text offset.
     */
    public static final int bottomOffsetY = (((Dimens.getIconBackground().getHeight()) - (GraphicsHelper.getFontHeight(labelFont))) >> 1);

    /**
     * screenWidth holds the item background's height, not a screen width, and centerX and centerY
     * are half of it. bottomOffset is that height minus the bottom icon's height, which is where
     * mode 1 draws its bottom strip.
     */
    public static int screenWidth = Dimens.getItemBackground().getHeight(), centerX = screenWidth >> 1, centerY = screenWidth >> 1, bottomOffset = screenWidth - Dimens.getBottomIcon().getHeight();

    /**
     * When set, the icon clip in mode 0 and the offsets set by layoutIcons move right by
     * itemHeight.
     */
    private boolean useAltLayout = false;
    private boolean pendingInit = true;
    public boolean visible = false;
    /**
     * Count badge for grid tiles; it stays null until prepare runs, and the badge is skipped while
     * it is null.
     */
    private TextItem icon = null;
    /** Entry whose caption titles the page when this item heads a list; outside mode 0 its row gets an extra square. */
    public MenuItem2 subPanel;
    /**
     * Set by a press and by dispatchClick, and read on release to decide whether children are
     * detached and the popup hidden.
     */
    public boolean clicked = false;

    public OptionItem() {
        super();
        setWidth(DisplayConfig.screenWidth / 2);
    }

    public OptionItem(String caption) {
        this();
        setWidth(DisplayConfig.screenWidth / 2);
        // Set after the width so that the wrapped caption is computed for the half-screen width.
        setLabel(caption);
    }

    public void prepare() {
        createPushIcon();
    }

    @Override
    public boolean onPaintHandled(Object graphics) {
        return true;
    }

    /**
     * Builds the badge only once, so repeated prepare calls reuse the same TextItem.
     */
    private void createPushIcon() {
        if (icon == null) {
            icon = new TextItem();
            icon.contentWidth = DisplayConfig.scale * 8;
            icon.contentHeight = DisplayConfig.scale * 8;
            icon.setLayoutMode((byte) 4);
            icon.imageKind = Strings.defaultFont;
            icon.normalOptions[0] = 16;
            icon.normalOptions[1] = 16;
            icon.setIndex(0);
            icon.loadImage(DisplayConfig.imageDir + "push.png");
            icon.attachNative(GraphicsHelper.createFont(0, 0, 4));
            icon.setBgColor(16777215);
            icon.expandWidth();
            icon.fitContentWidth();
            icon.expandHeight();
            icon.fitContentHeight();
        }
    }


    int offsetX = 0, offsetY = 0;

    @Override
    public void onPrepaint(Object g) {
        // Grid tiles draw shadows and a check mark; every other container takes the list styles
        // below.
        if (container instanceof GridPanel) {
            int offsetX = getAbsoluteX(), offsetY = getAbsoluteY();
            int bodyHeight = getHeight(), bodyWidth = getWidth();
            CachedImage shadow = Dimens.getShadow();
            // The right shadow is the shadow image rotated by 90 degrees and clipped to a strip as
            // wide as the image's height beside the tile.
            if (showRightIcon) {
                GraphicsHelper.clipRect(g, offsetX + bodyWidth, offsetY, shadow.getHeight(), bodyHeight);
                GraphicsHelper.drawImageWithRotation(g, shadow.getSurface(), 0, 0, shadow.getWidth(), shadow.getHeight(), 90, offsetX + bodyWidth, offsetY, 0);
                GraphicsHelper.restoreClip(g);
            }
            if (showBottomIcon) {
                GraphicsHelper.clipRect(g, offsetX, offsetY + bodyHeight, bodyWidth, shadow.getHeight());
                GraphicsHelper.drawImageWithRotation(g, shadow.getSurface(), 0, 0, shadow.getWidth(), shadow.getHeight(), 0, offsetX, offsetY + bodyHeight, 0);
                GraphicsHelper.restoreClip(g);
            }
            // In a grid, focus also requires UiManager.sdkReady, unlike the list branch.
            if (isEnabled() && isContainerFocused() && UiManager.sdkReady) {
                focusedNow = true;
            } else {
                focusedNow = false;
            }
            // A tile that is neither focused nor active gets text colour 0x333333 and no check.
            // Otherwise the check icon is centred in the tile and the text colour is 0.
            if (focusedNow == false && isActive() == false) {
                GraphicsHelper.setColor(g, 0x333333, cache);
            } else {
                GraphicsHelper.clipRect(g, offsetX, offsetY, bodyWidth, bodyHeight);
                CachedImage check = Dimens.getCheckIcon();
                GraphicsHelper.drawImage(g, check.getSurface(), offsetX + ((bodyWidth - check.getWidth()) / 2), offsetY + ((bodyHeight - check.getHeight()) / 2), 0);
                GraphicsHelper.restoreClip(g);
                GraphicsHelper.setColor(g, 0, cache);
            }
            GraphicsHelper.drawString(g, wrappedText, offsetX + ((bodyWidth - GraphicsHelper.stringWidth(((GridPanel) container).font, wrappedText, cache)) / 2), offsetY + ((bodyHeight - GraphicsHelper.getFontHeight(((GridPanel) container).font)) / 2), 51, cache);
            // The badge needs three FrameManager flags and a prepared icon. It shows queued
            // downloads plus MainScreen.unreadCount, so 2 queued and 3 unread show "5",
            // right-aligned at the tile's top; a total of 0 draws nothing.
            if (FrameManager.debugEnabled && FrameManager.transitionEnabled && FrameManager.pendingFlag && icon != null) {
                int pending = 0;
                if (DownloadManager.getInstance().queue != null) {
                    pending = DownloadManager.getInstance().queue.getCount();
                }
                if (pending + MainScreen.unreadCount > 0) {
                    icon.setText2(String.valueOf(pending + MainScreen.unreadCount));
                    icon.setPositionX(offsetX + bodyWidth - icon.measureText());
                    icon.setPositionY(offsetY);
                    icon.paint(g);
                }
            }
        } else {
            int x = getAbsoluteX(), y = getAbsoluteY();
            int contentHeight = getHeight(), contentWidth = getWidth();
            if (isEnabled() && isContainerFocused()) {
                focusedNow = true;
            } else {
                focusedNow = false;
            }
            // Mode 0 is a list row: the fill colour follows the focused, normal or locked state,
            // the icon sits scrollOffset from the left, the text sits scrollBase + 10 from the
            // left, and a divider is drawn on the last pixel row.
            if (mode == 0) {
                if (focusedNow) {
                    GraphicsHelper.setColor(g, ColorPalette.focusedFrameColor, cache);
                    GraphicsHelper.fillRect(g, x, y, contentWidth, contentHeight, cache);
                    GraphicsHelper.setColor(g, ColorPalette.focusedFillColor, cache);
                } else if (!isLockedState()) {
                    GraphicsHelper.setColor(g, ColorPalette.normalFrameColor, cache);
                    GraphicsHelper.fillRect(g, x, y, contentWidth, contentHeight, cache);
                    GraphicsHelper.setColor(g, ColorPalette.normalFillColor, cache);
                } else {
                    GraphicsHelper.setColor(g, ColorPalette.lockedFrameColor, cache);
                    GraphicsHelper.fillRect(g, x, y, contentWidth, contentHeight, cache);
                    GraphicsHelper.setColor(g, ColorPalette.lockedFillColor, cache);
                }
                // The clip spans the container's width, not the item's, so text is cut off at the
                // list edge.
                GraphicsHelper.clipRect(g, x, y, container.getWidth(), contentHeight);
                if (iconImage != null) {
                    if (useAltLayout) {
                        // With the alt layout the icon square starts itemHeight pixels to the
                        // right of the row.
                        GraphicsHelper.clipRect(g, itemHeight + x, y, contentHeight, contentHeight);
                    } else {
                        GraphicsHelper.clipRect(g, x, y, contentHeight, contentHeight);
                    }
                    GraphicsHelper.drawImage(g, iconImage.getSurface(), (((DateWheelList) container).scrollOffset + (x + (contentHeight / 2))), (((getHeight() / 2) + y)), 17);
                    GraphicsHelper.restoreClip(g);
                }
                if (pendingInit) {
                    pendingInit = false;
                }
                GraphicsHelper.setColor(g, ColorPalette.textColor, cache);
                GraphicsHelper.setFont(g, textFont, cache);
                GraphicsHelper.drawString(g, wrappedText, (((DateWheelList) container).scrollBase + x + 10), (y + DisplayConfig.offsetX), 51, cache);
                GraphicsHelper.restoreClip(g);
                GraphicsHelper.setColor(g, ColorPalette.dividerColor, cache);
                GraphicsHelper.drawLine(g, x, (y + contentHeight - 1), (contentWidth + x), (y + contentHeight) - 1, cache);
            } else if (mode == 1) {
                boolean drawFrame = false;
                GraphicsHelper.setColor(g, ColorPalette.textColor, cache);
                // In mode 1 the focused and active state uses the selected background. Focused but
                // not active uses the active background only when sdkReady or active, and
                // otherwise looks the same as unfocused. Only the unfocused-style paths add the
                // bottom strip.
                if (focusedNow && isActive()) {
                    GraphicsHelper.setColor(g, ColorPalette.activeTextColor, cache);
                    CanvasDrawer.drawImage(g, Dimens.getSelectedBackground().getSurface(), x, y, contentWidth, contentHeight);
                    GraphicsHelper.drawImage(g, Dimens.getFocusIcon().getSurface(), centerX + x, centerY + y, 17);
                } else if (focusedNow) {
                    if (UiManager.sdkReady || isActive()) {
                        GraphicsHelper.setColor(g, ColorPalette.activeTextColor, cache);
                        CanvasDrawer.drawImage(g, Dimens.getActiveBackground().getSurface(), x, y, contentWidth, contentHeight);
                        GraphicsHelper.drawImage(g, Dimens.getUnfocusIcon().getSurface(), centerX + x, centerY + y, 17);
                    } else {
                        drawFrame = true;
                        CanvasDrawer.drawImage(g, Dimens.getItemBackground().getSurface(), x, y, contentWidth, contentHeight);
                        GraphicsHelper.drawImage(g, Dimens.getFocusIcon().getSurface(), centerX + x, centerY + y, 17);
                    }
                } else {
                    drawFrame = true;
                    CanvasDrawer.drawImage(g, Dimens.getItemBackground().getSurface(), x, y, contentWidth, contentHeight);
                    GraphicsHelper.drawImage(g, Dimens.getFocusIcon().getSurface(), centerX + x, centerY + y, 17);
                }
                // A selected tile overlays the selected icon when focused and the disabled icon
                // when not.
                if (selected) {
                    if (focusedNow) {
                        GraphicsHelper.drawImage(g, Dimens.getSelectedIcon().getSurface(), centerX + x, centerY + y, 17);
                    } else {
                        GraphicsHelper.drawImage(g, Dimens.getDisabledIcon().getSurface(), centerX + x, centerY + y, 17);
                    }
                }
                if (drawFrame) {
                    CanvasDrawer.drawImage(g, Dimens.getBottomIcon().getSurface(), x, y + bottomOffset, contentWidth, contentHeight);
                }
                GraphicsHelper.setFont(g, textFont, cache);
                // Text starts screenWidth (the background height) to the right, beside the square
                // icon area.
                GraphicsHelper.drawString(g, wrappedText, x + screenWidth, y + titleOffsetY, 51, cache);
            } else if (mode == 2) {
                // Subtraction binds tighter than >>, so the offset is (contentWidth - textWidth) /
                // 2; for example, 100 and 60 give 20.
                int offset = contentWidth - Dimens.getTextBackground().getWidth() >> 1, offsetY = bottomOffsetY, colorCode = ColorPalette.textColor;
                int ty = (((Dimens.getIconBackground().getHeight()) - (GraphicsHelper.getFontHeight(largeLabelFont))) >> 1);
                Object font = defaultFont;
                // A content box with a positive height replaces the icon background as the height
                // used to centre both fonts.
                if (contentBox != null && contentBox.getHeight() > 0) {
                    int height = contentBox.getHeight();
                    offsetY = height - GraphicsHelper.getFontHeight(labelFont) >> 1;
                    ty = height - GraphicsHelper.getFontHeight(largeLabelFont) >> 1;
                }
                // The item at the wheel's resting centre is drawn with the large font and highlight colour
                boolean center = (container instanceof DateWheelList && (((DateWheelList) container).alignMode == 0) && ((DateWheelList) container).settled && ((DateWheelList) container).isActive() == false && getScrollPos() == contentHeight * DateTimeField.centerIndex);
                if (center) {
                    offset = contentWidth - Dimens.getTextBackground().getWidth() >> 1;
                    font = largeLabelFont;
                    offsetY = ty;
                    colorCode = ColorPalette.highlightTextColor;
                }
                GraphicsHelper.setFont(g, font, cache);
                GraphicsHelper.setColor(g, colorCode, cache);
                GraphicsHelper.drawString(g, label, x + offset, y + offsetY, 49, cache);
            }
        }
    }

    @Override
    public void setWidthOnly(int newWidth) {
        super.setWidthOnly(newWidth);
        // A grid or detached item wraps to the full width. In a list, screenWidth is reserved for
        // the icon square, so a width of 200 with a 40 px background wraps to 160.
        if (container == null || container instanceof GridPanel) {
            wrappedText = LineWrapper.create().wrap(label, newWidth, labelFont, false, cache);
        } else {
            wrappedText = LineWrapper.create().wrap(label, newWidth - screenWidth, labelFont, false, cache);
        }
    }

    /**
     * In a list, the text is wrapped to the width minus scrollBase minus 10 px of padding on each
     * side, using the default font rather than labelFont.
     */
    public void updateCaption() {
        if (container != null && (container instanceof GridPanel) == false) {
            wrappedText = LineWrapper.create().wrap(label, getWidth() - ((DateWheelList) container).scrollBase - 10 - 10, GraphicsHelper.getDefaultFont(), false, cache);
        }
        // The width is raised to at least half the screen by direct assignment, without
        // rewrapping; a wider item is instead resized to the container's width.
        if (width <= (DisplayConfig.screenWidth / 2)) {
            width = DisplayConfig.screenWidth / 2;
        } else if (container != null) {
            setWidth(container.getWidth());
        }
    }

    /**
     * Sets where the list draws text (scrollBase) and icons (scrollOffset). Without an icon
     * (unless forced), or when a BinaryAttachmentPanel has focus, only the alt-layout shift or one scale unit is
     * applied.
     */
    public void layoutIcons(boolean isBold, boolean forced) {
        // The container is cast before the null check, so a non-null container of another type
        // throws ClassCastException here.
        DateWheelList list = ((DateWheelList) container);
        if (list == null) {
            return;
        }
        if ((iconImage == null && forced == false) || container == null || (((DateWheelList) container).focusItem instanceof BinaryAttachmentPanel)) {
            if (useAltLayout) {
                list.scrollBase = itemHeight;
                list.scrollOffset = itemHeight;
            } else {
                list.scrollBase = DisplayConfig.scale * 1;
                list.scrollOffset = DisplayConfig.scale * 1;
            }
        } else if (useAltLayout) {
            // With an icon, text starts after a square as tall as the item. For example, a height
            // of 30 and a scale of 2 without the alt layout give scrollBase 32 and scrollOffset 2.
            list.scrollBase = getHeight() + itemHeight;
            list.scrollOffset = itemHeight;
        } else {
            list.scrollBase = getHeight() + (DisplayConfig.scale * 1);
            list.scrollOffset = DisplayConfig.scale * 1;
        }
    }

    @Override
    public void dispose() {
        super.dispose();
        children = null;
    }

    /**
     * Walks the container's children starting at firstChild and following prevSibling, detaching
     * each one's tree; each child is cast to OptionItem.
     */
    public static void detachChildren(OptionItem item) {
        if (item.container == null) {
            return;
        }
        Component s = item.container.firstChild;
        while (s != null) {
            detachTree((OptionItem) s);
            s = s.prevSibling;
        }
    }

    @Override
    public Object getDisplayText() {
        return displayText;
    }

    @Override
    public void setDisplayText(Object text) {
        displayText = (String) text;
    }

    public void setUseAltLayout(boolean useAlt) {
        useAltLayout = useAlt;
    }

    /**
     * Always marks the item pressed and resets clicked. An empty child list detaches the
     * container's children and sets clicked. A non-empty list sets clicked, unless childContainer
     * is locked, in which case the children are detached and clicked is cleared.
     */
    @Override
    public void onPointerPressed(int x, int y) {
        clicked = false;
        setPressed(true);
        if (children == null) {
            return;
        }
        if (children.size() == 0) {
            detachChildren(this);
            clicked = true;
            return;
        }
        clicked = true;
        if (childContainer != null && childContainer.isLocked()) {
            detachChildren(this);
            clicked = false;
            return;
        }
    }

    /**
     * The long-press point is the item's absolute position plus the drag start offsets. Open
     * popups and the current dialog are closed before the parent gets the long press.
     */
    @Override
    public void moveTo(int x, int y) {
        if (getParent() != null) {
            PopupManager.clearAllPopups();
            DialogManager.closeCurrentDialog();
            GraphicsHelper.notifyLongPress(-1);
            getParent().onLongPress(getAbsoluteX() + dragStartX, getAbsoluteY() + dragStartY);
        }
    }

    @Override
    public void onPointerReleased(int x, int y) {
        // Mode 1 tiles, a null child list and an empty child list all return without effect.
        // Otherwise, a prior click detaches the children and hides the current popup.
        if (mode == 1) {
            return;
        }
        if (children == null) {
            return;
        }
        if (children.size() == 0) {
            return;
        }
        if (children.size() == 0 && clicked == false) {
            detachChildren(this);
        } else if (clicked) {
            detachChildren(this);
            PopupManager.hidePopup(PopupManager.currentPopup);
        }
    }

    @Override
    public void dispatchClick(int x, int y, int mode) {
        // clicked is forced to true so the release path detaches children and hides the popup
        // before the listener is notified.
        clicked = true;
        onPointerReleased(0, 0);
        if (listener != null) {
            listener.componentClick(this, x, y, mode);
        }
    }

    @Override
    public boolean handleBack() {
        // Back runs the same release path and always reports the key as handled.
        onPointerReleased(0, 0);
        return true;
    }

    /**
     * Sortable only with a non-empty child list. A locked childContainer also detaches this item's
     * tree as a side effect of the check.
     */
    @Override
    public boolean isSortable() {
        if (children == null) return false;
        if (children.size() == 0) return false;
        if (childContainer != null && childContainer.isLocked()) {
            detachTree(this);
        }
        return true;
    }

    @Override
    public String getTypeName() {
        return "txt";
    }

    @Override
    public void restoreText() {
    }

    @Override
    public void setData(Object text) {
    }

    @Override
    public boolean processItems(boolean force, CachedPage context) {
        // Delegates to prefetch with the stored source, target and mode; the context argument is
        // not used.
        return prefetch(force, prefetchSource, prefetchTarget, prefetchMode);
    }

    @Override
    public byte setLabel(String caption) {
        // Only a new non-null caption changes anything. It updates itemValue, rewraps at the
        // current width and mirrors the caption into a MarkerLayer frame, then returns 0; a null
        // or unchanged caption returns -1.
        if (caption != null && !caption.equals(label)) {
            label = caption;
            itemValue = caption;
            setWidthOnly(width);
            if (UiManager.getCurrentFrame() instanceof MarkerLayer) {
                UiManager.getCurrentFrame().setAttribute("caption", caption);
            }
            return (byte) 0;
        }
        return (byte) -1;
    }
}
