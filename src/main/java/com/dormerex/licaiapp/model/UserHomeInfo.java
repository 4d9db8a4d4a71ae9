package com.dormerex.licaiapp.model;

/**
 * Header row of a user's home page: nickname, avatar URL and registration date.
 */
public class UserHomeInfo {
	private String username;
	private String userImage;
	private String date;

	public UserHomeInfo(String username, String userImage, String date) {
		this.username = username;
		this.userImage = userImage;
		this.date = date;
	}

	public String getUsername() {
		return username;
	}

	public String getUserImage() {
		return userImage;
	}

	public String getDate() {
		return date;
	}
}
