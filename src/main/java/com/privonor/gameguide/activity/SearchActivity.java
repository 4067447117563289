package com.privonor.gameguide.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.actionbarsherlock.view.MenuItem;
import com.shejiaomao.app.BaseActivity;
import com.shejiaomao.core.entity.Article;
import com.shejiaomao.core.util.StringUtil;
import com.shejiaomao.util.ResUtil;
import com.shejiaomao.widget.XListView;
import com.privonor.gameguide.common.Keys;
import com.privonor.gameguide.service.adapter.SearchListAdapter;
import com.privonor.gameguide.service.task.SearchTask;

public class SearchActivity extends BaseActivity {
	private EditText mEtKeyword;
	private Button mBtnSearch;
	private XListView mLvSearch;
	private SearchListAdapter mAdapter;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		int layoutId = ResUtil.getLayoutResId(this, "activity_search");
		setContentView(layoutId);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		initParams();
		initComponents();
		bindEvent();
	}

	@Override
	protected void initParams() {
		mAdapter = new SearchListAdapter(this);
	}

	@Override
	protected void initComponents() {
		mEtKeyword = (EditText)findViewById(ResUtil.getIdResId(this, "etKeyword"));
		mBtnSearch = (Button)findViewById(ResUtil.getIdResId(this, "btnSearch"));
		mLvSearch = (XListView)findViewById(ResUtil.getIdResId(this, "lvSearch"));
		mLvSearch.setAdapter(mAdapter);
	}

	@Override
	protected void bindEvent() {
		mBtnSearch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				search();
			}
		});
		mLvSearch.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				Article article = mAdapter.getItem(position - 1);
				if (article != null) {
					Intent intent = new Intent();
					intent.setClass(v.getContext(), GuideDetailActivity.class);
					intent.putExtra(Keys.GUIDE_ARTICLE, article);
					startActivity(intent);
				}
			}
		});
	}

	private void search() {
		String keyword = mEtKeyword.getText().toString().trim();
		if (StringUtil.isEmpty(keyword)) {
			int strId = ResUtil.getStringResId(this, "msg_search_keyword_empty");
			Toast.makeText(this, strId, Toast.LENGTH_SHORT).show();
			return;
		}
		SearchTask task = new SearchTask(mLvSearch, mAdapter);
		task.execute(keyword);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
