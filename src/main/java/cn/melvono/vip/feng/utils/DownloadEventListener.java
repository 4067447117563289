/*
 * Receives the download service's callbacks and turns them into logs, notifications, toasts,
 * installer launches and shared-state updates. Per-download data is read from the bean's tag, the
 * GeDownloader that built the bean, while owner supplies the handler, context, save path and
 * logging. On finish it cancels the notification, opens the installer for the saved APK and
 * schedules a CacheCleanupTask. On error it drops the package from installingApps so that
 * queueDownload accepts it again. Progress callbacks record the bean's id in downloadingIds and
 * forward the values to the main-thread handler.
 */
package cn.melvono.vip.feng.utils;

import android.widget.Toast;

import com.welrerio.ge.bean.DownBean;
import com.welrerio.ge.bean.DownLoaderBean;
import com.welrerio.ge.listener.DownLoadListener;

import java.io.File;
import java.util.Queue;

class DownloadEventListener implements DownLoadListener {
    final GeDownloader owner;

    DownloadEventListener(GeDownloader downloader) {
        this.owner = downloader;
    }


    @Override
    public void onDownCancel(DownLoaderBean downLoaderBean, int downSpaceIndex) {
        owner.logDebug(new StringBuilder(String.valueOf(downLoaderBean.getId()))
                .append(" 号下载空间，暂停下载元素：").append(downLoaderBean.getDownBean().getTitle())
                .append("\n").toString());
    }


    @Override
    public void onDownError(DownBean downBean, int error) {
        owner.logDebug(new StringBuilder(String.valueOf(downBean.getTitle())).append(" 下载失败，错误类型为: ")
                .append(error).append("\n").toString());
        // The package comes from the bean's own downloader rather than owner, so it matches the
        // download that failed.
        String packageName = ((GeDownloader) downBean.getTag()).packageName;
        if (ApiConstants.installingApps.get(packageName) != null)
            ApiConstants.installingApps.remove(packageName);
        // The notification id also comes from the bean's tag, through cancelNotification.
        owner.cancelNotification(downBean);
    }


    @Override
    public void onDownFinish(DownBean downBean) {

        owner.logDebug(new StringBuilder(String.valueOf(downBean.getTitle())).append(" 下载完成\n")
                .toString());
        owner.cancelNotification(downBean);
        // Rebuilds the saved file name the same way startDownload set saveFileName. For example,
        // downloadId 42 with title "Foo" gives "42_Foo" plus ".apk", i.e. "42_Foo.apk" under
        // savePath.
        String apkName = new StringBuilder(String.valueOf(downBean.getTitle())).append(downBean.getPostfix())
                .toString();
        owner.logDebug(new StringBuilder("finish--").append(apkName).toString());
        File file = new File(owner.savePath, apkName);
        owner.installApk(file, downBean);
        // 300000 ms is five minutes. After that the package leaves installingApps unless
        // downloadedApps holds it.
        owner.handler.postDelayed(new CacheCleanupTask(((GeDownloader) downBean.getTag()).packageName), 300000);
    }


    @Override
    public void onDownProgressChange(DownBean downBean, int speed, int progress,
            int count) {
        // The id was set from the numeric downloadId, so parsing succeeds. A non-numeric id would
        // throw NumberFormatException.
        int id = Integer.valueOf(downBean.getId());

        // The contains check keeps each id in the list only once, however many progress callbacks
        // arrive.
        if (!ApiConstants.downloadingIds.contains(id)) {
            ApiConstants.downloadingIds.add(id);
        }
        // Posting through owner.handler runs the update on the main looper the handler was built
        // with.
        owner.handler.post(new DownloadProgressTask(this, downBean, progress, count, speed));
    }


    @Override
    public void onDownQueueChange(Queue queue, int downSpaceIndex,
            DownBean downBean, int handle) {
        DevLog.debugDownload("GENotifiDownLoader", new StringBuilder(String.valueOf(handle))
                .toString());
        // Handle 1 means the bean joined the queue, which also shows its notification. Handle 2
        // means it was assigned a download slot and is only logged. Other values are ignored.
        switch (handle) {
            case 1:
                owner.logDebug(new StringBuilder(String.valueOf(downBean.getTitle())).append(
                        " 成功加入下载队列\n").toString());
                owner.showNotification();
                break;
            case 2:
                owner.logDebug(new StringBuilder(String.valueOf(downBean.getTitle())).append(" 被分配到到 ")
                        .append(downSpaceIndex).append(" 下载空间\n")
                        .toString());
                break;
            default:
                break;
        }
    }

    @Override
    public void onDownVerificationEggs(DownLoaderBean downLoaderBean) {
    }


    @Override
    public void onDownRefused(Queue queue, DownBean downBean, int handle) {
        // Refusal code 1 means the bean is already downloading, and code 2 that it is already
        // queued. Each shows a short toast, and code 1 also logs.
        switch (handle) {
            case 1:
                owner.logDebug(new StringBuilder(String.valueOf(downBean.getTitle())).append(
                        "  正在下载，无须添加\n").toString());
                Toast
                        .makeText(
                                owner.context,
                                new StringBuilder(String.valueOf(downBean.getTitle())).append(" 正在下载")
                                        .toString(), Toast.LENGTH_SHORT).show();
                break;
            case 2:
                Toast.makeText(
                        owner.context,
                        new StringBuilder(String.valueOf(downBean.getTitle())).append(
                                " 已加入下载队列").toString(), Toast.LENGTH_SHORT).show();
                break;

            default:
                break;
        }
    }


    @Override
    public void onDownStart(Queue queue, DownLoaderBean downLoaderBean) {
        DownBean downBean = downLoaderBean.getDownBean();
        owner.logDebug(new StringBuilder(String.valueOf(downLoaderBean.getId()))
                .append(" 号下载空间，下载元素 : ").append(downBean.getTitle()).append(" 开始！\n").toString());
    }


    @Override
    public void onVerifyMd5(DownBean downBean) {
    }
}
