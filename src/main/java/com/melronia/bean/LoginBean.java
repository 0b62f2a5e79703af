package com.melronia.bean;

/**
 * 登入结果
 *
 */
public class LoginBean {

	private String uid;
	private String name;
	private String password;

	public LoginBean() {
		super();
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

}
