/*
 * Stand-in for the culture server's calendar search (culture.example/apis/search/byCalendar.jspx).
 * An article of stubs/data/culture.json is an event on every day from the first to the last date
 * its acttime names ("2026-12-16 19:30", "2026-12-12至2026-12-16"). With onlycount=true it answers
 * the number of events of each day from begin to end; else the events that meet those days, of
 * the category cataid (0: all) or of the corps of the type corptype, paged by start and row.
 */
package standin;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

public class CalendarHandler implements StandInServer.Handler {

	private static final Pattern DATE = Pattern.compile("\\d{4}-\\d{2}-\\d{2}");

	@Override
	public StandInServer.Response handle(StandInServer.Request r) throws Exception {
		JSONObject data = r.data("culture.json");
		List<JSONObject> articles = CultureHandler.list(data.getJSONArray("articles"));
		LocalDate begin = LocalDate.parse(r.param("begin"));
		LocalDate end = LocalDate.parse(r.param("end"));
		if ("true".equals(r.param("onlycount"))) {
			JSONArray counts = new JSONArray();
			for (LocalDate day = begin; !day.isAfter(end); day = day.plusDays(1)) {
				int count = 0;
				for (JSONObject a : articles)
					count += meets(a, day, day) ? 1 : 0;
				counts.put(count);
			}
			return StandInServer.Response.json(new JSONObject().put("result", 1).put("msg", counts));
		}
		int cataid = r.intParam("cataid", 0);
		int corptype = r.intParam("corptype", 0);
		List<JSONObject> found = new ArrayList<JSONObject>();
		for (JSONObject a : articles) {
			JSONObject corp = CultureHandler.find(data.getJSONArray("corps"), "corpid", a.getString("corpid"));
			if (meets(a, begin, end) && (cataid == 0 || a.getInt("cataid") == cataid)
					&& (corptype == 0 || corp != null && corp.getInt("corptypeid") == corptype))
				found.add(CultureHandler.summary(a, "articleid"));
		}
		return StandInServer.Response.json(new JSONObject().put("articlelist",
				new JSONArray(CultureHandler.page(found, r.intParam("start", 0), r.intParam("row", 10)))));
	}

	private static boolean meets(JSONObject article, LocalDate begin, LocalDate end) {
		Matcher date = DATE.matcher(article.optString("acttime"));
		if (!date.find())
			return false;
		LocalDate first = LocalDate.parse(date.group());
		LocalDate last = first;
		while (date.find())
			last = LocalDate.parse(date.group());
		return !first.isAfter(end) && !last.isBefore(begin);
	}
}
