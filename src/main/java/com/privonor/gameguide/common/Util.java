package com.privonor.gameguide.common;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.shejiaomao.core.ServiceProvider;
import com.shejiaomao.core.http.auth.Authorization;

public class Util {

	/** the manifest's meta-data value as text (aapt may store numbers as integers), null when absent */
	public static String getApplicationMetaData(Context context, String key) {
		try {
			ApplicationInfo info = context.getPackageManager().getApplicationInfo(
					context.getPackageName(), PackageManager.GET_META_DATA);
			Object value = info.metaData == null ? null : info.metaData.get(key);
			return value == null ? null : value.toString();
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}

	public static Authorization getAuthorization(Context context) {
		return new Authorization(ServiceProvider.SelfService);
	}
}
