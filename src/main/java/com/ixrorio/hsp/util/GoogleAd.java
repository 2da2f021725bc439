/*
 * Fetches the device advertising ID from Google Play services through reflection and hands it to
 * the caller's callback, always on the UI thread, under the key "EXTERNAL_DEVICEID". The first
 * successful lookup is cached in a static field. Later calls post that cached value straight back.
 * Otherwise the lookup runs on a pool thread and posts either a success result with the ID or a
 * failure result with an empty map.
 */
package com.ixrorio.hsp.util;

import android.content.Context;

import com.ixrorio.hsp.HSPCallback;
import com.ixrorio.hsp.HSPCore;
import com.ixrorio.hsp.HSPResult;
import com.ixrorio.hsp.core.HSPThreadPoolManager;
import com.ixrorio.hsp.ui.DialogManager;
import com.ixrorio.hsp.ui.UiThreadUtil;

import java.lang.reflect.Method;
import java.util.HashMap;

public class GoogleAd {
	private final static String TAG = "GoogleAd";
	/**
	 * Cache shared by all calls: null or empty means no lookup has succeeded yet, and it is
	 * assigned only on success, so calls made before then each run a fresh lookup.
	 */
	static String mDeviceIdForBi = null;

	public static void getAdId(final HSPCallback.HSPResultWithMapCB callback) {
		final HashMap<String, Object> resultData = new HashMap<String, Object>();

		if (!StringUtil.isEmpty(mDeviceIdForBi)) {
			Log.i(TAG, "Already we have it");
			// 이미 얻은 가져온 것이 있다면, 그대로 넘기자.
			resultData.put("EXTERNAL_DEVICEID", mDeviceIdForBi);
			UiThreadUtil.runOnUiThread(new Runnable() {
				public void run() {
					callback.onResult(HSPResult.getSuccessResult("CGPSERVICE"), resultData);
				}
			});
		} else {
			Runnable runnable = new Runnable() {
				// Kept as a field rather than a local so the nested UI runnable can read the value
				// assigned in either the try or the catch branch.
				HSPResult result = null;

				@Override
				public void run() {
					try {
						// 리플렉션으로 GMS을 통한 AD ID 대신 가져오기.
						Class<?> AdvertisingIdClient = Class.forName("com.google.android.gms.ads.identifier.AdvertisingIdClient");
						Class<?> Info = Class.forName("com.google.android.gms.ads.identifier.AdvertisingIdClient$Info");

						Method getAdvertisingIdInfo = AdvertisingIdClient.getDeclaredMethod("getAdvertisingIdInfo",
								new Class[] { Context.class });
						Method getId = Info.getDeclaredMethod("getId");
						// getAdvertisingIdInfo is static, hence the null receiver; the game
						// activity serves as the required Context.
						Object adInfo = getAdvertisingIdInfo.invoke(null, HSPCore.getInstance().getGameActivity());
						mDeviceIdForBi = (String)getId.invoke(adInfo);
						Log.d(TAG, "Success to get AdId(" + mDeviceIdForBi + ")");
						resultData.put("EXTERNAL_DEVICEID", mDeviceIdForBi);
						result = HSPResult.getSuccessResult("CGPSERVICE");
					} catch (Exception e) {
						Log.e(TAG, "Fail to run the getAdId(): ", e);
						// On any failure resultData is left empty, so the callback receives only
						// the failure result; open progress dialogs are closed as well.
						result = HSPResult.getResult("CGPSERVICE", 589828);
						DialogManager.closeAllProgressDialog();
					}

					UiThreadUtil.runOnUiThread(new Runnable() {
						public void run() {
							callback.onResult(result, resultData);
						}
					});

				}
			};

			// Runs the lookup off the UI thread; the callback comes back through UiThreadUtil in
			// both branches.
			HSPThreadPoolManager.execute(runnable);
		}
	}
}
