/*
 * Stand-in for the portal's school-list endpoint: the areas, cities and schools under the region
 * named by areaId, or with vs=true the list's version code, from stubs/data/schools.json.
 */
package standin;

import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public class SchoolsHandler implements StandInServer.Handler {

	@Override
	public StandInServer.Response handle(StandInServer.Request request) throws Exception {
		JSONObject data = request.data("schools.json");
		JSONObject answer = new JSONObject();
		if ("true".equals(request.param("vs"))) {
			return StandInServer.Response.json(answer.put("version", data.getString("version")));
		}
		int region = request.intParam("areaId", -1);
		JSONArray areas = inRegion(data.getJSONArray("areas"), region);
		JSONArray citys = inRegion(data.getJSONArray("citys"), region);
		Set<Integer> areaIds = new HashSet<Integer>();
		for (int i = 0; i < areas.length(); i++) {
			areaIds.add(areas.getJSONObject(i).getInt("id"));
		}
		JSONArray schools = new JSONArray();
		JSONArray all = data.getJSONArray("schools");
		for (int i = 0; i < all.length(); i++) {
			if (areaIds.contains(all.getJSONObject(i).getInt("areaId"))) {
				schools.put(all.getJSONObject(i));
			}
		}
		return StandInServer.Response.json(answer.put("areas", areas).put("citys", citys)
				.put("schools", schools));
	}

	private static JSONArray inRegion(JSONArray entries, int region) throws Exception {
		JSONArray found = new JSONArray();
		for (int i = 0; i < entries.length(); i++) {
			if (entries.getJSONObject(i).getInt("parentId") == region) {
				found.put(entries.getJSONObject(i));
			}
		}
		return found;
	}
}
