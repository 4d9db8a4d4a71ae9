package com.dormerex.licaiapp.model;

/**
 * Banner image from get_carousels: img is the image URL, rurl the page it opens, title its caption.
 */
public class AdvImg {
	/**
	 * There are no setters, so these fields are only filled from the parsed response.
	 */
	private String img;
	private String rurl;
	private String title;

	public String getImg() {
		return img;
	}

	public String getRurl() {
		return rurl;
	}

	public String getTitle() {
		return title;
	}
}
