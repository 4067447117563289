/*
 * Background polling loop that awards points for apps installed from the wall once they have been
 * in the foreground long enough. Each second it reads the top task's package. If that package is
 * in downloadedApps, it bumps that entry's counter, and on the sixth hit it sends a request chosen
 * by ScoreWallConfig.scoreMode. jsonGetInstallScore parses the reply, adds the awarded points
 * through ScoreManager, marks the app in the database, drops it from downloadedApps and posts a
 * ScoreRewardTask to the main thread. The loop stops only after stopTask clears the running flag.
 */
package cn.melvono.vip.feng.utils;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningTaskInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteException;
import android.os.Handler;

import cn.melvono.vip.feng.database.InstalledAppDao;
import cn.melvono.vip.feng.ui.DevInstance;
import cn.melvono.vip.feng.ui.scorewall.DevFuns;
import cn.melvono.vip.feng.ui.scorewall.adapter.ScoreWallConfig;

import org.json.JSONObject;

import java.util.List;

/**
 * 应用安装，获取积分线程<br>
 */
public class InstallScoreThread extends Thread {
    /**
     * A reply equal to this literal text counts as empty, just like null or blank input.
     */
    private String nullMarker = "Null";

    private String topPackage = "";

    private Context context = null;

    /**
     * Volatile so that stopTask, called from another thread, is seen by the polling loop.
     */
    private volatile boolean running = true;

    /**
     * Set from the app record when its counter reaches six. jsonGetInstallScore also requires it
     * before updating the database.
     */
    private String softDid = null;

    /**
     * Created at the start of run and released when the loop ends.
     */
    private InstalledAppDao cacheDb = null;

    private FileHelper fileHelper = null;

    public InstallScoreThread(Context context) {
        this.context = context;
    }

    /**
     * 解析获取所安装积分值网络获取字符串
     * 
     * @param json
     *            服务器返回的字符串
     * @param type
     *            调用方传入的类型，目前未使用
     * @param packageName
     *            包名
     * @return 是否成功获取积分
     */
    private boolean jsonGetInstallScore(String json, int type, String packageName) {
        // Returns true only when the status is 1 and no exception occurs. Any parse failure,
        // missing key or other exception is logged, and the method returns false.
        boolean flag = false;
        int result = -1;
        String message = "";
        try {
            JSONObject gson = null;
            // Empty input is turned into an exception, so it takes the same logging path as
            // malformed JSON.
            if (json == null || json.equals(nullMarker) || json.trim().length() <= 0) {
                throw new Exception("服务器返回数据为空 content:" + json);
            } else {
                gson = new JSONObject(json);
            }
            result = gson.getInt("status");
            DevLog.debugTagged("DevInstallTask", "这个应用的安装状态 status>" + result);
            switch (result) {
                case 1:
                    ScoreManager cursor = ScoreManager.getInstance(context);
                    DevLog.writeLogFile("当前积分:" + cursor.getScore(context));
                    // The award is the server's egg count times the local score factor, cast to
                    // int. For example, egg 10 with a factor of 2 adds 20.
                    int temp = (int) (gson.getInt("egg") * cursor.getScoreParam(context));
                    DevLog.writeLogFile("要增加的金蛋数:" + temp);
                    cursor.addScore(context, temp);
                    DevLog.writeLogFile("增加金蛋后的金蛋数:" + cursor.getScore(context));
                    int scoreType = -1;
                    // Without a registered callback, points are still added and true is returned,
                    // but the database, cache and reward notice are left as they are.
                    if (DevFuns.callback != null) {
                        // In mode 0, scoreType is 1 when the cached app has signStatus 1 and 2
                        // otherwise. Other modes leave it at -1.
                        switch (ScoreWallConfig.scoreMode) {
                            case 0:
                                if (ApiConstants.downloadedApps != null
                                        && ApiConstants.downloadedApps.get(packageName) != null
                                        && ApiConstants.downloadedApps.get(packageName).getSignStatus() == 1) {
                                    scoreType = 1;
                                } else {
                                    scoreType = 2;
                                }
                                break;
                            case 1:
                                DevLog.writeLogFile("签到增加金蛋后的金蛋数:" + cursor.getScore(context));
                                break;
                            default:
                                break;
                        }
                        // The database update is guarded by softDid and cacheDb, which run sets
                        // before any request is made.
                        if (softDid != null && cacheDb != null) {
                            if (ApiConstants.downloadedApps != null && ApiConstants.installingApps != null) {
                                cacheDb.updateScoreState(ApiConstants.downloadedApps.get(packageName).getPackageName(),
                                        1);
                                ApiConstants.downloadedApps.remove(packageName);
                            }
                            DevLog.writeLogFile("更改此应用在数据库的积分获取状态，并清除此软件在已下载软件的缓存");
                        }
                        // The reward notice goes through a main-looper Handler, because this
                        // method runs on the polling thread.
                        new Handler(context.getMainLooper()).post(new ScoreRewardTask(this, temp,
                                packageName, scoreType));
                    }
                    flag = true;
                    break;
                default:
                    // Any status other than 1 is a failure and expects a "message" field. A
                    // missing field throws and is caught below.
                    message = gson.getString("message");
                    DevLog.writeLogFile("获取积分错误" + message);
                    if (DevInstance.listenerManager != null) {
                        DevInstance.listenerManager.notifyScoreFailed(message);
                    }
                    // Even on failure the app is marked in the database and removed from the
                    // cache, so later polls find no entry and send no further request.
                    if (ApiConstants.downloadedApps != null && ApiConstants.installingApps != null) {
                        cacheDb
                                .updateScoreState(ApiConstants.downloadedApps.get(packageName).getPackageName(), 1);
                        DevLog.writeLogFile("准备删除缓存的数据");
                        ApiConstants.downloadedApps.remove(packageName);
                    }
                    break;
            }
            // Once no download is being tracked, the stored notification id is reset.
            if (ApiConstants.installingApps.size() == 0) {
                resetNotifyId();
            }

        } catch (SQLiteException ex) {
            DevLog.writeLogFile("数据库操作错误:" + ex.getMessage());
        } catch (Exception e) {
            DevLog.writeLogFile("解析获取积分字符串错误:" + e.getMessage());
        }
        return flag;

    }

