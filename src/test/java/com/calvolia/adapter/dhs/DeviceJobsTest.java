package com.calvolia.adapter.dhs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;

import com.calvolia.adapter.PlatformUtil2;
import com.calvolia.adapter.barcode.CaptureActivity;
import com.calvolia.adapter.db.EncryptDbManager;
import com.calvolia.adapter.location.GpsManager;
import com.calvolia.adapter.service.MessageService;
import com.calvolia.adapter.ui.androidLayout.DragImageView;
import com.calvolia.mscapp.Program;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Base64;

import org.junit.Test;
import org.junit.runner.RunWith;
import com.calvolia.mscapp.ProgramRunner;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowSensor;

/** Device objects, each through the global scope the program builds for scripts. */
@RunWith(ProgramRunner.class)
public class DeviceJobsTest {
    private final AppPage page = new AppPage();

    private String js(String js) throws Exception {
        return page.js(js);
    }

    /** The next activity the program started whose intent names what. */
    private static Intent started(String what) {
        Intent i;
        while ((i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null && !i.toString().contains(what));
        return i;
    }

    private static String file(String name, String text) throws Exception {
        File f = new File(Files.createTempDirectory("dhs").toFile(), name);
        Files.write(f.toPath(), text.getBytes("UTF-8"));
        return f.getPath();
    }

    @Test
    @Config(instrumentedPackages = "fresh.device1") // a program start of its own (statics as in a new process)
    public void dataBaseLoadsCsvUpsertsAndKeepsOnlyCommittedWork() throws Exception {
        String db = file("p.db", ""), csv = file("a.csv", "id,name\n1,a\n2,b\n"), up = file("b.csv", "id,name\n2,B\n3,c\n");
        assertEquals("0,0,0,0,0,0,4,B,c", js("var db = new DataBase('plain');"
                + "var r = [db.open('file:" + db + "'), db.exec('create table t(id, name)'), db.updateTable('" + csv + "', 't'),"
                + " db.increUpdateTable('" + up + "', 't', 'id')];"
                + "db.beginTranns(); db.exec(\"insert into t values('9', 'x')\"); db.endTranns();"
                + "db.beginTranns(); db.exec(\"insert into t values('4', 'd')\"); r.push(db.commit(), db.endTranns());"
                + "var ds = db.query('select name from t order by id'); r.push(ds.rows, ds.getValue(1, 0), ds.getValueByCol(2, 'NAME'));"
                + "r.join()"));
        // The encoded kind opens only a jsdata: file of 1 MB or more (smaller ones come from the app's assets).
        assertEquals("-1", js("var e = new DataBase('encode'); '' + e.open('jsdata:e.db')"));
        SQLiteDatabase big = SQLiteDatabase.openOrCreateDatabase(new File(EncryptDbManager.dbDirectory, "e.db").getPath(), null);
        big.execSQL("create table pad(b)");
        big.execSQL("insert into pad values(zeroblob(1100000))");
        big.close();
        PlatformUtil2.config.put("calvolia.cryptoKey", "0123456789abcdef"); // the deployer's manifest key
        assertEquals("0,0,0,0,0,-1,0,0,0,1", js("var r = [e.open('jsdata:e.db'), e.exec('create table t(a)'), e.beginTranns(),"
                + " e.exec(\"insert into t values('x')\"), e.rollback(), e.usePW(), e.resetPW(), e.usePW(), e.resetPW('new')];"
                + "e.exec(\"insert into t values('y')\"); r.push(e.query('select a from t').rows); r.join()"));
    }

    @Test
    @Config(instrumentedPackages = "fresh.device2")
    public void wifiListsScannedAndSavedNetworksConnectsAndReportsScans() throws Exception {
        WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
        wifi.setWifiEnabled(false);
        assertEquals("false,0,0", js("Wifi.isEnable() + ',' + Wifi.getScanResults().length + ',' + Wifi.getRememberedNetworks().length"));
        wifi.setWifiEnabled(true);
        shadowOf(wifi).setScanResults(Arrays.asList(ShadowScanResult.newInstance("Home", "aa:bb", "[WPA2-PSK-CCMP][ESS]", -50, 2412),
                ShadowScanResult.newInstance("Cafe", "cc:dd", "[ESS]", -70, 2412)));
        WifiConfiguration home = new WifiConfiguration();
        home.SSID = "\"Home\"";
        home.preSharedKey = "\"secret\"";
        home.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
        int id = wifi.addNetwork(home);
        assertEquals("2,Home,WPA/WPA2 PSK,true," + id + ",,1,aa:bb", js("var s = Wifi.getScanResults(), m = Wifi.getRememberedNetworks();"
                + "[s.length, s[0].ssid, s[0].security, s[0].hasPassword, s[0].networkid, s[1].security, m.length, m[0].bssid].join()"));
        js("Wifi.connect(" + id + ")"); // (Robolectric's reconnect then fails on the partial configuration the code updates)
        // the state broadcast is sticky, as a device's is: the listener gets it when it registers
        RuntimeEnvironment.getApplication().sendStickyBroadcast(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION)
                .putExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_ENABLED));
        js("Wifi.onScanComplete = function() { scanned = Wifi.state; }; Wifi.startListenWifiState()");
        assertEquals(id, (int) shadowOf(wifi).getLastEnabledNetwork().first);
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
        Program.waitFor(() -> false);
        assertEquals("1", js("'' + scanned"));
    }

    @Test
    @Config(instrumentedPackages = "fresh.device3")
    public void accelerometerReportsEachNewPositionUntilCancelled() throws Exception {
        SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        Sensor sensor = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf(sensors).addSensor(sensor);
        assertEquals("true", js("var seen = []; var a = new Accelerometer();"
                + "a.onChanged = function(s) { seen.push(s.xAxis + '/' + s.yAxis + '/' + s.zAxis); }; '' + a.watch()"));
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(sensor, new float[] {1.2f, -3.6f, 9.8f}).build());
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(sensor, new float[] {1.4f, -3.6f, 9.6f}).build());
        assertEquals("true,false", js("a.cancel() + ',' + a.cancel()"));
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(sensor, new float[] {0f, 0f, 0f}).build());
        assertEquals("1/-4/10", js("seen.join()"));
    }

    private static File png(String name) throws Exception {
        File f = new File(Files.createTempDirectory("img").toFile(), name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return f;
    }

    @Test
    @Config(instrumentedPackages = "fresh.device4")
    public void galleryPicksSavesAndWatermarksImages() throws Exception {
        File photo = png("p.png"), gif = png("g.gif");
        assertEquals("true,false,false", js("[Gallery.saveImage('" + photo + "'), Gallery.saveImage('" + gif + "'), Gallery.saveImage('res:../x.png')].join()"));
        File saved = new File(PlatformUtil2.photoDir, "p.png");
        assertEquals((byte) 0x89, Files.readAllBytes(saved.toPath())[0]);
        assertEquals("true", js("Gallery.onPickImageFinished = function(path) { picked = path; }; '' + Gallery.pickImage()"));
        Activity host = (Activity) PlatformUtil2.context;
        Intent pick; // (the launcher's start of the host activity is also in this list)
        while (!Intent.ACTION_PICK.equals((pick = shadowOf(host).getNextStartedActivityForResult().intent).getAction()));
        shadowOf(host).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        assertEquals(photo.getPath(), js("picked"));
        // With setInfo on, the saved copy is a JPEG carrying the time (and position) text.
        js("Gallery.setInfo(true); Gallery.saveImage('" + photo + "')");
        assertEquals((byte) 0xFF, Files.readAllBytes(saved.toPath())[0]);
        assertTrue(js("Gallery.getWaterMarkInfo().time").matches("\\d{4}:\\d\\d:\\d\\d \\d\\d:\\d\\d:\\d\\d"));
    }

    @Test
    @Config(instrumentedPackages = "fresh.device5")
    public void gpsFallsBackToTheSystemProviderAndReportsItsFix() throws Exception {
        GpsManager.intervalSeconds = 1; // seconds without a map-service fix before the system provider is used
        assertEquals("true", js("var fixes = 0; var gps = new GPS(); gps.onStateChange = function() { fixes++; }; gps.start(); '' + (gps.latitude == null)"));
        Thread.sleep(1500);
        Program.waitFor(() -> false);
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(31.25);
        fix.setLongitude(121.5);
        shadowOf(lm).simulateLocation(fix);
        Program.waitFor(() -> false);
        assertEquals("31.25,121.5,true", js("[gps.latitude, gps.longitude, fixes > 0].join()"));
    }

    /** Starts Barcode.start's scanner on the picture at path (the camera's part) and returns what the script got. */
    private String scan(String path) throws Exception {
        assertEquals("true", js("got = null; '' + Barcode.start(false, 'true')"));
        Intent started = started(CaptureActivity.class.getName());
        Robolectric.buildActivity(CaptureActivity.class, started.putExtra(CaptureActivity.EXTRA_IMAGE_PATH, path)).create();
        Program.waitFor(() -> false);
        return js("got");
    }

    @Test
    @Config(instrumentedPackages = "fresh.device6")
    public void barcodeMakesQrImagesAndScansQrAndEanPictures() throws Exception {
        String png = js("Barcode.onBarcodeMarked = function(type, code) { got = type + ':' + code; };"
                + "Barcode.onBarcodeCanceled = function() { got = 'cancelled'; }; Barcode.createWithString('hello msc', 200)");
        File qr = new File(Files.createTempDirectory("qr").toFile(), "qr.png");
        Files.write(qr.toPath(), Base64.getDecoder().decode(png));
        assertEquals("1:hello msc", scan(qr.getPath()));
        BitMatrix m = new MultiFormatWriter().encode("4006381333931", BarcodeFormat.EAN_13, 300, 120);
        Bitmap ean = Bitmap.createBitmap(340, 160, Bitmap.Config.ARGB_8888);
        ean.eraseColor(Color.WHITE);
        for (int y = 0; y < m.getHeight(); y++)
            for (int x = 0; x < m.getWidth(); x++)
                if (m.get(x, y)) ean.setPixel(x + 20, y + 20, Color.BLACK);
        File eanFile = new File(qr.getParentFile(), "ean.png");
        try (FileOutputStream out = new FileOutputStream(eanFile)) {
            ean.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        assertEquals("2:4006381333931", scan(eanFile.getPath()));
        assertEquals("cancelled", scan(png("blank.png").getPath()));
    }

    @Test
    @Config(instrumentedPackages = "fresh.device7")
    public void apsStoresCountsAndDeletesMessagesStartsItsServiceAndDeliversTappedPushes() throws Exception {
        js("APS");
        PlatformUtil2.putPref("AutoRunApplication", "t1"); // what control.xml's AutoRunApplication stores
        assertEquals("true,true,2,true,1,true,true", js("var pushes = [];"
                + "[APS.createMessage('m1', 'sign', 'pushed = 1', 'News'), APS.createMessage('m2', 'sign', 'pushed = 2', 'News'), APS.getNumber(),"
                + " APS.deleteMessage('m1'), APS.getNumber(), APS.setAPS(true), APS.hasAPS()].join()"));
        assertEquals(MessageService.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());
        // The user taps the notification of the last message: its broadcast reaches the push listener.
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        Intent tap = shadowOf(shadowOf(nm).getAllNotifications().get(0).contentIntent).getSavedIntent();
        js("APS.addPushListener(function(m) { pushes.push(m); m.execute(); })");
        RuntimeEnvironment.getApplication().sendBroadcast(tap); // (an explicit intent: the manifest's receiver gets it)
        Program.waitFor(() -> true);
        Thread.sleep(1000); // the receiver delivers on a thread of its own
        assertEquals("1,2", js("pushes.length + ',' + pushed"));
    }

    private static int dragViews(View v) {
        int n = v instanceof DragImageView ? 1 : 0;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) n += dragViews(((ViewGroup) v).getChildAt(i));
        return n;
    }

    @Test
    @Config(instrumentedPackages = "fresh.device8")
    public void dragViewShowsAndClosesAndStatisticsAnswerFalseWithoutTheAnalyticsKey() throws Exception {
        js("var d = application.dragview; d.width = '80'; d.height = '80'; d.show()");
        Program.waitFor(() -> false);
        View window = ((Activity) PlatformUtil2.context).getWindow().getDecorView();
        assertEquals(1, dragViews(window));
        js("d.close(); var g = new dragview(); g.show()");
        Program.waitFor(() -> false);
        assertEquals(1, dragViews(window));
        assertEquals("false,false", js("[Statistic.isValid(), Statistic.eventTrigger('open', 'home')].join()"));
    }

    @Test
    @Config(instrumentedPackages = "fresh.device9")
    public void callManagerDialsAndFollowsTheCallState() throws Exception {
        js("var states = []; var c = new CallManager(); c.onStateChange = function() { states.push(c.state); };");
        Program.waitFor(() -> false); // the monitor starts listening on the main thread
        js("c.call('10086')");
        Intent dial = shadowOf((Activity) PlatformUtil2.context).getNextStartedActivity();
        assertEquals("tel:10086", dial.getDataString());
        TelephonyManager tm = (TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
        shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_IDLE);
        assertEquals("2,0", js("states.join()"));
    }

    private static com.calvolia.adapter.ui.androidLayout.PhoneBookLayout book(View v) {
        if (v instanceof com.calvolia.adapter.ui.androidLayout.PhoneBookLayout) return (com.calvolia.adapter.ui.androidLayout.PhoneBookLayout) v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++)
            if (book(((ViewGroup) v).getChildAt(i)) != null) return book(((ViewGroup) v).getChildAt(i));
        return null;
    }

    /** The system's APN table (content://telephony/carriers), which only the system holds on a phone. */
    public static class Carriers extends android.content.ContentProvider {
        static int updates;

        @Override public boolean onCreate() { return true; }
        @Override public android.database.Cursor query(Uri uri, String[] columns, String where, String[] args, String order) {
            android.database.MatrixCursor c = new android.database.MatrixCursor(new String[] {"_id", "name", "apn", "type", "proxy", "port", "current"});
            c.addRow(new Object[] {1, "CMNET", "cmnet", "default", "", 0, 1});
            c.addRow(new Object[] {2, "CMWAP", "cmwap", "default", "10.0.0.172", 80, 1});
            return c;
        }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, android.content.ContentValues v) { return null; }
        @Override public int delete(Uri uri, String where, String[] args) { return 0; }
        @Override public int update(Uri uri, android.content.ContentValues v, String where, String[] args) { return ++updates; }
    }

    @Test
    @Config(instrumentedPackages = "fresh.device10")
    public void apnListsTheSystemsAccessPointsAndShowsTheAppsInTheInfoDialog() throws Exception {
        Robolectric.setupContentProvider(Carriers.class, "telephony");
        new AppPage("<defaultapn apn=\"cmwap\" proxy=\"10.0.0.172\" port=\"80\"/>", "<msc id=\"home\"><body>apn</body></msc>").js("1");
        assertEquals("CMNET,CMWAP", String.join(",", PlatformUtil2.getApnList()));
        // Today's Android lets no app write or choose an APN: the dialog names the app's and opens the settings.
        android.app.AlertDialog info = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("\nName:T APN\nAPN:cmwap\nProxy:10.0.0.172\nPort:80", shadowOf(info).getMessage().toString());
        info.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        Program.waitFor(() -> true);
        assertEquals(android.provider.Settings.ACTION_APN_SETTINGS, started("APN").getAction());
        PlatformUtil2.getApnStatus("CMWAP");
        assertEquals(0, Carriers.updates);
    }

    @Test
    @Config(instrumentedPackages = "fresh.device11")
    public void aWebviewPageScriptRunsInAWebWindow() throws Exception {
        AppPage web = new AppPage("", "<msc id=\"home\" type=\"webview\"><body><webview url=\"http://127.0.0.1:9/w.html\"/></body></msc>");
        assertEquals("[object WebWindow]", web.js("'' + window"));
    }

    @Test
    @Config(instrumentedPackages = "fresh.device12")
    public void phoneBookShowsDataSetRowsAndHandsTheTappedRowToItsHandler() throws Exception {
        AppPage book = new AppPage("", "<msc id=\"home\"><body><phonebook id=\"pb\" width=\"320\" height=\"300\"/></body></msc>");
        String db = file("c.db", "");
        book.js("var db = new DataBase('plain'); db.open('file:" + db + "');"
                + "db.exec('create table c(uid, photo, cname, py, level, email, mobile, org, t, n, mode, gender, az, initial)');"
                + "db.exec(\"insert into c values('7', '', 'Zhang San', 'zhangsan', '1', 'z@x', '139', 'Org', '', '', '', 'm', 'zhang', 'ZS')\");"
                + "var pb = document.getElementById('pb'); pb.onclick = function(item, kind) { got = kind + ':' + item.uid + '/' + item.cname + '/' + item.nameAtoZ; };"
                + "pb.dataset = db.query('select * from c')");
        View window = ((Activity) PlatformUtil2.context).getWindow().getDecorView();
        assertTrue(Program.waitFor(() -> book(window) != null && book(window).adapter != null && book(window).adapter.getCount() == 1));
        book(window).adapter.getView(0, null, book(window)).performClick(); // the user taps the row
        Thread.sleep(500);
        assertEquals("item:7/Zhang San/Z", book.js("got"));
    }
}
