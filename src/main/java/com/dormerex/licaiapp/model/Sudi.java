package com.dormerex.licaiapp.model;

/**
 * "速递" flash news item of get_news_list; time is yyyy-MM-dd HH:mm:ss.
 */
public class Sudi {
	private String tid;
	private String title;
	private String time;

	public String getTid() {
		return tid;
	}

	public String getTitle() {
		return title;
	}

	public String getTime() {
		return time;
	}
}
