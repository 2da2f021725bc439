package com.ixrorio.hsp.auth.lnc;

/** The game's registration at one IdP, as the launching info names it. */
public class LncIdpInfo {

	private final String mId;
	private final String mClientId;
	private final String mSecret;

	LncIdpInfo(String id, String clientId, String secret) {
		mId = id;
		mClientId = clientId;
		mSecret = secret;
	}

	/** The IdP's id (channel) of the game. */
	public String getId() {
		return mId;
	}

	public String getClientId() {
		return mClientId;
	}

	public String getSecret() {
		return mSecret;
	}
}
