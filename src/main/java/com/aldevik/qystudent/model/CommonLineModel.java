package com.aldevik.qystudent.model;

/**
 * 排版后的一行：行号，在文本中的起止位置，左上角坐标和行高
 */
public class CommonLineModel {
	private int lineIndex;
	private int start;
	private int end;
	private int x;
	private int y;
	private int height;

	/**
	 * Values are stored as given; only start, end and height can be read back.
	 */
	public CommonLineModel(int lineIndex, int start, int end, int x, int y, int height) {
		this.lineIndex = lineIndex;
		this.start = start;
		this.end = end;
		this.x = x;
		this.y = y;
		this.height = height;
	}

	public int getStart() {
		return start;
	}

	public int getEnd() {
		return end;
	}

	public int getHeight() {
		return height;
	}
}
