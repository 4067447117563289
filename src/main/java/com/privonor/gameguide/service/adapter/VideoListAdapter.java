/*
 * Lists videos with a title, description and thumbnail. Each holder remembers which URL its bitmap
 * belongs to, and a GetBitmapTask is started whenever that bitmap is missing or belongs to a
 * different URL.
 */
package com.privonor.gameguide.service.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.shejiaomao.core.entity.Video;
import com.shejiaomao.util.ResUtil;
import com.shejiaomao.widget.BaseListAdapter;
import com.privonor.gameguide.service.task.GetBitmapTask;

public class VideoListAdapter extends BaseListAdapter<Video> {

	private Context mContext = null;

	public VideoListAdapter(Context context) {
		super(context);

		mContext = context;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Video item = getItem(position);
		VideoListHolder holder = null;

		if (convertView == null) {
			int resId = ResUtil.getLayoutResId(mContext, "item_video_list");
			convertView = inflater.inflate(resId, null);
			holder = new VideoListHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (VideoListHolder) convertView.getTag();
		}

		holder.mTvTitle.setText(item.getTitle());
		holder.mTvContent.setText(item.getDescr());

		// The cached bitmap is reused only for this same URL. Otherwise the new URL is recorded,
		// the old bitmap is dropped and the icon is blanked, so a recycled row doesn't show
		// another video's picture while the new one loads.
		if (holder.getBitmap() != null && holder.getBitmapUrl().equals(item.getThumbnailPictureUrl())) {
			holder.mIvIcon.setImageBitmap(holder.getBitmap());
		} else {
			String url = item.getThumbnailPictureUrl();
			holder.setBitmapUrl(url);
			holder.setBitmap(null);
			holder.mIvIcon.setImageDrawable(null);

			try {
				// The task is given both this adapter and the holder whose URL was just set.
				GetBitmapTask task = new GetBitmapTask(mContext, this, holder);
				task.execute();
			} catch (Exception e) {
				// do nothing
			}
		}

		return convertView;
	}

}
