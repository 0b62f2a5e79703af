package com.melronia.bean;

/**
 * 表情
 *
 */
public class SmileBean {

	private String key;
	private String link;
	private String name;

	public SmileBean() {
		super();
	}

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public String getLink() {
		return link;
	}

	public void setLink(String link) {
		this.link = link;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

}
