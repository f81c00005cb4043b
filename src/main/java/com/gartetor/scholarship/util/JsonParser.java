/*
 * All three public calls go through getJson, which fetches text with NetUtil.getStringAndCookie
 * and parses it as one JSON object; a connect timeout or a null fetch becomes null.
 * getJourForeignDetailUrl lets a malformed answer throw, while getFirstUrl and documentTransfer
 * catch it and fall back to null and code -1.
 */
package com.gartetor.scholarship.util;

import com.gartetor.document.BookDetailUrlInfo;
import com.gartetor.document.SearchResultInfo;
import com.gartetor.scholarship.document.DocumentTransferInfo;
import com.gartetor.util.NetUtil;

import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fetches the scholarship server's JSON answers. The calls share the server's session (its
 * cookies), which knows the registered email and the issued verify code.
 */
public class JsonParser {

	/**
	 * Fetches a journal's detail (Chinese and foreign journals answer in the same form), copies
	 * its fields into info when fillInfo is set, and returns its read and first-delivery
	 * addresses; null when there is no answer.
	 *
	 * @throws JSONException when the answer is not JSON
	 */
	public static BookDetailUrlInfo getJourForeignDetailUrl(String url, SearchResultInfo info,
			boolean fillInfo, boolean isChinese) throws JSONException {
		JSONObject obj = getJson(url);
		if (obj == null) {
			return null;
		}
		// When fillInfo is false, info is never touched and may be null.
		if (fillInfo) {
			info.setTitle(obj.optString("title"));
			info.setAuthor(obj.optString("author"));
			info.setKname(obj.optString("kname"));
			info.setYear(obj.optString("year"));
			// The server's key is the lower-case "qihao".
			info.setQiHao(obj.optString("qihao"));
			info.setPages(obj.optString("pages"));
			info.setPagenum(obj.optString("pagenum"));
			info.setKeyword(obj.optString("keyword"));
			info.setFrom(obj.optString("from"));
			// The answer's "abstracts" text fills introduce; content is left as it was.
			info.setIntroduce(obj.optString("abstracts"));
			info.setCoverUrl(obj.optString("cover"));
			info.setHasFirst(obj.optBoolean("hasFirst"));
		}
		BookDetailUrlInfo urlInfo = new BookDetailUrlInfo();
		// optString without a fallback yields "" for a missing key, so these addresses are empty
		// strings, never null.
		urlInfo.setReadurl(obj.optString("readurl"));
		urlInfo.setFirsturl(obj.optString("firsturl"));
		return urlInfo;
	}

	/** The first-delivery address of the detail at detailUrl, or null. */
	public static String getFirstUrl(String detailUrl) {
		try {
			JSONObject obj = getJson(detailUrl);
			// Here the fallback is null, so a missing "firsturl" key returns null rather than "".
			return obj == null ? null : obj.optString("firsturl", null);
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
	}

	/** The code and message of the answer; code -1 without an answer. */
	public static DocumentTransferInfo documentTransfer(String url) {
		DocumentTransferInfo info = new DocumentTransferInfo();
		try {
			JSONObject obj = getJson(url);
			if (obj != null) {
				// A missing or non-numeric code keeps -1, the same value as no answer at all.
				info.setCode(obj.optInt("code", -1));
				info.setMsg(obj.optString("msg", null));
			}
		} catch (JSONException e) {
			// A malformed answer leaves info at its defaults, code -1 and msg null.
			e.printStackTrace();
		}
		return info;
	}

	private static JSONObject getJson(String url) throws JSONException {
		String jsonstr;
		try {
			// Only a connect timeout is caught here. Anything else NetUtil throws passes to the
			// caller, and a JSONException from parsing propagates.
			jsonstr = NetUtil.getStringAndCookie(url);
		} catch (ConnectTimeoutException e) {
			e.printStackTrace();
			return null;
		}
		// trim drops whitespace around the text before parsing. Text that is not one JSON object,
		// such as "[]", makes the constructor throw JSONException.
		return jsonstr == null ? null : new JSONObject(jsonstr.trim());
	}
}
