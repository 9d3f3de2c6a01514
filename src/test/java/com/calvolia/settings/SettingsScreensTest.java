package com.calvolia.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;

import com.calvolia.adapter.db.RecordStore;
import com.calvolia.app.AppManager;
import com.calvolia.config2.DisplayConfig;
import com.calvolia.config2.Strings;
import com.calvolia.adapter.ui.androidLayout.DHLayoutManager;
import com.calvolia.lcdui.ActiveItemHolder;
import com.calvolia.lcdui.BackgroundStyle;
import com.calvolia.lcdui.Component;
import com.calvolia.lcdui.ComponentClickHandler;
import com.calvolia.lcdui.EditField;
import com.calvolia.lcdui.FrameManager;
import com.calvolia.lcdui.Header;
import com.calvolia.lcdui.KeysTest;
import com.calvolia.lcdui.Screen;
import com.calvolia.lcdui.SelectBox;
import com.calvolia.lcdui.TextElement;
import com.calvolia.lcdui.TouchGuard;
import com.calvolia.lcdui.UiManager;
import com.calvolia.mscapp.Program;
import com.calvolia.mscapp.ProgramRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

/**
 * The settings screens, opened by a tap on a page that holds their fields (a
 * page the app's home links to), worked and left as a user does.
 */
@RunWith(ProgramRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SettingsScreensTest {
    static Screen open(String action, String body, String foot, String script) throws Exception {
        Program.writeApp("set", "global.xml", "<msc appid=\"set\" appname=\"Set\"><home href=\"home.xml\"/></msc>",
                "home.xml", "<msc id=\"home\"><body><a id=\"b\" href=\"set.xml\" target=\"_blank\">Settings</a></body></msc>",
                "set.xml", "<msc id=\"set\" type=\"form\" action=\"" + action + "\"><body>" + body + tapTo(script) + "</body>" + foot + "</msc>");
        Program.start("set");
        Program.waitFor(() -> "home".equals(Program.currentFrame().pageId));
        Program.pressAwayLicence();
        Program.tap((Component) UiManager.findElement(Program.currentFrame(), "b"));
        Program.waitFor(() -> "set".equals(Program.currentFrame().pageId));
        Screen page = Program.currentFrame();
        Program.tap((Component) UiManager.findElement(page, "b"));
        return page;
    }

    /** The connection settings screen, with this address typed in. */
    private static Screen connectionSettings(String address) throws Exception {
        Screen page = open("mod:syssetting", "<input type=\"checkbox\" id=\"SAVEPASSWORD\" caption=\"A\"/><input type=\"text\" id=\"URL\"/>"
                + "<font id=\"serviceurl\">U</font><font id=\"dialtype\">D</font>",
                "<foot><item id=\"menusave\" align=\"primary\" caption=\"Save\"/></foot>", "application.showSystemConfig()");
        ((EditField) UiManager.findElement(page, "URL")).setText(address);
        return page;
    }

    private static String tapTo(String script) {
        return "<div id=\"b\" style=\"width:100px;height:40px\" onclick=\"" + script + "\"></div>";
    }

    /** The component of the shown dialog (or under c) that carries this text. */
    private static Component shown(Component c, String text) {
        if (c == null || text.equals(c instanceof TextElement ? ((TextElement) c).getCurrentText() : c.getText())) return c;
        Component found = c instanceof ActiveItemHolder ? shown((Component) ((ActiveItemHolder) c).content, text) : null;
        for (Component k = c instanceof BackgroundStyle ? ((BackgroundStyle) c).firstChild : null; found == null && k != null; k = k.prevSibling)
            found = shown(k, text);
        return found;
    }

    private static Component dialog() {
        return DHLayoutManager.getInstance().dialogView.getParent() == null ? null : DHLayoutManager.getInstance().dialogView.getScreen();
    }

    private static boolean home() {
        return "home".equals(Program.currentFrame().pageId);
    }

    /**
     * The title bar's right button is the save item of the page's foot; a tap on it saves the
     * address, and the saved message's button leaves the screen.
     */
    @Test
    public void connectionSettingsSaveTheServerAddress() throws Exception {
        Screen page = connectionSettings("http://127.0.0.1:9/x");
        Header bar = page.titleBar;
        Program.touch(bar.getAbsoluteX() - page.getAbsoluteX() + bar.getWidth() - 4, bar.getAbsoluteY() - page.getAbsoluteY() + 4, 0, 0);
        Program.waitFor(() -> shown(dialog(), Strings.defaultOk) != null);
        Program.tap(shown(dialog(), Strings.defaultOk));
        assertEquals("http://127.0.0.1:9/x/http.do http://127.0.0.1:9/x/http.do", AppSettings.serverUrl + " " + RecordStore.getRecord(RecordStore.openRecord("SYSSETTING_set", false), 5));
        assertTrue(Program.waitFor(SettingsScreensTest::home));
    }

    /** A change unsaved: BACK asks to drop it, and the screen stays until the user says so. */
    @Test
    public void connectionSettingsAskBeforeDroppingAChange() throws Exception {
        Screen page = connectionSettings("http://127.0.0.1:9/y");
        KeysTest.press(KeyEvent.KEYCODE_BACK);
        Program.waitFor(() -> shown(dialog(), Strings.labelNo) != null);
        assertEquals(page, Program.currentFrame());
        Program.tap(shown(dialog(), Strings.labelNo));
        assertTrue(Program.waitFor(SettingsScreensTest::home));
        assertEquals(null, RecordStore.getRecord(RecordStore.openRecord("SYSSETTING_set", true), 5));
    }

    /** After a change BACK asks to save; saved, BACK leaves, and the size is read at the app's next start. */
    @Test
    public void displaySettingsSaveTheFontSize() throws Exception {
        String body = "<select id=\"SKIN\"/><select id=\"FONTSIZE\"/><select id=\"LANGUAGE\"/>"
                + "<font id=\"style\">S</font><font id=\"fontsize\">F</font><font id=\"language\">L</font>";
        Screen page = open("mod:srcsetting", body, "", "application.showUIConfig()");
        ((SelectBox) UiManager.findElement(page, "FONTSIZE")).selectByKey(Strings.fontSizeLarge);
        KeysTest.press(KeyEvent.KEYCODE_BACK);
        Program.waitFor(() -> shown(dialog(), Strings.labelYes) != null);
        Program.tap(shown(dialog(), Strings.labelYes));
        assertEquals("2", RecordStore.getRecord(RecordStore.openRecord("SRCSETTINGset_MSC", false), 1));
        KeysTest.press(KeyEvent.KEYCODE_BACK); // the prompt closes
        Program.waitFor(() -> dialog() == null);
        KeysTest.press(KeyEvent.KEYCODE_BACK);
        assertTrue(Program.waitFor(SettingsScreensTest::home));
        assertEquals(ComponentClickHandler.getInstance(), FrameManager.getInstance().closeFrame.getListener());
        DisplayConfig.keyLayout = 0;
        AppManager.startApp("set", null, false, false);
        Program.pressAwayLicence(); // the app starts anew under its licence prompt
        assertTrue(Program.waitFor(() -> home() && !TouchGuard.isBlocked()));
        assertEquals(2, DisplayConfig.keyLayout);
    }
}
