package com.melronia.bean;

import java.io.Serializable;

/**
 * 帖子
 *
 */
public class ThreadBean implements Serializable {

	private static final long serialVersionUID = 1L;
	private String baseurl;
	private String total;
	private String current;
	private String type;
	private String iconurl;
	private String heatlevel;
	private String views;
	private String lastposter;
	private String lastpost;
	private String dateline;
	private String subject;
	private String author;
	private String authorid;
	private String fid;
	private String tid;
	private String typename;
	private String typeid;
	private String adsurl;
	private String adsimg;
	private String adsid;
	private String sheight;
	private String unitid;

	public ThreadBean() {
		super();
	}

	public String getBaseurl() {
		return baseurl;
	}

	public void setBaseurl(String baseurl) {
		this.baseurl = baseurl;
	}

	public String getTotal() {
		return total;
	}

	public void setTotal(String total) {
		this.total = total;
	}

	public String getCurrent() {
		return current;
	}

	public void setCurrent(String current) {
		this.current = current;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getIconurl() {
		return iconurl;
	}

	public void setIconurl(String iconurl) {
		this.iconurl = iconurl;
	}

	public String getHeatlevel() {
		return heatlevel;
	}

	public void setHeatlevel(String heatlevel) {
		this.heatlevel = heatlevel;
	}

	public String getViews() {
		return views;
	}

	public void setViews(String views) {
		this.views = views;
	}

	public String getLastposter() {
		return lastposter;
	}

	public void setLastposter(String lastposter) {
		this.lastposter = lastposter;
	}

	public String getLastpost() {
		return lastpost;
	}

	public void setLastpost(String lastpost) {
		this.lastpost = lastpost;
	}

	public String getDateline() {
		return dateline;
	}

	public void setDateline(String dateline) {
		this.dateline = dateline;
	}

	public String getSubject() {
		return subject;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public String getAuthor() {
		return author;
	}

	public void setAuthor(String author) {
		this.author = author;
	}

	public String getAuthorid() {
		return authorid;
	}

	public void setAuthorid(String authorid) {
		this.authorid = authorid;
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

	public String getTypename() {
		return typename;
	}

	public void setTypename(String typename) {
		this.typename = typename;
	}

	public String getTypeid() {
		return typeid;
	}

	public void setTypeid(String typeid) {
		this.typeid = typeid;
	}

	public String getAdsurl() {
		return adsurl;
	}

	public void setAdsurl(String adsurl) {
		this.adsurl = adsurl;
	}

	public String getAdsimg() {
		return adsimg;
	}

	public void setAdsimg(String adsimg) {
		this.adsimg = adsimg;
	}

	public String getAdsid() {
		return adsid;
	}

	public void setAdsid(String adsid) {
		this.adsid = adsid;
	}

	public String getSheight() {
		return sheight;
	}

	public void setSheight(String sheight) {
		this.sheight = sheight;
	}

	public String getUnitid() {
		return unitid;
	}

	public void setUnitid(String unitid) {
		this.unitid = unitid;
	}

}
