package com.calvolia.script;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.provider.MediaStore;
import android.webkit.WebView;

import com.calvolia.adapter.PlatformUtil2;
import com.calvolia.lcdui.CanvasItem;
import com.calvolia.lcdui.ConfigPage;
import com.calvolia.lcdui.DialogManager;
import com.calvolia.lcdui.Element;
import com.calvolia.lcdui.Paragraph;
import com.calvolia.lcdui.UiManager;
import com.calvolia.mscapp.Program;
import com.calvolia.mscapp.ProgramRunner;

import io.dcloud.sdk.SDK;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowContentResolver;

/**
 * The page's elements and the device-facing script objects, each used by the head
 * script of an installed app's first page (ScriptJobsTest.open), with its result in the input "t".
 */
@RunWith(ProgramRunner.class)
public class ScriptObjectsTest {
	private static Object find(String id) {
		return UiManager.findElement(Program.currentFrame(), id);
	}

	@Test
	public void itemsMoveBetweenContainersAndStyleIsApplied() throws Exception {
		Element t = ScriptJobsTest.open("", "<div id=\"d\"><input type=\"text\" id=\"a\"/></div><div id=\"e\"></div>",
				"var a = document.getElementById('a'); document.getElementById('d').remove(a);"
						+ "document.getElementById('e').appendChild(a); t.style = 'background-color:#00ff00'; t.value = t.style;");
		Object a = find("a");
		assertEquals("background-color:#00ff00", t.getValue());
		assertEquals(0xff00ff00, t.backgroundColor | 0xff000000);
		assertEquals(false, ((Paragraph) find("d")).children.contains(a));
		assertEquals(true, ((Paragraph) find("e")).children.contains(a));
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void canvasContextDrawsIntoTheCanvasBitmap() throws Exception {
		Element t = ScriptJobsTest.open("", "<canvas id=\"c\" width=\"10\" height=\"10\"/>",
				"var c = document.getElementById('c').getContext('2d'); c.fillStyle = '#ff0000'; t.value = c.fillRect(0, 0, 5, 5) + c.fillStyle;");
		assertEquals("0#ff0000", t.getValue());
		Field f = CanvasItem.class.getDeclaredField("bitmap");
		f.setAccessible(true);
		Bitmap b = (Bitmap) f.get(find("c"));
		assertEquals(0xffff0000, b.getPixel(2, 2));
		assertEquals(0, b.getPixel(7, 7));
	}

	@Test
	public void cameraStartsTheSystemCameraAndHandsThePhotoToTheScript() throws Exception {
		Element t = ScriptJobsTest.open("", "", "var c = new Camera(); c.onPhotographEnd = function(p) { t.value = 'photo ' + p; }; c.photograph('true');");
		Intent[] started = new Intent[1];
		Program.waitFor(() -> (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, started[0].getAction());
		shadowOf((Activity) PlatformUtil2.context).receiveResult(started[0], Activity.RESULT_OK, new Intent());
		Program.waitFor(() -> !"".equals(t.getValue()));
		assertTrue(String.valueOf(t.getValue()), String.valueOf(t.getValue()).matches("photo /.*\\.jpg"));
	}

	@Test
	public void recorderRecordsAndHandsTheFileToTheScriptOnConfirm() throws Exception {
		Element t = ScriptJobsTest.open("", "", "var r = new Recorder(); r.onRecordingEnd = function(p) { t.value += ' end ' + p; }; t.value = r.soundRecording();");
		Program.waitFor(() -> !"".equals(t.getValue()));
		UiManager.getInstance().secondaryPanel.buttons[0].dispatchClick(0, 1, 1); // confirm
		Program.waitFor(() -> String.valueOf(t.getValue()).contains("end"));
		assertTrue(String.valueOf(t.getValue()), String.valueOf(t.getValue()).matches("0 end /.*"));
	}

	/** The values the program inserted through the content resolver, as text. */
	private static String inserted() {
		StringBuilder sb = new StringBuilder();
		for (ShadowContentResolver.InsertStatement s : shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).getInsertStatements()) {
			sb.append(s.getUri()).append(s.getContentValues()).append('\n');
		}
		return sb.toString();
	}

	@Test
	public void contactIsFilledAndSavedToTheAddressBook() throws Exception {
		// a second equal number, a name at index 1 and a record that is no Contact are refused
		assertEquals("Ann 1 0 false -1 -1 -1", ScriptJobsTest.run("", "var c = new Contact(); c.setField('name', 'Ann', 0); c.addField('mobile', '5556');"
				+ "t.value = c.getFieldValue('name', 0) + ' ' + c.getFieldCount('mobile') + ' ' + Contact.insert(c) + ' ' + Contact.exist('Bob')"
				+ " + ' ' + c.addField('mobile', '5556') + ' ' + c.setField('name', 'B', 1) + ' ' + Contact.insert('x');"));
		String in = inserted();
		assertTrue(in, in.contains("Ann") && in.contains("5556"));
	}

	@Test
	public void calendarEventIsInsertedWithItsReminder() throws Exception {
		assertEquals("/events/1", ScriptJobsTest.run("", "var e = new Calendar(); e.setField('title', 'Meet'); e.setField('starttime', '20260102 10:00:00');"
				+ "e.setField('notifyTime', '15'); t.value = Calendar.insert(e);"));
		String in = inserted();
		assertTrue(in, in.contains("content://com.android.calendar/events") && in.contains("title=Meet") && in.contains("minutes=15"));
		// an event in the noon hour keeps its hour, and one without notifyTime gets no reminder
		ScriptJobsTest.run("", "var e = new Calendar(); e.setField('title', 'Lunch'); e.setField('starttime', '20260102 12:30:00'); t.value = Calendar.insert(e);");
		in = inserted();
		assertTrue(in, in.contains("dtstart=" + new java.text.SimpleDateFormat("yyyyMMdd HH:mm").parse("20260102 12:30").getTime()));
		assertEquals(in, 1, in.split("minutes=").length - 1);
		// a day's events are read back; a recurring one has no end (dtend null)
		Events.dtstart = new java.text.SimpleDateFormat("yyyyMMdd HH:mm").parse("20260102 10:00").getTime();
		org.robolectric.Robolectric.setupContentProvider(Events.class, "com.android.calendar");
		assertEquals("1 Weekly 2026年01月02日10时00分00秒 undefined", ScriptJobsTest.run("", "var r = new Calendar().get('20260102'); t.value = r.length + ' ' + r[0].title + ' ' + r[0].dtstart + ' ' + r[0].dtend;"));
	}

	/** The device calendar: one recurring event, listed when the query's range (dtstart > ? AND dtstart < ?) holds its start. */
	public static class Events extends android.content.ContentProvider {
		static long dtstart;
		public boolean onCreate() { return true; }
		public android.database.Cursor query(android.net.Uri uri, String[] projection, String selection, String[] args, String sort) {
			android.database.MatrixCursor c = new android.database.MatrixCursor(new String[] {"title", "description", "eventLocation", "dtstart", "dtend"});
			if (dtstart > Long.parseLong(args[0]) && dtstart < Long.parseLong(args[1])) c.addRow(new Object[] {"Weekly", null, null, String.valueOf(dtstart), null});
			return c;
		}
		public String getType(android.net.Uri uri) { return null; }
		public android.net.Uri insert(android.net.Uri uri, android.content.ContentValues values) { return null; }
		public int delete(android.net.Uri uri, String selection, String[] args) { return 0; }
		public int update(android.net.Uri uri, android.content.ContentValues values, String selection, String[] args) { return 0; }
	}

	@Test
	public void waitingBoxCancelCallsTheScript() throws Exception {
		Element t = ScriptJobsTest.open("", "", "var w = showWaitingBox('Wait', ''); w.oncancel = function() { t.value = 'cancel ' + w.caption; };");
		Program.waitFor(() -> DialogManager.currentDialog != null);
		DialogManager.currentDialog.cancelButton.dispatchClick(0, 1, 1);
		Program.waitFor(() -> !"".equals(t.getValue()));
		assertEquals("cancel Wait", t.getValue());
	}

	@Test
	public void linkedStyleSheetStylesTheAppsNextPage() throws Exception {
		Program.writeApp("s1", "a.css", ".g { background-color: #00ff00 }",
				"next.xml", "<msc id=\"next\" type=\"form\"><body><input type=\"text\" id=\"a\" class=\"g\"/></body></msc>");
		assertEquals("true", ScriptJobsTest.run("", "t.value = application.styleSheet.linkStyle('a.css');"));
		ScriptBridge.executeScript("location.href = 'next.xml'", Program.currentFrame().scriptHandle);
		Program.waitFor(() -> "next".equals(Program.currentFrame().pageId));
		assertEquals(0xff00ff00, ((Element) find("a")).backgroundColor | 0xff000000);
	}

	@Test
	public void plusWebviewCreateShowFindAndOnFinish() throws Exception {
		Element t = ScriptJobsTest.open("<h5config mode=\"app\"/>", "", "plus.webview.onFinish = function() { t.value = 'finished'; };"
				+ "t.value = plus.webview.Create('http://127.0.0.1:9/w.html', 'w') != null;");
		assertEquals("true", t.getValue());
		Program.waitFor(() -> !SDK.obtainAllIWebview(null).isEmpty());
		WebView w = SDK.obtainAllIWebview(null).get(0).obtainWebview();
		shadowOf(w).getWebViewClient().onPageFinished(w, "http://127.0.0.1:9/w.html");
		shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1)); // the page is ready 100 ms later
		assertTrue(Program.waitFor(() -> "finished".equals(t.getValue())));
		ScriptBridge.executeScript("plus.webview.show('w'); t.value = plus.webview.getWebviewByID('w') != null;", Program.currentFrame().scriptHandle);
		assertTrue(Program.waitFor(() -> Program.currentFrame() instanceof ConfigPage));
		assertEquals("true", t.getValue());
	}
}
