package com.calvolia.lcdui;

import com.calvolia.util.StringUtils;

/**
 * Vertical list. firstChild followed by prevSibling runs top to bottom, and lastChild followed by
 * nextSibling runs bottom to top.
 */
public class ItemList2 extends Container implements ClickListener {

    private boolean hasOwner = false;

    // 事件注册
    private ItemClickHandler clickHandler = null;

    public int limit = 20;
    /**
     * Kept apart from the container's own links. Only addChild, insertAfter, removeChildInternal
     * and reset update it.
     */
    public int childCount = 0;

    public ItemList2(int width, int height) {
        super(width, height);
        this.bgColor = -1;
        this.setWidth(width);
        this.setHeight(height + 2);
        this.setListener((ClickListener) this);
        super.layoutMode = 2;
        super.alignMode = 2;
    }

    @Override
    public void setSelected(boolean selected) {
    }

    @Override
    public void componentClick(Component item, int x, int y, int index) {
        if (item instanceof IconItem) {
            if (clickHandler != null) {
                // Index 4 replaces x with the list's horizontal centre. The handler always
                // receives 12.
                int clickX = index == 4 ? this.getWidth() / 2 : x;
                clickHandler
                        .onItemClick(this, (IconItem) item, clickX, y, 12);
            }
        }
    }

    public void addChild(IconItem item, int y, boolean focused) {
        if (item != null) {
            item.setPositionX(0);
            // y applies only to the first child. Later ones stack under lastChild.
            if (this.getChildCount() == 0 || lastChild == null) {
                item.setPositionY(y);
            } else {
                item.setPositionY(lastChild.getPositionY()
                        + lastChild.getHeight());
            }

            item.setWidth(this.width);
            item.setListener((ClickListener) this);
            // Incremented before assignIndex, so the first child added here gets itemIndex 1.
            this.childCount++;

            if (this.childCount > 0) {
                this.setHeight(item.getPositionY() + item.getHeight());
            }

            this.assignIndex(item, focused);

            super.append(item);

        }
    }

    public void assignIndex(IconItem item, boolean v) {

        if (item instanceof MenuItem2) {
            // A MenuItem2 is numbered only while there are fewer than 10 children and v is true.
            // Otherwise it gets -1.
            if (this.getChildCount() < 10 && v) {
                item.itemIndex = this.getChildCount();

            } else {
                // 菜单
                item.itemIndex = -1;
            }

        } else {
            item.itemIndex = this.getChildCount();
        }

    }

    @Override
    public boolean insertAfter(Component child, Component item,
                              boolean lastChild) {

        if (super.insertAfter(child, item, lastChild)) {
            this.childCount += 1;
            this.updateIndices(child, item);
            this.setHeight(this
                    .getHeight()
                    + item.getHeight());

            return true;
        }
        return false;

    }

    /**
     * old must be an IconItem when not null. The new item takes old's index + 1, or 0 at the head,
     * and every item after it shifts up by one.
     */
    public void updateIndices(Component old, Component child) {
        // 索引
        if (child instanceof IconItem) {
            IconItem newItem = (IconItem) child;
            if (old == null) {
                newItem.itemIndex = 0;
            } else {

                newItem.itemIndex = ((IconItem) old).itemIndex + 1;
            }

            // 后续兄弟节点
            while (newItem != null) {
                newItem = (IconItem) newItem.prevSibling;
                if (newItem != null) {
                    newItem.itemIndex = newItem.itemIndex + 1;
                }

            }
        }
    }

    public void clearLimit() {
        this.limit = 0;
    }

    public boolean removeChild(Component item, boolean g) {
        return this.removeChildInternal(item, g, true);
    }

    public boolean removeChildInternal(Component item, boolean g,
                                                 boolean decreaseIndex) {
        // Focus moves on before removal so it does not stay on the detached item.
        if (item.isContainerFocused()) {
            super.moveFocus(1);
        }
        // The item that followed the removed one. decrementIndices lowers it and all later items
        // by one.
        Component prev = item.prevSibling;
        boolean removed = super.removeChild(item);

        if (removed) {
            this.childCount -= 1;
            if (decreaseIndex) {
                this.decrementIndices(prev);
            }

        }
        if (removed) {
            if (g) {
                this.relayout();
            }
        }

        return removed;
    }

