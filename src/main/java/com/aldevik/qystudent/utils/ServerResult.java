/*
 * Interprets the result code string the server returns. isRequestSuccess decides whether a code
 * means success. getResult turns a code into a string resource for display and logs it at verbose
 * level. Callers such as MD5CheckUtil pass a parsed response's result to isRequestSuccess.
 */
package com.aldevik.qystudent.utils;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.util.Log;

import com.aldevik.qystudent.R;

/**
 * 
 * @className ServerResult
 * @description 服务器请求访问返回的状态码
 */
public class ServerResult {
	
	/**
	 * 
	 * @Title getResult
	 * @Description 根据服务器返回的状态码转换成字符串显示出来
	 * @param context
	 *            context上下文，通过context获取string资源文件
	 * @param result
	 *            服务器返回码
	 * @return String 将服务器状态码转换成字符串显示出来
	 */
	public static String getResult(Context context, String result) {
		Resources res = context.getResources();
		
		// server_tag is read once and used as the log tag on both return paths.
		String tag = res.getString(R.string.server_tag);
		
		String result_show = res.getString(R.string.server_unknow_tag);
		
		// A null or empty code yields server_null_tag. context is already used for resources
		// above, so it must be non-null.
		if (context == null || result == null || TextUtils.isEmpty(result)) {
			result_show = res.getString(R.string.server_null_tag);
			Log.v(tag, result_show);
			return result_show;
		}
		
		result = result.trim();
		
		// Codes are compared after trimming, so " 000003 " matches "000003". The code "0" maps to
		// the same server_tag string that serves as the log tag.
		String result_tag = result.trim();
		
		if (result_tag.equals("0")) {
			result_show = res.getString(R.string.server_tag);
		} else if (result_tag.equals("000001")) {
			result_show = res.getString(R.string.server_unknow_tag);
		} else if (result_tag.equals("000002")) {
			result_show = res.getString(R.string.server_unknow_tag);
		} else if (result_tag.equals("000003")) {
			result_show = res.getString(R.string.server_timeout_tag);
		} else if (result_tag.equals("000004")) {
			result_show = res.getString(R.string.server_netword_error_tag);
		} else if (result_tag.equals("000005")) {
			result_show = res.getString(R.string.server_illegal_ip_tag);
		} else if (result_tag.equals("000006")) {
			result_show = res.getString(R.string.server_invalid_ip_tag);
		} else if (result_tag.equals("020001")) {
			result_show = res.getString(R.string.server_database_error);
		} else if (result_tag.equals("020002")) {
			result_show = res.getString(R.string.server_database_connect_error);
		} else if (result_tag.equals("020101")) {
			result_show = res.getString(R.string.server_data_nothingness);
		} else if (result_tag.equals("060101")) {
			result_show = res.getString(R.string.server_interface_nothingess);
		} else if (result_tag.equals("060102")) {
			result_show = res.getString(R.string.server_interface_overdue);
		} else if (result_tag.equals("060110")) {
			result_show = res.getString(R.string.server_useless_params);
		} else if (result_tag.equals("060111")) {
			result_show = res.getString(R.string.server_null_params);
		} else if (result_tag.equals("060112")) {
			result_show = res.getString(R.string.server_params_format_error);
		} else if (result_tag.equals("060113")) {
			result_show = res.getString(R.string.server_params_values_error);
		} else if (result_tag.equals("060114")) {
			result_show = res.getString(R.string.server_params_length_out_of_range);
		} else {
			result_show = res.getString(R.string.server_unknow_tag);
		}
		
		Log.v(tag, result_show);
		
		return result_show;
	}
	
	public static boolean isRequestSuccess(String result) {
		if (result != null) {
			String result_tag = result.trim();
			// Only the trimmed text "0" counts as success: " 0 " passes, while "00", "000000" and
			// null do not.
			if (result_tag.length() == 1 && result_tag.equals("0")) {
				return true;
			}
		}
		return false;
	}
}
