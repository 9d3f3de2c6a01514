package com.calvolia.lcdui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.calvolia.mscapp.Program;
import com.calvolia.mscapp.ProgramRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;

/** Pickers (date_time, calendarview, combotree), through a page the program loads. */
@RunWith(ProgramRunner.class)
public class PickerJobsTest {
    static <T> T view(Class<T> cls, android.view.View v) {
        if (cls.isInstance(v)) return cls.cast(v);
        for (int i = 0; v instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) v).getChildCount(); i++) {
            T t = view(cls, ((android.view.ViewGroup) v).getChildAt(i));
            if (t != null) return t;
        }
        return null;
    }

    static void tap(Component c) throws Exception {
        tap(Program.currentFrame(), c);
    }

    /** A press and release on c, given to root (a frame or a dialog) in its coordinates. */
    static void tap(Component page, Component c) throws Exception {
        int x = c.getAbsoluteX() - page.getAbsoluteX() + 5, y = c.getAbsoluteY() - page.getAbsoluteY() + 5;
        page.onPointerPressed(x, y);
        page.onPointerReleased(x, y);
        Program.waitFor(() -> true);
    }

    /** A calendarview gets its month view; script values mark days; a tap on a day and a swipe report to the page's handlers. */
    @Test
    public void calendarviewShowsItsMonthAndReportsDays() throws Exception {
        Screen page = PageJobsTest.open("home", "<calendarview id=\"cal\" width=\"283\" height=\"240\" setdate=\"2024-05-01\"/>");
        com.calvolia.script.ScriptBridge.executeScript("var c = document.getElementById('cal'); c.addEvent('2024-05-20', '#FF0000');"
                + "c.onClendarClick = function(d) { application.url = 'http://day/' + d; }; c.onMonthChange = function(d) { application.url = 'http://month/' + d; };", page.scriptHandle);
        android.view.View window = com.calvolia.mscapp.MscMain.getActivity().getWindow().getDecorView();
        com.calvolia.lcdui.calendar.datepicker.CalendarViewMonthDateView month = view(com.calvolia.lcdui.calendar.datepicker.CalendarViewMonthDateView.class, window);
        assertNotNull(month);
        DateValueList cal = (DateValueList) UiManager.findElement(page, "cal");
        assertEquals("[2024-5-20] [#FF0000]", cal.getDates() + " " + cal.getValues());
        android.graphics.Bitmap b = android.graphics.Bitmap.createBitmap(month.getWidth(), month.getHeight(), android.graphics.Bitmap.Config.ARGB_8888);
        month.draw(new android.graphics.Canvas(b));
        // A draw fills the day grid that taps read. May 2024 starts on a Wednesday: the 20th is in row 3, column 1 (from 0).
        int cw = month.getWidth() / 7, ch = month.getHeight() / 6;
        long t = android.os.SystemClock.uptimeMillis();
        month.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, cw * 1.5f, ch * 3.5f, 0));
        month.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 50, android.view.MotionEvent.ACTION_UP, cw * 1.5f, ch * 3.5f, 0));
        assertTrue(Program.waitFor(() -> "http://day/2024-5-20/http.do".equals(com.calvolia.settings.AppSettings.serverUrl)));
        month.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 100, android.view.MotionEvent.ACTION_DOWN, cw * 5f, ch, 0));
        month.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 150, android.view.MotionEvent.ACTION_UP, cw * 1f, ch, 0));
        assertTrue(Program.waitFor(() -> "http://month/2024-6-20/http.do".equals(com.calvolia.settings.AppSettings.serverUrl)));
        // the pixels right of the whole cells belong to the last column
        assertTrue(month.getWidth() % 7 != 0);
        month.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 200, android.view.MotionEvent.ACTION_DOWN, month.getWidth() - 1, month.getHeight() - 1, 0));
        month.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 250, android.view.MotionEvent.ACTION_UP, month.getWidth() - 1, month.getHeight() - 1, 0));
    }

    /** date_time is placed in the flow; its native date and time pickers write the picked value back and it is submitted; the msc theme opens the in-app wheel panel. */
    @Test
    public void dateTimeFieldsArePlacedAndTheirPickersWriteBack() throws Exception {
        java.util.List<String> got = new java.util.concurrent.CopyOnWriteArrayList<>();
        com.sun.net.httpserver.HttpServer server = PageJobsTest.formServer(got);
        try {
            String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
            PageJobsTest.settings = "<defaulturl url=\"" + url + "\"/>";
            Screen page = PageJobsTest.open("form", "<msc id=\"form\" action=\"" + url + "save\"><body>"
                    + "<date_time name=\"d\" mode=\"datetime\" value=\"2024-05-17 10:30\" style=\"theme:native\"/>"
                    + "<date_time name=\"w\" mode=\"date\" value=\"2024-05-17\"/><input type=\"submit\" name=\"s\" caption=\"S\"/></body></msc>");
            java.util.List<DateTimeItem> items = new java.util.ArrayList<>();
            PageJobsTest.find(page, e -> {
                if (e instanceof Container && ((Container) e).children != null)
                    for (Element x : ((Container) e).children) if (x instanceof DateTimeItem) items.add((DateTimeItem) x);
                return false;
            });
            DateTimeItem item = items.get(0);
            assertEquals(page.content, item.getTimeItem().container);
            tap(item.getDateItem());
            android.app.AlertDialog date = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
            assertTrue(date instanceof com.calvolia.adapter.ui.DateTimePickerDialog);
            ((android.widget.DatePicker) date.findViewById(com.calvolia.mscapp.ResourceIds.idDatePicker)).updateDate(2025, 0, 2);
            date.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
            tap(item.getTimeItem());
            android.app.TimePickerDialog time = (android.app.TimePickerDialog) ShadowDialog.getLatestDialog();
            assertTrue(time instanceof com.calvolia.adapter.ui.TimeDialog);
            time.updateTime(8, 15);
            time.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
            assertEquals("2025-01-02 08:15", item.getValue());
            DateTimeField wheel = items.get(1).getDateItem();
            tap(wheel);
            assertEquals(wheel.panel, DialogManager.currentDialog);
            assertEquals("2024", wheel.yearColumn.key);
            DialogManager.closeDialog(wheel.panel);
            PageJobsTest.click(PageJobsTest.find(page, e -> e instanceof TextElement && "S".equals(((TextElement) e).getCurrentText())));
            assertTrue(Program.waitFor(() -> got.size() > 0));
            assertTrue(got.toString(), got.get(0).contains("d=2025-01-02%2008%3A15&w=2024-05-17&"));
        } finally {
            server.stop(0);
        }
    }

    /** A slow drag by dy on a wheel column of the dialog, given to the dialog's view (the program's touch entry); waits until it settles. */
    static void drag(DialogPanel panel, DateWheelList column, int dy) throws Exception {
        android.view.View view = (android.view.View) panel.getLayout();
        int x = column.getAbsoluteX() - panel.getAbsoluteX() + 5, y = column.getAbsoluteY() - panel.getAbsoluteY() + column.getHeight() / 2;
        long t = android.os.SystemClock.uptimeMillis();
        view.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= Math.abs(dy); i++)
            view.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + i, android.view.MotionEvent.ACTION_MOVE, x, y + Integer.signum(dy) * i, 0));
        view.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 500, android.view.MotionEvent.ACTION_UP, x, y + dy, 0));
        // Once the rows rest on the grid, the wheel's key is its centre row.
        assertTrue(Program.waitFor(() -> column.settled && column.getCenterItem() != null && column.key.equals(((OptionItem) column.getCenterItem()).getCaption())));
    }

    /** The in-app wheel: a drag up by 3.2 rows (released above the dialog's box) snaps the day three on, one of exactly a row moves the month; OK writes them back. */
    @Test
    @org.robolectric.annotation.Config(qualifiers = "w720dp-h1280dp-mdpi") // room for the five wheel rows and the buttons
    public void dateWheelDragMovesTheValue() throws Exception {
        Screen page = PageJobsTest.open("home", "<date_time id=\"w\" mode=\"date\" value=\"2024-05-17\"/>");
        DateTimeField field = ((DateTimeItem) UiManager.findElement(page, "w")).getDateItem();
        tap(field);
        int h = field.dayColumn.firstChild.getHeight();
        drag(field.panel, field.dayColumn, -h * 16 / 5);
        drag(field.panel, field.monthColumn, -h);
        tap(field.panel, field.panel.confirmButton);
        assertEquals("2024-06-20", field.value);
    }

    /** A multi-select combotree opens its tree screen; closing it writes the checked items back into the field. */
    @Test
    public void combotreeMultiSelectOpensTheTreeScreenAndWritesBack() throws Exception {
        Screen page = PageJobsTest.open("home", "<combotree name=\"c\" checkbox=\"true\"><treeitem caption=\"A\" value=\"a\"/>"
                + "<treeitem caption=\"B\" value=\"b\"/><treeitem caption=\"C\" value=\"c\"/></combotree>"
                + "<combotree name=\"w\" writeable=\"true\"><treeitem caption=\"X\" value=\"x\"/></combotree>");
        TextInputItem box = (TextInputItem) PageJobsTest.find(page, e -> e instanceof TextInputItem);
        tap(box);
        assertTrue(Program.waitFor(() -> Program.currentFrame() instanceof CommTreeScreen));
        CommTreeScreen tree = (CommTreeScreen) Program.currentFrame();
        // Taps on rows A and C check them; Close writes them back and returns to the form.
        tap(box.pageLayout.getModel().getRoot().getChild(0));
        tap(box.pageLayout.getModel().getRoot().getChild(2));
        tree.componentClick(tree.panel.items[0], 0, 0, 0);
        assertEquals("a;c", box.getValue());
        assertTrue(Program.waitFor(() -> Program.currentFrame() == page));
        // A writeable single combotree: a tap on its text part opens the text editor, not the tree.
        tap((Component) PageJobsTest.find(page, e -> e instanceof TextInputItem && e != box));
        android.widget.EditText editor = view(android.widget.EditText.class, com.calvolia.mscapp.MscMain.getActivity().getWindow().getDecorView());
        assertTrue(editor != null && editor.isShown());
    }
}
