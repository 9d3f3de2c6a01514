/*
 * Shows modal message boxes in one of two ways. In "msc" mode the toolkit draws a DialogPanel
 * holding a text label and TextElement buttons; in "native" mode platform dialogs are reached
 * through GraphicsHelper. Each public show method sets a numeric mode, clears popups and any
 * earlier box through hide(), rebuilds the text and buttons, and then either calls showNative or
 * fills the dialog and hands it to DialogManager. Native dialog handles arrive asynchronously in
 * registerCallback, so a show requested before they exist is parked in dialog.pendingInit and
 * replayed from that callback. hide() and showNative choose the native handle from the same mode,
 * pendingResult, simpleMode and messageIndex state, so those fields must change together. Confirm
 * and cancel clicks come back through componentClick, which closes the box and passes the click on
 * to the registered listener.
 */
package com.calvolia.lcdui;

import com.calvolia.adapter.MscLogger;
import com.calvolia.adapter.ui.GraphicsHelper;
import com.calvolia.adapter.ui.ProgressLayer;
import com.calvolia.app.AppManager;
import com.calvolia.config2.DisplayConfig;
import com.calvolia.config2.Strings;
import com.calvolia.net2.Callback;
import com.calvolia.net2.Disposable;
import com.calvolia.util.StringUtils;

import java.util.Vector;

/**
 * Each box is also its dialog's header (set in the constructor) and the click listener for the
 * buttons it creates, so button clicks land in componentClick.
 */
public class MessageBox implements Disposable, ClickListener {

    /**
     * Left edge of the centred dialog, shared by every instance; each constructor call overwrites
     * it from the current screen width.
     */
    public static int centerX;

    private static final int itemHeight = DisplayConfig.scale * 1;

    static int availHeight = DisplayConfig.canvasHeight - centerX * 2 / 2 * DisplayConfig.scale;

    private static final int defaultAlign = DisplayConfig.contentWidth;

    public static boolean dialogVisible = false;
    /**
     * Shared timestamp written when native handles are requested and again each time a native box
     * is shown; the registerCallback callback subtracts it to log how long setup took.
     */
    public static long startTime = 0;

    /**
     * Title passed to every native dialog that showNative opens; being static, changing it affects
     * all boxes.
     */
    public static String titleText = Strings.defaultTitle;
    /**
     * Font built from the default font with a size argument of 0, shared by all boxes and handed
     * to createAnchor for the message label.
     */
    public static Object hostWindow = GraphicsHelper.setFontSize(GraphicsHelper.getDefaultFont(), 0);

    /**
     * Panel this box fills and shows in msc mode and pushes onto DialogManager in native mode;
     * null after dispose, after which the show methods cannot be used.
     */
    public DialogPanel dialog = null;
    /**
     * Kind of box on screen, set by each display method: 0 OK only, 1 flagged message, 2
     * OK/Cancel, 3 retry/abort/ignore, 4 two custom choices plus Cancel, 5 Yes/No, 6 Retry/Cancel,
     * 7 two options plus Cancel, 8 caller-supplied buttons, 9 plain message. hide() and showNative
     * both switch on it to pick the native handle.
     */
    private byte mode = 0;
    /**
     * When true, hide() still closes the toolkit dialog but leaves the native dialog open.
     */
    public boolean hideSilently = false;
    /**
     * Label holding the message; setText and updateMessage write its text and refresh it in the
     * body colour, and showNative reads that text for the native dialog.
     */
    public ItemContainer messageLabel = null;
    private TextElement buttonOne = null;
    private TextElement buttonTwo = null;
    private TextElement buttonThree = null;
    private TextElement buttonFour = null;
    private TextElement buttonFive = null;

    public TextElement buttonSeven = null;
    public TextElement buttonSix = null;

    /**
     * Caller's buttons for mode 8, kept in a field so the registerCallback callback can replay a
     * deferred native show with the same array.
     */
    public TextElement[] buttons = null;
    private int lastButton = -1;
    /**
     * Progress layer created by showFirstPrompt; hide() dismisses it through GraphicsHelper while
     * it is showing, and refreshContent dismisses it directly.
     */
    public ProgressLayer pendingPanel = null;
    /**
     * Guards registerCallback so native handles are requested at most once per instance.
     */
    public boolean initialized = false;
    /**
     * Native dialog handles filled, in this order, from the five-element array the
     * registerCallback callback receives: OK, yes/no, three-button, alt and list. All are null
     * until that callback runs and again after dispose.
     */
    public Object nativeOk;
    public Object nativeYesNo;
    public Object nativeThree;
    public Object nativeAlt;
    public Object nativeList;
    /**
     * Which native handle a mode-8 box used: 0 none, or 1, 2, 3 for the OK, yes/no and
     * three-button handles. Only the mode-8 branch of showNative sets a non-zero value, so
     * updateMessage changes native text only for such boxes.
     */
    public int messageIndex;
    /**
     * Set by the message and alert display paths; for modes 1, 2 and 9 it makes showNative and
     * hide use the alt handle. hide() clears it, which is why display methods set it after calling
     * hide().
     */
    private boolean pendingResult = false;
    /**
     * Set by showFirstPrompt and never cleared here; for modes 1, 2 and 9 without pendingResult it
     * selects the list handle.
     */
    private boolean simpleMode = false;
    /**
     * Either "msc" or "native"; isNative() reads it, and it is null after dispose.
     */
    public String renderMode = "msc";
    public int centerY;
    /**
     * Icon or progress area; its state picks the layout in setupDialog, and message display
     * methods place it next to the label.
     */
    public ContentView dialogPanel;

    /**
     * A text update requested before native handles exist; the registerCallback callback applies
     * pendingText to the alt handle after replaying the deferred show, then clears this flag.
     */
    boolean pendingUpdate = false;
    String pendingText = null;

    public MessageBox(int defaultMode) {

        // The shift binds looser than the subtraction, so this halves the free width; for example,
        // a screen width of 480 and a dialogWidth of 400 give (80 >> 1) = 40.
        centerX = DisplayConfig.screenWidth - DialogPanel.dialogWidth >> 1;

        // Same centring on the vertical axis, using DialogPanel.maxWidth as the dialog's height.
        centerY = DisplayConfig.canvasHeight - DialogPanel.maxWidth >> 1;

        messageLabel = ComponentBuilder.createAnchor(Strings.defaultTitle,
                hostWindow, 0,
                null, "_blank", null);

        // The label is refreshed in the body colour at once, so a box shows correctly coloured
        // text even before setText runs.
        messageLabel.refresh(DialogPanel.bodyColor);
        dialogPanel = new ContentView(false);
        dialogPanel.setShown(false);
        // Picks the starting render mode from the app's style; initNative may set it to "native"
        // again at the end of construction.
        if (AppManager.currentApp != null && AppManager.currentApp.isNativeStyle()) {
            this.renderMode = "native";
        } else {
            this.renderMode = "msc";
        }

        dialog = new DialogPanel(null, centerX, centerY, DialogPanel.dialogWidth, DialogPanel.maxWidth, this.renderMode);
        dialog.setBottomBarEnabled(false);
        dialog.setWidth(DisplayConfig.screenWidth);
        dialog.setHeight(DisplayConfig.canvasHeight);
        // Registers this box as the dialog's header; hideAllDialogs later reaches boxes through
        // that header.
        dialog.setHeader(this);
        if (DialogPanel.displayTrue) {
            dialog.autoShow = true;
        }
        // Runs last because the native callback it may register reads dialog and buttons, which
        // must already exist.
        initNative();
    }

