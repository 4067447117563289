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
	final AdItem params;

	public AdMessageTask(AdItem info, Context context) {
		params = info;
		this.context = context;
	}
	
	/**
	 * 请求广点id
	 */
	private int requestAppId(int jazzAd){
		int id = 0;
		String requestUuid = new ApiClient().getServerUrl(DevInstance.DEVUID) + 
				new ApiClient().getEndpointEight() + "appid="+jazzAd+"&"+ ApiConstants.commonParams;
		String result = new ApiClient().postWithToken(context, requestUuid, null, null);
		
		id = parseAppId(result);
		
		return id;
		
	}
	
	/**
	 * 解析广点id
	 * @param source
	 * @return
	 */
	private int parseAppId(String source) {
		int id = 0;
		try {
			if(!source.equals(params.adId)){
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
	 * @param isDownload
	 */
	private void openUrl(final String url,int isDownload){  
        Uri uri = Uri.parse(url);  
        Intent intent = new Intent(Intent.ACTION_VIEW,uri);  
        try {
			context.startActivity(intent);
			
		} catch (Exception e) {
			e.printStackTrace();
		}
    }  

    	public Boolean runInBackground(Void... params) {
    		
    		DevLog.debugDownload("GEADMessage", "url类型"+this.params.urlType);
    		
			switch (this.params.urlType) {
			case 1:/*应用 含下载*/
				int idAd = requestAppId(this.params.appId);
				DevLog.debugDownload("GEADMessage", "应用ID"+idAd);
				if(idAd != 0){
					GeDownloader downloader = new GeDownloader(context, this.params.appName, this.params.packageName, this.params.url, 
							this.params.iconUrl, this.params.description, idAd, this.params.score, this.params.size,
							this.params.version, this.params.shortDesc, this.params.longDesc,this.params.tags,0);
					downloader.start();
				}
				break;
			case 2:/*浏览器*/
				openUrl(this.params.url,this.params.appId);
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

		protected void onTaskFinished(Boolean param) {
			super.onPostExecute(param);
			params.isRunning = false;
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
