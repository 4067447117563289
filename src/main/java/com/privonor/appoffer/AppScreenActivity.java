/*
 * Shows an offer page in a WebView and connects page scripts to the download and app-management
 * services. onCreate appends device, package, channel and version parameters to the base URL. init
 * then loads the page, exposes a script object named appOffer, reports the showing in the
 * background and binds DownloadService. The app manager is handed to the script bridge right away.
 * The download service reaches it only in onServiceConnected, so page calls made before binding
 * completes find no download service set.
 */
package com.privonor.appoffer;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;

import com.privonor.appoffer.tools.HardwareUtil;

public class AppScreenActivity extends Activity {
	private WebView webView;
	private AppOfferJavaScriptInterface appOfferJavaScriptInterface;
	/**
	 * The base address can be replaced through the appoffer.server.url system property; adtype=2
	 * matches the ad type passed to ShowOfferTask below.
	 */
	private String url = System.getProperty("appoffer.server.url", "http://api.offerwall.example/api.php") + "?c=ad_click&a=index&adtype=2";
	private AppManagerService mAppMgrService;
	private DownloadService mDownloadService;
	private DownloadService.DownloadBinder mBinder;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_app_screen);		
		// Runs once per activity creation, so url carries exactly one set of these parameters;
		// onResume reloads this same string.
		url = url + "&deviceId=" + HardwareUtil.getDeviceId(this) + "&sourceAppId=" + getPackageName() + "&channel=" + YoucAppOffer.channel + "&version=4";
		init();
	}	

	@SuppressLint("SetJavaScriptEnabled")
	private void init(){
		webView = (WebView) findViewById(R.id.webView);
		WebSettings webSettings = webView.getSettings();
		webSettings.setSupportZoom(false);
		webSettings.setJavaScriptEnabled(true);
		webView.setWebChromeClient(new WebChromeClient() {
			public void onProgressChanged(WebView view, int progress) {
				AppScreenActivity.this.setProgress(progress);
			}
			public void onReceivedTitle(WebView view, String title) {
				super.onReceivedTitle(view, title);
				AppScreenActivity.this.setTitle(title);
			}
		});
		webView.setWebViewClient(new OfferWebViewClient(url));
		appOfferJavaScriptInterface = new AppOfferJavaScriptInterface(this, webView);
		webView.addJavascriptInterface(appOfferJavaScriptInterface, "appOffer");		
		webView.loadUrl(url);
		// Reports that the offer was shown; the task's result is not used.
		new ShowOfferTask(this, getPackageName(), YoucAppOffer.channel, 2).execute();
		Intent myIntent = new Intent(this, DownloadService.class);
		// Undone in onDestroy, and both calls must use this same connection object.
		bindService(myIntent, connection, BIND_AUTO_CREATE);
		mAppMgrService = new AppManagerService(this);
		appOfferJavaScriptInterface.setAppManagerService(mAppMgrService);
		Button btnScreenClose = (Button) findViewById(R.id.btnScreenClose);
		btnScreenClose.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				AppScreenActivity.this.finish();
			}
		});
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Also runs right after onCreate, so on first start the page is requested by init and
		// again here.
		webView.loadUrl(url);
	}
	@Override
	public void onDestroy(){
		super.onDestroy();
		unbindService(connection);
	}
	ServiceConnection connection = new ServiceConnection() {
		@Override
		public void onServiceDisconnected(ComponentName name) {
			mDownloadService = null;
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			mBinder = (DownloadService.DownloadBinder) service;
			mDownloadService = mBinder.getService();
			// The service holds the channel only in memory and passes it to activation reports, so
			// it is set on every new connection.
			mDownloadService.setChannel(YoucAppOffer.channel);
			appOfferJavaScriptInterface.setDownloadService(mDownloadService);
		}
	};
}
