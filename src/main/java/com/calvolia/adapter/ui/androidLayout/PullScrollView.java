/*
 * Hosts a painted screen Component inside a ScrollView and adds optional pull-out head and bottom
 * strips, each hidden by a negative padding equal to its measured height. Every touch passes
 * dispatchTouchEvent (records the press point and flags horizontal slides), then
 * onInterceptTouchEvent (claims vertical drags that are not over a nested scrollable or web
 * overlay), then onTouchEvent, which turns view coordinates into screen coordinates and forwards
 * press, drag and release. During a drag at the top or bottom, half of each finger step goes into
 * the strip's padding; on release, releaseDrag animates the padding with a Scroller and asks the
 * Container to refresh when the strip was pulled past zero. The shared pullState field tells both
 * strips' computeScroll whether an animation runs, and calls made on other threads are replayed on
 * the main thread through RefreshHandler.
 */
package com.calvolia.adapter.ui.androidLayout;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.Scroller;

import com.calvolia.adapter.MscLogger;
import com.calvolia.adapter.PlatformUtil2;
import com.calvolia.adapter.ui.GraphicsHelper;
import com.calvolia.config2.DisplayConfig;
import com.calvolia.lcdui.ActiveItemHolder;
import com.calvolia.lcdui.BackgroundStyle;
import com.calvolia.lcdui.Component;
import com.calvolia.lcdui.Container;
import com.calvolia.lcdui.ExpandableItem;
import com.calvolia.lcdui.ItemList;
import com.calvolia.lcdui.Paragraph;
import com.calvolia.lcdui.PullFootRefresher;
import com.calvolia.lcdui.PullHeadRefresher;
import com.calvolia.lcdui.SeekBarItem;
import com.calvolia.lcdui.TouchGuard;
import com.calvolia.lcdui.UiManager;
import com.calvolia.lcdui.WebPanel;
import com.calvolia.net2.Callback;
import com.calvolia.util.GestureDispatcher;
import com.calvolia.util.StringUtils;

/**
 * asLayout hands out contentLayer, the AbsoluteLayout sized to the container whose first child
 * paints the screen.
 */
public class PullScrollView extends ScrollView implements AbsoluteLayoutProvider {
		private final String tag = "DHScrollView";
		private Component screen;
		private AbsoluteLayout contentLayer;
		private HeadView headView;
		private BottomView bottomView;
		private PullFootRefresher bottomRefresher;
		private PullHeadRefresher headRefresher;
		private LinearLayout contentLayout;
		/**
		 * Positive when the finger moves down; dragContent adds only half of it to a strip's
		 * padding using integer division, so a 1-pixel step changes nothing.
		 */
		int pullDelta;// 单次滑动的距离
		int bottomArmed = -1;
		int headArmed = -1;
		/**
		 * Holds 0 while the finger drags a strip (set by resetScrollState and dragContent);
		 * animateScroll stores its mode here, and each strip's computeScroll moves padding only
		 * while the value matches one of the modes below.
		 */
		private int pullState;// 滚动动画模式
		/**
		 * Head and bottom modes reuse the same values 1 and 2, so this one field does not say
		 * which strip is animating; both computeScroll methods react to value 1.
		 */
		private final int scrollDragMode = 1;
		private final int scrollBackMode = 2;
		private final int bottomDragMode = 1;
		private final int bottomBackMode = 2;
		/**
		 * Bound to the main looper so animateScroll calls made on other threads are rebuilt from
		 * message fields and run on the UI thread.
		 */
		private RefreshHandler uiHandler = new RefreshHandler(Looper.getMainLooper());
		/**
		 * Re-read from ViewConfiguration on every dispatched event, before the slide test.
		 */
		private int touchSlop;
		/**
		 * Set in dispatchTouchEvent on ACTION_DOWN, which runs before onInterceptTouchEvent and
		 * onTouchEvent, so both measure total travel from this point.
		 */
		private int pressedY = 0;
		/**
		 * True once onInterceptTouchEvent claims a vertical drag; onTouchEvent then scrolls by
		 * hand and skips ScrollView's own handling. Cleared on DOWN, on horizontal travel past
		 * touchSlopX and on UP.
		 */
		private boolean intercepted = false;
		private int pressedX = 0;
		/**
		 * Y of the last hand-made scroll step; the next MOVE scrolls by the difference and stores
		 * its own Y here.
		 */
		private int lastInterceptY =-1;

		/**
		 * The screen must be set before initView, which reads both refresher configs from it and
		 * casts it to Container.
		 */
		public PullScrollView(Context context,Container screen) {
			super(context);
			this.setScreen(screen);
			initView(context);
		}

		public void setScreen(Component base) {
			this.screen = base;
		}

		public Component getScreen() {
			return screen;
		}

		@Override
		public AbsoluteLayout asLayout() {
			return contentLayer;
		}

		public HeadView getHeadView() {
			return headView;
		}

		public BottomView getBottomView() {
			return bottomView;
		}
		
		@Override
		protected void onLayout(boolean changed, int l, int t, int r, int b){
			super.onLayout(changed, l, t, r, b);
			// The screen's lastX holds a pending scroll target that is used here as the Y offset,
			// with -1 meaning none; it is reset to -1 so the jump happens once. resetHeadView
			// stores 0 and resetBottomView the content height, so the next layout lands at the top
			// or the bottom.
			if(getScreen().getLastX()!= -1){
				scrollTo(getScrollX(), getScreen().getLastX());
				getScreen().setLastX(-1);
			}
		}

