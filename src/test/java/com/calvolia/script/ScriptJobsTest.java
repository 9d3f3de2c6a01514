package com.calvolia.script;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

import com.calvolia.lcdui.Component;
import com.calvolia.lcdui.EditField;
import com.calvolia.lcdui.Element;
import com.calvolia.lcdui.UiManager;
import com.calvolia.mscapp.Program;
import com.calvolia.mscapp.ProgramRunner;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

/**
 * The head script of an installed app's first page, run by the program as it
 * loads the page, and the script objects it uses. Each script leaves its result in the text
 * input "t".
 */
@RunWith(ProgramRunner.class)
public class ScriptJobsTest {
    /**
     * Opens an app (global.xml settings besides its home page) whose first page has a text input
     * "t", the body and the head script; returns t.
     */
    static Element open(String settings, String body, String script) throws Exception {
        Program.writeApp("s1", "global.xml", "<msc appid=\"s1\" appname=\"S\"><home href=\"home.xml\"/>" + settings + "</msc>",
                "home.xml", "<msc id=\"home\" type=\"form\"><head><title>Home</title><script><![CDATA[var t = document.getElementById('t');\n"
                        + script + "]]></script></head><body><input type=\"text\" id=\"t\"/>" + body + "</body></msc>");
        Program.start("s1");
        Program.waitFor(() -> "home".equals(Program.currentFrame().pageId));
        return (Element) UiManager.findElement(Program.currentFrame(), "t");
    }

    /** t's value once the script has run, or once it is set when the script answers later. */
    static Object run(String settings, String script) throws Exception {
        Element t = open(settings, "", script);
        Program.waitFor(() -> !"".equals(t.getValue()));
        return t.getValue();
    }

    @Test
    public void elementPropertiesReadAndWrite() throws Exception {
        assertEquals("t!", run("", "t.value = t.id + t.value + '!';"));
    }

    @Test
    public void clickAndChangeHandlersRun() throws Exception {
        EditField t = (EditField) open("", "<input type=\"button\" id=\"b\" value=\"B\"/>",
                "document.getElementById('b').onclick = function() { t.value = 'clicked'; };"
                        + "t.onchange = function() { t.value += '+changed'; };");
        Program.pressAwayLicence();
        Program.tap((Component) UiManager.findElement(Program.currentFrame(), "b"));
        Program.waitFor(() -> "clicked".equals(t.getValue()));
        assertEquals("clicked", t.getValue());
        t.onInputChanged("x", 3, 1); // the native editor: typed, then closed
        t.onInputChanged("x", 2, 1);
        assertEquals("x+changed", t.getValue());
    }

    @Test
    public void windowOnloadHandlerIsCalledFromJava() throws Exception {
        assertEquals("loaded 0", run("", "window.onload = function() { t.value = 'loaded ' + arguments.length; };"));
    }

    @Test
    public void nativeErrorIsAScriptExceptionAndAnUncaughtErrorEndsOnlyItsScript() throws Exception {
        assertEquals("caught|onload", open("", "<canvas id=\"c\" width=\"10\" height=\"10\"/>",
                "var c = document.getElementById('c').getContext('2d');"
                        + "try { c.drawImage('x', 'a', 0, 1, 1); } catch (err) { t.value = 'caught'; }"
                        + "window.onload = function() { t.value += '|onload'; }; noSuchFunction(); t.value = 'after';").getValue());
    }

    @Test
    public void regExpTestAndReplace() throws Exception {
        assertEquals("true false xbx", run("", "var re = new RegExp('^a+b$', 'i');"
                + "t.value = re.test('AAb') + ' ' + re.test('ba') + ' ' + 'aabaa'.replace(/a+/g, 'x');"));
    }

    @Test
    public void xmlDomParseChangeSerialise() throws Exception {
        assertEquals("r 1 hi|2 yo c", run("", "var d = new DOMParser().parseFromString('<r x=\"1\"><b>hi</b></r>', 'text/xml');"
                + "var r = d.documentElement, b = r.firstChild; var s = r.tagName + ' ' + r.getAttribute('x') + ' ' + b.firstChild.data;"
                + "b.firstChild.textContent = 'yo'; r.setAttribute('x', '2'); r.appendChild(d.createElement('c'));"
                + "new Fso().writeXMLDocument(d, 'jsdata:d.xml'); var back = new Fso().openAsXMLDocument('jsdata:d.xml').documentElement;"
                + "t.value = s + '|' + back.getAttribute('x') + ' ' + back.firstChild.firstChild.data + ' ' + back.lastChild.tagName;"));
    }

    @Test
    public void fsoEncryptedFileCopyMoveListMd5() throws Exception {
        assertEquals("true false a m.xml true", run("", "var f = new Fso();"
                + "f.writeAESXMLDocument(new DOMParser().parseFromString('<a/>', 'text/xml'), 'jsdata:f/e.xml');"
                + "f.copyFile('jsdata:f/e.xml', 'jsdata:f/c.xml'); f.moveFile('jsdata:f/c.xml', 'jsdata:f/m.xml');"
                + "t.value = f.fileExists('jsdata:f/e.xml') + ' ' + f.fileExists('jsdata:f/c.xml') + ' '"
                + " + f.openAESXMLDocument('jsdata:f/m.xml').documentElement.tagName + ' ' + f.listfiles('jsdata:f', Fso.SORTBY_FILENAME_ASC)[1]"
                + " + ' ' + (f.getFileMD5String('jsdata:f/m.xml') == f.getFileMD5String('jsdata:f/e.xml'));"));
    }

