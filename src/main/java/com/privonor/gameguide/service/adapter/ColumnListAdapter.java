/*
 * Feeds a grid of columns: it starts with the four built-in columns from Keys, and after each
 * successful addToDivider it trims or pads the list to nine entries. getView reuses ColumnHolder
 * tags and sizes each cell to a third of the parent height. It shows a name and icon for every
 * entry except placeholders, whose views stay hidden after reset.
 */
package com.privonor.gameguide.service.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import com.shejiaomao.core.entity.Column;
import com.shejiaomao.util.ResUtil;
import com.shejiaomao.widget.BaseListAdapter;
import com.privonor.gameguide.common.Keys;

import java.util.List;

public class ColumnListAdapter extends BaseListAdapter<Column> {

	/**
	 * Nine icon names, one per grid slot; indexes 6 to 8 are the fixed icons for the video, gift
	 * and discussion columns.
	 */
	private final String[] imageArray = new String[] {
			"btn_icon_introduction", "btn_icon_newhand", "btn_icon_master",
			"btn_icon_character", "btn_icon_weapon", "btn_icon_magic",
			"btn_icon_video", "btn_icon_gift", "btn_icon_bbs" };

	public ColumnListAdapter(Context context) {
		super(context);

		initData();
	}

	private void initData() {
		dataList.add(Keys.COLUMN_OFFICE);
		dataList.add(Keys.COLUMN_VIDEO);
		dataList.add(Keys.COLUMN_GIFT);
		dataList.add(Keys.COLUMN_BBS);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ColumnHolder holder = null;

		if (convertView == null) {
			int resId = ResUtil.getLayoutResId(context, "gridview_item_layout");
			convertView = inflater.inflate(resId, null);

			// 获得Holder对象
			holder = new ColumnHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ColumnHolder) convertView.getTag();
		}

		// 重置Holder属性值
		holder.reset();

		// Positions past the list end return the cell blank, as reset left it.
		if (position < dataList.size()) {
			Column column = getItem(position);

			// A parent 900 pixels tall gives 300-pixel cells; sizing is skipped while the parent
			// is unmeasured and reports 0.
			int parentHeight = parent.getHeight();
			if (parentHeight != 0) {
				AbsListView.LayoutParams params = new AbsListView.LayoutParams(
						AbsListView.LayoutParams.MATCH_PARENT, parentHeight / 3);

				convertView.setLayoutParams(params);
			}

			// Placeholders skip this branch and stay invisible but still take up their slot.
			if (column.getColumnId() != Keys.COLUMN_PLACEHOLDER_ID) {
				holder.mTvText.setVisibility(View.VISIBLE);
				holder.mTvText.setText(column.getName());

				holder.mIvIcon.setVisibility(View.VISIBLE);
				int imgResId = getDrawableId(column, position);

				holder.mIvIcon.setImageResource(imgResId);
			}
		}

		return convertView;
	}

	@Override
	public boolean addToDivider(Column value, List<Column> list) {
		boolean isSuccess = super.addToDivider(value, list);

		if (isSuccess) {
			// Cut or pad to exactly nine entries. For example, 12 entries lose the last three, and
			// 5 entries gain four copies of the shared placeholder. This keeps positions within
			// imageArray's nine names.
			while (dataList.size() > 9) {
				dataList.remove(dataList.size() - 1);
			}

			while (dataList.size() < 9) {
				dataList.add(Keys.COLUMN_PLACEHOLDER);
			}

			notifyDataSetChanged();
		}

		return isSuccess;
	}

	private int getDrawableId(Column column, int position) {
		String drawableName = "btn_icon_introduction";
		// Columns with no fixed case, including the official-site id, take the icon at their own
		// position.
		switch (column.getColumnId()) {
		case Keys.COLUMN_VIDEO_ID:
			drawableName = imageArray[6];
			break;
		case Keys.COLUMN_GIFT_ID:
			drawableName = imageArray[7];
			break;
		case Keys.COLUMN_PLACEHOLDER_ID:
			drawableName = "btn_icon_introduction";
			break;
		case Keys.COLUMN_BBS_ID:
			drawableName = imageArray[8];
			break;
		default:
			drawableName = imageArray[position];
			break;
		}

		return ResUtil.getDrawableResId(context, drawableName);
	}

}
