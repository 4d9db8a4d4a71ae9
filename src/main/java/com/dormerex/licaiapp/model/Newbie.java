package com.dormerex.licaiapp.model;

import java.io.Serializable;

/**
 * A beginner lesson: its title, group type, group header text (headId) and the page it opens.
 */
public class Newbie implements Serializable {
	private String name;
	private String type;
	private String headId;
	private String url;

	public Newbie(String name, String type, String headId, String url) {
		this.name = name;
		this.type = type;
		this.headId = headId;
		this.url = url;
	}

	public String getName() {
		return name;
	}

	public String getHeadId() {
		return headId;
	}

	public String getUrl() {
		return url;
	}
}
