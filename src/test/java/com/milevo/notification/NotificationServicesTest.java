/*
 * Robolectric tests for the static NotificationServices API. ScheduleLocalNotification sets an
 * RTC_WAKEUP alarm, and firing that alarm posts a notification under id 0, so a later one replaces
 * it. CancelAllLocalNotifications drops every pending alarm. ClearLocalNotifications removes
 * posted notifications and broadcasts a badge count of zero. Each test works on the one activity
 * built in setUp and reads results through the alarm and notification manager shadows.
 */
package com.milevo.notification;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;

import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerNativeActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NotificationServicesTest {
	private UnityPlayerNativeActivity activity;
	private ShadowAlarmManager alarms;
	private ShadowNotificationManager notifications;

	@Before
	public void setUp() {
		// setup() runs the activity through create, start and resume, so the stub's onCreate has
		// already stored it in UnityPlayer.currentActivity.
		activity = Robolectric.buildActivity(UnityPlayerNativeActivity.class).setup().get();
		Resources res = activity.getResources();
		// Gives the package an application icon, built from the app_icon drawable, so notification
		// code that asks the package manager for the app icon finds one.
		shadowOf(activity.getPackageManager()).setApplicationIcon(activity.getPackageName(),
				res.getDrawable(res.getIdentifier("app_icon", "drawable", activity.getPackageName()), null));
		// Without this, alarms scheduled by an earlier test would stay pending and upset counts
		// such as the two alarms expected in cancelAllRemovesEveryPendingAlarm.
		NotificationServices.CancelAllLocalNotifications(); // the pending list is static
		alarms = shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE));
		notifications = shadowOf((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE));
	}

	/**
	 * Fires the earliest scheduled alarm, then runs the main looper so the delivered broadcast is
	 * handled and the notification is posted before the caller asserts. A scheduled alarm must
	 * exist beforehand.
	 */
	private void fireNext() {
		alarms.fireAlarm(alarms.peekNextScheduledAlarm());
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void scheduledAlarmPostsAppNamedNotificationAndNextOneReplacesIt() {
		// One minute ahead keeps the alarm in the future, and the exact value is checked to pass
		// into the alarm unchanged.
		long when = System.currentTimeMillis() + 60000;
		NotificationServices.ScheduleLocalNotification(when, "first");
		ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
		assertEquals(AlarmManager.RTC_WAKEUP, alarm.type);
		assertEquals(when, alarm.triggerAtTime);
		fireNext();
		// The first notification is looked up under id 0.
		Notification n = notifications.getNotification(0);
		assertEquals("SK10462", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals("first", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

		NotificationServices.ScheduleLocalNotification(when + 1000, "second");
		fireNext();
		// The second fired alarm leaves one notification, still under id 0, so each post replaces
		// the previous one.
		assertEquals(1, notifications.size());
		assertEquals("second", notifications.getNotification(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
	}

	@Test
	public void cancelAllRemovesEveryPendingAlarm() {
		NotificationServices.ScheduleLocalNotification(System.currentTimeMillis() + 60000, "a");
		NotificationServices.ScheduleLocalNotification(System.currentTimeMillis() + 120000, "b");
		assertEquals(2, alarms.getScheduledAlarms().size());
		NotificationServices.CancelAllLocalNotifications();
		assertEquals(0, alarms.getScheduledAlarms().size());
	}

	@Test
	public void clearRemovesPostedNotificationsAndSendsBadgeZero() {
		// Posts a notification directly, without going through an alarm.
		NotificationServices.createNotification(activity, "shown");
		assertEquals(1, notifications.size());
		NotificationServices.ClearLocalNotifications();
		assertEquals(0, notifications.size());
		List<Intent> sent = shadowOf(activity.getApplication()).getBroadcastIntents();
		// Only the last broadcast is checked, because other intents may have been broadcast
		// earlier.
		Intent badge = sent.get(sent.size() - 1);
		assertEquals("android.intent.action.BADGE_COUNT_UPDATE", badge.getAction());
		assertEquals(0, badge.getIntExtra("badge_count", -1));
		assertEquals(UnityPlayerNativeActivity.class.getName(), badge.getStringExtra("badge_count_class_name"));
	}
}
