/*
 * Robolectric tests of HSPUtil's terms, ad-push, agreement-page, device-possession, SMS-code and
 * re-auth flows, called the way a game would after start and login. Every test starts the local
 * platform servers, the game activity and the SDK under a Korean locale and logs one member in;
 * tearDown() drops server push, stops the servers and restores the Locale. Screens come up as
 * dialogs: topView() waits for the latest showing dialog, click() finds controls by tag, and
 * follow() hands a link to the WebView's client as a tap would. Results reach the synchronized
 * list got, and the helpers turn callbacks into values the asserts can compare.
 */
package com.ixrorio.hsp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static com.ixrorio.hsp.HSPTestSupport.get;
import static com.ixrorio.hsp.HSPTestSupport.link;
import static com.ixrorio.hsp.HSPTestSupport.smsPdu;
import static com.ixrorio.hsp.HSPTestSupport.webView;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;

import com.ixrorio.hsp.auth.lnc.LncInfoManager;
import com.ixrorio.hsp.serverpush.ServerPushService;
import com.ixrorio.hsp.ui.view.DevicePossessionWebView;
import com.ixrorio.hsp.util.PreferenceUtil;
import com.ixrorio.hspls.api.AuthDataManager;
import com.unity3d.player.UnityPlayerNativeActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import standin.platform.PlatformServer;

/** Terms, device possession and auth checks, as a game calls them after start and login. */
@RunWith(RobolectricTestRunner.class)
public class HSPUtilTermsTest {

	private PlatformServer server;
	private Activity activity;
	private final Locale locale = Locale.getDefault();
	/**
	 * Callbacks append here from any thread, so the list is synchronized.
	 */
	private final List<Object> got = Collections.synchronizedList(new ArrayList<Object>());

	@Before
	public void setUp() throws Exception {
		// The Korean locale is set before the SDK starts; one test switches to US to reach the
		// non-Korean branch.
		Locale.setDefault(Locale.KOREA);
		server = HSPTestSupport.startPlatform();
		activity = Robolectric.buildActivity(UnityPlayerNativeActivity.class).setup().get();
		HSPTestSupport.startSdk(activity, server);
		// A member must be logged in first, since the server keeps terms, agreement and phone
		// state for each member.
		HSPTestSupport.login("terms-user");
	}

	@After
	public void tearDown() {
		ServerPushService.disconnect();
		server.stop();
		Locale.setDefault(locale);
	}

	@Test
	public void termsViewShowsTextsAndAgreeingStoresTheChoices() {
		HSPUtil.showTermsView(activity, HSPTermsViewStyle.TERMS_IXRORIO_THIRDPARTY, got::add);
		View root = topView();
		CheckBox terms = (CheckBox) root.findViewWithTag("checkBox_termsOfUse");
		assertEquals(activity.getString(activity.getResources().getIdentifier("hsp.terms.termsofuse", "string",
				activity.getPackageName())), terms.getText().toString());

		// Agree is ignored while a required box is unchecked; the mandatory toggle then checks the
		// required boxes, terms of use among them.
		click(root, "button_agree"); // the required terms are not agreed yet: nothing happens
		assertTrue(got.isEmpty());
		click(root, "checkBox_toggle_mandatoryItems");
		assertTrue(terms.isChecked());
		click(root, "button_agree");
		HSPTestSupport.waitFor(() -> !got.isEmpty());
		assertEquals(Collections.singletonList(true), got);

		// The answers are sent to the server and read back as four terms: every one is agreed
		// except one optional category that the mandatory toggle leaves unchecked.
		HSPTestSupport.waitFor(() -> storedTerms().size() == 4);
		for (HSPTermsOfService term : storedTerms()) {
			// The category is the assert message, so a failure names the term.
			assertEquals(term.category, !"agreedProvidePaycoWithPrivacy".equals(term.category), term.answer);
		}
	}

	@Test
	public void termsViewBackAndNonKoreanLanguageGiveFalseAndTrue() {
		HSPUtil.showTermsView(activity, false, got::add);
		topView();
		// Back on the dialog answers false; under the US locale alertViewWithToastTerms answers
		// true by the time it returns, since the list is checked right away.
		ShadowDialog.getLatestDialog().onBackPressed();
		HSPTestSupport.waitFor(() -> !got.isEmpty());
		Locale.setDefault(Locale.US);
		HSPUtil.alertViewWithToastTerms(activity, got::add);
		assertEquals(Arrays.asList(false, true), got);
	}

