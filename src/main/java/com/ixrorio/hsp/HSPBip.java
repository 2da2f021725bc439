/*
 * Reports a stability index (level, name, code and detail) to the BI log service and logs the
 * answer.
 */
package com.ixrorio.hsp;

import com.ixrorio.hsp.core.HSPHttpResHandler;
import com.ixrorio.hsp.server.HSPBIPService;
import com.ixrorio.hsp.util.Log;

import java.util.HashMap;
import java.util.Map;

/**
 * Stability reports to the BI log service (fire and forget).
 */
public class HSPBip {

	private static final String TAG = "HSPBip";

	public static void reportStabilityIndex(String level, String indexName, String code, String detail) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("level", level);
		params.put("indexName", indexName);
		params.put("code", code);
		params.put("detail", detail);
		// The handler only logs the result, so no caller hears of a failed report.
		HSPBIPService.requestGameMetaInfo("StabilityIndex", params, new HSPHttpResHandler() {
			@Override
			public void onReceive(Object context, HSPResult result, int statusCode, Object param) {
				Log.d(TAG, "reportStabilityIndex : " + result);
			}
		});
	}
}
