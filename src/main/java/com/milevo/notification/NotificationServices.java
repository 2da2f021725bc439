/*
 * Schedules alarm broadcasts that later become status-bar notifications, cancels them, and clears
 * notifications already shown. ScheduleLocalNotification registers a PendingIntent with
 * AlarmManager that targets LocalNotificationReceiver and records it in a static list.
 * CancelAllLocalNotifications cancels each recorded alarm and empties that list. When an alarm
 * fires, the receiver calls createNotification, which posts under ID 0. ClearLocalNotifications
 * removes posted notifications and broadcasts a badge count of zero. The list exists only in
 * process memory, so alarms scheduled before the process restarted are not in it and are not
 * cancelled.
 */
package com.milevo.notification;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerNativeActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class NotificationServices
{
    public static final String TAG = "Unity";               // log Identifier

    // 예약된 로컬 노티피케이션 리스트
    private static ArrayList<PendingIntent> pendingIntentList = new ArrayList<PendingIntent>();

    /**
     * when is wall-clock milliseconds since the epoch, as RTC_WAKEUP expects.
     * UnityPlayer.currentActivity must be non-null here.
     */
    public static void ScheduleLocalNotification(long when, String message)
    {
        // The uid is also the PendingIntent request code, so each call gets its own PendingIntent
        // instead of replacing the previous alarm.
        int uid = UUID.randomUUID().hashCode();                // uid는 Random으로 생성하여 중복되지 않도록 한다.
        Intent notificationIntent = new Intent(UnityPlayer.currentActivity, LocalNotificationReceiver.class);
        notificationIntent.putExtra("MESSAGE", message);
        notificationIntent.putExtra("ID",uid);

        // FLAG_CANCEL_CURRENT cancels any existing PendingIntent with the same request code and
        // intent before creating this one.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(UnityPlayer.currentActivity, uid, notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT);

        // AlarmManager를 구해서 Alarm시 행동할 Intent(PendingIntent)를 set한다
        AlarmManager am = (AlarmManager)UnityPlayer.currentActivity.getSystemService(Context.ALARM_SERVICE);
        // RTC_WAKEUP wakes the device if it is asleep when the alarm time arrives.
        am.set(AlarmManager.RTC_WAKEUP, when, pendingIntent);

        // 등록한 PendingIntent를 예약 리스트에 등록한다.
        pendingIntentList.add(pendingIntent);

        Log.d(TAG,"ScheduleLocalNotification \"" + message+"\" when " + when);
    }

    // 모든 로컬 예약 취소
    public static void CancelAllLocalNotifications()
    {
        try {
            Log.d(TAG, "CancelAllLocalNotifications()");

            AlarmManager am = (AlarmManager) UnityPlayer.currentActivity.getSystemService(Context.ALARM_SERVICE);

            // pendingIntentList에 있는 모든 예약 로컬 Noti를 삭제한다
            for (int i = 0; i < pendingIntentList.size(); i++) {
                PendingIntent pendingIntent = pendingIntentList.get(i);
                // Cancels the alarm that matches this PendingIntent. Alarms not in the list stay
                // scheduled.
                am.cancel(pendingIntent);
            }
            // Clearing after the loop keeps the list from holding already-cancelled intents. If an
            // exception interrupts the loop, the list is not cleared.
            pendingIntentList.clear();
        }
        catch(Exception e){
            Log.d(TAG, "exception. ",e);
        }
    }

    // 상태바에 표시된 모든 로컬 노티 메시지 삭제
    public static void ClearLocalNotifications()
    {
        try {
            Log.d(TAG, "ClearLocalNotifications()");

            // 상태바에 표시된 모든 노티를 삭제하고 뱃지를 0으로 초기화한다
            NotificationManager manager = (NotificationManager)UnityPlayer.currentActivity.getSystemService(Context.NOTIFICATION_SERVICE);
            // Removes every notification this app has posted, not only ones created from alarms.
            manager.cancelAll();

            setBadge(UnityPlayer.currentActivity,0);
        }
        catch(Exception e){
            Log.d(TAG, "exception. ",e);
        }
    }

    // 실제 상태바에 노티 메시지 생성하기
    public static void createNotification(Context context, String msg)
    {
        try{
            Log.d(TAG, "createNotification:" + msg);
            // Tapping the notification opens UnityPlayerNativeActivity. CLEAR_TOP with SINGLE_TOP
            // reuses an existing instance rather than stacking a new one.
            Intent notificationIntent = new Intent(context, UnityPlayerNativeActivity.class);
            notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notificationIntent, 0);

            Resources res = context.getResources();
            // If the app icon is not a BitmapDrawable, the cast throws, the catch logs it, and no
            // notification is posted.
            BitmapDrawable appIcon = (BitmapDrawable) context.getPackageManager().getApplicationIcon(context.getPackageName());

            // getIdentifier returns 0 when a resource is missing. getString(0) then throws, and
            // nothing is shown.
            int iconId = res.getIdentifier("icon_slot", "drawable", context.getPackageName());
            int stringId = res.getIdentifier("app_name", "string", context.getPackageName());
            String appName = res.getString(stringId);

            NotificationManager manager = (NotificationManager)context.getSystemService( Context.NOTIFICATION_SERVICE );

            Notification noti = new NotificationCompat.Builder(context)
                                                        .setContentTitle(appName)
                                                        .setContentText(msg)
                                                        .setLargeIcon(appIcon.getBitmap())
                                                        .setSmallIcon(iconId)
                                                        .setAutoCancel(true)
                                                        .setContentIntent(contentIntent)
                                                        .build();

            // 항상 ID 0으로 상태창에 띄우기 (이전 노티는 대체된다)
            manager.notify(0, noti);
        }
        catch (Exception ex)
        {
            // Any failure is only logged, so the Unity caller never sees an error.
            Log.e(TAG, "exception. ", ex);
        }
    }

    // 앱아이콘에 카운팅 뱃지 달기
    private static void setBadge(Context context, int count)
    {
        // With no launcher activity for this package, no badge broadcast is sent.
        String launcherClassName = getLauncherClassName(context);
        if ( launcherClassName == null ) {
            return;
        }
        // A launcher that does not listen for this action simply ignores the broadcast.
        Intent intent = new Intent("android.intent.action.BADGE_COUNT_UPDATE");
        intent.putExtra("badge_count", count);
        intent.putExtra("badge_count_package_name", context.getPackageName());
        intent.putExtra("badge_count_class_name", launcherClassName);
        context.sendBroadcast(intent);
    }

    /**
     * Queries the MAIN/LAUNCHER activities of all installed apps and returns the name of the first
     * whose package equals ours, ignoring case.
     */
    private static String getLauncherClassName( Context context )
    {
        PackageManager pm = context.getPackageManager();
        Intent intent = new Intent("android.intent.action.MAIN");
        intent.addCategory("android.intent.category.LAUNCHER");
        List<ResolveInfo> list = pm.queryIntentActivities(intent, 0);

        for ( ResolveInfo info:list ) {
            String pn = info.activityInfo.applicationInfo.packageName;
            if ( pn.equalsIgnoreCase(context.getPackageName()) ) {
                return info.activityInfo.name;
            }
        }

        // Null when no launcher activity belongs to this package.
        return null;
    }
}
