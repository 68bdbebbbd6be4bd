package com.cyrevan.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the ad server over HTTP (api/img/d.adserver.example, www.adprovider.example).
 * Listens on 127.0.0.1 (free port) and answers ABSOLUTE-URI proxy requests: point the JVM at it with
 * http.proxyHost=127.0.0.1, http.proxyPort=port(), http.nonProxyHosts="" and the SDK's URLs reach it unchanged.
 * Answers are computed from the files of dataDir:
 * - /getadspace.ashx?type=T...: getadspace.json holds {"T": {"interval": s, "userdownload": n, "ads": [
 *   {"id", "cid", "name", "link", "type", "image"}, ...]}, ...}; the answer is the entry of the asked space type
 *   ({"ads": []} when there is none).
 * - /adpush/getpush.ashx: the JSON array of push.json ([] when missing).
 * - event pings (show, click, secondclick, down, install .ashx; adpush/{down,install,click,back}.ashx): logged as
 *   "<path> type=<type> adid=<adid> cid=<cid> checksum=<ok|bad>" (checksum: AdLoader's rule over the query before
 *   "&checksum="), answered "ok".
 * - anything else: the file <host>/<path> (a path ending in '/' gets index.html), 404 when missing.
 */
public final class HttpAdServer {
	static final List<String> EVENTS = List.of("/show.ashx", "/click.ashx", "/secondclick.ashx", "/down.ashx",
			"/install.ashx", "/adpush/down.ashx", "/adpush/install.ashx", "/adpush/click.ashx", "/adpush/back.ashx");
	final File dataDir;
	final HttpServer server;
	final List<String> events = Collections.synchronizedList(new ArrayList<String>());
	final Map<String, Integer> hits = new HashMap<String, Integer>();

	HttpAdServer(File dataDir) throws IOException {
		this.dataDir = dataDir;
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	public static HttpAdServer start(File dataDir) {
		try {
			return new HttpAdServer(dataDir);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	public int port() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	public List<String> events() {
		synchronized (events) {
			return new ArrayList<String>(events);
		}
	}

	public synchronized int hits(String path) {
		Integer n = hits.get(path);
		return n == null ? 0 : n;
	}

	public synchronized void clear() {
		events.clear();
		hits.clear();
	}

	static long checksum(String s) {
		long l = 0L;
		for (int j = 0; j < s.length(); j++)
			l = (l << 5) + l - 6L + s.charAt(j);
		return l;
	}

	static Map<String, String> params(String query) {
		Map<String, String> m = new HashMap<String, String>();
		if (query != null)
			for (String p : query.split("&")) {
				int i = p.indexOf('=');
				if (i > 0)
					m.put(p.substring(0, i), URLDecoder.decode(p.substring(i + 1), StandardCharsets.UTF_8));
			}
		return m;
	}

	String read(String name, String none) throws IOException {
		File f = new File(dataDir, name);
		return f.isFile() ? Files.readString(f.toPath()) : none;
	}

	void handle(HttpExchange ex) throws IOException {
		try {
			answer(ex);
		} catch (JSONException e) {
			throw new IOException(e);
		}
	}

	void answer(HttpExchange ex) throws IOException, JSONException {
		URI uri = ex.getRequestURI();
		String path = uri.getPath();
		String query = uri.getRawQuery();
		synchronized (this) {
			hits.merge(path, 1, Integer::sum);
		}
		byte[] body;
		String mime = "text/plain; charset=utf-8";
		int code = 200;
		if (path.equals("/getadspace.ashx")) {
			JSONObject spaces = new JSONObject(read("getadspace.json", "{}"));
			JSONObject space = spaces.optJSONObject(params(query).getOrDefault("type", "0"));
			body = (space == null ? new JSONObject().put("ads", new JSONArray()) : space).toString().getBytes(StandardCharsets.UTF_8);
		} else if (path.equals("/adpush/getpush.ashx")) {
			body = new JSONArray(read("push.json", "[]")).toString().getBytes(StandardCharsets.UTF_8);
		} else if (EVENTS.contains(path)) {
			Map<String, String> p = params(query);
			String raw = query == null ? "" : query;
			int i = raw.lastIndexOf("&checksum=");
			String sum = i < 0 ? "" : raw.substring(i + 10).split("&")[0];
			String head = i < 0 ? "" : raw.substring(0, i);
			// the push click link (AdLoader.showPushNotification) sums its query with the leading '?'
			boolean ok = sum.equals(Long.toString(checksum(head))) || sum.equals(Long.toString(checksum("?" + head)));
			events.add(path + " type=" + p.get("type") + " adid=" + p.get("adid") + " cid=" + p.get("cid") + " checksum=" + (ok ? "ok" : "bad"));
			body = "ok".getBytes(StandardCharsets.UTF_8);
		} else {
			File f = new File(new File(dataDir, String.valueOf(uri.getHost())), path.endsWith("/") ? path + "index.html" : path);
			if (f.isFile() && !path.contains("..")) {
				body = Files.readAllBytes(f.toPath());
				String guess = URLConnection.guessContentTypeFromName(f.getName());
				mime = guess != null ? guess : f.getName().endsWith(".apk") ? "application/vnd.android.package-archive" : "application/octet-stream";
			} else {
				body = "not found".getBytes(StandardCharsets.UTF_8);
				code = 404;
			}
		}
		ex.getResponseHeaders().set("Content-Type", mime);
		ex.sendResponseHeaders(code, body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}
}
