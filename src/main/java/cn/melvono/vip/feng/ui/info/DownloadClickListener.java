package cn.melvono.vip.feng.ui.info;

import android.graphics.Bitmap;
import android.view.View;

import cn.melvono.vip.feng.utils.ApiClient;

/**
 * 单个广告界面的免费下载
 */
class DownloadClickListener implements View.OnClickListener {
	final DevOnlyInfo owner;
	private final DevOnlyInfo info;

	DownloadClickListener(DevOnlyInfo owner, Bitmap icon, DevOnlyInfo info) {
		this.owner = owner;
		this.info = info;
	}

	@Override
	public void onClick(View v) {
		String version = new ApiClient().getApiVersion(owner.context);
		if (new ApiClient().isNavigateSDSupported()) {
			new ApiClient().surf(owner.context, info.getSoftDownUrl(), "AD",
					info.getSoftID(), info.getSoftPackageName(), version,
					info.getSignId(), info.getSignType(), info.getSignMark(),
					info.getSignMess(), info.getSignStatus(), 1);
		}
	}
}
