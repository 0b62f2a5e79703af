package com.melronia.bean;

/**
 * 未读私信与提醒
 *
 */
public class UnreadBean {

	private String pm;
	private int pm_num;
	private String notice;
	private int notice_num;

	public UnreadBean() {
		super();
	}

	/**
	 * Counts are stored as given, with no check tying pm_num to pm or notice_num to notice.
	 */
	public UnreadBean(String pm, int pm_num, String notice, int notice_num) {
		super();
		this.pm = pm;
		this.pm_num = pm_num;
		this.notice = notice;
		this.notice_num = notice_num;
	}

	public String getPm() {
		return pm;
	}

	public void setPm(String pm) {
		this.pm = pm;
	}

	public int getPm_num() {
		return pm_num;
	}

	public void setPm_num(int pm_num) {
		this.pm_num = pm_num;
	}

	public String getNotice() {
		return notice;
	}

	public void setNotice(String notice) {
		this.notice = notice;
	}

	public int getNotice_num() {
		return notice_num;
	}

	public void setNotice_num(int notice_num) {
		this.notice_num = notice_num;
	}

}
