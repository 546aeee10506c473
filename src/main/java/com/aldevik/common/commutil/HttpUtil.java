/*
 * Sends every request as a form POST through one shared async client, adding the app key to the
 * parameters; both cancel methods act on that same client.
 */
package com.aldevik.common.commutil;

import android.content.Context;

import com.aldevik.common.commhttp.AbsTextHttpListener;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;

/**
 * 网络请求：每个请求都以表单 POST 发出，并带上 appKey
 */
public class HttpUtil {
	public static String APP_KEY = "DEFAULT_APP_KEY_PLACEHOLDER";

	private static final AsyncHttpClient client = new AsyncHttpClient();

	public static RequestHandle post(Context context, String url, RequestParams params, AbsTextHttpListener listener) {
		// Null params get a fresh object so the key can still be added.
		if (params == null) {
			params = new RequestParams();
		}
		params.put("appKey", APP_KEY);
		return client.post(context, url, params, listener);
	}

	public static void cancelAllRequests() {
		client.cancelAllRequests(true);
	}

	public static void cancelRequests(Context context) {
		client.cancelRequests(context, true);
	}
}
