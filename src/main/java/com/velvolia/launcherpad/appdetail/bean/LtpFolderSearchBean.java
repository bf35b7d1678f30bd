package com.velvolia.launcherpad.appdetail.bean;

/**
 * One app of a market answer; total is the number of all the apps the answer matched.
 */
public class LtpFolderSearchBean {
	private String pkg_name;
	private String title;
	private String icon_url;
	private int total;

	public LtpFolderSearchBean(String pkg_name, String title, String icon_url, int total) {
		this.pkg_name = pkg_name;
		this.title = title;
		this.icon_url = icon_url;
		this.total = total;
	}

	public String getPkg_name() {
		return pkg_name;
	}

	public String getTitle() {
		return title;
	}

	public String getIcon_url() {
		return icon_url;
	}

	public int getTotal() {
		return total;
	}
}
