package com.dormerex.licaiapp.model;

import java.io.Serializable;

/**
 * News list item of newslist; pic holds image URLs.
 */
public class News implements Serializable {
	private String aid;
	private String title;
	private String summary;
	private String catname;
	private String[] pic;
	private String commentnum;

	public String getAid() {
		return aid;
	}

	public void setAid(String aid) {
		this.aid = aid;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getSummary() {
		return summary;
	}

	public void setSummary(String summary) {
		this.summary = summary;
	}

	public String getCatname() {
		return catname;
	}

	public String[] getPic() {
		return pic;
	}

	public String getCommentnum() {
		return commentnum;
	}

	public void setCommentnum(String commentnum) {
		this.commentnum = commentnum;
	}
}
