/*
 * Coordinates animated page transitions through one lazily created instance. startAction first
 * holds the calling thread until a welcome screen's minimum display time has passed. On Android it
 * then records the old and new screens and hands them to a DazzleAdapter. stopDazzle activates the
 * new screen and makes it current. onDazzleStop then, on a background thread, leaves and disposes
 * or keeps the old one depending on direction and target. Static flags report whether a transition
 * is running and whether a relayout was asked for meanwhile; finishDazzle clears both, and
 * clearInstance drops the singleton so the next getInstance builds a fresh one.
 */
package com.calvolia.lcdui;

import com.calvolia.adapter.MscLogger;
import com.calvolia.adapter.PlatformInfo;
import com.calvolia.adapter.PlatformUtil2;
import com.calvolia.adapter.ui.DazzleAdapter;
import com.calvolia.app.AppManager;
import com.calvolia.config2.DisplayConfig;
import com.calvolia.script.ScriptBridge;
import com.calvolia.util.ImageCache;
import com.calvolia.util.StringUtils;

public class DazzleManager {
	public static boolean enabled = false;
	private static boolean dazzling = false;
	private static DazzleManager instance;
	public static boolean pending = false;
	Screen activePage = null;
	Screen previousPage = null;
	public int actionType ;
	private String targetName ;
	Object lock = new Object();
	/**
	 * Set by signal and cleared before each welcome wait; it is checked in a loop under lock, so a
	 * signal that arrives before the waiter blocks is not lost.
	 */
	private volatile boolean signalled = false;
	DazzleAdapter adapter;// 安卓框的闪动页面
	
	private DazzleManager(){
		// The adapter is only created on Android; elsewhere it stays null and startAction skips
		// the animation.
		if(DisplayConfig.platform == "Android"){
			adapter = DazzleAdapter.create(DisplayConfig.screenWidth, DisplayConfig.canvasHeight);
		}
	}
	
	public static DazzleManager getInstance() {
		// Not synchronized: whichever caller first finds it null creates the instance.
		if (instance == null) {
			instance = new DazzleManager();
		}
		
		return instance;
	}

	public static boolean isDazzling() {
		return dazzling;
	}

	public static void setDazzling(boolean dazzling) {
		DazzleManager.dazzling = dazzling;
		System.out.println("dev setDazzleing " + dazzling);
	}
	
	public static boolean isPending() {
		return pending;
	}

	public static void setPending(boolean pending) {
		DazzleManager.pending = pending;
	}
	
