/*
 * AsyncTask that loads the owner's score wall. In the background it collects recorded and
 * user-installed package names, requests one page of wall data, and hands each returned app with a
 * target group index to the owner's handler through sendMessage. Items are never added to the
 * lists here. onPreExecute posts message 2, and onPostExecute sets loaded and posts 1, plus 0 when
 * parsing succeeded. A failed parse restores empty groups and retries by recursion while the
 * owner's retry count is below 3.
 */
package cn.melvono.vip.feng.ui.scorewall;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.AsyncTask;

import cn.melvono.vip.feng.database.InstalledAppDao;
import cn.melvono.vip.feng.model.AppInfo;
import cn.melvono.vip.feng.ui.DevInstance;
import cn.melvono.vip.feng.utils.ApiClient;
import cn.melvono.vip.feng.utils.ApiConstants;
import cn.melvono.vip.feng.utils.DevLog;

import java.util.List;

import org.json.JSONObject;

class LoadWallTask extends AsyncTask {
		final DevFuns owner;

	LoadWallTask(DevFuns wall){
			owner = wall;
		}
		
		@Override
		protected Object doInBackground(Object... params) {
			// Passes a Void array of the same length as params. fetchWallData ignores its
			// arguments.
			return fetchWallData(new Void[params.length]);
		}
		
