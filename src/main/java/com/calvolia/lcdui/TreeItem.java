/*
 * Represents one row of a tree list owned by a ListDisplay manager. Each node keeps its parent,
 * its child list and its depth, and paints its own indent, icon, title, descendant-count badge,
 * and right-edge arrow or check mark. Selection is held in two flags per node, the current state
 * and the last state; applySelection and applySelectionFromParent push a change down the subtree
 * and, when the manager's expandAll is on, up through ancestors. Taps go through dispatchClick
 * into onDrag's hit zones, which select the row, open or close the branch, or turn the node's link
 * into an HTTP or bridge request for UiManager. A node must be attached to a manager before
 * children are inserted or it is painted, because those paths read the manager without a null
 * check.
 */
package com.calvolia.lcdui;

import com.calvolia.adapter.ui.GraphicsHelper;
import com.calvolia.app.AppManager;
import com.calvolia.config.AppLauncher;
import com.calvolia.config2.DisplayConfig;
import com.calvolia.config2.Strings;
import com.calvolia.net2.ReceiveHandler;
import com.calvolia.request.HttpRequest2;
import com.calvolia.request.RequestBase;
import com.calvolia.request.RequestFactory;
import com.calvolia.settings.AppSettings;
import com.calvolia.util.DomUtils;
import com.calvolia.util.StringUtils;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Single node in the tree widget.
 */
public class TreeItem extends Component implements ReceiveHandler, Linkable, ClickListener {

    /**
     * Tap zone width before the icon in onDrag, also used to offset markers: the height of font
     * (0, 0, 16) plus 7 pixels, computed once when the class loads.
     */
    public static int iconWidth = GraphicsHelper.getFontHeight(GraphicsHelper.createFont(0, 0, 16)) + 7;
    public static int rowMargin = GraphicsHelper.getFontHeight(GraphicsHelper.createFont(0, 0, 16)) + 2;
    /**
     * Slack added by layoutWidth. The integer divisions run before scaling, so an iconWidth of 23
     * at scale 2 gives 23 / 3 = 7, then 7 / 2 = 3, then 3 * 2 = 6.
     */
    private static final int childOffset = com.calvolia.lcdui.TreeItem.iconWidth / 3 / 2 * DisplayConfig.scale;
    /**
     * Indent per tree level. layout multiplies it by depth, so a depth-3 node at scale 2 starts 60
     * pixels in.
     */
    private static int levelIndent = 10 * DisplayConfig.scale;
    private static boolean dirtyFlag = false;
    private static com.calvolia.lcdui.TreeItem lastFocused = null;
    private static int tickCounter = 0;
    /**
     * Scratch result shared by findFirstSelected and searchSelected. Because it is static, it
     * keeps the last search's node between calls.
     */
    private static com.calvolia.lcdui.TreeItem searchResult = null;

    /**
     * Parent node, null for the root. getRoot and the upward selection passes stop there.
     */
    private com.calvolia.lcdui.TreeItem parent3 = null;
    /**
     * Child nodes in display order. dispose sets this to null, so the readers in this class check
     * for null first.
     */
    private ArrayList<com.calvolia.lcdui.TreeItem> children = new ArrayList<com.calvolia.lcdui.TreeItem>();
    /**
     * Copied from the manager's expandAll on insert. When true, layout reserves a half-height slot
     * for a check arrow, a tap on that slot toggles selection, and selection spreads to ancestors.
     * When false, a tap makes the row the single focused selection.
     */
    private boolean expanded = true;
    private boolean selected3 = false;
    /**
     * Last selection state, kept beside selected3 so syncSelection can copy either one into the
     * other.
     */
    private boolean lastSelected = false;
    public String title = null;
    private int depth = 0;
    /**
     * Whether the branch is shown open. toggle flips it and calls the manager's expand or collapse
     * to match.
     */
    private boolean opened = false;
    private boolean showSeparator = true;
    public String description = null;
    /**
     * Parsed response stored by processReceiveOver. While it is non-null, hasChildren reports a
     * branch even with no child items.
     */
    Object payload = null;
    private boolean visible = false;
    private ListDisplay manager = null;
    private String link = null;
    private String frameName = null;
    private boolean checkable = false;
    /**
     * Window target for openLink and the expanded tap path. The non-expanded tap path uses
     * "_blank" instead.
     */
    private String target = "_self";
    /**
     * Side of the check arrow box. paintItem sets it to the larger of the font height and the icon
     * height.
     */
    private int textWidth;
    /**
     * Offsets from the row's left edge, filled by layout. rowTop always equals rowIndent.
     */
    int textX;
    int iconX;
    int rowTop;
    int spacingX = 5;
    int scrollX = 0;
    int spacingY = 5;
    int lastWidth = 0;
    /**
     * Width of the last drawn badge text. It keeps its old value when the count drops to zero.
     */
    int suffixWidth = 0;
    int countX;
    int rowIndent;
    public CachedImage icon;
    public int itemWidth = GraphicsHelper.getFontHeight(GraphicsHelper.getDefaultFont());
    public boolean busy = false;
    public String altLabel = "";
    public boolean noIcon = false;
    private boolean expandOnLoad = false;
    /**
     * Single-select target cached by findSelectedChild. applySelection searches only while this is
     * empty.
     */
    private com.calvolia.lcdui.TreeItem selectedChild = null;
    public final int rightInset = DisplayConfig.smallGap;
    /**
     * Receive buffer, replaced by processReceiveCmd for every response.
     */
    ByteArrayOutputStream buffer = null;
    /**
     * Width computed by layoutWidth. A value of 0 means not computed yet, and getPreferredWidth
     * then falls back to getWidth.
     */
    int cachedWidth = 0;
    public boolean visited = false;
    /** Top offset of the title inside the row, so that it sits centred. */
    public int height_offset;

