package com.ixrorio.hsp.server;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import com.ixrorio.hsp.auth.lnc.LncInfoManager;

/** One HTTP exchange with a platform service: the status and the whole body. */
public final class HSPHttpClient {

	private static final int TIMEOUT = 10000;

	public static final class Response {
		public final int status;
		public final byte[] body;

		Response(int status, byte[] body) {
			this.status = status;
			this.body = body;
		}
	}

	private HSPHttpClient() {
	}

	/** The address the launching info gives under key, or null before it is loaded. */
	public static String serviceUrl(String key) {
		Object url = LncInfoManager.getLaunchingInfoMap() == null ? null : LncInfoManager.getLaunchingInfoMap().get(key);
		return url == null ? null : url.toString();
	}

	/** Sends body (when not null) with the given content type; throws on a network error. */
	public static Response send(String method, String url, String contentType, byte[] body) throws IOException {
		if (url == null) {
			throw new IOException("no server address in the launching info");
		}
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			conn.setRequestMethod(method);
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			if (body != null) {
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", contentType);
				conn.setFixedLengthStreamingMode(body.length);
				OutputStream out = conn.getOutputStream();
				out.write(body);
				out.close();
			}
			int status = conn.getResponseCode();
			InputStream in = status < 400 ? conn.getInputStream() : conn.getErrorStream();
			ByteArrayOutputStream data = new ByteArrayOutputStream();
			if (in != null) {
				byte[] buf = new byte[8192];
				for (int n = in.read(buf); n != -1; n = in.read(buf)) {
					data.write(buf, 0, n);
				}
				in.close();
			}
			return new Response(status, data.toByteArray());
		} finally {
			conn.disconnect();
		}
	}
}
