/*
 * Stand-in for the platform's terms record server and the sign-in service's pages and auth-check
 * API, for tests and the example only:
 *   TERMS_RECORD_URL    /terms/records  ?memberNo=&ticket=[&terms=JSON array] stores the member's
 *                       answers (if given) and answers {"header":{..},"terms":[..]} with all of them;
 *   AGREEMENT_PAGE_URL  /auth/agreement the agreement page: links hsp://agreement, hsp://closeView;
 *   supports.terms.*    /terms/doc/..   the terms documents;
 *   termsWebviewUrl     /auth/terms     ?token= the terms page of the token login; its agree link
 *                       (/auth/terms/agree) records the agreement of the token's account
 *                       (PlatformServer.agreeTerms) and leads on to hsp://termsAgree with the
 *                       access token pair issued for that account;
 *   reAuthUrl           /auth/reauth    the re-auth / certification page of the member named by
 *                       authTicket or access_token; its confirm link (/auth/reauth/done) records
 *                       the member's authentication date;
 *   devicePossessionUrl /auth/device    ?access_token=&client_id= the final page: its body is
 *                       {"header":{"resultCode":0,..}} when the member holds a registered phone
 *                       number (PlatformServer.phoneNumbers), another code otherwise;
 *   checkAuthUrl        /auth/check     ?memberId= (Ixrorio) or ?idNo= (Toast): the member's
 *                       last authentication and whether it must authenticate again.
 */
