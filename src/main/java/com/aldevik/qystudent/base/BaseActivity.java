package com.aldevik.qystudent.base;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.Toast;

import com.aldevik.common.apijson.BasicObject;
import com.aldevik.common.commhttp.AbsTextHttpListener;
import com.aldevik.common.commutil.HttpUtil;
import com.aldevik.qystudent.R;
import com.aldevik.qystudent.utils.ServerResult;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;

/**
 * 所有界面的基类
 */
public class BaseActivity extends Activity {
	/**
	 * Set in onCreate, so it is null until a subclass has called super.onCreate.
	 */
	protected Context mContext;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
	}

	/**
	 * 提交一个请求，等待框显示到服务器回复；服务器确认后执行 onSuccess，否则提示失败
	 */
	protected void postConfirmed(String url, RequestParams params, final Dialog waitingDialog, final Runnable onSuccess) {
		// Shown before the request and dismissed in both callbacks, so each reply path closes it.
		waitingDialog.show();
		HttpUtil.post(this, url, params, new AbsTextHttpListener() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				super.onSuccess(statusCode, headers, responseString);
				waitingDialog.dismiss();
				BasicObject<Object> info = new BasicObject<Object>();
				info.fromJson(responseString, Object.class);
				// Only a server result code counted as success runs onSuccess; a reply that says
				// failure shows the same toast as a network error.
				if (ServerResult.isRequestSuccess(info.getResult())) {
					onSuccess.run();
				} else {
					Toast.makeText(mContext, R.string.prompt_request_falsed, Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				super.onFailure(statusCode, headers, responseString, throwable);
				waitingDialog.dismiss();
				Toast.makeText(mContext, R.string.prompt_request_falsed, Toast.LENGTH_SHORT).show();
			}
		});
	}
}
