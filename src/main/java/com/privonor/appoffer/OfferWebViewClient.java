package com.privonor.appoffer;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/** 带有 appOffer 接口的页面只在积分墙服务器自己的页面间跳转，其他网站交给系统浏览器打开 */
public class OfferWebViewClient extends WebViewClient {
	private Uri mServer;

	public OfferWebViewClient(String serverUrl) {
		this.mServer = Uri.parse(serverUrl);
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		Uri uri = Uri.parse(url);
		if (mServer.getScheme().equalsIgnoreCase(uri.getScheme()) && mServer.getHost().equalsIgnoreCase(uri.getHost())
				&& mServer.getPort() == uri.getPort()) {
			return false;
		}
		try {
			// When no app can open the link, the exception is caught and the page stays as it is.
			view.getContext().startActivity(new Intent(Intent.ACTION_VIEW, uri));
		} catch (ActivityNotFoundException e) {
			e.printStackTrace();
		}
		return true;
	}
}
