/*
 * Handles page (Screen) switching. switchFrame moves forward to a new frame and records it on the
 * stacks the caller passes in, while switchBack and doSwitchBack return to an earlier frame; both
 * hand the visible change to DazzleManager.startAction. A singleton holds the current frame and
 * the shared menu OptionItems built by initFrames, while switch settings such as animationEnabled
 * and lastSwitchTime are static. Each switch first records lastSwitchTime and blocks touch input
 * through TouchGuard. createFrameWithMode builds a Screen subclass chosen by a node's type
 * attribute.
 */
package com.calvolia.lcdui;

import com.calvolia.adapter.MscLogger;
import com.calvolia.adapter.PlatformUtil2;
import com.calvolia.adapter.ui.androidLayout.DHPdrView;
import com.calvolia.app.AppManager;
import com.calvolia.config2.DisplayConfig;
import com.calvolia.config2.Strings;
import com.calvolia.page.Refreshable;
import com.calvolia.mscapp.MscMain;
import com.calvolia.net2.Callback;
import com.calvolia.util.DomUtils;
import com.calvolia.util.GestureDispatcher;
import com.calvolia.util.StringUtils;

import java.util.Stack;

// 管理mscmain当前时间，一般页面，table页面，dialog页面
public class FrameManager {
    /**
     * 上次执行切换操作的时间
     */
    public static long lastSwitchTime = 0;
    /**
     * Created by getInstance and dropped by reset(); getCurrentFrame and setCurrentFrame read it
     * directly.
     */
    static FrameManager instance;

    public static boolean penetrateTouch = false;

    public static boolean cacheEnabled = true;

    public static boolean transitionEnabled = true;

    public static boolean preloadEnabled = true;

    public static boolean recycleEnabled = true;

    public static boolean debugEnabled = true;

    /** Whether badges count pending messages; cleared when an app stops. */
    public static boolean pendingFlag = true;

    /**
     * A single MainScreen reused for every blank frame, created by initCache or openBlankFrame.
     */
    public MainScreen frameCache;

    public OptionItem homeFrame;

    public OptionItem menuFrame;

    public OptionItem listFrame;

    public OptionItem closeFrame;

    public OptionItem detailFrame;

    public OptionItem helpFrame;

    protected OptionItem optionsFrame;

    /**
     * indicates if turn on animation
     */
    public static boolean animationEnabled = true;

    private Screen currentFrame;

    /**
     * Must run before any menu item field is read, and again after reset() because that drops the
     * instance. Every item shares the ComponentClickHandler singleton as its listener, and only
     * homeFrame and closeFrame get a type.
     */
    public void initFrames() {
        homeFrame = new OptionItem();
        homeFrame.setLabel(Strings.homeTitle);
        homeFrame.setType((byte) 5);
        homeFrame.setWidthOnly(Dimens.getMenuWidth());
        homeFrame.prepare();
        homeFrame.setListener(ComponentClickHandler.getInstance());

        menuFrame = new OptionItem();
        menuFrame.setLabel(Strings.menuTitle);
        menuFrame.setListener(ComponentClickHandler.getInstance());

        listFrame = new OptionItem();
        listFrame.setLabel(Strings.listTitle);
        listFrame.setListener(ComponentClickHandler.getInstance());

        detailFrame = new OptionItem();
        detailFrame.setLabel(Strings.detailTitle);
        detailFrame.setListener(ComponentClickHandler.getInstance());

        optionsFrame = new OptionItem();
        optionsFrame.setLabel(Strings.optionsTitle);
        optionsFrame.setListener(ComponentClickHandler.getInstance());

        closeFrame = new OptionItem();
        closeFrame.setLabel(Strings.closeTitle);
        closeFrame.setHref("script:closeme");
        closeFrame.setType((byte) 3);
        closeFrame.setListener(ComponentClickHandler.getInstance());

        helpFrame = new OptionItem();
        helpFrame.setLabel(Strings.helpTitle);
        helpFrame.setListener(ComponentClickHandler.getInstance());
    }


    private FrameManager() {
    }

