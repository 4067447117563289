/*
 * Fetches one page of videos for an app id in the background and appends them to a list adapter on
 * the UI thread. The request is authorized with credentials built from the activity. The adapter
 * must be set through setAdapter before the task finishes, or onPostExecute drops the result.
 */
package com.privonor.gameguide.service.task;

import android.os.AsyncTask;

import com.shejiaomao.core.ApiFactory;
import com.shejiaomao.core.LibException;
import com.shejiaomao.core.Paging;
import com.shejiaomao.core.api.GuideService;
import com.shejiaomao.core.entity.Video;
import com.shejiaomao.core.http.auth.Authorization;
import com.privonor.gameguide.activity.VideoListActivity;
import com.privonor.gameguide.common.Util;
import com.privonor.gameguide.service.adapter.VideoListAdapter;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GetVideoListTask extends AsyncTask<String, Void, List<Video>> {

	private Logger logger = LoggerFactory.getLogger(getClass());
	private VideoListActivity mContext = null;
	private VideoListAdapter mAdapter = null;
	
	public GetVideoListTask(VideoListActivity context) {
		mContext = context;
	}

	public void setAdapter(VideoListAdapter adapter) {
		mAdapter = adapter;
	}

	@Override
	protected List<Video> doInBackground(String... params) {
		List<Video> listVideo = null;
		// The app id must be the first execute argument; calling execute with no arguments makes
		// params[0] throw.
		String appId = params[0];
		Authorization auth = Util.getAuthorization(mContext);
		GuideService guideService = ApiFactory.getGuideService(auth);
		Paging<Video> paging = new Paging<Video>();
		// A new Paging is advanced once on every run, so repeated runs do not continue from
		// earlier pages.
		paging.moveToNext();
		try {
			listVideo = guideService.getVideoList(appId, paging);
		} catch (LibException e) {
			logger.debug("debug", e);
		}
		return listVideo;
	}

	@Override
	protected void onPostExecute(List<Video> result) {
		super.onPostExecute(result);
		if (mAdapter != null) {
			mAdapter.addToLast(result);
		}
	}

}
