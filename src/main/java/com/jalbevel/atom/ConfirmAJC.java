/*
 * Sends a one-time confirmation for this app to the server, then records in SharedPreferences that
 * it was sent so that later runs skip it. execute checks permissions and derives a user key from
 * the first Google account. It may wait for an advertising id, then starts an AsyncTask that posts
 * an encrypted form body with retries. The outcome is parsed on the main thread and reported
 * through the ConfirmAJCHandler given to execute. GOOGLE_ACCOUNT_STATUS and ATOM_ADVERTISING_ID in
 * Consts are shared static state that this path reads and writes.
 */
package com.jalbevel.atom;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.jalbevel.httpclient.HttpPost;
import com.jalbevel.httpclient.HttpUtils;
import com.jalbevel.security.AES256Cipher;

import java.io.IOException;
import java.util.Map;

public class ConfirmAJC {
	private final static String TAG = ConfirmAJC.class.getName() + ".class";

	private String mPkgName;
	private String mPbId;
	private String mUserKey;
	private String mRapKey;
	private String mAdvertisingId;

	private Context context;
	private ConfirmAJCHandler confirmAJCHandler;
	/**
	 * At most one send is tracked per instance; a new send cancels the previous task.
	 */
	private AdJoinCompleteSendTask currentTask;

	public ConfirmAJC(Context context, String pb_id, String rapKey) {
		this.context = context;
		this.mPbId = pb_id;
		this.mPkgName = context.getPackageName();
		this.mRapKey = rapKey;
	}

	@Deprecated
	private ConfirmAJC(Context context, String pb_id, String rapKey,
			String pkgName) {
		this.context = context;
		this.mPbId = pb_id;
		this.mPkgName = pkgName;
		this.mRapKey = rapKey;
	}

	/**
	 * Requires both INTERNET and GET_ACCOUNTS; each missing one is logged, and execute then
	 * returns without calling the handler.
	 */
	private static boolean isAllowedPermission(Context context) {
		final boolean hasPermissionInternet = (context
				.checkCallingOrSelfPermission(Manifest.permission.INTERNET) == PackageManager.PERMISSION_GRANTED);
		final boolean hasPermissionGetAccounts = (context
				.checkCallingOrSelfPermission(Manifest.permission.GET_ACCOUNTS) == PackageManager.PERMISSION_GRANTED);

		if (!hasPermissionInternet) {
			Log.e(TAG,
					"Need permission : " + Manifest.permission.INTERNET);
		}
		if (!hasPermissionGetAccounts)
			Log.e(TAG, "Need permission : "
					+ Manifest.permission.GET_ACCOUNTS);

		return (hasPermissionInternet && hasPermissionGetAccounts) ? true
				: false;
	}

	/**
	 * When Google Play services report SUCCESS, the send waits for AdIDTask to deliver the
	 * advertising id; otherwise the key status is set to not-exist and the send starts at once
	 * with no id.
	 */
	public void execute(ConfirmAJCHandler handler) {
		if (!isAllowedPermission(context))
			return;

		// Null when no Google account exists; doInBackground then fails without contacting the
		// server.
		mUserKey = Consts.getUUIDfromAccount(context);
		int isGooglePlayServicesAvailable = GooglePlayServicesUtil.isGooglePlayServicesAvailable(context);
		if (isGooglePlayServicesAvailable == ConnectionResult.SUCCESS) {
			AdIDTask adIDTask = new AdIDTask(context);
			adIDTask.setOnIDReceiveListener(new AdIDTask.OnIDReceiveListener() {
				@Override
				public void onReceive() {
					// Copies the shared advertising id from Consts at the moment the listener
					// fires.
					mAdvertisingId = Consts.ATOM_ADVERTISING_ID;
					Consts.GOOGLE_ACCOUNT_STATUS = Consts.KEY_STAT_SUCC;
					// Checked only after the id arrives, so an already confirmed app still runs
					// AdIDTask but sends nothing.
					if (isAlreadyConfirmedAJC()) {
						Log.d(TAG, "Request is already activated.");
						return;
					}

					if (currentTask != null) {
						currentTask.cancel(true);
					}
					confirmAJCHandler = handler;
					currentTask = new AdJoinCompleteSendTask();
					currentTask.execute();
				}
			});
			adIDTask.execute();
		} else {
			if (isAlreadyConfirmedAJC()) {
				Log.d(TAG, "Request is already activated.");
				return;
			}

			Consts.GOOGLE_ACCOUNT_STATUS = Consts.KEY_STAT_NOT_EXIST;
			if (currentTask != null) {
				currentTask.cancel(true);
			}
			confirmAJCHandler = handler;
			currentTask = new AdJoinCompleteSendTask();
			currentTask.execute();
		}
	}

	/**
	 * Produces pb_id=<id>&data=<cipher>. data is the AES256Cipher encoding, under mRapKey, of
	 * package_name, user_key, key_stat and adid joined as a form string. A null advertising id is
	 * sent as an empty adid, and no value is URL-encoded here.
	 */
	private String makeRequestParam() throws Exception {
		StringBuffer dataValue = new StringBuffer();
		dataValue.append(Consts.PARAM_PKG_NAME).append("=").append(mPkgName);
		dataValue.append("&");
		dataValue.append(Consts.PARAM_USER_KEY).append("=").append(mUserKey);
		dataValue.append("&");
		dataValue.append(Consts.PARAM_KEY_STAT).append("=")
				.append(Consts.GOOGLE_ACCOUNT_STATUS);
		dataValue.append("&");
		dataValue.append(Consts.PARAM_AD_ID)
				.append("=")
				.append(mAdvertisingId == null ? "" : mAdvertisingId);

		StringBuffer param = new StringBuffer();
		param.append(Consts.PARAM_PB_ID).append("=").append(mPbId);
		param.append("&");
		param.append(Consts.PARAM_DATA).append("=")
				.append(AES256Cipher.encode(dataValue.toString(), mRapKey));
		return param.toString();
	}

