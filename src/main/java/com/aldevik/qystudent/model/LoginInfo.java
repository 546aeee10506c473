package com.aldevik.qystudent.model;

/**
 * 登录返回的用户信息
 */
public class LoginInfo {
	/**
	 * An int here; ExamFinishStateModel and UserVideoRecord store userId as a string.
	 */
	private int userId;

	public int getUserId() {
		return userId;
	}
}
