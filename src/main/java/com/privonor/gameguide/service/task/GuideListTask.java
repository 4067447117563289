/*
 * Loads the articles of one column for the GAME_PACKAGE app id, either starting fresh or
 * continuing the adapter's paging. The execute argument picks the mode. The background step stores
 * the advanced Paging on the adapter, and onPostExecute reads it back to tell GuideListActivity,
 * through dataLoaded, whether the list is empty and whether more pages remain.
 */
package com.privonor.gameguide.service.task;

import android.os.AsyncTask;

import com.shejiaomao.core.ApiFactory;
import com.shejiaomao.core.Paging;
import com.shejiaomao.core.ServiceProvider;
import com.shejiaomao.core.api.GuideService;
import com.shejiaomao.core.entity.Article;
import com.shejiaomao.core.entity.Column;
import com.shejiaomao.core.http.auth.Authorization;
import com.shejiaomao.core.util.ListUtil;
import com.privonor.gameguide.activity.GuideListActivity;
import com.privonor.gameguide.common.Util;
import com.privonor.gameguide.service.adapter.GuideListAdapter;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GuideListTask extends AsyncTask<Integer, Void, List<Article>> {

	private Logger logger = LoggerFactory.getLogger(getClass());
	private GuideListActivity mContext = null;
	private GuideListAdapter mAdapter = null;
	private Column mColumn = null;
	/**
	 * 1 means refresh and any other value continues paging. It is set in doInBackground and read
	 * in onPostExecute; it stays 0 when the column is null, so the adapter is not cleared.
	 */
	private int isRefresh;

	public GuideListTask(GuideListActivity context, GuideListAdapter adapter,
			Column column) {
		mContext = context;
		mAdapter = adapter;
		mColumn = column;
	}

	@Override
	protected List<Article> doInBackground(Integer... params) {
		List<Article> articleList = null;
		if (mColumn == null) {
			return articleList;
		}
		isRefresh = params[0];
		Paging<Article> paging;
		// Example: execute(1) builds a new Paging, while execute(0) reuses the adapter's, so the
		// moveToNext below moves on to the following page.
		if (isRefresh == 1) {
			paging = new Paging<Article>();
		} else {
			paging = mAdapter.getPaging();
		}

		Authorization auth = new Authorization(ServiceProvider.SelfService);
		GuideService guideService = ApiFactory.getGuideService(auth);
		try {
			String appId = Util.getApplicationMetaData(mContext, "GAME_PACKAGE");
			paging.setPageSize(-1);
			paging.moveToNext();
			// The Paging is stored on the adapter before the request, so onPostExecute sees the
			// advanced index even if the call throws.
			mAdapter.setPaging(paging);
			articleList = guideService.getGuideList(appId,
					mColumn.getColumnId(), paging);
		} catch (Exception e) {
			logger.error("error", e);
		}

		return articleList;
	}

	@Override
	protected void onPostExecute(List<Article> result) {
		super.onPostExecute(result);
		if (isRefresh == 1) {
			mAdapter.clear();
		}

		Paging<Article> paging = mAdapter.getPaging();
		if (ListUtil.isNotEmpty(result)) {
			mAdapter.addToLast(result);
		} else {
			// An empty result while the page index is below 2 is reported as dataLoaded(true,
			// true) and returns early. An empty later page falls through to the last-page check.
			if (paging.getPageIndex() < 2) {
				mContext.dataLoaded(true, true);
				return;
			}
		}

		if (paging.isLastPage()) {
			mContext.dataLoaded(false, true);
		} else {
			mContext.dataLoaded(false, false);
		}
	}

}
