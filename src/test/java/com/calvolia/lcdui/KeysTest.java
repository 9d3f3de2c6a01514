package com.calvolia.lcdui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.Menu;

import com.calvolia.mscapp.MscMain;
import com.calvolia.mscapp.Program;
import com.calvolia.mscapp.ProgramRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;

/** The device's back and menu keys act on the current app page. */
@RunWith(ProgramRunner.class)
public class KeysTest {
    /** Presses and releases a device key on the program's activity. */
    public static void press(int code) {
        Program.waitForInput();
        Activity a = MscMain.getActivity();
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
    }

    /** Back leaves a linked page for the one that opened it; menu opens the options menu with the page's entries. */
    @Test
    public void backLeavesAPageAndMenuOpensTheOptions() throws Exception {
        Screen home = PageJobsTest.open("home", "<a href=\"two.xml\" target=\"_blank\">go</a>", "two", "two");
        PageJobsTest.click(PageJobsTest.find(home, e -> "a".equals(e.tagName)));
        PageJobsTest.waitPage("two");
        press(KeyEvent.KEYCODE_BACK);
        PageJobsTest.waitPage("home");
        press(KeyEvent.KEYCODE_MENU);
        Program.waitFor(() -> shadowOf(MscMain.getActivity()).getOptionsMenu() != null
                && shadowOf(MscMain.getActivity()).getOptionsMenu().size() > 0);
        Menu menu = shadowOf(MscMain.getActivity()).getOptionsMenu();
        List<String> titles = new ArrayList<>();
        for (int i = 0; menu != null && i < menu.size(); i++) titles.add(String.valueOf(menu.getItem(i).getTitle()));
        assertEquals(Arrays.asList(FrameManager.getInstance().helpFrame.getLabel(), FrameManager.getInstance().homeFrame.getLabel()), titles);
    }
}
