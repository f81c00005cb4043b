/*
 * Stand-in for the OPDS libraries' book links: "/opds/book?id=" (on any host) redirects to the
 * book's file, served by "/file?name=" on the same host, as named for that id in
 * stubs/data/opds.json; 404 for an id it doesn't know.
 */
package standin;

import org.json.JSONArray;
import org.json.JSONObject;

public class OpdsBooks implements StandInServer.Handler {

	@Override
	public StandInServer.Response handle(StandInServer.Request request) throws Exception {
		JSONArray books = request.data("opds.json").getJSONArray("books");
		for (int i = 0; i < books.length(); i++) {
			JSONObject book = books.getJSONObject(i);
			if (book.getString("id").equals(request.param("id"))) {
				StandInServer.Response response = StandInServer.Response.status(302);
				response.headers.put("Location", "http://" + request.host + "/file?name="
						+ book.getString("file"));
				return response;
			}
		}
		return StandInServer.Response.status(404);
	}
}
