package cn.melvono.vip.feng.ui.utils;

/**
 * 持有当前积分墙，得分后通知它
 */
public class FunsHolder {
	private AppInstallListener listener = null;

	public void bind(AppInstallListener listener) {
		this.listener = listener;
	}

	public void onScoreObtained(String packageName, int from, int to) {
		if (listener != null) {
			listener.onAppStateChanged(packageName, from, to);
		}
	}
}
