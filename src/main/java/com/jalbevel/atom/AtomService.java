package com.jalbevel.atom;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.text.TextUtils;

/**
 * 
 * 이 서비스는 3가지의 대표적인 기능을 수행한다.
 * <br> 1. AD Network로부터 전달받은 AD Join Complete 정보를 로컬DB에 저장한다.
 * <br> 2. AtomReceiver로 부터 Package Install Complete 정보를 전달 받은 후, Package Name을 추출하여, 로컬DB에 저장한다.
 * <br> 3. 이 Service가 시작되는 시점에 RewardAppInfo가 추가된 경우,
 * RewardAppInfo 유무에 따라 Network를 이용해 reward ack를 전송한다.
 * <br>
 */
public class AtomService extends Service {

    /**
     * 로깅을 위한 TAG 값, 클래스명을 사용한다.
     */
    private final String TAG = getClass().getName();

    /**
     * Reward 만족 App를 처리하는 handler
     */
    private IRewardHandler rewardHandler;

    /**
     * Reward Polling Client
     */
    private RewardPollingClient rewardPollingClient;

    /**
     * Atom Database Instance
     */
    private AtomDatabase database;

    public AtomService() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // The database is a process-wide singleton, and the handler and polling client share this
        // instance.
        database = AtomDatabase.getInstance(AtomDatabase.DatabaseHelper.getInstance(this));

        // Reward Handler 생성
        rewardHandler = new RewardAppHandler(this, database);

        // Reward Polling Client 생성
        rewardPollingClient = new RewardPollingClient(this, database);
    }

    @Override
    public void onDestroy() {

        database.close();

        super.onDestroy();
    }

    private boolean isInitialized() {
        // Until both Consts values are set, every start command is dropped, though START_STICKY is
        // still returned.
        return Consts.ATOM_AID != null && Consts.ATOM_RAP_KEY != null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        if (isInitialized()) {

            // After a sticky restart the system passes no intent, so a full recheck runs instead.
            if (intent == null) { // service가 재시작 되었으나, intent가 null인 경우 , 오류 케이스!

                Log.d(TAG, "intent is null.");

                // activity로부터 호출된 것이 아닌 경우이므로,
                // 지금까지 설치한 aj 정보들에 대해서 리워드 요구조건을 만족시켰는지 체크한다.
                rewardHandler.onStart();

            } else {
                handleIntent(intent);
            }

        } else {
            Log.e(TAG, "Not initialized.");
        }

        // START_STICKY makes the system recreate the service after it is killed, passing a null
        // intent.
        return START_STICKY;

    }

    void handleIntent(Intent intent) {

        // These action strings must match those set in AtomReceiver and by whatever sends AD_JOIN
        // and REWARD_POLLING.
        String action = intent.getAction();
        Log.d(TAG, "Received action : " + action);

        // AD 참여시,
        if (action.equals("com.jalbevel.atom.AD_JOIN")) {

            RewardAppInfo rewardAppInfo = handleAdJoin(intent);
            if (rewardAppInfo != null) {
                rewardHandler.onAdJoin(rewardAppInfo);
            }

        } else if (action.equals("com.jalbevel.atom.ADDED_PKG")) { // 패키지 추가시, Broadcast를 받으면,

            String packageName = handlePackageAdded(intent);
            if (packageName != null) {
                rewardHandler.onPackageInstalled(packageName);
            }

        } else if (action.equals("com.jalbevel.atom.RETRY")) { // Reward ACK 재시작 시, 불려지는 부분...

            rewardHandler.onStart();

        } else if (action.equals("com.jalbevel.atom.REWARD_POLLING")) {

            rewardPollingClient.polling();

        } else {
            Log.d(TAG, "Received unexpected action. : " + action);
        }
    }

    /**
     * AD Network 로 부터 전송받은 EXTRA Value를 추출하고,
     * null 값을 등 해당 값에 대한 validation 체크 진행.
     *
     * @param intent
     * @return RewardAppInfo including info for reward.
     */
    RewardAppInfo handleAdJoin(Intent intent) {

        String packageName = intent.getStringExtra("package_name");
        String rewardId = intent.getStringExtra("rid");
        // A missing type defaults to -1 and is rejected, and a missing join time defaults to now.
        // Empty ids count as missing. Any other type value is accepted, but only 0 and 1 can ever
        // satisfy a reward.
        int adJoinType = intent.getIntExtra("ad_join_type", -1);
        long adJoinTime = intent.getLongExtra("ad_join_time", System.currentTimeMillis());

        RewardAppInfo rewardAppInfo = null;

        if (TextUtils.isEmpty(rewardId) || TextUtils.isEmpty(packageName) || adJoinType == -1) {
            Log.w(TAG, "rid, package, adJoinType name must not be null.");
        } else {

            rewardAppInfo = new RewardAppInfo.Builder()
                    .rewardId(rewardId)
                    .packageName(packageName)
                    .rewardAppType(adJoinType)
                    .adJoinTime(adJoinTime)
                    .build();
        }

        return rewardAppInfo;
    }

    /**
     * 설치된 App Package 이름을 Extra Value로 부터 추출한다. <br>
     * 만일 설치 패키지명 Extra Value 부분이 null인 경우, null 리턴.
     *
     * @param intent
     * @return 설치된 App Package 이름, if 설치+패키지명이 null 이면, null
     */
    String handlePackageAdded(Intent intent) {

        String packageName = intent.getStringExtra("package_name");

        // Empty names become null, so callers need only one null check.
        if (TextUtils.isEmpty(packageName)) {
            Log.w(TAG, "package name must not be null.");
            packageName = null;
        }
        return packageName;
    }


}
