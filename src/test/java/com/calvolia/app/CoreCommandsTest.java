package com.calvolia.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;

import com.calvolia.lcdui.Component;
import com.calvolia.lcdui.Screen;
import com.calvolia.lcdui.UiManager;
import com.calvolia.mscapp.Program;
import com.calvolia.mscapp.ProgramRunner;

import java.text.SimpleDateFormat;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboCursor;

/** Core commands a page's script sends, each from a box of an installed app's first page tapped through the window. */
@RunWith(ProgramRunner.class)
public class CoreCommandsTest {
    /** Starts app cc, whose page has a box b that runs the script when tapped, and presses the licence box away. */
    static Screen open(String onclick) throws Exception {
        Program.writeApp("cc", "global.xml", "<msc appid=\"cc\" appname=\"CC\"><home href=\"home.xml\"/></msc>",
                "home.xml", "<msc id=\"home\" type=\"form\"><head><title>Home</title></head><body><input type=\"text\" id=\"t\"/>"
                        + "<div id=\"b\" style=\"width:100px;height:40px\" onclick=\"" + onclick + "\"></div></body></msc>");
        Program.start("cc");
        Program.waitFor(() -> "home".equals(Program.currentFrame().pageId));
        Program.pressAwayLicence();
        return Program.currentFrame();
    }

    @Test
    public void showMessageCenterOpensTheMessageList() throws Exception {
        Screen page = open("application.showMessageCenter()");
        Program.tap((Component) UiManager.findElement(page, "b"));
        assertTrue(Program.waitFor(() -> "_message_".equals(Program.currentFrame().pageId)));
    }

    /** Calendar.get(day) asks the device calendar for the events of that day and reads them. */
    @Test
    public void calendarGetReadsTheDaysEventsFromTheDeviceCalendar() throws Exception {
        RoboCursor events = new RoboCursor();
        events.setColumnNames(Arrays.asList("title", "description", "eventLocation", "dtstart", "dtend"));
        events.setResults(new Object[][] {{"Meet", "", "", "1767348000000", "1767351600000"}});
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).setCursor(Uri.parse("content://com.android.calendar/events"), events);
        Screen page = open("Calendar.get('20260102')");
        Program.tap((Component) UiManager.findElement(page, "b"));
        assertTrue(Program.waitFor(() -> events.isClosed()));
        long noon = new SimpleDateFormat("yyyyMMddHH").parse("2026010212").getTime();
        assertEquals("dtstart > ? AND dtstart < ?", events.selection);
        assertTrue(Long.parseLong(events.selectionArgs[0]) < noon && noon < Long.parseLong(events.selectionArgs[1]));
    }
}
