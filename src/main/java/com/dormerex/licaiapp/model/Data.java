/*
 * Holds only the item list of a datanewslist response; getList returns the field itself.
 */
package com.dormerex.licaiapp.model;

import java.util.List;

/**
 * Body of datanewslist.
 */
public class Data {
	private List<DataInfo> list;

	public List<DataInfo> getList() {
		return list;
	}
}
