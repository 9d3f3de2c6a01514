/*
 * Hosts a Component screen inside a vertically scrolling view and turns Android touch events into
 * the screen's pointer calls. The constructor stores the screen and builds a ScrollView whose
 * single child is a transparent content layer, which asLayout hands out as the parent for child
 * views. The ScrollView's onTouchEvent feeds each action to dispatchTouch. dispatchTouch tracks
 * the press point, debounces presses through DisplayConfig's shared timestamp, and routes drags
 * and deferred releases to the active seek bar, then the active item list, then the screen.
 * DHLayoutManager's touched item is set on a down over a pressed screen and cleared on the up, and
 * it decides whether the ScrollView's own result is returned.
 */
package com.calvolia.adapter.ui.androidLayout;

import android.content.Context;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.ScrollView;

import com.calvolia.net2.Callback;
import com.calvolia.adapter.MscLogger;
import com.calvolia.adapter.PlatformUtil2;
import com.calvolia.adapter.ui.GraphicsHelper;
import com.calvolia.config2.DisplayConfig;
import com.calvolia.lcdui.ActiveItemHolder;
import com.calvolia.lcdui.Component;
import com.calvolia.lcdui.ItemList;
import com.calvolia.lcdui.SeekBarItem;
import com.calvolia.lcdui.TouchGuard;
import com.calvolia.lcdui.UiManager;
import com.calvolia.util.GestureDispatcher;
import com.calvolia.util.StringUtils;

public class BaseView extends AbsoluteLayout implements AbsoluteLayoutProvider {
    private final String logTag = "DHBaseView";
    private Component screen;

    protected ScrollView scrollView;
    private AbsoluteLayout contentLayer;
    private int pressX;
    private int pressY;
    /**
     * The press y and this view's top are recorded only at a down while the screen reports
     * pressed; both stay -1 until then.
     */
    private int pressScrollY = -1;
    private int pressTop = -1;
    /**
     * Set by a debounced ACTION_DOWN so that the matching ACTION_UP is skipped; move and cancel
     * handling do not check it.
     */
    boolean ignoreTouch = false;

    public BaseView(Context context, Component screen) {
        super(context);
        this.setScreen(screen);
        initScrollView(context);
    }

    public void setScreen(Component screen) {
        this.screen = screen;
    }

    public Component getScreen() {
        return screen;
    }

    public void initScrollView(Context context) {

        // Without a screen, no scroll view or content layer is built, so scrollView stays null,
        // refresh does nothing and asLayout returns null.
        if (getScreen() == null) {
            return;
        }

        scrollView = new ScrollView(context){

            @Override
            public boolean onInterceptTouchEvent(MotionEvent ev) {
                // Returning false means the ScrollView never takes touches away from its children,
                // so this onTouchEvent only sees events they leave unhandled.
                return false;
            }

            @Override
            public boolean onTouchEvent(MotionEvent event) {
                boolean consume = false;
                try {
                    // While TouchGuard reports a block, the event is dropped entirely and false is
                    // returned, so no pointer call reaches the screen.
                    if (!TouchGuard.isBlocked()) {
                        int act = event.getAction();
                        int x = (int) event.getX();
                        int y = (int) event.getY();
                        // The raw action and view-local coordinates go through the press, drag and
                        // release logic before the ScrollView itself scrolls.
                        dispatchTouch(act, x, y);
                        invalidate();
                        // The ScrollView processes the event either way, but while an item is
                        // recorded as touched its result is discarded and false is returned;
                        // otherwise the ScrollView's own answer is passed on.
                        if(DHLayoutManager.getInstance().getTouchedItem()!=null) {
                            super.onTouchEvent(event);
                        } else {
                            consume = super.onTouchEvent(event);
                        }
                    }
                } catch (Exception exception) {
                    MscLogger.logMessage("DHBaseView onTouchEvent Exception");
                    exception.printStackTrace();
                }
                // Stays false when an exception is thrown before the ScrollView answers.
                return consume;
            }

            protected void onDraw(android.graphics.Canvas canvas) {
                super.onDraw(canvas);
                // On each draw, the PageSwitcher is reset whenever the root container has a first
                // child, and only then does the screen paint.
                if(DHLayoutManager.getInstance().rootContainer.getChildAt(0)!=null){
                    PageSwitcher.getInstance().onReset();
                }

                if (BaseView.this.screen != null) {
                    // The screen draws onto the ScrollView's canvas in two passes, first paint and
                    // then paintToCanvas.
                    BaseView.this.screen.paint(canvas);
                    BaseView.this.screen.paintToCanvas(canvas);
                }
            }
        };
        // AbsoluteLayout.LayoutParams take width, height, x and y, so the ScrollView fills the
        // screen's outer size at the origin.
        LayoutParams params = new LayoutParams(screen.getOuterWidth(), screen.getOuterHeight(), 0, 0);
        addView(scrollView, params);

        scrollView.setBackgroundColor(Color.WHITE);
        scrollView.setWillNotDraw(false);

        contentLayer = new AbsoluteLayout(context);
        // With the same argument order, this zero-size placeholder sits at x equal to the outer
        // width and y equal to the outer height. Because AbsoluteLayout measures to its children's
        // far edges, the content layer grows to the screen's size.
        LayoutParams lp = new LayoutParams(0, 0, screen.getOuterWidth(), screen
                .getOuterHeight());
        contentLayer.addView(new View(context), lp);
        // Color.alpha(0) is 0, a fully transparent color, so the ScrollView's white background
        // shows through the layer.
        contentLayer.setBackgroundColor(android.graphics.Color.alpha(0));
        contentLayer.setWillNotDraw(false);

        // A ScrollView holds at most one child; making the content layer that child lets views
        // added through asLayout scroll together.
        scrollView.removeView(contentLayer);
        scrollView.addView(contentLayer);

        // Fading edges and the vertical scroll bar are switched off, so scrolling shows no
        // indicator.
        scrollView.setFadingEdgeLength(0);
        scrollView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        scrollView.setVerticalFadingEdgeEnabled(false);
        scrollView.setVerticalScrollBarEnabled(false);
    }

