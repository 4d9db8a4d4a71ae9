package com.dormerex.licaiapp.model;

import java.util.ArrayList;

/**
 * Body of newslist: the news rows and the banner items.
 */
public class Info {
	private ArrayList<News> list;
	/**
	 * The banner items arrive in the same response as the news rows.
	 */
	private ArrayList<TopImage> top;

	public ArrayList<News> getList() {
		return list;
	}

	public ArrayList<TopImage> getTop() {
		return top;
	}
}
