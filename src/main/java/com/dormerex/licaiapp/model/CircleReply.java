package com.dormerex.licaiapp.model;

/**
 * Reply shown under a Criticism row: last_author is the replier, author the one answered.
 */
public class CircleReply {
	/**
	 * author is the one answered. last_author is who wrote message.
	 */
	private String author;
	private String last_author;
	private String message;

	public String getAuthor() {
		return author;
	}

	public String getLast_author() {
		return last_author;
	}

	public String getMessage() {
		return message;
	}
}
