package com.dormerex.licaiapp.model;

import java.io.Serializable;

/**
 * Image of a topic; large is the full-size URL.
 */
public class TopicImages implements Serializable {
	private String large;

	public String getLarge() {
		return large;
	}

	public void setLarge(String large) {
		this.large = large;
	}
}
