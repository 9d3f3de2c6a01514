package com.calvolia.mscapp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.calvolia.adapter.ui.androidLayout.DHLayoutManager;
import com.calvolia.config2.DisplayConfig;
import com.calvolia.lcdui.Component;
import com.calvolia.lcdui.FrameManager;
import com.calvolia.lcdui.Screen;
import com.calvolia.lcdui.TouchGuard;
import com.calvolia.lcdui.UiManager;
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

    /**
     * Presses away, through the window, the licence verifier's message box that an app without a
     * signed msc.dat starts under.
     */
    public static void pressAwayLicence() throws InterruptedException {
        waitFor(() -> UiManager.getInstance().secondaryPanel.getDialogFirst() != null && DHLayoutManager.getInstance().dialogView != null
                && DHLayoutManager.getInstance().dialogView.getParent() != null);
        tap(UiManager.getInstance().secondaryPanel.getDialogFirst());
        waitFor(() -> DHLayoutManager.getInstance().dialogView.getParent() == null);
    }

    /** Taps the window a few pixels into the component (on its page, or on the dialog shown), as a finger does. */
    public static void tap(Component c) {
        hold(c, null);
    }

    /**
     * Presses the component as tap does and lifts once held is true (the program times a long
     * press by the wall clock); whether it was true before the lift.
     */
    public static boolean hold(Component c, BooleanSupplier held) {
        Component host = c.getRootLayer();
        View view = host != null ? (View) host.getLayout() : DHLayoutManager.getInstance().dialogView;
        if (host == null) host = DHLayoutManager.getInstance().dialogView.getScreen();
        return touch(view, c.getAbsoluteX() - host.getAbsoluteX() + 2, c.getAbsoluteY() - host.getAbsoluteY() + 2, 0, 0, held);
    }

    /**
     * Waits while a page switch blocks input (TouchGuard): the program drops touches and keys
     * then, as a finger waits for the page.
     */
    public static void waitForInput() {
        try {
            if (TouchGuard.isBlocked()) waitFor(() -> !TouchGuard.isBlocked());
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }

    /** When the last touch went down, by the wall clock. */
    private static long lastDown;

    /** Touches the current page's window at its point (x, y), moving by (dx, dy) (see the other touch). */
    public static void touch(int x, int y, int dx, int dy) {
        touch((View) currentFrame().getLayout(), x, y, dx, dy);
    }

    /**
     * Touches the activity's window (its decor view) at the point (x, y) of the view, moves by
     * (dx, dy) in ten steps and lifts, as a finger does; it first waits out the press delay that
     * drops a second press too soon after the first, and 750 ms pass after it.
     */
    public static void touch(View view, int x, int y, int dx, int dy) {
        touch(view, x, y, dx, dy, null);
    }

    private static boolean touch(View view, int x, int y, int dx, int dy, BooleanSupplier held) {
        waitForInput();
        // The program times its press delay by the wall clock, which idling the looper does not
        // move, from when its view took the last press (DisplayConfig's timestamp), which may be
        // later than lastDown.
        try {
            long wait = Math.max(lastDown + 750, DisplayConfig.getTimestamp() + DisplayConfig.getPressDelayTime() + 50) - System.currentTimeMillis();
            if (wait > 0) Thread.sleep(wait);
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
        int[] at = new int[2];
        view.getLocationInWindow(at);
        View root = view.getRootView();
        lastDown = System.currentTimeMillis();
        long t = SystemClock.uptimeMillis();
        root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, at[0] + x, at[1] + y, 0));
        for (int i = 1; i <= 10 && (dx != 0 || dy != 0); i++)
            root.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, at[0] + x + dx * i / 10, at[1] + y + dy * i / 10, 0));
        boolean done;
        try {
            done = held == null || waitFor(held);
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
        root.dispatchTouchEvent(MotionEvent.obtain(t, held == null ? t + 250 : SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, at[0] + x + dx, at[1] + y + dy, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(750));
        return done;
    }
}