		protected Boolean fetchWallData(Void... params){
				// Runs first so that pendingPackages is filled before parseResponse looks items up
				// in it.
				owner.markUnscoredApps();
			
			InstalledAppDao appDao = new InstalledAppDao(owner.context);
			Cursor cursor = appDao.queryInstalled();
			
			// On an empty cursor isAfterLast is true right away, so the loop adds nothing.
			cursor.moveToFirst();  
			while (!cursor.isAfterLast()) {  
			         String packageName = cursor.getString(cursor.getColumnIndex("packagename"));  
			         // Names are appended to the existing list. resetLists gives a fresh list
			         // before each reload, so names are not repeated.
			         owner.recordedPackages.add(packageName);  
			         cursor.moveToNext();
			}
			cursor.close();
			  
			PackageManager pkgManager = owner.getPackageManager();
			List packages = pkgManager.getInstalledPackages(0);
			for (int index = 0; index < packages.size(); index++) {
				PackageInfo packageInfo = (PackageInfo) packages.get(index);
				// keep only apps without the system flag
				if ((packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
					owner.userPackages.add(packageInfo.packageName);
				}
			}
			// The URL is the server base for DEVUID, then the endpoint, then "page=N&", then the
			// common parameters. For page 0 the middle part is "page=0&".
			String baseUrl = new ApiClient().getServerUrl(DevInstance.DEVUID);
			baseUrl += new ApiClient().getEndpointFive();
			baseUrl += "page=" + owner.page + "&";
			baseUrl += ApiConstants.commonParams;
			owner.logDebug("URL>>"+baseUrl);
			
			String content = new ApiClient().postWithToken(owner, baseUrl, null, null);
			return parseResponse(content);
		}

		@SuppressWarnings("unchecked")
		private boolean parseResponse(String content) {
			int status = 0;
			// Counted before any check, so empty replies and failed parses use up retries too.
			owner.retryCount++;
			try {
				owner.logDebug("content:"+content);
				// A null, blank or marker reply is turned into an exception so that it takes the
				// same retry path as bad JSON.
				if (content == null || content.trim().length() <= 0 || content.equals(owner.emptyMarker) ||content ==null) {
					throw new Exception("服务返回的内容为空→ content = "+content);
				} else {
					JSONObject jsonObj = new JSONObject(content);
					status = jsonObj.getInt("status");
					owner.logDebug("status:"+status);
					if (status == 1) {
						SharedPreferences mSharedPreferences = owner.getSharedPreferences(
								"spname", Context.MODE_PRIVATE);
						  String buttonunit = mSharedPreferences.getString("buttonunit", "金币");
						// The data object must use the keys "1" to "n" in sequence. For example,
						// {"1":{..},"2":{..}} gives count 2 and reads "1" and then "2". A missing
						// key throws and sends the whole reply to the retry path.
						JSONObject dataObject = new JSONObject(jsonObj.getString("data"));
						int count = dataObject.length();
						for (int index = 1; index <= count; index++) {
							JSONObject detailObject = new JSONObject(dataObject.getString(String.valueOf(index)));
							
							AppInfo item = null;
							
							if(detailObject.getString("appid").equals("645")){
								
								System.out.println("");
							}
							
							
							// Optional fields get defaults: onlinestatus 1, signcontrol 0,
							// signmark 3, signstatus 0, signinterval -1, and empty strings for
							// signid, signmsg and signday. Required fields such as install, appid,
							// title and packagename throw JSONException when absent.
							int onlineStatus = 1;
							if(detailObject.has("onlinestatus")){
								onlineStatus = detailObject.getInt("onlinestatus");
							}
							
							int intInstall = detailObject.getInt("install");
							boolean install = (intInstall == 1) ? true
									: false;
							int signControl = 0;
							if (detailObject.has("signcontrol")) {
								signControl = detailObject
										.getInt("signcontrol");
							}
							int signMark = 3;
							if (detailObject.has("signmark")) {
								signMark = detailObject.getInt("signmark");
							}
							
							int signStatus = 0;
							if (detailObject.has("signstatus")) {
								signStatus = detailObject.getInt("signstatus");
							}
							String signid = "";
							if (detailObject.has("signid")) {
								signid = detailObject.getString("signid");
							}
							String text = "";
							if(detailObject.has("signmsg")){
								text = detailObject.getString("signmsg");
							}
							
							String signDay = "";
							if(detailObject.has("signday")){
								signDay = detailObject.getString("signday");
							}
							int signInterval = -1;
							if(detailObject.has("signinterval")){
								signInterval = detailObject.getInt("signinterval");
							}
							String packageName = detailObject.getString("packagename");
							
							// The unit text comes from shared preferences, with a built-in
							// default, and the egg value is read as an int and passed on as a
							// string.
							item = new AppInfo(install, detailObject
									.getInt("appid"), detailObject
									.getString("download"), null, detailObject
									.getString("title"), detailObject
									.getString("recommend"), detailObject
									.getString("sendtype"), buttonunit,
									String.valueOf(detailObject.getInt("egg")),
									packageName, detailObject.getString("logo"),
									signControl, text,
									signMark, signid, signDay,
									signStatus);
							item.setSignInterval(signInterval);
							// For an offline item, only the case install true with signcontrol 1
							// is shown: it goes to group 1 with status 1 and is enabled only if
							// the package is installed. Every other offline item is dropped.
							if (onlineStatus == 0) {
								if (install) {
									boolean installed = (owner.userPackages
											.contains(packageName)) ? true
											: false;
									switch (signControl) {
												case 1:
												item.setEnabled(installed);
												item.setStatus(signControl);
												owner.sendMessage(3, item, 1);
												break;

									}
								}
							} else {
								// Stops parsing when releaseLists has already run.
								if (owner.childLists == null) {
									throw new Exception("应用列表为空");
								}
								// Items that are not install tasks go to group 2 when the package
								// is recorded or installed, and to group 0 as disabled with sign
								// mark 2 when it is neither. In both cases the DEVUID check must
								// pass.
								if (!install) {
									if ((owner.recordedPackages
											.contains(packageName) || owner.userPackages
											.contains(packageName))
											&& DevInstance.DEVUID!= "10000") {
										// In group 2, a package pending in pendingPackages gets
										// sign mark 4, and any other gets status 0 and sign mark
										// 3.
										item.setEnabled(true);
										if(ApiConstants.pendingPackages!=null && ApiConstants.pendingPackages.containsKey(item.getPackageName())){
											item.setSignMark(4);
										}else{
											item.setStatus(0);
											item.setSignMark(3);
										}
										owner.sendMessage(4, item, 2);
									} else if ((!owner.recordedPackages
											.contains(packageName) && !owner.userPackages
											.contains(packageName))
											&& DevInstance.DEVUID != "10000") {
										item.setEnabled(false);
										item.setSignMark(2);
										owner.sendMessage(4, item, 0);
									}
								} else {
									// For install tasks, the item is enabled only when the package
									// is installed. signcontrol 0 sends it to group 2 with the
									// same pending rule, signcontrol 1 sends it to group 1 with
									// its marks unchanged, and other values post nothing.
									boolean installed = (owner.userPackages
											.contains(packageName)) ? true
											: false;
									item.setEnabled(installed);
									switch (signControl) {
											case 0:
											if(ApiConstants.pendingPackages!=null && ApiConstants.pendingPackages.containsKey(item.getPackageName())){
												item.setSignMark(4);
											}else{
												item.setStatus(0);
												item.setSignMark(3);
											}
											owner.sendMessage(3, item, 2);
											break;
											case 1:
											owner.sendMessage(3, item, 1);
											break;										
									}
								}
							}
						}
						// Runs 2000 ms later on the handler, after the messages already queued
						// above.
						owner.handler.postDelayed(new EmptyGroupFiller(this),2000);
						return true;
					} else {
						// Any status other than 1 goes to the retry path.
						throw new Exception("此设备已安装过此应用");
					}
				}
			} catch (Exception e) {
				// Runs on the background thread. Fresh empty groups replace the old ones before
				// any retry. For example, three failures in a row bring retryCount to 1, 2 and
				// then 3, and the third attempt returns false.
				owner.loadGroupTitles();
				DevLog.error("DevFuns", "analysisJsonException ----"+e.getMessage());
				if(owner.retryCount<3){
						String baseUrl = new ApiClient().getServerUrl(DevInstance.DEVUID);
						baseUrl += new ApiClient().getEndpointFive();
						baseUrl += "page=" + owner.page + "&";
						baseUrl += ApiConstants.commonParams;
						owner.logDebug("URL——AGAIN>>"+baseUrl);
						String againContent = new ApiClient().postWithToken(owner, baseUrl, null, null);
						return parseResponse(againContent);
				}
			}
			return false;
	}
		
		/**
		 * loaded is set and message 1 is posted on both success and failure. Message 0 follows
		 * only on success.
		 */
		protected void finishLoad(Boolean result) {
			owner.loaded = true;
			owner.sendWhat(1);
			if(result){
				owner.sendWhat(0);
			}
		}
		
		protected void publishProgressUpdate(Void... values) {
			super.onProgressUpdate(values);
		}

		@Override
		protected void onProgressUpdate(Object... values) {
			publishProgressUpdate((Void[])values);
			
		}

		@Override
		protected void onPostExecute(Object result) {
			finishLoad((Boolean)result);
		}

		/**
		 * Posts message 2 on the UI thread before the background work starts.
		 */
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			owner.sendWhat(2);
			
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}
	}
