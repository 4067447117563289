/*
 * Builds the home pane: a play button that launches the game named in manifest meta-data, menu and
 * search icons, and a grid of columns filled by a background task. A grid tap branches on the
 * column id to a forum page, a message, a video list, the official site, or the article list for
 * that column. The forum and official-site URLs come from the GameGuide held by MainActivity, so
 * grid taps do nothing until that value is set. The fragment casts its host to MainActivity, so it
 * works only inside that activity.
 */
package com.privonor.gameguide.activity;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragment;
import com.shejiaomao.core.entity.Column;
import com.shejiaomao.core.entity.GameGuide;
import com.shejiaomao.core.util.StringUtil;
import com.shejiaomao.util.AdapterUtil;
import com.shejiaomao.util.ResUtil;
import com.shejiaomao.widget.BaseListAdapter;
import com.umeng.analytics.MobclickAgent;
import com.privonor.gameguide.common.Keys;
import com.privonor.gameguide.common.Util;
import com.privonor.gameguide.service.adapter.ColumnListAdapter;
import com.privonor.gameguide.service.task.GuideColumnTask;

public class MainFragment extends SherlockFragment {
	
	private Button mBtnPlay = null;
	private ImageView mIvMenu = null;
	private ImageView mIvSearch = null;
	private GridView mGVGrid = null;
	
	@Override
	public View onCreateView(
		LayoutInflater inflater, 
		ViewGroup container, 
		Bundle savedInstanceState
	) {		
		int layoutId = ResUtil.getLayoutResId(getActivity(), "fragment_main_layout");
		// Inflated without a parent, so the layout root's params are not resolved against the
		// container.
		View view = inflater.inflate(layoutId, null);
		int btnPlayId = ResUtil.getIdResId(getActivity(), "btnPlay");
		mBtnPlay = (Button)view.findViewById(btnPlayId);
		int ivMenuId = ResUtil.getIdResId(getActivity(), "ivMenu");
		mIvMenu = (ImageView)view.findViewById(ivMenuId);
		
		int ivSearchId = ResUtil.getIdResId(getActivity(), "ivSearch");
		mIvSearch = (ImageView)view.findViewById(ivSearchId);

		// Each control is wired only if the layout contains it.
		if (mBtnPlay != null) {
			mBtnPlay.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					MobclickAgent.onEvent(getActivity(), "PlayBtnClick");
					startGame();
				}
			});
		}
		
		if (mIvMenu != null) {
			mIvMenu.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					toggleMenu();
				}
			});
		}
		
		if (mIvSearch != null) {
			mIvSearch.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					startSearch();
				}
			});
		}
		
		int gridId = ResUtil.getIdResId(getActivity(), "gvGrid");
		mGVGrid = (GridView)view.findViewById(gridId);
		ColumnListAdapter adapter = new ColumnListAdapter(getActivity());
		mGVGrid.setAdapter(adapter);
		mGVGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> av, View v, int position,
					long id) {
				@SuppressWarnings("unchecked")
				BaseListAdapter<Column> listAdapter = (BaseListAdapter<Column>)AdapterUtil.getBaseListAdapter(av.getAdapter());
				// Unlike the guide list, the grid position maps directly to the adapter index.
				Column column = listAdapter.getItem(position);
				handleGridItemClick(column);
			}	
		});
		// Runs again every time the view is recreated. The task gets the host activity and the
		// adapter it fills.
		GuideColumnTask task = new GuideColumnTask((MainActivity)getActivity(), adapter);
		task.execute();
		return view;
	}	
	
	@Override
	public void onResume() {
		super.onResume();
	}	
	
	
	private void handleGridItemClick(Column column) {
		GameGuide gameGuide = ((MainActivity)getActivity()).getGameGuideInfo();
		// Returns before any column is handled, including the default article list.
		if (gameGuide == null) {
			return;
		}
		
		Intent intent = new Intent();
		switch (column.getColumnId()) {
		// The placeholder column is inert.
		case Keys.COLUMN_PLACEHOLDER_ID:
			break;
		case Keys.COLUMN_BBS_ID:
			String url = gameGuide.getBbsUrl();
			if (StringUtil.isEmpty(url)) {
				// An empty forum URL falls back to the gameguide.bbs.url system property, or to a
				// built-in default.
				url = System.getProperty("gameguide.bbs.url", "http://bbs.forum.example");
			}
			gotoWebSite(url);
			break;
		case Keys.COLUMN_GIFT_ID:
			Toast.makeText(getActivity(), "请安装\"玩什么\"应用进行礼包领取，专款游戏攻略，暂时不提供！", Toast.LENGTH_LONG).show();
			break;
		case Keys.COLUMN_VIDEO_ID:
			intent.setClass(getActivity(), VideoListActivity.class);
			startActivity(intent);
			break;
		case Keys.COLUMN_OFFICE_ID:
			// 攻略网站
			gotoWebSite(gameGuide.getWebsiteUrl());
			break;
		default:
			// Any other id opens the article list. The "Column" key must match the one
			// GuideListActivity.initParams reads.
			startGuideList(intent, column);
			break;
		}		
	}
	
	private void startGuideList(Intent intent, Column column) {
		intent.setClass(getActivity(), GuideListActivity.class);
		intent.putExtra("Column", column);
		startActivity(intent);
	}
	
	private void toggleMenu() {
		MainActivity activity = (MainActivity)getActivity();
		activity.toggle();
	}
	
	private void startSearch() {
		Intent intent = new Intent();
		intent.setClass(getActivity(), SearchActivity.class);
		startActivity(intent);
	}
	
	private void startGame() {
		PackageManager pm =getActivity().getPackageManager();
		String packageName = Util.getApplicationMetaData(getActivity(), "GAME_PACKAGE");
		// Null when the package is not installed or has no launcher activity, which leads to the
		// toast below.
		Intent i = pm.getLaunchIntentForPackage(packageName);
		if (i != null) {
			startActivity(i);
		} else {
			int strMsg = ResUtil.getStringResId(getActivity(), "str_not_install_game");
			Toast.makeText(getActivity(), strMsg, Toast.LENGTH_LONG).show();
		}
	}
	
	private void gotoWebSite(String url) {
		Intent intent = new Intent();
		intent.setClass(getActivity(), ChromeActivity.class);
		// ChromeActivity reads the page address from the "Url" extra.
		intent.putExtra("Url", url);
		startActivity(intent);
	}
}
