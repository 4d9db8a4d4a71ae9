/*
 * Groups the images of one album and orders albums by a pinyin key that must be set before any
 * sort. Images keep the order of the add calls.
 */
package com.dormerex.licaiapp.model;

import java.util.ArrayList;
import java.util.List;

/**
 * An album (media store bucket) with its images; albums sort by their pinyin key.
 */
public class EntityImageFolder implements Comparable<EntityImageFolder> {
	private String id;
	private String name;
	/**
	 * Stays null until setPinyin is called; compareTo then throws NullPointerException for either
	 * side.
	 */
	private String pinyin;
	/**
	 * Set only from outside; nothing here recounts it from the images' selected flags.
	 */
	private int selectionCount;
	/**
	 * getItems returns this list itself, so callers can change it directly.
	 */
	private List<EntityImageFile> items = new ArrayList<EntityImageFile>();

	public EntityImageFolder(String id, String name) {
		this.id = id;
		this.name = name;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public void setPinyin(String pinyin) {
		this.pinyin = pinyin;
	}

	public int getSelectionCount() {
		return selectionCount;
	}

	public void setSelectionCount(int selectionCount) {
		this.selectionCount = selectionCount;
	}

	public List<EntityImageFile> getItems() {
		return items;
	}

	public void add(EntityImageFile file) {
		items.add(file);
	}

	public int size() {
		return items.size();
	}

	@Override
	public int compareTo(EntityImageFolder another) {
		return pinyin.compareTo(another.pinyin);
	}
}
