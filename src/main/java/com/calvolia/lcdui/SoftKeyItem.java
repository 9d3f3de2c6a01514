/*
 * Implements a full-screen popup that pairs a soft key bar (navigator) with a list of menu items
 * (content), where items with children open further lists as submenus. The constructor picks the
 * content list type, registers the popup in SoftKeyBar.items and adds the navigator before the
 * content. relayoutContent, layoutCurrent and positionSubmenu place lists from DisplayConfig
 * sizes, and onResize re-runs layoutCurrent when the screen changes. Touch handling is split:
 * onTouchDown sets touchPending and dispatches, and onTouchUp dispatches only while that flag is
 * set. dispose unlinks the content's children and removes the popup from SoftKeyBar.items, so each
 * constructed popup should end in dispose.
 */
package com.calvolia.lcdui;

import com.calvolia.app.AppManager;
import com.calvolia.config2.DisplayConfig;
import com.calvolia.config2.Strings;
import com.calvolia.settings.AppSettings;

public class SoftKeyItem extends ActiveItemHolder {

    /**
     * Screen whose focusedChild is cleared by updateFocus when this popup takes focus.
     */
    private Screen owner;

    /**
     * When false, relayoutContent returns at once and leaves the content where it is.
     */
    public boolean reflowOnLayout = true;
    public boolean autoClose = false;

    protected boolean locked = false;

    /**
     * Read by the constructor, where the field initializer has already set it to true.
     */
    public boolean useGrid = true;

    /**
     * Shared by all popups; while set, every refreshSoftKeys call on any instance runs onResize,
     * and nothing in this class clears it.
     */
    public static boolean needsResize = false;

    /** Set while PopupManager shows this popup. */
    public boolean shown = false;

    /**
     * Covers the whole canvas from the origin, so any touch on the screen reaches this popup's
     * touch handlers.
     */
    public SoftKeyItem(int l, Component parent) {
        super(DisplayConfig.screenWidth, DisplayConfig.canvasHeight);
        setPositionX(0);
        setPositionY(0);

        // Attachment panels and select boxes get a DateWheelList; otherwise a GridPanel is used.
        // Many methods below cast content to DateWheelList.
        if (!useGrid || (parent instanceof BinaryAttachmentPanel) || (parent instanceof SelectBox)) {
            content = new DateWheelList(l);
        }else {
            content = new GridPanel(l);

        }

        // With reconnectEnabled the list hugs the right edge: a 240-wide screen and 100-wide list
        // give x = 140.
        if (AppSettings.reconnectEnabled) {
            content.setPositionX(DisplayConfig.screenWidth - content.getWidth());
        } else {
            content.setPositionX(0);
        }
        // -1 means no item is active yet.
        activeIndex = -1;

        navigator = new SoftKeyBar();
        // Registered in the shared SoftKeyBar list; dispose removes it again.
        SoftKeyBar.items.addElement(this);

        navigator.setLeftText(Strings.leftLabel);
        navigator.setRightText(Strings.rightLabel);

        attachHandler(ComponentClickHandler.getInstance());

        // Navigator is added before content, the same order switchToSubmenu uses when it swaps
        // content.
        super.addChild(navigator);
        super.addChild(content);
    }

    @Override
    public void updateWidth(int width) {
        super.applyWidth(width);
    }

    /**
     * Resizes first if the shared flag is set, then switches to the alternate labels when the
     * current frame has soft key labels.
     */
    public void refreshSoftKeys() {

        if (needsResize) {
            onResize();
        }

        if (navigator != null && FrameManager.getCurrentFrame().hasSoftKeyLabels) {
            navigator.setLeftText(Strings.altLeftLabel);
            navigator.setRightText(Strings.altRightLabel);
        }
    }

    /**
     * Requires content to be a DateWheelList and item an OptionItem; unlike addItems it does not
     * relayout.
     */
    public void addItem(MenuItem2 item, boolean showAlias) {
        ((DateWheelList) content).appendItem((OptionItem) item, showAlias);
    }

