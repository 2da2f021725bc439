/*
 * Ties the database to the reward sender and the running-app checker: each event (ad join, package
 * install, start, completed reward, detected run) updates the database, then notifyDataChanged
 * re-reads two query results and hands them to the sender and the checker. The handler is the
 * callback of both, so their results feed back into the same cycle. The handoff is posted to a
 * Handler made on the constructing thread, so setData and stopAndRestart run on that thread's
 * looper.
 */
package com.jalbevel.atom;

import android.content.Context;
import android.os.Handler;

import java.util.List;

class RewardAppHandler implements IRewardHandler, RewardSender.Callback, RewardAppChecker.Callback {
    private static final String TAG = "com.jalbevel.atom.RewardAppHandler.class";

    private Context context;
    private AtomDatabase database;

    private RewardSender sender;
    private RewardAppChecker checker;

    private Handler mainThredHanlder;

    RewardAppHandler(Context context, AtomDatabase database) {
        this.context = context;
        this.database = database;

        // new Handler() binds to the looper of the constructing thread, so this constructor needs
        // a thread that has one.
        this.mainThredHanlder = new Handler();

        this.sender = new RewardSender();
        this.sender.setCallback(this);

        this.checker = new RewardAppChecker(context);
        this.checker.setCallback(this);
    }

    @Override
    public void onAdJoin(RewardAppInfo rewardAppInfo) {
        this.database.insertRewardAppInfo(rewardAppInfo);

        //타입 1 앱이 이미 설치되어 있으면, 설치된 것처럼 처리
        if (rewardAppInfo.getRewardAppType() == Consts.REWARD_APP_TYPE_RUN) {
            boolean installed = ProcessUtils.isInstalled(this.context, rewardAppInfo.getPackageName());
            if (installed) {
                this.database.updateInstalledTime(rewardAppInfo.getPackageName(), System.currentTimeMillis());
            }
        }

        notifyDataChanged();
    }

    @Override
    public void onPackageInstalled(String pkgName) {
        //설치 완료시간 업데이트.
        int rows = this.database.updateInstalledTime(pkgName, System.currentTimeMillis());

        //Reward 대상앱이 아니면 rows == 0
        if (rows == 0) {
            Log.d(TAG, "Installed app is not for reward.");
        } else {
            Log.d(TAG, "The rows affected : " + rows);

            //데이터 변경 알림
            notifyDataChanged();
        }
    }

    @Override
    public void onStart() {
        notifyDataChanged();
    }

    @Override
    public void onCompleteReward(RewardAppInfo rewardAppInfo) {
        //지급 완료된 정보 삭제
        this.database.deleteAJC(rewardAppInfo.getRewardId());

        notifyDataChanged();
    }

    @Override
    public void onRunning(RewardAppInfo rewardAppInfo) {
        //실행완료 시간 체크
        this.database.updateRunningTime(rewardAppInfo.getPackageName(), rewardAppInfo.getRunTime());
        notifyDataChanged();
    }

    private synchronized void notifyDataChanged() {
        final List<RewardAppInfo> dataForSender = this.database.selectAppSatisfyReward();
        final List<RewardAppInfo> dataForChecker = this.database.selectRewardAppForRunCheck();

        // Pending posts are removed first, so several changes in quick succession end in one
        // delivery of the latest query results.
        mainThredHanlder.removeCallbacksAndMessages( null );
        mainThredHanlder.post(new Runnable(){
            public void run(){
                // Empty results are skipped, so a sender or checker keeps its previous list when
                // nothing qualifies.
                if (dataForSender.size() > 0) {
                    sender.setData(dataForSender);
                    sender.stopAndRestart();
                }

                if (dataForChecker.size() > 0) {
                    checker.setData(dataForChecker);
                    checker.stopAndRestart();
                }
            }
        });

    }
}
