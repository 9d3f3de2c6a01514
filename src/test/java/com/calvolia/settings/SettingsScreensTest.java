package com.calvolia.settings;

import static org.junit.Assert.assertEquals;

import com.calvolia.adapter.db.RecordStore;
import com.calvolia.app.AppManager;
import com.calvolia.config2.DisplayConfig;
import com.calvolia.config2.Strings;
import com.calvolia.lcdui.Component;
import com.calvolia.lcdui.EditField;
import com.calvolia.lcdui.Screen;
import com.calvolia.lcdui.SelectBox;
import com.calvolia.lcdui.UiManager;
import com.calvolia.mscapp.Program;
import com.calvolia.mscapp.ProgramRunner;
import com.calvolia.script.ScriptBridge;

import org.junit.Test;
import org.junit.runner.RunWith;

/** Issue 14: the settings screens, opened by a page script on a page that holds their fields. */
@RunWith(ProgramRunner.class)
public class SettingsScreensTest {
    static Screen open(String body, String foot) throws Exception {
        Program.writeApp("set", "global.xml", "<msc appid=\"set\" appname=\"Set\"><home href=\"home.xml\"/></msc>",
                "home.xml", "<msc id=\"set\" type=\"form\" action=\"mod:syssetting\"><body>" + body + "</body>" + foot + "</msc>");
        Program.start("set");
        Program.waitFor(() -> "set".equals(Program.currentFrame().pageId));
        return Program.currentFrame();
    }

    /**
     * The page's foot menu gives the save item (its bar option); a tap on a box of the page opens
     * the settings, and the saved message box is pressed away through the window.
     */
    @Test
    public void connectionSettingsSaveTheServerAddress() throws Exception {
        Screen page = open("<input type=\"checkbox\" id=\"SAVEPASSWORD\" caption=\"A\"/><input type=\"text\" id=\"URL\"/>"
                + "<font id=\"serviceurl\">U</font><font id=\"dialtype\">D</font>"
                + "<div id=\"b\" style=\"width:100px;height:40px\" onclick=\"application.showSystemConfig()\"></div>",
                "<foot><item id=\"menusave\" align=\"primary\" caption=\"Save\"/></foot>");
        Program.pressAwayLicence();
        Program.tap((Component) UiManager.findElement(page, "b"));
        ((EditField) UiManager.findElement(page, "URL")).setText("http://127.0.0.1:9/x");
        ((Component) UiManager.findElement(page, "menusave")).dispatchClick(0, 0, 0);
        Program.tap(UiManager.getInstance().secondaryPanel.getDialogFirst());
        assertEquals("http://127.0.0.1:9/x/http.do http://127.0.0.1:9/x/http.do", AppSettings.serverUrl + " " + RecordStore.getRecord(RecordStore.openRecord("SYSSETTING_set", false), 5));
    }

    /** The close item asks to save; the saved font size is read when the app's next page opens. */
    @Test
    public void displaySettingsSaveTheFontSize() throws Exception {
        String body = "<select id=\"SKIN\"/><select id=\"FONTSIZE\"/><select id=\"LANGUAGE\"/>"
                + "<font id=\"style\">S</font><font id=\"fontsize\">F</font><font id=\"language\">L</font>";
        Screen page = open(body, "");
        ScriptBridge.executeScript("application.showUIConfig()", page.scriptHandle);
        ((SelectBox) UiManager.findElement(page, "FONTSIZE")).selectByKey(Strings.fontSizeLarge);
        page.panel.items[0].dispatchClick(0, 0, 0);
        UiManager.getInstance().secondaryPanel.getButtonOne().dispatchClick(0, 0, 0);
        assertEquals("2", RecordStore.getRecord(RecordStore.openRecord("SRCSETTINGset_MSC", false), 1));
        DisplayConfig.keyLayout = 0;
        AppManager.startApp("set", null, false, false);
        Program.waitFor(() -> Program.currentFrame() != page && "set".equals(Program.currentFrame().pageId));
        assertEquals(2, DisplayConfig.keyLayout);
    }
}
