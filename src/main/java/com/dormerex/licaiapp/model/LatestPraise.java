package com.dormerex.licaiapp.model;

import java.io.Serializable;

/**
 * One of the latest users who praised a thread.
 */
public class LatestPraise implements Serializable {
	/**
	 * Serializable, so any field added later must be serializable as well.
	 */
	private String uid;
	private String avatar;
	private String realname;

	public String getUid() {
		return uid;
	}

	public String getAvatar() {
		return avatar;
	}

	public String getRealname() {
		return realname;
	}
}