    /**
     * Interprets one touch action against the point recorded at the last accepted ACTION_DOWN and
     * returns true for every action; other action codes do nothing.
     */
    public boolean dispatchTouch(int act, int x, int y) {
        if (act == MotionEvent.ACTION_CANCEL) {
            MscLogger.logAtLevel("DHBaseView", "tkm DHBaseView call MotionEvent.ACTION_CANCEL when _y= " + y + " Before press--mPressY= " + pressY, "E");
            // A cancel with more than touchSlopY of vertical travel counts as an abandoned
            // gesture: the screen is deactivated and queued fast gestures are cleared. A smaller
            // one is handled as a normal release at the cancel point.
            if (Math.abs(y - pressY) > GraphicsHelper.touchSlopY) {
                screen.setActivated(false);// 设置无效点击未失去Selected效果
                GestureDispatcher.getFastInstance().clearTasks();

            } else {
                handleRelease(x, y);
            }
        } else if (act == MotionEvent.ACTION_DOWN) {
            // 距上次按下过近则忽略本次触摸
            if (Math.abs(System.currentTimeMillis() - DisplayConfig.getTimestamp()) < DisplayConfig.getPressDelayTime()) {
                // Example: with a press delay of 300 ms, a down 120 ms after the last accepted
                // down is ignored. The timestamp is not advanced here, so the window is always
                // measured from the last accepted down.
                ignoreTouch = true;
            } else {
                MscLogger.logMessage("DHBaseView ACTION_DOWN gogo " + (System.currentTimeMillis() - DisplayConfig.getTimestamp()));
                // Only accepted presses advance the timestamp, which is read and written through
                // static DisplayConfig calls shared by all BaseView instances.
                DisplayConfig.setTimestamp(System.currentTimeMillis());
                ignoreTouch = false;
                pressX = x;// touch x坐标
                pressY = y;// touch y坐标

                // While the screen reports pressed, this view becomes DHLayoutManager's touched
                // item, which makes the ScrollView's onTouchEvent return false until the up
                // handler clears it.
                if(getScreen().isPressed()) {
                    DHLayoutManager.getInstance().setTouchedItem(this);
                    pressScrollY = y;
                    pressTop = getTop();
                }
                // The screen gets the press after the bookkeeping; the small window and the soft
                // keyboard are dismissed only afterwards.
                screen.onPointerPressed(x, y);
                // 小窗关闭
                PlatformUtil2.closeWindowUi();
                PlatformUtil2.hideSoftInput();
            }
        } else if (act == MotionEvent.ACTION_UP) {
            if(!ignoreTouch){
                MscLogger.logMessage("DHBaseView ACTION_UP gogo ");
                if(getScreen().isPressed()) {
                    // Cleared only if the screen still reports pressed; the cast picks the
                    // BaseView overload for the null argument.
                    DHLayoutManager.getInstance().setTouchedItem((BaseView)null);
                }
                handleRelease(x, y);
                // The release is only queued by handleRelease, so the root layer stops blocking
                // input before that release runs.
                if(getScreen().getRootLayer() != null) {
                    getScreen().getRootLayer().inputBlocked = false;
                }
            }
        } else if (act == MotionEvent.ACTION_MOVE) {
            // Moves within the slop on both axes are ignored, so small jitter after a press causes
            // no drag or swipe.
            if ((Math.abs(x - pressX) > GraphicsHelper.touchSlopX)
                    || (Math.abs(y - pressY) > GraphicsHelper.touchSlopY)) {
                ActiveItemHolder holder = UiManager.getActiveCanvas();
                if (holder != null) {
                    SeekBarItem seekBarItem = holder.getActiveSeekBar();
                    ItemList itemList = holder.getActiveList();
                    // A seek bar drag takes priority over an item list; otherwise the screen
                    // takes the drag (a page scrolls).
                    if (seekBarItem != null && seekBarItem.slider != null) {
                        MscLogger.log("DHBaseView", "move-seekBar-" + x + "yyyyy:---" + y);
                        // The slider receives only the horizontal offset from its own absolute x,
                        // not the y position.
                        seekBarItem.slider.onDrag(x - seekBarItem.slider.getAbsoluteX(), seekBarItem);
                    } else if (itemList != null && itemList.contentPane != null) {
                        itemList.contentPane.onPointerDragged(x - itemList.contentPane.getAbsoluteX(),
                                y - itemList.contentPane.getAbsoluteY());
                    } else {
                        screen.onPointerDragged(x, y);
                    }
                } else {
                    screen.onPointerDragged(x, y);
                }
                // Horizontal travel of more than 200 from the press point reports a swipe on every
                // qualifying move event. Example: a press at x 500 moved to x 250 gives 500 - 250
                // = 250 > 200, so "left" is reported.
                if((pressX - x) > 200 && getScreen().getRootLayer() != null){
                    getScreen().getRootLayer().onSwipe("left");
                }
                if((x - pressX) > 200 && getScreen().getRootLayer() != null){
                    getScreen().getRootLayer().onSwipe("right");
                }
            }
        }
        return true;
    }

