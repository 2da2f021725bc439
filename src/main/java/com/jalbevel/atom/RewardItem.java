package com.jalbevel.atom;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 지급한 아이템
 */
public final class RewardItem implements Parcelable {
    /**
     * Required field Creator to be used with Parcel class.
     */
    public static final Parcelable.Creator<RewardItem> CREATOR = new Parcelable.Creator<RewardItem>() {
        public RewardItem createFromParcel(Parcel in) {
            return new RewardItem(in);
        }

        public RewardItem[] newArray(int size) {
            return new RewardItem[size];
        }
    };

    private String rewardId;

    private String itemKey;

    private int itemQuantity;

    private int rewardSequence;

    private String adName;

    /**
     * Create a new reward item
     *
     * @param rid id that uniquely identifies the item to be given
     * @param itemKey key specified for item
     * @param itemQty amount of item to be given
     * @param rwdSeq 지급순서
     * @param adName 광고 종류
     */
    RewardItem(String rid, String itemKey, int itemQty, int rwdSeq, String adName) {
        this.rewardId = rid;
        this.itemKey = itemKey;
        this.itemQuantity = itemQty;
        this.rewardSequence = rwdSeq;
        this.adName = adName;
    }

    /**
     * @return 보상ID
     */
    public String getRewardId() {
        return this.rewardId;
    }

    /**
     * @return 비디오 시청등의 보상항목에 붙여진 Key
     */
    public String getItemKey() {
        return this.itemKey;
    }

    /**
     * @return 실제 지급될 포인트 쿼티티티
     */
    public int getItemQuantity() {
        return this.itemQuantity;
    }

    /**
     * @return 지급순서
     */
    public int getRewardSequence() {
        return this.rewardSequence;
    }

    /**
     * @return 지급을 요청한 광고 종류
     */
    public String getAdName() {
        return this.adName;
    }

    /**
     * 지급정보 출력.
     * @return 지급정보 문자열
     */
    public String prettyPrint() {
        return "rewardId:" + rewardId
                + ", itemKey:" + itemKey
                + ", itemQuantity:" + itemQuantity
                + ", rewardSequence:" + rewardSequence
                + ", adName:" + adName;
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(rewardId);
        dest.writeString(itemKey);
        dest.writeInt(itemQuantity);
        dest.writeInt(rewardSequence);
        dest.writeString(adName);
    }

    private RewardItem(Parcel in) {
        this.rewardId = in.readString();
        this.itemKey = in.readString();
        this.itemQuantity = in.readInt();
        this.rewardSequence = in.readInt();
        this.adName = in.readString();
    }

}
