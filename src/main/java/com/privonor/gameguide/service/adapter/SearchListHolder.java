/*
 * Holder for a search-result row that finds the date and title TextViews by resource name once per
 * inflated view. reset and recycle do nothing because every bind rewrites both views.
 */
package com.privonor.gameguide.service.adapter;

import android.view.View;
import android.widget.TextView;

import com.shejiaomao.util.ResUtil;

public class SearchListHolder extends BaseHolder {

	TextView mTVDate = null;
	TextView mTVTitle = null;

	public SearchListHolder(View view) {
		super(view);

		int resId = ResUtil.getIdResId(context, "tvDate");
		mTVDate = (TextView) view.findViewById(resId);

		resId = ResUtil.getIdResId(context, "tvTitle");
		mTVTitle = (TextView) view.findViewById(resId);
	}

	@Override
	public void reset() {

	}

	@Override
	public void recycle() {

	}
}
