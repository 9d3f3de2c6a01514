package com.calvolia.adapter.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.Camera;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.calvolia.adapter.PlatformInfo;
import com.calvolia.adapter.db.RecordStore;
import com.calvolia.adapter.ui.androidLayout.CanvasOverlayLayout;
import com.calvolia.adapter.ui.androidLayout.DHLayoutManager;
import com.calvolia.adapter.ui.androidLayout.DragImageView;
import com.calvolia.adapter.ui.androidLayout.PhoneBookLayout;
import com.calvolia.adapter.ui.androidLayout.PhoneBookLetterListView;
import com.calvolia.adapter.ui.androidLayout.PullScrollView;
import com.calvolia.adapter.ui.androidLayout.RotatingImageLayout;
import com.calvolia.adapter.ui.androidLayout.StarRewardLayout;
import com.calvolia.adapter.ui.androidLayout.TransparentViewLayout;
import com.calvolia.adapter.ui.androidLayout.TreeViewLayout;
import com.calvolia.gl.anim.StarSurfaceView;
import com.calvolia.lcdui.Paragraph;
import com.calvolia.lcdui.Screen;
import com.calvolia.lcdui.UiManager;
import com.calvolia.mscapp.Program;
import com.calvolia.mscapp.ProgramRunner;
import com.calvolia.mscapp.ResourceIds;
import com.calvolia.script.ScriptBridge;
import com.calvolia.settings.AppSettings;
import com.calvolia.util.AudioRecorder;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

/** Screens, activities and views as a page opens them. */
@RunWith(ProgramRunner.class)
public class ScreensTest {
    static Screen page;
    static Activity host;

