package com.melronia.bean;

/**
 * 私信列表
 *
 */
public class PMlistBean {

	private String msgusername;
	private String msguid;
	private String news;
	private String subject;
	private String dateline2;
	private String dateline;
	private String message;
	private String avatar;

	public PMlistBean() {
		super();
	}

	public String getMsgusername() {
		return msgusername;
	}

	public void setMsgusername(String msgusername) {
		this.msgusername = msgusername;
	}

	public String getMsguid() {
		return msguid;
	}

	public void setMsguid(String msguid) {
		this.msguid = msguid;
	}

	public void setNews(String news) {
		this.news = news;
	}

	public String getSubject() {
		return subject;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public void setDateline2(String dateline2) {
		this.dateline2 = dateline2;
	}

	public String getDateline() {
		return dateline;
	}

	public void setDateline(String dateline) {
		this.dateline = dateline;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

}
