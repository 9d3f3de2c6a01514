package com.calvolia.adapter.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calvolia.adapter.PlatformInfo;
import com.calvolia.adapter.db.RecordStore;
import com.calvolia.lcdui.Screen;
import com.calvolia.mscapp.Program;
import com.calvolia.mscapp.ProgramRunner;
import com.calvolia.mscapp.ResourceIds;
import com.calvolia.script.ScriptBridge;
import com.calvolia.settings.AppSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Issue 14: screens, activities and views as a page opens them. */
@RunWith(ProgramRunner.class)
public class ScreensTest {
    static Screen page;
    static Activity host;

    /** Starts the program on the app's page (ProgramRunner gives each test a fresh program). */
    static void open() throws Exception {
        if (page == null) {
            Program.writeApp("ui", "global.xml", "<msc appid=\"ui\" appname=\"Ui\"><home href=\"home.xml\"/></msc>",
                    "home.xml", "<msc id=\"ui\" type=\"form\"><body/></msc>",
                    "pics.xml", "<msc id=\"pics\" type=\"imageview\"><head><title>Album</title></head><img src=\"a.png\"/><img src=\"b.png\"/></msc>");
            host = Program.start("ui");
            for (int i = 0; i < 6 && !Program.waitFor(() -> "ui".equals(Program.currentFrame().pageId)); i++);
            page = Program.currentFrame();
        }
    }

    /** Runs js on the page; returns the activity it starts, set up as Android would. */
    static Activity run(String js) throws Exception {
        open();
        ScriptBridge.executeScript(js, page.scriptHandle);
        Program.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
    }

    /** (Playing itself is not run: its progress thread's SystemClock.sleep does not wait under Robolectric.) */
    @Test
    public void playVideoOpensThePlayerOnTheFile() throws Exception {
        open();
        String file = PlatformInfo.rootDisk + "v.mp4";
        Activity player = run("application.playVideo('" + file + "')");
        assertEquals(VideoViewActivity.class, player.getClass());
        assertEquals(file + " 00:00", player.getIntent().getStringExtra("url") + " " + ((TextView) player.findViewById(ResourceIds.idPassTime)).getText());
    }

    @Test
    public void imageviewPageOpensThePictureViewer() throws Exception {
        Activity viewer = run("location.href = 'pics.xml'");
        assertEquals(PicViewActivity.class, viewer.getClass());
        ViewGroup root = (ViewGroup) ((ViewGroup) viewer.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("Album 1/2", ((TextView) root.getChildAt(3)).getText() + " " + ((TextView) root.getChildAt(4)).getText());
    }

    /** The settings screens have no starter (README); a page script changes the server address, which is saved for the next start. */
    @Test
    public void scriptChangesTheServerAddressAndItIsSaved() throws Exception {
        open();
        ScriptBridge.executeScript("application.url = 'http://127.0.0.1:8/app'", page.scriptHandle);
        assertEquals("http://127.0.0.1:8/app/http.do http://127.0.0.1:8/app/http.do", AppSettings.serverUrl + " " + RecordStore.getRecord(RecordStore.openRecord("SYSSETTING_ui", false), 5));
    }
}
