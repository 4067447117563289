package cn.melvono.vip.feng.utils;

import cn.melvono.vip.feng.ui.DevInstance;
import cn.melvono.vip.feng.ui.scorewall.DevFuns;
import cn.melvono.vip.feng.ui.scorewall.adapter.ScoreWallConfig;

class ScoreRewardTask implements Runnable {
    private final int eggCount;
    private final String softDid;
    private final int status;
    final InstallScoreThread owner;

    ScoreRewardTask(InstallScoreThread owner,
            int eggCount, String softDid, int status) {
        this.owner = owner;
        this.eggCount = eggCount;
        this.softDid = softDid;
        this.status = status;
    }

    @Override
    public void run() {
        DevInstance.listenerManager.notifyScoreAdded(this.eggCount);
        DevFuns.callback.onScoreObtained(this.softDid, ScoreWallConfig.scoreMode, this.status);
    }
}
