/*
 * Handles the alarm broadcast. It reads the title, text, icon name and request code extras and
 * posts a notification that opens the app's launch activity when tapped. The request code serves
 * as the notification id, so each alarm gets its own entry and a repeated code replaces the
 * earlier one. Afterwards it holds a wake lock for five seconds. Any exception is logged and
 * swallowed, so the notification is simply not shown.
 */
package com.nhncorp.notiplugin;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.BitmapDrawable;
import android.os.PowerManager;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

public class TimeAlarm extends BroadcastReceiver // Extend BroadcastReceiver
{
    /**
     * This field is reassigned on every broadcast.
     */
    NotificationManager nm;

	@Override
	public void onReceive(Context context, Intent intent) {
		
		try {
			Log.d("TimeAlarm", "onReceive");

			String bundleId = context.getPackageName();
			Log.d("TimeAlarm", "bundleId="+bundleId);
			
		    String ticker = intent.getStringExtra("ticker");
		    String title = intent.getStringExtra("title");
		    String text = intent.getStringExtra("text");
		    String iconName = intent.getStringExtra("iconName");
			// A missing extra gives 0, which then serves as the notification id.
			int requestCode = intent.getIntExtra("requestCode", 0);
			Log.d("TimeAlarm", "ticker="+ticker);
			Log.d("TimeAlarm", "title="+title);
			Log.d("TimeAlarm", "text="+text);
			Log.d("TimeAlarm", "requestCode="+requestCode);
			
			nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			Intent startingIntent = context.getPackageManager().getLaunchIntentForPackage(bundleId);
			// Request code 0 and no flags mean every notification shares the same tap intent.
			PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, startingIntent, 0);
			
			
			Resources res = context.getResources();
			// The cast works only if the app icon is a BitmapDrawable. Otherwise the exception is
			// caught below and nothing is posted.
			BitmapDrawable appIcon = (BitmapDrawable)context.getPackageManager().getApplicationIcon(context.getPackageName());
			// getIdentifier returns 0 when no drawable has this name.
			int resId = res.getIdentifier(iconName, "drawable", context.getPackageName());
			
		    Notification notification = new NotificationCompat.Builder(context)
		            .setContentTitle(title)
		            .setContentText(text)
		            .setLargeIcon(appIcon.getBitmap())
		            .setSmallIcon(resId)
		            .setAutoCancel(true)
		    		.setContentIntent(pendingIntent)
		    		.build();
		    
		    // Notification flag
		    notification.flags |= Notification.FLAG_SHOW_LIGHTS | Notification.FLAG_AUTO_CANCEL;
		    
		    // Notification defaults (표시옵션: LED, 진동, 소리)
		    notification.defaults = Notification.DEFAULT_ALL; 
		    
		    // Fire notification
		    nm.notify(requestCode, notification);

		    PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE); 
		    PowerManager.WakeLock wl = pm.newWakeLock((PowerManager.FULL_WAKE_LOCK|PowerManager.ACQUIRE_CAUSES_WAKEUP),"TimeAlarm");
		    // The timeout releases the lock on its own after 5000 ms, so no release call is
		    // needed.
		    wl.acquire(5000);
		} catch(Exception e) {
			Log.e("TimeAlarm", "exception. ", e);
		}
	}
}
