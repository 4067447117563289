package cn.melvono.vip.feng.utils;

import cn.melvono.vip.feng.model.InstalledApp;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * SDK共享状态
 */
public class ApiConstants {
    public static final int DEFAULT_ICON = android.R.drawable.sym_def_app_icon;

    // 设备参数串，每个请求都带上
    public static String commonParams = "";

    // 下载中 / 已安装待得分的应用，按包名
    public static HashMap<String, InstalledApp> installingApps = new HashMap<String, InstalledApp>();
    public static HashMap<String, InstalledApp> downloadedApps = new HashMap<String, InstalledApp>();
    public static HashMap<String, Integer> pendingApps = new HashMap<String, Integer>();
    public static HashMap<String, String> pendingPackages = new HashMap<String, String>();
    public static ArrayList<Integer> downloadingIds = null;
    public static HashMap<String, InstalledApp> loadedApps = null;
    public static List downloadCache = null;
    public static List downloadTasks = null;
    public static List downloadApps = null;

    public static boolean hasNewVersion = false;
    public static int defaultScore = 0;
    public static int notifyIcon = android.R.drawable.stat_sys_download;
}
