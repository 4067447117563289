package com.welrerio.ge;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import cn.melvono.vip.feng.ui.DevInstance;
import cn.melvono.vip.feng.utils.ApiClient;
import cn.melvono.vip.feng.utils.ApiConstants;
import cn.melvono.vip.feng.utils.GeDownloader;

import com.welrerio.ge.service.DownService;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import standin.FileServer;
import standin.StandIns;

/** Issue 6, jobs 1-2: GE downloads through GeDownloader, DownService and DownloadTask against the stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class DownloadJobsTest {
	/**
	 * The original host list is kept so tearDown can restore this static after tests replace it.
	 */
	private static final String[] APK_HOSTS = DownService.locallApkHost;
	/** a file of 1.5 MB (DownloadTask splits 1-9 MB into three ranges) */
	private static final String BIG = "gen/1572864.apk";
	private Application app;
	private NotificationManager nm;
	private String base;

	@Before
	public void setUp() throws Exception {
		base = StandIns.start();
		app = RuntimeEnvironment.getApplication();
		nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// Static state is cleared so one test's service and installing set cannot leak into the
		// next.
		DevInstance.downService = null;
		ApiConstants.installingApps.clear();
		DownService service = Robolectric.setupService(DownService.class);
		// Binding resolves to this service's binder, so DevInstance talks to the instance set up
		// here.
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, DownService.class),
				service.onBind(null));
		DevInstance.getInstance().initialize(app, "20001", "h4");
		idle();
	}

	@After
	public void tearDown() {
		// Statics are restored and remaining downloads cancelled so worker threads do not run on
		// into the next test.
		DownService.locallApkHost = APK_HOSTS;
		DevInstance.DEV_DOWN_STYLE = 0;
		if (DevInstance.downService != null) {
			DevInstance.downService.cancelAll();
		}
	}

	@Test
	public void downloadsWithProgressInBothStylesThenStartsInstall() throws Exception {
		DownService.locallApkHost = new String[] { base };
		// Style 1 draws the mobile7_ge_notidown layout; style 0 uses the standard title and text
		// extras.
		DevInstance.DEV_DOWN_STYLE = 1;
		download(601, "com.example.h4.big", BIG, "大文件");
		idle();
		int layout = ApiClient.getResourceId(app, "layout", "mobile7_ge_notidown");
		assertEquals(layout, notification(601).contentView.getLayoutId());
		final int progressId = ApiClient.getResourceId(app, "id", "genotidownProgress");
		final int[] progress = { 0 };
		Callable<Intent> watch = new Callable<Intent>() {
			public Intent call() {
				Notification n = notification(601);
				if (n != null) {
					// Progress is read by applying the RemoteViews. The maximum seen is kept
					// because the notification can change or vanish between polls.
					ProgressBar bar = (ProgressBar) n.contentView.apply(app, new FrameLayout(app)).findViewById(progressId);
					progress[0] = Math.max(progress[0], bar.getProgress());
				}
				return shadowOf(app).getNextStartedActivity();
			}
		};
		assertInstalls(waitFor(watch), "601_大文件.apk", BIG);
		idle();
		// One more idle and poll picks up the last progress update posted before the install
		// started.
		watch.call();
		assertEquals(100, progress[0]);
		// The 1.5 MB file falls in the three-range size band.
		assertTrue(logged("本次任务为：3 线程"));

		DevInstance.DEV_DOWN_STYLE = 0;
		download(602, "com.example.ge.racing", "ge/racing.apk", "极速赛车");
		idle();
		assertEquals("极速赛车", String.valueOf(notification(602).extras.getCharSequence(Notification.EXTRA_TITLE)));
		final String[] text = { null };
		watch = new Callable<Intent>() {
			public Intent call() {
				Notification n = notification(602);
				// The initial text is skipped, so text[0] holds the latest progress text.
				if (n != null && !"下载".equals(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT)))) {
					text[0] = String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT));
				}
				return shadowOf(app).getNextStartedActivity();
			}
		};
		assertInstalls(waitFor(watch), "602_极速赛车.apk", "ge/racing.apk");
		idle();
		watch.call();
		assertEquals("正在下载，已完成100%", text[0]);
		assertTrue(logged("本次任务为：1 线程"));
		// The second download reuses the existing binding instead of binding again.
		assertEquals("the service is bound once", 1, shadowOf(app).getBoundServiceConnections().size());
	}

	@Test
	public void refusesWhatIsDownloadingOrQueuedAndCancelAllStops() throws Exception {
		download(611, "com.example.h4.a", BIG, "A");
		idle();
		download(612, "com.example.h4.b", BIG, "B");
		download(613, "com.example.h4.c", BIG, "C");
		download(614, "com.example.h4.d", BIG, "D");
		// An id already running is refused; 614, still queued, is refused too. The toast names the
		// id and the new title.
		download(611, "com.example.h4.e", "ge/racing.apk", "E");
		assertTrue(ShadowToast.showedToast("611_E 正在下载"));
		download(614, "com.example.h4.f", "ge/racing.apk", "F");
		assertTrue(ShadowToast.showedToast("614_F 已加入下载队列"));
		// The same package under a new id is refused as well.
		download(615, "com.example.h4.a", "ge/racing.apk", "A2");
		idle();
		assertTrue(ShadowToast.showedToast("A2正在下载中。。"));

		DevInstance.downService.cancelAll();
		// Gives the worker threads time to stop before checking that nothing installs.
		Thread.sleep(2500);
		idle();
		assertNull("nothing finished to install", shadowOf(app).getNextStartedActivity());
		assertFalse("the queued one never started", saved("614_D.apk").exists());
		// Downloads still work after cancelAll.
		download(616, "com.example.h4.g", "ge/match.apk", "G");
		assertInstalls(waitFor(nextStarted()), "616_G.apk", "ge/match.apk");
	}

	@Test
	public void notFoundAndWrongSuffixEndInErrorWithoutNotification() throws Exception {
		String[] files = { "missing.apk", "logo.png" };
		for (int i = 0; i < files.length; i++) {
			final String pkg = "com.example.h4." + files[i];
			download(621 + i, pkg, "ge/" + files[i], files[i]);
			idle();
			assertNotNull(notification(621 + i));
			waitFor(new Callable<Boolean>() {
				public Boolean call() {
					// Returning null keeps waitFor polling until the package leaves
					// installingApps.
					return ApiConstants.installingApps.containsKey(pkg) ? null : true;
				}
			});
			idle();
			assertNull(notification(621 + i));
			assertNull(shadowOf(app).getNextStartedActivity());
		}
	}

	@Test
	public void interruptedDownloadResumesFromItsPositionsAndADamagedOneFailsMd5() throws Exception {
		DownService.locallApkHost = new String[] { base };
		String[] titles = { "续传", "损坏" };
		for (int i = 0; i < 2; i++) {
			// The rate parameter paces the transfer so the cancel lands mid-download.
			download(631 + i, "com.example.h4.resume" + i, BIG + "?rate=131072", titles[i]);
		}
		idle();
		DownService service = DevInstance.downService;
		// Waits until both downloads have saved a position above zero for their first range.
		waitFor(() -> service.downPositonDB.getDownloadPositionById("631", "1")[0] > 0
				&& service.downPositonDB.getDownloadPositionById("632", "1")[0] > 0 ? true : null);
		service.cancelAll();
		// All workers must be idle before the positions are read and the partial file is edited.
		waitFor(() -> service.threadPoolExecutor.getActiveCount() == 0 ? true : null);
		long resumeAt = service.downPositonDB.getDownloadPositionById("631", "1")[0];
		// Flipping the low bit of the first byte corrupts a range that the resumed download will
		// not fetch again, so its md5 check must fail.
		RandomAccessFile damage = new RandomAccessFile(saved("632_损坏.apk"), "rw");
		int first = damage.read();
		damage.seek(0);
		damage.write(first ^ 1);
		damage.close();

		// Without this the restarted downloads would be refused as already installing.
		ApiConstants.installingApps.clear();
		for (int i = 0; i < 2; i++) {
			download(631 + i, "com.example.h4.resume" + i, BIG, titles[i]);
		}
		assertNotNull(notification(632));
		// no idling here: progress posts still queued on the paused main looper would show it again
		for (int i = 0; i < 400 && (notification(632) != null || ApiConstants.installingApps.containsKey(
				"com.example.h4.resume1")); i++) {
			Thread.sleep(50);
		}
		assertNull("md5 mismatch: onDownError removed the notification", notification(632));
		assertFalse(ApiConstants.installingApps.containsKey("com.example.h4.resume1"));
		assertInstalls(waitFor(nextStarted()), "631_续传.apk", BIG);
		// The resumed thread starts from the position saved before the cancel, not from zero.
		assertTrue(logged("631   0 号，线程下载到的数据大小为 -> " + resumeAt + "  "));
		assertNull(shadowOf(app).getNextStartedActivity());
		// The failed download's saved positions are deleted.
		assertFalse(service.downPositonDB.isExist("632", "1"));
	}

	@Test
	public void fetchesInOneThreadWhenTheServerTakesNoRanges() throws Exception {
		DownService.locallApkHost = new String[] { base };
		// The server ignores ranges here, so the download falls back to a single thread.
		download(641, "com.example.h4.whole", BIG + "?norange", "整包");
		assertInstalls(waitFor(nextStarted()), "641_整包.apk", BIG);
		assertTrue(logged("本次任务为：1 线程"));
	}

	private void download(int id, String pkg, String file, String title) {
		// The id is also the notification id and prefixes the saved name, as in 601_大文件.apk.
		new GeDownloader(app, title, "下载", base + "/files/" + file, null, pkg, id, "30", 0, 0, "", "", 0, 0)
				.start();
	}

	private Notification notification(int id) {
		return shadowOf(nm).getNotification(id);
	}

	private File saved(String name) {
		return new File(Environment.getExternalStorageDirectory() + "/download/", name);
	}

	private void assertInstalls(Intent install, String name, String served) throws Exception {
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertEquals(saved(name).getPath(), install.getData().getPath());
		// The saved file must match the served bytes exactly.
		assertArrayEquals(FileServer.data(served), Files.readAllBytes(saved(name).toPath()));
	}

	private boolean logged(String text) {
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("DownService")) {
			if (item.msg.contains(text)) {
				return true;
			}
		}
		return false;
	}

	private Callable<Intent> nextStarted() {
		return new Callable<Intent>() {
			public Intent call() {
				return shadowOf(app).getNextStartedActivity();
			}
		};
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** idles the main looper until cond gives a value (20 s at most) */
	private static <T> T waitFor(Callable<T> cond) throws Exception {
		// Polls 400 times with 50 ms sleeps; a null from cond means keep waiting.
		for (int i = 0; i < 400; i++) {
			idle();
			T value = cond.call();
			if (value != null) {
				return value;
			}
			Thread.sleep(50);
		}
		throw new AssertionError("timed out");
	}
}
