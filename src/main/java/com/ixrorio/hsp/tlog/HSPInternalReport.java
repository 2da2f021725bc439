package com.ixrorio.hsp.tlog;

import com.ixrorio.hsp.core.HSPHttpResHandler;
import com.ixrorio.hsp.server.HSPBIPService;

import java.util.Map;

/**
 * Internal diagnostic reports, sent as BI log records named "InternalReport.<INDEX>" (fire and
 * forget; handler may be null).
 */
public class HSPInternalReport {

	public enum INDEX {
		USERAUTH_VALIDURL_FAILED
	}

	public static void reportIndex(INDEX index, Map<String, String> data, HSPHttpResHandler handler) {
		HSPBIPService.requestGameMetaInfo("InternalReport." + index, data, handler);
	}
}
