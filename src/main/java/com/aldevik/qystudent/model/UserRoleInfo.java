package com.aldevik.qystudent.model;

/**
 * 用户角色
 */
public class UserRoleInfo {
	private String code;
	/**
	 * schoolId is a primitive int, so a missing value reads as 0, not null.
	 */
	private int schoolId;

	public String getCode() {
		return code;
	}

	public int getSchoolId() {
		return schoolId;
	}
}
