package com.calvolia.lcdui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.calvolia.mscapp.Program;
import com.calvolia.mscapp.ProgramRunner;

import org.junit.Test;
import org.junit.runner.RunWith;

import org.robolectric.annotation.GraphicsMode;

/** Toolkit jobs, each through an installed app's first page as the program builds it. */
@RunWith(ProgramRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ToolkitJobsTest {
    static Screen open(String body) throws Exception {
        Program.writeApp("tk", "global.xml", "<msc appid=\"tk\" appname=\"TK\"><home href=\"home.xml\"/></msc>",
                "home.xml", "<msc id=\"home\" type=\"form\"><head><title>Home</title></head><body>" + body + "</body></msc>",
                "two.xml", "<msc id=\"two\" type=\"form\"><body>two</body></msc>");
        Program.start("tk");
        Program.waitFor(() -> "home".equals(Program.currentFrame().pageId));
        return Program.currentFrame();
    }

    /** The first component of the given class in the chain of c (depth first). */
    static <T> T find(Class<T> cls, Component c) {
        if (cls.isInstance(c)) return cls.cast(c);
        for (Component k = c instanceof BackgroundStyle ? ((BackgroundStyle) c).firstChild : null; k != null; k = k.prevSibling) {
            T t = find(cls, k);
            if (t != null) return t;
        }
        return null;
    }

    @Test
    public void markupBecomesLaidOutAndPaintedComponents() throws Exception {
        Screen page = open("Some text<div style=\"background-color:#ff0000;border:2px solid #0000ff;width:100px;height:40px\"></div>"
                + "<div style=\"width:50%;height:30px\">in a div</div><img src=\"x.png\" width=\"30\" height=\"30\"/><hr/><a href=\"two.xml\">a link</a>");
        Container body = page.content;
        TextItem text = find(TextItem.class, body);
        Paragraph box = find(Paragraph.class, body);
        Paragraph half = (Paragraph) box.prevSibling;
        Spacer image = find(Spacer.class, body);
        assertEquals("Some text", text.toString());
        assertEquals(100, box.getWidth());
        assertEquals(40, box.getHeight());
        assertEquals(body.getInnerWidth() / 2, half.getWidth());
        // The box follows the text on its line, below the title bar.
        assertEquals(text.getPositionX() + text.getOuterWidth(), box.getPositionX());
        assertTrue(box.getAbsoluteY() >= page.titleBar.getHeight());
        assertEquals(30, image.getWidth());
        // The rule spans the body on a line of its own; the link's text became a cell.
        Divider rule = find(Divider.class, body);
        assertEquals(body.getInnerWidth(), rule.getWidth());
        assertEquals(0, rule.getPositionX());
        assertTrue(rule.prevSibling instanceof TextItem && find(ItemContainer.class, body) == null);

        Bitmap bitmap = Bitmap.createBitmap(page.getWidth(), page.getHeight(), Bitmap.Config.ARGB_8888);
        page.paint(new Canvas(bitmap));
        int x = box.getAbsoluteX(), y = box.getAbsoluteY();
        assertEquals(0xFF0000FF, bitmap.getPixel(x, y + 20));
        assertEquals(0xFFFF0000, bitmap.getPixel(x + 50, y + 20));
        assertTrue(dark(bitmap, find(TextItem.class, half)) > 20);
    }

    /** A div inside a div takes its parent's typeface and paints its text; a div without a height grows to its lines. */
    @Test
    public void nestedAndUnsizedDivsHoldTheirText() throws Exception {
        Screen page = open("<div style=\"width:200px;height:60px\"><div style=\"width:150px;height:40px\">inner text</div></div>"
                + "<div style=\"width:60px\">words enough for four lines or more</div>");
        Paragraph outer = find(Paragraph.class, page.content), inner = find(Paragraph.class, outer.firstChild), tall = (Paragraph) outer.prevSibling;
        Bitmap bitmap = Bitmap.createBitmap(page.getWidth(), page.getHeight(), Bitmap.Config.ARGB_8888);
        page.paint(new Canvas(bitmap));
        assertTrue(inner != outer && dark(bitmap, find(TextItem.class, inner)) > 20);
        Component last = tall.firstChild;
        while (last.prevSibling != null) last = last.prevSibling;
        assertTrue(last.getPositionY() > 40 && last.getPositionY() + last.getHeight() <= tall.getInnerHeight());
    }

    /** How many pixels in c's box are dark (text is black on a light ground). */
    static int dark(Bitmap bitmap, Component c) {
        int n = 0;
        for (int y = c.getAbsoluteY(); y < c.getAbsoluteY() + c.getHeight(); y++)
            for (int x = c.getAbsoluteX(); x < c.getAbsoluteX() + c.getWidth(); x++)
                if ((bitmap.getPixel(x, y) & 0xC0C0C0) == 0) n++;
        return n;
    }

    static void tap(Screen page, Component c) {
        int x = c.getAbsoluteX() + c.getWidth() / 2, y = c.getAbsoluteY() + c.getHeight() / 2;
        page.onPointerPressed(x, y);
        page.onPointerReleased(x, y);
    }

    @Test
    public void aLongPageScrollsWhenDragged() throws Exception {
        Screen page = open("<div style=\"width:100px;height:300px\"></div><br/><div style=\"width:100px;height:300px\"></div>");
        Paragraph second = null;
        for (Component c = page.content.firstChild; c != null; c = c.prevSibling) if (c instanceof Paragraph) second = (Paragraph) c;
        int y = second.getAbsoluteY();
        page.onPointerPressed(10, 300);
        page.onPointerDragged(10, 200);
        page.onPointerReleased(10, 200);
        assertEquals(y - 100, second.getAbsoluteY());
    }

    @Test
    public void aClickAtABlockReachesItsHandler() throws Exception {
        Screen page = open("<input type=\"text\" id=\"t\"/><div style=\"width:100px;height:40px\" onclick=\"document.getElementById('t').value = 'clicked';\"></div>");
        tap(page, find(Paragraph.class, page.content));
        Element t = (Element) UiManager.findElement(page, "t");
        assertTrue(Program.waitFor(() -> "clicked".equals(t.getValue())));
    }

    /** The licence check's alert (the app has no msc.dat) paints its text, on as many lines as it needs. */
    @Test
    public void aMessageBoxPaintsItsText() throws Exception {
        open("");
        String text = com.calvolia.config2.Strings.MSG_ALERT_FIRST;
        assertTrue(Program.waitFor(() -> DialogManager.currentDialog != null
                && text.equals(UiManager.getInstance().secondaryPanel.messageLabel.text)));
        DialogPanel dialog = DialogManager.currentDialog;
        Bitmap bitmap = Bitmap.createBitmap(dialog.getWidth(), dialog.getHeight(), Bitmap.Config.ARGB_8888);
        dialog.paint(new Canvas(bitmap));
        assertTrue(dark(bitmap, dialog.popupContainer) > 50);
        String shown = "";
        for (TextItem cell : UiManager.getInstance().secondaryPanel.messageLabel.cells) shown += cell.text3;
        assertEquals(text, shown);
    }
}
