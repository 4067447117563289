/*
 * Sends one offer-display report for the given source app, channel and ad type on a background
 * thread. Exceptions are printed, and the response is discarded because onPostExecute does nothing
 * beyond the base call.
 */
package com.privonor.appoffer;

import android.content.Context;
import android.os.AsyncTask;

import com.privonor.appoffer.http.HttpResp;

public class ShowOfferTask extends AsyncTask<Void, Void, HttpResp> {
	private Context mContext;
	private String msourceAppId;
	private String mChannel;
	private int mAdType;

	public ShowOfferTask(Context context, String souceAppId, String channel, int adType) {
		this.mContext = context;
		this.msourceAppId = souceAppId;
		this.mChannel = channel;
		this.mAdType = adType;
	}

	@Override
	protected HttpResp doInBackground(Void... params) {
		HttpResp result = null;
		YoucAppService youcAppService = new YoucAppService(mContext);
		try {
			result = youcAppService.showAppOffer(msourceAppId, mChannel, mAdType);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	@Override
	protected void onPostExecute(HttpResp result) {
		super.onPostExecute(result);
	}
}
