/*
 * Reads the service domain and the game type from HSPConfiguration on each call, so they follow
 * its current values.
 */
package com.ixrorio.hsp.core;

import com.ixrorio.hsp.HSPConfiguration;
import com.ixrorio.hsp.auth.login.HSPLoginService;
import com.ixrorio.hsp.ui.ResourceUtil;

/**
 * The service domain the game runs in (a setting of HSPConfiguration) and the IdP of the
 * current login.
 */
public final class HSPServiceDomain {

	public static final String IXRORIO = "IXRORIO";
	public static final String NEGAME = "NEGAME";

	private HSPServiceDomain() {
	}

	public static String getServiceDomain() {
		return HSPConfiguration.getInstance(ResourceUtil.getContext()).getServiceDomain();
	}

	public static boolean isToastGame() {
		return HSPConfiguration.getInstance(ResourceUtil.getContext()).isToastType();
	}

	public static boolean isIxrorio() {
		// The comparison ignores case, so a configured "ixrorio" also counts.
		return IXRORIO.equalsIgnoreCase(getServiceDomain());
	}

	public static boolean isNeGame() {
		return NEGAME.equalsIgnoreCase(getServiceDomain());
	}

	public static boolean isIdpLogin(String idp) {
		// False for a null idp and before any successful login, because equalsIgnoreCase(null) is
		// false; "abc" matches a stored "ABC".
		return idp != null && idp.equalsIgnoreCase(HSPLoginService.getLoginIdp());
	}
}
