package com.welrerio.ge.util;

import android.util.Log;

public class MMYLog {
	public static void d(String tag, String msg) {
		// String.valueOf turns a null message into the text "null" before logging.
		Log.d(tag, String.valueOf(msg));
	}

	public static void e(String tag, String msg) {
		Log.e(tag, String.valueOf(msg));
	}
}
