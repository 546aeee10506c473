/*
 * Reads dimension, color state list and drawable resources from a Context. It uses the themed
 * overload on API 23 (M) and later, and the older unthemed call below that.
 */
package com.aldevik.qystudent.utils;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.os.Build;

public class ResourceUtil {
	
	/*************************************************************************************
	 * 数值
	 *************************************************************************************/
	/**
	 * 从资源文件中获取dimension资源
	 */
	public static float getDimensionWithId(Context context, int id) {
		// An id of -1 is a sentinel that returns -1f without touching resources.
		if (id == -1) {
			return -1f;
		}
		// The pixel size is an int rounded from the scaled dimension and returned as a float, so
		// 12dp at density 2.0 gives 24f.
		return context.getResources().getDimensionPixelSize(id);
	}
	
	/*************************************************************************************
	 * 颜色
	 *************************************************************************************/
	/**
	 * 从资源文件中获取color资源
	 */
	@SuppressWarnings("deprecation")
	public static ColorStateList getColorStateList(Context context, int resId) {
		ColorStateList mColorStateList;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			// The themed overload resolves theme attributes in the color list against the
			// context's theme.
			mColorStateList = context.getResources().getColorStateList(resId, context.getTheme());
		} else {
			mColorStateList = context.getResources().getColorStateList(resId);
		}
		return mColorStateList;
	}
	
	/*************************************************************************************
	 * 图片
	 *************************************************************************************/
	@SuppressWarnings("deprecation")
	public static Drawable getDrawable(Context context, int resId) {
		Drawable mDrawable = null;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			mDrawable = context.getResources().getDrawable(resId, context.getTheme());
		} else {
			mDrawable = context.getResources().getDrawable(resId);
		}
		return mDrawable;
	}
}
