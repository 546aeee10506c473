package com.aldevik.qystudent.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;

import java.security.MessageDigest;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 常用工具：版本、权限、网络、MD5、日期、存储路径
 */
public class Tool {

	/**
	 * 当前应用的版本名
	 */
	public static String getVersionName(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			// A missing package gives an empty string, not null.
			return "";
		}
	}

	public static boolean isGranted(Context context, String permission) {
		// Context.checkSelfPermission needs API 23 or higher.
		return context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
	}

	public static boolean isNetworkAvailable(Context context) {
		NetworkInfo info = getActiveNetworkInfo(context);
		// An active network that is not connected counts as unavailable.
		return info != null && info.isConnected();
	}

	public static boolean isWifi(Context context) {
		NetworkInfo info = getActiveNetworkInfo(context);
		// Checks only the network type, not whether the Wi-Fi connection is up.
		return info != null && info.getType() == ConnectivityManager.TYPE_WIFI;
	}

	private static NetworkInfo getActiveNetworkInfo(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Null when there is no connectivity service or no active network; both callers then
		// return false.
		return cm == null ? null : cm.getActiveNetworkInfo();
	}

	/**
	 * 字符串 UTF-8 字节的 MD5，32 位小写十六进制
	 */
	public static String getMD5(String str) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(str.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				// b & 0xff makes the byte unsigned before formatting, so byte -1 becomes 255 and
				// prints as "ff".
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			// Any failure gives null, including a null str.
			return null;
		}
	}

	public static String getTodayString(String pattern) {
		return getDateString(0, pattern);
	}

	public static String getYestoryDateString(String pattern) {
		return getDateString(-1, pattern);
	}

	public static String getTomorrowDateString(String pattern) {
		return getDateString(1, pattern);
	}

	private static String getDateString(int dayOffset, String pattern) {
		Calendar calendar = Calendar.getInstance();
		// Month and year roll over: an offset of -1 on the 1st gives the last day of the previous
		// month.
		calendar.add(Calendar.DAY_OF_MONTH, dayOffset);
		return dateToString(calendar.getTime(), pattern);
	}

	/**
	 * 解析失败返回 null
	 */
	public static Date stringToDate(String date, String pattern) {
		if (date == null) {
			return null;
		}
		try {
			// A new SimpleDateFormat is lenient by default, so out-of-range fields roll over
			// instead of failing, and any text after a matched date is ignored.
			return new SimpleDateFormat(pattern).parse(date);
		} catch (ParseException e) {
			return null;
		}
	}

	/**
	 * date 为 null 时返回空串
	 */
	public static String dateToString(Date date, String pattern) {
		if (date == null) {
			return "";
		}
		// A new formatter on each call, since SimpleDateFormat is not safe to share across
		// threads.
		return new SimpleDateFormat(pattern).format(date);
	}

	public static String getSdcardPath() {
		// This is the root of primary external storage, not an app-specific directory.
		return Environment.getExternalStorageDirectory().getAbsolutePath();
	}
}
