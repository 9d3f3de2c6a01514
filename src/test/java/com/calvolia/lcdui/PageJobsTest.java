package com.calvolia.lcdui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.calvolia.app.AppManager;
import com.calvolia.mscapp.Program;
import com.calvolia.mscapp.ProgramRunner;

import java.util.function.Predicate;

import org.junit.Test;
import org.junit.runner.RunWith;

/** Page jobs, each through the first page of an installed app started as the program starts. */
@RunWith(ProgramRunner.class)
public class PageJobsTest {
    /** More of the app's global.xml (e.g. its server's defaulturl). */
    static String settings = "";
    static final String PAGE = "<msc id=\"%s\" type=\"form\"><head><title>T</title></head><body>%s</body></msc>";

    /** Installs app t1 with the given pages (id, body or whole page pairs; the first is the home page), starts it. */
    static Screen open(String... namesAndBodies) throws Exception {
        String[] files = new String[namesAndBodies.length + 2];
        files[0] = "global.xml";
        files[1] = "<msc appid=\"t1\" appname=\"T\"><home href=\"" + namesAndBodies[0] + ".xml\"/>" + settings + "</msc>";
        for (int i = 0; i < namesAndBodies.length; i += 2) {
            files[i + 2] = namesAndBodies[i] + ".xml";
            String body = namesAndBodies[i + 1];
            files[i + 3] = body.startsWith("<msc") ? body : String.format(PAGE, namesAndBodies[i], body);
        }
        Program.writeApp("t1", files);
        Program.start("t1");
        waitPage(namesAndBodies[0]);
        return Program.currentFrame();
    }

    /**
     * Waits (the start is slow on a busy machine) until the page with this id is the current frame
     * and takes input: the switch to it blocks input until its cleanup ends, and a user's next step
     * (BACK, a tap) comes only then.
     */
    static void waitPage(String id) throws Exception {
        for (int i = 0; i < 6 && !Program.waitFor(() -> id.equals(Program.currentFrame().elementId)); i++);
        Program.waitForInput();
        assertEquals(id, Program.currentFrame().elementId);
    }

    /** The first element under root (children and holders' content) that the test accepts. */
    static Element find(Element root, Predicate<Element> test) {
        if (root == null) return null;
        if (test.test(root)) return root;
        Element found = null;
        if (root instanceof ActiveItemHolder) found = find(((ActiveItemHolder) root).content, test);
        if (found == null && root instanceof BackgroundStyle && ((BackgroundStyle) root).children != null)
            for (int i = 0; found == null && i < ((BackgroundStyle) root).children.size(); i++)
                found = find(((BackgroundStyle) root).children.get(i), test);
        return found;
    }

    static void click(Element e) {
        ComponentBuilder.dispatchClick((Clickable) e, Program.currentFrame(), (Component) e);
    }

    /** _blank pushes a frame, back pops it, _self replaces the top one, closeFrame drops a lower one. */
    @Test
    public void linksOpenReplaceAndCloseFrames() throws Exception {
        Screen home = open("home", "<a href=\"two.xml\" target=\"_blank\">go</a>", "two",
                "<a href=\"three.xml\">on</a>", "three", "three");
        click(find(home, e -> "a".equals(e.tagName)));
        waitPage("two");
        assertEquals(2, AppManager.getCurrentStack().size());
        UiManager.navigateBack();
        waitPage("home");
        assertEquals(1, AppManager.getCurrentStack().size());
        click(find(home, e -> "a".equals(e.tagName)));
        waitPage("two");
        click(find(Program.currentFrame(), e -> "a".equals(e.tagName)));
        waitPage("three");
        assertEquals("[home, three]", ids());
        UiManager.closeFrame(home, false, false);
        assertEquals("[three]", ids());
    }

    /** A server on this machine that records each request's body in got and answers with a page. */
    static com.sun.net.httpserver.HttpServer formServer(java.util.List<String> got) throws Exception {
        return server(got, String.format(PAGE, "done", "ok"));
    }

