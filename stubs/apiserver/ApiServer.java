/*
 * Stand-in for the shop's HTTP API (the server behind R.string.api_address and Urls.BASEURL),
 * which can't be had here. A small working server on this machine (plain JDK HttpServer and Gson,
 * state in memory): every "r=" action the app posts is answered by one of the *Api classes in this
 * folder, with real rules and replies in the JSON form that the app's http/data classes decode.
 * Start it with `java ... apiserver.ApiServer [port]` or ApiServer.start(port) from a test.
 */
package apiserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.logging.Logger;

public class ApiServer {

	public static final int DEFAULT_PORT = 18080;
	/** Result codes of every reply: error_code is OK on success. */
	public static final int OK = 0;
	public static final int FAIL = 1;
	static final Logger LOG = Logger.getLogger("apiserver");
	static final Gson GSON = new GsonBuilder().serializeNulls().create();

	/** One action of the API: reads the request's fields and returns the reply's body. */
	public interface Action {
		Object handle(Request req) throws ApiException;
	}

	/** A refused request: its message goes back as error_msg with error_code FAIL. */
	public static class ApiException extends Exception {
		public ApiException(String message) {
			super(message);
		}
	}

	/** The fields of one request (query string and form or multipart body) and its uploaded files. */
	public static class Request {
		public final Map<String, String> params = new HashMap<String, String>();
		public final Map<String, byte[]> files = new HashMap<String, byte[]>();

		public String get(String name) {
			String v = params.get(name);
			return v == null ? "" : v;
		}

		/** A field that must be there and not blank. */
		public String need(String name) throws ApiException {
			String v = get(name).trim();
			if (v.isEmpty())
				throw new ApiException("missing " + name);
			return v;
		}

		public int getInt(String name, int def) {
			try {
				return Integer.parseInt(get(name).trim());
			} catch (NumberFormatException e) {
				return def;
			}
		}
	}

	public final Store store = new Store();
	private final Map<String, Action> actions = new HashMap<String, Action>();
	private HttpServer http;

	public ApiServer() {
		MainApi.register(this);
		PushApi.register(this);
		AccountApi.register(this);
		PopularApi.register(this);
		TemplateApi.register(this);
		DesignApi.register(this);
		OrderApi.register(this);
	}

	public void on(String action, Action handler) {
		actions.put(action, handler);
	}

	public static ApiServer start(int port) throws IOException {
		ApiServer server = new ApiServer();
		server.http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.http.createContext("/", server::serve);
		server.http.setExecutor(Executors.newCachedThreadPool());
		server.http.start();
		LOG.info("API stand-in listening on http://localhost:" + port + "/index.php");
		return server;
	}

	/** Reply with error_code OK and the given data. */
	public static Map<String, Object> ok(Object data) {
		Map<String, Object> reply = error(OK, "");
		reply.put("data", data);
		return reply;
	}

	/** Reply with error_code OK and the given fields beside it, as BaseData subclasses decode them. */
	public static Map<String, Object> fields(Map<String, Object> fields) {
		Map<String, Object> reply = error(OK, "");
		reply.putAll(fields);
		return reply;
	}

	/** A page of rows as the list replies carry it: {rows, total}. */
	public static Map<String, Object> page(java.util.List<?> all, Request req) {
		int page = Math.max(1, req.getInt("page", 1));
		int size = req.getInt("pagesize", 10);
		if (size <= 0)
			size = 10;
		int from = Math.min(all.size(), (page - 1) * size);
		Map<String, Object> data = new LinkedHashMap<String, Object>();
		data.put("rows", new java.util.ArrayList<Object>(all.subList(from, Math.min(all.size(), from + size))));
		data.put("total", all.size());
		return data;
	}

	private void serve(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		if (path.startsWith("/files/")) {
			byte[] file;
			synchronized (store) {
				file = store.files.get(path.substring(7));
			}
			if (file == null)
				reply(ex, 404, error("no file " + path));
			else
				reply(ex, 200, file);
			return;
		}
		Request req = new Request();
		try {
			parseForm(ex.getRequestURI().getRawQuery(), req);
			byte[] body = readAll(ex.getRequestBody());
			String type = ex.getRequestHeaders().getFirst("Content-Type");
			if (type != null && type.startsWith("multipart/form-data")) {
				parseMultipart(body, type.substring(type.indexOf("boundary=") + 9), req);
			} else {
				parseForm(new String(body, StandardCharsets.UTF_8), req);
			}
		} catch (RuntimeException e) {
			reply(ex, 400, error("bad request"));
			return;
		}
		String r = req.get("r");
		LOG.info("action " + r + " " + req.params);
		Action action = actions.get(r);
		if (action == null) {
			reply(ex, 404, error("unknown action " + r));
			return;
		}
		Object result;
		try {
			synchronized (store) {
				result = action.handle(req);
			}
		} catch (ApiException e) {
			result = error(e.getMessage());
		} catch (RuntimeException | Error e) {
			LOG.warning("action " + r + " failed: " + e);
			reply(ex, 500, error(String.valueOf(e)));
			return;
		}
		reply(ex, 200, result);
	}

	static Map<String, Object> error(String message) {
		return error(FAIL, message);
	}

	static Map<String, Object> error(int code, String message) {
		Map<String, Object> reply = new LinkedHashMap<String, Object>();
		reply.put("error_code", code);
		reply.put("error_msg", message);
		return reply;
	}

	private void reply(HttpExchange ex, int status, Object body) throws IOException {
		byte[] bytes = (body instanceof byte[]) ? (byte[]) body
				: (body instanceof String ? (String) body : GSON.toJson(body)).getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", body instanceof byte[] ? "application/octet-stream"
				: body instanceof String ? "text/html; charset=utf-8" : "application/json; charset=utf-8");
		ex.sendResponseHeaders(status, bytes.length);
		OutputStream out = ex.getResponseBody();
		out.write(bytes);
		out.close();
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		for (int n; (n = in.read(buf)) > 0;)
			out.write(buf, 0, n);
		return out.toByteArray();
	}

	private static void parseForm(String s, Request req) {
		if (s == null || s.isEmpty())
			return;
		for (String pair : s.split("&")) {
			int eq = pair.indexOf('=');
			if (eq <= 0)
				continue;
			req.params.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
					URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
		}
	}

	private static void parseMultipart(byte[] body, String boundary, Request req) {
		String text = new String(body, StandardCharsets.ISO_8859_1);
		String delimiter = "--" + boundary.replace("\"", "");
		for (String part : text.split(java.util.regex.Pattern.quote(delimiter))) {
			int headEnd = part.indexOf("\r\n\r\n");
			if (headEnd < 0)
				continue;
			String head = part.substring(0, headEnd);
			String content = part.substring(headEnd + 4);
			if (content.endsWith("\r\n"))
				content = content.substring(0, content.length() - 2);
			java.util.regex.Matcher name = java.util.regex.Pattern.compile("name=\"([^\"]*)\"").matcher(head);
			if (!name.find())
				continue;
			byte[] bytes = content.getBytes(StandardCharsets.ISO_8859_1);
			if (head.contains("filename=")) {
				req.files.put(name.group(1), bytes);
			} else {
				req.params.put(name.group(1), new String(bytes, StandardCharsets.UTF_8));
			}
		}
	}

	public static void main(String[] args) throws IOException {
		start(args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT);
	}
}
