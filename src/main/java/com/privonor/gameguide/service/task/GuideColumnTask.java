/*
 * Loads the guide columns and game guide info for the app id read from the GAME_PACKAGE metadata
 * value, and shows a loading dialog while it works. onPreExecute opens the dialog on the UI
 * thread. doInBackground queries both services and passes the GameGuide straight to MainActivity
 * from the worker thread. onPostExecute closes the dialog and inserts the columns into the
 * adapter.
 */
package com.privonor.gameguide.service.task;

import android.app.ProgressDialog;
import android.os.AsyncTask;

import com.shejiaomao.core.ApiFactory;
import com.shejiaomao.core.ServiceProvider;
import com.shejiaomao.core.api.GameService;
import com.shejiaomao.core.api.GuideService;
import com.shejiaomao.core.entity.Column;
import com.shejiaomao.core.entity.GameGuide;
import com.shejiaomao.core.http.auth.Authorization;
import com.shejiaomao.core.util.ListUtil;
import com.shejiaomao.util.ResUtil;
import com.privonor.gameguide.activity.MainActivity;
import com.privonor.gameguide.common.Keys;
import com.privonor.gameguide.common.Util;
import com.privonor.gameguide.service.adapter.ColumnListAdapter;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GuideColumnTask extends AsyncTask<Void, Void, List<Column>> {

	private Logger logger = LoggerFactory.getLogger(getClass());
	private MainActivity mContext;
	private ColumnListAdapter mAdapter;

	private ProgressDialog progressDialog;

	public GuideColumnTask(MainActivity context, ColumnListAdapter adapter) {
		this.mContext = context;
		this.mAdapter = adapter;

	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();

		// Looks up the loading message by resource name at runtime rather than through a generated
		// R constant.
		int strId = ResUtil.getStringResId(mContext, "msg_loading_u");
		progressDialog = new ProgressDialog(mContext);
		progressDialog.setMessage(mContext.getString(strId));
		progressDialog.show();

	}

	@Override
	protected List<Column> doInBackground(Void... params) {
		// Uses the SelfService provider, unlike GetVideoListTask, which builds its authorization
		// from the activity.
		Authorization auth = new Authorization(ServiceProvider.SelfService);
		GuideService guideService = ApiFactory.getGuideService(auth);
		GameService gameService = ApiFactory.getGameService(auth);
		List<Column> columnList = null;

		try {
			String appId = Util.getApplicationMetaData(mContext, "GAME_PACKAGE");
			columnList = guideService.getColumnList(appId);

			GameGuide gameGuide = gameService.getGameGuide(appId);
			// Runs on the background thread. If getColumnList throws, this line is skipped and the
			// column list stays null.
			mContext.setGameGuideInfo(gameGuide);
		} catch (Exception e) {
			logger.error("error", e);
		}

		return columnList;
	}

	@Override
	protected void onPostExecute(List<Column> result) {
		super.onPostExecute(result);

		try {
			progressDialog.dismiss();
		} catch (Exception e) {
			// the dialog's window may already be gone
		}

		// A null or empty result leaves the adapter unchanged; otherwise the columns go in at the
		// Keys.COLUMN_VIDEO divider.
		if (ListUtil.isNotEmpty(result)) {
			mAdapter.addToDivider(Keys.COLUMN_VIDEO, result);
		}
	}

}
