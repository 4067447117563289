/*
 * Runnable, posted to the UI handler, that shows a long toast saying a reward unit is granted
 * after running the app ten seconds, only when sign mark is 1, 2 or 4.
 */
package cn.melvono.vip.feng.ui.scorewall.adapter;

import android.widget.Toast;

import cn.melvono.vip.feng.model.AppInfo;
import cn.melvono.vip.feng.utils.ScoreManager;

class DelayedToastTask implements Runnable {
	final ScoreWallAdapter adapter;
	private final AppInfo info;

	DelayedToastTask(ScoreWallAdapter adapter, AppInfo info) {
		this.adapter = adapter;
		this.info = info;
	}

	@Override
	public void run() {
		// 提示运行10秒后可获得积分
		if (info.getSignMark() == 2 || info.getSignMark() == 1 || info.getSignMark() == 4) {
			// The unit text comes from ScoreManager on each run, so it reflects the current
			// configuration.
			Toast.makeText(adapter.context, "运行程序10秒之后可以获取" + ScoreManager.getInstance(adapter.context).getButtonUnit(adapter.context) + "哦。", Toast.LENGTH_LONG).show();
		}
	}
}
