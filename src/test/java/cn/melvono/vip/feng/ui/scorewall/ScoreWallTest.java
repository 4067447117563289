package cn.melvono.vip.feng.ui.scorewall;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.melvono.vip.feng.database.InstalledAppDao;
import cn.melvono.vip.feng.model.AppInfo;
import cn.melvono.vip.feng.model.InstalledApp;
import cn.melvono.vip.feng.ui.DevInstance;
import cn.melvono.vip.feng.ui.scorewall.adapter.ScoreWallConfig;
import cn.melvono.vip.feng.utils.ApiConstants;
import cn.melvono.vip.feng.utils.DevJiFenService;
import cn.melvono.vip.feng.utils.KeyManager;
import cn.melvono.vip.feng.utils.ScoreManager;

import com.privonor.appoffer.AppScreenActivity;
import com.privonor.gameguide.activity.MainActivity;
import com.sun.net.httpserver.HttpServer;
import com.welrerio.ge.service.DownService;

import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.net.URL;
import java.time.Duration;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class ScoreWallTest {
	/**
	 * Packages the wall is expected to list. Tests move them between groups by installing them
	 * with install() before or after the wall opens.
	 */
	static final String TOWER = "com.example.ge.towerdefense", MATCH = "com.example.ge.match", RACING = "com.example.ge.racing";
	String base;
	ActivityController<MainActivity> main;
	Context app;

	@Before
	public void setUp() throws Exception {
		// Kept so tests that point the server property elsewhere can set it back to this address
		// afterwards.
		base = standin.StandIns.start();
		app = RuntimeEnvironment.getApplication();
		ScoreManager.instance = null; // a fresh process (and device token) for each test
		// KeyManager's instance cannot be assigned from this package, so it is cleared by
		// reflection. A kept instance would carry one test's key into the next.
		Field key = KeyManager.class.getDeclaredField("instance");
		key.setAccessible(true);
		key.set(null, null);
		DevInstance.downService = null;
		// These maps are static and outlive a test. Clearing them keeps the awaits on containsKey
		// from passing on an earlier test's entry.
		ApiConstants.installingApps.clear();
		ApiConstants.downloadedApps.clear();
		ApiConstants.pendingPackages.clear();
		// Robolectric binds no service by itself: play the system that binds GeDownloader to DownService
		DownService service = Robolectric.buildService(DownService.class).create().get();
		// Every bindService to DownService gets this one binder, so all binds in a test reach the
		// same service object.
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
				new ComponentName(app, DownService.class), service.onBind(null));
	}

	MainActivity resumeMain() {
		main = Robolectric.buildActivity(MainActivity.class).setup();
		idle();
		return main.get();
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Polls up to 400 × 50 ms, about 20 s. Each round idles the main looper, so callbacks posted
	 * from worker threads get to run. It fails with an assertion if the condition never holds.
	 */
	static void await(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
			Thread.sleep(50);
			idle();
		}
		assertTrue(done.getAsBoolean());
	}

	/**
	 * Registers the package together with a pkg.Main activity that has a MAIN/LAUNCHER filter.
	 * Without the filter there is no launch intent to resolve, and opening the app (as the click
	 * test expects) finds nothing.
	 */
	void install(String pkg) {
		PackageInfo info = new PackageInfo();
		info.packageName = pkg;
		info.applicationInfo = new android.content.pm.ApplicationInfo();
		info.applicationInfo.packageName = pkg;
		shadowOf(app.getPackageManager()).installPackage(info);
		ComponentName launcher = new ComponentName(pkg, pkg + ".Main");
		shadowOf(app.getPackageManager()).addActivityIfNotPresent(launcher);
		IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
		filter.addCategory(Intent.CATEGORY_LAUNCHER);
		shadowOf(app.getPackageManager()).addIntentFilterForActivity(launcher, filter);
	}

	/** MainActivity, locked, its dialog's button, then the wall it starts, loaded */
	DevFuns openWall() throws Exception {
		MainActivity a = resumeMain();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		// The dialog's button starts the wall through MainActivity, so the wall is built from the
		// intent that was recorded there.
		final DevFuns f = Robolectric.buildActivity(DevFuns.class, shadowOf(a).getNextStartedActivity()).setup().get();
		await(() -> f.loaded);
		// Moves the main-looper clock 3 s ahead, so work posted with a delay during loading has
		// run before the test looks.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		return f;
	}

	/**
	 * Returns null when pkg is not in the group. Tests use this to assert that an item has left a
	 * group.
	 */
	static AppInfo item(DevFuns f, int group, String pkg) {
		for (AppInfo info : f.childLists.get(group)) {
			if (pkg.equals(info.getPackageName()))
				return info;
		}
		return null;
	}

	static View row(DevFuns f, int group, String pkg) {
		return f.adapter.getChildView(group, f.childLists.get(group).indexOf(item(f, group, pkg)), false, null, f.listView);
	}

	/**
	 * Child 2 of a row is its action button; its label is the text checked as 安装送30积分.
	 */
	static void clickButton(DevFuns f, int group, String pkg) {
		((ViewGroup) row(f, group, pkg)).getChildAt(2).performClick();
	}

	@Test
	public void unlockDialogButtonOpensWall() {
		MainActivity a = resumeMain();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(DevFuns.class.getName(), next.getComponent().getClassName());
	}

	@Test
	public void fiftyPointsUnlockAndScreenAdEveryOtherResume() {
		MainActivity a = resumeMain();
		assertTrue(DevInstance.getInstance().addScore(50));
		// Clears the lock dialog that MainActivity showed before the 50 points were added, so the
		// null check below only sees later dialogs.
		ShadowAlertDialog.reset();
		boolean[] shown = new boolean[3];
		for (int i = 0; i < 3; i++) {
			main.pause().resume();
			idle();
			Intent next = shadowOf(a).getNextStartedActivity();
			shown[i] = next != null && AppScreenActivity.class.getName().equals(next.getComponent().getClassName());
		}
		assertTrue(a.getSharedPreferences("MyPref", 0).getBoolean("PrefHasUnlock", false));
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		assertArrayEquals(new boolean[] { true, false, true }, shown);
	}

	@Test
	public void wallHeaderGroupsAndIcons() throws Exception {
		install(RACING);
		install(MATCH);
		InstalledApp pending = new InstalledApp();
		pending.setPackageName(MATCH);
		pending.setAppId("102");
		pending.setScoreState(0);
		new InstalledAppDao(app).insertApp(pending);
		final DevFuns f = openWall();
		ViewGroup header = (ViewGroup) f.findViewById(90900);
		assertEquals("热门应用推荐", ((TextView) header.getChildAt(2)).getText().toString());
		assertNotNull(f.findViewById(90901));
		assertEquals("0", f.scoreView.getText().toString());
		assertEquals(16, header.getChildAt(4).getLayoutParams().width);
		assertEquals(Arrays.asList("安装试玩获取积分", "再次体验获取积分", "曾下载过的"), f.groupTitles);
		// not installed: install group; installed: 曾下载过的, the pending one to run again
		assertEquals(1, f.childLists.get(0).size());
		assertEquals(2, item(f, 0, TOWER).getSignMark());
		assertEquals("安装送30积分", ((TextView) ((ViewGroup) row(f, 0, TOWER)).getChildAt(2)).getText().toString());
		assertEquals(3, item(f, 2, RACING).getSignMark());
		assertEquals(4, item(f, 2, MATCH).getSignMark());
		// Group 1 has nothing to offer here, so it holds one placeholder with appId -1. That
		// placeholder is drawn as a plain text row.
		assertEquals(-1, f.childLists.get(1).get(0).getAppId());
		assertEquals("暂无可以体验的应用", ((TextView) f.adapter.getChildView(1, 0, true, null, f.listView)).getText().toString());
		await(() -> item(f, 0, TOWER).getIcon() != null && item(f, 2, RACING).getIcon() != null);
		assertEquals(View.GONE, f.progressBar.getVisibility());
		// a row recycled for an item whose icon has not come yet shows no icon of the row before
		item(f, 2, RACING).setIcon(null);
		// Passing TOWER's row as convertView makes the adapter reuse a view that already holds an
		// icon.
		View recycled = f.adapter.getChildView(2, f.childLists.get(2).indexOf(item(f, 2, RACING)), false, row(f, 0, TOWER), f.listView);
		assertNull(((ImageView) ((ViewGroup) ((ViewGroup) recycled).getChildAt(0)).getChildAt(0)).getDrawable());

		// The flag is read when the wall is created, and DevInstance is not reset between tests.
		// It is turned back on before the assertions so other tests get an open wall.
		DevInstance.getInstance().setOpenIntegralWall(false);
		DevFuns closed = Robolectric.buildActivity(DevFuns.class).setup().get();
		DevInstance.getInstance().setOpenIntegralWall(true);
		assertEquals(View.GONE, closed.scoreView.getVisibility());
		assertEquals(View.GONE, ((ViewGroup) closed.findViewById(90900)).getChildAt(4).getVisibility());
	}

	@Test
	public void failedLoadIsRetriedAtMostThreeTimes() throws Exception {
		// The first `failures` requests get an empty body (length -1 sends none). Later requests
		// are proxied to the real recommendation page. With 1 failure, a load takes 2 requests.
		// With 99 failures, the wall stops after 3 and hides its progress bar.
		final AtomicInteger requests = new AtomicInteger(), failures = new AtomicInteger(1);
		HttpServer flaky = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		flaky.createContext("/", x -> {
			byte[] body = requests.incrementAndGet() <= failures.get() ? new byte[0]
					: new URL(base + "/ge/adrecommend.php").openStream().readAllBytes();
			x.sendResponseHeaders(200, body.length == 0 ? -1 : body.length);
			x.getResponseBody().write(body);
			x.close();
		});
		flaky.start();
		install(RACING);
		resumeMain();
		// The wall takes its server from this property. The finally block sets it back so later
		// tests reach the normal server.
		System.setProperty("ge.server.url", "http://127.0.0.1:" + flaky.getAddress().getPort() + "/");
		try {
			final DevFuns once = Robolectric.buildActivity(DevFuns.class).setup().get();
			await(() -> once.loaded);
			assertEquals(2, requests.get());
			assertEquals(2, once.listView.getExpandableListAdapter().getChildrenCount(0));
			assertNotNull(item(once, 2, RACING));

			requests.set(0);
			failures.set(99);
			final DevFuns never = Robolectric.buildActivity(DevFuns.class).setup().get();
			await(() -> never.loaded);
			assertEquals(3, requests.get());
			assertEquals(3, never.retryCount);
			assertEquals(View.GONE, never.progressBar.getVisibility());
		} finally {
			System.setProperty("ge.server.url", base + "/ge/");
			flaky.stop(0);
		}
	}

	@Test
	public void clickDownloadsNewAppAndOpensInstalledOne() throws Exception {
		install(MATCH);
		InstalledApp pending = new InstalledApp();
		pending.setPackageName(MATCH);
		pending.setScoreState(0);
		new InstalledAppDao(app).insertApp(pending);
		DevFuns f = openWall();
		clickButton(f, 0, TOWER);
		// scoreMode is 0 for installing, 2 for reopening an installed app and 1 for a sign-in.
		assertEquals(0, ScoreWallConfig.scoreMode);
		await(() -> ApiConstants.installingApps.containsKey(TOWER));
		assertTrue(Integer.parseInt(ApiConstants.installingApps.get(TOWER).getAppId()) >= 1000);

		clickButton(f, 2, MATCH);
		assertEquals(2, ScoreWallConfig.scoreMode);
		await(() -> ApiConstants.downloadedApps.containsKey(MATCH));
		Intent launch = shadowOf(f).getNextStartedActivity();
		assertEquals(MATCH, launch.getComponent().getPackageName());
	}

	/**
	 * Makes pkg.Main the top activity of the only running task reported by ActivityManager.
	 */
	static void top(Context app, String pkg) {
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.topActivity = new ComponentName(pkg, pkg + ".Main");
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Arrays.asList(task));
	}

	/** the score service as MainActivity starts it (DevInstance.initialize), before any download, the guide on top */
	ServiceController<DevJiFenService> startScoring() {
		// The guide itself is on top, so nothing counts as run until earn() puts the new app
		// there.
		top(app, app.getPackageName());
		Intent started = shadowOf(main.get()).getNextStartedService();
		// Skips the other services MainActivity started until the score service's intent turns up.
		while (!DevJiFenService.class.getName().equals(started.getComponent().getClassName())) {
			started = shadowOf(main.get()).getNextStartedService();
		}
		return Robolectric.buildService(DevJiFenService.class, started).create();
	}

	/** downloads pkg from the wall's install group, installs and runs it until the wall shows points */
	void earn(DevFuns f, String pkg, String points) throws Exception {
		clickButton(f, 0, pkg);
		await(() -> ApiConstants.installingApps.containsKey(pkg));
		install(pkg);
		// installPackage above sends no broadcast, so PACKAGE_ADDED is sent here the way the
		// system would.
		app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + pkg)));
		await(() -> ApiConstants.downloadedApps.containsKey(pkg));
		// With pkg on top, the running score service can see the app being run and pay for it.
		top(app, pkg);
		await(() -> points.equals(f.scoreView.getText().toString()));
	}

	@Test
	public void earnedPointsMoveTheItemOnceAndBackLeaves() throws Exception {
		final DevFuns f = openWall();
		ServiceController<DevJiFenService> score = startScoring();
		try {
			earn(f, TOWER, "30");
		} finally {
			// Destroyed in finally so the service does not keep scoring into the next test.
			score.destroy();
		}
		assertNull(item(f, 0, TOWER));
		assertEquals(1, f.childLists.get(2).size());
		assertEquals(3, item(f, 2, TOWER).getSignMark());
		assertTrue(item(f, 2, TOWER).isEnabled());
		// paid once: recorded paid, not waiting to be scored, not offered for points on the reopened wall
		assertNull(new InstalledAppDao(app).getUnscoredApps());
		assertFalse(ApiConstants.downloadedApps.containsKey(TOWER));
		final DevFuns again = Robolectric.buildActivity(DevFuns.class).setup().get();
		await(() -> again.loaded && item(again, 2, TOWER) != null);
		assertEquals(3, item(again, 2, TOWER).getSignMark());

		// 90901 is the header's back control.
		f.findViewById(90901).performClick();
		assertTrue(f.isFinishing());
	}

	@Test
	public void signInPaysOncePerPeriod() throws Exception {
		final DevFuns f = openWall();
		ServiceController<DevJiFenService> score = startScoring();
		try {
			// MATCH pays 20 for its install. The reopened wall then offers it for sign-in
			// (signMark 1), and signing in adds another 20, for 40 in all.
			earn(f, MATCH, "20");
			final DevFuns wall = Robolectric.buildActivity(DevFuns.class).setup().get();
			await(() -> wall.loaded && item(wall, 1, MATCH) != null);
			assertEquals(1, item(wall, 1, MATCH).getSignMark());
			clickButton(wall, 1, MATCH);
			assertEquals(1, ScoreWallConfig.scoreMode);
			await(() -> ScoreManager.getInstance(app).getScore(app) == 40);
			// signed in: the wall reloads, this period's sign-in is spent and a click asks for nothing
			await(() -> item(wall, 1, MATCH) != null && item(wall, 1, MATCH).getSignMark() == 0);
			clickButton(wall, 1, MATCH);
			// Gives a second click time to start anything before checking that no download or
			// launch happened. The final score must still be 40.
			Thread.sleep(500);
			assertFalse(ApiConstants.downloadedApps.containsKey(MATCH));
		} finally {
			score.destroy();
		}
		assertEquals(40, ScoreManager.getInstance(app).getScore(app));
	}
}
