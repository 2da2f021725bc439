package com.ixrorio.hsp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.ixrorio.hsp.auth.login.HSPLoginUtil;
import com.ixrorio.hsp.auth.login.LoginService;
import com.ixrorio.hsp.util.StringUtil;
import com.ixrorio.hsp.util.TermsOfUseWebviewActivity;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import standin.platform.BipServer;
import standin.platform.MashupServer;
import standin.platform.NoticeServer;
import standin.platform.PhoneMappingServer;
import standin.platform.PhotoServer;
import standin.platform.PlatformServer;
import standin.platform.TermsServer;

/** Starts the platform's stand-ins and the SDK for the platform SDK's tests. */
public final class HSPTestSupport {

	private HSPTestSupport() {
	}

	/** Starts PlatformServer with the other platform stand-ins joined to it. */
	public static PlatformServer startPlatform() throws IOException {
		PlatformServer server = PlatformServer.start();
		BipServer.install(server);
		MashupServer.install(server);
		NoticeServer.install(server);
		PhoneMappingServer.install(server);
		PhotoServer.install(server);
		TermsServer.install(server);
		return server;
	}

	/** Creates HSPCore with the server's launching address and waits until its launching info is loaded. */
	public static void startSdk(Activity activity, PlatformServer server) {
		HSPConfiguration config = HSPConfiguration.getInstance(activity);
		config.setLaunchingServerUrl(server.baseUrl() + "/launching");
		HSPCore.createInstance(activity, config);
		waitFor(HSPCore::isInitialized);
	}

	/** Logs the account in through the token login and its OAuth login; waits until it is done. */
	public static void login(String account) {
		final String before = HSPCore.getInstance().getTicket();
		Map<String, String> params = new HashMap<String, String>();
		params.put("accessToken", account);
		HSPLoginUtil.loginByOAuthWithTokenUrl(StringUtil.getToastLoginUrl("toast", params), HSPLoginUtil.LoginType.LOGIN);
		waitFor(() -> !before.equals(HSPCore.getInstance().getTicket())
				&& !LoginService.getLoginService().isLoginProcessing());
	}

	/** Idles the main looper until cond holds; fails after 10 s. */
	public static void waitFor(BooleanSupplier cond) {
		for (int i = 0; i < 1000; i++) {
			ShadowLooper.idleMainLooper();
			if (cond.getAsBoolean()) {
				return;
			}
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				break;
			}
		}
		fail("condition not met in 10 s");
	}

	/**
	 * The user taps the link named text on the terms page that the token login opened from game;
	 * Agree is the server's own link, which records the agreement and leads on to the app's link.
	 */
	public static void tapOnTermsPage(Activity game, PlatformServer server, String text) throws Exception {
		waitFor(() -> shadowOf(game).peekNextStartedActivity() != null);
		TermsOfUseWebviewActivity terms = Robolectric.buildActivity(TermsOfUseWebviewActivity.class,
				shadowOf(game).getNextStartedActivity()).setup().get();
		WebView web = (WebView) shadowOf(terms).getContentView();
		String href = link(get(shadowOf(web).getLastLoadedUrl()), text);
		if (!href.startsWith("hsp://")) {
			href = link(get(server.baseUrl() + href), "Continue");
		}
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, href));
		assertTrue(terms.isFinishing());
	}

	public static WebView webView(View view) {
		if (view instanceof WebView) {
			return (WebView) view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				WebView found = webView(((ViewGroup) view).getChildAt(i));
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	public static String link(String html, String text) {
		Matcher m = Pattern.compile("href=\"([^\"]*)\">" + text + "<").matcher(html);
		assertTrue(text + " in " + html, m.find());
		return m.group(1).replace("&amp;", "&");
	}

	public static String get(String url) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		assertEquals(200, conn.getResponseCode());
		try (InputStream in = conn.getInputStream()) {
			return new String(in.readAllBytes(), "UTF-8");
		}
	}

	public static byte[] smsPdu(String sender, String body) throws Exception {
		ByteArrayOutputStream pdu = new ByteArrayOutputStream();
		pdu.write(new byte[] {0, 4, (byte) sender.length(), (byte) 0x81});
		String digits = sender.length() % 2 == 0 ? sender : sender + "?";
		for (int i = 0; i < digits.length(); i += 2) {
			int high = digits.charAt(i + 1) == '?' ? 0xF : digits.charAt(i + 1) - '0';
			pdu.write((high << 4) | (digits.charAt(i) - '0'));
		}
		byte[] text = body.getBytes("UTF-16BE");
		pdu.write(new byte[] {0, 8, 0x62, 0x40, 0x70, (byte) 0x90, (byte) 0x82, 0, 0x0A, (byte) text.length});
		pdu.write(text);
		return pdu.toByteArray();
	}
}
