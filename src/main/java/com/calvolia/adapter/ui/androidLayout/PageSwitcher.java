/*
 * A single shared ViewGroup that holds page layouts side by side and animates the switch from one
 * page to another. At construction, configureDisplay works out font density and font sizes from
 * the display metrics and then applies the screen size. For slide and swipe, showPages adds two
 * page layouts as children in an order set by direction and transition type, the Scroller is
 * started, and computeScroll moves the scroll position each frame. For zoom and fade, one page is
 * nested inside the other and an Animation runs; its end callback re-adds both pages as siblings.
 * UiHandler runs on the main looper, and its message 3 re-runs setCurrentPage using the shared
 * currentPage field.
 */
package com.calvolia.adapter.ui.androidLayout;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.Scroller;

import com.calvolia.adapter.PlatformInfo;
import com.calvolia.adapter.FontSizes;
import com.calvolia.adapter.PlatformUtil2;
import com.calvolia.adapter.map.BaiduMapView;
import com.calvolia.adapter.ui.AnimationFactory;
import com.calvolia.config2.DisplayConfig;
import com.calvolia.lcdui.ComponentClickHandler;
import com.calvolia.lcdui.DazzleManager;
import com.calvolia.lcdui.Screen;
import com.calvolia.lcdui.TouchGuard;
import com.calvolia.lcdui.UiManager;
import com.calvolia.mscapp.MscMain;
import com.calvolia.net2.Lifecycle;
import com.calvolia.util.StringUtils;

public class PageSwitcher extends ViewGroup implements Lifecycle {
	/**
	 * Created on first use by getInstance with the activity from MscMain; static members and other
	 * callers reach the view through it.
	 */
	private static PageSwitcher instance;
	private static DisplayMetrics displayMetrics;
	private Scroller scroller;
	public boolean useDefaultDensity = true;
	/**
	 * Value 2 puts the current page on the left and the next page on the right, unless the
	 * transition is glide:left; any other value reverses both the child order and the scroll
	 * mapping.
	 */
	private int direction = 2;
	/**
	 * Set by showPages and cleared to null by computeScroll once the scroller finishes.
	 */
	private String transitionType = null;
	/**
	 * Bound to the main looper, so messages sent from any thread are handled on the UI thread.
	 */
	public UiHandler handler = new UiHandler(
			android.os.Looper.getMainLooper());
	/**
	 * 切换页面的handler
	 * 
	 */
	private class UiHandler extends Handler {
		public UiHandler(Looper looper) {
			super(looper);
		}

		public void handleMessage(Message msg) {
			// Message codes: 0 redraws everything including every map view, 1 redraws one region,
			// 2 dispatches component clicks, and 3 re-runs a page switch that was requested off
			// the main thread.
			switch (msg.what) {
			case 0:// 绘制当前 View
				PageSwitcher.this.invalidate();
				if(BaiduMapView.views!=null) {
					int size = BaiduMapView.views.size();
					for (int i = 0; i < size; i++) {
						BaiduMapView.views.elementAt(i).invalidate();
					}
				}
				break;
			case 1:// 局部刷新
				Bundle data = msg.getData();
				int x = data.getInt("left");
				int y = data.getInt("top");
				int width = data.getInt("width");
				int height = data.getInt("height");
				// invalidate takes right and bottom edges, so they are derived from the size; for
				// example left 10 and width 100 redraw x from 10 to 110.
				invalidate(x, y, x + width, y + height);
				break;
			case 2:// 分发处理组件的click事件
				ComponentClickHandler.getInstance().dispatchAndUpdate(UiManager.getActiveCanvas(), UiManager.rootFrame,null);
				break;
			case 3://主线程中切换页面
				// Uses the currentPage stored by setCurrentPage before it posted this message.
				setCurrentPage(currentPage);
				break;
			}
			super.handleMessage(msg);
		}
	}

	private PageSwitcher(Context context) {
		super(context);
		init(context);
	}

	/**
	 * Shows the page that holds the given web view, or the current frame when it is null.
	 */
	public static void show(DHPdrView view) {
		// A null view falls back to the current frame.
		getInstance().setCurrentPage(view != null ? view.getScreen().getRootLayer() : UiManager.getCurrentFrame());
	}

	public static PageSwitcher getInstance() {
		if (instance == null) {
			instance = new PageSwitcher(MscMain.getActivity());
		}
		return instance;
	}

