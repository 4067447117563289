/*
 * Runs on the main thread after InstallScoreThread confirms an award. It reports the point count
 * to DevInstance.listenerManager, then gives DevFuns.callback the package, the current scoreMode
 * and the scoreType, which is 1, 2 or -1.
 */
package cn.melvono.vip.feng.utils;

import cn.melvono.vip.feng.ui.DevInstance;
import cn.melvono.vip.feng.ui.scorewall.DevFuns;
import cn.melvono.vip.feng.ui.scorewall.adapter.ScoreWallConfig;

class ScoreRewardTask implements Runnable {
    private final int eggCount;
    private final String packageName;
    private final int scoreType;
    final InstallScoreThread owner;

    ScoreRewardTask(InstallScoreThread owner,
            int eggCount, String packageName, int scoreType) {
        this.owner = owner;
        this.eggCount = eggCount;
        this.packageName = packageName;
        this.scoreType = scoreType;
    }

    @Override
    public void run() {
        DevInstance.listenerManager.notifyScoreAdded(this.eggCount);
        // scoreMode is read at run time, not when the task was created.
        DevFuns.callback.onScoreObtained(this.packageName, ScoreWallConfig.scoreMode, this.scoreType);
    }
}