    /**
     * A null or non-IconItem argument changes nothing.
     */
    public void decrementIndices(Component item) {
        if (item instanceof IconItem) {
            IconItem newItem = (IconItem) item;
            if (newItem != null) {
                newItem.itemIndex = newItem.itemIndex - 1;
            }
            while (newItem != null) {
                newItem = (IconItem) newItem.prevSibling;
                if (newItem != null) {
                    newItem.itemIndex = newItem.itemIndex - 1;
                }
            }
        }

    }

    @Override
    public void reset() {
        super.reset();
        this.childCount = 0;
    }

    public int getChildCount() {
        return this.childCount;
    }

    public IconItem getChildAt(int index) {

        int i = 0;
        Component item = this.firstChild;
        while (item != null) {
            if (index == i) {
                return (IconItem) item;
            }
            item = item.prevSibling;
            i++;
        }
        return null;
    }

    public IconItem findChildByName(String name) {
        Component current = this.firstChild;
        while (current != null) {
            if (StringUtils.isEqual(name, current.getName())) {
                return (IconItem) current;
            }
            current = current.prevSibling;

        }
        return null;
    }

    /**
     * Walks bottom to top. Each removed item goes to the onChildAdded hook. Layout runs once at
     * the end because removeChild is called with g false.
     */
    public int removeMarked() {
        Component current = this.lastChild;
        int count = 0;
        IconItem item = null;
        while (current != null) {
            item = (IconItem) current;
            if (item.isMarked()) {
                this.removeChild(item, false);
                this.onChildAdded(item);
                count++;
            }
            current = current.nextSibling;
        }

        this.relayout();
        return count;
    }

    /**
     * Returns the last child when none is focused, and null when the list is empty.
     */
    public IconItem getSelectedItem() {
        Component current = this.firstChild;
        IconItem item = null;
        while (current != null) {
            item = (IconItem) current;
            if (item.focused) {

                break;
            }
            current = current.prevSibling;

        }

        return item;
    }

    public void relayout() {

        Component current = this.firstChild;
        int y = 0;
        while (current != null) {

            IconItem item = (IconItem) current;

            // Hidden items keep their old y and add nothing to the height.
            if (item.isVisible()) {

                item.reset();
                item.setPositionY(y);
                y = y + current.getHeight();
            }

            current = current.prevSibling;
        }

        this.setHeight(y);
        this.contentHeight = y;

    }

    @Override
    public boolean onPaintHandled(Object g) {
        return true;
    }

    public void onChildAdded(IconItem item) {


    }

    @Override
    public void updateFocus(boolean next, boolean switchFocus) {

        if (next) {
            super.updateFocus(next, switchFocus);
        } else {
            super.onSelectedChanged(true);
            // With an owner, both focus references are cleared unconditionally, so parent must be
            // set.
            if (hasOwner) {
                super.focusedChild = null;
                this.container.focusedChild = null;

            } else {
                if (this.container != null) {
                    if (this.container.getFocusedChild() == this) {
                        this.container.focusedChild = null;
                    }
                }

            }

            this.onSelectedChanged(switchFocus);

        }

    }

    /**
     * 事件注册
     *
     * @param handler
     */
    public void setClickHandler(ItemClickHandler handler) {
        clickHandler = handler;
    }

    /**
     * 获取事件注册
     *
     * @return
     */
    public ItemClickHandler getClickHandler() {
        return clickHandler;
    }

    @Override
    public void dispose() {
        this.listener = null;
        this.clickHandler = null;
        super.dispose();
    }

    @Override
    public void onChildResized(int delta) {

        // 获取本容器的yoffset
        int yo = this.layoutChildren();
        if (this.container != null) {
            this.container.onChildResized(yo);
        }

    }

    /**
     * Counts hidden items too, unlike relayout. Returns the height change: height 100 with the
     * last child's bottom at 140 gives 40 and a new height of 140. Empty gives height 0 and
     * returns 0.
     */
    public int layoutChildren() {
        Component child = this.firstChild;
        int y = 0;
        while (child != null) {
            IconItem item = (IconItem) child;
            item.reset();
            item.setPositionY(y);
            y += item.getHeight();
            child = child.prevSibling;
        }
        int moreHeike = 0;
        if (lastChild == null) {
            this.setHeight(0);
        } else {
            moreHeike = (lastChild.getPositionY() + lastChild
                    .getHeight())
                    - this.height;
            this.setHeight(this.height + moreHeike);

        }

        return moreHeike;
    }

