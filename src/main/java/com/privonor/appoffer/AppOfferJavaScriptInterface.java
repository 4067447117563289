package com.privonor.appoffer;

import android.app.Activity;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

public class AppOfferJavaScriptInterface {
	private Activity mActivity;
	private AppManagerService mAppMgrService;
	private DownloadService mDownloadService;

	/**
	 * The WebView argument is not kept.
	 */
	public AppOfferJavaScriptInterface(Activity activity, WebView webView) {
		this.mActivity = activity;
	}

	public void setAppManagerService(AppManagerService appMgrService) {
		this.mAppMgrService = appMgrService;
	}

	public void setDownloadService(DownloadService downloadService) {
		this.mDownloadService = downloadService;
	}

	@JavascriptInterface
	public void download(String appId, String name, String url, int adType) {
		// 下载服务未连接（或已断开）时不下载
		if (mDownloadService != null) {
			mDownloadService.startDownload(appId, name, url, adType);
		}
	}

	@JavascriptInterface
	public void open(String appId) {
		// open and isInstalled need setAppManagerService to have run first; the activity calls it
		// before loading the page.
		mAppMgrService.openApp(appId);
	}

	@JavascriptInterface
	public boolean isInstalled(String appId) {
		return mAppMgrService.isInstalled(appId);
	}

	@JavascriptInterface
	public void close() {
		mActivity.finish();
	}
}
