package com.aldevik.qystudent.model;

/**
 * 用户详细信息
 */
public class UserInfo {
	private int userId;
	/**
	 * teamId is a primitive int, so an unset value reads as 0.
	 */
	private int teamId;
	private String role;

	public int getUserId() {
		return userId;
	}

	public int getTeamId() {
		return teamId;
	}

	public String getRole() {
		return role;
	}
}
