package cn.melvono.vip.feng.ui.utils;

/**
 * 应用得分后在积分墙里移动分类
 */
public interface AppInstallListener {
	void onAppStateChanged(String packageName, int from, int to);
}
