/*
 * Sends a form-encoded POST and returns the response body as a UTF-8 string. Connecting and
 * reading each have a 30-second limit, and the connection is disconnected on every exit, including
 * thrown errors.
 */
package com.jalbevel.httpclient;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Posts the form body with HttpURLConnection and returns the response body. Every transport
 * failure and every answer other than 2xx is an IOException.
 */
public class HttpPost extends HttpMethod {

	/**
	 * 30 * 1000 = 30000 ms, used for both the connect and the read timeout.
	 */
	private static final int TIMEOUT_MILLIS = 30 * 1000;

	@Override
	public String execute(String targetURL, String urlParameters) throws IOException {

		HttpURLConnection connection = (HttpURLConnection) new URL(targetURL).openConnection();
		try {
			byte[] body = urlParameters.getBytes("UTF-8");

			connection.setRequestMethod("POST");
			connection.setConnectTimeout(TIMEOUT_MILLIS);
			connection.setReadTimeout(TIMEOUT_MILLIS);
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			// The body is encoded before the connection is configured so that its exact byte
			// length can be declared for fixed-length streaming.
			connection.setFixedLengthStreamingMode(body.length);

			OutputStream out = connection.getOutputStream();
			out.write(body);
			out.close();

			int status = connection.getResponseCode();
			// Integer division keeps only the status class: 204 / 100 = 2 passes, while 302 / 100
			// = 3 and 404 / 100 = 4 throw.
			if (status / 100 != 2) {
				throw new IOException("HTTP " + status + " from " + targetURL);
			}

			InputStream in = connection.getInputStream();
			ByteArrayOutputStream response = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			// Reads 4 KB chunks until end of stream (-1), copying only the bytes each read
			// returned.
			for (int read = in.read(buffer); read != -1; read = in.read(buffer)) {
				response.write(buffer, 0, read);
			}
			in.close();

			return response.toString("UTF-8");

		} finally {
			connection.disconnect();
		}
	}
}