    /**
     * Appends all items and then relayouts once from index 0; an empty array still triggers the
     * relayout.
     */
    public void addItems(MenuItem2[] items, boolean showAlias) {
        for (int i = 0; i < items.length; i++) {
            ((DateWheelList) content).appendItem((OptionItem) items[i], showAlias);
        }
        relayoutContent(0);
    }

    /**
     * Indexes address the items of the grid panel, not this popup's own children.
     */
    @Override
    public Component getChildAt(int index) {
        DateWheelList gridPanel = getGridPanel();
        return gridPanel != null ? gridPanel.getChildAt(index) : null;
    }

    /**
     * Detaches every sibling tree on both sides of item, leaving item itself in place, so only one
     * branch stays open.
     */
    private void detachSiblings(MenuItem2 item) {
        MenuItem2 left = (MenuItem2) item.prevSibling;
        while (left != null) {
            MenuItem2.detachTree(left);
            left = (MenuItem2) left.prevSibling;
        }
        MenuItem2 right = (MenuItem2) item.nextSibling;
        while (right != null) {
            MenuItem2.detachTree(right);
            right = (MenuItem2) right.nextSibling;
        }
    }

    /**
     * Items without children are ignored. A first open builds a half-screen-wide child list; a
     * repeat open of a locked list returns before any layout or repaint.
     */
    public void openSubmenu(MenuItem2 item) {
        if (item == null || item.children == null || item.children.size() == 0) {
            return;
        }
        detachSiblings(item);

        if (item.childContainer == null) {

            item.childContainer = new DateWheelList(DisplayConfig.screenWidth / 2);
            activeChild = item.childContainer;
            item.layoutChildren();
        } else {
            // A locked container is already open, so opening again returns here without adding it
            // a second time; these early returns skip the repaint.
            if (item.childContainer.isLocked())
                return;
        }

        // Locking marks the list as open, which the early return above relies on.
        item.childContainer.setLocked(true);
        switchToSubmenu(item);

        item.childContainer.layoutItems();
        TouchGuard.repaint();
    }

    /**
     * A top-level item (no container) replaces content with its child list and re-adds navigator
     * and content; a nested item adds the child list beside the current ones. Either way the child
     * list reuses content's click handler.
     */
    private void switchToSubmenu(MenuItem2 item) {
        positionSubmenu(item);

        if (item.container == null) {
            container = null;
            setInSubmenu(false);

            // The handler is copied before content is reassigned, because afterwards content is
            // the child list itself.
            item.childContainer.setClickHandler(((DateWheelList) content).getClickHandler());

            content = item.childContainer;
            addChild(navigator);
            addChild(content);

            content.updateFocus(true, false);

        } else {

            super.addChild(item.childContainer);
            item.childContainer.updateFocus(true, false);

            item.childContainer.setClickHandler(((DateWheelList) content).getClickHandler());
        }
    }

    /**
     * Clears the owner's focusedChild so focus passes to this popup's list, then forwards the
     * flags to it.
     */
    @Override
    public void updateFocus(boolean focused, boolean keepIcon) {
        if (getOwner() != null) {
            getOwner().focusedChild = null;
        }

        activeChild = content;
        ((DateWheelList) content).updateFocus(focused, keepIcon);
    }

    public void setClickHandler(ItemClickHandler clickHandler) {
        ((DateWheelList) content).setClickHandler(clickHandler);
    }

