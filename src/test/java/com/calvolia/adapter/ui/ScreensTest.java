package com.calvolia.adapter.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.TextView;

import com.calvolia.adapter.PlatformInfo;
import com.calvolia.lcdui.Screen;
import com.calvolia.mscapp.Program;
import com.calvolia.mscapp.ResourceIds;
import com.calvolia.script.ScriptBridge;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** Issue 14: screens, activities and views as a page opens them. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
    static Screen page;

    /** Runs js on the app's page (opened once: the program's statics outlive a test); returns the activity it starts, or null. */
    static Activity run(String js) throws Exception {
        if (page == null) {
            Program.writeApp("ui", "global.xml", "<msc appid=\"ui\" appname=\"Ui\"><home href=\"home.xml\"/></msc>",
                    "home.xml", "<msc id=\"ui\" type=\"form\"><body>x</body></msc>");
            Program.start("ui");
            for (int i = 0; i < 6 && !Program.waitFor(() -> "ui".equals(Program.currentFrame().pageId)); i++);
            page = Program.currentFrame();
        }
        ScriptBridge.executeScript(js, page.scriptHandle);
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return next == null ? null : Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
    }

    @Test
    public void playVideoOpensThePlayerOnTheFile() throws Exception {
        run("0");
        String file = PlatformInfo.rootDisk + "v.mp4";
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file), new ShadowMediaPlayer.MediaInfo(65000, 0));
        Activity player = run("application.playVideo('" + file + "')");
        SurfaceView surface = player.findViewById(ResourceIds.idSurfaceView);
        for (SurfaceHolder.Callback c : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) c.surfaceCreated(surface.getHolder());
        Program.waitFor(() -> "01:05".equals(((TextView) player.findViewById(ResourceIds.idOverallTime)).getText().toString()));
        assertEquals("01:05", ((TextView) player.findViewById(ResourceIds.idOverallTime)).getText().toString());
    }
}
