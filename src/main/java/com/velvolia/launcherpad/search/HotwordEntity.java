package com.velvolia.launcherpad.search;

/**
 * One hot word of the search page and the page it leads to.
 */
public class HotwordEntity {

	private String hotWord;
	private String webUrl;

	public HotwordEntity(String hotWord, String webUrl) {
		this.hotWord = hotWord;
		this.webUrl = webUrl;
	}

	public String getHotWord() {
		return hotWord;
	}

	public String getWebUrl() {
		return webUrl;
	}
}
