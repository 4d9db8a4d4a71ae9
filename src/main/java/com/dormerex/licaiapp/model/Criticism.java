/*
 * Holds one topic row as parsed from a list response. Only opinion, praise and against have
 * setters, so they are the only fields that can change after parsing.
 */
package com.dormerex.licaiapp.model;

import java.util.List;

/**
 * Topic row of topiclist / hot / strategy. kind: 1 金 2 股 3 金融 4 八卦; opinion: 1 praised, -1 against, 0 none.
 */
public class Criticism {
	/**
	 * tid is an int here, while the row listeners take it as Object.
	 */
	private int tid;
	private int authorid;
	private String author;
	private String avatar;
	private String customstatus;
	private String message;
	private String dateline;
	private int kind;
	/**
	 * An int field never set reads as 0, the same as "none".
	 */
	private int opinion;
	private int praise;
	private int against;
	/**
	 * Left null unless the parser fills it, so a row may have no image list at all.
	 */
	private List<TopicImages> image;
	/**
	 * Replies shown under the row; getReply returns the list itself, not a copy.
	 */
	private List<CircleReply> reply;

	public int getTid() {
		return tid;
	}

	public int getAuthorid() {
		return authorid;
	}

	public String getAuthor() {
		return author;
	}

	public String getAvatar() {
		return avatar;
	}

	public String getCustomstatus() {
		return customstatus;
	}

	public String getMessage() {
		return message;
	}

	public String getDateline() {
		return dateline;
	}

	public int getKind() {
		return kind;
	}

	public int getOpinion() {
		return opinion;
	}

	public void setOpinion(int opinion) {
		this.opinion = opinion;
	}

	public int getPraise() {
		return praise;
	}

	public void setPraise(int praise) {
		this.praise = praise;
	}

	public int getAgainst() {
		return against;
	}

	public void setAgainst(int against) {
		this.against = against;
	}

	public List<TopicImages> getImage() {
		return image;
	}

	public List<CircleReply> getReply() {
		return reply;
	}
}
