package com.calvolia.adapter.dhs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.calvolia.adapter.PlatformUtil2;
import com.calvolia.arcgis.MapArcGis;

import com.calvolia.mscapp.Program;
import com.calvolia.mscapp.ResourceIds;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import com.calvolia.mscapp.ProgramRunner;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * Objects on outside SDKs and devices, each through an app page's script: with the
 * vendor's part absent (its stand-in), each reports what its callbacks say an unavailable one does.
 */
@RunWith(ProgramRunner.class)
public class VendorJobsTest {
    private final AppPage page = new AppPage();

    /** Runs js after defining rec(name), a callback that logs its call into log; returns log after the looper ran. */
    private String calls(String js) throws Exception {
        page.js("var log = []; function rec(name) { return function() { log.push(name + '(' + Array.prototype.slice.call(arguments).join('|') + ')'); }; };"
                + js);
        Thread.sleep(300);
        Program.waitFor(() -> false);
        return page.js("log.join(' ')");
    }

    @Test
    @Config(instrumentedPackages = "fresh.vendor1") // a program start of its own (statics as in a new process)
    public void mapSearchReportsTheAbsentSearchService() throws Exception {
        assertEquals("done()", calls("var s = new Search(); s.onComplete = rec('done'); s.searchPosition('Shanghai', 'coffee');"));
        assertEquals("0", page.js("'' + s.searchResult.length"));
    }

    @Test
    @Config(instrumentedPackages = "fresh.vendor2")
    public void speechReportsAnErrorWithoutARecogniser() throws Exception {
        assertEquals("stt(1|)", calls("STT.onCompleted = rec('stt'); STT.start('ifly', '');"));
    }

    @Test
    @Config(instrumentedPackages = "fresh.vendor3")
    public void payAndSignInAnswerUnpaid() throws Exception {
        assertEquals("pay(-1|unpaid) auth=false", calls("var p = new WXPay(); p.OnResult = rec('pay'); p.setTotalFee('1'); p.setTradeNo('T1'); p.startPay('app', 'partner', 'token', 'key');"
                + "var a = new WXAuth(); a.didAuthed = rec('auth'); log.push('auth=' + a.auth('app', 'snsapi_userinfo'));"));
    }

    @Test
    @Config(instrumentedPackages = "fresh.vendor4")
    public void vpnsReportTheyAreUnavailable() throws Exception {
        assertEquals("koal(-1|unavailable) cert(-1|unavailable) sxf(-1|unavailable) h3c=false/false jnsec=false emm(-1|unavailable|-1)", calls("var k = new KoalVpn(); k.onStartResult = rec('koal'); k.onDownloadResult = rec('cert'); k.start(); k.downloadCert('code');"
                + "var x = new ShenXinFu(); x.onResult = rec('sxf'); x.login();"
                + "var h = new H3CVPN(); log.push('h3c=' + h.login('u', 'p', 'gw', 'if') + '/' + h.isOnline());"
                + "var j = new JNSec(); log.push('jnsec=' + j.isPlugin());"
                + "EMM.onResult = rec('emm'); EMM.INIT(true);"));
    }

    @Test
    @Config(instrumentedPackages = "fresh.vendor5")
    public void certificatesAndSigningReportTheyAreUnavailable() throws Exception {
        assertEquals("gdca(||-1) pin=-1 netca=false ulan(-1|unavailable) anysign=false", calls("var g = new GDCAcert(); g.OnResult = rec('gdca'); g.ShowCertList('a', 'b', 'c', 'd', 'e'); log.push('pin=' + g.ChangePin('1', '2'));"
                + "var n = new NETCA(); n.init(); n.login('http://127.0.0.1:9/', 'srv'); log.push('netca=' + n.isOnline());"
                + "var u = new UlanKit(); u.didConnected = rec('ulan'); u.connect('13800000000');"
                + "AnySign.onResult = rec('anysign'); log.push('anysign=' + AnySign.initAnySign());"));
    }

