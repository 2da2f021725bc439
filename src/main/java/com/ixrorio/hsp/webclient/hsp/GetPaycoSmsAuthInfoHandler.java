package com.ixrorio.hsp.webclient.hsp;

import android.app.Activity;
import android.content.IntentFilter;
import android.webkit.WebView;

import com.ixrorio.hsp.util.HSPSmsReceiver;
import com.ixrorio.hsp.util.Log;

import org.json.JSONObject;

/**
 * Serves a web page's request for the PAYCO SMS auth code: listens for the auth SMS through
 * HSPSmsReceiver and hands the code to the page's JavaScript function.
 */
public class GetPaycoSmsAuthInfoHandler {
	private static final String TAG = "GetPaycoSmsAuthInfoHandler";
	private static final String SMS_RECEIVED_ACTION = "android.provider.Telephony.SMS_RECEIVED";

	private final Activity mActivity;
	private final WebView mWebView;
	private final String mCallbackName;
	private HSPSmsReceiver mSmsReceiver;

	/**
	 * @param callbackName the page's JavaScript function that takes the auth code
	 */
	public GetPaycoSmsAuthInfoHandler(Activity activity, WebView webView, String callbackName) {
		mActivity = activity;
		mWebView = webView;
		mCallbackName = callbackName;
	}

	/** Starts listening for the auth SMS (needs android.permission.RECEIVE_SMS). */
	public void start() {
		mSmsReceiver = new HSPSmsReceiver(mActivity, this);
		mActivity.registerReceiver(mSmsReceiver, new IntentFilter(SMS_RECEIVED_ACTION));
	}

	/** Stops listening and calls the page's function with the auth code. */
	public void sendResultToWeb(String authCode) {
		Log.d(TAG, "sendResultToWeb(" + authCode + ")");
		if (mSmsReceiver != null) {
			mActivity.unregisterReceiver(mSmsReceiver);
			mSmsReceiver = null;
		}
		final String script = "javascript:" + mCallbackName + "(" + JSONObject.quote(authCode) + ");";
		mActivity.runOnUiThread(new Runnable() {
			public void run() {
				mWebView.loadUrl(script);
			}
		});
	}
}
