package com.melronia.bean;

/**
 * 用户资料
 *
 */
public class UserBean {

	private String uname;
	private String groupid;
	private String regdate;
	private String image;
	private String recentnote;
	private String gender;
	private String birthday;
	private String lastvisit;
	private String oltime;

	public UserBean() {
		super();
	}

	public String getUname() {
		return uname;
	}

	public void setUname(String uname) {
		this.uname = uname;
	}

	public String getGroupid() {
		return groupid;
	}

	public void setGroupid(String groupid) {
		this.groupid = groupid;
	}

	public String getRegdate() {
		return regdate;
	}

	public void setRegdate(String regdate) {
		this.regdate = regdate;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public String getRecentnote() {
		return recentnote;
	}

	public void setRecentnote(String recentnote) {
		this.recentnote = recentnote;
	}

	public String getGender() {
		return gender;
	}

	public void setGender(String gender) {
		this.gender = gender;
	}

	public String getBirthday() {
		return birthday;
	}

	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}

	public String getLastvisit() {
		return lastvisit;
	}

	public void setLastvisit(String lastvisit) {
		this.lastvisit = lastvisit;
	}

	public String getOltime() {
		return oltime;
	}

	public void setOltime(String oltime) {
		this.oltime = oltime;
	}

}
