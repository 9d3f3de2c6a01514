/*
 * Display settings page for skin, language and font size: loadComponents binds the select boxes
 * and fills the language list, show selects the values saved in AppSettings, and applySettings
 * writes the choices back through AppSettings.saveSrcSettings. Leaving goes through hasChanges,
 * which compares the boxes with the savedSrc fields and fontSizeIndex. The close item is shared,
 * so show swaps its listener for confirmApply, and both exit paths restore the saved listener
 * first.
 */
package com.calvolia.settings;

import com.calvolia.config2.DisplayConfig;
import com.calvolia.config2.Strings;
import com.calvolia.lcdui.ClickListener;
import com.calvolia.lcdui.Component;
import com.calvolia.lcdui.Dimens;
import com.calvolia.lcdui.FrameManager;
import com.calvolia.lcdui.ListContainer;
import com.calvolia.lcdui.MenuItem2;
import com.calvolia.lcdui.MessageBox;
import com.calvolia.lcdui.OptionItem;
import com.calvolia.lcdui.PopupManager;
import com.calvolia.lcdui.Screen;
import com.calvolia.lcdui.SelectBox;
import com.calvolia.lcdui.UiManager;
import com.calvolia.lcdui.ViewLock;

import java.util.List;

/**
 * 显示设置界面
 */
public class DisplaySettingsScreen implements ClickListener {
    //--------------------- components -----------------------------------------------------
    SelectBox skin;
    SelectBox fontSize;
    SelectBox language;
    //--------------------- cross-method -----------------------------------------------------
    private ListContainer styleSelector;
    private ListContainer fontSizeSelector;
    private ListContainer languageSelector;
    /**
     * The close item's own listener, kept while show has replaced it.
     */
    private ClickListener savedListener;
    //--------------------- member -----------------------------------------------------
    private boolean changed = false;
    //--------------------- window -----------------------------------------------------
    public Screen screen = null;
    public MessageBox dialog = null;

    /**
     * 显示窗口时初始化控件
     */
    public void show() {
        dialog = new MessageBox(1);
        //1. skin
        skin.setDisplayText(AppSettings.savedSrcName);
        // These saved values are the ones hasChanges compares against.
        skin.selectByKey(AppSettings.savedSrcName);
        //2. language
        language.setDisplayText(AppSettings.savedSrcAddress);
        language.selectByKey(AppSettings.savedSrcAddress);
        //3. fontSize
        if (DisplayConfig.keyLayout == 2)
            fontSize.setDisplayText(Strings.fontSizeLarge);
        else if (DisplayConfig.keyLayout == 1)
            fontSize.setDisplayText(Strings.fontSizeMedium);
        else if (DisplayConfig.keyLayout == 0)
            fontSize.setDisplayText(Strings.fontSizeSmall);
        // keyLayout 2, 1 and 0 pick the large, medium and small labels; any other value keeps the
        // previous text before the box is selected by it.
        fontSize.selectByKey(fontSize.getValueCopy());
        //------ init actions
        changed = false;

        screen.titleBar.setButtonsVisible(true, false);
        screen.panel.items = new MenuItem2[1];
        screen.panel.items[0] = FrameManager.getInstance().closeFrame;
        screen.panel.titleBar.setBackground(Dimens.getInstance().getMenuBackground());
        // the close item asks for confirmation first; its own listener is restored afterwards
        savedListener = screen.panel.items[0].getListener();
        screen.panel.items[0].setListener(new ClickListener() {
            @Override
            public void componentClick(Component component, int clickCount, int index, int times) {
                confirmApply();
            }
        });
        // BACK asks whether to save the changes before leaving; the shared close item gets its
        // own listener back, as other pages use it
        screen.backAction = new Runnable() {
            public void run() {
                screen.panel.items[0].setListener(savedListener);
                confirmExit();
            }
        };

        ViewLock.relayout(screen);
    }

