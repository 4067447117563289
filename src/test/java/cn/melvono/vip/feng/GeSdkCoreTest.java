package cn.melvono.vip.feng;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.telephony.TelephonyManager;

import cn.melvono.vip.feng.database.InstalledAppDao;
import cn.melvono.vip.feng.model.InstalledApp;
import cn.melvono.vip.feng.ui.DevInstance;
import cn.melvono.vip.feng.ui.info.DevOnlyInfo;
import cn.melvono.vip.feng.ui.scorewall.DevFuns;
import cn.melvono.vip.feng.ui.scorewall.adapter.ScoreWallConfig;
import cn.melvono.vip.feng.ui.utils.AppInstallListener;
import cn.melvono.vip.feng.ui.utils.DevListener;
import cn.melvono.vip.feng.utils.ApiClient;
import cn.melvono.vip.feng.utils.ApiConstants;
import cn.melvono.vip.feng.utils.DevInstallGetter;
import cn.melvono.vip.feng.utils.DevJiFenService;
import cn.melvono.vip.feng.utils.DeviceInfoTask;
import cn.melvono.vip.feng.utils.KeyManager;
import cn.melvono.vip.feng.utils.ScoreManager;
import cn.melvono.vip.feng.utils.GeDownloader;

import com.welrerio.ge.service.DownService;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowEnvironment;

import standin.StandIns;

/** GE SDK core: initialize / finalize, points, install broadcast and install scoring (issue 4 jobs 1-2, issue 6 jobs 3-4) */
@RunWith(RobolectricTestRunner.class)
public class GeSdkCoreTest implements DevListener, AppInstallListener {
    private static final String PKG = "com.example.ge.towerdefense";
    private final List<String> heard = new ArrayList<String>();
    private Application app;
    private DevInstance ge;
    private String base;
    private ServiceController<DevJiFenService> scoring;

    @Before
    public void setUp() throws Exception {
        // base is the root URL that relative download files are served under, as "/files/...".
        base = StandIns.start();
        // Marked as mounted because the token and score files are written to external storage.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // KeyManager keeps a static instance. It is reset by reflection so a key from an earlier
        // test does not carry over.
        Field key = KeyManager.class.getDeclaredField("instance");
        key.setAccessible(true);
        key.set(null, null);
        // Static points, app maps, score mode and service fields outlive a test; they are cleared
        // so each test starts empty.
        ScoreManager.instance = null;
        ApiConstants.installingApps.clear();
        ApiConstants.downloadedApps.clear();
        ScoreWallConfig.scoreMode = 0;
        DevInstance.downService = null;
        GeDownloader.downServiceConnection = null;
        app = RuntimeEnvironment.getApplication();
        ge = DevInstance.getInstance();
    }

    @After
    public void tearDown() {
        // Only some tests build the score service.
        if (scoring != null)
            scoring.destroy();
        // finalize runs even after a failed test, so the install receiver and the score service do
        // not leak into the next test.
        ge.finalize(app);
        DevInstance.downService = null;
    }

    private void init(String uid) {
        ge.initialize(app, uid, "mumayi");
        ge.setOnDevListener(this);
        DevFuns.callback.bind(this);
    }

