package com.privonor.gameguide.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.actionbarsherlock.view.MenuItem;
import com.shejiaomao.app.BaseActivity;
import com.shejiaomao.util.ResUtil;
import com.privonor.gameguide.service.listener.ChromeWebChromeClient;

public class ChromeActivity extends BaseActivity {
	private String mUrl;

	private ProgressBar mPbChrome;
	private WebView mWvChrome;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		int layoutId = ResUtil.getLayoutResId(this, "activity_chrome");
		setContentView(layoutId);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		initParams();
		initComponents();
		bindEvent();
	}

	@Override
	protected void initParams() {
		mUrl = getIntent().getStringExtra("Url");
	}

	@Override
	protected void initComponents() {
		mPbChrome = (ProgressBar)findViewById(ResUtil.getIdResId(this, "pbChrome"));
		mWvChrome = (WebView)findViewById(ResUtil.getIdResId(this, "wvChrome"));
		mWvChrome.getSettings().setJavaScriptEnabled(true);
	}

	@Override
	protected void bindEvent() {
		// links open in this page, not in a browser
		mWvChrome.setWebViewClient(new WebViewClient());
		mWvChrome.setWebChromeClient(new ChromeWebChromeClient(this));
		mWvChrome.loadUrl(mUrl);
	}

	/** shows the page's load progress (0-100); the bar hides once the page is loaded */
	public void setBar(int progress) {
		mPbChrome.setProgress(progress);
		mPbChrome.setVisibility(progress < 100 ? View.VISIBLE : View.GONE);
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
