/*
 * Tracks which dialog panel is on top and keeps a history of the dialogs beneath it. It adds
 * dialogs to and removes them from the platform layout through DHLayoutManager. All state is
 * static: currentDialog is the dialog shown, backDialog is set through pushDialog, and dialogStack
 * holds dialogs displaced by either showDialog or pushDialog, so both kinds share one stack.
 * showDialog stacks the old current dialog and posts the new one. closeDialog reverses this along
 * several paths chosen by category, modality and the content's last child, often popping the stack
 * back into currentDialog, and it prints exceptions rather than throwing them.
 */
package com.calvolia.lcdui;

import com.calvolia.adapter.MscLogger;
import com.calvolia.adapter.PlatformUtil2;
import com.calvolia.adapter.ui.androidLayout.DHLayoutManager;
import com.calvolia.net2.Disposable;

import java.util.Stack;

public class DialogManager implements Disposable {

    static DialogManager instance = null;

    private DialogManager() {
    }

    /**
     * Creates the instance lazily and without locking; dialog state is static, so the instance
     * matters only for dispose().
     */
    public static DialogManager getInstance() {
        if (instance == null) {
            instance = new DialogManager();
        }
        return instance;
    }

    /**
     * Raw stack whose entries closeDialog casts back to DialogPanel when popping, so only dialogs
     * may be pushed onto it.
     */
    public static Stack dialogStack = new Stack();

    public static DialogPanel currentDialog = null;

    public static DialogPanel backDialog = null;

    /**
     * Only the previous backDialog is stacked, not newDialog itself, and the first call just sets
     * backDialog. Example: pushDialog(A) then pushDialog(B) leaves the stack as [A] and backDialog
     * as B.
     */
    public static void pushDialog(DialogPanel newDialog) {
        if (backDialog != null) {
            dialogStack.push(backDialog);
        }
        backDialog = newDialog;
    }

    public static void showDialog(final DialogPanel showDialog) {
        PlatformUtil2.hideSoftInput();
        // The outgoing dialog is stacked only if it differs from the new one and is not already on
        // the stack, so showing the same dialog twice adds no duplicate entry.
        if (currentDialog != null && !currentDialog.equals(showDialog) && !dialogStack.contains(currentDialog)) {
            dialogStack.push(currentDialog);
        }
        if (showDialog != null) {
            // Posting only when the dialog changes keeps one dialog from being added to the layout
            // twice; layout, focus and refresh still run on every call with a non-null dialog.
            if (!showDialog.equals(currentDialog)) {
                DHLayoutManager.getInstance().postDialogItem(showDialog);
            }
            currentDialog = showDialog;
            currentDialog.layout();
            currentDialog.updateFocus(true, false);
            currentDialog.refreshLayout();
            TouchGuard.repaint();
        }
    }

