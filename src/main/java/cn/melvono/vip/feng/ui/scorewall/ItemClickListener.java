package cn.melvono.vip.feng.ui.scorewall;

import android.view.View;
import android.widget.AdapterView;

/**
 * Row clicks are only logged here; they start no download and open nothing.
 */
class ItemClickListener implements AdapterView.OnItemClickListener {
	final DevFuns funs;

	ItemClickListener(DevFuns funs) {
		this.funs = funs;
	}

	@Override
	public void onItemClick(AdapterView parent, View view, int position, long id) {
		// 应用的点击由按钮和图标处理
		this.funs.logDebug("onItemClick position:" + position);
	}
}
