/*
 * Accepts only the reward-received action sent by this same app, unpacks the parcelable reward
 * details and hands them to the subclass's onReceiveReward; onReceive is final, so subclasses
 * cannot skip this check.
 */
package com.jalbevel.atom;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * 포인트 지급 내역이 발생되었을 때 리시브할 수 있다.
 */
public abstract class RewardBroadcastReceiver extends BroadcastReceiver {
    private final String TAG = getClass().getName();

    public RewardBroadcastReceiver(){}

    @Override
    public final void onReceive(Context context, Intent intent) {
        Log.v(TAG, "onReceive method is called.");

        String action = intent.getAction();

        if ("com.jalbevel.atom.intent.action.REWARD_RECEIVED".equals(action)) {
            String senderPkg = intent.getStringExtra("sender_pkg");
            // A missing sender_pkg extra reads as null, which never equals the package name, so
            // such broadcasts are dropped too.
            if (!context.getPackageName().equals(senderPkg)) {
                return;
            }

            RewardDetails rewardDetails = (RewardDetails)intent.getExtras().getParcelable("rewardDetails");
            onReceiveReward(context, rewardDetails);
        }
    }

    public abstract void onReceiveReward(Context context, RewardDetails rewardDetails);
}
