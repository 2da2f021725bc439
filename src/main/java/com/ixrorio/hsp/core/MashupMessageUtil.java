package com.ixrorio.hsp.core;

import com.ixrorio.hsp.HSPCore;
import com.ixrorio.hsp.HSPResult;
import com.ixrorio.hsp.server.HSPHttpClient;
import com.ixrorio.hsp.util.Log;
import com.ixrorio.hsp.xdr.XdrInput;
import com.ixrorio.hsp.xdr.XdrOutput;
import com.ixrorio.hsp.xdr.hsp13.request.MashupRequest;
import com.ixrorio.hsp.xdr.hsp13.request.ReqHeader;
import com.ixrorio.hsp.xdr.hsp13.response.MashupAnswer;

import java.net.HttpURLConnection;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Client of the mashup (game platform) server. A request is POSTed as XDR: the request's class
 * name, its header, its body. The answer is an XDR header (status) and, on status 0, a body.
 */
public final class MashupMessageUtil {

	private static final String TAG = MashupMessageUtil.class.getSimpleName();

	/** Launching-info key of the mashup server's address. */
	public static final String LNC_KEY_MASHUP = "HSP_MASHUP";
	public static final int PROTOCOL_VERSION = 13;
	/** Header status that load() sets when the answer cannot be decoded. */
	public static final int ERROR_DECODE = 4103;

	private static final AtomicInteger sTransactionId = new AtomicInteger();

	private MashupMessageUtil() {
	}

	/** Fills header with the logged-in member, the game, the ticket and a new transaction id. */
	public static void makeHeader(ReqHeader header) {
		HSPCore core = HSPCore.getInstance();
		header.version = PROTOCOL_VERSION;
		header.gameNo = core.getGameNo();
		header.memberNo = core.getMemberNo();
		header.ticket = core.getTicket();
		header.transactionId = sTransactionId.incrementAndGet();
	}

	/** Sends req on a worker thread; handler gets the answer's bytes (null on failure). */
	public static void request(final MashupRequest req, final HSPResHandler handler) {
		final String url = HSPHttpClient.serviceUrl(LNC_KEY_MASHUP, "");
		HSPThreadPoolManager.execute(new Runnable() {
			public void run() {
				HSPResult result;
				byte[] data = null;
				try {
					XdrOutput out = new XdrOutput();
					out.writeString(req.getClass().getSimpleName());
					req.write(out);
					HSPHttpClient.Response res = HSPHttpClient.send("POST", url, "application/octet-stream",
							out.toByteArray());
					if (res.status == HttpURLConnection.HTTP_OK) {
						result = HSPResult.getSuccessResult("MASHUP");
						data = res.body;
					} else {
						result = HSPResult.getResult("MASHUP", HSPHttpClient.ERROR_NETWORK, res.status, "http status " + res.status);
					}
				} catch (Exception e) {
					Log.w(TAG, "request " + req.getClass().getSimpleName() + " failed", e);
					result = HSPResult.getResult("MASHUP", HSPHttpClient.ERROR_NETWORK, e.toString());
				}
				HandlerDelegator.delegateEventHolder(handler, req, result, data);
			}
		});
	}

	/** Decodes data into ans; data that does not decode leaves header.status = ERROR_DECODE. */
	public static void load(MashupAnswer ans, byte[] data) {
		try {
			ans.read(new XdrInput(data));
		} catch (Exception e) {
			Log.w(TAG, "cannot decode " + ans.getClass().getSimpleName(), e);
			ans.header.status = ERROR_DECODE;
		}
	}
}