    @Test
    @Config(instrumentedPackages = "fresh.vendor6")
    public void idCardsAndOcrReportTheyAreUnavailable() throws Exception {
        assertEquals("card(-1|unavailable) idcard(-1|unavailable) isid(-1|unavailable) idc(-1|unavailable) reader(-1|no reader)", calls("var c = new CardParser(); c.OnResult = rec('card'); c.init('key'); c.SetImage('x.jpg'); c.Start();"
                + "var i = new IDCard(); i.OnResult = rec('idcard'); i.Start(0);"
                + "var s = new ISIDCard(); s.OnResult = rec('isid'); s.Start(1);"
                + "var d = new idcard(); d.OnResult = rec('idc'); d.Start(1);"
                + "var r = new IDCReader(); r.onResult = rec('reader'); r.connect();"));
    }

    @Test
    @Config(instrumentedPackages = "fresh.vendor7")
    public void devicesAndServicesReportTheyAreUnavailable() throws Exception {
        assertEquals("jq=false im=false video(-1|unavailable) gesture=false upyun(-1|bucket and file are needed)", calls("var p = new JQPrinter(); p.init(); log.push('jq=' + p.open());"
                + "var m = new MscIM(); m.onResult = rec('im'); log.push('im=' + m.init());"
                + "var u = new UPYun(); u.onResult = rec('upyun'); u.SetParam('bucket', 'b'); u.upload(); u.SetParam('file', 'late.txt');"
                + "VideoConf.OnResult = rec('video'); VideoConf.CreateConf('r1', '', 'n', '2', '1');"
                + "GesturePassword.onresult = rec('gesture'); log.push('gesture=' + GesturePassword.show(1, 'draw'));"));
    }

