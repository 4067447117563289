/*
 * Holder for a video row. Besides the icon, title and description views, it carries the bitmap
 * shown in the icon and the URL that bitmap came from, which VideoListAdapter compares to decide
 * whether to reload.
 */
package com.privonor.gameguide.service.adapter;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.shejiaomao.util.ResUtil;

public class VideoListHolder extends BaseHolder {
	
	ImageView mIvIcon = null;
	TextView mTvTitle = null;
	TextView mTvContent = null;
	
	/**
	 * Both fields start null; the adapter sets the URL and nulls the bitmap together before
	 * starting a load.
	 */
	Bitmap mBitmap = null;
	String mBitmapUrl = null;
	
	
	public VideoListHolder(View view) {
		super(view);
		
		int resId = ResUtil.getIdResId(context, "ivIcon");
		mIvIcon = (ImageView)view.findViewById(resId);
		
		resId = ResUtil.getIdResId(context, "tvTitle");
		mTvTitle = (TextView)view.findViewById(resId);
		
		resId = ResUtil.getIdResId(context, "tvContent");
		mTvContent = (TextView)view.findViewById(resId);
	}
	
	public Bitmap getBitmap() {
		return mBitmap;
	}
	
	public void setBitmap(Bitmap bitmap) {
		mBitmap = bitmap;
	}
	
	public String getBitmapUrl() {
		return mBitmapUrl;
	}
	
	public void setBitmapUrl(String url) {
		mBitmapUrl = url;
	}

	/**
	 * Nothing to reset, because the adapter rewrites the text and picks the bitmap on each bind.
	 */
	@Override
	public void reset() {
		
	}
	
	@Override
	public void recycle() {
		
	}
}
