package com.aldevik.qystudent.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 日期工具
 */
public class DateUtils {

	/** 按给定格式返回当前时间 */
	public static String getTodayDate(String pattern) {
		// Uses the default locale, so month or day names in the pattern follow the device
		// language.
		return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date());
	}
}
