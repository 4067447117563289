package cn.melvono.vip.feng.utils;

class CacheCleanupTask implements Runnable {
    final DownloadEventListener owner;

    private final String packageName;

    CacheCleanupTask(DownloadEventListener listener, String packageName) {
        this.owner = listener;
        this.packageName = packageName;
    }


    @Override
    public void run() {
        if ((ApiConstants.downloadedApps != null)
                && (!ApiConstants.downloadedApps.containsKey(this.packageName)))
            ApiConstants.installingApps.remove(this.packageName);
    }
}