    /**
     * Switches the box to native rendering when the current app uses native style and requests
     * native handles on the first such call. When the app is not native-style, renderMode keeps
     * the value chosen in the constructor.
     */
    public void initNative() {
        boolean nativeMode = AppManager.currentApp != null && AppManager.currentApp.isNativeStyle();
        if (nativeMode) {
            if (!initialized) {
                registerCallback();
                initialized = true;
            }
            this.setRenderMode("native");
        }
    }

    /**
     * Copies the global auto-show flag to the dialog and, only when it is on, also copies the
     * global head text; the display methods call this before setText so each box picks up the
     * current settings.
     */
    public void updateLayout() {
        dialog.autoShow = DialogPanel.displayTrue;
        if (dialog.autoShow) {
            dialog.setHeadText(DialogPanel.headText);
        }
    }

    /**
     * Trims surrounding whitespace only from text that StringUtils.isEmpty rejects; empty text is
     * stored as given. Re-applies the body colour and font so a changed text is measured with the
     * right metrics.
     */
    public void setText(String text) {
        String trimmedText = !StringUtils.isEmpty(text) ? text.trim() : text;
        this.messageLabel.text = trimmedText;
        this.messageLabel.refresh(DialogPanel.bodyColor);
        DialogPanel.applyBodyFont(this.messageLabel);
    }


    public void registerCallback() {
        try {
            // Recorded before the asynchronous request so the callback can log the elapsed setup
            // time.
            startTime = System.currentTimeMillis();
            MscLogger.log("Messagebox", "init messagebox startTime:" + startTime);
            MscLogger.log("Messagebox", "init messagebox hashcode" + this.hashCode());
            if (AppManager.currentApp != null)
                AppManager.currentApp.renderMode = "native";
            GraphicsHelper.createProgressDialogs(new Callback() {
                @Override
                public Object call(Object data) {
                    // The platform delivers the five handles in a fixed order, and each index maps
                    // to one field that showNative and hide rely on.
                    MessageBox.this.nativeOk = ((Object[]) data)[0];
                    MessageBox.this.nativeYesNo = ((Object[]) data)[1];
                    MessageBox.this.nativeThree = ((Object[]) data)[2];
                    MessageBox.this.nativeAlt = ((Object[]) data)[3];
                    MessageBox.this.nativeList = ((Object[]) data)[4];
                    // pendingInit is set by showNative when a show arrived before the handles; the
                    // deferred box is shown now with the mode and text already stored.
                    if (dialog.pendingInit) {
                        // Tree content stays in toolkit drawing, so the callback returns at once
                        // and pendingInit stays true.
                        if (dialog.getAnchorContent() != null && dialog.getAnchorContent() instanceof Tree) {
                            return null;
                        }
                        // The stored buttons field is passed so a deferred mode-8 box replays with
                        // the caller's buttons; other modes ignore it.
                        showNative(dialog, buttons);
                        dialog.pendingInit = false;
                        // Applied only after the replay, so the text lands on a dialog that now
                        // exists.
                        if (pendingUpdate) {
                            GraphicsHelper.setNativeText(nativeAlt, pendingText);
                            pendingUpdate = false;
                        }

                    }
                    MscLogger.log("Messagebox", "init messagebox useTime:" + (System.currentTimeMillis() - startTime));
                    MscLogger.log("Messagebox", "messagebox init end hashcode" + MessageBox.this.hashCode());
                    return null;
                }
            });
        } catch (Exception exception) {
            // A failed request is only logged; the handles then stay null and every later
            // showNative keeps deferring through pendingInit.
            exception.printStackTrace();
            MscLogger.logMessage("setUseSysControl exception:" + exception.getMessage());
        }
    }

    /**
     * Maps a button-set name, in any letter case, to the mode value that the matching display
     * method sets, for example "YesNo" to 5 and "RetryCancel" to 6. "ok" and any unknown name both
     * give 0, and 1 is never returned. A null name throws NullPointerException from toLowerCase.
     */
    public static byte parseButtonType(String button) {
        String tmp = button.toLowerCase();
        int buttons = 0;
        if (tmp.equals("ok")) {
            buttons = 0;
        } else if (tmp.equals("okcancel")) {
            buttons = 2;
        } else if (tmp.equals("abortretryignore")) {
            buttons = 3;
        } else if (tmp.equals("yesnocancel")) {
            buttons = 4;
        } else if (tmp.equals("yesno")) {
            buttons = 5;
        } else if (tmp.equals("retrycancel")) {
            buttons = 6;
        }
        return (byte) buttons;
    }

    /**
     * Closes whatever this box currently shows: the icon panel, any progress layer, the toolkit
     * dialog and, for native-style apps, the native dialog chosen by the same mode logic as
     * showNative. Every display method calls this first, so an earlier box is gone before the new
     * one is built.
     */
    public void hide() {
        if (dialogPanel != null && dialogPanel.isShown()) {
            dialogPanel.setShown(false);
            // The view is refreshed only when the panel was visible, so a second hide() does no
            // redraw here.
            DialogManager.refreshView(this.dialogPanel);
        }
        if (this.pendingPanel != null && this.pendingPanel.showing) {
            GraphicsHelper.dismissProgress();
        }
        if (dialog != null) {
            MscLogger.logAtLevel("MessageBox", "trace In MessageBox.hide() call removeDialog( " + dialog.hashCode() + " ) and this MessageBox(" + this.hashCode() + ") is " + this, "D");
        } else {
            MscLogger.logAtLevel("MessageBox", "trace In MessageBox.hide() call removeDialog( null ) and this MessageBox(" + this.hashCode() + ") is " + this, "D");
        }
        // Runs on every call, whether or not the dialog was on screen.
        DialogManager.closeDialog(this.dialog);
        // The check uses the app's style rather than isNative(), so the native close follows the
        // app setting even if this box's renderMode differs.
        if (!this.hideSilently && AppManager.currentApp != null && AppManager.currentApp.isNativeStyle()) {
            Object nativeAnchor = null;
            // Mirrors the handle choice in showNative: for example, mode 6 closes nativeYesNo and
            // mode 7 closes nativeThree. A mode-8 box with messageIndex 0 passes null to
            // closeNative.
            if (this.mode == 0) {
                nativeAnchor = this.nativeOk;
            } else if (this.mode == 1 || this.mode == 2 || this.mode == 9) {
                if (this.pendingResult) {
                    nativeAnchor = this.nativeAlt;
                } else if (this.simpleMode) {
                    nativeAnchor = this.nativeList;
                } else {
                    nativeAnchor = this.nativeYesNo;
                }
            } else if (this.mode == 5 || this.mode == 6) {
                nativeAnchor = this.nativeYesNo;
            } else if (this.mode == 3 || this.mode == 4 || this.mode == 7) {
                nativeAnchor = this.nativeThree;
            } else if (this.mode == 8) {
                if (messageIndex == 1) {
                    nativeAnchor = this.nativeOk;
                } else if (messageIndex == 2) {
                    nativeAnchor = this.nativeYesNo;
                } else if (messageIndex == 3) {
                    nativeAnchor = this.nativeThree;

                }
            }
            // Reset after the handle has been picked, because the mode-8 choice above depends on
            // messageIndex.
            messageIndex = 0;
            this.pendingResult = false;
            GraphicsHelper.closeNative(nativeAnchor);
        }
        // Repaints even when nothing was visible, so the screen matches the closed state.
        TouchGuard.repaint();
    }

