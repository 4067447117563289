package cn.melvono.vip.feng.ui.popup;

import android.app.Dialog;
import android.content.Context;

/**
 * 插屏控制器：加载插屏广告，显示与关闭
 */
public class PopController {
	private static PopController instance = null;
	private DevPopAd popAd = null;
	// 最近显示的插屏, 重新加载后仍可关闭
	private Dialog shownDialog = null;

	/**
	 * Every call builds a fresh DevPopAd and starts loading it, even when the instance already
	 * exists, so show() always uses the most recent load.
	 */
	public static PopController getInstance(Context context) {
		if (instance == null) {
			instance = new PopController();
		}
		instance.popAd = new DevPopAd(context);
		instance.popAd.execute(new Void[0]);
		return instance;
	}

	public void show(Context context) {
		popAd.showAd(context);
		// The dialog is taken after showAd, so close() can still reach it after a later
		// getInstance replaces popAd.
		shownDialog = popAd.getDialog();
	}

	public void close() {
		Dialog dialog = shownDialog;
		if (dialog != null) {
			dialog.cancel();
		}
	}
}
