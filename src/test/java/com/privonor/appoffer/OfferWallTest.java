package com.privonor.appoffer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowToast;

import standin.OfferServer;
import standin.StandIns;

/**
 * Drives YoucAppOffer's service, pages, JavaScript bridge, activation monitor and points query
 * against the local offer server.
 */
@RunWith(RobolectricTestRunner.class)
public class OfferWallTest {
	private static final String APP = "com.privonor.gameguide.pao";
	private static final String STAR = "com.example.offer.starrun";
	private static final String CHESS = "com.example.offer.chessclub";
	private Application app;
	private String base;
	private String device;
	private String starUrl;

	@Before
	public void setUp() throws Exception {
		base = StandIns.start();
		app = RuntimeEnvironment.getApplication();
		// A new device id per test. Every request carries it, as the loaded URLs and reported
		// shows below check.
		device = "dev" + System.nanoTime();
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId(device);
		starUrl = base + "/files/offers/" + STAR + ".apk";
		// Each test starts without the file. The activation test needs it absent for its first
		// checks, and Files.copy there fails if it already exists.
		AppManagerService.getDownloadFile(starUrl).delete();
	}

	/**
	 * Polls up to 200 × 25 ms, about 5 s, idling the main looper each round.
	 */
	private static void await(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
			Thread.sleep(25);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(done.getAsBoolean());
	}

	/** a loopback address where nothing listens (a server that is down) */
	private static String downServer() throws Exception {
		// Binds a free port and closes it right away, so connections to it are refused.
		ServerSocket socket = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
		socket.close();
		return "http://127.0.0.1:" + socket.getLocalPort();
	}

	private ShadowAlarmManager alarms() {
		return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
	}