    public TreeItem() {
        // The node registers itself as its own click listener. Its componentClick does nothing, so
        // taps are handled in dispatchClick.
        setFocusable(true);
        this.setListener((ClickListener)this);
    }

    public boolean isVisible() {
        return this.visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public ListDisplay getManager() {
        return manager;
    }

    /** Clear tree */
    public void reset(Object a) {
        // Keeps the node but drops its description and children, so hasChildren turns false unless
        // a payload remains. Needs an attached manager.
        description = "";
        children.clear();
        manager.setFocusedItem(manager.getFocusedItem());
    }

    public void insertChild(com.calvolia.lcdui.TreeItem item, boolean propagate) {
        // Order matters. Depth is set before layout because layout derives the indent from it, and
        // expandAll is read from this node's manager, so this node must already be attached. A
        // selected item becomes the manager's focused item. With propagate, an unselected item
        // under a selected parent makes the parent re-run its downward selection pass. Finally
        // attach hands the manager to the whole subtree of the new item.
        item.parent3 = this;
        item.depth = getLevel() + 1;
        item.setExpanded(manager.expandAll);
        item.layout();
        if (item.isSelected3()) {
            manager.focusedItem = item;
        }

        if (propagate && !item.isSelected3() && item.parent3.isSelected3()) {
            item.parent3.applySelection(true, true, false);
        }

        if (children == null) {
            children = new ArrayList<com.calvolia.lcdui.TreeItem>();
        }
        children.add(item);
        item.attach(manager);
    }

    public void addChild(com.calvolia.lcdui.TreeItem item) {
        insertChild(item, true);
    }

    public void attach(ListDisplay manager) {
        // Recurses so that every descendant shares one manager. Children set to null by dispose
        // are skipped.
        this.manager = manager;
        if (children != null) {
            for (int i = 0; i < children.size(); i++) {
                com.calvolia.lcdui.TreeItem child = children.get(i);
                child.attach(manager);
            }
        }
    }

    @Override
    public void setPositionX(int x) {
        super.setPositionX(x);
    }

    public boolean isExpanded() {
        return expanded;
    }

    /**
     * Path of this node's titles from the root.
     */
    public String getPath() {
        // Needs a parent. The walk stops at the node whose parent has no container, and that
        // parent's title is left out. For R (no container) > A > B, calling this on B gives "A/B"
        // when A has a container.
        return parent3.container == null ? title : parent3.getPath() + "/" + title;
    }

    public void toggle() {
        // opened starts false, so the first call expands.
        if (opened) {
            manager.collapse(this);
            opened = false;
        } else {
            manager.expand(this);
            opened = true;
        }
    }

    /**
     * Set selection.
     */
    public void select(boolean selected) {
        // Runs applySelection with both the downward and the upward passes on.
        applySelection(selected, true, true);
    }

    public void applySelection(boolean selected, boolean alternate, boolean flagOnly) {
        // Both flags change here. With alternate a downward pass follows; with flagOnly an upward
        // pass follows. The upward calls pass alternate as false, so a parent taking its new state
        // does not push it back down over the siblings.
        this.selected3 = selected;
        lastSelected = selected;

        if (alternate && children != null) {
            // Single-select mode: runs when StringUtils.isEmpty does not report the manager empty
            // and expandAll is off. Only one leaf may carry the state.
            if (!StringUtils.isEmpty(manager) && manager.expandAll == false) {
                if (StringUtils.isEmpty(selectedChild)) {
                    // Searched once per node. findSelectedChild looks only at the root's direct
                    // children and keeps the last selected one.
                    selectedChild = findSelectedChild(getRoot());
                }

                for (int i = 0; i < children.size(); i++) {
                    com.calvolia.lcdui.TreeItem child = children.get(i);
                    if (child.hasChildren()) {
                        // Branches recurse first and then have their own flags cleared, so in this
                        // mode only leaves stay selected.
                        child.applySelection(selected, alternate, false);
                        child.selected3 = false;
                        child.lastSelected = false;
                    } else {
                        // Only the cached leaf takes the state. It goes through
                        // setSelectedAndNotify so the manager hears of it, and every other leaf is
                        // cleared.
                        if (!StringUtils.isEmpty(selectedChild) && selectedChild == child) {
                            child.setSelectedAndNotify(selected);
                            child.selected3 = selected;
                            child.lastSelected = selected;
                        } else {
                            child.selected3 = false;
                            child.lastSelected = false;
                        }
                    }
                }
            } else {
                // expandAll mode, or no manager: every leaf takes the state. Each branch gets it
                // from its own recursive call.
                for (int i = 0; i < children.size(); i++) {
                    com.calvolia.lcdui.TreeItem child = children.get(i);
                    if (child.hasChildren()) {
                        child.applySelection(selected, true, false);
                    } else {
                        child.selected3 = selected;
                        child.lastSelected = selected;
                    }
                }
            }
        }

        // Upward pass, only in expandAll mode. Example: a parent has leaves A, B and C, with A and
        // B selected. Selecting C finds all three checked, so the parent is selected and the check
        // repeats one level higher.
        if (flagOnly && parent3 != null && manager.expandAll) {
            if (selected) {
                boolean allChecked = true;
                if (parent3.children != null) {
                    for (int i = 0; i < parent3.children.size(); i++) {
                        if (parent3.children.get(i).selected3 == false) {
                            allChecked = false;
                            break;
                        }
                    }
                }

                if (allChecked) {
                    parent3.applySelection(true, false, true);
                } else {
                    parent3.applySelection(false, false, true);
                }
            } else {
                // Deselecting always clears the parent, and through it each ancestor.
                parent3.applySelection(false, false, true);
            }
        }
    }

    public void applySelectionFromParent(boolean selected, boolean alternate, boolean flagOnly) {
        // Same shape as applySelection's expandAll branch, but only the current flag changes,
        // which leaves lastSelected for syncSelection to compare against.
        this.selected3 = selected;

        if (alternate && children != null) {
            for (int i = 0; i < children.size(); i++) {
                com.calvolia.lcdui.TreeItem child = children.get(i);
                if (child.hasChildren()) {
                    child.applySelectionFromParent(selected, true, false);
                } else {
                    child.selected3 = selected;
                }
            }
        }

        if (flagOnly && parent3 != null && manager.expandAll) {
            if (selected) {
                boolean allChecked = true;
                if (parent3.children != null) {
                    for (int i = 0; i < parent3.children.size(); i++) {
                        if (parent3.children.get(i).selected3 == false) {
                            allChecked = false;
                            break;
                        }
                    }
                }

                // When some sibling is unselected, the parent is left as it is; applySelection
                // would clear it instead.
                if (allChecked) {
                    parent3.applySelectionFromParent(selected, false, true);
                }
            } else {
                parent3.applySelectionFromParent(false, false, true);
            }
        }
    }

    private com.calvolia.lcdui.TreeItem getRoot() {

        com.calvolia.lcdui.TreeItem sel = this;
        while (sel.parent3 != null) {
            sel = sel.parent3;
        }

        return sel;
    }

    public boolean isOpened() {
        return opened;
    }

    public int getDepth() {
        return depth;
    }

    public boolean hasChildren() {
        // A node counts as a branch when it has a payload, a non-empty description or at least one
        // child. A node whose children list is null after dispose and that has neither of the
        // others is a leaf.
        boolean result = true;
        if (payload == null && (description == null || description.length() == 0)) {
            if (children != null && !children.isEmpty()) {
                if (children.isEmpty()) {
                    result = false;
                }
            } else {
                result = false;
            }
        }
        return result;
    }

    public int getChildCount() {
        return children == null ? 0 : children.size();
    }

    public com.calvolia.lcdui.TreeItem getChild(int index) {
        // Returns null for an index at or past the end. A negative index reaches ArrayList.get and
        // throws IndexOutOfBoundsException.
        return children != null && !children.isEmpty() && index < children.size() ? children.get(index) : null;
    }

    public void setExpanded(boolean flag) {
        expanded = flag;
    }

    /**
     * Collect selected leaf/branch nodes into a list.
     */
    public ArrayList<com.calvolia.lcdui.TreeItem> collectSelected(com.calvolia.lcdui.TreeItem root, boolean leafOnly) {
        // Searches the subtree of the given root, not this node's, and never adds the root itself.
        // The walk is pre-order, so parents come before their children in the result.
        ArrayList<com.calvolia.lcdui.TreeItem> result = new ArrayList<com.calvolia.lcdui.TreeItem>();

        if (root.hasChildren() && root.children != null) {
            for (int i = 0; i < root.children.size(); i++) {
                stripTree(root.children.get(i), result, leafOnly);
            }
        }

        return result;
    }

    private static void stripTree(com.calvolia.lcdui.TreeItem item, ArrayList<com.calvolia.lcdui.TreeItem> out, boolean leafOnly) {
        // With leafOnly, every selected node is added, branches included. Without it, only
        // selected nodes that have children are added.
        if (item.selected3) {
            if (leafOnly) {
                out.add(item);
            } else if (item.hasChildren()) {
                out.add(item);
            }
        }

        // Descends whether or not the node itself is selected.
        if (item.hasChildren() && item.children != null) {
            for (int i = 0; i < item.children.size(); i++) {
                stripTree(item.children.get(i), out, leafOnly);
            }
        }
    }

    public static com.calvolia.lcdui.TreeItem findByTitle(com.calvolia.lcdui.TreeItem root, String title) {
        // Pre-order, depth-first: the node is tested before its children, the first match wins,
        // and null means no match. A null title argument never matches, because
        // nodeTitle.equals(null) is false.
        com.calvolia.lcdui.TreeItem match = null;
        String nodeTitle = root.getTitle();
        if (nodeTitle != null && nodeTitle.equals(title)) {
            match = root;
        } else if (root.hasChildren() && root.children != null) {
            for (int i = 0; i < root.children.size(); i++) {
                match = findByTitle(root.children.get(i), title);
                if (match != null) {
                    break;
                }
            }
        }

        return match;
    }

    public Object getValue() {
        return value;
    }

    public String getTitle() {
        return title;
    }

    public static com.calvolia.lcdui.TreeItem findFirstSelected(com.calvolia.lcdui.TreeItem root) {
        // searchResult starts as the root, and searchSelected replaces it with the first selected
        // node in pre-order. If nothing is selected, the root's own unselected state makes this
        // return null. A selected root is returned at once.
        searchResult = root;
        searchSelected(root);
        return searchResult.isSelected3() ? searchResult : null;
    }

    private static void searchSelected(com.calvolia.lcdui.TreeItem node) {
        // A selected node ends its branch without being descended into. The loop below stops at
        // the first child subtree that yields a selected node.
        if (!node.isSelected3()) {
            for (int i = 0; i < node.getChildCount(); i++) {
                searchSelected(node.getChild(i));
                if (searchResult.selected3) {
                    return;
                }
            }
        } else {
            searchResult = node;
        }
    }

    @Override
    public boolean onPaintHandled(Object g) {
        return true;
    }

    public void paintBackground(Object g, int x, int y, int w, int h) {

        // In single-select mode a background is always drawn, selected or normal. In expandAll
        // mode only a focused row (when sdkReady) or an active row gets one, because && binds
        // tighter than ||.
        if (!this.expanded) {
            if (!isActive() && !this.selected3) {
                CanvasDrawer.drawImage(g, Dimens.getBgNormal().getSurface(), x, y, w, h);
            } else {
                CanvasDrawer.drawImage(g, Dimens.getBgSelected().getSurface(), x, y, w, h);
            }
        } else if (this.focused && UiManager.sdkReady || this.isActive()) {
            CanvasDrawer.drawImage(g, Dimens.getBgSelected().getSurface(), x, y, w, h);
        }
    }

    @Override
    public void onPrepaint(Object g) {
        // paintItem draws in screen space, so the absolute position is passed in.
        int relX = getAbsoluteX();
        int relY = getAbsoluteY();
        paintItem(relX, relY, g);
    }

    public void layout() {
        // Example: depth 2 at scale 1 gives rowTop 20. With height 40 and a 16-pixel icon, the
        // expanded layout yields iconX = 20 + 20 + (20 - 16) / 2 = 42 and textX = 60.
        rowIndent = this.depth * levelIndent;
        rowTop = rowIndent;
        if (this.icon != null && this.icon.getSurface() != null) {
            int adjustedHeight;
            // Icon size used for centering is capped at half the row height; a wider icon is
            // clipped in paintItem.
            if (this.icon.getWidth() >= this.height / 2) {
                adjustedHeight = this.height / 2;
            } else {
                adjustedHeight = this.icon.getWidth();
            }

            // In expandAll mode the first half-height slot holds the check arrow and the icon
            // moves to the second; otherwise the icon takes the first slot.
            if (this.expanded) {
                iconX = rowTop + this.height / 2 + (this.height / 2 - adjustedHeight) / 2;
                textX = rowTop + this.height;
                countX = textX + GraphicsHelper.stringWidth(font, this.title, cache);
            } else {
                iconX = rowTop + (this.height / 2 - adjustedHeight) / 2;
                textX = rowTop + this.height / 2;
                countX = textX + GraphicsHelper.stringWidth(font, this.title, cache);
            }

        } else if (this.expanded) {
            // Without a loaded icon, the stock folder icon's width centers the slot, matching what
            // paintItem draws in its place.
            iconX = rowTop + this.height / 2 + (this.height / 2 - Dimens.getFolderIcon().getWidth()) / 2;
            textX = rowTop + this.height;
            countX = textX + GraphicsHelper.stringWidth(font, this.title, cache);
        } else {
            iconX = rowTop;
            textX = rowTop + this.height / 2;
            countX = textX + GraphicsHelper.stringWidth(font, this.title, cache);
        }
    }

    public void paintItem(int rectX, int rectY, Object dc) {

        int labelColor = ColorPalette.titleColor;
        int descColor = ColorPalette.bodyColor;
        int rowWidth;
        // The row spans the wider of the manager's minimum width and the width the manager
        // computes.
        if (manager.minWidth > manager.computeMinWidth()) {
            rowWidth = manager.minWidth;
        } else {
            rowWidth = manager.computeMinWidth();
        }

        CachedImage icon;
        // Single-select rows get the selected background and focused colors when selected or
        // active. Otherwise altLabel picks the look: empty draws the normal background, the
        // placeholder paints the spinner view, and any other text draws a marker.
        if (!this.expanded) {
            if (this.hasChildren()) {
                if (this.selected3 || this.isActive()) {
                    labelColor = ColorPalette.focusedColor;
                    descColor = ColorPalette.focusedColor;
                    this.paintBackground(dc, rectX, rectY, rowWidth, this.height);
                } else {
                    labelColor = ColorPalette.titleColor;
                    descColor = ColorPalette.bodyColor;
                    CanvasDrawer.drawImage(dc, Dimens.getBgNormal().getSurface(), rectX, rectY, rowWidth, this.height);
                }
            } else if (this.isActive() || this.selected3) {
                labelColor = ColorPalette.focusedColor;
                descColor = ColorPalette.focusedColor;
                this.paintBackground(dc, rectX, rectY, rowWidth, this.height);
            } else {
                labelColor = ColorPalette.titleColor;
                descColor = ColorPalette.bodyColor;
                if (this.altLabel.equals("")) {
                    CanvasDrawer.drawImage(dc, Dimens.getBgNormal().getSurface(), rectX, rectY, rowWidth, this.height);
                } else if (this.altLabel.equals(Strings.LABEL_PLACEHOLDER)) {
                    this.paintInline(rectX, rectY, dc);
                } else {
                    // The marker is indented one level less than depth, plus a third of iconWidth,
                    // and is centered vertically in the inner height.
                    GraphicsHelper.drawImage(dc, Dimens.getMarker().getSurface(), rectX + iconWidth / 3 + (this.depth - 1) * levelIndent, rectY + (this.getInnerHeight() - Dimens.getMarker().getHeight()) / 2, 51);
                }
            }
        } else if (this.isContainerFocused() && UiManager.sdkReady || this.isActive()) {
            labelColor = ColorPalette.focusedColor;
            descColor = ColorPalette.focusedColor;
            this.paintBackground(dc, rectX, rectY, rowWidth, this.height);
        } else if (this.altLabel.equals("")) {
            CanvasDrawer.drawImage(dc, Dimens.getBgNormal().getSurface(), rectX, rectY, rowWidth, this.height);
        } else if (this.altLabel.equals(Strings.LABEL_PLACEHOLDER)) {
            this.paintInline(rectX, rectY, dc);
        } else {
            GraphicsHelper.drawImage(dc, Dimens.getMarker().getSurface(), rectX + iconWidth / 3 + (this.depth - 1) * levelIndent, rectY + (this.getInnerHeight() - Dimens.getMarker().getHeight()) / 2, 51);
        }

        if (this.showSeparator) {
            // separator line at the bottom of the row
            CanvasDrawer.drawImage(dc, Dimens.getSeparator().getSurface(), rectX, rectY + this.height - Dimens.getSeparator().getHeight(), this.getOuterWidth(), Dimens.getSeparator().getHeight());
        }

        if (!this.noIcon) {
            // The check arrow is drawn only for plain rows in expandAll mode.
            if (this.expanded && this.altLabel.equals("")) {
                int fontSize = GraphicsHelper.getFontHeight(font);
                int iconHeight;
                // Full-screen mode sizes the box from the large icon, otherwise from the small
                // one.
                if (AppLauncher.fullScreen) {
                    iconHeight = Dimens.getIconLarge().getHeight();
                    if (fontSize > iconHeight) {
                        this.textWidth = fontSize;
                    } else {
                        this.textWidth = iconHeight;
                    }
                } else {
                    iconHeight = Dimens.getIconSmall().getHeight();
                    if (fontSize > iconHeight) {
                        this.textWidth = fontSize;
                    } else {
                        this.textWidth = iconHeight;
                    }
                }

                // The arrow sits at the row indent, centered vertically in a textWidth box, and
                // gets selected3 as its state.
                CanvasDrawer.drawArrow(dc, rectX + this.rowTop, rectY + (this.getHeight() - this.textWidth) / 2, this.height / 2, 1, this.selected3, true, false, cache, this.textWidth);
            }

            if (this.icon != null) {
                int btnX = this.iconX + rectX;
                int iconY;
                // A surface not loaded yet falls back to stock icons. An opened branch shows the
                // folder, a closed node shows the document, and an opened node without children
                // draws nothing.
                if (this.icon.getSurface() == null) {
                    icon = Dimens.getFolderIcon();
                    iconY = (this.height - icon.getHeight()) / 2 + rectY;
                    // Clips to a half-height square so larger images are cut off. The clip is
                    // restored after both cases.
                    GraphicsHelper.clipRect(dc, btnX, iconY, this.height / 2, this.height / 2);
                    if (this.opened) {
                        if (this.hasChildren()) {
                            CachedImage.drawImage(btnX, iconY, icon.getWidth(), icon.getHeight(), 0, 0, icon, dc);
                        }
                    } else {
                        icon = Dimens.getDocumentIcon();
                        CachedImage.drawImage(btnX, iconY, icon.getWidth(), icon.getHeight(), 0, 0, icon, dc);
                    }
                } else {
                    int iconW = this.icon.getWidth();
                    // An icon wider than half the row starts a quarter of the height down,
                    // centering its clip box. With height 40 it sits at y 10 to 30.
                    if (iconW > this.height / 2) {
                        iconY = this.height / 4 + rectY;
                    } else {
                        iconY = (this.height - this.icon.getHeight()) / 2 + rectY;
                    }

                    GraphicsHelper.clipRect(dc, btnX, iconY, this.height / 2, this.height / 2);
                    CachedImage.drawImage(btnX, iconY, iconW, this.icon.getHeight(), 0, 0, this.icon, dc);
                }

                GraphicsHelper.restoreClip(dc);
            }
        }

        if (this.title != null) {
            // badge count
            int visibleCount = this.countVisible() - 1;

            GraphicsHelper.setColor(dc, labelColor, cache);
            GraphicsHelper.setFont(dc, GraphicsHelper.getDefaultFont(), cache);

            int fontSize;
            int badgeX;
            if (this.altLabel.equals("")) {
                badgeX = this.textX + rectX;
                // Centers the text vertically using the height of the font just set.
                fontSize = rectY + (this.getHeight() - GraphicsHelper.getFontHeight(GraphicsHelper.getFont(dc, cache))) / 2;
                GraphicsHelper.drawString(dc, this.title, badgeX, fontSize, 51, cache);

                GraphicsHelper.setColor(dc, descColor, cache);
                GraphicsHelper.setFont(dc, GraphicsHelper.createFont(0, 0, 4), cache);

                // A zero count draws an empty string, so no badge appears.
                String badgeText = visibleCount == 0 ? "" : "( " + visibleCount + " )";
                badgeX = this.countX + rectX;
                fontSize = rectY + (this.getHeight() - GraphicsHelper.getFontHeight(GraphicsHelper.getFont(dc, cache))) / 2;
                GraphicsHelper.drawString(dc, badgeText, badgeX, fontSize, 51, cache);
                if (visibleCount != 0) {
                    this.suffixWidth = GraphicsHelper.stringWidth(font, "( " + visibleCount + " )", cache);
                }
            } else {
                GraphicsHelper.setColor(dc, ColorPalette.labelColor, cache);
                String txt = this.altLabel;
                // Alternate text starts right after the marker, at the same indent the marker
                // uses.
                int markerX = (this.depth - 1) * levelIndent + rectX + iconWidth / 3;
                GraphicsHelper.drawString(dc, txt, markerX + Dimens.getMarker().getWidth(), rectY + (this.getHeight() - GraphicsHelper.getFontHeight(GraphicsHelper.getFont(dc, cache))) / 2, 51, cache);
            }
        }

        // The trailing icon: branches always get an arrow. In single-select mode, selected or
        // active leaves get a check mark instead.
        if (!this.expanded) {
            if (this.hasChildren()) {
                this.paintArrow(dc, rectY, cache);
            } else if (this.selected3 || this.isActive()) {
                this.paintCheck(dc, rectY, cache);
            }
        } else if (this.hasChildren()) {
            this.paintArrow(dc, rectY, cache);
        }

    }

    private void paintInline(int absX, int absY, Object dc) {
        // The manager's single view is shared by every placeholder row, so it is moved to this
        // row's marker position before each paint.
        this.manager.view.setPositionX(absX + iconWidth / 3 + (this.depth - 1) * levelIndent);
        this.manager.view.setPositionY(absY + (this.getInnerHeight() - Dimens.getCursor().getHeight()) / 2);
        this.manager.view.setSpinnerStyle(5);
        this.manager.view.paint(dc);
    }

    private int countVisible() {
        // Starts at one for the node itself and adds each child's full subtree count.
        int nodeCount = 1;
        if (this.children != null) {
            for (int i = 0; i < this.children.size(); ++i) {
                nodeCount += this.children.get(i).countVisible();
            }
        }

        return nodeCount;
    }

    public void paintArrow(Object dc, int absY, Object font) {

        CachedImage icon;
        if (!this.opened) {
            if (this.isActive()) {
                icon = Dimens.getArrowRightActive();
            } else {
                icon = Dimens.getArrowRight();
            }
        } else if (this.isActive()) {
            icon = Dimens.getArrowDownActive();
        } else {
            icon = Dimens.getArrowDown();
        }

        // Pinned to the right edge of the visible view: viewWidth minus the icon width and inset,
        // plus the scroll offset, so it stays put when the list scrolls sideways.
        GraphicsHelper.drawImage(dc, icon.getSurface(), this.manager.getViewWidth() - icon.getWidth() - this.rightInset + this.manager.getScrollX(), absY + (this.getHeight() - icon.getHeight()) / 2, 51);
    }

    public void paintCheck(Object dc, int absY, Object font) {
        CachedImage icon = Dimens.checkBox();
        // Uses the same right-edge column as the arrow.
        GraphicsHelper.drawImage(dc, icon.getSurface(), this.manager.getViewWidth() - icon.getWidth() - this.rightInset + this.manager.getScrollX(), (this.getHeight() - icon.getHeight()) / 2 + absY, 51);
    }

    @Override
    public void onDrag(int px, int py, int type) {
        boolean isToggle;
        boolean toggleFlag;
        boolean openFlag;
        boolean selectFlag;
        // Tap x is compared against positions relative to the content. insetX is where the check
        // arrow slot starts.
        int insetX = this.rowTop - this.getContentX();
        if (type == 12) {
            // Zone 1, expandAll mode only: a tap in the check slot toggles this node's selection.
            if (px > insetX && px < insetX + iconWidth && this.expanded) {
                toggleFlag = false;
                openFlag = false;
                selectFlag = true;
                isToggle = false;
            } else if (this.hasChildren() && px > this.manager.getViewWidth() - Dimens.getArrowDownActive().getWidth() - this.rightInset + this.manager.getScrollX()) {
                toggleFlag = false;
                openFlag = false;
                selectFlag = false;
                isToggle = true;
            } else {
                // Elsewhere on the row, a link takes priority over opening, and opening over
                // selecting. In single-select mode any such tap also makes this the focused
                // selection.
                toggleFlag = !this.expanded;
                if (!StringUtils.isEmpty((Object)this.link)) {
                    openFlag = true;
                    selectFlag = false;
                    isToggle = false;
                } else if (this.hasChildren()) {
                    openFlag = false;
                    selectFlag = false;
                    isToggle = true;
                } else if (this.expanded) {
                    openFlag = false;
                    selectFlag = true;
                    isToggle = false;
                } else {
                    openFlag = false;
                    selectFlag = false;
                    isToggle = false;
                }
            }

            if (toggleFlag) {
                // The previous focused item is cleared first, so at most one row holds the
                // selection.
                if (this.manager != null && this.manager.focusedItem != null) {
                    this.manager.focusedItem.selected3 = false;
                    this.manager.focusedItem.lastSelected = false;
                }

                this.selected3 = true;
                this.lastSelected = true;
                this.manager.focusedItem = this;
                // In a dialog with a callback, the tap reports the title and value and closes the
                // dialog.
                if (DialogManager.currentDialog != null && DialogManager.currentDialog.getCallback() != null) {
                    DialogManager.currentDialog.getCallback().call(new Object[]{this.getTitle(), this.getValue()});
                    DialogManager.closeCurrentDialog();
                }
            }

            if (openFlag) {
                this.openLink();
            } else {
                if (isToggle) {
                    this.toggle();
                    this.manager.refresh();
                } else if (selectFlag) {
                    this.selected3 = !this.selected3;
                    // A "combotree" manager uses applySelectionFromParent, which leaves
                    // lastSelected alone. Other managers keep both flags equal.
                    if (StringUtils.isEqual((Object)"combotree", (Object)this.manager.type)) {
                        this.applySelectionFromParent(this.selected3, true, true);
                    } else {
                        this.lastSelected = this.selected3;
                        this.applySelection(this.selected3, true, true);
                    }
                }

            }
        } else if (this.expanded) {
            // Both flags end with the inverted state.
            this.lastSelected = !this.selected3;

            this.selected3 = !this.selected3;
            this.applySelection(this.selected3, true, true);
            if (this.link != null) {
                DialogManager.closeCurrentDialog();
                this.releaseResources();
                String url = this.link;
                RequestBase request;
                if (StringUtils.isHttpUrl(url)) {
                    HttpRequest2 httpReq = RequestFactory.createHttpRequest(AppSettings.extraInfo);
                    request = httpReq;
                    httpReq.setUrl(url);
                    String target = this.frameName;
                    // frameName doubles as the cache-control value when HttpRequest2 accepts it.
                    // URLs that are not HTTP become bridge requests.
                    if (HttpRequest2.isValidCacheControl(target)) {
                        httpReq.cacheControl = target;
                    }
                } else {
                    request = RequestFactory.createBridgeRequest(url, AppSettings.extraInfo);
                }
                request.setWindowTarget(this.target);
                UiManager.getInstance().processLink(request);
            }
        } else if (this.link != null) {
            DialogManager.closeCurrentDialog();
            this.releaseResources();
            String url = this.link;
            RequestBase request;
            if (StringUtils.isHttpUrl(url)) {
                HttpRequest2 httpReq = RequestFactory.createHttpRequest(AppSettings.extraInfo);
                request = httpReq;
                httpReq.setUrl(url);
                String target = this.frameName;
                if (HttpRequest2.isValidCacheControl(target)) {
                    httpReq.cacheControl = target;
                }
            } else {
                request = RequestFactory.createBridgeRequest(url, AppSettings.extraInfo);
            }

            // Without expandAll, a tapped link always opens in a new window target.
            request.setWindowTarget("_blank");
            UiManager.getInstance().processLink(request);
        } else if (this.hasChildren()) {
            this.toggle();
            this.manager.refresh();
        }

    }

    private void openLink() {
        // Same request building as onDrag's link paths, but the current dialog is left open.
        if (!StringUtils.isEmpty((Object)this.link)) {
            this.releaseResources();
            String url = this.link;
            RequestBase request;
            if (StringUtils.isHttpUrl(url)) {
                HttpRequest2 httpReq = RequestFactory.createHttpRequest(AppSettings.extraInfo);
                request = httpReq;
                httpReq.setUrl(url);
                String target = this.frameName;
                if (HttpRequest2.isValidCacheControl(target)) {
                    httpReq.cacheControl = target;
                }
            } else {
                request = RequestFactory.createBridgeRequest(url, AppSettings.extraInfo);
            }

            request.setWindowTarget(this.target);
            UiManager.getInstance().processLink(request);
        }

    }

    public boolean containsPoint(int px, int py) {
        return this.inRect(px, py, this.getPositionX(), this.getPositionY(), this.textX + this.getWidth() - this.rowIndent, this.height);
    }

    public boolean inRect(int x, int y, int rectX, int rectY, int rectW, int rectH) {
        return x >= rectX && y >= rectY && y <= rectY + rectH;
    }

    public int getLevel() {
        return this.depth;
    }

    public void setDepth(int depth) {
        this.depth = depth;
    }

    @Override
    public void dispose() {
        // Clears references to the parent, manager, payload and icon, then disposes each child.
        this.parent3 = null;
        this.payload = null;
        this.manager = null;
        if (this.icon != null) {
            this.icon = null;
        }

        if (children != null) {
            for (int i = 0; i < children.size(); i++) {
                this.children.get(i).dispose();
            }
        }
        // Afterwards getChildCount returns 0 and hasChildren reports a leaf unless a description
        // remains. insertChild creates a new list if called again.
        this.children = null;
    }

    @Override
    public void componentClick(Component component, int x, int y, int evtType) {
    }

    /** A tap on the row is a click of kind 12 (onDrag's hit zones). */
    @Override
    public void dispatchClick(int x, int y, int mode) {
        onDrag(x, y, 12);
    }

    /**
     * Allocates a fresh receive buffer.
     */
    @Override
    public void processReceiveCmd(String[] headers, String[] values, int statusCode, int contentLength, HttpRequest2 request) {
        // A new buffer for every response, dropping any earlier data. This must run before
        // processReceiveData, which writes into it.
        this.buffer = new ByteArrayOutputStream();
    }

    /**
     * Adds the received chunk to the receive buffer.
     */
    @Override
    public void processReceiveData(byte[] data, int bytesRead) {
        // Only bytesRead bytes are copied, so the array may be longer than the chunk.
        this.buffer.write(data, 0, bytesRead);
    }

    /**
     * Parses the buffered payload; unless it is a <code>servermsg</code>,
     * stores it on this item and opens the item with it.
     *
     * @param result the response context
     */
    @Override
    public void processReceiveOver(Object result) {
        // The whole body is parsed in one go after the last chunk.
        byte[] payload = this.buffer.toByteArray();
        ByteArrayInputStream payloadStream = new ByteArrayInputStream(payload);
        Object newPayload = StringUtils.parseXmlStream(payloadStream);
        if (payloadStream != null) {
            try {
                payloadStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        if (newPayload != null) {
            UiManager.getInstance().primaryPanel.hide();
            // A "servermsg" payload is neither stored nor toggled. The panel hide and
            // TouchGuard.repaint still happen for any payload that parsed to non-null.
            if (!DomUtils.getAttribute(newPayload, "type", "").equals("servermsg")) {
                this.payload = newPayload;
                // The tap that asked for it (ListDisplay.expand) marked the branch open already.
                this.opened = false;
                // With opened cleared, toggle takes the expand branch and sets opened back to
                // true.
                this.toggle();
            }

            TouchGuard.repaint();
        }

    }

    public void setTitle(String title) {
        this.title = title;
    }

    public boolean isSelected3() {
        return this.selected3;
    }

    public boolean wasSelected() {
        return this.lastSelected;
    }

    public void setSelectedAndNotify(boolean selected) {
        // Notifies the manager with its focused item, not with this node. Nothing is sent without
        // a manager or when the focused item is reported empty.
        this.selected3 = selected;
        this.lastSelected = selected;
        if (this.manager != null) {
            com.calvolia.lcdui.TreeItem focusedItem = this.manager.getFocusedItem();
            if (!StringUtils.isEmpty(focusedItem)) {
                this.manager.notifySelection(focusedItem);
            }
        }
    }

    public ArrayList<com.calvolia.lcdui.TreeItem> getChildren() {
        return this.children;
    }

    public void setChildren(ArrayList<com.calvolia.lcdui.TreeItem> children) {
        this.children = children;
    }

    public void setOpened(boolean o) {
        this.opened = o;
    }

    public void setTextWidth(int textWidth) {
        this.textWidth = textWidth;
    }
    public int getPreferredWidth() {
        // The cached width is used once layoutWidth has set it to a non-zero value.
        return this.cachedWidth != 0 ? this.cachedWidth : this.getWidth();
    }

    public void layoutWidth(int gap) {
        this.layout();
        // Room for the text start, the gap, the arrow, a "(20)" badge and childOffset. With textX
        // 60, gap 10, a 16-pixel arrow, a 24-pixel badge and childOffset 6, the width is 116.
        this.cachedWidth = this.textX + gap + Dimens.getArrowDown().getWidth() + GraphicsHelper.stringWidth(font, "(20)", cache) + childOffset;
    }

    public com.calvolia.lcdui.TreeItem getParent2() {
        return parent3;
    }

    public void setParent(com.calvolia.lcdui.TreeItem parent) {
        this.parent3 = parent;
    }

    public void setExpandOnLoad(boolean val) {
        this.expandOnLoad = val;
    }

    public boolean isExpandOnLoad() {
        return this.expandOnLoad;
    }

    public static void refreshTree(com.calvolia.lcdui.TreeItem node) {
        // alternate and flagOnly are both false, so only this node's two flags change. The loop
        // then does the descent, and each node takes its own expandOnLoad value, in pre-order.
        node.applySelection(node.isExpandOnLoad(), false, false);
        ArrayList<com.calvolia.lcdui.TreeItem> kids = node.getChildren();
        if (kids != null) {
            for (int j = 0, m = kids.size(); j < m; j++) {
                com.calvolia.lcdui.TreeItem kid = kids.get(j);
                refreshTree(kid);
            }
        }
    }

    public boolean isVisited() {
        return visited;
    }

    public void markVisited(boolean v) {
        this.visited = true;
    }

    /**
     * Recursively expands visited nodes and collapses the others.
     */
    public static void attachRecursive(com.calvolia.lcdui.TreeItem node, ListDisplay manager) {
        // Every node in the subtree is expanded or collapsed, including nodes under collapsed
        // parents.
        if (!node.isVisited()) {
            manager.collapse(node);
            node.opened = false;
        } else {
            manager.expand(node);
            node.opened = true;
        }

        ArrayList<com.calvolia.lcdui.TreeItem> kids = node.getChildren();
        if (null != kids) {
            for (int j = 0, m = kids.size(); j < m; j++) {
                com.calvolia.lcdui.TreeItem kid = kids.get(j);
                attachRecursive(kid, manager);
            }
        }
    }

    @Override
    public void freeResources(byte bType) {
        if (this.icon != null) {
            // Only the icon holds releasable resources. reload re-attaches it.
            this.icon.release(bType);
        }
    }

    @Override
    public void reload() {
        if (this.icon != null) {
            this.icon.onAttach();
        }
    }

    @Override
    public boolean processItems(boolean isClick, CachedPage page) {
        // Passes the node's link settings to prefetch.
        return this.prefetch(isClick, this.checkable, this.link, this.frameName);
    }

    @Override
    public byte getKind() {
        return 0;
    }

    @Override
    public String getFrameName() {
        return this.frameName;
    }

    @Override
    public ClickListener getOwnerItem() {
        return null;
    }

    @Override
    public String getLink() {
        return this.link;
    }

    @Override
    public boolean isCheckable() {
        return this.checkable;
    }

    @Override
    public String getTarget() {
        return this.target;
    }

    @Override
    public void setFrameName(String name) {
        this.frameName = name;
    }

    public void setLink(String link) {
        this.link = link;
    }

    @Override
    public void setCheckable(boolean checkable) {
        this.checkable = checkable;
    }

    @Override
    public void setTarget(String target) {
        this.target = target;
    }

    public byte loadIcon(String path) {
        // Returns 1 whatever path is given. The surface may still be null when painted, and
        // paintItem then draws stock icons.
        this.icon = CachedImages.createAuto(path);
        return 1;
    }

    public void removeChild(Element element, Object args) {
        // Only the first child is compared. Any other element is left in place, both in the list
        // and in the manager.
        if (element != null && element instanceof com.calvolia.lcdui.TreeItem) {
            if (this.hasChildren()) {
                if (0 < this.getChildCount()) {
                    com.calvolia.lcdui.TreeItem child = this.getChild(0);
                    if (element.equals(child)) {
                        this.children.remove(child);
                        // The item is also removed from the manager's components, so it is no
                        // longer painted or hit-tested there.
                        this.manager.remove((Component) (com.calvolia.lcdui.TreeItem) element);
                    }
                }
            }
        }
    }

    public com.calvolia.lcdui.TreeItem findSelectedChild(com.calvolia.lcdui.TreeItem node) {
        // Scans the node's direct children. Each later selected child clears the one found before
        // it, so if the second and fourth are selected, the second is cleared and the fourth is
        // kept. A childless node that is selected becomes the target itself. When nothing is
        // selected, the earlier cached value is returned.
        ArrayList<com.calvolia.lcdui.TreeItem> children = node.getChildren();
        if (children != null && children.size() > 0) {
            for (int k = 0; k < children.size(); ++k) {
                com.calvolia.lcdui.TreeItem nChild = children.get(k);
                if (nChild.selected3) {
                    if (this.selectedChild != null) {
                        this.selectedChild.selected3 = false;
                        this.selectedChild.lastSelected = false;
                    }

                    this.selectedChild = nChild;
                }
            }
        } else if (node.selected3) {
            this.selectedChild = node;
        }

        return this.selectedChild;
    }

    /**
     * Syncs the current and the last selection state over the subtree:
     * with topDown the last state takes the current one, otherwise the
     * current state is restored from the last one.
     */
    public static void syncSelection(com.calvolia.lcdui.TreeItem root, boolean topDown) {
        // The root's children list must not be null, since a for-each over null throws
        // NullPointerException. Only branches are recursed. Example: a child with selected3 true
        // and lastSelected false gets lastSelected true with topDown, and selected3 false without
        // it.
        for (com.calvolia.lcdui.TreeItem child : root.getChildren()) {
            if (topDown) {
                if (child.isSelected3() != child.wasSelected()) {
                    child.lastSelected = child.selected3;
                }
            } else {
                if (child.isSelected3() != child.wasSelected()) {
                    child.selected3 = child.wasSelected();
                }
            }

            if (child.hasChildren()) {
                syncSelection(child, topDown);
            }
        }

    }

}
