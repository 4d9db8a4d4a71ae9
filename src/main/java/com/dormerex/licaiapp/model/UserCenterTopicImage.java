package com.dormerex.licaiapp.model;

import java.io.Serializable;

/**
 * Image of a thread (image.attachment is its URL).
 */
public class UserCenterTopicImage implements Serializable {
	private String attachment;

	public String getAttachment() {
		return attachment;
	}
}
