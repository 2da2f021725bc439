/*
 * Shows the shop page in a full-screen WebView with JavaScript on. Links on the shop host stay in
 * the WebView, and any other link goes to AtomAd.openOutside to start an external viewer. The page
 * URL carries the uid and debug extras from the launching intent.
 */
package com.jalbevel.atom;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * The shop: shows the shop server's page for the user in a WebView.
 */
public class ShopMob extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		WebView webView = new WebView(this);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				Uri uri = Uri.parse(url);
				if (!Consts.SHOP_MOBILE_URI.equals(uri.getHost())) {
					return AtomAd.openOutside(ShopMob.this, uri);
				}
				// Returning false lets the WebView load pages on the shop host itself.
				return false;
			}
		});
		setContentView(webView);

		Intent intent = getIntent();
		// With no debug extra the query gets debug=false.
		webView.loadUrl(Uri.parse(Consts.SHOP_MOBILE_HOST + "/").buildUpon()
				.appendQueryParameter(Consts.PARAM_UID, intent.getStringExtra("uid"))
				.appendQueryParameter(Consts.PARAM_DEBUG, String.valueOf(intent.getBooleanExtra("debug", false)))
				.build().toString());
	}
}
