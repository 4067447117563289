/*
 * Records an opened app as installed: builds an InstalledApp from the AppInfo with install state 1
 * and score state 0. If no entry exists yet, it adds the record to ApiConstants.downloadedApps
 * under its package name. It then resets that package's stored score state to 0 through
 * InstalledAppDao. installOrOpen runs it on a new thread.
 */
package cn.melvono.vip.feng.ui.scorewall.adapter;

import cn.melvono.vip.feng.database.InstalledAppDao;
import cn.melvono.vip.feng.model.AppInfo;
import cn.melvono.vip.feng.model.InstalledApp;
import cn.melvono.vip.feng.utils.ApiConstants;
import cn.melvono.vip.feng.utils.DevLog;

class InstalledRecordTask implements Runnable {
	final ScoreWallAdapter adapter;
	private final AppInfo info;

	InstalledRecordTask(ScoreWallAdapter adapter, AppInfo info) {
		this.adapter = adapter;
		this.info = info;
	}

	@Override
	public void run() {
		InstalledApp installedApp = new InstalledApp();
		installedApp.setAppName(info.getAppName());
		installedApp.setInstallState(1);
		installedApp.setScore(info.getEgg());
		installedApp.setAppId(String.valueOf(info.getAppId()));
		installedApp.setPackageName(info.getPackageName());
		installedApp.setScoreState(0);
		installedApp.setSignType(info.getStatus());
		installedApp.setSignMark(info.getSignMark());
		installedApp.setSignId(info.getSignId());
		installedApp.setSignMess(info.getSignMess());
		installedApp.setSignInterval(info.getSignInterval());
		// 尚未记录的应用加入已安装列表，并把数据库中的积分状态重置为0
		if (ApiConstants.downloadedApps != null && !ApiConstants.downloadedApps.containsKey(info.getPackageName())) {
			DevLog.writeLogFile("将此软件添加进已安装列表并修改此软件在数据库中的签到状态为未签到，可以签到signId:" + installedApp.getSignMark());
			ApiConstants.downloadedApps.put(info.getPackageName(), installedApp);
		}
		InstalledAppDao iaDao = new InstalledAppDao(adapter.context);
		iaDao.updateScoreState(installedApp.getPackageName(), 0);
	}
}
