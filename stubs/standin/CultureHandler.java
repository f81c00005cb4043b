/*
 * Stand-in for the culture server's JSON calls (culture.example, the static key call of
 * elib-portal.example), its pictures, and the static-map host (a plain picture of the asked size).
 * Answers are computed from the request and stubs/data/culture.json.
 */
package standin;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONObject;

public class CultureHandler implements StandInServer.Handler {

	private static final String[] SUMMARY = { "corpid", "chnlid", "chnlname", "title", "pubdate",
			"acttime", "actaddress", "description", "actperson", "expire", "cataid", "cataname" };

	/** The area each user follows, by uid. */
	private static final Map<String, String> areaOfUser = new HashMap<String, String>();

	@Override
	public StandInServer.Response handle(StandInServer.Request r) throws Exception {
		JSONObject data = r.data("culture.json");
		String name = r.path.substring(r.path.lastIndexOf('/') + 1);
		JSONObject answer = new JSONObject();
		switch (name) {
		case "menuInfo.jspx":
			answer.put("menus", sorted(data.getJSONArray("menus"), "norder"));
			break;
		case "corptypesInfo.jspx":
			answer.put("corptypes", new JSONArray(page(list(data.getJSONArray("corptypes")), 0, r.intParam("count", 10))));
			break;
		case "pictureNewsInfo.jspx":
			JSONArray pictures = new JSONArray();
			for (JSONObject a : list(data.getJSONArray("articles"))) {
				if (a.getString("cover").length() > 0) {
					pictures.put(summary(a, "id"));
				}
			}
			answer.put("picturenews", pictures);
			break;
		case "articleList2Info.jspx":
			List<JSONObject> found = new ArrayList<JSONObject>();
			for (JSONObject a : list(data.getJSONArray("articles"))) {
				if (matches(r.param("menuid"), a.getInt("menuid")) && matches(r.param("corpid"), a.getInt("corpid"))) {
					found.add(summary(a, "articleid"));
				}
			}
			answer.put("articlelist", new JSONArray(page(found, r.intParam("first", 0), r.intParam("length", 10))));
			break;
		case "article2Info.jspx":
			JSONObject a = find(data.getJSONArray("articles"), "articleid", r.param("articleid"));
			if (a == null) {
				return StandInServer.Response.status(404);
			}
			answer = summary(a, "articleid");
			answer.put("acttel", a.getString("acttel")).put("article", a.getString("article"))
					.put("actcoordinate", a.getString("actcoordinate"));
			JSONArray hosts = new JSONArray();
			JSONArray actcorp = a.getJSONArray("actcorp");
			for (int i = 0; i < actcorp.length(); i++) {
				Object host = actcorp.get(i);
				hosts.put(host instanceof JSONObject ? host : corp(find(data.getJSONArray("corps"), "corpid", host.toString())));
			}
			answer.put("actcorp", hosts);
			break;
		case "corpsInfo.jspx":
			String prefix = r.param("region").replaceAll("0+$", "");
			List<JSONObject> corps = new ArrayList<JSONObject>();
			for (JSONObject c : list(data.getJSONArray("corps"))) {
				if (c.getString("regioncode").startsWith(prefix) && c.getInt("corptypeid") == r.intParam("corptypeid", -1)) {
					corps.add(c);
				}
			}
			answer.put("orderType", "pinyin").put("corps", sorted(new JSONArray(corps), "pinyin"));
			break;
		case "nearCorpsInfo.jspx":
			final double lng = Double.parseDouble(r.param("longitude"));
			final double lat = Double.parseDouble(r.param("latitude"));
			List<JSONObject> near = new ArrayList<JSONObject>();
			for (JSONObject c : list(data.getJSONArray("corps"))) {
				if (c.getDouble("latitude") > 0 && km(c, lng, lat) <= 10) {
					near.add(new JSONObject(c.toString()).put("corpname", c.getString("name")));
				}
			}
			Collections.sort(near, new Comparator<JSONObject>() {
				@Override
				public int compare(JSONObject x, JSONObject y) {
					return Double.compare(km(x, lng, lat), km(y, lng, lat));
				}
			});
			answer.put("corps", new JSONArray(near));
			break;
		case "registClient.jspx":
			answer.put("result", data.getString("region").equals(r.param("region")) && r.intParam("registtype", 0) > 0 ? 1 : 0);
			break;
		case "areas.jspx":
			if (!has(r, "uid")) {
				return result(0, "errorMsg", "缺少用户");
			}
			int size = r.intParam("pageSize", 10);
			JSONArray areas = new JSONArray();
			for (JSONObject area : page(list(data.getJSONArray("areas")), (r.intParam("page", 1) - 1) * size, size)) {
				areas.put(new JSONObject(area.toString()).put("selected", area.getString("id").equals(areaOf(r, data))));
			}
			return result(1, "msg", areas);
		case "setArea.jspx":
			JSONObject area = find(data.getJSONArray("areas"), "id", r.param("areaid"));
			if (area == null || !has(r, "uid")) {
				return result(0, "errorMsg", "无此地区");
			}
			areaOfUser.put(r.param("uid"), area.getString("id"));
			return result(1, "msg", "已关注" + area.getString("name"));
		case "getArea.jspx":
			if (!has(r, "uid")) {
				return result(0, "errorMsg", "缺少用户");
			}
			return result(1, "msg", find(data.getJSONArray("areas"), "id", areaOf(r, data)));
		case "lYStaticKey.jspx":
			if (!data.getString("secretKey").equals(r.param("secretKey"))) {
				return result(0, "errorMsg", "密钥无效");
			}
			String key = Integer.toHexString((r.param("secretKey") + r.param("type") + r.param("passageName")).hashCode());
			return result(1, "msg", new JSONObject().put("StaticKey", key).put("passageName", r.param("passageName")));
		case "picture.jspx":
			return StandInServer.Response.file(new File(r.dataDir, "culture/" + new File(r.param("name")).getName()), "image/png");
		case "staticimage":
			return map(r.intParam("width", 400), r.intParam("height", 200));
		default:
			return StandInServer.Response.status(404);
		}
		return StandInServer.Response.json(answer);
	}

