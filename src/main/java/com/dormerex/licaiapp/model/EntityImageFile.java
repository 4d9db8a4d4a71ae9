package com.dormerex.licaiapp.model;

/**
 * An image of the media store: its id, display name, file path and whether it is selected.
 */
public class EntityImageFile {
	private String id;
	private String name;
	private String path;
	/**
	 * selected starts false because the constructor does not set it. Only setSelected changes it.
	 */
	private boolean selected;

	public EntityImageFile(String id, String name, String path) {
		this.id = id;
		this.name = name;
		this.path = path;
	}

	public String getId() {
		return id;
	}

	public String getPath() {
		return path;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}
}
