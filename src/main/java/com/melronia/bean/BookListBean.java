package com.melronia.bean;

/**
 * 收藏
 *
 */
public class BookListBean {

	private String favid;
	private String idtype;
	private String id;
	private String fid;
	private String title;
	private String description;
	private String dateline;

	public BookListBean() {
		super();
	}

	public String getFavid() {
		return favid;
	}

	public void setFavid(String favid) {
		this.favid = favid;
	}

	public void setIdtype(String idtype) {
		this.idtype = idtype;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getFid() {
		return fid;
	}

	public void setFid(String fid) {
		this.fid = fid;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getDateline() {
		return dateline;
	}

	public void setDateline(String dateline) {
		this.dateline = dateline;
	}

}
