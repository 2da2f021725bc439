/*
 * Both calls build a request for the member with its ticket and send it on a pool thread to the
 * address stored under TERMS_RECORD_URL. A store adds a terms parameter, so it also gets the
 * stored list back. The answer's header decides between a list of answers and an error result, and
 * on every failure the list is null.
 */
package com.ixrorio.hsp;

import com.ixrorio.hsp.auth.lnc.LncInfoManager;
import com.ixrorio.hsp.core.HSPThreadPoolManager;
import com.ixrorio.hsp.server.HSPHttpClient;
import com.ixrorio.hsp.ui.UiThreadUtil;
import com.ixrorio.hsp.util.HttpUtil;
import com.ixrorio.hsp.util.Log;
import com.ixrorio.hsp.util.StringUtil;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Stores and reads a member's terms answers on the platform's terms record server (launching
 * info key TERMS_RECORD_URL). Both calls answer with
 * {"header":{"resultCode":0,"resultMessage":".."},"terms":[{"category":"..","answer":true}]}.
 * The callback, which may be null, is called on the UI thread.
 */
class HSPTermsOfServiceUploader {

	private static final String TAG = "HSPTermsOfServiceUploader";

	static final String LNC_KEY_TERMS_RECORD_URL = "TERMS_RECORD_URL";

	static void setTermsOfService(long memberNo, List<HSPTermsOfService> terms, HSPUtil.HSPTermsOfServiceCB callback) {
		JSONArray array = new JSONArray();
		try {
			for (HSPTermsOfService term : terms) {
				// Each answer becomes {"category":..,"answer":..}. The whole array is URL-encoded
				// below and sent as the terms parameter.
				array.put(new JSONObject().put("category", term.category).put("answer", term.answer));
			}
		} catch (Exception e) {
			Log.e(TAG, "setTermsOfService : " + e.getMessage());
		}
		request(memberNo, "&terms=" + StringUtil.getUrlEncodedString(array.toString()), callback);
	}

	static void getTermsOfService(long memberNo, HSPUtil.HSPTermsOfServiceCB callback) {
		// A read is the same request without the terms parameter.
		request(memberNo, "", callback);
	}

	private static void request(final long memberNo, final String extraQuery, final HSPUtil.HSPTermsOfServiceCB callback) {
		HSPThreadPoolManager.execute(new Runnable() {
			@Override
			public void run() {
				List<HSPTermsOfService> terms = null;
				HSPResult result;
				String url = LncInfoManager.get(LNC_KEY_TERMS_RECORD_URL);
				HttpUtil.HttpResult http = null;
				// When the launching info has no TERMS_RECORD_URL, no request is sent and the
				// network error result follows.
				if (url != null) {
					// The query is memberNo and the URL-encoded ticket, followed by any extra
					// part, for example ?memberNo=7&ticket=...&terms=....
					http = HttpUtil.queryRESTUrlWithGET(url + "?memberNo=" + memberNo + "&ticket="
							+ StringUtil.getUrlEncodedString(HSPCore.getInstance().getTicket()) + extraQuery,
							null, HttpUtil.ResponseType.STRING);
				}
				if (http == null || http.getStatusCode() != 200) {
					result = HSPResult.getResult("HSPSERVICE", HSPHttpClient.ERROR_NETWORK, "there is something network error");
				} else {
					try {
						JSONObject json = new JSONObject((String) http.getContent());
						JSONObject header = json.getJSONObject("header");
						int code = header.getInt("resultCode");
						// Only resultCode 0 builds the list. Any other code gives error 61441,
						// with the server's code as the detail code and its message as the detail.
						if (code == 0) {
							terms = new ArrayList<HSPTermsOfService>();
							JSONArray array = json.getJSONArray("terms");
							for (int i = 0; i < array.length(); i++) {
								HSPTermsOfService term = new HSPTermsOfService();
								term.category = array.getJSONObject(i).getString("category");
								term.answer = array.getJSONObject(i).getBoolean("answer");
								terms.add(term);
							}
							result = HSPResult.getSuccessResult("HSPSERVICE");
						} else {
							result = HSPResult.getResult("HSPSERVICE", 61441, code, header.optString("resultMessage"));
						}
					} catch (Exception e) {
						// Any parse error, such as a missing header or terms field, gives 4103,
						// and the list stays null.
						result = HSPResult.getResult("HSPSERVICE", 4103, "there is no Data");
					}
				}
				Log.d(TAG, "terms of service : " + result + " " + terms);
				final List<HSPTermsOfService> finalTerms = terms;
				final HSPResult finalResult = result;
				// The callback always runs on the UI thread, and the list is null on every
				// failure, so callers must check the result before using it.
				UiThreadUtil.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (callback != null) {
							callback.onReceive(finalTerms, finalResult);
						}
					}
				});
			}
		});
	}
}
