/*
 * Same shape as HotSizes, but each element of "data" is a zone parsed by HotData; the no-argument
 * constructor leaves type null and the zone list empty.
 */
package com.velvolia.launcherpad.search.bean;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The hot zones: the section title and the zones.
 */
public class HotSizesZone {

	private String type;
	private List<HotData> data = new ArrayList<HotData>();

	public HotSizesZone() {
	}

	public HotSizesZone(JSONObject json) {
		type = json.optString("type");
		JSONArray array = json.optJSONArray("data");
		for (int i = 0; array != null && i < array.length(); i++) {
			data.add(new HotData(array.optJSONObject(i)));
		}
	}

	public String getType() {
		return type;
	}

	public List<HotData> getData() {
		return data;
	}
}
