package com.dormerex.licaiapp.model;

/**
 * ETF holdings row of action etf: the day, the holding in tonnes and its change; id is the paging cursor.
 */
public class ETF {
	/**
	 * id is the paging cursor. Pass the last row's id to fetch the next page.
	 */
	private String id;
	private String date;
	private String total;
	private String change;

	public String getId() {
		return id;
	}

	public String getDate() {
		return date;
	}

	public String getTotal() {
		return total;
	}

	public String getChange() {
		return change;
	}
}
