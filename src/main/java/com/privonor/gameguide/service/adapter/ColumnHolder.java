/*
 * Holder for one grid cell that finds the text and icon views by resource name once per inflated
 * view. reset hides both with INVISIBLE, so a cleared cell keeps its space.
 */
package com.privonor.gameguide.service.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.shejiaomao.util.ResUtil;

public class ColumnHolder extends BaseHolder {

	TextView mTvText = null;
	ImageView mIvIcon = null;

	public ColumnHolder(View view) {
		super(view);

		int resId = ResUtil.getIdResId(context, "tvText");
		mTvText = (TextView) view.findViewById(resId);

		resId = ResUtil.getIdResId(context, "ivIcon");
		mIvIcon = (ImageView) view.findViewById(resId);
	}

	@Override
	public void reset() {
		mTvText.setVisibility(View.INVISIBLE);
		mIvIcon.setVisibility(View.INVISIBLE);
	}

	@Override
	public void recycle() {

	}

}
