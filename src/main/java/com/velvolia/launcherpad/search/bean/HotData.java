/*
 * Built with opt getters, so a missing name, img or color reads as an empty string. The heading
 * and each site are parsed into Data objects.
 */
package com.velvolia.launcherpad.search.bean;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * One hot zone: its cell (name, icon, colour), its heading (data) and the sites it holds.
 */
public class HotData {

	private String name;
	private String img;
	private String color;
	private Data data;
	private List<Data> sites = new ArrayList<Data>();

	public HotData(JSONObject json) {
		name = json.optString("name");
		img = json.optString("img");
		color = json.optString("color");
		data = new Data(json.optJSONObject("data"));
		JSONArray array = json.optJSONArray("sites");
		// The null check in the loop condition leaves sites empty when "sites" is missing or is
		// not an array.
		for (int i = 0; array != null && i < array.length(); i++) {
			sites.add(new Data(array.optJSONObject(i)));
		}
	}

	public String getName() {
		return name;
	}

	public String getImg() {
		return img;
	}

	public String getColor() {
		return color;
	}

	public Data getData() {
		return data;
	}

	public List<Data> getSites() {
		return sites;
	}
}
