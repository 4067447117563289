package com.privonor.appoffer.http;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.util.EntityUtils;

public class HttpResp {
	private HttpResponse mResponse;

	public HttpResp(HttpResponse response) {
		this.mResponse = response;
	}

	public String getText(String charset) throws IOException {
		return EntityUtils.toString(mResponse.getEntity(), charset);
	}
}
