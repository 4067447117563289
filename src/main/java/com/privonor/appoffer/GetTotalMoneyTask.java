/*
 * Fetches the points balance in the background and reports it to a listener on the main thread.
 * The reply is JSON with resultCode and data. Code 1 with a nested points value leads to
 * onGetTotalMoneySuccess. Every other path, including network errors and parse failures, leads to
 * onGetTotalMoneyFailed with a message chosen by getError.
 */
package com.privonor.appoffer;

import android.content.Context;
import android.os.AsyncTask;

import org.json.JSONObject;

public class GetTotalMoneyTask extends AsyncTask<Void, Void, String> {
	private Context mContext;
	private GetTotalMoneyListener mListener;

	public GetTotalMoneyTask(Context context, GetTotalMoneyListener listener) {
		this.mContext = context;
		this.mListener = listener;
	}

	@Override
	protected String doInBackground(Void... params) {
		String result = null;
		YoucAppService youcAppService = new YoucAppService(mContext);
		try {
			result = youcAppService.getTotleMoney().getText("utf-8");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		if (result != null && !result.isEmpty()) {
			try {
				JSONObject obj = new JSONObject(result);
				// resultCode arrives as a string; a non-numeric value throws and is reported as
				// error 999.
				int resultCode = Integer.parseInt(obj.getString("resultCode"));
				String data = obj.getString("data");
				switch (resultCode) {
				case 1: // 成功获取积分
					if (!data.isEmpty()) {
						analyzeData(data);
					} else {
						mListener.onGetTotalMoneyFailed(getError(999));
					}
					break;
				default: // 获取积分失败
					mListener.onGetTotalMoneyFailed(getError(resultCode));
					break;
				}
			} catch (Exception e) {
				e.printStackTrace();
				mListener.onGetTotalMoneyFailed(getError(999));
			}
		} else { // 网络异常，未取到结果
			mListener.onGetTotalMoneyFailed(getError(999));
		}
	}

	private void analyzeData(String data) {
		try {
			JSONObject obj = new JSONObject(data);
			String pointText = obj.getString("points");
			long points = 0L;
			// An empty points string counts as zero points, not as a failure.
			if (pointText.isEmpty()) {
				points = 0L;
			} else {
				points = Long.parseLong(pointText);
			}
			mListener.onGetTotalMoneySuccess("积分", points);
		} catch (Exception e) {
			e.printStackTrace();
			mListener.onGetTotalMoneyFailed(getError(999));
		}
	}

	/**
	 * Only codes 2, 3, 404, 999, 888 and 777 have their own messages; any other code gets the
	 * generic one.
	 */
	private String getError(int resultCode) {
		switch (resultCode) {
		case 2:
			return "获取指定应用积分异常";
		case 3:
			return "已激活过此应用";
		case 404:
			return "找不到指定页面";
		case 999:
			return "未知错误，请稍后重试";
		case 888:
			return "请求安全校验异常";
		case 777:
			return "异常错误，请联系管理员";
		default:
			return "未知错误";
		}
	}
}