    @Test
    public void initializeKeepsTokenStartsScoringAndFinalizeStopsDownloads() throws Exception {
        // A fixed IMEI makes commonParams predictable.
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("860000000000001");
        ScoreManager.getInstance(app).setScore(app, 40);
        init("10000");
        // commonParams begins uid, pid, imei, mac, and ends with the package name.
        assertTrue(ApiConstants.commonParams.startsWith("uid=10000&pid=mumayi&imei=860000000000001&mac="));
        assertTrue(ApiConstants.commonParams.endsWith("&package=" + app.getPackageName()));
        ((DeviceInfoTask) field(ge, "devDevice")).get(5, TimeUnit.SECONDS);
        // token: from token.php, kept in preferences and in the file, sent with each request
        SharedPreferences sp = app.getSharedPreferences("spname", 0);
        // Read only after the device-info task has finished, so the token has been fetched and
        // saved by then.
        String token = sp.getString("sharedonlyma", "");
        assertEquals(32, token.length());
        // The same token must be in the preferences, in the file on external storage and in
        // KeyManager.
        assertEquals(token, read(new File(Environment.getExternalStorageDirectory(), "system/android/data/mobile7/ini.dat")));
        assertEquals(token, KeyManager.getInstance(app, "").getKey());
        assertTrue(installReceiverRegistered());
        assertEquals(DevJiFenService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        // uid 10000 is test mode: points set to 0
        assertEquals(0, ge.getScore());
        // Test mode is also remembered in the preferences.
        assertTrue(sp.getBoolean("testID", false));

        // a slow download shows its progress notification; finalize stops it and removes the notification
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The name and rate parameter ask for a large file sent slowly, so the download is still
        // running when finalize is called.
        download(PKG, "gen/1572864.apk?rate=65536");
        // Waits until the download is listed and exactly one progress notification exists.
        await(() -> !ApiConstants.downloadingIds.isEmpty() && shadowOf(nm).size() == 1, 5000);
        ge.finalize(app);
        assertFalse(installReceiverRegistered());
        assertEquals(DevJiFenService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        // finalize must also remove the progress notification.
        assertEquals(0, shadowOf(nm).size());
    }

    @Test
    public void pointsAreEncodedNeverNegativeAndTakeTheLargerCopy() throws Exception {
        init("20001");
        assertEquals(0, ge.getScore());
        ge.setDefalutScore(300);
        // setDefalutScore takes effect only once; the second call with 500 leaves the points at
        // 300.
        ge.setDefalutScore(500);
        assertEquals(300, ge.getScore());
        ge.addScore(20);
        // 320 minus 1000 still succeeds but clamps at 0 instead of going negative.
        assertTrue(ge.minusScore(1000));
        assertEquals(0, ge.getScore());
        ge.addScore(70);
        SharedPreferences sp = app.getSharedPreferences("spname", 0);
        String kept70 = sp.getString("encrypscore", "");
        File file = new File(ScoreManager.scoreDir, "devscore.dev");
        // The stored value is encoded, not the plain number, and the file holds the same text as
        // the preferences.
        assertNotEquals("70", kept70);
        assertEquals(kept70, read(file));
        ge.addScore(20);
        String kept90 = sp.getString("encrypscore", "");
        // the larger of preferences and file wins, both are rewritten
        sp.edit().putString("encrypscore", kept70).commit();
        assertEquals(90, ge.getScore());
        assertEquals(kept90, sp.getString("encrypscore", ""));
        // a damaged file is ignored and mended; damaged preferences do not crash
        Files.write(file.toPath(), "x!y".getBytes());
        assertEquals(90, ge.getScore());
        assertEquals(kept90, read(file));
        sp.edit().putString("encrypscore", "%%").commit();
        // Damaged preferences give 0 without throwing, even though the file still holds 90.
        assertEquals(0, ge.getScore());
    }

    @Test
    public void installOfADownloadingAppIsRecordedForScoring() throws Exception {
        init("20001");
        download(PKG);
        // An install of a package that is not being downloaded records nothing.
        install("com.example.unrelated");
        assertTrue(ApiConstants.downloadedApps.isEmpty());
        install(PKG);
        // The install moves the package out of installingApps and into downloadedApps with its
        // download id.
        assertFalse(ApiConstants.installingApps.containsKey(PKG));
        String did = ApiConstants.downloadedApps.get(PKG).getAppId();
        // Exactly one unscored row, carrying the same package and download id.
        List<?> rows = new InstalledAppDao(app).getUnscoredApps();
        assertEquals(1, rows.size());
        assertEquals(PKG, ((InstalledApp) rows.get(0)).getPackageName());
        assertEquals(did, ((InstalledApp) rows.get(0)).getAppId());
    }

    @Test
    public void runningAnInstalledAppEarnsItsEggOnce() throws Exception {
        init("20001");
        ge.setScoreParam(2);
        // the score service runs from initialize on, before any download, while the guide is on top
        top(app.getPackageName());
        // Built from the intent that initialize started, so the service runs with the same extras.
        scoring = Robolectric.buildService(DevJiFenService.class, shadowOf(app).getNextStartedService()).create();
        download(PKG);
        install(PKG);
        // Making the installed app the top task is what the score service counts as a run.
        top(PKG);
        await(() -> heard.size() == 2, 10000);
        // Order matters: the points callback comes first, then the wall state change.
        assertEquals(Arrays.asList("succeed 60", "wall " + PKG + " 0 2"), heard);
        assertEquals(60, ge.getScore());
        assertFalse(ApiConstants.downloadedApps.containsKey(PKG));
        // Once scored, the package leaves downloadedApps and the table has no unscored rows;
        // getUnscoredApps returns null, not an empty list.
        assertNull(new InstalledAppDao(app).getUnscoredApps());
        // installed again under a new download id: the server refuses a second egg
        download(PKG);
        install(PKG);
        await(() -> heard.size() == 3, 10000);
        // The failure text comes from the server's answer; the points stay at 60.
        assertEquals("failed 此应用已获得过奖励", heard.get(2));
        assertEquals(60, ge.getScore());
    }

    @Test
    public void aFailedDownloadUnmarksItsOwnAppNotTheOneStartedLater() throws Exception {
        init("20001");
        final CountDownLatch laterStarted = new CountDownLatch(1);
        // Port 0 lets the system pick a free port.
        HttpServer gone = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        gone.createContext("/", x -> {
            try {
                // The 404 is held back until the second download has started, so the failure
                // arrives while both packages are marked.
                laterStarted.await(10, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
            }
            x.sendResponseHeaders(404, -1);
            x.close();
        });
        gone.start();
        try {
            download("com.example.ge.gone", "http://127.0.0.1:" + gone.getAddress().getPort() + "/gone.apk");
            download(PKG);
            laterStarted.countDown();
            // The failed download must remove only its own package, not the one started after it.
            await(() -> !ApiConstants.installingApps.containsKey("com.example.ge.gone"), 20000);
            assertTrue(ApiConstants.installingApps.containsKey(PKG));
        } finally {
            gone.stop(0);
        }
    }

    @Test
    public void roundsThatFailBeforeTheTaskListExistsStillRecordThePoints() throws Exception {
        init("20001");
        // the score service starts while there is no running task yet: its first rounds fail
        scoring = Robolectric.buildService(DevJiFenService.class, shadowOf(app).getNextStartedService()).create();
        // Gives the service time for rounds with no running task set, before anything is
        // downloaded.
        Thread.sleep(1500);
        download(PKG);
        install(PKG);
        top(PKG);
        await(() -> heard.size() == 2, 10000);
        assertTrue(heard.get(0).startsWith("succeed "));
        // Those early failed rounds must not stop the later run from being scored and its row
        // cleared.
        assertNull(new InstalledAppDao(app).getUnscoredApps());
    }

    private void download(String pkg) throws Exception {
        download(pkg, "ge/towerdefense.apk");
    }

    private void download(String pkg, String file) throws Exception {
        DownService down = Robolectric.buildService(DownService.class).create().get();
        // Binding to DownService from then on returns this service's binder.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, DownService.class), down.onBind(null));
        // Absolute "http:" urls are used as they are; other names are relative to base +
        // "/files/".
        String url = file.startsWith("http:") ? file : base + "/files/" + file;
        new ApiClient().surf(app, url, "AD", 101, pkg, "1.0", "", 0, 3, "", 0, 1);
        // A download counts as started once its package appears in installingApps.
        await(() -> ApiConstants.installingApps.containsKey(pkg), 5000);
    }

    private void install(String pkg) {
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + pkg)));
        // Runs the main looper so the install receiver has handled the broadcast before this
        // returns.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void top(String pkg) {
        ActivityManager.RunningTaskInfo top = new ActivityManager.RunningTaskInfo();
        top.topActivity = new ComponentName(pkg, pkg + ".Main");
        // The running-task list holds only this one task, so pkg is the top activity.
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Arrays.asList(top));
    }

    private boolean installReceiverRegistered() {
        return shadowOf(app).getRegisteredReceivers().stream().anyMatch(w -> w.broadcastReceiver instanceof DevInstallGetter);
    }

    /**
     * Polls every 50 ms and runs the main looper each time so posted callbacks happen; the final
     * assert fails with the state at timeout.
     */
    private static void await(BooleanSupplier done, long ms) throws InterruptedException {
        long end = System.currentTimeMillis() + ms;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertTrue(done.getAsBoolean());
    }

    private static Object field(Object owner, String name) throws Exception {
        Field f = owner.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
    }

    private static String read(File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()));
    }

    @Override
    public void onDevSucceed(int money) {
        // Events are recorded as strings so tests can compare both content and order.
        heard.add("succeed " + money);
    }

    @Override
    public void onDevFailed(String error) {
        heard.add("failed " + error);
    }

    @Override
    public void onAppStateChanged(String packageName, int from, int to) {
        heard.add("wall " + packageName + " " + from + " " + to);
    }

    @Override
    public void onDumutipleInfo(List infos) {
    }

    @Override
    public void onSingleInfo(DevOnlyInfo response) {
    }
}