    @Test
    public void xmlHttpRequestAndHttpRequestFormCallBackWithStatusAndText() throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", x -> {
            String in = new String(x.getRequestBody().readAllBytes(), "UTF-8");
            byte[] body = (in.contains("q=ping") ? "pong" : in.contains("multi") && x.getRequestURI().getPath().equals("/up") ? "got" : "?").getBytes("UTF-8");
            x.sendResponseHeaders(200, body.length);
            x.getResponseBody().write(body);
            x.close();
        });
        server.start();
        try {
            String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
            Element t = open("<defaulturl url=\"" + url + "\"/>", "", "var x = new XMLHttpRequest(), h = new HttpRequest();"
                    + "x.onreadystatechange = function() { if (x.readyState == 4) { t.value = x.status + ' ' + x.responseText; h.sendForm('" + url + "up'); } };"
                    + "h.type = 'post'; h.addFormParams('k', 'multi'); h.onreadystatechange = function() { if (h.readyState == 4) t.value += '|' + h.status + ' ' + h.responseText; };"
                    + "x.open('GET', '?q=ping'); x.send(null);");
            Program.waitFor(() -> String.valueOf(t.getValue()).contains("|"));
            assertEquals("200 pong|200 got", t.getValue());
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void loginSendsItsRequestAndRunsTheReturnedScript() throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", x -> {
            boolean login = new String(x.getRequestBody().readAllBytes(), "UTF-8").contains("loginmode=background");
            byte[] body = ("<msc type=\"servermsg\"><requestresult>" + (login ? "0" : "1") + "</requestresult><msg>ok</msg>"
                    + "<script>t.value += ' ran';</script></msc>").getBytes("UTF-8");
            x.sendResponseHeaders(200, body.length);
            x.getResponseBody().write(body);
            x.close();
        });
        server.start();
        try {
            Element t = open("<defaulturl url=\"http://127.0.0.1:" + server.getAddress().getPort() + "/\"/>", "",
                    "var l = new Login(); l.resultHandler = function() { t.value = l.result + ' ' + l.resultMsg; l.execute(); };"
                            + "l.login('ann', 'pw');");
            Program.waitFor(() -> String.valueOf(t.getValue()).endsWith("ran"));
            assertEquals("1 ok ran", t.getValue());
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void downloaderFetchesAFileFromTheServer() throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", x -> {
            boolean file = new String(x.getRequestBody().readAllBytes(), "UTF-8").contains("file=a.txt");
            byte[] body = (file ? "data" : "<msc id=\"x\"/>").getBytes("UTF-8");
            x.sendResponseHeaders(200, body.length);
            x.getResponseBody().write(body);
            x.close();
        });
        server.start();
        try {
            File target = new File(RuntimeEnvironment.getApplication().getCacheDir(), "a.txt");
            Element t = open("<defaulturl url=\"http://127.0.0.1:" + server.getAddress().getPort() + "/\"/>", "",
                    "t.value = application.downloader.download('?file=a.txt', '" + target.getPath() + "');");
            Program.waitFor(() -> target.length() == 4);
            assertEquals("[object DownloadTask] data", t.getValue() + " " + new String(Files.readAllBytes(target.toPath()), "UTF-8"));
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void applicationAndMscAnswer() throws Exception {
        assertEquals("s1 S", run("", "t.value = application.appid + ' ' + application.appname; msc.copyToClipboard('hi');"));
        ClipboardManager clip = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("hi", String.valueOf(clip.getPrimaryClip().getItemAt(0).getText()));
    }

    @Test
    public void telephonyCallsAndReportsTheCallState() throws Exception {
        Element t = open("", "", "var c = new Telephony(); c.onStateChange = function() { t.value = 'state ' + c.state; }; c.call('5556');");
        Intent dial = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("tel:5556", dial.getDataString());
        TelephonyManager tm = (TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
        Program.waitFor(() -> !"".equals(t.getValue()));
        assertEquals("state 2", t.getValue());
    }

    @Test
    public void theScriptDialogHookVetoesASystemDialog() throws Exception {
        Element t = open("", "", "dialog.willShow = function(m) { t.value = 'veto ' + m; return true; };");
        assertEquals(false, UiManager.showMessageDialog(UiManager.createMessageBox(), "T", "hi", null, 0, (byte) 9, false, false, null, true));
        assertEquals("veto hi", t.getValue());
    }

    @Test
    public void locationHrefOpensAPage() throws Exception {
        Program.writeApp("s1", "two.xml", "<msc id=\"two\" type=\"form\"><body>two</body></msc>");
        open("", "", "t.value = location.href; location.href = 'two.xml';");
        Program.waitFor(() -> "two".equals(Program.currentFrame().pageId));
        assertEquals("two", Program.currentFrame().pageId);
    }
}
