/*
 * Downloads an APK through a shared download service, shows a notification for it and launches the
 * installer once the file is saved. A call to start binds the service if DevInstance.downService
 * is not set yet; DownServiceConnection then calls queueDownload, otherwise queueDownload runs at
 * once. queueDownload refuses a package already in installingApps, records an InstalledApp for it
 * there, and startDownload builds a DownBean tagged with this instance before handing it to the
 * service. Later progress is handled by DownloadEventListener, which reads the tag back to reach
 * this downloader's id and package. The constructor creates the shared ApiConstants collections
 * when they are null, so it must run before any of this code reads them.
 */
package cn.melvono.vip.feng.utils;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.widget.LinearLayout;
import android.widget.RemoteViews;

import cn.melvono.vip.feng.model.InstalledApp;
import cn.melvono.vip.feng.ui.DevInstance;

import com.welrerio.ge.bean.DownBean;
import com.welrerio.ge.service.DownService;

import java.io.File;
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * 下载文件<br>
 */
public class GeDownloader {
    /**
     * 下载服务
     */
    public static ServiceConnection downServiceConnection = null;

    /**
     * The context is used for binding the service, toasts, notifications and starting the
     * installer activity.
     */
    Context context = null;

    NotificationManager notificationManager = null;

    Notification notification = null;

    String title = null;

    private String contentText = null;

    private Bitmap icon = null;

    private String url = null;

    String packageName = null;

    /**
     * downloadId serves as the notification id, the DownBean id and the prefix of the saved file
     * name.
     */
    int downloadId = 0;

    private String score = null;

    /**
     * The sign fields default to -1 and are copied unchanged into the InstalledApp built in
     * queueDownload.
     */
    private int signType = -1;

    private int signMark = -1;

    private String signMess = null;

    private String signId = null;

    private int signStatus = -1;

    private int signInterval = -1;

    /**
     * Bound to the main looper in the constructor, so tasks posted from download callbacks run on
     * the UI thread.
     */
    Handler handler = null;

    /**
     * 下载的apk所保存的绝对路径，默认保存在系统内置的download里
     */
    String savePath = Environment.getExternalStorageDirectory() + "/download/";

    LinearLayout layout = null;

    public GeDownloader(Context context, String title, String contentText, String url, Bitmap icon,
            String packageName, int downloadId, String score, int signType, int signMark,
            String signId, String signMess, int signStatus, int signInterval) {
        this.context = context;
        this.title = title;
        this.contentText = contentText;
        this.url = url;
        this.icon = icon;
        this.packageName = packageName;
        this.downloadId = downloadId;
        this.score = score;
        this.signType = signType;
        this.signMark = signMark;
        this.signId = signId;
        this.signMess = signMess;
        this.signStatus = signStatus;
        this.signInterval = signInterval;
        DevLog.debugTagged("Devloader", "signID:" + signId);
        // Uses the main looper rather than the calling thread's looper, so the constructor works
        // from threads that have none.
        this.handler = new Handler(context.getMainLooper());
        this.notificationManager = ((NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE));
        // These shared collections are created only when null, so an earlier downloader's entries
        // are kept. queueDownload and the listener read them without further setup.
        if (ApiConstants.installingApps == null) {
            ApiConstants.installingApps = new HashMap<String, InstalledApp>();
        }
        if (ApiConstants.pendingApps == null) {
            ApiConstants.pendingApps = new HashMap<String, Integer>();
        }
        if (ApiConstants.downloadedApps == null)
            ApiConstants.downloadedApps = new HashMap<String, InstalledApp>();
        if (ApiConstants.downloadingIds == null)
            ApiConstants.downloadingIds = new ArrayList<Integer>();
    }