    /**
     * Anchors the list above the soft keys: canvasHeight 320, textPadding 20 and list height 100
     * give y = 200, or 220 when the navigator is hidden.
     */
    @Override
    public void relayoutContent(int startIndex) {
        if (!reflowOnLayout) {
            return;
        }
        int margin = DisplayConfig.textPadding;

        if (navigator != null && !navigator.isShown()) {
            margin = 0;
        }
        // An empty list is not moved.
        if (content.lastChild != null) {
            content.setPositionY(DisplayConfig.canvasHeight - margin - content.getHeight());

            // In a full-screen FileBrowser the side follows the app's text direction:
            // right-aligned for "rtl", left otherwise.
            if (FrameManager.getCurrentFrame() != null
                    && FrameManager.getCurrentFrame() instanceof FileBrowser && com.calvolia.config.AppLauncher.fullScreen) {
                if ("rtl".equals(AppManager.currentApp.textDirection))
                    content.setPositionX(DisplayConfig.screenWidth - content.getWidth());
                else
                    content.setPositionX(0);
            } else if (AppSettings.reconnectEnabled) {
                content.setPositionX(DisplayConfig.screenWidth - content.getWidth());
            } else {
                content.setPositionX(0);
            }
        }
    }

    @Override
    public boolean dispatchUp(Component s, int x, int y) {
        Component t = firstChild;
        while (t != null) {
            if (t instanceof DateWheelList
                    && (ComponentBuilder.isWithinBounds(x, y, t) || (navigator != null && ComponentBuilder
                    .isWithinBounds(x, y, navigator)))) {
                return super.dispatchUp(s, x, y);
            }
            t = t.prevSibling;
        }
        return super.dispatchUp(s, x, y);
    }

    public void setContentX(int x) {
        content.setPositionX(x);
    }

    public void setContentWidth(int width) {
        content.setWidth(width);
    }

    /**
     * Counts DateWheelList children walking from firstChild along prevSibling; submenu lists added
     * by switchToSubmenu are included.
     */
    public int countGridChildren() {
        Component c = firstChild;
        int count = 0;
        while (c != null) {
            if (c instanceof DateWheelList) {
                count++;
            }
            c = c.prevSibling;
        }
        return count;
    }

    /**
     * Walks from lastChild along nextSibling and returns the first DateWheelList found; with none
     * it falls back to content.
     */
    public DateWheelList getGridPanel() {
        Component c = lastChild;
        while (c != null) {
            if (c instanceof DateWheelList) {
                return (DateWheelList) c;
            }
            c = c.nextSibling;
        }
        return (DateWheelList) content;
    }

    @Override
    public void resetLayout() {
        content.resetLayout();
    }

    /**
     * Children are unlinked from each other and from the list. The four shared frames checked
     * first are only unlinked, the detail and list frames are left as they are, and every other
     * child is disposed before unlinking.
     */
    @Override
    public void dispose() {
        if (content != null && content.firstChild != null) {
            Component c = content.firstChild;
            while (c != null) {
                // The next child is read before unlinking, since unlinking clears prevSibling.
                Component next = c.prevSibling;
                // shared frames are only unlinked, never disposed
                if (c != FrameManager.getInstance().homeFrame
                        && c != FrameManager.getInstance().helpFrame
                        && c != FrameManager.getInstance().optionsFrame
                        && c != FrameManager.getInstance().closeFrame) {
                    if (c != FrameManager.getInstance().detailFrame
                            && c != FrameManager.getInstance().listFrame) {
                        c.dispose();
                        c.nextSibling = null;
                        c.prevSibling = null;
                        c.container = null;
                    }
                } else {
                    c.nextSibling = null;
                    c.prevSibling = null;
                    c.container = null;
                }
                c = next;
            }
        }
        // Drops the references and deregisters from SoftKeyBar.items, matching the constructor.
        container = null;
        content = null;
        navigator = null;
        SoftKeyBar.items.removeElement(this);
    }

    @Override
    public void onTouchDown(int x, int y) {
        // Marks a pending press so the matching onTouchUp will dispatch.
        touchPending = true;
        boolean handled = false;
        // Children are tried from lastChild along nextSibling; the first that handles the press
        // stops the walk.
        Component t = lastChild;
        while (t != null) {
            if (dispatchDown(t, x, y)) {
                handled = true;
                break;
            }
            t = t.nextSibling;
        }
        // A press that no child handled and that falls outside the navigator resets the window
        // through UiManager.
        if (!handled && (navigator == null||(navigator != null&&!ComponentBuilder.isWithinBounds(x, y, navigator)))) {
            UiManager.resetWindow();
        }
    }

