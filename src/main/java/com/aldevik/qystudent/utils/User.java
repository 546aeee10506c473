/*
 * Holds the signed-in user's login, role and profile data, plus the textbook subjects, for the
 * whole app to read. Each field is null until its setter is called and stores the caller's object
 * without copying it. release drops the shared instance, so the next getInstance starts empty,
 * while callers still holding the old object keep its data.
 */
package com.aldevik.qystudent.utils;

import com.aldevik.qystudent.model.LoginInfo;
import com.aldevik.qystudent.model.TextBookSubject;
import com.aldevik.qystudent.model.UserInfo;
import com.aldevik.qystudent.model.UserRoleInfo;

import java.util.ArrayList;

/**
 * 用户模型 单例
 * 保存最基础的接口的用户信息
 * 
 *
 */
public class User {

	private static User instance = null;
	
	private LoginInfo loginInfo;
	private UserRoleInfo userRoleInfo;
	private UserInfo userInfo;
	private ArrayList<TextBookSubject> textBookSubjects;
	
	/**
	 * Creates the instance on first use; after release, the next call makes a new instance with
	 * every field null.
	 */
	public static User getInstance() {
		if (instance == null) {
			instance = new User();
		}
		return instance;
	}
	
	public void setLoginInfo(LoginInfo loginInfo) {
		this.loginInfo = loginInfo;
	}
	
	public LoginInfo getLoginInfo() {
		return this.loginInfo;
	}
	
	public void setUserRoleInfo(UserRoleInfo userRoleInfo) {
		this.userRoleInfo = userRoleInfo;
	}
	
	public UserRoleInfo getUserRoleInfo() {
		return this.userRoleInfo;
	}
	
	public void setUserInfo(UserInfo userInfo) {
		this.userInfo = userInfo;
	}
	
	public UserInfo getUserInfo() {
		return this.userInfo;
	}
	
	public ArrayList<TextBookSubject> getTextBookSubject() {
		return this.textBookSubjects;
	}
	
	public void setTextBookSubject(ArrayList<TextBookSubject> textBookSubjects) {
		this.textBookSubjects = textBookSubjects;
	}
	
	/**
	 * Clears only the static reference; it does not reset the fields of an instance a caller still
	 * holds.
	 */
	public static void release() {
		if (instance != null) {
			instance = null;
		}
	}
	
}
