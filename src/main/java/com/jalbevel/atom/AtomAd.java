package com.jalbevel.atom;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.jalbevel.security.AES256Cipher;

/**
 * The offerwall. It shows the reward server's ad list for the user in a WebView. The page joins
 * an ad by opening the ad view page (Consts.ATOM_ADVIEW_URL) with the ad's rid, package_name and
 * ad_join_type; that becomes an AD_JOIN for AtomService. Closing calls callbackEvent with code 1.
 */
public class AtomAd extends Activity {

	private static final String TAG = "com.jalbevel.atom.AtomAd";

	/** Set by Atom.startAtom; called with code 1 when the offerwall is closed. */
	public static CallbackEvent callbackEvent;

	/** Market code given to init, sent to the offerwall as mrkt_type. */
	private static String marketCode;

	private WebView webView;

	/**
	 * Fills the values AtomService, the senders and the poller read, and looks up the
	 * advertising id.
	 */
	public static void init(Context ctx, String aid, Atom.MarketType marketType, String AdcHash, boolean isLayoutUse) {
		Consts.ATOM_AID = aid;
		Consts.ATOM_RAP_KEY = AdcHash;
		Consts.isLayoutUse = isLayoutUse;
		Consts.ATOM_USER_KEY = Consts.getUUIDfromAccount(ctx);
		marketCode = marketType.getCode();

		new AdIDTask(ctx).execute();
	}

	/**
	 * Sets the background reward work going: the first reward polling.
	 */
	public static void resume(Context ctx) {
		Intent intent = new Intent(ctx, AtomService.class);
		intent.setAction(Consts.ACTION_REWARD_POLLING);
		ctx.startService(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Intent intent = getIntent();
		Consts.ATOM_UID = intent.getStringExtra("uid");
		Consts.DEBUG_YN = intent.getBooleanExtra("debug", false);

		if (Consts.isLayoutUse) {
			setContentView(getResources().getIdentifier("atom_ad", "layout", getPackageName()));
			webView = (WebView) findViewById(getResources().getIdentifier("atom_webview", "id", getPackageName()));
			findViewById(getResources().getIdentifier("atom_close", "id", getPackageName()))
					.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							close();
						}
					});
		} else {
			webView = new WebView(this);
			setContentView(webView);
		}

		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				Uri uri = Uri.parse(url);
				if (!Consts.ATOM_MOBILE_URI.equals(uri.getHost())) {
					return openOutside(AtomAd.this, uri);
				}
				if (url.startsWith(Consts.ATOM_ADVIEW_URL)) {
					adJoin(uri);
				}
				return false;
			}
		});

		try {
			webView.loadUrl(Consts.ATOM_MAIN_URL + "?" + Consts.PARAM_AID + "=" + Consts.ATOM_AID
					+ "&" + Consts.PARAM_DATA + "=" + AES256Cipher.encode(makeData(intent), Consts.ATOM_RAP_KEY));
		} catch (Exception e) {
			throw new SecurityException(e);
		}
	}

	/**
	 * The user's parameters, sent encrypted as data. Optional values the caller omitted are left out.
	 */
	private String makeData(Intent intent) {
		Atom.SexType sexType = (Atom.SexType) intent.getSerializableExtra("sex_type");
		Atom.AgeType ageType = (Atom.AgeType) intent.getSerializableExtra("age_type");

		StringBuffer data = new StringBuffer();
		data.append(Consts.PARAM_UID).append("=").append(Consts.ATOM_UID);
		data.append("&").append(Consts.PARAM_USER_KEY).append("=").append(Consts.ATOM_USER_KEY);
		data.append("&").append(Consts.PARAM_AD_ID).append("=").append(Consts.ATOM_ADVERTISING_ID);
		data.append("&").append(Consts.PARAM_MRKT_TYPE).append("=").append(marketCode);
		data.append("&").append(Consts.PARAM_SEX_TYPE).append("=").append(sexType == null ? "" : sexType.getCode());
		data.append("&").append(Consts.PARAM_AGE_TYPE).append("=").append(ageType == null ? "" : ageType.getCode());
		data.append("&").append(Consts.PARAM_LIB_VERSION).append("=").append(Atom.VERSION);
		data.append("&").append(Consts.PARAM_DEBUG).append("=").append(Consts.DEBUG_YN);

		String[] optional = { Consts.PARAM_PID, Consts.PARAM_AUTH_YN, Consts.PARAM_NE_GAME_NO, Consts.PARAM_LADING_TYPE };
		for (String name : optional) {
			String value = intent.getStringExtra(name);
			if (value != null) {
				data.append("&").append(name).append("=").append(value);
			}
		}
		return data.toString();
	}

	/**
	 * Hands the ad join the page reported to AtomService, which checks the values.
	 */
	private void adJoin(Uri uri) {
		String adJoinType = uri.getQueryParameter(Consts.PARAM_AD_JOIN_TYPE);

		Intent intent = new Intent(this, AtomService.class);
		intent.setAction(Consts.ACTION_AD_JOIN);
		intent.putExtra(Consts.PARAM_PKG_NAME, uri.getQueryParameter(Consts.PARAM_PKG_NAME));
		intent.putExtra(Consts.PARAM_RID, uri.getQueryParameter(Consts.PARAM_RID));
		intent.putExtra(Consts.PARAM_AD_JOIN_TYPE, adJoinType == null ? -1 : Integer.parseInt(adJoinType));
		intent.putExtra(Consts.PARAM_AD_JOIN_TIME, System.currentTimeMillis());
		startService(intent);
	}

	/**
	 * Store pages and other sites open outside the WebView.
	 */
	static boolean openOutside(Activity activity, Uri uri) {
		try {
			activity.startActivity(new Intent(Intent.ACTION_VIEW, uri));
		} catch (ActivityNotFoundException e) {
			Log.w(TAG, "No activity for " + uri);
		}
		return true;
	}

	@Override
	public void onBackPressed() {
		close();
	}

	private void close() {
		if (callbackEvent != null) {
			callbackEvent.callbackMethod(1, "close");
		}
		setResult(RESULT_OK);
		finish();
	}
}
