package com.velvolia.launcherpad.search.bean;

import org.json.JSONObject;

/**
 * One hot site. Type "0" opens the url in the browser, any other type opens the search screen.
 */
public class Data {

	private String code;
	private String name;
	private String url;
	private String img;
	private String color;
	private String type;

	public Data(JSONObject json) {
		code = json.optString("code");
		name = json.optString("name");
		url = json.optString("url");
		img = json.optString("img");
		color = json.optString("color");
		type = json.optString("type");
	}

	public String getCode() {
		return code;
	}

	public String getName() {
		return name;
	}

	public String getUrl() {
		return url;
	}

	public String getImg() {
		return img;
	}

	public String getColor() {
		return color;
	}

	public String getType() {
		return type;
	}
}