    /** A server on 127.0.0.1 that keeps each request's body in got and answers every request with answer. */
    public static com.sun.net.httpserver.HttpServer server(java.util.List<String> got, String answer) throws Exception {
        com.sun.net.httpserver.HttpServer server = com.sun.net.httpserver.HttpServer.create(new java.net.InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", x -> {
            got.add(new String(x.getRequestBody().readAllBytes(), "UTF-8"));
            byte[] page = answer.getBytes("UTF-8");
            x.sendResponseHeaders(200, page.length);
            x.getResponseBody().write(page);
            x.close();
        });
        server.start();
        return server;
    }

    /** Submit sends the text, hidden and checked fields to the page's action; reset restores a field. */
    @Test
    public void submitSendsTheFieldsAndResetRestoresThem() throws Exception {
        java.util.List<String> got = new java.util.concurrent.CopyOnWriteArrayList<>();
        com.sun.net.httpserver.HttpServer server = formServer(got);
        try {
            String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
            settings = "<defaulturl url=\"" + url + "\"/>";
            Screen form = open("form", "<msc id=\"form\" action=\"" + url + "save\"><body>"
                    + "<input type=\"text\" name=\"a\" value=\"1\"/><input type=\"hidden\" name=\"h\" value=\"2\"/>"
                    + "<input type=\"checkbox\" name=\"c\" value=\"3\" checked=\"true\"/>"
                    + "<input type=\"reset\" caption=\"R\"/><input type=\"submit\" name=\"s\" caption=\"S\"/></body></msc>");
            EditField a = (EditField) find(form, e -> e instanceof EditField);
            a.setText("9");
            click(find(form, e -> e instanceof TextElement && "R".equals(((TextElement) e).getCurrentText())));
            assertEquals("1", a.getValue());
            click(find(form, e -> e instanceof TextElement && "S".equals(((TextElement) e).getCurrentText())));
            waitPage("done");
            assertTrue(got.toString(), got.get(0).contains("&a=1&h=2&c=3&s=&"));
        } finally {
            server.stop(0);
        }
    }

    /** A checkbox list stacks its rows in document order, reset puts back their check marks, and submit sends the value of each checked row. */
    @Test
    public void aCheckboxListSubmitsEachCheckedRow() throws Exception {
        java.util.List<String> got = new java.util.concurrent.CopyOnWriteArrayList<>();
        com.sun.net.httpserver.HttpServer server = formServer(got);
        try {
            String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
            settings = "<defaulturl url=\"" + url + "\"/>";
            Screen form = open("form", "<msc id=\"form\" action=\"" + url + "save\"><body><list name=\"l\" checkbox=\"true\">"
                    + "<listcell value=\"a\" checked=\"true\">A</listcell><listcell value=\"b\">B</listcell><listcell value=\"c\" checked=\"true\">C</listcell>"
                    + "</list><input type=\"reset\" caption=\"R\"/><input type=\"submit\" name=\"s\" caption=\"S\"/></body></msc>");
            SlideListContainer list = (SlideListContainer) find(form, e -> e instanceof SlideListContainer);
            java.util.Vector<?> rows = list.getDataItems();
            assertEquals(3, rows.size());
            assertTrue(((Component) rows.get(0)).getPositionY() < ((Component) rows.get(1)).getPositionY());
            ((ExpandableItem) rows.get(1)).setChecked(true);
            click(find(form, e -> e instanceof TextElement && "R".equals(((TextElement) e).getCurrentText())));
            assertEquals("a;c", list.getValue());
            click(find(form, e -> e instanceof TextElement && "S".equals(((TextElement) e).getCurrentText())));
            waitPage("done");
            assertTrue(got.toString(), got.get(0).contains("&l=a%3Bc&"));
        } finally {
            server.stop(0);
        }
    }

    /** A link to a page the app lacks shows the error message box over the page. */
    @Test
    public void aMissingPageShowsTheErrorDialog() throws Exception {
        Screen home = open("home", "<a href=\"none.xml\">go</a>");
        click(find(home, e -> "a".equals(e.tagName)));
        MessageBox box = UiManager.getInstance().secondaryPanel;
        assertTrue(Program.waitFor(() -> DialogManager.currentDialog != null));
        assertEquals(box.dialog, DialogManager.currentDialog);
        assertEquals(com.calvolia.config2.Strings.MSG_ERROR_LOAD, box.messageLabel.text);
        assertEquals("home", Program.currentFrame().pageId);
    }

    /** A table page builds its grid from the |-separated lines of its table text, a blank line included. */
    @Test
    public void aTablePageBuildsItsGrid() throws Exception {
        TableScreen page = (TableScreen) open("tbl", "<msc id=\"tbl\" type=\"table\" caption=\"T\"><table>a|b\r\n\r\nc|d</table></msc>");
        assertTrue(Program.waitFor(() -> page.tableView.dataLoaded));
        assertEquals(2, page.tableView.columnCount);
        assertEquals(3, page.tableView.rowCount);
    }

    /** A select shows its options' text and submits their values; its in-app popup and its native option dialog (theme:native) each pick one, and onchange runs. */
    @Test
    public void selectPicksAnOptionInItsPopupAndItsNativeDialog() throws Exception {
        java.util.List<String> got = new java.util.concurrent.CopyOnWriteArrayList<>();
        com.sun.net.httpserver.HttpServer server = formServer(got);
        try {
            String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
            String options = "<option value=\"1\">A</option><option value=\"2\">B</option></select>";
            // onchange points the app's server at this one, s/ or n/ (the submit goes through it)
            Screen page = open("home", "<msc id=\"home\" action=\"" + url + "save\"><body><select name=\"s\" onchange=\"application.url='" + url + "s/'\">" + options
                    + "<select name=\"n\" style=\"theme:native\" onchange=\"application.url='" + url + "n/'\">" + options
                    + "<input type=\"submit\" name=\"b\" caption=\"S\"/></body></msc>");
            java.util.List<SelectBox> boxes = new java.util.ArrayList<>();
            find(page, e -> e instanceof SelectBox && boxes.add((SelectBox) e) && boxes.size() == 2);
            SelectBox s = boxes.get(0), n = boxes.get(1);
            assertEquals("A", s.getValue());
            assertEquals("1", s.getDisplayValue());
            PickerJobsTest.tap(s);
            assertEquals(s.popupMenu, DialogManager.currentDialog);
            PickerJobsTest.tap(s.popupMenu, s.getItem("2"));
            PickerJobsTest.tap(s.popupMenu, s.popupMenu.confirmButton);
            assertEquals("B", s.getValue());
            assertTrue(Program.waitFor(() -> (url + "s/http.do").equals(com.calvolia.settings.AppSettings.serverUrl)));
            PickerJobsTest.tap(n);
            assertEquals("[A, B]", java.util.Arrays.toString(n.options));
            android.app.AlertDialog dialog = (android.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
            org.robolectric.Shadows.shadowOf(dialog.getListView()).performItemClick(1);
            dialog.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
            assertTrue(Program.waitFor(() -> "B".equals(n.getValue())));
            assertTrue(Program.waitFor(() -> (url + "n/http.do").equals(com.calvolia.settings.AppSettings.serverUrl)));
            click(find(page, e -> e instanceof TextElement && "S".equals(((TextElement) e).getCurrentText())));
            waitPage("done");
            assertTrue(got.toString(), got.get(0).contains("&s=2&n=2&"));
        } finally {
            server.stop(0);
        }
    }

    /** A tree (as tall as its rows without a height), a wheel, a grid, tabs and a marquee are built from the page; a tap on a tree branch closes it. */
    @Test
    public void treeWheelGridTabsAndMarqueeAreBuilt() throws Exception {
        Screen page = open("home", "<tree><treeitem caption=\"A\"><treeitem caption=\"A1\"/></treeitem><treeitem caption=\"B\"/></tree>"
                + "<wheel><wheelitem value=\"w1\"/><wheelitem value=\"w2\"/></wheel><grid><item caption=\"g1\"/><item caption=\"g2\"/></grid>"
                + "<tab><tabitem caption=\"t1\"/><tabitem caption=\"t2\"/></tab><marquee>m</marquee>");
        ListDisplay tree = ((Tree) find(page, e -> e instanceof Tree)).getModel();
        int open = tree.getContentHeight();
        assertTrue(open > 0 && tree.rootPanel.getHeight() >= open && tree.getInnerHeight() == open);
        PickerJobsTest.tap(tree.getRoot().getChild(0));
        assertTrue(!tree.getRoot().getChild(0).isOpened() && tree.getContentHeight() < open);
        assertEquals(2, ((ItemList) find(page, e -> e instanceof ItemList)).items.size());
        assertEquals(2, ((GridMenu) find(page, e -> e instanceof GridMenu)).children.size());
        assertEquals(2, ((Tab) find(page, e -> e instanceof Tab)).children.size());
        assertTrue(find(page, e -> e instanceof Marquee) != null);
    }

    /** Opening a tree item with a childurl asks the app's server for its children (a treenode answer) and lists them under it. */
    @Test
    public void aTreeItemLoadsItsChildrenFromItsChildurl() throws Exception {
        java.util.List<String> got = new java.util.concurrent.CopyOnWriteArrayList<>();
        com.sun.net.httpserver.HttpServer server = server(got, "<tree type=\"treenode\"><treeitem caption=\"C1\"/><treeitem caption=\"C2\"/></tree>");
        try {
            String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
            settings = "<defaulturl url=\"" + url + "\"/>";
            Screen page = open("home", "<tree><treeitem caption=\"R\" childurl=\"?node=7\"/></tree><marquee>m</marquee>");
            ListDisplay tree = ((Tree) find(page, e -> e instanceof Tree)).getModel();
            TreeItem r = tree.getRoot().getChild(0);
            Component next = (Component) find(page, e -> e instanceof Marquee);
            int y = next.getAbsoluteY();
            PickerJobsTest.tap(r);
            // the tree (no height of its own) grows to its three rows and the marquee below it moves down
            assertTrue(Program.waitFor(() -> r.getChildCount() == 2 && r.isOpened() && tree.getInnerHeight() == 3 * r.getHeight()
                    && tree.getContentHeight() == 3 * r.getHeight() && next.getAbsoluteY() == y + 2 * r.getHeight()));
            assertTrue(got.toString(), got.toString().contains("&node=7"));
            assertEquals("C2", r.getChild(1).getTitle());
        } finally {
            server.stop(0);
        }
    }

    static byte[] png(int w, int h) throws Exception {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(w, h, java.awt.image.BufferedImage.TYPE_INT_RGB), "png", out);
        return out.toByteArray();
    }

    /** An img from the app's folder and one from the network (fetched through the app's server) both arrive with their sizes; the network one is cached. */
    @Test
    public void imagesLoadFromTheAppFolderAndTheNetwork() throws Exception {
        byte[] remote = png(6, 3);
        com.sun.net.httpserver.HttpServer server = com.sun.net.httpserver.HttpServer.create(new java.net.InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", x -> {
            String asked = new String(x.getRequestBody().readAllBytes(), "UTF-8");
            boolean image = asked.contains("action=viewfileremote&url=http://127.0.0.1:" + x.getLocalAddress().getPort() + "/b.png");
            x.sendResponseHeaders(image ? 200 : 404, image ? remote.length : -1);
            if (image) x.getResponseBody().write(remote);
            x.close();
        });
        server.start();
        try {
            String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/b.png";
            settings = "<defaulturl url=\"http://127.0.0.1:" + server.getAddress().getPort() + "/\"/>";
            java.nio.file.Files.write(Program.writeApp("t1", "x", "").toPath().resolve("a.png"), png(4, 2));
            Screen home = open("home", "<img id=\"a\" src=\"a.png\"/><img id=\"b\" src=\"" + url + "\"/>");
            Program.pressAwayLicence();
            Spacer a = (Spacer) find(home, e -> "a".equals(e.id)), b = (Spacer) find(home, e -> "b".equals(e.id));
            assertTrue(Program.waitFor(() -> a.image.getWidth() == 4 && b.image.getWidth() == 6 && b.image.isFromCache()));
            assertEquals(2, a.image.getHeight());
        } finally {
            server.stop(0);
        }
    }

    /** A message goes into the app's INFO_LIST store as unread and comes back from it on the next load. */
    @Test
    public void messagesAreStoredAndCountedUnread() throws Exception {
        open("home", "x");
        UiManager.getInstance().sendMessage(com.calvolia.util.DomUtils.createElement(null, "a"), (byte) 0, "GET", "hello", "news");
        assertEquals(1, MainScreen.unreadCount);
        InfoListLoader.getInstance().loadInfoList("t1", true);
        assertEquals(1, MainScreen.unreadCount);
        InfoItem item = (InfoItem) InfoListLoader.getInstance().infoContainer.firstChild;
        assertEquals("hello", item.getText());
    }

    static String ids() {
        return AppManager.getCurrentStack().stream().map(s -> s.pageId).collect(java.util.stream.Collectors.toList()).toString();
    }
}
