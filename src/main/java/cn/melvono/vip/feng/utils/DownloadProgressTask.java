package cn.melvono.vip.feng.utils;

import android.app.PendingIntent;
import android.content.Intent;

import cn.melvono.vip.feng.ui.DevInstance;

import com.welrerio.ge.bean.DownBean;

class DownloadProgressTask implements Runnable
{
    final  DownloadEventListener owner;

    private final DownBean bean;

    private final int currentSize;

    private final int totalSize;

    private final int speed;

    DownloadProgressTask(DownloadEventListener listener, DownBean bean, int currentSize, int totalSize,
            int speed)
    {
        this.owner = listener;
        this.bean = bean;
        this.currentSize = currentSize;
        this.totalSize = totalSize;
        this.speed = speed;
    }

    @Override
    public void run()
    {
        GeDownloader downloader = (GeDownloader) this.bean.getTag();
        float f = (float) this.currentSize / (float) this.totalSize;
        String mSpeed = this.speed / 1024 + "KB/S";
        String mTotal = GeDownloader.formatFileSize(this.currentSize) + "/"
                + GeDownloader.formatFileSize(this.totalSize);
        owner.owner.logDebug(downloader.title + "\t" + f + "\t" + mSpeed + "\t" + mTotal + "\t" + this.bean.getId());
        owner.owner.notification = downloader.notification;
        if (owner.owner.notification != null && DevInstance.DEV_DOWN_STYLE == 0 )
        {
          PendingIntent contentIntent = PendingIntent.getActivity(this.owner.owner.context, 0, new Intent(),
                  PendingIntent.FLAG_CANCEL_CURRENT);
          owner.owner.notification.setLatestEventInfo(this.owner.owner.context, downloader.title, "正在下载，已完成"
                  + ((int) (f * 100)) + "%", contentIntent);
          owner.owner.notificationManager.notify(downloader.downloadId, owner.owner.notification);
        }else if( owner.owner.notification != null && DevInstance.DEV_DOWN_STYLE==1){
            owner.owner.notification.contentView.setTextViewText(ApiClient.getResourceId(owner.owner.context, "id", "genotidownTitle") , downloader.title + " " + (int)( f * 100) + "%");
            owner.owner.notification.contentView.setProgressBar(ApiClient.getResourceId(owner.owner.context, "id", "genotidownProgress"), 100, (int)(f * 100), false);
            owner.owner.notificationManager.notify(downloader.downloadId, owner.owner.notification);
        }
    }
}
