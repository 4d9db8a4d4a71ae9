package com.dormerex.licaiapp.model;

import java.io.Serializable;
import java.util.List;

/**
 * One product page of an exchange, read with fastjson from the asset jiaoyimingxi.json: the agent
 * code, the account-opening URL and the product rules (info).
 */
public class Trade implements Serializable {
	private String code;
	private String url;
	private List<InfoBean> info;

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public List<InfoBean> getInfo() {
		return info;
	}

	public void setInfo(List<InfoBean> info) {
		this.info = info;
	}

	/** One rule of a product: its heading (type) and text (typeInfo). */
	public static class InfoBean implements Serializable {
		private String type;
		private String typeInfo;

		public String getType() {
			return type;
		}

		public void setType(String type) {
			this.type = type;
		}

		public String getTypeInfo() {
			return typeInfo;
		}

		public void setTypeInfo(String typeInfo) {
			this.typeInfo = typeInfo;
		}
	}
}
