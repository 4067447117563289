/*
 * Runs APK downloads and then watches whether each downloaded app gets opened, reporting an
 * activation when it does. startDownload starts one DownloadTask per app id. When the task
 * finishes it calls removeDownload and, on success, startMonitorActive, which arms a repeating
 * alarm for that app id. Each alarm broadcast reaches MonitorActiveReceiver, which inspects recent
 * tasks and calls activeApp. activeApp starts an ActiveTask only while the app id is still in the
 * monitored map. alarmManager is assigned only in onStart, so starting or stopping monitoring
 * requires that the service was started, not merely bound.
 */
package com.privonor.appoffer;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DownloadService extends Service {
	
	/**
	 * Downloads in progress, keyed by app id; an entry blocks a second start for the same app
	 * until removeDownload runs.
	 */
	private Map<String, DownloadHolder> mDownloadHolderMap;
	/**
	 * App ids being watched for activation; key and value are the same id, so the map works as a
	 * set.
	 */
	private Map<String, String> mAppIdMap;
	private Binder binder = new DownloadBinder();
	private Handler handler = new Handler();
	private AlarmManager alarmManager;
	private MonitorActiveReceiver monitorActiveReceiver;
	private String mChannel;
	public class DownloadBinder extends Binder{
		public DownloadService getService(){
			return DownloadService.this;
		}
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		mDownloadHolderMap = new HashMap<String, DownloadHolder>();
		mAppIdMap = new HashMap<String, String>();
		monitorActiveReceiver = new MonitorActiveReceiver();
		// The alarm intents carry this same action, so this receiver gets every monitoring tick
		// while the service is alive.
		IntentFilter monitorActiveFilter = new IntentFilter("com.privonor.appoffer.monitor.active");
		registerReceiver(monitorActiveReceiver, monitorActiveFilter);
	}
	
	@Override
	public void onStart(Intent intent, int startId) {
	      super.onStart(intent, startId);
	      // The only assignment of alarmManager; onDestroy skips alarm cancelling when it is still
	      // null.
	      alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
	      
	}

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	
	@Override
	public void onDestroy() {
		super.onDestroy();
		 unregisterReceiver(monitorActiveReceiver);
	      // PendingIntent matching ignores extras, so an intent with only the action and the app
	      // id hash as request code finds each armed alarm.
	      if(alarmManager != null){
	    	  Intent monitorActiveIntent =new Intent ("com.privonor.appoffer.monitor.active");
	    	  for (String appId : mAppIdMap.keySet()) {
	    		  PendingIntent pi = PendingIntent.getBroadcast(this, appId.hashCode(), monitorActiveIntent, 0);
	    		  alarmManager.cancel(pi);
	    	  }
	      }
	}
	
	public void setChannel(String channel){
		mChannel = channel;
	}
	
	public void startDownload(String appId, String name, String url, int adType){
		// A repeated request for an app already downloading is ignored without any notice to the
		// caller.
		if(!mDownloadHolderMap.containsKey(appId)){
			final DownloadHolder holder = new DownloadHolder();
			// The millisecond time also becomes the notification id after DownloadTask casts it to
			// int.
			holder.id = System.currentTimeMillis();
			holder.appId = appId;
			holder.name = name;
			holder.url = url;
			holder.adType = adType;
			holder.progress = 0;
			holder.isCancel = false;
			mDownloadHolderMap.put(appId, holder);
			
			// The Handler was created with the service, on its main thread, so the task is built
			// and started from that thread.
			handler.post(new Runnable() {
				@Override
				public void run() {
					DownloadTask task = new DownloadTask(DownloadService.this, holder);
					AsyncTaskCompat.execute(task);
				}
			});
		}
	}
	
	/**
	 * 下载结束（完成或失败）后移除，之后可再次下载
	 * @param appId
	 */
	public void removeDownload(String appId){
		mDownloadHolderMap.remove(appId);
	}
	
	public void activeApp(Context context, final String appId, final String sourceAppId, final int adType){
		if(appId == null || appId.trim().length() == 0 ) return;
		// Only apps registered by startMonitorActive can be reported; after stopMonitorActive
		// removes an id, ticks already queued report nothing.
		if(!mAppIdMap.containsKey(appId)){
			return;
		}
		handler.post(new Runnable() {
			@Override
			public void run() {
				ActiveTask task = new ActiveTask(DownloadService.this, appId, sourceAppId, mChannel, adType);
				AsyncTaskCompat.execute(task);
			}
		});
	}
	
	/**
	 * 开始监听使用应用
	 * @param appId
	 */
	public void startMonitorActive(String appId, String url, int adType){
		mAppIdMap.put(appId, appId);
		Intent monitorActiveIntent =new Intent ("com.privonor.appoffer.monitor.active");
		monitorActiveIntent.putExtra("App_ID", appId);
		monitorActiveIntent.putExtra("Url", url);
		monitorActiveIntent.putExtra("Ad_Type", adType);
		// 每个应用各用一个PendingIntent（请求码），同时监听多个应用时各带自己的数据
		PendingIntent pi = PendingIntent.getBroadcast (this, appId.hashCode(), monitorActiveIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		//3秒后开始，每隔5秒就发送这个intent。
		alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis()+3000, 5000, pi);
	}
	/**
	 * 停止监听使用应用
	 * @param appId
	 */
	public void stopMonitorActive(String appId, String url){
		// Removing the id first makes activeApp ignore it even if a broadcast arrives before the
		// alarm is cancelled.
		mAppIdMap.remove(appId);
		Intent monitorActiveIntent =new Intent ("com.privonor.appoffer.monitor.active");
		PendingIntent pi = PendingIntent.getBroadcast (this, appId.hashCode(), monitorActiveIntent, 1);
		alarmManager.cancel(pi);
	}
	
	/**
	 * Reports only when the watched app is the most recent task and this host package is the one
	 * just below it. It also needs the downloaded APK to still exist. For example, recent tasks
	 * [game, host] trigger a report, while [host, game] do not.
	 */
	public class MonitorActiveReceiver extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			String appId = intent.getStringExtra("App_ID");
			String url = intent.getStringExtra("Url");
			// Falls back to ad type 1 when the extra is missing.
			int adType = intent.getIntExtra("Ad_Type", 1);
			if(appId == null || url == null){
				return;
			}
			ActivityManager activityManager = (ActivityManager) context.getSystemService(ACTIVITY_SERVICE);    
			// Asks for at most three tasks; with fewer than two there is nothing to compare.
			List<ActivityManager.RecentTaskInfo> recentTaskInfoList = activityManager.getRecentTasks(3, ActivityManager.RECENT_IGNORE_UNAVAILABLE);
			if(recentTaskInfoList != null && recentTaskInfoList.size() >= 2){
				ActivityManager.RecentTaskInfo recentTaskInfo = recentTaskInfoList.get(0);
				Intent targetIntent = new Intent(recentTaskInfo.baseIntent);
				if(recentTaskInfo.origActivity != null){
					targetIntent.setComponent(recentTaskInfo.origActivity);
				}
			
				// 当前顶层activity对应包名
				String tempPackageName = targetIntent.getComponent().getPackageName();
				if(appId.equals(tempPackageName)){
					recentTaskInfo = recentTaskInfoList.get(1);
					targetIntent = new Intent(recentTaskInfo.baseIntent);
					if(recentTaskInfo.origActivity != null){
						targetIntent.setComponent(recentTaskInfo.origActivity);
					}
					tempPackageName = targetIntent.getComponent().getPackageName();					
					if(context.getPackageName().equals(tempPackageName)){
						// Deleting the APK for this url stops any further reports for the app.
						File file = AppManagerService.getDownloadFile(url);
						if(file != null && file.exists()){
							// Fires on every 5-second tick while these conditions hold; activeApp
							// does not skip repeats.
							activeApp(context, appId, context.getPackageName(), adType);
						}
					}
				}
			}
		}
		
	}
}
