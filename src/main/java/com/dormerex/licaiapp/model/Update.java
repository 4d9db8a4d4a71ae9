package com.dormerex.licaiapp.model;

/**
 * EventBus event carrying a command string ("2", "3", "IssueTalk", "finish", "tradeLast", "tradeNext").
 */
public class Update {
	private String update;

	public Update(String update) {
		this.update = update;
	}

	public String getUpdate() {
		return update;
	}
}
