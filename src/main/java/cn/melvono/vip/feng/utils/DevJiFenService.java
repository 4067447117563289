package cn.melvono.vip.feng.utils;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * 运行期间执行 InstallScoreThread
 */
public class DevJiFenService extends Service {
    private InstallScoreThread scoreThread = null;

    @Override
    public void onCreate() {
        super.onCreate();
        scoreThread = new InstallScoreThread(this);
        scoreThread.start();
    }

    @Override
    public void onDestroy() {
        scoreThread.stopTask();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
