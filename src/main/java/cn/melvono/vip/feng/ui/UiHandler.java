package cn.melvono.vip.feng.ui;

import android.os.Handler;
import android.os.Looper;

/**
 * 主线程消息传递
 */
public class UiHandler extends Handler {
	UiHandler(DevInstance owner, Looper looper) {
		super(looper);
	}
}
