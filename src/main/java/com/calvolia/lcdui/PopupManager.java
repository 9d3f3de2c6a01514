/*
 * Shows at most one popup, a SoftKeyItem whose content is a DateWheelList, and removes it again by
 * posting it to or hiding it in the platform layout through DHLayoutManager. showPopup lays out
 * the content, restores focus on the selected option through applyFocus and sets TouchGuard.busy.
 * clearAllPopups detaches the list children and clears busy. currentPopup is the only state, and
 * it is static and public.
 */
package com.calvolia.lcdui;

import com.calvolia.adapter.PlatformUtil2;
import com.calvolia.adapter.ui.androidLayout.DHLayoutManager;
import com.calvolia.app.AppManager;
import com.calvolia.net2.Disposable;
import com.calvolia.util.StringUtils;

public class PopupManager implements Disposable {

    /**
     * singleton instance
     */
    static PopupManager instance = null;

    /**
     * current popup dialog
     */
    public static SoftKeyItem currentPopup = null;

    private PopupManager() {
    }

    /**
     * Created lazily and without locking; popup state is static, so the instance matters only for
     * dispose().
     */
    public static PopupManager getInstance() {
        if (instance == null) {
            instance = new PopupManager();
        }
        return instance;
    }

    /**
     * show popup dialog
     */
    public static void showPopup(SoftKeyItem p) {
        // A null popup, missing content and content without children all end the same way: the old
        // popup is disposed and cleared, and nothing is shown.
        if (p == null) {
            if (currentPopup != null) {
                currentPopup.dispose();
            }
            currentPopup = null;
            return;
        }

        if (p.content == null) {
            if (currentPopup != null) {
                currentPopup.dispose();
            }
            currentPopup = null;
            return;
        }
        if (p.content.firstChild == null) {
            if (currentPopup != null) {
                currentPopup.dispose();
            }
            currentPopup = null;
            return;
        }
        // From here the content is cast to DateWheelList, and later to GridPanel, and
        // FrameManager.getCurrentFrame() must not be null.
        currentPopup = p;
        if (!p.containsChild(p.content)) {
            p.addChild(p.content);
        }
        // The navigator is hidden whether or not the current frame is full screen.
        if (!FrameManager.getCurrentFrame().fullScreen) {
            if (p.navigator != null) {
                p.navigator.setVisible(false);
            }
        } else {
            if (p.navigator != null) {
                p.navigator.setVisible(false);
            }
        }
        p.shown = true;
        p.show();
        ((DateWheelList) currentPopup.content).updateButtons();
        currentPopup.updateFocus(true, false);
        p.setIndex(0);
        ((DateWheelList) currentPopup.content).realignItems();
        ((DateWheelList) currentPopup.content).layoutItems();
        ((DateWheelList) currentPopup.content).finishLayout();
        PopupManager.applyFocus();
        // busy stays set until clearAllPopups runs; hidePopup does not clear it.
        TouchGuard.busy = true;
        // While the app runs with the debug flag off, a popup that is the current frame's active child
        // dismisses the platform dialog instead of being attached. SelectBox and BinaryAttachmentPanel focus
        // items are never attached here.
        if (AppManager.isRunning() && !PlatformUtil2.debugFlagC && StringUtils.isEqual(p, FrameManager.getCurrentFrame().activeChild)) {
            PlatformUtil2.dismissDialog();
        } else {
            if (((DateWheelList) currentPopup.content).focusItem instanceof SelectBox
                    || ((DateWheelList) currentPopup.content).focusItem instanceof BinaryAttachmentPanel) {
            } else {
                ((GridPanel) currentPopup.content).layoutItems2();
                DHLayoutManager.getInstance().postDialogItem(currentPopup);
            }
        }
        TouchGuard.repaint();
    }

    /**
     * Walks backward from the content's layout through prevSibling. Each OptionItem equal to the
     * box's selected item gets focus; if several match, the last visited one stays in
     * the list's focusedChild. Exceptions are only printed.
     */
    private static void applyFocus() {
        try {
            if (((DateWheelList) currentPopup.content).focusItem instanceof SelectBox) {
                SelectBox box = (SelectBox) ((DateWheelList) currentPopup.content).focusItem;
                String identify = box.value;
                // The value only decides whether the walk runs; options are matched by
                // OptionItem.equals against the box's selectedItem.
                if (identify != null && identify != "") {
                    Component oItem = ((DateWheelList) currentPopup.content).firstChild;
                    while (oItem != null) {
                        if (oItem instanceof OptionItem && ((OptionItem) oItem).equals(box.selectedItem)) {
                            oItem.updateFocus(true, true);
                            ((DateWheelList) currentPopup.content).focusedChild = oItem;
                        }
                        oItem = oItem.prevSibling;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void hidePopup(SoftKeyItem popup) {
        if (popup != null) {
            // currentPopup is cleared even when the popup passed in is not the current one.
            popup.offsetY = 0;
            popup.updateFocus(false, false);
            popup.shown = false;
            currentPopup = null;
            DHLayoutManager.getInstance().hideDialogItem((Component) popup);
        }
    }

    public static void clearAllPopups() {
        SoftKeyItem popup;
        Component oItem;
        if (currentPopup != null) {
            popup = currentPopup;
            popup.shown = false;
            oItem = popup.firstChild;
            // The previous sibling is read before removeChild so the walk can continue once the
            // list is detached. Each removed DateWheelList is also unlocked, and other children
            // stay in place.
            while (oItem != null) {
                if (oItem instanceof DateWheelList) {
                    Component nextSibling = oItem.prevSibling;
                    oItem.offsetY = 0;
                    popup.removeChild(oItem);
                    ((DateWheelList) oItem).setLocked(false);
                    oItem = nextSibling;
                } else {
                    oItem = oItem.prevSibling;
                }
            }
            currentPopup = null;
            DHLayoutManager.getInstance().hideDialogItem((Component) popup);
        }
        // The repaint and the clearing of busy run even when no popup is shown.
        TouchGuard.repaint();
        TouchGuard.busy = false;
    }

    /**
     * After a screen size change: the shown popup is laid out again.
     */
    public static void relayoutAll() {
        // With no popup shown, nothing is laid out or repainted.
        if (currentPopup != null) {
            currentPopup.relayout();
            TouchGuard.repaint();
        }
    }

    @Override
    public void dispose() {
        // Drops the reference only; the popup is neither disposed nor hidden from the layout.
        currentPopup = null;
        instance = null;
    }
}
