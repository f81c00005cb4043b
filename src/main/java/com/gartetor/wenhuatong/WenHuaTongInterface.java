/*
 * Holds the URL templates for the culture service and a static-map image URL. Region-based
 * templates have WENHUATONG_REGION concatenated in when the class loads, and their other
 * parameters are left as String.format placeholders for callers to fill. Since the region is
 * copied in as text, changing WENHUATONG_REGION alone changes no template; refresh() must run
 * afterwards to rebuild them. Callers must pass format arguments in placeholder order and with
 * matching types, because %d takes only integer values.
 */
package com.gartetor.wenhuatong;

public class WenHuaTongInterface {

	/**
	 * final, so every template built here or in refresh uses this same host.
	 */
	public static final String WENHUATONG_PRE="http://culture.example";
	
	/**
	 * 地区id
	 */
	public static String WENHUATONG_REGION = "320200000000";
	/**
	 * <br>参数：地区id <br>
	 */
	public static String WENHUATONG_LOGO_INFO = WENHUATONG_PRE+"/culture/logoInfo.jspx?region=" + WENHUATONG_REGION;
	/**
	 * <br>参数：地区id <br>
	 */
	public static String WENHUATONG_MENU_INFO = WENHUATONG_PRE+"/culture/menuInfo.jspx?region=" + WENHUATONG_REGION;
	/*
	 * <br>参数：地区id <br>
	 */
	public static String WENHUATONG_PICTURE_NEWS_INFO = WENHUATONG_PRE+"/culture/pictureNewsInfo.jspx?region=" + WENHUATONG_REGION;
	/**
	 * <br>参数：地区id   menuid 菜单id ; corpid 单位id ;first:  从第几条开始<br> 
	 * length:长度<br>
	 */
	@Deprecated
	public static String WENHUATONG_ARTICLE_LIST_INFO =WENHUATONG_PRE+ "/culture/articleList2Info.jspx?region="+ WENHUATONG_REGION+"&menuid=%s&corpid=%s&first=%s&length=%s";
	/**
	 * <br>参数：地区id, articleid 文章id<br>
	 */
	public static String WENHUATONG_ARTICLE_DETAIL_INFO = WENHUATONG_PRE+"/culture/article2Info.jspx?region="+ WENHUATONG_REGION+"&articleid=%s";
	/**<br>参数：longitude经度 latitude纬度<br>
	 */
	public static String WENHUATONG_NEAR_CORPS_INFO = WENHUATONG_PRE+"/culture/nearCorpsInfo.jspx?region="+ WENHUATONG_REGION+"&longitude=%s&latitude=%s";
	/**<br>参数:地区id  corptypeid单位类型<br>
	*/
	public static String WENHUATONG_CORPS_INFO = WENHUATONG_PRE+"/culture/corpsInfo.jspx?region="+ WENHUATONG_REGION+"&corptypeid=%d";
	/**
	 * Has no placeholders and a fixed count of 10, so it can be used without formatting.
	 */
	public static String WENHUATONG_CORPS_TYPES_INFO = WENHUATONG_PRE+"/culture/corptypesInfo.jspx?region="+ WENHUATONG_REGION+"&count=10";
	/**<br>客户端请求webservice接口,免责声明<br>
	 * 参数： region地区id,registtype<br>
	*/
	public static String WENHUATONG_STATEMENT ="http://culture.example/culture/registClient.jspx?region="+WENHUATONG_REGION+"&clientType=3&registtype=%d";
	/**
	 * Takes uid, page and page size in that order, e.g. format(url, "u1", 2, 20) ends with
	 * uid=u1&page=2&pageSize=20.
	 */
	public static String WENHUATONG_AREA_INFO = WENHUATONG_PRE+"/apis/area/areas.jspx?region="+ WENHUATONG_REGION+"&uid=%s&page=%d&pageSize=%d";
	public static String WENHUATONG_GET_CURRENT_AREA = WENHUATONG_PRE+"/apis/area/getArea.jspx?region="+ WENHUATONG_REGION+"&uid=%s";
	/**
	 * Area id comes before uid; both are %s, so swapping them is not caught by format.
	 */
	public static String WENHUATONG_SET_CURRENT_AREA = WENHUATONG_PRE+"/apis/area/setArea.jspx?region="+ WENHUATONG_REGION+"&areaid=%s&uid=%s";
	/**
	 * Takes four integers in order: start, row, width and height.
	 */
	public static String WENHUATONG_HOT_RECOMMENT = WENHUATONG_PRE+"/apis/search/hotInfo.jspx?region="+ WENHUATONG_REGION+"&start=%d&row=%d&width=%d&height=%d";
	public static String WENHUATONG_NEW_INFO = WENHUATONG_PRE+"/apis/search/keyword.jspx?region="+ WENHUATONG_REGION+"&start=%d&row=%d&width=%d&height=%d";
	/**
	 * kw is inserted exactly as passed to format, so any URL encoding has to happen before
	 * formatting.
	 */
	public static String WENHUATONG_SEARCH_URL = WENHUATONG_PRE+"/apis/search/keyword.jspx?region="+ WENHUATONG_REGION+"&kw=%s&start=%d&row=%d&width=%d&height=%d";
	
