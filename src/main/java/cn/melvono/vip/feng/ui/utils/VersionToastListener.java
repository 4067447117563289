package cn.melvono.vip.feng.ui.utils;

import android.content.Context;
import android.view.View;
import android.widget.Toast;

import cn.melvono.vip.feng.ui.DevInstance;

/**
 * 长按显示SDK版本
 */
public class VersionToastListener implements View.OnLongClickListener {
	private final Context context;

	public VersionToastListener(Context context) {
		this.context = context;
	}

	@Override
	public boolean onLongClick(View v) {
		Toast.makeText(context, "SDK " + DevInstance.getInstance().getDevVersion(),
				Toast.LENGTH_SHORT).show();
		return true;
	}
}