    public void setHasOwner(boolean v) {
        this.hasOwner = v;
    }

    // Selection and fling scrolling; a subclass with its own row layout (DateWheelList) overrides them.

    /** Speed of the fling under way, in pixels per step (0 when still); it slows by GraphicsHelper.scrollStep a step. */
    public int flingDistance;
    /** Pointer pixels per unit of drag speed: the display scale, so speeds do not depend on density. */
    public int scrollFactor = com.calvolia.config2.DisplayConfig.scale;
    /** Direction of the last drag: 2 downwards, 3 upwards. */
    private int dragDirection = 2;
    private int lastDragY;

    public int getDirection() {
        return dragDirection;
    }

    /** Speed of a vertical drag to y since the previous drag point, in units of factor pixels; records the direction. */
    public int scrollFactorFor(int y, int factor) {
        int d = y - lastDragY;
        lastDragY = y;
        dragDirection = d >= 0 ? 2 : 3;
        return Math.abs(d) / Math.max(1, factor);
    }

    /** The row the selection is on. */
    public Component getActiveItem() {
        return focusedChild;
    }

    /** The list that answers for the row id: this one, unless a subclass hands the lookup down. */
    public Component findChild(int id) {
        return this;
    }

    /** The list gains the focus (selection on its first row) or loses it. */
    public void setFocusState(boolean focused, boolean scrollup) {
        focusedChild = focused ? firstChild : null;
    }

    /** One selection step up / down; false at the end of the list. */
    public boolean canScrollUp() {
        return moveFocus(-1);
    }

    public boolean canScrollDown() {
        return moveFocus(1);
    }

    public boolean moveSelection(int direction) {
        return moveFocus(direction);
    }

    /** Keeps the list within the height fh. */
    public void resizeToFit(int fh) {
        if (getHeight() > fh) {
            setHeight(fh);
        }
    }

    /** Whether the view follows the selection, i.e. the rows overflow the list. */
    public boolean isAnimated() {
        return contentHeight > getInnerHeight();
    }

    /** Adds a row after anchor (at the head for null); false when it is null. */
    public boolean insertItem(Component anchor, Component item, boolean showButton) {
        if (item == null) {
            return false;
        }
        addElement(item);
        return true;
    }

    /** Links a row added by insertItem into the list after anchor (a Component); 1 when linked, else 0. */
    public int attachItem(Object anchor, Component item) {
        return insertAfter((Component) anchor, item, false) ? 1 : 0;
    }

    /** A drag moved the view: the rows scroll to offset dy. */
    public void dragTo(int dx, int dy, int pid) {
        scrollTo(offsetX, dy);
    }

    /** Runs the fling: a step every 20 ms until it is spent. */
    public void startAnimation() {
        new Thread() {
            @Override
            public void run() {
                while (flingDistance > 0) {
                    animateStep();
                    TouchGuard.invalidate(ItemList2.this);
                    try {
                        Thread.sleep(20);
                    } catch (InterruptedException e) {
                        return;
                    }
                }
            }
        }.start();
    }

    /** One fling step: the rows follow the drag direction, and the fling slows. */
    public synchronized void animateStep() {
        if (flingDistance > 0) {
            scrollTo(offsetX, offsetY + (dragDirection == 2 ? -flingDistance : flingDistance));
            flingDistance -= com.calvolia.adapter.ui.GraphicsHelper.scrollStep;
        }
    }

    /** A list painted over this one (an opened sub-list); null for none. */
    public ItemList2 overlay;

    /** Paints the list (background, border, rows); subclasses draw around the rows here. */
    public void paintContent(Object g) {
        super.paintWithChildren(g);
    }

    @Override
    public void paintWithChildren(Object g) {
        paintContent(g);
    }

    /** Picks a row by key; true when the key selected one. */
    public boolean selectKey(int key) {
        return false;
    }

    @Override
    public boolean dispatchKey(boolean keyPressAccepted, CachedPage cacheContainer) {

        // Every child receives the key in list order. The accepted flag is threaded through, and
        // each child gets a null page.
        Component current = this.firstChild;
        while (current != null) {

            keyPressAccepted = current
                    .dispatchKey(keyPressAccepted, null);
            current = current.prevSibling;
        }
        return keyPressAccepted;
    }
}
