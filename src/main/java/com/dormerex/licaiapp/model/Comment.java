package com.dormerex.licaiapp.model;

/**
 * News comment (action comments); parsed by Gson and by fastjson, which fills it through the setters.
 */
public class Comment {
	/**
	 * Keep the setters, since fastjson fills the object through them, while Gson sets the fields
	 * directly.
	 */
	private String cid;
	private String author;
	private String avatar;
	private String date;
	private String message;

	public String getCid() {
		return cid;
	}

	public void setCid(String cid) {
		this.cid = cid;
	}

	public String getAuthor() {
		return author;
	}

	public void setAuthor(String author) {
		this.author = author;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}
}