    /**
     * Lays out the icon panel according to its state and then shows it with the text: states 1 and
     * 3 fill the screen, states 0 and 2 use a small centred box, and state 8 hosts an element of
     * the current page. The three checks are separate ifs, so each reads the state again.
     */
    private void setupDialog(String text) {
        if (dialogPanel != null) {

            if (dialogPanel.getState() == 1 || dialogPanel.getState() == 3) {
                layoutDialog(true);
            }
            if (dialogPanel.getState() == 0 || dialogPanel.getState() == 2) {
                layoutDialog(false);
            }
            // State 8 shows an element of the current page: its first id names the holder, and its
            // second id names a component linked to that holder as target2.
            if (dialogPanel.getState() == 8) {
                Object firstTarget = null;
                Object secondTarget = null;
                String target1 = UiManager.getInstance().getCurrentFrame().getFirstId();
                String target2 = UiManager.getInstance().getCurrentFrame().getSecondId();
                firstTarget = UiManager.getInstance().findElement(AppManager.currentPage, target1);
                // The found element must be an ItemHolder or null; any other type throws
                // ClassCastException here.
                dialogPanel.itemHolder = (ItemHolder) firstTarget;
                secondTarget = UiManager.getInstance().findElement(AppManager.currentPage, target2);
                if (dialogPanel.itemHolder != null) {
                    dialogPanel.itemHolder.target2 = (Component) secondTarget;

                }
                if (dialogPanel.itemHolder != null) {
                    // The holder is sized and centred by layoutComponent, while the surrounding
                    // panel covers the whole canvas from the origin.
                    layoutComponent(dialogPanel.itemHolder);
                    dialogPanel.setOuterWidth(DisplayConfig.screenWidth);
                    dialogPanel.setOuterHeight(DisplayConfig.canvasHeight);
                    dialogPanel.setPositionY(0);
                    dialogPanel.setPositionX(0);
                }
            }
            // Shown for every state, even when no branch above set a layout.
            dialogPanel.setShown(true);
            dialogPanel.setText(text);
        }
    }

    /**
     * This sizes a popup component to its content, within the LayoutMetrics default and minimum
     * constants, and then centres it on the canvas.
     */
    private void layoutComponent(LayoutMetrics panel) {
        // Both inner sizes start at the defaults and are marked as percentages, so the first
        // relayout measures content against the largest allowed box.
        panel.setInnerWidth(LayoutMetrics.defaultWidth);
        panel.widthValue = panel.getWidth();
        panel.widthIsPercent = true;
        panel.setInnerHeight(LayoutMetrics.defaultHeight);
        panel.heightValue = panel.getHeight();
        panel.dirty = true;
        panel.heightIsPercent = true;

        // Clearing the sibling links lays the panel out on its own, not as part of an earlier
        // chain.
        panel.prevSibling = null;
        panel.nextSibling = null;

        // This first pass only measures; contentWidth and contentHeight are read from it below.
        panel.relayout(LayoutMetrics.defaultWidth);
        if (panel.contentWidth < LayoutMetrics.defaultWidth) {
            // Shrinks to the content when it is narrower than the default; for example, with a
            // default of 200 and a minimum of 80, content 150 wide gives an inner width of 150.
            panel.setInnerWidth(panel.contentWidth);
            panel.widthValue = panel.getWidth();
        }
        // This runs after the shrink-to-content step. If the measured size is below both
        // constants, this assignment wins and the size becomes LayoutMetrics.minWidth. The height
        // checks follow the same order.
        if (panel.contentWidth < LayoutMetrics.minWidth) {
            panel.setInnerWidth(LayoutMetrics.minWidth);
            panel.widthValue = panel.getWidth();

        }
        if (panel.contentHeight < LayoutMetrics.defaultHeight) {
            panel.setInnerHeight(panel.contentHeight);
            panel.heightValue = panel.getHeight();

        }
        if (panel.contentHeight < LayoutMetrics.minHeight) {
            panel.setInnerHeight(LayoutMetrics.minHeight);
            panel.heightValue = panel.getHeight();

        }
        // The second pass lays the content out at the final inner width chosen above.
        panel.relayout(panel.getInnerWidth());

        panel.setShowLoading(false);
        // Centring uses the outer size and integer division, so an odd free space leaves the extra
        // pixel on the right or bottom.
        int left = (DisplayConfig.screenWidth - panel.getOuterWidth()) / 2;
        int top = (DisplayConfig.canvasHeight - panel.getOuterHeight()) / 2;
        panel.setPositionX(left);
        panel.setPositionY(top);

    }

    /**
     * Sizes the icon panel and centres it on the canvas; with full set it covers the screen,
     * otherwise it takes a fixed size from a screen-size tier.
     */
    private void layoutDialog(boolean full) {
        if (!full) {
            int w, h;
            // The tiers are keyed by the short side w and the long side h, so portrait and
            // landscape of one screen get the same size.
            if (DisplayConfig.screenWidth < DisplayConfig.screenHeight) {
                w = DisplayConfig.screenWidth;
                h = DisplayConfig.screenHeight;
            } else {
                w = DisplayConfig.screenHeight;
                h = DisplayConfig.screenWidth;
            }
            // Worked tiers: 1080x1920 gives 300x234, 720x1280 gives 160x124, 480x800 gives 120x94,
            // 320x480 gives 80x62, and 240x320 gives 40x30.
            if (w >= 1000 && h >= 1280) {
                dialogPanel.setOuterWidth(300);
                dialogPanel.setOuterHeight(234);
            } else if (w < 640 && h < 960) {
                if (w < 480 && h < 640) {
                    if (w < 320 && h < 480) {
                        // A screen smaller than 240 by 320 on both sides matches no tier, so the
                        // panel keeps whatever outer size it already had.
                        if (w >= 240 || h >= 320) {
                            dialogPanel.setOuterWidth(40);
                            dialogPanel.setOuterHeight(30);
                        }
                    } else {
                        dialogPanel.setOuterWidth(80);
                        dialogPanel.setOuterHeight(62);
                    }
                } else {
                    dialogPanel.setOuterWidth(120);
                    dialogPanel.setOuterHeight(94);
                }
            } else {
                dialogPanel.setOuterWidth(160);
                dialogPanel.setOuterHeight(124);
            }
        } else {
            dialogPanel.setOuterWidth(DisplayConfig.screenWidth);
            dialogPanel.setOuterHeight(DisplayConfig.canvasHeight);
        }
        // For example, a 480-wide screen with a 120-wide panel puts the left edge at 180.
        int left = (DisplayConfig.screenWidth - dialogPanel.getOuterWidth()) / 2;
        int top = (DisplayConfig.canvasHeight - dialogPanel.getOuterHeight()) / 2;
        dialogPanel.setPositionX(left);
        dialogPanel.setPositionY(top);
        dialogPanel.setFullScreen(full);
    }

    /**
     * Sets the icon panel's content type, where -1 means the page type of the current screen. It
     * creates the panel if dispose cleared it, and it needs AppManager.currentApp to be non-null.
     */
    private void setIconType(int type) {
        if (dialogPanel == null)
            dialogPanel = new ContentView(false);
        Screen screen = AppManager.currentApp.currentWindow();
        // When there is no current screen, -1 is passed on unchanged as the content type.
        if (type == -1 && screen != null) {
            dialogPanel.setContentType(screen.pageType);
        } else {
            dialogPanel.setContentType(type);
        }
    }

    /**
     * Does nothing for a null box, as do the other static show helpers below.
     */
    public static void showMessage(MessageBox box, String text, boolean triggerEvent) {
        if (box != null)
            box.displayMessage(text, triggerEvent);
    }

