/*
 * Checks JsonParser's static fetch-and-parse methods: each takes a URL, reads JSON from it and
 * fills the caller's list or object, returning a boolean, a PageInfo or a result holder. Requests
 * go to the local server from StandInServer.startAsProxy. startServer adds an echo endpoint to
 * that server's handler table, so echo(json) builds a URL whose answer is exactly that text. The
 * first test uses the real interface URLs, the second shows what each method returns when there is
 * no answer or the answer is not JSON, and the third fixes parsing rules with hand-written
 * answers.
 */
package com.gartetor.wenhuatong.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.gartetor.document.PageInfo;
import com.gartetor.wenhuatong.WenHuaTongInterface;
import com.gartetor.wenhuatong.document.ArticleDetailNewsInfo;
import com.gartetor.wenhuatong.document.ArticleNewsInfo;
import com.gartetor.wenhuatong.document.CorpInfo;
import com.gartetor.wenhuatong.document.FocusAreaInfo;
import com.gartetor.wenhuatong.document.FooterCorpInfo;
import com.gartetor.wenhuatong.document.LyAuthToken;
import com.gartetor.wenhuatong.document.MenuInfo;
import com.gartetor.wenhuatong.document.PictureNewsInfo;

import java.lang.reflect.Field;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class JsonParserTest {

	private StandInServer server;

	@Before
	@SuppressWarnings("unchecked")
	public void startServer() throws Exception {
		server = StandInServer.startAsProxy();
		// HANDLERS is a private static map keyed by host and path. The json.example/echo entry
		// answers with status 200, type application/json and the body parameter's UTF-8 bytes;
		// each setUp puts it again, replacing the earlier entry.
		Field handlers = StandInServer.class.getDeclaredField("HANDLERS");
		handlers.setAccessible(true);
		((Map<String, StandInServer.Handler>) handlers.get(null)).put("json.example/echo",
				r -> new StandInServer.Response(200, "application/json", r.param("body").getBytes("UTF-8")));
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** A URL whose answer is this text. */
	private static String echo(String json) throws Exception {
		// The JSON is URL-encoded into the body parameter, so its quotes and braces survive the
		// query string, and the handler reads it back with r.param.
		return "http://json.example/echo?body=" + URLEncoder.encode(json, "UTF-8");
	}

	/**
	 * Fills the format slots of an interface URL template in argument order.
	 */
	private static String f(String url, Object... args) {
		return String.format(url, args);
	}

	@Test
	public void cultureCallsFillTheModelsFromTheServer() throws Exception {
		List<MenuInfo> menus = new ArrayList<MenuInfo>();
		assertTrue(JsonParser.getMenuInfoList(WenHuaTongInterface.WENHUATONG_MENU_INFO, menus));
		assertEquals("讲座", menus.get(0).getName());
		List<FooterCorpInfo> types = new ArrayList<FooterCorpInfo>();
		assertTrue(JsonParser.getFooterInfoList(WenHuaTongInterface.WENHUATONG_CORPS_TYPES_INFO, types));
		assertEquals("博物馆", types.get(1).getName());
		List<PictureNewsInfo> pictures = new ArrayList<PictureNewsInfo>();
		assertTrue(JsonParser.getPictureNewsInfoList(WenHuaTongInterface.WENHUATONG_PICTURE_NEWS_INFO, pictures));
		assertEquals(Arrays.asList("2024050601", "2024052001"),
				Arrays.asList(pictures.get(0).getArticleid(), pictures.get(1).getArticleid()));

		List<ArticleNewsInfo> articles = new ArrayList<ArticleNewsInfo>();
		// The returned PageInfo carries the paging counts while the articles go into the passed
		// list; the second article has no field descriptions, so getFieldDesc is null rather than
		// an empty map.
		PageInfo page = JsonParser.getArticleNewsInfoList(f(WenHuaTongInterface.WENHUATONG_ARTICLE_LIST_INFO, "1", "", "0", "10"), articles);
		assertEquals(2, page.getTotalCount());
		assertEquals(10, page.getPageSize());
		assertEquals("活动时间", articles.get(0).getFieldDesc().get("acttime"));
		assertNull(articles.get(1).getFieldDesc());

		ArticleDetailNewsInfo detail = new ArticleDetailNewsInfo();
		assertTrue(JsonParser.getArticleDetailInfoList(f(WenHuaTongInterface.WENHUATONG_ARTICLE_DETAIL_INFO, "2024050601"), detail));
		// The coordinate stays the raw "latitude,longitude" string, while each unit in corpInfos
		// has its own parsed latitude.
		assertEquals("31.5689,120.2990", detail.getActcoordinate());
		assertEquals(101, detail.getCorpInfos().get(0).getCorpid());
		assertEquals(31.5689, detail.getCorpInfos().get(0).getLatitude(), 1e-9);
		assertEquals("0510-81234567", detail.getFieldData("acttel"));

		List<CorpInfo> corps = new ArrayList<CorpInfo>();
		assertTrue(JsonParser.getCorpInfoList(f(WenHuaTongInterface.WENHUATONG_CORPS_INFO, 1), corps));
		assertEquals("江阴市图书馆", corps.get(0).getName());
		List<CorpInfo> near = new ArrayList<CorpInfo>();
		assertTrue(JsonParser.getNearCorpInfoList(f(WenHuaTongInterface.WENHUATONG_NEAR_CORPS_INFO, "120.30", "31.57"), near));
		assertEquals(3, near.size());
		assertEquals("无锡市图书馆", near.get(0).getName());

		assertTrue(JsonParser.getStatementResult(f(WenHuaTongInterface.WENHUATONG_STATEMENT, 1)));
		assertFalse(JsonParser.getStatementResult(f(WenHuaTongInterface.WENHUATONG_STATEMENT, 0)));
		// getLyStaticKey returns a token holder for both a good key and a rejected one; it returns
		// null only when there is no answer or the answer is not JSON, as the next test shows.
		LyAuthToken token = JsonParser.getLyStaticKey(f(WenHuaTongInterface.LY_DATA, 1, "wuxi-ly-key", "guest"));
		assertEquals(1, token.getResult());
		assertFalse(token.getStaticKey().isEmpty());
		assertEquals("密钥无效", JsonParser.getLyStaticKey(f(WenHuaTongInterface.LY_DATA, 1, "bad", "guest")).getMsg());

		assertEquals(1, JsonParser.setArea(f(WenHuaTongInterface.WENHUATONG_SET_CURRENT_AREA, "320205000000", "u1")).getResult());
		assertEquals(0, JsonParser.setArea(f(WenHuaTongInterface.WENHUATONG_SETAREA, "999", "u1")).getResult());
		FocusAreaInfo focus = new FocusAreaInfo();
		assertTrue(JsonParser.getFocusArea(f(WenHuaTongInterface.WENHUATONG_GET_CURRENT_AREA, "u1"), focus));
		assertEquals("锡山区", focus.getAreaName());
		List<FocusAreaInfo> areas = new ArrayList<FocusAreaInfo>();
		assertTrue(JsonParser.getAreadInfos(f(WenHuaTongInterface.WENHUATONG_AREA_INFO, "u1", 1, 3), areas));
		assertEquals(3, areas.size());
		assertEquals(Arrays.asList(0, 1, 0), Arrays.asList(areas.get(0).getIsSelect(), areas.get(1).getIsSelect(), areas.get(2).getIsSelect()));
	}

	@Test
	public void failureValuesForNoAnswerOrBadJson() throws Exception {
		// The first URL gets no answer and the second answers with HTML, so every method is
		// checked both for a failed request and for a body that is not JSON.
		for (String url : new String[] { "http://culture.example/none.jspx", echo("<html>") }) {
			assertFalse(JsonParser.getMenuInfoList(url, new ArrayList<MenuInfo>()));
			assertFalse(JsonParser.getFooterInfoList(url, new ArrayList<FooterCorpInfo>()));
			assertFalse(JsonParser.getPictureNewsInfoList(url, new ArrayList<PictureNewsInfo>()));
			assertNull(JsonParser.getArticleNewsInfoList(url, new ArrayList<ArticleNewsInfo>()));
			assertFalse(JsonParser.getArticleDetailInfoList(url, new ArticleDetailNewsInfo()));
			assertFalse(JsonParser.getCorpInfoList(url, new ArrayList<CorpInfo>()));
			assertFalse(JsonParser.getNearCorpInfoList(url, new ArrayList<CorpInfo>()));
			assertFalse(JsonParser.getStatementResult(url));
			assertNull(JsonParser.getLyStaticKey(url));
			assertFalse(JsonParser.getAreadInfos(url, new ArrayList<FocusAreaInfo>()));
			assertFalse(JsonParser.getCultureCounts(url, new ArrayList<Integer>()));
			// setArea never returns null: on failure it still returns a holder with result 0,
			// unlike getArticleNewsInfoList and getLyStaticKey, which return null.
			assertEquals(0, JsonParser.setArea(url).getResult());
			assertFalse(JsonParser.getFocusArea(url, new FocusAreaInfo()));
			assertFalse(JsonParser.getDayofMouth(url, new ArrayList<Integer>()));
		}
	}

	@Test
	public void parseRules() throws Exception {
		ArticleDetailNewsInfo detail = new ArticleDetailNewsInfo();
		// Keys follow ArticleNewsInfo.fields; empty labels are skipped; a repeated key keeps its place.
		assertTrue(JsonParser.getArticleDetailInfoList(echo("{\"title\":\"t\",\"fielddesc\":"
				+ "[{\"description\":\"简介\",\"acttime\":\"时间\"},{\"actaddress\":\"\"},{\"acttime\":\"日期\"}]}"), detail));
		assertEquals("t", detail.getTitle());
		// Worked through: description and acttime arrive in one object, and actaddress is skipped
		// for its empty label. The later acttime replaces "时间" with "日期" in place, and the keys
		// still read acttime before description.
		assertEquals(Arrays.asList("acttime", "description"), new ArrayList<String>(detail.getFieldDesc().keySet()));
		assertEquals("日期", detail.getFieldDesc().get("acttime"));

		List<CorpInfo> corps = new ArrayList<CorpInfo>();
		// An entry that has only corpid is still added, with corpid 7, before the method reports
		// false, so a caller can hold partial data after a false return.
		assertFalse(JsonParser.getCorpInfoList(echo("{\"corps\":[{\"corpid\":7}]}"), corps));
		assertEquals(7, corps.get(0).getCorpid());

		// The list is appended to, not cleared. With no count in the answer, the total is the
		// list's size after appending: 1 item already there plus 1 parsed gives 2, and the new
		// article sits at index 1.
		List<ArticleNewsInfo> articles = new ArrayList<ArticleNewsInfo>(Arrays.asList(new ArticleNewsInfo()));
		assertEquals(2, JsonParser.getArticleNewsInfoList(echo("{\"articlelist\":[{\"id\":\"9\"}]}"), articles).getTotalCount());
		assertEquals("9", articles.get(1).getArticleid());

		ArrayList<Integer> days = new ArrayList<Integer>();
		// msg holds one count per day starting at day 1, and days with a nonzero count are added,
		// so [0,3,0,1] gives days 2 and 4.
		assertTrue(JsonParser.getDayofMouth(echo("{\"result\":1,\"msg\":[0,3,0,1]}"), days));
		assertEquals(Arrays.asList(2, 4), days);
		List<Integer> counts = new ArrayList<Integer>();
		// Counts are copied as they are, zeros included. Result 2 counts as success just like 1,
		// while result 0 is a failure even when msg is present.
		assertTrue(JsonParser.getCultureCounts(echo("{\"result\":2,\"msg\":[4,0,6]}"), counts));
		assertEquals(Arrays.asList(4, 0, 6), counts);
		assertFalse(JsonParser.getCultureCounts(echo("{\"result\":0,\"msg\":[4]}"), counts));
		// Result 2 with an empty msg list still counts as success.
		assertTrue(JsonParser.getAreadInfos(echo("{\"result\":2,\"msg\":[]}"), new ArrayList<FocusAreaInfo>()));
		// A nonzero result whose msg is missing or of the wrong kind is a failure.
		assertFalse(JsonParser.getAreadInfos(echo("{\"result\":1}"), new ArrayList<FocusAreaInfo>()));
		assertFalse(JsonParser.getCultureCounts(echo("{\"result\":1,\"msg\":[\"x\"]}"), counts));
		assertFalse(JsonParser.getDayofMouth(echo("{\"result\":1}"), days));
		assertFalse(JsonParser.getFocusArea(echo("{\"result\":1,\"msg\":\"x\"}"), new FocusAreaInfo()));
		// Unlike the count and area calls, getStatementResult treats result 2 as false.
		assertFalse(JsonParser.getStatementResult(echo("{\"result\":2}")));
		// For result 2, getLyStaticKey still returns a token, and its getMsg gives the errorMsg
		// text.
		assertEquals("no", JsonParser.getLyStaticKey(echo("{\"result\":2,\"errorMsg\":\"no\"}")).getMsg());
	}
}
