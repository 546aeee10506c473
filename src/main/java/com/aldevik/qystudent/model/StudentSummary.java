package com.aldevik.qystudent.model;

import java.util.ArrayList;

/**
 * 学生总结的一条历史记录：内容、提交时间和附带图片的地址
 */
public class StudentSummary {
	private int activityId;
	private String content;
	/**
	 * createTime is kept as the raw string; this class fixes no format for it.
	 */
	private String createTime;
	private ArrayList<String> fileUrls;

	public int getActivityId() {
		return activityId;
	}

	public String getContent() {
		return content;
	}

	public String getCreateTime() {
		return createTime;
	}

	public ArrayList<String> getFileUrls() {
		return fileUrls;
	}
}