	/**
	 * Only begin and end are filled in; the count-only flag and the 100 by 100 image size are
	 * fixed.
	 */
	public static String WENHUATONG_SEARCHCOUNT_BY_CALENDAR__DATE = WENHUATONG_PRE+"/apis/search/byCalendar.jspx?region="+ WENHUATONG_REGION+"&begin=%s&end=%s&onlycount=true&width=100&height=100";
	
	public static String WENHUATONG_SEARCH_CULTURE_BY_DATEANDCATE = WENHUATONG_PRE+"/apis/search/byCalendar.jspx?region="+ WENHUATONG_REGION+"&begin=%s&end=%s&cataid=%d&start=%d&row=%d&width=%d&height=%d";
	
	/**
	 * Same as the category variant above except that the integer after the dates is a corp type
	 * instead of a category id.
	 */
	public static String WENHUATONG_SEARCH_CULTURE_BY_DATEANDCORPTYPE = WENHUATONG_PRE+"/apis/search/byCalendar.jspx?region="+ WENHUATONG_REGION+"&begin=%s&end=%s&corptype=%d&start=%d&row=%d&width=%d&height=%d";
	
	/**
	 * Yields the same template as WENHUATONG_SET_CURRENT_AREA, and WENHUATONG_GETAREA matches
	 * WENHUATONG_GET_CURRENT_AREA; refresh rebuilds each copy separately.
	 */
	public static String WENHUATONG_SETAREA = WENHUATONG_PRE+"/apis/area/setArea.jspx?region="
			+ WENHUATONG_REGION + "&areaid=%s&uid=%s";

	public static String WENHUATONG_GETAREA = WENHUATONG_PRE+"/apis/area/getArea.jspx?region=" 
			+ WENHUATONG_REGION + "&uid=%s";
	public static String WENHUATONG_SEARCH_CULTURE_BYCATE = WENHUATONG_PRE+"/apis/search/keyword.jspx?region="+ WENHUATONG_REGION+"&cataid=%d&start=%d&row=%d&width=%d&height=%d";
	public static String WENHUATONG_SEARCH_CATAID_CORPID = WENHUATONG_PRE+"/apis/search/keyword.jspx?region="+ WENHUATONG_REGION+"&cataid=%d&corpid=%d&start=%d&row=%d&width=%d&height=%d";
	
	/**
	 * Does not include the region, so refresh leaves it as is; width and height are integers,
	 * center and markers are strings, and zoom stays at 17.
	 */
	public static String staticMapUrl ="http://api.map.baidu.com/staticimage?width=%d&height=%d&center=%s&zoom=17&markers=%s&markerStyles=l,A";
	/**<br>参数:type 图片方案，长数字型,(图片中，只要有一个没有内容，就只会显示图片层前面的内容)<br>
	 * secretKey：分配的密钥<br>
	 * passageName：默认用户(即基本固定值)<br>
	 */
	public static String LY_DATA="http://elib-portal.example/apis/other/lYStaticKey.jspx?type=%d&secretKey=%s&passageName=%s";

