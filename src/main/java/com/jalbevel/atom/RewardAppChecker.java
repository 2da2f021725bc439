/*
 * Polls the running-process list on one background thread to detect when given reward apps start,
 * and reports each start through the Callback. setData stores a new list and marks it changed;
 * stopAndRestart then submits a worker if none is active, or cancels and replaces the active one
 * only when the data changed since the last restart. Each worker copies its list, checks every app
 * every 3 seconds for up to 300 rounds, and drops an app from its copy once it is reported.
 */
package com.jalbevel.atom;

import android.content.Context;

import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * 지정한 앱(패키지명)이 실행되는지를 주기적으로 조사한다.
 */
class RewardAppChecker {
    private static final String TAG = "com.jalbevel.atom.RewardAppChecker.class";

    private Context context;

    private Callback callback;

    private ExecutorService executor;

    private Future<Void> future;

    /**
     * Set by setData and cleared by stopAndRestart; it decides whether an active worker gets
     * replaced.
     */
    private volatile boolean notifiedDataChanged;

    //실행여부를 체크할 데이터
    private List<RewardAppInfo> dataList;

    RewardAppChecker(Context context) {
        this.context = context;
        // With a single thread, a newly submitted worker waits in the queue until a cancelled one
        // has actually returned.
        this.executor = Executors.newFixedThreadPool(1);
    }

    void setCallback(Callback callback) {
        this.callback = callback;
    }

    synchronized void setData(List<RewardAppInfo> list) {
        this.dataList = list;
        notifiedDataChanged = true;
    }

    /**
     * 종료하고 다시 시작한다.
     */
    synchronized void stopAndRestart() {
        Log.v(TAG, "stopAndRestart() method is called");

        if (future == null || future.isCancelled() || future.isDone()) {
            future = executor.submit(new CheckerCallable(dataList));

        } else if (notifiedDataChanged) {
            future.cancel(true);
            future = executor.submit(new CheckerCallable(dataList));

        } else {
            Log.d(TAG, "Process is already running.");
        }

        notifiedDataChanged = false;
    }

    private void rewardAppIsRunning(RewardAppInfo rewardAppInfo) {
        Log.d(TAG, "App is running." + rewardAppInfo.getPackageName());
        if (this.callback != null) {
            this.callback.onRunning(rewardAppInfo);
        }
    }

    class CheckerCallable implements Callable<Void> {
        private List<RewardAppInfo> list;

        CheckerCallable(List<RewardAppInfo> list) {
            // Copying into a CopyOnWriteArrayList lets call() remove found apps while iterating,
            // and later setData lists do not affect this worker.
            this.list = new CopyOnWriteArrayList<>(list);
        }

        @Override
        public Void call() throws Exception {
            // 300 rounds with a 3 second sleep bound the polling to about 900 seconds, or 15
            // minutes.
            int retryCount = 300;
            while (!Thread.currentThread().isInterrupted() && retryCount > 0) {
                retryCount--;

                for ( Iterator<RewardAppInfo> apps = list.iterator() ; apps.hasNext() ; ) {
                    RewardAppInfo app = apps.next();

                    if(ProcessUtils.isRunning(context, app.getPackageName())) {
                        app.setRunTime(System.currentTimeMillis());
                        rewardAppIsRunning(app);

                        list.remove(app);
                    }
                }

                if (list.size() > 0) {
                    try {
                        Log.d(TAG, "Thread sleep 3 seconds.");
                        Thread.sleep(3000L);
                    } catch (InterruptedException e) {
                        Log.w(TAG, "On interrupted while thread sleeping.");
                        // Restoring the flag lets the while condition end the loop after
                        // cancel(true).
                        Thread.currentThread().interrupt();
                    }
                } else {
                    // Setting the interrupt flag is how the loop ends once every app has been
                    // found.
                    Thread.currentThread().interrupt();
                }
            }
            return null;
        }
    }

    interface Callback {
        /**
         * 지정한 리워드 앱이 실행중일 때 호출된다.
         *
         * @param rewardAppInfo 실행중인 앱임을 나타내는 정보
         */
        void onRunning(RewardAppInfo rewardAppInfo);
    }

}
