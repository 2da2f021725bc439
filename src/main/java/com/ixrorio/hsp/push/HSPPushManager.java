package com.ixrorio.hsp.push;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import com.ixrorio.hsp.HSPCore;
import com.ixrorio.hsp.HSPMessage;
import com.ixrorio.hsp.HSPResult;
import com.ixrorio.hsp.HSPUtil;
import com.ixrorio.hsp.core.HSPUiHttpResHandler;
import com.ixrorio.hsp.server.HSPHttpClient;
import com.ixrorio.hsp.ui.ResourceUtil;
import com.ixrorio.hsp.util.AppUtil;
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
	private static final int NOTIFICATION_ID = 0x4853;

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

	/**
	 * A push delivered to this device, unless push is off: it is shown as a notification and its
	 * data goes to every listener on the UI thread.
	 */
	public void onPushReceive(final Map<String, Object> data) {
		if (!HSPMessage.isEnablePushNotification()) {
			Log.i(TAG, "push notification is off: " + data);
			return;
		}
		showNotification(data);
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

	/** The push's content under the app's name; a tap opens the game's launch activity with the push's data. */
	private static void showNotification(Map<String, Object> data) {
		Context context = ResourceUtil.getContext();
		Bundle pushBundle = new Bundle();
		for (Map.Entry<String, Object> entry : data.entrySet()) {
			pushBundle.putString(entry.getKey(), String.valueOf(entry.getValue()));
		}
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName())
				.putExtra(HSPUtil.IS_RUN_FROM_PUSH, true)
				.putExtra(HSPUtil.KEY_INTENT_PUSH_BUNDLE, pushBundle);
		Notification notification = new NotificationCompat.Builder(context)
				.setContentTitle(AppUtil.getDefaultAppName(context))
				.setContentText(String.valueOf(data.get("content")))
				.setSmallIcon(context.getApplicationInfo().icon)
				.setAutoCancel(true)
				.setContentIntent(PendingIntent.getActivity(context, NOTIFICATION_ID, launch, PendingIntent.FLAG_UPDATE_CURRENT))
				.build();
		((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).notify(NOTIFICATION_ID, notification);
	}
}
