/*
 * Stand-in for the game platform's BI log service, for tests and the example only, at
 * <base>/bip: a POST records one log record (JSON), a GET answers every record as a JSON array.
 */
package standin.platform;

import com.ixrorio.hsp.server.HSPBIPService;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class BipServer implements HttpHandler {

	private final List<String> records = new ArrayList<String>();

	public static void install(PlatformServer server) {
		server.handle(HSPBIPService.LNC_KEY_BIP, "/bip", new BipServer());
	}

	@Override
	public synchronized void handle(HttpExchange exchange) throws IOException {
		if ("POST".equals(exchange.getRequestMethod())) {
			records.add(new String(exchange.getRequestBody().readAllBytes(), "UTF-8"));
		}
		byte[] body = ("[" + String.join(",", records) + "]").getBytes("UTF-8");
		PlatformServer.reply(exchange, 200, null, body);
	}
}
