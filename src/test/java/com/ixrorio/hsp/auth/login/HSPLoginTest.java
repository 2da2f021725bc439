/*
 * Drives HSPLoginUtil's OAuth and token-URL logins against a local PlatformServer and checks what
 * reaches HSPCore and the game's login callback. setUp registers told::add as the HSPSilosService
 * login callback before starting the SDK, so the outcome of each login the tests trigger, success
 * or failure, lands in told in order. nextTold waits for the n-th outcome and returns it. The
 * tests cover first login and relogin, and errors from a bad secret, a timeout, a refused
 * connection, gzip and truncated bodies. They also cover the terms page, account mapping with and
 * without overwrite, and how the token login URL is built.
 */
package com.ixrorio.hsp.auth.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;

import com.ixrorio.hsp.HSPCore;
import com.ixrorio.hsp.HSPResult;
import com.ixrorio.hsp.HSPState;
import com.ixrorio.hsp.HSPTestSupport;
import com.ixrorio.hsp.auth.OAuthData;
import com.ixrorio.hsp.auth.lnc.LncInfoManager;
import com.ixrorio.hsp.util.HttpUtil;
import com.ixrorio.hsp.util.PreferenceUtil;
import com.ixrorio.hsp.util.StringUtil;
import com.unity3d.player.UnityPlayerNativeActivity;

import java.io.ByteArrayOutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPOutputStream;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.platform.PlatformServer;

@RunWith(RobolectricTestRunner.class)
public class HSPLoginTest {

	private PlatformServer server;
	private Activity activity;
	/**
	 * Grows by one per finished login. Callers pass the running total to nextTold, so an
	 * unexpected extra callback makes a later wait fail.
	 */
	private final List<HSPResult> told = new ArrayList<HSPResult>();

