/*
 * An immutable pair of column count and spacing, built by TKBestGridColumnUtil.getColumn.
 */
package com.aldevik.tikulibrary.tiku.entity;

/**
 * 网格的列数与间距
 *
 */
public class TKBestGridColumnModel {

	/** 列数 */
	private int count;

	/** 列与列、行与行之间的间距（px） */
	private int space;

	public TKBestGridColumnModel(int count, int space) {
		this.count = count;
		this.space = space;
	}

	public int getCount() {
		return count;
	}

	public int getSpace() {
		return space;
	}
}
