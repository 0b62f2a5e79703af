package com.melronia.bean;

/**
 * 发送结果
 *
 */
public class SendBean {

	private String statu;
	private String error;
	private String other;

	public SendBean() {
		super();
	}

	public String getStatu() {
		return statu;
	}

	public void setStatu(String statu) {
		this.statu = statu;
	}

	public String getError() {
		return error;
	}

	public void setError(String error) {
		this.error = error;
	}

	public String getOther() {
		return other;
	}

	public void setOther(String other) {
		this.other = other;
	}

}
