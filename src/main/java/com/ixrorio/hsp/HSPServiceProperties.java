/*
 * Fetches the launching info from the configured launching server on a pool thread and hands the
 * result to a callback on the UI thread. Each top-level key of the JSON answer becomes one entry
 * in the map given to LncInfoManager. A missing address, a failed request or an unreadable body
 * each give their own HSPSERVICE error code.
 */
package com.ixrorio.hsp;

import com.ixrorio.hsp.auth.lnc.LncInfoManager;
import com.ixrorio.hsp.core.HSPThreadPoolManager;
import com.ixrorio.hsp.core.HSPVersion;
import com.ixrorio.hsp.server.HSPHttpClient;
import com.ixrorio.hsp.ui.UiThreadUtil;
import com.ixrorio.hsp.util.HttpUtil;
import com.ixrorio.hsp.util.Log;
import com.ixrorio.hsp.util.StringUtil;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Loads the game's service properties (the launching info: every server address by key) from
 * the launching server into LncInfoManager.
 */
public class HSPServiceProperties {

	private static final String TAG = "HSPServiceProperties";

	public interface HSPLoadServicePropertiesCB {
		void onServicePropertiesLoad(HSPResult result);
	}

	HSPServiceProperties() {
	}

	/** Fetches the launching info on a pool thread; the callback runs on the UI thread. */
	public void loadServiceProperties(final HSPLoadServicePropertiesCB callback) {
		// The fetch runs off the UI thread; a null callback skips the post to the UI thread,
		// though the info is still loaded.
		HSPThreadPoolManager.execute(new Runnable() {
			public void run() {
				final HSPResult result = load();
				if (callback != null) {
					UiThreadUtil.runOnUiThread(new Runnable() {
						public void run() {
							callback.onServicePropertiesLoad(result);
						}
					});
				}
			}
		});
	}

	private HSPResult load() {
		HSPCore core = HSPCore.getInstance();
		// Without an HSPCore there is no configuration, and the call ends with the "not set"
		// result.
		String launchingUrl = (core == null) ? null : core.getConfiguration().getLaunchingServerUrl();
		if (StringUtil.isEmpty(launchingUrl)) {
			return HSPResult.getResult("HSPSERVICE", 4114, "the launching server address is not set");
		}

		String url = launchingUrl + "?gameNo=" + core.getGameNo() + "&version=" + HSPVersion.getHSPVersion();
		HttpUtil.HttpResult httpResult = HttpUtil.queryRESTUrlWithGET(url, null, HttpUtil.ResponseType.STRING);
		// Anything other than HTTP 200 counts as a network error. The status becomes the detail
		// code, and it is 0 when there was no response at all.
		if (httpResult == null || httpResult.getStatusCode() != 200) {
			int status = (httpResult == null) ? 0 : httpResult.getStatusCode();
			return HSPResult.getResult("HSPSERVICE", HSPHttpClient.ERROR_NETWORK, status, "cannot load the launching info");
		}

		try {
			// The content is a String because the request asked for ResponseType.STRING.
			JSONObject json = new JSONObject((String) httpResult.getContent());
			Map<String, String> info = new HashMap<String, String>();
			Iterator<String> keys = json.keys();
			while (keys.hasNext()) {
				String key = keys.next();
				info.put(key, json.getString(key));
			}
			// The map is handed over only after the whole body has parsed; on a JSONException
			// setLaunchingInfoMap is not called.
			LncInfoManager.setLaunchingInfoMap(info);
			Log.d(TAG, "launching info : " + info);
			return HSPResult.getSuccessResult("HSPSERVICE");
		} catch (JSONException e) {
			return HSPResult.getResult("HSPSERVICE", -2130657280, "launching info : " + e.getMessage());
		}
	}
}
