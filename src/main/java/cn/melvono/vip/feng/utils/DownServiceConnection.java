/*
 * Binding callback for the download service. On connect it stores the service in the shared
 * DevInstance.downService and resumes the owner's queueDownload. On disconnect it clears that
 * reference, so the next GeDownloader.start binds again.
 */
package cn.melvono.vip.feng.utils;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import cn.melvono.vip.feng.ui.DevInstance;

import com.welrerio.ge.service.DownService;

class DownServiceConnection implements ServiceConnection {
    final GeDownloader owner;

    DownServiceConnection(GeDownloader downloader) {
        this.owner = downloader;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        DevLog.debugDownload("GENotifiDownLoader", "绑定下载服务成功");
        // The cast only holds when the binder comes from DownService in this process.
        DevInstance.downService = ((DownService.DownServiceBinder) service).getDownService();
        owner.queueDownload();
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        DevLog.debugDownload("GENotifiDownLoader", "绑定下载服务失败");
        DevInstance.downService = null;
    }
}
