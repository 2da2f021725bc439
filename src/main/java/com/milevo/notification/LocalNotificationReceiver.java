/*
 * Receives the alarm broadcast set by NotificationServices and passes its MESSAGE extra to
 * createNotification, which posts the status-bar notification.
 */
package com.milevo.notification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

// 진짜 로컬 노티패턴 수신 받아서 노티 띄우기
public class LocalNotificationReceiver extends BroadcastReceiver
{
    @Override
    public void onReceive(Context context, Intent intent)
    {
        Log.d("Unity","LocalNotificationReceiver onReceive.");

        // Null if the intent has no MESSAGE extra; it is passed on unchanged.
        String msg = intent.getStringExtra("MESSAGE");
        NotificationServices.createNotification(context, msg);
    }
}
