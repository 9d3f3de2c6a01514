package com.calvolia.app;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.calvolia.adapter.db.RecordStore;
import com.calvolia.lcdui.UiManager;
import com.calvolia.mscapp.Program;
import com.calvolia.mscapp.ProgramRunner;
import com.calvolia.request.HttpRequest2;
import com.calvolia.request.RequestFactory;
import com.calvolia.settings.AppSettings;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;

import org.junit.Test;
import org.junit.runner.RunWith;

/** The per-app cache index of answers from the app's server. */
@RunWith(ProgramRunner.class)
public class CacheIndexTest {
    private static String page(String id) {
        return "<msc id=\"" + id + "\" type=\"form\"><body><label>" + id + "</label></body></msc>";
    }

    private static boolean open(String page) throws InterruptedException {
        HttpRequest2 req = RequestFactory.createHttpRequest(AppSettings.extraInfo);
        req.setUrl("?page=" + page);
        UiManager.getInstance().processLink(req);
        return Program.waitFor(() -> page.equals(Program.currentFrame().pageId));
    }

    @Test
    public void aCachedAnswerIsKeptInTheIndexAcrossAStartAndANoStoreOneIsNot() throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            String body = new String(ex.getRequestBody().readAllBytes(), "ISO-8859-1");
            String id = body.contains("page=gone") ? "gone" : body.contains("page=old") ? "old" : "keep";
            ex.getResponseHeaders().add("Cache-Control", id.equals("gone") ? "no-store" : id.equals("old") ? "max-age=1" : "max-age=600");
            byte[] out = page(id).getBytes("UTF-8");
            ex.sendResponseHeaders(200, out.length);
            try (OutputStream os = ex.getResponseBody()) {
                os.write(out);
            }
        });
        server.start();
        try {
            Program.writeApp("cacheapp", "global.xml", "<msc appid=\"cacheapp\" appname=\"Cache\"><home href=\"home.xml\"/>"
                    + "<defaulturl url=\"http://127.0.0.1:" + server.getAddress().getPort() + "/\"/></msc>",
                    "home.xml", page("home"));
            Program.start("cacheapp");
            assertTrue(Program.waitFor(() -> "home".equals(Program.currentFrame().pageId)));
            assertTrue(open("keep"));
            assertTrue(open("gone"));
            assertTrue(open("old"));
            MscApplication app = AppManager.currentApp;
            String keep = null, gone = null; // the urls the index holds, each before "$2$"
            for (String entry : RecordStore.getRecord("cacheapp_cache", 1).split("\\$1\\$")) {
                String url = entry.split("\\$2\\$")[0];
                if (url.contains("page=keep")) keep = url;
                if (url.contains("page=gone")) gone = url;
            }
            assertNotNull(keep);
            assertNotNull(gone);
            File goneFile = new File(app.appListener.getCachePath(gone, null));
            assertTrue(goneFile.exists());
            Thread.sleep(1100); // "old" expires
            app.onPause(); // the app goes to the background: the index is saved
            String index = RecordStore.getRecord("cacheapp_cache", 1);
            assertTrue(index, index.contains("page=keep") && index.contains("max-age=600"));
            assertFalse(index, index.contains("page=gone") || index.contains("page=old"));
            assertFalse(goneFile.exists());
            app.startApp(); // the next start reads the index again
            assertNotNull(app.appListener.getCachePath(keep, null));
            assertNull(app.appListener.getCacheValue(gone));
        } finally {
            server.stop(0);
        }
    }
}
