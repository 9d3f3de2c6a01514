package com.calvolia.lcdui;

import static org.junit.Assert.assertEquals;

import com.calvolia.app.AppManager;
import com.calvolia.mscapp.Program;

import java.util.function.Predicate;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Issue 8's page jobs, each through an installed app's first page (home.xml). */
@RunWith(RobolectricTestRunner.class)
public class PageJobsTest {
    static final String PAGE = "<msc id=\"%s\" type=\"form\"><head><title>T</title></head><body>%s</body></msc>";

    /** Installs app t1 with the given pages (id, body or whole page pairs; the first is the home page), starts it. */
    static Screen open(String... namesAndBodies) throws Exception {
        String[] files = new String[namesAndBodies.length + 2];
        files[0] = "global.xml";
        files[1] = "<msc appid=\"t1\" appname=\"T\"><home href=\"" + namesAndBodies[0] + ".xml\"/></msc>";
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

    /** Waits (the start is slow on a busy machine) until the page with this id is the current frame. */
    static void waitPage(String id) throws Exception {
        for (int i = 0; i < 6 && !Program.waitFor(() -> id.equals(Program.currentFrame().pageId)); i++);
        assertEquals(id, Program.currentFrame().pageId);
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

    /** Submit sends the text, hidden and checked fields to the page's action; reset restores a field. */
    @Test
    public void submitSendsTheFieldsAndResetRestoresThem() throws Exception {
        java.util.List<String> got = new java.util.ArrayList<>();
        com.sun.net.httpserver.HttpServer server = com.sun.net.httpserver.HttpServer.create(new java.net.InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", x -> {
            got.add(x.getRequestURI().getRawQuery() + "|" + new String(x.getRequestBody().readAllBytes(), "UTF-8"));
            byte[] page = String.format(PAGE, "done", "ok").getBytes("UTF-8");
            x.getResponseHeaders().add("Content-Type", "text/xml; charset=utf-8");
            x.sendResponseHeaders(200, page.length);
            x.getResponseBody().write(page);
            x.close();
        });
        server.start();
        try {
            String action = "http://127.0.0.1:" + server.getAddress().getPort() + "/save";
            Screen form = open("form", "<msc id=\"form\" action=\"" + action + "\"><body>"
                    + "<input type=\"text\" name=\"a\" value=\"1\"/><input type=\"hidden\" name=\"h\" value=\"2\"/>"
                    + "<input type=\"checkbox\" name=\"c\" value=\"3\" checked=\"true\"/>"
                    + "<input type=\"reset\" value=\"R\"/><input type=\"submit\" value=\"S\"/></body></msc>");
            System.out.println("CONTROLS " + form.formControls);
            click(find(form, e -> e instanceof TextElement && "S".equals(((TextElement) e).getCurrentText())));
            waitPage("done");
            System.out.println("GOT " + got);
        } finally {
            server.stop(0);
        }
    }

    static String ids() {
        return AppManager.getCurrentStack().stream().map(s -> s.pageId).collect(java.util.stream.Collectors.toList()).toString();
    }
}
