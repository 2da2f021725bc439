package com.ixrorio.hsp.push;

import android.content.SharedPreferences;

import com.ixrorio.hsp.HSPCore;
import com.ixrorio.hsp.HSPMessage;
import com.ixrorio.hsp.HSPResult;
import com.ixrorio.hsp.core.HSPUiHttpResHandler;
import com.ixrorio.hsp.server.HSPHttpClient;
import com.ixrorio.hsp.ui.ResourceUtil;
import com.ixrorio.hsp.util.Log;
import com.ixrorio.hsp.util.PreferenceUtil;
import com.ixrorio.hsp.ui.UiThreadUtil;

import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * The device side of push notifications: this device's push token, its registration with the
 * push service for the logged-in member, and the listeners a received push goes to.
 */
public final class HSPPushManager {

	private static final String TAG = HSPPushManager.class.getSimpleName();

	/** Launching-info key of the push service's address. */
	public static final String LNC_KEY_PUSH = "HSP_PUSH";
	private static final String PREF_PUSH_TOKEN = "HSPPushToken";

	private static HSPPushManager sInstance;

	private final Set<HSPMessage.HSPReceivePushNotificationListener> mListenerSet =
			new LinkedHashSet<HSPMessage.HSPReceivePushNotificationListener>();

	private HSPPushManager() {
	}

	public static synchronized HSPPushManager getInstance() {
		if (sInstance == null) {
			sInstance = new HSPPushManager();
		}
		return sInstance;
	}

	public void addPushNotificationReceiveListener(HSPMessage.HSPReceivePushNotificationListener listener) {
		synchronized (mListenerSet) {
			mListenerSet.add(listener);
		}
	}

	public void removePushNotificationReceiveListener(HSPMessage.HSPReceivePushNotificationListener listener) {
		synchronized (mListenerSet) {
			mListenerSet.remove(listener);
		}
	}

	/** This device's push token, made once and kept in the package preferences. */
	public synchronized String getPushToken() {
		SharedPreferences pref = PreferenceUtil.getPreferencesWithPackageNm(ResourceUtil.getContext());
		String token = pref.getString(PREF_PUSH_TOKEN, null);
		if (token == null) {
			token = UUID.randomUUID().toString();
			pref.edit().putString(PREF_PUSH_TOKEN, token).commit();
		}
		return token;
	}

	/** Registers this device's token for the logged-in member; the outcome is kept as CHECK_REGISTER. */
	public void registerPushToken() {
		String url = HSPHttpClient.serviceUrl(LNC_KEY_PUSH, "/register?gameNo=" + HSPCore.getInstance().getGameNo()
				+ "&memberNo=" + HSPCore.getInstance().getMemberNo() + "&token=" + getPushToken());
		HSPHttpClient.request("POST", url, "text/plain", new byte[0], "PUSH", false, new HSPUiHttpResHandler() {
			@Override
			public void onReceive(Object context, HSPResult result, int statusCode, Object param) {
				Log.i(TAG, "registerPushToken: " + result);
				PreferenceUtil.savePreferenceWithPackg(HSPMessage.CHECK_REGISTER, result.isSuccess());
			}
		});
	}

	/** A push delivered to this device: its data goes to every listener on the UI thread, unless push is off. */
	public void onPushReceive(final Map<String, Object> data) {
		if (!HSPMessage.isEnablePushNotification()) {
			Log.i(TAG, "push notification is off: " + data);
			return;
		}
		UiThreadUtil.runOnUiThread(new Runnable() {
			public void run() {
				synchronized (mListenerSet) {
					for (HSPMessage.HSPReceivePushNotificationListener listener : mListenerSet) {
						listener.onPushNotificationReceive(data);
					}
				}
			}
		});
	}
}
