package com.dormerex.licaiapp.model;

import java.io.Serializable;
import java.util.List;

/**
 * Thread of get_user_threads / get_userhome_info ("threads"); praise and replies are numeric strings.
 */
public class UserCenterInfo implements Serializable {
	private String tid;
	private String authorid;
	private String avatar;
	private String nickname;
	private String message;
	private String dateline;
	private String praise;
	private String replies;
	private UserCenterTopicImage image;
	private List<LatestPraise> latest_praises;
	private List<UserCenterCircleReply> latest_posts;
	private boolean praised;
	private boolean favorite;
	private int opinion;

	public String getTid() {
		return tid;
	}

	public String getAuthorid() {
		return authorid;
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

	public void setPraise(String praise) {
		this.praise = praise;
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

	public List<UserCenterCircleReply> getLatest_posts() {
		return latest_posts;
	}

	public boolean isPraised() {
		return praised;
	}

	public void setPraised(boolean praised) {
		this.praised = praised;
	}

	public boolean isFavorite() {
		return favorite;
	}

	public void setFavorite(boolean favorite) {
		this.favorite = favorite;
	}

	public int getOpinion() {
		return opinion;
	}

	public void setOpinion(int opinion) {
		this.opinion = opinion;
	}
}
