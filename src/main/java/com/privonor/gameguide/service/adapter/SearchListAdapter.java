/*
 * Shows search-result articles in the same item_game_guide_list row layout as the guide list. It
 * keeps a SearchListHolder as each row's tag and formats the creation date with Android's
 * DateFormat.
 */
package com.privonor.gameguide.service.adapter;

import android.content.Context;
import android.text.format.DateFormat;
import android.view.View;
import android.view.ViewGroup;

import com.shejiaomao.core.entity.Article;
import com.shejiaomao.util.ResUtil;
import com.shejiaomao.widget.BaseListAdapter;

import java.util.Date;

public class SearchListAdapter extends BaseListAdapter<Article> {

	public SearchListAdapter(Context context) {
		super(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Article article = getItem(position);
		SearchListHolder holder = null;

		if (convertView == null) {
			int resId = ResUtil.getLayoutResId(context, "item_game_guide_list");
			convertView = inflater.inflate(resId, null);
			holder = new SearchListHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (SearchListHolder) convertView.getTag();
		}

		Date date = article.getCreatedAt();

		// A date of March 7 becomes "03-07"; both views are rewritten on each call, so recycled
		// rows keep no old text.
		String strDate = DateFormat.format("MM-dd", date).toString();
		holder.mTVDate.setText(strDate);
		holder.mTVTitle.setText(article.getTitle());

		return convertView;
	}
}
