/*
 * Stand-in for the servers that the app names (the culture, portal, scholarship and book servers on
 * *.example hosts, and the static-map host), which can't be had here. It listens on a free port of
 * this machine; the app reaches it through the JVM's proxy setting (http.proxyHost/http.proxyPort),
 * so the fixed server names in the code stay as they are. Each endpoint is a Handler that computes
 * its answer from the request and the data files under stubs/data.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONObject;

public class StandInServer {

	/** Answers one endpoint. */
	public interface Handler {
		Response handle(Request request) throws Exception;
	}

	/** The endpoints by "host/path"; a key "*" + path serves that path on every host. */
	static final Map<String, Handler> HANDLERS = new LinkedHashMap<String, Handler>();

	static {
		HANDLERS.put("*/file", new FileTransfer.Download());
		HANDLERS.put("*/upload", new FileTransfer.Upload());
		HANDLERS.put("*/opds/book", new OpdsBooks());
		HANDLERS.put("mobile-portal.example/apis/unit/schools4Area.jspx", new SchoolsHandler());
		HANDLERS.put("culture.example/culture/menuInfo.jspx", new CultureHandler());
		HANDLERS.put("culture.example/culture/corptypesInfo.jspx", new CultureHandler());
		HANDLERS.put("culture.example/culture/pictureNewsInfo.jspx", new CultureHandler());
		HANDLERS.put("culture.example/culture/articleList2Info.jspx", new CultureHandler());
		HANDLERS.put("culture.example/culture/article2Info.jspx", new CultureHandler());
		HANDLERS.put("culture.example/culture/corpsInfo.jspx", new CultureHandler());
		HANDLERS.put("culture.example/culture/nearCorpsInfo.jspx", new CultureHandler());
		HANDLERS.put("culture.example/culture/registClient.jspx", new CultureHandler());
		HANDLERS.put("culture.example/culture/picture.jspx", new CultureHandler());
		HANDLERS.put("culture.example/apis/area/areas.jspx", new CultureHandler());
		HANDLERS.put("culture.example/apis/area/setArea.jspx", new CultureHandler());
		HANDLERS.put("culture.example/apis/area/getArea.jspx", new CultureHandler());
		HANDLERS.put("elib-portal.example/apis/other/lYStaticKey.jspx", new CultureHandler());
		HANDLERS.put("api.map.baidu.com/staticimage", new CultureHandler());
		HANDLERS.put("culture.example/apis/search/byCalendar.jspx", new CalendarHandler());
		HANDLERS.put("scholarship.example/jour/detail.jspx", new ScholarshipHandler());
		HANDLERS.put("scholarship.example/jour/foreignDetail.jspx", new ScholarshipHandler());
		HANDLERS.put("scholarship.example/jour/registEmail.jspx", new ScholarshipHandler());
		HANDLERS.put("scholarship.example/jour/verifyCode.jspx", new ScholarshipHandler());
		HANDLERS.put("scholarship.example/jour/transmit.jspx", new ScholarshipHandler());
	}

	private final HttpServer server;
	private final File dataDir;
	private final File outDir;

	public StandInServer(File dataDir, File outDir) throws IOException {
		this.dataDir = dataDir;
		this.outDir = outDir;
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", new com.sun.net.httpserver.HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				serve(exchange);
			}
		});
		server.start();
	}

	/** Starts a server on data under stubs/data and points the JVM's HTTP proxy at it. */
	public static StandInServer startAsProxy() throws IOException {
		StandInServer server = new StandInServer(new File("stubs/data"), new File("target/standin"));
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
		return server;
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	private void serve(HttpExchange exchange) throws IOException {
		Response response;
		try {
			Request request = new Request(exchange, dataDir, outDir);
			Handler handler = HANDLERS.get(request.host + request.path);
			if (handler == null) {
				handler = HANDLERS.get("*" + request.path);
			}
			response = handler == null ? Response.status(404) : handler.handle(request);
		} catch (Exception e) {
			e.printStackTrace();
			response = Response.status(500);
		}
		exchange.getResponseHeaders().set("Content-Type", response.type);
		for (Map.Entry<String, String> header : response.headers.entrySet()) {
			exchange.getResponseHeaders().set(header.getKey(), header.getValue());
		}
		exchange.sendResponseHeaders(response.status, response.body.length == 0 ? -1 : response.body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(response.body);
		out.close();
	}

	/** One request: host, path, query parameters and body. */
	public static class Request {
		public final String method;
		public final String host;
		public final String path;
		public final Map<String, String> params = new LinkedHashMap<String, String>();
		public final byte[] body;
		public final Map<String, java.util.List<String>> headers;
		/** The data files this server answers from. */
		public final File dataDir;
		/** Where the server keeps what it received, for a run to look at. */
		public final File outDir;

		Request(HttpExchange exchange, File dataDir, File outDir) throws IOException {
			URI uri = exchange.getRequestURI();
			String hostHeader = exchange.getRequestHeaders().getFirst("Host");
			this.method = exchange.getRequestMethod();
			this.host = uri.getHost() != null ? uri.getHost() : hostHeader.replaceAll(":\\d+$", "");
			this.path = uri.getPath();
			this.headers = exchange.getRequestHeaders();
			this.dataDir = dataDir;
			this.outDir = outDir;
			parse(uri.getRawQuery());
			this.body = readAll(exchange.getRequestBody());
			String type = exchange.getRequestHeaders().getFirst("Content-Type");
			if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
				parse(new String(body, "UTF-8"));
			}
		}

		private void parse(String query) throws IOException {
			if (query == null || query.isEmpty()) {
				return;
			}
			for (String pair : query.split("&")) {
				int eq = pair.indexOf('=');
				String name = eq < 0 ? pair : pair.substring(0, eq);
				String value = eq < 0 ? "" : pair.substring(eq + 1);
				params.put(URLDecoder.decode(name, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
			}
		}

		public String param(String name) {
			return params.get(name);
		}

		public int intParam(String name, int defaultValue) {
			String value = params.get(name);
			try {
				return value == null ? defaultValue : Integer.parseInt(value.trim());
			} catch (NumberFormatException e) {
				return defaultValue;
			}
		}

		/** A data file under the data folder, read as JSON. */
		public JSONObject data(String name) throws Exception {
			return new JSONObject(new String(Files.readAllBytes(new File(dataDir, name).toPath()), "UTF-8"));
		}
	}

	/** The status, type and bytes sent back. */
	public static class Response {
		public final int status;
		public final String type;
		public final byte[] body;
		/** More headers to send, such as Location or Set-Cookie. */
		public final Map<String, String> headers = new LinkedHashMap<String, String>();

		public Response(int status, String type, byte[] body) {
			this.status = status;
			this.type = type;
			this.body = body;
		}

		public static Response json(Object json) throws IOException {
			return new Response(200, "application/json; charset=utf-8", json.toString().getBytes("UTF-8"));
		}

		public static Response file(File file, String type) throws IOException {
			if (!file.isFile()) {
				return status(404);
			}
			return new Response(200, type, Files.readAllBytes(file.toPath()));
		}

		public static Response status(int status) {
			return new Response(status, "text/plain", new byte[0]);
		}
	}

	static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		int n;
		while ((n = in.read(buffer)) != -1) {
			out.write(buffer, 0, n);
		}
		return out.toByteArray();
	}
}