    /**
     * Shows a plain message (mode 9) with the icon panel under it. In msc mode the dialog is
     * filled but shown only when fire is true; in native mode fire has no effect.
     */
    private void displayMessage(String text, boolean fire) {
        mode = 9;
        setIconType(-1);
        PopupManager.clearAllPopups();
        dialog.refreshLayout();
        // hide() must come before the pendingResult assignment below, because hide() clears that
        // flag.
        hide();
        dialog.resetContent();
        IconLabel panel = dialog.getContentPanel();
        panel.state = 1;
        // Makes showNative and hide use the alt handle for this box.
        pendingResult = true;
        this.setText(text);

        // 如果native MessageBox的content是树形结构 则renderMsc
        if (isNative() && !(dialog.getAnchorContent() instanceof Tree)) {
            // showNative shows the box at once or, when handles are not ready yet, parks the
            // request.
            showNative(dialog, null);
        } else {
            this.dialogPanel.setShown(true);
            this.dialogPanel.setIconPath(Dimens.getCurrent().iconPath);
            this.dialogPanel.setHeight(Dimens.getCurrent().getSize());
            this.dialogPanel.setContentType(7);
            // The two LineBreaks put the icon panel on its own row below the message.
            dialog.setItems(new Component[]{this.messageLabel,
                    new LineBreak(), new LineBreak(), this.dialogPanel});
            // The content panel takes the popup container's height, and the container is then
            // moved to the top.
            panel.setHeight(dialog.popupContainer.getHeight());
            dialog.popupContainer.setPositionY(0);
            if (fire) {
                DialogManager.showDialog(dialog);
                TouchGuard.repaint();
            }
        }
    }

    public static void showMessageFlagged(MessageBox box, String text,
                                          boolean fire, boolean first) {
        if (box != null) {
            box.displayMessageFlagged(text, fire, first);
        }
    }

    /**
     * Mode-1 message. When first is true the box only shows the first-prompt progress UI;
     * otherwise it rebuilds a message box with a Cancel button, without calling hide().
     */
    private void displayMessageFlagged(String text, boolean fire, boolean first) {
        mode = 1;
        if (first) {
            showFirstPrompt(text, fire);
        } else {
            PopupManager.clearAllPopups();
            dialog.refreshLayout();
            dialog.resetContent();
            IconLabel panel = dialog.getContentPanel();
            panel.state = 1;
            // Set without a preceding hide(), so an earlier pendingResult or messageIndex value is
            // simply overwritten here.
            pendingResult = true;
            this.updateLayout();
            this.setText(text);
            // A dialog without a cancel button gets this box attached as cancel listener; an
            // existing button is detached from its old neighbours and relabelled.
            if (dialog.cancelButton == null) {
                dialog.setCancelListener(this);
            } else {
                dialog.cancelButton.prevSibling = null;
                dialog.cancelButton.nextSibling = null;
                dialog.cancelButton.applyText(Strings.labelCancel);
            }
            if (isNative() && !(dialog.getAnchorContent() instanceof Tree)) {
                showNative(dialog, null);
            } else {
                showDefaultButton(fire);
            }
        }
    }

    /**
     * Shows the message with one focused Cancel button and the icon panel under it; the dialog is
     * shown regardless of the fire argument.
     */
    private void showDefaultButton(boolean fire) {
        TextElement[] btns = new TextElement[]{dialog.cancelButton};
        dialog.applyButtonStyle(btns);
        dialog.cancelButton.updateFocus(true, false);
        this.dialogPanel.setShown(true);
        this.dialogPanel.setIconPath(Dimens.getCurrent().getIconPath());
        this.dialogPanel.setHeight(Dimens.getCurrent().getSize());
        this.dialogPanel.setContentType(7);
        dialog.setItems(new Component[]{this.messageLabel, new LineBreak(), new LineBreak(),
                this.dialogPanel});
        DialogManager.showDialog(dialog);
        TouchGuard.repaint();
    }

    /**
     * Marks the dialog as a first prompt and turns on simpleMode, so later native shows of modes
     * 1, 2 and 9 use the list handle. Nothing is shown when fire is false.
     */
    private void showFirstPrompt(String text, boolean fire) {
        MscLogger.log("prompt", "first=" + fire + " pMessage=" + text);
        dialog.firstPrompt = true;
        simpleMode = true;
        setIconType(-1);
        if (fire) {
            // In icon-panel state 4 the prompt appears as a progress layer plus a native strip
            // along the bottom of the canvas, and the toolkit panel stays hidden.
            if (AppManager.currentApp != null
                    && 4 == this.dialogPanel.getState()) {
                this.pendingPanel = GraphicsHelper.createProgressLayer();
                this.pendingPanel.setText(text);
                // The panel height is one line of its font plus 4; for example, a 20-pixel font
                // gives 24, so the strip starts 24 pixels above the canvas bottom.
                this.dialogPanel.setHeight(GraphicsHelper.getFontHeight(this.dialogPanel
                        .fontHandle)
                        + 4);
                this.dialogPanel.setShown(false);
                GraphicsHelper.showNativeAt(2, DisplayConfig.screenWidth,
                        GraphicsHelper.getFontHeight(GraphicsHelper.getDefaultFont()) + 4, 0,
                        DisplayConfig.canvasHeight - this.dialogPanel.getHeight(), null);
            } else {
                // Other states use the toolkit layout from setupDialog, and the view is then
                // invalidated so it redraws.
                setupDialog(text);
                DialogManager.invalidateView(this.dialogPanel);
            }
        }
    }

    /**
     * Shows the message in the toolkit dialog even for native apps, with the icon panel above the
     * text. It also marks the dialog suppressed, so later showPrompt calls come back here.
     */
    public void showAlert(String text) {
        PopupManager.clearAllPopups();
        if (dialog != null) {
            dialog.refreshLayout();
            dialog.suppressed = true;
            hide();
            dialog.resetContent();
            dialog.getContentPanel().state = 2;
            pendingResult = true;
            // Unlike setText, this trims unconditionally, so null text throws
            // NullPointerException.
            String trimmedText = text.trim();
            this.messageLabel.text = trimmedText;
            DialogPanel.applyBodyFont(this.messageLabel);
            // Without a current Dimens the icon panel is still added to the dialog but is not set
            // up or shown here.
            if (this.dialogPanel != null && Dimens.getCurrent() != null) {
                this.dialogPanel.setShown(true);
                this.dialogPanel.setIconPath(Dimens.getCurrent().iconPath);
                this.dialogPanel.setHeight(Dimens.getCurrent().getSize());
                this.dialogPanel.setContentType(7);
            }
            dialog.setItems(new Component[]{this.dialogPanel, new LineBreak(), new LineBreak(),
                    this.messageLabel});
            DialogManager.showDialog(dialog);
        }
        TouchGuard.repaint();
    }

    /**
     * Changes the text of the box already on screen without rebuilding it. For native-style apps
     * it updates only the handle recorded in messageIndex; in msc mode it rewrites the label and
     * relayouts the popup at its current width. Synchronized, so concurrent updates do not
     * interleave.
     */
    public synchronized void updateMessage(String text) {
        if (AppManager.currentApp !=
                null && AppManager.currentApp.isNativeStyle()) {
            Object no = null;
            // messageIndex is non-zero only after a native mode-8 show, so for other modes no
            // native text changes.
            if (messageIndex == 1) {
                no = nativeOk;
            } else if (messageIndex == 2) {
                no = nativeYesNo;
            } else if (messageIndex == 3) {
                no = nativeThree;
            }
            if (no != null) {
                GraphicsHelper.updateNativeText(no, text);
            }
        } else {
            // Null text is ignored in msc mode, so the label keeps its old text.
            if (text != null && this.messageLabel != null) {
                this.messageLabel.text = text;
                this.messageLabel.refresh(DialogPanel.bodyColor);
                if (dialog != null && dialog.popupContainer != null) {
                    dialog.popupContainer.relayout(dialog.popupContainer
                            .widthValue);
                }
                TouchGuard.repaint();
            }
        }
    }

