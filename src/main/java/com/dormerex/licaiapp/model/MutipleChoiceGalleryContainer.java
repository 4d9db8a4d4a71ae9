package com.dormerex.licaiapp.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Shared state of the multi-image picker: the albums found and the images selected across them.
 */
public class MutipleChoiceGalleryContainer {
	private static MutipleChoiceGalleryContainer instance;

	private final List<EntityImageFolder> folders = new ArrayList<EntityImageFolder>();
	private final List<EntityImageFile> selectedImages = new ArrayList<EntityImageFile>();

	private MutipleChoiceGalleryContainer() {
	}

	/**
	 * synchronized, so two threads cannot each create an instance.
	 */
	public static synchronized MutipleChoiceGalleryContainer getInstance() {
		if (instance == null) {
			instance = new MutipleChoiceGalleryContainer();
		}
		return instance;
	}

	public List<EntityImageFolder> getFolders() {
		return folders;
	}

	/** The album at index, or null if there is none. */
	public EntityImageFolder getFolder(int index) {
		if (index < 0 || index >= folders.size()) {
			return null;
		}
		return folders.get(index);
	}

	/**
	 * Returns the live list, so changes are seen by every screen that uses the container.
	 */
	public List<EntityImageFile> getSelectedImages() {
		return selectedImages;
	}

	/**
	 * Call when the picker is done, or its next use starts with the old albums and selection.
	 */
	public void clear() {
		folders.clear();
		selectedImages.clear();
	}
}
