package cn.melvono.vip.feng.ui.utils;

import cn.melvono.vip.feng.ui.info.DevOnlyInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 把广告结果分发给所有DevListener
 */
public class ListenerManager {
	private List<DevListener> listeners = new ArrayList<DevListener>();

	public void addListener(DevListener listener) {
		if (listener != null && !listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	public void setInfoList(List infos) {
		for (DevListener listener : listeners) {
			listener.onDumutipleInfo(infos);
		}
	}

	public void notifyInfoLoaded(DevOnlyInfo info) {
		for (DevListener listener : listeners) {
			listener.onSingleInfo(info);
		}
	}

	public void notifyScoreAdded(int score) {
		for (DevListener listener : listeners) {
			listener.onDevSucceed(score);
		}
	}

	public void notifyScoreFailed(String error) {
		for (DevListener listener : listeners) {
			listener.onDevFailed(error);
		}
	}
}
