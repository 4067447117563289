/*
 * Relays WebView page events to the owning ChromeActivity: each progress update moves its bar, and
 * a non-empty page title replaces the activity title.
 */
package com.privonor.gameguide.service.listener;

import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.shejiaomao.core.util.StringUtil;
import com.privonor.gameguide.activity.ChromeActivity;

public class ChromeWebChromeClient extends WebChromeClient {
	
	private ChromeActivity context;
	
	public ChromeWebChromeClient(ChromeActivity context) {
		this.context = context;
	}
    
	@Override
    public void onProgressChanged(WebView view, int progress) {
		context.setBar(progress);
        // Once loading completes, runs toolStatus(1) in the loaded page through a javascript: URL.
        if (progress == 100) {
        	view.loadUrl("javascript:toolStatus(1)");
        }        
    }
   
	@Override
	public void onReceivedTitle(WebView view, String title) {
		super.onReceivedTitle(view, title);
		if (StringUtil.isNotEmpty(title)) {
			context.setTitle(title);
		}
	}
}
