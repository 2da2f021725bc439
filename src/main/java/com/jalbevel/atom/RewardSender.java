/*
 * Sends each RewardAppInfo in a list through AJCSender on one background thread and reports each
 * send that does not throw to the registered Callback. setData stores the list and marks it
 * changed. stopAndRestart then starts a pass if none is running, or, when the data has changed,
 * cancels the running pass and submits one with the new list. Each pass works on its own copy of
 * the list.
 */
package com.jalbevel.atom;

import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

class RewardSender {

	private static final String TAG = "com.jalbevel.atom.RewardSender.class";
	
	private Callback callback;
	private List<RewardAppInfo> dataList;
	/**
	 * With a single worker thread, a newly submitted pass waits until the cancelled one notices
	 * its interrupt and returns.
	 */
	private ExecutorService executor = Executors.newFixedThreadPool(1);
	private Future<Void> future;
	private volatile boolean notifiedDataChanged;
	
	interface Callback {
		void onCompleteReward(RewardAppInfo app);
	}
	
	void setCallback(Callback callback) {
		this.callback = callback;
	}
	
	synchronized void setData(List<RewardAppInfo> list) {
		Log.v(TAG, "setData() method is called.");
		dataList = list;
		notifiedDataChanged = true;
	}
	
	/**
	 * The changed flag is cleared in every branch, so a repeated call without a new setData leaves
	 * a running pass alone.
	 */
	synchronized void stopAndRestart() {
		Log.v(TAG, "stopAndRestart() methos is called.");
		if (future == null || 
			future.isCancelled() || future.isDone()) {
			
			future = executor.submit(new SenderCallable(dataList));
		}
		else {
			if (notifiedDataChanged) {
				future.cancel(true);
				future = executor.submit(new SenderCallable(dataList));
			}
			else {
				Log.d(TAG, "Proess is already running.");
			}
		}
		
		notifiedDataChanged = false;
	}
	
	/**
	 * Runs on the worker thread, and callback is read without synchronization.
	 */
	private void onSended(RewardAppInfo app) {
		Log.d(TAG, "AJC is completed. package name is " + app.getPackageName());
		if (callback != null) {
			callback.onCompleteReward(app);
		}
	}
	
	class SenderCallable implements Callable<Void> {

		private List<RewardAppInfo> list;
		
		SenderCallable(List<RewardAppInfo> list) {
			this.list = new CopyOnWriteArrayList<RewardAppInfo>(list); 
		}
		
		@Override
		public Void call() throws Exception {
			
			// Only one pass over the list is made: after the for loop the task sets its own
			// interrupt flag, which ends the while.
			while (!Thread.currentThread().isInterrupted()) {
				for (RewardAppInfo item : list) {
					// A cancelled task leaves the rest of its list to the task that replaced it.
					if (Thread.currentThread().isInterrupted()) {
						break;
					}
					try {
						AJCSender sender = new AJCSender();
						sender.send(item);
						RewardSender.this.onSended(item);
					}
					catch (Exception e) {
						Log.e(TAG, "On error occured while ajc.", e);
					}
				}
				Thread.currentThread().interrupt();
			}
			
			return null;
		}
	}
}
