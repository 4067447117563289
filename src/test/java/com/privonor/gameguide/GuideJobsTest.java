package com.privonor.gameguide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.privonor.appoffer.AppOfferActivity;
import com.privonor.gameguide.activity.AboutActivity;
import com.privonor.gameguide.activity.ChromeActivity;
import com.privonor.gameguide.activity.GuideDetailActivity;
import com.privonor.gameguide.activity.GuideListActivity;
import com.privonor.gameguide.activity.MainActivity;
import com.privonor.gameguide.activity.SearchActivity;
import com.privonor.gameguide.activity.VideoListActivity;
import com.privonor.gameguide.pao.R;
import com.privonor.gameguide.service.adapter.VideoListHolder;
import com.shejiaomao.core.entity.Column;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import standin.StandIns;

@RunWith(RobolectricTestRunner.class)
public class GuideJobsTest {
	private String base;

	@Before
	public void setUp() throws Exception {
		base = StandIns.start();
	}

	@After
	public void tearDown() {
		// Clears the data path set by some tests so it cannot carry over into the next test.
		System.clearProperty("guide.data");
	}

	/**
	 * Sleeps first and then idles, so work posted from background threads gets to run before each
	 * check. After 200 rounds (about 5 s) the final assertTrue fails the test.
	 */
	private static void await(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
			Thread.sleep(25);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(done.getAsBoolean());
	}

	/**
	 * This is an unchecked cast: asking for the wrong view type fails with ClassCastException at
	 * the caller.
	 */
	@SuppressWarnings("unchecked")
	private static <V extends View> V find(Activity activity, int id) {
		return (V) activity.findViewById(id);
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	private MainActivity main() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		GridView grid = find(main, R.id.gvGrid);
		// Nine cells means the columns have loaded; with unreadable data the grid stays at its
		// four fixed cells.
		await(() -> grid.getAdapter().getCount() == 9);
		return main;
	}

	/** clicks the grid cell; returns the activity it started (null for none) */
	private static Intent clickCell(MainActivity main, int position) {
		GridView grid = find(main, R.id.gvGrid);
		// A fresh view from the adapter stands in for the clicked cell, and the position doubles
		// as the id.
		grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
		// This consumes the started intent, so a second call returns null unless something else
		// was started.
		return shadowOf(main).getNextStartedActivity();
	}

