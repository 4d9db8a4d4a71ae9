/*
 * One data-news item; unlike the other fields, pic is an array of strings, returned as is.
 */
package com.dormerex.licaiapp.model;

/**
 * Data-news item of datanewslist.
 */
public class DataInfo {
	private String aid;
	private String title;
	private String summary;
	private String[] pic;

	public String getAid() {
		return aid;
	}

	public String getTitle() {
		return title;
	}

	public String getSummary() {
		return summary;
	}

	public String[] getPic() {
		return pic;
	}
}