package standin.platform;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TermsServer implements HttpHandler {

	/** Code of a device-possession check for a member without a registered phone number. */
	public static final int STATUS_NO_PHONE = 61444;

	private static final String[] DOCUMENTS = { "supports.terms.ixrorio", "supports.terms.personal.collection",
			"supports.terms.ixrorio.personal.providing", "supports.terms.personal.providing" };

	private final PlatformServer platform;
	private final Map<Long, Map<String, Boolean>> terms = new HashMap<Long, Map<String, Boolean>>();
	private final Map<String, Long> reAuthCodes = new HashMap<String, Long>();
	private final Map<String, String> authDates = new HashMap<String, String>(); // member id -> last auth

	private TermsServer(PlatformServer platform) {
		this.platform = platform;
	}

	public static void install(PlatformServer server) {
		TermsServer terms = new TermsServer(server);
		server.handle("TERMS_RECORD_URL", "/terms/records", terms);
		server.handle("AGREEMENT_PAGE_URL", "/auth/agreement", terms);
		server.handle("termsWebviewUrl", "/auth/terms", terms);
		server.handle(null, "/auth/terms/agree", terms);
		server.handle("reAuthUrl", "/auth/reauth", terms);
		server.handle(null, "/auth/reauth/done", terms);
		server.handle("devicePossessionUrl", "/auth/device", terms);
		server.handle("checkAuthUrl", "/auth/check", terms);
		for (String doc : DOCUMENTS) {
			server.handle(doc, "/terms/doc/" + doc, terms);
		}
	}

	@Override
	public synchronized void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		Map<String, String> q = PlatformServer.query(exchange);
		String type = "application/json";
		String body;
		try {
			if (path.equals("/terms/records")) {
				body = records(q).toString();
			} else if (path.equals("/auth/check")) {
				body = checkAuth(q).toString();
			} else if (path.equals("/auth/device")) {
				long memberNo = platform.memberNoForAccessToken(q.get("access_token"));
				type = "text/plain";
				body = memberNo < 0 ? header(PlatformServer.STATUS_INVALID_TOKEN, "the access token is not valid")
						: platform.phoneNumbers.get(memberNo) == null ? header(STATUS_NO_PHONE, "no phone number is registered")
						: header(0, "the member holds the device");
			} else {
				type = "text/html";
				body = "<html><body>" + page(path, q) + "</body></html>";
			}
		} catch (JSONException e) {
			throw new IOException(e);
		}
		PlatformServer.reply(exchange, 200, type + "; charset=UTF-8", body.getBytes("UTF-8"));
	}

	private JSONObject records(Map<String, String> q) throws JSONException {
		long memberNo = Long.parseLong(q.get("memberNo"));
		if (platform.memberNoForTicket(q.get("ticket")) != memberNo) {
			return new JSONObject(header(PlatformServer.STATUS_WRONG_MEMBER, "wrong member no or ticket"));
		}
		Map<String, Boolean> answers = terms.get(memberNo);
		if (answers == null) {
			answers = new LinkedHashMap<String, Boolean>();
			terms.put(memberNo, answers);
		}
		if (q.get("terms") != null) {
			JSONArray given = new JSONArray(q.get("terms"));
			for (int i = 0; i < given.length(); i++) {
				answers.put(given.getJSONObject(i).getString("category"), given.getJSONObject(i).getBoolean("answer"));
			}
		}
		JSONArray list = new JSONArray();
		for (Map.Entry<String, Boolean> answer : answers.entrySet()) {
			list.put(new JSONObject().put("category", answer.getKey()).put("answer", answer.getValue().booleanValue()));
		}
		return new JSONObject(header(0, "OK")).put("terms", list);
	}

	private Object checkAuth(Map<String, String> q) throws JSONException {
		if (q.get("idNo") != null) {
			String date = authDates.get(q.get("idNo"));
			return new JSONObject(header(0, "OK")).put("finalCertifDate", date == null ? "" : date)
					.put("certifTargetYn", date == null ? "Y" : "N");
		}
		String memberId = q.get("memberId");
		if (memberId == null || memberId.isEmpty()) {
			return new JSONObject().put("statusCode", 4099).put("statusMsg", "memberId is missing");
		}
		String date = authDates.get(memberId);
		// JSONP, as the auth server may answer
		return "authCheck(" + new JSONObject().put("statusCode", 0).put("lastAuthDt", date == null ? "" : date)
				.put("isAuthTarget", date == null ? "Y" : "N") + ");";
	}

	private String page(String path, Map<String, String> q) {
		if (path.equals("/auth/agreement")) {
			return "<p>Please agree to the service terms.</p><a href=\"hsp://agreement\">Agree</a> <a href=\"hsp://closeView\">Cancel</a>";
		}
		if (path.equals("/auth/terms")) {
			return "<p>Terms of use</p><a href=\"/auth/terms/agree?token=" + q.get("token")
					+ "\">Agree</a> <a href=\"hsp://closeView\">Cancel</a>";
		}
		if (path.equals("/auth/terms/agree")) {
			String[] pair = platform.agreeTerms(q.get("token"));
			return pair == null ? "<p>This link has expired.</p><a href=\"hsp://closeView\">Close</a>"
					: "<p>Agreed.</p><a href=\"hsp://termsAgree?token=" + pair[0] + "&amp;tokenSecret=" + pair[1]
							+ "&amp;expires_in=3600\">Continue</a>";
		}
		if (path.equals("/auth/reauth")) {
			long memberNo = q.containsKey("authTicket") ? platform.memberNoForTicket(q.get("authTicket"))
					: platform.memberNoForAccessToken(q.get("access_token"));
			String next = q.containsKey("nextUrl") ? q.get("nextUrl") : "hsp://closeView";
			if (memberNo < 0) {
				return "<p>Please sign in again.</p><a href=\"" + next + "\">Close</a>";
			}
			String code = random();
			reAuthCodes.put(code, memberNo);
			return "<p>Confirm it is you (" + q.get("certifReason") + ").</p><a href=\"/auth/reauth/done?code=" + code
					+ "&amp;nextUrl=" + next + "\">Confirm</a>";
		}
		if (path.equals("/auth/reauth/done")) {
			Long memberNo = reAuthCodes.remove(q.get("code"));
			if (memberNo != null) {
				authDates.put(platform.memberIdOf(memberNo), new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()));
			}
			return "<p>" + (memberNo != null ? "Confirmed." : "This link has expired.") + "</p><a href=\"" + q.get("nextUrl") + "\">Close</a>";
		}
		return "<p>" + path.substring("/terms/doc/".length()) + "</p>";
	}

	static String header(int code, String message) throws JSONException {
		JSONObject header = new JSONObject().put("resultCode", code).put("resultMessage", message);
		return new JSONObject().put("header", header).toString();
	}

	private static String random() {
		return UUID.randomUUID().toString().replace("-", "");
	}
}