	private static <T extends Activity> T start(Class<T> type, Intent intent) {
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	private static View footer(ListView list) {
		// The last adapter item is the footer that loads the next page.
		return list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
	}

	private static void click(ListView list, int position) {
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
	}

	@Test
	public void mainGridCellsHaveIconsAndKeepGuideInfo() throws Exception {
		MainActivity main = main();
		GridView grid = find(main, R.id.gvGrid);
		for (int i = 0; i < 9; i++) {
			assertNotNull(((ImageView) grid.getAdapter().getView(i, null, grid).findViewById(R.id.ivIcon)).getDrawable());
		}
		assertEquals("http://www.guidegame.example/", main.getGameGuideInfo().getWebsiteUrl());
	}

	@Test
	public void guideListPagesRefreshesAndEnds() throws Exception {
		Intent intent = clickCell(main(), 1);
		assertEquals("新手指南", ((Column) intent.getSerializableExtra("Column")).getName());
		GuideListActivity list = start(GuideListActivity.class, intent);
		ListView lv = find(list, R.id.lvGuide);
		// header + 10 articles + footer
		await(() -> lv.getAdapter().getCount() == 12);
		assertEquals("查看更多", ((TextView) footer(lv)).getText());
		assertEquals("创建角色", text(lv.getAdapter().getView(1, null, lv), R.id.tvTitle));
		assertEquals("05-01", text(lv.getAdapter().getView(1, null, lv), R.id.tvDate));

		footer(lv).performClick();
		// One more page adds two articles (header + 12 + footer). The footer then switches to its
		// end text.
		await(() -> lv.getAdapter().getCount() == 14);
		assertEquals("没有更多了", ((TextView) footer(lv)).getText());
		assertEquals("新手常见问题", text(lv.getAdapter().getView(12, null, lv), R.id.tvTitle));

		// DOWN, MOVE and UP dragging 790 px downward make a pull to refresh. The list goes back to
		// the first page only (12 items) and the footer resets.
		long t = SystemClock.uptimeMillis();
		lv.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		lv.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 10, 800, 0));
		lv.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, 800, 0));
		await(() -> lv.getAdapter().getCount() == 12);
		assertEquals("查看更多", ((TextView) footer(lv)).getText());
	}

	@Test
	public void columnWithoutArticlesShowsNoData() throws Exception {
		GuideListActivity list = start(GuideListActivity.class, clickCell(main(), 5));
		TextView empty = find(list, R.id.tvEmpty);
		await(() -> empty.getVisibility() == View.VISIBLE);
		assertEquals(list.getString(R.string.msg_guide_noData), empty.getText().toString());
	}

	@Test
	public void articleOpensDetailAndHomeGoesBack() throws Exception {
		GuideListActivity list = start(GuideListActivity.class, clickCell(main(), 2));
		ListView lv = find(list, R.id.lvGuide);
		// Header, two articles and footer.
		await(() -> lv.getAdapter().getCount() == 4);
		click(lv, 1);
		GuideDetailActivity detail = start(GuideDetailActivity.class, shadowOf(list).getNextStartedActivity());
		assertEquals("竞技场连招技巧", text(detail.getWindow().getDecorView(), R.id.tvTitle));
		assertEquals("先控制再输出，双手剑的第三段可以打断施法。", text(detail.getWindow().getDecorView(), R.id.tvContent));
		// The home item finishes the detail screen rather than starting anything.
		shadowOf(detail).clickMenuItem(android.R.id.home);
		assertTrue(detail.isFinishing());
	}

	@Test
	public void searchRefusesEmptyFindsAndOpensResult() throws Exception {
		MainActivity main = main();
		shadowOf(main).clickMenuItem(R.id.menu_search);
		assertEquals(SearchActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		// The menu intent was already consumed by the assertion above, so the next one comes from
		// the search icon.
		find(main, R.id.ivSearch).performClick();
		SearchActivity search = start(SearchActivity.class, shadowOf(main).getNextStartedActivity());
		ListView lv = find(search, R.id.lvSearch);
		EditText keyword = find(search, R.id.etKeyword);

		// A keyword of blanks counts as empty and gives a toast.
		keyword.setText("  ");
		find(search, R.id.btnSearch).performClick();
		assertEquals(search.getString(R.string.msg_search_keyword_empty), ShadowToast.getTextOfLatestToast());
		// The list still holds only its two initial items, so no search ran.
		assertEquals(2, lv.getAdapter().getCount());

		keyword.setText("武器");
		find(search, R.id.btnSearch).performClick();
		await(() -> lv.getAdapter().getCount() == 3
				&& "武器强化攻略".equals(text(lv.getAdapter().getView(1, null, lv), R.id.tvTitle)));
		click(lv, 1);
		Intent intent = shadowOf(search).getNextStartedActivity();
		assertEquals(GuideDetailActivity.class.getName(), intent.getComponent().getClassName());
	}

	@Test
	public void videosListWithThumbnailsAndOpenInChrome() throws Exception {
		VideoListActivity videos = start(VideoListActivity.class, clickCell(main(), 6));
		ListView lv = find(videos, R.id.lvVideo);
		await(() -> lv.getAdapter().getCount() == 3);
		View row = lv.getAdapter().getView(1, null, lv);
		assertEquals("战士连招演示", text(row, R.id.tvTitle));
		assertEquals("竞技场实战录像", text(row, R.id.tvContent));
		// GetBitmapTask fetches the thumbnail from the file stand-in, then the adapter redraws with it
		await(() -> ((ImageView) lv.getAdapter().getView(1, row, lv).findViewById(R.id.ivIcon)).getDrawable() != null);
		// a recycled row drops the last video's thumbnail and loads its own
		Bitmap first = ((VideoListHolder) row.getTag()).getBitmap();
		// Passing row as convertView for another position must clear the old thumbnail at once,
		// before the new one arrives.
		lv.getAdapter().getView(2, row, lv);
		assertNull(((ImageView) row.findViewById(R.id.ivIcon)).getDrawable());
		// Waits until the recycled row holds a bitmap of its own, not the one loaded for position
		// 1.
		await(() -> ((VideoListHolder) lv.getAdapter().getView(2, row, lv).getTag()).getBitmap() != null
				&& ((VideoListHolder) row.getTag()).getBitmap() != first);

		click(lv, 2);
		Intent intent = shadowOf(videos).getNextStartedActivity();
		assertEquals(ChromeActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("http://video.guidegame.example/3", intent.getStringExtra("Url"));
	}

	@Test
	public void websiteAndForumOpenChromeWithProgressAndTitle() throws Exception {
		MainActivity main = main();
		ChromeActivity chrome = start(ChromeActivity.class, clickCell(main, 0));
		android.webkit.WebView web = find(chrome, R.id.wvChrome);
		assertEquals("http://www.guidegame.example/", shadowOf(web).getLastLoadedUrl());
		ProgressBar bar = find(chrome, R.id.pbChrome);
		// The WebChromeClient callbacks are called directly. Below 100 the bar shows the progress;
		// at 100 it is hidden.
		shadowOf(web).getWebChromeClient().onProgressChanged(web, 40);
		assertEquals(40, bar.getProgress());
		assertEquals(View.VISIBLE, bar.getVisibility());
		shadowOf(web).getWebChromeClient().onProgressChanged(web, 100);
		assertEquals(View.GONE, bar.getVisibility());
		shadowOf(web).getWebChromeClient().onReceivedTitle(web, "官网首页");
		assertEquals("官网首页", chrome.getTitle().toString());

		// the game names no forum: the default forum address applies
		assertEquals(base + "/files/pages/bbs.html", clickCell(main, 8).getStringExtra("Url"));
	}

	@Test
	public void giftToastsAndPlayStartsGameOnlyWhenInstalled() throws Exception {
		MainActivity main = main();
		// The gift cell only shows a toast and starts no activity.
		assertNull(clickCell(main, 7));
		assertTrue(ShadowToast.getTextOfLatestToast().contains("礼包"));

		find(main, R.id.btnPlay).performClick();
		assertEquals(main.getString(R.string.str_not_install_game), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(main).getNextStartedActivity());

		// A MAIN/LAUNCHER activity is registered for the game's package so its launch intent
		// resolves, and play then starts it.
		ComponentName game = new ComponentName("com.example.guidegame", "com.example.guidegame.Main");
		shadowOf(main.getPackageManager()).addActivityIfNotPresent(game);
		IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
		filter.addCategory(Intent.CATEGORY_LAUNCHER);
		shadowOf(main.getPackageManager()).addIntentFilterForActivity(game, filter);
		find(main, R.id.btnPlay).performClick();
		assertEquals(game, shadowOf(main).getNextStartedActivity().getComponent());
	}

	@Test
	public void slidingMenuTogglesAndItsItemsAct() throws Exception {
		MainActivity main = main();
		View behind = find(main, R.id.flMenu);
		View content = find(main, R.id.content_frame);
		find(main, R.id.ivMenu).performClick();
		// Idling for a second lets the slide animation finish before the state is read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(View.VISIBLE, behind.getVisibility());
		assertTrue(content.getTranslationX() > 0);

		find(main, R.id.llHome).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(0f, content.getTranslationX(), 0f);
		assertEquals(View.INVISIBLE, behind.getVisibility());

		shadowOf(main).clickMenuItem(android.R.id.home);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertTrue(content.getTranslationX() > 0);
		// The MENU key toggles the open menu closed.
		main.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(View.INVISIBLE, behind.getVisibility());

		find(main, R.id.llAbout).performClick();
		AboutActivity about = start(AboutActivity.class, shadowOf(main).getNextStartedActivity());
		assertEquals("游戏攻略", text(about.getWindow().getDecorView(), R.id.tvName));
		assertEquals("版本 1.0", text(about.getWindow().getDecorView(), R.id.tvVersion));

		find(main, R.id.llFeedback).performClick();
		// Feedback is checked only through what it logs under the FeedbackAgent tag.
		assertFalse(ShadowLog.getLogsForTag("FeedbackAgent").isEmpty());

		// online parameter ShowAdWall is on in the sample: the offer wall
		find(main, R.id.llMore).performClick();
		assertEquals(AppOfferActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

		find(main, R.id.llExit).performClick();
		assertTrue(main.isFinishing());
	}

	@Test
	public void backKeyWarnsFirstThenLeaves() throws Exception {
		MainActivity main = main();
		// The back press is handled on key up, and the full DOWN/UP pair is sent each time. The
		// first press only warns, the second finishes.
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertEquals(main.getString(R.string.msg_keycode_back), ShadowToast.getTextOfLatestToast());
		assertFalse(main.isFinishing());
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertTrue(main.isFinishing());
	}

	@Test
	public void fewerColumnsGivePlaceholdersThatDoNothing() throws Exception {
		// The game has one column, so the grid pads to nine cells with placeholders. The fixed
		// cells keep their labels.
		File data = File.createTempFile("guide", ".json");
		Files.write(data.toPath(), ("{\"games\": [{\"appId\": \"com.example.guidegame\", \"websiteUrl\": \"w\","
				+ " \"columns\": [{\"id\": 1, \"name\": \"新手指南\"}], \"articles\": [], \"videos\": []}]}").getBytes("UTF-8"));
		System.setProperty("guide.data", data.getPath());
		MainActivity main = main();
		GridView grid = find(main, R.id.gvGrid);
		assertEquals("讨论区", text(grid.getAdapter().getView(4, null, grid), R.id.tvText));
		assertEquals(View.INVISIBLE, grid.getAdapter().getView(8, null, grid).findViewById(R.id.tvText).getVisibility());
		// Toasts are reset so that the count below reflects only the placeholder click.
		ShadowToast.reset();
		assertNull(clickCell(main, 8));
		assertEquals(0, ShadowToast.shownToastCount());
	}

	@Test
	public void unreadableGuideDataLeavesTheFixedCellsInert() throws Exception {
		// This path cannot be read, so the grid never reaches nine cells. A fixed 20 rounds (about
		// 0.5 s) replaces await.
		System.setProperty("guide.data", "/nonexistent/guide.json");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		GridView grid = find(main, R.id.gvGrid);
		for (int i = 0; i < 20; i++) {
			Thread.sleep(25);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(4, grid.getAdapter().getCount());
		assertNull(main.getGameGuideInfo());
		// With no guide info even the website cell starts nothing.
		assertNull(clickCell(main, 0));
	}
}