    public static void showButtons(MessageBox box, TextElement[] buttons,
                                   String title, String text, String align) {
        if (box != null)
            box.displayButtons(buttons, title, text, align);
    }

    /**
     * Shows the caller's buttons (mode 8). The array must be non-null; in msc mode its first
     * element must be non-null for focus, and the native path reads every element's animation.
     */
    private void displayButtons(TextElement[] buttons, String title, String text,
                                String align) {
        mode = 8;
        PopupManager.clearAllPopups();
        dialog.refreshLayout();
        hide();
        dialog.resetContent();
        this.updateLayout();
        this.setText(text);
        // Stored so a deferred native show can be replayed with these buttons from the
        // registerCallback callback.
        this.buttons = buttons;
        // Null entries are skipped here; non-null buttons are detached from any earlier layout
        // before styling.
        for (int i = 0; i < buttons.length; i++) {
            if (buttons[i] != null) {
                buttons[i].prevSibling = null;
                buttons[i].nextSibling = null;
            }
        }
        if (isNative() && !(dialog.getAnchorContent() instanceof Tree)) {
            // showNative chooses the OK, yes/no or three-button handle by how many buttons there
            // are.
            showNative(dialog, buttons);
        } else {
            dialog.applyButtonStyle(buttons);
            // The first button gets initial focus, as the first listed button does in the other
            // msc layouts.
            buttons[0].updateFocus(true, false);
            dialog.setItems(new Component[]{this.messageLabel});
            DialogManager.showDialog(dialog);
            TouchGuard.repaint();
        }
    }

    public static void showTwoChoices(MessageBox box, String title, String text) {
        if (box != null)
            box.displayTwoChoices(title, text);
    }

    /**
     * OK/Cancel box (mode 2); native rendering uses nativeYesNo unless pendingResult or simpleMode
     * redirect it.
     */
    private void displayTwoChoices(String title, String text) {
        mode = 2;
        PopupManager.clearAllPopups();
        dialog.refreshLayout();
        hide();
        dialog.resetContent();
        this.setText(text);
        // A dialog without a confirm button gets this box attached as confirm listener; an
        // existing button is detached from its old neighbours and given the OK label again.
        if (dialog.confirmButton == null) {
            dialog.setConfirmListener(this);
        } else {
            dialog.confirmButton.prevSibling = null;
            dialog.confirmButton.nextSibling = null;
            dialog.confirmButton.applyText(Strings.defaultOk);
        }
        if (dialog.cancelButton == null) {
            dialog.setCancelListener(this);
        } else {
            dialog.cancelButton.prevSibling = null;
            dialog.cancelButton.nextSibling = null;
            dialog.cancelButton.applyText(Strings.labelCancel);
        }
        if (isNative() && !(dialog.getAnchorContent() instanceof Tree)) {
            showNative(dialog, null);
        } else {
            // Confirm first and focused, then Cancel.
            TextElement[] btns = new TextElement[]{dialog.confirmButton, dialog.cancelButton};
            dialog.applyButtonStyle(btns);
            dialog.confirmButton.updateFocus(true, false);
            dialog.setItems(new Component[]{this.messageLabel});
            DialogManager.showDialog(dialog);
            TouchGuard.repaint();
        }
    }

    public static void showOneChoice(MessageBox box, String title, String text) {
        if (box != null)
            box.displayOneChoice(title, text);
    }

    /**
     * Single OK box (mode 0), shown natively through nativeOk.
     */
    private void displayOneChoice(String title, String text) {
        mode = 0;
        PopupManager.clearAllPopups();
        dialog.refreshLayout();
        hide();
        dialog.resetContent();
        this.updateLayout();
        this.setText(text);
        if (dialog.confirmButton == null) {
            dialog.setConfirmListener(this);
        } else {
            dialog.confirmButton.prevSibling = null;
            dialog.confirmButton.nextSibling = null;
            dialog.confirmButton.applyText(Strings.defaultOk);
        }
        if (isNative() && !(dialog.getAnchorContent() instanceof Tree)) {
            showNative(dialog, null);
        } else {
            TextElement[] btns = new TextElement[]{dialog.confirmButton};
            dialog.applyButtonStyle(btns);
            dialog.confirmButton.updateFocus(true, false);
            dialog.setItems(new Component[]{this.messageLabel});
            DialogManager.showDialog(dialog);
            TouchGuard.repaint();
        }
    }

    public static void showCancelOk(MessageBox box, String title, String text) {
        if (box != null)
            box.displayCancelOk(title, text);
    }

    /**
     * Retry and Cancel box (mode 6); Retry is the lazily created buttonThree, relabelled each time
     * it is reused.
     */
    private void displayCancelOk(String title, String text) {
        mode = 6;
        PopupManager.clearAllPopups();
        dialog.refreshLayout();
        hide();
        dialog.resetContent();
        this.updateLayout();
        this.setText(text);
        if (buttonThree == null) {
            buttonThree = new TextElement(Strings.labelRetry);
            buttonThree.setListener(this);
        } else {
            buttonThree.prevSibling = null;
            buttonThree.nextSibling = null;
            buttonThree.applyText(Strings.labelRetry);
        }
        if (dialog.cancelButton == null) {
            dialog.setCancelListener(this);
        } else {
            dialog.cancelButton.prevSibling = null;
            dialog.cancelButton.nextSibling = null;
            dialog.cancelButton.applyText(Strings.labelCancel);
        }
        if (isNative() && !(dialog.getAnchorContent() instanceof Tree)) {
            showNative(dialog, null);
        } else {
            // Retry first and focused, then Cancel; showNative passes them in the same order to
            // nativeYesNo.
            TextElement[] btns = new TextElement[]{buttonThree, dialog.cancelButton};
            dialog.applyButtonStyle(btns);
            buttonThree.updateFocus(true, false);
            dialog.setItems(new Component[]{this.messageLabel});
            DialogManager.showDialog(dialog);
            TouchGuard.repaint();
        }
    }

    public static void showYesNo(MessageBox box, String title, String text) {
        if (box != null)
            box.displayYesNo(title, text);
    }

    /**
     * Yes/No box (mode 5) built from buttonOne and buttonTwo, which are created on first use and
     * relabelled on reuse.
     */
    private void displayYesNo(String title, String text) {
        mode = 5;
        PopupManager.clearAllPopups();
        dialog.refreshLayout();
        hide();
        dialog.resetContent();
        this.updateLayout();
        this.setText(text);
        if (buttonOne == null) {
            buttonOne = new TextElement(Strings.labelYes);
            buttonOne.setListener(this);
        } else {
            buttonOne.prevSibling = null;
            buttonOne.nextSibling = null;
            buttonOne.applyText(Strings.labelYes);
        }
        if (buttonTwo == null) {
            buttonTwo = new TextElement(Strings.labelNo);
            buttonTwo.setListener(this);
        } else {
            buttonTwo.prevSibling = null;
            buttonTwo.nextSibling = null;
            buttonTwo.applyText(Strings.labelNo);
        }
        if (isNative() && !(dialog.getAnchorContent() instanceof Tree)) {
            showNative(dialog, null);
        } else {
            TextElement[] btns = new TextElement[]{buttonOne, buttonTwo};
            dialog.applyButtonStyle(btns);
            buttonOne.updateFocus(true, false);
            dialog.setItems(new Component[]{this.messageLabel});
            DialogManager.showDialog(dialog);
            TouchGuard.repaint();
        }
    }

