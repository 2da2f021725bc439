package com.pridalio.android.hangameid.auth;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Shows the sign-in service's login page. When the page redirects to the SDK's callback address,
 * that address is returned as the result's data (RESULT_OK with a token, else RESULT_CANCELED).
 */
public class LoginActivity extends Activity
{
    static final String EXTRA_URL = "url";

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        WebView webView = new WebView(this);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url)
            {
                Uri uri = Uri.parse(url);
                if (!AuthManager.CALLBACK_SCHEME.equals(uri.getScheme())) {
                    return false;
                }
                boolean hasToken = uri.getQueryParameter("access_token") != null;
                setResult(hasToken ? RESULT_OK : RESULT_CANCELED, new Intent().setData(uri));
                finish();
                return true;
            }
        });
        setContentView(webView);
        webView.loadUrl(getIntent().getStringExtra(EXTRA_URL));
    }
}
