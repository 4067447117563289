package com.privonor.gameguide.activity;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.TextView;

import com.actionbarsherlock.view.MenuItem;
import com.shejiaomao.app.BaseActivity;
import com.shejiaomao.util.ResUtil;

public class AboutActivity extends BaseActivity {
	private String mVersion;

	private TextView mTvName;
	private TextView mTvVersion;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		int layoutId = ResUtil.getLayoutResId(this, "activity_about");
		setContentView(layoutId);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		initParams();
		initComponents();
		bindEvent();
	}

	@Override
	protected void initParams() {
		try {
			mVersion = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			mVersion = "";
		}
	}

	@Override
	protected void initComponents() {
		mTvName = (TextView)findViewById(ResUtil.getIdResId(this, "tvName"));
		mTvVersion = (TextView)findViewById(ResUtil.getIdResId(this, "tvVersion"));
	}

	@Override
	protected void bindEvent() {
		mTvName.setText(ResUtil.getStringResId(this, "app_name"));
		mTvVersion.setText(getString(ResUtil.getStringResId(this, "str_version"), mVersion));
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
