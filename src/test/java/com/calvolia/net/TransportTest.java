package com.calvolia.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.calvolia.adapter.PlatformUtil2;
import com.calvolia.config.MscCore;
import com.calvolia.lcdui.UiManager;
import com.calvolia.mscapp.Program;
import com.calvolia.mscapp.ProgramRunner;
import com.calvolia.request.HttpRequest2;
import com.calvolia.request.RequestFactory;
import com.calvolia.security.AesCrypto;
import com.calvolia.settings.AppSettings;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPOutputStream;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;

/** The engine transport: requests of an app whose pages are on a server on loopback. */
@RunWith(ProgramRunner.class)
public class TransportTest {
    interface Answer {
        void answer(String body, HttpExchange ex) throws IOException;
    }

    private HttpServer server;
    /** The bodies of the requests the server received. */
    private final List<String> received = new CopyOnWriteArrayList<>();

    /**
     * Starts a server that answers each request, and the app "netapp" pointed at it. Its first
     * page is "?page=login" on the server, or with a local home page "home".
     */
    private void startApp(boolean localHome, Answer answer) throws Exception {
        startApp(localHome, "", answer);
    }

    private void startApp(boolean localHome, String settings, Answer answer) throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            String body = new String(ex.getRequestBody().readAllBytes(), "UTF-8");
            received.add(body);
            answer.answer(body, ex);
            ex.close();
        });
        server.start();
        Program.writeApp("netapp", "global.xml", "<msc appid=\"netapp\" appname=\"Net\">"
                + (localHome ? "<home href=\"home.xml\"/>" : "<login href=\"?page=login\"/>")
                + settings + "<defaulturl url=\"http://127.0.0.1:" + server.getAddress().getPort() + "/\"/></msc>",
                "home.xml", page("home"));
        Program.start("netapp");
    }

    private static String page(String id) {
        return "<msc id=\"" + id + "\" type=\"form\"><body><label>" + id + "</label></body></msc>";
    }

    private static void send(HttpExchange ex, int code, byte[] out) throws IOException {
        ex.sendResponseHeaders(code, out.length == 0 ? -1 : out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    /** Follows a link of the current page to href, as a click on it does. */
    private static void follow(String href) {
        HttpRequest2 req = RequestFactory.createHttpRequest(AppSettings.extraInfo);
        req.setUrl(href);
        UiManager.getInstance().processLink(req);
    }

    private static boolean shows(String pageId) throws InterruptedException {
        return Program.waitFor(() -> pageId.equals(Program.currentFrame().pageId));
    }

    @After
    public void stop() {
        if (server != null) server.stop(0);
    }

    @Test
    public void aPageOnTheServerLoadsAndShows() throws Exception {
        startApp(false, (body, ex) -> send(ex, 200, page("served").getBytes("UTF-8")));
        assertTrue(shows("served"));
        assertTrue(received.toString(), received.get(0).contains("page=login"));
    }

    @Test
    public void gzipAndEncryptedAnswersAreRead() throws Exception {
        startApp(true, (body, ex) -> {
            ByteArrayOutputStream zipped = new ByteArrayOutputStream();
            try (GZIPOutputStream gz = new GZIPOutputStream(zipped)) {
                gz.write(AesCrypto.encrypt(page("secret"), "net-test-key-16b", "utf-8").getBytes("UTF-8"));
            }
            ex.getResponseHeaders().add("Content-Encoding", "gzip");
            ex.getResponseHeaders().add("dhencode", "1");
            send(ex, 200, zipped.toByteArray());
        });
        assertTrue(shows("home"));
        // The key a deployer puts in the manifest's meta-data.
        PlatformUtil2.config.put("calvolia.secretKey", "net-test-key-16b");
        follow("?page=secret");
        assertTrue(shows("secret"));
    }

    @Test
    public void aFailedRequestIsRetriedAndAnInvalidSessionLogsInAgain() throws Exception {
        startApp(true, (body, ex) -> {
            if (body.contains("page=retry") && received.size() == 1) return; // no answer: the link breaks
            send(ex, body.contains("page=retry") ? 204 : 200, page("done").getBytes("UTF-8"));
        });
        assertTrue(shows("home"));
        received.clear();
        AppSettings.downloadTimeout = 1; // back-off: 1 s * 2^n / 2
        AppSettings.userName = "ann";
        AppSettings.password = "pw";
        follow("?page=retry");
        Program.waitFor(() -> received.size() >= 3);
        assertTrue(received.toString(), received.get(1).contains("page=retry"));
        assertTrue(received.toString(), received.get(2).contains("_MSC_CMD_=USR") && received.get(2).contains("username=ann"));
    }

    @Test
    public void aCachedPageIsServedFromTheCacheUntilItExpires() throws Exception {
        startApp(true, (body, ex) -> {
            ex.getResponseHeaders().add("Cache-Control", "max-age=2");
            send(ex, 200, page("cached" + received.size()).getBytes("UTF-8"));
        });
        assertTrue(shows("home"));
        received.clear();
        follow("?page=c");
        assertTrue(shows("cached1"));
        follow("?page=c");
        Thread.sleep(1000);
        assertEquals(1, received.size());
        Thread.sleep(1500);
        follow("?page=c");
        assertTrue(shows("cached2"));
    }

    @Test
    public void aFileDownloadsInSegmentsAndResumesAfterABreak() throws Exception {
        byte[] file = new byte[2500];
        for (int i = 0; i < file.length; i++) file[i] = (byte) (i * 7);
        startApp(true, "<network segment=\"1\" intervaltime=\"1\"/>", (body, ex) -> {
            if (!body.contains("file=a.bin")) {
                send(ex, 200, page("home").getBytes("UTF-8"));
                return;
            }
            Matcher m = Pattern.compile("range=bytes=(\\d+)-(\\d*)").matcher(body);
            long from = 0, to = file.length - 1;
            while (m.find()) {
                from = Long.parseLong(m.group(1));
                to = m.group(2).isEmpty() ? to : Math.min(to, Long.parseLong(m.group(2)));
            }
            to = Math.min(to, from + 999); // the server answers at most 1000 bytes a time
            ex.getResponseHeaders().add("Accept-Ranges", "bytes");
            ex.getResponseHeaders().add("Content-Range", "bytes " + from + "-" + to + "/" + file.length);
            ex.sendResponseHeaders(206, to - from + 1);
            boolean breaks = from == 1000 && received.stream().filter(b -> b.contains("file=a.bin")).count() == 2;
            ex.getResponseBody().write(file, (int) from, breaks ? 300 : (int) (to - from + 1));
            ex.getResponseBody().flush();
        });
        assertTrue(shows("home"));
        File target = new File(PlatformUtil2.context.getCacheDir(), "a.bin");
        MscCore.getInstance().processCmd(null, (byte) 40, new Object[] { new String[] { "?file=a.bin", target.getPath() }, null });
        Program.waitFor(() -> target.length() == file.length);
        assertTrue(Arrays.equals(file, Files.readAllBytes(target.toPath())));
        assertEquals(received.toString(), 5, received.stream().filter(b -> b.contains("file=a.bin")).count());
    }
}