    @Override
    public void onTouchUp(int x, int y) {
        // Clearing the flag before dispatching means each press produces at most one release
        // dispatch; a release without a press is ignored.
        if (touchPending) {
            touchPending = false;
            Component t = lastChild;
            while (t != null) {
                if (dispatchUp(t, x, y)) {
                    return;
                }
                t = t.nextSibling;
            }
        } else {
            return;
        }
    }

    /** Makes the popup visible; PopupManager lays out and posts it. */
    public void show() {
        setVisible(true);
    }

    /** Makes the item at index the active one. */
    public void setIndex(int index) {
        activeIndex = index;
    }

    public Screen getOwner() {
        return owner;
    }

    public void setOwner(Screen owner) {
        this.owner = owner;
    }

    /**
     * Resizes the popup to the screen, puts the navigator at canvasHeight - textPadding, and
     * re-runs layoutCurrent when content is a DateWheelList.
     */
    @Override
    public void onResize() {
        setWidth(DisplayConfig.screenWidth);
        setHeight(DisplayConfig.canvasHeight);
        if (navigator != null) {
            navigator.setWidth(DisplayConfig.screenWidth);
            navigator.setPositionY(DisplayConfig.canvasHeight - DisplayConfig.textPadding);
            if (content instanceof DateWheelList) {
                layoutCurrent();
            }
        }

        adjustForTable();
    }