	private static final String SP_NAME = "atom_confirm_ajc";
	private static final String SP_KEY_CONFIRMED_AJC = "confirmed_ajc";

	/**
	 * commit writes synchronously, so the flag is stored before the response is parsed.
	 */
	private void setNoMoreRequest() {
		SharedPreferences sp = context.getSharedPreferences(SP_NAME,
				Activity.MODE_PRIVATE);
		Editor editor = sp.edit();
		editor.putBoolean(SP_KEY_CONFIRMED_AJC, true);
		editor.commit();
	}

	private boolean isAlreadyConfirmedAJC() {
		SharedPreferences sp = context.getSharedPreferences(SP_NAME,
				Activity.MODE_PRIVATE);
		return sp.getBoolean(SP_KEY_CONFIRMED_AJC, false);
	}

	class AdJoinCompleteSendTask extends AsyncTask<Void, Void, TaskResult> {
		@Override
		protected TaskResult doInBackground(Void... params) {
			if (isCancelled())
				return null;

			HttpPost http = new HttpPost();
			// Retry schedule: after the first IOException it sleeps 1 s, after the second 3 s,
			// after the third 5 s and after the fourth 120000 ms. The fifth returns the error, so
			// there are at most five attempts.
			int retryCount = 0;
			String param = null;
			try {
				param = makeRequestParam();
			} catch (Exception e) {
				Log.e(TAG, "Error occured at makeRequestParam().", e);
				return new TaskResult(e);
			}

			// Without a user key no request is sent, and a plain Exception reaches the handler
			// through onError.
			if (!TextUtils.isEmpty(mUserKey)) {
				while (true) {
					try {
						return new TaskResult(http.execute(
								Consts.APP_AJC_SEND_URL, param));
					} catch (IOException e) {
						Log.e(TAG,
								"IOException occured while send ajc to server.",
								e);
						retryCount++;
						if (retryCount > 4)
							return new TaskResult(e);

						try {
							if (retryCount == 1) {
								Log.d(TAG, "Will be retried after 1 seconds.");
								Thread.sleep(1000);
							} else if (retryCount == 2) {
								Log.d(TAG, "Will be retried after 3 seconds.");
								Thread.sleep(3000);
							} else if (retryCount == 3) {
								Log.d(TAG, "Will be retried after 5 seconds.");
								Thread.sleep(5000);
							} else if (retryCount == 4) {
								Log.d(TAG, "Will be retried after 1 minute.");
								Thread.sleep(1000 * 60 * 2);
							}
						} catch (InterruptedException ie) {
							Log.e(TAG, e.getMessage(), e);
							return new TaskResult(e);
						}
					} catch (Exception e) {
						Log.e(TAG, e.getMessage(), e);
						return new TaskResult(e);
					}
				}
			} else {
				Log.e(TAG, "No Exist google account!");
				return new TaskResult(new Exception());
			}
		}

		private void onCompleted() {
			Log.v(TAG, "onCompleted() method is called.");
			if (confirmAJCHandler != null)
				confirmAJCHandler.onCompleted();
		}

		private void onFailed(String code, String msg) {
			Log.v(TAG, "onFailed() method is called.");
			if (confirmAJCHandler != null)
				confirmAJCHandler.onFailed(code, msg);
		}

		private void onError(Throwable t) {
			Log.v(TAG, "onError() method is called.");
			if (confirmAJCHandler != null)
				confirmAJCHandler.onError(t);
		}

		/**
		 * Any response that arrives without an exception sets the confirmed flag before the
		 * response code is checked, so a failure reply also stops future sends. The body is parsed
		 * as form parameters: response_code 200 calls onCompleted, and any other or missing code
		 * calls onFailed with response_msg.
		 */
		@Override
		protected void onPostExecute(TaskResult result) {
			if (isCancelled())
				return;

			if (result.t == null) {
				setNoMoreRequest();
				try {
					Map<String, String> data = HttpUtils
							.deserializeFormParam(result.response);
					String responseCode = data
							.get(Consts.PARAM_RESPONSE_CODE);
					Consts.ResponseCode rc = Consts.ResponseCode
							.as(responseCode);
					if (rc == Consts.ResponseCode.SUCCESS) {
						onCompleted();
					} else {
						String msg = data.get(Consts.PARAM_RESPONSE_MSG);
						onFailed(responseCode, msg);
					}
				} catch (Exception e) {
					onError(e);
				}
			} else {
				onError(result.t);
			}
		}
	}

	/**
	 * Holds either the response body or the error; onPostExecute treats a null t as success.
	 */
	private class TaskResult {
		String response;
		Throwable t;

		TaskResult(String response) {
			this.response = response;
		}

		TaskResult(Throwable t) {
			this.t = t;
		}
	}
}
