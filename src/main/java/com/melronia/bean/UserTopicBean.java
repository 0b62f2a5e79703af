package com.melronia.bean;

/**
 * 用户主题
 *
 */
public class UserTopicBean {

	private String tid;
	private String fid;
	private String fname;
	private String subject;
	private String dateline;
	private String views;

	public UserTopicBean() {
		super();
	}

	public String getTid() {
		return tid;
	}

	public void setTid(String tid) {
		this.tid = tid;
	}

	public String getFid() {
		return fid;
	}

	public void setFid(String fid) {
		this.fid = fid;
	}

	public String getFname() {
		return fname;
	}

	public void setFname(String fname) {
		this.fname = fname;
	}

	public String getSubject() {
		return subject;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public String getDateline() {
		return dateline;
	}

	public void setDateline(String dateline) {
		this.dateline = dateline;
	}

	public void setViews(String views) {
		this.views = views;
	}

}