    /**
     * Takes a size in bytes. Below 1024 KB it prints KB with one decimal, above that MB with two.
     * For example, 1536 bytes gives 1.5 KB, shown as "1.5K", and 2621440 bytes gives 2560 KB,
     * which exceeds 1024 and is shown as "2.50M". Zero or negative input returns the empty string.
     * Under the "#.0" pattern a value below 1 KB has no leading zero, so 512 bytes gives ".5K".
     */
    public static String formatFileSize(double file_size) {
        String fileSize = "";
        if (file_size > 0) {
            DecimalFormat df = new DecimalFormat("#.0");
            double kb = file_size / 1024;
            if (kb > 1024) {

                DecimalFormat df1 = new DecimalFormat("#.00");
                fileSize = df1.format(new BigDecimal(kb / 1024)) + "M";

            } else {
                fileSize = df.format(new BigDecimal(kb)) + "K";
            }

        }
        return fileSize;
    }

    /**
     * The id is taken from the bean's tag, not this instance, so the notification removed belongs
     * to the finished or failed download.
     */
    void cancelNotification(DownBean downBean) {
        GeDownloader downloader = (GeDownloader) downBean.getTag();
        this.notificationManager.cancel(downloader.downloadId);
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK is required because the context need not be an Activity. The file URI
     * and APK MIME type let the system package installer open the file.
     */
    final void installApk(File apkfile, DownBean downBean) {
        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(apkfile), "application/vnd.android.package-archive");
        this.context.startActivity(intent);
    }

    /**
     * Logs only when test mode is on. The tag is the class name after its last dot, e.g. "class
     * cn.melvono.vip.feng.utils.GeDownloader" becomes "GeDownloader".
     */
    void logDebug(String message) {
        if (DevInstance.isDevOpenTest)
            Log.e(getClass().toString().substring(getClass().toString().lastIndexOf(".") + 1,
                    getClass().toString().length()), message);
    }

    /**
     * Reuses a service already bound by any earlier downloader, because downService is a shared
     * static.
     */
    private void connectService() {
        DevLog.debugDownload("GENotifiDownLoader", "开始绑定下载服务");
        if (DevInstance.downService == null) {
            bindDownService();
        }else{
            queueDownload();
        }
    }

    /**
     * Starting the service before binding keeps it running after the connection goes away. The
     * connection is kept in the static field so it can be referenced later.
     */
    private void bindDownService() {
        Intent intent = new Intent(this.context, DownService.class);
        this.context.startService(intent);
        downServiceConnection = new DownServiceConnection(this);
        this.context.bindService(intent, downServiceConnection, Context.BIND_AUTO_CREATE);
    }

    /**
     * A package already in installingApps only gets a "downloading" toast, so the same app is
     * never queued twice while its entry exists.
     */
    final void queueDownload() {
        DevLog.debugTagged("Devloader", "安装ing列表是否为空:"
                + (ApiConstants.installingApps == null ? "空" : "不为空"));
        boolean flag = false;
        if ((ApiConstants.installingApps != null && ApiConstants.installingApps.containsKey(packageName))
                || ((ApiConstants.installingApps != null && ApiConstants.installingApps.containsKey(packageName))))
            flag = true;
        if (!flag) {
            // When the score reminder is on, signMark 1 shows a plain start message and any other
            // value shows the message about earning points.
            if (DevInstance.isDevShowRemindScore) {
                if (signMark == 1) {
                    new ApiClient().showToast(context, "开始下载");
                } else
                    new ApiClient().showToast(context, "恭喜你此次下载可以获得积分");
            }
            // A new record starts with installState 0 and scoreState 0, and its appId is the
            // downloadId as text.
            InstalledApp inapp = new InstalledApp();
            inapp.setAppName(title);
            inapp.setInstallState(0);
            inapp.setScore(score);
            inapp.setAppId(String.valueOf(downloadId));
            inapp.setPackageName(packageName);
            inapp.setScoreState(0);
            inapp.setSignType(signType);
            inapp.setSignMark(signMark);
            inapp.setSignId(signId);
            inapp.setSignMess(signMess);
            inapp.setSignStatus(signStatus);
            inapp.setSignInterval(signInterval);
            if (ApiConstants.installingApps != null)
                ApiConstants.installingApps.put(packageName, inapp);
            // The package is registered before the download starts, so a second call made during
            // the download hits the duplicate branch.
            startDownload();
        } else {
            new ApiClient()
                    .showToast(context, new StringBuilder(String.valueOf(title)).append("正在下载中。。").toString());
        }
    }