    /**
     * create as a singleton
     */
    public static synchronized FrameManager getInstance() {
        if (instance == null) {
            instance = new FrameManager();
        }
        return instance;
    }

    public void initCache() {
        if (frameCache == null) {
            frameCache = new MainScreen();
        }
    }

    /**
     * switch from frame to frame and draw nextFrame
     */
    public static synchronized void switchFrame(Stack<Screen> stack, Screen currentframe,
                                                Stack<Screen> stack2, Screen nextFrame, String action) {
        // Touch is blocked before any other work, and this method never clears the block.
        lastSwitchTime = System.currentTimeMillis();
        TouchGuard.setBlocked(true);
        PlatformUtil2.postShowUi();
        UiManager.resetWindow();
        UiManager.updateOrientation();

        // Map pages are refreshed and given the "glide" entry transition, overriding any
        // transitionIn set earlier.
        if (nextFrame != null && nextFrame instanceof MapPage) {
            MapPage mapPage = (MapPage) nextFrame;
            mapPage.refreshView();
            nextFrame.transitionIn = "glide";
        }
        if (nextFrame != null && nextFrame instanceof Refreshable) {
            ((Refreshable) nextFrame).onSwitchIn();
        }
        if (nextFrame != null && nextFrame instanceof ConfigPage) {
            ConfigPage configPage = (ConfigPage) nextFrame;
            WebComponent webComponent = configPage.getMainLayer();
            if (webComponent != null && webComponent.isMainWindow() && webComponent.getLayout() != null) {
                PlatformUtil2.postWebView(((DHPdrView) webComponent.getLayout()).getWebView().obtainWebview());
            }
        }

        // Saves the animation flag so readRefreshFlag can turn it off for this switch only, and
        // the finally block restores it. Example: with the flag true and the "refresh" preference
        // false, this switch runs without animation and the flag is true again afterward.
        boolean transition = FrameManager.animationEnabled;

        readRefreshFlag();

        prepareFrame(nextFrame);

        // The outgoing page stops receiving ticks before it leaves the front.
        if (currentframe != null) {
            // 最前端的页面，移除所有注册事件
            GestureDispatcher.getInstance().unregister(currentframe);
        }
        try {
            if (currentframe != null) {
                // "_blank" opens on top: the next frame is pushed onto stack2 unless the current
                // frame has frameType 13.
                if (StringUtils.isEqual("_blank", action)) {
                    if (currentframe.frameType != 13) {
                        stack2.push(nextFrame);
                    }
                } else {
                    // Any other action replaces the top. When stack2 is non-empty, stack is popped
                    // once, or twice when the current frame has frameType 13, with the first
                    // popped page disposed. The next frame is then pushed onto stack2 unless its
                    // frameType is 0 or 1.
                    if (stack2.size() != 0) {
                        if (currentframe.frameType == 13) {
                            Screen page = stack.pop();
                            page.dispose();
                        }
                        stack.pop();
                    }

                    if (nextFrame.frameType != 1 && nextFrame.frameType != 0) {
                        stack2.push(nextFrame);
                    }
                }
            } else {
                stack2.push(nextFrame);
            }

            UiManager.getInstance().primaryPanel.hide();

            // With animation on and DazzleManager.enabled set, no action is started at all; with
            // animation off, the action runs with "none" for both transitions.
            if (FrameManager.animationEnabled) {
                if (!DazzleManager.enabled) {
                    DazzleManager.getInstance().startAction(currentframe, nextFrame, 2, action, nextFrame.transitionIn, nextFrame.transitionOut);
                }
            } else {

                DazzleManager.getInstance().startAction(currentframe, nextFrame, 2, action, "none", "none");

            }
        } catch (Throwable e) {
            // A Throwable from the stack updates or the action is logged and printed; the flag is
            // still restored and the repaint still follows.
            MscLogger.logMessage("switchFrame exception msg:" + e.toString());
            e.printStackTrace();
        } finally {
            FrameManager.animationEnabled = transition;
        }
        TouchGuard.repaint();
    }


