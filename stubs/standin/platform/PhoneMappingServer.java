/*
 * Stand-in for the login service's "mapping mobile number" REST API, for tests and the example
 * only, at <base>/mapping/mobileNo (launching key mappingMobileNoUrl):
 * GET ?access_token=&mobileNo=&client_id= registers mobileNo as the phone number of the member the
 * access token was issued to (client_id is not checked), in PlatformServer.phoneNumbers, and answers
 * {"header":{"resultCode":0,"resultMessage":"..."}} (a non-zero resultCode on failure).
 */
package standin.platform;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.util.Map;

import org.json.JSONException;

public class PhoneMappingServer implements HttpHandler {

	/** Code of a request without a phone number. */
	public static final int STATUS_NO_MOBILE_NO = 4099;

	private final PlatformServer platform;

	private PhoneMappingServer(PlatformServer platform) {
		this.platform = platform;
	}

	public static void install(PlatformServer server) {
		server.handle("mappingMobileNoUrl", "/mapping/mobileNo", new PhoneMappingServer(server));
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		Map<String, String> q = PlatformServer.query(exchange);
		long memberNo = platform.memberNoForAccessToken(q.get("access_token"));
		String mobileNo = q.get("mobileNo");
		int code = 0;
		String message = "mapped";
		if (memberNo < 0) {
			code = PlatformServer.STATUS_INVALID_TOKEN;
			message = "the access token is not valid";
		} else if (mobileNo == null || mobileNo.isEmpty()) {
			code = STATUS_NO_MOBILE_NO;
			message = "mobileNo is missing";
		} else {
			platform.phoneNumbers.put(memberNo, mobileNo);
		}
		byte[] body;
		try {
			body = TermsServer.header(code, message).getBytes("UTF-8");
		} catch (JSONException e) {
			throw new IOException(e);
		}
		PlatformServer.reply(exchange, 200, "application/json; charset=UTF-8", body);
	}
}
