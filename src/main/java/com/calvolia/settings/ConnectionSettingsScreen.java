/*
 * Connection settings page: loadComponents binds the widgets from the layout, show fills them from
 * AppSettings and wires the save item and BACK, and applySettings writes the auto start flag,
 * server URL and provider back through AppSettings.saveSysSettings. The state field links saving
 * and leaving: a save moves it from 0 to 1, the confirmation button sets 2, and confirmExit skips
 * its discard prompt at 2.
 */
package com.calvolia.settings;

import com.calvolia.adapter.PlatformUtil2;
import com.calvolia.app.AppManager;
import com.calvolia.config2.Strings;
import com.calvolia.lcdui.CachedPage;
import com.calvolia.lcdui.ClickListener;
import com.calvolia.lcdui.Component;
import com.calvolia.lcdui.EditField;
import com.calvolia.lcdui.ExpandableItem;
import com.calvolia.lcdui.FrameManager;
import com.calvolia.lcdui.ItemGroup;
import com.calvolia.lcdui.ListContainer;
import com.calvolia.lcdui.MenuItem2;
import com.calvolia.lcdui.MessageBox;
import com.calvolia.lcdui.PopupManager;
import com.calvolia.lcdui.SelectBox;
import com.calvolia.lcdui.UiManager;
import com.calvolia.lcdui.ViewLock;
import com.calvolia.net2.Callback;

/**
 * 连接设置
 */
