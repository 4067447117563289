/*
 * Hosts the home screen: a MenuFragment in the sliding menu behind a MainFragment content pane,
 * along with analytics, update checks and two offer/ad SDKs. onCreate sets up analytics, the menu
 * fragment, the menu geometry and the main content, then initialises both offer SDKs. onResume
 * uses remote config flags to decide whether points must be earned before the app is unlocked, and
 * whether to show a screen ad. The unlock state is one boolean in private shared preferences. It
 * is set once the offer SDK reports at least MIN_MONEY_AMOUNT points. The GameGuide field is
 * shared here so fragments can read it.
 */
package com.privonor.gameguide.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.widget.Toast;

import cn.melvono.vip.feng.ui.DevInstance;
import cn.melvono.vip.feng.ui.info.DevOnlyInfo;
import cn.melvono.vip.feng.ui.utils.DevListener;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.shejiaomao.app.SlidingFragmentActivity;
import com.shejiaomao.core.entity.GameGuide;
import com.shejiaomao.core.util.StringUtil;
import com.shejiaomao.util.ResUtil;
import com.shejiaomao.widget.SlidingMenu;
import com.umeng.analytics.MobclickAgent;
import com.umeng.update.UmengUpdateAgent;
import com.privonor.appoffer.YoucAppOffer;
import com.privonor.gameguide.common.Util;

import java.util.Date;
import java.util.List;

public class MainActivity extends SlidingFragmentActivity implements DevListener {

	/**
	 * Time of the back press that last showed the exit toast. It is null until the first press.
	 */
	Date lastBackKeyPressedAt = null;
	private DevInstance mmyOffer;
	/**
	 * Points needed before the unlock flag is stored.
	 */
	private static final int MIN_MONEY_AMOUNT = 50;
	
	private GameGuide mGameGuide = null;
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MobclickAgent.setDebugMode(false);
		UmengUpdateAgent.setUpdateOnlyWifi(false);
		UmengUpdateAgent.update(this);		
		MobclickAgent.updateOnlineConfig(this);
		MobclickAgent.onError(this);
	
		// set the Behind View
		setBehindContentView(ResUtil.getLayoutResId(this, "frame_menu_fragment"));
		// Fragment
		int menuId =ResUtil.getIdResId(this, "flMenu");
		// A new menu fragment is added only on first creation. After a restore, the fragment
		// manager already holds one, and adding another would stack a duplicate.
		if (savedInstanceState == null) {
			FragmentTransaction t = this.getSupportFragmentManager().beginTransaction();
			MenuFragment menuFragment = new MenuFragment();
			
			t.replace(menuId, menuFragment);
			t.commit();
		} else {
			@SuppressWarnings("unused")
			MenuFragment menuFragment = (MenuFragment)this.getSupportFragmentManager().findFragmentById(menuId);
		}
		
		// customize the SlidingMenu
		Display display = getWindowManager().getDefaultDisplay();
		int scrWidth = display.getWidth();
		// For example, a 720-pixel-wide screen gives a behind offset of 480.
		int mainFragmentWidth = scrWidth * 2 / 3;
		SlidingMenu sm = getSlidingMenu();
		int widthId = ResUtil.getDimenResId(this, "shadow_width"); 
		sm.setShadowWidthRes(widthId);
		int drawableId = ResUtil.getDrawableResId(this, "shadow");
		sm.setShadowDrawable(drawableId);
		sm.setBehindOffset(mainFragmentWidth);
		sm.setFadeDegree(0.35f);
		sm.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
		
		int layoutMainId = ResUtil.getLayoutResId(this, "activity_main");
		setContentView(layoutMainId);
		
		int contentFrameId = ResUtil.getIdResId(this, "content_frame");
		// The main pane is replaced on every onCreate, including after a restore.
		getSupportFragmentManager()
		.beginTransaction()
		.replace(contentFrameId, new MainFragment())
		.commit();
		
		initParams();
		initComponents();
		bindEvent();
		