	protected void init(Context context) {
		scroller = new Scroller(context);
		configureDisplay();
	}

	public void configureDisplay() {
		DisplayConfig.baseFontSize = 25;

		displayMetrics = MscMain.getActivity().getResources().getDisplayMetrics();
		// Large screens below density 2 get a font density of 1.5 instead of their real density;
		// for example 480x800 at density 1.0 gets 1.5.
		if(displayMetrics.widthPixels>=480&&displayMetrics.heightPixels>=730&&displayMetrics.density<2){
			PlatformInfo.fontDensity = 1.5f;
		}else{
			PlatformInfo.fontDensity = displayMetrics.density;
		}		
		// 读取平台配置中的 statusBarHeight 值
		String adjustVal = PlatformUtil2.readProperty(MscMain.getActivity(), "statusBarHeight");
		if(StringUtils.isEmpty(adjustVal)==false)
		{
			DisplayConfig.baseFontSize = StringUtils.parseInt(adjustVal, DisplayConfig.baseFontSize);
			useDefaultDensity = false;
			
		}
		int workWidth = displayMetrics.widthPixels;// 逻辑宽、 屏幕宽度
		int workHeight = displayMetrics.heightPixels - DisplayConfig.mode;// 逻辑高、  屏幕高度-状态栏的高度
		Boolean isPad = PlatformInfo.isPad();
		// These branches test PlatformInfo.density, not the fontDensity set above. Pad variants
		// are checked first, so a pad at density 2 loads "2pad". Any other density, such as 1.0,
		// computes sizes from the pixel dimensions instead.
		if(PlatformInfo.density==1.5&&isPad){
			loadFontForDensity("1.5pad");
		}else if(PlatformInfo.density==2&&isPad){
			loadFontForDensity("2pad");
		}else if(PlatformInfo.density==3&&isPad){
			loadFontForDensity("3pad");
		}
		else if(PlatformInfo.density==1.5){
			loadFontForDensity("1.5");
		}else if(PlatformInfo.density==2){
			loadFontForDensity("2");
		}else if(PlatformInfo.density==3){
			loadFontForDensity("3");
		}
		else {
			FontSizes.updateFontSizes(displayMetrics.widthPixels, displayMetrics.heightPixels);
		}

		// Runs after the font sizes are settled, passing the logical size and the full pixel
		// height.
		DisplayConfig.applyScreenSize(workWidth, workHeight, displayMetrics.heightPixels, true);

	}
	
	/**
	 * 根据不同的密度来加载字体配置
	 */
	public void loadFontForDensity(String density){
		// A density string that matches none of the branches leaves str empty, so the path points
		// at the app directory itself.
		String str = "";
		if(density.equals("1.5")){
			str = "res/fonts/dhpi.xml";
		}
		else if(density.equals("2")){
			str = "res/fonts/xdhpi.xml";
		}
		else if(density.equals("3")){
			str = "res/fonts/xxdhpi.xml";
		}
		else if(density.equals("1.5pad")){
			str = "res/fonts/ipad-dhpi.xml";
		}
		else if(density.equals("2pad")){
			str = "res/fonts/ipad-xdhpi.xml";
		}
		else if(density.equals("3pad")){
			str = "res/fonts/ipad-xxdhpi.xml";
		}
		
		// The copy under logDir is tried first, then the /apps path. Pad configs under /apps are
		// loaded without checking that they open; phone configs that cannot be opened fall back to
		// computed sizes.
		String path = DisplayConfig.logDir+MscMain.appId+"/"+str;
		if(DisplayConfig.canOpenConfig(path)){
			DisplayConfig.loadFontSizes(path);
		}else{
			path = "/apps/"+MscMain.appId+"/"+str;
			if(density.contains("pad")){
				DisplayConfig.loadFontSizes(path) ;
			}else{
				if(DisplayConfig.canOpenConfig(path)){
					DisplayConfig.loadFontSizes(path) ;
				}else{
					FontSizes.updateFontSizes(displayMetrics.widthPixels, displayMetrics.heightPixels);
				}
			}
		}
	}

	public void onReset() {

	}

