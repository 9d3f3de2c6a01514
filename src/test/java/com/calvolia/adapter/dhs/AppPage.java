package com.calvolia.adapter.dhs;

import com.calvolia.mscapp.Program;
import com.calvolia.script.ScriptBridge;

/** Test helper: runs script in the first page of an installed app, as the page's own script would run. */
final class AppPage {
    private Object scope;

    /**
     * Runs js in the script scope of an installed app's first page (the same page on later calls)
     * on its own thread, as ScriptBridge.runLater does, while the main looper runs; returns its value.
     */
    String js(String js) throws Exception {
        if (scope == null) {
            Program.writeApp("t1", "global.xml", "<msc appid=\"t1\" appname=\"T\"><home href=\"home.xml\"/></msc>",
                    "home.xml", "<msc id=\"home\" type=\"form\"><body>device</body></msc>");
            Program.start("t1");
            Program.waitFor(() -> "home".equals(Program.currentFrame().pageId));
            scope = Program.currentFrame().scriptHandle;
        }
        Object[] result = new Object[1];
        Thread t = new Thread(() -> result[0] = String.valueOf(ScriptBridge.executeScript(js, scope)));
        t.start();
        Program.waitFor(() -> !t.isAlive());
        return (String) result[0];
    }
}
