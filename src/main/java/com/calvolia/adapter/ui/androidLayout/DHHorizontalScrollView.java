/*
 * Hosts a component tree inside a horizontally scrolling Android view, where a horizontal
 * LinearLayout wraps an AbsoluteLayout whose first child paints the displayable component onto the
 * canvas. Touches pass first through onInterceptTouchEvent, which uses the press point and slop
 * thresholds to decide whether this view takes a horizontal drag. onTouchEvent then routes
 * presses, drags and releases to the component, an active seek bar or list, edge swipes and manual
 * scrolling. On release, paged containers get a scroll target, and startPageScroll animates there
 * through the shared Scroller, which computeScroll advances step by step and which reports a page
 * change when it finishes.
 */
package com.calvolia.adapter.ui.androidLayout;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AbsoluteLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.Scroller;

import com.calvolia.adapter.MscLogger;
import com.calvolia.adapter.PlatformUtil2;
import com.calvolia.adapter.ui.GraphicsHelper;
import com.calvolia.config2.DisplayConfig;
import com.calvolia.lcdui.ActiveItemHolder;
import com.calvolia.lcdui.BackgroundStyle;
import com.calvolia.lcdui.Component;
import com.calvolia.lcdui.Container;
import com.calvolia.lcdui.ItemList;
import com.calvolia.lcdui.Paragraph;
import com.calvolia.lcdui.SeekBarItem;
import com.calvolia.lcdui.Tab;
import com.calvolia.lcdui.Touchable;
import com.calvolia.lcdui.TouchGuard;
import com.calvolia.lcdui.UiManager;
import com.calvolia.util.GestureDispatcher;
import com.calvolia.util.StringUtils;

public class DHHorizontalScrollView extends HorizontalScrollView implements AbsoluteLayoutProvider {
    private final String logTag = "DHHorizontalScrollView";

    /**
     * Returned by asLayout; its first child is the view that paints the displayable, and
     * computeScroll invalidates that child on each animation step.
     */
    private AbsoluteLayout canvasLayout;

    private LinearLayout rowLayout;

    /**
     * The component drawn and driven by this view; several methods cast it to Container, so it
     * must be a Container for those paths to work.
     */
    private Component displayable;

    public void setDisplayable(Component displayable) {
        this.displayable = displayable;
    }

    public Component getDisplayable() {
        return this.displayable;
    }

    public DHHorizontalScrollView(Context context, Container container) {
        super(context);
        // Must come before init, which reads the container sizes through this field rather than
        // through its parameter.
        setDisplayable((Component) container);
        init(context, container);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // A pending scroll position is applied once and then cleared
        if (getDisplayable().getLastY() != -1) {
            MscLogger.log(logTag, "DHHorizontalView onLayout scrollTo " + getDisplayable().getLastY());
            // The stored lastY value is passed as the horizontal offset while the vertical scroll
            // is kept, so a value of 240 scrolls to x = 240 after the layout pass; -1 means
            // nothing is pending.
            scrollTo(getDisplayable().getLastY(), getScrollY());
            getDisplayable().setLastY(-1);
        }
    }

    @Override
    public AbsoluteLayout asLayout() {
        return this.canvasLayout;
    }

