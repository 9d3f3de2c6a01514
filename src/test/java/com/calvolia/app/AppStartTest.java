package com.calvolia.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.calvolia.lcdui.Component;
import com.calvolia.lcdui.IconItem;
import com.calvolia.mscapp.Program;
import com.calvolia.script.ScriptBridge;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import com.calvolia.mscapp.ProgramRunner;

/** Installed apps open from the program's start, from the app list, switch over and close. */
@RunWith(ProgramRunner.class)
public class AppStartTest {
    /** Writes app id with its first page (a "home" or "login" page named in global.xml). */
    static void writeApp(String id, String... kindsAndPages) throws Exception {
        StringBuilder global = new StringBuilder("<msc appid=\"" + id + "\" appname=\"" + id + "\" appver=\"1.0\">");
        List<String> files = new ArrayList<>();
        for (int i = 0; i < kindsAndPages.length; i += 2) {
            global.append('<').append(kindsAndPages[i]).append(" href=\"").append(kindsAndPages[i + 1]).append("\"/>");
            files.add(kindsAndPages[i + 1]);
            files.add("<msc id=\"" + id + "_" + kindsAndPages[i] + "\"><head><title>" + id + "</title></head><body><label>hi</label></body></msc>");
        }
        files.add(0, "global.xml");
        files.add(1, global.append("</msc>").toString());
        Program.writeApp(id, files.toArray(new String[0]));
    }

    static boolean showing(String pageId) throws Exception {
        return Program.waitFor(() -> Program.currentFrame() != null && pageId.equals(Program.currentFrame().pageId));
    }

    @Test
    public void bootAppOpensItsLoginPageBeforeItsHome() throws Exception {
        writeApp("APPONE", "home", "home.xml", "login", "login.xml");
        Program.start("APPONE");
        assertTrue(showing("APPONE_login"));
    }

    @Test
    public void appListOpensAnAppASecondSwitchesOverAndCloseReturnsToTheList() throws Exception {
        writeApp("APPONE", "home", "home.xml");
        writeApp("APPTWO", "home", "home.xml");
        Program.start(null);
        assertTrue(showing("_applist_"));
        List<String> listed = new ArrayList<>();
        IconItem row = null;
        for (Component c = AppManager.registry.listBox.firstChild; c != null; c = c.prevSibling) {
            listed.add(c.getHref());
            if ("APPONE".equals(c.getHref())) row = (IconItem) c;
        }
        assertTrue(listed.toString(), listed.contains("APPONE") && listed.contains("APPTWO"));
        AppManager.registry.listBox.componentClick(row, 0, 0, 0);
        assertTrue(showing("APPONE_home"));
        ScriptBridge.processor.processCmd(null, (byte) 57, new String[] {"APPTWO"});
        assertTrue(showing("APPTWO_home"));
        assertEquals("APPTWO", AppManager.currentApp.appId);
        ScriptBridge.processor.processCmd(null, (byte) 23, null);
        assertTrue(showing("_applist_"));
    }
}
