package cn.melvono.vip.feng.ui.utils;

import cn.melvono.vip.feng.ui.info.DevOnlyInfo;

import java.util.List;

/**
 * 广告回调监听器
 */
public interface DevListener {
	void onDevSucceed(int money);

	void onDevFailed(String error);

	void onDumutipleInfo(List infos);

	void onSingleInfo(DevOnlyInfo response);
}
