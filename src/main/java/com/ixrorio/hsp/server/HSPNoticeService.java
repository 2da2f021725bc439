package com.ixrorio.hsp.server;

import com.ixrorio.hsp.HSPCore;
import com.ixrorio.hsp.core.HSPHttpResHandler;

/** Client of the notice service: the number of new notices, answered as plain text. */
public final class HSPNoticeService {

	/** Launching-info key of the notice service's address. */
	public static final String LNC_KEY_NOTICE = "HSP_NOTICE";

	private HSPNoticeService() {
	}

	public static void requestNewNoticeCount(HSPHttpResHandler handler) {
		String url = HSPHttpClient.serviceUrl(LNC_KEY_NOTICE,
				"?gameNo=" + HSPCore.getInstance().getGameNo() + "&memberNo=" + HSPCore.getInstance().getMemberNo());
		HSPHttpClient.request("GET", url, null, null, "NOTICESERVICE", false, handler);
	}
}
