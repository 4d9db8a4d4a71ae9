package com.dormerex.licaiapp.model;

/**
 * Article body of newscontent / get_news_detail; content is HTML.
 */
public class NewsContent {
	private String title;
	private String date;
	private String content;
	private String commentnum;
	private String webaddr;

	public String getTitle() {
		return title;
	}

	public String getDate() {
		return date;
	}

	public String getContent() {
		return content;
	}

	public String getCommentnum() {
		return commentnum;
	}

	public String getWebaddr() {
		return webaddr;
	}
}