	private static StandInServer.Response result(int result, String key, Object value) throws Exception {
		return StandInServer.Response.json(new JSONObject().put("result", result).put(key, value));
	}

	private static boolean has(StandInServer.Request r, String name) {
		return r.param(name) != null && r.param(name).length() > 0;
	}

	private String areaOf(StandInServer.Request r, JSONObject data) throws Exception {
		String area = areaOfUser.get(r.param("uid"));
		return area != null ? area : data.getString("region");
	}

	/** An empty or absent filter matches every value. */
	private static boolean matches(String filter, int value) {
		return filter == null || filter.length() == 0 || filter.equals(String.valueOf(value));
	}

	static JSONObject summary(JSONObject a, String idKey) throws Exception {
		JSONObject o = new JSONObject().put(idKey, a.getString("articleid"));
		for (String key : SUMMARY) {
			o.put(key, a.get(key));
		}
		String cover = a.getString("cover").length() == 0 ? ""
				: "http://culture.example/culture/picture.jspx?name=" + a.getString("cover");
		o.put("adrcover", cover).put("iphcover", cover);
		if (a.has("fielddesc")) {
			o.put("fielddesc", a.getJSONArray("fielddesc"));
		}
		return o;
	}

	private static JSONObject corp(JSONObject c) throws Exception {
		JSONObject o = new JSONObject().put("logoimage", c.getString("logoimg")).put("corptype", c.getInt("corptypeid"));
		for (String key : new String[] { "corpid", "name", "shortname", "longitude", "latitude", "description" }) {
			o.put(key, c.get(key));
		}
		return o;
	}

	private static double km(JSONObject c, double lng, double lat) {
		double dx = (c.optDouble("longitude") - lng) * 111 * Math.cos(Math.toRadians(lat));
		double dy = (c.optDouble("latitude") - lat) * 111;
		return Math.sqrt(dx * dx + dy * dy);
	}

	static JSONObject find(JSONArray array, String key, String value) throws Exception {
		for (JSONObject o : list(array)) {
			if (o.get(key).toString().equals(value)) {
				return o;
			}
		}
		return null;
	}

	static List<JSONObject> list(JSONArray array) throws Exception {
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (int i = 0; i < array.length(); i++) {
			list.add(array.getJSONObject(i));
		}
		return list;
	}

	static List<JSONObject> page(List<JSONObject> list, int first, int length) {
		return list.subList(Math.min(Math.max(first, 0), list.size()), Math.min(Math.max(first, 0) + Math.max(length, 0), list.size()));
	}

	private static JSONArray sorted(JSONArray array, final String key) throws Exception {
		List<JSONObject> list = list(array);
		Collections.sort(list, new Comparator<JSONObject>() {
			@Override
			public int compare(JSONObject x, JSONObject y) {
				return x.opt(key).toString().compareTo(y.opt(key).toString());
			}
		});
		return new JSONArray(list);
	}

	/**
	 * Draws no map: the picture is always a flat green field with a 12-pixel red square at its
	 * centre, and every request parameter except width and height is ignored. The real static-map
	 * service instead returns a map of the place, zoom and markers that the request names.
	 */
	private static StandInServer.Response map(int width, int height) throws Exception {
		BufferedImage image = new BufferedImage(Math.max(width, 1), Math.max(height, 1), BufferedImage.TYPE_INT_RGB);
		Graphics g = image.getGraphics();
		g.setColor(new Color(0xCFE3C4));
		g.fillRect(0, 0, width, height);
		g.setColor(new Color(0xD03030));
		g.fillRect(width / 2 - 6, height / 2 - 6, 12, 12);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "png", out);
		return new StandInServer.Response(200, "image/png", out.toByteArray());
	}
}
