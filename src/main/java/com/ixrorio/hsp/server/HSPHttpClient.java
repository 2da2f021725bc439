package com.ixrorio.hsp.server;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.ixrorio.hsp.HSPResult;
import com.ixrorio.hsp.auth.lnc.LncInfoManager;
import com.ixrorio.hsp.core.HSPHttpResHandler;
import com.ixrorio.hsp.core.HSPThreadPoolManager;
import com.ixrorio.hsp.core.HandlerDelegator;
import com.ixrorio.hsp.util.HttpUtil;
import com.ixrorio.hsp.util.Log;

/** One HTTP exchange with a platform service: the status and the whole body. */
public final class HSPHttpClient {

	private static final String TAG = HSPHttpClient.class.getSimpleName();
	private static final int TIMEOUT = 10000;
	/** Result code of a failed exchange: no answer, or a status other than 200. */
	public static final int ERROR_NETWORK = 4098;
	/** Result code of an answer that is not an image. */
	public static final int ERROR_NOT_IMAGE = 4103;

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

	/** The address the launching info gives under key followed by path, or null before it is loaded. */
	public static String serviceUrl(String key, String path) {
		String url = LncInfoManager.get(key);
		return url == null ? null : url + path;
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
			return new Response(status, in == null ? new byte[0] : HttpUtil.readAll(in));
		} finally {
			conn.disconnect();
		}
	}

	/**
	 * Runs the exchange on a worker thread and hands handler the outcome under category: on 200
	 * a success with the body as a String, or as a Bitmap when bitmap is set (a body that does
	 * not decode is ERROR_NOT_IMAGE); otherwise ERROR_NETWORK with the status as detail code.
	 */
	public static void request(final String method, final String url, final String contentType, final byte[] body,
			final String category, final boolean bitmap, final HSPHttpResHandler handler) {
		HSPThreadPoolManager.execute(new Runnable() {
			public void run() {
				HSPResult result;
				int status = 0;
				Object param = null;
				try {
					Response res = send(method, url, contentType, body);
					status = res.status;
					if (status != HttpURLConnection.HTTP_OK) {
						result = HSPResult.getResult(category, ERROR_NETWORK, status, "http status " + status);
					} else if (bitmap) {
						Bitmap image = BitmapFactory.decodeByteArray(res.body, 0, res.body.length);
						result = image == null ? HSPResult.getResult(category, ERROR_NOT_IMAGE, "not an image")
								: HSPResult.getSuccessResult(category);
						param = image;
					} else {
						result = HSPResult.getSuccessResult(category);
						param = new String(res.body, "UTF-8");
					}
				} catch (Exception e) {
					Log.w(TAG, method + " " + url + " failed", e);
					result = HSPResult.getResult(category, ERROR_NETWORK, e.toString());
				}
				HandlerDelegator.delegateEventHolder(handler, url, result, status, param);
			}
		});
	}
}
