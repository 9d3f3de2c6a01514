/*
 * Routes UI component clicks either to fixed navigation commands or to the generic dispatcher in
 * ComponentBuilder. One lazily created instance acts as the ClickListener. componentClick drops
 * sources that are not Clickable. It then lets handleSpecialCommand consume an OptionItem that
 * matches one of FrameManager's fixed entries, and otherwise dispatches with the current frame as
 * holder. dispatchItem chooses, for a given holder, between showing its soft-key menu as a popup
 * and dispatching the item. dispose clears the shared instance so the next getInstance builds a
 * new one.
 */
package com.calvolia.lcdui;

import com.calvolia.app.AppManager;
import com.calvolia.config2.Strings;
import com.calvolia.net2.Disposable;
import com.calvolia.settings.AppSettings;

public class ComponentClickHandler implements Disposable, ClickListener {
    /**
     * Null until the first getInstance call, and again after dispose.
     */
    private static ComponentClickHandler instance = null;

    private ComponentClickHandler() {
    }

    public static ComponentClickHandler getInstance() {
        if (instance == null) {
            instance = new ComponentClickHandler();
        }
        return instance;
    }

    @Override
    public void componentClick(Component source, int x, int y, int mode) {
        // A null source fails both instanceof tests and returns here, as does any component that
        // is not Clickable.
        if ((source instanceof Component == false) || !(source instanceof Clickable)) {
            return;
        }
        // An OptionItem that matches a fixed frame entry is fully handled there and is not
        // dispatched.
        if ((source instanceof OptionItem) && handleSpecialCommand((OptionItem) source)) {
            return;
        }
        // The current frame is cast to BackgroundStyle to serve as the holder, so a frame of
        // another type throws ClassCastException.
        ComponentBuilder.dispatchClick((Clickable) source, ((BackgroundStyle) FrameManager.getCurrentFrame()), source);
    }

    protected void dispatchItem(ActiveItemHolder holder, com.calvolia.lcdui.Clickable item, com.calvolia.lcdui.Component source) {
        if (item == null) {
            // Set only when the file-browser branch below adjusts the menu, so that the buttons
            // are rebuilt after the popup is shown.
            boolean needClearPush = false;
            if (holder.navigator.isFocused()) {
                TouchGuard.invalidate(holder.navigator);
                boolean flag = false;
                // For a FileBrowser whose app has fileSelectorLeft set and a fileSelectorFlag that
                // differs from AppSettings.reconnectEnabled, the menu wheel is moved to the
                // navigator's enabled or disabled index to match the flag.
                if (((holder != null) && (holder instanceof FileBrowser) && (AppManager.currentApp.fileSelectorLeft) && (AppManager.currentApp.fileSelectorFlag != AppSettings.reconnectEnabled))) {
                    if (AppManager.currentApp.fileSelectorFlag) {
                        ((DateWheelList) holder.softKeyMenu.content).setSelectedIndex(holder.softKeyMenu.navigator.enabledIndex);
                        // flag becomes true only in this branch, so the wheel's enabled field ends
                        // up equal to fileSelectorFlag.
                        flag = true;
                        ((DateWheelList) holder.softKeyMenu.content).enabled = flag;
                    } else {
                        ((DateWheelList) holder.softKeyMenu.content).setSelectedIndex(holder.softKeyMenu.navigator.disabledIndex);
                        ((DateWheelList) holder.softKeyMenu.content).enabled = flag;
                    }
                    needClearPush = true;
                }
                PopupManager.showPopup(holder.softKeyMenu);
                if (needClearPush) {
                    ((FileBrowser) holder).setupButtons(AppManager.currentApp.fileSelectorFlag, true);
                    ((FileBrowser) holder).setupButtons(AppManager.currentApp.fileSelectorFlag, false);
                }
            }
        } else {
            TouchGuard.invalidate(holder.navigator);
            // The selected-item comparison applies only when the menu wheel has more than one
            // child; otherwise the item is always dispatched.
            if ((holder.softKeyMenu != null) && (((DateWheelList) holder.softKeyMenu.content).childCount > 1)) {
                // Clicking the entry that is already selected dispatches it only if it has a click
                // URL; otherwise it reopens the menu when the navigator is focused.
                if (item.equals(((DateWheelList) holder.softKeyMenu.content).getSelectedItem())) {
                    if (item.getClickUrl() != null) {
                        ComponentBuilder.dispatchClick(item, holder, source);
                    } else if (holder.navigator.isFocused()) {
                        PopupManager.showPopup(holder.softKeyMenu);
                    }
                } else {
                    ComponentBuilder.dispatchClick(item, holder, source);
                }
            } else {
                ComponentBuilder.dispatchClick(item, holder, source);
            }
        }
    }

    /**
     * Same dispatch as the plain branches of dispatchItem, followed by a TouchGuard repaint.
     */
    public void dispatchAndUpdate(ActiveItemHolder holder, Clickable item, Component source) {
        ComponentBuilder.dispatchClick(item, holder, source);
        TouchGuard.repaint();
    }

    /**
     * Checks the item against the home, detail, list, menu, help and options entries in that
     * order. The first match clears popups and sends its command byte, with only the menu entry
     * passing Strings.commandArg. Any match returns true, and no match returns false so the caller
     * dispatches normally.
     */
    protected static boolean handleSpecialCommand(OptionItem item) {
        boolean breaker = true;
        if (FrameManager.getInstance().homeFrame.equals(item)) {
            PopupManager.clearAllPopups();
            UiManager.getInstance().commandHandler.processCmd(null, (byte) 103, null);
        } else if (FrameManager.getInstance().detailFrame.equals(item)) {
            PopupManager.clearAllPopups();
            UiManager.getInstance().commandHandler.processCmd(null, (byte) 102, null);
        } else if (FrameManager.getInstance().listFrame.equals(item)) {
            PopupManager.clearAllPopups();
            UiManager.getInstance().commandHandler.processCmd(null, (byte) 101, null);
        } else if (FrameManager.getInstance().menuFrame.equals(item)) {
            PopupManager.clearAllPopups();
            UiManager.getInstance().commandHandler.processCmd(null, (byte) 2, Strings.commandArg);
        } else if (FrameManager.getInstance().helpFrame.equals(item)) {
            PopupManager.clearAllPopups();
            UiManager.getInstance().commandHandler.processCmd(null, (byte) 15, null);
        } else if (FrameManager.getInstance().optionsFrame.equals(item)) {
            // The options entry opens a blank frame unless the current frame's mode is 6, and it
            // still counts as handled in that case.
            if (FrameManager.getCurrentFrame().mode != 6) {
                PopupManager.clearAllPopups();
                FrameManager.getInstance().openBlankFrame();
            }
        } else {
            breaker = false;
        }
        return breaker;
    }

    @Override
    public void dispose() {
        instance = null;
    }
}
