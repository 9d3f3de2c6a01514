package com.calvolia.script;

import static org.junit.Assert.assertEquals;

import com.calvolia.lcdui.Element;
import com.calvolia.lcdui.Screen;
import com.calvolia.lcdui.UiManager;
import com.calvolia.mscapp.Program;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Issues 4 and 10: the head script of an installed app's first page, run by the program as it
 * loads the page, and the script objects it uses. Each script leaves its result in the text
 * input "t".
 */
@RunWith(RobolectricTestRunner.class)
public class ScriptJobsTest {
    /** Opens an app whose first page has a text input "t", the body and the head script; returns t's value. */
    static Object run(String body, String script) throws Exception {
        Program.writeApp("s1", "global.xml", "<msc appid=\"s1\" appname=\"S\"><home href=\"home.xml\"/></msc>",
                "home.xml", "<msc id=\"home\" type=\"form\"><head><title>Home</title><script><![CDATA[var t = document.getElementById('t');\n"
                        + script + "]]></script></head><body><input type=\"text\" id=\"t\"/>" + body + "</body></msc>");
        Program.start("s1");
        Program.waitFor(() -> "home".equals(Program.currentFrame().pageId));
        Screen page = Program.currentFrame();
        return ((Element) UiManager.findElement(page, "t")).getValue();
    }

    static Object run(String script) throws Exception {
        return run("", script);
    }

    @Test
    public void elementPropertiesReadAndWrite() throws Exception {
        assertEquals("t!", run("t.value = t.id + t.value + '!';"));
    }

    @Test
    public void windowOnloadHandlerIsCalledFromJava() throws Exception {
        assertEquals("loaded 0", run("window.onload = function() { t.value = 'loaded ' + arguments.length; };"));
    }

    @Test
    public void nativeErrorIsAScriptExceptionAndAnUncaughtErrorEndsOnlyItsScript() throws Exception {
        assertEquals("caught|onload", run("<canvas id=\"c\" width=\"10\" height=\"10\"/>",
                "var c = document.getElementById('c').getContext('2d');"
                        + "try { c.drawImage('x', 'a', 0, 1, 1); } catch (err) { t.value = 'caught'; }"
                        + "window.onload = function() { t.value += '|onload'; }; noSuchFunction(); t.value = 'after';"));
    }

    @Test
    public void regExpTestAndReplace() throws Exception {
        assertEquals("true false xbx", run("var re = new RegExp('^a+b$', 'i');"
                + "t.value = re.test('AAb') + ' ' + re.test('ba') + ' ' + 'aabaa'.replace(/a+/g, 'x');"));
    }

    @Test
    public void xmlDomParseChangeSerialise() throws Exception {
        assertEquals("r 1 hi|<r x=\"2\"><b>hi</b><c/></r>", run(
                "var d = new DOMParser().parseFromString('<r x=\"1\"><b>hi</b></r>', 'text/xml');"
                        + "var r = d.documentElement; var s = r.tagName + ' ' + r.getAttribute('x') + ' ' + r.firstChild.textContent;"
                        + "r.setAttribute('x', '2'); r.appendChild(d.createElement('c')); t.value = s + '|' + d;"));
    }

    @Test
    public void applicationKnowsItsApp() throws Exception {
        assertEquals("s1 S", run("t.value = application.appid + ' ' + application.appname;"));
    }
}
