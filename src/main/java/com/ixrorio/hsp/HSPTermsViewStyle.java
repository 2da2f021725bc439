package com.ixrorio.hsp;

/**
 * Which items the terms view shows: the terms (always with privacy collection), the Ixrorio
 * privacy providing, the third-party privacy providing and the ad push agreement.
 */
public enum HSPTermsViewStyle {
	TERMS_IXRORIO_THIRDPARTY_PUSH,
	TERMS_IXRORIO_PUSH,
	TERMS_THIRDPARTY_PUSH,
	TERMS_PUSH,
	TERMS_IXRORIO_THIRDPARTY,
	TERMS_IXRORIO,
	TERMS_THIRDPARTY,
	TERMS_ONLY,
	PUSH_ONLY
}