    /**
     * This does nothing when downService is null. The record added by queueDownload then stays in
     * installingApps with no download behind it.
     */
    private void startDownload() {
        if (DevInstance.downService != null) {
            DownBean downBean = new DownBean();
            downBean.setDataType("1");

            downBean.setId(String.valueOf(downloadId));
            logDebug("softDID=" + downBean.getId());
            downBean.setPackageName(packageName);
            downBean.setPostfix(".apk");
            downBean.setSavePath(savePath);
            // The title becomes "<downloadId>_<title>", which DownloadEventListener repeats to
            // find the saved file.
            downBean.setTitle(new StringBuilder(String.valueOf(downloadId)).append("_").append(title)
                    .toString());
            downBean.setLink(url);
            logDebug(new StringBuilder(String.valueOf(url)).append("\t").append(downBean.getId())
                    .toString());
            downBean.setSaveFileName(downBean.getTitle() + downBean.getPostfix());
            // 在任务执行的过程中，你可以拿到tag对象，dosomething
            downBean.setTag(this);

            // 监听下载状态
            registerDownListener();
            // 加入下载队列
            DevInstance.downService.down(downBean);
        }
    }

    /**
     * 监听下载事件回调
     */
    private void registerDownListener() {
        // A fresh listener with this instance as owner is registered for every download started.
        DevInstance.downService.setOnDownListener(new DownloadEventListener(this));
    }

    /**
     * The notification is posted under downloadId, which cancelNotification later uses to remove
     * it. DEV_DOWN_STYLE picks between a custom layout and the plain title-and-text form.
     */
    final void showNotification() {
        notification = new Notification();
        notification.icon = ApiConstants.notifyIcon;
        notification.when = System.currentTimeMillis();
        notification.tickerText = contentText;
        notification.flags = Notification.FLAG_AUTO_CANCEL;
        if (DevInstance.DEV_DOWN_STYLE != 0) {
            // Layout and view ids are looked up by resource name at run time through
            // ApiClient.getResourceId.
            notification.contentView = new RemoteViews(context.getPackageName(),
                    ApiClient.getResourceId(context, "layout", "mobile7_ge_notidown"));
            if (this.icon != null) {
                notification.contentView.setImageViewBitmap(ApiClient.getResourceId(context, "id",
                        "genotidownIcon"), this.icon);
            }
            notification.contentView.setTextViewText(ApiClient.getResourceId(context, "id", "genotidownTitle"),
                    new StringBuilder(String.valueOf(title)).append(" ").append(0).append("%")
                            .toString());
            // The progress bar starts at 0 of 100 and is marked indeterminate.
            notification.contentView.setProgressBar(
                    ApiClient.getResourceId(context, "id", "genotidownProgress"), 100, 0, true);
            // The content intent wraps an empty Intent.
            notification.contentIntent = PendingIntent.getActivity(this.context, 0, new Intent(),
                    Intent.FLAG_ACTIVITY_NEW_TASK);
            this.notificationManager.notify(downloadId, notification);
        } else {
            PendingIntent contentIntent = PendingIntent.getActivity(context, 0, new Intent(),
                    Intent.FLAG_ACTIVITY_NEW_TASK);
            notification.setLatestEventInfo(context, this.title, contentText, contentIntent);
            notificationManager.notify(downloadId, notification);
        }

    }

    /**
     * The single public entry point; after construction, a call here starts the whole chain.
     */
    public void start() {
        connectService();
    }


}
