package com.privonor.appoffer.http;

import org.apache.http.client.HttpClient;
import org.apache.http.impl.client.DefaultHttpClient;

public class HttpClient4Util {
	public static HttpClient createDefault() {
		return new DefaultHttpClient();
	}
}
