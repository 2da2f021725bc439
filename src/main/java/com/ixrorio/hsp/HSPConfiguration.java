/*
 * Reads the SDK settings once from string resources named "hsp.config.*" in the app's package and
 * keeps them in one shared instance. Only the launching server URL can be changed after the read.
 */
package com.ixrorio.hsp;

import android.content.Context;
import android.content.res.Resources;

/**
 * The game's SDK settings, read once from its resources (res/values, names "hsp.config.*").
 * The launching server address may also be set by the game before HSPCore.createInstance.
 */
public class HSPConfiguration {

	private static HSPConfiguration sInstance = null;

	private int mGameNo = 0;
	private String mServiceDomain = null;
	private String mLaunchingZone = null;
	private String mLaunchingServerUrl = null;
	private boolean mUsePush = false;
	private boolean mTermsShowPrivacyProviding = false;

	private HSPConfiguration(Context context) {
		// With a null context every setting keeps its default: game number 0, null strings, false
		// flags.
		if (context == null) {
			return;
		}
		Resources res = context.getResources();
		String pkg = context.getPackageName();
		String gameNo = read(res, pkg, "hsp.config.gameno");
		// The game number is trimmed before parsing, so "12 " gives 12. A missing resource gives
		// 0, and text that is not a number throws NumberFormatException.
		mGameNo = (gameNo == null) ? 0 : Integer.parseInt(gameNo.trim());
		mServiceDomain = read(res, pkg, "hsp.config.servicedomain");
		mLaunchingZone = read(res, pkg, "hsp.config.launchingzone");
		mLaunchingServerUrl = read(res, pkg, "hsp.config.launchingserver");
		// parseBoolean is true only for "true" in any case; a missing resource reads as null and
		// gives false.
		mUsePush = Boolean.parseBoolean(read(res, pkg, "hsp.config.usepush"));
		mTermsShowPrivacyProviding = Boolean.parseBoolean(read(res, pkg, "hsp.config.terms.privacyproviding"));
	}

	private static String read(Resources res, String pkg, String name) {
		int id = res.getIdentifier(name, "string", pkg);
		// getIdentifier returns 0 when no string of that name exists, and read then returns null.
		return (id == 0) ? null : res.getString(id);
	}

	public static synchronized HSPConfiguration getInstance(Context context) {
		if (sInstance == null) {
			// Before the first instance is cached, a null context gets a default instance that
			// isn't stored, so a later call with a context still reads the resources.
			if (context == null) {
				return new HSPConfiguration(null);
			}
			sInstance = new HSPConfiguration(context);
		}
		return sInstance;
	}

	public int getGameNo() {
		return mGameNo;
	}

	public String getServiceDomain() {
		return mServiceDomain;
	}

	public boolean isToastType() {
		// Compares without regard to case, so "toast" also counts; a null domain gives false.
		return "TOAST".equalsIgnoreCase(mServiceDomain);
	}

	public String getLaunchingZone() {
		return mLaunchingZone;
	}

	public String getLaunchingServerUrl() {
		return mLaunchingServerUrl;
	}

	public void setLaunchingServerUrl(String url) {
		mLaunchingServerUrl = url;
	}

	public boolean isUsePush() {
		return mUsePush;
	}

	public boolean isTermsShowPrivacyProviding() {
		return mTermsShowPrivacyProviding;
	}
}
