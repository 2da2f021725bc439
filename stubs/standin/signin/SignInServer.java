/*
 * Stand-in for the sign-in service behind the IxrorioID SDK's AuthManager: its login page
 * (GET /login), the login itself (POST /login issues a token and redirects to the SDK's
 * redirect_uri with access_token and user_id) and logout (POST /logout revokes a token).
 * Plain HTTP on 127.0.0.1 with a free port; the SDK finds it through the system property
 * "ixrorioid.server.url" (IxrorioIDConstants.PROPERTY_SERVER_URL).
 */
package standin.signin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class SignInServer {

	/** Issued and not yet revoked tokens: token -> user id. */
	private final Map<String, String> tokens = new ConcurrentHashMap<String, String>();
	private HttpServer server;

	public String start() throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/login", this::login);
		server.createContext("/logout", this::logout);
		server.start();
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	/** True while the token is issued and not revoked. */
	public boolean isActive(String token) {
		return token != null && tokens.containsKey(token);
	}

	private void login(HttpExchange ex) throws IOException {
		Map<String, String> query = parse(ex.getRequestURI().getRawQuery());
		String redirect = query.get("redirect_uri");
		if (redirect == null) {
			reply(ex, 400, "redirect_uri required");
			return;
		}
		if ("POST".equals(ex.getRequestMethod())) {
			Map<String, String> form = parse(readBody(ex));
			String id = form.get("id");
			String password = form.get("password");
			if (id != null && !id.isEmpty() && password != null && !password.isEmpty()) {
				String token = UUID.randomUUID().toString();
				tokens.put(token, id);
				ex.getResponseHeaders().set("Location", redirect + "?access_token=" + token + "&user_id=" + enc(id));
				reply(ex, 302, "");
				return;
			}
		}
		reply(ex, 200, "<html><body><form method=\"post\" action=\"/login?" + ex.getRequestURI().getRawQuery() + "\">"
				+ "<input name=\"id\"/><input name=\"password\" type=\"password\"/><button type=\"submit\">Log in</button></form>"
				+ "<a href=\"" + redirect + "?error=canceled\">Cancel</a></body></html>");
	}

	private void logout(HttpExchange ex) throws IOException {
		String token = parse(readBody(ex)).get("access_token");
		boolean known = token != null && tokens.remove(token) != null;
		reply(ex, known ? 200 : 401, known ? "ok" : "unknown token");
	}

	/**
	 * Plays the user's browser on the login page: submits id and password to the page's form and
	 * returns the address the service redirects to (the SDK's callback with the token).
	 */
	public static String submitLogin(String loginPageUrl, String id, String password) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(loginPageUrl).openConnection();
		conn.setInstanceFollowRedirects(false);
		conn.setDoOutput(true);
		try (OutputStream out = conn.getOutputStream()) {
			out.write(("id=" + enc(id) + "&password=" + enc(password)).getBytes("UTF-8"));
		}
		String location = conn.getResponseCode() == 302 ? conn.getHeaderField("Location") : null;
		conn.disconnect();
		return location;
	}

	private static String enc(String s) throws IOException {
		return URLEncoder.encode(s, "UTF-8");
	}

	private static String readBody(HttpExchange ex) throws IOException {
		return new String(ex.getRequestBody().readAllBytes(), "UTF-8");
	}

	private static Map<String, String> parse(String s) throws IOException {
		Map<String, String> map = new HashMap<String, String>();
		if (s == null) {
			return map;
		}
		for (String pair : s.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				map.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
		return map;
	}

	private static void reply(HttpExchange ex, int status, String body) throws IOException {
		byte[] bytes = body.getBytes("UTF-8");
		ex.getResponseHeaders().set("Content-Type", status == 200 && body.startsWith("<") ? "text/html; charset=utf-8" : "text/plain; charset=utf-8");
		ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(bytes);
		}
	}
}
