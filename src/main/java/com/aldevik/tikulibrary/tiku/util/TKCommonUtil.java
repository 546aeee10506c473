/*
 * Static helpers that set view backgrounds, convert dp to pixels and format a seconds count as
 * hh:mm:ss.
 */
package com.aldevik.tikulibrary.tiku.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;

/**
 * @title: 通用工具类
 */

public class TKCommonUtil {
	
	/**
	 * 重置背景图片
	 * @param view 
	 * @param drawable
	 */
	public static void resetBackgroundDrawable(View view, int drawable) {
		// A null view is ignored rather than raising an exception.
		if (view != null) {
			view.getBackground();
			view.setBackgroundResource(drawable);
		}
	}
	
	/**
	 * 重置背景图片
	 * @param view 
	 * @param drawable
	 */
	@SuppressLint("NewApi")
	public static void resetBackgroundDrawable(View view, Drawable drawable) {
		if (view != null) {
			view.getBackground();
			// View.setBackground exists only from API 16; the annotation on this method keeps lint
			// from flagging it.
			view.setBackground(drawable);
		}
	}
	
	/**
	 * 重置背景颜色
	 * @param view 
	 * @param bgColor
	 */
	public static void resetBackgroundColor(View view, int bgColor) {
		if (view != null) {
			view.getBackground();
			view.setBackgroundColor(bgColor);
		}
	}
	
	// 根据手机的分辨率从 dp 的单位 转成为 px(像素)
	public static int dip2px(Context context, float dpValue) {
		// Rounds to the nearest pixel for positive values: at density 2.0, 10.3 dp gives 20.6 +
		// 0.5 = 21.1, cast to 21.
		float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}

	/**
	 * 转换时间格式 不到小时替换为00
	 * 
	 * @param time
	 * @return
	 */
	public static String handlerTimeFormat(long time) {
		// Returned unchanged for negative input.
		String returnTimeStr = "00:00:00";
		if(time>=0){
			// time is in seconds: 3725 gives 1 h, 125 % 3600 / 60 = 2 min and 5 s, so "01:02:05";
			// 90000 gives 25 h, which is clamped to "24:00:00".
			long hour = time / 3600;
			long min = (time % 3600) / 60;
			long sec = (time % 3600) % 60;

			returnTimeStr = "";

			hour = hour < 0 ? 0 : hour;
			hour = hour >= 24 ? 24 : hour;
			returnTimeStr += hour < 10 ? "0" + hour : hour;

			returnTimeStr += ":";
			min = min < 0 ? 0 : min;
			min = min >= 60 ? 60 : min;
			returnTimeStr += min < 10 ? "0" + min : min;

			returnTimeStr += ":";
			sec = sec < 0 ? 0 : sec;
			sec = sec >= 60 ? 60 : sec;
			returnTimeStr += sec < 10 ? "0" + sec : sec;
		}
		return returnTimeStr;
	}
	
}
