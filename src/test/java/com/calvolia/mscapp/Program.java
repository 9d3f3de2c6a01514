package com.calvolia.mscapp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import com.calvolia.adapter.ui.androidLayout.DHLayoutManager;
import com.calvolia.lcdui.FrameManager;
import com.calvolia.lcdui.Screen;
import com.calvolia.mscapp.zzzYG4BNE.ActivityMain;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * Test helper: starts the program as Android would (ActivityMain, then each activity it asks for)
 * and lets the main looper and the program's threads run. Job tests start here.
 */
public final class Program {
    private Program() {
    }

    /** Where the program reads installed apps from. */
    public static File appsDir() {
        return new File(Environment.getExternalStorageDirectory(), "MSC3/apps");
    }

    /** Writes an app folder with the given files (name, text pairs) under appsDir(). */
    public static File writeApp(String id, String... namesAndTexts) throws Exception {
        File dir = new File(appsDir(), id);
        for (int i = 0; i < namesAndTexts.length; i += 2) {
            File f = new File(dir, namesAndTexts[i]);
            f.getParentFile().mkdirs();
            try (FileOutputStream out = new FileOutputStream(f)) {
                out.write(namesAndTexts[i + 1].getBytes("UTF-8"));
            }
        }
        return dir;
    }

    /** Starts the program; with an app id it is passed as BootAppid. Returns the last activity. */
    public static Activity start(String bootAppId) throws Exception {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        if (bootAppId != null) launch.putExtra("BootAppid", bootAppId);
        Activity activity = Robolectric.buildActivity(ActivityMain.class, launch).setup().get();
        Intent next;
        while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            Class<? extends Activity> cls = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            activity = Robolectric.buildActivity(cls, next).setup().get();
        }
        waitFor(() -> FrameManager.getCurrentFrame() != null);
        return activity;
    }

    /**
     * Runs the main looper until the condition holds or about ten seconds pass; returns it. Each
     * round the page switcher takes the scroll step a drawn frame gives it (Robolectric draws no
     * frames) and the clock moves on 50 ms, so a page's slide ends and what it posts runs.
     */
    public static boolean waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            DHLayoutManager layout = DHLayoutManager.getInstance();
            if (layout != null && layout.rootContainer != null) layout.rootContainer.computeScroll();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (condition.getAsBoolean()) return true;
            Thread.sleep(100);
        }
        return condition.getAsBoolean();
    }

    public static Screen currentFrame() {
        return FrameManager.getCurrentFrame();
    }
}
