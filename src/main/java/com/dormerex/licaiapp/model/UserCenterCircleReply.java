package com.dormerex.licaiapp.model;

import java.io.Serializable;

/**
 * Reply of get_posts / UserCenterInfo.latest_posts; post_author is the user it answers.
 */
public class UserCenterCircleReply implements Serializable {
	private String pid;
	private String authorid;
	private String author;
	private String nickname;
	private String avatar;
	private String message;
	private String dateline;
	private PostAuthor post_author;

	public String getPid() {
		return pid;
	}

	public String getAuthorid() {
		return authorid;
	}

	public String getAuthor() {
		return author;
	}

	public String getNickname() {
		return nickname;
	}

	public String getAvatar() {
		return avatar;
	}

	public String getMessage() {
		return message;
	}

	public String getDateline() {
		return dateline;
	}

	public PostAuthor getPost_author() {
		return post_author;
	}

	/** The user a reply answers. */
	public static class PostAuthor implements Serializable {
		private String nickname;

		public String getNickname() {
			return nickname;
		}
	}
}