    /**
     * beforePreload runs on the caller's thread, and preload then runs on a new thread, so this
     * method returns at once. A CachedPage is passed as its own second argument; other frames get
     * null.
     */
    public static void preloadFrame(final Screen frame) {
        if (frame != null) {
            frame.beforePreload();
        }
        new Thread() {
            @Override
            public void run() {
                long start = System.currentTimeMillis();
                if (frame instanceof CachedPage) {
                    frame.preload(false, (CachedPage) frame);
                } else {
                    frame.preload(false, null);
                }

                MscLogger.log("frame", "UI_layer_Frame switchFrame onPreLoad usetime:" + (System.currentTimeMillis() - start));
            }
        }.start();
    }

    /**
     * Only a Boolean preference counts, and it can only turn animation off: true && false gives
     * false, while a true preference leaves a false flag false. A missing or non-Boolean value
     * changes nothing.
     */
    private static void readRefreshFlag() {
        Object refreshFlag = PlatformUtil2.readPreference("refresh", null);
        if (refreshFlag != null && refreshFlag instanceof Boolean) {
            FrameManager.animationEnabled = animationEnabled && ((Boolean) refreshFlag).booleanValue();
        }
    }

    /**
     * @return the current frame
     */
    public static Screen getCurrentFrame() {
        if (instance != null) {
            return instance.currentFrame;
        }
        return null;
    }

    /**
     * @param currentFrame the current frame to set
     */
    public static void setCurrentFrame(Screen currentFrame) {
        // Null and a frame equal to the current one are ignored. The singleton must already exist,
        // since instance is used directly. The old frame's content loses its owner before the new
        // frame becomes current and is activated.
        if (currentFrame != null && !currentFrame.equals(FrameManager.getCurrentFrame())) {
            PlatformUtil2.postShowUi();
            if (instance.currentFrame != null && instance.currentFrame.content != null) {
                instance.currentFrame.content.owner = null;
            }
            instance.currentFrame = currentFrame;
            instance.currentFrame.activate();
            TouchGuard.repaint();
        }
    }

    public static void sendBackCommand() {
        UiManager.getInstance().commandHandler.processCmd(null, (byte) 1, null);
    }

    /**
     * When a transition is requested and the current frame asks to unload, the target is chosen
     * later on another thread and nextFrame is not used. Otherwise doSwitchBack runs at once with
     * nextFrame.
     */
    public static void switchBack(final Stack<Screen> stack, final Screen currentFrame,
                                  final Stack<Screen> stack2, final Screen nextFrame, final boolean transition) {
        try {
            lastSwitchTime = System.currentTimeMillis();
            TouchGuard.setBlocked(true);
            if (transition && currentFrame.shouldUnload()) {
                StringUtils.runAsync(new Runnable() {
                    @Override
                    public void run() {
                        // If the frame is not releasable, or no target page is found below, touch
                        // is unblocked here because no switch follows.
                        if (UiManager.isReleasable(currentFrame)) {
                            // 以当前激活的栈为准
                            Stack<Screen> stack2 = AppManager.getActiveStack();
                            Screen activePage = null;
                            // From here on, stack2 is the local active stack declared above, not
                            // the parameter. Example: an active stack equal to stack holding [A,
                            // B, C] gives activePage B; a one-entry stack gives null.
                            if (StringUtils.isEqual(stack2, stack)) {
                                // When StringUtils.isEqual reports the active stack as this stack,
                                // the page below the top is used, because doSwitchBack pops the
                                // top. This needs at least two entries.
                                if (stack2.size() >= 2) {
                                    activePage = stack2.elementAt(stack2.size() - 2);
                                }
                            } else {
                                if (stack2 != null && !stack2.isEmpty()) {
                                    activePage = stack2.peek();
                                }
                            }
                            if (activePage != null) {
                                doSwitchBack(stack, currentFrame, stack2, activePage, false);
                            } else {
                                TouchGuard.setBlocked(false);
                            }
                        } else {
                            TouchGuard.setBlocked(false);
                        }
                    }
                });
            } else {
                doSwitchBack(stack, currentFrame, stack2, nextFrame, true);
            }
        } catch (Throwable throwable) {
            throwable.printStackTrace();
            MscLogger.logMessage("switchback ex:" + throwable.toString());
        }
    }

