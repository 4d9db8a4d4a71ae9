package com.dormerex.licaiapp.model;

import java.io.Serializable;
import java.util.List;

/**
 * Thread of get_thread_detail ("data"); praise and replies are numeric strings. Passed to ReplyActivity as "Criticism".
 */
public class CircleDetail implements Serializable {
	private String tid;
	private String avatar;
	private String nickname;
	private String message;
	private String dateline;
	private String praise;
	private String replies;
	private UserCenterTopicImage image;
	private List<LatestPraise> latest_praises;
	private boolean praised;
	private boolean favorite;

	public String getTid() {
		return tid;
	}

	public String getAvatar() {
		return avatar;
	}

	public String getNickname() {
		return nickname;
	}

	public String getMessage() {
		return message;
	}

	public String getDateline() {
		return dateline;
	}

	public String getPraise() {
		return praise;
	}

	public String getReplies() {
		return replies;
	}

	public UserCenterTopicImage getImage() {
		return image;
	}

	public List<LatestPraise> getLatest_praises() {
		return latest_praises;
	}

	public boolean isPraised() {
		return praised;
	}

	public boolean isFavorite() {
		return favorite;
	}

	public void setFavorite(boolean favorite) {
		this.favorite = favorite;
	}
}