	/**
	 * Reassigns every region-based template from WENHUATONG_PRE and the current WENHUATONG_REGION,
	 * e.g. after setting the region to "X" the logo URL ends with region=X. A caller that already
	 * copied a template into its own variable keeps the old one.
	 */
	public static void refresh() {
		WENHUATONG_LOGO_INFO = WENHUATONG_PRE+"/culture/logoInfo.jspx?region=" + WENHUATONG_REGION;
		WENHUATONG_MENU_INFO = WENHUATONG_PRE+"/culture/menuInfo.jspx?region=" + WENHUATONG_REGION;
		WENHUATONG_PICTURE_NEWS_INFO =WENHUATONG_PRE+ "/culture/pictureNewsInfo.jspx?region=" + WENHUATONG_REGION;
		// The deprecated article-list template is rebuilt too, so it follows the new region.
		WENHUATONG_ARTICLE_LIST_INFO =WENHUATONG_PRE+ "/culture/articleList2Info.jspx?region="+ WENHUATONG_REGION+"&menuid=%s&corpid=%s&first=%s&length=%s";
		WENHUATONG_ARTICLE_DETAIL_INFO = WENHUATONG_PRE+"/culture/article2Info.jspx?region="+ WENHUATONG_REGION+"&articleid=%s";
		WENHUATONG_NEAR_CORPS_INFO = WENHUATONG_PRE+"/culture/nearCorpsInfo.jspx?region="+ WENHUATONG_REGION+"&longitude=%s&latitude=%s";
		WENHUATONG_CORPS_INFO = WENHUATONG_PRE+"/culture/corpsInfo.jspx?region="+ WENHUATONG_REGION+"&corptypeid=%d";
		WENHUATONG_CORPS_TYPES_INFO = WENHUATONG_PRE+"/culture/corptypesInfo.jspx?region="+ WENHUATONG_REGION+"&count=10";
		// Rebuilt from WENHUATONG_PRE like the others, with clientType still fixed at 3.
		WENHUATONG_STATEMENT =WENHUATONG_PRE+"/culture/registClient.jspx?region="+WENHUATONG_REGION+"&clientType=3&registtype=%d";
		WENHUATONG_AREA_INFO = WENHUATONG_PRE+"/apis/area/areas.jspx?region="+ WENHUATONG_REGION+"&uid=%s&page=%d&pageSize=%d";
		WENHUATONG_GET_CURRENT_AREA =WENHUATONG_PRE+ "/apis/area/getArea.jspx?region="+ WENHUATONG_REGION+"&uid=%s";
		WENHUATONG_SET_CURRENT_AREA = WENHUATONG_PRE+"/apis/area/setArea.jspx?region="+ WENHUATONG_REGION+"&areaid=%s&uid=%s";
		WENHUATONG_HOT_RECOMMENT = WENHUATONG_PRE+"/apis/search/hotInfo.jspx?region="+ WENHUATONG_REGION+"&start=%d&row=%d&width=%d&height=%d";
		WENHUATONG_NEW_INFO = WENHUATONG_PRE+"/apis/search/keyword.jspx?region="+ WENHUATONG_REGION+"&start=%d&row=%d&width=%d&height=%d";
		WENHUATONG_SEARCH_URL = WENHUATONG_PRE+"/apis/search/keyword.jspx?region="+ WENHUATONG_REGION+"&kw=%s&start=%d&row=%d&width=%d&height=%d";
		WENHUATONG_SEARCHCOUNT_BY_CALENDAR__DATE = WENHUATONG_PRE+"/apis/search/byCalendar.jspx?region="+ WENHUATONG_REGION+"&begin=%s&end=%s&onlycount=true&width=100&height=100";
		WENHUATONG_SEARCH_CULTURE_BY_DATEANDCATE = WENHUATONG_PRE+"/apis/search/byCalendar.jspx?region="+ WENHUATONG_REGION+"&begin=%s&end=%s&cataid=%d&start=%d&row=%d&width=%d&height=%d";
		WENHUATONG_SEARCH_CULTURE_BY_DATEANDCORPTYPE = WENHUATONG_PRE+"/apis/search/byCalendar.jspx?region="+ WENHUATONG_REGION+"&begin=%s&end=%s&corptype=%d&start=%d&row=%d&width=%d&height=%d";
		WENHUATONG_SETAREA = WENHUATONG_PRE+"/apis/area/setArea.jspx?region="+ WENHUATONG_REGION + "&areaid=%s&uid=%s";
		WENHUATONG_GETAREA = WENHUATONG_PRE+"/apis/area/getArea.jspx?region=" + WENHUATONG_REGION + "&uid=%s";
		WENHUATONG_SEARCH_CULTURE_BYCATE = WENHUATONG_PRE+"/apis/search/keyword.jspx?region="+ WENHUATONG_REGION+"&cataid=%d&start=%d&row=%d&width=%d&height=%d";
		// Last template rebuilt; staticMapUrl and LY_DATA are not touched because they carry no
		// region.
		WENHUATONG_SEARCH_CATAID_CORPID = WENHUATONG_PRE+"/apis/search/keyword.jspx?region="+ WENHUATONG_REGION+"&cataid=%d&corpid=%d&start=%d&row=%d&width=%d&height=%d";
	
	}
}
