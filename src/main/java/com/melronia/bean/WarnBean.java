package com.melronia.bean;

/**
 * 提醒
 *
 */
public class WarnBean {

	private String faurl;
	private String type;
	private String dateline;
	private String note;
	private String news;
	private String fid;
	private String tid;
	private String pageto;
	private String subject;
	private String pid;

	public WarnBean() {
		super();
	}

	public String getFaurl() {
		return faurl;
	}

	public void setFaurl(String faurl) {
		this.faurl = faurl;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getDateline() {
		return dateline;
	}

	public void setDateline(String dateline) {
		this.dateline = dateline;
	}

	public String getNote() {
		return note;
	}

	public void setNote(String note) {
		this.note = note;
	}

	public void setNews(String news) {
		this.news = news;
	}

	public String getFid() {
		return fid;
	}

	public void setFid(String fid) {
		this.fid = fid;
	}

	public String getTid() {
		return tid;
	}

	public void setTid(String tid) {
		this.tid = tid;
	}

	public String getPageto() {
		return pageto;
	}

	public void setPageto(String pageto) {
		this.pageto = pageto;
	}

	public String getSubject() {
		return subject;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public String getPid() {
		return pid;
	}

	public void setPid(String pid) {
		this.pid = pid;
	}

}