    public static void showThreeChoices(MessageBox box, String choice1,
                                        String choice2, String text) {
        if (box != null)
            box.displayThreeChoices(choice1, choice2, text);
    }

    /**
     * Two caller-labelled choices plus Cancel (mode 4); choice1 and choice2 replace the labels of
     * buttonOne and buttonTwo.
     */
    private void displayThreeChoices(String choice1, String choice2, String text) {
        mode = 4;
        PopupManager.clearAllPopups();
        dialog.refreshLayout();
        hide();
        dialog.resetContent();
        this.updateLayout();
        this.setText(text);
        if (buttonOne == null) {
            buttonOne = new TextElement(choice1);
            buttonOne.setListener(this);
        } else {
            buttonOne.prevSibling = null;
            buttonOne.nextSibling = null;
            buttonOne.applyText(choice1);
        }
        if (buttonTwo == null) {
            buttonTwo = new TextElement(choice2);
            buttonTwo.setListener(this);
        } else {
            buttonTwo.prevSibling = null;
            buttonTwo.nextSibling = null;
            buttonTwo.applyText(choice2);
        }
        if (dialog.cancelButton == null) {
            dialog.setCancelListener(this);
        } else {
            dialog.cancelButton.prevSibling = null;
            dialog.cancelButton.nextSibling = null;
            dialog.cancelButton.applyText(Strings.labelCancel);
        }
        // The native dialog receives buttonOne, Cancel and buttonTwo in that order, while the msc
        // layout below puts Cancel last.
        if (isNative() && !(dialog.getAnchorContent() instanceof Tree)) {
            showNative(dialog, null);
        } else {
            TextElement[] btns = new TextElement[]{buttonOne, buttonTwo, dialog.cancelButton};
            dialog.applyButtonStyle(btns);
            buttonOne.updateFocus(true, false);
            dialog.setItems(new Component[]{this.messageLabel});
            DialogManager.showDialog(dialog);
            TouchGuard.repaint();
        }
    }

    public static void showYesNoCancel(MessageBox box, String text) {
        if (box != null)
            box.displayYesNoCancel(text);
    }

    /**
     * Retry, abort and ignore box (mode 3); the three buttons are created on first use and
     * relabelled on reuse.
     */
    private void displayYesNoCancel(String text) {
        mode = 3;
        PopupManager.clearAllPopups();
        dialog.refreshLayout();
        hide();
        dialog.resetContent();
        this.updateLayout();
        this.setText(text);
        if (buttonThree == null) {
            buttonThree = new TextElement(Strings.labelRetry);
            buttonThree.setListener(this);
        } else {
            buttonThree.prevSibling = null;
            buttonThree.nextSibling = null;
            buttonThree.applyText(Strings.labelRetry);
        }
        if (buttonFour == null) {
            buttonFour = new TextElement(Strings.labelAbort);
            buttonFour.setListener(this);
        } else {
            buttonFour.prevSibling = null;
            buttonFour.nextSibling = null;
            buttonFour.applyText(Strings.labelAbort);
        }
        if (buttonFive == null) {
            buttonFive = new TextElement(Strings.labelIgnore);
            buttonFive.setListener(this);
        } else {
            buttonFive.prevSibling = null;
            buttonFive.nextSibling = null;
            buttonFive.applyText(Strings.labelIgnore);
        }
        // Same test as isNative(), written out inline.
        if (renderMode != null && renderMode.equals("native") && !(dialog.getAnchorContent() instanceof Tree)) {
            showNative(dialog, null);
        } else {
            // The msc order is Retry, Ignore, Abort with Retry focused; showNative passes Abort,
            // Ignore, Retry to the native dialog.
            TextElement[] btns = new TextElement[]{buttonThree, buttonFive, buttonFour};
            dialog.applyButtonStyle(btns);
            buttonThree.updateFocus(true, false);
            dialog.setItems(new Component[]{this.messageLabel});
            DialogManager.showDialog(dialog);
            TouchGuard.repaint();
        }
    }

    public static void showThreeOptions(MessageBox box, String text) {
        if (box != null)
            box.displayThreeOptions(text);
    }

    /**
     * Two options plus Cancel (mode 7); the native dialog gets buttonSix, Cancel and buttonSeven
     * in that order.
     */
    private void displayThreeOptions(String text) {
        mode = 7;
        PopupManager.clearAllPopups();
        dialog.refreshLayout();
        hide();
        dialog.resetContent();
        this.updateLayout();
        this.setText(text);
        if (dialog.cancelButton == null) {
            dialog.setCancelListener(this);
        } else {
            dialog.cancelButton.prevSibling = null;
            dialog.cancelButton.nextSibling = null;
            dialog.cancelButton.applyText(Strings.labelCancel);
        }
        if (buttonSeven == null) {
            buttonSeven = new TextElement(Strings.labelOption);
            buttonSeven.setListener(this);
        } else {
            // A reused option button keeps its current label; only its links to old neighbours are
            // cleared.
            buttonSeven.prevSibling = null;
            buttonSeven.nextSibling = null;
        }
        if (buttonSix == null) {
            buttonSix = new TextElement(Strings.labelOptionAlt);
            buttonSix.setListener(this);
        } else {
            buttonSix.prevSibling = null;
            buttonSix.nextSibling = null;
        }
        if (isNative() && !(dialog.getAnchorContent() instanceof Tree)) {
            showNative(dialog, null);
        } else {
            TextElement[] btns = new TextElement[]{buttonSix, buttonSeven, dialog.cancelButton};
            dialog.applyButtonStyle(btns);
            buttonSix.updateFocus(true, false);
            dialog.setItems(new Component[]{this.messageLabel});
            DialogManager.showDialog(dialog);
            TouchGuard.repaint();
        }
    }

    /**
     * Returns the dialog's confirm button, which is null until a display method or initFirstButton
     * creates it.
     */
    public TextElement getDialogFirst() {
        return dialog.confirmButton;
    }

    public TextElement getDialogSecond() {
        return dialog.cancelButton;
    }

    public TextElement getButtonOne() {
        return buttonOne;
    }

    public TextElement getButtonTwo() {
        return buttonTwo;
    }

    /**
     * Routes clicks on buttonOne to the given listener, creating the button with the Yes label if
     * needed. On Android with native rendering the listener is wrapped in a native action button
     * stored in animation, which showNative hands to the platform; otherwise it is attached to the
     * TextElement.
     */
    public void setButtonOneListener(final ClickListener listener) {
        if (buttonOne == null) {
            buttonOne = new TextElement(Strings.labelYes);
        }
        boolean helperActive = this.isNative();
        if (DisplayConfig.platform.equals("Android") && helperActive) {
            Callback cb = new Callback() {
                @Override
                public Object call(Object result) {
                    // Native taps carry no command or coordinates, so the listener receives zeros.
                    listener.componentClick(buttonOne, 0, 0, 0);
                    return null;
                }
            };
            buttonOne.animation = GraphicsHelper.createActionButton(Strings.labelYes, cb, null);
        } else {
            buttonOne.setListener(listener);
        }
    }

