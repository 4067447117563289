package com.privonor.appoffer;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.webkit.WebView;

import com.privonor.appoffer.tools.HardwareUtil;

public class AppOfferActivity extends Activity {
	private AppOfferJavaScriptInterface appOfferJavaScriptInterface;

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_app_offer);
		// The server base comes from the system property appoffer.server.url with a built-in
		// fallback. YoucAppService reads the same property, so both talk to one server.
		String url = System.getProperty("appoffer.server.url", "http://api.offerwall.example/api.php") + "?c=ad_click&a=index&adtype=1"
				+ "&deviceId=" + HardwareUtil.getDeviceId(this) + "&sourceAppId=" + getPackageName() + "&channel=" + YoucAppOffer.channel + "&version=4";
		WebView webView = (WebView) findViewById(R.id.webView);
		webView.getSettings().setJavaScriptEnabled(true);
		// The client gets the same url, so only links with this scheme, host and port stay inside
		// the WebView.
		webView.setWebViewClient(new OfferWebViewClient(url));
		appOfferJavaScriptInterface = new AppOfferJavaScriptInterface(this, webView);
		appOfferJavaScriptInterface.setAppManagerService(new AppManagerService(this));
		// Registered before loadUrl so the first page loaded already sees the appOffer object.
		webView.addJavascriptInterface(appOfferJavaScriptInterface, "appOffer");
		webView.loadUrl(url);
		new ShowOfferTask(this, getPackageName(), YoucAppOffer.channel, 1).execute();
		// The bind completes asynchronously. Until onServiceConnected runs, download() calls from
		// the page do nothing.
		bindService(new Intent(this, DownloadService.class), connection, BIND_AUTO_CREATE);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Matches the bindService in onCreate.
		unbindService(connection);
	}

	ServiceConnection connection = new ServiceConnection() {
		@Override
		public void onServiceDisconnected(ComponentName name) {
			// Clearing the service turns later download() calls from the page into no-ops.
			appOfferJavaScriptInterface.setDownloadService(null);
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			DownloadService downloadService = ((DownloadService.DownloadBinder) service).getService();
			downloadService.setChannel(YoucAppOffer.channel);
			appOfferJavaScriptInterface.setDownloadService(downloadService);
		}
	};
}
