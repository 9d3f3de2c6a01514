/*
 * Mirrors the framework's component tree as Android views: a RelativeLayout root holds an
 * AbsoluteLayout overlay, which holds the page switcher, dialog views and each component's native
 * view at absolute coordinates. Calls from other threads become numbered messages for a
 * main-looper handler whose switch runs the matching step, while most public methods run that step
 * directly when already on the main thread. layoutComponent gives a component and its subtree
 * views chosen by type and places each one in the layout of its nearest selected ancestor through
 * attachViewToLayout. The singleton also owns the overlay editor, the progress snapshot, the drag
 * and text views and key and touch routing, and init must run before getInstance returns it.
 */
package com.calvolia.adapter.ui.androidLayout;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Selection;
import android.text.Spanned;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.AbsoluteLayout;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.calvolia.net2.Callback;
import com.calvolia.adapter.FontSizes;
import com.calvolia.adapter.MscLogger;
import com.calvolia.adapter.PlatformInfo;
import com.calvolia.adapter.PlatformUtil2;
import com.calvolia.adapter.dhs.DHS_DragView;
import com.calvolia.adapter.ui.AnimationFactory;
import com.calvolia.adapter.ui.InputItem;
import com.calvolia.adapter.ui.GraphicsHelper;
import com.calvolia.adapter.versionlevel.CompatUtil;
import com.calvolia.settings.AppSettings;
import com.calvolia.config2.DisplayConfig;
import com.calvolia.config2.Strings;
import com.calvolia.lcdui.ActiveItemHolder;
import com.calvolia.lcdui.AnimationContainer;
import com.calvolia.lcdui.BackgroundStyle;
import com.calvolia.lcdui.CachedPage;
import com.calvolia.lcdui.ChoiceItem;
import com.calvolia.lcdui.ColorPalette;
import com.calvolia.lcdui.Component;
import com.calvolia.lcdui.ComponentClickHandler;
import com.calvolia.lcdui.Container;
import com.calvolia.lcdui.ContentView;
import com.calvolia.lcdui.DialogManager;
import com.calvolia.lcdui.DialogPanel;
import com.calvolia.lcdui.Dimens;
import com.calvolia.lcdui.EditField;
import com.calvolia.lcdui.DateValueList;
import com.calvolia.lcdui.Element;
import com.calvolia.lcdui.HtmlContainer;
import com.calvolia.lcdui.TextArea;
import com.calvolia.lcdui.TextInputItem;
import com.calvolia.lcdui.ItemHolder;
import com.calvolia.lcdui.ListDisplay;
import com.calvolia.lcdui.IconItem;
import com.calvolia.lcdui.MapPage;
import com.calvolia.lcdui.MarkerLayer;
import com.calvolia.lcdui.Paragraph;
import com.calvolia.lcdui.PhoneBook;
import com.calvolia.lcdui.Screen;
import com.calvolia.lcdui.ScrollLayout;
import com.calvolia.lcdui.SelectBox;
import com.calvolia.lcdui.SoftKeyItem;
import com.calvolia.lcdui.TableScreen;
import com.calvolia.lcdui.TouchGuard;
import com.calvolia.lcdui.UiManager;
import com.calvolia.lcdui.ViewLock;
import com.calvolia.lcdui.WebComponent;
import com.calvolia.lcdui.WebPanel;
import com.calvolia.mscapp.MscMain;
import com.calvolia.mscapp.ResourceIds;
import com.calvolia.util.StringUtils;

import java.util.Random;
import java.util.Vector;

public class DHLayoutManager {

    /**
     * Raised to true by showEditor when it opens the keyboard for a non-password field, and
     * lowered by hideEditor when it closes an existing editor.
     */
    public static boolean inputEnabled = true;

    /**
     * The wrapper built anew by each showAdView call and pinned to the bottom of rootLayout.
     */
    public ResizableLinearLayout adView = null;
    public AbsoluteLayout absoluteLayout = null;
    public InputEditText editText = null;

    /**
     * A web view lifted into rootLayout on touch (by trackWebView or attachWebTouchHandler),
     * together with the parent it was taken from, so restoreWebView can put it back.
     */
    public WebView webView = null;
    public ViewGroup webViewParent = null;

    /**
     * The drag view in rootLayout and the strings kept for building the next one; handler codes
     * 23, 27, 24 and 25 set the strings and code 22 reads them.
     */
    private DragImageView dragView;
    private String dragTitle;
    private String dragSubtitle;
    private String dragWidth;
    private String dragHeight;

    private int modifierState = 2;

    /**
     * The component last bound to the editor through InputEditText.bindItem; layoutEditText places
     * the editor over it.
     */
    public static Component currentDisplayable;

    Rect textBounds = null;
    /**
     * Set by the constructor and used as the context for every view this class builds; it must be
     * an Activity because the constructor casts it.
     */
    private static Activity activity;

    /**
     * Created only when null by ensureOverlayLayout, so it outlives releaseLayoutManager, which
     * empties it without clearing the field; a later init attaches the same overlay to a new root.
     */
    public static AbsoluteLayout overlayLayout;
    /**
     * Singleton slot filled by init and cleared by releaseLayoutManager.
     */
    private static DHLayoutManager instance;
    public RelativeLayout rootLayout;
    /**
     * Shared params with full width and wrapped height; showAdView adds an align-bottom rule to
     * this same object when it places the ad wrapper.
     */
    public RelativeLayout.LayoutParams rootParams;
    public AbsoluteLayout.LayoutParams overlayParams;
    /**
     * The TouchLayout currently holding a dialog, content pane or item holder inside
     * overlayLayout; removeDialogView detaches it but keeps the reference, and SoftKeyItem views
     * are added into it.
     */
    public TouchLayout dialogView;

    /**
     * The input item bound to the open editor; the Enter and Done handlers submit it when it is an
     * EditField, and the close paths restore its editable, selectable or focusable flag.
     */
    public InputItem focusedItem;

    /**
     * Non-null from buildProgressOverlay until clearProgressOverlay, which is what
     * isProgressShowing reports.
     */
    private FrameLayout progressFrame;

    /**
     * The text view built by showAnimView; there is at most one, because showAnimView removes the
     * previous one first.
     */
    private View animView;

    /**
     * Shared main-looper handler for all posted work; created lazily by the constructor and
     * several post methods and set to null by releaseLayoutManager, after which the methods that
     * send without a null check need a new init.
     */
    public static MessageHandler handler = null;
    /**
     * True only while one of the three dispatchKey methods runs past its TouchGuard check.
     */
    public static boolean dispatchingKey = false;

    /**
     * The page switcher singleton placed inside overlayLayout; key events the key mapper does not
     * take fall back to its onKeyDown.
     */
    public PageSwitcher rootContainer;

    /**
     * The AbsoluteLayout the editor was last added to, taken from its layout owner's layout; both
     * close paths remove the editor from it.
     */
    AbsoluteLayout editContainer = null;

    /**
     * While true, the editor's text watcher forwards edits to the input item; updateEditText sets
     * it false around its own setText so text pushed in from outside is not reported back.
     */
    boolean suppressWatcher = true;
    /**
     * Set by layoutComponent for an ActiveItemHolder and cleared at the end of layoutEditText;
     * while set, a focus loss is not reported to the input item as code 2.
     */
    boolean pendingDismiss = false;

    /**
     * Armed when an Alt key is released on the three listed device models, so the next key release
     * is translated to a keypad key code, which disarms it.
     */
    private boolean shiftPending = false;

    /**
     * Reached only through init. activity must be stored before initLayouts, which builds every
     * view with it; the handler and key mapper come afterwards.
     */
    private DHLayoutManager(Context context) {

        activity = (Activity) context;
        initLayouts();

        if (handler == null)
            handler = new MessageHandler(Looper.getMainLooper());

        keyMapper = TouchGuard.createKeyMapper();
    }

    /**
     * Builds the nesting rootLayout, overlayLayout, rootContainer and makes the root the
     * activity's content view. Each child is removed before it is added because addView rejects a
     * view that already has a parent, and the overlay and page switcher can be reused objects.
     */
    private void initLayouts() {

        ensureRootLayout();
        ensureOverlayLayout();
        initRootContainer();

        activity.setContentView(rootLayout);

        rootLayout.removeView(overlayLayout);
        rootLayout.addView(overlayLayout);

        overlayLayout.removeView(rootContainer);
        overlayLayout.addView(rootContainer);
    }

    /**
     * Index 0 gets a plain empty View ahead of any pages the switcher receives later.
     */
    private void initRootContainer() {
        rootContainer = PageSwitcher.getInstance();
        rootContainer.addView(new View(activity), 0);
    }

    /**
     * Runs on the main looper; each what code selects one step, for example 1 lays out the editor,
     * 3 shows it, 4 and 5 show and remove a dialog item, 10 and 11 show and remove a dialog view,
     * 13 lays out a component, 17 updates the editor text, 18 and 19 show and clear the progress
     * overlay, and 22 to 27 drive the drag view. Unknown codes are ignored.
     */
    private class MessageHandler extends Handler {

        MessageHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {

                case 1:
                    layoutEditText();
                    break;
                case 2: {
                    showAdView((String) msg.obj);
                    break;
                }
                case 3:
                    showEditor(msg.obj);
                    break;

                case 4: {
                    showDialogItem(msg.obj);
                    break;
                }
                case 5: {
                    dismissDialogItem();
                    break;
                }
                // Code 7 builds a web view for a WebPanel and adds it to the layout of the panel's
                // layout owner at the panel's absolute position minus the owner's: a panel at (50,
                // 300) under an owner at (0, 100) lands at (50, 200).
                case 7:
                    if (msg.obj != null && msg.obj instanceof WebPanel) {
                        WebPanel panel = (WebPanel) msg.obj;
                        DHWebView panelView = new DHWebView(activity, panel);
                        Component compoundOwner = findLayoutOwner(panel);
                        AbsoluteLayout.LayoutParams params = new AbsoluteLayout.LayoutParams(panel.getOuterWidth(),
                                panel.getOuterHeight(), panel.getAbsoluteX() - compoundOwner.getAbsoluteX(),
                                panel.getAbsoluteY() - compoundOwner.getAbsoluteY());
                        compoundOwner.getLayout().asLayout().addView(panelView, params);
                    }
                    break;

                // Code 8 is posted by dispatchKeyDown on the first Back press: it returns any
                // lifted web view to its parent, lets the click handler refresh the active canvas,
                // and invalidates the whole overlay tree.
                case 8: {
                    restoreWebView();
                    ComponentClickHandler.getInstance().dispatchAndUpdate(UiManager.getActiveCanvas(), UiManager.rootFrame, null);
                    overlayLayout.invalidate();
                    invalidateTree(overlayLayout);
                    TouchGuard.requestUpdate();
                }
                break;
                // Code 9, from requestRepaint, invalidates every view under the overlay and
                // requests a TouchGuard update.
                case 9: {
                    overlayLayout.invalidate();
                    invalidateTree(overlayLayout);
                    TouchGuard.requestUpdate();
                }
                break;
                case 10: {
                    showDialogView(msg.obj);
                    break;
                }
                case 11: {
                    dismissDialog();
                    break;
                }
                // Both 12 and 13 lay out a component; layoutComponent posts 13 when called off the
                // main thread, so this runs it again on the main thread.
                case 12:
                case 13: {
                    if (msg.obj != null && msg.obj instanceof Component) {
                        Component comp = (Component) msg.obj;
                        layoutComponent(comp);
                    }
                    break;
                }
                // Code 14 comes from invalidateComponent and 16 from postInvalidate; both
                // invalidate a single view on the main thread.
                case 14: {
                    if (msg.obj != null && (msg.obj instanceof View)) {
                        View view = (View) msg.obj;
                        view.invalidate();
                    }
                }
                break;

                // Code 15 comes from layoutItemView when it is called off the main thread.
                case 15: {
                    if (msg.obj != null && (msg.obj instanceof Component)) {
                        Component pointItem = (Component) msg.obj;
                        layoutItemView(pointItem);
                    }
                }
                break;

                case 16: {
                    if (msg.obj != null && (msg.obj instanceof View)) {
                        View view = (View) msg.obj;
                        view.invalidate();
                    }
                }
                break;

                case 17:
                    updateEditText(msg.obj);
                    break;

                case 18:
                    buildProgressOverlay();
                    break;

                case 19:
                    clearProgressOverlay();
                    break;

                case 20:
                    showAnimView(msg.obj);
                    break;

                case 21:
                    removeAnimView();
                    break;

                // The drag view is built from the stored title, subtitle, width and height
                // strings; the handler processes messages in send order, so width and height sent
                // after code 22 only take effect on the next build.
                case 22: {
                    showDragView(msg.obj, dragTitle, dragSubtitle, dragWidth, dragHeight);
                    break;
                }

                case 23: {
                    applyDragTitle(msg.obj);
                    break;
                }

                case 24: {
                    applyDragWidth(msg.obj);
                    break;
                }

                case 25: {
                    applyDragHeight(msg.obj);
                    break;
                }

                case 27: {
                    applyDragSubtitle(msg.obj);
                    break;
                }

                case 26: {
                    removeDragView();
                    break;
                }

                default:
                    break;
            }
        }
    }

    /**
     * Shows an ActiveItemHolder's dialog directly on the main thread and through code 4 otherwise;
     * the method is synchronized on the manager, so concurrent callers enter one at a time.
     */
    public synchronized void postDialogItem(Object obj) {

        if (obj != null) {
            StackTraceElement[] stackTraceElements = Thread.currentThread().getStackTrace();
            for (StackTraceElement stackTraceElement : stackTraceElements) {
                if (stackTraceElement != null && stackTraceElement.getClassName().startsWith("com.calvolia.")) {
                }
            }
        }

        if (PlatformUtil2.isMainThread()) {
            showDialogItem(obj);
        } else {
            final Message msg = Message.obtain();
            msg.what = 4;
            msg.obj = obj;
            if (handler == null)
                handler = new MessageHandler(Looper.getMainLooper());
            handler.sendMessage(msg);
        }

    }

    /**
     * Always posts code 18, even from the main thread, so the snapshot is taken after the current
     * message has finished; hideProgress posts 19 the same way.
     */
    public void showProgress() {

        final Message msg = Message.obtain();
        msg.what = 18;
        if (handler == null)
            handler = new MessageHandler(Looper.getMainLooper());
        handler.sendMessage(msg);
    }

    public void hideProgress() {

        final Message msg = Message.obtain();
        msg.what = 19;
        if (handler == null)
            handler = new MessageHandler(Looper.getMainLooper());
        handler.sendMessage(msg);
    }

    /**
     * Packs the seven values in the order showAnimView reads them; showAnimView ignores a payload
     * of any other length. This method sends without creating the handler, so init must have run.
     */
    public void postRandomText(String text, int count, int fontSize, double r, double g,
                               double b, double alpha) {

        final Message msg = Message.obtain();
        msg.what = 20;
        msg.obj = new Object[]{text, count, fontSize, r, g, b, alpha};

        handler.sendMessage(msg);
    }

    public void postRemoveAnimView() {

        final Message msg = Message.obtain();
        msg.what = 21;
        handler.sendMessage(msg);
    }

    /**
     * The DHS_DragView rides as the message object and is cast back by showDragView.
     */
    public void postShowDragView(DHS_DragView view) {

        final Message msg = Message.obtain();
        msg.what = 22;
        msg.obj = view;
        handler.sendMessage(msg);

    }

    /**
     * The view argument is carried along, but removeDragView ignores it and removes whatever drag
     * view is current.
     */
    public void postHideDragView(DHS_DragView view) {

        final Message msg = Message.obtain();
        msg.what = 26;
        msg.obj = view;
        handler.sendMessage(msg);
    }

    /**
     * Title, subtitle, width and height each travel as a one-element array, the shape
     * applyDragWidth and applyDragHeight check before falling back to their defaults.
     */
    public void postDragTitle(String title) {

        final Message msg = Message.obtain();
        msg.what = 23;
        msg.obj = new Object[]{title};
        handler.sendMessage(msg);
    }

    public void postDragSubtitle(String title) {

        final Message msg = Message.obtain();
        msg.what = 27;
        msg.obj = new Object[]{title};
        handler.sendMessage(msg);
    }

    public void postDragWidth(String width) {

        final Message msg = Message.obtain();
        msg.what = 24;
        msg.obj = new Object[]{width};
        handler.sendMessage(msg);
    }

    public void postDragHeight(String height) {

        final Message msg = Message.obtain();
        msg.what = 25;
        msg.obj = new Object[]{height};
        handler.sendMessage(msg);
    }

    /**
     * Always posts code 10, so showDialogView runs later on the main thread even when called from
     * it.
     */
    public void postShowDialogView(Object contentView) {

        final Message msg = Message.obtain();
        msg.what = 10;
        msg.obj = contentView;
        if (handler == null)
            handler = new MessageHandler(Looper.getMainLooper());
        handler.sendMessage(msg);

    }

    /**
     * Removes the dialog view only when obj equals the screen it shows. obj is cast to Component
     * before the comparison, so an object of another type throws ClassCastException; the object
     * itself never reaches dismissDialog, which removes whatever dialog is current.
     */
    public void dismissDialogIfCurrent(Object obj) {

        if (obj != null && dialogView != null && dialogView.getScreen() != null) {
            final Component item = (Component) obj;
            if (dialogView.getScreen().equals(item)) {
                if (PlatformUtil2.isMainThread()) {
                    dismissDialog();
                } else {
                    Message message = Message.obtain();
                    message.what = 11;
                    message.obj = item;
                    if (handler == null)
                        handler = new MessageHandler(Looper.getMainLooper());
                    handler.sendMessage(message);
                }
            }
        }
    }

    /**
     * True when any of three matches holds: the shown dialog's screen equals the item, the item is
     * a "native" DialogPanel equal to DialogManager.backDialog, or it equals
     * DialogManager.currentDialog. Each match writes its own log entry at level "E".
     */
    private boolean isDialogDismissable(Object pDialogMenu) {

        boolean flag = false;
        if (dialogView != null && dialogView.getScreen() != null
                && dialogView.getScreen().equals(pDialogMenu)) {
            MscLogger.logAtLevel("DHLayoutManager",
                    "kpt hideDialog111 is successfull when pDialogMenu is " + pDialogMenu
                            + " and its hashCode" + dialogView.getScreen().hashCode(), "E");
            flag = true;
        }

        // category is dereferenced with equals, so a DialogPanel whose category is null throws
        // here.
        if (pDialogMenu instanceof DialogPanel) {
            if (((DialogPanel) pDialogMenu).category.equals("native")) {
                if (pDialogMenu.equals(DialogManager.backDialog)) {
                    MscLogger.logAtLevel("DHLayoutManager",
                            "kpt hideDialog222 is successfull when pDialogMenu is "
                                    + pDialogMenu + " and its hashCode" + pDialogMenu.hashCode(),
                            "E");
                    flag = true;
                }
            }
        }
        if (pDialogMenu != null) {
            if (pDialogMenu.equals(DialogManager.currentDialog)) {
                MscLogger.logAtLevel("DHLayoutManager",
                        "kpt hideDialog333 is successfull when pDialogMenu is " + pDialogMenu
                                + " and its hashCode" + pDialogMenu.hashCode(),
                        "E");
                flag = true;
            }
        }

        if (flag) {

            StackTraceElement[] stackTraceElements = Thread.currentThread().getStackTrace();
            for (StackTraceElement stackTraceElement : stackTraceElements) {
                if (stackTraceElement != null && stackTraceElement.getClassName().startsWith("com.calvolia.")) {
                }
            }

        }

        return flag;
    }

    /**
     * Once the check passes the item must be an ActiveItemHolder, since it is cast to reset its
     * state to 0 and mark it hidden before the view is removed on the main thread.
     */
    public void hideDialogItem(Component item) {

        if (item != null) {

            if (isDialogDismissable(item)) {

                ((ActiveItemHolder) item).setState((byte) 0);
                ((ActiveItemHolder) item).setShown(false);

                if (PlatformUtil2.isMainThread()) {
                    dismissDialogItem();
                } else {
                    final Message msg = Message.obtain();
                    msg.what = 5;
                    msg.obj = item;
                    if (handler == null)
                        handler = new MessageHandler(Looper.getMainLooper());
                    handler.sendMessage(msg);
                }
            }
        }

    }

    /**
     * Creates the root and the shared rootParams only when missing, so after releaseLayoutManager
     * nulls them a new init builds fresh ones.
     */
    private void ensureRootLayout() {
        if (rootLayout == null) {
            rootLayout = new RelativeLayout(activity);
            rootLayout.setLayoutParams(new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
        }

        if (rootParams == null)
            rootParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
    }

    private void ensureOverlayLayout() {
        if (overlayLayout == null)
            overlayLayout = new AbsoluteLayout(activity);

        if (overlayParams == null)
            overlayParams = new AbsoluteLayout.LayoutParams(
                    RelativeLayout.LayoutParams.FILL_PARENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT, 0, 0);
    }

    /**
     * Builds the singleton on the first call only; later calls ignore their context until
     * releaseLayoutManager clears the instance. The context must be an Activity.
     */
    public static void init(Context context) {

        if (instance == null) {
            instance = new DHLayoutManager(context);
        }
    }

    /**
     * Returns null before init and after releaseLayoutManager.
     */
    public static DHLayoutManager getInstance() {
        return instance;
    }

    /**
     * Target of code 17. The payload is a one-element array, and String.valueOf turns a null text
     * into "null". After the text is replaced the cursor goes to its end, so "hello" leaves it at
     * 5; nothing happens when no editor is open.
     */
    public void updateEditText(Object msgObj) {
        if (msgObj != null) {
            Object[] array = (Object[]) msgObj;
            String text = String.valueOf(array[0]);
            if (editText != null) {
                suppressWatcher = false;
                editText.setText(text);
                editText.setSelection(editText.getText().length());
                suppressWatcher = true;
            }
        }
    }

    /**
     * Target of code 3, reading the array built by postShowEditor: text at 0, input type at 1,
     * input item at 6, single-line flag at 7, password flag at 8, cursor position at 9, owner at
     * 11 and font size at 13. It closes any open editor, configures one, places it over the owner,
     * moves the cursor and opens the keyboard.
     */
    public void showEditor(Object msgObj) {

        DisplayMetrics dm = MscMain.getActivity().getResources().getDisplayMetrics();

        Object[] array = (Object[]) msgObj;
        String text = String.valueOf(array[0]);
        // Type and position go through String.valueOf and Integer.parseInt, so a null entry ends
        // in NumberFormatException.
        int type = Integer.parseInt(String.valueOf(array[1]));
        final InputItem inputItem = (InputItem) array[6];
        boolean showSingle = Boolean.parseBoolean(String.valueOf(array[7]));
        final boolean isPassword = Boolean.parseBoolean(String.valueOf(array[8]));
        int position = Integer.parseInt(String.valueOf(array[9]));

        boolean enabled = true;
        Float fontSize = FontSizes.getNormalFontSize();

        Component owner = null;
        boolean usesComponent = false;

        // Only TextArea, EditField, SelectBox and TextInputItem (a combotree's text) owners place
        // and style the editor. Any other owner leaves it unplaced.
        if ((array[11] instanceof TextArea) || (array[11] instanceof EditField)
                || (array[11] instanceof SelectBox) || (array[11] instanceof TextInputItem)) {
            usesComponent = true;
        }
        if (usesComponent) {

            if (array[11] instanceof TextArea) {
                TextArea field = (TextArea) array[11];
                enabled = field.enabled;
                // Only an TextArea reads array[13]. A value of 0 or less keeps the normal font
                // size.
                float size = Float.parseFloat(String.valueOf(array[13]));
                fontSize = size > 0 ? size : fontSize;
                owner = field;
            } else {
                if (array[11] instanceof EditField) {
                    owner = (EditField) array[11];
                } else if (array[11] instanceof TextInputItem) {
                    owner = (TextInputItem) array[11];
                } else {
                    owner = ((SelectBox) array[11]);
                }
            }

        }

        // hideEditor's synthetic Enter makes an open editor remove itself and set editText to
        // null, so a new one is usually created next; the old one is reused only when
        // editContainer was never set.
        hideEditor();
        if (editText == null)
            editText = new InputEditText(activity);

        editText.singleLine = showSingle;
        editText.enabled = enabled;

        overlayLayout.setFocusable(true);
        // setTextSize takes scaled pixels, so the pixel font size is divided by the display
        // density: 24 px at density 1.5 gives 16.
        editText.setTextSize(fontSize / dm.density);
        editText.setText(text);
        int gravity = Gravity.LEFT;
        // Right alignment is chosen when AppSettings.savedSrcExtra equals "rtl"; any other value
        // keeps left alignment.
        if (StringUtils.isEqual("rtl", AppSettings.savedSrcExtra))
            gravity = Gravity.RIGHT;

        if (!showSingle) {
            editText.setGravity(gravity | Gravity.TOP);
        } else {
            if (array[11] instanceof SelectBox)
                editText.setGravity(Gravity.CENTER);
            else
                editText.setGravity(gravity | Gravity.CENTER_VERTICAL);

            // Editors for edit and input fields get fixed horizontal padding. Other owners use
            // their own start and end padding, so a single-line editor needs one of the four
            // owner types to be set.
            if ((owner instanceof EditField) || (owner instanceof TextArea)) {
                // for horizontal vcenter
                if (Strings.ALIGN_START.equals(owner.getAlign())) {
                    editText.setPadding(Dimens.paddingLarge, 0, Dimens.paddingLarge, 0);
                } else {
                    editText.setPadding(Dimens.paddingSmall, 0, Dimens.paddingSmall, 0);
                }
            } else {
                // The bottom padding is half the editor's current bottom-minus-top padding, times
                // DisplayConfig.scale: paddings 10 and 4 give 3, then 3 times the scale.
                editText.setPadding(owner.getPaddingLeft(), 0,
                        owner.getPaddingRight(), (editText.getPaddingBottom() - editText
                        .getPaddingTop()) / 2 * DisplayConfig.scale);

            }
        }

        if (PlatformInfo.androidSdkVersion >= 11
                && PlatformInfo.androidSdkVersion < 14) {
            editText.setTextSize(fontSize / dm.density);

        }

        // debugFlagC stays true while a non-password editor is open; the close branches of
        // InputEditText.onKeyDown reset it.
        if (!isPassword) {
            PlatformUtil2.debugFlagC = true;
            CompatUtil.setInputTypeByMode(editText, type);
        }

        // For input type 3 setSingleLine is not called, so the editor keeps whatever line mode it
        // already has.
        if (type != 3)
            editText.setSingleLine(showSingle);

        if (isPassword) {
            InputFilter passwordFilter = new InputFilter() {
                @Override
                public CharSequence filter(CharSequence source, int start, int end,
                                           Spanned dest, int dstart, int dend) {
                    // Returning dest.subSequence(dstart, dend) keeps the text being replaced, so a
                    // deletion (empty source) or an edit reaching the end of the text leaves the
                    // field unchanged; any other edit replaces its range with nothing.
                    if (source.length() < 1)
                        return dest.subSequence(dstart, dend);
                    if (dest.length() == dend)
                        return dest.subSequence(dstart, dend);
                    return "";
                }
            };
            // An EditField owner below calls setFilters again, and setFilters replaces the whole
            // array, so for that owner only the length filter stays.
            editText.setFilters(new InputFilter[]{passwordFilter});
            editText.setLongClickable(false);
            // Password editors never get the keyboard opened at the end of showEditor, and a tap
            // hides it again.
            editText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (isPassword) {
                        CompatUtil.hideKeyboard(editText, activity);
                    }
                }
            });
        }

        // While the editor covers an EditField, SelectBox or TextArea, that owner's editable,
        // selectable or focusable flag is false; InputEditText.onKeyDown's close path and
        // closeEditor set it back.
        if (owner instanceof EditField) {

            EditField efield = (EditField) owner;
            editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(efield.getMaxLength())});

            efield.editable = false;
            editText.setBackgroundColor(256);
            // A text color of -1 means the field has none, so the palette color is used; OR-ing
            // with 0xff000000 forces full opacity, turning 0x336699 into 0xff336699.
            if (efield.getTextColor() != -1) {
                editText.setTextColor(0xff000000 | efield.getTextColor());
            } else {
                editText.setTextColor(0xff000000 | ColorPalette.textColor);
            }
            editText.setTypeface(efield.typeface);
            // A FontSizes object overrides the size with its current value, again divided by the
            // density.
            if (efield.getFontSizes() instanceof FontSizes) {
                FontSizes fs = (FontSizes) efield.getFontSizes();
                editText.setTextSize(fs.currentFontSize / dm.density);
            }
            // set font_Family
            if (owner.typeface != null) {
                editText.setTypeface(owner.typeface);
            }

        } else if (owner instanceof SelectBox) {

            ((SelectBox) owner).selectable = false;
            editText.setBackgroundColor(256);
            editText.setTextColor(0xff000000 | ColorPalette.textColor);

        } else if (owner instanceof TextArea) {

            ((TextArea) owner).focusable = false;
            editText.setBackgroundColor(256);
            editText.setTextColor(0xff000000 | ColorPalette.textColor);
        }

        // Binds before the listeners are added, because bindItem sets focusedItem and
        // currentDisplayable, which the Enter handlers and layoutEditText read.
        editText.bindItem(inputItem);

        editText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // cursorPosition becomes the end of the inserted text: one character typed at
                // offset 4 (start 4, count 1) gives 5.
                if (s != null && editText != null) {
                    editText.cursorPosition = start + count;
                }

                String str = String.valueOf(s);

                // Code 3 reports an edit together with the selection start.
                if (suppressWatcher) {
                    inputItem.onInputChanged(str, 3, Selection.getSelectionStart(s));
                }

            }

            @Override
            public void afterTextChanged(Editable s) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }
        });

        editText.requestFocus();

        // Any focus change caused by the requestFocus above happens before this listener is set
        // and is not reported; later gains report code 1 and losses code 2.
        editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean focused) {

                if (editText != null) {

                    String str = String.valueOf(editText.getText());

                    if (focused) {
                        inputItem.onInputChanged(str, 1, Selection.getSelectionStart(editText.getText()));
                    } else if (!pendingDismiss) {
                        // A focus loss while pendingDismiss is set is not reported; layoutEditText
                        // detaches and re-adds the editor during that window, which can move
                        // focus.
                        inputItem.onInputChanged(str, 2, Selection.getSelectionStart(editText.getText()));

                    }
                }
            }
        });

        if (owner != null) {
            // startX and endX receive the owner's inner vertical span: absolute Y 200, inner Y 4
            // and inner height 30 give 204 and 234.
            editText.startX = owner.getAbsoluteY() + owner.getInnerY();
            editText.endX = owner.getAbsoluteY() + owner.getInnerY()
                    + owner.getInnerHeight();

            Component compounOwner = findLayoutOwner(owner);
            if (compounOwner.getLayout() != null) {

                editContainer = compounOwner.getLayout().asLayout();
                if (editContainer != null) {

                    int viewWidth;
                    if (owner instanceof SelectBox) {
                        // A SelectBox editor is SelectBox.scrollWidth narrower than the box, so
                        // the box's right-hand strip stays uncovered.
                        viewWidth = owner.getOuterWidth() - SelectBox.scrollWidth;
                    } else {
                        viewWidth = owner.getOuterWidth();
                    }

                    int viewHeight = owner.getOuterHeight();

                    // The editor is placed over the owner, relative to the owner's layout owner
                    // after removing its inset. Owner absX 120 and the layout owner at 20 with an
                    // inset of -4 (16) give layoutX 104.
                    int layoutX = owner.getAbsoluteX()
                            - (compounOwner.getAbsoluteX() + (compounOwner.getOuterX() - compounOwner.getInnerX()));

                    int containerY = owner.getAbsoluteY();

                    int ownerY = compounOwner.getAbsoluteY();

                    // The same inset rule applies vertically: owner absolute Y 300 and a layout
                    // owner at 100 with an outer-minus-inner Y of -6 give layoutY 206.
                    int layoutY = containerY - (compounOwner.getOuterY() - compounOwner.getInnerY() + ownerY);

                    editContainer.addView(editText, new AbsoluteLayout.LayoutParams(
                                    viewWidth, viewHeight, layoutX, layoutY
                            )
                    );
                }
            }
        }
        // setSelection throws IndexOutOfBoundsException for a position outside 0 to the text
        // length, so callers must pass a position within the new text.
        editText.setSelection(position);

        if (inputItem != null
                && (inputItem instanceof TextArea || inputItem instanceof EditField)) {

            int index;
            // For TextArea, "head" gives 0, "tail" gives the text length, and any other
            // non-empty value gives 0. Without a value, the stored cursorIndex is used.
            if (inputItem instanceof TextArea) {
                String cursorPosition = ((TextArea) inputItem).cursorPosition;
                if (cursorPosition != null && !cursorPosition.equals("")) {
                    if (cursorPosition.equals("head")) {
                        index = 0;
                    } else if (cursorPosition.equals("tail")) {
                        index = text.length();
                    } else {
                        index = 0;
                    }
                } else {
                    index = ((TextArea) inputItem).cursorIndex;
                }

            } else {
                index = ((EditField) inputItem).cursorIndex;
            }

            // -1 means no stored index; an index past the text, such as 9 for "abc", is not
            // recorded.
            if (index != -1 && index <= text.length()) {
                editText.cursorPosition = index;
            }

            // Only an EditField moves the real selection here, clamping the index to the text
            // length, so 9 with "abc" selects position 3; a TextArea only records cursorPosition.
            if (!(inputItem instanceof TextArea)) {
                int len = editText.getText().length();
                if (index >= 0 && len > 0) {

                    if (index > len) {
                        index = len;
                    }
                    Selection.setSelection(editText.getText(), index);
                }

            }

        }

        // The keyboard is shown with a delay through CompatUtil; password editors skip it and
        // leave inputEnabled as it was.
        if (!isPassword) {
            inputEnabled = true;

            CompatUtil.showKeyboardDelayed(editText);
        }

        TouchGuard.requestUpdate();

    }

    /**
     * Packs the arguments in the index order showEditor reads and always posts code 3, even on the
     * main thread; x, y, width, height, extraFlag and tag are carried in the array as well.
     */
    public void postShowEditor(Object tag, Component owner, String text, int type, int x, int y,
                               int width, int height, InputItem inputItem, boolean singleLine,
                               boolean isPassword, int position, boolean extraFlag, float fontSize) {

        Object[] array = new Object[]{text, type, x, y, width, height, inputItem, singleLine,
                isPassword, position, extraFlag, owner, tag, fontSize};

        final Message msg = Message.obtain();
        msg.what = 3;
        msg.obj = array;
        if (handler == null)
            handler = new MessageHandler(Looper.getMainLooper());
        handler.sendMessage(msg);
    }

    /**
     * The overlay editor: it closes itself on Back while focused or on Enter in single-line mode,
     * submits an EditField on Enter or Done, and turns vertical D-pad keys into horizontal ones.
     */
    public class InputEditText extends EditText {

        /**
         * Decides whether Enter closes the editor; hideEditor sets it to force that path.
         */
        public boolean singleLine;

        public boolean enabled = true;
        public int cursorPosition = 0;
        public int startX = 0;
        public int endX = 0;
        /**
         * Latched by the first Enter key or Done action, after which both handlers do nothing;
         * only a new editor starts unlatched.
         */
        boolean enterPressed = false;
        public boolean keepFocus = false;
        /**
         * Done submits an EditField and closes the window UI only while the input method is active
         * and an item is bound; returning false lets the default Done handling still run.
         */
        TextView.OnEditorActionListener editorActionListener = new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId,
                                          KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE && !enterPressed) {
                    enterPressed = true;
                    InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(
                            Context.INPUT_METHOD_SERVICE);
                    if (imm.isActive() && focusedItem != null) {

                        if (focusedItem instanceof EditField) {
                            ((EditField) focusedItem).submit();
                        }
                        PlatformUtil2.closeWindowUi();
                        MscLogger.logMessage("enter pressed onEditorAction");
                    }
                }
                return false;
            }
        };
        /**
         * The hardware Enter path does the same as Done, except that it does not call
         * closeWindowUi.
         */
        View.OnKeyListener keyListener = new View.OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN
                        && !enterPressed) {
                    enterPressed = true;
                    InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(
                            Context.INPUT_METHOD_SERVICE);
                    if (imm.isActive() && focusedItem != null) {
                        if (focusedItem instanceof EditField) {
                            ((EditField) focusedItem).submit();
                        }
                        MscLogger.logMessage("enter pressed onKey");
                    }
                }
                return false;
            }
        };

        /**
         * Done is set as the IME action, which makes the keyboard deliver IME_ACTION_DONE to the
         * listener above.
         */
        public InputEditText(Context context) {
            super(context);
            setOnKeyListener(keyListener);
            setOnEditorActionListener(editorActionListener);
            setImeOptions(EditorInfo.IME_ACTION_DONE);
        }

        @Override
        public void onEditorAction(int actionCode) {
            super.onEditorAction(actionCode);
        }

        /**
         * Sets the manager's focusedItem and currentDisplayable; the item must also be a
         * Component, since it is cast.
         */
        public void bindItem(InputItem item) {
            focusedItem = item;
            currentDisplayable = (Component) focusedItem;
        }

        /**
         * Closing removes the editor from editContainer, sets the manager's editText to null,
         * hides the keyboard, restores the owner's flag and clears focus. Back returns false so
         * the activity still receives it; Enter returns true and is consumed.
         */
        @Override
        public boolean onKeyDown(int keyCode, KeyEvent event) {

            if ((isFocused() && keyCode == KeyEvent.KEYCODE_BACK)
                    || (keyCode == KeyEvent.KEYCODE_ENTER && singleLine)) {

                CompatUtil.hideKeyboard(this, activity);

                if (editText != null && editContainer != null) {
                    editContainer.removeView(editText);
                    editText = null;
                }

                if (focusedItem != null && focusedItem instanceof EditField) {
                    ((EditField) focusedItem).editable = true;
                }
                if (focusedItem != null && focusedItem instanceof SelectBox) {
                    ((SelectBox) focusedItem).selectable = true;
                }
                if (focusedItem != null && focusedItem instanceof TextArea) {
                    ((TextArea) focusedItem).focusable = true;
                }
                PlatformUtil2.debugFlagC = false;

                clearFocus();
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    return false;
                } else {
                    return true;
                }
            } else if (keyCode == KeyEvent.KEYCODE_BACK) {

                // An unfocused editor still closes on Back, but this path leaves the owner's
                // editable, selectable or focusable flag as it was.
                CompatUtil.hideKeyboard(this, activity);

                if (editText != null && editContainer != null) {
                    editContainer.removeView(editText);
                    editText = null;
                }

                PlatformUtil2.debugFlagC = false;
                clearFocus();
                return false;
            }

            // With up mapped to left and down to right, the vertical D-pad keys move the cursor by
            // one character.
            if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
                keyCode = KeyEvent.KEYCODE_DPAD_LEFT;
            } else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
                keyCode = KeyEvent.KEYCODE_DPAD_RIGHT;
            }
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * Wraps the text in a one-element array for code 17 and always posts, even on the main thread.
     */
    public void postUpdateEditText(String text) {

        Object[] array = new Object[]{text};

        final Message msg = Message.obtain();
        msg.what = 17;
        msg.obj = array;
        if (handler == null)
            handler = new MessageHandler(Looper.getMainLooper());
        handler.sendMessage(msg);

    }

    /**
     * Setting singleLine makes the synthetic Enter take onKeyDown's close branch even for a
     * multi-line editor; that branch does not read the event, so the null event is accepted.
     * inputEnabled drops to false afterwards.
     */
    public void hideEditor() {
        if (editText != null) {
            if (!editText.singleLine)
                editText.singleLine = true;
            editText.onKeyDown(KeyEvent.KEYCODE_ENTER, null);
            inputEnabled = false;
        }
    }

    /**
     * Switches the keyboard mode to "narrow" and, on each touch, moves the web view into
     * rootLayout if it sits elsewhere, remembering the old parent; the listener returns false so
     * the web view still handles the touch.
     */
    public void trackWebView(WebView webView) {

        MscMain.applyKeyboardMode("narrow");

        webView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                if (v.getParent() != rootLayout) {
                    webViewParent = (ViewGroup) v.getParent();
                    webViewParent.removeView(v);

                    rootLayout.addView(v);
                    DHLayoutManager.this.webView = (WebView) v;
                }

                return false;
            }

        });
    }

    /**
     * Restores the keyboard mode in every case, but puts the web view back only while it is still
     * a child of rootLayout and its old parent is known; both references are cleared afterwards.
     */
    public void restoreWebView() {

        MscMain.restoreKeyboardMode();

        if (webView != null && webViewParent != null && webView.getParent() == rootLayout) {

            rootLayout.removeView(webView);
            webViewParent.addView(webView);
            webView = null;
            webViewParent = null;
        }
    }

    /**
     * The synthetic Back first runs InputEditText.onKeyDown's Back handling; the following steps
     * repeat the removal and flag restore and set editText to null. Any Exception is printed and
     * swallowed, leaving the remaining steps undone.
     */
    public void closeEditor() {
        try {

            if (editText != null) {
                editText.onKeyDown(KeyEvent.KEYCODE_BACK, null);
                CompatUtil.hideKeyboard(editText, activity);

                if (editContainer != null) {
                    editContainer.removeView(editText);
                }
                if (focusedItem != null && focusedItem instanceof EditField) {
                    ((EditField) focusedItem).editable = true;
                }
                if (focusedItem != null && focusedItem instanceof SelectBox) {
                    ((SelectBox) focusedItem).selectable = true;
                }
                if (focusedItem != null && focusedItem instanceof TextArea) {
                    ((TextArea) focusedItem).focusable = true;
                }
                editText = null;
            }

        } catch (Exception e) {
            e.printStackTrace();

        }

    }

    /**
     * Repositions the editor directly on the main thread and through code 1 otherwise.
     */
    public void postLayoutEditText() {

        if (!PlatformUtil2.isMainThread()) {
            final Message msg = Message.obtain();
            msg.what = 1;

            if (handler == null)
                handler = new MessageHandler(Looper.getMainLooper());

            handler.sendMessage(msg);
        } else {
            layoutEditText();
        }

    }

    /**
     * Invalidates every descendant depth first, recursing into each child ViewGroup.
     */
    private void invalidateTree(ViewGroup viewGroup) {

        for (int i = 0; i < viewGroup.getChildCount(); i++) {
            View view = viewGroup.getChildAt(i);
            view.invalidate();

            if (view instanceof ViewGroup) {
                invalidateTree((ViewGroup) view);
            }

        }
    }

    /**
     * Target of code 1. It repeats showEditor's placement arithmetic for currentDisplayable,
     * detaches the editor from any parent because addView rejects a view that already has one, and
     * refocuses it. The finally block clears pendingDismiss in every case, including a missing
     * editor or an exception.
     */
    private void layoutEditText() {

        try {
            if (editText != null) {

                // currentDisplayable must be set here: findLayoutOwner reads its container and
                // would throw, which the catch absorbs.
                Component owner = currentDisplayable;
                Component compoundOwner = findLayoutOwner(owner);

                if (compoundOwner.getLayout() != null) {

                    editContainer = compoundOwner.getLayout().asLayout();
                    if (editContainer != null) {

                        int viewWidth;
                        if (owner instanceof SelectBox) {
                            viewWidth = owner.getOuterWidth() - SelectBox.scrollWidth;
                        } else {
                            viewWidth = owner.getOuterWidth();
                        }

                        int viewHeight = owner.getOuterHeight();

                        int layoutX = owner.getAbsoluteX()
                                - (compoundOwner.getAbsoluteX() + (compoundOwner.getOuterX() - compoundOwner.getInnerX()));
                        int containerY = owner.getAbsoluteY();
                        int ownerY = compoundOwner.getAbsoluteY();
                        int layoutY = containerY - (compoundOwner.getOuterY() - compoundOwner.getInnerY() + ownerY);

                        AbsoluteLayout.LayoutParams params = new AbsoluteLayout.LayoutParams(
                                viewWidth, viewHeight, layoutX, layoutY);
                        if (editText.getParent() != null) {
                            ((ViewGroup) editText.getParent()).removeView(editText);
                        }
                        editContainer.addView(editText, params);
                        editText.requestFocus();
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
            return;
        } finally {
            pendingDismiss = false;
        }
    }

    /**
     * The view's children are cleared and it is detached, but dialogView keeps referring to it.
     */
    private void removeDialogView() {
        if (dialogView != null) {
            dialogView.clearViews();
            overlayLayout.removeView(dialogView);
        }
    }

    /**
     * Target of code 11; like dismissDialogItem (code 5) it removes whatever dialog view is
     * current, whatever object was posted.
     */
    private void dismissDialog() {
        removeDialogView();
    }

    /**
     * Target of code 10. Only a ContentView is shown: any current dialog view is removed and a new
     * TouchLayout is placed in the overlay at the pane's absolute bounds. Marking the pane
     * selected makes findLayoutOwner stop at it, so its children attach into this view; an item
     * holder, if present, must be a BackgroundStyle.
     */
    public void showDialogView(Object contentPane) {

        if (contentPane instanceof ContentView) {

            removeDialogView();
            ContentView pane = (ContentView) contentPane;
            dialogView = new TouchLayout(activity, pane);

            AbsoluteLayout.LayoutParams params = new AbsoluteLayout.LayoutParams(
                    pane.getOuterWidth(), pane.getOuterHeight(), pane.getAbsoluteX(),
                    pane.getAbsoluteY());

            overlayLayout.addView(dialogView, params);

            pane.setLayout(dialogView);
            pane.setSelected(true);

            if (pane.getItemHolder() != null) {
                ItemHolder panelHolder = pane.getItemHolder();
                panelHolder.setSelected(true);
                refreshChildLayouts((BackgroundStyle) panelHolder);
                layoutComponent(panelHolder);
            }
        }
    }

    /**
     * The cached bitmap is copied before caching is switched off, since switching it off discards
     * the cache; the result is null when no cache could be built.
     */
    public Bitmap captureScreen() {
        rootLayout.setDrawingCacheEnabled(true);
        rootLayout.buildDrawingCache();
        Bitmap cache = rootLayout.getDrawingCache();
        Bitmap b = cache != null ? Bitmap.createBitmap(cache) : null;
        rootLayout.setDrawingCacheEnabled(false);
        return b;
    }

    /**
     * Target of code 18. Replaces any existing overlay with a full-screen stack: a snapshot of the
     * current screen, a translucent black layer and a centered indeterminate spinner. When the
     * snapshot is null, progressFrame is still set but nothing is attached, so isProgressShowing
     * reports true until code 19 runs.
     */
    private void buildProgressOverlay() {
        if (progressFrame != null) {
            clearProgressOverlay();
        }

        progressFrame = new FrameLayout(activity);
        Bitmap bitmap = captureScreen();

        if (bitmap != null) {

            ViewGroup.LayoutParams snapLayoutParams = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
            ImageView snapImg = new ImageView(activity);
            snapImg.setScaleType(ImageView.ScaleType.FIT_XY);
            snapImg.setImageBitmap(bitmap);
            progressFrame.addView(snapImg, snapLayoutParams);

            FrameLayout grey = new FrameLayout(activity);

            grey.setBackgroundColor(Color.parseColor("#C0000000"));
            progressFrame.addView(grey, snapLayoutParams);

            ProgressBar bar = new ProgressBar(activity);
            bar.setIndeterminateDrawable(activity.getResources().getDrawable(ResourceIds.drawableSnowBlackProgress));
            bar.requestLayout();

            FrameLayout.LayoutParams barParams = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            barParams.gravity = Gravity.CENTER;
            progressFrame.addView(bar, barParams);

            rootLayout.addView(progressFrame, snapLayoutParams);
        }

    }

    private void clearProgressOverlay() {
        if (progressFrame != null) {
            rootLayout.removeView(progressFrame);
            progressFrame = null;
        }
    }

    public boolean isProgressShowing() {
        return progressFrame != null;
    }

    /**
     * Target of code 20. Only a seven-element array is accepted; it replaces any previous text
     * view with a full-size view that draws the text in rows.
     */
    private void showAnimView(Object obj) {
        if (obj instanceof Object[] && ((Object[]) obj).length == 7) {
            removeAnimView();
            Object[] array = (Object[]) obj;
            final String text = (String) array[0];
            final int maxCount = Integer.parseInt(array[1].toString());
            final int fontSize = Integer.parseInt(array[2].toString());
            final double r = Double.parseDouble(array[3].toString());
            final double g = Double.parseDouble(array[4].toString());
            final double b = Double.parseDouble(array[5].toString());
            final double alpha = Double.parseDouble(array[6].toString());
            final Random random = new Random();

            final Paint paint = new Paint();

            animView = new View(activity) {

                int[] xs;
                int[] ys;
                Boolean needsInit = true;
                int count = maxCount;

                @Override
                protected void onDraw(Canvas canvas) {

                    // Colour components are fractions scaled to 0..255 and truncated: 0.5 gives
                    // 127.
                    paint.setColor(Color.argb((int) (alpha * 255.0), (int) (r * 255.0),
                            (int) (g * 255.0), (int) (b * 255.0)));
                    paint.setTextSize(fontSize);

                    // Positions are computed on the first draw, once the view has a size, and
                    // reused on every later draw.
                    if (needsInit) {

                        DisplayMetrics dm = new DisplayMetrics();
                        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);

                        int dmWidth = dm.widthPixels;
                        int dmHeight = dm.heightPixels;

                        int width = getWidth();
                        int height = getHeight();
                        int textWidth = GraphicsHelper.getTextBoundsWidth(text, paint);

                        // The row count is the number of text heights that fit, capped at
                        // maxCount: height 800, text height 40 and maxCount 10 give min(20, 10) =
                        // 10.
                        count = Math.min(height / GraphicsHelper.getTextBoundsHeight(text, paint), maxCount);

                        // initialize arrays
                        xs = new int[count];
                        ys = new int[count];

                        // Each row gets a random x from 0 up to the width minus the text width,
                        // and baseline y = height / count * i, so 800 and 10 rows give baselines
                        // 0, 80, ..., 720.
                        for (int i = 0; i < xs.length; i++) {
                            xs[i] = random.nextInt(width - textWidth);
                            ys[i] = height / count * i;
                        }
                        needsInit = false;

                    }

                    for (int i = 0; i < count; i++) {
                        canvas.drawText(text, xs[i], ys[i], paint);
                    }
                }
            };
            animView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
                    ViewGroup.LayoutParams.FILL_PARENT));
            rootLayout.addView(animView);
        }
    }

    /**
     * Target of code 21; showAnimView also calls it before building a new view.
     */
    private void removeAnimView() {
        if (animView != null) {
            rootLayout.removeView(animView);
            animView = null;
        }
    }

    /**
     * Target of code 22 with the stored strings. A null, empty or "null" string falls back to an
     * empty title or subtitle, a width of "20%" or a height of "5%"; any current drag view is
     * removed before the new one is added.
     */
    public void showDragView(Object tarObj, String dragTitle, String dragSubtitle,
                             String dragWidth, String dragHeight) {
        String pTitle = "";
        String pSubtitle = "";
        String pWidth = "20%";
        String pHeight = "5%";

        if (dragTitle != null && !dragTitle.equals("") && !dragTitle.equals("null")) {
            pTitle = dragTitle;
        }

        if (dragSubtitle != null && !dragSubtitle.equals("") && !dragSubtitle.equals("null")) {
            pSubtitle = dragSubtitle;
        }

        if (dragWidth != null && !dragWidth.equals("") && !dragWidth.equals("null")) {
            pWidth = dragWidth;
        }

        if (dragHeight != null && !dragHeight.equals("") && !dragHeight.equals("null")) {
            pHeight = dragHeight;
        }

        removeDragView();

        dragView = new DragImageView(activity, (DHS_DragView) tarObj, pTitle, pSubtitle, pWidth,
                pHeight);
        rootLayout.addView(dragView);
    }

    /**
     * Target of code 26. dragView keeps referring to the removed view, so later title and subtitle
     * updates still reach it.
     */
    private void removeDragView() {
        if (dragView != null) {
            rootLayout.removeView(dragView);
        }
    }

    /**
     * Target of code 23: stores the title for the next build and, if a drag view exists, passes it
     * to setNormalImage. Code 27 does the same for the subtitle through setPressedImage.
     */
    private void applyDragTitle(Object obj) {
        Object[] array = (Object[]) obj;
        dragTitle = (String) array[0];

        if (dragView != null) {
            dragView.setNormalImage(dragTitle);
        }
    }

    private void applyDragSubtitle(Object obj) {
        Object[] array = (Object[]) obj;
        dragSubtitle = (String) array[0];

        if (dragView != null) {
            dragView.setPressedImage(dragSubtitle);
        }
    }

    /**
     * Target of code 24; any payload other than a one-element array resets the width to "20%". The
     * handler ignores the return value, so only the stored field matters. Code 25 mirrors this for
     * the height with "5%".
     */
    private String applyDragWidth(Object obj) {

        if (obj instanceof Object[] && ((Object[]) obj).length == 1) {
            dragWidth = (String) ((Object[]) obj)[0];
        } else {
            dragWidth = "20%";
        }
        return dragWidth;
    }

    private String applyDragHeight(Object obj) {

        if (obj instanceof Object[] && ((Object[]) obj).length == 1) {
            dragHeight = (String) ((Object[]) obj)[0];
        } else {
            dragHeight = "5%";
        }
        return dragHeight;
    }

    /**
     * Nothing happens before a dialog view exists. A dialog without an item holder whose width
     * differs from the screen width is only moved and resized in place; any other dialog is
     * rebuilt through showDialogView.
     */
    public void updateDialogView(Object contentPane) {
        if (contentPane instanceof ContentView) {
            ContentView dialog = ((ContentView) contentPane);

            if (dialogView != null) {
                if (dialog.getItemHolder() == null && dialog.getOuterWidth() != DisplayConfig.screenWidth) {

                    AbsoluteLayout.LayoutParams params = new AbsoluteLayout.LayoutParams(
                            dialog.getOuterWidth(), dialog.getOuterHeight(),
                            dialog.getAbsoluteX(), dialog.getAbsoluteY());
                    dialogView.setLayoutParams(params);
                    overlayLayout.postInvalidate();

                } else {
                    showDialogView(contentPane);
                }
            }
        }

    }

    private void dismissDialogItem() {
        removeDialogView();
    }

    /**
     * Target of code 4. Only an ActiveItemHolder is shown, and it must also be a BackgroundStyle
     * for the layout call; it is marked shown and selected, its images are refreshed and its tree
     * is laid out.
     */
    private void showDialogItem(Object pLinkItem) {

        if (pLinkItem instanceof ActiveItemHolder) {
            removeDialogView();
            ((ActiveItemHolder) pLinkItem).setShown(true);
            ((ActiveItemHolder) pLinkItem).setSelected(true);
            refreshChildLayouts((ActiveItemHolder) pLinkItem);
            layoutComponent((BackgroundStyle) pLinkItem);
        }

    }

    /**
     * Walks the children from firstChild along prevSibling, recursing only into BackgroundStyle
     * children and refreshing the images of each Container among them.
     */
    public void refreshChildLayouts(BackgroundStyle currentPane) {
        if (currentPane != null) {
            Component child = currentPane.firstChild;

            while (child != null) {
                if (child instanceof BackgroundStyle) {

                    if (child instanceof Container)
                        ((Container) child).refreshImages();

                    refreshChildLayouts((BackgroundStyle) child);
                }
                child = child.prevSibling;
            }
        }
    }

    /**
     * Always posts code 2.
     */
    public void postAdView(String adKey) {
        Message msg = Message.obtain();
        msg.what = 2;
        msg.obj = adKey;
        if (handler == null)
            handler = new MessageHandler(Looper.getMainLooper());
        handler.sendMessage(msg);
    }

    /**
     * Target of code 2. A new wrapper is built on each call; the ad view is loaded reflectively
     * through an (Activity, String) constructor, and on any failure the stack trace is printed and
     * the empty wrapper is still added.
     */
    public void showAdView(String adKey) {

        MscLogger.logMessage("adKey =" + adKey);

        adView = new ResizableLinearLayout(PlatformUtil2.context);

        LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(
                RelativeLayout.LayoutParams.FILL_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        adView.setLayoutParams(llp);

        try {
            RelativeLayout.LayoutParams adLayoutParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.FILL_PARENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);

            // the ad library is optional, so it is loaded reflectively
            Object object = Class.forName("com.adview.AdViewLayout")
                    .getConstructor(Activity.class, String.class)
                    .newInstance(PlatformUtil2.context, adKey);
            if (object instanceof View) {
                View adLayout = (View) object;
                adView.addView(adLayout, adLayoutParams);
                adView.invalidate();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        // The bottom rule is added to the shared rootParams object, so any later use of rootParams
        // carries it too.
        rootParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        rootLayout.addView(adView, rootParams);
    }

    public class ResizableLinearLayout extends LinearLayout {

        public ResizableLinearLayout(Context context) {
            super(context);
        }

        @Override
        protected void onSizeChanged(int w, int h, int oldw, int oldh) {
            super.onSizeChanged(w, h, oldw, oldh);
        }

    }

    /**
     * Empties the page switcher, the overlay and the root, then drops the instance, root
     * references and handler. overlayLayout and activity are static and kept, so the next init
     * reuses the overlay.
     */
    public void releaseLayoutManager() {
        removeDialogView();

        rootContainer.removeAllViews();
        overlayLayout.removeAllViews();
        rootLayout.removeAllViews();

        instance = null;
        adView = null;
        rootLayout = null;
        rootParams = null;
        handler = null;
    }

    /**
     * Returns the nearest selected ancestor, or the topmost ancestor when none is selected; an
     * item with no container is its own owner. For item, then A (unselected), then B (selected),
     * the result is B. comp must not be null.
     */
    public static Component findLayoutOwner(Component comp) {
        Component owner = comp.container;
        Component parentOwner = null;
        if (owner != null) {
            if (owner.isSelected()) {
                parentOwner = owner;
            } else {
                parentOwner = findLayoutOwner(owner);
            }
        } else {
            parentOwner = comp;
        }
        return parentOwner;
    }

    /**
     * Collects, nearest first, every selected Container ancestor whose vertical overflow is off,
     * up to the root; attachViewToLayout clips against their combined span.
     */
    public static Vector<Component> collectLayoutOwners(Component item, Vector<Component> owners) {

        if (owners == null) {
            owners = new Vector<Component>();
        }
        Component owner = item.container;
        if (owner != null) {
            if (owner instanceof Container && !((Container) owner).overflowYEnabled && owner.isSelected()) {
                owners.add(owner);
            }
            owners = collectLayoutOwners(owner, owners);
        }
        return owners;
    }

    /**
     * Off the main thread this posts code 15 without creating a missing handler. On the main
     * thread it builds a fresh PhoneBook or DateValueList view and attaches it without storing it
     * as the component's layout; other types are ignored.
     */
    public void layoutItemView(Component item) {

        if (!PlatformUtil2.isMainThread()) {
            final Message msg = Message.obtain();
            msg.what = 15;
            msg.obj = item;
            handler.sendMessage(msg);

        } else {

            if (item instanceof PhoneBook) {
                PhoneBookLayout phoneLayout = new PhoneBookLayout(activity, ((PhoneBook) item));
                attachViewToLayout(phoneLayout, item);
            } else if (item instanceof DateValueList) {
                CalendarLayout calendarLayout = new CalendarLayout(activity, ((DateValueList) item));
                attachViewToLayout(calendarLayout, item);
            }
        }
    }

    /**
     * Target of code 13. A selected component gets a native view chosen by its type and an
     * unselected one loses its layout; then every child of a visible BackgroundStyle is laid out
     * the same way. Screens also get their anchored and floating paragraphs, and an
     * ActiveItemHolder triggers notifyActiveItemShown.
     */
    public void layoutComponent(Component comp) {

        Component pointItem = comp;

        // Set before any other check, so even a negative-size ActiveItemHolder leaves
        // pendingDismiss set until the next layoutEditText.
        if (pointItem instanceof ActiveItemHolder) {
            pendingDismiss = true;
        }

        // A negative width or height skips the component and its whole subtree.
        if (pointItem.getOuterWidth() < 0 || pointItem.getOuterHeight() < 0) {
            return;
        }

        if (pointItem instanceof AnimationContainer) {
            System.out.println("deal with animation");
        }

        if (pointItem instanceof WebPanel) {
            System.out.println("deal with animation");
        }

        // Posts the same component as code 13 and returns; the handler is used without a null
        // check.
        if (!PlatformUtil2.isMainThread()) {
            final Message msg = Message.obtain();
            msg.what = 13;
            msg.obj = pointItem;
            handler.sendMessage(msg);

        } else {

            // Branch order matters because the first matching type wins; a DialogPanel that is
            // also a Container, for example, never reaches the Container branch.
            if (pointItem != null && pointItem.isSelected()) {

                // A PhoneBook always gets a new view; the old one is detached from its parent
                // first.
                if (pointItem instanceof PhoneBook) {

                    if (pointItem.getLayout() instanceof PhoneBookLayout) {
                        PhoneBookLayout pLayout = (PhoneBookLayout) pointItem.getLayout();
                        if (pLayout.getParent() instanceof ViewGroup) {
                            ((ViewGroup) pLayout.getParent()).removeView(pLayout);
                        }
                    }

                    PhoneBookLayout phoneLayout = new PhoneBookLayout(activity, ((PhoneBook) pointItem));
                    pointItem.setLayout(phoneLayout);
                    attachViewToLayout(phoneLayout, pointItem);

                } else if (pointItem instanceof DateValueList) {

                    // A DateValueList reuses its CalendarLayout after detaching it, and creates one
                    // only on the first pass.
                    if (pointItem.getLayout() instanceof CalendarLayout) {
                        CalendarLayout pLayout = (CalendarLayout) pointItem.getLayout();
                        if (pLayout.getParent() instanceof ViewGroup) {
                            ((ViewGroup) pLayout.getParent()).removeView(pLayout);
                        }
                    } else {
                        pointItem.setLayout(new CalendarLayout(activity, ((DateValueList) pointItem)));
                    }

                    attachViewToLayout(((View) pointItem.getLayout()), pointItem);

                } else if (pointItem instanceof DialogPanel
                        || pointItem instanceof SoftKeyItem || pointItem instanceof ItemHolder) {

                    // A SoftKeyItem is added into the current dialogView at its absolute bounds,
                    // so a dialog view must exist; the other dialog-like items replace dialogView
                    // in the overlay.
                    if (pointItem instanceof SoftKeyItem) {
                        TouchLayout tview = new TouchLayout(activity, (pointItem));
                        pointItem.setLayout(tview);
                        AbsoluteLayout.LayoutParams params = new AbsoluteLayout.LayoutParams(
                                pointItem.getOuterWidth(), pointItem.getOuterHeight(),
                                pointItem.getAbsoluteX(), pointItem.getAbsoluteY());
                        dialogView.addView(tview, params);
                    } else {
                        removeDialogView();
                        dialogView = new TouchLayout(activity, (pointItem));

                        pointItem.setLayout(dialogView);
                        AbsoluteLayout.LayoutParams params = new AbsoluteLayout.LayoutParams(
                                pointItem.getOuterWidth(), pointItem.getOuterHeight(),
                                pointItem.getAbsoluteX(), pointItem.getAbsoluteY());
                        overlayLayout.addView(dialogView, params);
                    }

                } else if (pointItem instanceof ChoiceItem) {
                    TransparentViewLayout choiceLayout = new TransparentViewLayout(activity, pointItem);
                    pointItem.setLayout(choiceLayout);
                    attachViewToLayout(choiceLayout, pointItem);
                } else if (pointItem instanceof MapPage) {
                    // A MapPage's view is stored as its layout but not attached here.
                    pointItem.setLayout(new MapViewLayout(MscMain.getActivity(), pointItem));

                } else if ((pointItem instanceof HtmlContainer) && (pointItem.owner instanceof MarkerLayer)) {

                    // An HtmlContainer inside a MarkerLayer gets a web container only while a
                    // marker is selected; otherwise its layout is left as it was.
                    if (((MarkerLayer) pointItem.owner).getSelectedMarker() != null) {
                        HtmlContainer htmlContainer = (HtmlContainer) pointItem;
                        WebViewContainer webViewContainer = new WebViewContainer(activity,
                                htmlContainer);
                        htmlContainer.setLayout(webViewContainer);
                        attachViewToLayout(webViewContainer, htmlContainer);
                    }

                } else if (pointItem instanceof WebPanel && !((WebPanel) pointItem).isFullscreen()) {

                    // Inline web panels reuse their existing web view after detaching it, creating
                    // one only the first time; an invisible panel keeps its view unattached.
                    // Full-screen panels skip this branch and the Container branch below.
                    DHWebView panelView;
                    if (((WebPanel) pointItem).getLayout() != null
                            && ((WebPanel) pointItem).getLayout() instanceof DHWebView) {
                        panelView = (DHWebView) ((WebPanel) pointItem).getLayout();
                        if (panelView.getParent() != null) {
                            ((ViewGroup) panelView.getParent()).removeView(panelView);
                        }
                    } else {
                        panelView = new DHWebView(activity, (WebPanel) (pointItem));
                        pointItem.setLayout(panelView);
                    }

                    if (pointItem.isVisible()) {
                        attachViewToLayout(panelView, pointItem);
                    }

                } else if (pointItem instanceof ScrollLayout) {

                    // A ScrollLayout always gets a new view, attached only while visible.
                    RotatingImageLayout rotatingView = new RotatingImageLayout(activity, (ScrollLayout) pointItem);
                    pointItem.setLayout(rotatingView);

                    if (pointItem.isVisible()) {
                        attachViewToLayout(rotatingView, pointItem);
                    }

                } else if (pointItem instanceof WebComponent) {

                    // Same reuse rule as for the web panel: detach and reuse, or create once.
                    DHPdrView pdrView;
                    if (((WebComponent) pointItem).getLayout() instanceof DHPdrView) {

                        pdrView = (DHPdrView) ((WebComponent) pointItem).getLayout();

                        if (pdrView.getParent() != null) {
                            ((ViewGroup) pdrView.getParent()).removeView(pdrView);
                        }

                    } else {
                        pdrView = new DHPdrView(activity, (WebComponent) (pointItem));
                        pointItem.setLayout(pdrView);
                    }

                    if (pointItem.isVisible())
                        attachViewToLayout(pdrView, pointItem);

                } else if (pointItem instanceof AnimationContainer) {

                    // Same reuse rule for the animation container.
                    StarRewardLayout starView;
                    if (((AnimationContainer) pointItem).getLayout() instanceof StarRewardLayout) {
                        starView = (StarRewardLayout) ((AnimationContainer) pointItem).getLayout();

                        if (starView.getParent() != null) {
                            ((ViewGroup) starView.getParent()).removeView(starView);
                        }

                    } else {
                        starView = new StarRewardLayout(activity, (AnimationContainer) (pointItem));
                        pointItem.setLayout(starView);
                    }

                    if (pointItem.isVisible()) {
                        attachViewToLayout(starView, pointItem);
                    }
                } else if (pointItem instanceof Container && !(pointItem instanceof WebPanel) && !(pointItem instanceof Screen)) {
                    // Before a container's view is replaced its scroll state is saved: lastY holds
                    // the horizontal position (page count times page width when paging, so 2 * 320
                    // = 640, else scrollX) and lastX the vertical one.
                    if (pointItem.getLayout() != null) {
                        if (((Container) pointItem).pageWidthEnabled) {
                            pointItem.setLastY(((Container) pointItem).pageCount
                                    * ((Container) pointItem).pageWidth);
                        } else {
                            pointItem.setLastY(((View) pointItem.getLayout()).getScrollX());
                        }
                        // For a pulled view, lastX is 0 when pulled at the bottom and the layout's
                        // height when pulled at the head.
                        if (pointItem.getLayout() instanceof PullScrollView) {
                            if (((PullScrollView) pointItem.getLayout()).isBottomPulled()) {
                                pointItem.setLastX(0);
                            } else if (((PullScrollView) pointItem.getLayout()).isHeadPulled()) {
                                pointItem.setLastX(((PullScrollView) pointItem.getLayout())
                                        .asLayout().getHeight());
                            } else {
                                pointItem.setLastX(((View) pointItem.getLayout()).getScrollY());
                            }
                        } else {
                            pointItem.setLastX(((View) pointItem.getLayout()).getScrollY());
                        }
                    }
                    // A counted or numbered Paragraph with overflow has its transparent view
                    // detached before a scroll view is chosen.
                    if (pointItem instanceof Paragraph) {
                        if ((((Paragraph) pointItem).showCounter || ((Paragraph) pointItem).numbered)
                                && (((Paragraph) pointItem).getLayout() instanceof TransparentViewLayout)
                                && (((Paragraph) pointItem).overflowXEnabled
                                || ((Paragraph) pointItem).overflowYEnabled)) {

                            TransparentViewLayout pLayout = (TransparentViewLayout) pointItem.getLayout();

                            if (pLayout != null
                                    && pLayout.getParent() != null
                                    && (((Container) pointItem).overflowYEnabled
                                    || ((Container) pointItem).overflowXEnabled)) {
                                ((ViewGroup) pLayout.getParent()).removeView(pLayout);
                            }
                        }
                    }

                    DHHorizontalScrollView horizontalLayout = null;
                    TreeViewLayout treeLayout = null;
                    PullScrollView pullLayout = null;

                    // Choice of scroll view: a list or table child with a header or footer, or a
                    // container scrolling both ways without paging, gets a TreeViewLayout.
                    // Horizontal-only gets DHHorizontalScrollView. Vertical-only gets
                    // PullScrollView. A container matching none of these keeps its current layout.
                    if (pointItem instanceof ListDisplay) {
                        // A ListDisplay without a header or footer gets no new scroll view,
                        // whatever its overflow flags. With one, the vertical scroll of an
                        // existing tree layout is saved to lastX first.
                        if (((ListDisplay) pointItem).headerItem != null
                                || ((ListDisplay) pointItem).footerItem != null) {
                            if (pointItem.getLayout() != null
                                    && pointItem.getLayout() instanceof TreeViewLayout) {
                                pointItem
                                        .setLastX(((TreeViewLayout) pointItem.getLayout()).verticalScroll
                                                .getScrollY());
                            }
                            treeLayout = new TreeViewLayout(MscMain.getActivity(),
                                    ((ListDisplay) pointItem));
                        }
                    } else if (pointItem.container != null
                            && (pointItem.container instanceof TableScreen)) {
                        // A child of a TableScreen likewise gets a tree layout only with a header
                        // or footer.
                        if (((Container) pointItem).headerItem != null
                                || ((Container) pointItem).footerItem != null) {

                            treeLayout = new TreeViewLayout(MscMain.getActivity(),
                                    ((Container) pointItem));
                        }
                    } else if (((Container) pointItem).overflowXEnabled
                            && ((Container) pointItem).overflowYEnabled
                            && !((Container) pointItem).pageWidthEnabled) {

                        treeLayout = new TreeViewLayout(MscMain.getActivity(),
                                ((Container) pointItem));
                    } else if (((Container) pointItem).overflowXEnabled) {
                        horizontalLayout = new DHHorizontalScrollView(
                                MscMain.getActivity(), ((Container) pointItem));
                        // Paging overrides the saved horizontal position with page count times
                        // page width.
                        if (((Container) pointItem).pageWidthEnabled) {
                            pointItem.setLastY(((Container) pointItem).pageCount
                                    * ((Container) pointItem).pageWidth);
                        }
                    } else if (((Container) pointItem).overflowYEnabled) {
                        pullLayout = new PullScrollView(MscMain.getActivity(),
                                ((Container) pointItem));
                    }

                    // At most one of the three is non-null, since the selection above is a single
                    // else-if chain.
                    if (horizontalLayout != null) {
                        pointItem.setLayout(horizontalLayout);
                        attachViewToLayout(horizontalLayout, pointItem);
                    } else {
                        if (pullLayout != null) {
                            pointItem.setLayout(pullLayout);
                            attachViewToLayout(pullLayout, pointItem);
                        }
                        if (treeLayout != null) {
                            pointItem.setLayout(treeLayout);
                            attachViewToLayout(treeLayout, pointItem);
                        }
                    }
                    // An interactive container is then re-attached through attachTouchableLayout,
                    // which detaches and re-adds whatever view it now holds.
                    if (pointItem instanceof BackgroundStyle) {
                        if (((BackgroundStyle) pointItem).isInteractive()) {
                            attachTouchableLayout(pointItem);
                        }
                    }

                } else if (pointItem instanceof BackgroundStyle && ((BackgroundStyle) pointItem).isInteractive()) {
                    // A non-container interactive item gets its existing view re-attached or a new
                    // transparent one.
                    attachTouchableLayout(pointItem);
                } else {
                    // Any other selected component gets a new BaseView that is stored but not
                    // attached here.
                    BaseView ground = new BaseView(MscMain.getActivity(), pointItem);
                    pointItem.setLayout(ground);
                }
            } else {
                if (pointItem != null) {
                    // An unselected component's layout is cleared and lastX set to -1; the cast
                    // only selects the setLayout overload for null.
                    pointItem.setLastX(-1);
                    pointItem.setLayout((AbsoluteLayoutProvider) null);
                }
            }

            // Children are laid out whenever the parent is visible, even if it is unselected; each
            // child then decides by its own selection.
            if (pointItem instanceof BackgroundStyle) {

                if (pointItem.isVisible()) {

                    Component child = ((BackgroundStyle) pointItem).firstChild;

                    while (child != null) {

                        if (!StringUtils.isBlank(pointItem.id)) {
                            MscLogger.log("DHLayoutManager_layoutNative", "pBase id:" + pointItem.id);
                        }

                        layoutComponent(child);

                        // A Paragraph's loading indicator is attached while visible and detached
                        // otherwise; detaching also disposes the paragraph.
                        if (child instanceof Paragraph) {
                            Paragraph p = (Paragraph) child;
                            if (p.getLoadingIndicator() != null) {
                                if (p.getLoadingIndicator().isVisible()) {
                                    attachContent(p, p.getLoadingIndicator());
                                } else {
                                    detachContentView(p, p.getLoadingIndicator());
                                }
                            }
                        }

                        child = child.prevSibling;

                    }
                    // A page's body kept outside the chain (ActiveItemHolder.content) is laid out too.
                    if (pointItem instanceof ActiveItemHolder && ((ActiveItemHolder) pointItem).content != null
                            && !((BackgroundStyle) pointItem).containsChild(((ActiveItemHolder) pointItem).content)) {
                        layoutComponent(((ActiveItemHolder) pointItem).content);
                    }
                }

            }

            // A screen with a layout then attaches its anchored paragraphs and floating
            // cached-page items, and becomes the switcher's current page if it is the current
            // frame.
            if (pointItem instanceof Screen) {

                if (pointItem.getLayout() != null) {

                    DHLayoutManager.getInstance().layoutScreenItems((Screen) pointItem);
                    DHLayoutManager.getInstance().layoutScreen((Screen) pointItem);
                    if (pointItem.equals(UiManager.getCurrentFrame())) {
                        PageSwitcher.getInstance().setCurrentPage((Screen) pointItem);
                    }
                }

            }

            if (pointItem instanceof ActiveItemHolder)
                PlatformUtil2.notifyActiveItemShown();
        }

    }

    /**
     * Acts only on a visible, selected, interactive BackgroundStyle. An existing view, which must
     * be a ViewGroup, is detached and attached again at the current coordinates; without one a new
     * transparent view is created and attached.
     */
    private void attachTouchableLayout(Component p) {

        if (p.isVisible() && p.isSelected() && p instanceof BackgroundStyle) {

            BackgroundStyle pb = (BackgroundStyle) p;

            if (pb.isInteractive()) {
                if (pb.getLayout() != null) {

                    ViewGroup template = (ViewGroup) pb.getLayout();

                    if (template.getParent() instanceof ViewGroup) {
                        ViewGroup parent = (ViewGroup) template.getParent();
                        if (parent != null) {
                            parent.removeView(template);
                        }
                    }
                    attachViewToLayout(template, pb);
                } else {

                    TransparentViewLayout tlayout = new TransparentViewLayout(MscMain.getActivity(), pb);
                    pb.setLayout(tlayout);

                    if (tlayout != null) {
                        attachViewToLayout(tlayout, pb);
                    }
                }

            }
        }
    }

    /**
     * Runs directly on the main thread and through runOnUiThread otherwise.
     */
    public void layoutScreen(final Screen screen) {
        if (PlatformUtil2.isMainThread()) {
            layoutCachedPageItems(screen);
        } else {
            PlatformUtil2.runOnUiThread(new Callback() {
                @Override
                public Object call(Object data) {
                    layoutCachedPageItems(screen);
                    return null;
                }
            }, null);
        }
    }

    /**
     * Only a CachedPage with a page view is handled. Each visible floating Paragraph with
     * positionMode 7 gets a transparent view, is laid out, and is placed in the screen's
     * AbsoluteLayout at its default start plus the page view's inner origin: startLeftDefault 10
     * and inner X 5 give x 15.
     */
    private void layoutCachedPageItems(Screen parentScreen) {
        if (parentScreen instanceof CachedPage) {
            CachedPage screen = (CachedPage) parentScreen;

            if (screen.getView() != null) {
                Vector<Element> itemList = screen.getView().floatingItems;
                int itemCount = itemList == null ? 0 : itemList.size();

                for (int i = 0; i < itemCount; i++) {
                    // Each floating item must be a Component, as it is cast before its type is
                    // checked.
                    Component args = (Component) itemList.get(i);

                    if (args.isVisible() && (args instanceof Paragraph)) {
                        Paragraph paragraph = (Paragraph) args;
                        if (paragraph.positionMode == 7) {

                            HtmlContainer pageView = screen.getView();

                            TransparentViewLayout paragraphLayout = new TransparentViewLayout(activity, paragraph);
                            paragraph.setSelected(true);

                            paragraph.setLayout(paragraphLayout);
                            // layoutComponent can replace the view just set, for example with a
                            // scroll view, so the placement below reads getLayout again.
                            layoutComponent(paragraph);

                            if (paragraph.getLayout() instanceof View) {

                                pageView.getOuterWidth();
                                pageView.getOuterHeight();

                                int paramsWidth = paragraph.getOuterWidth();
                                int paramsHeight = paragraph.getOuterHeight();
                                int x = paragraph.startLeftDefault + pageView.getInnerX();
                                int y = paragraph.startTopDefault + pageView.getInnerY();

                                View layout = (View) paragraph.getLayout();

                                if (parentScreen.getLayout() != null
                                        && (parentScreen.getLayout() instanceof AbsoluteLayout)) {

                                    AbsoluteLayout root = (AbsoluteLayout) parentScreen.getLayout();

                                    // The view is detached first because addView rejects a view
                                    // that already has a parent.
                                    if (layout.getParent() instanceof ViewGroup) {
                                        ViewGroup parent = (ViewGroup) layout.getParent();
                                        parent.removeView(layout);
                                    }

                                    if (paragraph.isVisible()) {
                                        AbsoluteLayout.LayoutParams params = new AbsoluteLayout.LayoutParams(
                                                paramsWidth, paramsHeight, x, y);
                                        if (root != null) {
                                            root.addView(layout, params);
                                            root.postInvalidate();
                                            layout.postInvalidate();
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Places ref in the layout of pointItem's layout owner. Unless clipping is skipped, the item's
     * span is intersected with the span of its clipping ancestors: an empty overlap leaves the
     * view unattached, a non-empty one wraps it in a clipping layout, and no ancestors means
     * direct placement.
     */
    private void attachViewToLayout(View ref, Component pointItem) {

        Component owner = findLayoutOwner(pointItem);

        if (owner.getLayout() != null && ref != null) {

            AbsoluteLayout root = owner.getLayout().asLayout();

            int[] async = null;
            int async2 = 0;
            // Clipping is computed unless both hold: the owner's layout is a PullScrollView and
            // the owner is a Container with vertical overflow.
            if (!(owner.getLayout() instanceof PullScrollView)
                    || !((owner instanceof Container) && ((Container) owner)
                    .overflowYEnabled)) {
                Vector<Component> divLines = collectLayoutOwners(pointItem, null);
                if (divLines.size() > 0) {
                    int[] activeY = computeRange(divLines);
                    if (activeY != null) {
                        async = intersectRange(pointItem, activeY);
                        // async2 ends as 1 for a non-empty overlap, -1 for an empty one and 0 when
                        // no clipping was computed; -1 matches only the default case, which
                        // attaches nothing.
                        if (async[0] < async[1]) {
                            async2 = 1;
                        } else {
                            async2 = -1;
                        }
                    }
                }
            }

            int border = 0;
            int offsetY = 0;
            // A numbered owner counts as having no inset; a numbered item without a PullScrollView
            // layout uses its outer size and no inset.
            if (!owner.numbered) {
                border = owner.getOuterX() - owner.getInnerX();
                offsetY = owner.getOuterY() - owner.getInnerY();
            }
            int childX = 0;
            int childY = 0;
            int width = 0;
            int height = 0;
            if (!pointItem.numbered || (pointItem.getLayout() instanceof PullScrollView)) {
                childX = pointItem.getOuterX() - pointItem.getInnerX();
                childY = pointItem.getOuterY() - pointItem.getInnerY();
                width = pointItem.getInnerWidth();
                height = pointItem.getInnerHeight();
            } else {
                width = pointItem.getOuterWidth();
                height = pointItem.getOuterHeight();
            }

            // Position relative to the owner's content: item absolute X 150 with inset -4 and
            // owner at 100 with inset -2 give x = -4 + 150 - (-2 + 100) = 48.
            int x = childX + pointItem.getAbsoluteX()
                    - (border + owner.getAbsoluteX());
            int y = childY + pointItem.getAbsoluteY()
                    - (offsetY + owner.getAbsoluteY());

            switch (async2) {
                case 1: {
                    // The wrapper spans only the overlap and the item sits inside it shifted up:
                    // overlap [250, 400] with the owner at 200 gives a wrapper 150 high at y 50,
                    // and an item y of 30 becomes -20, so its top 20 pixels fall outside the
                    // wrapper.
                    int childOffset = async[0] - owner.getAbsoluteY();
                    AbsoluteLayout linear = new AbsoluteLayout(activity);
                    int layoutHeight = async[1] - async[0];
                    AbsoluteLayout.LayoutParams params = new AbsoluteLayout.LayoutParams(
                            pointItem.getInnerWidth(), layoutHeight, x, childOffset);

                    removeWebViewContainers(ref, root);

                    AbsoluteLayout.LayoutParams innvLp = new AbsoluteLayout.LayoutParams(
                            pointItem.getInnerWidth(), pointItem.getInnerHeight(), 0,
                            y - childOffset);
                    root.addView(linear, params);
                    linear.addView(ref, innvLp);
                    break;
                }
                case 0: {
                    AbsoluteLayout.LayoutParams layoutParams = new AbsoluteLayout.LayoutParams(
                            width, height, x, y);

                    // Any earlier WebViewContainer in the root is removed before another is added;
                    // for other views nothing is removed.
                    removeWebViewContainers(ref, root);

                    // Only direct placement resizes a DHPdrView and installs its touch handler.
                    if (ref instanceof DHPdrView) {
                        attachWebTouchHandler((DHPdrView) ref, width, height, x, y);
                    }
                    root.addView(ref, layoutParams);
                    break;
                }
                default:
                    break;
            }
        }
    }

    /**
     * The item's span starts at its absolute Y plus inner Y minus its offset and is outerHeight
     * long; it is cut to the range, so [100, 500] with top 450 and height 100 gives [450, 500]. A
     * first value not below the second means no overlap.
     */
    private int[] intersectRange(Component o, int[] renge) {
        int top = o.getAbsoluteY() + (o.getInnerY() - o.getOffsetY());
        int bottom = o.getOuterHeight() + top;
        return new int[]{Math.max(renge[0], top), Math.min(renge[1], bottom)};
    }

    /**
     * Returns the union of the owners' inner spans, from the smallest inner top (kept in max) to
     * the largest inner bottom (kept in min), or null when that span is empty. Tops 100 and 150
     * with inner heights 300 and 50 give [100, 400]. owners must hold at least one element.
     */
    private int[] computeRange(Vector<Component> owners) {
        int max = owners.elementAt(0).getAbsoluteY()
                + (owners.elementAt(0).getOuterY() - owners.elementAt(0).getInnerY());
        int min = owners.elementAt(0).getInnerHeight() + max;

        for (int i = 0; i < owners.size(); ++i) {
            int topY = owners.elementAt(i).getAbsoluteY()
                    + (owners.elementAt(i).getOuterY() - owners.elementAt(i).getInnerY());

            if (topY < max) {
                max = topY;
            }

            int bottomY = owners.elementAt(i).getInnerHeight() + topY;

            if (bottomY > min) {
                min = bottomY;
            }
        }

        int[] result = max < min ? new int[]{max, min} : null;

        return result;
    }

    /**
     * Only when ref is a WebViewContainer are existing WebViewContainer children removed from
     * root.
     */
    private void removeWebViewContainers(View ref, AbsoluteLayout root) {

        if (ref instanceof WebViewContainer) {

            for (int i = 0; i < root.getChildCount(); i++) {
                View child = root.getChildAt(i);
                if (child instanceof WebViewContainer) {
                    root.removeView(child);
                }
            }
        }
    }

    /**
     * Gives the whole view tree the target size, then, once per view (isPreloaded) and only while
     * it is closed, sets a touch listener on its inner web view.
     */
    private void attachWebTouchHandler(DHPdrView pdrView, final int width, final int height,
                                       final int x, final int y) {
        resizeGroup(pdrView, width, height);
        if (pdrView != null && pdrView.getWebView() != null
                && pdrView.getWebView().obtainWebview() != null && !pdrView.isPreloaded
                && pdrView.isClosed) {
            pdrView.isPreloaded = true;
            pdrView.getWebView().obtainWebview().setOnTouchListener(
                    new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View v, MotionEvent event) {

                            // On touch the web view moves from its parent into rootLayout with the
                            // given size and top-left margins x and y, and is remembered for
                            // restoreWebView; returning false lets it still handle the touch.
                            if (v.getParent() != rootLayout) {
                                webViewParent = (ViewGroup) v.getParent();
                                webViewParent.removeView(v);

                                RelativeLayout.LayoutParams containerLayoutParams = new RelativeLayout.LayoutParams(
                                        width, height);
                                rootLayout.addView(v, containerLayoutParams);

                                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                                        v.getLayoutParams());
                                params.setMargins(x, y, 0, 0);
                                v.setLayoutParams(params);

                                webView = (WebView) v;
                            }

                            return false;
                        }

                    });
        }
    }

    /**
     * Sets the same width and height on parent, every nested ViewGroup and every leaf except
     * progress bars, which keep their own size; views without layout params are left unchanged.
     */
    private void resizeGroup(ViewGroup parent, int width, int height) {

        ViewGroup.LayoutParams prams = parent.getLayoutParams();
        if (prams != null) {
            prams.width = width;
            prams.height = height;
            parent.setLayoutParams(prams);
        }

        for (int i = 0; i < parent.getChildCount(); i++) {
            View view = parent.getChildAt(i);
            if (view instanceof ViewGroup) {
                resizeGroup((ViewGroup) view, width, height);
            } else {
                if (!(view instanceof ProgressBar)) {
                    ViewGroup.LayoutParams params = view.getLayoutParams();
                    if (params != null) {
                        params.width = width;
                        params.height = height;
                        view.setLayoutParams(params);
                    }
                }
            }
        }
    }

    /**
     * Anchors a paragraph in the current frame.
     */
    public void attachParagraph(Paragraph p) {
        attachParagraph(UiManager.getCurrentFrame(), p);
    }

    /**
     * Looks for the anchor whose id equals p.name, ignoring case, in the page view tree; failing
     * that it scans the page's floating items for an exact id match, where the last match wins.
     * Only a CachedPage with a page view and a named paragraph is handled, and the layout runs on
     * the main thread.
     */
    public void attachParagraph(final Screen screen, final Paragraph p) {
        if (screen instanceof CachedPage) {
            BackgroundStyle rootPane = ((CachedPage) screen).getView();
            if (rootPane != null && p.name != null) {
                BackgroundStyle found = findItemById(rootPane, p.name);
                if (found == null && rootPane instanceof HtmlContainer) {
                    Vector<Element> vect = ((HtmlContainer) rootPane).floatingItems;
                    for (int i = 0; i < vect.size(); i++) {
                        if (StringUtils.isEqual(((Component) vect.elementAt(i)).id, p.name))
                            found = (BackgroundStyle) vect.elementAt(i);
                    }
                }
                if (found != null) {
                    if (PlatformUtil2.isMainThread()) {
                        layoutAnchored(screen, found, p);
                    } else {
                        final BackgroundStyle finalItem = found;
                        PlatformUtil2.runOnUiThread(new Callback() {
                            @Override
                            public Object call(Object data) {
                                layoutAnchored(screen, finalItem, p);
                                return null;
                            }
                        }, null);
                    }
                }
            }
        }
    }

    /**
     * Depth-first search that checks a node before its children and follows firstChild along
     * prevSibling, stopping at the first match. The found item is marked activated and, unless it
     * is an HtmlContainer, numbered, which makes attachViewToLayout use its outer size without
     * inset.
     */
    private BackgroundStyle findItemById(Component base, String title) {
        BackgroundStyle item = null;
        if (base != null && (base instanceof BackgroundStyle)) {
            if (base.id != null && base.id.equalsIgnoreCase(title)) {
                item = (BackgroundStyle) base;
            }
            Component child = ((BackgroundStyle) base).firstChild;
            while (child != null && item == null) {
                item = findItemById(child, title);
                child = child.prevSibling;
            }
        }
        if (item != null) {
            item.setActivated(true);
            if (!(item instanceof HtmlContainer)) {
                item.numbered = true;
            }
        }
        return item;
    }

    /**
     * Places paragraph pointChidItem over anchor pointItem. The anchor is laid out and its view
     * hosts the paragraph, except that a page view directly under a Screen uses the screen's
     * layout, the full screen width and canvas height, and a top offset equal to the title bar
     * height when it is visible.
     */
    private void layoutAnchored(Screen pointComp, Component pointItem, Paragraph pointChidItem) {

        if (pointItem != null && pointChidItem != null) {

            pointChidItem.setContentWidth(pointChidItem.getInnerWidth());
            if (!(pointItem instanceof HtmlContainer)) {
                pointItem.setSelected(true);
            }
            pointChidItem.setSelected(true);

            ScrollView scroll = null;
            int width = pointItem.getOuterWidth();
            int height = pointItem.getOuterHeight();
            int top;
            ViewGroup tableLayout;

            if (pointItem instanceof HtmlContainer && pointItem.owner instanceof Screen) {

                Screen pointComponent = (Screen) pointItem.owner;
                tableLayout = (ViewGroup) (pointComponent.getLayout());

                width = DisplayConfig.screenWidth;
                height = DisplayConfig.canvasHeight;

                top = pointComponent.titleBar.isVisible() ? pointComponent
                        .titleBar.getOuterHeight() : 0;
            } else {

                layoutComponent(pointItem);

                // For a ScrollView layout the scroll view's parent hosts the paragraph, and the
                // scroll view's own position is added to the paragraph's coordinates later.
                if (pointItem.getLayout() instanceof ScrollView) {
                    tableLayout = (ViewGroup) ((ScrollView) pointItem.getLayout()).getParent();
                    scroll = (ScrollView) pointItem.getLayout();
                } else {
                    tableLayout = (ViewGroup) pointItem.getLayout();
                }
                top = 0;
            }

            if (tableLayout != null) {

                // The paragraph's transparent view is detached even when the paragraph is hidden,
                // so a hidden paragraph ends with no view in the host.
                TransparentViewLayout paragraphView = getTransparentView(pointChidItem);
                if (paragraphView != null && paragraphView.getParent() != null)
                    ((ViewGroup) paragraphView.getParent()).removeView(paragraphView);

                if (pointChidItem.isVisible()) {

                    layoutComponent(pointChidItem);

                    // Percentages are resolved against the host size minus the top offset, after
                    // the paragraph's own layout pass and before its params are computed.
                    resolvePercentBounds(pointComp, pointChidItem, width, height - top);

                    animateParagraph(paragraphView, pointChidItem, tableLayout,
                            addParagraphViewParams(paragraphView, pointChidItem, tableLayout,
                                    pointItem, scroll, width, height, top));

                }

                // The host and paragraph view are invalidated and a TouchGuard update requested
                // whether or not the paragraph was shown.
                tableLayout.postInvalidate();
                if (paragraphView != null) {
                    paragraphView.postInvalidate();
                }
                TouchGuard.requestUpdate();
            }
        }
    }

    /**
     * Reuses the paragraph's transparent view or creates and stores a new one.
     */
    private TransparentViewLayout getTransparentView(Paragraph pointChidItem) {

        TransparentViewLayout paragraphView = null;

        if (pointChidItem.getLayout() instanceof TransparentViewLayout) {
            paragraphView = (TransparentViewLayout) pointChidItem.getLayout();
        } else {
            paragraphView = new TransparentViewLayout(activity, pointChidItem);
            if (paragraphView instanceof AbsoluteLayoutProvider)
                pointChidItem.setLayout(paragraphView);
        }
        return paragraphView;
    }

    /**
     * Adds the paragraph view to tableLayout and returns clamped params at its start. An enabled
     * paragraph is added unclamped at its start and, when not animated, switched to the clamped
     * params at once; a disabled one is added clamped at its destination. The returned params
     * reach RestoreLayoutListener through animateParagraph.
     */
    private ViewGroup.LayoutParams addParagraphViewParams(View paragraphView,
                                                          Paragraph pointChidItem, ViewGroup tableLayout,
                                                          Component pointItem, ScrollView scroll, int width, int height, int top) {
        int paramsWidth = pointChidItem.getOuterWidth();
        int paramsHeight = pointChidItem.getOuterHeight();
        float leftPx = pointChidItem.startLeft, topPx = pointChidItem.startTop, rightPx = pointChidItem.destLeft, bottomPx = pointChidItem.destTop;
        int scrollX = 0;
        int scrollY = 0;
        // Only a scroll view placed with AbsoluteLayout params contributes an offset; otherwise it
        // stays 0.
        if (scroll != null && scroll.getLayoutParams() instanceof AbsoluteLayout.LayoutParams) {
            AbsoluteLayout.LayoutParams slp = (AbsoluteLayout.LayoutParams) scroll.getLayoutParams();
            scrollX = slp.x;
            scrollY = slp.y;
        }
        AbsoluteLayout.LayoutParams paragraphParams = clampLayoutParams(width, height, paramsWidth, paramsHeight, (int) leftPx + scrollX, (int) topPx + scrollY + top, true);

        if (pointChidItem.isEnabled()) {
            AbsoluteLayout.LayoutParams viewParams = clampLayoutParams(width, height,
                    paramsWidth, paramsHeight, (int) leftPx + scrollX,
                    (int) topPx + scrollY + top, false);

            tableLayout.addView(
                    paragraphView,
                    viewParams
            );
            if (!pointChidItem.isAnimated())
                paragraphView.setLayoutParams(paragraphParams);
        } else {

            AbsoluteLayout.LayoutParams viewParams = clampLayoutParams(width, height,
                    paramsWidth, paramsHeight, (int) rightPx + scrollX,
                    (int) bottomPx + scrollY + top, true);

            tableLayout.addView(
                    paragraphView,
                    viewParams
            );
        }

        // Color.alpha(0) is 0, so the host background becomes fully transparent.
        tableLayout.setBackgroundColor(Color.alpha(0));
        return paragraphParams;
    }


    /**
     * Animates only a paragraph marked animated. Scale factors are the distance from start to
     * destination divided by the paragraph's size, so start 100, destination 300 and width 200
     * give 1.0. A ScrollView host first has its scroll bars and fading edges turned off, and the
     * listener receives the restore params and that scroll view.
     */
    private void animateParagraph(View paragraphView, Paragraph pointChidItem, ViewGroup tableLayout, ViewGroup.LayoutParams paragraphParams) {

        if (paragraphView != null) {
            float leftPx = pointChidItem.startLeft, topPx = pointChidItem.startTop, rightPx = pointChidItem.destLeft, bottomPx = pointChidItem.destTop;
            float toX = (rightPx - leftPx) / pointChidItem.getOuterWidth();
            float toY = (bottomPx - topPx) / pointChidItem.getOuterHeight();
            if (pointChidItem.isAnimated()) {
                ScrollView parentScrollView = null;
                if (tableLayout.getParent() instanceof ScrollView) {
                    parentScrollView = (ScrollView) tableLayout.getParent();
                    parentScrollView.setScrollBarStyle(ScrollView.SCROLLBARS_INSIDE_OVERLAY);
                    parentScrollView.setVerticalFadingEdgeEnabled(false);
                    parentScrollView.setVerticalScrollBarEnabled(false);
                    parentScrollView.setFadingEdgeLength(0);
                    parentScrollView.setScrollbarFadingEnabled(false);
                    parentScrollView.clearFocus();
                }

                Animation scaleAnim = AnimationFactory.createScaleAnimation(toX, toY, 0.0F, 0.0F, pointChidItem.transDuration);

                scaleAnim.setAnimationListener(new RestoreLayoutListener(this, pointChidItem, paragraphView, paragraphParams, parentScrollView));
                paragraphView.setAnimation(scaleAnim);
                paragraphView.startAnimation(scaleAnim);
                scaleAnim.startNow();
                paragraphView.postInvalidate();
                paragraphView.requestFocus();
            }
        }

    }


    /*
     * layout params for the scale animation of a paragraph; when clamp is set
     * the size is cut to fit inside width x height
     */
    private AbsoluteLayout.LayoutParams clampLayoutParams(int width, int height, int paramsWidth, int paramsHeight, int x, int y, boolean clamp) {
        if (clamp) {
            // Clamping cuts the size to the room left from (x, y) and floors it at 0: width 480, x
            // 400 and a width of 120 give 80, while x 500 gives -20 and then 0. Without clamp the
            // size is kept.
            if (paramsWidth > width - x || paramsHeight > height - y) {

                if (paramsWidth > width - x) {
                    paramsWidth = width - x;
                }

                if (paramsHeight > height - y) {
                    paramsHeight = height - y;
                }

                if (paramsWidth < 0) {
                    paramsWidth = 0;
                }
                if (paramsHeight < 0) {
                    paramsHeight = 0;
                }
            }
        }
        return new AbsoluteLayout.LayoutParams(paramsWidth, paramsHeight, x, y);
    }

    /**
     * A percentage of -1 means none is set. Starts are resolved against the given size plus a
     * CachedPage's inner origin and also stored as integer defaults; destinations use the size
     * alone. A startLeftPercent of 25 with width 400 and inner X 10 gives startLeft 110.
     */
    private void resolvePercentBounds(Screen pointComp, Paragraph pointChidItem, int width, int height) {
        CachedPage canvasScreen = null;
        if (pointComp instanceof CachedPage) {
            canvasScreen = (CachedPage) pointComp;
        }
        if (pointChidItem.startLeftPercent != -1.0F) {
            if (canvasScreen != null)
                pointChidItem.startLeft = pointChidItem.startLeftPercent / 100f * width
                        + canvasScreen.getInnerX();
            else
                pointChidItem.startLeft = pointChidItem.startLeftPercent / 100f * width;
            pointChidItem.startLeftDefault = (int) pointChidItem.startLeft;
        }
        if (pointChidItem.startTopPercent != -1.0F) {
            if (canvasScreen != null) {
                pointChidItem.startTop = pointChidItem.startTopPercent / 100f * height
                        + canvasScreen.getInnerY();
            } else
                pointChidItem.startTop = pointChidItem.startTopPercent / 100f * height;
            pointChidItem.startTopDefault = (int) pointChidItem.startTop;
        }
        if (pointChidItem.destLeftPercent != -1.0F) {
            pointChidItem.destLeft = pointChidItem.destLeftPercent / 100f * width;
        }
        if (pointChidItem.destTopPercent != -1.0F) {
            pointChidItem.destTop = pointChidItem.destTopPercent / 100f * height;
        }

    }

    /**
     * Anchors each paragraph in the screen's item list; a null or empty list does nothing.
     */
    public void layoutScreenItems(Screen pBase) {

        Vector<Paragraph> items = pBase.getItemList();

        if (items != null && !(items != null && items.size() == 0)) {

            for (Paragraph p : items) {
                attachParagraph(pBase, p);
            }

        }

    }

    /**
     * Runs directly on the main thread and through runOnUiThread otherwise.
     */
    public void attachContent(Paragraph arg0, ContentView arg1) {

        if (PlatformUtil2.isMainThread()) {
            addContentView(arg0, arg1);
        } else {
            final Paragraph paragraph = arg0;
            final ContentView contentView = arg1;

            PlatformUtil2.runOnUiThread(new Callback() {
                @Override
                public Object call(Object data) {
                    addContentView(paragraph, contentView);
                    return null;
                }
            }, null);
        }

    }

    /**
     * Shows contentView over paragraph in a new CanvasOverlayLayout after detaching the content's
     * previous view. With its own layout the paragraph hosts it at (0, 0); otherwise it goes into
     * the layout owner's layout at the paragraph's position. The new view becomes the content's
     * layout even when no host was found and it stays unattached.
     */
    public void addContentView(Paragraph paragraph, ContentView contentView) {

        int paddingLeft = 0;
        int paddingTop = 0;
        hideContentView(paragraph, contentView);
        ViewGroup paragraphLayout = null;

        if (paragraph.getLayout() != null) {
            paragraphLayout = paragraph.getLayout().asLayout();
        } else {
            paddingLeft = paragraph.getPositionX();
            paddingTop = paragraph.getPositionY();
            Component owner = DHLayoutManager.findLayoutOwner(paragraph);
            if (owner != null && owner.getLayout() != null) {
                paragraphLayout = owner.getLayout().asLayout();
            }
        }

        AbsoluteLayout.LayoutParams lp = new AbsoluteLayout.LayoutParams(paragraph
                .getOuterWidth(), paragraph.getOuterHeight(),
                paddingLeft,
                paddingTop);

        CanvasOverlayLayout canvasView = new CanvasOverlayLayout(activity, paragraph, contentView);

        if (paragraphLayout != null) {
            paragraphLayout.addView(canvasView, lp);
            paragraphLayout.invalidate();
        }
        if (canvasView != null) {
            canvasView.invalidate();
            contentView.setLayout(canvasView);
        }
    }

    /**
     * Removes the content's view and disposes the paragraph on the main thread; a null content
     * does nothing.
     */
    public void detachContentView(final Paragraph paragraph, final ContentView contentView) {

        final ContentView contentViewFinal = contentView;
        if (contentViewFinal != null) {
            if (PlatformUtil2.isMainThread()) {
                hideContentView(paragraph, contentViewFinal);
                paragraph.dispose();
            } else {
                PlatformUtil2.runOnUiThread(new Callback() {
                    @Override
                    public Object call(Object data) {
                        hideContentView(paragraph, contentViewFinal);
                        paragraph.dispose();
                        return null;
                    }
                }, null);
            }
        }

    }

    /**
     * The view is detached and set to GONE, but the content keeps it as its layout. arg1 must not
     * be null.
     */
    public void hideContentView(Paragraph arg0, ContentView arg1) {

        if (arg1.getLayout() != null) {
            View view = (View) arg1.getLayout();

            if (view.getParent() instanceof ViewGroup) {
                ViewGroup parent = (ViewGroup) view.getParent();
                parent.removeView(view);
            }
            view.setVisibility(View.GONE);
        }
    }

    /**
     * The BaseView being dragged; other code sets it and a release clears it. lastTouchY holds the
     * pointer Y of the previous event.
     */
    private BaseView touchedItem = null;
    int lastTouchY = -1;
    /**
     * Created by the constructor from TouchGuard.createKeyMapper; receives the mapped key events.
     */
    TouchGuard keyMapper;

    public BaseView getTouchedItem() {
        return touchedItem;
    }

    public void setTouchedItem(BaseView touchedItem) {
        this.touchedItem = touchedItem;
    }

    /**
     * The scroll view of the page view last refreshed (BaseView.refresh).
     */
    public ScrollView scrollTarget;

    public void setScrollTarget(ScrollView scrollView) {
        scrollTarget = scrollView;
    }

    /**
     * Coordinates are truncated to whole pixels.
     */
    public void dispatchTouchEvent(MotionEvent ev) {
        int x = (int) ev.getX();
        int y = (int) ev.getY();
        dispatchTouchAction(ev.getAction(), x, y);
    }

    /**
     * Drags the touched item vertically. A move adds the pointer's change to the item's top and,
     * for a Paragraph, keeps the result between destTop and startTop: destTop 100, startTop 400,
     * top 380 and a move of +50 give 400. Up and cancel release the drag, and the result is always
     * true.
     */
    public boolean dispatchTouchAction(int act, int x, int y) {

        BaseView touchedItem = this.getTouchedItem();
        if (act == MotionEvent.ACTION_CANCEL) {
            releaseTouchedItem(touchedItem);
        } else if (act == MotionEvent.ACTION_DOWN) {
            // The starting Y is recorded only when an item is already set.
            if (this.getTouchedItem() != null) {
                lastTouchY = y;
            }
        } else if (act == MotionEvent.ACTION_UP) {
            releaseTouchedItem(touchedItem);
        } else if (act == MotionEvent.ACTION_MOVE && touchedItem != null) {
            int dy = y - lastTouchY;
            int ny = touchedItem.getTop() + dy;
            if (touchedItem.getScreen() instanceof Paragraph) {
                Paragraph p = ((Paragraph) touchedItem.getScreen());
                if (ny < p.destTop) {
                    ny = (int) p.destTop;
                }
                touchedItem.setCurrentY(ny > p.startTop ? (int) p.startTop : ny);
                p.bindTouch();
            }
            lastTouchY = y;
        }
        return true;
    }

    private void releaseTouchedItem(BaseView touchedItem) {
        if (touchedItem != null && touchedItem.getScreen() instanceof Paragraph) {
            ((Paragraph) touchedItem.getScreen()).releaseDrag();
        }
        this.setTouchedItem(null);
    }

    /**
     * dispatch key down event to the framework.
     */
    public boolean dispatchKeyDown(int keyCode, KeyEvent event) {

        // A blocked TouchGuard drops the event and returns false without touching dispatchingKey.
        if (TouchGuard.isBlocked()) {
            return false;
        }

        dispatchingKey = true;
        boolean consumed = false;

        int mappedCode = mapKeyCode(keyCode, event);

        // Codes of 0 or below, such as the -1 for an unmapped key, skip the key mapper; the Ctrl
        // argument is always false.
        if (mappedCode > 0) {
            boolean altDown = event.isAltPressed();
            boolean shiftDown = event.isShiftPressed();
            boolean symDown = event.isSymPressed();
            consumed = keyMapper.sendKeyDown(mappedCode, altDown, false, shiftDown,
                    symDown);

        }
        // Keys the mapper did not take are pressed as navigation keys with codes -1 to -5 and
        // passed to the page switcher.
        if (!consumed) {
            if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
                keyMapper.pressNavKey(-5);
                consumed = rootContainer.onKeyDown(keyCode, event);
            } else if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
                keyMapper.pressNavKey(-3);
                consumed = rootContainer.onKeyDown(keyCode, event);
            } else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
                keyMapper.pressNavKey(-4);
                consumed = rootContainer.onKeyDown(keyCode, event);
            } else if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
                keyMapper.pressNavKey(-1);
                consumed = rootContainer.onKeyDown(keyCode, event);
            } else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
                keyMapper.pressNavKey(-2);
                consumed = rootContainer.onKeyDown(keyCode, event);
            } else if (keyCode == KeyEvent.KEYCODE_BACK) { // BACK Key
                // Only the first Back of a repeat posts code 8 and reaches the page switcher;
                // repeats return false. The handler is used without a null check.
                if (event.getRepeatCount() == 0) {
                    final Message msg = Message.obtain();
                    msg.what = 8;
                    handler.sendMessage(msg);

                    consumed = rootContainer.onKeyDown(keyCode, event);
                }
            } else if (!consumed) {
                consumed = rootContainer.onKeyDown(keyCode, event);
            }
        }

        dispatchingKey = false;
        return consumed;
    }

    /**
     * dispatch key press event to the framework.
     */
    public boolean dispatchKeyPress(int keyCode, KeyEvent event) {

        // Press events go only to the key mapper; there is no fallback.
        if (TouchGuard.isBlocked()) {
            return false;
        }

        dispatchingKey = true;
        int mappedCode = mapKeyCode(keyCode, event);
        boolean consumed = false;

        if (mappedCode > 0) {
            boolean altDown = event.isAltPressed();
            boolean shiftDown = event.isShiftPressed();
            boolean symDown = event.isSymPressed();
            consumed = keyMapper.sendKeyPress(mappedCode, altDown, false, shiftDown,
                    symDown);
        }

        dispatchingKey = false;

        return consumed;
    }

    /**
     * dispatch key up event to the framework.
     */
    public boolean dispatchKeyUp(int keyCode, KeyEvent event) {

        // Release mirrors dispatchKeyDown's fallback: navigation keys are released with the same
        // negative codes, Menu releases the right soft key when AppSettings.reconnectEnabled is
        // set and the left one otherwise, and key codes 7 to 16 (KEYCODE_0 to KEYCODE_9) are
        // released unchanged.
        if (TouchGuard.isBlocked()) {
            return false;
        }

        dispatchingKey = true;
        int mappedCode = mapKeyCode(keyCode, event);
        boolean consumed = false;

        if (mappedCode > 0) {
            boolean altDown = event.isAltPressed();
            boolean shiftDown = event.isShiftPressed();
            boolean symDown = event.isSymPressed();
            consumed = keyMapper.sendKeyUp(mappedCode, altDown, false, shiftDown, symDown);
        }
        if (!consumed) {
            if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
                keyMapper.releaseNavKey(-5);
            } else if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
                keyMapper.releaseNavKey(-3);
            } else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
                keyMapper.releaseNavKey(-4);
            } else if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
                keyMapper.releaseNavKey(-1);
            } else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
                keyMapper.releaseNavKey(-2);
            } else if (keyCode == KeyEvent.KEYCODE_MENU) { // MENU Key
                if (AppSettings.reconnectEnabled) {
                    keyMapper.releaseNavKey(Component.SOFT_KEY_RIGHT);
                } else
                    keyMapper.releaseNavKey(Component.SOFT_KEY_LEFT);
            } else if (keyCode > 6 && keyCode < 17) { // Num Keypad
                keyMapper.releaseNavKey(keyCode);
            } else if ("Milestone".equals(DisplayConfig.deviceModel)
                    || "XT701".equals(DisplayConfig.deviceModel)
                    || "XT702".equals(DisplayConfig.deviceModel)) { // Alt Keypad
                // On the three listed device models an Alt release only arms shiftPending. The
                // next other key released while armed, or with meta state 18, is translated
                // through the letter table and released, which disarms it; letters outside the
                // table are released unchanged.
                if (keyCode != KeyEvent.KEYCODE_ALT_LEFT && keyCode != KeyEvent.KEYCODE_ALT_RIGHT) {
                    if (shiftPending || event.getMetaState() == 18) {
                        switch (keyCode) {
                            case KeyEvent.KEYCODE_E:
                                keyCode = 10;
                                break;
                            case KeyEvent.KEYCODE_I:
                                keyCode = 15;
                                break;
                            case KeyEvent.KEYCODE_O:
                                keyCode = 16;
                                break;
                            case KeyEvent.KEYCODE_P:
                                keyCode = 7;
                                break;
                            case KeyEvent.KEYCODE_Q:
                                keyCode = 8;
                                break;
                            case KeyEvent.KEYCODE_R:
                                keyCode = 11;
                                break;
                            case KeyEvent.KEYCODE_T:
                                keyCode = 12;
                                break;
                            case KeyEvent.KEYCODE_U:
                                keyCode = 14;
                                break;
                            case KeyEvent.KEYCODE_W:
                                keyCode = 9;
                                break;
                            case KeyEvent.KEYCODE_Y:
                                keyCode = 13;
                                break;
                            default:
                                break;
                        }

                        keyMapper.releaseNavKey(keyCode);
                        shiftPending = false;
                    }
                } else {
                    shiftPending = true;
                }
            }
        }
        dispatchingKey = false;
        return consumed;
    }

    /**
     * map Android system keyCodes to the corresponding keyCode defined in the
     * framework.
     */
    public int mapKeyCode(int keyCode, KeyEvent event) {
        // Maps by display label first: a digit becomes its character value ('7' gives 55) and a
        // letter its upper-case value ('q' gives 81). Only keys without such a label go through
        // the key-code table, and a key in neither gives -1.
        int mapCode = -1;
        char unicodeChar = event.getDisplayLabel();
        if ((unicodeChar >= '0') && (unicodeChar <= '9')) {
            mapCode = unicodeChar - 48 + 48;
        } else if (((unicodeChar >= 'a') && (unicodeChar <= 'z'))
                || ((unicodeChar >= 'A') && (unicodeChar <= 'Z'))) {
            // Both cases give the upper-case character value: 'A' and 'a' give 65.
            if (unicodeChar >= 'a')
                mapCode = unicodeChar - 97;
            else {
                mapCode = unicodeChar - 65;
            }
            mapCode += 65;
        } else
            switch (keyCode) {
                case KeyEvent.KEYCODE_BACK:
                    mapCode = 8;
                    break;
                case KeyEvent.KEYCODE_DPAD_UP:
                    mapCode = 16;
                    break;
                case KeyEvent.KEYCODE_DPAD_DOWN:
                    mapCode = 17;
                    break;
                case KeyEvent.KEYCODE_DPAD_LEFT:
                    mapCode = 14;
                    break;
                case KeyEvent.KEYCODE_DPAD_RIGHT:
                    mapCode = 15;
                    break;
                case KeyEvent.KEYCODE_DPAD_CENTER:
                    mapCode = 167;
                    break;
                case KeyEvent.KEYCODE_VOLUME_UP:
                    mapCode = 1117;
                    break;
                case KeyEvent.KEYCODE_VOLUME_DOWN:
                    mapCode = 1118;
                    break;
                case KeyEvent.KEYCODE_CAMERA:
                    mapCode = 1027;
                    break;
                case KeyEvent.KEYCODE_SPACE:
                    mapCode = 32;
                    break;
                case KeyEvent.KEYCODE_ENTER:
                    mapCode = 13;
                    break;
                case KeyEvent.KEYCODE_DEL:
                    mapCode = 127;
                    break;
                case KeyEvent.KEYCODE_MENU:
                    mapCode = 91;
                    break;
                case KeyEvent.KEYCODE_SEARCH:
                    mapCode = 1084;
                    break;
                default:
                    break;
            }
        return mapCode;
    }

    /**
     * Posts code 9; like postInvalidate it sends without creating a missing handler, so the
     * manager must not have been released.
     */
    public synchronized void requestRepaint() {
        Message msg = Message.obtain();
        msg.what = 9;
        handler.sendMessage(msg);
    }

    /**
     * Always posts code 16, even on the main thread.
     */
    public synchronized void postInvalidate(View view) {
        final Message msg = Message.obtain();
        msg.what = 16;
        msg.obj = view;
        handler.sendMessage(msg);
    }

    /**
     * Redraws item while holding ViewLock.lock. A component with its own view is invalidated
     * directly or through code 14, an IconItem repaints its container's pull scroll view, and any
     * other component invalidates only its rectangle inside the layout owner's view.
     */
    public void invalidateComponent(final Component item) {
        synchronized (ViewLock.lock) {
            if ((item.getLayout() instanceof AbsoluteLayoutProvider)
                    && (item.getLayout() instanceof View)) {
                if (PlatformUtil2.isMainThread()) {
                    ((View) item.getLayout()).invalidate();
                } else {
                    final Message msg = Message.obtain();
                    msg.what = 14;
                    msg.obj = (View) item.getLayout();
                    handler.sendMessage(msg);
                }
            } else if (item instanceof IconItem) {
                PlatformUtil2.runOnUiThread(new Callback() {
                    @Override
                    public Object call(Object data) {
                        if (item.container instanceof Container
                                && item.container.getLayout() instanceof PullScrollView) {
                            ((PullScrollView) item.container.getLayout()).asLayout()
                                    .postInvalidate();
                        }
                        return data;
                    }
                }, null);

            } else {
                Component owner = findLayoutOwner(item);
                AbsoluteLayoutProvider ownerLayout = owner.getLayout();
                if ((ownerLayout instanceof AbsoluteLayoutProvider)
                        && (ownerLayout instanceof View)) {

                    // The rectangle is the item's position relative to the owner plus the owner's
                    // insets: item at (130, 260) and owner at (100, 200) with insets 4 and 6 give
                    // left 34 and top 66, then the item's width and height are added.
                    int left = item.getPositionX() - owner.getPositionX()
                            + owner.getLeftInset();
                    int top = item.getPositionY() - owner.getPositionY();
                    int top2 = owner.getTopInset() + top;

                    ((View) ownerLayout).postInvalidate(left, top2,
                            left + item.getOuterWidth(), top2 + item.getOuterHeight());
                    // A TouchGuard update is requested only in this last case.
                    TouchGuard.requestUpdate();
                }
            }

        }
    }

}