    /**
     * Defers the release through StringUtils.post with x and y captured, routing it like a drag:
     * to the active seek bar, else the active item list, else the screen. After a seek bar or list
     * release, the holder's active entry is cleared and it is marked not busy, so later drags fall
     * through to the screen unless another item becomes active.
     */
    private void handleRelease(final int x, final int y) {

        StringUtils.post(new Runnable() {
            @Override
            public void run() {
                ActiveItemHolder holder = UiManager.getActiveCanvas();
                if (holder != null) {
                    SeekBarItem seekBarItem = holder.getActiveSeekBar();
                    ItemList itemList = holder.getActiveList();
                    if (seekBarItem != null && seekBarItem.slider != null) {
                        seekBarItem.slider.onRelease(x - seekBarItem.slider.getAbsoluteX(),
                                y - seekBarItem.slider.getAbsoluteY());
                        MscLogger.log("DHBaseView", "-up=seekbar" + x + "yyyyy:---" + y);
                        holder.setActiveSeekBar(null);
                        holder.setBusy(false);
                    } else if (itemList != null && itemList.contentPane != null) {
                        itemList.contentPane.onPointerReleased(
                                x - itemList.contentPane.getAbsoluteX(),
                                y - itemList.contentPane.getAbsoluteY());
                        holder.setActiveList(null);
                        holder.setBusy(false);
                    } else {
                        screen.onPointerReleased(x, y);
                    }
                } else {
                    screen.onPointerReleased(x, y);
                }
            }
        });
    }

    @Override
    public AbsoluteLayout asLayout() {
        return contentLayer;
    }

    /**
     * Moves this view vertically by replacing its layout params with the same width, height and
     * left and the given top. Off the main thread, the change runs on the UI thread and also
     * invalidates, with the size and left read only when the callback runs.
     */
    public void setCurrentY(final int top) {
        if (PlatformUtil2.isMainThread()) {
            LayoutParams lp = new LayoutParams(getWidth(), getHeight(), getLeft(), top);
            setLayoutParams(lp);
        } else {
            PlatformUtil2.runOnUiThread(new Callback() {

                @Override
                public Object call(Object object) {


                    LayoutParams lp = new LayoutParams(getWidth(), getHeight(), getLeft(), top);
                    setLayoutParams(lp);
                    invalidate();
                    return null;
                }

            }, null);
        }
    }



    /**
     * Registers this view's ScrollView as DHLayoutManager's scroll target. It does nothing without
     * a scroll view, and any exception is printed rather than thrown.
     */
    public void refresh() {
        if (scrollView != null) {
            try {
                if (DHLayoutManager.getInstance() != null) {
                    DHLayoutManager.getInstance().setScrollTarget(scrollView);
                }
            } catch (Exception err) {
                err.printStackTrace();
            }

        }
    }

}