    public void loadComponents() {
        UiManager uiManager = UiManager.getInstance();
        language = (SelectBox) UiManager.findElement((Object) screen, "LANGUAGE");
        skin = (SelectBox) UiManager.findElement((Object) screen, "SKIN");
        fontSize = (SelectBox) UiManager.findElement((Object) screen, "FONTSIZE");
        //style
        styleSelector = (ListContainer) UiManager.findElement((Object) screen, "style");
        styleSelector.setText((Object) screen, Strings.styleTitle);
        screen.titleBar.setTitle(Strings.displaySettingsTitle);

        //font size
        fontSizeSelector = (ListContainer) UiManager.findElement((Object) screen, "fontsize");
        fontSizeSelector.setText((Object) screen, Strings.fontSizeTitle);
        //language setting
        languageSelector = (ListContainer) UiManager.findElement((Object) screen, "language");
        languageSelector.setText((Object) screen, Strings.languageTitle);
        ViewLock.relayout(screen);

        // With no languages the box gets one checked option for the default language; otherwise
        // each name from getLanguageList is added in order.
        if (Strings.languages.isEmpty()) {
            MenuItem2 item = new OptionItem(Strings.defaultLanguage);
            item.setMode(1);
            item.setIcon(Dimens.getCheckIcon());
            language.setCurrentItem(item);
        } else {
            List tabs = Strings.getLanguageList();
            int c = 0;
            while (c < tabs.size()) {
                language.addItem((String) tabs.get(c));
                ++c;
            }
        }
    }

    /**
     * Both prompt buttons report to componentClick below: button one saves, button two closes
     * without saving.
     */
    public void confirmExit() {
        //if has change ,call confirm dialog
        if (hasChanges()) {
            UiManager.getInstance().secondaryPanel.setButtonTwoListener(this);
            UiManager.getInstance().secondaryPanel.setButtonOneListener(this);
            UiManager.showDialogButtons(UiManager.getInstance().secondaryPanel, MessageBox.titleText, Strings.saveChangesPrompt, null, 5, (byte) 6, false, false, null);
        } else {
            UiManager.getInstance().clearHistory();
        }
    }

    /**
     * Font labels map to 1 medium, 2 large and 0 small; an unknown label keeps the old index.
     * saveSrcSettings(true) also moves the differing savedSrc values to the new ones.
     */
    public void applySettings() {
        AppSettings.srcAddress = language.getValue();
        AppSettings.srcName = skin.getValue();
        if (fontSize.getValue().equals(Strings.fontSizeMedium)) {
            AppSettings.fontSizeIndex = 1;
        } else if (fontSize.getValue().equals(Strings.fontSizeLarge)) {
            AppSettings.fontSizeIndex = 2;
        } else if (fontSize.getValue().equals(Strings.fontSizeSmall)) {
            AppSettings.fontSizeIndex = 0;
        }

        AppSettings.saveSrcSettings(true);

    }

    /**
     * Uses this page's own dialog: button one hides it and stays, button two closes without
     * saving.
     */
    public void confirmApply() {
        screen.panel.items[0].setListener(savedListener);
        if (hasChanges()) {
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
            PopupManager.clearAllPopups();
            UiManager.closeFrame(screen, true, false);
        }
    }

    @Override
    public void componentClick(Component component, int index1, int index2, int button) {
        // Compared with the shared secondary panel's buttons, where the confirmExit prompt lives.
        if (component != null && component == UiManager.getInstance().secondaryPanel.getButtonOne()) {
            applySettings();

        } else if (component != null && component == UiManager.getInstance().secondaryPanel.getButtonTwo()) {
            UiManager.getInstance().secondaryPanel.hide();
            UiManager.closeFrame(screen, false, false);

        }
    }

    // check any change
    private boolean hasChanges() {

        // Because || stops early, fontSizeChanged runs only when language and skin both match
        // their saved values.
        changed = false;
        if (!(AppSettings.savedSrcAddress.equals(language.getValue())) ||
                !(AppSettings.savedSrcName.equals(skin.getValue())) ||
                fontSizeChanged()) {
            changed = true;
        }
        return changed;
    }

    /**
     * Sets changed only when the label's index differs from fontSizeIndex (large with index 1
     * gives 2 ≠ 1, true); it never clears changed, so it relies on hasChanges resetting it.
     */
    private boolean fontSizeChanged() {
        if (fontSize.getValue().equals(Strings.fontSizeMedium)) {
            if (AppSettings.fontSizeIndex != 1) {
                changed = true;
            }
        } else if (fontSize.getValue().equals(Strings.fontSizeLarge)) {
            if (AppSettings.fontSizeIndex != 2) {
                changed = true;
            }
        } else if (fontSize.getValue().equals(Strings.fontSizeSmall)) {
            if (AppSettings.fontSizeIndex != 0) {
                changed = true;
            }
        }
        return changed;
    }

}
