package com.dormerex.licaiapp.model;

/**
 * Banner item ("top") of newslist: id is the aid of the article it opens.
 */
public class TopImage {
	private String id;
	private String title;
	private String image_url;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getImage_url() {
		return image_url;
	}

	public void setImage_url(String image_url) {
		this.image_url = image_url;
	}
}
