package com.dormerex.licaiapp.model;

import java.io.Serializable;

/**
 * A news article saved as a favourite in the local database (xUtils DbUtils table, one column per field;
 * id is the autoincrement key, uid the user who saved it). Passed to NewsDetailsActivity as "obj".
 */
public class CollectNews implements Serializable {
	/**
	 * id has no accessors because the database assigns it on insert.
	 */
	private int id;
	/**
	 * uid has only a setter. Set it before saving, or the row belongs to no user.
	 */
	private String uid;
	private String news_id;
	private String news_title;
	private String news_summary;
	private String news_pic;
	private String news_content;
	private String news_date;
	private String news_commentnum;
	/**
	 * Every field must stay serializable, because the object travels as the "obj" Intent extra.
	 */
	private String news_webaddr;

	public String getNews_id() {
		return news_id;
	}

	public void setNews_id(String news_id) {
		this.news_id = news_id;
	}

	public String getNews_title() {
		return news_title;
	}

	public void setNews_title(String news_title) {
		this.news_title = news_title;
	}

	public String getNews_summary() {
		return news_summary;
	}

	public void setNews_summary(String news_summary) {
		this.news_summary = news_summary;
	}

	public String getNews_pic() {
		return news_pic;
	}

	public void setNews_pic(String news_pic) {
		this.news_pic = news_pic;
	}

	public String getNews_content() {
		return news_content;
	}

	public void setNews_content(String news_content) {
		this.news_content = news_content;
	}

	public String getNews_date() {
		return news_date;
	}

	public void setNews_date(String news_date) {
		this.news_date = news_date;
	}

	public String getNews_commentnum() {
		return news_commentnum;
	}

	public void setNews_commentnum(String news_commentnum) {
		this.news_commentnum = news_commentnum;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public void setNews_webaddr(String news_webaddr) {
		this.news_webaddr = news_webaddr;
	}
}
