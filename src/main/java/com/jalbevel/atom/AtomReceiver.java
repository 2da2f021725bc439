/*
 * Turns two system broadcasts into start commands for AtomService. A newly added package's name is
 * sent with the ADDED_PKG action, and connectivity changes send RETRY only while some network is
 * connected. Other actions are logged and ignored.
 */
package com.jalbevel.atom;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;

/**
 * 패키지 설치 및 네트워크 상태 변경 시, 호출 되는 BroadcastReceiver.
 */
public class AtomReceiver extends BroadcastReceiver {
	private final String TAG = getClass().getName();

	public AtomReceiver() {
	}

	@Override
	public void onReceive(Context context, Intent intent) {

		Log.d(TAG, "intent Action : " + intent.getAction());

		/*
		 * 패키지 설치시에 제일 먼저 불려지는 notification.
		 */
		if (isPkgAddNoti(intent)) {
			// For a package-added broadcast the data URI has the form package:<name>, so its
			// scheme-specific part is the package name.
			Uri data = intent.getData();
			Log.d(TAG, "Package Added : " + data.getSchemeSpecificPart());
			String installedPkgName = data.getSchemeSpecificPart();

			Intent serviceIntent = new Intent(context, AtomService.class);
			serviceIntent.putExtra("package_name", installedPkgName);
			serviceIntent.setAction("com.jalbevel.atom.ADDED_PKG");
			context.startService(serviceIntent);

		} else if (isNetworkChangedNoti(intent)) { // 네트워크 상태변화 감지
			Log.d(TAG, "Network changed notification received.");
			// 현재는 아무 네트워크 연결만을 확인.
			ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			// getActiveNetworkInfo returns null when there is no default network, so the null
			// check comes before isConnected. Any connected network type is accepted.
			NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
			if (networkInfo != null && networkInfo.isConnected()) {
				Intent serviceIntent = new Intent(context, AtomService.class);
				serviceIntent.setAction("com.jalbevel.atom.RETRY");
			context.startService(serviceIntent);
			}
		}
	}

	/**
	 * Both checks return false for a null intent instead of throwing.
	 */
	private boolean isPkgAddNoti(Intent intent) {
		return intent != null ? Intent.ACTION_PACKAGE_ADDED.equals(intent
				.getAction()) : false;
	}

	private boolean isNetworkChangedNoti(Intent intent) {
		return intent != null ? ConnectivityManager.CONNECTIVITY_ACTION
				.equals(intent.getAction()) : false;
	}
}
