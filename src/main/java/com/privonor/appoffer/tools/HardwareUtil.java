package com.privonor.appoffer.tools;

import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;

public class HardwareUtil {
	/** 手机的IMEI，没有时取Android id */
	public static String getDeviceId(Context context) {
		String deviceId = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
		return StringUtil.isEmpty(deviceId) ? Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID) : deviceId;
	}
}