    /**
     * A null closeDialog passes this test only when currentDialog or backDialog is null, and then
     * does nothing. Any other dialog passes. A dialog with no content panel, or a modal one whose
     * last child is not a Tree, takes the category path below. A non-modal dialog, or one ending
     * in a Tree, takes the second path.
     */
    public static void closeDialog(DialogPanel closeDialog) {
        try {
            if (closeDialog != null || closeDialog == currentDialog || closeDialog == backDialog) {
                if (closeDialog == null || closeDialog.contentPanel == null
                        || (!(closeDialog.contentPanel.lastChild instanceof Tree)) && closeDialog.modal) {
                    if (closeDialog != null) {
                        // Category "msc" uses the stack as the history of current dialogs: closing
                        // the current one restores the previous one, and closing a stacked one
                        // drops it. A null category throws here, and the catch prints it and ends
                        // the close.
                        if (closeDialog.category.equals("msc")) {
                            if (closeDialog == null || closeDialog.equals(currentDialog)) {
                                if (dialogStack != null && !dialogStack.empty()) {
                                    if (DHLayoutManager.getInstance() != null) {
                                        DHLayoutManager.getInstance().hideDialogItem((Component) currentDialog);
                                    }
                                    currentDialog = (DialogPanel) dialogStack.pop();
                                    if (DHLayoutManager.getInstance() != null) {
                                        DHLayoutManager.getInstance().postDialogItem(currentDialog);
                                    }
                                } else {
                                    if (DHLayoutManager.getInstance() != null) {
                                        DHLayoutManager.getInstance().hideDialogItem((Component) currentDialog);
                                    }
                                    // The current dialog stays locked when the header is missing
                                    // or its mode is 4; otherwise lockedFlag is cleared before the
                                    // reference is dropped.
                                    if (currentDialog == null || closeDialog == null || closeDialog.header == null || closeDialog.header.getMode() == 4) {

                                    } else {
                                        currentDialog.lockedFlag = false;
                                    }

                                    currentDialog = null;
                                }
                            } else {
                                // While the stack has entries, a non-current msc dialog is only
                                // removed from the stack; it is hidden from the layout only when
                                // the stack is empty.
                                if (dialogStack != null && !dialogStack.empty()) {
                                    dialogStack.removeElement(closeDialog);

                                } else {
                                    if (DHLayoutManager.getInstance() != null) {
                                        DHLayoutManager.getInstance().hideDialogItem((Component) closeDialog);
                                    }
                                }
                            }
                        } else {
                            // Other categories use the stack as the history of back dialogs. The
                            // popped entry becomes backDialog and is hidden from the layout, and
                            // the current dialog is unlocked. With an empty stack, the old
                            // backDialog is hidden and cleared instead.
                            closeDialog.setState((byte) 0);
                            if (dialogStack != null && !dialogStack.empty()) {
                                backDialog = (DialogPanel) dialogStack.pop();
                                if (DHLayoutManager.getInstance() != null) {
                                    DHLayoutManager.getInstance().hideDialogItem((Component) backDialog);
                                }
                                if (currentDialog != null) {
                                    currentDialog.lockedFlag = false;
                                }
                            } else {
                                if (DHLayoutManager.getInstance() != null) {
                                    DHLayoutManager.getInstance().hideDialogItem((Component) backDialog);
                                }
                                if (currentDialog != null) {
                                    currentDialog.lockedFlag = false;
                                }
                                backDialog = null;
                            }

                        }
                    }
                } else {
                    // A non-modal dialog is hidden and dropped from the stack. If no dialog is
                    // then current, the top of the stack, if any, is popped, made current and
                    // posted.
                    if (!closeDialog.modal) {
                        DHLayoutManager.getInstance().hideDialogItem((Component) closeDialog);
                        if (dialogStack != null) {
                            if (dialogStack.contains(closeDialog)) {
                                dialogStack.remove(closeDialog);
                            }
                            if (currentDialog == closeDialog) {
                                currentDialog = null;
                            }

                            if (!dialogStack.empty() && currentDialog == null) {
                                currentDialog = (DialogPanel) dialogStack.pop();
                                if (DHLayoutManager.getInstance() != null) {
                                    DHLayoutManager.getInstance().postDialogItem(currentDialog);
                                }
                            }
                        }
                    } else {
                        // The closed dialog leaves the layout and the popped dialog becomes current
                        // and is re-added. The empty-stack case removes the current dialog from the layout.
                        if (dialogStack != null && !dialogStack.empty()) {
                            DHLayoutManager.getInstance().hideDialogItem((Component) closeDialog);
                            currentDialog = (DialogPanel) dialogStack.pop();
                            DHLayoutManager.getInstance().postDialogItem(currentDialog);
                        } else {
                            DHLayoutManager.getInstance().hideDialogItem((Component) currentDialog);
                            currentDialog = null;
                        }
                    }
                }
            } else {
                // Reached only with a null closeDialog while currentDialog and backDialog are both
                // set.
                if (dialogStack != null && !dialogStack.empty()) {
                    dialogStack.removeElement(closeDialog);
                    if (DHLayoutManager.getInstance() != null) {
                        DHLayoutManager.getInstance().hideDialogItem((Component) closeDialog);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Closes context menu (LayoutMetrics) dialogs, checking the current one before the stacked ones.
     */
    public static void closeTransientDialogs() {
        if (currentDialog != null && (currentDialog.contentPanel != null)
                && (currentDialog.contentPanel.lastChild instanceof LayoutMetrics)) {
            closeDialog(currentDialog);
        }

        if (dialogStack != null && !dialogStack.empty()) {
            // Walking from the top index down keeps lower indices in place when a close pops or
            // removes the entry at or above i.
            for (int i = dialogStack.size() - 1; i >= 0; i--) {
                DialogPanel dialog = (DialogPanel) dialogStack.elementAt(i);
                if (dialog != null && dialog.contentPanel != null
                        && (dialog.contentPanel.lastChild instanceof LayoutMetrics)) {
                    closeDialog(dialog);
                }
            }
        }
    }

    /**
     * closeDialog never repaints by itself, so this wrapper adds the repaint.
     */
    public static void closeDialogAndRelayout(DialogPanel closeDialog) {

        closeDialog(closeDialog);
        TouchGuard.repaint();
    }

    /**
     * Lays the current dialog out again (after a screen size or application change) and repaints.
     */
    public static void refresh() {
        if (currentDialog != null) {
            currentDialog.relayout();
        }
        TouchGuard.repaint();
    }

    /** Whether the area (canvas coordinates) lies wholly inside the box of the dialog on top. */
    public static boolean isAreaCovered(int x, int y, int w, int h) {
        // Example: a content box at (10, 20) sized 100x50 covers the area (10, 20, 100, 50), since
        // 110 <= 110 and 70 <= 70. It does not cover (10, 20, 101, 50), whose right edge is 111.
        // With no current dialog or no content panel, no area counts as covered.
        if (currentDialog == null || currentDialog.contentPanel == null) {
            return false;
        }
        IconLabel box = currentDialog.contentPanel;
        int bx = box.getAbsoluteX();
        int by = box.getAbsoluteY();
        return x >= bx && y >= by && x + w <= bx + box.getWidth() && y + h <= by + box.getHeight();
    }

    public static void closeCurrentDialog() {
        closeDialog(currentDialog);
    }

    public static void closeStaleDialog() {
        // The conditional binds loosest, so b is false only when a current dialog exists,
        // UiManager has an instance and the current dialog is its aux view. In every other case,
        // including no current dialog, closeDialog runs.
        boolean b = currentDialog != null
                && UiManager.getInstance() != null
                && currentDialog == UiManager.getInstance().getAuxView() ? false
                : true;

        if (b) {
            closeDialog(currentDialog);
        }
    }

    @Override
    public void dispose() {
        // Only currentDialog, the stack and the instance are reset, and backDialog keeps its
        // value; the next getInstance() builds a fresh instance.
        if (currentDialog != null) {
            synchronized (currentDialog) {
                MscLogger.logMessage("dispose currentDialog null!!");
                currentDialog = null;
            }
        }
        clearDialogStack();
        instance = null;
    }

    public static void clearDialogStack() {
        if (dialogStack != null) {
            dialogStack.removeAllElements();
        }
    }

    public static boolean onPointerEvent(int type, int x, int y, int kind) {
        if (currentDialog == null || currentDialog.contentPanel == null
                || (currentDialog.contentPanel.state == 2 || currentDialog.layoutType != 3)) {

        }

        return false;
    }

    /**
     * A null view skips the post but still repaints.
     */
    public static void invalidateView(ContentView view) {
        if (view != null) {
            DHLayoutManager.getInstance().postShowDialogView(view);
        }
        TouchGuard.repaint();
    }

    public static void refreshView(ContentView view) {
        DHLayoutManager.getInstance().dismissDialogIfCurrent(view);
    }

    /** On the UI thread, after the attachContent that the loading thread posted before it. */
    public static void replaceView(final Paragraph oldAvatar, final ContentView newAvatar) {
        // The callback ignores its argument and returns null; both views are final so the
        // anonymous class can capture them.
        PlatformUtil2.runOnUiThread(new com.calvolia.net2.Callback() {
            public Object call(Object arg) {
                DHLayoutManager.getInstance().hideContentView(oldAvatar, newAvatar);
                return null;
            }
        }, null);
    }

    public static void removeView(ContentView view) {
        DHLayoutManager.getInstance().updateDialogView(view);
    }
}
