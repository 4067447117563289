package cn.melvono.vip.feng.ui.scorewall.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

/**
 * 空分组的提示行
 */
class SpecialHolder {
	final TextView rootView;
	final TextView titleView;

	SpecialHolder(ScoreWallAdapter adapter, Context context) {
		int pad = adapter.dimenHelper.dipToPx(context, 15);
		rootView = new TextView(context);
		rootView.setGravity(Gravity.CENTER);
		rootView.setBackgroundColor(Color.WHITE);
		rootView.setTextColor(Color.GRAY);
		rootView.setPadding(pad, pad, pad, pad);
		// titleView is the same TextView as rootView, so callers can set text through titleView as
		// with the other holders.
		titleView = rootView;
	}
}