    /**
     * Scroll bars overlay the content and are disabled unless the owner asks for horizontal
     * scrolling, fading edges are off, and the canvas layout is sized to the container's content
     * at position 0,0.
     */
    public void init(Context context, Container owner) {
        setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        setFadingEdgeLength(0);
        if (!owner.hasHorizontalScroll)
            setHorizontalScrollBarEnabled(false);
        setHorizontalFadingEdgeEnabled(false);
        this.rowLayout = new LinearLayout(context);
        this.rowLayout.setOrientation(LinearLayout.HORIZONTAL);
        // Color.alpha(0) evaluates to 0, so the row background is fully transparent.
        this.rowLayout.setBackgroundColor(Color.alpha(0));
        this.canvasLayout = new AbsoluteLayout(context);
        // The anonymous child delegates all drawing to the displayable, so repainting the
        // component means invalidating this child.
        this.canvasLayout.addView((View) new View(context) {
            @Override
            protected void onDraw(Canvas canvas) {
                super.onDraw(canvas);
                DHHorizontalScrollView.this.displayable.paintToCanvas(canvas);
            }
        });
        Container container = (Container) this.displayable;
        // Content width and height are read once here, so this code never resizes the canvas
        // layout afterwards.
        this.rowLayout.addView((View) this.canvasLayout, (ViewGroup.LayoutParams) new AbsoluteLayout.LayoutParams(container.contentWidth,
                container.getContentHeight(), 0, 0));
        addView((View) this.rowLayout);
        invalidate();
        // The scroller must exist before a release reaches startPageScroll or computeScroll runs.
        this.scroller = new Scroller(context);
    }

    VelocityTracker velocityTracker;

    /**
     * Creates the tracker lazily and is called at the start of every onTouchEvent, so by the time
     * handleTouchRelease reads velocity the tracker holds the current gesture's movements.
     */
    public void trackVelocity(MotionEvent event) {
        if (velocityTracker == null)
            velocityTracker = VelocityTracker.obtain();
        velocityTracker.addMovement(event);
    }

    /**
     * Press position from the latest ACTION_DOWN seen by onInterceptTouchEvent; slop, tap, swipe
     * and drag-distance checks all measure from it.
     */
    private int pressedY = 0;
    private int pressedX = 0;
    /**
     * True once a mostly horizontal drag past the slop starts outside nested horizontal views,
     * input fields and web views; it makes this view take the gesture and scroll itself, and
     * handleTouchRelease resets it.
     */
    public boolean intercepting = false;
    /**
     * Reference x for incremental scrolling; each scroll step moves by the difference from it and
     * then stores the new x.
     */
    private int lastTouchX = -1;