		/**
		 * Sees every event first, records the press point and sets slideDetected for a horizontal
		 * slide. With a slop of 16, moving from (100,200) to (130,205) gives dx 30 > 16 and dy 5 <
		 * 16, so slideDetected becomes true and stays so until the next DOWN.
		 */
		@Override
		public boolean dispatchTouchEvent(MotionEvent ev) {
			touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
			switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				pressedX = (int) ev.getX();
				pressedY = (int) ev.getY();
				slideDetected = false;
				break;
			case MotionEvent.ACTION_MOVE:
				if (Math.abs(ev.getX() - pressedX) > touchSlop
						&& Math.abs(ev.getY() - pressedY) < touchSlop) {
					// 滑动的距离大于最小滑动距离阈值就视为是一个有效的横向滑动事件
					slideDetected = true;
				}
			}
			return super.dispatchTouchEvent(ev);
		}

		@Override
		public boolean onInterceptTouchEvent(MotionEvent ev) {
			int _x = (int) ev.getX(), _y = (int) ev.getY();
			switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:

				intercepted = false;
				lastInterceptY = (int) ev.getY();
				break;
			case MotionEvent.ACTION_MOVE:
				// Vertical travel beyond touchSlopY that also exceeds horizontal travel is a
				// candidate for interception; pressedY comes from dispatchTouchEvent, which
				// already saw this gesture's DOWN.
				if (Math.abs(_y - pressedY) > GraphicsHelper.touchSlopY
						&& Math.abs(_y - pressedY) > Math.abs(_x - pressedX)) {
					screen.setActivated(false);
					// Raw screen coordinates are used because the hit tests compare them with
					// getLocationOnScreen. The drag stays with the child when it lies over a
					// nested PullScrollView or ListView, a focusable input field, or a web view
					// whose WebPanel reports hideLoading() true.
					if (!hasScrollableAt(this,(int) ev.getRawX(), (int) ev.getRawY()) && !hasOverlayAt(this,(int) ev.getRawX(), (int) ev.getRawY())) {
						intercepted = true;
						lastInterceptY = (int)ev.getY();
						// Seeding lastMoveY here makes the first pull delta start from the
						// interception point rather than from an older position.
						lastMoveY = (int)ev.getY();
						MscLogger.log("DHScrollView", "qmn DHScrollView.onInterceptTouchEvent() Action Move--isIntercept= "+intercepted+" _y= "+_y+" ,mPressedY= "+pressedY);
					}
				}
				// Horizontal travel beyond touchSlopX cancels interception, even if the vertical
				// test passed in the same event.
				if(Math.abs(_x - pressedX) > GraphicsHelper.touchSlopX){
					intercepted = false;
				}
				break;
			case MotionEvent.ACTION_UP:
				break;
			}
			// Once true is returned, ScrollView routes the rest of the gesture to onTouchEvent
			// instead of to the children.
			return intercepted;
		}

		/***
		 * 初始化视图
		 */
		public void initView(Context context) {
			// Builds a vertical contentLayout as the single ScrollView child, holding the optional
			// head strip, then contentLayer, then the optional bottom strip; adding the head first
			// places it above the content.
			this.setScrollBarStyle(SCROLLBARS_INSIDE_OVERLAY);
			this.setFadingEdgeLength(0);
			this.setVerticalFadingEdgeEnabled(false);

			// 获取头部和底部的刷新控件
			if (this.getScreen() != null) {
				// Refresher configs must be read before addHeadView and addBottomView, because the
				// strips' constructors size and paint themselves from these fields.
				headRefresher = ((Container) screen).getPullHeadConfig();
				bottomRefresher = ((Container) screen).getPullFootConfig();
			}
			// 包含起始视图、头视图和底视图的容器
			contentLayout = new LinearLayout(context);
			contentLayout.setOrientation(LinearLayout.VERTICAL);
			contentLayout.setBackgroundColor(Color.WHITE);
			// This later call replaces the white set just above; Color.alpha(0) evaluates to 0,
			// which as a color is fully transparent.
			contentLayout.setBackgroundColor(Color.alpha(0));

			// 添加起始视图
			Container container = (Container) screen;
			if (headRefresher != null && container.hasPullHead()) {
				addHeadView(context);
			}
			contentLayer = new AbsoluteLayout(context);
			// The only child of contentLayer draws the whole screen with paintToCanvas; a throw is
			// printed and swallowed so one failed paint does not break the draw pass.
			// onScrollChanged invalidates it by index 0.
			contentLayer.addView(new View(context) {
				@Override
				protected void onDraw(Canvas canvas) {
					super.onDraw(canvas);
					try {
						screen.paintToCanvas(canvas);
					} catch (Throwable e) {
						e.printStackTrace();
					}
				}
			});
			// contentLayer takes the container's layout size, and its height is the reference for
			// every bottom-of-content test and for the scroll clamp in onTouchEvent.
			contentLayout.addView(contentLayer, new AbsoluteLayout.LayoutParams(container.getLayoutWidth(), container.getLayoutHeight(), 0, 0));

			// 添加底视图（如果存在）

			if (bottomRefresher != null && container.hasPullFoot()) {
				addBottomView(context);
			}
			// contentLayout is the single direct child, since ScrollView allows only one.
			addView(contentLayout);
			this.invalidate();
			MscLogger.logAtLevel("DHScrollView", "----init--DHScrollView-this.getHeight()== "+this.getHeight(), "E");
		}


		
		/***
		 * 添加底部视图
		 */
		private void addBottomView(Context context) {
			// 初始化底视图
			bottomView = new BottomView(context);
			// Measured before it is attached so its natural height is known; a bottom padding of
			// minus that height hides it. For example, 60 px gives padding -60, and
			// isBottomReached stays false until the padding climbs above -60.
			measureView(bottomView);
			int bottomHeight = bottomView.getMeasuredHeight();
			bottomView.setContentHeight(bottomHeight);
			bottomView.setGravity(Gravity.CENTER);
			bottomView.setLayoutParams(new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
			bottomView.setPadding(0, 0, 0, bottomHeight * -1);
			contentLayout.addView(bottomView);
			if (bottomRefresher != null) {
				MscLogger.log("DHScrollView",
						"----init--** mBottomView.getBottomContentHeight() ** == "
								+ bottomView.getContentHeight());
			}

			// 需要刷新时，停止刷新状态并恢复底视图
			if (this.shouldRefreshBottom()) {
				this.stopBottomRefresh();
				this.resetBottomView();
			}
		}

		/***
		 * 添加头视图
		 */
		private void addHeadView(Context context) {
			// 初始化头视图
			headView = new HeadView(context);
			// Same scheme as the bottom strip but with top padding: a head measured at 80 px
			// starts at padding -80, just above the content.
			measureView(headView);
			int headHeight = headView.getMeasuredHeight();
			headView.setContentHeight(headHeight);
			headView.setGravity(Gravity.CENTER);
			headView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			headView.setPadding(0, headHeight * -1, 0, 0);
			contentLayout.addView(headView);
			if (headRefresher != null) {
				MscLogger.log("DHScrollView","----init--** mHeadView.getHeadContentHeight()** == "+ headView.getContentHeight());
			}

			// 需要刷新时，停止刷新状态并恢复头视图
			if (this.shouldRefreshHead()) {
				this.stopHeadRefresh();
				this.resetHeadView();
			}
		}

		public int getPullState() {
			return pullState;
		}

		public void setPullState(int pullState) {
			this.pullState = pullState;
		}

		@Override
		public boolean onTouchEvent(MotionEvent ev) {
			try {
				// While TouchGuard blocks input, the event falls through to the final return
				// false.
				if(!TouchGuard.isBlocked()){
					int _x = (int) ev.getX(), _y = (int) ev.getY();
					if(ev.getAction() != MotionEvent.ACTION_DOWN&& ev.getAction() != MotionEvent.ACTION_MOVE){
						if (screen != null) {
							MscLogger.logAtLevel("DHScrollView", "qmn DHScrollView-onTouch, event.getAction()= "
									+ ev.getAction() + " mBase= "
									+ screen.hashCode() + " ,id= "
									+ screen.id + " ,_x= " + _x + " ,_y= "
									+ _y + " --DHScrollView is " + this,
									"D");
						}
						if (headRefresher != null) {
							MscLogger
									.logAtLevel("DHScrollView",
											"qmn DHScrollView-onTouch ,mPulltorefresh= "
													+ headRefresher
															.hashCode(),
											"D");
						} else {
							MscLogger
									.logAtLevel("DHScrollView",
											"qmn DHScrollView-onTouch ,mPulltorefresh is null ",
											"D");
						}
						if (headView != null) {
							MscLogger.logAtLevel(
									"DHScrollView",
									"qmn DHScrollView-onTouch mHeadView.padTop= "
											+ headView.getPaddingTop()
											+ " and mHeadView is " + headView,
									"D");
						} else {
							MscLogger
									.logAtLevel("DHScrollView",
											"qmn DHScrollView-onTouch mHeadView is null",
											"D");
						}
					}
					switch (ev.getAction()) {
					case MotionEvent.ACTION_DOWN:
						// A DOWN within getPressDelayTime() of the shared DisplayConfig timestamp
						// is dropped, for example with a 300 ms delay and the last press 200 ms
						// ago. ignoreTouch then makes the matching UP return early, and accepted
						// presses store the new timestamp.
						if (Math.abs(System.currentTimeMillis()
								- DisplayConfig.getTimestamp()) < DisplayConfig
								.getPressDelayTime()) {
							System.out.println("hrk DHScrollView return  sT "
									+ System.currentTimeMillis() + " cT "
									+ DisplayConfig.getTimestamp() + " plus "
									+ (System.currentTimeMillis() - DisplayConfig
											.getTimestamp()));
							ignoreTouch = true;
						} else {
							System.out.println("hrk DHScrollView gogo  sT "
									+ System.currentTimeMillis() + " cT "
									+ DisplayConfig.getTimestamp() + " plus "
									+ (System.currentTimeMillis() - DisplayConfig
											.getTimestamp()));
							DisplayConfig.setTimestamp(System
									.currentTimeMillis());
							ignoreTouch = false;

							resetScrollState();
							int displacement = 0;
							// With the head refresher in state 4, the head takes space above the
							// content, so its visible height (padding plus contentHeight) is
							// subtracted from Y. contentHeight 80 at padding 0 gives displacement
							// 80, so a tap at y 200 with scrollY 0 reaches the screen at 120.
							if (headView != null && headRefresher != null
									&& headRefresher.getPullState() == 4) {
								displacement = Math.abs(headView
										.getPaddingTop() + headView.getContentHeight());
							}
							UiManager.getCurrentFrame().setLastX(getScreen().getContentX() + _x); UiManager.getCurrentFrame().setLastY(getScreen().getContentY() + _y - displacement);
							inputTargetFound =PlatformUtil2.isWindowAttached();
							// The edit text's keepFocus flag is set before the window UI is closed
							// and the soft keyboard hidden below.
							if(inputTargetFound){
								if(DHLayoutManager.getInstance().editText != null){
									DHLayoutManager.getInstance().editText.keepFocus = true;
								}
							}
							// Screen coordinates are view coordinates plus the scroll offset,
							// minus the head displacement.
							screen.onPointerPressed(_x + getScrollX(), _y + getScrollY() - displacement);
							PlatformUtil2.closeWindowUi();
							PlatformUtil2.hideSoftInput();
							TouchGuard.repaint();
						}
						break;
					case MotionEvent.ACTION_MOVE:
						MscLogger.logAtLevel("DHScrollView", "slide = " + slideDetected,
								"E");
						// A horizontal slide over a paragraph with a swipe script is consumed
						// here, which skips the pull, self-scroll and seek-bar handling below.
						if (slideDetected && hasEditableChild((Container)screen)) {
							// 当水平滑动事件为有效事件时，拦截当前事件,不让父控件处理事件
							this.requestDisallowInterceptTouchEvent(true);
							return true;
						}
						
						// Vertical travel beyond touchSlopY ends the screen's activated state and
						// drops queued gesture tasks.
						if (Math.abs(_y - pressedY) > GraphicsHelper.touchSlopY) {
							screen.setActivated(false);
						}
						
						if (Math.abs(_y - pressedY) > GraphicsHelper.touchSlopY) {
							GestureDispatcher.getFastInstance().clearTasks();
						}
						int currentY = (int)ev.getY();
						// resetScrollState sets lastMoveY to -1, so the first MOVE after DOWN only
						// seeds it and pulling starts on the second.
						if(lastMoveY != -1){
							pullDelta = currentY - lastMoveY;//(最新Y) - (上次Y) = 此次滑动距离
							dragContent(_x, _y);
						}
						lastMoveY = currentY;
						// 头视图可见时，锁定当前画面
						if (this.isHeadReached() && headRefresher != null) {
							if (getScrollY() != 0) {
								this.scrollTo(getScrollX(), 0);
							}
							return true;
							// 底视图可见时，滚动到底部
						} else if (getScrollY() + getHeight() >= contentLayer.getHeight() && this.isBottomReached() && bottomRefresher != null) {
							this.scrollTo(getScrollX(), getScrollY() + getHeight());
							return true;
						}
						// 已拦截时按滑动距离自行滚动
						if(intercepted){
							try{
							// Moving the finger up gives a positive delta and scrolls down:
							// lastInterceptY 500, current 470 and scrollY 100 give newY 130. The
							// result is kept between 0 and the content height.
							int deltaY = this.lastInterceptY - currentY;
							this.lastInterceptY = currentY;
							int scrollY = getScrollY();
							int newY = scrollY + deltaY;
							if(newY<=0){
								newY = 0;
							}else if(newY >contentLayer.getHeight()){
								newY = contentLayer.getHeight();
							}
							this.scrollTo(getScrollX(), newY);
							return true;
							}catch(Throwable e){
								e.printStackTrace();
							}
							
						}
						// An active seek bar takes the drag before an active list; each gets X
						// relative to its own absolute X.
						ActiveItemHolder activeItem = UiManager.getActiveCanvas();
						if (activeItem != null) {
							SeekBarItem seekBarItem = activeItem.getActiveSeekBar();
							ItemList itemList = activeItem.getActiveList();
												
							if(seekBarItem!=null && seekBarItem.slider!=null ){
										seekBarItem.slider.onDrag(_x-seekBarItem.slider.getAbsoluteX(), seekBarItem);
										TouchGuard.invalidate(seekBarItem);
									return true;
									
							}else if(itemList!=null && itemList.contentPane != null){
							
								itemList.contentPane.onPointerDragged(_x-itemList.contentPane.getAbsoluteX(), _y);
								TouchGuard.invalidate(itemList);
								return true;
							}
						}
						break;
					case MotionEvent.ACTION_CANCEL:
						MscLogger.logAtLevel("DHScrollView", "qmn DHScrollView.onTouch call MotionEvent.ACTION_CANCEL when _y= "+ev.getY()+" Before press--mPressedY= "+pressedY, "E");
						if (Math.abs(_y - pressedY) > GraphicsHelper.touchSlopY) {
							screen.setActivated(false);
						}
						if (Math.abs(_y - pressedY) > GraphicsHelper.touchSlopY) {
							GestureDispatcher.getFastInstance().clearTasks();
						}
						// Strips are released at once, while the screen's release is posted to the
						// UI thread 200 ms later; non-positive cancel coordinates fall back to the
						// press point.
						this.releaseDrag();
						PlatformUtil2.runOnUiThread(new Callback(){
							@Override
							public Object call(Object obj) {
								MscLogger.logAtLevel("PLV", "scrollview cancel _x="+_x+",mPressedX="+pressedX+",getScrollX="+getScrollX(), "W");
								MscLogger.logAtLevel("PLV", "scrollview cancel _y="+_y+",mPressedY="+pressedY+",getScrollY="+getScrollY(), "W");
								if(_x>0&&_y>0){
									screen.onPointerReleased(_x + getScrollX(), _y + getScrollY());
								
								}else{
									screen.onPointerReleased(pressedX + getScrollX(), pressedY + getScrollY());
								}
								screen.setActivated(false);
								return null;
							}								
						},null,200);
					
						break;
					case MotionEvent.ACTION_UP:
						// The DOWN of this gesture was dropped by the press delay, so releaseDrag
						// and every release call are skipped too.
						if (ignoreTouch) {
							return true;
						}
						this.releaseDrag();
						// Travel beyond the slops counts as a drag, and shorter travel counts as a
						// tap; Y uses >= and X uses >. A drag's release goes to an active seek bar
						// or list, or to the screen only when it holds swipe paragraphs or
						// expandable items.
						if (Math.abs(_y - pressedY) >= GraphicsHelper.touchSlopY|| Math.abs(_x - pressedX) > GraphicsHelper.touchSlopX) {
							ActiveItemHolder ai = UiManager
									.getActiveCanvas();
							if (ai != null) {
								SeekBarItem seekBarItem = ai.getActiveSeekBar();
								ItemList selectList = ai.getActiveList();
								if(seekBarItem!=null && seekBarItem.slider!=null){
									MscLogger.log("DHScrollView", "up-seekBar-"+_x+"yyyyy:---"+_y);
									seekBarItem.slider.onRelease(_x-seekBarItem.slider.getAbsoluteX(), _y-seekBarItem.slider.getAbsoluteY());
									ai.setActiveSeekBar((SeekBarItem) null);
									ai.setActivated(false);
								}else if(selectList!=null && selectList.contentPane != null){
									MscLogger.log("DHScrollView", "up-seekBar-"+_x+"yyyyy:---"+_y);
									selectList.contentPane.onPointerReleased(_x-selectList.contentPane.getAbsoluteX(), _y-selectList.contentPane.getAbsoluteY());
									ai.setActiveList((ItemList) null);
									ai.setActivated(false);
								}
								else if (hasEditableChild((Container)screen)||hasSpecialChild((Container)screen)) {
									// 包含可拖动段落或可展开项时，仍然传递释放事件
									screen.onPointerReleased(getScrollX() + _x, getScrollY() + _y);
								}
							}
						}else{
							// The tap release is posted so it runs after this event finishes, and
							// the head displacement is recomputed at that moment.
							StringUtils.post(new Runnable(){
								@Override
								public void run() {
									int displacement = 0;
									if (headView != null && headRefresher != null
											&& headRefresher.getPullState() == 4) {
										displacement = Math.abs(headView.getPaddingTop() + headView.getContentHeight());
									}
									UiManager.getCurrentFrame().setLastX(_x + getScrollX()); UiManager.getCurrentFrame().setLastY(_y+getScrollY()-displacement);
									screen.onPointerReleased(_x + getScrollX(),_y+getScrollY()-displacement);								
								}
								
							});
						}
						this.intercepted = false;
						screen.setActivated(false);
						break;
					}
					// When intercepted, ScrollView's own handling is skipped entirely because this
					// method already scrolled. With a touched item in the layout manager,
					// ScrollView still handles the event but false is returned.
					boolean res = false;
					try {
						if(intercepted){
							res = false;
						}else{
							if (null==  DHLayoutManager.getInstance().getTouchedItem()) {
								res = super.onTouchEvent(ev);
							}else{
								res = false;
								super.onTouchEvent(ev);
							}
						}
					} catch (Throwable ex) {
						ex.printStackTrace();
						res = false;
					}
					return res;
				}
			}catch(Exception e){
				MscLogger.logMessage("DHScollView onTouchEvent Exception");
				e.printStackTrace();
			}
			return false;
		}
		
		/**
		 * Depth-first search from firstChild along prevSibling that descends into nested
		 * BackgroundStyle nodes. Returns true as soon as a Paragraph with a non-null swipeScript
		 * is found, and false for an empty tree.
		 */
		private boolean hasEditableChild(BackgroundStyle bs){
			for(Component comp = bs.firstChild; comp!=null; comp = comp.prevSibling){
				if(comp instanceof Paragraph && (((Paragraph)comp).swipeScript!=null)){
					return true;
				}else if(comp instanceof BackgroundStyle){
					if(hasEditableChild((BackgroundStyle)comp)){
						return true;
					}
				}
			}
			return false;
		}
		
		
		/**
		 * Same walk as hasEditableChild, looking for any ExpandableItem.
		 */
		private boolean hasSpecialChild(BackgroundStyle bs){
			for(Component comp = bs.firstChild; comp!=null; comp = comp.prevSibling){
				if(comp instanceof ExpandableItem){
					return true;
				}else if(comp instanceof BackgroundStyle){
					if(hasSpecialChild((BackgroundStyle)comp)){
						return true;
					}
				}
			}
			return false;
		}

		/*** 重置滚动状态 */
		private void resetScrollState() {
			this.setPullState(0);
			lastMoveY = -1;
			if (headView != null&& headView.getPaddingTop() != -headView.getContentHeight()&&this.getScrollY() == 0) {
				// 头视图未收起且位于顶部
				headArmed = 0;
				this.updateHeadState();

			} else {
				if (bottomView != null && bottomView.getPaddingBottom() != -bottomView.getContentHeight()&&this.getScrollY() + getHeight() >= contentLayer.getHeight()) {
					// 底视图未收起且位于底部
					bottomArmed = 0;
				}
				this.updateBottomState();
			}
		}

		private void updateHeadState() {
			if (headRefresher != null) {
				// State 4 is left as is. A head pulled past zero keeps state 3 only when it was
				// already 3 and the padding is not exactly 0, and otherwise gets 2; anything else
				// gets 1. Padding 10 with state 1 gives 2, and padding -20 gives 1.
				if (headRefresher.getPullState() == 4) {
					headRefresher.setPullState(4);
				} else if (this.isHeadPulled()) {
					if (headRefresher.getPullState() != 1
							&& headView.getPaddingTop() != 0
							&& headRefresher.getPullState() == 3) {
						headRefresher.setPullState(3);
					} else {
						headRefresher
								.setPullState(2);
					}
				} else {
					headRefresher.setPullState(1);
				}
			}

		}

		private void updateBottomState() {
			if (bottomRefresher != null) {
				// Same mapping as updateHeadState, using the bottom padding.
				if (bottomRefresher.getPullState() == 4) {
					bottomRefresher.setPullState(4);
				} else if (this.isBottomPulled()) {
					if (bottomRefresher.getPullState() != 1
							&& bottomView.getPaddingBottom() != 0 && bottomRefresher
							.getPullState() == 3) {
						bottomRefresher.setPullState(3);
					} else {
						bottomRefresher.setPullState(2);
					}
				} else {
					bottomRefresher.setPullState(1);
				}
			}
		}

		
		private void dragContent(int _x, int _y) {
			this.setPullState(0);
			// At scrollY 0, a head takes the drag when the finger moves down or the head is not
			// below its collapsed padding: contentHeight 80, padding -80 and pullDelta 30 give
			// padding -65. Once the padding drops below -contentHeight, the else branch snaps it
			// back to -contentHeight and moves the bottom strip instead.
			if (this.getScrollY() == 0) {
				if (headView != null && (pullDelta > 0 || headView.getPaddingTop() >= -(headView.contentHeight))) {
					// 如果头视图存在，并且可以下拉（即最新滑动距离大于0; 或者头视图仍未完全收起）
					headView.setTopPadding(headView.getPaddingTop() + pullDelta / 2);
					headView.invalidate();
					this.updateHeadState();
				} else {
					// 否则收起头视图，并拉动底视图
					if (headView != null) {
						headView.setTopPadding(-(headView.contentHeight));
					}
					if(bottomView != null){
						// Subtracting half the delta makes an upward finger move (negative delta)
						// open the bottom strip.
						bottomView.setBottomPadding(bottomView.getPaddingBottom() - pullDelta / 2);
							bottomView.invalidate();
						this.updateBottomState();
					}
				}
			} else if (bottomView != null && getScrollY() + getHeight() >= contentLayer.getHeight()) {
				// 滚动到底部时拉动底视图
				bottomView.setBottomPadding(bottomView.getPaddingBottom() - pullDelta / 2);
				bottomView.invalidate();
				this.updateBottomState();
			}
		}

		/**
		 * 处理下拉并释放的动作
		 */
		public void releaseDrag() {
			// 1. 判断头部或底部是否已拉出
			if ((headView != null && headView.getPaddingTop() != -headView
					.getContentHeight())
					|| (bottomView != null && bottomView.getPaddingBottom() != -bottomView
							.getContentHeight())) {
				// The head branch wins whenever a head exists and the view is at scrollY 0, even
				// if the bottom strip was the one moved.
				if (headView != null && this.getScrollY() == 0) {
					// 头视图存在，并且该动作发生在头视图
					if (this.isHeadPulled()) {
						// Past zero, the head animates from its current padding to 0 (fully shown)
						// and the container is told to refresh; animateTo's first argument is the
						// start and its second the end.
						headView.animateTo(headView.getPaddingTop(),0);
						if (headRefresher != null && screen != null) {
							((Container) screen).onHeadRefresh();
						}
					} else if (this.isHeadReturning()) {
						// 头部未拉满，收回头视图
						if (headRefresher != null
								&& headRefresher.getPullState() != 4) {
							// Between collapsed and zero, the head snaps back to -contentHeight
							// and its refresher goes to state 1, unless the refresher is in state
							// 4.
							headRefresher.updatePullState(1);
							headView.animateTo(headView
									.getPaddingTop(), -headView.getContentHeight());
						}
					}

					if (headView.getPaddingTop() != 0) {
						MscLogger
								.logAtLevel(
										"DHScrollView",
										"----UP--mHeadView.getPaddingTop()=="
												+ headView.getPaddingTop(), "E");
					}
				} else if (bottomView != null) {
					if (bottomView.getPaddingBottom() != 0) {
						MscLogger
								.logAtLevel(
										"DHScrollView",
										"----UP--mBottomView.getPaddingBottom()=="
												+ bottomView
														.getPaddingBottom(), "E");
					}
					// 2. 判断底部是否可以刷新
					if (this.isBottomPulled()) {
						// A bottom strip pulled past zero animates to 0 and asks the container for
						// a foot refresh.
						bottomView.animateTo(bottomView.getPaddingBottom(),0);
						if (bottomRefresher != null && screen != null) {
							((Container) screen).onFootRefresh();
						}

					} else if (this.isBottomReturning()) {
						// 2.2 无刷新动作

						if (bottomRefresher != null
								&& bottomRefresher.getPullState() != 4) {
							// Otherwise the bottom strip returns to its collapsed padding, unless
							// its refresher is in state 4.
							bottomRefresher.updatePullState(1);
							bottomView.animateTo(bottomView
									.getPaddingBottom(), -bottomView.getContentHeight());
						}
						MscLogger.logAtLevel("DHScrollView",
								"----UP--mBottomView. goBack--running", "I");
					}
				}
				MscLogger.logAtLevel("DHScrollView", "----UP--finish up goBack", "I");
			}
		}

		// 部分机型滚动时需要重绘内容视图
		@Override
		protected void onScrollChanged(int l, int t, int oldl, int oldt) {
			// For device models starting with the listed prefixes, the painting view is
			// invalidated on every scroll; other models get only the default handling.
			if (com.calvolia.config2.DisplayConfig.deviceModel != null
					&& (com.calvolia.config2.DisplayConfig.deviceModel.startsWith("MX") || com.calvolia.config2.DisplayConfig.deviceModel.startsWith("H60-L0"))) {
				if (contentLayer != null) {
					if (contentLayer.getChildCount() >= 1) {
						contentLayer.getChildAt(0).invalidate();
					}
				}
			}
			super.onScrollChanged(l, t, oldl, oldt);
		}

		/**
		 * Padding ranges for a strip of height h: -h is collapsed, reached means above -h,
		 * returning means above -h and at most 0, and pulled means above 0. With h 60, padding -30
		 * is reached and returning, and padding 5 is reached and pulled.
		 */
		public boolean isBottomPulled() {
			return this.bottomView != null
					&& this.bottomView.getPaddingBottom() > 0;
		}

		public boolean isBottomReturning() {
			return this.bottomView != null
					&& this.bottomView.getPaddingBottom() > -this.bottomView
							.getContentHeight()
					&& this.bottomView.getPaddingBottom() <= 0;
		}

		public boolean isBottomReached() {
			return this.bottomView != null
					&& this.bottomView.getPaddingBottom() > -this.bottomView
							.getContentHeight();
		}

		/**
		 * The head uses the same ranges on its top padding.
		 */
		public boolean isHeadPulled() {
			return this.headView != null && this.headView.getPaddingTop() > 0;
		}

		public boolean isHeadReached() {
			return this.headView != null
					&& this.headView.getPaddingTop() > -this.headView
							.getContentHeight();
		}

		public boolean isHeadReturning() {
			return this.headView != null
					&& this.headView.getPaddingTop() > -this.headView
							.getContentHeight() && this.headView.getPaddingTop() <= 0;
		}

		/***
		 * 计算View的高度宽度
		 * 
		 */
		private void measureView(View child) {
			// Measures a detached view: width comes from getChildMeasureSpec against a zero parent
			// spec, and height is exact only for a positive fixed height, otherwise unconstrained.
			// getMeasuredHeight then gives the content's natural height.
			ViewGroup.LayoutParams p = child.getLayoutParams();
			if (p == null) {
				p = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			}

			int childWidthSpec = ViewGroup.getChildMeasureSpec(0, 0, p.width);
			int lpHeight = p.height;
			int childHeightSpec;
			if (lpHeight > 0) {
				childHeightSpec = MeasureSpec.makeMeasureSpec(lpHeight,MeasureSpec.EXACTLY);
			} else {
				childHeightSpec = MeasureSpec.makeMeasureSpec(0,
						MeasureSpec.UNSPECIFIED);
			}
			child
					.measure(childWidthSpec, childHeightSpec);
		}

		/**
		 * Calls ScrollView's scrollTo directly when on the main thread, and posts it to the UI
		 * thread otherwise.
		 */
		public void safeScrollTo(final int x, final int y) {
			if (PlatformUtil2.isMainThread()) {
				super.scrollTo(x, y);
			} else {
				PlatformUtil2.runOnUiThread(new Callback() {
					@Override
					public Object call(Object obj) {
						PullScrollView.super.scrollTo(x, y);
						return null;
					}
				}, null);
			}
		}

		public int getCurrentScrollY() {
			return this.getScrollY();
		}

		/***
		 * 自定义头视图
		 * 
		 */
		public class HeadView extends LinearLayout {
			/**
			 * Measured height at creation; the collapsed padding is its negative, and every
			 * isHead* test compares against it.
			 */
			private int contentHeight;
			/**
			 * Drives padding animations; computeScroll copies its current Y into the top padding.
			 */
			private Scroller scroller;

			public int getContentHeight() {
				return contentHeight;
			}

			public void setContentHeight(int contentHeight) {
				this.contentHeight = contentHeight;
			}

			public HeadView(Context context) {

				super(context);

				scroller = new Scroller(context);
				View view = new View(context) {
					@Override
					protected void onDraw(android.graphics.Canvas canvas) {
						if (headRefresher != null) {
							headRefresher.paint(canvas);
						}
					}
				};
				// With no refresher there is no child, so nothing is drawn.
				if (headRefresher != null) {
					this.addView(view,headRefresher.getViewWidth(), headRefresher.getViewHeight());
				}
			}

			public void setTopPadding(int topPadding) {
				this.setPadding(0, topPadding, 0, 0);
			}

			/**
			 * Animates from the current top padding back to collapsed in 300 ms.
			 */
			public void goBack() {
				int currentHeight = this.getPaddingTop();
				MscLogger
						.logAtLevel(
								"DHScrollView.HeadView.goBack()",
								"----test- _tempView.height=="
										+ currentHeight
										+ "; -this.getHeadContentHeight=="
										+ -this.getContentHeight(), "E");
				this.animateScroll(PullScrollView.this.scrollDragMode,currentHeight, -this.getContentHeight(), 300);
			}

			/**
			 * Starts at finalHeight and ends at deltaY, despite the names, over 400 ms in mode 1.
			 */
			public void animateTo(int finalHeight,int deltaY) {
				animateScroll(PullScrollView.this.scrollDragMode, finalHeight,deltaY, 400);
			}

			/**
			 * On the main thread it stores mode in pullState, starts the scroller from currentY by
			 * finalY minus currentY, applies the first frame and redraws; currentY 40 and finalY
			 * -80 scroll by -120. Off the main thread it packs the arguments into a what=3 message
			 * that RefreshHandler replays on the main thread.
			 */
			public void animateScroll(int mode, int currentY, int finalY, int duration) {
				if (PlatformUtil2.isMainThread()) {
					PullScrollView.this.setPullState(mode);
					scroller
							.startScroll(0, currentY, 0, finalY - currentY, duration);
					this.computeScroll();
					this.invalidate();
				} else {
					Message msg = Message.obtain();
					msg.what = 3;
					msg.obj = new Object[] {this,
							Integer.valueOf(mode),
							Integer.valueOf(currentY),
							Integer.valueOf(finalY),
							Integer.valueOf(duration)};
					uiHandler.sendMessage(msg);
				}
			}

			@Override
			public void computeScroll() {
				// Acts only while the scroller still runs: mode 1 copies its Y into the top
				// padding, and mode 2 does the same and, once finished, starts a mode-1 animation
				// to collapsed. Both branches check the shared pullState, not which strip set it.
				if (scroller.computeScrollOffset()) {
					if (PullScrollView.this.getPullState() == PullScrollView.this.scrollDragMode) {
						// 下拉或上拉
						this.setTopPadding(scroller.getCurrY());
					} else if (PullScrollView.this.getPullState() == PullScrollView.this.scrollBackMode) {
						// 回弹
						int posY = scroller.getCurrY();
						this.setTopPadding(posY);
						if (scroller.isFinished()) {
							this.animateTo(posY,-this.getContentHeight());
						}

					}
				} else {
					scroller.abortAnimation();
				}
			}
		}

		/***
		 * 自定义底视图
		 * 
		 */
		public class BottomView extends LinearLayout {
			/**
			 * Measured height at creation; a bottom padding of its negative hides the strip.
			 */
			private int contentHeight;
			private Scroller scroller;

			public int getContentHeight() {
				return contentHeight;
			}

			public void setContentHeight(int contentHeight) {
				this.contentHeight = contentHeight;
			}

			public BottomView(Context context) {
				super(context);
				scroller = new Scroller(context);
				View view = new View(context) {
					@Override
					protected void onDraw(android.graphics.Canvas canvas) {
						if (bottomRefresher != null) {
							bottomRefresher.paint(canvas);
						}
					}
				};
				if (bottomRefresher != null) {
					this.addView(view,bottomRefresher.getViewWidth(), bottomRefresher.getViewHeight());
				}
			}

			public void setBottomPadding(int bottomPadding) {
				this.setPadding(0, 0, 0, bottomPadding);
			}

			public void goBack() {
				// Animates back to collapsed in 200 ms.
				this.animateScroll(PullScrollView.this.bottomDragMode,this.getPaddingBottom(), -this.getContentHeight(), 200);
			}

			/**
			 * Same argument order as HeadView.animateTo, over 600 ms.
			 */
			public void animateTo(int finalSy, int deltaY) {
				animateScroll(PullScrollView.this.bottomDragMode, finalSy, deltaY, 600);
			}

			/**
			 * Works like HeadView.animateScroll but posts what=4, which RefreshHandler routes to a
			 * BottomView.
			 */
			public void animateScroll(int mode, int currentY, int deltaY, int duration) {
				if (PlatformUtil2.isMainThread()) {
					PullScrollView.this.setPullState(mode);
					scroller.startScroll(0, currentY, 0, deltaY - currentY,duration);
					this.computeScroll();
					this.invalidate();
				} else {
					Message msg = Message.obtain();
					msg.what = 4;
					msg.obj = new Object[] {this,
							Integer.valueOf(mode),
							Integer.valueOf(currentY),
							Integer.valueOf(deltaY),
							Integer.valueOf(duration)};
					uiHandler.sendMessage(msg);
				}
			}

			@Override
			public void computeScroll() {
				// Mirrors HeadView.computeScroll on the bottom padding.
				if (scroller.computeScrollOffset()) {
					if (PullScrollView.this.getPullState() == PullScrollView.this.bottomDragMode) {
						this.setBottomPadding(scroller.getCurrY());
					} else if (PullScrollView.this.getPullState() == PullScrollView.this.bottomBackMode) {
						int posY = scroller.getCurrY();
						this.setBottomPadding(posY);
						if (scroller.isFinished()) {
							this.animateTo(posY, -this.getContentHeight());
						}
					}
				} else {
					scroller.abortAnimation();
				}
			}
		}

		/**
		 * -1 means no previous MOVE yet in this gesture; resetScrollState sets it to -1.
		 */
		private int lastMoveY;
		/**
		 * Set by dispatchTouchEvent; read on MOVE to hand horizontal swipes to swipe paragraphs.
		 */
		private boolean slideDetected;

		/**
		 * Depth-first over child views, stopping at the first hit: a nested PullScrollView or
		 * ListView, or a focusable input field, that contains the raw screen point. Recursion
		 * happens only while no hit has been found.
		 */
		private boolean hasScrollableAt(ViewGroup view, int x, int y) {
			boolean result = false;
			int count = view.getChildCount();
			for (int i = 0; i < count && !result; i++) {

				if (view.getChildAt(i) instanceof ViewGroup) {
					ViewGroup subView = (ViewGroup) view.getChildAt(i);
					if (subView instanceof PullScrollView
							|| subView instanceof ListView) {
						result = isPointInView(x, y, subView);
					}
					if (subView.getChildCount() > 0 && result == false) {
						result = hasScrollableAt(subView, x, y);
					}
				}
				if (view.getChildAt(i) instanceof DHLayoutManager.InputEditText) {
					View childTextField = view.getChildAt(i);
					MscLogger.log("DHScrollView",
							"qmn isContainScrollViewOrDHTextField() _childTextField.isFocusable()= "
									+ childTextField.isFocusable());
					if (childTextField.isFocusable()) {
						result = isPointInView(x, y, childTextField);
					}
				}
			}
			return result;
		}

		/**
		 * Compares raw screen coordinates with the view's on-screen rectangle; returns false for
		 * null.
		 */
		private boolean isPointInView(int x, int y, View view) {
			if (view != null) {
				int location[] = new int[2];
				view.getLocationOnScreen(location);
				boolean isInside = StringUtils.containsPoint(x, y,
						location[0], location[1], view.getWidth(), view.getHeight());
				if (isInside) {
					return true;
				} else {
					return false;
				}
			} else {
				return false;
			}
		}

		/**
		 * Walks every child; a hit is a web view that contains the point and whose WebPanel's
		 * hideLoading() returns true. Once found it is never cleared, since recursion only runs
		 * while result is false.
		 */
		private boolean hasOverlayAt(ViewGroup view, int x, int y) {
			boolean result = false;
			int count = view.getChildCount();
			for (int i = 0; i < count; i++) {
				if (view.getChildAt(i) instanceof ViewGroup) {
					ViewGroup subView = (ViewGroup) view.getChildAt(i);
					if (subView instanceof DHWebView && subView != null) {
						int location[] = new int[2];
						subView.getLocationOnScreen(location);
						boolean isInside = StringUtils.containsPoint(x, y,location[0], location[1], subView.getWidth(),subView.getHeight());
						if (isInside) {
							if (((WebPanel)((DHWebView) subView).getDisplayable()).hideLoading()) {
								result = true;
							}
						}
					}
					if (subView.getChildCount() > 0 && result == false) {
						result = hasOverlayAt(subView, x, y);
					}
				}
			}
			return result;
		}

		/**
		 * 恢复头视图默认状态，并释放头视图
		 */
		public void resetHeadView() {
			// animateTo(0,0) sets the top padding to 0 so the head is fully shown. Setting lastX
			// to 0 makes the next onLayout scroll to the top, the posted scrollTo does so now, and
			// the container is then asked to refresh.
			if (headView != null) {
				headView.animateTo(0,0);
				this.screen.setLastX(0);
				PlatformUtil2.runOnUiThread(new Callback() {
					@Override
					public Object call(Object obj) {
						PullScrollView.this.scrollTo(0, 0);
						return null;
					}
				}, null);
				if (this.screen instanceof Container) {
					((Container) PullScrollView.this.screen).onHeadRefresh();
				}
			}
		}

		/**
		 * True when a refresh is pending or the refresher is already in state 4.
		 */
		public boolean shouldRefreshHead() {
			return headRefresher != null
					&& (headRefresher != null && (headRefresher.isRefreshPending() || headRefresher
							.getPullState() == 4));
		}

		public void stopHeadRefresh() {
			// Only clears the pending flag; the refresher's pull state is left untouched.
			if (headRefresher != null) {
				headRefresher.setRefreshPending(false);
			}
		}

		/** 恢复底部视图默认状态，并释放底部视图 */
		public void resetBottomView() {
			if (bottomView != null) {
				bottomView.animateTo(0,0);
				// Storing the content height makes the next onLayout scroll to the bottom as well.
				this.screen.setLastX(this.contentLayer.getHeight());
				PlatformUtil2.runOnUiThread(new Callback() {
					@Override
					public Object call(Object obj) {
						PullScrollView.this.scrollTo(0,
								PullScrollView.this.contentLayer
										.getHeight());
						return null;
					}
				}, null);
				if (this.screen instanceof Container) {
					((Container) PullScrollView.this.screen).onFootRefresh();
				}
			}
		}

		public boolean shouldRefreshBottom() {
			return bottomRefresher != null
					&& (bottomRefresher != null && (bottomRefresher
							.isRefreshPending() || bottomRefresher
							.getPullState() == 4));
		}

		public void stopBottomRefresh() {
			if (bottomRefresher != null) {
				bottomRefresher.setRefreshPending(false);
			}
		}

		/**
		 * Replays strip animations on the main thread. what 1 takes an int[] of mode, start and
		 * end for the head with a fixed 1000 ms. what 3 and 4 take the array built by
		 * animateScroll and check its length and element types before calling HeadView or
		 * BottomView; other codes are ignored.
		 */
		private class RefreshHandler extends Handler {

			RefreshHandler(Looper looper) {
				super(looper);
			}

			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 1:
					int[] scrollInfo = (int[]) msg.obj;
					if (headView != null) {
						headView.animateScroll(scrollInfo[0],scrollInfo[1],scrollInfo[2], 1000);
					}
					break;
				case 3:
					if (msg.obj instanceof Object[]) {
						Object[] oArray = (Object[]) msg.obj;
						if (oArray[0] != null
								&& oArray[0] instanceof HeadView
								&& oArray.length >= 5) {
							HeadView viewSelf = (HeadView) oArray[0];
							if (oArray[1] instanceof Integer
									&& oArray[2] instanceof Integer
									&& oArray[3] instanceof Integer
									&& oArray[4] instanceof Integer) {
								viewSelf
										.animateScroll(((Integer) oArray[1])
												.intValue(),
												((Integer) oArray[2])
														.intValue(),
												((Integer) oArray[3])
														.intValue(),
												((Integer) oArray[4])
														.intValue());
							}
						}
					}
					break;
				case 4:
					if (msg.obj instanceof Object[]) {
						Object[] oArray = (Object[]) msg.obj;
						if (oArray[0] != null
								&& oArray[0] instanceof BottomView
								&& oArray.length >= 5) {
							BottomView viewSelf = (BottomView) oArray[0];
							if (oArray[1] instanceof Integer
									&& oArray[2] instanceof Integer
									&& oArray[3] instanceof Integer
									&& oArray[4] instanceof Integer) {
								viewSelf
										.animateScroll(((Integer) oArray[1])
												.intValue(),
												((Integer) oArray[2])
														.intValue(),
												((Integer) oArray[3])
														.intValue(),
												((Integer) oArray[4])
														.intValue());
							}
						}
					}
					break;
				default:
					break;
				}
			}
		}


		// 按下过快时忽略本次触摸
		boolean ignoreTouch;
		/**
		 * Result of isWindowAttached on the last accepted DOWN.
		 */
		boolean inputTargetFound;
	}
