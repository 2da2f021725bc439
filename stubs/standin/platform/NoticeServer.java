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
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class NoticeServer implements HttpHandler {

	private static final Pattern GAME_NO = Pattern.compile("gameNo=(\\d+)");

	private final List<String[]> notices = new ArrayList<String[]>();

	public static void install(PlatformServer server) {
		server.handle(HSPNoticeService.LNC_KEY_NOTICE, "/notice", new NoticeServer());
	}

	@Override
	public synchronized void handle(HttpExchange exchange) throws IOException {
		Matcher gameNo = GAME_NO.matcher(String.valueOf(exchange.getRequestURI().getQuery()));
		String game = gameNo.find() ? gameNo.group(1) : "";
		String text = new String(MashupServer.readAll(exchange.getRequestBody()), "UTF-8");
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
		exchange.sendResponseHeaders(200, body.length);
		OutputStream os = exchange.getResponseBody();
		os.write(body);
		os.close();
	}
}
