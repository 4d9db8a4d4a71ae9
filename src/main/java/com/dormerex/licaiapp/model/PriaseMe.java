package com.dormerex.licaiapp.model;

/**
 * Row of praisemepostlist ("赞我的"); id is the paging cursor.
 */
public class PriaseMe {
	private String id;
	private String author;
	private String avatar;
	private String dateline;
	private String message;
	private String thread_author;
	private String thread_message;

	public String getId() {
		return id;
	}

	public String getAuthor() {
		return author;
	}

	public String getAvatar() {
		return avatar;
	}

	public String getDateline() {
		return dateline;
	}

	public String getMessage() {
		return message;
	}

	public String getThread_author() {
		return thread_author;
	}

	public String getThread_message() {
		return thread_message;
	}
}
