/*
 * Fetches JSON text from URLs through NetUtil and fills menus, footer corp types, picture and
 * article news, corps, areas and day counts from it. Most public methods take a URL plus a
 * caller-owned list or object, append or set into it, and report the outcome as a boolean, a
 * result object or null; parse failures are caught and printed rather than thrown. The helpers are
 * layered: parsePictureNewsInfo is reused by parseActicleNewsInfo, which getArticleDetailInfoList
 * extends, and parseCorpInfo handles the corp keys that every corp endpoint shares. Several
 * endpoints signal success with "result" equal to 1 and carry their payload or error in "msg" or
 * "errorMsg".
 */
package com.gartetor.wenhuatong.util;

import com.elnoren.core.util.StringUtil;
import com.gartetor.document.PageInfo;
import com.gartetor.util.NetUtil;
import com.gartetor.wenhuatong.document.ArticleDetailNewsInfo;
import com.gartetor.wenhuatong.document.ArticleNewsInfo;
import com.gartetor.wenhuatong.document.CorpInfo;
import com.gartetor.wenhuatong.document.FocusAreaInfo;
import com.gartetor.wenhuatong.document.FooterCorpInfo;
import com.gartetor.wenhuatong.document.LyAuthToken;
import com.gartetor.wenhuatong.document.MenuInfo;
import com.gartetor.wenhuatong.document.PictureNewsInfo;
import com.gartetor.wenhuatong.document.ResultInfo;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonParser {
	@SuppressWarnings("unused")
	private static final String TAG = JsonParser.class.getSimpleName();

	/**
	 * Reads the top-level "menus" array and appends one MenuInfo per element in array order.
	 * getJSONArray throws when the key is missing, so that case ends in the catch and returns
	 * false. Entries appended before an exception stay in the caller's list.
	 */
	public static boolean getMenuInfoList(String url,
			List<MenuInfo> menuInfoList) {
		boolean success = false;
		try {
			String jsonstr = NetUtil.getString(url);
			if (jsonstr != null) {
				jsonstr = jsonstr.trim();
				JSONObject obj = new JSONObject(jsonstr);
				JSONArray menus = obj.getJSONArray("menus");
				for (int i = 0; i < menus.length(); i++) {
					MenuInfo menuInfo = new MenuInfo();
					JSONObject menuJSON = menus.optJSONObject(i);
					menuInfo.setId(menuJSON.optInt("id"));
					menuInfo.setName(menuJSON.optString("name"));
					menuInfo.setNorder(menuJSON.optInt("norder"));
					menuInfoList.add(menuInfo);
				}
				// Reached only after the whole array is parsed, so an empty array still returns
				// true with nothing added.
				success = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return success;
	}

	/**
	 * Works like getMenuInfoList but reads the "corptypes" array into FooterCorpInfo objects and
	 * adds each description.
	 */
	public static boolean getFooterInfoList(String url,
			List<FooterCorpInfo> menuInfoList) {
		boolean success = false;
		try {
			String jsonstr = NetUtil.getString(url);
			if (jsonstr != null) {
				jsonstr = jsonstr.trim();
				JSONObject obj = new JSONObject(jsonstr);
				JSONArray menus = obj.getJSONArray("corptypes");
				for (int i = 0; i < menus.length(); i++) {
					FooterCorpInfo menuInfo = new FooterCorpInfo();
					JSONObject menuJSON = menus.optJSONObject(i);
					menuInfo.setId(menuJSON.optInt("id"));
					menuInfo.setName(menuJSON.optString("name"));
					menuInfo.setDescription(menuJSON.optString("description"));
					menuInfoList.add(menuInfo);
				}
				success = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return success;
	}

	/**
	 * Reads the "picturenews" array and maps each element through parsePictureNewsInfo. Any
	 * exception, such as a missing array, returns false and keeps the entries added so far.
	 */
	public static boolean getPictureNewsInfoList(String url,
			List<PictureNewsInfo> pictureNewsInfoList) {
		boolean success = false;
		try {
			String jsonstr = NetUtil.getString(url);
			if (jsonstr != null) {
				jsonstr = jsonstr.trim();
				JSONObject obj = new JSONObject(jsonstr);
				JSONArray menus = obj.getJSONArray("picturenews");
				for (int i = 0; i < menus.length(); i++) {
					PictureNewsInfo pictureNewsInfo = new PictureNewsInfo();
					JSONObject pictureNewsJSON = menus.optJSONObject(i);
					parsePictureNewsInfo(pictureNewsInfo, pictureNewsJSON);
					pictureNewsInfoList.add(pictureNewsInfo);
				}
				success = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return success;
	}

	/**
	 * Applies the picture-news fields first, then the article fields. "expire" becomes 0 and
	 * string fields become empty when absent. The field description is null when "fielddesc" is
	 * missing.
	 */
	public static void parseActicleNewsInfo(ArticleNewsInfo articleNewsInfo,
			JSONObject articleNewsJSON) {
		parsePictureNewsInfo(articleNewsInfo, articleNewsJSON);
		articleNewsInfo.setPubdate(articleNewsJSON.optString("pubdate"));
		articleNewsInfo.setActtime(articleNewsJSON.optString("acttime"));
		articleNewsInfo.setActaddress(articleNewsJSON.optString("actaddress"));
		articleNewsInfo.setDescription(articleNewsJSON.optString("description"));
		articleNewsInfo.setExpire(articleNewsJSON.optInt("expire"));
		articleNewsInfo.setActperson(articleNewsJSON.optString("actperson"));
		articleNewsInfo.setFieldDesc(parseFieldDesc(articleNewsJSON));
	}

	/**
	 * Builds an ordered map from the "fielddesc" array by checking every key in
	 * ArticleNewsInfo.fields against each element and keeping non-empty values. A later element
	 * overwrites an earlier value for the same key, but the key keeps its first position. For
	 * example, fields [a, b] and [{"a":"x"},{"a":"y","b":"z"}] give {a=y, b=z}. Returns null when
	 * the array is absent and an empty map when no value matches.
	 */
	private static LinkedHashMap<String, String> parseFieldDesc(JSONObject obj) {
		JSONArray arrayJson = obj.optJSONArray("fielddesc");
		LinkedHashMap<String, String> linkMap = null;
		if (arrayJson != null) {
			linkMap = new LinkedHashMap<String, String>();
			String[] fields = ArticleNewsInfo.fields;
			for (int i = 0; i < arrayJson.length(); i++) {
				try {
					// A JSONException for one element is printed, and the loop goes on to the next
					// element, so one bad entry does not drop the rest.
					JSONObject jsonObj = (JSONObject) arrayJson.get(i);
					for (int j = 0; j < fields.length; j++) {
						String data = jsonObj.optString(fields[j]);
						if (!StringUtil.isEmpty(data)) {
							linkMap.put(fields[j], data);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}

		return linkMap;
	}

	/**
	 * Uses only opt getters, so a missing key yields an empty string or 0 instead of throwing.
	 */
	private static void parsePictureNewsInfo(PictureNewsInfo pictureNewsInfo,
			JSONObject pictureNewsJSON) {
		pictureNewsInfo.setCorpid(pictureNewsJSON.optInt("corpid"));
		pictureNewsInfo.setChnlid(pictureNewsJSON.optString("chnlid"));
		pictureNewsInfo.setChnlname(pictureNewsJSON.optString("chnlname"));
		pictureNewsInfo.setArticleid(pictureNewsJSON.optString("articleid"));
		pictureNewsInfo.setTitle(pictureNewsJSON.optString("title"));
		pictureNewsInfo.setAdrcover(pictureNewsJSON.optString("adrcover"));
		pictureNewsInfo.setIphcover(pictureNewsJSON.optString("iphcover"));
		pictureNewsInfo.setCataname(pictureNewsJSON.optString("cataname"));
		pictureNewsInfo.setCateId(pictureNewsJSON.optInt("cataid"));
		// Falls back to the "id" key when "articleid" is absent or empty, because optString
		// returns an empty string for a missing key.
		if(com.gartetor.util.StringUtil.isEmpty(pictureNewsInfo.getArticleid())){
			pictureNewsInfo.setArticleid(pictureNewsJSON.optString("id"));
		}
	}

	/**
	 * Parses a single article object at the top level of the response. It reads the article
	 * fields, then the detail-only fields, then attaches one CorpInfo for each "actcorp" element.
	 */
	public static boolean getArticleDetailInfoList(String url,
			ArticleDetailNewsInfo articleDetailNewsInfo) {
		boolean success = false;
		try {
			String jsonstr = NetUtil.getString(url);
			if (jsonstr != null) {
				jsonstr = jsonstr.trim();
				JSONObject articleNewsJSON = new JSONObject(jsonstr);
				parseActicleNewsInfo(articleDetailNewsInfo, articleNewsJSON);
				articleDetailNewsInfo.setActtel(articleNewsJSON
						.optString("acttel"));
				articleDetailNewsInfo.setArticle(articleNewsJSON
						.optString("article"));
				articleDetailNewsInfo.setActperson(articleNewsJSON
						.optString("actperson"));
				articleDetailNewsInfo.setActaddress(articleNewsJSON
						.optString("actaddress"));
				articleDetailNewsInfo.setActcoordinate(articleNewsJSON
						.optString("actcoordinate"));
				articleDetailNewsInfo.setFieldDesc(parseFieldDesc(articleNewsJSON));
				JSONArray actcorpJSONArray = articleNewsJSON
						.optJSONArray("actcorp");
				// optJSONArray gives null when "actcorp" is absent, and the detail then has no corps.
				for (int i = 0; actcorpJSONArray != null && i < actcorpJSONArray.length(); i++) {
					// getJSONObject throws when an element is not an object, which aborts the
					// whole parse and returns false.
					JSONObject actcorpJSON = actcorpJSONArray.getJSONObject(i);
					if (actcorpJSON != null) {
						CorpInfo corpInfo = new CorpInfo();
						parseCorpInfo(actcorpJSON, corpInfo);
						// The detail endpoint names these keys "logoimage" and "corptype", while
						// the list endpoints use "logoimg" and "corptypeid".
						corpInfo.setName(actcorpJSON.optString("name"));
						corpInfo.setLogoImage(actcorpJSON
								.optString("logoimage"));
						corpInfo.setCorptype(actcorpJSON.optInt("corptype"));
						articleDetailNewsInfo.addCorpInfo(corpInfo);
					}
				}
				success = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return success;
	}

	/**
	 * Fills only the corp keys that all corp endpoints share. Callers set the name, logo and type
	 * themselves because those keys differ by endpoint. optDouble yields NaN when the coordinate
	 * keys are absent.
	 */
	public static void parseCorpInfo(JSONObject actcorpJSON, CorpInfo corpInfo) {
		corpInfo.setCorpid(actcorpJSON.optInt("corpid"));
		corpInfo.setLongitude(actcorpJSON.optDouble("longitude"));
		corpInfo.setLatitude(actcorpJSON.optDouble("latitude"));
		corpInfo.setShortname(actcorpJSON.optString("shortname"));
		corpInfo.setDescription(actcorpJSON.optString("description"));
	}

	/**
	 * A missing "corps" array returns false with nothing added.
	 */
	public static boolean getCorpInfoList(String url,
			List<CorpInfo> corpInfoList) {
		boolean success = false;
		try {
			String jsonstr = NetUtil.getString(url);
			if (jsonstr != null) {
				jsonstr = jsonstr.trim();
				JSONObject obj = new JSONObject(jsonstr);
				JSONArray corpsJsonArray = obj.optJSONArray("corps");
				if (corpsJsonArray != null) {
					for (int i = 0; i < corpsJsonArray.length(); i++) {
						CorpInfo corpInfo = new CorpInfo();
						JSONObject actcorpJSON = corpsJsonArray
								.optJSONObject(i);
						parseCorpInfo(actcorpJSON, corpInfo);
						corpInfo.setName(actcorpJSON.optString("name"));
						corpInfo.setLogoImage(actcorpJSON.optString("logoimg"));
						corpInfo.setRegioncode(actcorpJSON
								.optString("regioncode"));
						corpInfo.setCorptype(actcorpJSON
								.optInt("corptypeid"));
						corpInfoList.add(corpInfo);
					}
					// The list is filled in any case, but the method reports true only when
					// "orderType" is exactly "pinyin". optString returns an empty string when the
					// key is absent, so the equals call cannot meet null.
					if (obj.optString("orderType").equals("pinyin"))
						success = true;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return success;
	}

	/**
	 * Same corp mapping as getCorpInfoList, except that the name comes from "corpname". The method
	 * returns true once the loop finishes, whatever the order type.
	 */
	public static boolean getNearCorpInfoList(String url,
			List<CorpInfo> corpInfoList) {
		boolean success = false;
		try {
			String jsonstr = NetUtil.getString(url);
			if (jsonstr != null) {
				jsonstr = jsonstr.trim();
				JSONObject obj = new JSONObject(jsonstr);
				JSONArray corpsJsonArray = obj.optJSONArray("corps");
				for (int i = 0; i < corpsJsonArray.length(); i++) {
					CorpInfo corpInfo = new CorpInfo();
					JSONObject actcorpJSON = corpsJsonArray.optJSONObject(i);
					parseCorpInfo(actcorpJSON, corpInfo);
					corpInfo.setName(actcorpJSON.optString("corpname"));
					corpInfo.setLogoImage(actcorpJSON.optString("logoimg"));
					corpInfo.setRegioncode(actcorpJSON.optString("regioncode"));
					corpInfo.setCorptype(actcorpJSON.optInt("corptypeid"));
					corpInfoList.add(corpInfo);
				}
				success = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return success;
	}

	/**
	 * Returns true only when "result" is exactly 1. A missing "result" defaults to 0 and gives
	 * false.
	 */
	public static boolean getStatementResult(String url) {
		boolean success = false;
		try {
			String jsonstr = NetUtil.getString(url);
			if (jsonstr != null) {
				jsonstr = jsonstr.trim();
				JSONObject obj = new JSONObject(jsonstr);
				int result = obj.optInt("result", 0);
				if (result == 1)
					success = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return success;
	}

	/**
	 * Returns null when there is no response text or when any exception occurs. Otherwise the
	 * token always carries the parsed result code.
	 */
	public static LyAuthToken getLyStaticKey(String url) {
		LyAuthToken resultInfo = null;
		try {
			String jsonstr = NetUtil.getString(url);
			if (jsonstr != null) {
				jsonstr = jsonstr.trim();
				JSONObject obj = new JSONObject(jsonstr);
				int result = obj.optInt("result", 0);
				resultInfo = new LyAuthToken();
				resultInfo.setResult(result);
				// The message first holds the text form of "msg". When the result is 1, "msg" is
				// read as an object for StaticKey and passageName. Otherwise the message is
				// replaced with "errorMsg".
				resultInfo.setMsg(obj.optString("msg"));
				if (result == 1) {
					JSONObject authObj = obj.optJSONObject("msg");
					resultInfo.setStaticKey(authObj.optString("StaticKey"));
					resultInfo.setPassageName(authObj.optString("passageName"));
				} else {
					resultInfo.setMsg(obj.optString("errorMsg"));
				}
			}
		} catch (Exception e) {
			resultInfo = null;
			e.printStackTrace();
		}
		return resultInfo;
	}

	/**
	 * Only JSONException is caught here, and the network call sits outside the try.
	 */
	public static boolean getAreadInfos(String url,
			List<FocusAreaInfo> areaInfos) {
		boolean success = false;
		String json = NetUtil.getString(url);
		if (json != null) {
			try {
				JSONObject jsonObj = new JSONObject(json);
				int result = jsonObj.optInt("result");
				// A "result" of 0, or a missing one, since optInt defaults to 0, returns false
				// without touching the list.
				if (result == 0) {
					success = false;
				} else {
					JSONArray msg = jsonObj.getJSONArray("msg");
					for (int i = 0; i < msg.length(); i++) {
						JSONObject areaJson = msg.getJSONObject(i);
						FocusAreaInfo areaInfo = new FocusAreaInfo();
						areaInfo.setAreaId(areaJson.optString("id"));
						areaInfo.setAreaName(areaJson.optString("name"));
						// A missing "selected" reads as false. isSelect is set to 1 only for
						// selected areas and is left unchanged otherwise.
						boolean select = areaJson.optBoolean("selected");
						if (select) {
							areaInfo.setIsSelect(1);
						}
						areaInfos.add(areaInfo);
					}
					success = true;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return success;
	}

	/**
	 * Returns a PageInfo once the response parses, or null when there is no response or any
	 * exception occurs.
	 */
	public static PageInfo getArticleNewsInfoList(String url,
			List<ArticleNewsInfo> articleNewsInfoList) {
		PageInfo info = null;
		try {
			String jsonstr = NetUtil.getString(url);
			if (jsonstr != null) {
				// In the regex and in the replacement, a backslash escapes the next character. A
				// backslash directly before "u" therefore becomes just "u", so a doubled backslash
				// before "u" in the text collapses to one and the parser reads it as a Unicode
				// escape.
				jsonstr = jsonstr.trim().replaceAll("\\\\u", "\\u");
				JSONObject msgObj = new JSONObject(jsonstr);
				if (msgObj != null) {
					info = new PageInfo();
					// The page size is fixed at 10 whatever the response contains.
					info.setPageSize(10);
					JSONArray articleJsonArray = msgObj
							.optJSONArray("articlelist");
					for (int i = 0; i < articleJsonArray.length(); i++) {
						ArticleNewsInfo articleNewsInfo = new ArticleNewsInfo();
						JSONObject articleNewsJSON = articleJsonArray
								.optJSONObject(i);
						parseActicleNewsInfo(articleNewsInfo, articleNewsJSON);
						articleNewsInfoList.add(articleNewsInfo);
					}
					// The total counts the caller's whole list after appending. A list that
					// already held 5 entries gives 15 after 10 new articles are parsed.
					info.setTotalCount(articleNewsInfoList.size());
				}
			}
		} catch (Exception e) {
			info = null;
			e.printStackTrace();
		}
		return info;
	}

	/**
	 * Appends each integer of the "msg" array in order. getInt throws on a non-numeric element,
	 * which returns false and keeps the counts added so far.
	 */
	public static boolean getCultureCounts(String url,
			List<Integer> cultureCounts) {
		String json = NetUtil.getString(url);
		boolean success = false;
		if (json == null) {
			success = false;
		} else {
			try {
				JSONObject jsonObj = new JSONObject(json);
				int result = jsonObj.optInt("result");
				if (result == 0) {
					success = false;
				} else {
					JSONArray msg = jsonObj.getJSONArray("msg");
					for (int i = 0; i < msg.length(); i++) {
						cultureCounts.add(msg.getInt(i));
					}
					success = true;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return success;
	}

	/**
	 * Sends the request through getStringAndCookie. The result starts at 0, so no response or a
	 * caught exception leaves result 0 and no message.
	 */
	@SuppressWarnings("deprecation")
	public static ResultInfo setArea(String url) {
		ResultInfo resultInfo = new ResultInfo();
		resultInfo.setResult(0);
		try {
			String jsonString = NetUtil.getStringAndCookie(url);
			if (jsonString != null) {
				JSONObject jsonObj = new JSONObject(jsonString);
				if (jsonObj != null) {
					int result = jsonObj.optInt("result", 0);
					resultInfo.setResult(result);
					String msg = null;
					// On success the message text comes from "msg"; on any other result it comes
					// from "errorMsg".
					if(result == 1)
					{
						msg = jsonObj.optString("msg");
					}else
					{
						msg = jsonObj.optString("errorMsg");					
					}
					
					resultInfo.setMsg(msg);
				}
			}
		} catch (ConnectTimeoutException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return resultInfo;
	}

	/**
	 * Returns true only through the early return, when "result" is 1 and "msg" is an object. Every
	 * other path falls through to false.
	 */
	@SuppressWarnings("deprecation")
	public static boolean getFocusArea(String url, FocusAreaInfo focusAreaInfo) {
		boolean success = true;
		try {
			String jsonString = NetUtil.getStringAndCookie(url);
			if (jsonString != null) {
				JSONObject jsonObj = new JSONObject(jsonString);
				if (jsonObj != null) {
					int result = jsonObj.optInt("result", 0);
					if (result == 1) {
						JSONObject msg = jsonObj.getJSONObject("msg");
						focusAreaInfo.setAreaId(msg.optString("id"));
						focusAreaInfo.setAreaName(msg.optString("name"));
						return success;
					}
				}
			}
		} catch (ConnectTimeoutException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return false;
	}

	public static boolean getDayofMouth(String url, ArrayList<Integer> days) {
		String json = NetUtil.getString(url);
		boolean success = false;
		if (json == null) {
			success = false;
		} else {
			try {
				JSONObject jsonObj = new JSONObject(json);
				int result = jsonObj.optInt("result");
				if (result == 0) {
					success = false;
				} else {
					JSONArray msg = jsonObj.getJSONArray("msg");
					// Array index i stands for day i + 1, and only days with a positive count are
					// collected. For example, [0, 3, 0, 1] adds days 2 and 4.
					for (int i = 0; i < msg.length(); i++) {
						int count = msg.getInt(i);
						if (count > 0) {
							days.add(i + 1);
						}
					}
					success = true;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return success;
	}

}
