package com.calvolia.adapter.dhs;

import com.calvolia.mscapp.Program;
import com.calvolia.script.ScriptBridge;

/** Test helper: runs script in the first page of an installed app, as the page's own script would run. */
final class AppPage {
    private Object scope;
    private final String settings, home;

    AppPage() {
        this("", "<msc id=\"home\" type=\"form\"><body>device</body></msc>");
    }

    /** An app whose global.xml holds these settings and whose first page (id home) is this text. */
    AppPage(String settings, String home) {
        this.settings = settings;
        this.home = home;
    }

    /**
     * Runs js in the script scope of an installed app's first page (the same page on later calls)
     * on its own thread, as ScriptBridge.runLater does, while the main looper runs; returns its value.
     */
    String js(String js) throws Exception {
        if (scope == null) {
            Program.writeApp("t1", "global.xml", "<msc appid=\"t1\" appname=\"T\"><home href=\"home.xml\"/>" + settings + "</msc>",
                    "home.xml", home);
            Program.start("t1");
            Program.waitFor(() -> {
                if ("home".equals(Program.currentFrame().pageId) || "home".equals(Program.currentFrame().elementId)) return true;
                // A map page slides in: its frames are drawn as time goes on.
                org.robolectric.shadows.ShadowLooper.idleMainLooper(50, java.util.concurrent.TimeUnit.MILLISECONDS);
                com.calvolia.mscapp.MscMain.getActivity().getWindow().getDecorView().draw(new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(1, 1, android.graphics.Bitmap.Config.ARGB_8888)));
                return false;
            });
            scope = Program.currentFrame().scriptHandle;
        }
        Object[] result = new Object[1];
        Thread t = new Thread(() -> result[0] = String.valueOf(ScriptBridge.executeScript(js, scope)));
        t.start();
        Program.waitFor(() -> !t.isAlive());
        return (String) result[0];
    }
}
