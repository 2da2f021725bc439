package com.ixrorio.hsp.util;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ixrorio.hsp.HSPUtil;

import org.json.JSONObject;

/**
 * Shows the sign-in service's terms page (HSPUtil.showTermsOfUseWebview). The page answers with
 * hsp://termsAgree?token=..&tokenSecret=..[&expires_in=..] when the user agrees, or with
 * hsp://closeView; the callback then gets (true, the query as JSON) or (false, null).
 */
public class TermsOfUseWebviewActivity extends Activity {

	private static final String TAG = "TermsOfUseWebviewActivity";

	public static final String INTENT_KEY_URL = "url";
	public static final String INTENT_KEY_USING_BACK_BUTTON = "usingBackButton";

	/**
	 * Static, so it is shared across instances and outlives the activity until report clears it.
	 */
	private static HSPUtil.HSPTermsOfUseWebviewCB sCallback;

	public static void setCallback(HSPUtil.HSPTermsOfUseWebviewCB callback) {
		sCallback = callback;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		WebView webView = new WebView(this);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Any other URL is left to the WebView, so ordinary page navigation keeps working.
				if (url == null || !url.startsWith("hsp://")) {
					return false;
				}
				Uri uri = Uri.parse(url);
				if ("termsAgree".equals(uri.getHost())) {
					JSONObject json = new JSONObject();
					try {
						for (String name : uri.getQueryParameterNames()) {
							json.put(name, uri.getQueryParameter(name));
						}
					} catch (Exception e) {
						// A failure here is only logged; the JSON built so far is still reported
						// as agreed.
						Log.e(TAG, "terms result : " + e.getMessage());
					}
					report(true, json);
				} else {
					report(false, null);
				}
				return true;
			}
		});
		setContentView(webView);
		webView.loadUrl(getIntent().getStringExtra(INTENT_KEY_URL));
	}

	@Override
	public void onBackPressed() {
		// super is never called, so without this extra the back key does nothing and the page
		// stays.
		if (getIntent().getBooleanExtra(INTENT_KEY_USING_BACK_BUTTON, false)) {
			report(false, null);
		}
	}

	private void report(boolean agreed, JSONObject json) {
		HSPUtil.HSPTermsOfUseWebviewCB callback = sCallback;
		// Clearing before the call makes a second report, from back and a URL together, find null
		// and skip the callback.
		sCallback = null;
		if (callback != null) {
			callback.onCheckResult(agreed, json);
		}
		finish();
	}
}
