package com.ixrorio.hsp.ui.view;

import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ixrorio.hsp.ui.ContentViewContainer;
import com.ixrorio.hsp.ui.HSPUiUri;
import com.ixrorio.hsp.util.Log;
import com.ixrorio.hsp.util.PreferenceUtil;
import com.ixrorio.hsp.webclient.hsp.GetPaycoSmsAuthInfoHandler;

/**
 * An HSP screen that shows the page at its uri's weburl, with JavaScript on. Pages talk back with
 * hsp:// links: hsp://closeView closes the screen, hsp://agreement records the user's agreement
 * ("auth.agreement" in the package preferences, read by HSPUtil.jogaWebView) and closes,
 * hsp://getPaycoSmsAuthInfo?callback=NAME has the SMS auth code handed to the page's NAME.
 */
public class HSPWebView extends ContentViewContainer {

	private static final String TAG = "HSPWebView";

	protected WebView mWebView;

	public HSPWebView(HSPUiUri uri) {
		super(uri);
		mWebView = new WebView(getActivity());
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				if (url == null || !url.startsWith("hsp://")) {
					return false;
				}
				onHspScheme(Uri.parse(url));
				return true;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				HSPWebView.this.onPageFinished(view, url);
			}
		});
		setView(mWebView);
		final String webUrl = uri.getParameter("weburl");
		// Posted (the screen is built on the UI thread), so the page loads after the subclass
		// constructor has run and its JavaScript interfaces are there for the first page.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (webUrl != null) {
					mWebView.loadUrl(webUrl);
				}
			}
		});
	}

	protected void onPageFinished(WebView webView, String url) {
	}

	private void onHspScheme(Uri uri) {
		Log.d(TAG, "hsp scheme : " + uri.getHost());
		if ("agreement".equals(uri.getHost())) {
			SharedPreferences sp = PreferenceUtil.getPreferencesWithPackageNm(getActivity());
			sp.edit().putBoolean("auth.agreement", true).commit();
			closeView();
		} else if ("closeView".equals(uri.getHost())) {
			closeView();
		} else if ("getPaycoSmsAuthInfo".equals(uri.getHost())) {
			new GetPaycoSmsAuthInfoHandler(getActivity(), mWebView, uri.getQueryParameter("callback")).start();
		}
	}

	@Override
	protected void onBackButtonPressed() {
		if (mWebView.canGoBack()) {
			mWebView.goBack();
		} else {
			closeView();
		}
	}
}
