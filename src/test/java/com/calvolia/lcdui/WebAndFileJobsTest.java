package com.calvolia.lcdui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.calvolia.adapter.PlatformInfo;
import com.calvolia.adapter.ui.PhotoActivity;
import com.calvolia.adapter.ui.VideoActivity;
import com.calvolia.config2.Strings;
import com.calvolia.mscapp.MscMain;
import com.calvolia.mscapp.Program;
import com.calvolia.mscapp.ProgramRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

/** Web content, file browser, signature page and file set jobs, from the program's start. */
@RunWith(ProgramRunner.class)
public class WebAndFileJobsTest {
    /** The first WebView in the activity's view tree under v. */
    static WebView webView(View v) {
        if (v instanceof WebView) return (WebView) v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            WebView w = webView(((ViewGroup) v).getChildAt(i));
            if (w != null) return w;
        }
        return null;
    }

    /** Runs js in the current page's script scope on a thread of its own, as ScriptBridge.runLater does; returns its value. */
    static String js(String js) throws Exception {
        Object scope = Program.currentFrame().scriptHandle;
        String[] result = new String[1];
        Thread t = new Thread(() -> result[0] = String.valueOf(com.calvolia.script.ScriptBridge.executeScript(js, scope)));
        t.start();
        Program.waitFor(() -> !t.isAlive());
        return result[0];
    }

    /** A page of type webview shows its webview tag's URL in an Android WebView in the activity. */
    @Test
    public void aWebviewPageLoadsItsUrlInAWebView() throws Exception {
        PageJobsTest.open("web", "<msc id=\"web\" type=\"webview\"><body><webview url=\"http://127.0.0.1:9/w.html\"/></body></msc>");
        View root = MscMain.getActivity().getWindow().getDecorView();
        assertTrue(Program.waitFor(() -> webView(root) != null));
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1)); // the view loads after a short delay
        assertEquals("http://127.0.0.1:9/w.html", shadowOf(webView(root)).getLastLoadedUrl());
    }

    /** The URL given to the Android WebView of the web window (a page whose one layer is a web view) opened over the page before. */
    static String windowUrl(Screen before) throws Exception {
        assertTrue(Program.waitFor(() -> Program.currentFrame() != before && Program.currentFrame() instanceof ConfigPage && ((ConfigPage) Program.currentFrame()).layer.getLayout() != null));
        com.calvolia.adapter.ui.androidLayout.DHPdrView view = (com.calvolia.adapter.ui.androidLayout.DHPdrView) ((ConfigPage) Program.currentFrame()).layer.getLayout();
        assertTrue(Program.waitFor(() -> view.getWebView() != null && shadowOf(view.getWebView().obtainWebview()).getLastLoadedUrl() != null));
        return shadowOf(view.getWebView().obtainWebview()).getLastLoadedUrl();
    }

    /** A script's plus.webview.open goes through showWindow to a web window: a page of the app from its folder, an http address as it is (not fetched as a page). */
    @Test
    public void showWindowOpensAWebWindow() throws Exception {
        java.util.List<String> got = new java.util.concurrent.CopyOnWriteArrayList<>();
        com.sun.net.httpserver.HttpServer server = PageJobsTest.formServer(got);
        try {
            Screen home = PageJobsTest.open("home", "x");
            Program.writeApp("t1", "w.html", "<p>w</p>");
            js("plus.webview.open('w.html', 'w', 'true', '0')");
            assertEquals("file://" + Program.appsDir() + "/t1/w.html", windowUrl(home));
            Screen local = Program.currentFrame();
            String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/v.html";
            js("plus.webview.open('" + url + "', 'v', 'true', '0')");
            assertEquals(url, windowUrl(local));
            assertTrue(got.isEmpty());
        } finally {
            server.stop(0);
        }
    }

    /** A script's FileManager.open shows the file browser on the storage root, its folders listed. */
    @Test
    public void aScriptOpensTheFileBrowser() throws Exception {
        PageJobsTest.open("home", "x");
        js("new FileManager().open(false)");
        assertTrue(Program.waitFor(() -> Program.currentFrame() instanceof FileBrowser));
        FileBrowser browser = (FileBrowser) Program.currentFrame();
        assertTrue(java.util.Arrays.stream(browser.entries).anyMatch(c -> "MSC3".equals(c.getLabel())));
    }

    /** A tap on a picbox opens the signature page; what is drawn there and kept comes back into the box. */
    @Test
    public void aPicboxOpensTheSignaturePage() throws Exception {
        Screen home = PageJobsTest.open("home", "<picbox name=\"s\"/>");
        Image box = (Image) PageJobsTest.find(home, e -> e instanceof Image);
        box.onPointerReleased(box.getAbsoluteX() + 1, box.getAbsoluteY() + 1);
        assertTrue(Program.waitFor(() -> Program.currentFrame() instanceof SignPage));
        SignPage sign = (SignPage) Program.currentFrame();
        sign.signView.touch(5, 5);
        sign.signView.touch(30, 20);
        sign.componentClick(sign.okButton, 0, 0, 0); // asks whether to keep it
        sign.componentClick(UiManager.getInstance().secondaryPanel.getButtonOne(), 0, 0, 0);
        assertTrue(Program.waitFor(() -> Program.currentFrame() == home));
        assertNotNull(box.getValue());
    }

    /** Picks the menu's entry with this label and confirms it, as the user does in the drop-down. */
    static void choose(SelectBox menu, String label) {
        Component item = menu.dropdownContainer.content.firstChild;
        while (!label.equals(((MenuItem2) item).getLabel())) item = item.prevSibling;
        menu.componentClick(item, 0, 0, 0);
        menu.componentClick(menu.popupMenu.confirmButton, 0, 0, 0);
    }

    /** A fileset's photo and video actions start the camera screens on files of their folders, its audio action the recorder; each file joins the set once; Remove takes a row out. */
    @Test
    public void aFilesetCapturesPhotoVideoAndAudioAndRemovesARow() throws Exception {
        Screen home = PageJobsTest.open("home", "<fileset name=\"f\" enable_photography=\"true\" enable_video=\"true\" enable_audio=\"true\"/>");
        BinaryAttachmentPanel set = (BinaryAttachmentPanel) PageJobsTest.find(home, e -> e instanceof BinaryAttachmentPanel);
        choose(set.toolbar, Strings.af);
        Intent camera = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(PhotoActivity.class.getName(), camera.getComponent().getClassName());
        String file = camera.getStringExtra(PlatformInfo.FILE_NAME);
        PhotoActivity.callback.call("file://" + file); // what the camera screen answers once it has shot
        assertEquals("file://" + file, ((ConnectionItem) set.children.lastElement()).title);
        assertEquals(1, set.itemList.getChildCount()); // the count the set shows
        choose(set.toolbar, Strings.ak);
        Intent video = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(VideoActivity.class.getName(), video.getComponent().getClassName());
        VideoActivity.recordCallback.call("file://" + video.getStringExtra(PlatformInfo.FILE_NAME));
        choose(set.toolbar, Strings.ai); // the recorder starts; the dialog's first button stops it and keeps the file
        set.componentClick(UiManager.getInstance().secondaryPanel.buttons[0], 0, 0, 0);
        assertTrue(((ConnectionItem) set.children.lastElement()).title.contains("/audio"));
        assertEquals(3, set.itemList.getChildCount());
        BinaryAttachmentPanel.AttachmentItem row = (BinaryAttachmentPanel.AttachmentItem) set.itemList.firstChild; // the photo's
        row.componentClick(row, 0, 0, 0);
        choose(set.toolbar, Strings.ac); // Remove: the row slides out of the list
        assertTrue(Program.waitFor(() -> set.itemList.firstChild != row && ((java.util.Vector) set.getValue()).size() == 2));
        assertEquals(2, set.itemList.getChildCount());
    }

    /** A fileset's remote file is fetched from the app's server through ?action=viewfileremote: opened by the system's viewer, or downloaded. */
    @Test
    public void aFilesetOpensAndDownloadsARemoteFile() throws Exception {
        java.util.List<String> got = new java.util.concurrent.CopyOnWriteArrayList<>();
        com.sun.net.httpserver.HttpServer server = com.sun.net.httpserver.HttpServer.create(new java.net.InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", x -> {
            got.add(x.getRequestURI() + " " + new String(x.getRequestBody().readAllBytes(), "UTF-8"));
            byte[] b = "remote text".getBytes("UTF-8");
            x.sendResponseHeaders(200, b.length);
            x.getResponseBody().write(b);
            x.close();
        });
        server.start();
        try {
            String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
            PageJobsTest.settings = "<defaulturl url=\"" + url + "\"/>";
            Screen home = PageJobsTest.open("home", "<fileset name=\"f\" defaultdir_download=\"" + Program.appsDir() + "/dl/\"><fileitem caption=\"a.txt\" href=\"" + url + "a.txt\"/></fileset>");
            BinaryAttachmentPanel set = (BinaryAttachmentPanel) PageJobsTest.find(home, e -> e instanceof BinaryAttachmentPanel);
            BinaryAttachmentPanel.AttachmentItem item = (BinaryAttachmentPanel.AttachmentItem) set.itemList.lastChild;
            item.componentClick(item, 0, 0, 0);
            choose(set.toolbar, Strings.ad);
            Intent[] view = new Intent[1];
            assertTrue(Program.waitFor(() -> (view[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null));
            assertTrue(got.get(0), got.get(0).contains("action=viewfileremote&url=" + url + "a.txt&do=download"));
            assertEquals(Intent.ACTION_VIEW, view[0].getAction());
            assertEquals("remote text", new String(java.nio.file.Files.readAllBytes(new java.io.File(view[0].getData().getPath()).toPath()), "UTF-8"));
            item.componentClick(item, 0, 0, 0);
            choose(set.toolbar, Strings.aa); // download: kept in the set's download folder
            java.io.File saved = new java.io.File(Program.appsDir(), "dl/a.txt");
            assertTrue(Program.waitFor(() -> saved.length() == 11));
        } finally {
            server.stop(0);
        }
    }
}