    /**
     * Same routing as setButtonOneListener, for buttonFive with the Ignore label.
     */
    public void setButtonFiveListener(final ClickListener listener) {
        if (buttonFive == null) {
            buttonFive = new TextElement(Strings.labelIgnore);
        }
        boolean helperActive = this.isNative();
        if (DisplayConfig.platform.equals("Android") && helperActive) {
            Callback cb = new Callback() {
                @Override
                public Object call(Object result) {
                    listener.componentClick(buttonFive, 0, 0, 0);
                    return null;
                }
            };
            buttonFive.animation = GraphicsHelper.createActionButton(Strings.labelIgnore, cb, null);
        } else {
            buttonFive.setListener(listener);
        }
    }

    /**
     * Same routing as setButtonOneListener, for buttonFour with the Abort label.
     */
    public void setButtonFourListener(final ClickListener listener) {
        if (buttonFour == null) {
            buttonFour = new TextElement(Strings.labelAbort);
        }
        boolean helperActive = this.isNative();
        if (DisplayConfig.platform.equals("Android") && helperActive) {
            Callback cb = new Callback() {
                @Override
                public Object call(Object result) {
                    listener.componentClick(buttonFour, 0, 0, 0);
                    return null;
                }
            };
            buttonFour.animation = GraphicsHelper.createActionButton(Strings.labelAbort, cb, null);
        } else {
            buttonFour.setListener(listener);
        }
    }

    /**
     * Same routing as setButtonOneListener, for buttonSix with the alternate option label.
     */
    public void setButtonSixListener(final ClickListener listener) {

        if (buttonSix == null) {
            buttonSix = new TextElement(Strings.labelOptionAlt);
        }
        boolean helperActive = this.isNative();
        if (DisplayConfig.platform.equals("Android") && helperActive) {
            Callback cb = new Callback() {
                @Override
                public Object call(Object result) {
                    listener.componentClick(buttonSix, 0, 0, 0);
                    return null;
                }
            };
            buttonSix.animation = GraphicsHelper.createActionButton(Strings.labelOptionAlt, cb, null);
        } else {
            buttonSix.setListener(listener);
        }
    }

    /**
     * Same routing as setButtonOneListener, for buttonSeven with the option label.
     */
    public void setButtonSevenListener(final ClickListener listener) {
        if (buttonSeven == null) {
            buttonSeven = new TextElement(Strings.labelOption);
        }
        boolean helperActive = this.isNative();
        if (DisplayConfig.platform.equals("Android") && helperActive) {
            Callback cb = new Callback() {
                @Override
                public Object call(Object result) {

                    listener.componentClick(buttonSeven, 0, 0, 0);
                    return null;
                }
            };
            buttonSeven.animation = GraphicsHelper.createActionButton(Strings.labelOption, cb, null);
        } else {
            buttonSeven.setListener(listener);
        }
    }

    /**
     * Same routing as setButtonOneListener, for buttonThree with the Retry label.
     */
    public void setButtonThreeListener(final ClickListener listener) {
        if (buttonThree == null) {
            buttonThree = new TextElement(Strings.labelRetry);
        }
        boolean helperActive = this.isNative();
        if (DisplayConfig.platform.equals("Android") && helperActive) {
            Callback cb = new Callback() {
                @Override
                public Object call(Object result) {
                    listener.componentClick(buttonThree, 0, 0, 0);
                    return null;
                }
            };
            buttonThree.animation = GraphicsHelper.createActionButton(Strings.labelRetry, cb, null);
        } else {
            buttonThree.setListener(listener);
        }
    }

    /**
     * Same routing as setButtonOneListener, for buttonTwo with the No label.
     */
    public void setButtonTwoListener(final ClickListener listener) {
        if (buttonTwo == null)
            buttonTwo = new TextElement(Strings.labelNo);
        boolean helperActive = this.isNative();
        if (DisplayConfig.platform.equals("Android") && helperActive) {
            Callback cb = new Callback() {
                @Override
                public Object call(Object result) {
                    listener.componentClick(buttonTwo, 0, 0, 0);
                    return null;
                }
            };
            buttonTwo.animation = GraphicsHelper.createActionButton(Strings.labelNo, cb, null);
        } else {
            buttonTwo.setListener(listener);
        }
    }

    /**
     * Hands the listener to the dialog's confirm hook, the same hook the display methods set to
     * this box.
     */
    public void addFirstButtonListener(ClickListener listener) {
        dialog.setConfirmListener(listener);
    }

    public void addSecondButtonListener(ClickListener listener) {
        dialog.setCancelListener(listener);
    }

    public void setDialogTitle(String title) {
        dialog.setMessage(title);
    }

    /**
     * Creates the confirm button with the OK label if needed and routes its clicks to this box's
     * componentClick. On Android with native rendering the route runs through a native action
     * button in animation, which showNative passes for modes 0 and 2.
     */
    public void initFirstButton() {
        if (dialog.confirmButton == null)
            dialog.confirmButton = new TextElement(Strings.defaultOk);
        boolean helperActive = this.isNative();
        if (DisplayConfig.platform.equals("Android") && helperActive) {
            Callback cb = new Callback() {
                @Override
                public Object call(Object result) {
                    componentClick(dialog.confirmButton, 0, 0, 0);
                    return null;
                }
            };
            dialog.confirmButton.animation = GraphicsHelper.createActionButton(Strings.defaultOk, cb, null);
        } else {
            dialog.confirmButton.setListener(this);
        }
    }

    /**
     * Same as initFirstButton for the cancel button with the Cancel label; showNative passes its
     * animation for several modes.
     */
    public void initSecondButton() {
        if (dialog.cancelButton == null)
            dialog.cancelButton = new TextElement(Strings.labelCancel);
        boolean helperActive = this.isNative();
        if (DisplayConfig.platform.equals("Android") && helperActive) {
            Callback cb = new Callback() {
                @Override
                public Object call(Object result) {
                    componentClick(dialog.cancelButton, 0, 0, 0);
                    return null;
                }
            };
            dialog.cancelButton.animation = GraphicsHelper.createActionButton(Strings.labelCancel, cb, null);
        } else {
            dialog.cancelButton.setListener(this);
        }
    }

    @Override
    public void componentClick(Component source, int command, int data1, int data2) {
        // Clicks from any other button are ignored here.
        if (source == dialog.cancelButton || source == dialog.confirmButton) {
            // The box is closed before the listener runs, so the listener can open a new box at
            // once.
            hide();
            // The page that asked (setListener) gets the answer once, then the box is free again.
            ClickListener l = listener;
            // Cleared before the call, so a listener set again from inside the callback is kept.
            listener = null;
            if (l != null) {
                l.componentClick(source, command, data1, data2);
            }
        }
    }

    /** Who asked the question the box shows, and the listener that gets its confirm or cancel click. */
    public Object owner;
    public ClickListener listener;

    public void setOwner(Object owner) {
        this.owner = owner;
    }

    public void setListener(ClickListener listener) {
        this.listener = listener;
    }

    /**
     * Clears the icon panel's content and dismisses any progress layer; hideAllDialogs calls this
     * on every reachable box.
     */
    public void refreshContent() {
        if (dialogPanel != null) {
            dialogPanel.clearContent();
        }
        if (this.pendingPanel != null)
            this.pendingPanel.dismiss();
    }

