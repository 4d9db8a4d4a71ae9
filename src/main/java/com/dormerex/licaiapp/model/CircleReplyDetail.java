package com.dormerex.licaiapp.model;

import java.io.Serializable;

/**
 * A reply passed to ReplyActivity under "CriticisDetail".
 */
public class CircleReplyDetail implements Serializable {
	/**
	 * Only pid is kept. Serializable lets it travel as an Intent extra.
	 */
	private String pid;

	public String getPid() {
		return pid;
	}
}
