/*
 * Response handler base that logs each success at debug level and each failure at warning level
 * with status and body; subclasses call super first to keep that logging.
 */
package com.aldevik.common.commhttp;

import android.util.Log;

import com.loopj.android.http.TextHttpResponseHandler;

import org.apache.http.Header;

/**
 * 文本响应的监听基类，子类覆写时先调用 super
 */
public abstract class AbsTextHttpListener extends TextHttpResponseHandler {

	@Override
	public void onSuccess(int statusCode, Header[] headers, String responseString) {
		Log.d("http", statusCode + " " + responseString);
	}

	@Override
	public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
		Log.w("http", statusCode + " " + responseString, throwable);
	}
}
