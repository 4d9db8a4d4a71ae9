package com.dormerex.licaiapp.model;

import java.io.Serializable;
import java.util.List;

/**
 * Topic images handed to ViewPagerActivity (extra "circle") and a topic handed to ReplyActivity (extra "Criticism").
 */
public class CriticismDetail implements Serializable {
	/**
	 * Serializable, so every element of image must be serializable too.
	 */
	private int tid;
	private List<TopicImages> image;

	public int getTid() {
		return tid;
	}

	public List<TopicImages> getImage() {
		return image;
	}

	public void setImage(List<TopicImages> image) {
		this.image = image;
	}
}
