package com.privonor.gameguide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.privonor.gameguide.activity.MainActivity;
import com.privonor.gameguide.pao.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import standin.StandIns;

/** Starts the app as the README's start command does and prints what its first screen shows. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

	@Test
	public void startShowsTheColumnsAndTheUnlockDialog() throws Exception {
		StandIns.start();
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		GridView grid = (GridView) activity.findViewById(R.id.gvGrid);
		List<String> texts = new ArrayList<String>();
		// The grid fills asynchronously. Each round idles the main looper and sleeps 25 ms so
		// background results can post. The loop stops once more than four cells show text, or
		// after 200 rounds (about 5 s of sleeping).
		for (int i = 0; i < 200 && texts.size() <= 4; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(25);
			texts = gridTexts(grid);
		}
		System.out.println("Grid: " + texts);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		String message = shadowOf(dialog).getMessage().toString();
		String button = dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString();
		System.out.println("Dialog: " + shadowOf(dialog).getTitle() + " | " + message + " | [" + button + "]");
		if (ShadowToast.shownToastCount() > 0) {
			System.out.println("Toast: " + ShadowToast.getTextOfLatestToast());
		}

		// Nine labelled cells are expected once the game's columns have loaded. Fewer means the
		// wait above ran out.
		assertEquals(9, texts.size());
		assertEquals("游戏官网", texts.get(0));
		assertTrue(texts.contains("精彩视频"));
		assertTrue(dialog.isShowing());
		// The dialog must not be cancelable, so the user cannot dismiss it with back.
		assertFalse(shadowOf(dialog).isCancelable());
		assertEquals(activity.getString(R.string.str_not_enough_dianle_money), message);
		assertEquals(activity.getString(R.string.str_get_dianle_money), button);
	}

	private static List<String> gridTexts(GridView grid) {
		List<String> texts = new ArrayList<String>();
		ListAdapter adapter = grid.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			TextView text = (TextView) adapter.getView(i, null, grid).findViewById(R.id.tvText);
			// Cells with empty text are left out, so only labelled cells are counted.
			if (text.getText().length() > 0) {
				texts.add(text.getText().toString());
			}
		}
		return texts;
	}
}
