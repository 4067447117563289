package cn.melvono.vip.feng.utils;

import android.util.Log;

import cn.melvono.vip.feng.ui.DevInstance;

import java.io.File;

public class DevLog {
	private static String TAG = "DEV";

	private static String LOG_TAG = "DEVLOG";

	public static void debug(String tag, String message) {
		if (DevInstance.isDevOpenTest) {
			Log.d(TAG, tag + "\n - > " + message);
		}
	}

	public static void error(String tag, String message) {
		if (DevInstance.isDevOpenTest) {
			Log.e(TAG, tag + "\n - > " + message);
		}
	}
	
	public static void debugTagged(String tag,String message) {
		if (DevInstance.isDevOpenTest) {
			Log.d( tag , "\n - > " + message);
		}
	}
	
	public static void debugDownload(String tag, String message) {
		if (DevInstance.isDevOpenTest) {
			Log.d("downCase", tag + "\n - > " + message);
		}
	}
	
	
	
	public static void writeLogFile(String message){
		if (DevInstance.isDevOpenTest) {
			Log.d( LOG_TAG ,"\n - > "+ message);
			String msg = message + " \n";
			try {
				FileHelper.getInstance().ensureFile(ScoreManager.scoreDir, "devlog.txt");
				FileHelper.getInstance().writeText(new File( ScoreManager.scoreDir+"/"+"devlog.txt" ), msg);
			} catch (Exception e) {
				Log.e(TAG ,"想本地写入log文件：" + e.getMessage());
			}
		}		
	}
}
