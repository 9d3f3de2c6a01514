package com.calvolia.lcdui;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.KeyEvent;

import com.calvolia.mscapp.MscMain;
import com.calvolia.mscapp.Program;
import com.calvolia.mscapp.ProgramRunner;

import org.junit.Test;
import org.junit.runner.RunWith;

/** Issue 7: the device's back and menu keys act on the current app page. */
@RunWith(ProgramRunner.class)
public class KeysTest {
    static void press(int code) {
        Activity a = MscMain.getActivity();
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
    }

    /** Back leaves a linked page for the one that opened it; menu opens the options menu with home and close. */
    @Test
    public void backLeavesAPageAndMenuOpensTheOptions() throws Exception {
        Screen home = PageJobsTest.open("home", "<a href=\"two.xml\" target=\"_blank\">go</a>", "two", "two");
        PageJobsTest.click(PageJobsTest.find(home, e -> "a".equals(e.tagName)));
        PageJobsTest.waitPage("two");
        press(KeyEvent.KEYCODE_BACK);
        PageJobsTest.waitPage("home");
        press(KeyEvent.KEYCODE_MENU);
        Program.waitFor(() -> false);
        System.out.println("DIAG menu=" + com.calvolia.mscapp.MscMain.menu + " popup=" + PopupManager.currentPopup + " items=" + ActiveItemHolder.getMenuItems() + " shadowMenu=" + org.robolectric.Shadows.shadowOf(MscMain.getActivity()).getOptionsMenu() + " labels=" + ActiveItemHolder.getMenuItems().stream().map(MenuItem2::getLabel).collect(java.util.stream.Collectors.toList()));
        assertTrue(PopupManager.currentPopup != null && PopupManager.currentPopup.shown);
        java.util.List<Object> labels = new java.util.ArrayList<>();
        for (Component c = ((BackgroundStyle) PopupManager.currentPopup.content).firstChild; c != null; c = c.prevSibling)
            labels.add(((OptionItem) c).getLabel());
        assertTrue(labels.toString(), labels.contains(FrameManager.getInstance().homeFrame.getLabel())
                && labels.contains(FrameManager.getInstance().closeFrame.getLabel()));
    }
}
