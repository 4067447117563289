package cn.melvono.vip.feng.ui.scorewall;

import android.view.View;

class BackClickListener implements View.OnClickListener {
	final DevFuns funs;

	BackClickListener(DevFuns funs) {
		this.funs = funs;
	}

	@Override
	public void onClick(View view) {
		this.funs.finish();
	}
}
