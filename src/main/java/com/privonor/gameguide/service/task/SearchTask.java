/*
 * Searches articles by keyword for the GAME_PACKAGE app id and fills an XListView's adapter with
 * the hits. onPreExecute clears old results and starts the list's load-more indicator.
 * doInBackground makes a single request, and onPostExecute stops the indicator and appends any
 * results. Pull-to-load is enabled only while a search runs.
 */
package com.privonor.gameguide.service.task;

import android.os.AsyncTask;

import com.shejiaomao.core.ApiFactory;
import com.shejiaomao.core.Paging;
import com.shejiaomao.core.ServiceProvider;
import com.shejiaomao.core.api.SearchService;
import com.shejiaomao.core.entity.Article;
import com.shejiaomao.core.http.auth.Authorization;
import com.shejiaomao.core.util.ListUtil;
import com.shejiaomao.widget.XListView;
import com.privonor.gameguide.common.Util;
import com.privonor.gameguide.service.adapter.SearchListAdapter;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SearchTask extends AsyncTask<String, Void, List<Article>> {

	private Logger logger;
	private XListView mListView;
	private SearchListAdapter mAdapter;
	
	public SearchTask(XListView listView, SearchListAdapter adapter) {
		logger = LoggerFactory.getLogger(getClass());
		mListView = listView;
		mAdapter = adapter;
	}
	
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		
		// The list is cleared before the request, so a failed or empty search leaves it empty
		// instead of showing earlier hits.
		mAdapter.clear();
		mListView.setPullLoadEnable(true);
		mListView.startLoadMore();
	}
	
	@Override
	protected List<Article> doInBackground(String... params) {
		
		Authorization auth = new Authorization(ServiceProvider.SelfService);
		SearchService searchService = ApiFactory.getSearchService(auth);
		// The keyword must be the first execute argument.
		String keyword = params[0];
		List<Article> articleList = null;
		try {
			String appId = Util.getApplicationMetaData(mListView.getContext(), "GAME_PACKAGE");
			Paging<Article> paging = new Paging<Article>();
			// Only one page of up to 100 articles is requested; later pages are never fetched.
			paging.setPageSize(100);
			paging.moveToNext();
			articleList = searchService.searchArticleList(appId, keyword, paging);
		} catch (Exception e) {
			logger.error("error", e);
		}
		
		return articleList;
	}
	
	@Override
	protected void onPostExecute(List<Article> result) {
		super.onPostExecute(result);
		
		mListView.setPullLoadEnable(false);
		mListView.stopLoadMore(3);
		
		if (ListUtil.isNotEmpty(result)) {
			mAdapter.addToLast(result);
		}
		
	}

}