	/** YoucAppOffer.init as MainActivity calls it; the service it starts is created and bound as the system would */
	private DownloadService init() {
		YoucAppOffer.init(app, "pub-1", "game_guide");
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(DownloadService.class.getName(), started.getComponent().getClassName());
		// Started with flags 0 and startId 1, then bound, as the system would do.
		DownloadService service = Robolectric.buildService(DownloadService.class, started).create().startCommand(0, 1).get();
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, DownloadService.class), service.onBind(started));
		return service;
	}

	/**
	 * Returns the first callback's result: the point name followed by the count on success, or the
	 * error text on failure.
	 */
	private String totalMoney() throws InterruptedException {
		final List<String> got = new ArrayList<String>();
		new GetTotalMoneyTask(app, new GetTotalMoneyListener() {
			public void onGetTotalMoneySuccess(String pointName, long points) {
				got.add(pointName + points);
			}

			public void onGetTotalMoneyFailed(String error) {
				got.add(error);
			}
		}).execute();
		await(() -> !got.isEmpty());
		return got.get(0);
	}

	@Test
	public void initStartsDownloadServiceDestroyStopsIt() {
		DownloadService service = init();
		service.startMonitorActive(STAR, starUrl, 1);
		assertNotNull(alarms().peekNextScheduledAlarm());
		YoucAppOffer.destroy(app);
		assertEquals(DownloadService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
	}

	@Test
	public void showScreenAndShowOfferLoadTheirPagesKeepOtherSitesOutReportTheShowAndClose() throws Exception {
		init();
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		YoucAppOffer.showScreen(host);
		Activity screen = Robolectric.buildActivity(AppScreenActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
		YoucAppOffer.showOffer(host);
		Activity wall = Robolectric.buildActivity(AppOfferActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
		// adType 1 is the offer wall and 2 the screen ad. Both must load the same page apart from
		// adtype.
		for (int adType = 1; adType <= 2; adType++) {
			WebView webView = (adType == 1 ? wall : screen).findViewById(R.id.webView);
			assertEquals(base + "/offer/api.php?c=ad_click&a=index&adtype=" + adType + "&deviceId=" + device + "&sourceAppId=" + APP
					+ "&channel=game_guide&version=4", shadowOf(webView).getLastLoadedUrl());
			assertNotNull(shadowOf(webView).getJavascriptInterface("appOffer"));
			// the bridged page stays on the offer server; other sites go to the browser
			WebViewClient client = shadowOf(webView).getWebViewClient();
			// false means the WebView loads offer-server pages itself; true hands other sites to a
			// browser intent.
			assertFalse(client.shouldOverrideUrlLoading(webView, starUrl));
			assertTrue(client.shouldOverrideUrlLoading(webView, "http://www.example.com/news.html"));
			Intent browser = shadowOf(adType == 1 ? wall : screen).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW + " http://www.example.com/news.html", browser.getAction() + " " + browser.getDataString());
			String show = adType + " " + APP + " game_guide " + device;
			// Shows are reported in the background, so the test waits for the server to record
			// them.
			await(() -> OfferServer.SHOWS.contains(show));
		}
		screen.findViewById(R.id.btnScreenClose).performClick();
		assertTrue(screen.isFinishing());
	}

	@Test
	public void bridgeDownloadsOnceOpensAndTellsInstalled() throws Exception {
		init();
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		YoucAppOffer.showScreen(host);
		Activity screen = Robolectric.buildActivity(AppScreenActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		AppOfferJavaScriptInterface bridge = (AppOfferJavaScriptInterface) shadowOf((WebView) screen.findViewById(R.id.webView))
				.getJavascriptInterface("appOffer");

		bridge.download(STAR, "Star Run", starUrl, 2);
		// A second call for the same package must not start a second download. One notification
		// and, later, no second install intent prove it.
		bridge.download(STAR, "Star Run", starUrl, 2);
		shadowOf(Looper.getMainLooper()).idle();
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		List<Notification> shown = shadowOf(nm).getAllNotifications();
		assertEquals(1, shown.size());
		assertEquals(R.layout.download_notification_layout, shown.get(0).contentView.getLayoutId());

		await(() -> shadowOf(app).peekNextStartedActivity() != null);
		Intent install = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		File file = AppManagerService.getDownloadFile(starUrl);
		assertEquals(file.getAbsolutePath(), install.getData().getPath());
		assertArrayEquals(Files.readAllBytes(Paths.get("stubs/data/files/offers/" + STAR + ".apk")), Files.readAllBytes(file.toPath()));
		assertEquals(0, shadowOf(nm).size());
		// A finished download starts monitoring this package for activation.
		assertEquals(STAR, shadowOf(alarms().peekNextScheduledAlarm().operation).getSavedIntent().getStringExtra("App_ID"));
		Thread.sleep(200);
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(shadowOf(app).getNextStartedActivity());

		assertFalse(bridge.isInstalled(STAR));
		PackageInfo info = new PackageInfo();
		info.packageName = STAR;
		shadowOf(app.getPackageManager()).installPackage(info);
		ResolveInfo launcher = new ResolveInfo();
		launcher.activityInfo = new ActivityInfo();
		launcher.activityInfo.packageName = STAR;
		launcher.activityInfo.name = STAR + ".Main";
		shadowOf(app.getPackageManager()).addResolveInfoForIntent(
				new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(STAR), launcher);
		assertTrue(bridge.isInstalled(STAR));
		bridge.open(STAR);
		assertEquals(STAR, shadowOf(app).getNextStartedActivity().getComponent().getPackageName());
	}

	@Test
	public void downloadAgainAfterAFailedDownload() throws Exception {
		DownloadService service = init();
		// After a failed download the notification is removed, and there is no install intent and
		// no alarm. The same package can then be downloaded again.
		service.startDownload(STAR, "Star Run", downServer() + "/files/offers/" + STAR + ".apk", 2);
		shadowOf(Looper.getMainLooper()).idle();
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		await(() -> shadowOf(nm).size() == 0);
		assertNull(shadowOf(app).getNextStartedActivity());
		assertNull(alarms().peekNextScheduledAlarm());

		service.startDownload(STAR, "Star Run", starUrl, 2);
		await(() -> shadowOf(app).peekNextStartedActivity() != null);
		assertEquals(AppManagerService.getDownloadFile(starUrl).getAbsolutePath(), shadowOf(app).getNextStartedActivity().getData().getPath());
	}

	private static ActivityManager.RecentTaskInfo task(String pkg) {
		ActivityManager.RecentTaskInfo info = new ActivityManager.RecentTaskInfo();
		info.baseIntent = new Intent().setComponent(new ComponentName(pkg, pkg + ".Main"));
		return info;
	}

	/** fires the monitor's alarm with the given recent tasks (top first), then waits for the toast it may bring */
	private String monitor(String... tasks) throws Exception {
		List<ActivityManager.RecentTaskInfo> recent = new ArrayList<ActivityManager.RecentTaskInfo>();
		for (String pkg : tasks) {
			recent.add(task(pkg));
		}
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setRecentTasks(recent);
		ShadowToast.reset();
		alarms().peekNextScheduledAlarm().operation.send();
		for (int i = 0; i < 60 && ShadowToast.getLatestToast() == null; i++) {
			Thread.sleep(25);
			shadowOf(Looper.getMainLooper()).idle();
		}
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void activationCountsOnceThenResultCode3AndTheMonitorStops() throws Exception {
		DownloadService service = init();
		service.startMonitorActive(STAR, starUrl, 1);
		// No toast while the file is missing, while the guide is on top, or while STAR is on top
		// of an app other than the guide. The alarm stays set throughout.
		assertNull(monitor(STAR, APP));
		File file = AppManagerService.getDownloadFile(starUrl);
		Files.copy(Paths.get("stubs/data/files/offers/" + STAR + ".apk"), file.toPath());
		assertNull(monitor(APP, STAR));
		assertNull(monitor(STAR, "com.example.other"));
		assertNotNull(alarms().peekNextScheduledAlarm());

		// Activation pays 30 once and cancels the alarm. Monitoring again gets result code 3, the
		// same points and no new alarm.
		assertEquals("激活Star Run，获得30积分", monitor(STAR, APP));
		assertNull(alarms().peekNextScheduledAlarm());
		assertEquals("积分30", totalMoney());

		service.startMonitorActive(STAR, starUrl, 1);
		assertEquals("已激活过此应用", monitor(STAR, APP));
		assertNull(alarms().peekNextScheduledAlarm());
		assertEquals("积分30", totalMoney());
	}

	@Test
	public void eachMonitoredAppHasItsOwnAlarm() {
		DownloadService service = init();
		service.startMonitorActive(STAR, starUrl, 1);
		service.startMonitorActive(CHESS, base + "/files/offers/" + CHESS + ".apk", 2);
		List<String> monitored = new ArrayList<String>();
		for (ShadowAlarmManager.ScheduledAlarm alarm : alarms().getScheduledAlarms()) {
			Intent intent = shadowOf(alarm.operation).getSavedIntent();
			monitored.add(intent.getStringExtra("App_ID") + " " + intent.getStringExtra("Url") + " " + intent.getIntExtra("Ad_Type", 0));
		}
		// Sorted so the check does not depend on the order in which the alarms are kept.
		monitored.sort(null);
		assertEquals(Arrays.asList(CHESS + " " + base + "/files/offers/" + CHESS + ".apk 2", STAR + " " + starUrl + " 1"), monitored);
		// Stopping STAR cancels only its own alarm and leaves CHESS's.
		service.stopMonitorActive(STAR, null);
		assertEquals(1, alarms().getScheduledAlarms().size());
		assertEquals(CHESS, shadowOf(alarms().peekNextScheduledAlarm().operation).getSavedIntent().getStringExtra("App_ID"));
	}

	@Test
	public void totalPointsAndErrorCodes() throws Exception {
		assertEquals("积分0", totalMoney());
		final String[] code = new String[1];
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			// Answers every request with the chosen resultCode. 3 and 5 map to their messages, and
			// an unreachable server gives a third message.
			byte[] body = ("{\"resultCode\":\"" + code[0] + "\",\"data\":\"\"}").getBytes("UTF-8");
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
		System.setProperty("appoffer.server.url", "http://127.0.0.1:" + server.getAddress().getPort() + "/api.php");
		try {
			for (String[] c : Arrays.asList(new String[][] {{"3", "已激活过此应用"}, {"5", "未知错误"}})) {
				code[0] = c[0];
				assertEquals(c[1], totalMoney());
			}
			System.setProperty("appoffer.server.url", downServer() + "/api.php");
			assertEquals("未知错误，请稍后重试", totalMoney());
		} finally {
			// Set back so later tests reach the normal offer server.
			System.setProperty("appoffer.server.url", base + "/offer/api.php");
			server.stop(0);
		}
	}
}