    /**
     * Pops the top of stack and then shows nextFrame's previous page, not nextFrame itself;
     * nextFrame serves only for the size check and to find that page.
     */
    private static void doSwitchBack(Stack<Screen> stack, Screen currentFrame, Stack<Screen> stack2, Screen nextFrame, boolean transition) {
        MscMain.restoreKeyboardMode();
        if (!stack.isEmpty()) {
            stack.pop();
        }

        UiManager.resetWindow();
        UiManager.updateOrientation();
        // Layout is redone only when both dimensions differ, so a frame as wide as the screen but
        // of another height keeps its layout.
        if (nextFrame.getWidth() != DisplayConfig.screenWidth && nextFrame.getHeight() != DisplayConfig.canvasHeight) {
            nextFrame.prepareLayout();
            nextFrame.finishLayout();
        }

        checkTransition(currentFrame, nextFrame);

        Screen prefetchFrame = (Screen) nextFrame.getPreviousPage();

        prepareFrame(prefetchFrame);

        // noTransition is true when transitions are allowed, and then only performSwitch runs and
        // the current frame is not changed here. Otherwise a recycled outgoing frame takes the
        // target's frameType, and the target becomes current after the switch.
        boolean noTransition = isTransitionEnabled(currentFrame);
        if (noTransition) {
            performSwitch(currentFrame, transition, prefetchFrame);
        } else {
            if (UiManager.isRecycleFrame(currentFrame)) {
                currentFrame.setFrameType(prefetchFrame.frameType);
            }
            performSwitch(currentFrame, transition, prefetchFrame);
            setCurrentFrame(prefetchFrame);
        }
        // Landing on a frameType 0 page opens the home screen, unless the frame being left is
        // "mod:moreScreen" or there is no current app.
        if (prefetchFrame.frameType == 0 && (currentFrame.modId == null || !currentFrame.modId.equals("mod:moreScreen")) && AppManager.currentApp != null) {
            AppManager.getInstance().openHome();
        }
    }

    /**
     * Only recyclable frames with a bottom bar prefetch content, and a null frame is skipped.
     */
    private static void prepareFrame(Screen prefetchFrame) {
        if (prefetchFrame != null && isRecycleFrame(prefetchFrame)) {
            if (prefetchFrame.bottomBarEnabled) {
                prefetchFrame.prefetchContent();
            }
        }
    }

    private static boolean isTransitionEnabled(Screen currentFrame) {
        // All four must hold: animation on, a current frame, that frame allowing transitions, and
        // DazzleManager not enabled.
        return animationEnabled && currentFrame != null && currentFrame.transitionAllowed && !DazzleManager.enabled;
    }

    private static void checkTransition(Screen currentFrame, Screen nextFrame) {
        if (nextFrame != null && nextFrame instanceof MapPage) {

        } else {

        }
    }

    private static void performSwitch(final Screen currentFrame, boolean transition, final Screen prefetchFrame) {
        if (currentFrame != null) {
            // Switches leaving the same frame are serialized on that frame. Exceptions from
            // commitSwitch are logged, not thrown, and a null frame starts no action.
            synchronized (currentFrame) {
                try {
                    commitSwitch(currentFrame, prefetchFrame);
                } catch (Exception e) {
                    MscLogger.logException(e);
                }
            }
        }
    }

    private static void commitSwitch(Screen currentFrame, Screen prefetchFrame) {
        UiManager.refreshFrame(currentFrame);
        // Setting transitionOut to "none" stays on the frame after this switch. Both transitions
        // passed on come from the frame being left, not from prefetchFrame.
        if (!isTransitionEnabled(currentFrame)) {
            currentFrame.transitionOut = "none";
        }
        DazzleManager.getInstance().startAction(currentFrame, prefetchFrame, 3, "_self", currentFrame.transitionIn, currentFrame.transitionOut);
    }