	@Before
	public void setUp() throws Exception {
		server = HSPTestSupport.startPlatform();
		activity = Robolectric.buildActivity(UnityPlayerNativeActivity.class).setup().get();
		// Registered before the SDK starts, so every login the tests trigger reports here.
		HSPSilosService.setLoginCB(told::add);
		HSPTestSupport.startSdk(activity, server);
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/**
	 * Builds a login URL for the toast IdP with a single query parameter. An empty value yields an
	 * empty URL, as the last test shows.
	 */
	private static String toastLoginUrl(String key, String value) {
		Map<String, String> params = new HashMap<String, String>();
		params.put(key, value);
		return StringUtil.getToastLoginUrl("toast", params);
	}

	/**
	 * Waits until told holds exactly count entries and returns the newest, so callers pass 1, 2, 3
	 * in sequence.
	 */
	private HSPResult nextTold(int count) {
		HSPTestSupport.waitFor(() -> told.size() == count);
		return told.get(count - 1);
	}

	@Test
	public void startThenLoginByOAuthAndByTokenUrlGiveTheAccountsMember() throws Exception {
		HSPCore core = HSPCore.getInstance();
		assertEquals(HSPState.HSP_STATE_OFFLINE, core.getState());
		// After startup, the launching info points the HSP login URL at the local server.
		assertEquals(server.baseUrl() + "/hsp/login", LncInfoManager.getLaunchingInfoMap().get("hspLoginUrl"));

		// OAuth data the game got for its IdP token
		JSONObject tokens = new JSONObject((String) HttpUtil.queryRESTUrlWithGET(
				toastLoginUrl("accessToken", "alice"), null, HttpUtil.ResponseType.STRING).getContent());
		OAuthData oauth = OAuthData.createGlobalGameGSquareOAuthData(LncInfoManager.getIdpInfo("toast").getId(),
				null, tokens.getString("access_token"), tokens.getString("access_token_secret"), 3600, null);
		// loginByOAuth reports only through the callback, so the test waits on told.
		HSPLoginUtil.loginByOAuth(oauth, HSPLoginUtil.LoginType.LOGIN);
		assertTrue(nextTold(1).isSuccess());
		long alice = core.getMemberNo();
		String firstTicket = core.getTicket();
		assertEquals(HSPState.HSP_STATE_ONLINE, core.getState());
		assertEquals("alice", core.getMemberID());
		// The ticket the SDK holds is one the server maps to the same member.
		assertEquals(alice, server.memberNoForTicket(firstTicket));

		// Logging in again by token URL for the same account keeps the member number but must
		// bring a fresh ticket.
		HSPLoginUtil.loginByOAuthWithTokenUrl(toastLoginUrl("accessToken", "alice"), HSPLoginUtil.LoginType.LOGIN);
		assertTrue(nextTold(2).isSuccess());
		assertEquals(alice, core.getMemberNo());
		assertNotEquals(firstTicket, core.getTicket());
		assertEquals(alice, server.memberNoForTicket(core.getTicket()));

		// HSPTestSupport.login also reports through the callback, which is why told reaches 3.
		HSPTestSupport.login("bob");
		assertNotEquals(alice, core.getMemberNo());
		assertEquals("bob", server.memberIdOf(core.getMemberNo()));
		assertEquals(3, told.size());
	}

	@Test
	public void failingTokenLoginsTellTheGameHSPLoginUtilsCodes() throws Exception {
		// the server's errorType: a Toast game shows it first, then tells the game
		Map<String, String> params = new HashMap<String, String>();
		params.put("accessToken", "alice");
		params.put("snsClientSecret", "not-the-games");
		HSPLoginUtil.loginByOAuthWithTokenUrl(StringUtil.getToastLoginUrl("toast", params), HSPLoginUtil.LoginType.LOGIN);
		// The server's error appears as an alert first. ProgressDialog, an AlertDialog subclass
		// shown while the request runs, is excluded from the wait.
		HSPTestSupport.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
		// The callback fires only after this alert is dismissed.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		HSPResult result = nextTold(1);
		assertEquals(16385, result.getCode());
		assertTrue(result.getDetail().contains("INVALID_CLIENT"));

		// a timeout
		server.handle(null, "/busy", exchange -> {
			exchange.sendResponseHeaders(408, -1);
			exchange.close();
		});
		HSPLoginUtil.loginByOAuthWithTokenUrl(server.baseUrl() + "/busy?snsCd=toast", HSPLoginUtil.LoginType.LOGIN);
		result = nextTold(2);
		assertEquals(4098, result.getCode());
		assertEquals("ERROR_NETWORK_CONNECTION::cannot access tokenLogin::timeout", result.getDetail());

		// no server: the code starts again from 16385
		ServerSocket closed = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
		closed.close();
		// A refused connection leaves no token-login result, which is reported as 16385 rather
		// than the timeout code.
		HSPLoginUtil.loginByOAuthWithTokenUrl("http://127.0.0.1:" + closed.getLocalPort() + "/toast/tokenLogin.nhn?snsCd=toast",
				HSPLoginUtil.LoginType.LOGIN);
		result = nextTold(3);
		assertEquals(16385, result.getCode());
		assertEquals("ERROR_NETWORK_CONNECTION::tokenLoginResult is null", result.getDetail());

		// a gzip body, which the token login asks for
		server.handle(null, "/gz", exchange -> {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			// Closing the gzip stream writes its trailer before the byte count is taken.
			try (GZIPOutputStream gz = new GZIPOutputStream(bytes)) {
				// The JSON is wrapped as cb(...); and the detail must hold only the inner object,
				// so the SDK strips the wrapper.
				gz.write("cb({\"errorType\":\"REDIRECT\"});".getBytes("UTF-8"));
			}
			exchange.getResponseHeaders().set("Content-Encoding", "gzip");
			exchange.sendResponseHeaders(200, bytes.size());
			exchange.getResponseBody().write(bytes.toByteArray());
			exchange.close();
		});
		HSPLoginUtil.loginByOAuthWithTokenUrl(server.baseUrl() + "/gz?snsCd=toast", HSPLoginUtil.LoginType.LOGIN);
		assertEquals("{\"errorType\":\"REDIRECT\"}", nextTold(4).getDetail());
		// A non-SUCCESS errorType must leave no member logged in.
		assertEquals(0, HSPCore.getInstance().getMemberNo());

		// a body cut off before its closing brace
		server.handle(null, "/cut", exchange -> {
			// Without the closing brace and ); no JSON can be cut out, so reading fails with
			// ERROR_TOKEN_AUTH.
			byte[] body = "cb({\"errorType\":\"SUC".getBytes("UTF-8");
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		HSPLoginUtil.loginByOAuthWithTokenUrl(server.baseUrl() + "/cut?snsCd=toast", HSPLoginUtil.LoginType.LOGIN);
		result = nextTold(5);
		assertEquals(16385, result.getCode());
		assertTrue(result.getDetail(), result.getDetail().startsWith("ERROR_TOKEN_AUTH::cannot read Json Data"));
	}

	@Test
	public void newAccountLogsInOnlyAfterAgreeingOnTheTermsPage() throws Exception {
		// The server sends carol's login through the terms page until she agrees.
		server.requireTerms("carol");
		HSPLoginUtil.loginByOAuthWithTokenUrl(toastLoginUrl("accessToken", "carol"), HSPLoginUtil.LoginType.LOGIN);
		// Cancel on the terms page must report 1310830 and leave the SDK offline.
		HSPTestSupport.tapOnTermsPage(activity, server, "Cancel");
		assertEquals(1310830, nextTold(1).getCode());
		assertEquals(HSPState.HSP_STATE_OFFLINE, HSPCore.getInstance().getState());

		HSPLoginUtil.loginByOAuthWithTokenUrl(toastLoginUrl("accessToken", "carol"), HSPLoginUtil.LoginType.LOGIN);
		HSPTestSupport.tapOnTermsPage(activity, server, "Agree");
		assertTrue(nextTold(2).isSuccess());
		assertEquals(HSPState.HSP_STATE_ONLINE, HSPCore.getInstance().getState());
		assertEquals("carol", HSPCore.getInstance().getMemberID());
		long carol = HSPCore.getInstance().getMemberNo();

		HSPTestSupport.login("carol"); // agreed once: no terms page again
		assertEquals(carol, HSPCore.getInstance().getMemberNo());
	}

	@Test
	public void mappingTakesAnotherMembersAccountOnlyWithOverwrite() {
		// bob and then alice log in, each with their own member. told is cleared so nextTold
		// counts from 1 again.
		HSPTestSupport.login("bob");
		long bob = HSPCore.getInstance().getMemberNo();
		HSPTestSupport.login("alice");
		long alice = HSPCore.getInstance().getMemberNo();
		told.clear();

		// MAPPING tries to attach bob's account to the logged-in alice. Because bob already has a
		// member, this must fail with STATUS_ALREADY_MAPPED.
		HSPLoginUtil.loginByOAuthWithTokenUrl(toastLoginUrl("accessToken", "bob"), HSPLoginUtil.LoginType.MAPPING);
		assertEquals(PlatformServer.STATUS_ALREADY_MAPPED, nextTold(1).getCode());
		// OVERWRITE_MAPPING moves bob's account onto alice, and alice stays logged in.
		HSPLoginUtil.loginByOAuthWithTokenUrl(toastLoginUrl("accessToken", "bob"), HSPLoginUtil.LoginType.OVERWRITE_MAPPING);
		assertTrue(nextTold(2).isSuccess());
		assertEquals(alice, HSPCore.getInstance().getMemberNo());

		// Logging in as bob now lands on alice's member, which shows the account moved.
		HSPTestSupport.login("bob");
		assertEquals(alice, HSPCore.getInstance().getMemberNo());
		assertNotEquals(bob, alice);
	}

	@Test
	public void toastLoginUrlIsBuiltFromTheLaunchingInfo() {
		String base = (String) LncInfoManager.getLoginUrlMap().get("toastLoginUrl");
		String byToken = toastLoginUrl("accessToken", "alice");
		// An accessToken selects tokenLogin.nhn, whose fixed agreeYn and returnType parameters
		// come first. The token is sent as snsToken along with the IdP's client id.
		assertTrue(byToken.startsWith(base + "tokenLogin.nhn?agreeYn=N&returnType=JSON&"));
		assertTrue(byToken.contains("&snsToken=alice"));
		assertTrue(byToken.contains("&snsClientId=" + LncInfoManager.getIdpInfo("toast").getId()));
		// Building the URL also stores the access token in the package's preferences.
		assertEquals("alice", PreferenceUtil.getPreferencesWithPackageNm(activity).getString("silos.login.accesstoken", null));

		// A code parameter selects googleCodeLogin.nhn instead and passes the code through
		// unchanged.
		String byCode = toastLoginUrl("code", "c-1");
		assertTrue(byCode.startsWith(base + "googleCodeLogin.nhn?agreeYn=N&returnType=JSON&"));
		assertTrue(byCode.contains("&code=c-1"));
		assertTrue(((String) HttpUtil.queryRESTUrlWithGET(byCode, null, HttpUtil.ResponseType.STRING).getContent())
				.contains("\"errorType\":\"SUCCESS\""));

		// An empty access token yields an empty URL rather than a partial one.
		assertEquals("", toastLoginUrl("accessToken", ""));
	}
}
