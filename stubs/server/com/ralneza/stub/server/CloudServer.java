// Stand-in frame for the cloud hosts the app names (api.content.example, api.storyapp.example, cloud.example,
// accounts.example, ...): one HTTP server on 127.0.0.1:80 that hands each request, by its Host header, to the
// stand-in registered for that host. The JVM finds it through -Djdk.net.hosts.file=stubs/hosts. A test calls
// start() (once per JVM; later calls do nothing), the start command's host does too, main() runs it alone.
// Replies carry the envelope the app parses: {status, info, data}, status 200 being success.
package com.ralneza.stub.server;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;

public final class CloudServer {

	/** One request: host (no port), path with "//" folded, query and form fields together, raw body. */
	public static final class Call {
		public final String host, path;
		public final Map<String, String> params = new LinkedHashMap<>();
		public final byte[] body;
		private final HttpExchange exchange;

		Call(HttpExchange ex) throws IOException {
			exchange = ex;
			host = String.valueOf(ex.getRequestHeaders().getFirst("Host")).replaceAll(":\\d+$", "").toLowerCase();
			path = ex.getRequestURI().getRawPath().replaceAll("/{2,}", "/");
			body = ex.getRequestBody().readAllBytes();
			parseForm(ex.getRequestURI().getRawQuery());
			if (String.valueOf(header("Content-Type")).startsWith("application/x-www-form-urlencoded"))
				parseForm(new String(body, StandardCharsets.UTF_8));
		}

		public String header(String name) {
			return exchange.getRequestHeaders().getFirst(name);
		}

		/** The signed-in user's token as the app sends it (getCUA), or "" when signed out. */
		public String token() {
			String t = header("TM_UserAgent_appUserAuthToken");
			return t == null ? "" : t.trim();
		}

		public String param(String name) {
			return params.get(name);
		}

		/** A numeric field, or the fallback when it is missing or not a number. */
		public long num(String name, long fallback) {
			try {
				return Long.parseLong(params.get(name).trim());
			} catch (RuntimeException e) {
				return fallback;
			}
		}

		private void parseForm(String raw) {
			if (raw == null || raw.isEmpty())
				return;
			for (String pair : raw.split("&")) {
				int eq = pair.indexOf('=');
				params.put(decode(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : decode(pair.substring(eq + 1)));
			}
		}

		private static String decode(String s) {
			try {
				return URLDecoder.decode(s, StandardCharsets.UTF_8);
			} catch (IllegalArgumentException e) {
				return s;
			}
		}
	}

	/** What a stand-in answers; null from a handler means "no such path" (404). */
	public static final class Reply {
		final int code;
		final String type;
		final byte[] body;
		boolean chunked;

		Reply(int code, String type, byte[] body) {
			this.code = code;
			this.type = type;
			this.body = body;
		}
	}

	public interface Handler {
		Reply handle(Call call) throws Exception;
	}

	public static final Gson GSON = new Gson();
	private static final Map<String, List<Handler>> HOSTS = new ConcurrentHashMap<>();
	private static HttpServer server;

	private CloudServer() {
	}

	/** Success: {status:200, info:"ok", data}. */
	public static Reply ok(Object data) {
		return envelope(200, 200, "ok", data);
	}

	/** A refusal the app reads from the envelope (HTTP 200, status not 200). */
	public static Reply fail(int status, String info) {
		return envelope(200, status, info, null);
	}

	public static Reply file(String type, byte[] body) {
		return new Reply(200, type, body);
	}

	/** A file sent in chunks, with no Content-Length, as a streaming server sends it. */
	public static Reply stream(String type, byte[] body) {
		Reply r = file(type, body);
		r.chunked = true;
		return r;
	}

	private static Reply envelope(int code, int status, String info, Object data) {
		Map<String, Object> env = new LinkedHashMap<>();
		env.put("status", status);
		env.put("info", info);
		if (data != null)
			env.put("data", data);
		return new Reply(code, "application/json; charset=utf-8", GSON.toJson(env).getBytes(StandardCharsets.UTF_8));
	}

	/** Routes these hosts to the handler (both content hosts reach the same one, for example). Stand-ins that
	 *  share a host are asked in the order they registered; the first that knows the path answers. */
	public static void register(Handler handler, String... hosts) {
		for (String host : hosts)
			HOSTS.computeIfAbsent(host, h -> new CopyOnWriteArrayList<>()).add(handler);
	}

	/** Starts the frame with every stand-in it knows, unless it runs already. */
	public static synchronized void start() {
		if (server != null)
			return;
		ContentServer.install();
		AccountServer.install();
		AppUpdateServer.install();
		AdServer.install();
		ToyServer.start();
		FamilyServer.install();
		ShareDataServer.install();
		try {
			// the address the hosts file gives the cloud hosts (127.0.0.1 in stubs/hosts)
			server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("cloud.example"), 80), 0);
		} catch (IOException e) {
			throw new IllegalStateException("cannot listen on cloud.example:80", e);
		}
		server.createContext("/", CloudServer::serve);
		server.setExecutor(Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "cloud-stand-in");
			t.setDaemon(true);
			return t;
		}));
		server.start();
	}

	public static synchronized void stop() {
		if (server != null)
			server.stop(0);
		server = null;
	}

	private static void serve(HttpExchange ex) throws IOException {
		Reply reply;
		try {
			Call call = new Call(ex);
			reply = null;
			for (Handler handler : HOSTS.getOrDefault(call.host, List.of()))
				if ((reply = handler.handle(call)) != null)
					break;
			if (reply == null)
				reply = envelope(404, 404, "no stand-in for " + call.host + call.path, null);
		} catch (Exception e) {
			e.printStackTrace();
			reply = envelope(500, 500, String.valueOf(e), null);
		}
		ex.getResponseHeaders().set("Content-Type", reply.type);
		ex.getResponseHeaders().set("Cache-Control", "no-store");
		ex.sendResponseHeaders(reply.code, reply.chunked ? 0 : reply.body.length == 0 ? -1 : reply.body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(reply.body);
		}
	}

	/** Runs the frame alone until the process is stopped. */
	public static void main(String[] args) throws InterruptedException {
		start();
		System.out.println("Cloud stand-ins on 127.0.0.1:80 for " + HOSTS.keySet());
		Thread.currentThread().join();
	}
}
