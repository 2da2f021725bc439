/*
 * Receives parsed reward details from the base receiver, logs each reward item, and passes every
 * item's quantity to the shared point subject.
 */
package com.jalbevel.atom;

import android.content.Context;

public class MyRewardReceiver extends RewardBroadcastReceiver {
	private final String TAG = getClass().getName();

	@Override
	public void onReceiveReward(Context context, RewardDetails rewardDetails) {
		int totalReward = 0;
		for (RewardItem rewardItem : rewardDetails.getRewardItemList() ) {
			android.util.Log.w(TAG, rewardItem.prettyPrint());
			
			rewardItem.getRewardId();
			rewardItem.getItemKey();
			int rewardAmount = rewardItem.getItemQuantity();
			rewardItem.getAdName();
			
			totalReward += rewardAmount;
			
			// Notifies once per item, so a broadcast carrying three items causes three onChanged
			// calls, not one total.
			MyPointSubject.getInstance().notifyPointAdded(rewardAmount);
		}
		
		
		
	}

}