    @Test
    @Config(instrumentedPackages = "fresh.vendor8")
    public void arcGisMapReturnsTheChosenPlace() throws Exception {
        page.js("var log = []; ArcGisMap.onCompleted = function(x, y, p, d) { log.push(x + ',' + y); };"
                + "ArcGisMap.start('127.0.0.1', '9', 'n', '121.5', '31.25', '1', 'l', 'openGPS', 'showEventAddress')");
        Intent started = null;
        for (Intent i; (i = shadowOf((Activity) PlatformUtil2.context).getNextStartedActivity()) != null; )
            if (i.toString().contains("MapArcGis")) started = i;
        Activity map = Robolectric.buildActivity(MapArcGis.class, started).setup().get();
        ViewGroup root = (ViewGroup) ((ViewGroup) map.findViewById(android.R.id.content)).getChildAt(0);
        root.getChildAt(1).performClick();
        Thread.sleep(300);
        assertEquals("121.5,31.25", page.js("log.join()"));
        // a drag pans the map and chooses nothing; a tap chooses the place under it
        for (int tap = 0; tap < 2; tap++) {
            root = (ViewGroup) ((ViewGroup) Robolectric.buildActivity(MapArcGis.class, started).setup().get().findViewById(android.R.id.content)).getChildAt(0);
            root.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
            root.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 10 + 150 * (1 - tap), 10 + 150 * (1 - tap), 0));
            root.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 10 + 150 * (1 - tap), 10 + 150 * (1 - tap), 0));
            root.getChildAt(1).performClick();
            Thread.sleep(300);
        }
        String[] places = page.js("log.join(';')").split(";");
        assertEquals("121.5,31.25", places[1]);
        assertTrue(places[2], !"121.5,31.25".equals(places[2]));
    }

    @Test
    @Config(instrumentedPackages = "fresh.vendor9")
    public void signaturePadSavesTheDrawnSignatureAsJpeg() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        page.js("var log = []; var pb = new picbox(); pb.onResult = function(code, path) { log.push(code, path); }; pb.start(0.8, 0.5)");
        Program.waitFor(() -> ShadowDialog.getLatestDialog() != null);
        Dialog pad = ShadowDialog.getLatestDialog();
        View paint = ((ViewGroup) pad.findViewById(ResourceIds.idTabletView)).getChildAt(0);
        paint.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        paint.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 60, 40, 0));
        paint.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 60, 40, 0));
        pad.findViewById(ResourceIds.idTabletOk).performClick();
        Thread.sleep(500);
        String[] result = page.js("log.join()").split(",");
        assertEquals("1", result[0]);
        assertEquals((byte) 0xFF, Files.readAllBytes(new File(result[1]).toPath())[0]);
    }

    @Test
    @Config(instrumentedPackages = "fresh.vendor10")
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    public void mapPageDrawsTheScriptsOverlaysAndMarkersAndReportsTheAbsentRouteSearch() throws Exception {
        AppPage map = new AppPage("", "<msc id=\"home\" type=\"mapview\"><body><map longitude=\"121.5\" latitude=\"31.25\"/></body></msc>");
        map.js("var log = []; var a = new Position('121.5', '31.25'), b = new Position('121.6', '31.3'), c = new Position('121.7', '31.2');"
                + "window.addObject(a); window.addObject(new Line(a, b)); window.addObject(new Circle(a, 500));"
                + "window.addObject(new Polyline([a, b, c])); window.addObject(new Polygon([a, b, c]));"
                + "var s = window.createSearch(); s.onComplete = function() { log.push('route', s.searchResult.length); }; s.searchRoute(a, b, '1', 'Shanghai');");
        Thread.sleep(300);
        Program.waitFor(() -> false);
        com.baidu.mapapi.MapView view = com.calvolia.adapter.map.BaiduMapView.getCurrent();
        // The circle, given no colour, is drawn in the default pen: most points of its ring differ from the ground.
        android.graphics.Bitmap drawn = android.graphics.Bitmap.createBitmap(view.getWidth(), view.getHeight(), android.graphics.Bitmap.Config.ARGB_8888);
        view.draw(new android.graphics.Canvas(drawn));
        android.graphics.Point c = view.getProjection().toPixels(new com.baidu.mapapi.GeoPoint(31250000, 121500000), null);
        float r = view.getProjection().metersToEquatorPixels(500);
        int drawnPoints = 0;
        for (int i = 0; i < 12; i++)
            if (drawn.getPixel((int) Math.round(c.x + r * Math.cos(i * Math.PI / 6)), (int) Math.round(c.y + r * Math.sin(i * Math.PI / 6))) != drawn.getPixel(0, 0)) drawnPoints++;
        assertTrue(drawnPoints + " of 12", drawnPoints >= 8);
        assertEquals("4,1", view.getOverlays().size() + "," + view.getItems().size());
        assertEquals("route,0", map.js("log.join()"));
    }

    @Test
    @Config(instrumentedPackages = "fresh.vendor11")
    public void msrSpeechAsksTheRecognitionAndSemanticServersOfItsSettings() throws Exception {
        com.sun.net.httpserver.HttpServer server = com.sun.net.httpserver.HttpServer.create(new java.net.InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", x -> {
            byte[] b = (x.getRequestURI().getPath().equals("/recognize") ? "weather" : "{\"text\":\"weather\",\"answer\":\"sunny\"}").getBytes("UTF-8");
            x.getRequestBody().readAllBytes();
            x.sendResponseHeaders(200, b.length);
            x.getResponseBody().write(b);
            x.close();
        });
        server.start();
        // Robolectric's microphone answers each read at once (the recorder would gather hundreds of MB
        // a second, too many to save and send in time); this one gives silence at 8 kHz as a real one does.
        java.util.concurrent.atomic.AtomicInteger reads = new java.util.concurrent.atomic.AtomicInteger();
        org.robolectric.shadows.ShadowAudioRecord.setSource(new org.robolectric.shadows.ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] b, int offset, int size, boolean blocking) {
                try {
                    Thread.sleep(size / 16); // 16-bit samples: 16 bytes a millisecond
                } catch (InterruptedException e) {
                    return 0;
                }
                reads.incrementAndGet();
                return size;
            }
        });
        try {
            page.js("1");
            PlatformUtil2.config.put("MSR_SERVER", "127.0.0.1:" + server.getAddress().getPort()); // the manifest's meta-data
            PlatformUtil2.config.put("SEMANTIC_SERVER", "127.0.0.1:" + server.getAddress().getPort());
            page.js("var log = []; STT.onCompleted = function(state, text) { log.push(state + '|' + text); }; STT.start('msr', 'Semantic');");
            String[] got = {""};
            // It listens for eight seconds of the looper's clock (moved on once the microphone gave sound);
            // then the recording goes to the server, then its text.
            Program.waitFor(() -> {
                if (reads.get() > 0) org.robolectric.shadows.ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
                try {
                    return !(got[0] = page.js("log.join()")).isEmpty();
                } catch (Exception e) {
                    throw new IllegalStateException(e);
                }
            });
            assertEquals("0|sunny", got[0]);
        } finally {
            server.stop(0);
        }
    }

    @Test
    @Config(instrumentedPackages = "fresh.vendor12")
    public void shareShowsThePageInItsBridgeUntilTheUserComesBack() throws Exception {
        assertEquals("true", page.js("'' + Share.start('caption', 'text', 'http://127.0.0.1:9/', '1', 'wechat')"));
        Intent started = null;
        for (Intent i; (i = shadowOf((Activity) PlatformUtil2.context).getNextStartedActivity()) != null; )
            if (i.toString().contains("ShareBridgeActivity")) started = i;
        org.robolectric.android.controller.ActivityController<com.calvolia.adapter.ui.ShareBridgeActivity> bridge =
                Robolectric.buildActivity(com.calvolia.adapter.ui.ShareBridgeActivity.class, started).setup();
        assertEquals(true, ((ViewGroup) bridge.get().findViewById(android.R.id.content)).getChildAt(0) instanceof android.widget.ImageView);
        bridge.pause().resume(); // back from the share screen
        assertEquals(true, bridge.get().isFinishing());
    }

    private static android.webkit.WebView webView(View v) {
        if (v instanceof android.webkit.WebView) return (android.webkit.WebView) v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++)
            if (webView(((ViewGroup) v).getChildAt(i)) != null) return webView(((ViewGroup) v).getChildAt(i));
        return null;
    }

    @Test
    @Config(instrumentedPackages = "fresh.vendor13")
    public void pdrLoadsItsUrlInAWebViewAndRunsMscCalls() throws Exception {
        AppPage pdr = new AppPage("", "<msc id=\"home\"><body><pdr id=\"p\" url=\"http://127.0.0.1:9/p.html\" width=\"320\" height=\"300\"/></body></msc>");
        pdr.js("function add(a, b) { return a + b; }");
        View root = ((Activity) PlatformUtil2.context).getWindow().getDecorView();
        assertEquals(true, Program.waitFor(() -> webView(root) != null));
        assertEquals("http://127.0.0.1:9/p.html", shadowOf(webView(root)).getLastLoadedUrl());
        // The page's script calls _dcloud.exec('MSC', 'dhs', [JSON of [window, function, arguments...]]).
        Object bridge = shadowOf(webView(root)).getJavascriptInterface("_dcloud");
        String call = new org.json.JSONArray().put(new org.json.JSONArray().put("home").put("add").put("4").put("2").toString()).toString();
        java.lang.reflect.Method exec = bridge.getClass().getMethod("exec", String.class, String.class, String.class);
        exec.setAccessible(true); // (as the WebView calls it)
        assertEquals("\"42\"", exec.invoke(bridge, "MSC", "dhs", call));
    }
}
