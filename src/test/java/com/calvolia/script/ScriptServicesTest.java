package com.calvolia.script;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Environment;

import com.calvolia.config2.Strings;
import com.calvolia.lcdui.BackgroundStyle;
import com.calvolia.lcdui.Component;
import com.calvolia.lcdui.ConnectionItem;
import com.calvolia.lcdui.Element;
import com.calvolia.lcdui.FileBrowser;
import com.calvolia.lcdui.MenuItem2;
import com.calvolia.lcdui.UiManager;
import com.calvolia.mscapp.Program;
import com.calvolia.mscapp.ProgramRunner;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import server.AppServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.concurrent.Executors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

/**
 * The library, log, network hook, sign-on, file manager and upload objects
 * of a page's head script (ScriptJobsTest.open: the script leaves its result in the input "t").
 */
@RunWith(ProgramRunner.class)
public class ScriptServicesTest {
    /** A library a script loads by its class name. */
    public static class Lib {
        public int initialize() {
            return 7;
        }

        public String[] processMessage(int action, String param) {
            return new String[] { action + param };
        }

        public String[] processMessageEx(String[] args) {
            return new String[] { String.join("+", args) };
        }
    }

    public interface Handler {
        void handle(HttpExchange x, String body) throws Exception;
    }

    /**
     * A server on 127.0.0.1; h gets each request with its body read as ISO-8859-1, each on a thread
     * of its own as in AppServer.main (the long link, ALT, holds its thread).
     */
    public static HttpServer serve(Handler h) throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", x -> {
            try {
                h.handle(x, new String(x.getRequestBody().readAllBytes(), "ISO-8859-1"));
            } catch (Exception e) {
                e.printStackTrace();
            }
            x.close();
        });
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        return server;
    }

    static String url(HttpServer server) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    @Test
    public void libraryLoadsAJavaClassByNameAndCallsIt() throws Exception {
        assertEquals("true 7 3x a+b false", ScriptJobsTest.run("", "var l = new Library(), ok = l.load('" + Lib.class.getName() + "');"
                + "t.value = ok + ' ' + l.init() + ' ' + l.processMessage(3, 'x')[0] + ' ' + l.processMessageEx('a', 'b')[0]"
                + " + ' ' + new Library().load('no.Such');"));
    }

    @Test
    public void logAndTraceWriteTheLogFile() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        assertEquals("true true false", ScriptJobsTest.run("", "Log.turnon(); var w = Log.write('a', 'b'); Trace.warn('tw'); Trace.verbose('tv');"
                + "var on = Log.isturnon(); Log.turnoff(); t.value = w + ' ' + on + ' ' + Log.isturnon();"));
        String text = new String(Files.readAllBytes(Files.walk(Environment.getExternalStorageDirectory().toPath())
                .filter(p -> p.getFileName().toString().startsWith("msclog_")).findFirst().get()), "UTF-8");
        assertTrue(text, text.contains(":ab") && text.contains("W - MSC_trace tw") && text.contains("V - MSC_trace tv"));
    }

    @Test
    public void ssoReadsTheRegisterFlagAndAnswersWithoutTheDeviceManager() throws Exception {
        File flag = new File(Environment.getExternalStorageDirectory(), "NQ/register");
        flag.getParentFile().mkdirs();
        Files.write(flag.toPath(), "1".getBytes());
        ComponentName mdm = new ComponentName("com.nq.mdm", "com.nq.mdm.Main");
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        pm.addActivityIfNotPresent(mdm);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        pm.addIntentFilterForActivity(mdm, launcher);
        Element t = ScriptJobsTest.open("", "", "var s = new SDNHSSO(); s.onGetSSOInfoEnd = function(code) { t.value += ' info ' + code; };"
                + "t.value = s.isRegistered() + ' ' + s.isInstalledMDM(); s.startMDM(); s.getSSOInfo();");
        Program.waitFor(() -> String.valueOf(t.getValue()).contains("info"));
        assertEquals("true true info -1", t.getValue());
        assertEquals(mdm, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent());
    }

    @Test
    public void httpRequestUploadsAFileAsMultipartAndReportsAFailure() throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "up.txt");
        Files.write(file.toPath(), "file body".getBytes());
        HttpServer server = serve((x, body) -> {
            boolean ok = x.getRequestURI().getPath().equals("/up") && x.getRequestHeaders().getFirst("Content-Type").startsWith("multipart/form-data")
                    && body.contains("filename=\"up.txt\"") && body.contains("file body") && body.contains("name=\"k\"");
            x.sendResponseHeaders(ok ? 200 : 404, ok ? 3 : -1);
            x.getResponseBody().write(ok ? "got".getBytes() : new byte[0]);
        });
        try {
            String url = url(server);
            Element t = ScriptJobsTest.open("", "", "var h = new HttpRequest(), e = new HttpRequest(); h.type = 'post'; h.addFormParams('k', 'v');"
                    + "var ok = h.addFileParams('f', '" + file + "') + ' ' + h.addFileParams('g', '/no/such/file');"
                    + "e.onreadystatechange = function() { t.value += '|' + e.readyState + ' ' + e.status; };"
                    + "h.onreadystatechange = function() { t.value = ok + ' ' + h.status + ' ' + h.responseText; e.send('" + url + "none'); };"
                    + "h.sendForm('" + url + "up');");
            Program.waitFor(() -> String.valueOf(t.getValue()).contains("|"));
            assertEquals("true false 200 got|5 404", t.getValue());
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void networkErrorAndServerMessageHooksFire() throws Exception {
        HttpServer gone = serve((x, body) -> { });
        gone.stop(0); // a port where nobody answers
        Program.writeApp("s1", "m1.xml", "<msc type=\"servermsg\"><script>msc.copyToClipboard('one');</script></msc>",
                "m2.xml", "<msc type=\"servermsg\"><script>msc.copyToClipboard('two');</script></msc>");
        Element t = ScriptJobsTest.open("<defaulturl url=\"" + url(gone) + "\"/><network dealSendError=\"true\"/>", "",
                "var n = 0; network.onReceiveServermsg = function(m) { t.value += ' msg' + (++n) + (m.indexOf('copyToClipboard') > 0); return n > 1; };"
                        + "network.onResponseError = function(code) { t.value += ' error ' + code; };"
                        + "location.href = 'm1.xml'; location.href = 'm2.xml'; new Login().login('a', 'b');");
        Program.waitFor(() -> String.valueOf(t.getValue()).contains("error"));
        ClipboardManager clip = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
        Program.waitFor(() -> clip.hasPrimaryClip());
        assertEquals(" msg1true msg2true error 1 one", t.getValue() + " " + clip.getPrimaryClip().getItemAt(0).getText());
    }

    @Test
    public void uploaderSendsATaskAndReportsItsStates() throws Exception {
        File root = new File(RuntimeEnvironment.getApplication().getCacheDir(), "server"), file = new File(Program.appsDir().getParentFile(), "u.txt");
        root.mkdirs();
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), "upload me".getBytes());
        HttpServer server = serve(new AppServer(root)::handle);
        try {
            Element t = ScriptJobsTest.open("<defaulturl url=\"" + url(server) + "\"/>", "", "var u = application.uploader, states = [], e = u.createUploadTask();"
                    + "var bad = e.addUploadItem('f', '/no/such/file') + ' ' + e.start() + ' ' + e.resultCode;" // a missing file; nothing to send
                    + "u.onStateChange = function(k) { states.push(k.state); if (k.state == 6) t.value = bad + '|' + k.name + ' ' + k.fileCount + ' ' + k.responseData + ' ' + states.join(','); };"
                    + "var k = u.createUploadTask(); k.name = 'doc'; k.addUploadItem('f', '" + file + "'); k.addDataField('title', 'T'); k.start();");
            Program.waitFor(() -> !"".equals(t.getValue()));
            assertEquals("null false 703|doc 1 title=T,f=9 -3,0,1,2,3,4,5,6", t.getValue());
            assertEquals("upload me", new String(Files.readAllBytes(new File(root, "uploads").listFiles()[0].toPath())));
        } finally {
            server.stop(0);
        }
    }

    /** The file entry of a browser list named name, found through the components' public links. */
    static ConnectionItem entry(Component c, String name) {
        if (c instanceof ConnectionItem && String.valueOf(((ConnectionItem) c).getPath()).endsWith(name)) {
            return (ConnectionItem) c;
        }
        for (Component k = c instanceof BackgroundStyle ? ((BackgroundStyle) c).firstChild : null; k != null; k = k.prevSibling) {
            ConnectionItem found = entry(k, name);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void fileManagerPicksFilesInTheBrowserAndOpensTheSystemOne() throws Exception {
        File file = new File(Environment.getExternalStorageDirectory(), "a.txt"); // in the folder the browser starts in
        Files.write(file.toPath(), "a".getBytes());
        Element t = ScriptJobsTest.open("", "<input type=\"button\" id=\"b\" value=\"B\"/>", "var fm = new FileManager();"
                + "fm.onConfirm = function(p) { t.value = p.length + ' ' + p[0]; };"
                + "document.getElementById('b').onclick = function() { fm.open(true); FileManager.openSysFileManager(); };");
        Program.pressAwayLicence();
        Program.tap((Component) UiManager.findElement(Program.currentFrame(), "b"));
        Program.waitFor(() -> Program.currentFrame() instanceof FileBrowser);
        FileBrowser browser = (FileBrowser) Program.currentFrame();
        ConnectionItem a = entry(browser, "a.txt");
        browser.onItemClick(null, a, 0, 0, 4); // a tap checks it
        MenuItem2 ok = new MenuItem2();
        ok.setLabel(Strings.ok);
        browser.componentClick(ok, 0, 0, 0);
        Program.waitFor(() -> !"".equals(t.getValue()));
        assertEquals("1 " + file, t.getValue());
        assertEquals(Intent.ACTION_GET_CONTENT, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getAction());
    }
}
