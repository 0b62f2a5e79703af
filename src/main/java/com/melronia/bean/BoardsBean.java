package com.melronia.bean;

import java.io.Serializable;

/**
 * 版块
 *
 */
public class BoardsBean implements Serializable {

	private static final long serialVersionUID = 1L;
	private String name;
	private String fid;
	private String flag;
	private int pos;

	public BoardsBean() {
		super();
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getFid() {
		return fid;
	}

	public void setFid(String fid) {
		this.fid = fid;
	}

	public String getFlag() {
		return flag;
	}

	public void setFlag(String flag) {
		this.flag = flag;
	}

	public int getPos() {
		return pos;
	}

	public void setPos(int pos) {
		this.pos = pos;
	}

}
