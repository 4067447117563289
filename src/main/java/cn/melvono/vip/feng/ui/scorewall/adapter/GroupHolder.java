package cn.melvono.vip.feng.ui.scorewall.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 积分墙分组标题: 展开箭头和标题
 */
class GroupHolder {
	final LinearLayout rootView;
	final ImageView arrowView;
	final TextView titleView;

	/**
	 * 10dp padding around the row; the title gets 10dp only on its left so it stands off the
	 * arrow.
	 */
	GroupHolder(ScoreWallAdapter adapter, Context context) {
		int pad = adapter.dimenHelper.dipToPx(context, 10);
		rootView = new LinearLayout(context);
		rootView.setGravity(Gravity.CENTER_VERTICAL);
		rootView.setPadding(pad, pad, pad, pad);
		arrowView = new ImageView(context);
		rootView.addView(arrowView);
		titleView = new TextView(context);
		titleView.setTextColor(Color.DKGRAY);
		titleView.setPadding(pad, 0, 0, 0);
		rootView.addView(titleView);
	}
}