    /**
     * Returns the intercepting flag, so once it turns true the children stop getting the gesture
     * and onTouchEvent receives it instead.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        int x = (int) event.getX();
        int y = (int) event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                pressedY = y;
                pressedX = x;
                this.lastTouchX = (int) event.getX();
                break;
            case MotionEvent.ACTION_MOVE:
                // Both checks run on every move, so a diagonal move past both slops still ends up
                // intercepting when the horizontal distance is the larger one.
                if (Math.abs(y - this.pressedY) > GraphicsHelper.touchSlopY)
                    intercepting = false;
                if (Math.abs(x - this.pressedX) > GraphicsHelper.touchSlopX &&
                        Math.abs(x - this.pressedX) > Math.abs(y - this.pressedY)) {
                    // The press highlight is dropped as soon as the move counts as horizontal,
                    // even when a nested view keeps the gesture.
                    this.displayable.setActivated(false);
                    // Raw screen coordinates are used because both helpers compare against
                    // positions from getLocationOnScreen.
                    if (!hitsHorizontalField(this, (int) event.getRawX(), (int) event.getRawY()) &&
                            !hitsWebView(this, (int) event.getRawX(), (int) event.getRawY())) {
                        this.intercepting = true;
                        // Resetting here makes the first scroll step start from this point rather
                        // than the press point, so the content does not jump by the slop distance.
                        this.lastTouchX = (int) event.getX();
                        StringBuilder stringBuilder = new StringBuilder();
                        stringBuilder.append("kxm DHHorizontalView.onInterceptTouchEvent() Action Move--isIntercept= ");
                        stringBuilder.append(this.intercepting);
                        stringBuilder.append(" _x= ");
                        stringBuilder.append(x);
                        stringBuilder.append(" ,mPressedX= ");
                        stringBuilder.append(this.pressedX);
                        MscLogger.log(logTag, stringBuilder.toString());
                    }
                }
                break;
        }
        return this.intercepting;
    }

    // Set when a press arrives within the press delay of the previous one
    boolean doubleTapPending = false;

    /**
     * While TouchGuard is locked nothing happens and false is returned. After the switch, the
     * superclass sees the event only when not intercepting; if the layout manager has a touched
     * item, its result is reported as unhandled. Several branches return true early and skip the
     * superclass, and exceptions give false.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean handled = false;
        try {
            trackVelocity(event);
            if (!TouchGuard.isLocked()) {
                int x = (int) event.getX();
                int y = (int) event.getY();
                switch (event.getAction()) {
                    case MotionEvent.ACTION_UP:
                        // An up ending a suppressed second press and staying under 10 pixels from
                        // the press point is swallowed, so no release reaches the component.
                        if (doubleTapPending && isTap(x, y)) {
                            return true;
                        }
                        this.handleTouchRelease(x, y);
                        if (getDisplayable().getRootLayer() != null)
                            getDisplayable().getRootLayer().pressed = false;
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // Past either slop the highlight is removed and queued fast gesture tasks
                        // are cleared, so the press does not also act as a tap.
                        if (Math.abs(x - this.pressedX) > GraphicsHelper.touchSlopX) {
                            this.displayable.setActivated(false);
                            GestureDispatcher.getFastInstance().clearTasks();
                        }
                        if (Math.abs(y - this.pressedY) > GraphicsHelper.touchSlopY) {
                            this.displayable.setActivated(false);
                            GestureDispatcher.getFastInstance().clearTasks();
                        }
                        // Order matters here. First deactivate past the slop, then check the edge
                        // swipe, then report the drag. After that an active seek bar or list takes
                        // the move and is repainted, returning before this view scrolls.
                        checkPageSwipe(event);
                        ((Container) this.displayable).onHorizontalDrag(x - this.pressedX);
                        boolean consume = true;
                        ActiveItemHolder activeItemHolder = UiManager.getActiveCanvas();
                        if (activeItemHolder != null) {
                            SeekBarItem seekBarItem1 = activeItemHolder.getActiveSeekBar();
                            if (seekBarItem1 != null && seekBarItem1.slider != null) {
                                seekBarItem1.slider.onDrag(x, seekBarItem1);
                                TouchGuard.invalidate(seekBarItem1);
                                return consume;
                            }
                            ItemList itemList1 = activeItemHolder.getActiveList();
                            if (itemList1 != null && itemList1.contentPane != null) {
                                itemList1.contentPane.onPointerDragged(x - itemList1.contentPane.getAbsoluteX(), y);
                                TouchGuard.invalidate(itemList1);
                                return consume;
                            }
                        }
                        // A container that is not scrollable consumes the move without scrolling.
                        if (!((Container) this.displayable).scrollable)
                            return consume;
                        if (this.intercepting) {
                            try {
                                int currentTouchX = (int) event.getX();
                                // Scrolling follows the finger: moving left 30 pixels from
                                // lastTouchX turns scroll 100 into 130, and the result is clamped
                                // between 0 and the canvas width.
                                int offsetX = getScrollX() + lastTouchX - currentTouchX;
                                if (offsetX <= 0) {
                                    offsetX = 0;
                                } else if (offsetX > canvasLayout.getWidth()) {
                                    offsetX = canvasLayout.getWidth();
                                }
                                lastTouchX = currentTouchX;
                                scrollTo(offsetX, getScrollY());
                                return consume;
                            } catch (Throwable tr) {
                                tr.printStackTrace();
                            }
                        }
                        break;
                    case MotionEvent.ACTION_DOWN:
                        // Before any new press is dispatched, the component gets a release at its
                        // last stored coordinates.
                        this.displayable.onPointerReleased(this.displayable.getLastX(), this.displayable.getLastY());
                        long currentTimeMillis = System.currentTimeMillis();
                        // Presses closer together than the configured delay, e.g. 150 ms apart
                        // with a 300 ms delay, are flagged and consumed without updating the
                        // timestamp, so the delay still counts from the first press.
                        if (Math.abs(currentTimeMillis - DisplayConfig.getTimestamp()) < DisplayConfig.getPressDelayTime()) {
                            doubleTapPending = true;
                            return true;
                        }
                        DisplayConfig.setTimestamp(System.currentTimeMillis());
                        doubleTapPending = false;
                        // Tab and Touchable cases pass view coordinates to the parent container;
                        // other components get them shifted by the scroll offset into content
                        // coordinates.
                        if (this.displayable.container instanceof Tab) {
                            ((Tab) this.displayable.container).onPointerPressed(x, y);
                        } else if (this.displayable instanceof Touchable) {
                            this.displayable.container.onPointerPressed(x, y);
                        } else {
                            this.displayable.onPointerPressed(getScrollX() + x, getScrollY() + y);
                        }
                        PlatformUtil2.closeWindowUi();
                        break;
                    case MotionEvent.ACTION_CANCEL:
                        StringBuilder stringBuilder = new StringBuilder();
                        stringBuilder.append("kxm DHHorizontalView.onTouch call MotionEvent.ACTION_CANCEL when _y= ");
                        stringBuilder.append(event.getY());
                        stringBuilder.append(" Before press--mPressedY= ");
                        stringBuilder.append(this.pressedY);
                        MscLogger.logAtLevel(logTag, stringBuilder.toString(), "E");
                        // A cancel after a horizontal drag only drops the highlight, while a
                        // cancel near the press point is handled as a release.
                        if (Math.abs(x - this.pressedX) > GraphicsHelper.touchSlopX) {
                            this.displayable.setActivated(false);
                            GestureDispatcher.getFastInstance().clearTasks();
                        } else {
                            this.handleTouchRelease(x, y);
                        }
                        break;
                }
                try {
                    if (!intercepting) {
                        if (DHLayoutManager.getInstance().getTouchedItem() != null) {
                            super.onTouchEvent(event);
                            handled = false;
                        } else {
                            handled = super.onTouchEvent(event);
                        }
                    } else {
                        handled = false;
                    }
                } catch (Throwable tr) {
                    tr.printStackTrace();
                    handled = false;
                }
            }
        } catch (Exception e) {
            MscLogger.logMessage("DHScollView onTouchEvent Exception");
            e.printStackTrace();
        }
        return handled;
    }

    /**
     * Uses a fixed 10 pixel threshold on both axes, independent of the touch slop.
     */
    private boolean isTap(int x, int y) {
        return Math.abs(x - pressedX) < 10 && Math.abs(y - pressedY) < 10;
    }

