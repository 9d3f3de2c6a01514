/*
 * Scrolls a painted tree in two directions. This HorizontalScrollView holds a ScrollView, which
 * holds an AbsoluteLayout with one View whose onDraw calls treeModel.paintToCanvas. Each level
 * takes over a move only when it passes its touch slop mainly along its own axis and the raw touch
 * point is not inside a nested scroll container of the same kind. While dragging, a level scrolls
 * itself by hand and does not pass events to the platform handler. Presses and short taps go to
 * treeModel with the current scroll offsets added, and a horizontal drag that ends fast enough
 * flings.
 */
package com.calvolia.adapter.ui.androidLayout;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;
import android.widget.HorizontalScrollView;
import android.widget.ScrollView;

import com.calvolia.adapter.MscLogger;
import com.calvolia.adapter.PlatformUtil2;
import com.calvolia.adapter.ui.GraphicsHelper;
import com.calvolia.lcdui.Component;
import com.calvolia.lcdui.BackgroundStyle;
import com.calvolia.lcdui.Container;
import com.calvolia.lcdui.TouchGuard;
import com.calvolia.net2.Callback;
import com.calvolia.util.StringUtils;

/**
 * A view to display a tree.
 */
public class TreeViewLayout extends HorizontalScrollView implements AbsoluteLayoutProvider {
    private final String tag = "DHTreeView";
    private AbsoluteLayout scrollContent;
    ScrollView verticalScroll;
    int scrollStartX = 0;
    int scrollStartY = 0;
    int scrollEndX = 0;
    /**
     * Read from ViewConfiguration in initView; they decide whether a horizontal release flings and
     * cap how fast.
     */
    private int minFlingVelocity;
    private int maxFlingVelocity;
    VelocityTracker velocityTracker;
    private int downY;

    /**
     * True while this view scrolls horizontally by hand; while set, onTouchEvent skips the
     * platform scroll handling.
     */
    public boolean dragging = false;

    private Context context;
    private BackgroundStyle treeModel;
    /**
     * X of the previous drag event; each move scrolls by the change from this value.
     */
    private int lastDragX = -1;
    private int downX;

    @Override
	public AbsoluteLayout asLayout() {
    	return scrollContent;
		
	}

    public TreeViewLayout(Context context, BackgroundStyle model) {
        super(context);
        setModel(model);
        initView(context);
    }

    public void setModel(Component model) {
        this.treeModel = (BackgroundStyle) model;
    }

    public Component getModel() {
        return treeModel;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // A stored lastY other than -1 becomes the horizontal scroll position once. It is then
        // reset to -1 so that later layouts keep the user's scroll.
        if (getModel().getLastY() != -1) {
            scrollTo(getModel().getLastY(), this.getScrollY());
            getModel().setLastY(-1);
        }
    }

