package com.calvolia.adapter.ui.androidLayout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.calvolia.lcdui.Component;
import com.calvolia.lcdui.Element;
import com.calvolia.lcdui.FileBrowser;
import com.calvolia.lcdui.ItemContainer;
import com.calvolia.lcdui.Screen;
import com.calvolia.lcdui.TouchGuard;
import com.calvolia.lcdui.UiManager;
import com.calvolia.mscapp.Program;
import com.calvolia.mscapp.ProgramRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowInputMethodManager;

/** Pages as a user sees and taps them, through the window of an installed app. */
@RunWith(ProgramRunner.class)
public class TouchJobsTest {
    static Activity activity;

    /** Starts app tj (no msc.dat) with its home page's body and head script, presses the licence box away. */
    static Screen open(String body, String script) throws Exception {
        Program.writeApp("tj", "global.xml", "<msc appid=\"tj\" appname=\"TJ\"><home href=\"home.xml\"/></msc>",
                "home.xml", "<msc id=\"home\" type=\"form\"><head><title>Home</title><script><![CDATA[" + script
                        + "]]></script></head><body>" + body + "</body></msc>");
        activity = Program.start("tj");
        Program.waitFor(() -> "home".equals(Program.currentFrame().pageId));
        Program.pressAwayLicence();
        return Program.currentFrame();
    }

    static Component find(String id) {
        return (Component) UiManager.findElement(Program.currentFrame(), id);
    }

    static void press(int code) {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
    }

    /** The native editor shown in the window, if any. */
    static EditText editor() {
        EditText e = ViewJobsTest.find(EditText.class, activity.getWindow().getDecorView());
        return e != null && e.isShown() ? e : null;
    }

    /** Whether a dialog (the no-network tip) is in the window. */
    static boolean dialogShown() {
        TouchLayout dialog = DHLayoutManager.getInstance().dialogView;
        return dialog != null && dialog.getParent() != null;
    }

    @Test
    public void aDragOnTheWindowScrollsALongPage() throws Exception {
        StringBuilder body = new StringBuilder();
        for (int i = 0; i < 30; i++) body.append("<div style=\"height:60px\">row ").append(i).append("</div>");
        open(body + "<input type=\"text\" id=\"end\"/>", "");
        Component end = find("end");
        int y = end.getAbsoluteY();
        Program.touch(100, 400, 0, -300);
        assertTrue(Program.waitFor(() -> end.getAbsoluteY() < y - 100));
    }

    /** A device's input method, which serves the editor that has the keyboard (Robolectric's says it serves none). */
    @Implements(InputMethodManager.class)
    public static class ServingInputMethod extends ShadowInputMethodManager {
        @Implementation
        protected boolean isActive() {
            return true;
        }
    }

    @Test
    @Config(shadows = ServingInputMethod.class)
    public void eachTextFieldGetsItsOwnEditorAndDoneClosesIt() throws Exception {
        open("<input type=\"text\" id=\"a\"/><div style=\"height:100px\"></div><input type=\"text\" id=\"b\"/>", "");
        Component a = find("a"), b = find("b");
        String[] typed = {"one", "two"};
        Component[] fields = {a, b};
        for (int i = 0; i < 2; i++) {
            Program.tap(fields[i]);
            assertTrue(Program.waitFor(() -> editor() != null));
            int[] at = new int[2];
            editor().getLocationInWindow(at);
            int[] page = new int[2];
            ((View) Program.currentFrame().getLayout()).getLocationInWindow(page);
            assertTrue(at[1] + " at " + fields[i].getAbsoluteY(), Math.abs(at[1] - page[1] - fields[i].getAbsoluteY()) < fields[i].getHeight() / 2);
            editor().setText(typed[i]);
            editor().onEditorAction(EditorInfo.IME_ACTION_DONE);
            assertTrue("done " + i, Program.waitFor(() -> editor() == null));
        }
        Program.tap(a);
        Program.waitFor(() -> editor() != null);
        assertEquals("one", ((Element) a).getValue());
        assertEquals("two", ((Element) b).getValue());
    }

    @Test
    public void aButtonTapRunsItsOnclick() throws Exception {
        open("<input type=\"text\" id=\"t\"/><input type=\"button\" id=\"b\" value=\"B\" onclick=\"document.getElementById('t').value = 'clicked';\"/>", "");
        Program.tap(find("b"));
        assertTrue(Program.waitFor(() -> "clicked".equals(((Element) find("t")).getValue())));
    }

    /**
     * A press held past the long press runs the onclick once, at the long press: not again when it
     * lifts, nor from a tick that waited behind the slow onclick (it takes 700 ms here).
     */
    @Test
    public void aLongPressRunsTheOnclickOnce() throws Exception {
        open("<input type=\"text\" id=\"t\"/><div id=\"b\" style=\"width:100px;height:40px\" onclick=\"var t = document.getElementById('t'); t.value = t.value + 'x';"
                + " var end = new Date().getTime() + 700; while (new Date().getTime() < end) {}\"></div>", "");
        assertTrue(Program.hold(find("b"), () -> "x".equals(((Element) find("t")).getValue())));
        assertEquals("x", ((Element) find("t")).getValue());
    }

    @Test
    public void backLeavesTheFileBrowser() throws Exception {
        open("<input type=\"button\" id=\"b\" value=\"B\" onclick=\"new FileManager().open(false);\"/>", "");
        Screen home = Program.currentFrame();
        Program.tap(find("b"));
        // Keys are dropped while the switch to the browser still blocks input (TouchGuard).
        assertTrue(Program.waitFor(() -> Program.currentFrame() instanceof FileBrowser && !TouchGuard.isBlocked()));
        press(KeyEvent.KEYCODE_BACK);
        assertTrue(Program.waitFor(() -> Program.currentFrame() == home));
    }

    /** The link's text is measured in real fonts (Robolectric's legacy text is 1 pixel a letter, 2 high). */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aLinkTapAfterBackDismissedTheNoNetworkTipOpensIt() throws Exception {
        open("<a id=\"go\" href=\"?page=two\">go</a>", "");
        for (int i = 0; i < 2; i++) {
            Program.tap(((ItemContainer) find("go")).cells.get(0));
            assertTrue("tap " + i, Program.waitFor(TouchJobsTest::dialogShown));
            press(KeyEvent.KEYCODE_BACK);
            assertTrue(Program.waitFor(() -> !dialogShown()));
        }
    }
}

