/*
 * Sends the member's ad and night ad push choices to the push service's agreement address, or
 * reads them from it, on a pool thread, with the answer on the UI thread. A confirmed value is
 * written both to the preferences and to HSPMessage's static flags. Each answer, success or
 * failure, ends in report, so the callback sees what is stored; after a failure that is the
 * earlier choice.
 */
package com.ixrorio.hsp.push;

import android.app.Activity;
import android.widget.Toast;

import com.ixrorio.hsp.HSPCore;
import com.ixrorio.hsp.HSPMessage;
import com.ixrorio.hsp.HSPResult;
import com.ixrorio.hsp.HSPUtil;
import com.ixrorio.hsp.core.HSPUiHttpResHandler;
import com.ixrorio.hsp.server.HSPHttpClient;
import com.ixrorio.hsp.ui.view.TermsOfUseView;
import com.ixrorio.hsp.util.Log;
import com.ixrorio.hsp.util.PreferenceUtil;

import org.json.JSONObject;

/**
 * Keeps the member's ad-push agreement (ad push, night ad push) with the push service. Each
 * confirmed value is stored under HSPMessage.AD_PUSH_KEY / AD_NIGHT_PUSH_KEY; the callback gets
 * the stored values on the UI thread.
 */
public final class PushBroker {

	private static final String TAG = PushBroker.class.getSimpleName();

	private static PushBroker sInstance;

	private PushBroker() {
	}

	public static synchronized PushBroker getInstance() {
		if (sInstance == null) {
			sInstance = new PushBroker();
		}
		return sInstance;
	}

	public void setAdPushAgreement(final boolean advertisement, final boolean night, final boolean useResultUI,
			final HSPMessage.HSPAlertAdPushAgreementCB callback) {
		// For advertisement true and night false the address becomes
		// .../agreement?gameNo=G&memberNo=M&ad=true&night=false, and the body is empty.
		HSPHttpClient.request("POST", agreementUrl("&ad=" + advertisement + "&night=" + night), "text/plain",
				new byte[0], "PUSH", false, new HSPUiHttpResHandler() {
					@Override
					public void onReceive(Object context, HSPResult result, int statusCode, Object param) {
						if (result.isSuccess()) {
							store(advertisement, night);
							// The push activity is preferred; with neither activity, no toast is
							// shown even when useResultUI is set.
							Activity activity = HSPMessage.mActivityForPush != null ? HSPMessage.mActivityForPush
									: HSPCore.getInstance().getGameActivity();
							if (useResultUI && activity != null) {
								HSPUtil.showToastMessage(activity, TermsOfUseView.getLastAlertMsg(advertisement, night),
										Toast.LENGTH_SHORT);
							}
						}
						report(result, callback);
					}
				});
	}

	public void getAdPushAgreement(final HSPMessage.HSPAlertAdPushAgreementCB callback) {
		HSPHttpClient.request("GET", agreementUrl(""), null, null, "PUSH", false, new HSPUiHttpResHandler() {
			@Override
			public void onReceive(Object context, HSPResult result, int statusCode, Object param) {
				if (result.isSuccess()) {
					try {
						// param is the body as a String; a body that lacks ad or night, or is not
						// JSON, replaces the success with code 61440 and stores nothing.
						JSONObject agreement = new JSONObject((String) param);
						store(agreement.getBoolean("ad"), agreement.getBoolean("night"));
					} catch (Exception e) {
						Log.w(TAG, "getAdPushAgreement: " + param, e);
						result = HSPResult.getResult("PUSH", 61440, e.getMessage());
					}
				}
				report(result, callback);
			}
		});
	}

	private static String agreementUrl(String query) {
		return HSPHttpClient.serviceUrl(HSPPushManager.LNC_KEY_PUSH, "/agreement?gameNo=" + HSPCore.getInstance().getGameNo()
				+ "&memberNo=" + HSPCore.getInstance().getMemberNo() + query);
	}

	private static void store(boolean advertisement, boolean night) {
		// Preferences and static flags are written together, so readers of either one agree.
		PreferenceUtil.savePreferenceWithPackg(HSPMessage.AD_PUSH_KEY, advertisement);
		PreferenceUtil.savePreferenceWithPackg(HSPMessage.AD_NIGHT_PUSH_KEY, night);
		HSPMessage.mIsAcceptAdPush = advertisement;
		HSPMessage.mIsAcceptAdNightPush = night;
	}

	private static void report(HSPResult result, HSPMessage.HSPAlertAdPushAgreementCB callback) {
		// The values come from the preferences, not from the arguments or the answer.
		callback.onCheckResult(PreferenceUtil.getBooleanValPreferenceWithPackg(HSPMessage.AD_PUSH_KEY),
				PreferenceUtil.getBooleanValPreferenceWithPackg(HSPMessage.AD_NIGHT_PUSH_KEY), result);
	}
}
