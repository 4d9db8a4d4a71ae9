package com.dormerex.licaiapp.model;

/**
 * Topic row of favoritetopiclist / mytopiclist.
 */
public class Post {
	private String tid;
	private String avatar;
	private String author;
	private String dateline;
	private String message;

	public String getTid() {
		return tid;
	}

	public String getAvatar() {
		return avatar;
	}

	public String getAuthor() {
		return author;
	}

	public String getDateline() {
		return dateline;
	}

	public String getMessage() {
		return message;
	}
}
