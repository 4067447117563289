/*
 * Runs the action for one AdItem off the UI thread, chosen by its urlType. Type 1 asks the server
 * for a download id and, if a non-zero id comes back, starts a GeDownloader with the item's
 * fields. Type 2 opens the item's url in a viewer activity. Type 3 and any other value open the
 * score wall. doInBackground and onPostExecute only delegate to runInBackground and
 * onTaskFinished; onTaskFinished clears the item's isRunning flag.
 */
package cn.melvono.vip.feng.model;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;

import cn.melvono.vip.feng.ui.DevInstance;
import cn.melvono.vip.feng.utils.ApiClient;
import cn.melvono.vip.feng.utils.ApiConstants;
import cn.melvono.vip.feng.utils.DevLog;
import cn.melvono.vip.feng.utils.GeDownloader;

import org.json.JSONObject;

/***
 * 广告项 处理的一个AsyncTask
 */
  class AdMessageTask extends AsyncTask<Void, Void, Boolean>{
	
	private Context context = null;
	final AdItem item;

	public AdMessageTask(AdItem info, Context context) {
		item = info;
		this.context = context;
	}
	
	/**
	 * 请求广点id
	 */
	private int requestAppId(int appId){
		// The URL is the server base for DEVUID, then the endpoint path, then appid and the shared
		// common query parameters. Each of the three calls builds its own ApiClient.
		String requestUrl = new ApiClient().getServerUrl(DevInstance.DEVUID) + 
				new ApiClient().getEndpointEight() + "appid="+appId+"&"+ ApiConstants.commonParams;
		String result = new ApiClient().postWithToken(context, requestUrl, null, null);
		
		return parseAppId(result);
		
	}
	
	/**
	 * 解析广点id
	 * @param source
	 * @return
	 */
	private int parseAppId(String source) {
		// 0 means "no id". It is returned when the response equals the item's nullMarker, when
		// status is not 1, or when parsing throws. For example, {"status":1,"did":42} gives 42.
		int id = 0;
		try {
			// A null response throws on equals, which lands in the catch below and also yields 0.
			if(!source.equals(item.nullMarker)){
				JSONObject object = new JSONObject(source);
				if(object.getInt("status") == 1){
					id = object.getInt("did");
				}
			}
			
		} catch (Exception e) {
			e.printStackTrace();
			Log.e("GEInstance", "analysisJsonException");
		}
		return id;
	}
	
	/**
	 * webview url
	 * @param url
	 * @param appId
	 */
	private void openUrl(final String url,int appId){  
        // ACTION_VIEW lets the system pick a handler for the URI. If the activity cannot be
        // started, the exception is printed and otherwise ignored.
        Uri uri = Uri.parse(url);  
        Intent intent = new Intent(Intent.ACTION_VIEW,uri);  
        try {
			context.startActivity(intent);
			
		} catch (Exception e) {
			e.printStackTrace();
		}
    }  

    	public Boolean runInBackground(Void... params) {
    		
    		DevLog.debugDownload("GEADMessage", "url类型"+this.item.urlType);
    		
			switch (this.item.urlType) {
			case 1:/*应用 含下载*/
				int downloadId = requestAppId(this.item.appId);
				DevLog.debugDownload("GEADMessage", "应用ID"+downloadId);
				// An id of 0 skips the download entirely, so failed or unparsable server replies
				// start nothing.
				if(downloadId != 0){
					GeDownloader downloader = new GeDownloader(context, this.item.appName, this.item.recommend, this.item.url, 
							this.item.icon, this.item.packageName, downloadId, this.item.score, this.item.signType,
							this.item.signMark, this.item.signId, this.item.signMess,this.item.signStatus,0);
					downloader.start();
				}
				break;
			case 2:/*浏览器*/
				openUrl(this.item.url,this.item.appId);
				break;
			case 3:/*积分墙*/
				DevInstance.loadFuns();
				break;
			default:
				DevInstance.loadFuns();
				break;
			}
			
				
				return true;
			}

		/**
		 * Runs on the UI thread after runInBackground returns and resets item.isRunning to false.
		 */
		protected void onTaskFinished(Boolean param) {
			super.onPostExecute(param);
			item.isRunning = false;
		}

	
	@Override
	protected Boolean doInBackground(Void... params) {
		return runInBackground(params);
	}
	
	@Override
	protected void onPostExecute(Boolean result) {
		onTaskFinished(result);
	}
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}
}