	private void waitForSignal()
	{
		synchronized(lock)
		{
			try {
				// Blocks until signal sets the flag; an interrupt prints the trace and returns
				// even though the flag is unset.
				while (!signalled) {
					lock.wait();
				}
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

	public void signal()
	{
		synchronized(lock)
		{
			signalled = true;
			lock.notify();
		}
	}
	public void startAction(final Screen pOld, final Screen pNew, int type,String pTarget, String pEffect,String pDirection)
	{
		MscLogger.log("qiehuan", "start action  pNew.id " + pNew.id + " pTarget "+ pTarget);

		// Runs on the caller's thread before any state is recorded, so the whole transition waits
		// for the welcome delay.
		waitWelcomeDelay(pOld);
		
		if(DisplayConfig.platform == "Android"){
			MscLogger.logMessage("dev dazzleAdapter onAction "+ (System.currentTimeMillis() - UiManager.getInstance().lastUpdate));
			// Marks the transition running and clears any earlier relayout request before the
			// adapter starts.
			setDazzling(true);
			setPending(false);
			PlatformUtil2.hideSoftInput();
			activePage = pNew;
			previousPage = pOld;
			actionType = type;
			targetName = pTarget;
			MscLogger.log("efficiency", "dazzleAdapter action Pre "+ (System.currentTimeMillis() - UiManager.getInstance().lastUpdate));
			adapter.start(pOld, pNew, type, pTarget, pEffect, pDirection);
		}
	
	}
	
	private void waitWelcomeDelay(Screen oldScreen) {
		if(oldScreen instanceof WelcomeScreen && WelcomeScreen.startWait != -1) {
			// Applies only when leaving a WelcomeScreen whose wait is set and not yet over. With
			// startWait 2000 and 1500 ms elapsed, the caller blocks about another 500 ms while a
			// background thread polls every 100 ms and then calls signal.
			if(System.currentTimeMillis() - WelcomeScreen.startTime < WelcomeScreen.startWait) {
				MscLogger.log("qiehuan", "welcomeDelay");//启动页面延时闪动
				// Cleared before the poller starts, so an earlier signal cannot release
				// waitForSignal at once.
				signalled = false;
				StringUtils.runAsync(new Runnable() {
					public void run() {
						while (System.currentTimeMillis()
								- WelcomeScreen.startTime <= WelcomeScreen.startWait) {
							try {
								Thread.sleep(100);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
							if (System.currentTimeMillis()
									- WelcomeScreen.startTime >= WelcomeScreen.startWait) {
								MscLogger.log("qiehuan",
										" welcomeDelay break");
								break;
							}
						}
						signal();
					}
				});
				waitForSignal();
			}
		}
	}
	
	public void stopDazzle()
	{
		// An exception anywhere in this block is printed, and onDazzleStop is then not reached.
		try{
		MscLogger.log("efficiency", "dazzleAdapter dazzleStop Pre "+ (System.currentTimeMillis() - UiManager.getInstance().lastUpdate));
		MscLogger.log("efficiency", "dev  dazzleStop"+ (System.currentTimeMillis() - UiManager.getInstance().lastUpdate));
		// The new page is activated and, if its width differs from the screen width, reset and
		// laid out again; a SignPage also switches the display to landscape.
		if (this.activePage instanceof Screen)
		{
			Screen activePage = (Screen)this.activePage;
			activePage.onActivated();
			// Re-layout when the page no longer matches the screen width
			if (activePage.getWidth() != DisplayConfig.screenWidth) {
				activePage.resetValue();
				MscLogger.log("onresize", "dazzleStop");
				activePage.relayout();
			}
			if (activePage instanceof SignPage)
				PlatformInfo.setScreenOrientation(PlatformInfo.landscape);
		}
		PlatformUtil2.postShowUi();
		FrameManager.setCurrentFrame(this.activePage);
		onDazzleStop();
		} catch(Exception e){
			e.printStackTrace();
		}
		
		 
	}
	
	public void onDazzleStop() {
		// Without a previous page there is nothing to tear down, so the flags are reset at once.
		// Otherwise the old page is handled on a background thread, whose finally block resets the
		// flags even if that work throws.
		if (previousPage != null) {
			StringUtils.runAsync(new Runnable() {
				public void run() {
					try {
						long timeStart = System.currentTimeMillis();

						// previousPage and targetName are copied into locals when the thread
						// starts.
						Screen pr = previousPage;
						String pTarget = targetName;

						byte eff = pr.effect;

						// Type 3 leaves and disposes the old page; with the image cache off, the
						// page before the new one reloads its images.
						if (actionType == 3) {
							MscLogger.log("qiehuan",
									"DAZZLE_BACK onDazzleStop id " + pr.id);
							pr.onLeave(eff);
							pr.dispose();
							if (!ImageCache.isEnabled()) {
								Screen nextPage = AppManager
										.getPreviousPage(activePage);
								if (nextPage != null) {
									nextPage.loadImages();
								}
							}
						} else if (actionType == 2) {
							MscLogger.log("qiehuan",
									"DAZZLE_FORWARD onDazzleStop id " + pr.id);
							// 预处理将下个了显示的界面的图片资源加载进来
							FrameManager.preloadFrame(activePage);

							// For type 2 the new frame is preloaded first. A _self target or a
							// welcome screen disposes the old page as type 3 does, while _blank
							// only calls onLeave: on the old page if the image cache is on,
							// otherwise on the page before it.
							if (StringUtils.isEqual(pTarget,
									"_self")
									|| (pr instanceof WelcomeScreen)) {
								// Dispose the screens that should be disposed
								// and preload the diplayed one.
								pr.onLeave(eff);
								pr.dispose();
								if (!ImageCache.isEnabled()) {
									Screen nextPage = AppManager
											.getPreviousPage(activePage);
									if (nextPage != null) {
										nextPage.loadImages();
									}
								}
							} else if (StringUtils.isEqual(
									pTarget, "_blank")) {
								if (ImageCache.isEnabled())
									pr.onLeave(eff);
								else {
									Screen suspiciousPage = AppManager
											.getPreviousPage(pr);
									if (suspiciousPage != null)
										suspiciousPage.onLeave(eff);
								}
							}
						}
						// Paint the active page
						if (activePage != null) {
							activePage.repaint();
						}
						
						// The singleton is dropped here, yet this running thread keeps using the
						// old object's fields through finishDazzle.
						clearInstance();
						long timeEnd = System.currentTimeMillis();
						MscLogger.log("msc", "onDazzleStop usetime="
								+ (timeEnd - timeStart));

					} catch (Exception e) {
						e.printStackTrace();
					} finally {
						finishDazzle();
						// Touch input is unblocked only after the flags are reset.
						TouchGuard.setBlocked(false);
					}
				}
			});
		} else{
			clearInstance();
			finishDazzle();
			TouchGuard.setBlocked(false);
		}
	}
	
	private void finishDazzle(){
		// If setPending was called during the transition, command 29 is sent to the script
		// processor with the new page, as the printed relayout message notes.
		if(isPending()){
			System.out
					.println("dev needReLay CMD_FORMRELAYOUT");
			ScriptBridge.processor.processCmd(
					null, (byte) 29,
					activePage);
		}
		setPending(false);
		setDazzling(
				false);
	}
	
	public void clearInstance()
	{
		instance = null;
	}

}
