/*
 * Its fields parallel the columns of the card tables: name, type, url and icon url, plus an added
 * flag like the isadd column.
 */
package com.velvolia.ad.sdk.entity;

/**
 * 卡片实体
 */
public class CardEntity {

	private String name;
	private int type;
	private String url;
	private String iconUrl;
	/** 1 = added */
	private int added;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getIconUrl() {
		return iconUrl;
	}

	public void setIconUrl(String iconUrl) {
		this.iconUrl = iconUrl;
	}

	/**
	 * Returns the raw int, so callers compare it with 1 rather than test a boolean.
	 */
	public int isAdded() {
		return added;
	}

	public void setAdded(int added) {
		this.added = added;
	}
}