    /**
     * Places the list against the right edge when the focus item is a TableScreen; any exception,
     * such as a failed cast, is printed and layout continues.
     */
    private void adjustForTable() {
        try {
            if (((DateWheelList) content).focusItem instanceof TableScreen) {
                if (((TableScreen) ((DateWheelList) content).focusItem).changed)
                    content.setPositionX(DisplayConfig.canvasHeight - content.getWidth());
                else
                    content.setPositionX(DisplayConfig.screenWidth - content.getWidth());
                setWidth(DisplayConfig.screenWidth);
                setHeight(DisplayConfig.canvasHeight);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sizes the list to the select box with items one pixel narrower, opens it below the box, and
     * flips it above the box with scrolling on when it would pass contentHeight + statusBarHeight.
     */
    private void adjustForSelect() {
        if (content instanceof DateWheelList) {
            DateWheelList grid = (DateWheelList) content;
            if (grid.focusItem instanceof SelectBox) {
                SelectBox select = (SelectBox) grid.focusItem;
                grid.setWidth(select.getWidth());
                setContentWidth(select.getWidth() - 1);
                MenuItem2 item = (MenuItem2) grid.firstChild;
                while (item != null) {
                    item.setWidth(select.getWidth() - 1);
                    item = (MenuItem2) item.prevSibling;
                }

                int y = select.getAbsoluteY();
                int x = select.getAbsoluteX();

                int width = grid.getWidth();

                // keep the list inside the right screen edge
                if (x + width > DisplayConfig.screenWidth - 1) {
                    x = (DisplayConfig.screenWidth - 1) - width;
                }
                x += 1;
                setContentX(x);

                content.setPositionY(y + select.getHeight());

                if (content.getAbsoluteY() + content.getHeight() > DisplayConfig.contentHeight
                        + DisplayConfig.statusBarHeight) {
                    content.setPositionY(y - content.getHeight());

                    ((DateWheelList) content).setScrollable(true);
                    if (content.getAbsoluteY() + content.getHeight() > content.getRightInset()
                            - content.getLeftInset()) {
                        content.setPositionY(y - content.getHeight());
                    }
                    // If flipping pushed the list above the top inset, it is pinned two pixels
                    // below that inset.
                    if (content.getAbsoluteY() < content.getTopInset()) {
                        content.setPositionY(content.getTopInset() + 2);
                    }
                }
            }
        }
    }

    /**
     * Places the list next to the active attachment: midY is its vertical midpoint and y its
     * horizontal midpoint (x 100, width 40 gives y = 120). Needs content to be a DateWheelList
     * whose focus item is a BinaryAttachmentPanel.
     */
    private void adjustForFileSet() {
        BinaryAttachmentPanel input = (BinaryAttachmentPanel) ((DateWheelList) content).focusItem;
        BinaryAttachmentPanel.AttachmentItem item = (BinaryAttachmentPanel.AttachmentItem) input.activeChild;
        int midY = item.getAbsoluteY() + item.getHeight() / 2;
        int x = item.getAbsoluteX(), y = x + item.getWidth() / 2;

        if (((DateWheelList) content).getChildCount() > 0) {

            int offset = (y) + item.getPositionX();
            // If the list would pass the right edge, it ends at the midpoint when that still
            // clears the panel's x, otherwise it is aligned to the right screen edge.
            if (offset + ((DateWheelList) content).getWidth() > DisplayConfig.screenWidth) {
                if (y - ((DateWheelList) content).getWidth() > input.getPositionX()) {
                    x = y - ((DateWheelList) content).getWidth();
                } else {
                    x = DisplayConfig.screenWidth - ((DateWheelList) content).getWidth();
                }
            } else {
                x = y;
            }
            // Vertically the list opens below midY if it fits, else above it if that stays
            // positive, else it ends at contentHeight.
            if (midY + ((DateWheelList) content).getHeight() <= DisplayConfig.contentHeight
                    + DisplayConfig.statusBarHeight) {
                midY = midY;
            } else if (midY - ((DateWheelList) content).getHeight() > 0) {
                midY -= ((DateWheelList) content).getHeight();
            } else {
                midY = DisplayConfig.contentHeight - ((DateWheelList) content).getHeight();
            }
            if (x < 0) {
                x = 5;
            }
            ((DateWheelList) content).setPositionX(x + 1);
            ((DateWheelList) content).setPositionY(midY);
        }
    }

    /**
     * Lays out the content by focus item type; the display is repainted on every path.
     */
    public void layoutCurrent() {

        // The select and attachment branches position the list themselves; the last branch
        // rebuilds the whole menu and its submenus.
        setWidth(DisplayConfig.screenWidth);

        if (((DateWheelList) content).focusItem instanceof SelectBox) {
            adjustForSelect();
        } else if (((DateWheelList) content).focusItem instanceof BinaryAttachmentPanel) {
            adjustForFileSet();
        } else {
            navigator.onResize();
            ((DateWheelList) content).layoutItems();

            // Narrow lists are given a preferred width of half the screen.
            if (((DateWheelList) content).getWidth() <= DisplayConfig.screenWidth / 2
                    || ((DateWheelList) content).getWidth() == (DisplayConfig.canvasHeight + DisplayConfig.baseFontSize) / 2) {
                ((DateWheelList) content).preferredWidth = DisplayConfig.screenWidth / 2;
            }

            // Walks the items along prevSibling, refreshing captions and re-placing each item's
            // submenu; nested containers are set to half the screen width.
            MenuItem2 ext = (MenuItem2) content.firstChild;
            while (ext != null) {
                ext.updateCaption();
                if (ext.children != null && ext.children.size() != 0) {

                    positionSubmenu(ext);
                    for (int j = 0; j < ext.children.size(); j++) {
                        ext.children.get(j).updateCaption();
                        if (ext.children.get(j).container != null) {
                            ext.children.get(j).container.setWidth(DisplayConfig.screenWidth / 2);
                        }
                    }
                }
                ext = (MenuItem2) ext.prevSibling;
            }
            // The popup returns to the origin and the list is anchored bottom-right above the soft
            // keys.
            setPositionY(0);
            content.setPositionY(DisplayConfig.canvasHeight - DisplayConfig.textPadding - content.getHeight());

            content.setPositionX(DisplayConfig.screenWidth - content.getWidth());
        }

        TouchGuard.repaint();
    }

    /**
     * activeChild is set even when the item has no child list. A top-level item starts at x =
     * getWidth(); a nested item's list is placed beside its parent list, overlapping by scale * 3
     * / 2.
     */
    private void positionSubmenu(MenuItem2 ext) {

        this.activeChild = ext.childContainer;

        if (ext.childContainer != null) {
            int x = getWidth();
            if (ext.container != null) {
                boolean enabled = ((DateWheelList) ext.container).enabled;

                // An enabled parent list sends its child to the left and marks the child disabled;
                // a disabled parent sends it to the right.
                if (enabled && ext.childContainer != null) {
                    ext.childContainer.enabled = !enabled;
                }

                int baseX = ext.container.getAbsoluteX();
                if (enabled) {
                    // Example: parent x 120, child width 100, scale 4 gives 120 - 100 + 6 = 26; a
                    // negative result is clamped to 0.
                    x = ext.childContainer != null ? baseX
                            - ext.childContainer.getWidth() + DisplayConfig.scale * 3 / 2 : baseX;
                    x = x >= 0 ? x : 0;
                } else {
                    x = baseX + ext.container.getWidth() - DisplayConfig.scale * 3 / 2;
                    // A child running past the right edge is shifted so it ends at the screen
                    // edge.
                    if (x + ext.childContainer.getWidth() > DisplayConfig.screenWidth) {
                        x = DisplayConfig.screenWidth - ext.childContainer.getWidth();
                    }
                }
            }

            if (ext.childContainer != null) {
                ext.childContainer.setPositionX(x);
            }
            // bottomLimit is the room from the item down to the soft keys (or to the canvas bottom
            // when the navigator is hidden); topLimit is the room from the status bar down to the
            // item.
            int bottomLimit = DisplayConfig.canvasHeight - DisplayConfig.textPadding
                    - ext.getAbsoluteY();
            int topLimit = ext.getAbsoluteY() - DisplayConfig.statusBarHeight;

            if (navigator != null) {
                if (navigator.isShown()) {
                    bottomLimit = DisplayConfig.canvasHeight - DisplayConfig.textPadding
                            - ext.getAbsoluteY();
                } else {
                    bottomLimit = DisplayConfig.canvasHeight - ext.getAbsoluteY();
                }
            }

            // decide whether the child list is shown below or above the item
            if (ext.childContainer != null) {
                int childHeight = ext.childContainer.getHeight();
                // With canvasHeight 320, padding 20 and item y 200 the bottom room is 100; a
                // 120-high list does not fit, so with status bar 20 the top room 180 is used and
                // the list ends at the item's bottom edge.
                if (childHeight <= bottomLimit) {
                    ext.childContainer.setPositionY(ext.getAbsoluteY());
                } else if (childHeight <= topLimit) {
                    ext.childContainer.setPositionY(ext.getAbsoluteY() + ext.getHeight()
                            - childHeight);
                } else {
                    // Too tall for either side, the list starts two pixels below the status bar.
                    ext.childContainer.setPositionY(DisplayConfig.statusBarHeight + 2);
                }
            }
        }
    }

    /**
     * Applies the same horizontal offset to every item, casting each to MenuItem2; a null list is
     * ignored.
     */
    public static void setItemsOffset(DateWheelList list, int offset) {
        if (list != null) {
            for (int i = 0; i < list.childCount; i++) {
                ((MenuItem2) list.getChildAt(i)).setOffsetX(offset);
            }
        }
    }

    /** Gives each item of the list (a null list is ignored) the width. */
    public static void fitItems(DateWheelList list, int width) {
        if (list != null) {
            for (int i = 0; i < list.childCount; i++) {
                list.getChildAt(i).setWidth(width);
            }
        }
    }

}
