package com.privonor.appoffer;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

public class YoucAppOffer {
	public static String publisherId;
	public static String channel;

	public static void init(Context context, String publisherId, String channel) {
		YoucAppOffer.publisherId = publisherId;
		YoucAppOffer.channel = channel;
		context.startService(new Intent(context, DownloadService.class));
	}

	public static void showOffer(Activity activity) {
		activity.startActivity(new Intent(activity, AppOfferActivity.class));
	}

	public static void showScreen(Activity activity) {
		activity.startActivity(new Intent(activity, AppScreenActivity.class));
	}

	public static void destroy(Context context) {
		context.stopService(new Intent(context, DownloadService.class));
	}
}
