package cn.melvono.vip.feng.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.melvono.vip.feng.database.InstalledAppDao;
import cn.melvono.vip.feng.model.InstalledApp;

/**
 * 安装广播: 正在下载的应用安装后记入数据库, 移入待得分列表
 */
public class DevInstallGetter extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        String packageName = intent.getData().getSchemeSpecificPart();
        if (ApiConstants.installingApps == null || !ApiConstants.installingApps.containsKey(packageName))
            return;
        InstalledApp app = ApiConstants.installingApps.remove(packageName);
        app.setInstallState(1);
        new InstalledAppDao(context).insertApp(app);
        ApiConstants.downloadedApps.put(packageName, app);
        DevLog.writeLogFile("安装完成:" + packageName);
    }
}
