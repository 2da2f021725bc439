package com.ixrorio.hsp.tlog;

import com.ixrorio.hsp.HSPResult;
import com.ixrorio.hsp.core.HSPHttpResHandler;
import com.ixrorio.hsp.server.HSPBIPService;
import com.ixrorio.hsp.util.Log;

import java.util.Map;

/**
 * Internal diagnostic reports, sent as BI log records named "InternalReport.<INDEX>" (fire and
 * forget; handler may be null).
 */
public class HSPInternalReport {

	private static final String TAG = "HSPInternalReport";

	public enum INDEX {
		USERAUTH_VALIDURL_FAILED
	}

	public static void reportIndex(INDEX index, Map<String, String> data, final HSPHttpResHandler handler) {
		HSPBIPService.requestGameMetaInfo("InternalReport." + index, data, new HSPHttpResHandler() {
			@Override
			public void onReceive(Object context, HSPResult result, int statusCode, Object param) {
				Log.d(TAG, "reportIndex : " + result);
				if (handler != null) {
					handler.onReceive(context, result, statusCode, param);
				}
			}
		});
	}
}
