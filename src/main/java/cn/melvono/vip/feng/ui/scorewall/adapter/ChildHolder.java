package cn.melvono.vip.feng.ui.scorewall.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 积分墙应用行: 图标, 名称, 描述, 附加描述, 操作按钮
 */
class ChildHolder {
	final LinearLayout rootView;
	final FrameLayout iconButton;
	final ImageView iconView;
	final TextView titleView;
	final TextView descView;
	final TextView extraView;
	final Button actionButton;

	/**
	 * Builds the row in code. Sizes are in dip through dimenHelper: 8dp padding around the row and
	 * a fixed 48dp square icon.
	 */
	ChildHolder(ScoreWallAdapter adapter, Context context) {
		int pad = adapter.dimenHelper.dipToPx(context, 8);
		int iconSize = adapter.dimenHelper.dipToPx(context, 48);
		rootView = new LinearLayout(context);
		rootView.setGravity(Gravity.CENTER_VERTICAL);
		rootView.setBackgroundColor(Color.WHITE);
		rootView.setPadding(pad, pad, pad, pad);
		iconButton = new FrameLayout(context);
		iconView = new ImageView(context);
		iconButton.addView(iconView, new FrameLayout.LayoutParams(iconSize, iconSize));
		rootView.addView(iconButton);
		LinearLayout texts = new LinearLayout(context);
		texts.setOrientation(LinearLayout.VERTICAL);
		texts.setPadding(pad, 0, pad, 0);
		titleView = new TextView(context);
		titleView.setTextColor(Color.BLACK);
		titleView.setTextSize(16);
		descView = new TextView(context);
		// One line only, so a long description cannot make this row taller than its neighbours.
		descView.setSingleLine(true);
		extraView = new TextView(context);
		texts.addView(titleView);
		texts.addView(descView);
		texts.addView(extraView);
		// Width 0 with weight 1 gives the text column all the width left between the icon and the
		// button, so a long title never pushes the button off the row.
		rootView.addView(texts, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		actionButton = new Button(context);
		rootView.addView(actionButton);
	}
}