		// 初始化积分墙
		YoucAppOffer.init(this, "PUBLISHER_ID_PLACEHOLDER", "game_guide");
		// Must run in onCreate, because onResume calls mmyOffer.getScore and would fail if
		// mmyOffer were still null.
		initGEData();
	}
	
	private void initGEData() {
		// A singleton. onDestroy releases it with finalize.
		mmyOffer = DevInstance.getInstance();
		//mumayi index for game keys.
		String id = Util.getApplicationMetaData(this, "MMY_GAME_UID");
		
		//initialize.
		mmyOffer.initialize(this, id, "mumayi");
		
		//set the progress bar style
		mmyOffer.setDownProgressStyle(DevInstance.DEV_DOWN_STYLE_SYSTEM);
		
		//set the test mode
		mmyOffer.setTestMode(false);
		
		//set the dev listener
		mmyOffer.setOnDevListener(this);
		
		//set the score wall status
		mmyOffer.setOpenIntegralWall(true);
		
		// set the get score remind button status
		mmyOffer.setScoreRemind(true);
		
		//set the score unit
		mmyOffer.setSocreUnit("积分");
		
		//load the ad source.
		mmyOffer.loadP();
		
	}
	
	/**
	 * Empty hooks, called from onCreate in the order initParams, initComponents, bindEvent.
	 */
	@SuppressWarnings("unused")
	protected void initParams() {
		
	}
	
	@SuppressWarnings("unused")
	protected void initComponents() {
		
	}
	
	@SuppressWarnings("unused")
	protected void bindEvent() {
			
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		// Config can switch ads off per install channel. An empty value or "true" allows them.
		String channel = Util.getApplicationMetaData(this, "UMENG_CHANNEL");
		String showAdOnChannel = MobclickAgent.getConfigParams(this, channel);
		
		String showAdWall = MobclickAgent.getConfigParams(this, "ShowAdWall");
		if ("true".equals(showAdWall) 
				&& (StringUtil.isEmpty(showAdOnChannel) || "true".equals(showAdOnChannel))) {
			// Once the unlock is stored, the points check is skipped for good.
			boolean showAdWall2 = !getHasUnlocked();
			if (showAdWall2) {
				// With 50 points the unlock is saved. With 30, the non-cancelable dialog appears
				// on every resume until the score reaches the threshold.
				if (mmyOffer.getScore() >= MIN_MONEY_AMOUNT) {
					setHasUnlocked();
				} else {
					showGetMoneyDialog();
				}
			}
		}
		
		String showAdScreen = MobclickAgent.getConfigParams(this, "ShowAdScreen");
		// A screen ad is only considered after unlocking and under the same channel rule.
		if ("true".equals(showAdScreen) && getHasUnlocked() && (StringUtil.isEmpty(showAdOnChannel) || "true".equals(showAdOnChannel))) {
			toggleShowScreen();
		}       
		

	}
	
	/**
	 * Alternates between calls: the first qualifying resume shows the screen ad, the next one only
	 * clears the flag, the third shows it again.
	 */
	private boolean isShowingScreen = false;
	private void toggleShowScreen() {
		if (isShowingScreen) {
			isShowingScreen = false;
		} else {
			YoucAppOffer.showScreen(this);
			isShowingScreen = true;
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
	@SuppressWarnings("deprecation")
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		// Releases the offer SDK set up in initGEData.
		this.mmyOffer.finalize(this);
		YoucAppOffer.destroy(this);  
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		int menuId = ResUtil.getResIdByName(this, "menu", "main");
		getSupportMenuInflater().inflate(menuId, menu);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = true;
		switch (item.getItemId()) {
		case android.R.id.home:
			toggle();
			break;
		default:
			int menuSearchId = ResUtil.getIdResId(this, "menu_search");
			if (menuSearchId == item.getItemId()) {
				Intent intent = new Intent();
				intent.setClass(this, SearchActivity.class);
				startActivity(intent);
			} else {
				handled = super.onOptionsItemSelected(item);				
			}
			break;
		}

		return handled;
	}
	
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = true;
		// The menu key opens or closes the sliding menu and reports the event as handled.
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			toggle();
		} else if (keyCode == KeyEvent.KEYCODE_BACK
				&& (lastBackKeyPressedAt == null || System.currentTimeMillis() - lastBackKeyPressedAt.getTime() > 5 * 1000)) {
			lastBackKeyPressedAt = new Date();
			int strId = ResUtil.getStringResId(this, "msg_keycode_back");
			Toast.makeText(this, strId, Toast.LENGTH_SHORT).show();
		} else {
			handled = super.onKeyDown(keyCode, event);			
		}
			
		return handled;
	}
	
	
	private void showGetMoneyDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		int strTitleId = ResUtil.getStringResId(this, "app_name");
		builder.setTitle(strTitleId);

		int strMsgId = ResUtil.getStringResId(this, "str_not_enough_dianle_money");
		builder.setMessage(strMsgId);

		int strGetId = ResUtil.getStringResId(this, "str_get_dianle_money");
		builder.setPositiveButton(strGetId, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The only button opens the offer SDK's points page.
				DevInstance.loadFuns();
			}
		});
		// The dialog cannot be dismissed with back or an outside tap.
		builder.setCancelable(false);		
		builder.show();
	}
	
	
	private static final String PREFERENCE_NAME = "MyPref";
	private static final String PREFERENCE_KEY_HAS_UNLOCK = "PrefHasUnlock";
	
	/**
	 * Returns false when the preferences or the key are missing.
	 */
	private boolean getHasUnlocked() {
		boolean result = false;
		SharedPreferences sp = getSharedPreferences(PREFERENCE_NAME, MODE_PRIVATE);
		if (sp != null) {
			result = sp.getBoolean(PREFERENCE_KEY_HAS_UNLOCK, false);
		}
		return result;
	}
	
	private void setHasUnlocked() {
		// Uses the same file as PREFERENCE_NAME, written as a literal.
		SharedPreferences sp = getSharedPreferences("MyPref", MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putBoolean(PREFERENCE_KEY_HAS_UNLOCK, true);
		// commit writes synchronously, so the next getHasUnlocked sees the new value.
		editor.commit();
	}
	
	public GameGuide getGameGuideInfo() {
		return mGameGuide;
	}

	public void setGameGuideInfo(GameGuide info) {
		this.mGameGuide = info;
	}
	
	
	//======Mumayi============================================================
	@Override
	public void onDevFailed(String error) {
		// All four SDK callbacks only log and change no state.
		Log.d("onDev:", "失败:" + error);
	}

	@Override
	public void onDevSucceed(int money) {
		Log.d("onDev:", "成功:" + money);
	}

	@Override
	public void onDumutipleInfo(List infos) {
		Log.d("onDev:", "Dumutiple:" + infos);
	}

	@Override
	public void onSingleInfo(DevOnlyInfo response) {
		Log.d("onDev:", "Single:" + response);
		
	}
	//======Mumayi============================================================

}
