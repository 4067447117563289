/*
 * Lists articles in item_game_guide_list rows, reusing each row's GuideListHolder through its tag.
 * Each row shows the creation date as month-day, formatted by DateTimeUtil, beside the title.
 */
package com.privonor.gameguide.service.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.shejiaomao.core.entity.Article;
import com.shejiaomao.core.util.DateTimeUtil;
import com.shejiaomao.util.ResUtil;
import com.shejiaomao.widget.BaseListAdapter;

public class GuideListAdapter extends BaseListAdapter<Article> {

	private Context mContext = null;

	public GuideListAdapter(Context context) {
		super(context);

		mContext = context;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		GuideListHolder holder = null;
		Article item = getItem(position);

		if (convertView == null) {
			int resId = ResUtil.getLayoutResId(mContext, "item_game_guide_list");
			convertView = inflater.inflate(resId, null);
			holder = new GuideListHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (GuideListHolder) convertView.getTag();
		}

		// Date and title are set on every call, overwriting whatever a reused row showed, so the
		// holder needs no reset.
		String strShow = DateTimeUtil.getFormatString(item.getCreatedAt(), "MM-dd");
		holder.mTVDate.setText(strShow);
		holder.mTVTitle.setText(item.getTitle());
		return convertView;
	}
}
