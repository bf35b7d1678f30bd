/*
 * Holds one hot app parsed from the market's JSON: package name, title, icon URL and description,
 * set once in the constructor and read through getters.
 */
package com.velvolia.launcherpad.appdetail.bean;

/**
 * One hot app of the market.
 */
public class AppDetailInfo {
	private String package_name;
	private String title;
	private String icon_url;
	private String description;

	public AppDetailInfo(String package_name, String title, String icon_url, String description) {
		this.package_name = package_name;
		this.title = title;
		this.icon_url = icon_url;
		this.description = description;
	}

	public String getPackage_name() {
		return package_name;
	}

	public String getTitle() {
		return title;
	}

	public String getIcon_url() {
		return icon_url;
	}

	public String getDescription() {
		return description;
	}
}
