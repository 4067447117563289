/* Stand-in for Umeng's feedback agent (not the real SDK): it has no feedback screen; it logs the request. */
package com.umeng.fb;

import android.content.Context;
import android.util.Log;

public class FeedbackAgent {
	private Context context;

	public FeedbackAgent(Context context) {
		this.context = context;
	}

	public void startFeedbackActivity() {
		Log.i("FeedbackAgent", "feedback requested from " + context.getClass().getName());
	}
}