	@Test
	public void adPushAgreementViewStoresItsChoice() {
		HSPUtil.showAdPushAgreementView(activity, got::add);
		View root = topView();
		// Only the ad box is checked, so ad push is stored true and night push false, and the
		// toast lists both choices.
		click(root, "checkBox_push_ad");
		click(root, "button_agree");
		HSPTestSupport.waitFor(() -> !got.isEmpty());
		assertTrue(PreferenceUtil.getBooleanValPreferenceWithPackg(HSPMessage.AD_PUSH_KEY));
		assertFalse(PreferenceUtil.getBooleanValPreferenceWithPackg(HSPMessage.AD_NIGHT_PUSH_KEY));
		HSPTestSupport.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast()
				.endsWith(": advertising push: agreed, advertising push at night: declined"));
		// getAdPushAgreement reads back the same pair, giving the string true,false.
		HSPMessage.getAdPushAgreement((ad, night, result) -> got.add(ad + "," + night));
		HSPTestSupport.waitFor(() -> got.size() == 2);
		assertEquals(Arrays.asList(true, "true,false"), got);
		assertTrue(storedTerms().isEmpty()); // the terms were not asked, so no answer is sent
	}

	@Test
	public void detailLinkOpensItsPage() {
		HSPUtil.showTermsView(activity, HSPTermsViewStyle.TERMS_ONLY, got::add);
		View root = topView();
		// Tapping the detail link opens a new dialog whose WebView loads that document from the
		// server's /terms/doc path.
		click(root, "view_privacyCollection_detail");
		HSPTestSupport.waitFor(() -> webView(topView()) != null);
		assertEquals(server.baseUrl() + "/terms/doc/supports.terms.personal.collection",
				shadowOf(webView(topView())).getLastLoadedUrl());
	}

	@Test
	public void jogaPageReportsCancelledAgreedAndAlreadyAgreed() throws Exception {
		// Cancel first, then Agree, reloading /auth/agreement each round; after Agree the third
		// call has already reported ALREADY_AGREED when it returns, with no page involved.
		for (String answer : new String[] { "Cancel", "Agree" }) {
			HSPUtil.jogaWebView(got::add);
			HSPTestSupport.waitFor(() -> webView(topView()) != null && shadowOf(webView(topView())).getLastLoadedUrl() != null);
			WebView web = webView(topView());
			assertEquals(server.baseUrl() + "/auth/agreement", shadowOf(web).getLastLoadedUrl());
			// The href is taken from the page HTML fetched from the same URL, then given to the
			// view's client.
			follow(web, link(get(shadowOf(web).getLastLoadedUrl()), answer));
			HSPTestSupport.waitFor(() -> got.size() == (answer.equals("Cancel") ? 1 : 2));
		}
		HSPUtil.jogaWebView(got::add);
		assertEquals(Arrays.asList(HSPUtil.HSPJogaResult.HSP_JOGA_CANCELED, HSPUtil.HSPJogaResult.HSP_JOGA_AGREE,
				HSPUtil.HSPJogaResult.HSP_JOGA_ALREADY_AGREED), got);
	}

	@Test
	public void devicePossessionPageResultReachesTheCallback() throws Exception {
		// In the first round the member has no phone number on the server and the result code is
		// 135168; storing a number makes the second round give 0.
		for (int i = 0; i < 2; i++) {
			HSPUtil.showDevicePossessionWebView(got::add);
			HSPTestSupport.waitFor(() -> webView(topView()) != null && shadowOf(webView(topView())).getLastLoadedUrl() != null);
			WebView web = webView(topView());
			String url = shadowOf(web).getLastLoadedUrl();
			assertTrue(url.startsWith(LncInfoManager.getDevicePossessionUrl() + "?access_token="));
			// The page finishes loading, the view asks for its body and the page hands it over.
			shadowOf(web).getWebViewClient().onPageFinished(web, url);
			((DevicePossessionWebView.JavaScriptInterface) shadowOf(web).getJavascriptInterface("GetJavaScriptInterface"))
					.getHTMLBody(get(url));
			// One result is expected per round and is removed, so the next round starts from an
			// empty list.
			HSPTestSupport.waitFor(() -> got.size() == 1);
			HSPResult result = (HSPResult) got.remove(0);
			assertEquals(i == 0 ? 135168 : 0, result.getCode());
			server.phoneNumbers.put(HSPCore.getInstance().getMemberNo(), "+821012345678");
		}
	}

	@Test
	public void pageAskingForTheSmsAuthCodeGetsItFromTheServiceNumberOnly() throws Exception {
		HSPUtil.showDevicePossessionWebView(got::add);
		HSPTestSupport.waitFor(() -> webView(topView()) != null && shadowOf(webView(topView())).getLastLoadedUrl() != null);
		WebView web = webView(topView());
		String page = shadowOf(web).getLastLoadedUrl();
		follow(web, "hsp://getPaycoSmsAuthInfo?callback=onSmsAuth");
		Intent sms = new Intent("android.provider.Telephony.SMS_RECEIVED");
		// An SMS from a different sender is ignored: the WebView stays on the page URL.
		activity.sendBroadcast(sms.putExtra("pdus", new Object[] {smsPdu("01099998888", "[654321]")}));
		ShadowLooper.idleMainLooper();
		assertEquals(page, shadowOf(web).getLastLoadedUrl());
		// From the expected sender, the digits inside the brackets are passed to the callback as a
		// quoted string in a javascript: URL.
		activity.sendBroadcast(sms.putExtra("pdus", new Object[] {smsPdu("15990000", "PAYCO code [123456]")}));
		ShadowLooper.idleMainLooper();
		assertEquals("javascript:onSmsAuth(\"123456\");", shadowOf(web).getLastLoadedUrl());
	}

	@Test
	public void authChecksAnswerFromTheMemberStateTheServerHolds() throws Exception {
		// Before re-auth both checks answer true; a success maps to the target flag and a failure
		// to its code.
		assertEquals("true", checkToast());
		assertEquals("true", checkIxrorio());
		// The member confirms on the re-auth page the URL builder names.
		String page = get(HSPUtil.toastUserAuthValidUrl(HSPUtil.HSPUserAuthValidType.HSP_TOAST_REAUTH_TYPE));
		get(server.baseUrl() + link(page, "Confirm"));
		// After the member confirms on the re-auth page, both checks answer false.
		assertEquals("false", checkToast());
		assertEquals("false", checkIxrorio());

		// A copy of the launching map is edited and set back; pointing checkAuthUrl at an HTML
		// page makes both checks report code 4103.
		Map<String, String> lnc = new HashMap<String, String>(LncInfoManager.getLaunchingInfoMap());
		lnc.put("checkAuthUrl", lnc.get("AGREEMENT_PAGE_URL")); // an HTML page: no JSON in the body
		LncInfoManager.setLaunchingInfoMap(lnc);
		assertEquals("4103", checkToast());
		assertEquals("4103", checkIxrorio());
	}

	@Test
	public void urlBuildersGiveTheReAuthUrls() throws Exception {
		HSPCore core = HSPCore.getInstance();
		String reAuth = LncInfoManager.getReAuthUrl();
		// The first builder joins the re-auth base with gameNo, authTicket, memberNo and a fixed
		// hspZone=real-old.
		assertEquals(reAuth + "?gameNo=" + core.getGameNo() + "&authTicket=" + core.getTicket() + "&memberNo="
				+ core.getMemberNo() + "&hspZone=real-old", HSPUtil.ixrorioUserAuthValidUrl());
		// toastUserAuthValidUrl ends with certifReason: the payment type gives Identification, the
		// gostop type gives GOSTOP_REAUTH, and a plain string is appended as it is.
		String toast = reAuth + "?clientId=" + LncInfoManager.getIdpClientId() + "&nextUrl=hsp://closeView&access_token="
				+ URLEncoder.encode(AuthDataManager.getAutoLoginTokenWithoutObject(), "UTF-8") + "&certifReason=";
		assertEquals(toast + "Identification",
				HSPUtil.toastUserAuthValidUrl(HSPUtil.HSPUserAuthValidType.HSP_TOAST_REAUTH_PAYMENT_TYPE));
		assertEquals(toast + "GOSTOP_REAUTH", HSPUtil.toastUserAuthValidUrl(HSPUtil.HSPUserAuthValidType.HSP_TOAST_GOSTOP_REAUTH_TYPE));
		assertEquals(toast + "why", HSPUtil.toastUserAuthValidUrl("why"));
		// Both pages know the member.
		assertTrue(get(HSPUtil.ixrorioUserAuthValidUrl()).contains("Confirm"));
		assertTrue(get(HSPUtil.toastUserAuthValidUrl("why")).contains("Confirm"));

		// The certification token is form-encoded, so "c t" becomes c+t in the loaded URL.
		HSPUtil.showUserCertificationWebview("c t");
		HSPTestSupport.waitFor(() -> webView(topView()) != null && shadowOf(webView(topView())).getLastLoadedUrl() != null);
		assertEquals(reAuth + "?certifReason=loginFail&certifToken=c+t", shadowOf(webView(topView())).getLastLoadedUrl());
	}

	@Test
	public void convertLoginResultErrorMapsOnlyTheRequestLimit() {
		// Code 73731 with an errors entry of code 88 converts to 61449 and takes that entry's
		// message; with no such entry, with another code, or with null, the input itself comes
		// back.
		HSPResult limit = HSPResult.getResult("LOGINSERVICE", 73731, "{\"errors\":[{\"code\":12},{\"code\":88,\"message\":\"m\"}]}");
		HSPResult converted = HSPUtil.convertLoginResultError(limit);
		assertEquals(61449, converted.getCode());
		assertEquals("m", converted.getDetail());
		HSPResult other = HSPResult.getResult("LOGINSERVICE", 73731, "{\"errors\":[{\"code\":12}]}");
		assertSame(other, HSPUtil.convertLoginResultError(other));
		HSPResult notLogin = HSPResult.getResult("LOGINSERVICE", 4098, limit.getDetail());
		assertSame(notLogin, HSPUtil.convertLoginResultError(notLogin));
		assertNull(HSPUtil.convertLoginResultError(null));
	}

	private String checkToast() {
		got.clear();
		// On success the result is the target flag, but only if target is true exactly when date
		// is empty; otherwise it is the mismatch text, and on failure the code as a string.
		HSPUtil.checkToastUserAuthValid((result, date, target) -> got.add(result.isSuccess()
				? (target == date.isEmpty() ? String.valueOf(target) : "date/target mismatch") : String.valueOf(result.getCode())));
		HSPTestSupport.waitFor(() -> !got.isEmpty());
		return (String) got.get(0);
	}

	private String checkIxrorio() throws Exception {
		HSPConfiguration config = HSPConfiguration.getInstance(activity);
		// The private service domain is set to IXRORIO by reflection for this check, and finally
		// puts the old value back even if waitFor fails.
		Field domain = HSPConfiguration.class.getDeclaredField("mServiceDomain");
		domain.setAccessible(true);
		Object toast = domain.get(config);
		domain.set(config, "IXRORIO");
		try {
			got.clear();
			HSPUtil.checkIxrorioUserAuthValid((result, date, target) -> got.add(result.isSuccess()
					? (target == date.isEmpty() ? String.valueOf(target) : "date/target mismatch") : String.valueOf(result.getCode())));
			HSPTestSupport.waitFor(() -> !got.isEmpty());
			return (String) got.get(0);
		} finally {
			domain.set(config, toast);
		}
	}

	private List<HSPTermsOfService> storedTerms() {
		// getTermsOfService answers through a callback; a local list collects it so that got is
		// left alone.
		final List<List<HSPTermsOfService>> box = Collections.synchronizedList(new ArrayList<List<HSPTermsOfService>>());
		HSPUtil.getTermsOfService((terms, result) -> box.add(terms));
		HSPTestSupport.waitFor(() -> !box.isEmpty());
		return box.get(0);
	}

	/** The content of the screen shown last, once it is there. */
	private static View topView() {
		// Waits until the newest dialog is showing, then returns its decor view so tags and
		// WebViews can be searched inside it.
		HSPTestSupport.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		return ShadowDialog.getLatestDialog().getWindow().getDecorView();
	}

	private static void click(View root, String tag) {
		root.findViewWithTag(tag).performClick();
		// waitFor(() -> true) idles the main looper once, so work posted by the click runs before
		// the test goes on.
		HSPTestSupport.waitFor(() -> true);
	}

	/** What the WebView does when the user taps a link: hsp:// links go to the view's client. */
	private static void follow(WebView web, String href) {
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, href));
		HSPTestSupport.waitFor(() -> true);
	}
}
