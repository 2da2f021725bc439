package com.ixrorio.hsp.auth;

import com.ixrorio.hsp.auth.lnc.LncInfoManager;

/**
 * Addresses of the sign-in service's pages, from the launching info.
 */
public class AuthPageUrlUtil {

	static final String LNC_KEY_AGREEMENT_PAGE_URL = "AGREEMENT_PAGE_URL";

	/** The page that asks the user to agree (the "joga" page); null before the launching info. */
	public static String getAgreementPageUrl() {
		return LncInfoManager.get(LNC_KEY_AGREEMENT_PAGE_URL);
	}
}