    /**
     * Reports an edge swipe to the root layer when the drag exceeds 200 pixels toward outside
     * content: left when the page reaches the content end, e.g. scroll 600 plus page width 400
     * against content width 1000, right when scrolled to 0. Called on every move, so one long drag
     * can report it repeatedly.
     */
    private void checkPageSwipe(MotionEvent event) {
        if (getScrollX() + ((Container) displayable).pageWidth >= ((Container) displayable).contentWidth && pressedX - (int) event.getX() > 200) {
            if (getDisplayable().getRootLayer() != null)
                getDisplayable().getRootLayer().onSwipe("left");
        }
        if (getScrollX() <= 0 && (int) event.getX() - pressedX > 200) {
            if (getDisplayable().getRootLayer() != null) {
                MscLogger.log("ontounchmove", "ontounch");
                getDisplayable().getRootLayer().onSwipe("right");
            }
        }
    }

    /**
     * Depth-first search for a Paragraph with a swipe script, walking from lastChild along
     * nextSibling links and into nested BackgroundStyle children.
     */
    private boolean containsActiveItem(BackgroundStyle container) {
        for (Component child = container.lastChild; child != null; child = child.nextSibling) {
            if ((child instanceof Paragraph) && ((Paragraph) child).swipeScript != null)
                return true;
            if (child instanceof BackgroundStyle && containsActiveItem((BackgroundStyle) child)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Horizontal velocity of the last release in pixels per second, from
     * computeCurrentVelocity(1000).
     */
    int flingVelocity = 0;

    /**
     * A release within the slop, or any release in a container holding a swipe-scripted paragraph,
     * is handed to StringUtils.post to run dispatchPress. Selected, paged, scrollable containers
     * then animate to a new target; an active seek bar or list gets the release and is detached;
     * last, intercepting and activation are reset.
     */
    private void handleTouchRelease(final int x, final int y) {
        if (Math.abs(x - pressedX) < GraphicsHelper.touchSlopX && Math.abs(y - pressedY) <= GraphicsHelper.touchSlopY
                || (displayable instanceof Container && containsActiveItem((Container) displayable))) {
            StringUtils.post(new Runnable() {
                @Override
                public void run() {
                    dispatchPress(x, y);
                }
            });
        }
        velocityTracker.computeCurrentVelocity(1000);
        flingVelocity = (int) velocityTracker.getXVelocity();
        if (this.displayable instanceof Container) {
            Container container = (Container) this.displayable;
            if (container.isSelected() && ((Container) this.displayable).pageWidthEnabled && ((Container) this.displayable).scrollable) {
                final int currentPage = ((Container) this.displayable).displayPage;
                final int itemWidth = ((Container) this.displayable).pageWidth;
                ((Container) this.displayable).flingSpeed = Math.abs(flingVelocity / 50);
                // Drag distance is positive for leftward drags; on page 2 with page width 400 and
                // a drag from x 300 to x 100 the target is 2*400 + 200 = 1000.
                final int targetScroll = pressedX - x;
                ((Container) this.displayable).setScrollTarget(currentPage * itemWidth + targetScroll);
                startPageScroll();
            }
        }
        ActiveItemHolder activeItemHolder = UiManager.getActiveCanvas();
        if (activeItemHolder != null) {
            SeekBarItem seekBarItem = activeItemHolder.getActiveSeekBar();
            if (seekBarItem != null && seekBarItem.slider != null) {
                seekBarItem.slider.onRelease(x, y);
                activeItemHolder.setActiveSeekBar(null);
                activeItemHolder.setActivated(false);
            }
            ItemList itemList = activeItemHolder.getActiveList();
            if (itemList != null && itemList.contentPane != null) {
                itemList.contentPane.onPointerReleased(x, y);
                activeItemHolder.setActiveList(null);
                activeItemHolder.setActivated(false);
            }
        }
        this.intercepting = false;
        this.displayable.setActivated(false);
    }

    /**
     * The default fling applies only to unselected or unpaged containers; selected paged ones are
     * moved by startPageScroll from handleTouchRelease instead.
     */
    @Override
    public void fling(int velocityX) {
        Container container = (Container) this.displayable;
        if (!container.isSelected() || !((Container) this.displayable).pageWidthEnabled)
            super.fling(velocityX);
    }

    Scroller scroller;

    /**
     * Set when an animation heads to a different page; computeScroll calls onPageChanged after the
     * scroller finishes and then clears it.
     */
    public boolean pageChanging = false;

    /**
     * When page width is non-zero, updates the container's current page from computePage and flags
     * a change if it differs from displayPage, then animates to targetScrollX over 300 ms and runs
     * one scroll step right away.
     */
    public void startPageScroll() {
        Container container = (Container) this.displayable;
        if (container.pageWidth != 0) {
            int currentPage = container.computePage();
            if (container.displayPage != currentPage)
                pageChanging = true;
            container.setCurrentPage(currentPage);
        }
        // The scroller takes a relative delta: from offset 800 to target 1000 it is 200.
        this.scroller.startScroll(getScrollX(), 0, ((Container) this.displayable).targetScrollX - getScrollX(), 0, 300);
        computeScroll();
        invalidate();
    }

    /**
     * Sends a completed tap as a release; Tab parents get view coordinates, and everything else
     * gets them shifted by the scroll offset.
     */
    private void dispatchPress(int x, int y) {
        if (this.displayable.container instanceof Tab) {
            ((Tab) this.displayable.container).onPointerReleased(x, y);
        } else {
            this.displayable.onPointerReleased(getScrollX() + x, getScrollY() + y);
        }
    }

    /**
     * Each step scrolls to the scroller's x with vertical fixed at 0 and repaints both this view
     * and the painting child, since that child draws the component directly.
     */
    @Override
    public void computeScroll() {
        if (this.scroller.computeScrollOffset()) {
            scrollTo(this.scroller.getCurrX(), 0);
            postInvalidate();
            ((AbsoluteLayout) this.canvasLayout).getChildAt(0).invalidate();
            if (this.scroller.isFinished() && this.pageChanging) {
                MscLogger.logMessage("onPageChanged");
                ((Container) this.displayable).onPageChanged();
                this.pageChanging = false;
            }
        } else {
            this.scroller.abortAnimation();
        }
        super.computeScroll();
    }

    /**
     * Calls the superclass scrollTo directly, leaving the scroller and the stored lastY untouched.
     */
    public void scrollToPosition(int x, int y) {
        super.scrollTo(x, y);
    }

    public int getScrollPosition() {
        return getScrollX();
    }

    // Checks nested horizontal scroll views and focusable text fields under the raw touch point
    private boolean hitsHorizontalField(ViewGroup group, int rawX, int rawY) {
        int childCount = group.getChildCount();
        boolean hit = false;
        // Recurses into nested groups only while no hit is found; a HorizontalScrollView
        // containing the point returns at once.
        for (int k = 0; k < childCount; k++) {
            if (group.getChildAt(k) instanceof ViewGroup) {
                ViewGroup viewGroup = (ViewGroup) group.getChildAt(k);
                if (viewGroup instanceof HorizontalScrollView) {
                    hit = hit || isPointInView(rawX, rawY, (View) viewGroup);
                    if (hit)
                        return hit;
                }
                if (viewGroup.getChildCount() > 0 && !hit)
                    hit = hitsHorizontalField(viewGroup, rawX, rawY);
            }
            // Input fields count only while focusable.
            if (group.getChildAt(k) instanceof DHLayoutManager.InputEditText) {
                View view = group.getChildAt(k);
                StringBuilder stringBuilder = new StringBuilder();
                stringBuilder.append("kxm isContainHorizontalViewOrDHTextField() _childTextField.isFocusable()= ");
                stringBuilder.append(view.isFocusable());
                MscLogger.log("DHHorizontalView", stringBuilder.toString());
                if (view.isFocusable())
                    hit = hit || isPointInView(rawX, rawY, view);
            }
        }
        return hit;
    }

    /**
     * Compares the raw point with the view's on-screen origin and size; a null view gives false.
     */
    private boolean isPointInView(int rawX, int rawY, View view) {
        if (view != null) {
            int[] location = new int[2];
            view.getLocationOnScreen(location);
            return StringUtils.containsPoint(rawX, rawY, location[0], location[1],
                    view.getWidth(), view.getHeight());
        }
        return false;
    }

    /**
     * Same walk as hitsHorizontalField but for WebView, which is a ViewGroup and so is reached
     * through the ViewGroup branch.
     */
    private boolean hitsWebView(ViewGroup group, int rawX, int rawY) {
        int childCount = group.getChildCount();
        boolean hit = false;
        for (int k = 0; k < childCount; k++) {
            if (group.getChildAt(k) instanceof ViewGroup) {
                ViewGroup viewGroup = (ViewGroup) group.getChildAt(k);
                if (viewGroup instanceof WebView && viewGroup != null) {
                    int[] location = new int[2];
                    viewGroup.getLocationOnScreen(location);
                    if (StringUtils.containsPoint(rawX, rawY, location[0], location[1],
                            viewGroup.getWidth(), viewGroup.getHeight()))
                        hit = true;
                }
                if (viewGroup.getChildCount() > 0 && !hit)
                    hit = hitsWebView(viewGroup, rawX, rawY);
            }
        }
        return hit;
    }
}
