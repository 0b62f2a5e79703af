package com.melronia.bean;

/**
 * 私信详情
 *
 */
public class PMdetailBean {

	private String fromavatar;
	private String news;
	private String dateline;
	private String message;
	private String msgfromid;
	private String pmid;

	public PMdetailBean() {
		super();
	}

	public String getFromavatar() {
		return fromavatar;
	}

	public void setFromavatar(String fromavatar) {
		this.fromavatar = fromavatar;
	}

	public void setNews(String news) {
		this.news = news;
	}

	public String getDateline() {
		return dateline;
	}

	public void setDateline(String dateline) {
		this.dateline = dateline;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getMsgfromid() {
		return msgfromid;
	}

	public void setMsgfromid(String msgfromid) {
		this.msgfromid = msgfromid;
	}

	public String getPmid() {
		return pmid;
	}

	public void setPmid(String pmid) {
		this.pmid = pmid;
	}

}
