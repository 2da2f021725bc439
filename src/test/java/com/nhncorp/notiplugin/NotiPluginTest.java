/*
 * Robolectric tests for NotiPlugin. RegisterNotification takes a delay in seconds and an icon
 * drawable name, and schedules an RTC_WAKEUP alarm. Each alarm's intent carries a request code,
 * taken from a counter kept in the "CustomAlarmPrefsFile" preferences. That code becomes the id of
 * the notification posted when the alarm fires. ClearNotifications cancels every alarm issued
 * under earlier codes, even by an earlier instance, removes the posted notifications and resets
 * the stored counter.
 */
package com.nhncorp.notiplugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.res.Resources;

import com.unity3d.player.UnityPlayerNativeActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNotificationManager;

@RunWith(RobolectricTestRunner.class)
public class NotiPluginTest {
	private UnityPlayerNativeActivity activity;
	private ShadowAlarmManager alarms;
	private ShadowNotificationManager notifications;

	@Before
	public void setUp() {
		activity = Robolectric.buildActivity(UnityPlayerNativeActivity.class).setup().get();
		Resources res = activity.getResources();
		shadowOf(activity.getPackageManager()).setApplicationIcon(activity.getPackageName(),
				res.getDrawable(res.getIdentifier("app_icon", "drawable", activity.getPackageName()), null));
		alarms = shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE));
		notifications = shadowOf((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE));
	}

	/**
	 * Reads the "requestCode" extra from the intent saved in the alarm's PendingIntent, giving -1
	 * when the extra is absent.
	 */
	private int requestCodeOf(ShadowAlarmManager.ScheduledAlarm alarm) {
		return shadowOf(alarm.operation).getSavedIntent().getIntExtra("requestCode", -1);
	}

	@Test
	public void registeredAlarmPostsNotificationUnderItsRequestCode() {
		// The clock is read before and after registering, so a 60-second delay must land between
		// now + 60000 and the later time + 60000 milliseconds.
		long now = System.currentTimeMillis();
		new NotiPlugin(activity).RegisterNotification("tick", "Title", "Text", 60, "noti_icon");
		ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
		assertEquals(AlarmManager.RTC_WAKEUP, alarm.type);
		assertTrue(alarm.triggerAtTime >= now + 60000 && alarm.triggerAtTime <= System.currentTimeMillis() + 60000);
		alarms.fireAlarm(alarm);
		ShadowLooper.idleMainLooper();
		// Id 1 is the first request code handed out while the preferences are still empty.
		Notification n = notifications.getNotification(1);
		assertEquals("Title", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals("Text", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		// The notification icon is the resource id resolved from the drawable name passed to
		// RegisterNotification.
		assertEquals(activity.getResources().getIdentifier("noti_icon", "drawable", activity.getPackageName()), n.icon);
	}

	@Test
	public void clearCancelsEveryIssuedAlarmAlsoAfterARestart() {
		NotiPlugin before = new NotiPlugin(activity);
		before.RegisterNotification("t", "A", "a", 60, "noti_icon");
		before.RegisterNotification("t", "B", "b", 120, "noti_icon");
		// Codes start at 1 and rise by one with each registration: A gets 1 and B gets 2.
		assertEquals(1, requestCodeOf(alarms.getScheduledAlarms().get(0)));
		assertEquals(2, requestCodeOf(alarms.getScheduledAlarms().get(1)));
		alarms.fireAlarm(alarms.peekNextScheduledAlarm());
		ShadowLooper.idleMainLooper();
		// The stored value is the next code to issue, so two registrations leave 3. Firing A does
		// not change it.
		assertEquals(3, activity.getSharedPreferences("CustomAlarmPrefsFile", Context.MODE_PRIVATE).getInt("requestCode", 0));

		// the game restarted: a new instance goes on from the stored next code, and still finds B
		NotiPlugin after = new NotiPlugin(activity);
		// The new instance picks up the stored counter, so C gets code 3.
		after.RegisterNotification("t", "C", "c", 60, "noti_icon");
		assertEquals(3, requestCodeOf(alarms.peekNextScheduledAlarm()));
		after.ClearNotifications();
		// The notification posted when A fired is gone too, not only the pending alarms.
		assertEquals(0, notifications.size());
		assertEquals(0, alarms.getScheduledAlarms().size());
		// After clearing, the counter is back to 1.
		assertEquals(1, activity.getSharedPreferences("CustomAlarmPrefsFile", Context.MODE_PRIVATE).getInt("requestCode", 0));
	}
}
