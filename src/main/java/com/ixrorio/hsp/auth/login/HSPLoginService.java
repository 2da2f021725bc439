/*
 * Sends an IdP's OAuth values to the login server that the launching info names, either to log in
 * or to map that IdP to the current member, and turns the JSON answer into an HSPResult. Both
 * public calls go through request, which marks a login as in progress, takes the HSPInternalState
 * lock and does the HTTP GET on a pool thread. On status 0, HSPCore gets the member's number, id
 * and ticket. The IdP is kept for HSPServiceDomain.isIdpLogin, the access token is saved for auto
 * login and the server push connects.
 */
package com.ixrorio.hsp.auth.login;

import com.ixrorio.hsp.HSPCore;
import com.ixrorio.hsp.HSPResult;
import com.ixrorio.hsp.auth.OAuthData;
import com.ixrorio.hsp.auth.lnc.LncInfoManager;
import com.ixrorio.hsp.core.HSPInternalState;
import com.ixrorio.hsp.core.HSPResHandler;
import com.ixrorio.hsp.core.HSPThreadPoolManager;
import com.ixrorio.hsp.core.HandlerDelegator;
import com.ixrorio.hsp.server.HSPHttpClient;
import com.ixrorio.hsp.serverpush.ServerPushService;
import com.ixrorio.hsp.util.HttpUtil;
import com.ixrorio.hsp.util.Log;
import com.ixrorio.hsp.util.StringUtil;
import com.ixrorio.hspls.api.AuthDataManager;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The client of the platform's login server: logs in, or maps an IdP account to the member
 * logged in, with OAuth data. On success HSPCore holds the member and the server push
 * connects; the outcome goes to HSPSilosService before the handler is called.
 */
public final class HSPLoginService {

	private static final String TAG = "HSPLoginService";

	private static volatile boolean sWelcomeLogin = false;
	private static volatile String sLoginIdp = null;

	private HSPLoginService() {
	}

	public static void loginByOAuth(String idp, OAuthData oauth, HSPResHandler handler) {
		// Login sends no extra parameters, so the query ends at expireTime.
		request("hspLoginUrl", idp, oauth, "", handler);
	}

	/** Maps the IdP account to the member logged in; overwriteYN "Y" takes it from another member. */
	public static void mapByOAuth(String idp, OAuthData oauth, String overwriteYN, HSPResHandler handler) {
		// memberNo and ticket are read here on the calling thread, so they are those of the member
		// at call time; the query then ends with, for example, &memberNo=7&ticket=...&overwrite=N.
		HSPCore core = HSPCore.getInstance();
		request("hspMappingUrl", idp, oauth, "&memberNo=" + core.getMemberNo()
				+ "&ticket=" + StringUtil.getUrlEncodedString(core.getTicket())
				+ "&overwrite=" + overwriteYN, handler);
	}

	/** Flags that the welcome of a fresh login is due. */
	public static void setWelcomeLogin(boolean welcomeLogin) {
		sWelcomeLogin = welcomeLogin;
	}

	/** The IdP of the last successful login, or null. */
	public static String getLoginIdp() {
		return sLoginIdp;
	}

	private static void request(final String urlKey, final String idp, final OAuthData oauth,
			final String extraParams, final HSPResHandler handler) {
		LoginService.getLoginService().setIsLoginProcessing(true);
		// Taken before the worker starts, and released when run passes its result to
		// HSPSilosService.setLoginResult.
		HSPInternalState.lock();

		HSPThreadPoolManager.execute(new Runnable() {
			public void run() {
				HSPResult result;
				Map<String, Object> urls = LncInfoManager.getLoginUrlMap();
				// A launching info that is not loaded, or has no address under urlKey, gives code
				// 4114 without any network call.
				String url = (urls == null) ? null : (String) urls.get(urlKey);
				if (StringUtil.isEmpty(url)) {
					result = HSPResult.getResult("LOGINSERVICE", 4114, "the launching info has no " + urlKey);
				} else {
					HSPCore core = HSPCore.getInstance();
					String query = "?gameNo=" + core.getGameNo()
							+ "&idp=" + StringUtil.getUrlEncodedString(idp)
							+ "&consumerKey=" + StringUtil.getUrlEncodedString(oauth.getConsumerKey())
							+ "&accessToken=" + StringUtil.getUrlEncodedString(oauth.getAccessToken())
							+ "&accessTokenSecret=" + StringUtil.getUrlEncodedString(oauth.getAccessTokenSecret())
							+ "&expireTime=" + oauth.getExpireTime() + extraParams;
					HttpUtil.HttpResult httpResult = HttpUtil.queryRESTUrlWithGET(url + query, null, HttpUtil.ResponseType.STRING);
					if (httpResult == null || httpResult.getStatusCode() != 200) {
						// No answer is reported with detail status 0; any other non-200 status,
						// such as 503, is kept as the detail code.
						int status = (httpResult == null) ? 0 : httpResult.getStatusCode();
						result = HSPResult.getResult("LOGINSERVICE", HSPHttpClient.ERROR_NETWORK, status, "cannot access the login server");
					} else {
						result = handleResponse(core, idp, oauth, (String) httpResult.getContent());
					}
				}
				Log.d(TAG, urlKey + " result : " + result);
				// The game's login callback is queued before the caller's handler is called; the
				// handler receives the OAuthData as its context and no bytes.
				HSPSilosService.setLoginResult(result);
				HandlerDelegator.delegateEventHolder(handler, oauth, result, null);
			}
		});
	}

	private static HSPResult handleResponse(HSPCore core, String idp, OAuthData oauth, String content) {
		try {
			JSONObject json = new JSONObject(content);
			int status = json.getInt("status");
			// A non-zero server status becomes the result code with the server's message, and
			// HSPCore and the login IdP stay untouched.
			if (status != 0) {
				return HSPResult.getResult("LOGINSERVICE", status, json.optString("message"));
			}
			core.setLoginInfo(json.getLong("memberNo"), json.getString("memberId"),
					json.getString("ticket"), json.optBoolean("guest"));
			sLoginIdp = idp;
			AuthDataManager.saveAutoLoginToken(oauth.getAccessToken());
			ServerPushService.connect();
			return HSPResult.getSuccessResult("LOGINSERVICE");
		} catch (JSONException e) {
			return HSPResult.getResult("LOGINSERVICE", -2130657280, "login data : " + e.getMessage());
		}
	}
}
