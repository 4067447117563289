package com.privonor.appoffer;

import android.os.AsyncTask;
import android.widget.Toast;

import org.json.JSONObject;

public class ActiveTask extends AsyncTask<Void, Void, String> {
	private DownloadService mService;
	private String mAppId;
	private String mSourceAppId;
	private String mChannel;
	private int mAdType;

	public ActiveTask(DownloadService service, String appId, String sourceAppId, String channel, int adType) {
		this.mService = service;
		this.mAppId = appId;
		this.mSourceAppId = sourceAppId;
		this.mChannel = channel;
		this.mAdType = adType;
	}

	@Override
	protected String doInBackground(Void... params) {
		try {
			return new YoucAppService(mService).activeApp(mAppId, mSourceAppId, mChannel, mAdType).getText("utf-8");
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		try {
			JSONObject obj = new JSONObject(result);
			String resultCode = obj.getString("resultCode");
			// 1: 激活成功, 3: 已激活过此应用
			if ("1".equals(resultCode) || "3".equals(resultCode)) {
				mService.stopMonitorActive(mAppId, null);
			}
			Toast.makeText(mService, obj.getString("msg"), Toast.LENGTH_LONG).show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
