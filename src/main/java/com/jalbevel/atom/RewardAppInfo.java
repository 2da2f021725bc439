/*
 * Carries one reward app record: database row id, package name, reward id, type and state codes,
 * and the ad join, install and run times. Instances come either from the Builder, whose build
 * copies every builder field, or from the no-arg constructor plus setters; both leave unset
 * numbers at 0 and strings at null. The checker writes the run time when it sees the app running,
 * and the handler stores that time in the database.
 */
package com.jalbevel.atom;

/**
 * 앱 지급 정보
 */
class RewardAppInfo {
    /**
     * Each setter returns the builder so calls can be chained; fields that are never set stay at
     * Java defaults, so a built object can have a null package name.
     */
    static class Builder {
        private long id;
        private String packageName;
        private long installedTime;
        private long runTime;
        private String rewardId;
        private int rewardAppType;
        private int rewardAppState;
        private long adJoinTime;

        public Builder id(long id) {
            this.id = id;
            return this;
        }

        public Builder packageName(String packageName) {
            this.packageName = packageName;
            return this;
        }

        public Builder installedTime(long installedTime) {
            this.installedTime = installedTime;
            return this;
        }

        public Builder runTime(long runTime) {
            this.runTime = runTime;
            return this;
        }

        public Builder rewardId(String rewardId) {
            this.rewardId = rewardId;
            return this;
        }

        public Builder rewardAppType(int rewardAppType) {
            this.rewardAppType = rewardAppType;
            return this;
        }

        public Builder rewardAppState(int rewardAppState) {
            this.rewardAppState = rewardAppState;
            return this;
        }

        public Builder adJoinTime(long adJoinTime) {
            this.adJoinTime = adJoinTime;
            return this;
        }

        /**
         * Each call creates a new object from the builder's current values, so one builder can
         * produce several instances.
         */
        public RewardAppInfo build() {
            return new RewardAppInfo(this);
        }
    }

    /**
     * Leaves every field at its default, for callers that fill the object through setters.
     */
    RewardAppInfo() {}

    RewardAppInfo(Builder builder) {
        this.id = builder.id;
        this.packageName = builder.packageName;
        this.installedTime = builder.installedTime;
        this.runTime = builder.runTime;
        this.rewardId = builder.rewardId;
        this.rewardAppType = builder.rewardAppType;
        this.rewardAppState = builder.rewardAppState;
        this.adJoinTime = builder.adJoinTime;
    }

    //디비 레코드 ID
    private long id;

    //패키지 이름
    private String packageName;

    //설치된 시간
    private long installedTime;

    //실행된 시간
    private long runTime;

    //Reward ID.
    private String rewardId;

    //광고종류
    private int rewardAppType;

    //광고 리워드 상태
    private int rewardAppState;

    //광고 참여시간
    private long adJoinTime;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public long getInstalledTime() {
        return installedTime;
    }

    public void setInstalledTime(long installedTime) {
        this.installedTime = installedTime;
    }

    public long getRunTime() {
        return runTime;
    }

    /**
     * Set by the checker's worker thread with System.currentTimeMillis() when the app is first
     * seen running; RewardAppHandler.onRunning then saves it.
     */
    public void setRunTime(long runTime) {
        this.runTime = runTime;
    }

    public String getRewardId() {
        return rewardId;
    }

    public void setRewardId(String rewardId) {
        this.rewardId = rewardId;
    }

    public int getRewardAppType() {
        return rewardAppType;
    }

    public void setRewardAppType(int rewardAppType) {
        this.rewardAppType = rewardAppType;
    }

    public int getRewardAppState() {
        return rewardAppState;
    }

    public void setRewardAppState(int rewardAppState) {
        this.rewardAppState = rewardAppState;
    }

    public long getAdJoinTime() {
        return adJoinTime;
    }

    public void setAdJoinTime(long adJoinTime) {
        this.adJoinTime = adJoinTime;
    }

    /**
     * Appends each field as name:value, joined by ", ", e.g. "id:5, packageName:null,
     * installedTime:0, ..."; a null string field prints as null and does not throw.
     */
    public String prettyPrint() {
        StringBuffer sb = new StringBuffer();
        sb.append("id:" + this.id)
                .append(", packageName:" + this.packageName)
                .append(", installedTime:" + this.installedTime)
                .append(", runTime:" + this.runTime)
                .append(", rewardId:" + this.rewardId)
                .append(", rewardAppType:" + this.rewardAppType)
                .append(", rewardAppState:" + this.rewardAppState)
                .append(", adJoinTime:" + this.adJoinTime);

        return sb.toString();
    }
}
