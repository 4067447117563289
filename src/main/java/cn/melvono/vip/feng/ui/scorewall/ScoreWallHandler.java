/*
 * Handler that applies UI updates to the shared DevFuns state, chosen by the message's what code:
 * refreshing the list, hiding or showing the progress bar, adding, inserting or replacing items in
 * one group's child list, copying a loaded icon onto matching items, and showing the total score.
 * arg1 carries the group index and obj the AppInfo. Each added item starts an IconLoader, and the
 * icon case then sends code 0 so the list redraws.
 */
package cn.melvono.vip.feng.ui.scorewall;

import android.os.Handler;
import android.os.Message;
import android.view.View;

import cn.melvono.vip.feng.model.AppInfo;

import java.util.List;

class ScoreWallHandler extends Handler {
	final DevFuns funs;

	ScoreWallHandler(DevFuns funs) {
		this.funs = funs;
	}

	@Override
	public void handleMessage(Message msg) {
		// Only the list cases (3 to 6) use gid, and it must be a valid index into childLists,
		// otherwise get throws IndexOutOfBoundsException.
		int gid = msg.arg1;
		switch (msg.what) {
		// 刷新
		case 0:
			// The flag is cleared first, so attaching the adapter and expanding every group
			// happens only on the first refresh; later refreshes only notify the adapter.
			if (this.funs.firstRefresh) {
				this.funs.firstRefresh = false;
				if (this.funs.listView != null && this.funs.adapter != null) {
					this.funs.listView.setAdapter(this.funs.adapter);
					if (this.funs.groupTitles != null && this.funs.groupTitles.size() > 0) {
						for (int i = 0; i < this.funs.groupTitles.size(); i++)
							this.funs.listView.expandGroup(i);
					}
				}
			}
			if (this.funs.adapter != null)
				this.funs.adapter.notifyDataSetChanged();
			break;
		// 隐藏
		case 1:
			if (this.funs.progressBar != null)
				this.funs.progressBar.setVisibility(View.GONE);
			break;
		// 显示
		case 2:
			if (this.funs.progressBar != null)
				this.funs.progressBar.setVisibility(View.VISIBLE);
			break;
		// 添加
		case 3:
			if (this.funs.childLists != null) {
				AppInfo info = (AppInfo) msg.obj;
				// Appends at the end, while case 4 puts the item at position 0 so it shows first
				// in its group.
				this.funs.childLists.get(gid).add(info);
				new IconLoader(this.funs, info, gid).start();
			}
			break;
		// 插入
		case 4:
			if (this.funs.childLists != null) {
				AppInfo info = (AppInfo) msg.obj;
				this.funs.childLists.get(gid).add(0, info);
				new IconLoader(this.funs, info, gid).start();
			}
			break;
		// 设置图标
		case 5:
			if (this.funs.childLists != null) {
				AppInfo updateInfo = (AppInfo) msg.obj;
				// Every item in the group whose package name equals updateInfo's gets its icon, so
				// duplicates all update; items with a null or empty package name never match.
				for (int i = 0; i < this.funs.childLists.get(gid).size(); i++) {
					String packageName = this.funs.childLists.get(gid).get(i).getPackageName();
					if (this.funs.childLists.get(gid).size() > 0) {
						// 有相同的包名，就把指定的updateInfo的bitmap图片赋值给列表this.funs.childLists.get(gid)中相应位置的item
						if (null != packageName && packageName.length() > 0 && (packageName.equals(updateInfo.getPackageName())))
							this.funs.childLists.get(gid).get(i).setIcon(updateInfo.getIcon());
					}
				}
				// Code 0 is the refresh case of this switch.
				this.funs.sendWhat(0);
			}
			break;
		// 重设
		case 6:
			if (this.funs.childLists != null) {
				AppInfo info = (AppInfo) msg.obj;
				// A reset leaves the group holding only this one item.
				this.funs.childLists.get(gid).clear();
				this.funs.childLists.get(gid).add(0, info);
				new IconLoader(this.funs, info, gid).start();
			}
			if (this.funs.adapter != null)
				this.funs.adapter.notifyDataSetChanged();
			break;
		// 刷新列表
		case 7:
			if (this.funs.adapter != null)
				this.funs.adapter.notifyDataSetChanged();
			break;
		// 显示总积分
		case 8:
			if (this.funs.scoreView != null)
				this.funs.scoreView.setText(String.valueOf(this.funs.scoreHelper.getScore(this.funs.context)));
			break;
		}
	}
}
