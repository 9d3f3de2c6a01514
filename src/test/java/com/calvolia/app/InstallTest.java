package com.calvolia.app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import com.calvolia.adapter.PackageReceiver;
import com.calvolia.adapter.db.RecordStore;
import com.calvolia.config2.DisplayConfig;
import com.calvolia.lcdui.Element;
import com.calvolia.lcdui.UiManager;
import com.calvolia.mscapp.Program;
import com.calvolia.mscapp.ProgramRunner;
import com.calvolia.net2.Callback;
import com.calvolia.script.ScriptBridge;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

/** Installing packages while an app runs: the core's install commands, as SUSManager sends them. */
@RunWith(ProgramRunner.class)
public class InstallTest {
    private final List<Object> results = new ArrayList<>();
    private final Callback callback = r -> results.add(r);

    private static String page(String id) {
        return "<msc id=\"" + id + "\"><body><label>" + id + "</label></body></msc>";
    }

    private static File file(String name, byte[] data) throws Exception {
        File f = new File(Program.appsDir().getParentFile(), "DOWNLOAD/" + name);
        f.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(data);
        }
        return f;
    }

    private static byte[] resource(String name) throws Exception {
        try (InputStream in = InstallTest.class.getResourceAsStream(name)) {
            return in.readAllBytes();
        }
    }

    /** Runs a core command off the main thread, as SUSManager does, and lets the program work. */
    private static void command(int cmd, Object arg) throws Exception {
        Thread t = new Thread(() -> ScriptBridge.processor.processCmd(null, (byte) cmd, arg));
        t.start();
        Program.waitFor(() -> !t.isAlive());
    }

    private void startApp() throws Exception {
        AppStartTest.writeApp("APPONE", "home", "home.xml");
        Program.start("APPONE");
        assertTrue(AppStartTest.showing("APPONE_home"));
    }

    /** An .mscp package of app id whose home page main.xml has the page id pageId. */
    static byte[] mscp(String id, String pageId) throws Exception {
        ByteArrayOutputStream mscp = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(mscp);
        String[] entries = {"global.xml", "<msc appid=\"" + id + "\" appname=\"New\" appver=\"2.0\"><home href=\"main.xml\"/></msc>",
                "main.xml", page(pageId)};
        for (int i = 0; i < entries.length; i += 2) {
            byte[] name = entries[i].getBytes("UTF-8"), data = entries[i + 1].getBytes("UTF-8");
            out.writeShort(name.length);
            out.write(name);
            out.writeShort(0);
            out.writeInt(data.length);
            out.write(data);
        }
        return mscp.toByteArray();
    }

    @Test
    public void anMscpPackageInstallsShowsInTheListAndOpens() throws Exception {
        startApp();
        File pkg = file("NEWAPP.mscp", mscp("NEWAPP", "NEWAPP_main"));
        command(20, new String[] {pkg.getPath(), "true"});
        assertTrue(new File(Program.appsDir(), "NEWAPP/main.xml").isFile());
        command(57, new String[] {"NEWAPP"});
        assertTrue(AppStartTest.showing("NEWAPP_main"));
        command(23, null);
        assertTrue(AppStartTest.showing("_applist_"));
        assertTrue(AppStartTest.listed().contains("NEWAPP"));
    }

    /** An app that is recorded but whose files are gone is dropped at the next start, and the other apps' files stay. */
    @Test
    public void aRecordedAppWithoutFilesLeavesTheOtherAppsAlone() throws Exception {
        startApp();
        RecordStore.openRecord("APPLICATION_GHOST", true);
        startApp();
        assertTrue(new File(Program.appsDir(), "APPONE/home.xml").isFile());
    }

    @Test
    public void anUpdateFetchedEarlierIsPutInAtTheAppsNextStart() throws Exception {
        AppStartTest.writeApp("APPONE", "home", "home.xml");
        Files.write(new File(Program.appsDir(), "APPONE.mscp").toPath(), mscp("APPONE", "APPONE_v2"));
        Program.start("APPONE");
        assertTrue(AppStartTest.showing("APPONE_v2"));
        assertTrue(!new File(Program.appsDir(), "APPONE.mscp").exists());
    }

    /** An .mscu update: header, app id, then entries (1 add / 2 delete, path, data). */
    private static File mscu(String name, String appId, Object... opsPathsTexts) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.write(new byte[] {(byte) 0x96, 'M', 'S', 'C', 'U', 0x0D, 0x0A, 0, 0, 0, 0, 0});
        out.writeShort(appId.length());
        out.write(appId.getBytes("UTF-8"));
        for (int i = 0; i < opsPathsTexts.length; i += 3) {
            byte[] path = ((String) opsPathsTexts[i + 1]).getBytes("UTF-8"), data = ((String) opsPathsTexts[i + 2]).getBytes("UTF-8");
            out.writeInt(0);
            out.write(new byte[] {(byte) (int) (Integer) opsPathsTexts[i], 0});
            out.writeShort(path.length);
            out.write(path);
            out.writeInt(data.length);
            out.write(data);
            out.writeInt(0);
        }
        return file(name, bytes.toByteArray());
    }

    @Test
    public void anMscuUpdateAppliesAndAFailedOneRestoresTheOldFiles() throws Exception {
        AppStartTest.writeApp("APPTWO", "home", "home.xml");
        Program.writeApp("APPTWO", "a.xml", "old a", "b.xml", "old b");
        startApp();
        String longName = "a-page-with-a-long-name-".repeat(6) + ".xml";
        command(20, new String[] {mscu("u1.mscu", "APPTWO", 1, "a.xml", "new a", 2, "b.xml", "", 1, longName, "long").getPath()});
        assertEquals("new a", read("APPTWO/a.xml"));
        assertEquals("long", read("APPTWO/" + longName));
        assertTrue(!new File(Program.appsDir(), "APPTWO/b.xml").exists());
        command(63, new Object[] {callback, mscu("u2.mscu", "APPTWO", 1, "a.xml", "newer a", 1, "c.xml", "c", 1, "../x.xml", "x").getPath()});
        assertEquals(List.of("39"), results);
        assertEquals("new a", read("APPTWO/a.xml"));
        assertTrue(!new File(Program.appsDir(), "APPTWO/c.xml").exists());
    }

    private static String read(String path) throws Exception {
        return new String(Files.readAllBytes(new File(Program.appsDir(), path).toPath()), "UTF-8");
    }

    @Test
    public void certificatesGoToTheirStoresAndAnApkToAndroid() throws Exception {
        startApp();
        command(63, new Object[] {callback, file("user.cer", resource("user.cer")).getPath()});
        command(63, new Object[] {callback, file("user.p12", resource("user.p12")).getPath(), "secret", "1234", "user"});
        command(63, new Object[] {callback, file("tool.apk", new byte[] {1}).getPath()});
        assertEquals(List.of("33", "33", "31"), results);
        assertTrue(new File(Program.appsDir().getParentFile(), "root.bks").isFile());
        String[] saved = new File(DisplayConfig.configDir).list((d, n) -> n.endsWith(".dat"));
        assertEquals(1, saved.length);
        Object[] opened = (Object[]) ScriptBridge.processor.processSrc((byte) 50, new Object[] {DisplayConfig.configDir + saved[0], "1234"}, null, null, null);
        assertEquals("secret", opened[0]);
        assertArrayEquals(resource("user.p12"), (byte[]) opened[1]);
        assertEquals(3, ScriptBridge.processor.processCmd(null, (byte) 66, new Object[] {DisplayConfig.configDir + saved[0], "9999"}));
        Intent apk = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, apk.getAction());
        assertEquals("application/vnd.android.package-archive", apk.getType());
    }

    @Test
    public void aScriptHandsAnApkToAndroidAndHearsWhenItIsAdded() throws Exception {
        File apk = file("tool.apk", resource("tool.apk"));
        Program.writeApp("APPONE", "global.xml", "<msc appid=\"APPONE\" appname=\"One\"><home href=\"home.xml\"/></msc>",
                "home.xml", "<msc id=\"APPONE_home\"><head><script><![CDATA[var t = document.getElementById('t');"
                        + " t.value = msc.shell('" + apk.getPath() + "', function() { t.value = 'added'; });]]></script></head>"
                        + "<body><input type=\"text\" id=\"t\"/></body></msc>");
        Program.start("APPONE");
        assertTrue(AppStartTest.showing("APPONE_home"));
        Element t = (Element) UiManager.findElement(Program.currentFrame(), "t");
        assertEquals("31", t.getValue());
        assertEquals(Intent.ACTION_VIEW, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getAction());
        // Android tells the receiver the manifest declares once the package is added.
        new PackageReceiver().onReceive(RuntimeEnvironment.getApplication(), new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.tool")));
        assertTrue(Program.waitFor(() -> "added".equals(t.getValue())));
    }
}
