/*
 * Shows the articles of one column in a pull-to-refresh list, loads pages through a background
 * task, and opens an article's detail screen when one is tapped. onCreate reads the column from
 * the launching intent, finds the views, then attaches the adapter and listeners and starts the
 * first load. Each refresh or load-more sets isRefresh and starts a new GuideListTask that shares
 * the adapter. dataLoaded reads the same flag to decide how to close the list's header and footer.
 * initParams must run before initComponents, because the title comes from the column.
 */
package com.privonor.gameguide.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.actionbarsherlock.view.MenuItem;
import com.shejiaomao.app.BaseActivity;
import com.shejiaomao.core.entity.Article;
import com.shejiaomao.core.entity.Column;
import com.shejiaomao.util.AdapterUtil;
import com.shejiaomao.util.CompatUtil;
import com.shejiaomao.util.ResUtil;
import com.shejiaomao.widget.XListView;
import com.privonor.gameguide.common.Keys;
import com.privonor.gameguide.service.adapter.GuideListAdapter;
import com.privonor.gameguide.service.task.GuideListTask;

public class GuideListActivity extends BaseActivity {
	private Column mColumn;
	
	private XListView mLvGuide;
	private GuideListAdapter mAdapter;
	private TextView mTvEmpty;
	/**
	 * Set to 1 for a pull-to-refresh and 0 for a load-more. It is passed to the task and read
	 * again in dataLoaded, so it always reflects the load that was started most recently.
	 */
	private int isRefresh;
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		int layoutId = ResUtil.getLayoutResId(this, "activity_guide_list");
		setContentView(layoutId);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		
		initParams();
		initComponents();
		bindEvent();
	}
	
	/**
	 * 初始化参数
	 */
	@Override
	protected void initParams() {
		// The "Column" extra is required, since initComponents reads its name straight away.
		mColumn = (Column)getIntent().getSerializableExtra("Column");
	}
	
	/**
	 * 初始化界面控件
	 */
	@Override
	protected void initComponents() {
		setTitle(mColumn.getName());
		int comId = ResUtil.getIdResId(this, "lvGuide");
		mLvGuide = (XListView)findViewById(comId);
		mLvGuide.setPullRefreshEnable(true);
		mLvGuide.setPullLoadEnable(true);
		
		comId = ResUtil.getIdResId(this, "tvEmpty");
		mTvEmpty = (TextView)findViewById(comId);
	}

	/**
	 * 绑定事件
	 */
	@Override
	protected void bindEvent() {
		mAdapter = new GuideListAdapter(this);
		mLvGuide.setAdapter(mAdapter);
		mLvGuide.setXListViewListener(new XListView.IXListViewListener() {
			@Override
			public void onRefresh() {
				// Hides the tip left by an earlier empty result, so the refreshed list is not
				// covered by it.
				mTvEmpty.setVisibility(View.GONE);
				isRefresh = 1;
				dataLoadStart();
			}

			@Override
			public void onLoadMore() {
				isRefresh = 0;
				dataLoadStart();
			}
			
		});
		mLvGuide.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				GuideListAdapter listAdapter = (GuideListAdapter)AdapterUtil.getBaseListAdapter(parent.getAdapter());
				// The list position and the adapter index differ by one: a tap at position 3 reads
				// adapter item 2. A null item opens nothing.
				Article article = listAdapter.getItem(position - 1);
				if (article != null) {
					Intent intent = new Intent();
					intent.setClass(v.getContext(), GuideDetailActivity.class);
					intent.putExtra(Keys.GUIDE_ARTICLE, article);
					v.getContext().startActivity(intent);
					CompatUtil.overridePendingTransitionSlideInFromRight(v.getContext());
				}
			}
		});

		isRefresh = 0;
		// The first page is fetched through the load-more path, with isRefresh set to 0.
		mLvGuide.startLoadMore();
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = true;
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			break;
		default:		
			handled = super.onOptionsItemSelected(item);
			break;
		}

		return handled;
	}
	
	public void dataLoaded(boolean noData, boolean isEnd) {
		if (isRefresh == 1) {
			mLvGuide.stopRefresh();
			// Turns load-more back on after a refresh, because an earlier no-data result switches
			// it off below.
			mLvGuide.setPullLoadEnable(true);			
		}

		if (noData) {
			// 无数据时给出提示
			setTipTxt("msg_guide_noData");
			mLvGuide.setPullLoadEnable(false);
		} else {
			if (isEnd) {
				// The footer is stopped with 3 when the last page has been reached and with 0 when
				// more pages remain.
				mLvGuide.stopLoadMore(3);
			} else {
				mLvGuide.stopLoadMore(0);
			}	
		}
		
	}

	
	private void dataLoadStart() {
	    GuideListTask task = new GuideListTask(this, mAdapter, mColumn);
	    // The task receives isRefresh as it stands at start time.
	    task.execute(isRefresh);
	}
	
	private void setTipTxt(String resName) {
		int strId = ResUtil.getStringResId(this, resName);
		mTvEmpty.setText(strId);	
		mTvEmpty.setVisibility(View.VISIBLE);		
	}	
}
