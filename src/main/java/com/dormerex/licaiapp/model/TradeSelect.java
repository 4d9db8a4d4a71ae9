package com.dormerex.licaiapp.model;

import java.util.List;

/**
 * A group of product names of an exchange, read with fastjson from the asset tradename.json.
 */
public class TradeSelect {
	private List<NameBean> name;

	public List<NameBean> getName() {
		return name;
	}

	public void setName(List<NameBean> name) {
		this.name = name;
	}

	/** A product name with its icon name (img) and whether it is the page shown (select). */
	public static class NameBean {
		private String name;
		private String img;
		private boolean select;

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public String getImg() {
			return img;
		}

		public void setImg(String img) {
			this.img = img;
		}

		public boolean isSelect() {
			return select;
		}

		public void setSelect(boolean select) {
			this.select = select;
		}
	}
}
