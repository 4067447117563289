/*
 * Click handler for a row's icon, doing the same as the action button: stores the group index in
 * ScoreWallConfig.scoreMode, then calls installOrOpen for the row's app.
 */
package cn.melvono.vip.feng.ui.scorewall.adapter;

import android.view.View;

import cn.melvono.vip.feng.model.AppInfo;

class IconClickListener implements View.OnClickListener {
	final ScoreWallAdapter adapter;
	private final int gid;
	private final AppInfo info;

	IconClickListener(ScoreWallAdapter adapter, int gid, AppInfo info) {
		this.adapter = adapter;
		this.gid = gid;
		this.info = info;
	}

	@Override
	public void onClick(View view) {
		ScoreWallConfig.scoreMode = gid;
		this.adapter.installOrOpen(this.info);
	}
}
