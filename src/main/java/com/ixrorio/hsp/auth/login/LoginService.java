/*
 * Eagerly made singleton whose volatile flag lets the login worker threads and the UI see the same
 * in-progress state; HSPLoginService sets it to true.
 */
package com.ixrorio.hsp.auth.login;

/** Knows whether a login is in flight. */
public final class LoginService {

	private static final LoginService sLoginService = new LoginService();

	private volatile boolean mIsLoginProcessing = false;

	private LoginService() {
	}

	public static LoginService getLoginService() {
		return sLoginService;
	}

	public boolean isLoginProcessing() {
		return mIsLoginProcessing;
	}

	public void setIsLoginProcessing(boolean isLoginProcessing) {
		mIsLoginProcessing = isLoginProcessing;
	}
}
