/*
 * Stand-in for the game platform's notice service, for tests and the example only, at
 * <base>/notice: a POST (?gameNo=) posts a notice (the body), a GET (?gameNo=) answers the number
 * of the game's notices as plain text.
 */
package standin.platform;

import com.ixrorio.hsp.server.HSPNoticeService;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class NoticeServer implements HttpHandler {

	private final List<String[]> notices = new ArrayList<String[]>();

	public static void install(PlatformServer server) {
		server.handle(HSPNoticeService.LNC_KEY_NOTICE, "/notice", new NoticeServer());
	}

	@Override
	public synchronized void handle(HttpExchange exchange) throws IOException {
		String game = String.valueOf(PlatformServer.query(exchange).get("gameNo"));
		String text = new String(exchange.getRequestBody().readAllBytes(), "UTF-8");
		if ("POST".equals(exchange.getRequestMethod())) {
			notices.add(new String[] {game, text});
		}
		int count = 0;
		for (String[] notice : notices) {
			if (notice[0].equals(game)) {
				count++;
			}
		}
		byte[] body = (count + "\n").getBytes("UTF-8");
		PlatformServer.reply(exchange, 200, null, body);
	}
}
