/*
 * Immutable holder of an IdP login's OAuth values, built only through the static factory because
 * the constructor is private; HSPLoginService reads the getters to build its login query.
 */
package com.ixrorio.hsp.auth;

/** The OAuth credentials of an IdP login, handed to the platform's login server. */
public class OAuthData {

	private final String mConsumerKey;
	private final String mAccessToken;
	private final String mAccessTokenSecret;
	/**
	 * The expire time as given by the caller; no unit or range is applied here.
	 */
	private final long mExpireTime;

	private OAuthData(String consumerKey, String accessToken, String accessTokenSecret, long expireTime) {
		mConsumerKey = consumerKey;
		mAccessToken = accessToken;
		mAccessTokenSecret = accessTokenSecret;
		mExpireTime = expireTime;
	}

	public static OAuthData createGlobalGameGSquareOAuthData(String consumerKey, String consumerSecret,
			String accessToken, String accessTokenSecret, long expireTime, String refreshToken) {
		return new OAuthData(consumerKey, accessToken, accessTokenSecret, expireTime);
	}

	public String getConsumerKey() {
		return mConsumerKey;
	}

	public String getAccessToken() {
		return mAccessToken;
	}

	public String getAccessTokenSecret() {
		return mAccessTokenSecret;
	}

	public long getExpireTime() {
		return mExpireTime;
	}

	@Override
	public String toString() {
		// Shows only the consumer key and the expire time, so a logged OAuthData carries neither
		// the access token nor its secret.
		return "OAuthData[consumerKey=" + mConsumerKey + ", expireTime=" + mExpireTime + "]";
	}
}
