/*
 * Stand-in for the game platform's photo service, for tests and the example only, at
 * <base>/photo: a POST stores the uploaded image and answers {"downUrl": "<base>/photo/<id>"};
 * a GET of that address serves the image, resized to w x h (PNG) when the query gives them.
 */
package standin.platform;

import com.ixrorio.hsp.server.HSPImageService;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

public class PhotoServer implements HttpHandler {

	private final PlatformServer platform;
	private final List<byte[]> images = new ArrayList<byte[]>();

	private PhotoServer(PlatformServer platform) {
		this.platform = platform;
	}

	public static void install(PlatformServer server) {
		server.handle(HSPImageService.LNC_KEY_PHOTO, "/photo", new PhotoServer(server));
	}

	@Override
	public synchronized void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		int status = 404;
		byte[] body = new byte[0];
		if ("POST".equals(exchange.getRequestMethod())) {
			byte[] image = exchange.getRequestBody().readAllBytes();
			if (ImageIO.read(new ByteArrayInputStream(image)) == null) {
				status = 415;
			} else {
				images.add(image);
				status = 200;
				body = ("{\"downUrl\":\"" + platform.baseUrl() + "/photo/" + images.size() + "\"}").getBytes("UTF-8");
			}
		} else if (path.matches("/photo/\\d+") && Integer.parseInt(path.substring(7)) <= images.size()) {
			status = 200;
			body = images.get(Integer.parseInt(path.substring(7)) - 1);
			Map<String, String> size = PlatformServer.query(exchange);
			if (size.containsKey("w") && size.containsKey("h")) {
				body = resize(body, Integer.parseInt(size.get("w")), Integer.parseInt(size.get("h")));
			}
		}
		PlatformServer.reply(exchange, status, null, body);
	}

	private static byte[] resize(byte[] image, int width, int height) throws IOException {
		BufferedImage source = ImageIO.read(new ByteArrayInputStream(image));
		BufferedImage target = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = target.createGraphics();
		g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
		g.drawImage(source, 0, 0, width, height, null);
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(target, "png", out);
		return out.toByteArray();
	}
}
