/*
 * All public fetches go through fetchBytes. It opens an HttpURLConnection with 15-second timeouts,
 * adds stored cookies when asked, and reads the whole body only for a 200 answer; fetch then
 * decodes that body as UTF-8. The cookie variants share one static CookieManager across all calls
 * and threads. The query helpers split a url's query and decode it with URLEncodedUtils.
 */
package com.gartetor.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.CookieManager;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URI;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.conn.ConnectTimeoutException;

/**
 * Fetches texts over HTTP. The connections honour the JVM's proxy setting.
 */
public class NetUtil {

	/**
	 * In milliseconds, used for both the connect timeout and the read timeout.
	 */
	private static final int TIMEOUT = 15000;

	/** The cookies that the servers set, sent back by getStringAndCookie. */
	private static final CookieManager cookies = new CookieManager();

	/** The body of the answer as UTF-8 text, or null when there is no good answer. */
	public static String getString(String url) {
		try {
			// null also covers a non-200 answer, because fetchBytes returns null for one.
			return fetch(url, false);
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * As getString, sending and keeping the servers' cookies.
	 *
	 * @throws ConnectTimeoutException when the server can't be reached in time
	 */
	public static String getStringAndCookie(String url) throws ConnectTimeoutException {
		try {
			return fetch(url, true);
		} catch (ConnectTimeoutException e) {
			throw e;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	/** As getStringAndCookie, the body's bytes. */
	public static byte[] getBytesAndCookie(String url) {
		try {
			return fetchBytes(url, true);
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	private static String fetch(String url, boolean withCookies) throws IOException {
		byte[] body = fetchBytes(url, withCookies);
		// UTF-8 is always assumed, whatever charset the answer declares.
		return body == null ? null : new String(body, "UTF-8");
	}

	private static byte[] fetchBytes(String url, boolean withCookies) throws IOException {
		// openConnection does not connect yet, so the timeouts and cookie headers can still be
		// set.
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		connection.setConnectTimeout(TIMEOUT);
		connection.setReadTimeout(TIMEOUT);
		try {
			// URI.create throws an unchecked IllegalArgumentException for a malformed url, which
			// the public methods do not catch.
			URI uri = URI.create(url);
			if (withCookies) {
				// cookies.get returns the matching stored cookies as request headers, typically a
				// "Cookie" entry.
				for (Map.Entry<String, List<String>> header : cookies.get(uri,
						connection.getRequestProperties()).entrySet()) {
					for (String value : header.getValue()) {
						connection.addRequestProperty(header.getKey(), value);
					}
				}
			}
			try {
				connection.connect();
			} catch (SocketTimeoutException e) {
				// Changes a connect timeout into ConnectTimeoutException so that
				// getStringAndCookie can tell it apart from other failures.
				throw new ConnectTimeoutException(url);
			}
			// getResponseCode sends the request and reads the status; anything but 200 gives null
			// without reading the body.
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			if (withCookies) {
				// Cookies are stored only from 200 answers.
				cookies.put(uri, connection.getHeaderFields());
			}
			// The body is read in full before finally disconnects.
			return read(connection.getInputStream());
		} finally {
			connection.disconnect();
		}
	}

	/** The pairs as a UTF-8 url-encoded query, "a=1&b=x+y". */
	public static String encodeParams(List<NameValuePair> params) {
		return URLEncodedUtils.format(params, "UTF-8");
	}

	/**
	 * Reads until end of stream in 8 KB chunks and always closes the stream, even when a read
	 * fails.
	 */
	static byte[] read(InputStream in) throws IOException {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
			}
			return out.toByteArray();
		} finally {
			in.close();
		}
	}

	/** The decoded parameters of the url's query; none for null or a url without a query. */
	public static List<NameValuePair> parseUrl(String url) {
		// Everything after the first '?' is treated as the query.
		if (url == null || url.indexOf('?') < 0) {
			return new ArrayList<NameValuePair>();
		}
		// Decodes percent escapes and '+' as UTF-8, so "?q=a+b" gives q = "a b".
		return URLEncodedUtils.parse(url.substring(url.indexOf('?') + 1), Charset.forName("UTF-8"));
	}

	/** The value of the first parameter of that name, or null (also for null params). */
	public static String getParam(List<NameValuePair> params, String name) {
		for (int i = 0; params != null && i < params.size(); i++) {
			// Names are compared case-sensitively, and the first match wins: "a=1&a=2" gives "1".
			if (params.get(i).getName().equals(name)) {
				return params.get(i).getValue();
			}
		}
		return null;
	}

	public static String getParam(String url, String name) {
		return getParam(parseUrl(url), name);
	}
}
