package com.ixrorio.hsp.server;

import com.ixrorio.hsp.HSPCore;
import com.ixrorio.hsp.core.HSPHttpResHandler;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.Map;

/** Client of the BI log service: posts one record (JSON) named logName for the game and member. */
public final class HSPBIPService {

	/** Launching-info key of the BI log service's address. */
	public static final String LNC_KEY_BIP = "HSP_BIP";

	private HSPBIPService() {
	}

	public static void requestGameMetaInfo(String logName, Map<String, String> params, HSPHttpResHandler handler) {
		JSONObject record = new JSONObject(params);
		try {
			record.put("logName", logName);
			record.put("gameNo", HSPCore.getInstance().getGameNo());
			record.put("memberNo", HSPCore.getInstance().getMemberNo());
		} catch (org.json.JSONException e) {
			throw new IllegalArgumentException(e);
		}
		HSPHttpClient.request("POST", HSPHttpClient.serviceUrl(LNC_KEY_BIP, ""), "application/json",
				record.toString().getBytes(StandardCharsets.UTF_8), "BIP", false, handler);
	}
}
