package com.dormerex.licaiapp.model;

import java.util.ArrayList;

/**
 * Body of action etf: rows and the total holding in tonnes.
 */
public class ETFInfo {
	private ArrayList<ETF> list;
	/**
	 * sum is kept as received text, so parse it before doing any arithmetic.
	 */
	private String sum;

	public ArrayList<ETF> getList() {
		return list;
	}

	public String getSum() {
		return sum;
	}
}
