package com.calvolia.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.view.ViewGroup;

import com.calvolia.adapter.ui.androidLayout.DHLayoutManager;
import com.calvolia.lcdui.Component;
import com.calvolia.lcdui.Element;
import com.calvolia.lcdui.IconItem;
import com.calvolia.lcdui.UiManager;
import com.calvolia.mscapp.Program;
import com.calvolia.mscapp.ProgramRunner;
import com.calvolia.mscapp.zzzYG4BNE.AndroidAccess;
import com.calvolia.script.ScriptBridge;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

/** Installed apps open from the program's start and from the app list, switch over and close; the no-network tip. */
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

    /** The app ids the app list shows, top to bottom. */
    static List<String> listed() {
        List<String> ids = new ArrayList<>();
        for (Component c = AppManager.registry.listBox.firstChild; c != null; c = c.prevSibling) ids.add(c.getHref());
        return ids;
    }

    static IconItem row(String appId) {
        for (Component c = AppManager.registry.listBox.firstChild; c != null; c = c.prevSibling) {
            if (appId.equals(c.getHref())) return (IconItem) c;
        }
        return null;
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
        assertTrue(listed().toString(), listed().contains("APPONE") && listed().contains("APPTWO"));
        AppManager.registry.listBox.componentClick(row("APPONE"), 0, 0, 0);
        assertTrue(showing("APPONE_home"));
        ScriptBridge.processor.processCmd(null, (byte) 57, new String[] {"APPTWO"});
        assertTrue(showing("APPTWO_home"));
        assertEquals("APPTWO", AppManager.currentApp.appId);
        ScriptBridge.processor.processCmd(null, (byte) 23, null);
        assertTrue(showing("_applist_"));
    }

    @Test
    public void losingTheNetworkShowsTheNoNetworkTip() throws Exception {
        writeApp("APPONE", "home", "home.xml");
        Program.writeApp("APPONE", "global.xml", "<msc appid=\"APPONE\" appname=\"One\"><home href=\"home.xml\"/>"
                + "<NoNetTip background=\"tip.png\" width=\"100\" height=\"20\" left=\"50%\" top=\"50%\"/></msc>");
        Program.start("APPONE");
        assertTrue(showing("APPONE_home"));
        Context context = RuntimeEnvironment.getApplication();
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        ViewGroup root = DHLayoutManager.getInstance().rootLayout;
        assertTrue(Program.waitFor(() -> {
            for (int i = 0; i < root.getChildCount(); i++) if ("tipView".equals(root.getChildAt(i).getTag())) return true;
            return false;
        }));
    }

    @Test
    public void aDhmkey3gLinkIsHandedToTheRunningAppsScript() throws Exception {
        Program.writeApp("APPONE", "global.xml", "<msc appid=\"APPONE\" appname=\"One\"><home href=\"home.xml\"/></msc>",
                "home.xml", "<msc id=\"APPONE_home\"><head><script><![CDATA[application.beLaunched = function(p) {"
                        + " document.getElementById('t').value = p; };]]></script></head><body><input type=\"text\" id=\"t\"/></body></msc>");
        AndroidAccess activity = (AndroidAccess) Program.start("APPONE");
        assertTrue(showing("APPONE_home"));
        activity.onNewIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("dhmkey3g://open?id=7")));
        Element t = (Element) UiManager.findElement(Program.currentFrame(), "t");
        assertTrue(Program.waitFor(() -> "dhmkey3g://open?id=7".equals(t.getValue())));
    }
}
