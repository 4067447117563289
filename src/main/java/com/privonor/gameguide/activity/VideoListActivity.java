package com.privonor.gameguide.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.actionbarsherlock.view.MenuItem;
import com.shejiaomao.app.BaseActivity;
import com.shejiaomao.core.entity.Video;
import com.shejiaomao.util.ResUtil;
import com.privonor.gameguide.common.Keys;
import com.privonor.gameguide.common.Util;
import com.privonor.gameguide.service.adapter.VideoListAdapter;
import com.privonor.gameguide.service.task.GetVideoListTask;

public class VideoListActivity extends BaseActivity {
	private ListView mLvVideo;
	private VideoListAdapter mAdapter;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		int layoutId = ResUtil.getLayoutResId(this, "activity_video_list");
		setContentView(layoutId);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		initParams();
		initComponents();
		bindEvent();
	}

	@Override
	protected void initParams() {
		mAdapter = new VideoListAdapter(this);
	}

	@Override
	protected void initComponents() {
		setTitle(Keys.COLUMN_VIDEO.getName());
		mLvVideo = (ListView)findViewById(ResUtil.getIdResId(this, "lvVideo"));
		mLvVideo.setAdapter(mAdapter);
	}

	@Override
	protected void bindEvent() {
		mLvVideo.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				Video video = mAdapter.getItem(position);
				Intent intent = new Intent();
				intent.setClass(v.getContext(), ChromeActivity.class);
				intent.putExtra("Url", video.getUrl());
				startActivity(intent);
			}
		});

		GetVideoListTask task = new GetVideoListTask(this);
		task.setAdapter(mAdapter);
		task.execute(Util.getApplicationMetaData(this, "GAME_PACKAGE"));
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
