/*
 * Downloads one text through NetUtil.getString, parses it with org.json, and appends the entries
 * to lists the caller owns. getVersionCode reads a single top-level field the same way.
 */
package com.gartetor.util;

import com.gartetor.document.NamedInfo;
import com.gartetor.school.document.AreaInfo;
import com.gartetor.school.document.CityInfo;
import com.gartetor.school.document.SchoolInfo;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Fetches the portal's JSON answers and copies them into model objects.
 */
public class JsonParser {

	/**
	 * Appends the "areas", "schools" and "citys" of the answer to the lists. False when there is
	 * no answer or it is not JSON.
	 */
	public static boolean getSchoolsAllNew(String url, List<AreaInfo> areaInfos,
			List<SchoolInfo> schoolInfos, List<CityInfo> cityInfos) {
		// Stays false unless the answer was fetched and every array was parsed without an
		// exception.
		boolean success = false;
		try {
			String jsonstr = NetUtil.getString(url);
			if (jsonstr != null) {
				// Trimmed first so that whitespace around the body does not stop JSONObject from
				// parsing it.
				JSONObject obj = new JSONObject(jsonstr.trim());
				JSONArray areas = obj.optJSONArray("areas");
				// optJSONArray gives null for a missing key, so the null check lets an answer
				// without "areas" add no areas.
				for (int i = 0; areas != null && i < areas.length(); i++) {
					AreaInfo areaInfo = new AreaInfo();
					// getJSONObject throws for an element that is not an object; the catch below
					// then returns false, but entries already appended stay in the lists.
					parseNamedInfo(areaInfo, areas.getJSONObject(i));
					areaInfos.add(areaInfo);
				}
				JSONArray schools = obj.optJSONArray("schools");
				for (int i = 0; schools != null && i < schools.length(); i++) {
					JSONObject schoolJSON = schools.getJSONObject(i);
					SchoolInfo schoolInfo = new SchoolInfo();
					parseNamedInfo(schoolInfo, schoolJSON);
					// optString gives "" and optInt gives 0 for a missing key, so a school without
					// these fields still gets added.
					schoolInfo.setPinyin(schoolJSON.optString("pinyin"));
					schoolInfo.setAreaId(schoolJSON.optInt("areaId"));
					schoolInfo.setCityId(schoolJSON.optInt("cityId"));
					schoolInfos.add(schoolInfo);
				}
				JSONArray citys = obj.optJSONArray("citys");
				for (int i = 0; citys != null && i < citys.length(); i++) {
					CityInfo cityInfo = new CityInfo();
					parseNamedInfo(cityInfo, citys.getJSONObject(i));
					cityInfos.add(cityInfo);
				}
				// True even if none of the three arrays were present.
				success = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return success;
	}

	private static void parseNamedInfo(NamedInfo info, JSONObject json) {
		// Missing keys give id 0 and an empty name rather than an error.
		info.setId(json.optInt("id"));
		info.setName(json.optString("name"));
	}

	/** The "version" of the answer, or null when there is none. */
	public static String getVersionCode(String url) {
		try {
			String jsonstr = NetUtil.getString(url);
			if (jsonstr != null) {
				// The null fallback makes a missing "version" return null instead of "".
				return new JSONObject(jsonstr.trim()).optString("version", null);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
}
