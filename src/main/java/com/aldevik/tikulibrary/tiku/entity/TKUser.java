/*
 * Stores one process-wide static user ID; it is null until setUserId runs.
 */
package com.aldevik.tikulibrary.tiku.entity;

/**
 * @description: 用户相关类，以静态字段保存当前用户
 */
public class TKUser {
	
	private static String userId; 	//用户ID
	
	public static String getUserId() {
		return userId;
	}
	public static void setUserId(String userId) {
		TKUser.userId = userId;
	}
}
