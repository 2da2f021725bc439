package com.jalbevel.atom;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * The rewards one poll handed out.
 */
public class RewardDetails implements Parcelable {
    /**
     * Required field Creator to be used with Parcel class.
     */
    public static final Parcelable.Creator<RewardDetails> CREATOR = new Parcelable.Creator<RewardDetails>() {
        public RewardDetails createFromParcel(Parcel in) {
            return new RewardDetails(in);
        }

        public RewardDetails[] newArray(int size) {
            return new RewardDetails[size];
        }
    };

    private List<RewardItem> rewardItemList;

    public RewardDetails() {
    }

    private RewardDetails(Parcel in) {
        this.rewardItemList = in.createTypedArrayList(RewardItem.CREATOR);
    }

    /**
     * @return the reward items, or null when none were set
     */
    public List<RewardItem> getRewardItemList() {
        return this.rewardItemList;
    }

    public void setRewardItemList(List<RewardItem> rewardItemList) {
        this.rewardItemList = rewardItemList;
    }

    /**
     * @return the number of reward items, 0 without a list
     */
    public int getRewardItemSize() {
        return this.rewardItemList == null ? 0 : this.rewardItemList.size();
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(rewardItemList);
    }
}
