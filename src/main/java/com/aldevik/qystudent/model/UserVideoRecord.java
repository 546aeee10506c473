package com.aldevik.qystudent.model;

/**
 * video_study_record_table 的一行：该用户看过此视频（studyState 为 "1"）
 */
public class UserVideoRecord {
	private String userId;
	private String url;
	private String studyState;

	/**
	 * The empty constructor leaves all three fields null.
	 */
	public UserVideoRecord() {
	}

	public UserVideoRecord(String userId, String url, String studyState) {
		this.userId = userId;
		this.url = url;
		this.studyState = studyState;
	}
}