    /** Starts the program on the app's page (ProgramRunner gives each test a fresh program). */
    static void open() throws Exception {
        if (page == null) {
            Program.writeApp("ui", "global.xml", "<msc appid=\"ui\" appname=\"Ui\"><home href=\"home.xml\"/></msc>",
                    "home.xml", "<msc id=\"ui\" type=\"form\"><body/></msc>",
                    "pics.xml", "<msc id=\"pics\" type=\"imageview\"><head><title>Album</title></head><img src=\"a.png\"/><img src=\"/b.png\"/></msc>",
                    "edit.xml", "<msc id=\"edit\" type=\"imageedit\"><img src=\"p.png\"/></msc>");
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

    /** An imageview page opens the viewer on its pictures, from the app's folder whether the src is relative or absolute; a tap on the right third turns the page. */
    @Test
    public void imageviewPageOpensThePictureViewer() throws Exception {
        open();
        for (String name : new String[] {"a.png", "b.png"})
            Bitmap.createBitmap(8, 6, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, new FileOutputStream(new File(Program.appsDir(), "ui/" + name)));
        Activity viewer = run("location.href = 'pics.xml'");
        assertEquals(PicViewActivity.class, viewer.getClass());
        ViewGroup root = (ViewGroup) ((ViewGroup) viewer.findViewById(android.R.id.content)).getChildAt(0);
        ImageView picture = (ImageView) root.getChildAt(0);
        String first = ((TextView) root.getChildAt(3)).getText() + " " + ((TextView) root.getChildAt(4)).getText() + " " + (picture.getDrawable() != null);
        picture.setImageDrawable(null);
        Program.touch(picture, picture.getWidth() - 5, picture.getHeight() / 2, 0, 0);
        assertEquals("Album 1/2 true 2/2 true", first + " " + ((TextView) root.getChildAt(4)).getText() + " " + (picture.getDrawable() != null));
    }

    /** The settings screens have no starter (README); a page script changes the server address, which is saved for the next start. */
    @Test
    public void scriptChangesTheServerAddressAndItIsSaved() throws Exception {
        open();
        ScriptBridge.executeScript("application.url = 'http://127.0.0.1:8/app'", page.scriptHandle);
        assertEquals("http://127.0.0.1:8/app/http.do http://127.0.0.1:8/app/http.do", AppSettings.serverUrl + " " + RecordStore.getRecord(RecordStore.openRecord("SYSSETTING_ui", false), 5));
    }

    /** An imageedit page opens the editor on its picture; a colour picked on the ring goes to the pen, and a stroke gives the edited picture that submit sends. */
    @Test
    public void imageeditPageOpensTheEditorAndAPenStrokeEdits() throws Exception {
        open();
        Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, new FileOutputStream(new File(Program.appsDir(), "ui/p.png")));
        PicEditActivity editor = (PicEditActivity) run("location.href = 'edit.xml'");
        shadowOf(editor).clickMenuItem(2);
        shadowOf(editor).clickMenuItem(1);
        View ring = ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0);
        int r = editor.getResources().getDisplayMetrics().widthPixels / 2 - 20;
        ring.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, r, r + r * 4 / 5, 0));
        ring.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, r, r, 0));
        ring.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, r, r, 0));
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP})
            editor.drawView.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 5 + action * 5, 5 + action * 5, 0));
        assertEquals("0 255 imageedit.png", Color.green(editor.penColor) + " " + Color.blue(editor.penColor) + " "
                + ((String[]) ((Vector) editor.drawView.getValue()).get(0))[0]);
    }

    /** A page's Camera opens the photo screen (a camera key shoots, saves and closes), with bOnce off the multi-shot screen (done closes it), and the video screen. */
    @Test
    public void cameraOpensThePhotoMultiShotAndVideoScreens() throws Exception {
        PhotoActivity photo = (PhotoActivity) run("new Camera().photograph('x')");
        photo.surfaceCreated(((SurfaceView) ((ViewGroup) photo.findViewById(android.R.id.content)).getChildAt(0)).getHolder());
        photo.onKeyDown(KeyEvent.KEYCODE_CAMERA, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_CAMERA));
        Camera camera = ReflectionHelpers.getField(photo, "camera");
        shadowOf(camera).invokeAutoFocusCallback(true, camera);
        assertTrue(photo.isFinishing() && new File(photo.getIntent().getStringExtra(PlatformInfo.FILE_NAME)).exists());
        Activity multi = run("var c = new Camera(); c.bOnce = false; c.photograph('x')");
        multi.findViewById(ResourceIds.idTvComplete).performClick();
        VideoActivity video = (VideoActivity) run("new Camera().startVideoCapture()");
        video.finishRecording();
        assertTrue(multi.isFinishing() && video.isFinishing());
    }

    /** A page's Recorder records to a WAV file (util.AudioRecorder) and hands its path to onResult. */
    @Test
    public void recorderWritesAWavFileForTheScript() throws Exception {
        open();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ScriptBridge.executeScript("var got = ''; var r = new Recorder(); r.onResult = function(c, p) { got = p; }; r.startRecording('a');", page.scriptHandle);
        Program.waitFor(() -> ReflectionHelpers.getStaticField(AudioRecorder.class, "outputStream") != null);
        ScriptBridge.executeScript("r.stopRecording('a');", page.scriptHandle);
        Program.waitFor(() -> String.valueOf(ScriptBridge.executeScript("got", page.scriptHandle)).endsWith(".wav"));
        byte[] head = new byte[4];
        new FileInputStream(String.valueOf(ScriptBridge.executeScript("got", page.scriptHandle))).read(head);
        assertEquals("RIFF", new String(head));
    }

    /** msc.lockUi freezes the page under the spinner overlay, addWatermark lays its text over the page, and a dragview's floating button answers a tap. */
    @Test
    public void overlaysCoverThePageAndTheDragButtonAnswers() throws Exception {
        open();
        DHLayoutManager layouts = DHLayoutManager.getInstance();
        ViewGroup root = layouts.rootLayout;
        ScriptBridge.executeScript("msc.lockUi(true); application.addWatermark('W', 3, 20, 1, 0, 0, 1); var got = '';"
                + "var d = new dragview(); d.onclick = function() { got = 'tap'; }; d.show();", page.scriptHandle);
        Program.waitFor(() -> root.getChildAt(root.getChildCount() - 1) instanceof DragImageView);
        String shown = layouts.isProgressShowing() + " " + (ReflectionHelpers.getField(layouts, "animView") != null);
        View button = ((ViewGroup) root.getChildAt(root.getChildCount() - 1)).getChildAt(0);
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP})
            button.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 1, 1, 0));
        ScriptBridge.executeScript("msc.lockUi(false); application.clearWatermark()", page.scriptHandle);
        Program.waitFor(() -> "tap".equals(ScriptBridge.executeScript("got", page.scriptHandle)) && !layouts.isProgressShowing());
        assertEquals("true true false false tap", shown + " " + layouts.isProgressShowing() + " " + (ReflectionHelpers.getField(layouts, "animView") != null)
                + " " + ScriptBridge.executeScript("got", page.scriptHandle));
    }

    /** A div loading its src shows the loading overlay (CanvasOverlayLayout) over itself while the answer is awaited; once it has come, the loaded content shows and the overlay is gone. */
    @Test
    public void aLoadingDivGetsTheLoadingOverlayUntilTheAnswer() throws Exception {
        CountDownLatch answer = new CountDownLatch(1);
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", x -> {
            try { answer.await(); } catch (InterruptedException e) { }
            byte[] body = "<msc id=\"p\" type=\"form\"><body><div id=\"in\">in</div></body></msc>".getBytes("UTF-8");
            x.sendResponseHeaders(200, body.length);
            x.getResponseBody().write(body);
            x.close();
        });
        server.start();
        open();
        Program.writeApp("ui", "float.xml", "<msc id=\"float\" type=\"form\"><body><div width=\"50\" height=\"30\" src=\"http://127.0.0.1:" + server.getAddress().getPort() + "/p.xml\"/></body></msc>");
        ScriptBridge.executeScript("application.url = 'http://127.0.0.1:" + server.getAddress().getPort() + "/'; location.href = 'float.xml'", page.scriptHandle);
        View window = host.getWindow().getDecorView();
        boolean found = Program.waitFor(() -> find(CanvasOverlayLayout.class, window) != null);
        answer.countDown();
        boolean gone = Program.waitFor(() -> UiManager.findElement(Program.currentFrame(), "in") != null && find(CanvasOverlayLayout.class, window) == null);
        server.stop(0);
        assertTrue(found && gone);
    }

    /** A glanimation's startglanima shows the reward and sends six shooting stars (1000 points or more) that fly until one reaches the centre. */
    @Test
    public void glanimationPlaysTheStarReward() throws Exception {
        open();
        Program.writeApp("ui", "star.xml", "<msc id=\"star\" type=\"form\"><body><glanimation id=\"g\" width=\"200\" height=\"200\"/></body></msc>");
        ScriptBridge.executeScript("location.href = 'star.xml'", page.scriptHandle);
        Program.waitFor(() -> "star".equals(Program.currentFrame().pageId) && find(StarRewardLayout.class, host.getWindow().getDecorView()) != null);
        ScriptBridge.executeScript("document.getElementById('g').startglanima('Ann', '1200', 'i.png')", Program.currentFrame().scriptHandle);
        StarRewardLayout reward = find(StarRewardLayout.class, host.getWindow().getDecorView());
        StarSurfaceView sky = ReflectionHelpers.getField(reward, "starView");
        List<?> stars = ReflectionHelpers.getField(sky, "stars");
        Program.waitFor(() -> stars.size() > 0);
        String shown = ((TextView) ReflectionHelpers.getField(reward, "nameView")).getText() + " " + stars.size();
        for (int i = 0; i < 2000 && stars.size() > 0; i++) sky.drawStars();
        assertEquals("Ann: 6 0", shown + " " + stars.size());
    }

    /** The phone book's letter index: touching the last letter moves the list to that letter's first row and shows the letter. */
    @Test
    public void phoneBookLetterIndexMovesTheList() throws Exception {
        open();
        String db = new File(Program.writeApp("ui", "c.db", "", "book.xml", "<msc id=\"book\" type=\"form\"><body><phonebook id=\"pb\" width=\"320\" height=\"300\"/></body></msc>"), "c.db").getPath();
        ScriptBridge.executeScript("location.href = 'book.xml'", page.scriptHandle);
        Program.waitFor(() -> "book".equals(Program.currentFrame().pageId));
        ScriptBridge.executeScript("var db = new DataBase('plain'); db.open('file:" + db + "'); db.exec('create table c(uid, photo, cname, py, level, email, mobile, org, t, n, mode, gender, az, initial)');"
                + "db.exec(\"insert into c values('1', '', 'An', 'an', '1', '', '', '', '', '', '', '', 'an', 'A')\");"
                + "db.exec(\"insert into c values('2', '', 'Zhang', 'zhang', '1', '', '', '', '', '', '', '', 'zhang', 'Z')\");"
                + "document.getElementById('pb').dataset = db.query('select * from c')", Program.currentFrame().scriptHandle);
        View window = host.getWindow().getDecorView();
        Program.waitFor(() -> find(PhoneBookLayout.class, window) != null && find(PhoneBookLayout.class, window).adapter != null && find(PhoneBookLayout.class, window).adapter.getCount() == 2);
        PhoneBookLayout book = find(PhoneBookLayout.class, window);
        find(PhoneBookLetterListView.class, book).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 10000, 0));
        assertEquals("Z", ((TextView) ReflectionHelpers.getField(book, "popupText")).getText().toString());
    }

    /** A div placed by left and top gets its own view over the page, a dial the rotating view, a scrolling div a scroll view (two-way: TreeViewLayout). */
    @Test
    public void placedDialAndScrollingBlocksGetTheirViews() throws Exception {
        open();
        Program.writeApp("ui", "views.xml", "<msc id=\"views\" type=\"form\"><body><div left=\"10\" top=\"20\" width=\"50\" height=\"30\">a</div><dial width=\"80\" height=\"80\"/>"
                + "<div width=\"100\" height=\"40\" scroll=\"true\">b</div><div style=\"width:100px;height:40px;overflow:scroll\">c</div></body></msc>");
        ScriptBridge.executeScript("location.href = 'views.xml'", page.scriptHandle);
        View window = host.getWindow().getDecorView();
        assertTrue(Program.waitFor(() -> "views".equals(Program.currentFrame().pageId) && find(RotatingImageLayout.class, window) != null
                && find(PullScrollView.class, window) != null && find(TreeViewLayout.class, window) != null));
        assertEquals(7, ((Paragraph) find(TransparentViewLayout.class, window).model).positionMode);
    }

    static <T> T find(Class<T> cls, View v) {
        if (cls.isInstance(v)) return cls.cast(v);
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            T t = find(cls, ((ViewGroup) v).getChildAt(i));
            if (t != null) return t;
        }
        return null;
    }
}
