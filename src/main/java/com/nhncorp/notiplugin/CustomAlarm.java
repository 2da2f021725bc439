/*
 * Schedules one-shot wakeup alarms that broadcast to TimeAlarm, and gives each alarm its own
 * request code so several can be pending at once. The next unused code is kept in shared
 * preferences. The constructor reads it, and each scheduled alarm increments it and writes it
 * back, so numbering survives new instances. cancelAlarm walks every code from MIN_REQUEST_CODE up
 * to the stored value, cancels each matching alarm and resets the stored value. The code also
 * travels as an extra, so the receiver can use it as the notification id.
 */
package com.nhncorp.notiplugin;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

public class CustomAlarm {

    private static final String PREFS_NAME = "CustomAlarmPrefsFile";
    private static final String PREFS_KEY = "requestCode";
    private static int MIN_REQUEST_CODE = 1;
    private Activity mActivity;
    /**
     * If the service lookup gives null, both public methods do nothing.
     */
    AlarmManager am = null;
    private int requestCode = MIN_REQUEST_CODE;
    
	public CustomAlarm(Activity currentActivity) {
		mActivity = currentActivity;
        am = (AlarmManager)mActivity.getSystemService(Context.ALARM_SERVICE);
        // Each new instance goes on from the stored next code, so alarms still pending keep
        // their codes and cancelAlarm reaches them all.
        requestCode = mActivity.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getInt(PREFS_KEY, MIN_REQUEST_CODE);
	}

    public void setOneTimeAlarm(String ticker, String title, String text, long secAfter, String iconName) {
        if (am != null) {
        	Log.d("CustomAlarm", "setOneTimeAlarm "+ticker+", "+title+", "+text+", "+secAfter);
            Intent intent = new Intent(mActivity, TimeAlarm.class);
            intent.putExtra("ticker", ticker);
            intent.putExtra("title", title);
            intent.putExtra("text", text);
            intent.putExtra("iconName", iconName);
            intent.putExtra("requestCode", requestCode);
            
            // A different requestCode makes a distinct PendingIntent, so alarms with different
            // codes coexist. A reused code gets this call's extras (FLAG_UPDATE_CURRENT).
            PendingIntent pendingIntent = PendingIntent.getBroadcast(mActivity, requestCode, intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);
            if (pendingIntent != null) {
            	// secAfter is in seconds, e.g. 90 fires 90000 ms from now. RTC_WAKEUP wakes the
            	// device if it is asleep.
            	am.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + (secAfter*1000), pendingIntent); 
            	Log.d("CustomAlarm", "setOneTimeAlarm "+requestCode+", "+ticker+", "+title+", "+text+", "+secAfter);
            }
            
            // The counter advances even when no PendingIntent was obtained.
            requestCode++;
            
            // Persist the next request code
            SharedPreferences prefs = mActivity.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putInt(PREFS_KEY, requestCode);
            // commit writes synchronously, so the new value is stored before this method returns.
            editor.commit();
        }
    }
    
    public void cancelAlarm() {
    	if (am != null) {
        	Log.d("CustomAlarm", "cancelAlarm ");

            // Retrieve the saved request code from preferences
            SharedPreferences prefs = mActivity.getSharedPreferences(PREFS_NAME, Context.MODE_WORLD_READABLE);
            int requestCode = prefs.getInt(PREFS_KEY, MIN_REQUEST_CODE);
        	Log.d("CustomAlarm", "cancelAlarm : requestCode="+requestCode);

        	// PendingIntent matching ignores extras, so a bare intent for the same receiver with
        	// the same code refers to the alarm set earlier.
        	Intent intent = new Intent(mActivity, TimeAlarm.class);
        	
            // For example, a stored value of 4 cancels codes 1, 2 and 3. A stored value equal to
            // the minimum runs no iterations.
            for (int i = MIN_REQUEST_CODE; i < requestCode; i++) {
            	PendingIntent pendingIntent = PendingIntent.getBroadcast(mActivity, i, intent, PendingIntent.FLAG_ONE_SHOT);
                if (pendingIntent != null) {
                	Log.d("CustomAlarm", "cancelAlarm "+i+" canceled");
                	am.cancel(pendingIntent);
                }
            }

            requestCode = MIN_REQUEST_CODE;

            // Reset the saved request code
            SharedPreferences.Editor editor = prefs.edit();
            // Storing the minimum makes the next constructed instance start numbering again at 1.
            editor.putInt(PREFS_KEY, requestCode);
            editor.commit();
    	}
    }
}
