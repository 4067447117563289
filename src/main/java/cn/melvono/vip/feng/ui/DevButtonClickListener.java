package cn.melvono.vip.feng.ui;

import android.view.View;

class DevButtonClickListener implements View.OnClickListener {
	final DevInstance owner;

	DevButtonClickListener(DevInstance owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(View v) {
		owner.showPopGe(owner);
	}
}
