/*
 * Stand-in for the game platform's push service and the device push transport, for tests and the
 * example only, at <base>/push: keeps each member's device token (/register) and ad-push
 * agreement (/agreement, POST sets ad and night, GET answers them as JSON), and hands a push for
 * a member (from MashupServer) to that member's device: this process's HSPPushManager when its
 * token is the one the member registered. Started by MashupServer.
 */
package standin.platform;

import com.ixrorio.hsp.push.HSPPushManager;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class PushServer implements HttpHandler {

	private final PlatformServer platform;
	private final Map<Long, String> tokens = new HashMap<Long, String>();
	private final Map<Long, boolean[]> agreements = new HashMap<Long, boolean[]>();

	private PushServer(PlatformServer platform) {
		this.platform = platform;
	}

	static PushServer start(PlatformServer server) {
		PushServer push = new PushServer(server);
		server.handle(HSPPushManager.LNC_KEY_PUSH, "/push", push);
		return push;
	}

	/** Hands data to memberNo's device; false when the member has no device registered here. */
	synchronized boolean send(long memberNo, Map<String, Object> data) {
		String token = tokens.get(memberNo);
		HSPPushManager device = HSPPushManager.getInstance();
		if (token == null || !token.equals(device.getPushToken())) {
			return false;
		}
		device.onPushReceive(data);
		return true;
	}

	@Override
	public synchronized void handle(HttpExchange exchange) throws IOException {
		Map<String, String> query = PlatformServer.query(exchange);
		String path = exchange.getRequestURI().getPath();
		long memberNo = query.containsKey("memberNo") ? Long.parseLong(query.get("memberNo")) : -1;
		int status = 200;
		String body = "";
		if (!platform.isMember(memberNo)) {
			status = 404;
		} else if (path.endsWith("/register") && query.containsKey("token")) {
			tokens.put(memberNo, query.get("token"));
		} else if (path.endsWith("/agreement") && "POST".equals(exchange.getRequestMethod())) {
			agreements.put(memberNo, new boolean[] {Boolean.parseBoolean(query.get("ad")),
					Boolean.parseBoolean(query.get("ad")) && Boolean.parseBoolean(query.get("night"))});
		} else if (path.endsWith("/agreement")) {
			boolean[] agreement = agreements.containsKey(memberNo) ? agreements.get(memberNo) : new boolean[2];
			body = "{\"ad\":" + agreement[0] + ",\"night\":" + agreement[1] + "}";
		} else {
			status = 400;
		}
		PlatformServer.reply(exchange, status, null, body.getBytes("UTF-8"));
	}
}
