/*
 * Stand-in for Umeng analytics and online configuration (not the real SDK): nothing is sent anywhere; calls are
 * logged under tag "MobclickAgent", and the online parameters come from the properties file
 * stubs/data/umeng-online.properties (relative to the working directory), read by updateOnlineConfig, which
 * throws an IllegalStateException when that file cannot be read.
 */
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Properties;

public class MobclickAgent {
	private static final String TAG = "MobclickAgent";
	private static final Properties params = new Properties();
	private static boolean debugMode;

	private static void log(Context context, String what) {
		Log.println(debugMode ? Log.DEBUG : Log.INFO, TAG, what + " " + context.getClass().getName());
	}

	public static void setDebugMode(boolean debug) {
		debugMode = debug;
	}

	public static void updateOnlineConfig(Context context) {
		String path = "stubs/data/umeng-online.properties";
		try {
			InputStreamReader in = new InputStreamReader(new FileInputStream(path), "UTF-8");
			try {
				synchronized (params) {
					params.clear();
					params.load(in);
				}
			} finally {
				in.close();
			}
			log(context, "online config " + params);
		} catch (IOException e) {
			throw new IllegalStateException("online config unreadable: " + path, e);
		}
	}

	/** the online parameter, "" when it is not set */
	public static String getConfigParams(Context context, String key) {
		synchronized (params) {
			return params.getProperty(key, "");
		}
	}

	public static void onError(Context context) {
		log(context, "onError");
	}

	public static void onResume(Context context) {
		log(context, "onResume");
	}

	public static void onPause(Context context) {
		log(context, "onPause");
	}

	public static void onEvent(Context context, String eventId) {
		log(context, "onEvent " + eventId);
	}
}
