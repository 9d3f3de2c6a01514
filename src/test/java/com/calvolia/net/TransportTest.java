package com.calvolia.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.calvolia.adapter.PlatformUtil2;
import com.calvolia.adapter.service.MessageManager;
import com.calvolia.adapter.service.MessageService;
import com.calvolia.config.MscCore;
import com.calvolia.config2.DisplayConfig;
import com.calvolia.lcdui.UiManager;
import com.calvolia.mscapp.Program;
import com.calvolia.mscapp.ProgramRunner;
import com.calvolia.request.HttpRequest2;
import com.calvolia.request.RequestFactory;
import com.calvolia.security.AesCrypto;
import com.calvolia.upload.UploadManager;
import com.calvolia.settings.AppSettings;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import server.AppServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.util.Arrays;
import java.security.MessageDigest;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPOutputStream;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** The engine transport: requests of an app whose pages are on a server on loopback. */
@RunWith(ProgramRunner.class)
public class TransportTest {
    interface Answer {
        void answer(String body, HttpExchange ex) throws Exception;
    }

    private HttpServer server;
    /** The requests the server received: each body and its cookie header. */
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
            String body = new String(ex.getRequestBody().readAllBytes(), "ISO-8859-1");
            received.add(body + "\ncookie: " + ex.getRequestHeaders().getFirst("Cookie"));
            try {
                answer.answer(body, ex);
            } catch (Exception e) {
                throw new IOException(e);
            }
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
        File site = Files.createTempDirectory("site").toFile();
        Files.write(new File(site, "login.xml").toPath(), page("served").getBytes("UTF-8"));
        AppServer appServer = new AppServer(site); // the replacement server serves the page
        startApp(false, (body, ex) -> appServer.handle(ex, body));
        assertTrue(shows("served"));
        assertTrue(received.toString(), received.get(0).contains("page=login"));
    }

    @Test
    public void theSessionCookiesOfAnAnswerGoWithTheNextRequests() throws Exception {
        startApp(false, (body, ex) -> {
            ex.getResponseHeaders().add("Set-Cookie", "CLIENTID=c1; Path=/");
            ex.getResponseHeaders().add("Set-Cookie", "CLIENTSESSIONID=s" + received.size());
            send(ex, 200, page("p" + received.size()).getBytes("UTF-8"));
        });
        assertTrue(shows("p1"));
        follow("?page=next");
        assertTrue(shows("p2"));
        assertTrue(received.get(0), received.get(0).contains("nocookie=true") && received.get(0).endsWith("\ncookie: null"));
        assertTrue(received.get(1), received.get(1).endsWith("\ncookie: CLIENTID=c1; CLIENTSESSIONID=s1"));
        // The answers go to the program's cache folder, not to null…xml in the working folder.
        String[] saved = new File(DisplayConfig.resourceRoot).list((dir, name) -> name.endsWith(".xml"));
        assertTrue(Arrays.toString(saved), saved != null && saved.length >= 2);
        assertEquals(0, new File(".").list((dir, name) -> name.startsWith("null")).length);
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
        List<Long> times = new CopyOnWriteArrayList<>();
        startApp(true, (body, ex) -> {
            times.add(System.currentTimeMillis());
            if (body.contains("page=retry") && received.size() == 1) return; // no answer: the link breaks
            send(ex, body.contains("page=retry") ? 204 : 200, page("done").getBytes("UTF-8"));
        });
        assertTrue(shows("home"));
        received.clear();
        times.clear();
        AppSettings.downloadTimeout = 1; // back-off: 1 s * 2^n / 2
        AppSettings.userName = "ann";
        AppSettings.password = "pw";
        follow("?page=retry");
        Program.waitFor(() -> received.size() >= 3);
        assertTrue(received.toString(), received.get(1).contains("page=retry"));
        assertTrue(times.toString(), times.get(1) - times.get(0) >= 900);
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
            Matcher m = Pattern.compile("range=bytes=(\\d+)-?(\\d*)").matcher(body);
            long from = 0, to = file.length - 1;
            while (m.find()) { // the last range asked for
                from = Long.parseLong(m.group(1));
                to = m.group(2).isEmpty() ? file.length - 1 : Long.parseLong(m.group(2));
            }
            to = Math.min(Math.min(to, file.length - 1), from + 999); // at most 1000 bytes a time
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
        assertEquals(received.toString(), 4, received.stream().filter(b -> b.contains("file=a.bin")).count());
    }

    @Test
    public void aPushMessageThroughTheLongLinkIsStoredAndCounted() throws Exception {
        assertEquals(1, pushedMessages(false));
    }

    @Test
    public void aPushMessageThroughPollingIsStoredAndCounted() throws Exception {
        assertEquals(1, pushedMessages(true));
    }

    /** Starts the push service (polling or the long link) of an app whose server has one message. */
    private int pushedMessages(boolean poll) throws Exception {
        String msg = "<message type=\"servermsg\" id=\"m1\"><content>hello</content></message>";
        startApp(true, (body, ex) -> {
            if (body.contains("_MSC_CMD_=POL")) {
                send(ex, 200, ("<msgs>" + msg + "</msgs>").getBytes("UTF-8"));
            } else if (body.contains("_MSC_CMD_=ALT")) {
                // A frame: length, type, an int, the size of bytes to skip, then the message.
                byte[] b = msg.getBytes("UTF-8");
                ex.sendResponseHeaders(200, 0);
                ex.getResponseBody().write(ByteBuffer.allocate(13 + b.length).putInt(9 + b.length).put((byte) 1)
                        .putInt(0).putInt(0).put(b).array());
                ex.getResponseBody().flush();
            } else {
                send(ex, 200, page("home").getBytes("UTF-8"));
            }
        });
        assertTrue(shows("home"));
        PlatformUtil2.putPref("AutoRunApplication", "netapp"); // the auto-run app control.xml names
        MessageService.setOnlyPol(poll); // <aps onlypol>
        NetManager.startMsgService("netapp");
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        Robolectric.buildService(MessageService.class, service).create().startCommand(0, 1);
        Program.waitFor(() -> MessageManager.getMsgNum(MessageManager.msgTableName) > 0);
        return MessageManager.getMsgNum(MessageManager.msgTableName);
    }

    @Test
    public void aFileUploadsInChunksAndResumesFromUploadXml() throws Exception {
        byte[] file = new byte[25000];
        for (int i = 0; i < file.length; i++) file[i] = (byte) ('a' + i % 26);
        File source = new File(Program.appsDir().getParentFile(), "u.bin");
        source.getParentFile().mkdirs();
        Files.write(source.toPath(), file);
        // An upload a stopped run saved: the server already holds the first 10240 bytes.
        File saved = new File(Program.appsDir().getParentFile(), "data/apps/netapp/upload.xml");
        saved.getParentFile().mkdirs();
        Files.write(saved.toPath(), ("<msc><task Name=\"t\" fileindex=\"0\" fileNumber=\"1\">"
                + "<file fileindex=\"0\" itemid=\"f1\" FilePath=\"" + source + "\" fileName=\"u.bin\" fileSize=\"25000\""
                + " uploadBytes=\"0\" Name=\"doc\" state=\"-1\"/><data Name=\"title\" Value=\"T\" state=\"-1\"/></task></msc>").getBytes("UTF-8"));
        ByteArrayOutputStream stored = new ByteArrayOutputStream();
        stored.write(file, 0, 10240);
        startApp(true, (body, ex) -> {
            String answer = page("home");
            if (body.contains("checkfilestate")) {
                answer = "<msc type=\"upload\" serverstate=\"0\"><file uploadBytes=\"" + stored.size() + "\"/></msc>";
            } else if (body.contains("uploadfile")) {
                String part = body.substring(body.indexOf("application/octet-stream\r\n\r\n") + 28);
                stored.write(part.substring(0, part.indexOf("\r\n--")).getBytes("ISO-8859-1"));
                answer = "<msc type=\"upload\"><file uploadBytes=\"" + stored.size() + "\"/></msc>";
            } else if (body.contains("Filecomplete")) {
                String md5 = AesCrypto.bytesToHex(MessageDigest.getInstance("MD5").digest(stored.toByteArray()));
                answer = "<msc type=\"upload\"><file uploadState=\"" + (body.contains("hash=" + md5) ? 0 : -1) + "\"/></msc>";
            } else if (body.contains("uploadcomplete")) {
                answer = "<msc type=\"upload\" uploadState=\"0\" responseData=\"ok\"/>";
            }
            send(ex, 200, answer.getBytes("UTF-8"));
        });
        assertTrue(shows("home"));
        UploadManager.setBlockSize(10); // 10 KB chunks, as a script's Uploader sets them
        MscCore.getInstance().processCmd(null, (byte) 68, null); // Uploader.startUpload
        assertTrue(Program.waitFor(() -> received.stream().anyMatch(b -> b.contains("uploadcomplete"))));
        assertTrue(Arrays.equals(file, stored.toByteArray()));
        assertEquals(2, received.stream().filter(b -> b.contains("uploadfile")).count());
        String submit = received.stream().filter(b -> b.contains("uploadcomplete")).findFirst().get();
        assertTrue(submit, submit.contains("T") && submit.contains("f1"));
    }
}