public class ConnectionSettingsScreen implements Callback,
        ClickListener {
    //--------------------- components ---------------------
    ItemGroup savePasswordItem;
    SelectBox providerItem;
    MenuItem2 saveMenu;
    EditField urlField = null;
    //--------------------- screen ---------------------
    public CachedPage screen = null;
    public MessageBox dialog = null;
    //--------------------- savePassword ---------------------
    private ExpandableItem savePasswordBox = null;
    private int state = 0;// 0: idle, 1: saving, 2: save confirmed

    /**
     * Needs loadComponents first, which sets every widget field; each call creates a new dialog.
     */
    public void show() {
        screen.titleBar.setButtonsVisible(true, false);
        dialog = new MessageBox(1);
        savePasswordItem.setData(String.valueOf(AppSettings.autoStart));
        savePasswordItem.setChecked(AppSettings.autoStart);
        savePasswordItem.setChecked(AppSettings.autoStart);
        if (savePasswordBox != null)
            savePasswordBox.setChecked(AppSettings.autoStart);
        urlField.setText(AppSettings.currentUrl);

        if (AppManager.currentApp.readOnly) {
            urlField.setReadOnly(true);
        } else
            urlField.setReadOnly(false);

        screen.panel.titleBar.leftEnabled = false;
        screen.panel.titleBar.setLeftItem(FrameManager.getInstance().closeFrame);
        screen.panel.items = new MenuItem2[1];
        screen.panel.items[0] = this.saveMenu;

        screen.panel.titleBar.rightEnabled = true;
        screen.panel.titleBar.setBackground((Object) null);
        screen.panel.titleBar.setLabel(saveMenu.getText(), true);
        screen.panel.setMainItem(saveMenu);
        // BACK asks whether to drop the changes before leaving
        screen.backAction = new Runnable() {
            public void run() {
                confirmExit();
            }
        };

        // The dropdown is rebuilt with "Default" first, then each APN name. A provider missing
        // from the list, or any provider when the list is null, is reset to "Default" in
        // AppSettings itself: providerName "apn2" with APNs ["apn1", "apn2"] stays and is
        // selected.
        if (providerItem != null) {
            providerItem.dropdownContainer.content.reset();
            if (!"".equals(AppSettings.providerName) && AppSettings.providerName != null) {
                providerItem.setDisplayText(AppSettings.providerName);
                providerItem.setReadOnly(true);
            }
            boolean isExists = false;
            String[] apnList = PlatformUtil2.getApnList();
            if (apnList != null && providerItem != null) {
                providerItem.addItem("Default");
                for (int i = 0; i < apnList.length; i++) {
                    if (apnList[i].equals(AppSettings.providerName))
                        isExists = true;
                    providerItem.addItem(apnList[i]);
                }


            }
            // Unlocks the box unless the app sets readOnlyFlag.
            if (!AppManager.currentApp.readOnlyFlag) {
                providerItem.setReadOnly(false);
            }
            if (!isExists) AppSettings.providerName = "Default";
            providerItem.selectByKey(AppSettings.providerName);
        }
        ViewLock.relayout(screen);
    }

    public void loadComponents() {
        UiManager uiManager = UiManager.getInstance();
        savePasswordItem = (ItemGroup) UiManager.findElement((Object) screen, "SAVEPASSWORD");
        //服务器地址
        urlField = (EditField) UiManager.findElement((Object) screen, "URL");

        savePasswordItem.setText(Strings.savePasswordLabel);
        screen.titleBar.setTitle(Strings.connectionSettingsTitle);

        //save
        saveMenu = (MenuItem2) UiManager.findElement((Object) screen, "menusave");
        saveMenu.setText(Strings.saveLabel);
        saveMenu.setListener(this);

        ListContainer ls = (ListContainer) UiManager.findElement((Object) screen, "serviceurl");
        ls.setText(uiManager, Strings.serviceUrlTitle);
        ls = (ListContainer) UiManager.findElement((Object) screen, "dialtype");
        ls.setText(uiManager, Strings.dialTypeTitle);

        providerItem = (SelectBox) UiManager.findElement((Object) screen, "PROVIDER");
        savePasswordBox = (ExpandableItem) UiManager.findElement((Object) screen, "savepassword");
    }


    /**
     * 离开页面
     */
    public void confirmExit() {

        // Button one only hides the prompt; button two also closes the page without saving.
        if (state != 2 && hasChanges()) {
            state = 0;
            dialog.setButtonOneListener(new ClickListener() {
                public void componentClick(Component component, int clickCount, int index, int times) {
                    dialog.hide();
                }
            });
            dialog.setButtonTwoListener(new ClickListener() {

                public void componentClick(Component component, int clickCount, int index, int times) {
                    dialog.hide();
                    UiManager.closeFrame(screen, false, false);
                }
            });
            UiManager.showDialogButtons(dialog, MessageBox.titleText, Strings.discardChangesPrompt, null, 5, (byte) 6, false, false, null);
        } else {
            state = 0;
            PopupManager.clearAllPopups();
            UiManager.closeFrame(screen, true, false);
        }


    }


    /**
     * Saves only when something changed and no save is pending. An exception from saveSysSettings
     * is printed, and the APN refresh, download save and confirmation still run.
     */
    public void applySettings() {
        if (hasChanges() && state == 0) {
            state = 1;
            AppSettings.autoStart = savePasswordItem.isChecked();
            AppSettings.currentUrl = urlField.getText().trim();
            if (providerItem != null)
                AppSettings.providerName = providerItem.getValueCopy().trim();
            else
                AppSettings.providerName = "Default";

            try {
                AppSettings.saveSysSettings(false);
            } catch (Exception e) {
                e.printStackTrace();
            }
            PlatformUtil2.getApnStatus(AppSettings.providerName);
            AppSettings.saveDownloadSettings();
            dialog.addFirstButtonListener(this);
            UiManager.showDialogButtons(dialog, MessageBox.titleText, Strings.settingsSavedMessage, null, 0, (byte) 6, false, false, null);
        } else {
            // With nothing changed and no save pending, only the history is cleared.
            if (state == 0) {
                System.out.println("checkChange");
                UiManager.getInstance().clearHistory();
            }
        }

    }

    /**
     * The dialog's first button confirms the save and sets state 2.
     */
    @Override
    public void componentClick(Component component, int index1, int index2, int button) {
        if (component == dialog.getDialogFirst()) {
            if (component != null) {
                state = 2;
                dialog.hide();
                UiManager.getInstance().clearHistory();
            }
        } else if (component == saveMenu) {
            applySettings();
        }
    }

    /**
     * Returns null without doing any work.
     */
    @Override
    public Object call(Object obj) {
        return null;
    }

    private boolean hasChanges() {
        return !(
                (AppSettings.autoStart == savePasswordItem.isChecked())
                        &&
                        (urlField.getText().trim().equals(AppSettings.currentUrl))
                        &&
                        (providerItem == null ||
                                AppSettings.providerName.equals(providerItem.getValueCopy().trim()))
        );
    }
}
