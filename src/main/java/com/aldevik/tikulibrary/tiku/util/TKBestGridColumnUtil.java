package com.aldevik.tikulibrary.tiku.util;

import android.content.Context;

import com.aldevik.tikulibrary.tiku.entity.TKBestGridColumnModel;

/**
 * 计算网格最合适的列数
 *
 */
public class TKBestGridColumnUtil {

	/**
	 * The grid spans the screen width less both margins. It gets as many columns of itemWidth as
	 * fit with at least minSpace between them (one at the least), and the width left over is
	 * shared out as the space between the columns. For example, 720 px less 2 x 30 px of margin
	 * holds five columns of 120 px, 15 px apart.
	 */
	public static TKBestGridColumnModel getColumn(Context context, int itemWidth, int minSpace, int leftMargin, int rightMargin) {
		int width = context.getResources().getDisplayMetrics().widthPixels - leftMargin - rightMargin;
		// Adding minSpace to the width lets n items fit with n-1 gaps. With minSpace 10, (660 +
		// 10) / (120 + 10) = 5.
		int count = Math.max(1, (width + minSpace) / (itemWidth + minSpace));
		// A single column gets minSpace. Integer division drops the leftover pixels.
		int space = count > 1 ? Math.max(minSpace, (width - count * itemWidth) / (count - 1)) : minSpace;
		return new TKBestGridColumnModel(count, space);
	}
}
