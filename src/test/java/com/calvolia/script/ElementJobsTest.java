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
import org.robolectric.annotation.GraphicsMode;

/**
 * Form controls and element properties, each through the head script of an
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

	/** document.createElement makes a new div that appendChild adds to a div and remove takes out again. */
	@Test
	public void createdElementIsAppendedAndRemoved() throws Exception {
		assertEquals("[object UIElement]", run("<div id=\"d\"></div>", "var d = document.getElementById('d'), a = document.createElement('div'),"
				+ " b = document.createElement('div'); d.appendChild(a); d.appendChild(b); d.remove(a); t.value = b;"));
		Paragraph d = (Paragraph) find("d");
		assertEquals(1, d.children.size());
		assertTrue(d.children.get(0) instanceof Paragraph);
	}

	/** checked="true" holds at load, and so does a check made by the head script. */
	@Test
	public void checkedAtLoadHolds() throws Exception {
		assertEquals("true true", run("<input type=\"checkbox\" id=\"a\" checked=\"true\"/><input type=\"checkbox\" id=\"b\"/>",
				"var a = document.getElementById('a'), b = document.getElementById('b'); b.checked = true;"
				+ "window.onload = function() { t.value = a.checked + ' ' + b.checked; };"));
		assertTrue(((ItemGroup) find("a")).checked && ((ItemGroup) find("b")).checked);
	}

	/** Taps through the window check a box and a radio, which clears the other radio of its group. */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void checkboxAndRadioToggleOnATap() throws Exception {
		ScriptJobsTest.open("", "<input type=\"checkbox\" id=\"c\" name=\"c\" value=\"v\" caption=\"C\"/>"
				+ "<input type=\"radio\" id=\"r1\" name=\"g\" value=\"a\" caption=\"A\" checked=\"true\"/><input type=\"radio\" id=\"r2\" name=\"g\" value=\"b\" caption=\"B\"/>", "");
		Program.pressAwayLicence();
		ItemGroup c = (ItemGroup) find("c"), r1 = (ItemGroup) find("r1"), r2 = (ItemGroup) find("r2");
		Program.tap(c.cells.get(0));
		Program.tap(r2.cells.get(0));
		assertEquals("true false true", c.checked + " " + r1.checked + " " + r2.checked);
		Program.tap(c.cells.get(0));
		assertEquals(false, c.checked);
	}

	/** Reset (a tapped reset button) puts back the radio checked at load; submit sends the checked box and the chosen radio. */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void resetRestoresTheRadioAndSubmitSendsTheCheckedControls() throws Exception {
		java.util.List<String> got = new java.util.concurrent.CopyOnWriteArrayList<>();
		com.sun.net.httpserver.HttpServer server = com.calvolia.lcdui.PageJobsTest.server(got, "ok");
		try {
			String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
			Program.writeApp("s1", "global.xml", "<msc appid=\"s1\" appname=\"S\"><home href=\"home.xml\"/><defaulturl url=\"" + url + "\"/></msc>",
					"home.xml", "<msc id=\"home\" type=\"form\" action=\"" + url + "save\"><body><input type=\"checkbox\" id=\"c\" name=\"c\" value=\"v\" caption=\"C\"/>"
							+ "<input type=\"radio\" id=\"r1\" name=\"g\" value=\"a\" caption=\"A\" checked=\"true\"/><input type=\"radio\" id=\"r2\" name=\"g\" value=\"b\" caption=\"B\"/>"
							+ "<input type=\"reset\" id=\"r\" caption=\"R\"/><input type=\"submit\" id=\"s\" name=\"s\" caption=\"S\"/></body></msc>");
			Program.start("s1");
			Program.waitFor(() -> "home".equals(Program.currentFrame().pageId));
			Program.pressAwayLicence();
			ItemGroup r1 = (ItemGroup) find("r1"), r2 = (ItemGroup) find("r2");
			Program.tap(r2.cells.get(0));
			Program.tap((com.calvolia.lcdui.Component) find("r"));
			assertEquals("true false", r1.checked + " " + r2.checked);
			Program.tap(((ItemGroup) find("c")).cells.get(0));
			Program.tap(r2.cells.get(0));
			Program.tap((com.calvolia.lcdui.Component) find("s"));
			assertTrue(Program.waitFor(() -> !got.isEmpty()));
			assertTrue(got.toString(), got.get(0).contains("&c=v&g=b&"));
		} finally {
			server.stop(0);
		}
	}

	/** A select shows the chosen option's text in its box: the window draws dark text pixels there. */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void selectShowsTheChosenOptionsText() throws Exception {
		ScriptJobsTest.open("", "<select id=\"se\"><option value=\"1\">Option one</option></select>", "");
		com.calvolia.lcdui.SelectBox s = (com.calvolia.lcdui.SelectBox) find("se");
		android.view.View v = (android.view.View) Program.currentFrame().getLayout();
		android.graphics.Bitmap b = android.graphics.Bitmap.createBitmap(v.getWidth(), v.getHeight(), android.graphics.Bitmap.Config.ARGB_8888);
		v.draw(new android.graphics.Canvas(b));
		int x0 = s.getAbsoluteX() - Program.currentFrame().getAbsoluteX(), y0 = s.getAbsoluteY() - Program.currentFrame().getAbsoluteY(), dark = 0;
		for (int x = x0 + 2; x < x0 + s.getWidth() - com.calvolia.lcdui.SelectBox.scrollWidth; x++)
			for (int y = y0 + 2; y < y0 + s.getHeight() - 2 && y < b.getHeight(); y++)
				if ((b.getPixel(x, y) & 0xffffff) != 0 && ((b.getPixel(x, y) >> 16) & 0xff) < 0x60 && ((b.getPixel(x, y) >> 8) & 0xff) < 0x60) dark++;
		assertTrue("dark pixels " + dark, dark > 10);
	}
}
