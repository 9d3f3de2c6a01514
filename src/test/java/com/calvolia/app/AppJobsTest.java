package com.calvolia.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.calvolia.adapter.service.MessageService;
import com.calvolia.adapter.service.PhoneStateService;
import com.calvolia.adapter.ui.MusicService;
import com.calvolia.config2.Strings;
import com.calvolia.lcdui.Component;
import com.calvolia.lcdui.DialogManager;
import com.calvolia.lcdui.Element;
import com.calvolia.lcdui.TextElement;
import com.calvolia.lcdui.UiManager;
import com.calvolia.mscapp.MscMain;
import com.calvolia.mscapp.Program;
import com.calvolia.mscapp.ProgramRunner;
import com.calvolia.script.ScriptServicesTest;
import com.sun.net.httpserver.HttpServer;

import server.AppServer;

import java.io.File;
import java.net.InetAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowWifiInfo;

/** Apps, the app server's stand-in, settings, pictures and devices, as a new user meets them. */
@RunWith(ProgramRunner.class)
public class AppJobsTest {
    private HttpServer server;
    /** More of the app's global.xml. */
    private String settings = "";

    @After
    public void stop() {
        if (server != null) server.stop(0);
    }

    /**
     * Serves the folder site with the stand-in app server on 127.0.0.1 and starts an app pointed at
     * it, whose first page has the text input "t" and runs script; returns t.
     */
    private Element open(File site, String script) throws Exception {
        server = ScriptServicesTest.serve(new AppServer(site)::handle);
        Program.writeApp("a1", "global.xml", "<msc appid=\"a1\" appname=\"A\"><home href=\"home.xml\"/><defaulturl url=\"http://127.0.0.1:"
                + server.getAddress().getPort() + "/\"/>" + settings + "</msc>", "home.xml", "<msc id=\"home\" type=\"form\"><head><script><![CDATA["
                + "var t = document.getElementById('t');\n" + script + "]]></script></head><body><input type=\"text\" id=\"t\"/></body></msc>");
        Program.start("a1");
        Program.waitFor(() -> "home".equals(Program.currentFrame().pageId));
        return (Element) UiManager.findElement(Program.currentFrame(), "t");
    }

    private static File site(String... namesAndTexts) throws Exception {
        File site = Files.createTempDirectory("site").toFile();
        for (int i = 0; i < namesAndTexts.length; i += 2) Files.write(new File(site, namesAndTexts[i]).toPath(), namesAndTexts[i + 1].getBytes("UTF-8"));
        return site;
    }

    /** A page's SUSManager downloads a package from the app server (which names it in the Content-Type) and installs it. */
    @Test
    public void aPackageDownloadedFromTheAppServerInstalls() throws Exception {
        File site = site();
        Files.write(new File(site, "NEWAPP.mscp").toPath(), InstallTest.mscp("NEWAPP", "NEWAPP_main"));
        Element t = open(site, "var s = new SUSManager(); s.onstatechange = function() { t.value += ' ' + s.state;"
                + " if (s.state == 22) { t.value += ' ' + s.checkType(); s.install(); } }; s.download('?file=NEWAPP.mscp');");
        assertTrue(String.valueOf(t.getValue()), Program.waitFor(() -> new File(Program.appsDir(), "NEWAPP/main.xml").isFile()));
        assertTrue(String.valueOf(t.getValue()), String.valueOf(t.getValue()).endsWith(" 22 mscp"));
    }

    /** The app server checks a login against the users of its folder: the right password is welcomed, a wrong one refused. */
    @Test
    public void theAppServerWelcomesTheRightPasswordAndRefusesAWrongOne() throws Exception {
        Element t = open(site("users.properties", "ann=pw\n"), "function login(pw, next) { var l = new Login();"
                + " l.resultHandler = function() { t.value += l.result + ' ' + l.resultMsg + '|'; if (next) next(); }; l.login('ann', pw); }"
                + "login('pw', function() { login('no'); });");
        Program.waitFor(() -> String.valueOf(t.getValue()).split("\\|").length == 2);
        assertEquals("1 welcome ann|4 wrong user name or password: ann|", t.getValue());
    }

    /** Android ending the program's activity (its exit) stops the app's services: background music, push messages, caller display. */
    @Test
    public void theProgramsExitStopsItsServices() throws Exception {
        open(site(), "");
        ShadowInstrumentation.getInstrumentation().callActivityOnDestroy(MscMain.getActivity());
        List<String> stopped = new ArrayList<>();
        for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService()) != null; ) stopped.add(i.getComponent().getClassName());
        assertTrue(stopped.toString(), stopped.containsAll(Arrays.asList(MusicService.class.getName(), MessageService.class.getName(), PhoneStateService.class.getName())));
    }

    /** With Wi-Fi connected and an app that allows it, a request first asks which network to take; agreed, it goes on. */
    @Test
    public void withWifiOnARequestAsksForTheNetworkAndGoesOnWhenAgreed() throws Exception {
        WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
        wifi.setWifiEnabled(true);
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setInetAddress(InetAddress.getLoopbackAddress());
        shadowOf(info).setBSSID("02:00:00:00:00:01");
        shadowOf(wifi).setConnectionInfo(info);
        settings = "<defaultapn enableWIFI=\"true\"/>";
        Element t = open(site("users.properties", "ann=pw\n"), "var l = new Login(); l.resultHandler = function() { t.value = l.resultMsg; }; l.login('ann', 'pw');");
        // The prompt comes before the licence box: the request waits for the answer.
        assertTrue(Program.waitFor(() -> AppManager.currentApp.networkPromptShowing && DialogManager.currentDialog != null));
        assertEquals("", t.getValue());
        Component yes = DialogManager.currentDialog.getContentPanel().firstChild;
        while (!(yes instanceof TextElement && Strings.labelYes.equals(((TextElement) yes).getCurrentText()))) yes = yes.nextSibling;
        Program.tap(yes);
        assertTrue(Program.waitFor(() -> "welcome ann".equals(t.getValue())));
    }
}
