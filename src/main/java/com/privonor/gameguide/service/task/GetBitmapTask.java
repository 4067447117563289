package com.privonor.gameguide.service.task;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import com.shejiaomao.core.util.StringUtil;
import com.privonor.gameguide.service.adapter.VideoListAdapter;
import com.privonor.gameguide.service.adapter.VideoListHolder;

import java.io.InputStream;
import java.net.URL;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GetBitmapTask extends AsyncTask<Void, Void, Bitmap> {

	private Logger logger = LoggerFactory.getLogger(getClass());
	private VideoListAdapter mAdapter = null;
	private VideoListHolder mHolder = null;
	private String mUrl = null;

	public GetBitmapTask(Context context, VideoListAdapter adapter, VideoListHolder holder) {
		mAdapter = adapter;
		mHolder = holder;
		mUrl = holder.getBitmapUrl();
	}

	@Override
	protected Bitmap doInBackground(Void... params) {
		if (StringUtil.isEmpty(mUrl)) {
			return null;
		}
		try {
			InputStream in = new URL(mUrl).openStream();
			try {
				return BitmapFactory.decodeStream(in);
			} finally {
				in.close();
			}
		} catch (Exception e) {
			logger.debug("debug", e);
			return null;
		}
	}

	@Override
	protected void onPostExecute(Bitmap result) {
		super.onPostExecute(result);
		// the holder's view may show another video by now
		if (result != null && mUrl.equals(mHolder.getBitmapUrl())) {
			mHolder.setBitmap(result);
			mAdapter.notifyDataSetChanged();
		}
	}
}
