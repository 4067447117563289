package com.privonor.gameguide.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.actionbarsherlock.view.MenuItem;
import com.shejiaomao.app.BaseActivity;
import com.shejiaomao.core.entity.Article;
import com.shejiaomao.util.ResUtil;
import com.privonor.gameguide.common.Keys;

public class GuideDetailActivity extends BaseActivity {
	private Article mArticle;

	private TextView mTvTitle;
	private TextView mTvContent;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		int layoutId = ResUtil.getLayoutResId(this, "activity_guide_detail");
		setContentView(layoutId);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		initParams();
		initComponents();
		bindEvent();
	}

	@Override
	protected void initParams() {
		mArticle = (Article)getIntent().getSerializableExtra(Keys.GUIDE_ARTICLE);
	}

	@Override
	protected void initComponents() {
		mTvTitle = (TextView)findViewById(ResUtil.getIdResId(this, "tvTitle"));
		mTvContent = (TextView)findViewById(ResUtil.getIdResId(this, "tvContent"));
	}

	@Override
	protected void bindEvent() {
		setTitle(mArticle.getTitle());
		mTvTitle.setText(mArticle.getTitle());
		mTvContent.setText(mArticle.getContent());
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
