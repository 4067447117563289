package cn.melvono.vip.feng.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import cn.melvono.vip.feng.ui.info.DevMoreInfo;
import cn.melvono.vip.feng.ui.info.DevOnlyInfo;
import cn.melvono.vip.feng.ui.popup.DevPopAd;
import cn.melvono.vip.feng.ui.scorewall.DevFuns;
import cn.melvono.vip.feng.ui.utils.ActivityStack;
import cn.melvono.vip.feng.ui.utils.DevListener;
import cn.melvono.vip.feng.ui.utils.Rotate3dAnimation;
import cn.melvono.vip.feng.utils.ApiConstants;
import cn.melvono.vip.feng.utils.KeyManager;

import com.welrerio.ge.service.DownService;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import standin.StandIns;

/** Issue 4, jobs 3-7: the GE pop, single, list, mini and interactive ads through DevInstance against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class GeAdFormatsTest implements DevListener {
	private static final String TOWER = "com.example.ge.towerdefense", MATCH = "com.example.ge.match";
	private final List<Object> singles = new ArrayList<Object>(), lists = new ArrayList<Object>();
	private Activity activity;
	private DevInstance ge;
	private String base;

	@Before
	public void setUp() throws Exception {
		base = StandIns.start();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// AsyncTask background work runs inline on the calling thread; onPostExecute still waits
		// for idle() on the main looper.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		Field key = KeyManager.class.getDeclaredField("instance");
		key.setAccessible(true);
		key.set(null, null);
		ApiConstants.installingApps.clear();
		DevInstance.downService = null;
		// Static list flag reset so an earlier test's state does not change what is shown.
		DevInstance.isDevOpenList = false;
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		DownService down = Robolectric.setupService(DownService.class);
		shadowOf(activity.getApplication()).setComponentNameAndServiceForBindService(
				new ComponentName(activity, DownService.class), down.onBind(null));
		ge = DevInstance.getInstance();
		ge.initialize(activity, "20001", "h3b");
		ge.setTestMode(true);
		ge.setOnDevListener(this);
		idle();
	}

	@After
	public void tearDown() {
		// ge.server.url is changed by the failed-answer test; System properties last for the whole
		// JVM, so it is put back before finalize.
		System.setProperty("ge.server.url", base + "/ge/");
		ge.finalize(activity);
	}

	@Test
	public void popAdShowsOneAtATimeAndClickDownloads() throws Exception {
		ge.loadP();
		ge.showPopGe(activity);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		// In the pop layout, child 0 is the ad image, whose click downloads, and child 1 is the
		// close button.
		ViewGroup pop = (ViewGroup) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
		assertNotNull(((ImageView) pop.getChildAt(0)).getDrawable());
		assertNotNull(((ImageView) pop.getChildAt(1)).getDrawable());
		pop.getChildAt(0).performClick();
		awaitDownload(TOWER);
		pop.getChildAt(1).performClick();
		assertFalse(dialog.isShowing());

		// A second show brings the next ad, which downloads MATCH; closePopGe closes the dialog
		// that is showing.
		ge.showPopGe(activity);
		dialog = ShadowDialog.getLatestDialog();
		pop = (ViewGroup) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
		pop.getChildAt(0).performClick();
		awaitDownload(MATCH);
		ge.closePopGe();
		assertFalse(dialog.isShowing());
		// After four pops have been shown and closed, the fifth show fails with the image-load
		// toast.
		for (int i = 0; i < 2; i++) {
			ge.showPopGe(activity);
			((ViewGroup) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content))
					.getChildAt(0)).getChildAt(1).performClick();
		}
		ge.showPopGe(activity);
		idle();
		assertEquals("示例广告商插屏广告图片加载失败", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void singleAdGoesToListenersAndItsDialogDownloads() throws Exception {
		// One call both delivers the ad to the listener and shows its dialog.
		ge.loadOneInfo(true, true);
		idle();
		assertEquals(1, singles.size());
		assertEquals("星际塔防", ((DevOnlyInfo) singles.get(0)).getSoftName());
		View root = ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView();
		assertNotNull(find(root, v -> text(v, "星际塔防 V1.2.0")));
		assertNotNull(find(root, v -> text(v, "0.1M")));
		assertNotNull(find(root, v -> text(v, "建造炮塔，抵挡一波又一波的外星来客。")));
		// Exactly two visible ImageViews with a background in the dialog.
		assertEquals(2, all(root, v -> v instanceof ImageView && v.getBackground() != null
				&& v.getVisibility() == View.VISIBLE).size());
		find(root, v -> text(v, "免费下载")).performClick();
		awaitDownload(TOWER);
	}

	@Test
	public void listOfAtMostCountGoesToListenersAndARowDownloads() throws Exception {
		// The count 2 limits the list to two ads.
		ge.loadManyInfo(2, true);
		idle();
		assertEquals(1, lists.size());
		List<?> infos = (List<?>) lists.get(0);
		assertEquals(2, infos.size());
		assertEquals("快乐消消乐", ((DevMoreInfo) infos.get(1)).getSoftName());
		ListView list = (ListView) find(ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView(),
				v -> v instanceof ListView);
		assertEquals(2, list.getAdapter().getCount());
		assertNotNull(find(list.getAdapter().getView(1, null, list), v -> text(v, "三消闯关，轻松一刻")));
		// A click on row 1 downloads that row's app, MATCH.
		list.performItemClick(null, 1, 1);
		awaitDownload(MATCH);
	}

	@Test
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public void plainExecuteOfTheListAndPopTasksFetchesTheirAds() throws Exception {
		// Executed directly rather than through DevInstance; they must still fetch ads and notify
		// the listener.
		AsyncTask list = new DevMoreInfo(activity, 2), pop = new DevPopAd(activity);
		list.execute();
		pop.execute();
		idle();
		assertEquals(1, lists.size());
		assertEquals(2, ((List<?>) lists.get(0)).size());
		((DevPopAd) pop).showAd(activity);
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void miniBarFlipsTextAdsAndActsByLinkType() throws Exception {
		LinearLayout box = new LinearLayout(activity);
		ge.loadMiniDev(5, DevInstance.DEVMINILEFT, box);
		ge.setMiniTextColor(Color.GREEN);
		ge.setMiniBackColor(Color.RED);
		idle();
		ViewFlipper flipper = (ViewFlipper) box.getChildAt(0);
		await(() -> flipper.getChildCount() == 3);
		// DEVMINILEFT uses forwardIn; switching to DEVMINIUP changes it to defaultIn on the
		// existing flipper.
		assertSame(ActivityStack.getInstance().forwardIn, flipper.getInAnimation());
		TextView first = (TextView) ((ViewGroup) flipper.getChildAt(0)).getChildAt(0);
		// The text starts with a space that separates it from the left compound drawable.
		assertEquals(" 策略塔防，守住星球", first.getText().toString());
		assertEquals(Color.GREEN, first.getCurrentTextColor());
		assertNotNull(first.getCompoundDrawables()[0]);
		assertEquals(Color.RED, ((ColorDrawable) box.getBackground()).getColor());
		ge.setMiniAnimationType(DevInstance.DEVMINIUP);
		assertSame(ActivityStack.getInstance().defaultIn, flipper.getInAnimation());
		ge.setMiniVisible(View.GONE);
		idle();
		assertEquals(View.GONE, box.getVisibility());

		// The three ads have three link types: download, open the url in a browser, and open the
		// DevFuns wall.
		flipper.performClick();
		awaitDownload(TOWER);
		flipper.showNext();
		flipper.performClick();
		idle();
		Intent browse = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browse.getAction());
		assertEquals(base + "/files/ge/match.apk", browse.getDataString());
		flipper.showNext();
		flipper.performClick();
		idle();
		assertEquals(DevFuns.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		// A long click shows the SDK version.
		assertTrue(flipper.performLongClick());
		assertEquals("SDK 1.3.6", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void interactiveBarFlipsBannersAndOpensTheWallOnAnyClick() throws Exception {
		LinearLayout box = new LinearLayout(activity);
		ge.loadInterDev(2, DevInstance.DEVINTERSPACEY, box);
		idle();
		await(() -> box.getChildCount() == 1 && ((ViewFlipper) box.getChildAt(0)).getChildCount() == 2);
		ViewFlipper flipper = (ViewFlipper) box.getChildAt(0);
		// The flipper itself carries a Rotate3dAnimation.
		assertTrue(flipper.getAnimation() instanceof Rotate3dAnimation);
		assertNotNull(((ImageView) flipper.getChildAt(0)).getDrawable());
		ge.setInterAnimationType(DevInstance.DEVINTERLEFT);
		assertSame(ActivityStack.getInstance().forwardIn, flipper.getInAnimation());
		ge.setInterVisible(View.INVISIBLE);
		idle();
		assertEquals(View.INVISIBLE, box.getVisibility());
		// With this on, a banner click opens the wall and starts no download.
		ge.openFunsByAnyClick(true);
		flipper.performClick();
		assertEquals(DevFuns.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		assertTrue(ApiConstants.installingApps.isEmpty());
	}

	@Test
	public void nullOrFailedAnswersLeaveEveryFormatQuiet() throws Exception {
		// a missing page ("Null") and a status-0 answer (down.php of no app)
		String[] answers = { base + "/ge/none/", base + "/ge/down.php?appid=0&x=" };
		for (String answer : answers) {
			System.setProperty("ge.server.url", answer);
			ShadowLog.clear();
			ShadowToast.reset();
			ge.loadP();
			ge.showPopGe(activity);
			ge.loadOneInfo(true, true);
			ge.loadManyInfo(5, true);
			LinearLayout mini = new LinearLayout(activity), inter = new LinearLayout(activity);
			ge.loadMiniDev(5, 0, mini);
			ge.loadInterDev(5, 0, inter);
			idle();
			assertEquals("示例广告商插屏广告图片加载失败", ShadowToast.getTextOfLatestToast());
			// Both bars log a JSON error under the tag DEV instead of throwing.
			await(() -> logged("GEMini\n - > analysisJsonException") && logged("GEInter\n - > analysisJsonException"));
			idle();
			// The mini bar still adds an empty flipper; the interactive bar adds nothing.
			assertEquals(0, ((ViewFlipper) mini.getChildAt(0)).getChildCount());
			assertEquals(0, inter.getChildCount());
		}
		// Across both answers, no listener was called and no alert dialog was shown.
		assertTrue(singles.isEmpty());
		assertTrue(lists.isEmpty());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	private void awaitDownload(String pkg) throws InterruptedException {
		await(() -> ApiConstants.installingApps.containsKey(pkg));
	}

	private static boolean logged(String text) {
		return ShadowLog.getLogsForTag("DEV").stream().anyMatch(item -> item.msg.startsWith(text));
	}

	private static boolean text(View v, String text) {
		return v instanceof TextView && text.equals(((TextView) v).getText().toString());
	}

	private static View find(View root, Predicate<View> match) {
		List<View> found = all(root, match);
		return found.isEmpty() ? null : found.get(0);
	}

	/**
	 * Depth-first walk with the root first, so find returns the outermost match.
	 */
	private static List<View> all(View root, Predicate<View> match) {
		List<View> found = new ArrayList<View>();
		if (match.test(root)) {
			found.add(root);
		}
		for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
			found.addAll(all(((ViewGroup) root).getChildAt(i), match));
		}
		return found;
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Waits at most 10 seconds.
	 */
	private static void await(BooleanSupplier done) throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
		while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
			idle();
			Thread.sleep(50);
		}
		assertTrue(done.getAsBoolean());
	}

	@Override
	public void onDevSucceed(int money) {
	}

	@Override
	public void onDevFailed(String error) {
	}

	@Override
	public void onDumutipleInfo(List infos) {
		lists.add(infos);
	}

	@Override
	public void onSingleInfo(DevOnlyInfo response) {
		singles.add(response);
	}
}
