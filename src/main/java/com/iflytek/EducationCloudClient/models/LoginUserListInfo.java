/*
 * Data holder for an account saved on the login screen: the name and password strings.
 */
package com.iflytek.EducationCloudClient.models;

/**
 * 登录界面保存的账号（账号、密码）
 */
public class LoginUserListInfo {

	private String name;
	private String passwd;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPasswd() {
		return passwd;
	}

	public void setPasswd(String passwd) {
		this.passwd = passwd;
	}
}
