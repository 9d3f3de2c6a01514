package com.calvolia.adapter.ui.androidLayout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.calvolia.lcdui.Component;
import com.calvolia.lcdui.Element;
import com.calvolia.lcdui.ItemContainer;
import com.calvolia.lcdui.Paragraph;
import com.calvolia.lcdui.Screen;
import com.calvolia.lcdui.UiManager;
import com.calvolia.mscapp.Program;
import com.calvolia.mscapp.ProgramRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

/** View jobs, through the window the program's activity shows. */
@RunWith(ProgramRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ViewJobsTest {
    static final String BOX = "<div style=\"width:100px;height:40px\" onclick=\"document.getElementById('t').value = 'touched';\"></div>";
    static Activity activity;

    /** Opens app vw, whose page has a box that writes into the text input t when clicked. */
    static Screen open() throws Exception {
        Program.writeApp("vw", "global.xml", "<msc appid=\"vw\" appname=\"VW\"><home href=\"home.xml\"/></msc>",
                "home.xml", "<msc id=\"home\" type=\"form\"><head><title>Home</title></head><body>" + BOX + "<input type=\"text\" id=\"t\"/></body></msc>");
        activity = Program.start("vw");
        Program.waitFor(() -> "home".equals(Program.currentFrame().pageId));
        return Program.currentFrame();
    }

    /** Draws the activity's window as Android does for a frame. */
    static Bitmap draw() {
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        return bitmap;
    }

    @Test
    public void thePageIsShownAndPaintedInTheWindow() throws Exception {
        // The app list (an installed app has no licence, so opening it would put the verifier's
        // message over its page): its title bar and its row for the app are painted.
        Program.writeApp("vw", "global.xml", "<msc appid=\"vw\" appname=\"VW\"><home href=\"home.xml\"/></msc>");
        activity = Program.start(null);
        Program.waitFor(() -> "_applist_".equals(Program.currentFrame().pageId));
        Screen page = Program.currentFrame();
        assertSame(PageSwitcher.getInstance(), ((View) page.getLayout()).getParent());
        int[] at = new int[2];
        ((View) page.getLayout()).getLocationInWindow(at);
        Bitmap window = draw();
        assertNotEquals(0xFFFFFFFF, window.getPixel(at[0] + page.getWidth() - 2, at[1] + page.titleBar.getHeight() / 2));
        Component row = ((com.calvolia.lcdui.BackgroundStyle) page.content.firstChild).firstChild;
        int dark = 0;
        for (int y = 0; y < row.getHeight(); y++) {
            for (int x = 0; x < row.getWidth(); x++) {
                if ((window.getPixel(at[0] + row.getAbsoluteX() + x, at[1] + row.getAbsoluteY() + y) & 0xFF) < 0x80) dark++;
            }
        }
        assertTrue(dark > 20);
    }

    @Test
    public void aTouchOnThePageViewReachesTheComponentUnderIt() throws Exception {
        Screen page = open();
        Paragraph box = (Paragraph) page.content.firstChild;
        Program.pressAwayLicence();
        Program.tap(box);
        Element input = (Element) UiManager.findElement(page, "t");
        assertTrue(Program.waitFor(() -> "touched".equals(input.getValue())));
    }

    @Test
    public void movingToANewPageRunsTheTransitionAndMakesItCurrent() throws Exception {
        // A link to a page with showstyle glide:left: the new page comes in from the left, first in the switcher.
        Program.writeApp("vw", "global.xml", "<msc appid=\"vw\" appname=\"VW\"><home href=\"home.xml\"/></msc>",
                "home.xml", "<msc id=\"home\" type=\"form\"><body><a id=\"go\" href=\"two.xml\">go</a></body></msc>",
                "two.xml", "<msc id=\"two\" type=\"form\" showstyle=\"glide:left\"><body>two</body></msc>");
        activity = Program.start("vw");
        Program.waitFor(() -> "home".equals(Program.currentFrame().pageId));
        Program.pressAwayLicence();
        Screen home = Program.currentFrame();
        // A tap on the link's text through the window past the press delay, lifted at once (Program.tap lets 750 ms pass, past the slide).
        Component link = ((ItemContainer) UiManager.findElement(home, "go")).cells.get(0);
        View view = (View) home.getLayout();
        int[] at = new int[2];
        view.getLocationInWindow(at);
        int x = at[0] + link.getAbsoluteX() - home.getAbsoluteX() + 2, y = at[1] + link.getAbsoluteY() - home.getAbsoluteY() + 2;
        Thread.sleep(750);
        long t = SystemClock.uptimeMillis();
        view.getRootView().dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        view.getRootView().dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x, y, 0));
        PageSwitcher switcher = PageSwitcher.getInstance();
        // Mid-slide the old page is still current.
        assertTrue(Program.waitFor(() -> switcher.getScrollX() > 0 && switcher.getScrollX() < switcher.getWidth()));
        assertSame(home, Program.currentFrame());
        assertTrue(Program.waitFor(() -> "two".equals(Program.currentFrame().pageId)));
        assertSame(Program.currentFrame().getLayout(), switcher.getChildAt(0));
        assertEquals(0, switcher.getScrollX());
    }

    @Test
    public void anInputGetsTheNativeEditorAndTheTypedTextComesBack() throws Exception {
        Screen page = open();
        Component field = (Component) UiManager.findElement(page, "t");
        int x = field.getAbsoluteX() + 5, y = field.getAbsoluteY() + 5;
        page.onPointerPressed(x, y);
        page.onPointerReleased(x, y);
        shadowOf(Looper.getMainLooper()).idle();
        android.widget.EditText editor = find(android.widget.EditText.class, activity.getWindow().getDecorView());
        int[] at = new int[2];
        editor.getLocationInWindow(at);
        // Placed over the field's box.
        assertTrue(Math.abs(at[1] - field.getAbsoluteY()) < field.getHeight() / 2);
        editor.setText("typed");
        editor.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_DONE);
        assertTrue(Program.waitFor(() -> "typed".equals(((Element) field).getValue())));
    }

    static <T> T find(Class<T> cls, View v) {
        if (cls.isInstance(v)) return cls.cast(v);
        for (int i = 0; v instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) v).getChildCount(); i++) {
            T t = find(cls, ((android.view.ViewGroup) v).getChildAt(i));
            if (t != null) return t;
        }
        return null;
    }
}
