/*
 * Posted five minutes after a download finishes, this task drops the package from installingApps
 * unless downloadedApps has recorded it by then.
 */
package cn.melvono.vip.feng.utils;

class CacheCleanupTask implements Runnable {
    private final String packageName;

    CacheCleanupTask(String packageName) {
        this.packageName = packageName;
    }


    @Override
    public void run() {
        if ((ApiConstants.downloadedApps != null)
                && (!ApiConstants.downloadedApps.containsKey(this.packageName)))
            ApiConstants.installingApps.remove(this.packageName);
    }
}
