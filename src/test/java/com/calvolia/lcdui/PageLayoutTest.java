package com.calvolia.lcdui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.calvolia.mscapp.Program;
import com.calvolia.mscapp.ProgramRunner;

import java.util.function.IntPredicate;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

/** Pages as a user sees and taps them: an installed app from the program's start, its licence box pressed away. */
@RunWith(ProgramRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PageLayoutTest {
    static Screen open(String body) throws Exception {
        Screen page = PageJobsTest.open("home", body, "two", "two");
        Program.pressAwayLicence();
        return page;
    }

    /** The first component in the painted chain under c that the test accepts. */
    static Component shown(Component c, java.util.function.Predicate<Component> test) {
        if (test.test(c)) return c;
        Component found = null;
        for (Component k = c instanceof BackgroundStyle ? ((BackgroundStyle) c).firstChild : null; found == null && k != null; k = k.prevSibling)
            found = shown(k, test);
        return found;
    }

    static TextItem cell(Screen page, String text) {
        return (TextItem) shown(page.content, c -> c instanceof TextItem && text.equals(((TextItem) c).text3));
    }

    /** How many pixels of c's box in a picture of the window pass the test. */
    static int pixels(Screen page, Component c, IntPredicate test) {
        View view = (View) page.getLayout();
        int[] at = new int[2];
        view.getLocationInWindow(at);
        View root = view.getRootView();
        Bitmap window = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(window));
        int n = 0, x0 = at[0] + c.getAbsoluteX() - page.getAbsoluteX(), y0 = at[1] + c.getAbsoluteY() - page.getAbsoluteY();
        for (int y = y0; y < y0 + c.getHeight(); y++)
            for (int x = x0; x < x0 + c.getWidth(); x++)
                if (test.test(window.getPixel(x, y))) n++;
        return n;
    }

    static final IntPredicate DARK = p -> (p & 0xC0C0C0) == 0, INK = p -> (p & 0xFFFFFF) != 0xFFFFFF;

    /** strong and font runs show their text on the line of the text around them, in their colour. */
    @Test
    public void strongAndFontRunsShowTheirText() throws Exception {
        Screen page = open("plain <strong>bold</strong> and <font color=\"#ff0000\">red</font>");
        TextItem plain = cell(page, "plain"), bold = cell(page, "bold"), red = cell(page, "red");
        assertTrue(bold.getWidth() > 0 && bold.getHeight() > 0 && red.getWidth() > 0);
        assertEquals(plain.getAbsoluteY(), bold.getAbsoluteY());
        assertTrue(bold.getAbsoluteX() >= plain.getAbsoluteX() + plain.getWidth() && red.getAbsoluteX() > bold.getAbsoluteX());
        assertTrue(pixels(page, bold, DARK) > 20);
        assertTrue(pixels(page, red, p -> (p & 0xFF0000) > 0xA00000 && (p & 0xFF00) < 0x6000) > 10);
    }

    /** A table in the page body stacks its rows and puts each row's cells side by side, their text painted. */
    @Test
    public void aTableShowsItsRowsAndCells() throws Exception {
        Screen page = open("<table><tr><td>a1</td><td>b1</td></tr><tr><td>a2</td><td>b2</td></tr></table>");
        TextItem a1 = cell(page, "a1"), b1 = cell(page, "b1"), a2 = cell(page, "a2"), b2 = cell(page, "b2");
        assertEquals(a1.getAbsoluteY(), b1.getAbsoluteY());
        assertTrue(b1.getAbsoluteX() > a1.getAbsoluteX() + a1.getWidth());
        assertTrue(a2.getAbsoluteY() >= a1.getAbsoluteY() + a1.getHeight() && a2.getAbsoluteX() == a1.getAbsoluteX());
        assertEquals(a2.getAbsoluteY(), b2.getAbsoluteY());
        assertTrue(pixels(page, a1, DARK) > 10 && pixels(page, b2, DARK) > 10);
    }

    /** A wheel, a checkbox list and a grid are laid out and painted, a tap checks a row and opens a grid item's page, and tabs below them stay on the screen. */
    @Test
    public void wheelListAndGridAreLaidOutAndTapped() throws Exception {
        Screen page = open("<wheel><wheelitem value=\"w1\"/><wheelitem value=\"w2\"/></wheel>"
                + "<list name=\"l\" checkbox=\"true\"><listcell value=\"a\">A</listcell><listcell value=\"b\">B</listcell></list>"
                + "<grid><item caption=\"g1\" href=\"two.xml\"/><item caption=\"g2\"/></grid><tab><tabitem caption=\"t1\"/><tabitem caption=\"t2\"/></tab>");
        ItemList wheel = (ItemList) PageJobsTest.find(page.content, e -> e instanceof ItemList);
        assertTrue(wheel.getWidth() > 0 && wheel.getHeight() > 0 && pixels(page, wheel, INK) > 20);
        SlideListContainer list = (SlideListContainer) PageJobsTest.find(page.content, e -> e instanceof SlideListContainer);
        ExpandableItem row = (ExpandableItem) list.getDataItems().get(1);
        assertEquals(list.getInnerWidth(), row.getWidth());
        assertTrue(list.getHeight() >= 2 * row.getHeight() && pixels(page, row, DARK) > 20);
        Program.tap(row);
        assertTrue(row.isChecked());
        assertEquals("b", list.getValue());
        GridMenu grid = (GridMenu) PageJobsTest.find(page.content, e -> e instanceof GridMenu);
        Component g1 = grid.getItemAt(0), g2 = grid.getItemAt(1);
        assertTrue(g1.getWidth() > 0 && g2.getPositionX() >= g1.getPositionX() + g1.getWidth() && g1.getPositionY() == g2.getPositionY());
        assertTrue(pixels(page, g1, INK) > 100);
        Component tab = (Component) PageJobsTest.find(page.content, e -> e instanceof Tab);
        assertTrue(tab.getAbsoluteY() >= grid.getAbsoluteY() + grid.getHeight() && tab.getAbsoluteY() + tab.getHeight() <= page.getHeight());
        Program.tap(g1);
        PageJobsTest.waitPage("two");
    }
}
