package com.calvolia.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.KeyEvent;

import com.calvolia.config2.Strings;
import com.calvolia.lcdui.Component;
import com.calvolia.lcdui.Element;
import com.calvolia.lcdui.KeysTest;
import com.calvolia.lcdui.MessageBox;
import com.calvolia.lcdui.UiManager;
import com.calvolia.mscapp.Program;
import com.calvolia.mscapp.ProgramRunner;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Requests of a new user's installed app (no msc.dat, so the licence box is
 * pressed away first) started from its first page, through a server on 127.0.0.1.
 */
@RunWith(ProgramRunner.class)
public class RequestJobsTest {
    interface Answer {
        /** The answer's code and text to a request for path with this body. */
        Object[] answer(String path, String body) throws Exception;
    }

    private HttpServer server;
    /** Each request the server got: its path, a new line, its body. */
    private final List<String> got = new CopyOnWriteArrayList<>();
    private String url;
    /** More settings of the app's global.xml. */
    private String settings = "";

    /** Starts the server, then the app r1 pointed at it with this home page body (and head script); returns the page. */
    private com.calvolia.lcdui.Screen open(Answer answer, String page) throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", x -> {
            String body = new String(x.getRequestBody().readAllBytes(), "UTF-8");
            got.add(x.getRequestURI().getPath() + "\n" + body);
            try {
                Object[] a = answer.answer(x.getRequestURI().getPath(), body);
                byte[] out = ((String) a[1]).getBytes("UTF-8");
                x.sendResponseHeaders((Integer) a[0], out.length);
                x.getResponseBody().write(out);
            } catch (Exception e) {
                throw new java.io.IOException(e);
            }
            x.close();
        });
        server.start();
        url = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        Program.writeApp("r1", "global.xml", "<msc appid=\"r1\" appname=\"R\"><home href=\"home.xml\"/><defaulturl url=\"" + url + "\"/>" + settings + "</msc>",
                "home.xml", page.replace("URL/", url));
        Program.start("r1");
        Program.waitFor(() -> "home".equals(Program.currentFrame().pageId));
        assertEquals("home", Program.currentFrame().pageId);
        Program.pressAwayLicence();
        return Program.currentFrame();
    }

    private static String page(String id) {
        return "<msc id=\"" + id + "\" type=\"form\"><body><label>" + id + "</label></body></msc>";
    }

    /** The waiting box (or its progress layer) shows. */
    private static boolean waiting() {
        MessageBox box = UiManager.getInstance().primaryPanel;
        return box.dialogPanel.isShown() || box.pendingPanel != null && box.pendingPanel.showing;
    }

    @After
    public void stop() {
        if (server != null) server.stop(0);
    }

    /** A tapped submit shows the waiting box until its page comes. */
    @Test
    public void aSubmitShowsTheWaitingBoxUntilItsPageComes() throws Exception {
        CountDownLatch release = new CountDownLatch(1);
        com.calvolia.lcdui.Screen home = open((path, body) -> {
            release.await(20, TimeUnit.SECONDS);
            return new Object[] { 200, page("two") };
        }, "<msc id=\"home\" type=\"form\" action=\"?page=two\"><body><input type=\"submit\" id=\"s\" name=\"s\" caption=\"S\"/></body></msc>");
        Program.tap((Component) UiManager.findElement(home, "s"));
        assertTrue(Program.waitFor(RequestJobsTest::waiting));
        release.countDown();
        assertTrue(Program.waitFor(() -> "two".equals(Program.currentFrame().pageId) && !waiting()));
    }

    /** A form whose action is an absolute URL posts its fields to that URL's path. */
    @Test
    public void aFormPostsToItsAbsoluteAction() throws Exception {
        com.calvolia.lcdui.Screen home = open((path, body) -> new Object[] { 200, page("saved") },
                "<msc id=\"home\" type=\"form\" action=\"URL/save?x=1\"><body><input type=\"text\" name=\"a\" value=\"1\"/>"
                        + "<input type=\"submit\" id=\"s\" name=\"s\" caption=\"S\"/></body></msc>");
        Program.tap((Component) UiManager.findElement(home, "s"));
        assertTrue(Program.waitFor(() -> "saved".equals(Program.currentFrame().pageId)));
        assertTrue(got.toString(), got.get(got.size() - 1).startsWith("/save\n") && got.get(got.size() - 1).contains("&a=1&") && got.get(got.size() - 1).endsWith("&x=1")
                && !got.get(got.size() - 1).contains("http"));
    }

    /** XMLHttpRequest sends its body, and an error answer's code is its status. */
    @Test
    public void xmlHttpRequestSendsItsBodyAndReadsAnErrorStatus() throws Exception {
        com.calvolia.lcdui.Screen home = open((path, body) -> body.contains("echo=hello") ? new Object[] { 200, "hello" } : new Object[] { 404, "none" },
                "<msc id=\"home\" type=\"form\"><head><script><![CDATA[var t = document.getElementById('t'), x = new XMLHttpRequest(), y = new XMLHttpRequest();"
                        + "x.onreadystatechange = function() { if (x.readyState == 4) { t.value = x.status + ' ' + x.responseText; y.open('GET', '?q=none'); y.send(null); } };"
                        + "y.onreadystatechange = function() { if (y.readyState == 4) t.value += '|' + y.status; };"
                        + "x.open('POST', '?q=echo'); x.send('echo=hello');]]></script></head><body><input type=\"text\" id=\"t\"/></body></msc>");
        Element t = (Element) UiManager.findElement(home, "t");
        Program.waitFor(() -> String.valueOf(t.getValue()).contains("|"));
        assertEquals(got.toString(), "200 hello|404", t.getValue());
    }

    /** Leaving the first page quits; while the APN notice keeps the program running, a tapped submit still opens its page. */
    @Test
    public void aSubmitAfterQuitOpensItsPage() throws Exception {
        settings = "<defaultapn apn=\"cmwap\"/>";
        com.calvolia.lcdui.Screen home = open((path, body) -> new Object[] { 200, page("two") },
                "<msc id=\"home\" type=\"form\" action=\"?page=two\"><body><input type=\"submit\" id=\"s\" name=\"s\" caption=\"S\"/></body></msc>");
        KeysTest.press(KeyEvent.KEYCODE_BACK);
        assertTrue(Program.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && Strings.apnChangedTitle.equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString())));
        Program.tap((Component) UiManager.findElement(home, "s"));
        assertTrue(Program.waitFor(() -> "two".equals(Program.currentFrame().pageId)));
    }
}
