package com.privonor.appoffer.tools;

import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;

public class HardwareUtil {
	/** the phone's IMEI, or the Android id where there is none */
	public static String getDeviceId(Context context) {
		String deviceId = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
		return StringUtil.isEmpty(deviceId) ? Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID) : deviceId;
	}
}