    public void initView(Context context) {
        this.context = context;
        MscLogger.log(tag, "----init DHTreeView--");
        this.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        this.setFadingEdgeLength(0);
        setScrollbarFadingEnabled(true);
        setSmoothScrollingEnabled(true);
        setHorizontalFadingEdgeEnabled(false);

        ViewConfiguration configuration = ViewConfiguration.get(this.context);
        minFlingVelocity = configuration.getScaledMinimumFlingVelocity();
        maxFlingVelocity = configuration.getScaledMaximumFlingVelocity();

        // The inner ScrollView keeps its own drag state and hand-scrolls vertically, mirroring the
        // outer horizontal logic.
        verticalScroll = new ScrollView(context) {
            private boolean dragging = false;
            private int lastY = -1;

            private int startX;
            private int startY;

            @Override
            public boolean onInterceptTouchEvent(MotionEvent ev) {
                final int action = ev.getAction();
                final int x = (int) ev.getX();
                final int y = (int) ev.getY();
                switch (action) {
                    case MotionEvent.ACTION_DOWN:
                        startY = y;
                        startX = x;
                        lastY = y;
                        break;

                    case MotionEvent.ACTION_MOVE:
                        // Uses the outer downX and downY from the horizontal intercept to decide
                        // whether the move is mostly vertical.
                        if (Math.abs(y - startY) > GraphicsHelper.touchSlopY
                                && Math.abs(y - downY) > Math.abs(x - downX)) {
                            // Vertical dragging is not taken over when the point lies inside a
                            // ScrollView nested below this one, so that view can scroll itself.
                            if (!isInsideVerticalScroll(verticalScroll, (int) ev.getRawX(), (int) ev.getRawY())) {
                                dragging = true;
                                lastY = y;
                            }
                        }
                        // Any horizontal move past the slop cancels the vertical drag, leaving the
                        // gesture to the outer view.
                        if (Math.abs(x - startX) > GraphicsHelper.touchSlopX) {
                            dragging = false;
                        }
                        break;
                }
                return dragging;
            }
            
            

            @Override
            public boolean onTouchEvent(MotionEvent event) {
                // While TouchGuard is locked, the inner scroll view ignores touches.
                if (TouchGuard.isLocked())
                    return false;

                handleTouch(event.getAction(), (int) event.getX(), (int) event.getY());

                boolean result = false;
                try {
                    if (!dragging) {
                        result = super.onTouchEvent(event);
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                }
                return result;
            }

            private boolean handleTouch(int action, final int x, final int y) {
                switch (action) {
                    case MotionEvent.ACTION_DOWN:
                    	startY = y;
                    	// Adds the scroll offsets to turn view coordinates into tree content
                    	// coordinates.
                    	treeModel.onPointerPressed(x + verticalScroll.getScrollX(), y + verticalScroll.getScrollY());
                        break;

                    case MotionEvent.ACTION_UP:
                        dragging = false;
                        // A release within the vertical slop of the press counts as a tap;
                        // onPointerReleased is posted rather than called during touch dispatch.
                        if (Math.abs(y - startY) < GraphicsHelper.touchSlopY) {
                            StringUtils.post(new Runnable() {
                                @Override
                                public void run() {
                                	treeModel.onPointerReleased(x + verticalScroll.getScrollX(), 
                                			y + verticalScroll.getScrollY());
                                }
                            });
                        }
                        treeModel.setActivated(false);
                        break;
                    case MotionEvent.ACTION_MOVE:
                        if (Math.abs(y - startY) > GraphicsHelper.touchSlopY) {
                        	treeModel.setActivated(false);
                        }
                        if (!dragging) {
                        } else {       
                            try {
                                int scrollY = verticalScroll.getScrollY();
                                // Moving the finger up makes dy positive and scrolls further down
                                // the content. The result is clamped to between 0 and the content
                                // height.
                                int dy = lastY - y;
                                lastY = y;
                                int newY = scrollY + dy;
                                if (newY <= 0) {
                                    newY = 0;
                                } else if (newY > scrollContent.getHeight()) {
                                    newY = scrollContent.getHeight();
                                }
                                // Inside this anonymous ScrollView, getScrollX() is its own value,
                                // so the horizontal offset stays unchanged.
                                verticalScroll.scrollTo(getScrollX(), newY);
                                verticalScroll.postInvalidate();
                            } catch (Throwable e) {
                                e.printStackTrace();
                            }
                        }
                        break;
                }
                return true;
            }
            

            @Override
            protected void onLayout(boolean changed, int l, int t, int r, int b) {
                super.onLayout(changed, l, t, r, b);
                if (getModel().getLastX() != -1) {
                    // A stored lastX other than -1 becomes the vertical scroll position on the
                    // next layout, and is then reset to -1.
                    this.scrollTo(verticalScroll.getScrollX(), getModel().getLastX());
                    getModel().setLastX(-1);
                }
            }

        };
        verticalScroll.setScrollbarFadingEnabled(true);
        verticalScroll.setSmoothScrollingEnabled(true);
        verticalScroll.setVerticalFadingEdgeEnabled(false);
        verticalScroll.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        verticalScroll.setFadingEdgeLength(0);

        scrollContent = new AbsoluteLayout(context);
        scrollContent.setBackgroundColor(Color.WHITE);
        // Must run before the content is added to the scroll views, so the first layout already
        // has the tree view sized.
        refreshContent();
        verticalScroll.addView(scrollContent);

        addView(verticalScroll);

        invalidate();
    }

    /**
     * Runs for touches on the horizontal view after trackMovement has recorded the event, so
     * velocityTracker is not null on ACTION_UP.
     */
    public boolean handleTouch(int action,final int x, final int y) {
    	switch (action) {
        case MotionEvent.ACTION_DOWN:
        	downY = y;
            this.treeModel.onPointerPressed(this.getScrollX() + x, this.getScrollY() + y);
            break;

        case MotionEvent.ACTION_UP:
            if (dragging) {
                VelocityTracker vt = velocityTracker;
                // Velocity is in pixels per second, capped at maxFlingVelocity.
                vt.computeCurrentVelocity(1000, maxFlingVelocity);
                int xvelocity = (int) vt.getXVelocity();
                if (Math.abs(xvelocity) > minFlingVelocity && getChildCount() > 0) {
                    // The sign flips because a finger moving left (negative velocity) should
                    // scroll the content right. A velocity of -2000 gives fling(2000).
                    fling(-xvelocity);
                }
                releaseVelocityTracker();
            }
            dragging = false;
            // A tap is a release within the horizontal slop of downX, which the intercept step
            // records on ACTION_DOWN.
            if (Math.abs(x - downX) < GraphicsHelper.touchSlopX) {
                StringUtils.post(new Runnable() {
                    @Override
                    public void run() {
                    	// The y offset is taken from the inner vertical scroll, because this view
                    	// does not scroll vertically.
                    	treeModel.onPointerReleased(x + getScrollX(), y + verticalScroll.getScrollY());
                    }
                });
            }
            treeModel.setActivated(false);
            break;
        case MotionEvent.ACTION_MOVE:
            if (Math.abs(x - downX) > GraphicsHelper.touchSlopX) {
            	treeModel.setActivated(false);
            }
            if (!dragging) {
            } else {
                try {
                    int scrollX = getScrollX();
                    // Example: with scrollX 100, lastDragX 300 and x 280, dx is 20 and newX is
                    // 120. The value is then clamped to between 0 and the content width.
                    int dx = lastDragX - x;
                    lastDragX = x;
                    int newX = scrollX + dx;
                    if (newX <= 0) {
                        newX = 0;
                    } else if (newX > scrollContent.getWidth()) {
                        newX = scrollContent.getWidth();
                    }
                    scrollTo(newX, this.getScrollY());
                    postInvalidate();
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
            break;
    	}

    	return true;
    }
 
    public void refreshContent() {
        // Views may only be changed on the UI thread, so calls from other threads are passed there
        // through PlatformUtil2.runOnUiThread.
        if (PlatformUtil2.isMainThread()) {
            updateScrollContent();
        } else {
            Callback callback = new Callback() {
                @Override
                public Object call(Object message) {
                    updateScrollContent();
                    return null;
                }
            };
            PlatformUtil2.runOnUiThread(callback, null);
        }
       
    }

    private void updateScrollContent() {
    	// The width is the larger of the outer width and the tree's content width. An outer width
    	// of 320 and a content width of 500 give 500, so the view is never narrower than its
    	// container.
    	int scrollContentWidth = treeModel.getOuterWidth() > treeModel.contentWidth ? treeModel.getOuterWidth() : treeModel.contentWidth;
        // Clearing first keeps exactly one painting view, however often refreshContent runs.
        scrollContent.removeAllViews();
        View view = new View(context) {
            @Override
            protected void onDraw(Canvas canvas) {
            	treeModel.paintToCanvas(canvas);
            }
        }; 
        scrollContent.addView(view, new AbsoluteLayout.LayoutParams(scrollContentWidth, treeModel.contentHeight,0,0));
        scrollContent.postInvalidate();
    }

    public void trackMovement(MotionEvent event) {
        // Obtained lazily on the first touch event, then released and set to null after a dragged
        // release, so each drag starts with fresh samples.
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);
    }

    private void releaseVelocityTracker() {
        if (velocityTracker != null) {
            velocityTracker.recycle();
            velocityTracker = null;
        }
    }

    /**
     * 手势识别，实现tree横向滑动
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        final int action = ev.getAction();
        final int x = (int) ev.getX();
        final int y = (int) ev.getY();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                downY = y;
                downX = x;
                lastDragX = x;
                break;
            case MotionEvent.ACTION_MOVE:
            	// A vertical move past the slop clears horizontal dragging, so the inner
            	// ScrollView can take the gesture.
            	if (Math.abs(y - this.downY) > GraphicsHelper.touchSlopY) {
            		dragging = false;
                }
            	if (Math.abs(x - this.downX) > GraphicsHelper.touchSlopX
                        && Math.abs(x - this.downX) > Math.abs(y - this.downY)) {
                    // Raw screen coordinates are used because isInsideHorizontalScroll compares
                    // them with getLocationOnScreen.
                    if (!isInsideHorizontalScroll(this, (int) ev.getRawX(), (int) ev.getRawY())) {
                        dragging = true;
                        lastDragX = x;
                    }
                }
            	break;
        }
        // Returning true routes the rest of the gesture to this view's onTouchEvent instead of its
        // children.
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean result = false;
        final int action = event.getAction();
        final int x = (int) event.getX();
        final int y = (int) event.getY();
        trackMovement(event);
        handleTouch(action, x, y);
        try {
            if (!dragging) {
                // The platform handler runs only while not dragging by hand, so the two scroll
                // mechanisms never run together.
                result = super.onTouchEvent(event);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return result;
    }

    public int getVerticalOffset() {
        // Returns 0 when the inner scroll view does not exist.
        return verticalScroll != null ? verticalScroll.getScrollY() : 0;
    }

    public int getHorizontalOffset() {
    	return getScrollX();
    }

    /**
     * 查找触点坐标是否落在横向滑动容器上
     * @param group view tree
     * @param x 触点x坐标
     * @param y 触点y坐标
     * @return true 落在横向滑动容器上
     */
    private boolean isInsideHorizontalScroll(ViewGroup group, int x, int y) {
        boolean result = false;
        int count = group.getChildCount();
        for (int i = 0; i < count; i++) {
            if (group.getChildAt(i) instanceof ViewGroup) {
                ViewGroup g = (ViewGroup) group.getChildAt(i);
                // Checks the on-screen bounds of each HorizontalScrollView among the descendants,
                // depth first.
                if (g instanceof HorizontalScrollView && g != null) {
    				int[] location = new int[2];
                    g.getLocationOnScreen(location);
                    if (StringUtils.containsPoint(x, y, location[0], location[1], g.getWidth(), g.getHeight())) {
                        result = true;
                    }
                }
                // The search stops descending once a match is found, but the loop still visits the
                // remaining siblings.
                if (g.getChildCount() > 0 && !result) {
                    result = isInsideHorizontalScroll(g, x, y);
                }
            }
        }
        return result;
    }


    /**
     * 查找触点坐标是否落在纵向滑动容器上
     * @param group view tree
     * @param x 触点x坐标
     * @param y 触点y坐标
     * @return true 落在纵向滑动容器上
     */
    private boolean isInsideVerticalScroll(ViewGroup group, int x, int y) {
        boolean result = false;
        int count = group.getChildCount();
        for (int i = 0; i < count; i++) {
            if ((group.getChildAt(i) instanceof ViewGroup)) {
                ViewGroup g = (ViewGroup) group.getChildAt(i);
                if ((g instanceof ScrollView) && (g != null)) {
    				int[] location = new int[2];
                    g.getLocationOnScreen(location);
                    if (StringUtils.containsPoint(x, y, location[0], location[1], g.getWidth(), g.getHeight())) {
                        result = true;
                    }
                }
                // Same depth-first search as isInsideHorizontalScroll, but matching ScrollView
                // descendants instead.
                if ((g.getChildCount() > 0) && (!result)) {
                    result = isInsideVerticalScroll(g, x, y);
                }
            }
        }
        return result;
    }
}
