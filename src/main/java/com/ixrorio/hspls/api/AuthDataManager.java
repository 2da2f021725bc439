package com.ixrorio.hspls.api;

import com.ixrorio.hsp.util.PreferenceUtil;

/**
 * Keeps the access token of the last login (the auto-login token) in the package preferences.
 */
public final class AuthDataManager {

	private static final String KEY_AUTO_LOGIN_TOKEN = "hspls.autologin.token";

	private AuthDataManager() {
	}

	/** The stored login data. */
	public static class LoginAuthData {
		private final String mAutoLoginToken;

		LoginAuthData(String autoLoginToken) {
			mAutoLoginToken = autoLoginToken;
		}

		public String getAutoLoginToken() {
			return mAutoLoginToken;
		}
	}

	public static void saveAutoLoginToken(String token) {
		PreferenceUtil.savePreferenceWithPackg(KEY_AUTO_LOGIN_TOKEN, token);
	}

	/** The stored auto-login token, or "" if there is none. */
	public static String getAutoLoginTokenWithoutObject() {
		return PreferenceUtil.getStringValPreferenceWithPackg(KEY_AUTO_LOGIN_TOKEN);
	}

	public static LoginAuthData loadLoginAuthDataNeo() {
		return new LoginAuthData(getAutoLoginTokenWithoutObject());
	}
}
