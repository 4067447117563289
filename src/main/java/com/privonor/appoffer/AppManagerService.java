package com.privonor.appoffer;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;

import java.io.File;

public class AppManagerService {
	private Context mContext;

	public AppManagerService(Context context) {
		this.mContext = context;
	}

	/** 从url下载的推荐应用文件的存放位置 */
	public static File getDownloadFile(String url) {
		File dir = new File(Environment.getExternalStorageDirectory(), "appoffer");
		dir.mkdirs();
		return new File(dir, url.substring(url.lastIndexOf('/') + 1));
	}

	public boolean isInstalled(String packageName) {
		try {
			mContext.getPackageManager().getPackageInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	public void openApp(String packageName) {
		Intent intent = mContext.getPackageManager().getLaunchIntentForPackage(packageName);
		if (intent != null) {
			mContext.startActivity(intent);
		}
	}
}
