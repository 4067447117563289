/*
 * Thread that loads one item's icon from its URL. The icon is stored only if the item's package is
 * still in the given group of the owner's lists, and then message 5 is posted with the item and
 * the group index.
 */
package cn.melvono.vip.feng.ui.scorewall;

import android.graphics.Bitmap;

import cn.melvono.vip.feng.model.AppInfo;

class IconLoader extends Thread {
	private AppInfo item = null;
	private int groupIndex = -1;

	final DevFuns owner;
	public IconLoader(DevFuns wall,AppInfo item, int groupIndex) {
		owner = wall;
		this.item = item;
		this.groupIndex = groupIndex;
	}

	@SuppressWarnings({ "unchecked", "deprecation" })
	public void run() {
		if (owner.childLists != null) {
			int count = owner.childLists.get(groupIndex).size();
			for (int index = 0; index < count; index++) {
				// Package names are compared without regard to case. The first match ends the
				// thread whether or not a bitmap was loaded.
				String packageName = owner.childLists.get(groupIndex).get(index).getPackageName();
				if (item != null && packageName != null
						&& packageName.equalsIgnoreCase(item.getPackageName())) {
					Bitmap icon = owner.imageLoader.loadBitmap(null, null, item.getUrl());
					if (icon != null) {
						item.setIcon(icon);
						owner.sendMessage(5, item, groupIndex);
					}
					return;
				}
			}
		}
	}
}
