package cn.melvono.vip.feng.utils;

import android.util.Log;

import cn.melvono.vip.feng.ui.DevInstance;

import java.io.File;

public class DevLog {
	private static String TAG = "DEV";

	private static String LOG_TAG = "DEVLOG";

	public static void debug(String paramString1, String paramString2) {
		if (DevInstance.isDevOpenTest) {
			
			String msg = paramString1 ;
			
			Log.d(TAG, msg + "\n - > " + paramString2);
		}
	}

	public static void error(String paramString1, String paramString2) {
		if (DevInstance.isDevOpenTest) {
			String msg = paramString1;
			Log.e(TAG, msg + "\n - > " + paramString2);
		}
	}
	
	public static void debugTagged(String tag,String paramString2) {
		if (DevInstance.isDevOpenTest) {
			Log.d( tag , "\n - > " + paramString2);
		}
	}
	
	public static void debugDownload(String paramString1, String paramString2) {
		if (DevInstance.isDevOpenTest) {
			String msg = paramString1;
			Log.d("downCase", msg + "\n - > " + paramString2);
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