    /**
     * Shows the current mode's box through the platform. Until registerCallback's callback has
     * delivered the handles, with nativeList as the readiness marker, it only sets pendingInit so
     * the callback can replay the show. Otherwise it pushes the dialog and passes title, message
     * text and button animations to the matching handle.
     */
    private void showNative(DialogPanel dialog, TextElement[] buttons) {
        if (this.nativeList == null) {
            dialog.pendingInit = true;
        } else {
            // Cleared first so only a mode-8 show records a handle index.
            messageIndex = 0;
            // The dialog is pushed even when a mode-8 call has no buttons and nothing is
            // displayed.
            DialogManager.pushDialog(dialog);
            startTime = System.currentTimeMillis();
            MscLogger.log("Messagebox", "show Messagebox startTime:" + startTime);
            String text = this.messageLabel.text;
            switch (mode) {
                case 0:
                    GraphicsHelper.showNativeDialog("1", nativeOk, titleText, text, null,
                            new Object[]{this.dialog.confirmButton.animation});
                    break;
                case 2:
                case 1:
                case 9:
                    // Message-style boxes use the alt handle, with the cancel button's action when
                    // one exists and no buttons otherwise.
                    if (pendingResult) {
                        if (this.dialog.cancelButton != null) {

                            GraphicsHelper.showNativeDialog("1", nativeAlt, titleText, text, null,
                                    new Object[]{this.dialog.cancelButton.animation});
                        } else {
                            GraphicsHelper.showNativeDialog("1", nativeAlt, titleText, text, null,
                                    null);
                        }

                    } else {
                        // First-prompt boxes use the list handle, with the cancel action only.
                        if (simpleMode) {
                            GraphicsHelper
                                    .showNativeDialog("1", nativeList, titleText, text, null,
                                            new Object[]{this.dialog.cancelButton.animation});
                        } else {
                            GraphicsHelper.showNativeDialog(
                                    "1",
                                    nativeYesNo,
                                    titleText,
                                    text,
                                    null,
                                    new Object[]{this.dialog.confirmButton.animation,
                                            this.dialog.cancelButton.animation});
                        }
                    }
                    break;
                case 3:
                    GraphicsHelper.showNativeDialog("1", nativeThree, titleText, text, null,
                            new Object[]{this.buttonFour.animation,
                                    this.buttonFive.animation,
                                    this.buttonThree.animation});
                    break;
                case 4:
                    GraphicsHelper.showNativeDialog("1", nativeThree, titleText, text, null,
                            new Object[]{this.buttonOne.animation,
                                    this.dialog.cancelButton.animation,
                                    this.buttonTwo.animation});
                    break;
                case 5:
                    GraphicsHelper.showNativeDialog("1", nativeYesNo, titleText, text, null,
                            new Object[]{this.buttonOne.animation,
                                    this.buttonTwo.animation});
                    break;
                case 6:
                    GraphicsHelper.showNativeDialog("1", nativeYesNo, titleText, text, null,
                            new Object[]{this.buttonThree.animation,
                                    this.dialog.cancelButton.animation});
                    break;
                case 7:
                    GraphicsHelper.showNativeDialog("1", nativeThree, titleText, text, null,
                            new Object[]{this.buttonSix.animation,
                                    this.dialog.cancelButton.animation,
                                    this.buttonSeven.animation});
                    break;
                case 8:
                    // Button animations are copied in caller order; for example, two buttons
                    // select nativeYesNo and set messageIndex to 2, so hide and updateMessage
                    // later use the same handle. Any count above two uses nativeThree.
                    if (buttons != null && buttons.length > 0) {
                        Vector vector = new Vector();
                        for (int i = 0; i < buttons.length; i++) {
                            vector.addElement(buttons[i].animation);
                        }
                        Object[] buts = new Object[vector.size()];
                        vector.copyInto(buts);
                        if (buts.length == 1) {
                            messageIndex = 1;
                            GraphicsHelper.showNativeDialog("4", nativeOk, titleText,
                                    text, null, buts);
                        } else if (buts.length == 2) {
                            messageIndex = 2;
                            GraphicsHelper.showNativeDialog("4", nativeYesNo, titleText,
                                    text, null, buts);
                        } else {
                            messageIndex = 3;
                            GraphicsHelper.showNativeDialog("4", nativeThree, titleText,
                                    text, null, buts);
                        }
                    }
                    break;
                default:
                    break;
            }
        }

    }

    /**
     * Updates or shows prompt text: after showAlert it shows a new alert; in native-style apps it
     * only replaces the alt handle's text; otherwise it rebuilds a mode-1 message box.
     */
    public void showPrompt(String pMessage) {
        if (this.dialog.suppressed) {
            showAlert(pMessage);
        } else {
            if (AppManager.currentApp != null && AppManager.currentApp.isNativeStyle()) {
                GraphicsHelper.setNativeText(nativeAlt, pMessage);
            } else {
                displayMessageFlagged(pMessage, true, false);
            }
        }
    }

    /**
     * Clears the content of every box that can be reached: the back dialog for native-style apps
     * or the current dialog otherwise, the primary panel, and each dialog on the stack. Dialogs
     * built by this class have their box as header.
     */
    public static void hideAllDialogs() {
        if (AppManager.currentApp != null && AppManager.currentApp.isNativeStyle()) {
            if (DialogManager.backDialog != null) {
                DialogManager.backDialog.header.refreshContent();
            }
        } else {
            if (DialogManager.currentDialog != null)
                DialogManager.currentDialog.header.refreshContent();
        }
        UiManager.getInstance().primaryPanel.refreshContent();
        if (!DialogManager.dialogStack.isEmpty()) {
            for (int i = 0; i < DialogManager.dialogStack.size(); i++) {
                DialogPanel dialog = (DialogPanel) DialogManager.dialogStack.elementAt(i);
                dialog.header.refreshContent();
            }
        }
    }

    /**
     * Set the render mode
     *
     * @param pMode the mode name; ignored when null or empty
     */
    public void setRenderMode(String pMode) {
        // Null or empty names are ignored; otherwise the name is also copied to the dialog's
        // category so the panel draws in the same style.
        if (pMode != null && !pMode.equals("")) {
            renderMode = pMode;
            if (this.dialog != null) {
                this.dialog.category = pMode;
            }
        }
    }

    /**
     * Returns the mode value described at the mode field, for example 5 after a Yes/No box.
     */
    public byte getMode() {
        return mode;
    }


    /**
     * Releases the dialog, label, buttons and icon panel and drops the native handles. Afterwards
     * isNative() returns false and the display methods cannot be used, since dialog is null.
     */
    @Override
    public void dispose() {
        if (this.dialog != null) {
            this.dialog.dispose();
            this.dialog = null;
        }
        if (this.messageLabel != null) {
            this.messageLabel.dispose();
            this.messageLabel = null;
        }
        if (this.buttonOne != null) {
            this.buttonOne.dispose();
            this.buttonOne = null;
        }
        if (this.buttonTwo != null) {
            this.buttonTwo.dispose();
            this.buttonTwo = null;
        }
        if (this.buttonThree != null) {
            this.buttonThree.dispose();
            this.buttonThree = null;
        }
        if (this.buttonFour != null) {
            this.buttonFour.dispose();
            this.buttonFour = null;
        }
        if (this.buttonFive != null) {
            this.buttonFive.dispose();
            this.buttonFive = null;
        }
        if (this.buttonSix != null) {
            this.buttonSix.dispose();
            this.buttonSix = null;
        }
        if (this.buttonSeven != null) {
            this.buttonSeven.dispose();
            this.buttonSeven = null;
        }
        if (this.dialogPanel != null) {
            this.dialogPanel.dispose();
            this.dialogPanel = null;
        }
        this.renderMode = null;
        this.pendingPanel = null;
        this.nativeOk = null;
        this.nativeYesNo = null;
        this.nativeThree = null;
        this.nativeAlt = null;
        this.nativeList = null;
    }

    /**
     * Reads this box's own renderMode, whereas hide, updateMessage, showPrompt and hideAllDialogs
     * check the app's style.
     */
    public boolean isNative() {
        return (this.renderMode != null && this.renderMode.equals("native"));
    }
}
