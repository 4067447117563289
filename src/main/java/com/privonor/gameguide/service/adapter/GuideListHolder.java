/*
 * Holder for an article row that finds the date and title TextViews by resource name once per
 * inflated view. reset and recycle do nothing because the adapter rewrites both views on each
 * bind.
 */
package com.privonor.gameguide.service.adapter;

import android.view.View;
import android.widget.TextView;

import com.shejiaomao.util.ResUtil;

public class GuideListHolder extends BaseHolder {

	TextView mTVDate = null;
	TextView mTVTitle = null;

	public GuideListHolder(View view) {
		super(view);

		int resId = ResUtil.getIdResId(context, "tvDate");
		this.mTVDate = (TextView) view.findViewById(resId);

		resId = ResUtil.getIdResId(context, "tvTitle");
		this.mTVTitle = (TextView) view.findViewById(resId);
	}

	@Override
	public void reset() {

	}

	@Override
	public void recycle() {

	}
}
