package com.ixrorio.hsp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.ixrorio.hsp.ui.view.DevicePossessionWebView;
import com.ixrorio.hsp.util.PreferenceUtil;
import com.ixrorio.hsp.util.TermsOfUseWebviewActivity;
import com.unity3d.player.UnityPlayerNativeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.InputStream;
import java.net.URL;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import standin.platform.PlatformServer;

@RunWith(RobolectricTestRunner.class)
public class TermsSnippetScratchTest {

	static void show(String call, Object value) {
		System.out.println(call + " -> " + value);
	}

	@Test
	public void play() throws Exception {
		PlatformServer server = HSPTestSupport.startPlatform();
		Activity activity = Robolectric.buildActivity(UnityPlayerNativeActivity.class).setup().get();
		HSPTestSupport.startSdk(activity, server);
		HSPTestSupport.login("example-player");
		// ---- snippet ----
		// H3 terms: the screens show for a Korean device language (other languages get true at once)
		Locale.setDefault(Locale.KOREA);
		HSPUtil.showTermsView(activity, HSPTermsViewStyle.TERMS_IXRORIO_THIRDPARTY, agreed -> show("HSPUtil.showTermsView", agreed));
		View terms = screen();
		terms.findViewWithTag("checkBox_toggle_mandatoryItems").performClick(); // the player ticks the required terms
		terms.findViewWithTag("button_agree").performClick();                   // and agrees
		settle();
		HSPUtil.getTermsOfService((list, result) -> show("HSPUtil.getTermsOfService", list + " " + result));
		settle();
		HSPUtil.showAdPushAgreementView(activity, agreed -> show("HSPUtil.showAdPushAgreementView", agreed));
		View push = screen();
		push.findViewWithTag("checkBox_push_ad").performClick();
		push.findViewWithTag("button_agree").performClick();
		settle();
		show("ad push choice stored", PreferenceUtil.getBooleanValPreferenceWithPackg(HSPMessage.AD_PUSH_KEY));
		HSPUtil.showTermsOfUseWebview("terms-token", (agreed, json) -> show("HSPUtil.showTermsOfUseWebview", agreed + " " + json));
		settle();
		Activity termsPage = Robolectric.buildActivity(TermsOfUseWebviewActivity.class,
				shadowOf(activity).getNextStartedActivity()).setup().get();
		tap(webView(termsPage.getWindow().getDecorView()), "Agree");
		HSPUtil.jogaWebView(result -> show("HSPUtil.jogaWebView", result));
		settle();
		tap(webView(screen()), "Agree");
		// H4 device possession: the page's final body goes to the view's JavaScript bridge
		HSPUtil.showDevicePossessionWebView(result -> show("HSPUtil.showDevicePossessionWebView", result));
		settle();
		WebView page = webView(screen());
		String url = shadowOf(page).getLastLoadedUrl();
		shadowOf(page).getWebViewClient().onPageFinished(page, url);
		((DevicePossessionWebView.JavaScriptInterface) shadowOf(page).getJavascriptInterface("GetJavaScriptInterface"))
				.getHTMLBody(httpGet(url));
		settle();
		// H5 auth checks and re-auth URLs
		HSPUtil.checkToastUserAuthValid((result, date, target) -> show("HSPUtil.checkToastUserAuthValid", result + " '" + date + "' " + target));
		settle();
		show("HSPUtil.toastUserAuthValidUrl", HSPUtil.toastUserAuthValidUrl(HSPUtil.HSPUserAuthValidType.HSP_TOAST_REAUTH_TYPE));
		show("HSPUtil.ixrorioUserAuthValidUrl", HSPUtil.ixrorioUserAuthValidUrl());
		show("HSPUtil.convertLoginResultError", HSPUtil.convertLoginResultError(HSPResult.getResult("LOGINSERVICE", 73731,
				"{\"errors\":[{\"code\":88,\"message\":\"too many token requests\"}]}")));
		// ---- end ----
		server.stop();
	}

	/** Lets the SDK's background work and UI posts run. */
	static void settle() throws InterruptedException {
		for (int i = 0; i < 50; i++) {
			ShadowLooper.idleMainLooper();
			Thread.sleep(10);
		}
	}

	/** The screen shown on top. */
	static View screen() throws InterruptedException {
		settle();
		return ShadowDialog.getLatestDialog().getWindow().getDecorView();
	}

	static WebView webView(View view) {
		if (view instanceof WebView) {
			return (WebView) view;
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			WebView found = webView(((ViewGroup) view).getChildAt(i));
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** The player taps the link named text on the page the web view shows (hsp:// links go to the SDK). */
	static void tap(WebView web, String text) throws Exception {
		Matcher m = Pattern.compile("href=\"([^\"]*)\">" + text + "<").matcher(httpGet(shadowOf(web).getLastLoadedUrl()));
		m.find();
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, m.group(1).replace("&amp;", "&"));
		settle();
	}

	static String httpGet(String url) throws Exception {
		try (InputStream in = new URL(url).openStream()) {
			return new String(in.readAllBytes(), "UTF-8");
		}
	}
}
