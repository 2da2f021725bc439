/*
 * Gives callers two entry points. One schedules a delayed notification through a CustomAlarm built
 * from the activity. The other removes all notifications this app is showing and cancels every
 * pending alarm.
 */
package com.nhncorp.notiplugin;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.util.Log;

public class NotiPlugin {
	private Activity mActivity;
	private CustomAlarm customAlarm;

	public NotiPlugin(Activity currentActivity) {
		mActivity = currentActivity;
		customAlarm = new CustomAlarm(mActivity);
	}

	public void RegisterNotification(String ticker, String title, String text, long secAfter, String iconName) {
		Log.d("NotiPlugin", "RegisterNotification "+ticker+", "+title+", "+text+", "+secAfter);
		customAlarm.setOneTimeAlarm(ticker, title, text, secAfter, iconName);
	}
	
	public void ClearNotifications() {
		Log.d("NotiPlugin", "ClearNotifications ");
		NotificationManager nm = (NotificationManager) mActivity.getSystemService(Context.NOTIFICATION_SERVICE);
		// This clears notifications already shown, while cancelAlarm stops those still scheduled.
		nm.cancelAll();
		customAlarm.cancelAlarm();
	}
}