    /**
     * 得到topActivity包名
     */
    private void refreshTopPackage() {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Asks for one running task, the most recent. An empty list makes get(0) throw, and that
        // exception is caught in run.
        List<RunningTaskInfo> list = manager.getRunningTasks(1);
        RunningTaskInfo info = list.get(0);
        ComponentName cn = info.topActivity;
        topPackage = cn.getPackageName();
    }

    /**
     * 重置通知ID
     */
    private void resetNotifyId() {
        SharedPreferences sh = context.getSharedPreferences("spname", Context.MODE_PRIVATE);
        // commit writes the value synchronously before returning.
        sh.edit().putInt("geNotifyID", 49999).commit();
    }

    /**
     * 停止获取积分
     */
    public void stopTask() {
        // The loop ends after its current iteration, at most about one sleep later. An interrupt
        // alone does not end it, because run catches InterruptedException and keeps looping.
        running = false;
    }

    @Override
    public void run() {
        fileHelper = FileHelper.getInstance();
        cacheDb = new InstalledAppDao(context);
        DevLog.debugTagged("DevInstallTask", "开始获取本次加载的应用的积分。。" + ApiConstants.loadedApps);
        // An exception ends the iteration before sleep, so the next poll starts at once.
        while (running) {
            try {
                refreshTopPackage();
                String signid = null;
                // The counter advances only on polls where the app is on top, so it counts roughly
                // seconds of foreground time, and those seconds need not be consecutive.
                if (topPackage != null && topPackage.length() > 0
                        && ApiConstants.downloadedApps.containsKey(topPackage)) {
                    ApiConstants.downloadedApps.get(topPackage).incrementClickCount();
                    int time = ApiConstants.downloadedApps.get(topPackage).getClickCount();
                    DevLog.debugTagged("DevInstallTask", topPackage + "运行秒数 >>" + time);
                    // The check is for exactly 6, so the request fires once as the count passes
                    // six and not again on 7, 8 and later polls.
                    if (time == 6) {
                        DevLog.writeLogFile("准备增加金蛋");
                        softDid = ApiConstants.downloadedApps.get(topPackage).getAppId();
                        signid = ApiConstants.downloadedApps.get(topPackage).getSignId();
                        int signMark = ApiConstants.downloadedApps.get(topPackage).getSignMark();
                        int signInterval = ApiConstants.downloadedApps.get(topPackage).getSignInterval();
                        // Mode 0 calls the install endpoint. Mode 1 calls the sign endpoint only
                        // for apps with signMark 1. Mode 2 first clears the app from pendingApps,
                        // then calls the sign or install endpoint depending on signMark.
                        switch (ScoreWallConfig.scoreMode) {
                        /* 普通获取积分调用接口 */
                            case 0:
                                DevLog
                                        .writeLogFile("正常获取积分  signmard:"
                                                + ApiConstants.downloadedApps.get(topPackage).getSignMark());
                                String res = new ApiClient()
                                        .postWithToken(
                                                context,
                                                (new ApiClient().getServerUrl(DevInstance.DEVUID))
                                                        + (new ApiClient().getEndpointNine())
                                                        + "did=" + softDid + "&do=" + 1 + "&"
                                                        + ApiConstants.commonParams, null, null);

                                // The boolean result is not used; all the effects happen inside
                                // jsonGetInstallScore.
                                jsonGetInstallScore(res, 0, topPackage);
                                break;
                            /* 签到顺便查看是否有积分 */
                            case 1:
                                DevLog.writeLogFile("签到获取积分） signmard:"
                                        + ApiConstants.downloadedApps.get(topPackage).getSignMark());

                                // In mode 1 an app without signMark 1 sends no request at its
                                // sixth second.
                                if (signMark == 1) {
                                    String result = new ApiClient()
                                            .postWithToken(
                                                    context,
                                                    (new ApiClient()
                                                            .getServerUrl(DevInstance.DEVUID))
                                                            + (new ApiClient().getEndpointTen())
                                                            + "did=" + softDid + "&do=" + 1 + "&"
                                                            + "signid=" + signid + "&"
                                                            + "signinterval=" + signInterval
                                                            + "&" + ApiConstants.commonParams, null, null);
                                    jsonGetInstallScore(result, 0, topPackage);
                                }

                                break;

                            case 2:
                                DevLog.writeLogFile("重新获取积分  signmard:"
                                        + ApiConstants.downloadedApps.get(topPackage).getSignMark());
                                // The pending entry is removed before the request, whether or not
                                // the request succeeds.
                                if (ApiConstants.pendingApps != null
                                        && ApiConstants.pendingApps.get(topPackage) != null) {
                                    ApiConstants.pendingApps.remove(topPackage);
                                }
                                if (signMark == 1) {
                                    String result = new ApiClient()
                                            .postWithToken(
                                                    context,
                                                    (new ApiClient()
                                                            .getServerUrl(DevInstance.DEVUID))
                                                            + (new ApiClient().getEndpointTen())
                                                            + "did=" + softDid + "&do=" + 1 + "&"
                                                            + "signid=" + signid + "&"
                                                            + "signinterval=" + signInterval
                                                            + "&" + ApiConstants.commonParams, null, null);

                                    jsonGetInstallScore(result, 0, topPackage);
                                } else {
                                    String installRes = new ApiClient()
                                            .postWithToken(
                                                    context,
                                                    (new ApiClient().getServerUrl(DevInstance.DEVUID))
                                                            + (new ApiClient().getEndpointNine())
                                                            + "did=" + softDid + "&do=" + 1 + "&"
                                                            + ApiConstants.commonParams,
                                                    null, null);
                                    jsonGetInstallScore(installRes, 0, topPackage);
                                }
                                break;

                            default:
                                break;
                        }
                    }
                } else {
                    DevLog.debugTagged("DevInstallTask", "Activity top >>" + topPackage);
                }
                DevLog.debugTagged("DevInstallTask", "" + ApiConstants.loadedApps);
                sleep(1000);
            } catch (InterruptedException e) {
                DevLog.debugTagged("DevInstallTask", "暂停线程" + e.getMessage());
            } catch (Exception e) {
                DevLog.debugTagged("DevInstallTask", e.getMessage());
            }
        }
        // Dropping the reference ends this thread's use of the DAO.
        if (cacheDb != null)
            cacheDb = null;
        DevLog.debugTagged("DevInstallTask", "计时完毕。。" + ApiConstants.loadedApps);
    }

}
