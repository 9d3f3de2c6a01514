package com.calvolia.script;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.calvolia.lcdui.Element;
import com.calvolia.lcdui.ItemGroup;
import com.calvolia.lcdui.Paragraph;
import com.calvolia.lcdui.UiManager;
import com.calvolia.mscapp.Program;
import com.calvolia.mscapp.ProgramRunner;

import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * Issues 21 and 22: form controls and element properties, each through the head script of an
 * installed app's first page (ScriptJobsTest.open), with its result in the input "t".
 */
@RunWith(ProgramRunner.class)
public class ElementJobsTest {
	private static Object find(String id) {
		return UiManager.findElement(Program.currentFrame(), id);
	}

	/** t's value once the head script, run with this body, has set it. */
	private static Object run(String body, String script) throws Exception {
		Element t = ScriptJobsTest.open("", body, script);
		Program.waitFor(() -> !"".equals(t.getValue()));
		return t.getValue();
	}

	/** A regex literal's test and exec run in Rhino's own RegExp, beside the app's string hooks. */
	@Test
	public void regexLiteralTestAndExec() throws Exception {
		assertEquals("true ab xbx", ScriptJobsTest.run("", "var m = /(\\d+)-(\\w+)/.exec('12-ab');"
				+ "t.value = /^A/i.test('abc') + ' ' + m[2] + ' ' + 'aabaa'.replace(new RegExp('a+', 'g'), 'x');"));
	}

	/** readonly, a select's value, a checkbox's value and caption, checked and a link's text read what the elements hold. */
	@Test
	public void elementPropertiesReadWhatTheyHold() throws Exception {
		assertEquals("true|1 2 Two|v C false false|Link", run("<input type=\"checkbox\" id=\"c\" name=\"n\" value=\"v\" caption=\"C\"/><div id=\"d\">D</div><a id=\"l\" href=\"x.xml\">Link</a>"
				+ "<select id=\"se\"><option value=\"1\">One</option><option value=\"2\">Two</option></select>",
				"function g(id) { return document.getElementById(id); } var se = g('se'), c = g('c'); t.readonly = true;"
				+ "var s = t.readonly + '|' + se.value; se.value = '2'; s += ' ' + se.value + ' ' + se.text;"
				+ "s += '|' + c.value + ' ' + c.caption + ' ' + t.checked + ' ' + g('d').checked + '|' + g('l').text; t.value = s;"));
	}
}
