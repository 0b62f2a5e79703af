package com.melronia.bean;

/**
 * 好友
 *
 */
public class FriendBean {

	private String uid;
	private String uname;
	private String image;
	private String recentnote;

	public FriendBean() {
		super();
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getUname() {
		return uname;
	}

	public void setUname(String uname) {
		this.uname = uname;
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

}
