/*
 * Performs GET requests through HttpURLConnection and packs the status and decoded body into an
 * HttpResult. queryRESTUrlWithGET sets both timeouts and the caller's headers, picks the error
 * stream for a status of 400 or more, unwraps gzip when the server declares it, and drains the
 * stream with readAll, which also closes it; the connection is disconnected on every path.
 */
package com.ixrorio.hsp.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.List;
import java.util.zip.GZIPInputStream;

import org.apache.http.NameValuePair;

/**
 * Plain HTTP requests of the SDK. A timeout gives status 408; a request that cannot reach the
 * server gives null.
 */
public final class HttpUtil {

	private static final String TAG = "HttpUtil";
	/**
	 * Used for both the connect timeout and the read timeout.
	 */
	private static final int TIMEOUT_MILLIS = 15000;

	private HttpUtil() {
	}

	public enum ResponseType {
		STRING
	}

	/**
	 * Immutable pair of status and body; the content is null in the 408 result made for a timeout.
	 */
	public static class HttpResult {
		private final int mStatusCode;
		private final Object mContent;

		HttpResult(int statusCode, Object content) {
			mStatusCode = statusCode;
			mContent = content;
		}

		public int getStatusCode() {
			return mStatusCode;
		}

		/** The body; a String for ResponseType.STRING. */
		public Object getContent() {
			return mContent;
		}
	}

	public static HttpResult queryRESTUrlWithGET(String url, List<NameValuePair> headers, ResponseType type) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(TIMEOUT_MILLIS);
			conn.setReadTimeout(TIMEOUT_MILLIS);
			if (headers != null) {
				for (NameValuePair header : headers) {
					conn.setRequestProperty(header.getName(), header.getValue());
				}
			}
			int status = conn.getResponseCode();
			// getErrorStream can return null when the server sent no error body, which leaves body
			// empty and the content an empty string.
			InputStream in = (status >= 400) ? conn.getErrorStream() : conn.getInputStream();
			byte[] body = new byte[0];
			if (in != null) {
				if ("gzip".equalsIgnoreCase(conn.getContentEncoding())) {
					in = new GZIPInputStream(in);
				}
				body = readAll(in);
			}
			return new HttpResult(status, new String(body, StringUtil.DEFAULT_CHARSET));
		} catch (SocketTimeoutException e) {
			Log.w(TAG, "timeout : " + url);
			return new HttpResult(HttpURLConnection.HTTP_CLIENT_TIMEOUT, null);
		} catch (IOException e) {
			Log.w(TAG, "cannot reach " + url + " : " + e);
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/** Reads the stream to its end and closes it. */
	public static byte[] readAll(InputStream in) throws IOException {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			while ((n = in.read(buf)) > 0) {
				out.write(buf, 0, n);
			}
			return out.toByteArray();
		} finally {
			// Closing in finally releases the stream, and through a GZIPInputStream its source
			// too, even when a read throws.
			in.close();
		}
	}
}
