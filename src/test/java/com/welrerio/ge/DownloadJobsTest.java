package com.welrerio.ge;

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
import com.welrerio.ge.util.MD5Util;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.Random;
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

import standin.StandIns;

/** Issue 6, jobs 1-2: GE downloads through GeDownloader, DownService and DownloadTask against the stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class DownloadJobsTest {
	private static final String[] APK_HOSTS = DownService.locallApkHost;
	/** a file of 1.5 MB (DownloadTask splits 1-9 MB into three ranges), made for the test and removed after */
	private final File big = new File("stubs/data/files/ge/h4-big.apk");
	private Application app;
	private NotificationManager nm;
	private String base;

	@Before
	public void setUp() throws Exception {
		base = StandIns.start();
		app = RuntimeEnvironment.getApplication();
		nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		DevInstance.downService = null;
		ApiConstants.installingApps = null;
		DownService service = Robolectric.setupService(DownService.class);
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, DownService.class),
				service.onBind(null));
		DevInstance.getInstance().initialize(app, "20001", "h4");
		idle();
	}

	@After
	public void tearDown() {
		DownService.locallApkHost = APK_HOSTS;
		DevInstance.DEV_DOWN_STYLE = 0;
		if (DevInstance.downService != null) {
			DevInstance.downService.cancelAll();
		}
		big.delete();
	}

	@Test
	public void downloadsWithProgressInBothStylesThenStartsInstall() throws Exception {
		byte[] data = new byte[1536 * 1024];
		new Random(6).nextBytes(data);
		RandomAccessFile out = new RandomAccessFile(big, "rw");
		out.write(data);
		out.close();
		DownService.locallApkHost = new String[] { base };
		DevInstance.DEV_DOWN_STYLE = 1;
		download(601, "com.example.h4.big", "h4-big.apk", "大文件");
		idle();
		int layout = ApiClient.getResourceId(app, "layout", "mobile7_ge_notidown");
		assertEquals(layout, notification(601).contentView.getLayoutId());
		final int progressId = ApiClient.getResourceId(app, "id", "genotidownProgress");
		final int[] progress = { 0 };
		Callable<Intent> watch = new Callable<Intent>() {
			public Intent call() {
				Notification n = notification(601);
				if (n != null) {
					ProgressBar bar = (ProgressBar) n.contentView.apply(app, new FrameLayout(app)).findViewById(progressId);
					progress[0] = Math.max(progress[0], bar.getProgress());
				}
				return shadowOf(app).getNextStartedActivity();
			}
		};
		assertInstalls(waitFor(watch), "601_大文件.apk", big);
		idle();
		watch.call();
		assertEquals(100, progress[0]);
		assertTrue(logged("本次任务为：3 线程"));

		DevInstance.DEV_DOWN_STYLE = 0;
		download(602, "com.example.ge.racing", "racing.apk", "极速赛车");
		idle();
		assertEquals("极速赛车", String.valueOf(notification(602).extras.getCharSequence(Notification.EXTRA_TITLE)));
		final String[] text = { null };
		watch = new Callable<Intent>() {
			public Intent call() {
				Notification n = notification(602);
				if (n != null && !"下载".equals(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT)))) {
					text[0] = String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT));
				}
				return shadowOf(app).getNextStartedActivity();
			}
		};
		assertInstalls(waitFor(watch), "602_极速赛车.apk", new File("stubs/data/files/ge/racing.apk"));
		idle();
		watch.call();
		assertEquals("正在下载，已完成100%", text[0]);
		assertTrue(logged("本次任务为：1 线程"));
		assertEquals("the service is bound once", 1, shadowOf(app).getBoundServiceConnections().size());
	}

	@Test
	public void refusesWhatIsDownloadingOrQueuedAndCancelAllStops() throws Exception {
		download(611, "com.example.h4.a", "racing.apk", "A");
		idle();
		download(612, "com.example.h4.b", "match.apk", "B");
		download(613, "com.example.h4.c", "towerdefense.apk", "C");
		download(614, "com.example.h4.d", "racing.apk", "D");
		download(611, "com.example.h4.e", "racing.apk", "E");
		assertTrue(ShadowToast.showedToast("611_E 正在下载"));
		download(614, "com.example.h4.f", "racing.apk", "F");
		assertTrue(ShadowToast.showedToast("614_F 已加入下载队列"));
		download(615, "com.example.h4.a", "racing.apk", "A2");
		idle();
		assertTrue(ShadowToast.showedToast("A2正在下载中。。"));

		DevInstance.downService.cancelAll();
		Thread.sleep(2500);
		idle();
		assertNull("nothing finished to install", shadowOf(app).getNextStartedActivity());
		assertFalse("the queued one never started", saved("614_D.apk").exists());
		download(616, "com.example.h4.g", "match.apk", "G");
		assertInstalls(waitFor(nextStarted()), "616_G.apk", new File("stubs/data/files/ge/match.apk"));
	}

	@Test
	public void notFoundAndWrongSuffixEndInErrorWithoutNotification() throws Exception {
		String[] files = { "missing.apk", "logo.png" };
		for (int i = 0; i < files.length; i++) {
			final String pkg = "com.example.h4." + files[i];
			download(621 + i, pkg, files[i], files[i]);
			idle();
			assertNotNull(notification(621 + i));
			waitFor(new Callable<Boolean>() {
				public Boolean call() {
					return ApiConstants.installingApps.containsKey(pkg) ? null : true;
				}
			});
			idle();
			assertNull(notification(621 + i));
			assertNull(shadowOf(app).getNextStartedActivity());
		}
	}

	private void download(int id, String pkg, String file, String title) {
		new GeDownloader(app, title, "下载", base + "/files/ge/" + file, null, pkg, id, "30", 0, 0, "", "", 0, 0)
				.start();
	}

	private Notification notification(int id) {
		return shadowOf(nm).getNotification(id);
	}

	private File saved(String name) {
		return new File(Environment.getExternalStorageDirectory() + "/download/", name);
	}

	private void assertInstalls(Intent install, String name, File served) {
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertEquals(saved(name).getPath(), install.getData().getPath());
		assertEquals(MD5Util.GetFileMD5(served.getPath()), MD5Util.GetFileMD5(saved(name).getPath()));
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
