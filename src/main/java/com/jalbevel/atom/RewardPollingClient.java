/*
 * Polls a reward server in the background, decrypts the reward list it returns, keeps only the
 * items that are new or carry a higher sequence than their stored copy, and broadcasts those to
 * the app's own package. It then acknowledges stored rewards back to the server. A call to polling
 * starts at most one PollingTask at a time. That task first cancels the pending polling alarm and
 * re-arms it only when the response reports join_yn of Y. On the main thread, onPostExecute hands
 * the result to handleRewardDetails, which filters against AtomDatabase, broadcasts, and then
 * launches an AckTask that reads the rows the filter wrote.
 */
package com.jalbevel.atom;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import com.jalbevel.httpclient.HttpPost;
import com.jalbevel.httpclient.HttpUtils;
import com.jalbevel.security.AES256Cipher;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class RewardPollingClient {

	private final String TAG = "com.jalbevel.atom.RewardPollingClient.class";

	private Context context;
	private AtomDatabase database;

	private AsyncTask<Void, Void, RewardDetails> pollingTask;

	public RewardPollingClient(Context context, AtomDatabase database) {
		this.context = context;
		this.database = database;
	}

	/**
	 * Synchronized so that two callers cannot both see an absent or finished task and start two
	 * polls; while a poll is running, the call does nothing and nothing is queued.
	 */
	synchronized void polling() {
		if (pollingTask == null || 
			pollingTask.getStatus() == AsyncTask.Status.FINISHED) {

			pollingTask = new PollingTask().execute();
		}
	}

	/**
	 * Runs one poll. Its RewardDetails result is never null, and it holds an item list only when
	 * the server reported success with a positive rwd_size, so a failed poll still yields an empty
	 * RewardDetails that handleRewardDetails processes.
	 */
	class PollingTask extends AsyncTask<Void, Void, RewardDetails> {

		@Override
		protected RewardDetails doInBackground(Void... params) {

			// The alarm is cancelled before the request so it stays off unless this poll's
			// response re-arms it below; a failed or non-success poll leaves no alarm pending.
			Log.d(TAG, "start polling");

			//1. 폴링 알람 해제
			unregisterRewardPollingAlarm();

			//2. polling 수행 및 응답처리
			RewardDetails rewardDetails = new RewardDetails();
			try {

				String requestParams = makeParameters();
				String response = request(requestParams);
				
				Map<String, String> responseData = HttpUtils.deserializeFormParam(response);
				
				String responseCode = responseData.get("response_code");
				// Any other response code skips both the reward list and the alarm
				// re-registration.
				if (Consts.ResponseCode.SUCCESS == Consts.ResponseCode.as(responseCode)) {
					{
						// A missing or non-numeric rwd_size throws here, and the outer catch logs
						// it, so the join_yn block is skipped too and no alarm is re-armed.
						int rewardItemSize = Integer.parseInt( responseData.get("rwd_size") );
						if (rewardItemSize > 0) {
							String data = responseData.get("data");
							// The data field is decoded with the shared key into the JSON array
							// text that parseJsonData expects.
							String jsonStringData = AES256Cipher.decode(data, Consts.ATOM_RAP_KEY);
							Log.d(TAG, "Response json data :" + jsonStringData);

							List<RewardItem> rewardItemList = parseJsonData(jsonStringData);
							rewardDetails.setRewardItemList(rewardItemList);
						}
					}
					
					{
						String joinYn = responseData.get("join_yn");
						
						//confirm server push setting and resgit the alarm
						if ("Y".equalsIgnoreCase(joinYn)) {
							try {
								// alarm_interval is read as minutes: 5 becomes 5 * 1000 * 60 =
								// 300000 ms. A failure here has its own catch so it does not
								// discard the reward list already set above.
								int alarmInterval = Integer.parseInt(responseData.get("alarm_interval"));
								registRewardPollingAlarm(alarmInterval * 1000 * 60);
							} catch (Exception e2) {
								Log.e(TAG, e2.getMessage(), e2);
							}
						}
					}
				}
			}
			catch (Exception e) {
				Log.e(TAG, e.getMessage(), e);
			}

			return rewardDetails;
		}

		@Override
		protected void onPostExecute(RewardDetails result) {

			Log.d(TAG, "stop polling");

			// When the task was cancelled, no filtering, broadcast or ack happens.
			if (!isCancelled()) {
				handleRewardDetails(result);
			}
		}

		/**
		 * Makes up to five attempts: after each of the first four IOExceptions it sleeps 1 s, 3 s,
		 * 5 s and then 120 s, and the fifth failure rethrows to doInBackground. CR and LF are
		 * stripped from a successful response before it is form-decoded.
		 */
		private String request(String requestParams) throws IOException, InterruptedException {
			
			int retry_count = 0;

			HttpPost http = new HttpPost();

			do {
				try {
					final String rawResponse = 
						http.execute("http://rewards.example:6704/imapp/getRewardClient.rap", requestParams);
					return rawResponse.replaceAll("\r", "").replaceAll("\n", "");
				}
				catch (IOException e) {

					Log.e(TAG, e.getMessage(), e);
					retry_count++;

					if (retry_count <= 4) {
						Log.d(TAG, "retry polling : " + retry_count);
						
						if (retry_count == 1) {
							Thread.sleep(1000);
						}
						else if (retry_count == 2) {
							Thread.sleep(3000);
						}
						else if (retry_count == 3) {
							Thread.sleep(5000);
						}
						else if (retry_count == 4) {
							Thread.sleep(1000 * 120);
						}						
					}
					else {
						throw e;
					}
				}
			}
			while (retry_count <= 4);
			
			return null;
		}

		/**
		 * Sends aid and debug_yn in clear and puts user_key only inside the encrypted data value.
		 * An encryption failure surfaces as SecurityException, which doInBackground's catch logs,
		 * so no request is sent.
		 */
		private String makeParameters() throws SecurityException {

			StringBuffer param = new StringBuffer();
			param.append("aid").append("=").append(Consts.ATOM_AID);
			param.append("&");
			param.append("debug_yn").append("=").append(Consts.DEBUG_YN);
			
			StringBuffer encryptParam = new StringBuffer();
			encryptParam.append("user_key").append("=").append(Consts.ATOM_USER_KEY);
			
			try {
				String data = AES256Cipher.encode(encryptParam.toString(), Consts.ATOM_RAP_KEY);
				param.append("&");
				param.append("data").append("=").append(data);
			} catch (Exception e) {
				throw new SecurityException(e);
			}

			return param.toString();
		}

		/**
		 * Every element must carry all five fields with matching types; a single malformed element
		 * throws, and the whole list is lost to the outer catch.
		 */
		private List<RewardItem> parseJsonData(String jsonString) throws JSONException {

			List<RewardItem> rewardItemList = new ArrayList<RewardItem>();

			JSONArray array = new JSONArray(jsonString);
			for (int i=0; i<array.length(); i++) {

				JSONObject obj = array.getJSONObject(i);

				String rid = obj.getString("rid");
				String item_key = obj.getString("item_key");
				int item_qty = obj.getInt("item_qty");
				int rwdSeq = obj.getInt("rwd_seq");
				String adName = obj.getString("ad_name");

				RewardItem item = 
					new RewardItem(rid, item_key, item_qty, rwdSeq, adName);

				rewardItemList.add(item);
			}

			return rewardItemList;
		}
	}

	/**
	 * Called on the main thread from onPostExecute. It commits even when the item list is null, so
	 * pending acks are retried after every uncancelled poll.
	 */
	private void handleRewardDetails(RewardDetails rewardDetails)
	{
		Log.v(TAG, "handleRewardDetails");

		List<RewardItem> rewardItemList = null;
		
		rewardItemList = rewardDetails.getRewardItemList();
		if (rewardItemList != null) {
			
			// The filter also writes each kept item to the database, so items are recorded before
			// the broadcast goes out.
			rewardItemList = rewardSequnceFiltering(rewardItemList);
			
			rewardDetails.setRewardItemList(rewardItemList);
			sendLocalBroadcastForReward(rewardDetails);
		}

		// reward commit
		commitReward();	
	}

	/**
	 * Acknowledges each reward id that the database reports as pending, with one request per id. A
	 * failure on one id is logged and the loop moves on, leaving that id unmarked for a later run,
	 * because updateRewardAck is reached only on a success code.
	 */
	class AckTask extends AsyncTask<String, Void, Void>
	{
		@Override
		protected Void doInBackground(String... params) {

			Log.d(TAG, "start ack task.");
			
			List<String> rewardIds = RewardPollingClient.this.database.selectRewardIdForAck(); 
			
			for (String rid : rewardIds) {

				try {
					String requestParams = makeParameters(rid);
					String response = request(requestParams);
					
					Map<String, String> responseData = HttpUtils.deserializeFormParam(response);
					
					String responseCode = responseData.get("response_code");
					if (Consts.ResponseCode.SUCCESS == Consts.ResponseCode.as(responseCode)) {
						RewardPollingClient.this.database.updateRewardAck(rid);
					}			
				}
				catch (Exception e) {
					Log.e(TAG, e.getMessage(), e);
				}
			}

			Log.d(TAG, "end ack task background.");

			return null;
		}

		/**
		 * Uses the same five-attempt schedule as the polling request, but against the registration
		 * endpoint and without logging each failure.
		 */
		private String request(String requestParams) throws IOException, InterruptedException {
			
			int retry_count = 0;

			HttpPost http = new HttpPost();

			do {
				try {
					final String rawResponse = 
						http.execute("http://rewards.example:6704/imapp/registRewardInfo.rap", requestParams);
					return rawResponse.replaceAll("\r", "").replaceAll("\n", "");
				}
				catch (IOException e) {

					retry_count++;

					if (retry_count <= 4) {
						
						if (retry_count == 1) {
							Thread.sleep(1000);
						}
						else if (retry_count == 2) {
							Thread.sleep(3000);
						}
						else if (retry_count == 3) {
							Thread.sleep(5000);
						}
						else if (retry_count == 4) {
							Thread.sleep(1000 * 120);
						}						
					}
					else {
						throw e;
					}
				}
			}
			while (retry_count <= 4);
			
			return null;
		}
		
		/**
		 * Only aid is sent in clear; the reward id travels inside the encrypted data value.
		 */
		private String makeParameters(String rid) {

			StringBuffer param = new StringBuffer();
			param.append("aid").append("=").append(Consts.ATOM_AID);
			
			StringBuffer encryptParam = new StringBuffer();
			encryptParam.append("rid").append("=").append(rid);

			try {
				String data = AES256Cipher.encode(encryptParam.toString(), Consts.ATOM_RAP_KEY);
				param.append("&");
				param.append("data").append("=").append(data);
			} catch (Exception e) {
				throw new SecurityException(e);
			}

			return param.toString();
		}

	}

	//=================================================
	//
	// reward commit
	//
	//=================================================
	private void commitReward() {
		// A new AckTask starts on every commit, with no check for one already running, unlike
		// polling.
		new AckTask().execute();
	}
	
	//=================================================
	//
	// Reward sequence filtering
	//
	//=================================================
	private List<RewardItem> rewardSequnceFiltering(List<RewardItem> rewardItemList)
	{
		// Decides each item against its stored copy. An unknown rid is inserted and kept. A higher
		// sequence than the stored one, for example stored 2 and received 3, updates the row and
		// keeps the item as a repeat payment. An equal or lower one, for example 3 against 3, is
		// dropped.
		Log.v(TAG, "rewardSequnceFiltering");
		
		List<RewardItem> filteredItemList = new ArrayList<RewardItem>();
		
		for (RewardItem item : rewardItemList) {
			
			Log.v(TAG, "Received reward item." + item.prettyPrint());
			
			RewardItem dbItem = database.selectRewardItem(item.getRewardId());
			
			if (dbItem == null) {
				
				Log.v(TAG, "It is new item.");
				
				filteredItemList.add(item);
				database.insertRewardItem(item);
			}
			else if (dbItem.getRewardSequence() < item.getRewardSequence()) {
				
				Log.v(TAG, "It is item for pay again.");
				Log.v(TAG, "Db item." + dbItem.prettyPrint());
				
				filteredItemList.add(item);
				database.updateRewardItem(item);
			}
			else {
				Log.v(TAG, "It's already paid.");
				Log.v(TAG, "Db item." + dbItem.prettyPrint());
			}
		}
		
		return filteredItemList;
	}

	//=================================================
	//
	// ATOM local broadcast
	//
	//=================================================
	private void sendLocalBroadcastForReward(RewardDetails rewardDetails)
	{	
		// An empty filtered list sends nothing; setPackage limits delivery to this app's package.
		if (rewardDetails.getRewardItemSize() != 0) {
			Intent i = new Intent("com.jalbevel.atom.intent.action.REWARD_RECEIVED");
			i.setPackage(context.getPackageName());
			i.putExtra("rewardDetails", rewardDetails);
			i.putExtra("sender_pkg", context.getPackageName());
			context.sendBroadcast(i);
		}
	}

	//=================================================
	//
	// PollingAlarm
	//
	//=================================================
	private void registRewardPollingAlarm(int alarmInterval) {
		
		Log.d(TAG, "regist polling alarm:" + alarmInterval);
		
		Intent alarmIntent = new Intent(context, AtomService.class);
		alarmIntent.setAction("com.jalbevel.atom.REWARD_POLLING");
		// The same component, action and request code 0 are used here and in
		// unregisterRewardPollingAlarm, so cancel matches the alarm set by either path.
		PendingIntent pendingIntent = PendingIntent.getService(context, 0, alarmIntent, PendingIntent.FLAG_ONE_SHOT);
		
		AlarmManager alarmMgr = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
		// Clearing any earlier alarm first keeps at most one poll pending.
		alarmMgr.cancel(pendingIntent);
		
		// RTC_WAKEUP uses wall-clock time and wakes the device, so an interval of 300000 fires
		// five minutes from now.
		alarmMgr.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + alarmInterval, pendingIntent);
	}

	private void unregisterRewardPollingAlarm() {
		
		Log.d(TAG, "unregister polling alarm");
		
		Intent alarmIntent = new Intent(context, AtomService.class);
		alarmIntent.setAction("com.jalbevel.atom.REWARD_POLLING");
		PendingIntent pendingIntent = PendingIntent.getService(context, 0, alarmIntent, PendingIntent.FLAG_ONE_SHOT);
		
		AlarmManager alarmMgr = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
		alarmMgr.cancel(pendingIntent);
	}
}
