package com.privonor.appoffer;

import android.content.Context;

import com.privonor.appoffer.http.HttpClient4Util;
import com.privonor.appoffer.http.HttpResp;
import com.privonor.appoffer.tools.HardwareUtil;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.entity.BufferedHttpEntity;

public class YoucAppService {
	private Context mContext;

	public YoucAppService(Context context) {
		this.mContext = context;
	}

	public HttpResp getTotleMoney() throws IOException {
		return get("c=ad_points&a=total");
	}

	public HttpResp showAppOffer(String sourceAppId, String channel, int adType) throws IOException {
		return get("c=ad_show&a=index&sourceAppId=" + sourceAppId + "&channel=" + channel + "&adtype=" + adType);
	}

	public HttpResp activeApp(String appId, String sourceAppId, String channel, int adType) throws IOException {
		return get("c=ad_active&a=index&appId=" + appId + "&sourceAppId=" + sourceAppId + "&channel=" + channel + "&adtype=" + adType);
	}

	/**
	 * Every request appends deviceId, publisherId and version=4 after the given query. Query
	 * values are inserted as given.
	 */
	private HttpResp get(String query) throws IOException {
		String url = System.getProperty("appoffer.server.url", "http://api.offerwall.example/api.php") + "?" + query
				+ "&deviceId=" + HardwareUtil.getDeviceId(mContext) + "&publisherId=" + YoucAppOffer.publisherId + "&version=4";
		// A new client is made for each request and shut down in finally, so its connections are
		// released even when execute throws.
		HttpClient client = HttpClient4Util.createDefault();
		try {
			HttpResponse response = client.execute(new HttpGet(url));
			// 先读完响应内容，再关闭连接
			if (response.getEntity() != null) {
				// BufferedHttpEntity reads the whole body into memory now. HttpResp can still read
				// it after shutdown has closed the connection.
				response.setEntity(new BufferedHttpEntity(response.getEntity()));
			}
			return new HttpResp(response);
		} finally {
			client.getConnectionManager().shutdown();
		}
	}
}