	/**
	 * While the scroller runs, direction 2 without glide:left scrolls from x 0 to the width,
	 * moving from the first child to the second. Otherwise the position is mirrored; with width
	 * 720 and currX 180 it scrolls to 540, moving from the second child to the first.
	 */
	public void computeScroll() {
		if (scroller.computeScrollOffset()) {
			if (getDirection() == 2 && !isGlideLeft(getTransitionType())) {
				scrollTo(scroller.getCurrX(), scroller.getCurrY());
			} else {
				scrollTo(this.getWidth() - scroller.getCurrX(), scroller
						.getCurrY());
			}

			if (scroller.isFinished()) {
				DazzleManager.getInstance().stopDazzle();
				setTransitionType(null);
			}
			// Requests another frame so computeScroll keeps being called until the scroller stops.
			this.postInvalidate();
		}
	}

	/**
	 * Each child is measured with the container's own specs, so every page fills the full area.
	 */
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec
				.getSize(heightMeasureSpec));

		final int count = getChildCount();

		for (int i = 0; i < count; i++) {
			final View child = getChildAt(i);
			child.measure(widthMeasureSpec, heightMeasureSpec);
		}
	}

	/**
	 * Shared between setCurrentPage and handler message 3.
	 */
	Screen currentPage;//当前页
	public void setCurrentPage(Screen cur) {
		if(cur==null){
			return ;
		}
		currentPage = cur;
		//先将消息发到主线程中，再在主线程中按照下面流程切换屏幕
		if(!Thread.currentThread().equals(Looper.getMainLooper().getThread())){
			Message m = Message.obtain();
			m.what = 3;
			handler.sendMessage(m);
			return ;
		}
		
		BaseView[] tmpView = new BaseView[this.getChildCount()];

		BaseView curView = (BaseView) cur.getLayout();
		if (curView != null) {
			// Only the two-child case is handled. The child whose screen matches cur is replaced
			// by cur's layout and scrolled into view: first child at x 0, second at screenWidth.
			// If neither matches, the same two children are re-added. With any other child count,
			// the view is only invalidated.
			if (instance.getChildCount() == 2) {
				tmpView[0] = (BaseView) instance.getChildAt(0);
				tmpView[1] = (BaseView) instance.getChildAt(1);

				Screen first = (Screen) tmpView[0].getScreen();
				Screen second = (Screen) tmpView[1].getScreen();

				if (tmpView[0] != null && tmpView[1] != null) {
					instance.removeAllViews(); // 清掉views
					if (first != null && first.equals(cur)) {
						instance.addView(curView, 0);
						instance.addView(tmpView[1], 1);
						scrollTo(0, 0);
					} else if (second != null && second.equals(cur)) {
						instance.addView(tmpView[0], 0);
						instance.addView(curView, 1);
						scrollTo(DisplayConfig.screenWidth, 0);
					} else {
						instance.addView(tmpView[0], 0);
						instance.addView(tmpView[1], 1);
					}
				}
			}
			instance.invalidate();
		}
	}


	/**
	 * Visible children are placed left to right, each one container width apart, so the second
	 * visible child starts at x equal to getWidth. GONE children do not advance x.
	 */
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		final int count = getChildCount();
		int x = 0;

		for (int i = 0; i < count; i++) {
			View child = getChildAt(i);
			if (child.getVisibility() != View.GONE) {
				child.layout(x, 0, x + child.getMeasuredWidth(), 0
						+ child.getMeasuredHeight());

				x += this.getWidth();
			}
		}
	}

	/**
	 * @return the direction
	 */
	public int getDirection() {
		return direction;
	}

	/**
	 * @param direction
	 *            the direction to set
	 */
	public void setDirection(int direction) {
		this.direction = direction;
	}

	
	public String getTransitionType() {
		return transitionType;
	}

	public void setTransitionType(String transitionType) {
		this.transitionType = transitionType;
	}

	/**
	 * The child order chosen here matches the scroll mapping in computeScroll: the first child
	 * shows at scroll 0, the second at the width. Each page is detached from its previous parent
	 * first, because Android refuses to add a view that still has a parent. If either layout is
	 * null, the current children are left as they are.
	 */
	public void showPages(Screen currentPage, Screen nextPage,int direction, String transitionType) {
		this.setDirection(direction);
		this.setTransitionType(transitionType);
		
		BaseView bv1 = null;
		BaseView bv2 = null;
		if (direction == 2 && !isGlideLeft(transitionType)) {
			bv1 = (BaseView) currentPage.getLayout();
			bv2 = (BaseView) nextPage.getLayout();
		} else {
			bv1 = (BaseView) nextPage.getLayout();
			bv2 = (BaseView) currentPage.getLayout();
		}

		if (bv1 != null && bv2 != null) {

			removeAllViews();

			if (bv1.getParent() instanceof ViewGroup) {
				((ViewGroup) bv1.getParent()).removeView(bv1);

			}
			removeView(bv1);
			this.addView(bv1);
			
			if (bv2.getParent() instanceof ViewGroup) {
				((ViewGroup) bv2.getParent()).removeView(bv2);

			}
			removeView(bv2);
			this.addView(bv2);

		}

	}
		
	private boolean isGlideLeft(String transitionType) {
		if ("glide:left".equals(transitionType)) {
			return true;
		}
		return false;
	}
	
	/**
	 * Every transition method returns early when this is true.
	 */
	public boolean hasMissingPage(Screen currentPage, Screen nextPage) {
		return currentPage == null || currentPage.getLayout() == null
				|| nextPage == null || nextPage.getLayout() == null;
	}
	
	

	public void slidePages(Screen currentPage, Screen nextPage, int direction,String transitionType) {
		if (hasMissingPage(currentPage, nextPage)) {
			return;
		}
		showPages(currentPage, nextPage, direction, transitionType);
		
		// Switching to the same page skips the animation, shows the first child and unblocks
		// input.
		if (currentPage.equals(nextPage)) {
			scrollTo(0, 0);
			TouchGuard.setBlocked(false);
		} else {
			// The duration string of the next page is parsed as an int for the scroller, so a
			// non-numeric value throws NumberFormatException.
			scroller.startScroll(0, 0, (int) this.getWidth(), 0, Integer.parseInt(nextPage.getTransitionDuration()));
		}
		this.postInvalidate();
	}

	public void swipePages(Screen currentPage, Screen nextPage, int direction, String transitionType) {
		if (hasMissingPage(currentPage, nextPage)) {
			return;
		}
		showPages(currentPage, nextPage, direction, transitionType);
		if (currentPage.equals(nextPage)) {
			scrollTo(0, 0);
			TouchGuard.setBlocked(false);
		} else {
			// A zero duration makes the next computeScroll jump straight to the end position.
			scroller.startScroll(0, 0, (int) this.getWidth(), 0, 0);
		}
		this.postInvalidate();
	}


	/**
	 * zoom animation
	 */

	public void zoomPages(Screen from, Screen to, int direction, String transitionType){
		if (hasMissingPage(from, to)) {
			return;
		}
		this.setDirection(direction);
		BaseView fromView = (BaseView) from.getLayout();
		BaseView toView = (BaseView) to.getLayout();

		// detach all views
		detachPages(fromView, toView);

		// Scroll is reset to x 0 because only one child remains at the top level, and it is laid
		// out at 0.
		scrollTo(0, 0);
		this.postInvalidate();

		// Full-screen parameters at the origin for nesting one page on top of the other.
		android.widget.AbsoluteLayout.LayoutParams lp = new android.widget.AbsoluteLayout.LayoutParams(
				DisplayConfig.screenWidth, DisplayConfig.canvasHeight, 0, 0);

		// For direction 2, the from page is the container and the nested to page zooms in.
		// Otherwise the to page is the container and the nested from page zooms out.
		if (this.direction == 2) {
			// first attach from Page, which will be covered by to Page
			this.addView(fromView, 0);

			fromView.addView(toView, lp);
			animateZoomIn(fromView, toView);
		} else { 
			this.addView(toView, 0);
			
			toView.addView(fromView, lp);
			animateZoomOut(fromView, toView);
		}

	}

	private void animateZoomOut(final ViewGroup out, final ViewGroup in) {
		
		Animation anim = AnimationFactory.createZoomOut(0.0f, 0.0f, 0.5f, 0.5f);
		anim.setAnimationListener(new Animation.AnimationListener() {
			public void onAnimationEnd(Animation arg0) {
				finishSlide(out, in);
			}

			public void onAnimationRepeat(Animation arg0) {
			}

			public void onAnimationStart(Animation arg0) {
			}
		});
		
		if(out != null) {
			out.setAnimation(anim);
			out.startAnimation(anim);
		}
	}

	/**
	 * 动画执行结束后
	 * @param out
	 * @param in
	 */
	private void finishSlide(final ViewGroup out, final ViewGroup in) {
		// 断开动画前Activity与该View树的连接
		this.detachPages(out,in);
		// Both pages are detached, which also undoes the nesting. in is re-added first so that
		// scroll 0 shows it.
		out.clearAnimation();
		in.clearAnimation();

		this.addView(in, 0);
		this.addView(out, 1);

		in.invalidate();
		out.invalidate();

		
		scrollTo(0, 0);
		postInvalidate();
		DazzleManager.getInstance().stopDazzle();
	}

	private void animateZoomIn(final ViewGroup out, final ViewGroup in) {

		Animation anim = AnimationFactory.createZoomIn(1.0f, 1.0f, 0.5f, 0.5f);		
		anim.setAnimationListener(new Animation.AnimationListener() {
			public void onAnimationEnd(Animation arg0) {
				finishZoomIn(out, in);
			}

			public void onAnimationRepeat(Animation arg0) {
			}

			public void onAnimationStart(Animation arg0) {
			}
		});		
		
		if(in != null) {
			in.setAnimation(anim);
			in.startAnimation(anim);
		}
	}

	/**
	 * Re-adds out first and in second, then scrolls to getWidth so the second child (in) is the
	 * one shown.
	 */
	private void finishZoomIn(final ViewGroup out, final ViewGroup in) {
		this.detachPages(out,in);
		
		out.clearAnimation();
		in.clearAnimation();

		this.addView(out, 0);
		this.addView(in, 1);

		out.invalidate();
		in.invalidate();
		
		scrollTo(getWidth(), 0);
		invalidate();
		DazzleManager.getInstance().stopDazzle();
	}
	
	/**
	 * fade animation
	 */
	public void flipPages(Screen from, Screen to, int direction, String transitionType) {
		if (hasMissingPage(from, to)) {
			return;
		}

		this.setDirection(direction);
		BaseView fromView = (BaseView) from.getLayout();
		BaseView toView = (BaseView) to.getLayout();
		
		// detach all views
		detachPages(fromView, toView);
		scrollTo(0, 0);
		this.postInvalidate();

		android.widget.AbsoluteLayout.LayoutParams lp = new android.widget.AbsoluteLayout.LayoutParams(
				DisplayConfig.screenWidth, DisplayConfig.canvasHeight, 0, 0);

		if (this.direction == 2) {
			// first attach from Page, which will be covered by to Page
			this.addView(fromView, 0);
			fromView.addView(toView, lp);
			animateFadeIn(fromView,toView);
		} else { 
			this.addView(toView, 0);
			toView.addView(fromView, lp);
			animateFadeOut(fromView, toView);
		}
		
	}
	
	private void animateFadeOut(final ViewGroup out, final ViewGroup in) {
		if (in == null || out == null || in == null || out == null) {
			return;
		}	
		Animation anim = AnimationFactory.createAlpha(1.0f, 0.0f, 600);
		if(anim != null) {
			anim.setAnimationListener(new Animation.AnimationListener() {
				public void onAnimationEnd(Animation arg0) {
					finishSlide(out, in);
				}

				public void onAnimationRepeat(Animation arg0) {
				}

				public void onAnimationStart(Animation arg0) {
				}

			});
			
			if(out != null) {
				out.setAnimation(anim);
				out.startAnimation(anim);
			}
		}
	}

	/**
	 * flipPages passes the from page as in and the to page as out, so out is the nested page that
	 * fades in. finishZoomIn(in, out) then leaves the to page second and visible.
	 */
	private void animateFadeIn(final BaseView in, final BaseView out) {
		if(in == null || out == null) {
			return;
		}
		Animation anim = AnimationFactory.createAlpha(0.0f, 1.0f, 600);
		if(anim != null) {
			anim.setAnimationListener(new Animation.AnimationListener() {
				public void onAnimationEnd(Animation arg0) {
					finishZoomIn(in, out);
				}

				public void onAnimationRepeat(Animation arg0) {
				}

				public void onAnimationStart(Animation arg0) {
				}

			});
			
			if(out != null) {
				out.setAnimation(anim);
				out.startAnimation(anim);
			}
		}
	}


	/**
	 * Clears this container's children, then detaches each page from whatever parent still holds
	 * it, including a page left nested inside the other by an earlier zoom or fade.
	 */
	private void detachPages(ViewGroup fromView, ViewGroup toView) {
		this.removeAllViews();

		if (fromView != null && fromView.getParent() != null) {
			((ViewGroup) fromView.getParent()).removeView(fromView);
		}

		if (toView != null && toView.getParent() != null) {
			((ViewGroup) toView.getParent()).removeView(toView);
		}

	}

}
