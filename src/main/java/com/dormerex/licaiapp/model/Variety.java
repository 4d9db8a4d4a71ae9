package com.dormerex.licaiapp.model;

import java.io.Serializable;

/**
 * Quoted product of get_price_list / get_product_price; prices are numeric strings.
 */
public class Variety implements Serializable {
	private String name;
	private String label;
	private String new_price;
	private String last_close;
	private String open;
	private String high;
	private String low;
	private String buy_price;
	private String sell_price;

	public String getName() {
		return name;
	}

	public String getLabel() {
		return label;
	}

	public String getNew_price() {
		return new_price;
	}

	public String getLast_close() {
		return last_close;
	}

	public String getOpen() {
		return open;
	}

	public String getHigh() {
		return high;
	}

	public String getLow() {
		return low;
	}

	public String getBuy_price() {
		return buy_price;
	}

	public String getSell_price() {
		return sell_price;
	}
}
