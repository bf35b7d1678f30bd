/*
 * Reads "type" and each element of the "data" array into a Data object; a missing "data" array
 * leaves the list empty instead of throwing.
 */
package com.velvolia.launcherpad.search.bean;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The hot sites: the section title and the sites.
 */
public class HotSizes {

	private String type;
	private List<Data> data = new ArrayList<Data>();

	public HotSizes(JSONObject json) {
		type = json.optString("type");
		JSONArray array = json.optJSONArray("data");
		for (int i = 0; array != null && i < array.length(); i++) {
			data.add(new Data(array.optJSONObject(i)));
		}
	}

	public String getType() {
		return type;
	}

	public List<Data> getData() {
		return data;
	}
}
