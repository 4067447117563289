package cn.melvono.vip.feng.utils;

class CacheCleanupTask implements Runnable {
    final DownloadEventListener owner;

    CacheCleanupTask(DownloadEventListener listener) {
        this.owner = listener;
    }


    @Override
    public void run() {
        if ((ApiConstants.downloadedApps != null)
                && (!ApiConstants.downloadedApps.containsKey(this.owner.owner.packageName)))
            ApiConstants.installingApps.remove(this.owner.owner.packageName);
    }
}