    public static Screen createFrame(Object node,
                                     String kind, final byte iconType,
                                     Callback callback) {
        // Always takes the main-thread path, so autoLoad keeps its default.
        return createFrameWithMode(true, node, kind, iconType, callback);
    }

    /**
     * The frame class is chosen by the prefix of the node's "type" attribute, so "tablex" also
     * yields a TableScreen. A blank type becomes "form", which ends in CachedPage. "imageview"
     * opens the picture viewer and "imageedit" the picture editor; both return null. A null node returns null.
     */
    public static Screen createFrameWithMode(boolean mainthread, Object node,
                                             String kind, final byte iconType,
                                             Callback callback) {
        Screen frame = null;
        // The hide is posted before the node check, so it happens even when node is null.
        PlatformUtil2.postHideUi();
        // parse frame data
        if (node != null) {
            // if frame type is not parsed correctly, "form" is default value
            String type = DomUtils.getAttribute(node, "type");
            if (StringUtils.isEmpty(type) || StringUtils.isEmpty(type.trim())) {
                type = "form";
            }
            try {
                // Prefix tests are case-sensitive and run in this order: "Table" falls through to
                // CachedPage, and "tableview" matches table before any other prefix is tried.
                if (type.startsWith("table")) {
                    frame = new TableScreen(kind);
                } else if (type.startsWith("imageview")) {
                    ComponentBuilder.openPicViewer(node);
                    return null;
                } else if (type.startsWith("imageedit")) {
                    ComponentBuilder.clearCache(node);
                    return null;
                } else if (type.startsWith("mapview")) {
                    frame = new MapPage(kind);
                } else if (type.startsWith("webview")) {
                    frame = new MarkerLayer(kind);
                } else {
                    frame = new CachedPage(kind, iconType);
                }
                // Off the main thread, autoLoad is turned off before the attributes are applied.
                if (!mainthread) {
                    frame.autoLoad = false;
                }

                MscLogger.logAtLevel("efficiency", "UI_layer_frame createFrame parseData Pre " + (System.currentTimeMillis() - UiManager.getInstance().lastUpdate), "V");

                frame.applyAttributes(node, callback);

                MscLogger.logAtLevel("efficiency", "UI_layer_frame createFrame pEnd  PreformRelayout " + (System.currentTimeMillis() - UiManager.getInstance().lastUpdate), "V");

                // Only CachedPage frames are laid out again through ViewLock here.
                if (frame instanceof CachedPage) {
                    ViewLock.relayout(frame);
                }
                MscLogger.logAtLevel("efficiency", "UI_layer_frame createFrame formScreenRelayout End " + (System.currentTimeMillis() - UiManager.getInstance().lastUpdate), "V");
            } catch (Throwable th) {
                // If the constructor throws, null is returned, and a later failure returns the
                // frame built so far. Either way an error dialog is shown and touch is unblocked.
                th.printStackTrace();
                MscLogger.logMessage("throwable:" + th.toString());
                MscLogger.logMessage(StringUtils.toText(node));
                ErrorDialog.showError(Strings.errorMessage);
                TouchGuard.setBlocked(false);
            }

        }
        return frame;
    }

    public void openBlankFrame() {
        if (frameCache == null) {
            frameCache = new MainScreen();
        }
        // reset() clears the shared MainScreen before its root is pushed as a "_blank" frame.
        frameCache.reset();
        UiManager.pushFrame(frameCache.getRoot(), "_blank");
    }

    /**
     * Drops the singleton, so the next getInstance() returns a manager with no menu items or cache
     * until initFrames and initCache run again; static flags keep their values.
     */
    public void reset() {
        currentFrame = null;
        instance = null;
    }

    public static final boolean isRecycleFrame(Screen frame) {
        // A null frame counts as recyclable, and each call is logged with the frame's path.
        boolean recycleImage = true;
        if (frame != null) {
            recycleImage = frame.recycleFrame;
        }
        MscLogger.log("checkIsRecycleFrame", "isRecycleImage:" + recycleImage + ";frame path:" + (frame != null ? frame.path : null));
        return recycleImage;
    }


}
